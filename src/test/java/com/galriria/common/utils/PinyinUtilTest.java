package com.galriria.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Letters of names as T9 search, the contact and country letter index and their sorting use them. */
@RunWith(RobolectricTestRunner.class)
public class PinyinUtilTest {

	@Test
	public void fullPinyinAndOneFirstLetterPerCharacter() {
		// traditional characters, ü as u, letters kept lower-cased
		String[][] cases = { { "陳大文", "chendawen", "cdw" }, { "吕布", "lubu", "lb" }, { "Tom李", "tomli", "toml" } };
		for (String[] c : cases) {
			assertEquals(c[1], PinyinUtil.getPingYin(c[0]));
			// T9Filter maps a match in the first letters back to the name by index
			assertEquals(c[2], PinyinUtil.converterToFirstSpell(c[0]));
		}
	}
}
