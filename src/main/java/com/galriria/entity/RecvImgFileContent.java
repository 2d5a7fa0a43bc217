package com.galriria.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A received image. The content must be JSON carrying "resid", else JSONException.
 */
public class RecvImgFileContent extends FileContent {

	public RecvImgFileContent(String content) throws JSONException {
		super(4);
		readJson(new JSONObject(content), true);
	}
}
