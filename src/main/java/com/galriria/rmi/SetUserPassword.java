/*
 * Sends a new account password to the server and SAX-parses the reply into a SetUserPasswordResp.
 * When the reply's result element carries a sessionkey, startElement writes it into both
 * GlobalVariable.SessionKey and GlobalVariable.Password and saves both through ConfigService. A
 * successful call therefore changes app-wide state as a side effect of parsing.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.SetUserPasswordResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 设置账号密码
 */
public class SetUserPassword extends DefaultHandler{

	private SetUserPasswordResp resp = null;					//响应结果
	
	/** 服务器接口地址 */
	private static String InterfaceUrl = "/MobileInterface/SetUserPassword";
	
	private static SAXParserFactory factory = SAXParserFactory.newInstance();	//得到解析器的工厂实例 
	
	private Context context;
	
	public SetUserPassword (Context context) {
		this.context=context;
	}

	
	public boolean doSubmit(String aPassword) {
		boolean iRet = false;
		// An empty password returns false before any request. resp is not reset in that case, so
		// getResult still returns the previous response, or null.
		if (StringUtil.isEmpty(aPassword)) {
			return iRet;
		}
		resp = new SetUserPasswordResp();
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		try {
			JSONObject params = HttpUtils.getBaseJsonObject();

			params.put("Password", aPassword);

			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, params, url.toString());
		
			InputSource inputSource = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);
		
			//创建一个新的SAXPasers实例    
	        SAXParser saxparser = factory.newSAXParser();
			
	        //解析
		    saxparser.parse(inputSource, this);
		    // True only means no exception occurred. The server's code is in resp.iCode.
		    iRet=true;
		}catch(Exception e){			
		}
		return iRet;	
	}
	
	
	public SetUserPasswordResp getResult() {
		return resp;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	/**接收本地名称回调*/  
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		
		if (localName.equalsIgnoreCase("result")){					//本地名字是result为失败代码
			for (int i = 0; i < atts.getLength(); i++) {
				String attName = atts.getLocalName(i);
				if (attName.equalsIgnoreCase("code")){
					resp.iCode = Tools.stringToInt(atts.getValue(i));
				}else if (attName.equalsIgnoreCase("sessionkey")){
					resp.iSessionKey = atts.getValue(i);
					// Both globals take the session key value, not the password that was sent.
					GlobalVariable.Password = GlobalVariable.SessionKey=resp.iSessionKey;
					ConfigService.getConfigService().setString("SessionKey", 
							GlobalVariable.SessionKey);//保存 SessionKey
					ConfigService.getConfigService().setString("Password", 
							GlobalVariable.Password);//保存 Password
				}
			}
		}
	}
}
