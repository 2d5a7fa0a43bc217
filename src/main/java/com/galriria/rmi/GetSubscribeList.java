/*
 * Fetches the subscription list from the server and replaces both GlobalVariable.subscribeList and
 * the SubscribeDB table with the entries in the XML reply. doSubmit posts the base JSON object to
 * the URL built in the constructor and hands the plaintext response stream to parserXml. parserXml
 * walks the XML with a pull parser. The result code from the reply's result element is kept in
 * code, which starts at -1 until a response sets it.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.db.SubscribeDB;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.SubscribeBean;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 获取订阅列表
 */
public class GetSubscribeList {

	/**
	 * Built once in the constructor, so this instance keeps using the server address that was
	 * current when it was created.
	 */
	private StringBuffer url;

	private Context context;

	public GetSubscribeList(Context context) {
		url = new StringBuffer();
		this.context = context;
		url.append(GlobalVariable.getServerUrl(context)).append(
				"/MobileInterface/GetSubscribeList");
	}

	/**
	 * -1 means no result element with a code attribute has been parsed; it is not reset between
	 * calls, so a failed call leaves the previous value.
	 */
	private int code = -1;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Returns false on any exception, including parse errors that parserXml rethrows as
	 * RuntimeException. Returns true otherwise, even when the server's code is non-zero, so
	 * callers must also check getCode.
	 */
	public Boolean doSubmit() {
		Boolean success = true;
		InputStream is = null;
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, url.toString());
			is = HttpUtils.getPlaintextInputStreamFromHttpEntity(httpEntity);
			this.parserXml(is);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
			LogUtil.e("连接异常："+e.toString());
		}

		return success;
	}

	private void parserXml(InputStream is) {

		// The list and the stored table are both emptied before parsing starts, so a failure
		// partway leaves them empty or partly filled.
		GlobalVariable.subscribeList.clear();
		SubscribeDB.clearTable(context);
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserFactory.newPullParser();
			parser.setInput(is, "UTF-8");

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:

					if ("result".equalsIgnoreCase(parser.getName())) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i)
									.equalsIgnoreCase("code")) {
								// A non-numeric value makes Integer.valueOf throw
								// NumberFormatException, which escapes the catch blocks below and
								// reaches doSubmit, which returns false.
								code = Integer.valueOf(parser
										.getAttributeValue(i));
								// Clearing here drops any subscribe entries seen before the result
								// element from the list, though they stay in the database; entries
								// after it are kept.
								if (code == 0) {
									GlobalVariable.subscribeList.clear();
								}
							}
						}
					} else if ("subscribe".equalsIgnoreCase(parser.getName())) {

						int count = parser.getAttributeCount();
						// Attributes absent from the element leave the bean's field at its
						// default. jid, title and icon are matched case-sensitively, and
						// description case-insensitively.
						SubscribeBean subscribeBean = new SubscribeBean();
						for (int i = 0; i < count; i++) {
							String attName = parser.getAttributeName(i);
							if (attName.equals("jid")) {
								String jid = parser.getAttributeValue(i);
								subscribeBean.setJid(jid);
							} else if (attName.equals("title")) {
								String title = parser.getAttributeValue(i);
								subscribeBean.setTitle(title);
							} else if (attName.equals("icon")) {
								String icon = parser.getAttributeValue(i);
								subscribeBean.setIcon(icon);
							} else if (attName.equalsIgnoreCase("description")) {
								String description = parser
										.getAttributeValue(i);
								subscribeBean.setDescription(description);
							}
						}
						// Each entry goes to memory and storage in document order as soon as its
						// element is read.
						GlobalVariable.subscribeList.add(subscribeBean);
						SubscribeDB.saveSubscribeList(subscribeBean, context);
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Wrapped so doSubmit's catch sees the failure and reports false.
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
