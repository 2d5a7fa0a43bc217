/*
 * Holds a trade order reply: a code starting at -1, content and sign.
 */
package com.galriria.rmi.bean;

public class AlipayOrderRSATradeResp {

	public int iCode = -1;
	public String content = "";
    public String sign;
}
