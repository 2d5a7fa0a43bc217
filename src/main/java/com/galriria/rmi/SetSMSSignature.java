/*
 * Posts an SMS signature text to the server and returns the result code parsed from the XML reply.
 * The server URL and the request use the application context, not one passed in. The parse handler
 * writes the code straight into iRet, which doSubmit returns, and any exception yields -1.
 */
package com.galriria.rmi;

import android.app.ProgressDialog;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;

import hk.com.misalin.SaveCallApplication;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 设置SMS 签名 
 */
public class SetSMSSignature extends DefaultHandler{

	/**
	 * Starts at -1, the same value doSubmit returns on any exception.
	 */
	int iRet = -1;
	
	/** 服务器接口地址 */
	private static String InterfaceUrl = "/MobileInterface/SetSMSSignature";
	
	private static SAXParserFactory factory = SAXParserFactory.newInstance();//得到解析器的工厂实例 
	
	ProgressDialog dialog;
	
	public int doSubmit(String sign) {
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(SaveCallApplication.appContext));
		url.append(InterfaceUrl);
		try {
			JSONObject params = HttpUtils.getBaseJsonObject();
			params.put("Signature", sign);
			
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(SaveCallApplication.appContext, params, url.toString());
		
			InputSource inputSource = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);
		
			//创建一个新的SAXPasers实例    
	        SAXParser saxparser = factory.newSAXParser();
			
	        //解析
		    saxparser.parse(inputSource, this);
		} catch(Exception e) {
			iRet = -1;
		}	
		// If the reply has no result code attribute, this returns whatever iRet held before the
		// call.
		return iRet;	
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getLocalName(i).equalsIgnoreCase("code")){
					iRet = Tools.stringToInt(atts.getValue(i));
				}
			}
			return;
		}
	}
	
}
