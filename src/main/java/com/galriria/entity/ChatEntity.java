package com.galriria.entity;

import java.io.Serializable;

/**
 * The chat a ChatActivity shows, passed as the "chatEntity" extra. partnerType is 1 (phone
 * number), 2 (chat user), 3 (SMS group) or 4 (chat group); curSendType is 1 to send by SMS and 2
 * to send as a chat message. members holds the comma separated numbers of a group.
 */
public class ChatEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String partner;

	public int partnerType;

	public String showName;

	public String fullNumber;

	public String userNumber;

	public int curSendType;

	public String members;

	@Override
	public String toString() {
		return "ChatEntity [partner=" + partner + ", partnerType=" + partnerType + ", showName="
				+ showName + ", fullNumber=" + fullNumber + ", userNumber=" + userNumber
				+ ", curSendType=" + curSendType + ", members=" + members + "]";
	}
}
