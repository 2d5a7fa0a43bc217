package com.galriria.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A service message (type 11): one master article and up to three sub articles. Its JSON text:
 * {"from": the account it is shown under, "master": {"title", "desc", "url", "imgresid", "time"
 * (ms)}, "subs": [{"title", "url", "imgresid"}, ...]}; "subs" may be left out. A text that is not
 * such JSON, or has no "master", throws JSONException. toString() gives back the text read.
 */
public class ServiceMessageContent {

	/**
	 * The master article, shown with its title, description, date and large image.
	 */
	public static class MasterInfo {
		public String title;
		public String desc;
		public String url;
		public String imgResid;
		public long time;
	}

	/**
	 * A sub article, shown with its title and small image.
	 */
	public static class SubInfo {
		public String title;
		public String url;
		public String imgResid;
	}

	public MasterInfo masterInfo;

	/** null when the message has no sub articles */
	public ArrayList<SubInfo> subInfos;

	private String content;

	public ServiceMessageContent(String content) throws JSONException {
		this.content = content;
		JSONObject json = new JSONObject(content);

		JSONObject master = json.getJSONObject("master");
		masterInfo = new MasterInfo();
		masterInfo.title = master.optString("title");
		masterInfo.desc = master.optString("desc");
		masterInfo.url = master.optString("url");
		masterInfo.imgResid = master.optString("imgresid");
		masterInfo.time = master.optLong("time");

		JSONArray subs = json.optJSONArray("subs");
		if (subs != null && subs.length() > 0) {
			subInfos = new ArrayList<SubInfo>();
			for (int i = 0; i < subs.length(); i++) {
				JSONObject sub = subs.getJSONObject(i);
				SubInfo subInfo = new SubInfo();
				subInfo.title = sub.optString("title");
				subInfo.url = sub.optString("url");
				subInfo.imgResid = sub.optString("imgresid");
				subInfos.add(subInfo);
			}
		}
	}

	@Override
	public String toString() {
		return content;
	}
}
