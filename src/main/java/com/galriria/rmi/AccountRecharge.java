/*
 * Sends a prepaid-card recharge request and reads a numeric result from the XML reply. doSubmit
 * builds a JSON body with the card fields and posts it through HttpUtils to the server URL plus
 * the interface path. It then parses the plaintext reply with SAX, using this object as the
 * handler. The handler callbacks keep a stack of open element names in elements and write the text
 * of an innermost result element into resp, which getResult returns. resp and elements are
 * replaced on every doSubmit, so a second call on the same instance discards the earlier result.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.AccountRechargeResp;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AccountRecharge extends DefaultHandler
{
	private static String InterfaceUrl = "/MobileInterface/AccountRecharge";
	private static SAXParserFactory factory = SAXParserFactory.newInstance();	
	private AccountRechargeResp resp = null;
	private List<String> elements = null;
	private Context context;
	
	public AccountRecharge(Context context)
	{
		this.context = context;
	}
	/**
	 * 执行请求
	 * */
	public boolean doSubmit(int aCardAmount, byte aCardType, String aCardNumber, String aCardPassword)
	{
		boolean iRet = false;	
		// The early false return happens only when both number and password are empty; if just one
		// is empty the request is still sent. On this return resp is not replaced, so getResult
		// still gives the previous value, or null before any call.
		if( StringUtil.isEmpty( aCardNumber ) && StringUtil.isEmpty( aCardPassword ) )
		{
			return iRet;
		}
		
		resp = new AccountRechargeResp();
		StringBuffer url = new StringBuffer();
		url.append( GlobalVariable.getServerUrl(context) );
		url.append( InterfaceUrl );	
		
		try 
		{					
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			jsonObject.put("CardType", String.valueOf( aCardType ) );
			jsonObject.put("CardNumber", aCardNumber );
			jsonObject.put("CardPassword", aCardPassword );
			// Numbers are sent as strings: an amount of 50 becomes "50" and card type 1 becomes
			// "1".
			jsonObject.put("CardAmount", String.valueOf( aCardAmount));
			
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, url.toString());
			elements = new ArrayList<String>();
			SAXParser parser = factory.newSAXParser();
			parser.parse( HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity), this);
	        iRet = true;
		} 
		catch( Exception e )
		{
			// Any exception while building, sending or parsing leaves iRet false; anything parsed
			// before the failure stays in resp.
			;
		}
		return iRet;
	}
	
	/**
	 * 获取请求结果
	 * */
	public AccountRechargeResp getResult()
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
    	// Pushed here and popped in endElement, so the last entry is the innermost open element.
    	elements.add( localName );
    }
    
    @Override  
    public void characters(char[] ch, int start, int length) throws SAXException 
    { 
    	if( ch == null || elements == null )
    	{	
    		return;
    	}
    	
    	// Text is taken only while result is the innermost open element, so text of its child
    	// elements is not read here.
    	if( elements.size() >= 1 && "result".equalsIgnoreCase( elements.get( elements.size() - 1 ) ) )
    	{
    		resp.iResult = Tools.stringToInt( new String( ch, start, length ) );    		
    	}
    }
    
    @Override  	    
    public void endElement(String uri, String localName, String qName) throws SAXException 
    {   	
    	elements.remove( elements.size() - 1 );     	
    }
    
    @Override  
    public void endDocument() throws SAXException 
    {  
        super.endDocument();
    }

}
