/*
 * Submits an evaluation report for a market package to the server and tracks the retry count in
 * the "ToMarketSp" preferences, keyed by package name. doSubmit sends the package name in a JSON
 * request. parserXML then scans the XML reply for a result element whose code is "0", and on that
 * it removes the key. Any other outcome raises the stored count by one, unless submitTimes is
 * already 5, in which case the key is removed. The editor opened in the constructor is shared by
 * both methods.
 */
package com.galriria.rmi;

import android.content.Context;
import android.content.SharedPreferences;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.helper.GlobalVariable;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 手机对市场的配置的评论
 */
public class ReportEvaluation {
	private String marketPackageName;

	/** 服务器接口地址 */
	private static String interfaceUrl = "/MobileInterface/ReportEvaluation";
	/**
	 * Built once per instance from the server base URL plus the interface path.
	 */
	private StringBuffer url = new StringBuffer();
	private Context context;
	/**
	 * Retry count supplied by the caller. Only the value 5 stops it from being stored again.
	 */
	int submitTimes;
	SharedPreferences.Editor editor;

	public ReportEvaluation(Context context, String marketPackageName, int submitTimes) {
		this.context = context;
		this.marketPackageName = marketPackageName;
		url.append(GlobalVariable.getServerUrl(context)).append(interfaceUrl);
		SharedPreferences sp = context.getSharedPreferences("ToMarketSp", Context.MODE_PRIVATE);
		editor = sp.edit();
		this.submitTimes = submitTimes;
	}

	/**
	 * Returns true only when parserXML found code 0. Every exception and every non-zero reply
	 * falls through to the retry bookkeeping below.
	 */
	public boolean doSubmit() {
		try {
			JSONObject params = HttpUtils.getBaseJsonObject();
			params.put("MarketPackage", this.marketPackageName);

			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(this.context, params, url.toString());

			InputStream inputStream = HttpUtils.getPlaintextInputStreamFromHttpEntity(httpEntity);
			boolean flag = parserXML(inputStream, marketPackageName);
			if (flag) {
				// 重传成功
				LogUtil.i("重传成功市场名:" + marketPackageName + "已经重传的次数:" + submitTimes);
				return flag;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Example: called with 3, a failure stores 4 under the package key. Called with 5, the key
		// is removed instead of being stored as 6.
		if (submitTimes == 5) {
			this.editor.remove(marketPackageName);
			this.editor.commit();
			LogUtil.i("重传失败，次数已经达到5次:" + marketPackageName + "已经重传的次数:" + submitTimes);
			return false;
		} else {
			submitTimes = submitTimes + 1;
			this.editor.putInt(marketPackageName, submitTimes);
			this.editor.commit();
			LogUtil.i("重传失败:" + marketPackageName + "已经重传的次数+1:" + submitTimes);
			return false;
		}
	}

	/**
	 * 
	 * @param inputStream
	 * @return true-重传成功，false-重传失败
	 */
	private boolean parserXML(InputStream inputStream, String marketPackage) {
		// Starts true so that the early return on code 0 reports success. Every other exit sets it
		// to false.
		boolean flag = true;
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inputStream, "utf-8");
			int nEventType = parser.getEventType();
			while (nEventType != XmlPullParser.END_DOCUMENT) {
				switch (nEventType) {
				case XmlPullParser.START_TAG:
					// The first result element with a code attribute of "0" ends parsing. Other
					// codes are skipped, and the scan continues to the end of the document.
					if (parser.getName().equals("result")) {
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attributesName = parser.getAttributeName(i);
							if (attributesName.equals("code")
									&& parser.getAttributeValue(i).equals("0")) {
								this.editor.remove(marketPackage);
								this.editor.commit();
								return flag;
							}
						}
					}
					break;
				}
				nEventType = parser.next();
			}
			// Reached when the document ends without any code-0 result.
			flag = false;
		} catch (XmlPullParserException e) {
			flag = false;
			e.printStackTrace();
			LogUtil.e("XML解析异常" + e.toString());
		} catch (IOException e) {
			flag = false;
			e.printStackTrace();
			LogUtil.e("XML解析异常" + e.toString());
		}
		return flag;
	}

}
