package com.galriria.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server protocol's DES: the vectors are openssl's (enc -des-cbc, key and IV "YOUR_DES", -base64). */
@RunWith(RobolectricTestRunner.class)
public class DESSUtilTest {
	private static final String KEY = "YOUR_DES_KEY";

	@Test
	public void matchesOpensslAndRoundTripsUtf8() throws Exception {
		assertEquals("otFp9T0wMmo=", DESSUtil.encryptDES("hello", KEY));
		assertEquals("TwokajeHq/4Ef/l8NNRkig==", DESSUtil.encryptDES("你好,世界", KEY));
		assertEquals("你好,世界", DESSUtil.decryptDES("TwokajeHq/4Ef/l8NNRkig==", KEY));
		String answer = "<Result Code=\"0\" Desc=\"签到成功，奖励5分钟\"/>\n";
		assertEquals(answer, DESSUtil.decryptDES(DESSUtil.encryptDES(answer, KEY), KEY));
	}
}
