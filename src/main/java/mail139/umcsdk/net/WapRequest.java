package mail139.umcsdk.net;

import network.http.core.request.RequestListener;

/**
 * The LoginRequest of login type "3" (WAP access), sent to the WAP sign-in interface.
 */
public class WapRequest extends LoginRequest {

	/** The interface on the operator's sign-in server. */
	private static final String URL = "wapLogin";

	public WapRequest(String appId, String appKey, String loginType, String account, String uid, String uniqueid,
			String token, String apis, String appPackage, String appKeyMD5, RequestListener listener) {
		super(URL, appId, appKey, loginType, account, uid, uniqueid, token, apis, appPackage, appKeyMD5, listener);
	}
}
