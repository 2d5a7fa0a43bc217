/*
 * Renders each ListAppBean as a row and turns its action button into download, install or launch
 * depending on the bean's state code. It reads from the list passed to the constructor, the same
 * list SearchActivity appends pages to, so notifyDataSetChanged there redraws these rows. The
 * button's label and colours come from the state at bind time, but its click reads the state again
 * when tapped. Install opens the APK named by the MD5 of the download URL, and launch resolves the
 * package's launcher activity.
 */
package com.galriria.app.wall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriria.common.utils.FileUtil;
import com.galriria.common.utils.Md5Util;
import com.galriria.helper.GlobalVariable;

import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

import java.io.File;
import java.util.List;

public class SearchListAdapter extends BaseAdapter
{
	private Context context;
	private List<ListAppBean> mlist;
	private LayoutInflater inflater;
	
	/** the Action of a download in progress */
	private String ACTION_DOWNLOADING = "com.galriria.app.wall.ACTION_DOWNLOADING";
	
	/** the Action of a download that succeeded */
	private String ACTION_SUCCESSFUL = "com.galriria.app.wall.ACTION_SUCCESSFUL";
	
	/** the Action of a download that failed */
	private String ACTION_FAIL = "com.galriria.app.wall.ACTION_FAIL";
	
	public SearchListAdapter(Context context, List<ListAppBean> mlist)
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_DOWNLOADING);
		filter.addAction(ACTION_FAIL);
		filter.addAction(ACTION_SUCCESSFUL);
		
		inflater = LayoutInflater.from(context);
		this.mlist = mlist;
		this.context = context;
	}
	
	@Override
	public int getCount()
	{
		return mlist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// Rows are recycled: a view and holder are created only when no convertView is given, and
		// the holder is kept as the view's tag for reuse.
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.appwall_main_list_item, null);
			holder.iv_app_icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
			holder.tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
			holder.tv_app_size = (TextView) convertView.findViewById(R.id.tv_app_size);
			holder.tv_app_sum = (TextView) convertView.findViewById(R.id.tv_app_sum);
			holder.tv_down_open_setup =  (TextView) convertView.findViewById(R.id.tv_down_open_setup);
			holder.tv_download_account = (TextView) convertView.findViewById(R.id.tv_download_account);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			holder.tv_score_to_min = (TextView) convertView.findViewById(R.id.tv_score_to_min);
			holder.main = (RelativeLayout) convertView.findViewById(R.id.main);
			holder.rl_tips = (RelativeLayout) convertView.findViewById(R.id.rl_tips);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		switch (mlist.get(position).getCountType())
		{
		/** 1-Like; 2, 3, 4-shown as downloads */
			case 1:
				// The like label, a tab and the count formatted by Tools.doExchange form the text,
				// and the like label is also passed to Tools.processColor.
				holder.tv_download_account.setText(Tools.processColor(context.getString(R.string.like) + "	" + 
						Tools.doExchange(mlist.get(position).getCount(), context), context.getString(R.string.like)));
				break;
			case 2:
			case 3:
			case 4:
				// The formatted count is followed by the count_ci and download_ strings.
				holder.tv_download_account.setText(Tools.doExchange(mlist.get(position).getCount(), context) 
						+ context.getString(R.string.count_ci) + context.getString(R.string.download_));
				break;
		}
		holder.tv_app_name.setText(mlist.get(position).getTitle());
		holder.tv_app_size.setText(Tools.FormetFileSize(mlist.get(position).getSize()));
		holder.tv_app_sum.setText(mlist.get(position).getIntroduction());
		holder.tv_score.setText(context.getString(R.string.give) + mlist.get(position).getIntegral() + context.getString(R.string.score));
		holder.tv_score_to_min.setText(context.getString(R.string.can_use) + mlist.get(position).getGivenInfo() + context.getString(R.string.minute));
		
		/**
		 * show the icon
		 */
		SaveCallApplication.getImageLoader().displayImage(mlist.get(position).getIcon(), holder.iv_app_icon, Tools.appwallOptions);
			
		// Tapping the row body opens AppInformationActivity with the bean's id under "getAppId".
		holder.main.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, AppInformationActivity.class);
				intent.putExtra("getAppId", mlist.get(position).getId());
				context.startActivity(intent);
			}
		});
		
		/** 0-Download; 1-downloading; 2-setup; 3-open; 4-continue */
		switch (mlist.get(position).getAppState())
		{
			case 0:
					holder.tv_down_open_setup.setText(context.getString(R.string.download));
					holder.tv_down_open_setup.setTextColor(0xFF6DA81C);
					holder.tv_down_open_setup.setBackgroundResource(R.drawable.icn_down);
					holder.rl_tips.setBackgroundResource(R.drawable.bg_points_text);
				break;
			case 1:
					holder.tv_down_open_setup.setText(context.getString(R.string.downloading));
					holder.tv_down_open_setup.setTextColor(0xFFFFB05F);
					holder.tv_down_open_setup.setBackgroundResource(R.drawable.appwall_bg_downloading);
					holder.rl_tips.setBackgroundResource(R.drawable.bg_points_text);
				break;
			case 2:
					holder.tv_down_open_setup.setText(context.getString(R.string.setup));
					holder.tv_down_open_setup.setBackgroundResource(R.drawable.appwall_bg_setup);
					holder.tv_down_open_setup.setTextColor(0xFF47B3FF);
					holder.rl_tips.setBackgroundResource(R.drawable.bg_points_text);
				break;
			case 3:
					holder.tv_down_open_setup.setText(context.getString(R.string.open));
					holder.tv_down_open_setup.setBackgroundResource(R.drawable.icn_down);
					holder.tv_down_open_setup.setTextColor(0xFF6DA81C);
					// State 3 is the only one that uses the grey tips background.
					holder.rl_tips.setBackgroundResource(R.drawable.bg_points_textgrey);
				break;
			case 4:
					holder.tv_down_open_setup.setText(context.getString(R.string.continue_));
					holder.tv_down_open_setup.setTextColor(0xFF6DA81C);
					holder.tv_down_open_setup.setBackgroundResource(R.drawable.icn_down);
					holder.rl_tips.setBackgroundResource(R.drawable.bg_points_text);
				break;
		}
		
		// The listener is recreated on every bind so it captures this row's position.
		holder.tv_down_open_setup.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The state is read at click time, so a change applied through a broadcast since
				// the last bind is honoured.
				switch (mlist.get(position).getAppState())
				{
				case 0:
				case 1:
				case 4:
					// States 0, 1 and 4 all send the same intent to DownloadService, whether
					// starting, resuming or tapping an active download.
					Intent downloadIntent = new Intent(context, DownloadService.class);
					downloadIntent.putExtra("app_name", mlist.get(position).getTitle());
					downloadIntent.putExtra("download_url", mlist.get(position).getDownUrl());
					downloadIntent.putExtra("get_appID", mlist.get(position).getId());
					downloadIntent.putExtra("package_name", mlist.get(position).getPackageName());
					context.startService(downloadIntent);
					break;
				case 2:
					// Same path that checkAppState tests for state 2: the download directory, the
					// MD5 of the URL and ".apk".
					FileUtil.openFile(new File(GlobalVariable.APP_WALL_DOWNLOAD_PATH + "/" + Md5Util.toMd5(mlist.get(position).getDownUrl()) + ".apk"), context);
					break;
				case 3:
					startAppByPackageName(mlist.get(position).getPackageName());
					break;
				}

			}
		});
		return convertView;
	}
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder 
	{
		protected ImageView iv_app_icon;
		protected TextView tv_app_name;
		protected TextView tv_app_size;
		protected TextView tv_app_sum;
		protected TextView tv_download_account;
		protected TextView tv_score;
		protected TextView tv_score_to_min;
		protected TextView tv_down_open_setup;
		protected RelativeLayout rl_tips;
		RelativeLayout main;
	}
	
	/**
	 * Launches the package's launcher activity, returning without action if the package is not
	 * found or has no launcher activity.
	 */
	private void startAppByPackageName(String packageName)
	{
		PackageInfo pi = null;
		try
		{
			// NameNotFoundException is caught and leaves pi null, which the next check turns into
			// a silent return.
			pi = context.getPackageManager().getPackageInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		if (pi == null)
		{
			return;
		}

		// Create an intent that filters for the main activity
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(pi.packageName);

		List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
		if (apps.isEmpty())
		{
			return;
		}
		// When several launcher activities match, the first one returned by the query is launched.
		ResolveInfo ri = apps.iterator().next();
		if (ri != null )
		{
			String packageName1 = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;

			Intent LaunchIntent = new Intent(Intent.ACTION_MAIN);
			LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			// An explicit component makes the launch go to exactly the resolved activity.
			ComponentName cn = new ComponentName(packageName1, className);

			LaunchIntent.setComponent(cn);
			context.startActivity(LaunchIntent);
		}
	}
	
	
}
