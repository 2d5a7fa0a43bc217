/*
 * Logs a user in with the given mobile number and password, and reads the server's XML reply into
 * an AuthenticationResp. doSubmit builds a JSON body from the two arguments plus device and client
 * values kept in GlobalVariable, and posts it through HttpUtils. It then runs a SAX parse with
 * this object as the handler. The parse callbacks fill the response created at the start of
 * doSubmit, tracking open element names so text inside a result element can be recognised. Because
 * resp and elements are per-instance fields that every call replaces, each instance should serve
 * one submission at a time, with getResult read after doSubmit.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.NumberUtil;
import com.galriria.common.utils.Tools;
import com.galriria.entity.SipCodec;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.AuthenticationResp;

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

public class UserFastLogin extends DefaultHandler {

	private Context context;
	
	public UserFastLogin(Context context){
		this.context = context;
	}
	
	private static String InterfaceUrl = "/MobileInterface/UserFastLogin";
	
	public boolean doSubmit(String FastLoginID, String FastLoginMode, String NikeName, String Icon,int ChannelType,String VerifyCode,String Mobile) {
		resp = new AuthenticationResp();
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		
		boolean iRet = false;
		try{

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Mobile",Mobile);
			jsonObject.put("Password",GlobalVariable.Password);
			jsonObject.put("UA",GlobalVariable.UA);
			jsonObject.put("SMSC",GlobalVariable.SMSC);
			jsonObject.put("Version",GlobalVariable.Version);
			jsonObject.put("Locale",GlobalVariable.Locale);
			jsonObject.put("IMEI",GlobalVariable.IMEI);
			jsonObject.put("IMSI",NumberUtil.getRandomSerialNumber());
			jsonObject.put("CellID",String.valueOf(GlobalVariable.CellID));
			jsonObject.put("LAC",String.valueOf(GlobalVariable.LAC));
			jsonObject.put("NetworkName",GlobalVariable.NetworkName);
			jsonObject.put("CarrierName",GlobalVariable.CarrierName);
			jsonObject.put("ReferrerID",String.valueOf(GlobalVariable.ReferrerID));
			jsonObject.put("AgentID",String.valueOf(GlobalVariable.AgentID));
			jsonObject.put("SalesID",String.valueOf(GlobalVariable.SalesID));
			jsonObject.put("ClientType",GlobalVariable.ClientType);
			jsonObject.put("FastLoginID",FastLoginID);
			jsonObject.put("FastLoginMode",FastLoginMode);
			jsonObject.put("NikeName",NikeName);
			jsonObject.put("Icon",Icon);
			jsonObject.put("ChannelType",ChannelType+"");
			jsonObject.put("VerifyCode",VerifyCode);
			jsonObject.put("SupportSip",String.valueOf(GlobalVariable.SupportSip));
			jsonObject.put("SupportIM",String.valueOf(GlobalVariable.SupportIM));
			jsonObject.put("InstallFlag",GlobalVariable.registerInstallFlag?"1":"0");
			jsonObject.put("DeviceID",GlobalVariable.DeviceID);
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context,jsonObject,url.toString());
		
			InputSource inputSource = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);
			
			elements = new ArrayList<String>();
			SAXParser parser = null;
			parser = factory.newSAXParser();
			parser.parse(inputSource, this);
			iRet = true;
		}catch(Exception e){
			iRet = false;
		}
		return iRet;
	}
	
	public AuthenticationResp getResult(){
		return resp;
	}

	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	private AuthenticationResp resp = null;
	private List<String> elements = null;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		elements.add(localName);
		if(localName.equalsIgnoreCase("user")){
			for (int i = 0; i < attributes.getLength(); i++){
				String attName = attributes.getLocalName(i);
				if(attName.equalsIgnoreCase("id")){
					resp.iUserID = Tools.stringToInt(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("sessionkey")){
					resp.iSessionKey = attributes.getValue(i);
				}
			}	
			
		}else if(localName.equalsIgnoreCase("config")){
			for (int i = 0; i < attributes.getLength(); i++){
				String attName = attributes.getLocalName(i);
				if(attName.equalsIgnoreCase("ServicePhone")){
					resp.iConfig.iServicePhone = attributes.getValue(i);
				}else if(attName.equalsIgnoreCase("SetCallerDisplay")){
					resp.iConfig.iSetCallerDisplay = Tools.nullToBoolean(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("PreferentialInfo")){
					resp.iConfig.iPreferentialInfo = attributes.getValue(i);
				}else if(attName.equalsIgnoreCase("UserRecommend")){
					resp.iConfig.iUserRecommend = attributes.getValue(i);
				}else if(attName.equalsIgnoreCase("EnableSignIn")){
					resp.iConfig.iEnableSignIn = Tools.nullToBoolean(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("VerifiedCallerFlag")){
					resp.iConfig.iVerifiedCallerFlag = Tools.nullToBoolean(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("SmsSignature")){
					resp.iConfig.iSmsSignature = attributes.getValue(i);
				}else if(attName.equalsIgnoreCase("DisplayCallerFlag")){
					resp.iConfig.iDisplayCallerFlag = Tools.nullToBoolean(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("ServiceTime")){
					resp.iConfig.iServiceTime = Tools.nullToString(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("enableIntegralWall")){
					resp.iConfig.iEnableIntegralWall = Tools.nullToBoolean(attributes.getValue(i));
					
					GlobalVariable.iEnableIntegralWall = resp.iConfig.iEnableIntegralWall;
					
				}else if(attName.equalsIgnoreCase("enableReviewing")){
					resp.iConfig.iEnableReviewing = Tools.nullToBoolean(attributes.getValue(i));
					
					GlobalVariable.iEnableReviewing = resp.iConfig.iEnableReviewing;
				}
			}	
			
		}else if(localName.equalsIgnoreCase("Roaming")){
			for (int i = 0; i < attributes.getLength(); i++){
				String attName = attributes.getLocalName(i);
				if(attName.equalsIgnoreCase("DefaultNumber")){
					resp.iConfig.iDefaultNumber = Tools.nullToString(attributes.getValue(i));
				}
			}
		}else if(localName.equalsIgnoreCase("Mobile")){
			AuthenticationResp.Config.Mobile iMobile = new AuthenticationResp.Config.Mobile();
			for (int i = 0; i < attributes.getLength(); i++){
				String attName = attributes.getLocalName(i);
				if(attName.equalsIgnoreCase("Number")){
					iMobile.iNumber = Tools.nullToString(attributes.getValue(i));
				}
				if(attName.equalsIgnoreCase("Verified")){
					iMobile.iVerified = Tools.nullToString(attributes.getValue(i));
				}
			}
			resp.iConfig.iMobile.put(iMobile.iNumber, iMobile.iVerified);
			
		}else if(localName.equalsIgnoreCase("phone")){
			for (int i = 0; i < attributes.getLength(); i++){
				String attName = attributes.getLocalName(i);
				if(attName.equalsIgnoreCase("SipServer")){
					resp.iPhone.iSipServer = Tools.nullToString(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("sipAccount")){
					resp.iPhone.iSipAccount = Tools.nullToString(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("sipPassword")){
					resp.iPhone.iSipPassword = Tools.nullToString(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("StunServer")){
					resp.iPhone.iStunServer = Tools.nullToString(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("SipPort")){
					resp.iPhone.iSipPort = Tools.stringToInt(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("EnableICE")){
					resp.iPhone.iEnableICE = Tools.stringToInt(attributes.getValue(i));
				}
			}
				
		}else if(localName.equalsIgnoreCase("Chat")){
			for (int i = 0; i < attributes.getLength(); i++){
				String attName = attributes.getLocalName(i);
				if(attName.equalsIgnoreCase("Server")){
					resp.iChat.iIMServer = Tools.nullToString(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("Account")){
					resp.iChat.iIMAccount = Tools.nullToString(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("Domain")){
					resp.iChat.iIMDomain = Tools.nullToString(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("Port")){
					resp.iChat.iIMPort = Tools.stringToInt(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("Password")){
					resp.iChat.iIMPassword = Tools.nullToString(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("EnableSSL")){
					resp.iChat.iIMEnableSSL = Tools.stringToInt(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("EnableGzip")){
					resp.iChat.iIMEnableZip = Tools.stringToInt(attributes.getValue(i));
				}
			}
		}else if(localName.equalsIgnoreCase("Codec")){
			SipCodec sipCodec = new SipCodec();
			for (int i = 0; i < attributes.getLength(); i++){
				String attName = attributes.getLocalName(i);
				if(attName.equalsIgnoreCase("Name")){
					sipCodec.name = Tools.nullToString(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("Type")){
					sipCodec.type = Tools.nullToString(attributes.getValue(i));
				}else if(attName.equalsIgnoreCase("Priority")){
					sipCodec.priority = Tools.nullToString(attributes.getValue(i));
				}
			}
			resp.iPhone.sipCodecList.add(sipCodec);
			
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(ch != null && elements != null ){
			if(elements.size() >= 1){
				if("result".equalsIgnoreCase(elements.get(elements.size() - 1))){
					resp.iResult = Tools.stringToInt(String.valueOf(ch, start, length));
					// a failed login clears the stored credentials
					if(0 != resp.iResult){
					     GlobalVariable.Mobile = "";
						 GlobalVariable.Password = "";
					}
					
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		elements.remove(elements.size() - 1);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
}
