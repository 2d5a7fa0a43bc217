package com.galriria.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import com.galriria.common.utils.FileUtil;
import com.galriria.common.utils.LogUtil;

import hk.com.misalin.SaveCallApplication;

/**
 * Process-wide singleton holding at most one recorder and one player; every play call stops the
 * previous player first.
 */
public class MediaHelper {

	private static MediaHelper instance;
	private MediaRecorder mediaRecorder;
	private Context context;
	private String recordPath;
	private MediaPlayer mPlayer = null;

	private MediaHelper() {
		this.context = SaveCallApplication.appContext;
	}

	public static MediaHelper getInstance() {
		if (instance == null) {
			instance = new MediaHelper();
		}
		return instance;
	}

	/**
	 * 开始录音
	 * 
	 * @param path
	 */
	public boolean startRecord(String path) {
		// Kept so cancelRecord can delete the file this recording wrote.
		recordPath = path;
		// Removes any old file at this path so the recording starts from an empty file.
		FileUtil.deleteFile(path);
		mediaRecorder = new MediaRecorder();
		mediaRecorder.reset();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder
				.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 输出格式
		mediaRecorder
				.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(path);
		try {
			LogUtil.writeLog("预备录音");
			mediaRecorder.prepare();
		} catch (Exception e) {
			LogUtil.writeLog("mediaRecorder.prepare():"+e.getMessage());
			mediaRecorder.release();
			mediaRecorder = null;
			// Only a prepare failure returns false; an exception from start propagates to the
			// caller.
			return false;
		}
		LogUtil.writeLog("开始录音");
		mediaRecorder.start();
		LogUtil.writeLog("开始录音....");
		return true;
	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {
		// Null-guarded and nulled after release, so repeated stop calls do nothing.
		if (mediaRecorder != null) {
			LogUtil.writeLog("停止录音");
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	public void cancelRecord() {
		// Stop first so the recorder releases the file before it is deleted.
		stopRecord();
		FileUtil.deleteFile(recordPath);
	}

	/**
	 * 默认播放方式，硬件播放器播放
	 * 
	 * @param path
	 */
	public void playMedia(String path,
			MediaPlayer.OnCompletionListener onCompletionListener) {
		try {
			// Releases any current player so two never play at once. All failures in this method
			// are swallowed.
			stopPlay();
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
			// Registered after start, so a source that completes at once may finish before the
			// listener is attached.
			mPlayer.setOnCompletionListener(onCompletionListener);
		} catch (Exception e) {
		}
	}

	/**
	 * 通过资源id获取流
	 * 
	 * @param id
	 */
	public void playMedia(int id) {
		try {
			stopPlay();
			mPlayer = MediaPlayer.create(context, id);
			if (mPlayer == null) {
				return;
			}
			mPlayer.start();
			setMediaPlayerListener();
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * 播放
	 * 
	 * @param uri
	 */
	public void playMedia(Uri uri) {
		try {
			stopPlay();
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(context, uri);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
		}
	}

	public void stopPlay() {
		try {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
		}
	}

	private void setMediaPlayerListener() {
		if (mPlayer != null) {
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					LogUtil.writeLog("播放完成");
				}
			});

			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int arg1,
						int arg2) {
					// 释放当前播放的
					try {
						mPlayer.release();
					} catch (Exception e) {
					}
					// Returning false makes MediaPlayer also call the OnCompletionListener.
					return false;
				}
			});
		}
	}
	
	/**
	 * Returns milliseconds. The player is always released here, even when prepare throws.
	 */
	public int getDurationByPath(String audioPath) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(audioPath);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int duration = mediaPlayer.getDuration();
		mediaPlayer.reset();
		mediaPlayer.release();
		return duration;
	}
}
