package mail139.umcsdk;

/**
 * The operator sign-in client: what its requests report back.
 */
public class AuthClient {

	/**
	 * Told the outcome of a request: success, the server's result code and its description.
	 */
	public interface ResultListener {
		void onResult(boolean success, String resultCode, String description);
	}
}
