package com.galriria.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 of a text (its UTF-8 bytes) or of a file, as 32 lower-case hex digits.
 */
public class Md5Util {
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * toMd5("abc") is "900150983cd24fb0d6963f7d28e17f72". A null text gives "", which callers
	 * read as "no digest".
	 */
	public static String toMd5(String str) {
		if (str == null) {
			return "";
		}
		try {
			return toHex(getDigest().digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The MD5 of the file's content; an unreadable file gives null.
	 */
	public static String getFileMD5String(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = getDigest();
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			return toHex(digest.digest());
		} catch (Exception e) {
			LogUtil.e("getFileMD5String:" + e.toString());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static MessageDigest getDigest() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("MD5");
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
		}
		return sb.toString();
	}
}
