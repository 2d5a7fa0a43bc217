package com.galriria.entity;

import java.io.Serializable;

/**
 * A group chat or group SMS (table groups). groupType is the partner type, 3 for SMS and 4 for
 * chat; members holds the comma separated numbers and tmpName the name built from the members
 * while the group has no groupName.
 */
public class GroupEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String groupId;

	public String groupName;

	public int groupType;

	public String tmpName;

	public String members;

	public int memberCount;

	public long createTime;

	public long updateTime;

	public GroupEntity() {
	}

	public GroupEntity(String groupId, String groupName, int groupType, String tmpName,
			String members, int memberCount, long createTime, long updateTime) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupType = groupType;
		this.tmpName = tmpName;
		this.members = members;
		this.memberCount = memberCount;
		this.createTime = createTime;
		this.updateTime = updateTime;
	}

	@Override
	public String toString() {
		return "GroupEntity [groupId=" + groupId + ", groupName=" + groupName + ", groupType="
				+ groupType + ", tmpName=" + tmpName + ", members=" + members + ", memberCount="
				+ memberCount + ", createTime=" + createTime + ", updateTime=" + updateTime + "]";
	}
}
