/*
 * Holds three strings returned together: code, number and content.
 */
package com.galriria.rmi.bean;

public class GetMobileSchemeResp {

	public String code;
	//状态码
	public String number;
	//随机号码
	public String content;
	//随机号码说明
	public GetMobileSchemeResp(){}
}
