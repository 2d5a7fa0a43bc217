/*
 * Holds a result code and count plus a list of notes, each with a title and messages.
 */
package com.galriria.rmi.bean;

import java.util.ArrayList;
import java.util.List;

public class GetGlobalNoteInfosResp {

	public Result iResult = new Result();

	public List <Info> iInfos = new ArrayList <Info>();

	public static class Info {
		public String iTitle;
		public String iMessages;

		/**
		 * Joins title and messages with a ‖ separator. A null part prints as null.
		 */
		@Override
		public String toString() {
			return new StringBuilder().append(iTitle).append("‖").append(iMessages).toString();
		}
	}

	public static class Result {
		public int iCode = -1;
		public int iCount;
	}
}
