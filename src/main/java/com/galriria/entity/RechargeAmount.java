package com.galriria.entity;

import com.galriria.rmi.bean.PayChannel;

import java.util.ArrayList;

/**
 * One amount offered for recharge, with the pay channels it can be paid through.
 */
public class RechargeAmount {

	public int priority;

	public double value;

	public String title;

	public String description;

	public String currency;

	public String icon;

	public ArrayList<PayChannel> payChannels = new ArrayList<PayChannel>();
}
