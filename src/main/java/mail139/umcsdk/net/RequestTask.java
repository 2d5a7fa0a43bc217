package mail139.umcsdk.net;

import mail139.umcsdk.util.UmcLogger;
import umcsdk.base.net.request.BaseRequest;

/**
 * Runs one request on the calling thread; its listener hears when it completed.
 */
public class RequestTask {

	private BaseRequest request;

	public RequestTask(BaseRequest request) {
		this.request = request;
	}

	public void execute() {
		UmcLogger.logDebug("RequestTask", "send " + request.getUrl());
		try {
			request.send();
		} catch (RuntimeException e) {
			UmcLogger.logError("RequestTask", "request failed: " + e);
		}
	}
}
