package com.galriria.entity;

/**
 * The other side of a one-to-one chat, addressed by its IM user number.
 */
public class ChatPartner {

	public String partnerId;
}
