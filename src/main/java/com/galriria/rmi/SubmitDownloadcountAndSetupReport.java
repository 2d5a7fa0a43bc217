/*
 * Reports download and install events for one app package to the ReportAppStatus endpoint on the
 * app server, and reads a success flag from the XML reply. Both submit methods build a JSON body,
 * identify the device by IMEI or else by the Wi-Fi MAC address, post it, and pass the reply stream
 * to parserXML, which maps a result code of "0" to true. Only a successful install report records
 * the package in the shared static alreadySubmitPackage list; download reports record nothing.
 */
package com.galriria.rmi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.helper.GlobalVariable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SubmitDownloadcountAndSetupReport {

	private Context context;
	private String packageName;
	private int appID;
	/**
	 * Shared by all instances and never cleared here; a package is added again each time its
	 * install report succeeds, so duplicates are possible.
	 */
	public static List<String> alreadySubmitPackage = new ArrayList<String>();

	public SubmitDownloadcountAndSetupReport(String packageName,
			Context context, int appID) {
		this.packageName = packageName;
		this.context = context;
		this.appID = appID;
	}

	/**
	 * Starts from the base JSON object, unlike doSubmitSetup, which builds its fields by hand; any
	 * exception yields false.
	 */
	public boolean doSubmitDownload() {

		try {
			String url = GlobalVariable.getAppServer()
					+ "/MobileInterface/ReportAppStatus";
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			if (StringUtil.isNotEmpty(GlobalVariable.IMEI)) {
				jsonObject.put("DeviceID", GlobalVariable.IMEI);
			} else {
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				String macAddress = info.getMacAddress();
				// getMacAddress can return null, so an empty string is sent and the DeviceID key
				// is still present.
				if (macAddress == null) {
					macAddress = "";
				}
				jsonObject.put("DeviceID", macAddress);
			}
			jsonObject.put("StatisticsType", "Down");
			jsonObject.put("AppID", appID + "");
			jsonObject.put("PackageName", this.packageName);
			jsonObject.put("AppKey", "YOUR_APP_KEY");
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context,
					jsonObject, url);
			InputStream inputStream = HttpUtils.getPlaintextInputStreamFromHttpEntity(httpEntity);
			return parserXML(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean doSubmitSetup() {

		LogUtil.i("上报安装");
		try {
			String url = GlobalVariable.getAppServer()
					+ "/MobileInterface/ReportAppStatus";
			// A plain JSONObject is used here, so the user ID, version and client type are added
			// explicitly below.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("AppKey", "YOUR_APP_KEY");
			jsonObject.put("UserID", GlobalVariable.UserID + "");
			jsonObject.put("Version", GlobalVariable.Version);
			jsonObject.put("ClientType", GlobalVariable.ClientType);
			if (StringUtil.isNotEmpty(GlobalVariable.IMEI)) {
				jsonObject.put("DeviceID", GlobalVariable.IMEI);
			} else {
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				String macAddress = info.getMacAddress();
				if (macAddress == null) {
					macAddress = "";
				}
				jsonObject.put("DeviceID", macAddress);
			}
			jsonObject.put("StatisticsType", "Install");
			jsonObject.put("PackageName", packageName);
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context,
					jsonObject, url);
			InputStream is = HttpUtils.getPlaintextInputStreamFromHttpEntity(httpEntity);
			boolean returnResult = parserXML(is);
			if (returnResult) {
				// Recorded only after the server returns code "0", so a failed install report
				// leaves the list unchanged.
				alreadySubmitPackage.add(packageName);
			}
			return returnResult;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the verdict from the first result element that has a code attribute: "0" gives true
	 * and any other value gives false. A reply with no such element, or a parse or I/O error,
	 * gives false.
	 */
	private Boolean parserXML(InputStream is) {

		// get a factory
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			// get a parser
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(is, "utf-8");

			String tagName = null;
			// fetch the first event
			int event = xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagName = xmlPullParser.getName();
					if ("result".equals(tagName)) {
						int sizeAttr = xmlPullParser.getAttributeCount();
						// Attributes other than code are skipped; the method returns as soon as
						// code is found, so later elements are never read.
						for (int i = 0; i < sizeAttr; i++) {
							String attName = xmlPullParser.getAttributeName(i);
							if (attName.equals("code")) {
								String strCode = xmlPullParser
										.getAttributeValue(i);
								if (strCode.equals("0")) {
									return true;
								} else {
									return false;
								}
							}
						}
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

		return false;
	}

}
