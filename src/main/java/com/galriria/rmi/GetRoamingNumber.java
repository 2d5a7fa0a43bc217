package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetRoamingNumberResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 获取回拨号码信息. The answer carries &lt;result code="..."/&gt;, &lt;Roaming
 * DefaultNumber="..."/&gt; and &lt;Mobile Number="..." Verified="..."/&gt;.
 */
public class GetRoamingNumber extends DefaultHandler{

	private GetRoamingNumberResp resp = null;						//响应结果
	
	/** 服务器接口地址 */
	private static String InterfaceUrl = "/MobileInterface/GetRoamingNumber";
	
	private static SAXParserFactory factory = SAXParserFactory.newInstance();//得到解析器的工厂实例 
	
	private Context context;
	
	public GetRoamingNumber(Context context){
		this.context=context;
	}

	/**
	 * Returns true when the exchange and parsing finished without an exception. The result code
	 * and numbers come from getResult().
	 */
	public boolean doSubmit(){
		boolean iRet=false;
		resp = new GetRoamingNumberResp();
		
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		
		try {
			JSONObject params = HttpUtils.getBaseJsonObject();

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
	
	public GetRoamingNumberResp getResult() {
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
			 for (int i = 0; i < atts.getLength(); i++) {   
				 String attName = atts.getLocalName(i);
				 if (attName.equalsIgnoreCase("Number")){
					 resp.iNumber = Tools.nullToString(atts.getValue(i));
				 }     
				 if (attName.equalsIgnoreCase("Verified")){  
					 resp.iVerified = Tools.nullToString(atts.getValue(i));   
				 }
			 }
		 }
	}

}
