package com.galriria.common.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers.
 */
public class StringUtil {

	/**
	 * True for null and for "" (blank text such as " " is not empty; callers trim first).
	 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence str) {
		return !isEmpty(str);
	}

	/**
	 * Splits on the separator taken literally (not as a regular expression), keeping empty parts:
	 * doSplit("010.000.000.172", ".") gives {"010", "000", "000", "172"}. A null text gives null.
	 */
	public static String[] doSplit(String str, String separator) {
		if (str == null) {
			return null;
		}
		if (isEmpty(separator)) {
			return new String[] { str };
		}
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		while ((index = str.indexOf(separator, start)) >= 0) {
			parts.add(str.substring(start, index));
			start = index + separator.length();
		}
		parts.add(str.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Colours the first occurrence of filter in text with color (ARGB); text without it, or a
	 * null or empty filter, comes back unstyled.
	 *
	 * @param text the whole text
	 * @param filter the part to colour
	 * @param color the colour
	 */
	public static SpannableString processColor(String text, String filter, int color) {
		SpannableString ss = new SpannableString(text);
		if (isNotEmpty(filter)) {
			int start = text.indexOf(filter);
			if (start >= 0) {
				ss.setSpan(new ForegroundColorSpan(color), start, start + filter.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}
}
