/*
 * Holder with public fields for one access point's settings: APN, proxy and port, credentials,
 * MCC/MNC, MMSC and priority.
 */
package com.galriria.bean;

public class IAP {
	public String iName;
	public String iType;//wap,eap
	public String iAPN;
	public String iProxy;//代理
	public short iPort;//端口
	public String iUserName;//用户名
	public String iPassword;//密码
	public String iMCC;
	public String iMNC;
	public String iMMSC;
	public byte iPriority;
}
