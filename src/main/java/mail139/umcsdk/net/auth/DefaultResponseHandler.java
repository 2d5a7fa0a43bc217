/*
 * Reports just the success flag, result code and description to an AuthClient.ResultListener once
 * the base handler has parsed the response.
 */
package mail139.umcsdk.net.auth;

import mail139.umcsdk.AuthClient;
import network.http.core.request.Request;

public class DefaultResponseHandler extends BaseResponseHandler {

    AuthClient.ResultListener listener;
    public DefaultResponseHandler(AuthClient.ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(Request task) {
        super.onComplete(task);
        listener.onResult(success, resultCode, description);
    }
}
