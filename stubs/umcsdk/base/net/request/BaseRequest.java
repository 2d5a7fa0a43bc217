/*
 * Stand-in for the operator sign-in SDK's base request: a POST of a text body to the operator's
 * sign-in server, through the stand-in network layer (which reaches no server and gives no token).
 */
package umcsdk.base.net.request;

import java.nio.charset.StandardCharsets;

import network.http.core.request.Request;
import network.http.core.request.RequestListener;

public abstract class BaseRequest extends Request {

	protected BaseRequest(String url, RequestListener listener) {
		super(url, listener);
	}

	/**
	 * The text the request posts.
	 */
	protected abstract String getContent();

	@Override
	protected byte[] getBody() {
		return getContent().getBytes(StandardCharsets.UTF_8);
	}
}
