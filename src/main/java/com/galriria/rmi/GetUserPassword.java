/*
 * Requests account credentials for a mobile number and device serial, and parses the reply's
 * result element into a GetUserPasswordResp. The response holds a code, internal number, mobile
 * number and password. doSubmit refuses to send when the serial is empty and otherwise calls
 * GlobalVariable.Refresh. It then posts a JSON object built from scratch with version, client
 * type, UA, mobile and the serial under the key IMSI. Attribute values are stored as received,
 * without null conversion.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetUserPasswordResp;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetUserPassword extends DefaultHandler{
	
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	
	private static String InterfaceUrl = "/MobileInterface/GetUserPassword";
	
	private Context context;
	
	private GetUserPasswordResp resp = null;
	
	public GetUserPassword(Context context) {
		
		this.context = context;
	}
	
	public boolean doSubmit(String mobile, String serialNumber) {
		
		// Returning here happens before resp is replaced, so getResult still gives the previous
		// call's response, or null if there was none.
		if (StringUtil.isEmpty(serialNumber)) {
			return false;
		}
		
		resp = new GetUserPasswordResp();

		// Called before Version, ClientType and UA are read below for the request body.
		GlobalVariable.Refresh();

		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context)).append(InterfaceUrl);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("Version", GlobalVariable.Version));
		params.add(new BasicNameValuePair("ClientType",
				GlobalVariable.ClientType));
		params.add(new BasicNameValuePair("UA", GlobalVariable.UA));
		params.add(new BasicNameValuePair("Mobile", mobile));
		params.add(new BasicNameValuePair("IMSI", serialNumber));
		boolean iRet = false;
		try {
			// A new object is used instead of HttpUtils.getBaseJsonObject, so the body carries
			// only the five keys put here.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Version", GlobalVariable.Version);
			jsonObject.put("ClientType",GlobalVariable.ClientType);
			jsonObject.put("UA", GlobalVariable.UA);
			jsonObject.put("Mobile", mobile);
			jsonObject.put("IMSI", serialNumber);
			
			HttpEntity httpEntity = null;
			httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, url.toString());
			InputSource inputSource = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);
			
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputSource, this);
			// Any exception leaves iRet false, and nothing is logged.
			iRet = true;
		} catch (Exception e) {
			
		}
		
		return iRet;
	}
	
	
	public GetUserPasswordResp getResult() {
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
		// Only the result element is read, and its attribute names are compared
		// case-insensitively.
		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("code")) {
					resp.iCode = Tools.stringToInt(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("InternalNumber")) {
					// A missing attribute leaves its field at the default value of
					// GetUserPasswordResp.
					resp.iInternalNumber = attributes.getValue(i);
				} else if (attName.equalsIgnoreCase("MobileNumber")) {
					resp.iMobileNumber = attributes.getValue(i);
				} else if (attName.equalsIgnoreCase("Password")){
					resp.iPassword = attributes.getValue(i);
				}
			}
		}
	}

	
	
}
