/*
 * Renders game entries, each with a title, an icon, an introduction and a button whose label
 * follows the entry's stored app state. Tapping the row opens GameHallInformationActivity with the
 * entry's app ID. Tapping the button first re-checks the state with
 * DownloadFileTools.checkAppState against SaveCallService.downloadList and stores it on the entry.
 * It then opens the downloaded file, records and launches the installed app, or asks
 * SaveCallService to download. The button label changes only on the next getView, not on the click
 * itself.
 */
package com.galriria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriria.common.utils.ApkUtils;
import com.galriria.common.utils.DownloadFileTools;
import com.galriria.common.utils.FileUtil;
import com.galriria.common.utils.GameHallUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.gamehall.GameHallInformationActivity;
import com.galriria.gamehall.GameHallItemBean;
import com.galriria.helper.StaticConfig;
import com.galriria.service.SaveCallService;

import hk.com.misalin.GameHallActivity;
import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class GameHallListAdapter extends BaseAdapter {
	private Context context;
	private List<GameHallItemBean> mlist;

	public GameHallListAdapter(List<GameHallItemBean> list,Context context) {
		this.context = context;
		mlist = list;
	}
	

	@Override
	public int getCount() {
		// The list must be non-null; there is no empty fallback here.
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holds the holder of the row bound most recently; each getView overwrites it, so it is
	 * meaningful only within that call.
	 */
	private ViewHolder viewHolder;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.gamehall_item, null);
			viewHolder=new ViewHolder();
			viewHolder.icon=(ImageView) convertView.findViewById(R.id.icon);
			viewHolder.name=(TextView) convertView.findViewById(R.id.name);
			viewHolder.desc=(TextView) convertView.findViewById(R.id.desc);
			viewHolder.line = convertView.findViewById(R.id.line);
			viewHolder.bottom_line = convertView.findViewById(R.id.bottom_line);
			viewHolder.download_or_setup=(Button) convertView.findViewById(R.id.download_or_setup);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Only the first row shows the top line; setting GONE on other rows undoes it on recycled
		// rows.
		if(position==0){
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		else{
			viewHolder.line.setVisibility(View.GONE);
		}		
		viewHolder.name.setText(mlist.get(position).getTitle());
		SaveCallApplication.getImageLoader().displayImage(
				mlist.get(position).getIcon()
				,viewHolder.icon,StaticConfig.universal_imageloader_options_OpenAllCacheAndRadius);
		// The label comes from the state stored on the entry. A value not listed falls to default
		// and leaves the label the recycled button last had.
		switch (mlist.get(position).getAppState()) {
		case 131073://已安装
			viewHolder.download_or_setup.setText("打开");
			break;
		case 131074://下载中
			viewHolder.download_or_setup.setText("下载中");
			break;
		case 131075://已下载完成
			viewHolder.download_or_setup.setText("安装");
			break;
		case 131076://可断点续传态
			viewHolder.download_or_setup.setText("继续");
			break;
		case 131077://未下载
			viewHolder.download_or_setup.setText("下载");
			break;
		default:
			break;
		}
		// Both listeners are replaced on every bind so a recycled row acts on its current entry.
		convertView.setOnClickListener(new IntentToAppInfoOnclickListener(mlist.get(position).getAppID()));
		viewHolder.desc.setText(mlist.get(position).getIntroduction());
		viewHolder.download_or_setup.setOnClickListener(new myClickListener(position,viewHolder.download_or_setup));
		return convertView;
	}


	/**
	 * Captures the app ID when the row is bound, so the detail screen gets the ID of the entry
	 * shown at that time.
	 */
	class IntentToAppInfoOnclickListener implements android.view.View.OnClickListener{

		private int appID;
		public IntentToAppInfoOnclickListener(int appID) {
			this.appID = appID;
		}
		@Override
		public void onClick(View v) {
			context.startActivity(new Intent(context,GameHallInformationActivity.class).putExtra("extra_appid", appID));			
		}		
	}
	
	
	
	class ViewHolder{
		ImageView icon;//图标
		TextView name;//名称
		TextView desc;//对应图标的说明
		Button download_or_setup;//下载或者安装按钮
		View line;//每个listview的最上面的那条线
		View bottom_line;//底部的那条细的分割线
	}
	/**
	 * onClick reads the entry from mlist when tapped, so the stored position must still be valid
	 * in the list at that moment.
	 */
	class myClickListener implements View.OnClickListener{
		int position;
		Button download_or_setup;
		/**
		 * @param position 点击事件作用的数组位置
		 * @param download_or_setup 被点击的Button
		 */
		public myClickListener(int position,Button download_or_setup) {
			this.position=position;
			this.download_or_setup=download_or_setup;
		}
		@Override
		public void onClick(View v) {
			LogUtil.i("点击事件"+mlist.get(position).getAppState());
			final int appID=mlist.get(position).getAppID();
			LogUtil.i("appID"+appID);
			final String title=mlist.get(position).getTitle();
			final String packageName=mlist.get(position).getPackageName();
			final String url = mlist.get(position).getDownUrl();
			// The intent is built before the state check but sent only for the two states that
			// start a download.
			Intent intent=new Intent(context, SaveCallService.class);
			intent.setAction("com.galriria.ui.download_file");
			intent.putExtra("com.galriria.ui.download_file.fileID", appID);
			intent.putExtra("com.galriria.ui.download_file.name", title);
			intent.putExtra("com.galriria.ui.download_file.packageName", packageName);
			intent.putExtra("com.galriria.ui.download_file.url", url);
			// The new state is written back to the entry before the switch, so the next getView
			// shows it. For example, an entry stored as 131077 that checkAppState now reports as
			// 131075 opens the finished file instead of starting a download.
			mlist.get(position).setAppState(DownloadFileTools.checkAppState
					(SaveCallService.downloadList,packageName, appID,url,context));
			switch (mlist.get(position).getAppState()) {
			case 131075://已下载完成
				FileUtil.openFile(DownloadFileTools.getFinishFile(url),context);
				LogUtil.i("这个应用已经下载完成");
				break;
			case 131073://已安装
				// The shared database on GameHallActivity is created on first use here. The entry
				// is saved only when GameHallUtils does not already find it in the table.
				if(GameHallActivity.finalDb==null){
					GameHallActivity.finalDb=FinalDb.create(context, "gamehall.db");
				}
				if(!GameHallUtils.isAlreadyExistIntTable(context,mlist.get(position))){
					GameHallActivity.finalDb.save(mlist.get(position));
				}
				ApkUtils.startApp(context,DownloadFileTools.getFileStateBundle(appID, url, title, packageName));
				LogUtil.i("已经安装");
				break;
			// Both states send the download intent with command 0; 131074 is not handled here, so
			// a tap in that state does nothing.
			case 131076://可断点续传态
			case 131077://未下载
				LogUtil.i("这个应用尚未下载，或者已经暂停");
				intent.putExtra("com.galriria.ui.download_file.command", 0);				
				context.startService(intent);
				break;
			default:
				break;
			}
		}
	}
}
