package mail139.umcsdk.auth;

import android.content.Context;

import mail139.umcsdk.callback.AccessTokenCallback;
import mail139.umcsdk.callback.LoginCallback;
import mail139.umcsdk.util.AccountStore;
import mail139.umcsdk.util.CommonUtils;
import mail139.umcsdk.util.LoginManager;
import mail139.umcsdk.util.PhoneInfo;
import mail139.umcsdk.util.TelephonyHelper;

/**
 * The operator one-tap sign-in, as AuthActivity calls it: it asks here for a token by login type
 * (see CommonUtils.getLoginType) and reports to the app's listener. Nothing in the app starts that
 * screen or sets the listener, so the app signs in by hand (UserLoginActivity).
 */
public class AuthnHelper {

	private static AuthnHelper instance;

	private Context mContext;
	/** The app's listener; nothing in the app gives one. */
	private TokenListener mTokenListener;

	public static synchronized AuthnHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AuthnHelper();
			instance.mContext = context.getApplicationContext();
		}
		return instance;
	}

	public TokenListener getmTokenListener() {
		return mTokenListener;
	}

	/**
	 * Asks for a token the login type's way and tells listener: "3" (WAP) through the two-step QA
	 * request; "4" (data SMS) by the SMS sign-in first, then the QA request with the token the SMS
	 * tied to the SIM; any other type ("5", user and password) through the plain access token
	 * request.
	 */
	public void getAccessTokenByType(final String appId, final String appKey, final String loginType,
			final TokenListener listener) {
		final String account = TelephonyHelper.getInstance(mContext).getLine1Number();
		final AccessTokenCallback callback = new AccessTokenCallback() {
			@Override
			public void onCallback(boolean success, String resultCode, String desc, String uniqueid,
					String accessToken, String expiresIn, String account) {
				if (success) {
					listener.onGetTokenComplete(
							AuthnResult.successResult(resultCode, accessToken, uniqueid, expiresIn, desc));
				} else {
					listener.onGetTokenComplete(AuthnResult.failureResult(resultCode, desc));
				}
			}
		};
		if ("3".equals(loginType)) {
			LoginManager.getAccessTokenByQA(mContext, appId, appKey, loginType, account,
					PhoneInfo.getInstance(mContext).getSubscriberId(), CommonUtils.generateUuid(), callback);
		} else if ("4".equals(loginType)) {
			LoginManager.freeLogin(mContext, new LoginCallback() {
				@Override
				public void onLoginResult(boolean success, String resultCode, String desc, String imsi) {
					if (success) {
						String token = AccountStore.getInstance().getValue(mContext, "KEY_IMSI" + imsi);
						LoginManager.getAccessTokenByQA(mContext, appId, appKey, loginType, account, imsi, token,
								callback);
					} else {
						listener.onGetTokenComplete(AuthnResult.failureResult(resultCode, desc));
					}
				}

				@Override
				public void onError(String message) {
					listener.onGetTokenComplete(AuthnResult.failureResult(null, message));
				}
			});
		} else {
			LoginManager.getAccessToken(mContext, appId, appKey, loginType, account, callback);
		}
	}
}
