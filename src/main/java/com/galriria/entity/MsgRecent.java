package com.galriria.entity;

import android.graphics.Bitmap;

/**
 * One row of the recent conversation list (table msg_recent): the partner, the name shown, the
 * last message text, its transfer state and direction, the unread count and the time of the
 * last change. photo is not stored; it is the partner's contact photo, if any.
 */
public class MsgRecent {

	public String partner;

	public int partnerType;

	public String showName;

	public String content;

	public int transferState;

	public int unReadCount;

	public int direct;

	public long time;

	public Bitmap photo;

	public MsgRecent() {
	}

	public MsgRecent(String partner, int partnerType, String showName, String content,
			int transferState, int unReadCount, int direct, long time) {
		this.partner = partner;
		this.partnerType = partnerType;
		this.showName = showName;
		this.content = content;
		this.transferState = transferState;
		this.unReadCount = unReadCount;
		this.direct = direct;
		this.time = time;
	}

	/**
	 * True when the shown name, the partner or the last message contains key.
	 */
	public boolean doFilter(String key) {
		return (showName != null && showName.contains(key))
				|| (partner != null && partner.contains(key))
				|| (content != null && content.contains(key));
	}

	@Override
	public String toString() {
		return "MsgRecent [partner=" + partner + ", partnerType=" + partnerType + ", showName="
				+ showName + ", content=" + content + ", transferState=" + transferState
				+ ", unReadCount=" + unReadCount + ", direct=" + direct + ", time=" + time + "]";
	}
}
