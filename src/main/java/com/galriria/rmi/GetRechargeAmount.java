/*
 * Fetches the recharge amounts on offer and SAX-parses the reply into a GetRechargeAmountResp.
 * doSubmit posts the base JSON object to the GetRechargeAmount endpoint and runs this handler over
 * the plaintext reply. The result element gives the code and the recharge-card flag. Each amount
 * element becomes a RechargeAmount with its payChannel children attached, and it is added to the
 * list when it closes.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.Tools;
import com.galriria.entity.RechargeAmount;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.GetRechargeAmountResp;
import com.galriria.rmi.bean.PayChannel;

import hk.com.misalin.SaveCallApplication;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 获取充值金额列表
 */
public class GetRechargeAmount extends DefaultHandler {
	/**
	 * Public, and replaced on every doSubmit; getResult returns the same object.
	 */
	public GetRechargeAmountResp resp = null;
	private Context context;
	private String payChanel;

	/**
	 * RechargeAmount currently open, carried from startElement to endElement.
	 */
	private RechargeAmount amount;
	private static String InterfaceUrl = "/MobileInterface/GetRechargeAmount";

	private static SAXParserFactory factory = SAXParserFactory.newInstance();

	public GetRechargeAmount(Context context) {
		this.context = context;
	}

	public GetRechargeAmount(Context context, String payChannel) {
		this.context = context;
		this.payChanel = payChannel;
	}

	// 发送请求信息
	public boolean doSubmit() {
		resp = new GetRechargeAmountResp();
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);

		boolean iRet = false;
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject,url.toString());
			InputSource inputSource = HttpUtils.getPlaintextInputSourceFromHttpEntity(httpEntity);
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputSource, this);
			// Reached only if the request and the parse finish without an exception; any failure
			// is swallowed and false is returned.
			iRet = true;
		} catch (Exception e) {
		}
		return iRet;
	}

	public GetRechargeAmountResp getResult() {
		return resp;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				if (attName.equalsIgnoreCase("code"))
					resp.iCode = Tools.stringToInt(attributes.getValue(i));
				else if (attName.equalsIgnoreCase("enableRechargeCard")) {
					resp.enableRechargeCard = Tools.stringToInt(attributes.getValue(i));
					// Also copied to a static field on SaveCallApplication, so the flag is visible
					// app-wide and not only in this response.
					SaveCallApplication.enableRechargeCard = resp.enableRechargeCard;
				}
			}
		} else if (localName.equalsIgnoreCase("amount")) {
			amount = new RechargeAmount();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				// Numeric fields are parsed with Tools.stringToInt or stringToDouble, and text
				// fields pass through Tools.nullToString; unknown attributes are ignored.
				if (attName.equalsIgnoreCase("priority"))
					amount.priority = Tools.stringToInt(attributes.getValue(i));
				else if (attName.equalsIgnoreCase("value"))
					amount.value = Tools.stringToDouble(attributes.getValue(i));
				else if (attName.equalsIgnoreCase("title"))
					amount.title = Tools.nullToString(attributes.getValue(i));
				else if (attName.equalsIgnoreCase("description"))
					amount.description = Tools.nullToString(attributes.getValue(i));
				else if (attName.equalsIgnoreCase("currency"))
					amount.currency = Tools.nullToString(attributes.getValue(i));
				else if (attName.equalsIgnoreCase("icon"))
					amount.icon = Tools.nullToString(attributes.getValue(i));
			}
		} else if (localName.equals("payChannel")) {
			// The payChannel tag name is matched case-sensitively; its name and payCode are stored
			// exactly as getValue returns them, without nullToString.
			PayChannel payChannel = new PayChannel();
			int count = attributes.getLength();
			for (int i = 0; i < count; i++) {
				String attrName = attributes.getLocalName(i);
				if (attrName.equalsIgnoreCase("name")) {
					payChannel.name = attributes.getValue(i);
				} else if (attrName.equalsIgnoreCase("payCode")) {
					payChannel.payCode = attributes.getValue(i);
				}
			}
			// Joins the most recently opened amount, so payChannel elements must follow an amount
			// start tag.
			amount.payChannels.add(payChannel);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Also matched case-sensitively; adding on the end tag means the amount carries all its
		// pay channels.
		if ("amount".equals(localName)) {
			resp.amounts.add(amount);
		}
	}
}
