package mail139.umcsdk.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import mail139.umcsdk.callback.AccountCallback;

/**
 * The operator sign-in accounts kept in the system's AccountManager.
 */
public class AccountHelper {

	private static final String ACCOUNT_TYPE = "mail139.umcsdk";
	private static final String AUTH_TOKEN_TYPE = "access_token";

	private Context context;

	public AccountHelper(Context context) {
		this.context = context;
	}

	public Account[] getAccounts() {
		return AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
	}

	/**
	 * Tells the callback the access token stored with the account, null when there is none.
	 */
	public void queryAccount(Account account, AccountCallback callback) {
		String token = AccountManager.get(context).peekAuthToken(account, AUTH_TOKEN_TYPE);
		callback.onAccountResult(account, token);
	}
}
