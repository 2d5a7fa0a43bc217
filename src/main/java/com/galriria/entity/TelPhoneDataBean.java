package com.galriria.entity;

/**
 * One phone number of a contact, with its type as stored by the phone and a label for it.
 */
public class TelPhoneDataBean {

	public String telNumber;

	public int telType;

	public String telTypeFormat;
}
