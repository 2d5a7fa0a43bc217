/*
 * Holds a nation code string and a result code starting at -1.
 */
package com.galriria.rmi.bean;

public class GetNationCodeResp {

	public String iNationCode;
	
	public int iCode = -1;
}
