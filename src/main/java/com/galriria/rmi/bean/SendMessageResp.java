/*
 * Holds a message-send reply: a Result with code, count and sent time, plus per-recipient send
 * infos. sendInfoList starts null rather than empty, so it must be created before adding and
 * checked before reading. toString prints null in that case.
 */
package com.galriria.rmi.bean;

import java.util.ArrayList;

public class SendMessageResp {

	public Result result = new Result();
	public ArrayList <SMSSendInfo> sendInfoList = null;

	@Override
	public String toString() {
		return "SendMessageResp [result=" + result + ", sendInfoList=" + sendInfoList + "]";
	}

	public static class Result {

		public int code = -1;
		public int count = 0;
		public long senttime = 0;

		@Override
		public String toString() {
			return "Result [code=" + code + ", count=" + count + ", senttime=" + senttime + "]";
		}
	}

	public static class SMSSendInfo {

		public int status = -1;
		public String recNumber = "";
		public double sentfee = 0;

		@Override
		public String toString() {
			return "SMSSendInfo [status=" + status + ", recNumber=" + recNumber + ", sentfee=" + sentfee + "]";
		}
	}
}
