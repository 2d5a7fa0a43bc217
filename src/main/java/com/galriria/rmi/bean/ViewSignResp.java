/*
 * Sign status response with a code that defaults to -1, day counts, a begin time and a status
 * string.
 */
package com.galriria.rmi.bean;

public class ViewSignResp {
	public int iCode = -1;
	public int iDay;
	public String iBeginTime;
	public String iStatus;
	public int ieffectDay;

}
