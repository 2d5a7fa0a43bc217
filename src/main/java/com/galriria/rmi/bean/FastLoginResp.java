/*
 * Holds the status code string returned by a fast login.
 */
package com.galriria.rmi.bean;

public class FastLoginResp {

	public String code;
	
	public FastLoginResp() {
	}
}
