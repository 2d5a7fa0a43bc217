package com.galriria.wx;

import android.content.Context;
import android.os.AsyncTask;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.GlobalVariable;
import com.tencent.mm.sdk.modelpay.PayReq;

import hk.com.misalin.R;

import java.io.ByteArrayInputStream;

/**
 * 微信支付流程：向服务器请求支付参数，再通过GlobalVariable.api调起微信支付
 */
public class WXPayProcess extends AsyncTask<Void, Void, WXEntity> {

	private Context context;
	private double amount; // 支付金额
	private int quantity; // 数量
	private String payType; // 支付类型
	private String itemName; // 商品名称

	public WXPayProcess(Context context, double amount, int quantity, String payType, String itemName) {
		this.context = context;
		this.amount = amount;
		this.quantity = quantity;
		this.payType = payType;
		this.itemName = itemName;
	}

	/**
	 * Asks the server for the payment parameters; null when no answer came or it could not be read.
	 */
	@Override
	protected WXEntity doInBackground(Void... params) {
		GetWXPayParams getWXPayParams = new GetWXPayParams(context);
		String xml = getWXPayParams.makeupParams(amount, payType, String.valueOf(quantity), itemName);
		LogUtil.i("微信支付参数：" + xml);
		if (StringUtil.isEmpty(xml)) {
			return null;
		}
		try {
			return getWXPayParams.getWXEntity(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (Throwable e) {
			LogUtil.e("解析微信支付参数失败" + e.toString());
			return null;
		}
	}

	/**
	 * With code 0 the order goes to WeChat; WeChat not taking it means the payment was not made.
	 */
	@Override
	protected void onPostExecute(WXEntity entity) {
		if (entity == null || entity.getCode() != 0) {
			ToastUtil.show(context, R.string.remote_call_failed);
			return;
		}
		PayReq req = new PayReq();
		req.prepayId = entity.getPrepayid();
		req.nonceStr = entity.getNonceStr();
		req.timeStamp = entity.getTimeStamp();
		req.packageValue = entity.getPackageValue();
		req.sign = entity.getSign();
		if (GlobalVariable.api == null || !GlobalVariable.api.sendReq(req)) {
			ToastUtil.show(context, "支付未完成");
		}
	}
}
