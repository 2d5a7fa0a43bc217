/*
 * Submits a phone number with its verification code to the SubmitVerifyNumber endpoint as a
 * URL-encoded form post, and parses the XML reply with SAX into a RequestVerifyNumberResp. Unlike
 * the JSON-based calls, doSubmit adds the user, session, channel, version and client fields from
 * GlobalVariable itself. It parses only when the HTTP status is 200 and the body is not empty.
 * startElement copies the code attribute of result into resp, which getResult exposes.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpClient;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.RequestVerifyNumberResp;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SubmitVerifyNumber extends DefaultHandler {

	private Context context;

	private static String InterfaceUrl = "/MobileInterface/SubmitVerifyNumber";
	private static SAXParserFactory factory = SAXParserFactory.newInstance();
	/**
	 * Recreated on each doSubmit call before parsing, because startElement writes into it and must
	 * not find it null.
	 */
	private RequestVerifyNumberResp resp = null;

	public SubmitVerifyNumber(Context context) {
		this.context = context;
	}

	public boolean doSubmit(String VerifyCode, String Number) {
		boolean iRet = false;
		this.resp = new RequestVerifyNumberResp();
		StringBuffer url = new StringBuffer();
		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("UserID", String
				.valueOf(GlobalVariable.UserID)));
		params.add(new BasicNameValuePair("SessionKey", String
				.valueOf(GlobalVariable.SessionKey)));
		params.add(new BasicNameValuePair("Number", Number));
		params.add(new BasicNameValuePair("ChannelType", String
				.valueOf(GlobalVariable.ChannelType)));
		params.add(new BasicNameValuePair("VerifyCode", VerifyCode));
		params.add(new BasicNameValuePair("Version", GlobalVariable.Version));
		params.add(new BasicNameValuePair("ClientType",
				GlobalVariable.ClientType));

		try {
			HttpClient httpClient = new HttpClient(GlobalVariable.getContext(),
					HttpClient.getManager());
			HttpPost httpPost = new HttpPost(url.toString());
			// Form fields are encoded as UTF-8 in the request body.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			LogUtil.logLink(httpPost, url);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Any status other than 200, or an empty body, leaves iRet false and resp without a
			// code from the server.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				if (!StringUtil.isEmpty(result)) {
					SAXParser parser = factory.newSAXParser();
					parser.parse(new InputSource(
							new StringReader(result)), this);
					iRet = true;
				}
			}
			httpClient.disconnection();
		} catch (Exception e) {
			// Network and parse failures are not logged; the caller sees only false.
			iRet = false;
		}
		return iRet;
	}

	public RequestVerifyNumberResp getResult() {
		return resp;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				// Every code attribute on a result element is read, so if several match, the last
				// one wins.
				if (attributes.getLocalName(i).equalsIgnoreCase("code")) {
					resp.iCode = Tools.stringToInt(attributes.getValue(i));
				}
			}
		}
	}

}
