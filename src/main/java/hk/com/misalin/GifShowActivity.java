/*
 * Shows a GIF, either from a file path passed in the intent or from a chat message looked up by
 * its id. In the message case it shows the small thumbnail or a placeholder and starts a download
 * of the large image. DownloadReceiver then moves the progress bar and swaps in the original GIF
 * once the reported rate reaches 100. downloadComplete records whether the animation has been
 * loaded, which gates pausing and restarting in onStop and onStart and cancelling the download in
 * onDestroy.
 */
package hk.com.misalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.galriria.common.ui.DownloadProgressBar;
import com.galriria.common.ui.GifView;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.db.GroupMessageDB;
import com.galriria.db.SingleMessageDB;
import com.galriria.entity.MessageEntity;
import com.galriria.entity.RecvImgFileContent;
import com.galriria.helper.ChatUtils;
import com.galriria.helper.DownloadManager;

import java.io.File;

public class GifShowActivity extends BaseActivity {

	private GifView gifView;
	DownloadProgressBar pb_download;
	boolean downloadComplete;
	
	MessageEntity message=null;
	DownloadReceiver downloadReceiver;
	@Override
	public void initView() {
		LogUtil.writeLog("GifShowActivity initView");
		setContentView(R.layout.activity_gifshow);
		gifView = (GifView) findViewById(R.id.view_gif);
		pb_download = (DownloadProgressBar)findViewById(R.id.pb_download);
		
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		if(downloadComplete)
		{
			gifView.restartGifAnimation();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(downloadComplete)
		{
			gifView.pauseGifAnimation();
		}
	}
	
	@Override
	public void initData() {
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		if(StringUtil.isEmpty(path))
		{
			int messageid=intent.getIntExtra("messageid", -1);
			// A missing id defaults to -1, so the screen closes when neither a path nor a message
			// id is given.
			if(messageid<0)
			{
				finish();
				return;
			}
			String groupid=intent.getStringExtra("groupid");
			
			
			message=null;
			// An empty group id selects the single-chat message table, any other value the group
			// table.
			if(StringUtil.isEmpty(groupid))
			{
				message =SingleMessageDB.getMessageEntity(messageid);
			}
			else
			{
				message =GroupMessageDB.getMessageEntity(messageid);
			}
			if(message==null)
			{
				finish();
				return;
			}
			// The cast assumes the message content is a received image file.
			RecvImgFileContent recvImg=(RecvImgFileContent)message.content;
			String smallImgPath = ChatUtils.getSmallImgDownloadPath(recvImg.resid,recvImg.fileName);
			File file=new File(smallImgPath);
			if(file.exists())
			{
				SaveCallApplication.getImageLoader().displayImage("file://" + smallImgPath, gifView, SaveCallApplication.imageLoaderOptions);
			}
			else
			{
				gifView.setImageResource(R.drawable.chat_recving_picture);
			}
			downloadComplete=false;
			DownloadManager.getDownloadManager(true).downloadLargeImg(message);
		}
		else
		{
			downloadComplete=true;
			pb_download.setVisibility(View.GONE);
			try {
				gifView.setGifImage(path);
				gifView.setLoopAnimation();
			} catch (Exception e) {
				LogUtil.writeLog("e:"+e.getMessage());
			}
		}
		// Registered on both paths; when a path was given, message stays null and the receiver
		// ignores every broadcast.
		downloadReceiver=new DownloadReceiver();
		IntentFilter filter = new IntentFilter("im.wecall.phone.downloadchange");
		registerReceiver(downloadReceiver, filter);
	}

	@Override
	public void bindEvent() {}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver may already be gone, since it unregisters itself when the download
		// finishes.
		if(downloadReceiver!=null)
		{
			unregisterReceiver(downloadReceiver);
			downloadReceiver=null;
		}
		// Cancels the large-image download only while it is still unfinished.
		if(!downloadComplete)
		{
			DownloadManager.getDownloadManager(true).stopDownloadLargeImg(message);
		}
		gifView.destroy();
	};
	
	private class DownloadReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(message!=null)
			{
				int messageid=intent.getIntExtra("messageid", -1);
				// Progress broadcasts share one action, so only those for this message's id are
				// handled.
				if(messageid==message.id)
				{
					double rate =intent.getDoubleExtra("rate", 0);
					// Rate is a percentage; e.g. 99.5 only moves the bar, while 100 or more loads
					// the original GIF.
					if(rate>=100.00)
					{
						downloadComplete=true;
						// Unregisters itself and clears the field so onDestroy does not unregister
						// it a second time.
						unregisterReceiver(downloadReceiver);
						downloadReceiver=null;
						
						pb_download.setVisibility(View.GONE);
						
						RecvImgFileContent recvImg=(RecvImgFileContent)message.content;
						String path = ChatUtils.getOrginalImgDownloadPath(recvImg.resid,recvImg.fileName);
						try {
							gifView.setGifImage(path);
							gifView.setLoopAnimation();
						} catch (Exception e) {
							LogUtil.writeLog("e:"+e.getMessage());
						}
					}
					else
					{
						pb_download.setDownloadProgress(rate);
					}
				}
			}
		}
	}
}
