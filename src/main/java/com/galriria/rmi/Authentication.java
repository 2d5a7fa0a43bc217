/*
 * Performs the login call. doSubmit gathers account, device and network values from GlobalVariable
 * into a JSON body, posts it to the server's Authentication path, and parses the plaintext reply
 * with this object as the SAX handler. The SAX callbacks fill one AuthenticationResp in place:
 * attributes of user, config, Roaming, Mobile, phone, Chat and Codec elements set its fields or
 * add list and map entries, and the text of a result element sets the result code. A stack of open
 * element names lets characters tell which element a piece of text belongs to. Callers read the
 * filled object through getResult after doSubmit returns.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NumberUtil;
import com.galriria.common.utils.Tools;
import com.galriria.entity.SipCodec;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.AuthenticationResp;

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

public class Authentication extends DefaultHandler {
    /**
     * Appended to the base returned by GlobalVariable.getServerUrl to form the request address.
     */
    private final static String InterfaceUrl = "/MobileInterface/Authentication";
    /**
     * One factory is shared by all instances, and each doSubmit asks it for a fresh parser.
     */
    private static SAXParserFactory factory = SAXParserFactory.newInstance();

    /**
     * Replaced at the start of each doSubmit and filled by the SAX callbacks; getResult hands out
     * this same object.
     */
    private AuthenticationResp resp = null;
    /**
     * Names of the currently open elements, innermost last, pushed in startElement and popped in
     * endElement; null until a doSubmit gets past sending its request.
     */
    private List<String> elements = null;
    private Context context;

    public Authentication(Context context){
        this.context = context;
    }

    /**
     * Returns true only when the request and the whole parse finish without throwing; any
     * exception from JSON building, the HTTP call or parsing yields false. resp is created first,
     * so after a false return getResult still gives that object, holding whatever the callbacks
     * set before the failure.
     */
    public boolean doSubmit(){

        LogUtil.i("调用接口AUTH");
        resp = new AuthenticationResp();
        StringBuffer url = new StringBuffer();
        url.append(GlobalVariable.getServerUrl(context));
        url.append(InterfaceUrl);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Mobile", GlobalVariable.Mobile);
            jsonObject.put("Password", GlobalVariable.Password);
            jsonObject.put("UA", GlobalVariable.UA);
            jsonObject.put("SMSC", GlobalVariable.SMSC);
            jsonObject.put("Version", GlobalVariable.Version);
            jsonObject.put("Locale", GlobalVariable.Locale);
            jsonObject.put("IMEI", GlobalVariable.IMEI);
            jsonObject.put("MAC", GlobalVariable.MAC);
            // The IMSI field takes a value from NumberUtil.getRandomSerialNumber, not from
            // GlobalVariable.
            jsonObject.put("IMSI", NumberUtil.getRandomSerialNumber());
            // Numeric globals are sent as strings through String.valueOf.
            jsonObject.put("CellID", String.valueOf(GlobalVariable.CellID));
            jsonObject.put("LAC", String.valueOf(GlobalVariable.LAC));
            jsonObject.put("NetworkName", GlobalVariable.NetworkName);
            jsonObject.put("CarrierName", GlobalVariable.CarrierName);
            jsonObject.put("ReferrerID", String.valueOf(GlobalVariable.ReferrerID));
            jsonObject.put("AgentID", String.valueOf(GlobalVariable.AgentID));
            jsonObject.put("SalesID", String.valueOf(GlobalVariable.SalesID));
            jsonObject.put("ClientType", GlobalVariable.ClientType);
            jsonObject.put("FastLoginID", GlobalVariable.thirdPartyUid);
            jsonObject.put("ChinaMobileToken", GlobalVariable.ChinaMobileToken);
            // Only when GlobalVariable.RELEASE is true are the real SIP and IM support flags sent;
            // otherwise both are sent as "0".
            if(GlobalVariable.RELEASE)
            {
                jsonObject.put("SupportSip", String.valueOf(GlobalVariable.SupportSip));
                jsonObject.put("SupportIM", String.valueOf(GlobalVariable.SupportIM));
            }
            else
            {
                jsonObject.put("SupportSip", "0");
                jsonObject.put("SupportIM", "0");
            }
            jsonObject.put("DeviceID", GlobalVariable.DeviceID);
            jsonObject.put("AutoGetNumber", GlobalVariable.iAutoGetNumber);
            // The boolean flag is encoded as "1" or "0".
            jsonObject.put("InstallFlag", GlobalVariable.registerInstallFlag?"1":"0");//TODO 输入安装标记
            // Sends the JSON to the built URL and returns the response entity, whose plaintext is
            // what the parser reads below.
            HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, url.toString());
            // The element stack is reset just before parsing, so names left from an earlier parse
            // cannot shift the top-of-stack check in characters.
            elements = new ArrayList<String>();
            SAXParser parser = factory.newSAXParser();
            // Parsing is synchronous: every callback below runs inside this call, against the resp
            // and elements set above.
            parser.parse(HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity), this);
            //返回服务器返回的值
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns the object from the latest doSubmit, or null before any call.
     */
    public AuthenticationResp getResult(){
        return resp;
    }

    // 不加载外部实体
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // Any external entity reference resolves to empty input, so the parser reads nothing
        // beyond the response itself.
        return new InputSource(new StringReader(""));
    }

    // 工作请求开始，这里可以开始一些初始化工作。
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    // 开始元素，可以取得元素名和元素属性值。
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // Pushed for every element, including ones not handled below, so that each pop in
        // endElement stays paired with a push.
        elements.add(localName);

        // Element and attribute names are matched without regard to case, so "USER" and "User"
        // both match here.
        if(localName.equalsIgnoreCase("user")){
            for(int i=0;i<attributes.getLength();i++){
                String attName = attributes.getLocalName(i);
                if(attName.equalsIgnoreCase("id")){
                    resp.iUserID = Tools.stringToInt(attributes.getValue(i));
                    LogUtil.i("userID:" + resp.iUserID);
                }else if(attName.equalsIgnoreCase("sessionkey")){
                    resp.iSessionKey = attributes.getValue(i);
                }else if(attName.equalsIgnoreCase("Mobile")){
                    resp.iMobile = attributes.getValue(i);
                }
            }
        }else if(localName.equalsIgnoreCase("config")){
            for(int i=0;i<attributes.getLength();i++){
                String attName = attributes.getLocalName(i);
                if(attName.equalsIgnoreCase("ServicePhone")){
                    resp.iConfig.iServicePhone = attributes.getValue(i);
                }else if(attName.equalsIgnoreCase("SetCallerDisplay")){
                    resp.iConfig.iSetCallerDisplay = Tools.nullToBoolean(attributes.getValue(i));
                }else if(attName.equalsIgnoreCase("PreferentialInfo")){
                    resp.iConfig.iPreferentialInfo = attributes.getValue(i);
                } else if(attName.equalsIgnoreCase("UserRecommend")){
                    resp.iConfig.iUserRecommend = attributes.getValue(i);
                } else if(attName.equalsIgnoreCase("EnableSignIn")){
                    resp.iConfig.iEnableSignIn = Tools.nullToBoolean(attributes.getValue(i));
                } else if(attName.equalsIgnoreCase("VerifiedCallerFlag")){
                    resp.iConfig.iVerifiedCallerFlag = Tools.nullToBoolean(attributes.getValue(i));
                } else if(attName.equalsIgnoreCase("SmsSignature")){
                    resp.iConfig.iSmsSignature = attributes.getValue(i);
                } else if(attName.equalsIgnoreCase("DisplayCallerFlag")){
                    resp.iConfig.iDisplayCallerFlag = Tools.nullToBoolean(attributes.getValue(i));
                } else if(attName.equalsIgnoreCase("ServiceTime")){
                    resp.iConfig.iServiceTime = Tools.nullToString(attributes.getValue(i));
                } else if(attName.equalsIgnoreCase("enableIntegralWall")){
                    resp.iConfig.iEnableIntegralWall = Tools.nullToBoolean(attributes.getValue(i));
                    // Also copied into GlobalVariable, so other code sees the flag as soon as this
                    // attribute is parsed, whether or not doSubmit later returns true.
                    GlobalVariable.iEnableIntegralWall = resp.iConfig.iEnableIntegralWall;
                } else if(attName.equalsIgnoreCase("enableReviewing")){
                    resp.iConfig.iEnableReviewing = Tools.nullToBoolean(attributes.getValue(i));
                    GlobalVariable.iEnableReviewing = resp.iConfig.iEnableReviewing;
                }
            }
        }else if(localName.equalsIgnoreCase("Roaming")){
            for(int i=0;i<attributes.getLength();i++){
                String attName = attributes.getLocalName(i);
                if(attName.equalsIgnoreCase("DefaultNumber")){
                    resp.iConfig.iDefaultNumber = Tools.nullToString(attributes.getValue(i));
                }

            }
        }else if(localName.equalsIgnoreCase("Mobile")){
            // Each Mobile element gets its own entry object; its Number and Verified attributes
            // become one key and value in iConfig.iMobile, e.g. Number="a" and Verified="b" put a
            // mapped to b.
            AuthenticationResp.Config.Mobile iMobile = new AuthenticationResp.Config.Mobile();
            for(int i=0;i<attributes.getLength();i++){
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
            for(int i=0;i<attributes.getLength();i++){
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
                    // SipPort and EnableICE are converted through Tools.stringToInt; the other
                    // phone attributes are stored as strings through Tools.nullToString.
                    resp.iPhone.iSipPort = Tools.stringToInt(attributes.getValue(i));
                }else if(attName.equalsIgnoreCase("EnableICE")){
                    resp.iPhone.iEnableICE = Tools.stringToInt(attributes.getValue(i));
                }
            }
        }else if(localName.equalsIgnoreCase("Chat")){
            for(int i=0;i<attributes.getLength();i++){
                String attName = attributes.getLocalName(i);
                if(attName.equalsIgnoreCase("Server")){
                    resp.iChat.iIMServer = Tools.nullToString(attributes.getValue(i));
                }else if(attName.equalsIgnoreCase("Account")){
                    resp.iChat.iIMAccount = Tools.nullToString(attributes.getValue(i));
                }else if(attName.equalsIgnoreCase("Domain")){
                    resp.iChat.iIMDomain = Tools.nullToString(attributes.getValue(i));
                }else if(attName.equalsIgnoreCase("Port")){
                    // Port, EnableSSL and EnableGzip are read as ints; the remaining Chat
                    // attributes are kept as strings.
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
            // Each Codec element adds one SipCodec to iPhone.sipCodecList, so the list keeps
            // document order.
            SipCodec sipCodec = new SipCodec();
            for(int i=0;i<attributes.getLength();i++){
                String attName = attributes.getLocalName(i);
                if(attName.equalsIgnoreCase("Name")){
                    sipCodec.name = Tools.nullToString(attributes.getValue(i));
                }else  if(attName.equalsIgnoreCase("Type")){
                    sipCodec.type = Tools.nullToString(attributes.getValue(i));
                }else  if(attName.equalsIgnoreCase("Priority")){
                    sipCodec.priority = Tools.nullToString(attributes.getValue(i));
                }
            }

            resp.iPhone.sipCodecList.add(sipCodec);
        }
    }

    // 得到元素值
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text outside any element, or arriving before a parse has set up the stack, is ignored.
        if((ch==null) || (elements == null) || (elements.size()<1))
        {
            return;
        }

        // Only text whose innermost open element is result is used; e.g. for <result>0</result>
        // the top of the stack is "result" and the text "0" becomes iResult 0.
        if("result".equalsIgnoreCase(elements.get(elements.size()-1)))
        {
            LogUtil.i("解析result标签返回的ch是"+ch);
            resp.iResult = Tools.stringToInt(String.valueOf(ch, start, length));

            // A nonzero result clears the stored mobile and password in GlobalVariable, so the
            // next doSubmit sends them as empty strings; e.g. a result of 3 clears both, while 0
            // leaves them.
            if(resp.iResult != 0)
            {
                GlobalVariable.Mobile = "";
                GlobalVariable.Password = "";
            }
        }
   }

    // 结束元素调用
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Pops the innermost name; SAX delivers an end event matching each start, so the stack is
        // empty again at document end.
        elements.remove(elements.size()-1);
    }

    // 文档解析结束
    public void endDocument() throws SAXException {
        super.endDocument();
    }

}
