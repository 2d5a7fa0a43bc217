/*
 * Fetches messages from the server and SAX-parses the XML reply into a ReceiveMessageResp, with
 * this instance as the handler. doSubmit resets the response and the element stack, posts the base
 * JSON and parses. startElement records the result code and count and opens one Message for each
 * message element, characters collects that element's text, and endElement pops the stack.
 * getResult returns the response from the last call.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.ReceiveMessageResp;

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

/**
 * @Title: 接收消息
 */
public class ReceiveMessage extends DefaultHandler {

	/**
	 * 接口地址
	 */
	private static String InterfaceUrl = "/MobileInterface/ReceiveMessage";

	/**
	 * xml解析
	 */
	private static SAXParserFactory factory = SAXParserFactory.newInstance();

	/**
	 * 返回结果
	 */
	private ReceiveMessageResp resp = null;

	/**
	 * xml解析栈
	 */
	private List<String> elements = null;

	/**
	 * 当前消息正文
	 */
	private StringBuilder messageText = null;

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 */
	public ReceiveMessage(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 提交请求
	 * 
	 * @return
	 */
	public boolean doSubmit() {
		resp = new ReceiveMessageResp();
		StringBuffer url = new StringBuffer();
		boolean iRet = false;

		url.append(GlobalVariable.getServerUrl(context));
		url.append(InterfaceUrl);

		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context,
					jsonObject, url.toString());

			InputSource inputSource = HttpUtils
					.getPlaintextInputSourceFromHttpEntity(httpEntity);
			// The stack is created per call, before parsing, because startElement pushes onto it
			// unconditionally.
			elements = new ArrayList<String>();
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputSource, this);

			// Errors are dropped without logging; false is the only sign of a failed request or
			// parse.
			iRet = true;
		} catch (Exception e) {

		}

		return iRet;
	}

	/**
	 * 获取返回结果
	 * 
	 * @return 返回结果
	 */
	public ReceiveMessageResp getResult() {
		return resp;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	};

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		elements.add(localName);

		if (localName.equalsIgnoreCase("result")) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				String attValue = attributes.getValue(i);

				if (attName.equalsIgnoreCase("code")) {
					// For example <result code="0" count="2"> sets iResult.iCode to 0 and
					// iResult.iCount to 2.
					resp.iResult.iCode = Tools.stringToInt(attValue);
				} else if (attName.equalsIgnoreCase("count")) {
					resp.iResult.iCount = Tools.stringToInt(attValue);
				}
			}
		} else if (localName.equalsIgnoreCase("message")) {
			ReceiveMessageResp.Message iMessage = new ReceiveMessageResp.Message();
			// A fresh buffer for each message keeps the text of one message out of the next.
			messageText = new StringBuilder();

			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				String attValue = attributes.getValue(i);

				if (attName.equalsIgnoreCase("number")) {
					iMessage.iNumber = attValue;
				} else if (attName.equalsIgnoreCase("datetime")) {
					iMessage.iDateTime = Tools.stringToDate(attValue,
							"yyyy-MM-dd HH:mm:ss");
				}
			}

			// Inserting at index 0 reverses document order: messages A, B, C end up as C, B, A in
			// iMessages.
			resp.iMessages.add(0, iMessage);
		}
	};

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if ((ch != null) && (elements != null) && (elements.size() >= 1)) {
			// Text is taken only while message is the innermost open element, and the stored text
			// is re-trimmed after each piece.
			if ("message".equalsIgnoreCase(elements.get(elements.size() - 1))) {
				// Index 0 is the message just added in startElement; if SAX splits the text, the
				// pieces are joined.
				messageText.append(ch, start, length);
				resp.iMessages.get(0).iMessage = messageText.toString().trim();
			}
		}
	};

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Pops the name pushed by the matching startElement, so the top of the stack stays equal
		// to the innermost open element.
		elements.remove(elements.size() - 1);
	};

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	};
}
