package com.galriria.entity;

import android.os.Environment;

/**
 * Folders on the external storage where the chat keeps downloaded images and voices, recorded
 * voices and camera pictures. Every path ends with "/" so a file name can be appended.
 */
public class ChatContants {

	private static final String DIR_CHAT = Environment.getExternalStorageDirectory() + "/ZLTPlat/chat/";

	/** 下载的图片 */
	public static final String DIR_IMGDL = DIR_CHAT + "imgdl/";

	/** 下载的语音 */
	public static final String DIR_VOICEDL = DIR_CHAT + "voicedl/";

	/** 录制的语音 */
	public static final String DIR_RECORD_VOICE = DIR_CHAT + "record/";

	/** 拍摄的照片 */
	public static final String DIR_CAMERA_PICTURE = DIR_CHAT + "camera/";
}
