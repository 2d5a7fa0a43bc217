/*
 * Asks the server to send a verification to a phone number over a given channel type, then
 * SAX-parses the XML reply into a SetRoamingNumberResp. The class is its own parse handler.
 * doSubmit creates a fresh resp before parsing, startElement fills in its code, and getResult
 * hands it to the caller afterwards.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.SetRoamingNumberResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 发送验证号码
 */
public class RequestVerifyNumber extends DefaultHandler {

	private SetRoamingNumberResp resp = null; // 响应结果
	/* 服务器接口地址 */
	private static String InterfaceUrl = "/MobileInterface/RequestVerifyNumber";

	/**
	 * One factory is shared by all instances, and each doSubmit asks it for a new parser.
	 */
	private static SAXParserFactory factory = SAXParserFactory.newInstance();// 得到解析器的工厂实例

	private Context context;

	public RequestVerifyNumber(Context context) {
		this.context = context;
	}

	/**
	 * Returns true when the request and the parse finished without throwing. The server's own code
	 * must be read through getResult. Any exception is swallowed and yields false, leaving resp
	 * with whatever the parse had filled in.
	 */
	public boolean doSubmit(String aPhoneNumber, int ChannelType) {
		boolean iRet = false;
		resp = new SetRoamingNumberResp();

		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);

		try {
			JSONObject params = HttpUtils.getBaseJsonObject();
			params.put("ChannelType", String.valueOf(ChannelType));
			params.put("Number", aPhoneNumber);
			params.put("ChannelType", String.valueOf(ChannelType));

			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, params, url.toString());

			InputSource inputSource = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);

			// 创建一个新的SAXPasers实例
			SAXParser saxparser = factory.newSAXParser();

			// 解析
			saxparser.parse(inputSource, this);
			iRet = true;
		} catch (Exception e) {
		}
		return iRet;
	}

	public SetRoamingNumberResp getResult() {
		return resp;
	}

	/** 接收本地名称回调 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {

		// Tag and attribute names match case-insensitively. If several code attributes appear, the
		// last one wins.
		if (localName.equalsIgnoreCase("result")) {// 本地名字是result为失败代码
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getLocalName(i).equalsIgnoreCase("code")) {
					resp.iCode = Tools.stringToInt(atts.getValue(i));
				}
			}
		}
	}
}
