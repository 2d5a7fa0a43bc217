package com.galriria.entity;

import android.graphics.Bitmap;

/**
 * A contact in a pick list, with its own list id and whether it is checked.
 */
public class CheckContact {

	public int id;

	public String displayName;

	public String firstSpell;

	public String phoneNumber;

	public String fullNumber;

	public String userNumber;

	public int chat;

	public Bitmap photo;

	public boolean checked;
}
