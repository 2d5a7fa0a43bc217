package mail139.umcsdk.auth;

import org.json.JSONObject;

/**
 * Told the outcome of a sign-in as an AuthnResult JSON object ("result" 0 carries a token).
 */
public interface TokenListener {

	void onGetTokenComplete(JSONObject result);
}
