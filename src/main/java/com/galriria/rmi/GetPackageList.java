/*
 * Fetches the list of monthly packages and SAX-parses the reply into a GetMonthlyPackagesResp.
 * doSubmit posts IMSI and UA on the base JSON object, then feeds the plaintext reply to this
 * handler. Each package element becomes a Combo held in iCombo while its children are read, and
 * payChannel children are attached to that Combo. The Combo is added to combos when its end tag
 * arrives, and the result element supplies the code.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.Combo;
import com.galriria.rmi.bean.GetMonthlyPackagesResp;
import com.galriria.rmi.bean.PayChannel;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetPackageList extends DefaultHandler {
	private GetMonthlyPackagesResp resp = null;
	private Context context;

	/**
	 * Combo currently open, shared between startElement and endElement during one parse.
	 */
	Combo iCombo;
	private static String InterfaceUrl = "/MobileInterface/GetPackageList";

	private static SAXParserFactory factory = SAXParserFactory.newInstance();

	public GetPackageList(Context context) {
		this.context = context;
	}

	// 发送请求信息
	public boolean doSubmit() {
		// A fresh response per call, so lists from an earlier call are not kept.
		resp = new GetMonthlyPackagesResp();
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);
		boolean iRet = false;
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			jsonObject.put("IMSI", GlobalVariable.IMSI);
			jsonObject.put("UA", GlobalVariable.UA);
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context,
					jsonObject, url.toString());
			SAXParser parser = factory.newSAXParser();
			parser.parse(
					HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity),
					this);
			// Set only if the request and the parse finish without an exception; failures are
			// swallowed and return false.
			iRet = true;
		} catch (Exception e) {
		}
		return iRet;
	}

	public GetMonthlyPackagesResp getResult() {
		return resp;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("code")) {
					resp.iCode = Tools.stringToInt(attributes.getValue(i));
				}
			}
		} else if (localName.equalsIgnoreCase("package")) {
			iCombo = new Combo();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				// Unknown attributes are ignored. Numeric fields go through Tools.stringToInt and
				// text fields through Tools.nullToString, and only disabled is matched
				// case-sensitively.
				if (attName.equalsIgnoreCase("item"))
					iCombo.iItem = Tools.nullToString(attributes.getValue(i));
				if (attName.equalsIgnoreCase("icon"))
					iCombo.iIcon = Tools.nullToString(attributes.getValue(i));
				else if (attName.equalsIgnoreCase("desc"))
					iCombo.iDesc = Tools.nullToString(attributes.getValue(i));
				else if (attName.equalsIgnoreCase("amount"))
					iCombo.iAmount = Tools.stringToInt(attributes.getValue(i));
				else if (attName.equalsIgnoreCase("residual"))
					iCombo.iResidual = Tools.nullToString(attributes
							.getValue(i));
				else if (attName.equalsIgnoreCase("unit"))
					iCombo.iUnit = Tools.stringToInt(attributes.getValue(i));
				else if (attName.equalsIgnoreCase("title"))
					iCombo.iTitle = Tools.nullToString(attributes.getValue(i));
				else if (attName.equals("disabled"))
					iCombo.iDisabled = Tools.stringToInt(attributes.getValue(i));
			}
		} else if (localName.equalsIgnoreCase("payChannel")) {
			PayChannel payChannel = new PayChannel();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("name"))
					payChannel.name = Tools.nullToString(attributes.getValue(i));
				else if (attName.equalsIgnoreCase("payCode"))
					payChannel.payCode = Tools.nullToString(attributes
							.getValue(i));
			}
			// Attaches to the most recently opened package, so a payChannel element must come
			// after a package start tag.
			iCombo.payChannels.add(payChannel);
		}

	}

	/**
	 * Left empty because all data arrives in attributes; element text is ignored.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Adding on the closing tag means the Combo already carries all its pay channels.
		if (localName.equalsIgnoreCase("package"))
			resp.combos.add(iCombo);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

}
