package com.galriria.entity;

/**
 * One chat message as stored in single_message or group_message.
 * <p>
 * direct is 1 for a message this user sent and -1 for a received one. messageType is 1 (SMS
 * text), 2 (chat text), 3 (shake), 4 (image), 5 (voice), 10 (file) or 11 (service message);
 * content is then a String, or for 4, 5 and 11 a Send or Recv file content or a
 * ServiceMessageContent, whose toString() is the text that is stored. partnerType is 1 (phone
 * number), 2 (chat user), 3 (SMS group) or 4 (chat group). Messages order by updateTime.
 */
public class MessageEntity implements Comparable<MessageEntity> {

	public int id;

	public String partner;

	public int partnerType;

	public long createTime;

	public long updateTime;

	public int transferState;

	public Object content;

	public int messageType;

	public int readState;

	public String remark;

	public int direct;

	public String groupId;

	/** Comma separated numbers an SMS is sent to. */
	public String smsMember;

	public MessageEntity() {
	}

	public MessageEntity(String partner, int partnerType, long createTime, long updateTime,
			int transferState, Object content, int messageType, int readState, String remark,
			int direct, String groupId) {
		this.partner = partner;
		this.partnerType = partnerType;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.transferState = transferState;
		this.content = content;
		this.messageType = messageType;
		this.readState = readState;
		this.remark = remark;
		this.direct = direct;
		this.groupId = groupId;
	}

	@Override
	public int compareTo(MessageEntity another) {
		if (updateTime < another.updateTime) {
			return -1;
		} else if (updateTime > another.updateTime) {
			return 1;
		}
		return 0;
	}

	@Override
	public String toString() {
		return "MessageEntity [id=" + id + ", partner=" + partner + ", partnerType=" + partnerType
				+ ", createTime=" + createTime + ", updateTime=" + updateTime + ", transferState="
				+ transferState + ", content=" + content + ", messageType=" + messageType
				+ ", readState=" + readState + ", remark=" + remark + ", direct=" + direct
				+ ", groupId=" + groupId + ", smsMember=" + smsMember + "]";
	}
}
