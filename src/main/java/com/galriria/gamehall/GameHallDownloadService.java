package com.galriria.gamehall;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.galriria.common.utils.DownloadFileTools;
import com.galriria.common.utils.FileUtil;
import com.galriria.common.utils.LogUtil;
import com.galriria.helper.StaticConfig;
import com.galriria.service.SaveCallService;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the games that GameHallInformationActivity asks for. It is started with the extras of
 * DownloadFileTools.getFileStateBundle (the game's ID, name, package and download address) and
 * downloads the way DownloadFileTools reads the state back: into StaticConfig.DOWNLOAD_PATH as
 * getTempFileName(url), continued from where it stopped, renamed to getFinishFileName(url) when
 * complete, and listed in SaveCallService.downloadList while it runs. Every change is broadcast
 * with the StaticConfig.ACTION_DOWNLOAD_* actions that AppStateReceiver listens to; a finished
 * game is handed to the installer. The service stops itself when no download is left.
 */
public class GameHallDownloadService extends Service {

	private ExecutorService downloadThreadPool;
	private Handler handler;
	/** Downloads of this service still running. */
	private int running = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		downloadThreadPool = Executors.newFixedThreadPool(3);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || intent.getExtras() == null) {
			stopIfIdle();
			return START_NOT_STICKY;
		}
		Bundle data = DownloadFileTools.getFileStateBundle(
				intent.getIntExtra(SaveCallService.EXTRA_DOWNLOAD_FILE_FILE_ID, 0),
				intent.getStringExtra(SaveCallService.EXTRA_DOWNLOAD_FILE_URL),
				intent.getStringExtra(SaveCallService.EXTRA_DOWNLOAD_FILE_FILE_NAME),
				intent.getStringExtra(SaveCallService.EXTRA_DOWNLOAD_FILE_PACKAGE_NAME));
		int fileID = data.getInt(SaveCallService.EXTRA_DOWNLOAD_FILE_FILE_ID);
		if (SaveCallService.downloadList.get(fileID) != null) {
			LogUtil.e("任务已经在下载列表中");
		} else {
			DownloadTask task = new DownloadTask(data);
			// Listed before it runs, so a second tap or a state check sees it downloading at once.
			SaveCallService.downloadList.put(fileID, task);
			running++;
			downloadThreadPool.execute(task);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		downloadThreadPool.shutdownNow();
	}

	private void stopIfIdle() {
		if (running == 0) {
			stopSelf();
		}
	}

	/**
	 * Broadcasts a state change from the main thread; a finished or failed download also leaves
	 * SaveCallService.downloadList there first, so receivers read the new state.
	 */
	private void post(final Bundle data, final String action, final boolean ended) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ended) {
					SaveCallService.downloadList.remove(data.getInt(SaveCallService.EXTRA_DOWNLOAD_FILE_FILE_ID));
					running--;
				}
				DownloadFileTools.sendFileStateBroadCast(data, action, GameHallDownloadService.this);
				if (StaticConfig.ACTION_DOWNLOAD_FINISH.equals(action)) {
					DownloadFileTools.setupApps(GameHallDownloadService.this,
							data.getString(SaveCallService.EXTRA_DOWNLOAD_FILE_URL));
				}
				if (ended) {
					stopIfIdle();
				}
			}
		});
	}

	private class DownloadTask implements Runnable {
		private final Bundle data;

		DownloadTask(Bundle data) {
			this.data = data;
		}

		@Override
		public void run() {
			String url = data.getString(SaveCallService.EXTRA_DOWNLOAD_FILE_URL);
			post(data, StaticConfig.ACTION_DOWNLOAD_START_DOWNLOAD, false);
			File tempFile = new File(StaticConfig.DOWNLOAD_PATH + "/" + DownloadFileTools.getTempFileName(url));
			HttpURLConnection connection = null;
			try {
				if (!FileUtil.createFileWhithoutFileNotExists(tempFile)) {
					throw new Exception("cannot create " + tempFile);
				}
				long downloaded = tempFile.length();
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				// Goes on from the length already downloaded
				connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
				int code = connection.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					// The server sends the whole file, so the part already there is dropped.
					downloaded = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new Exception("HTTP " + code);
				}
				long total = downloaded + connection.getContentLength();
				RandomAccessFile out = new RandomAccessFile(tempFile, "rw");
				InputStream in = connection.getInputStream();
				try {
					out.setLength(downloaded);
					out.seek(downloaded);
					byte[] buffer = new byte[64 * 1024];
					int lastPercent = -1;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						downloaded += len;
						int percent = total > 0 ? (int) (downloaded * 100 / total) : -1;
						if (percent > lastPercent) {
							lastPercent = percent;
							post(data, StaticConfig.ACTION_DOWNLOAD_DOWNLOADING, false);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (connection.getContentLength() >= 0 && downloaded != total) {
					throw new Exception("incomplete: " + downloaded + "/" + total);
				}
				if (!tempFile.renameTo(DownloadFileTools.getFinishFile(url))) {
					throw new Exception("cannot rename " + tempFile);
				}
				LogUtil.i("下载完成：" + url);
				post(data, StaticConfig.ACTION_DOWNLOAD_FINISH, true);
			} catch (Exception e) {
				LogUtil.e("下载失败：" + url + " " + e);
				// The part already downloaded stays, so the game shows as paused and can go on.
				post(data, StaticConfig.ACTION_DOWNLOAD_PUASE_DOWNLOAD, true);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}
}
