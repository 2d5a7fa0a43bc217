/*
 * Sends a roaming number to the server together with an operate type, and SAX-parses the reply
 * into a SetRoamingNumberResp. Besides the result code, the reply can carry a Roaming element
 * holding the default number, plus Mobile elements. Each Mobile element is stored in resp.iMobile
 * as its number mapped to its verified flag. doSubmit must run before getResult, because doSubmit
 * creates resp.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.AuthenticationResp;
import com.galriria.rmi.bean.SetRoamingNumberResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SetRoamingNumber extends DefaultHandler{

	private SetRoamingNumberResp resp = null;						//响应结果
	
	/** 服务器接口地址 */
	private static String InterfaceUrl = "/MobileInterface/SetRoamingNumber";
	
	private static SAXParserFactory factory = SAXParserFactory.newInstance();//得到解析器的工厂实例 
	
	private Context context;
	
	public SetRoamingNumber(Context context){
		this.context=context;
	}
	

	/**
	 * Returns true if the request and the parse completed without throwing. The server's code is
	 * in getResult().iCode.
	 */
	public boolean doSubmit(int operateType, String aPhoneNumber){
		boolean iRet=false;
		resp = new SetRoamingNumberResp();
		
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		
		try {
			JSONObject params = HttpUtils.getBaseJsonObject();

			params.put("RoamingNumber", aPhoneNumber);
			// operateType is sent as a decimal string, so 2 becomes "2".
			params.put("OperateType", String.valueOf(operateType));

			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, params, url.toString());
		
			InputSource inputSource = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);
		
			//创建一个新的SAXPasers实例    
	        SAXParser saxparser = factory.newSAXParser();
			//解析
		    saxparser.parse(inputSource, this);
		    iRet=true;
		}catch(Exception e){
			
		}
		return iRet;	
	}
	
	
	public SetRoamingNumberResp getResult() {
		return resp;
	}

	 /**接收本地名称回调*/  
	 public void startElement(String namespaceURI, String localName, String qName, Attributes atts)throws SAXException {  
		 
		 if (localName.equalsIgnoreCase("result")){					//本地名字是result为失败代码
			 for (int i = 0; i < atts.getLength(); i++) {  
			 	if (atts.getLocalName(i).equalsIgnoreCase("code")){  
			 		resp.iCode = Tools.stringToInt(atts.getValue(i));  
			 	}  
			 }
		 }else if(localName.equalsIgnoreCase("Roaming")){
			 for (int i = 0; i < atts.getLength(); i++) {
				 if (atts.getLocalName(i).equalsIgnoreCase("DefaultNumber")){   
					 resp.iDefaultNumber = Tools.nullToString(atts.getValue(i));   
				 }
			 } 
		  
        
		 }else if(localName.equalsIgnoreCase("Mobile")){
			 // The Mobile bean only holds the two attribute values until they are put into the
			 // map.
			 AuthenticationResp.Config.Mobile iMobile = new AuthenticationResp.Config.Mobile();
			 for (int i = 0; i < atts.getLength(); i++) {   
				 String attName = atts.getLocalName(i);
				 if (attName.equalsIgnoreCase("Number")){
					 iMobile.iNumber = (Tools.nullToString(atts.getValue(i)));
				 }     
				 if (attName.equalsIgnoreCase("Verified")){  
					 iMobile.iVerified = Tools.nullToString(atts.getValue(i));   
				 }
			 }
			 // The map is keyed by number, so a repeated number keeps only the last Verified
			 // value.
			 resp.iMobile.put(iMobile.iNumber, iMobile.iVerified);
		 }
		
	
	}
	 

}
