/*
 * Returns an image for a URL from a local file cache on external storage, falling back to an HTTP
 * download. GetBitmap derives the cache file name from sUrlMD5 plus the URL and decodes that file
 * if it exists. Otherwise it calls getBitmapFromNet and hands the result to saveBitmap2file, so
 * the next call finds the image on disk. All methods that touch files share the static
 * cacheFilePath directory.
 */
package com.galriria.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BitmapDownloadUtils {
	/**
	 * 缓存的路径
	 */
	private static String cacheFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/SaveCall/image/";

	/**
	 * 获取图片，优先读取本地缓存，没有缓存时从网络下载并缓存
	 *
	 * @param context
	 * @param sUrl
	 *            要下载的图片url,通过md5转换成32位的字符串作为缓存文件名
	 * @param sUrlMD5
	 *            与url拼接后用于计算缓存文件名
	 * @return
	 */
	public static Bitmap GetBitmap(final Context context, final String sUrl, final String sUrlMD5) {
		Bitmap bitmap = null;
		// 参数判断
		if (context == null) {
			LogUtil.e("context为空");
			return null;
		}
		if (TextUtils.isEmpty(sUrl)) {
			LogUtil.e("url为空");
			return null;
		}
		// 判断目录
		File file0 = new File(cacheFilePath);
		// Creates the cache directory before the lookup; saveBitmap2file repeats the same check on
		// its own.
		if (!file0.exists() || !file0.isDirectory()) {
			file0.mkdirs();
			LogUtil.i("创建图片缓存目录");
		}
		// 寻找缓存文件
		File fbitmap = new File(cacheFilePath + getFileName(sUrl, sUrlMD5));
		// An existing file is used without any download: if it cannot be decoded, the method
		// returns null and leaves the file in place, so the network is not tried.
		if (fbitmap.exists()) {
			LogUtil.i("已经存在缓存图片");
			bitmap = BitmapFactory.decodeFile(fbitmap.getAbsolutePath());
			if (bitmap == null) {
				LogUtil.e("bitmap在图片文件中缓存失败");
			}

		} else {
			LogUtil.i("不存在缓存图片");
			// Null here covers a failed request, a non-200 status or undecodable data;
			// saveBitmap2file then returns false without writing.
			bitmap = getBitmapFromNet(context, sUrl);
			// 网络下载失败或url错误时返回null，异常都在里面处理
			// 强制缓存一份
			if (sUrl.endsWith(".png")) {
				// The format follows the URL suffix and the check is case-sensitive: "a.png" is
				// saved as PNG and "a.jpeg" as JPEG, while "a.PNG" or "a.gif" are returned but
				// never written, so they are downloaded again on each call.
				saveBitmap2file(Bitmap.CompressFormat.PNG, bitmap, getFileName(sUrl, sUrlMD5));
			} else if (sUrl.endsWith(".jpg") || sUrl.endsWith(".jpeg")) {
				saveBitmap2file(Bitmap.CompressFormat.JPEG, bitmap, getFileName(sUrl, sUrlMD5));
			}

		}// else
		return bitmap;
	}

	/**
	 * 将bitmap保存到缓存目录
	 *
	 * @param format
	 * @param bmp
	 * @param sUrl
	 *            缓存文件名
	 * @return
	 */
	private static boolean saveBitmap2file(final Bitmap.CompressFormat format, final Bitmap bmp, final String sUrl) {
		boolean isSuccess = false;
		// 100 is the highest quality compress accepts; PNG output ignores the value.
		int quality = 100;
		// 下载失败时没有可保存的图片
		if (bmp == null) {
			return isSuccess;
		}
		OutputStream stream = null;
		try {
			LogUtil.i("保存bitmap到缓存目录");
			File file = new File(cacheFilePath + sUrl);
			File file0 = new File(cacheFilePath);
			LogUtil.i("文件：" + file.getAbsolutePath());
			LogUtil.i("目录：" + file0.getAbsolutePath());
			if (!file0.exists() || !file0.isDirectory()) {
				file0.mkdirs();
			}
			// If createNewFile throws IOException, control goes to the catch below and the method
			// returns false.
			if (!file.exists()) {
				file.createNewFile();
			}

			stream = new FileOutputStream(cacheFilePath + sUrl);
			// The result reports whether compress wrote the image; the stream is closed in finally
			// whether or not this succeeds.
			isSuccess = bmp.compress(format, quality, stream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LogUtil.e("保存bitmap发生了异常" + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e("保存bitmap发生了异常" + e.toString());
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return isSuccess;
	}

	/**
	 * 获得文件名
	 *
	 * @param sUrl
	 * @return
	 */
	private static String getFileName(final String sUrl, final String sUrlMD5) {

		return Md5Util.toMd5(new StringBuilder(String.valueOf(sUrlMD5)).append(sUrl).toString());
	}

	/**
	 * 从网络上获取图片
	 *
	 * @param sUrl
	 * @return
	 */
	public static Bitmap getBitmapFromNet(final Context context, final String sUrl) {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(sUrl);
		HttpResponse response;
		LogUtil.i("正在下载Bitmap");
		try {
			response = client.execute(get);
			// Only status 200 is decoded; any other status falls through to the null return, and
			// any exception from the request or decode is caught and logged.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				return BitmapFactory.decodeStream(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("正在下载Bitmap发生异常");
		}
		return null;
	}

}
