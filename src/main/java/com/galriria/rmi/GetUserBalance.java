/*
 * Requests the user's balance figures and parses the XML reply with SAX, using this object as its
 * own handler. doSubmit creates a fresh GetUserBalanceResp, posts the base JSON object and feeds
 * the plaintext input source to the parser. startElement fills resp from the result element's
 * attributes. As a side effect, it copies each balance into a GlobalVariable field and persists it
 * through ConfigService. getResult returns the response from the latest doSubmit, or null before
 * the first call.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetUserBalanceResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetUserBalance extends DefaultHandler {
	
	/**
	 * Shared by all instances; each doSubmit creates its own parser from it.
	 */
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	
	private static String InterfaceUrl = "/MobileInterface/GetUserBalance";
	
	private Context context;
	
	/**
	 * Replaced on every doSubmit, so a response obtained earlier through getResult is not changed
	 * by later calls.
	 */
	private GetUserBalanceResp resp = null;
	
	public GetUserBalance(Context context) {
		
		this.context = context;
	}
	
	/**
	 * True only when the request and the whole parse finish without an exception; a non-zero
	 * server code still gives true. On failure resp may hold values parsed before the error.
	 */
	public boolean doSubmit() {		
		
		resp = new GetUserBalanceResp();
		
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context)).append(InterfaceUrl);
		boolean iRet = false;
		HttpEntity httpEntity = null;
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, url.toString());			
			
			SAXParser parser = factory.newSAXParser();			
			parser.parse(HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity), this);
			iRet = true;
		} catch (Exception e) {
			LogUtil.writeLog("Exception:"+e.getMessage());
			// iRet is still false here.
			return iRet;
		}
		return iRet;
	}
	
	
	public GetUserBalanceResp getResult() {
		return resp;
	}

	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {		
		// Only the result element is read; every other element is ignored, and attribute names are
		// compared case-insensitively.
		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("code")) {
					resp.iCode = Tools.stringToInt(attributes.getValue(i));
					// Only a zero code moves the schedule; any other code leaves the previously
					// scheduled refresh time in place.
					if (resp.iCode == 0) {
						// next balance refresh in two hours
						GlobalVariable.iNextUpdataBalanceTime = System.currentTimeMillis() + 7200000L;
					}
				} else if (attName.equalsIgnoreCase("usablebalance")) {
					// Each balance is written to three places: the response, the global field and
					// persistent config under a fixed key, which must match the key used when
					// reading it back.
					resp.iUsableBalance = Tools.stringToInt(attributes.getValue(i));
					GlobalVariable.iUsableBalance = resp.iUsableBalance;
					ConfigService.getConfigService().setInteger("UsableBalance", resp.iUsableBalance);
				} else if (attName.equalsIgnoreCase("givenbalance")) {
					resp.iGivenBalance = Tools.stringToInt(attributes.getValue(i));
					GlobalVariable.iGivenBalance = resp.iGivenBalance;
					ConfigService.getConfigService().setInteger("GivenBalance", resp.iGivenBalance);
				} else if (attName.equalsIgnoreCase("ungiveBalance")) {
					resp.iUngiveBalance = Tools.stringToInt(attributes.getValue(i));
					GlobalVariable.iUngiveBalance = resp.iUngiveBalance;
					ConfigService.getConfigService().setInteger("UngiveBalance", resp.iUngiveBalance);
				} else if (attName.equalsIgnoreCase("OverdraftLimit")) {
					resp.iOverdraftLimit = Tools.stringToInt(attributes.getValue(i));
					GlobalVariable.iOverdraftLimit = resp.iOverdraftLimit;
					ConfigService.getConfigService().setInteger("OverdraftLimit", resp.iOverdraftLimit);
				}
			}
		}
	}
	
}
