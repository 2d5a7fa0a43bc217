package com.galriria.common.utils;

import android.icu.text.Transliterator;

/**
 * Chinese characters to pinyin: the letters of a name for T9 search, for the contact and country letter index and
 * for sorting. It uses the platform's ICU "Han-Latin" transliteration (android.icu, API 29 and
 * up), which covers simplified and traditional characters. Each character is converted on its
 * own, so a name's spelling is the spellings of its characters joined: getPingYin("张三") is
 * "zhangsan" = getPingYin("张") + getPingYin("三"). Output is lower case ASCII; characters that
 * are not Chinese are kept (letters lower-cased), e.g. "李Tom" gives "litom".
 */
public class PinyinUtil {
	private static Transliterator sTransliterator;

	/**
	 * The full pinyin of each character without tones or spaces, "张三" gives "zhangsan".
	 */
	public static synchronized String getPingYin(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			sb.append(spell(name.charAt(i)));
		}
		return sb.toString();
	}

	/**
	 * One letter for each character, the first letter of its pinyin, "张三" gives "zs". The
	 * result is exactly as long as the name, so an index in it is an index in the name. A name
	 * that starts with no letter starts with "#", the letter index's entry for it: "10086客服"
	 * gives "#0086kf".
	 */
	public static synchronized String converterToFirstSpell(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			sb.append(spell(name.charAt(i)).charAt(0));
		}
		if (sb.length() > 0 && (sb.charAt(0) < 'a' || sb.charAt(0) > 'z')) {
			sb.setCharAt(0, '#');
		}
		return sb.toString();
	}

	/**
	 * The pinyin of one character (or the lower-cased character itself); never empty.
	 */
	private static String spell(char c) {
		if (c < 0x80) {
			return String.valueOf(Character.toLowerCase(c));
		}
		if (sTransliterator == null) {
			sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
		String s = sTransliterator.transliterate(String.valueOf(c)).trim();
		return s.length() == 0 ? String.valueOf(c) : s;
	}
}
