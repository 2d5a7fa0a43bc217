/*
 * Stand-in for the operator sign-in SDK's network layer: told when a request has completed.
 */
package network.http.core.request;

public interface RequestListener {

	void onComplete(Request request);
}
