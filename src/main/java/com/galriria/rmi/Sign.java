/*
 * Requests a sign-in from the server by posting the base JSON object to the Sign endpoint, and
 * reads the XML reply through SAX callbacks into a SignResp. doSubmit creates a fresh response
 * object before parsing. The parser then drives startElement, characters and endElement, which
 * share tagName so that text is stored only for the element that is open. Callers read the filled
 * object through getResult, or through the public resp field, after doSubmit returns.
 */
package com.galriria.rmi;

import android.content.Context;
import android.util.Log;

import com.galriria.common.utils.HttpUtils;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.SignResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Sign extends DefaultHandler {

	private Context context;
	private static final String TAG = "GetGlobalNoteInfos";
	/**
	 * Replaced by a new SignResp on every doSubmit call, so an object obtained earlier is not
	 * changed by later calls.
	 */
	public SignResp resp = null;
	private static String InterfaceUrl = "/MobileInterface/Sign";
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	private String tagName;

	public Sign(Context context) {
		this.context = context;
	}

	public boolean doSubmit() {

		boolean iRet = false;
		this.resp = new SignResp();
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();

			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject,
					url.toString());
			InputSource is = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);
			SAXParser parser = factory.newSAXParser();
			parser.parse(is, this);
			// True only means the reply was fetched and parsed without an exception; the server's
			// outcome is in resp.iCode.
			iRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "Exception=");
		}
		return iRet;
	}

	public SignResp getResult() {
		return resp;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (localName.equalsIgnoreCase("result")) {
			// A result tag without a numeric code attribute makes parseInt throw; the exception
			// leaves the parser and doSubmit returns false.
			resp.iCode = Integer.parseInt(attributes.getValue("code"));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		String temp = String.valueOf(ch);
		Log.i(TAG, "resp.iMessages=" + temp.trim());
		if (ch != null) {
			String data = new String(ch, start, length);
			// tagName is cleared at each closing tag, so text after it is not parsed as a field.
			if ("day".equalsIgnoreCase(this.tagName)) {
				// Each characters chunk is parsed on its own, so the whole number has to arrive in
				// a single call.
				resp.iDay = Integer.parseInt(data);
			} else if ("effectDay".equalsIgnoreCase(this.tagName)) {
				resp.ieffectDay = Integer.parseInt(data);
			} else if ("beginTime".equalsIgnoreCase(this.tagName)) {
				resp.iBeginTime = data;
			}
		}

	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		tagName = null;
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

}
