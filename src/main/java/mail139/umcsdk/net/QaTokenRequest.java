package mail139.umcsdk.net;

import network.http.core.request.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import mail139.umcsdk.util.CommonUtils;

/**
 * First step of LoginManager.getAccessTokenByQA: asks for a relay token and the API permissions
 * ("capaids") of the SIM's number.
 */
public class QaTokenRequest extends JsonRequest {

	/** The interface on the operator's sign-in server. */
	private static final String URL = "getQaToken";

	private String account, uniqueid;

	public QaTokenRequest(String account, String uniqueid, RequestListener listener) {
		super(URL, listener);
		this.account = account;
		this.uniqueid = uniqueid;
	}

	@Override
	protected JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("msgid", CommonUtils.generateUuid());
		json.put("timestamp", String.valueOf(System.currentTimeMillis()));
		json.put("account", account);
		json.put("uniqueid", uniqueid);
		return json;
	}
}
