package com.galriria.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES encoding of the server protocol (HttpUtils wraps every request's "Data" field and unwraps
 * every answer's "DataXML" with it): DES/CBC/PKCS5Padding, keyed with the first 8 bytes of the
 * key text (UTF-8, zero-padded if shorter), the same 8 bytes as the IV, and the cipher bytes as
 * Base64 text (standard alphabet, no line breaks). The text itself is UTF-8.
 * <p>
 * Plain Java only (no Android class), so the server stand-in can share it.
 */
public class DESSUtil {
	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

	/**
	 * Encrypts: the Base64 text of the DES cipher of plain's UTF-8 bytes.
	 */
	public static String encryptDES(String plain, String key) throws Exception {
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
		byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(encrypted);
	}

	/**
	 * Decrypts: the UTF-8 text that encryptDES(text, key) turned into cipher. Throws on text that is
	 * not Base64 or was not made with this key.
	 */
	public static String decryptDES(String cipherText, String key) throws Exception {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
		byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(cipherText.trim()));
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	private static Cipher getCipher(int mode, String key) throws Exception {
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes));
		return cipher;
	}
}
