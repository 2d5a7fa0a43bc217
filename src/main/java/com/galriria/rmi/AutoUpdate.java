/*
 * Asks the server for update details. doSubmit posts the base JSON object plus UA to the
 * AutoUpdate path and parses the reply with this object as the SAX handler. Attributes of an
 * update element fill the version, silent flag and file details of an AutoUpdateResp, and text
 * inside a result element sets its result code, found through a stack of open element names.
 * getResult returns the filled object.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.AutoUpdateResp;

import java.io.StringReader;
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

public class AutoUpdate extends DefaultHandler {
	private final static String InterfaceUrl = "/MobileInterface/AutoUpdate";
	private static SAXParserFactory factory = SAXParserFactory.newInstance();

	private AutoUpdateResp resp = null;
	private List<String> elements = null;
	private Context context;
	
	public AutoUpdate(Context context){
		this.context = context;
	}

	/**
	 * Returns false on any exception during the request or the parse, and true otherwise; resp is
	 * created first, so a failed call still leaves a possibly partial object for getResult.
	 */
	public boolean doSubmit(String version){
		resp = new AutoUpdateResp();
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);

		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			jsonObject.put("UA", GlobalVariable.UA);
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, url.toString());

			// Reset before each parse so characters looks only at this reply's open elements.
			elements = new ArrayList<String>();
			SAXParser parser = factory.newSAXParser();
			parser.parse(HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity), this);
			//返回服务器返回的值
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public AutoUpdateResp getResult(){
		return resp;
	}

	// 不加载外部实体
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// External entities resolve to empty input, so nothing outside the reply is read.
		return new InputSource(new StringReader(""));
	}

	// 工作请求开始，这里可以开始一些初始化工作。
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	// 开始元素，可以取得元素名和元素属性值。
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		elements.add(localName);

		// Attribute names match case-insensitively; filesize is read as a long through
		// Tools.stringToLong.
		if(localName.equalsIgnoreCase("update")){
			for(int i=0;i<attributes.getLength();i++){
				String attName = attributes.getLocalName(i);
				if(attName.equalsIgnoreCase("version")){
					resp.iVersion = Tools.nullToString(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("silent")){
					resp.iSilent = Tools.nullToBoolean(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("fileurl")){
					resp.iFileUrl = Tools.nullToString(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("filename")){
					resp.iFileName = Tools.nullToString(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("fileext")){
					resp.iFileExt = Tools.nullToString(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("filesize")){
					resp.iFileSize = Tools.stringToLong(attributes.getValue(i));
				}
			}
		}
	}

	// 得到元素值
	public void characters(char[] ch, int start, int length) throws SAXException {
		if((ch==null) || (elements == null) || (elements.size()<1))
		{
			return;
		}

		// Text counts only when the innermost open element is result, e.g. <result>0</result> sets
		// iResult to 0.
		if("result".equalsIgnoreCase(elements.get(elements.size()-1)))
		{
			resp.iResult = Tools.stringToInt(String.valueOf(ch, start, length));
		}
	}

	// 结束元素调用
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Pops the name pushed by the matching startElement.
		elements.remove(elements.size()-1);
	}

	// 文档解析结束
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
