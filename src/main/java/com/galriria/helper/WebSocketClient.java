package com.galriria.helper;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

import org.java_websocket.handshake.ServerHandshake;

/**
 * Web socket client of the chat file upload: connects to the given address and passes the
 * connection's events to its Listener. The web socket protocol itself is done by the
 * Java-WebSocket library.
 */
public class WebSocketClient {

	/**
	 * Events of one connection, called on the client's own thread.
	 */
	public interface Listener {
		public void onConnect();

		public void onMessage(String message);

		public void onMessage(byte[] data);

		public void onDisconnect(int code, String reason);

		public void onError(Exception error);
	}

	private final Listener mListener;
	private final org.java_websocket.client.WebSocketClient mClient;

	/**
	 * @param extraHeaders headers added to the opening request, may be null
	 */
	public WebSocketClient(URI uri, Listener listener, Map<String, String> extraHeaders) {
		mListener = listener;
		mClient = new org.java_websocket.client.WebSocketClient(uri, extraHeaders) {

			@Override
			public void onOpen(ServerHandshake handshake) {
				mListener.onConnect();
			}

			@Override
			public void onMessage(String message) {
				mListener.onMessage(message);
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				mListener.onMessage(data);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				mListener.onDisconnect(code, reason);
			}

			@Override
			public void onError(Exception ex) {
				mListener.onError(ex);
			}
		};
	}

	/** Connects in the background; onConnect or onError tells how it went. */
	public void connect() {
		mClient.connect();
	}

	public void disconnect() {
		mClient.close();
	}

	public void send(String data) {
		mClient.send(data);
	}

	public void send(byte[] data) {
		mClient.send(data);
	}
}
