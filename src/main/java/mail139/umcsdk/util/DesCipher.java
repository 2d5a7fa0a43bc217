package mail139.umcsdk.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) of UTF-8 text, the cipher text written as lower-case hex. The key is
 * the first 8 bytes of the key string; a shorter key is rejected.
 */
public class DesCipher {

	private Cipher encryptCipher;
	private Cipher decryptCipher;

	public DesCipher(String key) throws Exception {
		SecretKey secretKey = SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
	}

	public String encryptToHex(String plain) throws Exception {
		byte[] cipher = encryptCipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder(cipher.length * 2);
		for (byte b : cipher) {
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}

	/**
	 * Throws on hex of odd length or with other characters, and on cipher text the key does not
	 * open.
	 */
	public String decryptFromHex(String hex) throws Exception {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] cipher = new byte[hex.length() / 2];
		for (int i = 0; i < cipher.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not hex: " + hex);
			}
			cipher[i] = (byte) ((high << 4) | low);
		}
		return new String(decryptCipher.doFinal(cipher), StandardCharsets.UTF_8);
	}
}
