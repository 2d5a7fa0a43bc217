package hk.com.misalin;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpCookie;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's speaker and microphone, which Robolectric's MediaPlayer and MediaRecorder lack: the
 * player knows no media and the recorder writes nothing. Registered for every run in
 * robolectric.properties.
 */
public class Audio {

	/** Plays the app's own sounds (R.raw) and the files on the phone, each for a second; a missing file doesn't open. */
	@Implements(MediaPlayer.class)
	public static class Speaker extends ShadowMediaPlayer {
		@Implementation
		@Override
		protected void setDataSource(String path) throws IOException {
			String appSound = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
			if (!path.startsWith(appSound) && !new File(path).isFile()) {
				throw new FileNotFoundException(path);
			}
			addMediaInfo(DataSource.toDataSource(path), new MediaInfo(1000, 0));
			super.setDataSource(path);
		}

		/** Plays the phone's own sounds too (its ringtone: a settings URI). */
		@Implementation
		@Override
		protected void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies)
				throws IOException {
			if ("settings".equals(uri.getAuthority())) {
				addMediaInfo(DataSource.toDataSource(context, uri, headers, cookies), new MediaInfo(1000, 0));
			}
			super.setDataSource(context, uri, headers, cookies);
		}
	}

	/** Leaves a second of AMR-NB audio (50 frames of 20 ms at 4.75 kbit/s) where the app records, when it stops. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			super.stop();
			byte[] amr = new byte[6 + 50 * 13];
			System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
			for (int i = 6; i < amr.length; i += 13) {
				amr[i] = 0x04; // frame header: mode 0, quality bit set
			}
			try {
				Files.write(Paths.get(getOutputPath()), amr);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
