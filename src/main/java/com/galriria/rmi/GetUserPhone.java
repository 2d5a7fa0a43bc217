/*
 * Requests the user's SIP settings from the server and fills a GetUserPhoneResp by SAX-parsing the
 * XML reply, with this instance as the handler. doSubmit creates a fresh response and an empty
 * element stack, posts the base JSON and then parses. During the parse the SAX callbacks write
 * into that shared response, while startElement and endElement push and pop the stack that
 * characters inspects. Call doSubmit before getResult; the result reflects the most recent call.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.Tools;
import com.galriria.entity.SipCodec;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetUserPhoneResp;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @Title: 获取Sip服务器信息
 */
public class GetUserPhone extends DefaultHandler {
	
	/**
	 * 接口地址
	 */
	private static String InterfaceUrl = "/MobileInterface/GetUserPhone";
	
	/**
	 * xml解析
	 */
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	
	/**
	 * 返回结果
	 */
	private GetUserPhoneResp resp = null;
	
	/**
	 * xml解析栈
	 */
	private List<String> elements = null;
	
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 构造方法
	 * @param context 上下文
	 */
	public GetUserPhone(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * 提交请求
	 * @return
	 */
	public boolean doSubmit() {
		// A new response is made on each call, so getResult after a failed call returns a partly
		// filled or untouched object rather than the previous one.
		resp = new GetUserPhoneResp();
		StringBuffer url = new StringBuffer();
		boolean iRet = false;
		
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context,
					jsonObject, url.toString());

			InputSource inputSource = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);
			// The stack must exist before parse starts because startElement adds to it
			// unconditionally; resetting it per call keeps names from an aborted parse from
			// lingering.
			elements = new ArrayList<String>();
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputSource, this);
			
			// True only when the whole document parsed without an exception; the server's own
			// result code is in resp.iResult, not in this flag.
			iRet = true;
		} catch (Exception e) {
			iRet = false;
			LogUtil.writeLog("Exception:" + e.getMessage());
		}
		
		return iRet;
	}
	
	/**
	 * 获取返回结果
	 * @return 返回结果
	 */
	public GetUserPhoneResp getResult() {
		return resp;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	};
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Every element name is pushed and endElement pops it, so the last entry is always the
		// innermost open element that characters checks.
		elements.add(localName);
		
		// Attribute names match case-insensitively and unknown ones are ignored; for example
		// <phone SipServer="a" SipPort="5060"> sets iSipServer to "a" and iSipPort to 5060 through
		// Tools.stringToInt.
		if (localName.equalsIgnoreCase("phone")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("SipServer")) {
					resp.iSipServer = Tools.nullToString(attributes.getValue(i));
				}
				else if (attName.equalsIgnoreCase("sipAccount")) {
					resp.iSipAccount = Tools.nullToString(attributes.getValue(i));
				}
				else if (attName.equalsIgnoreCase("sipPassword")) {
					resp.iSipPassword = Tools.nullToString(attributes.getValue(i));
				}
				else if (attName.equalsIgnoreCase("StunServer")) {
					resp.iStunServer = Tools.nullToString(attributes.getValue(i));
				}
				else if (attName.equalsIgnoreCase("SipPort")) {
					resp.iSipPort = Tools.stringToInt(attributes.getValue(i));
				}
				else if (attName.equalsIgnoreCase("EnableICE")) {
					resp.iEnableICE = Tools.stringToInt(attributes.getValue(i));
				}
			}
		}
		else if (localName.equalsIgnoreCase("Codec")) {
			// Each Codec element adds one SipCodec to the response's list, in document order.
			SipCodec sipCodec = new SipCodec();
			
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("Name")) {
					sipCodec.name = Tools.nullToString(attributes.getValue(i));
				}
				else if (attName.equalsIgnoreCase("Type")) {
					sipCodec.type = Tools.nullToString(attributes.getValue(i));
				}
				else if (attName.equalsIgnoreCase("Priority")) {
					sipCodec.priority = Tools.nullToString(attributes.getValue(i));
				}
			}
			
			resp.sipCodecList.add(sipCodec);
		}
	};
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if ((ch != null) && (elements != null) && (elements.size() >= 1)) {
			// Only text directly inside a result element is read, and it is parsed as the numeric
			// result code.
			if ("result".equalsIgnoreCase(elements.get(elements.size() - 1))) {
				resp.iResult = Tools.stringToInt(new String(ch, start, length));
			}
		}
	};
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		elements.remove(elements.size() - 1);
	};
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	};
}
