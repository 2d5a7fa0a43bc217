/*
 * Submits a call request. doSubmit adds the callee number, CellID and LAC to the base JSON object,
 * posts it to the CommitCall path, and parses the XML reply with this object as the SAX handler.
 * All data come from attributes: those of a result element fill the result part of a
 * CommitCallResp, and each advert element appends one advert entry. No element stack is kept, and
 * element text is ignored. Parsing a ShowCaller attribute also writes that value to ConfigService.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.CommitCallResp;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CommitCall extends DefaultHandler {
	private final static String InterfaceUrl = "/MobileInterface/CommitCall";
	private static SAXParserFactory factory = SAXParserFactory.newInstance();

	private CommitCallResp resp = null;
	private Context context;

	public CommitCall(Context context){
		this.context = context;
	}

	/**
	 * Delegates with both show flags set to null.
	 */
	public boolean doSubmit(String aCallerNumber, String aCalleeNumber)
	{
		return doSubmit(aCallerNumber, aCalleeNumber, null, null);
	}

	/**
	 * An empty callee returns false before resp is replaced, so getResult then still returns the
	 * previous call's object, or null if there was none.
	 */
	public boolean doSubmit(String aCallerNumber, String aCalleeNumber, Boolean aShowCaller, Boolean aShowCallee)
	{
		if(StringUtil.isEmpty(aCalleeNumber)){
			return false;
		}

		resp = new CommitCallResp();

		// Runs before the server URL and the CellID and LAC globals are read below.
		GlobalVariable.Refresh();

		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			jsonObject.put("Callee", aCalleeNumber);
			jsonObject.put("CellID", String.valueOf(GlobalVariable.CellID));
			jsonObject.put("LAC", String.valueOf(GlobalVariable.LAC));
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, url.toString());

			SAXParser parser = factory.newSAXParser();
			// The parse is synchronous, so startElement fills resp during this call; any exception
			// from the request or the parse returns false.
			parser.parse(HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity), this);
			//返回服务器返回的值
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public CommitCallResp getResult(){
		return resp;
	}

	// 不加载外部实体
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	// 工作请求开始，这里可以开始一些初始化工作。
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	// 开始元素，可以取得元素名和元素属性值。
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Names are compared case-insensitively; numeric attributes go through Tools.stringToInt
		// or Tools.stringToDouble.
		if(localName.equalsIgnoreCase("result")){
			for(int i=0;i<attributes.getLength();i++){
				String attName = attributes.getLocalName(i);
				if(attName.equalsIgnoreCase("code")){
					resp.iResult.iCode = Tools.stringToInt(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("suffix")){
					resp.iResult.iSuffix = attributes.getValue(i);
				}else if(attName.equalsIgnoreCase("AutoAnswer")){
					resp.iResult.iAutoAnswer = Tools.nullToBoolean(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("CallerNum")){
					resp.iResult.iCallerNum = Tools.nullToString(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("ShowCaller")){
					resp.iResult.iShowCaller = Tools.nullToBoolean(attributes.getValue(i));
					// The parsed flag is also stored in ConfigService under the key "iShowCaller",
					// outside resp.
					ConfigService.getConfigService().setBoolean("iShowCaller", resp.iResult.iShowCaller);
				}else if(attName.equalsIgnoreCase("CallTariff")){
					resp.iResult.iCallTariff = Tools.stringToDouble(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("isMember")){
					resp.iResult.iIsMember = Tools.nullToBoolean(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("CostUnit")){
					resp.iResult.iCostUnit = Tools.stringToInt(attributes.getValue(i));
				}
			}
		} else if(localName.equalsIgnoreCase("advert")){
			// A new Advert is made for each element and appended in document order, e.g. two
			// advert tags give a list of two entries.
			CommitCallResp.Advert iAdvert = new CommitCallResp.Advert();
			for(int i=0;i<attributes.getLength();i++){
				String attName = attributes.getLocalName(i);
				if(attName.equalsIgnoreCase("text")){
					iAdvert.iText = attributes.getValue(i);
				}else if(attName.equalsIgnoreCase("url")){
					iAdvert.iUrl = attributes.getValue(i);
				}
			}
			resp.iAdvert.add(iAdvert);
		}
	}
	
	// 得到元素值
	public void characters(char[] ch, int start, int length) throws SAXException {

	}

	// 结束元素调用
	public void endElement(String uri, String localName, String qName) throws SAXException {

	}

	// 文档解析结束
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
