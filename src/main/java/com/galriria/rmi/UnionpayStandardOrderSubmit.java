/*
 * Creates a UnionPay standard order on the server. doSubmit posts the base JSON object with
 * mobile, amount, card type, pay type, item name and quantity, then SAX-parses the XML reply into
 * a fresh UnionpayStandardOrderSubmitResp. The handlers share tagName and the tnText buffer:
 * startElement reads the result code and clears the buffer when tn opens, characters collects the
 * tn text, and endElement stores it as iTN. A true return from doSubmit means only that parsing
 * finished.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.UnionpayStandardOrderSubmitResp;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UnionpayStandardOrderSubmit extends DefaultHandler {

	private Context context;
	private static String InterfaceUrl = "/MobileInterface/UnionpayStandardOrderSubmit";
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	private String tagName;
	private UnionpayStandardOrderSubmitResp resp = null;
	private StringBuilder tnText = new StringBuilder();

	public UnionpayStandardOrderSubmit(Context context) {
		this.context = context;
	}

	/**
	 * Shorter form for orders without item details; it sends empty ItemName and Quantity.
	 */
	public boolean doSubmit(double money, int cardType, String mobile,
			int payType) {
		return doSubmit(money, cardType, mobile, payType, "", "");
	}

	public boolean doSubmit(double money, int cardType, String mobile,
			int payType, String itemName, String quantity) {
		boolean iRet = false;
		this.resp = new UnionpayStandardOrderSubmitResp();
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);

		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();

			jsonObject.put("Mobile", mobile);
			// String.valueOf(double) yields text such as "10.0" for 10, so the amount reaches the
			// server in that form.
			jsonObject.put("Amount", String.valueOf(money));
			jsonObject.put("CardType", String.valueOf(cardType));
			jsonObject.put("PayType", String.valueOf(payType));

			jsonObject.put("ItemName", itemName);
			jsonObject.put("Quantity", quantity);
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject,
					url.toString());
			InputSource is = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);
			SAXParser parser = factory.newSAXParser();
			parser.parse(is, this);
			iRet = true;
		} catch (Exception e) {
		}

		// Any exception, including a failed request, leaves iRet false and is not logged.
		return iRet;
	}

	public UnionpayStandardOrderSubmitResp getResult() {
		return resp;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		this.tagName = localName;
		if (localName.equalsIgnoreCase("tn")) {
			tnText.setLength(0);
		}
		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getLocalName(i).equalsIgnoreCase("code")) {
					resp.iCode = Tools.stringToInt(attributes.getValue(i));
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String data = new String(ch, start, length);
		// Whitespace-only chunks are skipped, so indentation text does not end up in tn.
		if (!StringUtil.isEmpty(data.trim())) {
			if ("tn".equalsIgnoreCase(this.tagName)) {
				// SAX can split one text node over several calls; the chunks are joined and the
				// trimmed text is stored when the tn element ends.
				tnText.append(data);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// An empty or blank tn element leaves iTN unchanged.
		if ("tn".equalsIgnoreCase(localName) && tnText.length() > 0) {
			resp.iTN = Tools.nullToString(tnText.toString().trim());
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

}
