/*
 * Fetches WeChat payment parameters for an order. makeupParams posts the order as JSON to the
 * server's pay-submit endpoint and returns the reply text. getWXEntity turns an XML reply stream
 * into a WXEntity through the inner SAX handler. It takes a stream, not the string makeupParams
 * returns. The handler keeps the current element name between SAX callbacks, so text is assigned
 * only while inside a recognised element.
 */
package com.galriria.wx;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX方式获取微信支付参数
 */
public class GetWXPayParams extends DefaultHandler {
	private Context context;
	/**
	 * Path appended to the configured server base to form the request address.
	 */
	private static String WXInterfaceUrl = "/MobileInterface/WeChatPayOrderSubmit"; // 微信调参接口url

	public GetWXPayParams(Context context) {
		this.context = context;
	}

	/****
	 * 上传参数获取 微信支付需要使用的参数
	 * 
	 * @param Amount
	 * @param PayType
	 * @param Quantity
	 * @param ItemName
	 * @return
	 */
	public String makeupParams(final double Amount, final String PayType,
			final String Quantity, final String ItemName) {
		StringBuilder paramValuesBuffer = new StringBuilder();

		// The request URL is the server base from GlobalVariable followed by WXInterfaceUrl.
		paramValuesBuffer.append(GlobalVariable.getServerUrl(context));
		paramValuesBuffer.append(WXInterfaceUrl);

		String strResult = "";
		try {
			// Starts from the base JSON object from HttpUtils and adds the order fields as
			// strings; a null PayType or Quantity becomes the text "null" through concatenation.
			JSONObject jo = HttpUtils.getBaseJsonObject();
			jo.put("Moible", GlobalVariable.Mobile);
			jo.put("Amount", String.valueOf(Amount));
			jo.put("PayType", "" + PayType);
			jo.put("Quantity", "" + Quantity);
			jo.put("ItemName", ItemName);

			HttpEntity entity = HttpUtils.getHttpEntityFormJson(context, jo,
					paramValuesBuffer.toString());

			strResult = HttpUtils.GetPlaintextStringFromHttpEntity(entity);
		} catch (Exception e) {

		}

		// Holds the empty string when any step throws, the same value an empty reply would give.
		return strResult;
	}

	/**
	 * @param inStream
	 *            输入流
	 * @return 返回微信支付参数实体
	 * @throws Throwable
	 *             异常
	 */
	public WXEntity getWXEntity(final InputStream inStream) throws Throwable {
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		final SAXParser parser = spf.newSAXParser();

		final WXEntityParser wxEntityParser = new WXEntityParser();
		// Parsing runs the handler callbacks synchronously, so the entity is complete when parse
		// returns; a parse error propagates out before the close.
		parser.parse(inStream, wxEntityParser);
		inStream.close();

		return wxEntityParser.getWXEntity();

	}

	/**
	 * @Description: 内部私有类 用于解析提交微信支付xml参数
	 */
	private final class WXEntityParser extends DefaultHandler {

		private String tag = null; // 用于xml解析时记录解析的标签字符串
		private WXEntity wxEntity = null; // WXEntity对象

		/**
		 * @return 返回得到的WXEntity对象
		 */
		protected WXEntity getWXEntity() {
			return wxEntity;
		}

		@Override
		public void startDocument() throws SAXException {
			// A fresh entity per document, so every later callback writes into the object
			// getWXEntity returns.
			wxEntity = new WXEntity();
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes attribs) throws SAXException {
			if ("result".equals(localName)) {
				// Takes the first attribute of the result element, whatever its name, as the
				// integer code; a non-numeric value throws NumberFormatException out of
				// getWXEntity.
				wxEntity.setCode(Integer.parseInt(attribs.getValue(0)));
			}
			tag = localName;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (tag != null) {
				String tmpString = new String(ch, start, length);
				// Element names are matched case-sensitively, and each match overwrites the field
				// with the text chunk just received.
				if ("prepayid".equals(tag))
					wxEntity.setPrepayid(Tools.nullToString(tmpString));
				else if ("timeStamp".equals(tag))
					wxEntity.setTimeStamp(Tools.nullToString(tmpString));
				else if ("nonceStr".equals(tag))
					wxEntity.setNonceStr(Tools.nullToString(tmpString));
				else if ("packageValue".equals(tag)) {
					LogUtil.i("packageValue==:" + Tools.nullToString(tmpString));
					wxEntity.setPackageValue(Tools.nullToString(tmpString));
				} else if ("Sign".equals(tag))
					wxEntity.setSign(Tools.nullToString(tmpString));

			}
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// Clearing the tag here stops whitespace between elements from overwriting a field in
			// characters.
			tag = null;
		}
	}
}
