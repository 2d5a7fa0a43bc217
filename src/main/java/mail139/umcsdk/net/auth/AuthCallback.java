/*
 * Receives one authentication outcome; AccessTokenHandler passes null token fields whenever
 * success is false.
 */
package mail139.umcsdk.net.auth;

public abstract class AuthCallback {

    public abstract void onAuthResult(boolean success, String resultCode, String desc, String uniqueid, String accessToken, String expiresin, String account);

}
