/*
 * Fetches the client configuration from the server and spreads it into shared state. The
 * constructor fixes the request URL once. doSubmit posts the base JSON object there and passes the
 * plaintext reply stream to parserXML, which walks it with a pull parser. A result element creates
 * the response bean read through getResp, and scrolldetail elements are appended to the
 * application-wide scrolldetails list. preferentialInfos and preferentialInfo elements update the
 * notice fields and notice list in GlobalVariable. getResp stays null until a result element has
 * been seen.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetSoftConfigResp;
import com.galriria.rmi.bean.NoticeItemBean;
import com.galriria.rmi.bean.ScrolldetailResp;

import hk.com.misalin.SaveCallApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetClientConfig {
	private Context context;
	private GetSoftConfigResp resp;
	private String interfaceUrl = "/MobileInterface/GetClientConfig";
	/**
	 * Built once in the constructor from the server URL at that moment; a later change to the
	 * server URL does not reach an existing instance.
	 */
	private StringBuffer url = new StringBuffer();

	public GetClientConfig(Context context) {
		super();
		this.context = context;
		url.append(GlobalVariable.getServerUrl(context));
		url.append(interfaceUrl);
	}

	public GetSoftConfigResp getResp() {
		return resp;
	}

	public boolean doSubmit() {
		boolean success = false;
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, url.toString());
			InputStream is = HttpUtils.getPlaintextInputStreamFromHttpEntity(httpEntity);
			parserXML(is);
			// True once parserXML returns. Parse errors are caught inside parserXML, so only
			// request failures, or exceptions it lets through such as a non-numeric code, make
			// this false.
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 更新客户端配置
	 * 
	 * @param is
	 */
	private void parserXML(InputStream is) {
		try {
			// The notice list is replaced at the start of every parse, so it holds only the
			// entries of the latest reply; it is emptied again if the parse fails.
			GlobalVariable.noticeItemBean = new ArrayList<NoticeItemBean>();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParse = factory.newPullParser();
			xmlPullParse.setInput(is, "UTF-8");
			int eventCode = xmlPullParse.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xmlPullParse.getName().equals("result")) {
						// Each result element creates a new bean; if a reply had several, getResp
						// would hold the last one.
						resp = new GetSoftConfigResp();
						int count = xmlPullParse.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attName = xmlPullParse.getAttributeName(i);
							if (attName.equals("code")) {
								String str_code = xmlPullParse.getAttributeValue(i);
								// Integer.valueOf throws NumberFormatException for a value like
								// "ok". That exception is not caught here and reaches doSubmit,
								// which returns false.
								resp.code = Integer.valueOf(str_code);
							}
						}
						break;
					} else if (xmlPullParse.getName().equals("scrolldetail")) {
						ScrolldetailResp scrolldetailResp = new ScrolldetailResp();
						int count = xmlPullParse.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attName = xmlPullParse.getAttributeName(i);
							if (attName.equals("img")) {
								String img = xmlPullParse.getAttributeValue(i);
								scrolldetailResp.img = img;
							} else if (attName.equals("imgMD5")) {
								String imgMD5 = xmlPullParse.getAttributeValue(i);
								scrolldetailResp.imgMD5 = imgMD5;
							} else if (attName.equals("url")) {
								String url = xmlPullParse.getAttributeValue(i);
								scrolldetailResp.url = url;
							}
						}
						SaveCallApplication.scrolldetails.add(scrolldetailResp);
						break;
					}
					// 如果是第一个节点则根据MD5判断是否需要显示对话框
					else if ("preferentialInfos".equalsIgnoreCase(xmlPullParse.getName())) {
						int count = xmlPullParse.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attName = xmlPullParse.getAttributeName(i);
							if (attName.equals("md5")) {
								String md5 = xmlPullParse.getAttributeValue(i);
								// 假如是两次MD5相同，则需要不予显示对话框
								if (md5.equals(GlobalVariable.noticeMd5)) {
									GlobalVariable.needToShowNotice = false;
									LogUtil.i("此时取到的MD5和上次相同:" + md5);
								} else {
									GlobalVariable.needToShowNotice = true;
									LogUtil.i("此时取到的MD5和上次不相同:" + md5);
								}
								GlobalVariable.noticeMd5 = md5;
								GlobalVariable.SaveConfig();
							} else if (attName.equals("url")) {
								String url = xmlPullParse.getAttributeValue(i);
								GlobalVariable.dialogClickUrl = url;
							} else if (attName.equals("activity")) {
								String activity = xmlPullParse.getAttributeValue(i);
								GlobalVariable.dialogClickActivity = activity;
							}

						}
						break;
					} else if ("preferentialInfo".equalsIgnoreCase(xmlPullParse.getName())) {
						int count = xmlPullParse.getAttributeCount();
						// Each preferentialInfo adds one notice item, even when title or content
						// is absent; those fields then keep the bean's defaults.
						NoticeItemBean bean = new NoticeItemBean();
						for (int i = 0; i < count; i++) {
							String attName = xmlPullParse.getAttributeName(i);
							if (attName.equals("title")) {
								String title = xmlPullParse.getAttributeValue(i);
								bean.title = title;
							} else if (attName.equals("content")) {
								String content = xmlPullParse.getAttributeValue(i);
								bean.content = content;

							}

						}
						GlobalVariable.noticeItemBean.add(bean);
						break;
					}

				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}

				// next() advances to the following event; reaching END_DOCUMENT ends the loop.
				eventCode = xmlPullParse.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			LogUtil.e("GetClientConfig解析出错" + e.toString());
			// A failed parse leaves no partial notice list, but any md5 and dialog fields set
			// before the error stay changed.
			GlobalVariable.noticeItemBean.clear();
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e("GetClientConfig解析出错" + e.toString());
			GlobalVariable.noticeItemBean.clear();
		}
	}

}
