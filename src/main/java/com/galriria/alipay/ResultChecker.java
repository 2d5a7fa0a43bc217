package com.galriria.alipay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 校验支付宝返回结果的签名
 */
public class ResultChecker {

	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private static final String RESULT_START = "result={";
	private static final String SIGN_TYPE = "&sign_type=";
	private static final String SIGN = "sign=\"";

	private String mContent;

	/**
	 * @param content 支付宝返回的完整结果 resultStatus={..};memo={..};result={..}
	 */
	public ResultChecker(String content) {
		this.mContent = content;
	}

	/**
	 * Checks the RSA (SHA1withRSA) signature of the result part against PartnerConfig's Alipay
	 * public key. The signed text is the result up to "&sign_type=", and the signature is the
	 * quoted sign="..." value after it.
	 *
	 * @return RESULT_CHECK_SIGN_SUCCEED only when the signature verifies; RESULT_INVALID_PARAM when
	 *         the result, the signed text or the signature is missing
	 */
	public int checkSign() {
		if (mContent == null) {
			return RESULT_INVALID_PARAM;
		}
		int start = mContent.indexOf(RESULT_START);
		int end = mContent.lastIndexOf('}');
		if (start < 0 || end < start + RESULT_START.length()) {
			return RESULT_INVALID_PARAM;
		}
		String result = mContent.substring(start + RESULT_START.length(), end);
		int signTypeIndex = result.indexOf(SIGN_TYPE);
		int signIndex = result.indexOf(SIGN, signTypeIndex < 0 ? 0 : signTypeIndex);
		if (signTypeIndex <= 0 || signIndex < 0) {
			return RESULT_INVALID_PARAM;
		}
		String signContent = result.substring(0, signTypeIndex);
		int signEnd = result.indexOf('"', signIndex + SIGN.length());
		if (signEnd < 0) {
			return RESULT_INVALID_PARAM;
		}
		String sign = result.substring(signIndex + SIGN.length(), signEnd);
		try {
			byte[] keyBytes = Base64.decode(PartnerConfig.RSA_ALIPAY_PUBLIC, Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(publicKey);
			signature.update(signContent.getBytes(StandardCharsets.UTF_8));
			if (signature.verify(Base64.decode(sign, Base64.DEFAULT))) {
				return RESULT_CHECK_SIGN_SUCCEED;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RESULT_CHECK_SIGN_FAILED;
	}
}
