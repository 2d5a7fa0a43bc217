/*
 * Carries out the app's encrypted exchange. A JSON object is encrypted with DESSUtil using a fixed
 * key string and POSTed through HttpClient as the form field Data. The text of the reply's DataXML
 * element is then decrypted back into a string, a byte stream or a SAX InputSource.
 * getBaseJsonObject supplies the common session fields from GlobalVariable as the start of a
 * request body. A caller first calls getHttpEntityFormJson, then passes the returned entity to
 * exactly one of the three extractors.
 */
package com.galriria.common.utils;

import android.content.Context;

import com.galriria.helper.GlobalVariable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * http的一些扩展功能
 *
 */
public class HttpUtils
{
    /**
     * 从JSONObject对象中构建HTTP请求参数实体(同时会进行加密)
     */
    public static HttpEntity getHttpEntityFormJson(Context context,JSONObject jsonObject,String url)throws Exception
    {
        // Requests and responses use the same key string, so changing it in one place alone breaks
        // decryption.
        String ciphertext = DESSUtil.encryptDES(jsonObject.toString(), "YOUR_DES_KEY");
        //发送和接收的都是密文，即jsonobject.toString()同xml字符串同样需要加密
        LogUtil.e("http请求，密文："+ciphertext);
        // A new client and connection manager are made per call. setApn is not called, so only the
        // proxy handling of HttpClient.execute applies.
        HttpClient httpClient = new HttpClient(context, HttpClient.getManager());
        HttpPost httpPost = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("Data", ciphertext));
        httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        LogUtil.logLink(httpPost,url);
        HttpResponse httpResponse = httpClient.execute(httpPost);
        // Any status other than 200 throws an Exception with no message, and the body is not read.
        if (httpResponse.getStatusLine().getStatusCode() != 200)
        {
            throw new Exception();
        }
        HttpEntity entity = httpResponse.getEntity();
        return entity;
    }

    /**
     * 从HttpEntity中提取返回数据的数据流(同时会进行解密)
     */
    public static InputStream getPlaintextInputStreamFromHttpEntity(HttpEntity httpEntity)throws Exception
    {
        String ciphertextResponse=getCiphertextFromEntity(httpEntity);
        String plaintextResponse= DESSUtil.decryptDES(ciphertextResponse, "YOUR_DES_KEY");
        LogUtil.e("http接受的密文："+ciphertextResponse);
        LogUtil.e("http接受的明文："+plaintextResponse);
        // getBytes() encodes with the platform default charset.
        InputStream  inputStream  =new ByteArrayInputStream(plaintextResponse.getBytes());
        return inputStream;
    }

    /**
     * 从HttpEntity中提取返回数据的具体String返回（同时会进行解密）
     */
    public static String GetPlaintextStringFromHttpEntity(HttpEntity httpEntity) throws Exception
    {
        String ciphertextResponse=getCiphertextFromEntity(httpEntity);
        String plaintextResponse = DESSUtil.decryptDES(ciphertextResponse, "YOUR_DES_KEY");
        return plaintextResponse;
    }

    /**
     * 从HttpEntity中提取返回数据的InputSource(同时会进行解密)
     */
    public static InputSource getPlaintextInputSourceFromHttpEntity(HttpEntity httpEntity)throws Exception
    {
        String ciphertextResponse=getCiphertextFromEntity(httpEntity);
        String plaintextResponse=DESSUtil.decryptDES(ciphertextResponse,"YOUR_DES_KEY");
        LogUtil.e("http接受，密文："+ciphertextResponse);
        LogUtil.e("http接受，明文："+plaintextResponse);
        InputSource inputSource=new InputSource(new StringReader(plaintextResponse));
        return inputSource;
    }

    /**
     * 得到含有：UserID/SessionKey/Version/Locale/ClientType的json
     */
    public static JSONObject getBaseJsonObject()throws Exception
    {
        // String concatenation turns each value into text, so a null field is sent as "null"
        // rather than left out.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("UserID",GlobalVariable.UserID+"");
        jsonObject.put("SessionKey",GlobalVariable.SessionKey+"");
        jsonObject.put("Version",GlobalVariable.Version+"");
        jsonObject.put("Locale",GlobalVariable.Locale+"");
        jsonObject.put("ClientType",GlobalVariable.ClientType+"");
        return jsonObject;
    }

    /**
     * 获取返回数据中的密文字段
     */
    private static String getCiphertextFromEntity(HttpEntity httpEntity) throws Exception
    {
        // Returns the text of the first DataXML start tag at any depth, matched
        // case-insensitively, or null if the document has none. nextText throws if that element
        // contains child elements.
        XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
        String data_xml=null;
        // Reading the content consumes a streamed entity, so only one extractor should be called
        // per response.
        xmlPullParser.setInput(httpEntity.getContent(), "UTF-8");
        int event = xmlPullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT)
        {
            switch (event)
            {
                case XmlPullParser.START_TAG:
                    if(xmlPullParser.getName().equalsIgnoreCase("DataXML"))
                    {
                        data_xml=xmlPullParser.nextText();
                        return data_xml;
                    }
                    break;
            }
            event = xmlPullParser.next();
        }
        return data_xml;
    }
}
