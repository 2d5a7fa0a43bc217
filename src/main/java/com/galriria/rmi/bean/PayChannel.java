/*
 * Names one payment channel and the pay code it uses.
 */
package com.galriria.rmi.bean;

public class PayChannel {
	public String name;
	public String payCode;
}
