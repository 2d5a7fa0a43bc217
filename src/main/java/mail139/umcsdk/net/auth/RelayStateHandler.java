/*
 * Turns a finished request into a relay callback. The base handler parses the common fields first.
 * A success response then yields the relay state and capaids. Failure, or an exception while
 * reading them, sends false with null extras.
 */
package mail139.umcsdk.net.auth;

import network.http.core.request.Request;

public class RelayStateHandler extends BaseResponseHandler {

    /**
     * Implemented by callers that want the relay state and capaids from the response.
     */
    public interface RelayCallback {
        void onRelayResult(boolean success, String resultCode, String desc, String relayState, String capaids);
    }


    RelayCallback callback;
    public RelayStateHandler(RelayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(Request task) {
        super.onComplete(task);
        try {
            if (success) {
                String relayState = null;
                // Both extras are optional, so missing keys give null rather than the failure
                // path.
                if (response.has("relayState")) {
                    relayState = response.getString("relayState");
                }

                String capaids = null;
                if (response.has("capaids")) {
                    capaids = response.getString("capaids");
                }
                callback.onRelayResult(success, resultCode, description, relayState, capaids);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on failure or when parsing the success fields throws
        callback.onRelayResult(false, resultCode, description, null, null);
    }


}
