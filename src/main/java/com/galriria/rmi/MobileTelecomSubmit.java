/*
 * Posts a payment order to the server and reads the XML reply into a MobileTelecomSubmitResp
 * holding the result code, app ID, app secret and order number. The constructor builds the full
 * URL once. doSubmit adds the order fields to the base JSON, sends it and passes the response
 * stream to parserXML, which writes into the resp field that getResp returns.
 */
package com.galriria.rmi;

import android.content.Context;
import android.text.TextUtils;

import com.galriria.common.utils.HttpUtils;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.MobileTelecomSubmitResp;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * @Description:移动通信支付接口
 */
public class MobileTelecomSubmit {

	/**
	 * 接口地址
	 */
	private static String InterfaceUrl = "/MobileInterface/MobileTelecomSubmit";

	/**
	 * 提交的URl地址
	 */

	public StringBuffer url;

	/**
	 * MobileTelecomSubmitResp
	 */
	private MobileTelecomSubmitResp resp;

	/**
	 * 运行上下文
	 */
	private Context context;

	public MobileTelecomSubmit(Context context) {
		super();
		// The URL is computed once at construction, so every doSubmit on this instance goes to the
		// same address.
		this.url = new StringBuffer();
		this.context = context;

		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
	}

	public MobileTelecomSubmitResp getResp() {
		return resp;
	}

	/**
	 * 提交请求
	 * 
	 * @return
	 */
	public boolean doSubmit(String amount, int payType, String payUserId,
			int quantity, String orderName) {

		boolean iRet = false;
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			jsonObject.put("Amount", amount);
			jsonObject.put("PayType", payType + "");
			jsonObject.put("PayUserID", payUserId + "");
			jsonObject.put("Quantity", quantity + "");
			// ItemName is sent only when orderName is non-empty; the other four fields are always
			// sent as strings.
			if (!TextUtils.isEmpty(orderName)) {
				jsonObject.put("ItemName", orderName);
			}
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context,
					jsonObject, url.toString());
			InputStream inputStream = HttpUtils
					.getPlaintextInputStreamFromHttpEntity(httpEntity);
			// parserXML catches its own XML and IO errors, so true means only that the request
			// returned a stream; getResp may still be null or lack fields.
			parserXML(inputStream);
			iRet = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iRet;
	}

	private void parserXML(InputStream inputStream) {

		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();

			XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
			xmlPullParser.setInput(inputStream, "UTF-8");
			int event = xmlPullParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					// A result tag with a code attribute creates the response; for example <result
					// code="0"> gives resp.code 0, and the appSecret, appID and orderNo tags that
					// follow fill that same object.
					if (xmlPullParser.getName().equalsIgnoreCase("result")) {
						int count = xmlPullParser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = xmlPullParser.getAttributeName(i);
							if (name.equalsIgnoreCase("code")) {
								resp = new MobileTelecomSubmitResp();
								String strCode = xmlPullParser
										.getAttributeValue(i);
								int code = Integer.valueOf(strCode);
								resp.code = code;
							}
						}
					} else if (xmlPullParser.getName().equalsIgnoreCase(
							"appSecret")) {
						// nextText consumes the text up to the end tag, so the next() call below
						// moves past it.
						String appSecret = xmlPullParser.nextText();
						resp.appSecret = appSecret;
					} else if (xmlPullParser.getName().equalsIgnoreCase("appID")) {
						String appID = xmlPullParser.nextText();
						resp.appID = appID;
					} else if (xmlPullParser.getName().equalsIgnoreCase(
							"orderNo")) {
						String orderNo = xmlPullParser.nextText();
						resp.orderNo = orderNo;

					}

					break;

				default:
					break;
				}
				event = xmlPullParser.next();
			}

		} catch (XmlPullParserException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
