/*
 * Holds a mobile number and its status code, both strings.
 */
package com.galriria.rmi.bean;

public class GetMobileResultResp {

	public String mobile;		/**手机号*/
	public String code;		/**状态码 如0*/
	public GetMobileResultResp(){}
}
