package com.galriria.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A received voice; duration is its length in ms. The content must be JSON carrying "resid",
 * else JSONException.
 */
public class RecvVoiceFileContent extends FileContent {

	public long duration;

	public RecvVoiceFileContent(String content) throws JSONException {
		super(5);
		JSONObject json = new JSONObject(content);
		readJson(json, true);
		duration = json.optLong("duration");
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("duration", duration);
		return json;
	}
}
