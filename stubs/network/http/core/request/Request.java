/*
 * Stand-in for the operator sign-in SDK's network layer: one request to the operator's sign-in
 * server. That server is a sign-in service no one can reach from here: sending a request builds
 * its body and completes at once with no answer (no body), so no token ever comes back.
 */
package network.http.core.request;

public abstract class Request {

	private final String url;
	private final RequestListener listener;

	protected Request(String url, RequestListener listener) {
		this.url = url;
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The body the request sends.
	 */
	protected abstract byte[] getBody();

	/**
	 * Sends the request on the calling thread and tells the listener it completed, also when its
	 * body could not be built (that exception is then thrown on).
	 */
	public void send() {
		try {
			getBody();
		} finally {
			if (listener != null) {
				listener.onComplete(this);
			}
		}
	}

	/**
	 * The body of the answer: null, as none comes.
	 */
	public byte[] getResponseBody() {
		return null;
	}
}
