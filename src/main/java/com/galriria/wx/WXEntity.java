package com.galriria.wx;

/**
 * 微信支付参数实体，由GetWXPayParams从服务器返回的xml解析得到
 */
public class WXEntity {

	private int code = -1; // 服务器返回码，0为成功
	private String prepayid; // 预支付订单号
	private String timeStamp; // 时间戳
	private String nonceStr; // 随机串
	private String packageValue; // 扩展字段
	private String sign; // 签名

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public void setPackageValue(String packageValue) {
		this.packageValue = packageValue;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
