/*
 * Fetches the current sign state from the server and reads the XML reply into a ViewSignResp.
 * doSubmit posts the base JSON object with no extra fields and parses the reply with this object
 * as the SAX handler. startElement records the open element in tagName, and characters copies its
 * text into the matching resp field. getResult is null until doSubmit runs, and each call replaces
 * it.
 */
package com.galriria.rmi;

import android.content.Context;
import android.util.Log;

import com.galriria.common.utils.HttpUtils;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.ViewSignResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ViewSign extends DefaultHandler {

	private static String InterfaceUrl = "/MobileInterface/ViewSign";
	
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	private Context context;
	private final static String TAG = "UnionpayOrderCallback";
	public ViewSign(Context context) {
		this.context = context;
	}

	private ViewSignResp resp = null;
	
	public ViewSignResp getResult() {
		return resp;
	}

	/**
	 * Returns false when the request, the parse or any number conversion throws. resp then holds
	 * only the fields set before the failure.
	 */
	public boolean doSubmit() {
		resp = new ViewSignResp();

		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		
		boolean iRet = false;
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context,jsonObject,url.toString());
			InputSource inputSource = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);
			SAXParser parser = ViewSign.factory.newSAXParser();
			parser.parse(inputSource, this);
			
			iRet = true;
		} catch (Exception ignored) {
		}
		return iRet;
	}

	private String tagName;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// getValue looks the attribute up by its qualified name. A result element without a code
		// attribute passes null to parseInt, which throws and ends the parse.
		if (localName.equalsIgnoreCase("result"))
			resp.iCode = Integer.parseInt(attributes.getValue("code"));
		// tagName is cleared in endElement, so text that comes after a child closes is not
		// matched to that child's name.
		tagName = localName;//记录当前节点名
		Log.i(TAG, "tagName=" + tagName);
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String data = new String(ch, start, length);
		Log.i(TAG, "===========");
		if("day".equalsIgnoreCase(tagName)){
			// The text is parsed as it arrives, with no trim and no joining of pieces, so text
			// split by the parser makes this throw.
			resp.iDay = Integer.parseInt(data);
		} else if ("effectDay".equalsIgnoreCase(tagName)) {
			resp.ieffectDay = Integer.parseInt(data);
		} else if ("beginTime".equalsIgnoreCase(tagName)) {
			resp.iBeginTime = data;
		} else if ("status".equalsIgnoreCase(tagName)) {
			resp.iStatus = data;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		tagName = null;
	}	

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
