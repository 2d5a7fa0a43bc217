/*
 * User info response: a nested result with a code (default -1) and a count, plus a UserInfo list
 * that starts out empty.
 */
package com.galriria.rmi.bean;

import com.galriria.entity.UserInfo;

import java.util.ArrayList;

public class UserInfoResp {
	public Result iResult = new Result();
	public ArrayList<UserInfo> info = new ArrayList<UserInfo>();

	public class Result {
		public int iCode = -1;
		public int iCount;
	}
}
