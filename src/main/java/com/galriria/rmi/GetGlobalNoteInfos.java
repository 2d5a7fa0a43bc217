/*
 * Posts an InfoType request to the GetGlobalNoteInfos endpoint and SAX-parses the XML reply into a
 * GetGlobalNoteInfosResp. doSubmit passes this object to the parser as the handler, so the
 * callbacks below fill resp. The result element gives the code and count, and each info element
 * gives a title attribute and text that become one entry in iInfos. tagName, content and info
 * carry state between the callbacks of one parse.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetGlobalNoteInfosResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetGlobalNoteInfos extends DefaultHandler {
	@SuppressWarnings("unused")
	private static final String TAG = "GetGlobalNoteInfos";
	private GetGlobalNoteInfosResp resp = null;
	private Context context;
	
	/**
	 * Entry being built: created when an info element opens and added when it closes.
	 */
	GetGlobalNoteInfosResp.Info info;
	private static String InterfaceUrl = "/MobileInterface/GetGlobalNoteInfos";
	private String tagName;
	private String content = "";
	
	private static SAXParserFactory factory = SAXParserFactory.newInstance();

	public GetGlobalNoteInfos(Context context) {
		this.context = context;
	}

	// 发送请求信息
	public boolean doSubmit(String infoType) {
		resp = new GetGlobalNoteInfosResp();
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		boolean iRet = false;
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			jsonObject.put("InfoType", infoType);
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context,
					jsonObject, url.toString());
			SAXParser parser = factory.newSAXParser();
			parser.parse(
					HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity),
					this);
			// Reached only if the request and the parse finish without an exception; failures are
			// swallowed and return false, leaving resp filled as far as parsing got.
			iRet = true;
		} catch (Exception e) {
		}
		return iRet;
	}

	public GetGlobalNoteInfosResp getResult() {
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
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("code")) {
					resp.iResult.iCode = Tools.stringToInt(attributes
							.getValue(i));
					// A code attribute on result pushes the next preference update two hours
					// ahead: 1000*60*60*2 = 7,200,000 ms after now.
					GlobalVariable.iNextUpdatePrefTime = System
							.currentTimeMillis() + 1000 * 60 * 60 * 2;
				} else if (attName.equalsIgnoreCase("count")) {
					resp.iResult.iCount = Tools.stringToInt(attributes
							.getValue(i));
				}
			}
		} else if (localName.equalsIgnoreCase("info")) {
			info = new GetGlobalNoteInfosResp.Info();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("title")) {
					info.iTitle = Tools.nullToString(attributes.getValue(i));
				}
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text may arrive in several chunks, so the chunks are appended, and only while the last
		// opened element is info.
		if (tagName != null && "info".equalsIgnoreCase(tagName) )  {
			this.content += new String(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Only a lowercase info end tag with non-empty text adds the entry; an info element
		// without text is dropped.
		if (!StringUtil.isEmpty(content) &&"info".equals(localName)) {
			info.iMessages =  content;
			resp.iInfos.add(info);
		}
		
		// Cleared after every end tag so text never carries into the next element.
		content = "";
		tagName = null;
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

}
