package mail139.umcsdk.callback;

/**
 * Told the outcome of an access token request. On failure the token fields are null.
 */
public interface AccessTokenCallback {

	void onCallback(boolean success, String resultCode, String desc, String uniqueid, String accessToken,
			String expiresIn, String account);
}
