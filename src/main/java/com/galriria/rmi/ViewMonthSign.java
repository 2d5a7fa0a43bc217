/*
 * Requests per-day data for one year and month from the server and turns the XML reply into a
 * ViewMonthSignResp. doSubmit posts the year and month as JSON, then runs a SAX parse with this
 * object as the handler. startElement, characters and endElement fill resp through the shared
 * tagName, info and content fields. getResult is null until doSubmit runs, and each call replaces
 * it. The parse state lives in instance fields, so one instance should not run two parses at once.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.ViewMonthSignResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ViewMonthSign extends DefaultHandler {

	private static String InterfaceUrl = "/MobileInterface/ViewMonthSign";
	
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	private Context context;
	
	public ViewMonthSign(Context context) {
		this.context = context;
	}

	private ViewMonthSignResp resp = null;
	
	public ViewMonthSignResp getResult() {
		return resp;
	}

	/**
	 * Returns true only if the request and the whole parse finish without an exception. Any
	 * failure yields false, and resp keeps whatever was parsed before it. Numbers are sent as
	 * plain strings, so month 3 goes out as "3", not "03".
	 */
	public boolean doSubmit(int year,int month) {
		resp = new ViewMonthSignResp();

		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		
		boolean iRet = false;
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			
			jsonObject.put("Year",String.valueOf(year));
			jsonObject.put("Month",String.valueOf(month));
			
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context,jsonObject,url.toString());
			InputSource inputSource = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);
			SAXParser parser = ViewMonthSign.factory.newSAXParser();
			parser.parse(inputSource, this);
			
			iRet = true;
		} catch (Exception ignored) {}
		return iRet;
	}

	private String tagName;
	private ViewMonthSignResp.Info info;
	private String content = "";
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		tagName = localName;
		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0;i < attributes.getLength();i++) {
				if (attributes.getLocalName(i).equalsIgnoreCase("code"))
					resp.iCode = Tools.stringToInt(attributes.getValue(i));
			}
		}
		// Each info element starts a fresh Info holding its day attribute, but the Info is stored
		// only when endElement sees the closing tag.
		if (localName.equalsIgnoreCase("info")) {
			info = new ViewMonthSignResp.Info();
			for (int i = 0;i < attributes.getLength();i++) {
				if (attributes.getLocalName(i).equalsIgnoreCase("day"))
					info.day = Tools.nullToString(attributes.getValue(i));
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(tagName != null){
			if("info".equalsIgnoreCase(tagName)){
				content += new String(ch, start, length).trim();
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// An info element with empty text is dropped. For <info day="5">1</info>, the list gains
		// an Info with day "5" and iSign "1".
		if(!StringUtil.isEmpty(content) && "info".equals(localName)){
			info.iSign = content;
			resp.iInfos.add(info);
		} 
		// These are reset after every closing tag, so one element's text never leaks into the
		// next.
		content = "";
		tagName = null;
	}	

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
