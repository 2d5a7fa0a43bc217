/*
 * Sends an SMS text to a recipient number through the server with ForceSMS set, and SAX-parses the
 * XML reply into a SendMessageResp. doSubmit resets resp and stores the expected count, then the
 * parser callbacks fill resp in. startElement reads the result code and count and opens a mobile
 * record, characters captures that record's number text, and endElement appends the record.
 * tagName and messageInfo carry state between these callbacks, so each entry is built by the
 * start, characters, end sequence of one mobile element.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.SendMessageResp;

import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 发送短信
 */
public class SendMessage extends DefaultHandler{

	private String tagName;
	/**
	 * Count passed to doSubmit, which startElement compares with the count in the reply.
	 */
	private int numberCount = 0;
	
	private SendMessageResp resp = null;						//响应结果
	
	/** 服务器接口地址 */
	private static String InterfaceUrl = "/MobileInterface/SendMessage";
	
	private static SAXParserFactory factory = SAXParserFactory.newInstance();//得到解析器的工厂实例  
	
	private Context context;
	
	public SendMessage(Context context){
		this.context=context;
	}
	

	public boolean doSubmit(String recvNumber, String smsMessage, int count){ 
		boolean iRet=false;
		// A fresh resp on each call keeps results from an earlier submit out of this one.
		resp = new SendMessageResp();
		
		numberCount = count;
		
		
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		
		try {
			JSONObject params = HttpUtils.getBaseJsonObject();

			params.put("RecvNumber", recvNumber);
			params.put("MessageText", smsMessage);
			params.put("ForceSMS", "true");
			
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, params, url.toString());
		
			InputSource inputSource = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);
		
			//创建一个新的SAXPasers实例    
	        SAXParser saxparser = factory.newSAXParser();
			
	        //解析
		    saxparser.parse(inputSource, this);
		    
		    // True means only that no exception occurred. Per-number status is in
		    // resp.sendInfoList.
		    iRet=true;
		}catch(Exception e){
			
		}
		return iRet;	
	}
	
	
	public SendMessageResp getResult() {
		return resp;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	SendMessageResp.SMSSendInfo messageInfo;
	/**接收本地名称回调*/  
	public void startElement(String namespaceURI, String localName, String qName,  
	        Attributes atts) throws SAXException { 
		if (localName.equalsIgnoreCase("result")){
			for (int i = 0; i < atts.getLength(); i++) {
				String attName = atts.getLocalName(i);
				if (attName.equalsIgnoreCase("code")){
					resp.result.code = Tools.stringToInt(atts.getValue(i)); 
				}else if(attName.equalsIgnoreCase("count")){
					resp.result.count = Tools.stringToInt(atts.getValue(i)); 
				}
			}
		}else if(localName.equalsIgnoreCase("mobile")){
			// If the result count equals the caller's count, mobile entries are not collected.
			// tagName stays null, so characters and endElement ignore them too. This check depends
			// on the result element arriving before the mobile elements. Example: with count 2 and
			// a result count of 2, no entries are added.
			if(resp.result.count == numberCount)return;//如果最后有数量则放弃处理
			
			// Marks that the text arriving next belongs to this mobile element's number.
			tagName = "mobile";
			if(resp.sendInfoList==null){
				resp.sendInfoList = new ArrayList<SendMessageResp.SMSSendInfo>();	//初始化对象
			}
			messageInfo = new SendMessageResp.SMSSendInfo();
			for (int i = 0; i < atts.getLength(); i++) {
				String attName = atts.getLocalName(i);
				if (attName.equalsIgnoreCase("status")){
					messageInfo.status = Tools.stringToInt(atts.getValue(i));
				
				}else if(attName.equalsIgnoreCase("sentfee")){
					messageInfo.sentfee = Tools.stringToDouble(atts.getValue(i));
				}
			}
		}
	} 
	
	/**向对象中赋值*/  
	public void characters(char[] ch, int start, int length)  
	       throws SAXException { 
	
	    // Text is taken only while inside a mobile element. endElement clears tagName, so text
	    // that follows the element is ignored.
	    if ("mobile".equals(tagName)){
	    	messageInfo.recNumber = new String(ch, start, length);
	    }
	}  
	
	/**结束本地名称回调*/  
	public void endElement(String namespaceURI, String localName, String qName)  
       throws SAXException {
		
		// The tagName check confirms that startElement opened a record for this mobile element and
		// did not skip it.
		if ("mobile".equals(localName) && "mobile".equals(tagName)){
			
			resp.sendInfoList.add(messageInfo);
		}
		tagName = null;
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		}
}
