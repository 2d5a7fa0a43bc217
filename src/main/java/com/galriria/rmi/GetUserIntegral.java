/*
 * Fetches the user's integral value and parses the XML reply, storing the result element's code
 * and integral in a fresh GetUserBaIntegralResp. The integral is also copied into
 * GlobalVariable.integral and persisted under the integral config key. doSubmit returns false on
 * any exception without logging it, and true otherwise, whatever code the server sends.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.Tools;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetUserBaIntegralResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetUserIntegral extends DefaultHandler {

	/**
	 * Shared by all instances; each doSubmit creates its own parser from it.
	 */
	private static SAXParserFactory factory = SAXParserFactory.newInstance();

	private static String InterfaceUrl = "/MobileInterface/GetUserIntegral";

	private Context context;

	/**
	 * Replaced on each doSubmit, so getResult returns null until the first call.
	 */
	private GetUserBaIntegralResp resp = null;

	public GetUserIntegral(Context context) {
		this.context = context;
	}

	public boolean doSubmit() {

		resp = new GetUserBaIntegralResp();

		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context)).append(InterfaceUrl);
		HttpEntity httpEntity = null;
		try {
			JSONObject jsonObject =HttpUtils.getBaseJsonObject();
			httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, url.toString());
			InputSource inputSource = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputSource, this);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public GetUserBaIntegralResp getResult() {
		return resp;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {		
		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				// The two checks are independent ifs, but one attribute name can match only one of
				// them, so the effect equals an else-if chain.
				if (attName.equalsIgnoreCase("code")) {
					resp.iCode = Tools.stringToInt(attributes.getValue(i));
				}
				// The integral is stored and persisted whenever the attribute is present, even
				// when code is non-zero.
				if (attName.equalsIgnoreCase("integral")) {
					resp.integral = Tools.stringToInt(attributes.getValue(i));
					GlobalVariable.integral = resp.integral;
					ConfigService.getConfigService().setInteger("integral",resp.integral);
				}
			}
		}
	}
	
}
