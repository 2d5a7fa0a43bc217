/*
 * Performs the heartbeat call: it posts the UA and the application list, then parses the XML reply
 * into an ActiveSessionResp. doSubmit builds the JSON body, posts it through HttpUtils and runs a
 * SAX parse with this object as the handler. startElement copies attributes of result and config
 * elements into resp.iResult and resp.iConfig, and characters collects the text of action elements
 * into resp.iAction. elements is a stack of open tag names, pushed in startElement and popped in
 * endElement. The Runing attribute is written to the static GlobalVariable.iActiveHeartbeat
 * instead of resp, so it outlives this instance.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.ActiveSessionResp;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ActiveSession extends DefaultHandler
{
	private static String InterfaceUrl = "/MobileInterface/ActiveSession";
	private static SAXParserFactory factory = SAXParserFactory.newInstance();	
	private ActiveSessionResp resp = null;
	private List<String> elements = null;
	private Context context;
	
	public ActiveSession(Context context)
	{
		this.context = context;
	}
	/**
	 * 执行请求
	 * */
	public boolean doSubmit( String applications)
	{
		// resp is replaced before the request, so after a failed call getResult returns this fresh
		// object rather than an earlier reply.
		resp = new ActiveSessionResp();
		StringBuffer url = new StringBuffer();
		url.append( GlobalVariable.getServerUrl(context) );
		url.append( InterfaceUrl );
		
		LogUtil.i("心跳网络请求启动");
		boolean iRet = false;	
			  		
		try 
		{					
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			// Appending "" sends the string form of GlobalVariable.UA.
			jsonObject.put("UA", GlobalVariable.UA + "");
			jsonObject.put("Applications", applications);

			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, url.toString());
			
			elements = new ArrayList<String>();
			SAXParser parser = factory.newSAXParser();
			parser.parse( HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity), this);
	        iRet = true;
		} 
		catch( Exception ex)
		{
			// Any exception leaves iRet false; values parsed before the failure stay in resp and
			// in the global heartbeat flag.
			;
		}
		return iRet;
	}
	
	/**
	 * 获取请求结果
	 * */
	public ActiveSessionResp getResult()
	{
		return resp;
	}
	@Override  
    public void startDocument() throws SAXException 
    {  
        super.startDocument(); 
    }  
    
	@Override	
    public void startElement( String uri, String localName, String qName, Attributes attributes) throws SAXException 
    {   
    	// Every element is pushed, but only result and config have their attributes read; all
    	// names are compared ignoring case.
    	elements.add( localName );    	
		// Attributes are checked in document order, so if a name repeats the later value wins.
		if( localName.equalsIgnoreCase("result") )
		{
			for( int i = 0; i < attributes.getLength(); i++ )
	        {
				String attName = attributes.getLocalName( i );
				String attValue = attributes.getValue( i );
				if( attName.equalsIgnoreCase("code") && !StringUtil.isEmpty( attValue ) )
				{	
					resp.iResult.iCode = Tools.stringToInt( attValue );
				}
				else if( attName.equalsIgnoreCase("next") )
				{	
					// next is the one attribute here read without an empty-value check, so an
					// empty next still goes through Tools.stringToInt.
					resp.iResult.iNext = Tools.stringToInt( attValue );
				}
				else if( attName.equalsIgnoreCase("UseLongConn") && !StringUtil.isEmpty( attValue ) )
				{	
					resp.iResult.iUseLongConn = Tools.stringToInt( attValue );			
				}
				else if( attName.equalsIgnoreCase("Runing") && !StringUtil.isEmpty( attValue ) )
				{	
					// Goes to global state rather than resp, so it changes what other code reads
					// from GlobalVariable.iActiveHeartbeat even if this response is never used.
					GlobalVariable.iActiveHeartbeat = Tools.nullToBoolean( attValue );
				}
				else if( attName.equalsIgnoreCase("Uninstallable") && !StringUtil.isEmpty( attValue ) )
				{	
					// Uninstallable can appear on both result and config; each is stored in its
					// own field, iResult.iUninstallable or iConfig.iUninstallable.
					resp.iResult.iUninstallable = Tools.nullToBoolean( attValue );
				}
	        }
		}
		else if( localName.equalsIgnoreCase("config") )
		{
			for( int i = 0; i < attributes.getLength(); i++ )
	        {
				String attName = attributes.getLocalName( i );
				String attValue = attributes.getValue( i );
				if( attName.equalsIgnoreCase("ServicePhone") && !StringUtil.isEmpty( attValue ) )
				{	
					resp.iConfig.iServicePhone = attValue;
				}
				else if( attName.equalsIgnoreCase("iServerUrl") && !StringUtil.isEmpty( attValue ) )
				{	
					// The attribute name looked for is iServerUrl, with the leading i, unlike
					// ServicePhone and the other names.
					resp.iConfig.iServerUrl = attValue;
				}
				else if( attName.equalsIgnoreCase("Uninstallable") && !StringUtil.isEmpty( attValue ) )
				{	
					resp.iConfig.iUninstallable = Tools.nullToBoolean( attValue );
				}
				else if( attName.equalsIgnoreCase("SetStartupAutorun") && !StringUtil.isEmpty( attValue ) )
				{	
					resp.iConfig.iSetStartupAutorun = Tools.nullToBoolean( attValue );
				}
				else if( attName.equalsIgnoreCase("ForceStartupAutorun") && !StringUtil.isEmpty( attValue ) )
				{	
					resp.iConfig.iForceStartupAutorun = Tools.nullToBoolean( attValue );			
				}
				else if( attName.equalsIgnoreCase("SetCallerNumber") && !StringUtil.isEmpty( attValue ) )
				{	
					resp.iConfig.iSetCallerNumber = Tools.nullToBoolean( attValue );			
				}
				else if( attName.equalsIgnoreCase("SetCallerDisplay") && !StringUtil.isEmpty( attValue ) )
				{	
					resp.iConfig.iSetCallerDisplay = Tools.nullToBoolean( attValue );
				}
				else if( attName.equalsIgnoreCase("PreferentialInfo") && !StringUtil.isEmpty( attValue ) )
				{	
					resp.iConfig.iPreferentialInfo = attValue;
				}
				else if( attName.equalsIgnoreCase("UserRecommend") && !StringUtil.isEmpty( attValue ) )
				{	
					resp.iConfig.iUserRecommend = attValue;
				}	
				else if( attName.equalsIgnoreCase("EnableSignIn") && !StringUtil.isEmpty( attValue ) )
				{	
					resp.iConfig.iEnableSignIn = Tools.nullToBoolean( attValue );
				}			
	        }					
		}
    }
    
    @Override  
    public void characters(char[] ch, int start, int length) throws SAXException 
    {
    	if( ch == null || elements == null )
    	{	
    		return;
    	}
    	
    	// Only text whose innermost open element is action is collected.
    	if( elements.size() >= 1 && "action".equalsIgnoreCase( elements.get( elements.size() - 1 ) ) )
    	{
    		String strAction = new String( ch, start, length );
    		if( !StringUtil.isEmpty( strAction ) )
    		{
    			// Each non-empty chunk the parser delivers is added as its own entry, so two
    			// action elements give two entries in document order.
    			resp.iAction.add( strAction );
    		}
    	}
    }
    
    @Override  	    
    public void endElement(String uri, String localName, String qName) throws SAXException 
    {   	
    	// Removes the name pushed by the matching startElement, keeping the stack in step with
    	// nesting.
    	elements.remove( elements.size() - 1 );     	
    }
    
    @Override  
    public void endDocument() throws SAXException 
    {  
        super.endDocument(); 		
    }
}
