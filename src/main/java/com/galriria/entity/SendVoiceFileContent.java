package com.galriria.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A voice this user records and sends; duration is its length in ms. A content that is not
 * valid JSON throws IllegalArgumentException.
 */
public class SendVoiceFileContent extends FileContent {

	public long duration;

	public SendVoiceFileContent(String fileName, long duration) {
		super(5);
		this.fileName = fileName;
		this.duration = duration;
	}

	public SendVoiceFileContent(JSONObject json) {
		super(5);
		try {
			readJson(json, false);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		duration = json.optLong("duration");
	}

	public SendVoiceFileContent(String content) {
		this(toJsonObject(content));
	}

	private static JSONObject toJsonObject(String content) {
		try {
			return new JSONObject(content);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("duration", duration);
		return json;
	}
}
