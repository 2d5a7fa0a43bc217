package com.galriria.helper;

import static org.junit.Assert.assertEquals;

import com.galriria.common.utils.PinyinUtil;
import com.galriria.entity.ZLTContact;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dial pad's search: keys match the number's digits, the names' first letters or their full pinyin. */
@RunWith(RobolectricTestRunner.class)
public class T9FilterTest {

	@Test
	public void keysMatchDigitsFirstLettersAndPinyin() {
		List<ZLTContact> contacts = new ArrayList<ZLTContact>();
		contacts.add(contact("张三", "13800138801"));
		contacts.add(contact("陳大文", "0085291234567"));
		contacts.add(contact("李四", "008613900139000"));

		// first letters: 9 = z, 7 = s; the matched characters are the ones shown highlighted
		List<ZLTContact> found = T9Filter.filterContact(contacts, "97");
		assertEquals(1, found.size());
		assertEquals("张三", found.get(0).matchDisplayName);
		// full pinyin from the start of a later character: "dawen" = 32936
		found = T9Filter.filterContact(contacts, "32936");
		assertEquals(1, found.size());
		assertEquals("大文", found.get(0).matchDisplayName);
		// digits anywhere in the number
		found = T9Filter.filterContact(contacts, "9123");
		assertEquals(1, found.size());
		assertEquals("陳大文", found.get(0).displayName);
		assertEquals("9123", found.get(0).matchPhoneNumber);
	}

	/** As ContactUtil spells a phone book entry. */
	private static ZLTContact contact(String name, String number) {
		ZLTContact contact = new ZLTContact();
		contact.displayName = name;
		contact.phoneNumber = contact.fullNumber = number;
		contact.firstSpell = PinyinUtil.converterToFirstSpell(name);
		contact.fullSpell = PinyinUtil.getPingYin(name);
		return contact;
	}
}
