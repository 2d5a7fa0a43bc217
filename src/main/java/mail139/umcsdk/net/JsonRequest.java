package mail139.umcsdk.net;

import java.nio.charset.StandardCharsets;

import network.http.core.request.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import mail139.umcsdk.util.CommonUtils;
import umcsdk.base.net.request.BaseRequest;

/**
 * A sign-in request that posts a JSON object and reads a JSON answer.
 */
public abstract class JsonRequest extends BaseRequest {

	protected JsonRequest(String url, RequestListener listener) {
		super(url, listener);
	}

	/**
	 * The JSON object the request posts.
	 */
	protected abstract JSONObject getJson() throws JSONException;

	@Override
	protected String getContent() {
		try {
			return getJson().toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "{}";
		}
	}

	/**
	 * The answer as a JSON object, null when no answer came or it is not JSON.
	 */
	public JSONObject getResponseJson() {
		byte[] body = getResponseBody();
		if (body == null) {
			return null;
		}
		try {
			return new JSONObject(new String(body, StandardCharsets.UTF_8));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The fields every app request starts with: a new message id, the time, the app id, and the
	 * time signed with the app key (CommonUtils.encodeSignature).
	 */
	protected static JSONObject appHeader(String appId, String appKey) throws JSONException {
		String timestamp = String.valueOf(System.currentTimeMillis());
		JSONObject json = new JSONObject();
		json.put("msgid", CommonUtils.generateUuid());
		json.put("timestamp", timestamp);
		json.put("appid", appId);
		json.put("sign", CommonUtils.encodeSignature(appKey, timestamp));
		return json;
	}
}
