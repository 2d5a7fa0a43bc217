/*
 * Turns a finished auth request into one callback. The base handler parses the result code first.
 * On success, the unique id, access token and expiry are read, along with an optional account.
 * Otherwise, or if a required key is missing and getString throws, the callback gets false with
 * null token data.
 */
package mail139.umcsdk.net.auth;

import network.http.core.request.Request;

public class AccessTokenHandler extends BaseResponseHandler {

    AuthCallback callback;

    public AccessTokenHandler(AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(Request task) {
        super.onComplete(task);
        try {
            if (success) {
                String uniqueId = response.getString("uniqueid");
                String accessToken = response.getString("accesstoken");
                String expiresIn = response.getString("expiresin");
                String account = null; //填充账号信息
                // Account is optional, so its absence leaves null instead of throwing into the
                // failure path.
                if (response.has("account")) {
                    account = response.getString("account");
                }
                callback.onAuthResult(success, resultCode,description, uniqueId, accessToken, expiresIn, account);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on failure or when parsing the success fields throws
        callback.onAuthResult(false, resultCode, description, null, null, null,  null);
    }


}
