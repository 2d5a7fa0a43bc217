package com.galriria.helper;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析银联支付插件返回的xml结果
 */
public class UnionpayXmlParser extends DefaultHandler {

	private StringBuilder respCode; // respCode元素的文本，未遇到时为null
	private boolean inRespCode;

	/**
	 * @return the text of the first respCode element ("0000" is paid), or null when there is none
	 */
	public String parse(InputSource source) throws IOException, SAXException, ParserConfigurationException {
		respCode = null;
		inRespCode = false;
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		parser.parse(source, this);
		return respCode == null ? null : respCode.toString().trim();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (respCode == null && "respCode".equals(qName)) {
			respCode = new StringBuilder();
			inRespCode = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (inRespCode) {
			respCode.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("respCode".equals(qName)) {
			inRespCode = false;
		}
	}
}
