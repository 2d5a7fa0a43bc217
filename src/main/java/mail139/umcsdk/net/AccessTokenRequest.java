package mail139.umcsdk.net;

import network.http.core.request.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the operator's sign-in server for an access token for the SIM's number and this app.
 */
public class AccessTokenRequest extends JsonRequest {

	/** The interface on the operator's sign-in server. */
	private static final String URL = "getAccessToken";

	private String appId, appKey, loginType, account, packageName, signatureMd5;

	public AccessTokenRequest(String appId, String appKey, String loginType, String account, String packageName,
			String signatureMd5, RequestListener listener) {
		super(URL, listener);
		this.appId = appId;
		this.appKey = appKey;
		this.loginType = loginType;
		this.account = account;
		this.packageName = packageName;
		this.signatureMd5 = signatureMd5;
	}

	@Override
	protected JSONObject getJson() throws JSONException {
		JSONObject json = appHeader(appId, appKey);
		json.put("logintype", loginType);
		json.put("account", account);
		json.put("packagename", packageName);
		json.put("signaturemd5", signatureMd5);
		return json;
	}
}
