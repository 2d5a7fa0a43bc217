/*
 * Forwards a telecom order number, together with its payment request log id, to the server's
 * telecom callback endpoint and returns the integer code from the XML reply. The full URL is built
 * once in the constructor. doSumbmit then posts the base JSON object with these two fields, and
 * parserXML pulls the code out of the first result element that carries one.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.helper.GlobalVariable;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SubmitTelecomOrder {

	private Context context;
	private StringBuffer url = new StringBuffer();
	private String submitUrl = "/MobileInterface/MobileTelecomCallBack";

	public SubmitTelecomOrder(Context ctx) {
		this.context = ctx;
		this.url.append(GlobalVariable.getServerUrl(context));
		this.url.append(this.submitUrl);
	}

	public int doSumbmit(String payReqLogID, String telecomOrder) {
		// -1 is returned whenever no code could be read, whether the request threw or the reply
		// had no usable code.
		int response = -1;
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();

			jsonObject.put("logs_id", payReqLogID);
			jsonObject.put("order_no", telecomOrder);

			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject,
					url.toString());
			InputStream inputStream = HttpUtils.getPlaintextInputStreamFromHttpEntity(httpEntity);
			response = parserXML(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private int parserXML(InputStream is) {

		try {
			XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance()
					.newPullParser();

			// 解析xml数据
			xmlPullParser.setInput(is, "utf-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (xmlPullParser.getName().equals("result")) {
						int count = xmlPullParser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String atrrName = xmlPullParser.getAttributeName(i);
							if (atrrName.equalsIgnoreCase("code")) {
								String strCode = xmlPullParser
										.getAttributeValue(i);
								// The attribute name is matched case-insensitively; a non-numeric
								// value throws NumberFormatException, which the final catch
								// absorbs, so -1 is returned.
								return Integer.valueOf(strCode);
							}
						}
					}
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return -1;
	}
}
