/*
 * Parses the result fields shared by every auth response into state that subclasses read right
 * after calling super.onComplete.
 */
package mail139.umcsdk.net.auth;

import mail139.umcsdk.net.JsonRequest;
import network.http.core.request.Request;
import network.http.core.request.RequestListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the common result fields from a request's JSON response.
 */
public class BaseResponseHandler implements RequestListener {
    protected String description = "";
    protected String resultCode;
    protected String expandParams;
    protected boolean success;

    JSONObject response;
    @Override
    public void onComplete(Request request) {
        // The cast requires each request given to this listener to be a JsonRequest; any other
        // type throws ClassCastException.
        response = ((JsonRequest) request).getResponseJson();

        try {
            // With a null response no field is assigned, so success keeps its current value, which
            // is false on a new handler.
            if (response != null) {
                resultCode = response.getString("resultcode");
                // Only the exact code "000" counts as success; for example "001" or a null code
                // gives false.
                success = "000".equals(resultCode);
                if (response.has("desc")) {
                    description = response.getString("desc");
                } else {
                    description = "";
                }
               // Unlike desc, an absent expandparams does not reset the field.
               if ( response.has("expandparams") ) {
                   expandParams = response.getString("expandparams");
               }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
