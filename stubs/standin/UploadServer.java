// Part of the server stand-in (StandInServer): the chat upload web socket on port 8060.
package standin;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Part of the server stand-in (see StandInServer): the chat file upload socket
 * ws://upload.example:8060/FileBreakPointsUpload that UploadManager talks to. The client opens
 * with a JSON text (UserID, SessionKey, SourceID, FileSize, FileName, FileType,
 * RecverInternalNumber); the answer {"Code":0x70000001,"SourceID","Position","PartSize"} asks
 * for the bytes from Position on, which come as binary frames; once FileSize bytes are in,
 * {"Code":0,"SourceID","Position"} says the file is stored. A file already complete is answered
 * with Code 0 at once; a bad session with Code 0x20000001.
 */
final class UploadServer extends WebSocketServer {
	static final int NEED_DATA = 0x70000001;
	static final int PART_SIZE = 16384;
	/** Counted down once the socket listens. */
	final CountDownLatch started = new CountDownLatch(1);

	UploadServer(InetSocketAddress address) {
		super(address);
		setReuseAddr(true);
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		if (!"/FileBreakPointsUpload".equals(handshake.getResourceDescriptor())) {
			conn.close(1008, "unknown path");
		}
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		Map<String, String> req = Json.parse(message);
		String sourceId = req.get("SourceID");
		synchronized (StandInServer.LOCK) {
			if (StandInServer.session(req.get("UserID"), req.get("SessionKey")) == null || sourceId == null
					|| sourceId.isEmpty()) {
				conn.send(Json.object("Code", StandInServer.AUTH_ERROR, "SourceID", String.valueOf(sourceId), "Position", 0));
				return;
			}
			StandInServer.StoredFile file = StandInServer.files.get(sourceId);
			if (file == null) {
				file = new StandInServer.StoredFile(Long.parseLong(req.get("FileSize")));
				StandInServer.files.put(sourceId, file);
			}
			conn.setAttachment(sourceId);
			answer(conn, sourceId, file);
		}
	}

	@Override
	public void onMessage(WebSocket conn, ByteBuffer bytes) {
		String sourceId = conn.getAttachment();
		synchronized (StandInServer.LOCK) {
			StandInServer.StoredFile file = sourceId == null ? null : StandInServer.files.get(sourceId);
			if (file == null || file.complete()) {
				return;
			}
			byte[] data = new byte[bytes.remaining()];
			bytes.get(data);
			file.data.write(data, 0, data.length);
			if (file.complete()) {
				answer(conn, sourceId, file);
			}
		}
	}

	private static void answer(WebSocket conn, String sourceId, StandInServer.StoredFile file) {
		if (file.complete()) {
			conn.send(Json.object("Code", 0, "SourceID", sourceId, "Position", file.data.size()));
		} else {
			conn.send(Json.object("Code", NEED_DATA, "SourceID", sourceId, "Position", file.data.size(),
					"PartSize", PART_SIZE));
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		StandInServer.log("upload socket: " + ex);
	}

	@Override
	public void onStart() {
		started.countDown();
	}
}
