/*
 * Looks up user records, either by contacts' mobile numbers or by internal numbers. It posts one
 * JSON key with a comma-separated value and parses the XML reply into a UserInfoResp. Both public
 * entry points funnel into the private doSubmit, which creates a fresh response, adds the key to
 * the base JSON object and runs the SAX parser with this object as handler. startElement records
 * the result element's code and count, and appends one UserInfo per user element in document
 * order. getResult returns the response of the latest call.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.Tools;
import com.galriria.entity.UserInfo;
import com.galriria.entity.ZLTContact;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.UserInfoResp;

import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetUserInfo extends DefaultHandler {

	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	
	private static String InterfaceUrl = "/MobileInterface/GetUserInfo";
	
	private Context context;
	
	private UserInfoResp resp = null;
	
	/**
	 * Set to true by doSubmitByUsernumber; nothing in this class sets it back to false, so it
	 * stays true for later calls on the same instance.
	 */
	boolean isUserNumber = false;
	
	public GetUserInfo(Context context) {
		this.context = context;
	}
	
	/**
	 * For contacts with numbers 111 and 222 the builder holds "111,222," and the trailing comma is
	 * then removed, giving "111,222". A null phoneNumber is appended as the text "null", and an
	 * empty list sends an empty string.
	 */
	public boolean doSubmitByContacts(List<ZLTContact> numbers) {
		StringBuilder phoneNumbers = new StringBuilder();
		for (ZLTContact number : numbers) {
			phoneNumbers.append(number.phoneNumber).append(',');
		}
		// Without this guard an empty list would call deleteCharAt(-1) and throw
		// StringIndexOutOfBoundsException.
		if (phoneNumbers.length() > 0) {
			phoneNumbers.deleteCharAt(phoneNumbers.length()-1);
		}
		return doSubmit("MobileNumbers", phoneNumbers.toString());
	}
	
	/**
	 * The value is sent exactly as given, so the caller supplies any separators between numbers.
	 */
	public boolean doSubmitByUsernumber(String usernumbers) {
		isUserNumber = true;
		return doSubmit("InternalNumbers", usernumbers);
	}
	
	/**
	 * Returns true when the request and parse finish without an exception; the server's verdict is
	 * in resp.iResult.iCode.
	 */
	private boolean doSubmit(String key, String value) {
		
		resp = new UserInfoResp();
		
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context)).append(InterfaceUrl);
		
		boolean iRet = false;
		HttpEntity httpEntity = null;
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			jsonObject.put(key, value);
			httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, url.toString());
			
			SAXParser parser = factory.newSAXParser();
			InputSource inputSource = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);
			parser.parse(inputSource, this);
			iRet = true;
		} catch (Exception e) {
			LogUtil.writeLog("GetUserInfo:e"+e);
		}
		return iRet;
	}
	
	public UserInfoResp getResult() {
		return resp;
	}

	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Both result and user are matched case-insensitively, as are their attribute names.
		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("code")) {
					resp.iResult.iCode = Tools.stringToInt(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("count")) {
					resp.iResult.iCount = Tools.stringToInt(attributes.getValue(i));
				}
			}
		} else if (localName.equalsIgnoreCase("user")){
			// A user element with no recognized attributes still adds an entry holding default
			// values.
			UserInfo info = new UserInfo();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("number")) {
					info.phoneNumber = Tools.nullToString(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("internalNumber")) {
					info.userNumber = Tools.nullToString(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("fullnumber")) {
					info.fullNumber = Tools.nullToString(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("imSupport")) {
					info.chat = Tools.stringToInt(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("directcall")) {
					info.directCall = Tools.stringToInt(attributes.getValue(i));
				}
			}
			resp.info.add(info);
		}
	}
	
}
