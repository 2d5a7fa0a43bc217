package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.UserFeedbackResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 提交用户反馈: sends the feedback text ("Content") and the user's contact ("Contact"); the answer
 * carries only &lt;result code="..."/&gt;.
 */
public class AddUserFeedback extends DefaultHandler{

	private UserFeedbackResp resp = null;						//响应结果
	
	/** 服务器接口地址 */
	private static String InterfaceUrl = "/MobileInterface/AddUserFeedback";
	
	private static SAXParserFactory factory = SAXParserFactory.newInstance();//得到解析器的工厂实例 
	
	private Context context;
	
	public AddUserFeedback(Context context){
		this.context=context;
	}

	/**
	 * Returns true when the exchange and parsing finished without an exception. The result code
	 * comes from getResult().
	 */
	public boolean doSubmit(String content, String contact){
		boolean iRet=false;
		resp = new UserFeedbackResp();
		
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		
		try {
			JSONObject params = HttpUtils.getBaseJsonObject();

			params.put("Content", content);
			params.put("Contact", contact);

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
	
	public UserFeedbackResp getResult() {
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
		 }
	}

}
