/*
 * Stand-in for the Taobao/Alimama ads (newxp) SDK: the ads of one ad slot. There is no ad server,
 * so it has none.
 */
package com.taobao.newxp.controller;

public class ExchangeDataService {

	public ExchangeDataService(String slotId) {
	}
}
