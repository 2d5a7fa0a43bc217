/*
 * Crypto wrappers that return null instead of throwing. hmacSha256 uses javax.crypto Mac, and
 * encrypt/decrypt convert between plain text and hex through DesCipher.
 */
package mail139.umcsdk.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
	/**
	 * Returns null when HmacSHA256 is unavailable or the key is rejected, and prints the stack
	 * trace. Callers such as encodeSignature must be ready for null.
	 */
	public static byte[] hmacSha256(byte[] key, byte[] in) {
		byte[] response = null;
        try {
        	Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        	SecretKeySpec secret_key = new SecretKeySpec(key, "HmacSHA256");
			sha256_HMAC.init(secret_key);
        	response = sha256_HMAC.doFinal(in);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Any exception from building DesCipher or from encrypting is swallowed silently, and the
	 * result is then null.
	 */
	public static String encrypt(String key, String value) { 
		String cipher = null; 
		try { 
			DesCipher des = new DesCipher(key); 
			cipher = des.encryptToHex(value); 
		} catch (Exception e) { 
		}
		return cipher; 
	}
	
	/**
	 * Same contract as encrypt: null on any failure, including hex input that cannot be decrypted.
	 */
	public static String decrypt(String key, String value) { 
		String plain = null; 
		try { 
			DesCipher des = new DesCipher(key); 
			plain = des.decryptFromHex(value); 
		} catch (Exception e) { 
		}
		return plain; 
	}
}
