/*
 * Shows a chat picture at full size. When a "path" extra is given, that local file is shown at
 * once; otherwise the message is loaded by "messageid" (from the group table when "groupid" is
 * set), its small image or a placeholder is shown, and the large image download starts.
 * DownloadReceiver turns progress broadcasts for that message into progress-bar updates and swaps
 * in the original image when the rate reaches 100. onDestroy unregisters the receiver and stops a
 * download that has not finished.
 */
package hk.com.misalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;

import com.galriria.common.ui.DownloadProgressBar;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.db.GroupMessageDB;
import com.galriria.db.SingleMessageDB;
import com.galriria.entity.MessageEntity;
import com.galriria.entity.RecvImgFileContent;
import com.galriria.helper.ChatUtils;
import com.galriria.helper.DownloadManager;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * 用户大图预览界面
 */
public class PhotoShowActivity extends BaseActivity {
	private PhotoView photoView;
	private ImageView iv_compress;

	DownloadReceiver downloadReceiver;
	/**
	 * Becomes true once the original is on screen; it blocks further progress updates and decides
	 * whether onDestroy stops the download.
	 */
	boolean downloadComplete;
	DownloadProgressBar pb_download;
	/**
	 * Set only on the download path; while it is null the receiver ignores every broadcast.
	 */
	MessageEntity message = null;

	@Override
	public void initView() {
		setContentView(R.layout.activity_photoshow);

		photoView = (PhotoView) findViewById(R.id.iv_photo);
		pb_download = (DownloadProgressBar) findViewById(R.id.pb_download);
		iv_compress = (ImageView) findViewById(R.id.iv_compress);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		// 无本地路径时，显示小图，同时下载原图
		if (StringUtil.isEmpty(path)) {
			photoView.setVisibility(View.GONE);
			int messageid = intent.getIntExtra("messageid", -1);
			// A missing messageid (default -1) leaves nothing to show, so the screen closes.
			if (messageid < 0) {
				finish();
			} else {
				String groupid = intent.getStringExtra("groupid");
				message = null;
				if (StringUtil.isEmpty(groupid)) {
					message = SingleMessageDB.getMessageEntity(messageid);
				} else {
					message = GroupMessageDB.getMessageEntity(messageid);
				}
				if (message == null) {
					finish();
				} else {
					// The message content must be a RecvImgFileContent; its resid and fileName
					// give the small and original file paths.
					RecvImgFileContent recvImg = (RecvImgFileContent) message.content;
					String smallImgPath = ChatUtils.getSmallImgDownloadPath(
							recvImg.resid, recvImg.fileName);
					File file = new File(smallImgPath);
					if (file.exists()) {
						// 显示小图
						SaveCallApplication.getImageLoader().displayImage(
								"file://" + smallImgPath, iv_compress,
								SaveCallApplication.imageLoaderOptions);
					} else {
						// 显示默认图片
						iv_compress.setImageResource(R.drawable.chat_recving_picture);
					}

					downloadComplete = false;
					downloadReceiver = new DownloadReceiver();
					// The receiver is registered before the download starts so that early progress
					// broadcasts are not missed.
					IntentFilter filter = new IntentFilter(
							"im.wecall.phone.downloadchange");
					registerReceiver(downloadReceiver, filter);
					DownloadManager.getDownloadManager(true).downloadLargeImg(
							message);
				}
			}
		} else {
			iv_compress.setVisibility(View.GONE);
			downloadComplete = true;
			pb_download.setVisibility(View.GONE);
			// 显示原图
			SaveCallApplication.getImageLoader().displayImage("file://" + path, photoView,
					SaveCallApplication.imageLoaderOptions);
		}
	}

	@Override
	public void bindEvent() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver may already have been unregistered on completion, or never created on the
		// local-path branch.
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		// On the local-path branch downloadComplete is true, so no stop is requested.
		if (!downloadComplete) {
			DownloadManager.getDownloadManager(true)
					.stopDownloadLargeImg(message);
		}
	}

	/**
	 * 下载更新进度广播接收
	 */
	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (message != null) {
				int messageid = intent.getIntExtra("messageid", -1);
				// Broadcasts for other messages are ignored.
				if (messageid == message.id) {
					double rate = intent.getDoubleExtra("rate", 0);
					LogUtil.writeLog("onReceive rate:" + rate);
					// rate is treated as a percentage, so any value of 100 or more marks the
					// download complete.
					if (rate >= 100) {// 下载完成
						downloadComplete = true;

						// Unregistering here and clearing the field stops onDestroy from
						// unregistering the receiver a second time.
						unregisterReceiver(downloadReceiver);
						downloadReceiver = null;

						pb_download.setVisibility(View.GONE);// 隐藏下载进度条
						iv_compress.setVisibility(View.GONE);

						photoView.setVisibility(View.VISIBLE);
						// 显示大图
						RecvImgFileContent recvImg = (RecvImgFileContent) message.content;

						String path = ChatUtils.getOrginalImgDownloadPath(
								recvImg.resid, recvImg.fileName);
						SaveCallApplication.getImageLoader().displayImage(
								"file://" + path, photoView,
								SaveCallApplication.imageLoaderOptions);
					} else {
						// 显示进度
						if (!downloadComplete) {
							pb_download.setDownloadProgress(rate);
						}
					}
				}
			}
		}
	}// end class DownloadReceiver

}
