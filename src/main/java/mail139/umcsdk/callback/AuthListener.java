package mail139.umcsdk.callback;

import mail139.umcsdk.AuthClient;

/**
 * Told the outcome of a token request (LoginManager.requestToken).
 */
public interface AuthListener extends AuthClient.ResultListener {
}
