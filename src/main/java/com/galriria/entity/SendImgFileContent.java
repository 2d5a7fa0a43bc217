package com.galriria.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image this user sends. A content that is not valid JSON throws IllegalArgumentException.
 */
public class SendImgFileContent extends FileContent {

	public SendImgFileContent(JSONObject json) {
		super(4);
		try {
			readJson(json, false);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public SendImgFileContent(String content) {
		super(4);
		try {
			readJson(new JSONObject(content), false);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
