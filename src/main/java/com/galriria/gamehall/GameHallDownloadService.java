package com.galriria.gamehall;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The game hall's download service, which SaveCallApplication stops when the app exits. The
 * game hall's downloads themselves run in SaveCallService (DownloadFileTools.getFileDownloadIntent).
 */
public class GameHallDownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
