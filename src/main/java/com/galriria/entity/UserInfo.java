package com.galriria.entity;

/**
 * What the server tells about a phone number: the user's account (userNumber), the full number,
 * whether the user can chat (chat above 0) and the direct-call flag.
 */
public class UserInfo {

	public String phoneNumber;

	public String userNumber;

	public String fullNumber;

	public int chat;

	public int directCall;
}
