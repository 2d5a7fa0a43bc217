/*
 * Holds a code starting at -1 plus number, verified and default number strings.
 */
package com.galriria.rmi.bean;

/**
 * 获取回拨号码信息
 */
public class GetRoamingNumberResp {

	public int iCode = -1;

	public String iNumber;
	public String iVerified;
	public String iDefaultNumber;
}
