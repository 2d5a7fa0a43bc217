package mail139.umcsdk.callback;

/**
 * Told the outcome of the SMS sign-in (LoginManager.freeLogin).
 */
public interface LoginCallback {

	/**
	 * @param imsi the SIM the sign-in is for
	 */
	void onLoginResult(boolean success, String resultCode, String desc, String imsi);

	/**
	 * The sign-in could not be done (no SIM, the SMS not sent, no reply in time).
	 */
	void onError(String message);
}
