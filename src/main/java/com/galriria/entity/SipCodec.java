package com.galriria.entity;

/**
 * A SIP codec the server enables for this account: its name, type and priority as sent.
 */
public class SipCodec {

	public String name;

	public String type;

	public String priority;

	@Override
	public String toString() {
		return "SipCodec [name=" + name + ", type=" + type + ", priority=" + priority + "]";
	}
}
