package com.galriria.entity;

import org.json.JSONException;
import org.json.JSONObject;

import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

/**
 * The content of an image (type 4) or voice (type 5) message. It travels and is stored as JSON:
 * {"filename": the file's path on the sender's phone, "resid": the id the upload server gave the
 * file, "duration": the voice length in ms (voices only)}. fileName is the local file for a sent
 * message; for a received one only its extension is used to name the downloaded file. resid is
 * null until a sent file has been uploaded.
 */
public class FileContent {

	/** 4: 图片, 5: 语音 (the message type) */
	public int type;

	public String fileName;

	public String resid;

	protected FileContent(int type) {
		this.type = type;
	}

	/**
	 * Reads filename and resid; a received file must carry its resid.
	 */
	protected void readJson(JSONObject json, boolean needResid) throws JSONException {
		fileName = json.has("filename") ? json.getString("filename") : null;
		if (needResid) {
			resid = json.getString("resid");
		} else {
			resid = json.has("resid") ? json.getString("resid") : null;
		}
	}

	protected JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("filename", fileName);
		json.put("resid", resid);
		return json;
	}

	/**
	 * The text shown for this message in the recent list, e.g. "[图片]" or "[语音]".
	 */
	public String getDesc() {
		if (type == 5) {
			return SaveCallApplication.appContext.getString(R.string.chat_desc_voice);
		}
		return SaveCallApplication.appContext.getString(R.string.chat_desc_img);
	}

	/**
	 * The JSON text that the constructors of the content classes read back.
	 */
	@Override
	public String toString() {
		try {
			return toJson().toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
