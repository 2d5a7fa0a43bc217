/*
 * Holds received messages, each with a date, number and text, plus a Result with a code and count.
 * Result is an inner class that needs an outer instance.
 */
package com.galriria.rmi.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceiveMessageResp {

	public List <Message> iMessages = new ArrayList <ReceiveMessageResp.Message>();
	public Result iResult = new Result();

	public static class Message {

		public Date iDateTime;
		public String iNumber;
		public String iMessage;
	}

	public class Result {

		public int iCode;
		public int iCount;
	}
}
