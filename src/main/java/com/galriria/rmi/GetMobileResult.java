/*
 * Asks the server for the device's mobile number and, when the reply holds a valid one, stores it
 * in GlobalVariable.Mobile. The URL is fixed in the constructor from the server address at that
 * moment. dosubmit posts client identifiers, and parserXML pull-parses the reply into a fresh
 * resultResp before dosubmit checks it.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NumberUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetMobileResultResp;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetMobileResult {
	Context context;
	StringBuffer url = new StringBuffer();
	GetMobileResultResp resultResp;

	public GetMobileResult(Context context) {
		this.context = context;
		url.append(GlobalVariable.getServerUrl(context));
		url.append("/MobileInterface/GetMobileResult");
	}

	/**
	 * 发送请求
	 * 
	 * @return
	 */
	public boolean dosubmit() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("UA", GlobalVariable.UA);
			jsonObject.put("Version", GlobalVariable.Version);
			jsonObject.put("ClientType", GlobalVariable.ClientType);
			jsonObject.put("SerialNumber", NumberUtil.getRandomSerialNumber());
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context,
					jsonObject,
					url.toString());
			resultResp = new GetMobileResultResp();
			parserXML(HttpUtils.getPlaintextInputStreamFromHttpEntity(httpEntity));
			
			// Success needs all three: code "0", a non-empty mobile, and PhoneUtil accepting it;
			// otherwise false is returned and GlobalVariable.Mobile is left as it was.
			if (resultResp.code.equals("0") && StringUtil.isNotEmpty(resultResp.mobile) && PhoneUtil.isValidNumber(resultResp.mobile)) {
				GlobalVariable.Mobile = resultResp.mobile;
				return true;
			}
		} catch (Exception e) {
			// Any request or check exception is logged and turns into a false return.
			LogUtil.e("连接异常" + e.getMessage());
		}
		return false;
	}

	/**
	 * 解析XML
	 * 
	 * @param is
	 */
	private void parserXML(InputStream is) {
		XmlPullParser xmlPullParser;
		try {
			xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			xmlPullParser.setInput(is, "utf-8");
			int event = xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					// Only attributes of result elements are read; other tags and text are
					// skipped. The code attribute name must match exactly, while mobile is matched
					// ignoring case.
					if ("result".equalsIgnoreCase(xmlPullParser.getName())) {
						int count = xmlPullParser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attName = xmlPullParser.getAttributeName(i);
							if ("code".equals(attName)) {
								String code = xmlPullParser.getAttributeValue(i);
								resultResp.code = code;
							} else if ("mobile".equalsIgnoreCase(attName)) {
								String mobile = xmlPullParser.getAttributeValue(i);
								resultResp.mobile = mobile;
							}
						}
					}
					break;
				}
				event = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			// Parse errors are logged, not thrown, so dosubmit checks whatever fields were set
			// before the error.
			LogUtil.e("解析XML发生错误" + e.getMessage());
		} catch (IOException e) {
			LogUtil.e("解析XML发生错误" + e.getMessage());
		} catch (Exception e) {
			LogUtil.e("解析XML发生错误" + e.getMessage());
		}
	}

}
