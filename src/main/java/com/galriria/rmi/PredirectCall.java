/*
 * Asks the server to prepare an outgoing call to a given number and reads the reply's result
 * attributes into a PredirectCallResp. doSubmit rejects an empty number, creates a new response,
 * posts the callee in the base JSON and SAX-parses the reply with this instance as the handler.
 * Only startElement does any work, filling the response that getResult returns.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.PredirectCallResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @Title: 预请求拨打电话
 */
public class PredirectCall extends DefaultHandler{

	/**
	 * 接口地址
	 */
	private static String InterfaceUrl = "/MobileInterface/PredirectCall";

	/**
	 * xml解析
	 */
	private static SAXParserFactory factory = SAXParserFactory.newInstance();

	/**
	 * 返回结果
	 */
	private PredirectCallResp resp = null;

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 构造方法
	 * @param context 上下文
	 */
	public PredirectCall(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 提交请求
	 * @param aCalleeNumber 被拨打号码
	 * @return 结果
	 */
	public boolean doSubmit(String aCalleeNumber) {
		// An empty number returns false before any request is made and leaves the previous
		// response in place.
		if (StringUtil.isEmpty(aCalleeNumber)) {
			return false;
		}

		resp = new PredirectCallResp();
		// GlobalVariable.Refresh runs before the server URL is read.
		GlobalVariable.Refresh();

		StringBuffer url = new StringBuffer();

		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);

		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			jsonObject.put("Callee",aCalleeNumber);
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, url.toString());
			InputSource inputSource = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);
			SAXParser parser = factory.newSAXParser();
			// Any exception from the request or the parse becomes false; true means the whole
			// reply parsed, whatever code it carries.
			parser.parse(inputSource, this);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 获取返回结果
	 * 
	 * @return 返回结果
	 */
	public PredirectCallResp getResult() {
		return resp;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	};

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Only attributes on result are read, matched case-insensitively. code and CostUnit go
		// through Tools.stringToInt, ShowCaller and isMember go through Tools.nullToBoolean, and
		// the rest are stored as raw strings.
		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("code")) {
					resp.iCode = Tools.stringToInt(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("internalNumber")) {
					resp.iInternalNumber = attributes.getValue(i);
				} else if (attName.equalsIgnoreCase("ShowCaller")) {
					resp.iShowCaller = Tools.nullToBoolean(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("CallTariff")) {
					resp.iCallTariff = attributes.getValue(i);
				} else if (attName.equalsIgnoreCase("isMember")) {
					resp.iMember = Tools.nullToBoolean(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("prompt")) {
					resp.iPrompt = attributes.getValue(i);
				} else if (attName.equalsIgnoreCase("CostUnit")) {
					resp.iCostUnit = Tools.stringToInt(attributes.getValue(i));
				}
			}
		}
	};

	/**
	 * No element text is used, so characters and endElement do nothing and no element stack is
	 * kept.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	};

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	};

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	};
}
