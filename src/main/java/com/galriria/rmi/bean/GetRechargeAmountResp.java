/*
 * Holds a result code starting at -1, a recharge-card flag defaulting to 0, and the list of
 * recharge amounts.
 */
package com.galriria.rmi.bean;

import com.galriria.entity.RechargeAmount;

import java.util.ArrayList;

/**
 * 充值金额响应
 */
public class GetRechargeAmountResp{

	public int iCode = -1;
	/**
	 * 可用充值卡
	 */
	public int enableRechargeCard = 0;
	
	public ArrayList <RechargeAmount> amounts = new ArrayList<RechargeAmount>();
}
