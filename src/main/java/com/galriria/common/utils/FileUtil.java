/*
 * Groups file helpers: recursive deletion, opening a file with a MIME type guessed from its
 * extension, resolving a Uri to a path, formatting sizes, and creating files and directories. The
 * self-update path works separately. downloadFile first clears the old savecall.apk through
 * deleteSaveCallFile. It then queues a new savecall.apk into the public Downloads directory
 * through DownloadManager and keeps the request id in ConfigService under updatedlid.
 * tryOpenUpgradeFile later hands that same file to openFile.
 */
package com.galriria.common.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.galriria.helper.ConfigService;

import hk.com.misalin.SaveCallApplication;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtil {

	/**
	 * Empties the folder through delAllFile, then deletes the folder itself. Any exception is
	 * printed and swallowed, so callers get no failure signal.
	 */
	public static void delFolder(String folderPath) {
		try {
			delAllFile(folderPath);
			String filePath = folderPath;
			filePath = filePath.toString();
			java.io.File myFilePath = new java.io.File(filePath);
			myFilePath.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when at least one subdirectory was found; a missing path, a plain file, or
	 * a folder holding only files all give false.
	 */
	private static boolean delAllFile(String path) {
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Avoids a doubled separator when path already ends with one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + File.separator + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + File.separator + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Returns false both for a missing file and for a failed delete.
	 */
	public static boolean deleteFile(String aFilePath) {
		File myFile = new File(aFilePath);
		if (myFile.exists()) {
			return myFile.delete();
		}

		return false;
	}

	public static final String SUFFIX_JPG = ".jpg";
	public static final String SUFFIX_PNG = ".png";
	public static final String SUFFIX_3GP = ".3gp";
	public static final String SUFFIX_APK = ".apk";

	public static final String MIMETYPE_IMAGE = "image/*";
	public static final String MIMETYPE_OTHER = "*/*";
	public static final String MIMETYPE_AUDIO = "audio/*";
	public static final String MIMETYPE_VIDEO = "video/*";
	public static final String MIMETYPE_APK = "application/vnd.android.package-archive";

	@SuppressLint("NewApi")
	public static boolean downloadFile(String url) {
		deleteSaveCallFile();
		DownloadManager downloadManager = (DownloadManager) SaveCallApplication.appContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		ConfigService configService = ConfigService.getConfigService();
		// An id above zero belongs to an earlier update request, which is cancelled before a new
		// one targets the same savecall.apk; -1 is the default when nothing has been saved.
		long removeId = configService.getLong("updatedlid", -1);
		LogUtil.writeLog("updatedlid:" + removeId);
		if (removeId > 0) {
			downloadManager.remove(removeId);
		}
		Uri resource = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(resource);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		// 设置文件类型
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// Takes the MIME type from the url's file extension through MimeTypeMap.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
				.getFileExtensionFromUrl(url));
		request.setMimeType(mimeString);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "savecall.apk");
		request.setTitle("小苹果电话升级");
		
		SaveCallApplication.registerUpdateReceiver();
		long id = downloadManager.enqueue(request);
		//保存id 
		configService.setLong("updatedlid", id);
		return false;
	}

	@SuppressLint("NewApi")
	public static boolean deleteSaveCallFile() {
		// This path matches the destination set in downloadFile, so it clears the previous update
		// package.
		File myFile = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS).toString() + "/savecall.apk");
		if (myFile.exists()) {
			System.out.println("文件存在，删 除");
			return myFile.delete();
		}
		return false;
	}
	
	@SuppressLint("NewApi")
	public static void tryOpenUpgradeFile() {
		File file = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS).toString() + "/savecall.apk");
		openFile(file, SaveCallApplication.appContext);
	}

	/**
	 * A null file is only logged. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the
	 * application context passed by tryOpenUpgradeFile, start the viewer.
	 */
	public static void openFile(File f, Context context) {
		if (f == null) {
			LogUtil.e("文件不存在");
		} else {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = getMIMEType(f);
			intent.setDataAndType(Uri.fromFile(f), type);
			context.startActivity(intent);
		}

	}

	public static String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		String end = "";
		if (fName.lastIndexOf(".") > 0) {
			end = fName.substring(fName.lastIndexOf(".") + 1,
					fName.length()).toLowerCase();
		}
		type = getMIMEType(end);
		return type;
	}

	public static String getMIMEType(String end) {
		String type = MIMETYPE_OTHER;

		if (StringUtil.isNotEmpty(end)) {
			if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf")
					|| end.equals("ogg") || end.equals("wav")) {
				type = MIMETYPE_AUDIO;
			} else if (end.equals("3gp") || end.equals("mp4")) {
				type = MIMETYPE_VIDEO;
			} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
					|| end.equals("jpeg") || end.equals("bmp")) {
				type = MIMETYPE_IMAGE;
			} else if (end.equals("apk")) {
				type = MIMETYPE_APK;
			} else {
				type = MIMETYPE_OTHER;
			}
		}
		return type;
	}

	/**
	 * 通过uri获取文件的绝对路径
	 */
	public static String getPath(Context context, Uri uri) {
		LogUtil.writeLog("uri.getScheme():" + uri.getScheme());
		// content Uris are resolved through the _data column; any query error is swallowed and the
		// method falls through to null.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = {"_data"};
			try {
				Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow("_data");
				// Only the first row is read, so an empty cursor yields null.
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} catch (Exception e) {
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			// file Uris carry the path directly; any other scheme gives null.
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 获取文件名
	 */
	public static String getFileName(String filePath) {
		int index = filePath.lastIndexOf(File.separator);
		// For "/sdcard/a/b.apk" this returns "b.apk"; with no separator the whole string comes
		// back.
		return index >= 0 ? filePath.substring(index + 1) : filePath;
	}

	/**
	 * 创建目录
	 */
	public static void createDir(String dir) {
		// Nothing is created when the SD card check fails. mkdir makes only the last path level,
		// so the parent must already exist.
		if (Tools.isCanUseSdCard()) {
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdir();
			}
		}
	}
	
	
	public static String formatFileSize(long fileS) {
    	DecimalFormat df = new DecimalFormat("#.00");
    	String fileSizeString;
        // The thresholds are powers of 1024: 1048576 is 1024², and 1073741824 is 1024³. For
        // example, 1536 gives "1.50K".
        if (fileS < 1024) { 
            fileSizeString = df.format((double) fileS) + "B"; 
        } else if (fileS < 1048576) { 
            fileSizeString = df.format((double) fileS / 1024) + "K"; 
        } else if (fileS < 1073741824) { 
            fileSizeString = df.format((double) fileS / 1048576) + "M"; 
        } else { 
            fileSizeString = df.format((double) fileS / 1073741824) + "G"; 
        } 
        // Whole values drop their two zero decimals: 2048 formats as "2.00K" and becomes "2K",
        // while 1536 stays "1.50K".
        if (fileSizeString.endsWith(".00B")) { 
            fileSizeString = fileSizeString.substring(0, fileSizeString 
                    .indexOf(".")) + "B"; 
        } else if (fileSizeString.endsWith(".00K")) { 
            fileSizeString = fileSizeString.substring(0, fileSizeString 
                    .indexOf(".")) + "K"; 
        } else if (fileSizeString.endsWith(".00M")) { 
            fileSizeString = fileSizeString.substring(0, fileSizeString 
                    .indexOf(".")) + "M"; 
        } else if (fileSizeString.endsWith(".00G")) { 
            fileSizeString = fileSizeString.substring(0, fileSizeString 
                    .indexOf(".")) + "G"; 
        } 
        return fileSizeString; 
    } 
	
	public static boolean createFileWhithoutFileNotExists(File file){
		boolean isSuccess = false;
		// An existing file counts as success and is left untouched.
		if(file.exists()){
			LogUtil.e("临时文件存在");
			isSuccess = true;
		} else if (Tools.isCanUseSdCard()) {
			File parentFile = file.getParentFile();
			if (!parentFile.exists() || parentFile.isDirectory()) {
				parentFile.mkdirs();
	        }  
			try {
				// createNewFile returns false if the file appeared in the meantime, and an
				// IOException also leaves the result false.
				isSuccess = file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				
			}
		}
		return isSuccess;
	}

}
