/*
 * Feedback response that carries only a result code, which starts at -1.
 */
package com.galriria.rmi.bean;

public class UserFeedbackResp {
	public int iCode = -1;
}
