package mail139.umcsdk.net;

import network.http.core.request.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of LoginManager.getAccessTokenByQA: signs in with the relay token and the API ids it
 * allows, for an access token.
 */
public class LoginRequest extends JsonRequest {

	/** The interface on the operator's sign-in server. */
	private static final String URL = "login";

	private String appId, appKey, loginType, account, uid, uniqueid, token, apis, appPackage, appKeyMD5;

	public LoginRequest(String appId, String appKey, String loginType, String account, String uid, String uniqueid,
			String token, String apis, String appPackage, String appKeyMD5, RequestListener listener) {
		this(URL, appId, appKey, loginType, account, uid, uniqueid, token, apis, appPackage, appKeyMD5, listener);
	}

	protected LoginRequest(String url, String appId, String appKey, String loginType, String account, String uid,
			String uniqueid, String token, String apis, String appPackage, String appKeyMD5, RequestListener listener) {
		super(url, listener);
		this.appId = appId;
		this.appKey = appKey;
		this.loginType = loginType;
		this.account = account;
		this.uid = uid;
		this.uniqueid = uniqueid;
		this.token = token;
		this.apis = apis;
		this.appPackage = appPackage;
		this.appKeyMD5 = appKeyMD5;
	}

	@Override
	protected JSONObject getJson() throws JSONException {
		JSONObject json = appHeader(appId, appKey);
		json.put("logintype", loginType);
		json.put("account", account);
		json.put("uid", uid);
		json.put("uniqueid", uniqueid);
		json.put("token", token);
		json.put("apis", apis);
		json.put("packagename", appPackage);
		json.put("signaturemd5", appKeyMD5);
		return json;
	}
}
