package mail139.umcsdk.callback;

import android.accounts.Account;

/**
 * Told what is stored for an account (LoginManager.queryAccount).
 */
public interface AccountCallback {

	/**
	 * @param token the account's stored access token, null when it has none
	 */
	void onAccountResult(Account account, String token);
}
