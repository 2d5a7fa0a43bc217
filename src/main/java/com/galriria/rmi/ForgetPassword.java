/*
 * Submits a forgotten-password request and reads the reply. doSubmit builds a JSON body from the
 * mobile number, the IMSI and device fields held in GlobalVariable, posts it to the server path
 * and runs a SAX parse of the plaintext reply with this object as the handler. startElement copies
 * attributes of the result, sms and UserInfo elements into the response bean that doSubmit
 * created. getResult is therefore only meaningful after doSubmit has run, and each call replaces
 * the previous bean.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.ForgetPasswordResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ForgetPassword extends DefaultHandler {
	private Context context;
	private static String InterfaceUrl = "/MobileInterface/ForgetPassword";
	/**
	 * Shared by every instance; each submit asks it for a new parser rather than reusing one.
	 */
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	private ForgetPasswordResp resp = null;

	public ForgetPassword(Context context) {
		this.context = context;
	}

	/**
	 * 提交忘记密码请求，并用本类解析服务器返回的xml
	 * 
	 * @param mobile
	 * @param IMSI
	 * @return
	 */
	public boolean doSubmit(String mobile, String IMSI) {
		// A fresh bean per call keeps values from an earlier reply out of this one; on failure
		// getResult still returns whatever was filled before the error.
		resp = new ForgetPasswordResp();
		// Refresh runs before the global fields below are read, so the request carries their
		// current values.
		GlobalVariable.Refresh();
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);

		boolean iRet = false;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Version", GlobalVariable.Version);
			jsonObject.put("UA", GlobalVariable.UA);
			jsonObject.put("Mobile", mobile);
			jsonObject.put("SMSC", GlobalVariable.SMSC);
			jsonObject.put("IMSI", IMSI);
			jsonObject.put("CarrierName", GlobalVariable.CarrierName);
			jsonObject.put("NetworkName", GlobalVariable.NetworkName);
			jsonObject.put("ClientType", GlobalVariable.ClientType);
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, url.toString());
			SAXParser parser = factory.newSAXParser();
			parser.parse(HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity), this);
			// Reached only when the request and the whole parse finish without throwing; any
			// exception from the JSON, HTTP or parse steps leaves the result false.
			iRet = true;
		} catch (Exception ex) {
		}
		return iRet;
	}

	public ForgetPasswordResp getResult() {
		return resp;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		/**
		 * 		<result code="0" type="1" />
		 */
		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("code")) {
					// continue moves on to the next attribute once one has matched, so each
					// attribute sets at most one field.
					resp.iCode = Tools.stringToInt(attributes.getValue(i));
					continue;
				}
				if (attName.equalsIgnoreCase("type")) {
					resp.iType = Tools.stringToByte(attributes.getValue(i));
					continue;
				}
			}
		} else if (localName.equalsIgnoreCase("sms")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("moport")) {
					resp.iSMS.iMOPort = Tools.nullToString(attributes.getValue(i));
					continue;
				}
				if (attName.equalsIgnoreCase("mocontent")) {
					resp.iSMS.iMOContent = Tools.nullToString(attributes.getValue(i));
					continue;
				}
				if (attName.equalsIgnoreCase("mtport")) {
					resp.iSMS.iMTPort = Tools.nullToString(attributes.getValue(i));
					continue;
				}
			}
		} else if (localName.equalsIgnoreCase("UserInfo")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("InternalNumber")) {
					resp.iUserInfo.iInternalNumber = Tools.nullToString(attributes.getValue(i));
					continue;
				}
				if (attName.equalsIgnoreCase("MobileNumber")) {
					resp.iUserInfo.iMobileNumber = Tools.nullToString(attributes.getValue(i));
					continue;
				}
				if (attName.equalsIgnoreCase("Password")) {
					resp.iUserInfo.iPassword = Tools.nullToString(attributes.getValue(i));
					continue;
				}
			}
		}
	}

	/**
	 * Element text is ignored; every value this handler keeps comes from attributes.
	 */
	@Override
	public void characters(char[] str, int start, int len) throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
	}
}
