package com.galriria.entity;

import android.graphics.Bitmap;

/**
 * One number of an address-book contact, with what the server knows about it: userNumber is the
 * user's account when the number belongs to a user of this app, chat is above 0 when that user
 * can chat, directCall is the server's direct-call flag. firstSpell and fullSpell are the pinyin
 * initials and pinyin of the name. Contacts sort by their pinyin; two entries with the same
 * contact id and the same number are equal (a repeat, which ListUtil.removeRepeat drops).
 */
public class ZLTContact implements Comparable<ZLTContact> {

	public long contactsId;

	public String displayName;

	public String firstSpell;

	public String fullSpell;

	public String phoneNumber;

	public String fullNumber;

	public String userNumber;

	public int directCall;

	public int chat;

	public Bitmap photo;

	/** The part of the number the dial pad search matched, "" when none. */
	public String matchPhoneNumber;

	/** The part of the name the dial pad search matched, "" when none. */
	public String matchDisplayName;

	/**
	 * True when the name or the number contains key, or the pinyin or its initials, upper-cased,
	 * contain it. Callers pass the key upper-cased.
	 */
	public boolean doFilter(String key) {
		return (displayName != null && displayName.contains(key))
				|| (phoneNumber != null && phoneNumber.contains(key))
				|| (firstSpell != null && firstSpell.toUpperCase().contains(key))
				|| (fullSpell != null && fullSpell.toUpperCase().contains(key));
	}

	private String sortKey() {
		String key = fullSpell != null ? fullSpell : firstSpell;
		return key != null ? key : "";
	}

	@Override
	public int compareTo(ZLTContact another) {
		return sortKey().compareToIgnoreCase(another.sortKey());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ZLTContact)) {
			return false;
		}
		ZLTContact another = (ZLTContact) o;
		return contactsId == another.contactsId
				&& (phoneNumber == null ? another.phoneNumber == null : phoneNumber.equals(another.phoneNumber));
	}

	@Override
	public int hashCode() {
		return (int) (contactsId ^ (contactsId >>> 32)) * 31 + (phoneNumber == null ? 0 : phoneNumber.hashCode());
	}

	@Override
	public String toString() {
		return "ZLTContact [contactsId=" + contactsId + ", displayName=" + displayName
				+ ", firstSpell=" + firstSpell + ", fullSpell=" + fullSpell + ", phoneNumber="
				+ phoneNumber + ", fullNumber=" + fullNumber + ", userNumber=" + userNumber
				+ ", directCall=" + directCall + ", chat=" + chat + "]";
	}
}
