package com.galriria.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The number rules as the sign-in screens, the SIM check, the verification screen and the contact look-ups use them. */
@RunWith(RobolectricTestRunner.class)
public class PhoneUtilTest {

	@Test
	public void typedAndStoredUserNumbers() {
		// as typed before the country code goes in front, and as GlobalVariable.Mobile keeps them
		for (String ok : new String[] { "13800138000", "0105551234", "91234567", "0085291234567" }) {
			assertTrue(ok, PhoneUtil.isValidNumber(ok));
		}
		for (String bad : new String[] { null, "1380013800", "+8613800138000", "00852" }) {
			assertFalse(bad, PhoneUtil.isValidNumber(bad));
		}
		// the login screen's full form: the 170/171 resale numbers are refused, a Beijing landline is not
		assertTrue(PhoneUtil.isPeculiarNumber("008617012345678"));
		assertFalse(PhoneUtil.isPeculiarNumber("0086105551234"));
		assertFalse(PhoneUtil.isPeculiarNumber("008613800138000"));
	}

	@Test
	public void mainlandMobilesAsTheSimAndTheVerificationScreenGiveThem() {
		for (String ok : new String[] { "13800138000", "+8613800138000", "008613800138000", "8613800138000" }) {
			assertTrue(ok, PhoneUtil.isChinaMobile(ok));
		}
		for (String bad : new String[] { null, "0085291234567", "12345678901" }) {
			assertFalse(bad, PhoneUtil.isChinaMobile(bad));
		}
	}

	@Test
	public void dialledNumbersLoseTheirPrefixesForTheContactLookUp() {
		for (String dialled : new String[] { "1795113800138000", "+8613800138000", "008613800138000", "8613800138000" }) {
			assertEquals(dialled, "13800138000", PhoneUtil.removePrefixForPhoneNumber(null, dialled));
		}
		assertEquals("0085291234567", PhoneUtil.removePrefixForPhoneNumber(null, "0085291234567")); // others stay
		// which phone book and call log numbers are listed
		assertTrue(PhoneUtil.isValidTelnum("10086"));
		assertFalse(PhoneUtil.isValidTelnum("-2"));
	}
}
