package com.galriria.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server protocol's DES, which the server stand-in shares: the vector is openssl's (enc -des-cbc, key and IV "YOUR_DES", -base64). */
@RunWith(RobolectricTestRunner.class)
public class DESSUtilTest {
	private static final String KEY = "YOUR_DES_KEY";

	@Test
	public void matchesOpensslBothWays() throws Exception {
		assertEquals("TwokajeHq/4Ef/l8NNRkig==", DESSUtil.encryptDES("你好,世界", KEY));
		assertEquals("你好,世界", DESSUtil.decryptDES("TwokajeHq/4Ef/l8NNRkig==", KEY));
	}
}
