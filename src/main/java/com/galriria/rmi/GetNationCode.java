package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetNationCodeResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 获取国家代码. The answer carries &lt;result code="..."/&gt; and &lt;Nation Code="..."/&gt;; on
 * code 0 the code is also put into GlobalVariable.iNationCode.
 */
public class GetNationCode extends DefaultHandler{

	private GetNationCodeResp resp = null;						//响应结果
	
	/** 服务器接口地址 */
	private static String InterfaceUrl = "/MobileInterface/GetNationCode";
	
	private static SAXParserFactory factory = SAXParserFactory.newInstance();//得到解析器的工厂实例 
	
	private Context context;
	
	public GetNationCode(Context context){
		this.context=context;
	}

	/**
	 * Returns true when the exchange and parsing finished without an exception.
	 */
	public boolean doSubmit(){
		boolean iRet=false;
		resp = new GetNationCodeResp();
		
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
		    if (resp.iCode == 0) {
		    	GlobalVariable.iNationCode = resp.iNationCode;
		    }
		}catch(Exception e){
			
		}
		return iRet;	
	}
	
	 /**接收本地名称回调*/  
	 public void startElement(String namespaceURI, String localName, String qName, Attributes atts)throws SAXException {  
		 
		 if (localName.equalsIgnoreCase("result")){					//本地名字是result为失败代码
			 for (int i = 0; i < atts.getLength(); i++) {  
			 	if (atts.getLocalName(i).equalsIgnoreCase("code")){  
			 		resp.iCode = Tools.stringToInt(atts.getValue(i));  
			 	}  
			 }
		 }else if(localName.equalsIgnoreCase("Nation")){
			 for (int i = 0; i < atts.getLength(); i++) {
				 if (atts.getLocalName(i).equalsIgnoreCase("Code")){   
					 resp.iNationCode = Tools.nullToString(atts.getValue(i));   
				 }
			 } 
		 }
	}

}
