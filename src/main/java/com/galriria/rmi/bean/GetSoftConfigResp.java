/*
 * Holds only an int code, which starts at 0 rather than -1.
 */
package com.galriria.rmi.bean;

public class GetSoftConfigResp {

	public int code;				//返回码
	
	public GetSoftConfigResp(){}
	
	
}
