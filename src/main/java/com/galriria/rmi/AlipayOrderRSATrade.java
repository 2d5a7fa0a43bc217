/*
 * Requests a signed Alipay order from the server and keeps the sign and content strings from the
 * XML reply. The three doSubmit overloads all end in the five-argument form, which posts a JSON
 * body through HttpUtils and runs a SAX parse with this object as the handler. startElement
 * records the latest opened tag in tagName and reads the code attribute of result. characters uses
 * tagName to route text into resp.sign or resp.content. tagName is never cleared, since endElement
 * does nothing.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.AlipayOrderRSATradeResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlipayOrderRSATrade extends DefaultHandler
{
	private static String InterfaceUrl = "/MobileInterface/AlipayOrderRSATrade";
	
	private static SAXParserFactory factory = SAXParserFactory.newInstance();			
	
	private AlipayOrderRSATradeResp resp = null;
	private String tagName;
	private Context context;
	
	public AlipayOrderRSATrade(Context context)
	{
		this.context = context;
	}
	/**
	 * 执行请求
	 * */
	public boolean doSubmit(double totalFee)
	{
		// Passes empty strings for mobile, pay type, item name and quantity.
		return doSubmit(totalFee, "", "", "", "");
	}
	
	/**
	 * 执行请求
	 * */
	public boolean doSubmit(int totalFee,String payType, String packageID, String quantity)
	{
		// The int fee widens to double, so 10 is sent as Total_fee "10.0"; packageID is sent under
		// the ItemName key.
		return doSubmit(totalFee, "", payType, packageID, quantity);
	}
	
	/**
	 * 执行请求
	 * */
	public boolean doSubmit(double amount, String mobile, String payType, String ItemName,String quantity)
	{
		// resp is replaced before the request, so after a failure getResult returns this new
		// object rather than an earlier reply.
		resp = new AlipayOrderRSATradeResp();
		StringBuffer url = new StringBuffer();
		url.append( GlobalVariable.getServerUrl(context) );
		url.append( InterfaceUrl );	
		boolean iRet = false;
		
		try 
		{					
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			jsonObject.put("Total_fee", String.valueOf( amount ) );
			jsonObject.put("Mobile", mobile );
			// PayType, ItemName and Quantity are added only when non-empty, while Mobile is always
			// put, even as "".
			if( StringUtil.isNotEmpty( payType ) )
			{
				jsonObject.put("PayType", payType + "" );
			}
			if( StringUtil.isNotEmpty( ItemName ) )
			{
				jsonObject.put("ItemName", ItemName );
			}	
			if( StringUtil.isNotEmpty( quantity ) )
			{
				jsonObject.put("Quantity", quantity );
			}			
 
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, url.toString());
	
			SAXParser parser = factory.newSAXParser();
			parser.parse( HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity), this);	
			iRet = true;			
		} 
		catch( Exception e)
		{
			// Any exception leaves iRet false; whatever was parsed before it stays in resp.
			;
		}
		return iRet;
	}	
	 
	/**
	 * 获取支付宝构造订单结果
	 * */
	public AlipayOrderRSATradeResp getResult()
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
		// The name stays after the element closes, so text after a closing tag is still routed by
		// the last opened name; the trim check in characters drops the whitespace between tags,
		// such as the newline after </sign>.
		tagName = localName;
		if( localName.equalsIgnoreCase("result") )
		{
			for( int i = 0; i < attributes.getLength(); i++ )
	        {
				if( attributes.getLocalName( i ).equalsIgnoreCase("code") )
				{
					resp.iCode = Tools.stringToInt( attributes.getValue( i ) );
				}					
	        }				
		}
    }
    
    @Override  
    public void characters(char[] ch, int start, int length) throws SAXException 
    { 
    	String data = new String(ch, start, length);		
		// Whitespace-only chunks are skipped, but a chunk that passes is stored untrimmed.
		if( !StringUtil.isEmpty( data.trim() ) )
		{
			// The parser has already decoded entities once, so for content the replaceAll decodes
			// a second level: &amp;amp; in the XML arrives as &amp; and is stored as &.
			if( "sign".equalsIgnoreCase( tagName ) )
			{
				// sign is assigned rather than appended, so a later chunk replaces an earlier one.
				resp.sign = Tools.nullToString( data );
			}
			else if( "content".equalsIgnoreCase( tagName ) )
			{
				// content may arrive in several chunks, so it is appended
				resp.content += Tools.nullToString( data ).replaceAll("&amp;", "&");
			}
		}   
    }
    
    @Override  	    
    public void endElement(String uri, String localName, String qName) throws SAXException 
    {   	
    	// Nothing to undo here, because tagName holds a single name rather than a stack.
    	;
    }
    
    @Override  
    public void endDocument() throws SAXException 
    {  
        super.endDocument();
    }
}
