/*
 * Posts an access token and a unique id to the server's root path and reports whether the request
 * completed without an exception.
 */
package com.galriria.rmi;

import android.content.Context;

import com.galriria.common.utils.HttpUtils;
import com.galriria.helper.GlobalVariable;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class GetMoblieNumberByAccessToken {
	/**
	 * Appended to the server URL, so requests go to the server root.
	 */
	private  final String mobileInteface = "/";
	private Context context;
	private StringBuffer url;
	private GetMobileNumberByTokenResp mobileResp;
	
	public GetMoblieNumberByAccessToken(Context context) {
		url = new StringBuffer();
		this.context = context;
		url.append(GlobalVariable.getServerUrl(context));
		url.append(mobileInteface);
	}
	
	public GetMobileNumberByTokenResp getMobileResp() {
		return mobileResp;
	}

	public boolean doSubmit(String accessToken,String uniqueId){
		boolean result = false;
		try {
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();
			jsonObject.put("accessToken", accessToken);
			jsonObject.put("uniqueId", uniqueId);
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject,url.toString());
			InputStream inputStream = HttpUtils.getPlaintextInputStreamFromHttpEntity(httpEntity);
			parserXml(inputStream);
			// True only means no exception was thrown; it says nothing about the server's answer.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private void parserXml(InputStream inputStream){
		// mobileResp is replaced on every call that gets this far, so it stays null if the request
		// fails first.
		mobileResp = new GetMobileNumberByTokenResp();
	}
}
