package com.galriria.entity;

/**
 * A country and its dialing code; pinyin is the upper-case pinyin of the name, which the list is
 * sorted by.
 */
public class CountryCode implements Comparable<CountryCode> {

	public String name;

	public String code;

	public String pinyin;

	@Override
	public int compareTo(CountryCode another) {
		return pinyin.compareTo(another.pinyin);
	}
}
