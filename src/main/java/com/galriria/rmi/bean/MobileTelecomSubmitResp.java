/*
 * Holds a submit reply's code, app credentials and order number. toString appends Object's default
 * form, which is the class name and hash code.
 */
package com.galriria.rmi.bean;

public class MobileTelecomSubmitResp {

	/**状态码 如0*/
	public int code;

	/**应用key*/
	public String appSecret;	
	/**应用ID*/
	public String appID;
	
	public String orderNo;
	
	@Override
	public String toString() {
		return "MobileTelecomSubmitResp [code=" + code + ", appSecret=" + appSecret + ", appID=" + appID + ", orderNo=" + orderNo + ", toString()=" + super.toString() + "]";
	}
	
}
