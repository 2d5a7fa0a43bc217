/*
 * Fetches instant-messaging account settings and parses the XML reply into a GetUserChatResp.
 * Those settings are server, account, domain, port, password, SSL and gzip flags. doSubmit adds
 * the UA to the base JSON object, posts it, resets the element stack and runs the SAX parser with
 * this object as handler. startElement pushes each element name and reads the Chat element's
 * attributes, and endElement pops the name. characters stores a result element's text in iResult
 * only while result is the innermost open element.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetUserChatResp;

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

public class GetUserChat extends DefaultHandler {

	/**
	 * Shared by all instances; each doSubmit creates its own parser from it.
	 */
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	
	private static String InterfaceUrl = "/MobileInterface/GetUserChat";
	
	private Context context;
	
	private GetUserChatResp resp = null;
	
	// stack of currently open element names
	private List<String> elements = null;
	
	public GetUserChat(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns true whenever the request and parse finish without an exception; the server's own
	 * status is in the response's iResult.
	 */
	public boolean doSubmit() {
		
		resp = new GetUserChatResp();
		
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context)).append(InterfaceUrl);	
		
		HttpEntity httpEntity = null;
		boolean iRet = false;
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			jsonObject.put("UA", GlobalVariable.UA);
			httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, url.toString());
			
			// Recreated before each parse, so names left over from an aborted earlier parse cannot
			// shift the top of the stack.
			elements = new ArrayList<String>();
			
			SAXParser parser = factory.newSAXParser();
			InputSource inputSource = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);
			parser.parse(inputSource, this);
			iRet = true;
		} catch (Exception e) {
			LogUtil.writeLog("Exception:"+e.getMessage());
		}
		return iRet;
	}
	
	public GetUserChatResp getResult() {
		return resp;
	}

	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Checking only the innermost element keeps text belonging to child elements of result out
		// of iResult. For example, for <result>0</result> the top is "result" and "0" is passed to
		// Tools.stringToInt.
		if (ch != null && elements != null && elements.size() >= 1 && "result".equalsIgnoreCase(elements.get(elements.size()-1))) {
			resp.iResult = Tools.stringToInt(new String(ch, start, length));
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Pops the name pushed by the matching startElement; a well-formed document gives balanced
		// start and end events, so the stack is never popped while empty.
		elements.remove(elements.size()-1);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		elements.add(localName);
		// Chat is matched case-insensitively; settings absent from its attributes keep their
		// default values in resp.
		if (localName.equalsIgnoreCase("Chat")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("Server")) {
					resp.iIMServer = Tools.nullToString(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("Account")) {
					resp.iIMAccount = Tools.nullToString(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("Domain")) {
					resp.iIMDomain = Tools.nullToString(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("Port")) {
					// Port, EnableSSL and EnableGzip are converted with stringToInt, while the
					// text settings go through nullToString.
					resp.iIMPort = Tools.stringToInt(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("Password")) {
					resp.iIMPassword = Tools.nullToString(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("EnableSSL")) {
					resp.iIMEnableSSL = Tools.stringToInt(attributes.getValue(i));
				} else if (attName.equalsIgnoreCase("EnableGzip")) {
					resp.iIMEnableZip = Tools.stringToInt(attributes.getValue(i));
				}
			}
		}
	}
	
}
