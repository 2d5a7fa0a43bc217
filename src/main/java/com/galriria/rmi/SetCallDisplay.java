/*
 * Sends the caller-display choice to the server and SAX-parses the reply into a
 * SetCallDisplayResp, which holds a result code and a list of package combos with their pay
 * channels. doSubmit keeps the requested value in showCaller, so that startElement can copy it to
 * GlobalVariable and save it through ConfigService when the reply has code 0. A package element
 * opens iCombo, nested payChannel elements are added to it, and endElement appends it to
 * resp.combos. For that reason a payChannel element must appear inside a package element.
 */
package com.galriria.rmi;

import android.app.Activity;
import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.Combo;
import com.galriria.rmi.bean.PayChannel;
import com.galriria.rmi.bean.SetCallDisplayResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 切换显示状态
 */
public class SetCallDisplay extends DefaultHandler{

	private SetCallDisplayResp resp = null;						//响应结果
	
	/** 服务器接口地址 */
	private static String InterfaceUrl = "/MobileInterface/SetCallDisplay";
	
	private static SAXParserFactory factory = SAXParserFactory.newInstance();//得到解析器的工厂实例 
	
	private Context context;
	
	/**
	 * Value from the last doSubmit. It may be null, in which case no ShowCaller parameter is sent.
	 */
	private Boolean showCaller;
	
	public SetCallDisplay (Activity context){
		this.context=context;
	}

	public boolean doSubmit(Boolean showCaller){
		this.showCaller=showCaller;
		boolean iRet=false;
		resp = new SetCallDisplayResp();
		
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		
		try {
			JSONObject params = HttpUtils.getBaseJsonObject();

			// true is sent as "1" and false as "0". With null the key is left out entirely.
			if (showCaller != null)
				params.put("ShowCaller", showCaller ? "1" : "0");

			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, params, url.toString());
		
			InputSource inputSource = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);
		
			//创建一个新的SAXPasers实例    
	        SAXParser saxparser = factory.newSAXParser();
			
	        //解析
		    saxparser.parse(inputSource, this);
		    
		    // True only means the request and the parse ran without an exception. Check
		    // getResult().iCode for the server's outcome.
		    iRet=true;
		}catch(Exception e){			
		}
		return iRet;	
	}
	
	
	public SetCallDisplayResp getResult() {
		return resp;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	/**
	 * The combo currently being built, shared by startElement and endElement across the package
	 * and payChannel callbacks.
	 */
	Combo iCombo;
	/**接收本地名称回调*/  
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		
		if (localName.equalsIgnoreCase("result")){//本地名字是result为失败代码
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getLocalName(i).equalsIgnoreCase("code")){
					resp.iCode = Tools.stringToInt(atts.getValue(i));
					LogUtil.i("Code=="+resp.iCode);
					// On code 0 the local flag takes the value sent.
					if(resp.iCode==0){
						GlobalVariable.iShowCaller=showCaller;
						ConfigService.getConfigService().setBoolean("iShowCaller",GlobalVariable.iShowCaller);
					}
				}
			}
		}else if (localName.equalsIgnoreCase("package")){
			iCombo = new Combo();
			for (int i = 0; i < atts.getLength(); i++) {
				String attName = atts.getLocalName(i);
				if (attName.equalsIgnoreCase("item")) {
					LogUtil.i("Code=="+resp.iCode);
					iCombo.iItem = Tools.nullToString(atts.getValue(i));
					
				} else if(attName.equalsIgnoreCase("icon")){
					iCombo.iIcon  = Tools.nullToString(atts.getValue(i));
					LogUtil.i("iIcon=="+iCombo.iIcon);
					
				} else if(attName.equalsIgnoreCase("desc")){
					iCombo.iDesc  = Tools.nullToString(atts.getValue(i));
					
				} else if(attName.equalsIgnoreCase("amount")){
					iCombo.iAmount  = Tools.stringToInt(atts.getValue(i));
					
				} else if(attName.equalsIgnoreCase("residual")){
					iCombo.iResidual  = Tools.nullToString(atts.getValue(i));
					
				} else if(attName.equalsIgnoreCase("unit")){
					iCombo.iUnit  = Tools.stringToInt(atts.getValue(i));
					
				} else if(attName.equalsIgnoreCase("title")){
					iCombo.iTitle  = Tools.nullToString(atts.getValue(i));
					
				} else if(attName.equals("disabled")){ 
					iCombo.iDisabled  = Tools.stringToInt(atts.getValue(i));
				}
			}
		}else if (localName.equalsIgnoreCase("payChannel")){
			PayChannel payChannel = new PayChannel();
			for (int i = 0; i < atts.getLength(); i++) {
				String attName = atts.getLocalName(i);
				if (attName.equalsIgnoreCase("name")) {
					payChannel.name = Tools.nullToString(atts.getValue(i));
					
				} else if(attName.equalsIgnoreCase("payCode")){
					payChannel.payCode = Tools.nullToString(atts.getValue(i));
				}
			}
			LogUtil.i("添加到payChannels"+payChannel);
			// Adds to the combo opened by the enclosing package element, through its payChannels
			// list.
			iCombo.payChannels.add(payChannel);
		}
	}
	
	
	/**结束本地名称回调*/  
	public void endElement(String namespaceURI, String localName, String qName)  
       throws SAXException {
		
		// Each package is appended once, when its end tag arrives, with all its pay channels
		// already attached.
		if (localName.equals("package")){         //结束同时将对象加入集合
			
			LogUtil.i("加入列表");
			resp.combos.add(iCombo);
		}
	}
}
