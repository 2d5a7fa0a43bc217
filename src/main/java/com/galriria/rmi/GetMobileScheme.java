/*
 * Requests a mobile scheme from the server and pull-parses the result element's code, number and
 * content attributes into a GetMobileSchemeResp. The URL is built once in the constructor. Each
 * dosubmit posts the client identifiers, parses the reply, and reports success only when the code
 * is "0". getSchemeReq then exposes the last parsed response.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NumberUtil;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetMobileSchemeResp;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetMobileScheme {
	private Context context;
	private StringBuffer url;
	private GetMobileSchemeResp schemeResp;

	public GetMobileScheme(Context context) {
		this.url = new StringBuffer();
		this.context = context;
		url.append(GlobalVariable.getServerUrl(context));
		url.append("/MobileInterface/GetMobileScheme");
	}

	/**
	 * Null until the first dosubmit reaches parserXML.
	 */
	public GetMobileSchemeResp getSchemeReq() {
		return schemeResp;
	}

	/**
	 * 发送请求
	 * 
	 * @return
	 */
	public boolean dosubmit() {
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			jsonObject.put("UA", GlobalVariable.UA);
			jsonObject.put("Version", GlobalVariable.Version);
			jsonObject.put("ClientType", GlobalVariable.ClientType);
			jsonObject.put("SerialNumber", NumberUtil.getRandomSerialNumber());
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, url.toString());
			InputStream inputStream = HttpUtils.getPlaintextInputStreamFromHttpEntity(httpEntity);
			parserXML(inputStream);
			// Comparing from the literal side means a null code also gives false rather than an
			// exception.
			if (!"0".equals(schemeResp.code)) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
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
		// Created before parsing, so schemeResp is non-null even when the stream is null or the
		// parse stops part-way.
		schemeResp = new GetMobileSchemeResp();
		try {
			// A null stream is only logged; execution still continues to the parser setup.
			if (is == null) {
				LogUtil.e("INPUTSTREAM" + "为空");
			}
			xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			xmlPullParser.setInput(is, "utf-8");
			int event = xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("result".equalsIgnoreCase(xmlPullParser.getName())) {
						int count = xmlPullParser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attName = xmlPullParser.getAttributeName(i);
							// Attribute names are matched case-sensitively, and only attributes of
							// result elements are read.
							if (attName.equals("code")) {
								String code = xmlPullParser.getAttributeValue(i);
								schemeResp.code = code;
							} else if (attName.equals("number")) {
								String number = xmlPullParser.getAttributeValue(i);
								schemeResp.number = number;
							} else if (attName.equals("content")) {
								String content = xmlPullParser.getAttributeValue(i);
								schemeResp.content = content;
							}
						}
					}
					break;
				}
				event = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			// Errors are logged and swallowed, so dosubmit still judges success by the code field.
			LogUtil.e("解析XML发生错误" + e.toString());
		} catch (IOException e) {
			LogUtil.e("解析XML发生错误" + e.toString());
		} catch (Exception e) {
			LogUtil.e("解析XML发生错误" + e.toString());
		}
	}

}
