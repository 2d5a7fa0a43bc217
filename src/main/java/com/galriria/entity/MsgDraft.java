package com.galriria.entity;

/**
 * The unsent text left in a chat with a partner (table draft).
 */
public class MsgDraft {

	public String partner;

	public String content;

	public int partnerType;

	public long updateTime;

	public MsgDraft(String partner, String content, int partnerType, long updateTime) {
		this.partner = partner;
		this.content = content;
		this.partnerType = partnerType;
		this.updateTime = updateTime;
	}
}
