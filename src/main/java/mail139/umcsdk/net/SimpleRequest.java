package mail139.umcsdk.net;

import network.http.core.request.RequestListener;

import org.json.JSONObject;

/**
 * A request to a given address that posts an empty JSON object.
 */
public class SimpleRequest extends JsonRequest {

	public SimpleRequest(String url, RequestListener listener) {
		super(url, listener);
	}

	@Override
	protected JSONObject getJson() {
		return new JSONObject();
	}
}
