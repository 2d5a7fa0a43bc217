/*
 * Shows paged search results for a key passed in the launching intent and keeps each row's
 * download and install state current. initData reads the key, registers a receiver for download
 * broadcasts and starts a GetListTask for the first page. Each pull-up from the list end starts
 * another task for the next page. A task posts the key and page number to the app server and
 * parses the XML reply into ListAppBean items on a background thread. On the UI thread it appends
 * them to mlist, which SearchListAdapter shares by reference, while broadcasts recompute matching
 * rows' state and progress.
 */
package com.galriria.app.wall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galriria.app.wall.refreshview.PullToRefreshBase;
import com.galriria.app.wall.refreshview.PullToRefreshListView;
import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.Md5Util;
import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.GlobalVariable;

import hk.com.misalin.BaseActivity;
import hk.com.misalin.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SearchActivity extends BaseActivity
{
	private Context context = this;
	private GetListTask task;
	private PullToRefreshListView lv_search;
	private TextView tv_keyOrType;
	private String searchKey;
	/**
	 * Intent extra holding the search key; initData reads it through getExtras, so the launching
	 * intent must carry extras with this key.
	 */
	public static final String EXTRA_PRIMARY_KEY = "get_primary_key";
	private MyBroadCastReceiver receiver;
	private ImageView iv_back;
	/**
	 * Path appended to GlobalVariable.getAppServer() for every page request.
	 */
	private String url = "/MobileInterface/GetAppSearchInfo";
	/**
	 * Next page to request; doInBackground sends the current value and increments it, and
	 * onPostExecute steps it back when a page fails or comes back empty, so the next pull-up asks
	 * for the same page again.
	 */
	private int PageNumber = 1;
	private SearchListAdapter adapter;
	/**
	 * All loaded pages so far; the adapter is built over this same list, so appending and then
	 * calling notifyDataSetChanged updates the rows.
	 */
	private List<ListAppBean> mlist = new ArrayList<ListAppBean>();
	private LinearLayout lin_anim;
	private ImageView anim;
	private AnimationDrawable drawable;
	
	@Override
	public void initView()
	{
		setContentView(R.layout.appwall_ranking);
		anim = (ImageView)findViewById(R.id.anim);
		lin_anim = (LinearLayout) findViewById(R.id.lin_anim);
		lv_search = (PullToRefreshListView) findViewById(R.id.lv_search);
		tv_keyOrType = (TextView) findViewById(R.id.tv_keyOrType);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	public void initData()
	{
		registerMainReceiver();
		Intent intent = getIntent();
		if(intent != null)
		{
			String title = "";
			searchKey = intent.getExtras().getString(EXTRA_PRIMARY_KEY);
			// Keys longer than seven characters are cut for the header, e.g. "wallpapers" (10
			// characters) shows as "wallpap" followed by the R.string.points text.
			if(searchKey.length() > 7)
			{
				title = searchKey.substring(0, 7) + context.getString(R.string.points);
			}
			else
			{
				title = searchKey;
			}
			tv_keyOrType.setText(title + "	" + context.getString(R.string.search_result));
		}
		// Only the pull-up gesture is enabled, and it loads the next page through
		// onPullUpToRefresh.
		lv_search.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The first task hides the list behind the loading animation and builds the adapter when
		// it finishes.
		task =  new GetListTask(true);
		task.execute();
	}
	
	@Override
	public void bindEvent()
	{
		lv_search.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// A new task is made each time because an AsyncTask instance can run only once;
				// this one appends to the existing list without the loading animation.
				task = new GetListTask();
				task.execute();
			}
		});
		
		iv_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	/**
	 * Listens for the three download actions; onDestroy unregisters it.
	 */
	private void registerMainReceiver()
	{
		receiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galriria.app.wall.ACTION_DOWNLOADING");
		filter.addAction("com.galriria.app.wall.ACTION_FAIL");
		filter.addAction("com.galriria.app.wall.ACTION_SUCCESSFUL");
		registerReceiver(receiver, filter);
	}
	
	/**
	 * 接收消息的广播
	 */
	private class MyBroadCastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent != null)
			{
				String ation = intent.getAction();
				if("com.galriria.app.wall.ACTION_DOWNLOADING".equals(ation) || "com.galriria.app.wall.ACTION_SUCCESSFUL".equals(ation)
						|| "com.galriria.app.wall.ACTION_FAIL".equals(ation))
				{
					// The URL picks the rows to update, and the progress value is stored on them
					// as sent, for all three actions alike.
					String downUrl = intent.getExtras().getString("download_url");
					int progress = intent.getExtras().getInt("get_progress");
					updateListData(downUrl, progress);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels the last started page task so its result is not delivered through onPostExecute
		// to the destroyed screen.
		if(!task.isCancelled())
		{
			task.cancel(true);
		}
		if(receiver != null)
		{			
			unregisterReceiver(receiver);
		}
	}
	
	/**
	 * whether the current package is installed as a non-system app
	 * @param packageName
	 * @return
	 */
	private boolean isInstalledApp(String packageName)
	{
		boolean isInstalled = false;
		PackageManager manager = getPackageManager();
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		for(int i = 0; i < pkgList.size(); i++)
		{
			PackageInfo pI = pkgList.get(i);
			// Packages with FLAG_SYSTEM set are skipped, so a system app never counts as installed
			// here; the name match ignores case. The full installed list is fetched on every call,
			// and checkAppState makes one call per row checked.
			if((pI.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)
			{
				if(pI.packageName.equalsIgnoreCase(packageName))
				{
					isInstalled = true;
					break;
				}
			}
		}
		return isInstalled;
	}
	
	/**
	 * update the list data after broadcast
	 * @param downUrl
	 */
	private void updateListData(String downUrl, int progress)
	{
		// Every entry whose download URL matches is updated and the adapter is notified for each
		// one; URLs not in the list change nothing.
		for(int i = 0; i < mlist.size(); i++)
		{
			if(downUrl.equals(mlist.get(i).getDownUrl()))
			{
				// The state is recomputed from the device and file system rather than taken from
				// the broadcast action, so it reflects whichever file or install exists at this
				// moment.
				int state = checkAppState(downUrl, Integer.valueOf(mlist.get(i).getId()), mlist.get(i).getPackageName());
				mlist.get(i).setAppState(state);
				mlist.get(i).setProgress(progress);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Derives a row's state code as SearchListAdapter uses it: 3 if the package is installed as a
	 * non-system app, else 2 if the finished APK exists, else 1 or 4 if a partial .apk.temp file
	 * exists, else 0. The checks run in that order, so an installed app reads as 3 even while its
	 * APK is still on disk.
	 */
	private int checkAppState(String url, int appID, String packName)
	{
		int state;
		if(isInstalledApp(packName))
		{
			state =3;
		}
		else
		{
			// Downloads are stored under the MD5 of their URL, the same file name
			// SearchListAdapter opens for state 2.
			File f = new File(GlobalVariable.APP_WALL_DOWNLOAD_PATH + "/" + Md5Util.toMd5(url) + ".apk");
			if(f.exists())
				state = 2;
			else
			{
				f = new File(GlobalVariable.APP_WALL_DOWNLOAD_PATH + "/" + Md5Util.toMd5(url) + ".apk.temp");
				 if(f.exists())
				 {
					 // A partial file with an entry for this app ID in DownloadService.download
					 // means downloading (1); without one the download has stopped and can be
					 // continued (4).
					 boolean isContain = DownloadService.download.containsKey(Integer.valueOf(appID));
					 if(isContain)
						 state = 1;
					 else
						 state = 4;
				 }
				 else
					 state = 0;
			}
		}
		return state;
	}
	
	/**
	 * Loads one page. isFirst marks the initial load, which swaps the list for an animation while
	 * running and creates the adapter afterwards. The result is -1 for a request or parse failure,
	 * 0 for a server error code or no items, and otherwise the number of items parsed.
	 */
	public class GetListTask extends AsyncTask<Integer, Integer, Integer>
	{
		private boolean isFirst = false;
		/**
		 * Items of this page only, filled on the background thread and merged into mlist on the UI
		 * thread in onPostExecute, so mlist is not touched off the UI thread here.
		 */
		private List<ListAppBean> newList = new ArrayList<ListAppBean>();
		public GetListTask() 
		{
			
		}
		
		public GetListTask(boolean isFirst)
		{
			this.isFirst = isFirst;
		}
		
		@Override
		protected void onPreExecute()
		{
			if(isFirst)
			{
				lin_anim.setVisibility(View.VISIBLE);
				lv_search.setVisibility(View.GONE);
				drawable = (AnimationDrawable) anim.getDrawable();
				drawable.start();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			Integer result = 1;
			try
			{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("SearchKey", searchKey);
				// Post-increment: the first request sends "1" and leaves PageNumber at 2.
				jsonObject.put("PageNumber", String.valueOf(PageNumber++));
				jsonObject.put("Version", GlobalVariable.Version);
				jsonObject.put("AppKey", "YOUR_APP_KEY");
				jsonObject.put("ClientType", GlobalVariable.ClientType);
				HttpEntity entity = HttpUtils.getHttpEntityFormJson(context, jsonObject, String.valueOf(GlobalVariable.getAppServer()) + url);
				InputStream is = HttpUtils.getPlaintextInputStreamFromHttpEntity(entity);
				result = parserXML(is);
			}
			catch (Exception e)
			{
				// Any exception, including a NumberFormatException from a non-numeric id or
				// countType during parsing, ends as -1.
				LogUtil.e(e.toString());
				result = -1;
				return result;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			// Ends the pull-up indicator in every outcome, before the result is examined.
			lv_search.onRefreshComplete();
			if(isFirst)
			{
				drawable.stop();
				lin_anim.setVisibility(View.GONE);
				lv_search.setVisibility(View.VISIBLE);
			}
			
			// e.g. the first load fails after sending page 1: PageNumber goes from 2 back to 1.
			if(result == -1)
			{
				PageNumber = PageNumber - 1;
				ToastUtil.show(context, context.getString(R.string.loading_fail), Gravity.BOTTOM);
			}
			else if (result == 0)
			{
				PageNumber = PageNumber - 1;
				// Separates "no matches for this key" on the first load from "no more pages" on
				// later loads.
				if(isFirst)
				{
					ToastUtil.show(context, context.getString(R.string.no_result_for) + searchKey, Gravity.BOTTOM);
				}
				else
				{
					ToastUtil.show(context, context.getString(R.string.have_not_more_content), Gravity.BOTTOM);
				}
			}
			else
			{
				mlist.addAll(newList);
				// A new adapter is also made when earlier loads found nothing, since none exists
				// yet.
				if(isFirst || adapter == null)
				{
					adapter = new SearchListAdapter(context, mlist);
					lv_search.setAdapter(adapter);
				}
				else
				{
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		
		/**
		 * parse the InputStream
		 * @param is
		 * @return
		 */
		private int parserXML(InputStream is)
		{
			// Walks the pull events once. A result tag whose code attribute is not "0" returns 0
			// at once. Each info start tag begins a new bean filled from its attributes, and each
			// info end tag gives it a state and adds it to newList. A reply with code "0" and no
			// info tags also yields 0.
			ListAppBean bean = null;
			XmlPullParserFactory factory;
			try
			{
				factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(is, "utf-8");
				int eventType = parser.getEventType();
				while(eventType != XmlPullParser.END_DOCUMENT)
				{
					switch(eventType)
					{
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if("result".equalsIgnoreCase(parser.getName()))
							{
								int count = parser.getAttributeCount();
								for(int i = 0; i < count; i++)
								{
									if("code".equalsIgnoreCase(parser.getAttributeName(i)))
									{
										String code = parser.getAttributeValue(i);
										// Comparison is exact, so only the text "0" counts as
										// success.
										if(!code.equals("0"))
										{
											return 0;
										}
									}
								}
							}
							else if("info".equalsIgnoreCase(parser.getName()))
							{
								bean = new ListAppBean();
								int attCount = parser.getAttributeCount();
								for(int i = 0; i < attCount; i++)
								{
									String attributeName = parser.getAttributeName(i);
									if("id".equalsIgnoreCase(attributeName))
									{
										String id = parser.getAttributeValue(i);
										bean.setId(id);
									}
									else if("title".equalsIgnoreCase(attributeName))
									{
										String title = parser.getAttributeValue(i);
										bean.setTitle(title);
									}
									else if("packageName".equalsIgnoreCase(attributeName))
									{
										String packageName = parser.getAttributeValue(i);
										bean.setPackageName(packageName);
									}
									else if("version".equalsIgnoreCase(attributeName))
									{
										String version = parser.getAttributeValue(i);
										bean.setVersion(version);
									}
									else if("downUrl".equalsIgnoreCase(attributeName))
									{
										String downUrl = parser.getAttributeValue(i);
										bean.setDownUrl(downUrl);
									}
									else if("introduction".equalsIgnoreCase(attributeName))
									{
										String introduction = parser.getAttributeValue(i);
										bean.setIntroduction(introduction);
									}
									else if("icon".equalsIgnoreCase(attributeName))
									{
										String icon = parser.getAttributeValue(i);
										bean.setIcon(icon);
									}
									else if("size".equalsIgnoreCase(attributeName))
									{
										String size = parser.getAttributeValue(i);
										bean.setSize(size);
									}
									else if("count".equalsIgnoreCase(attributeName))
									{
										String count = parser.getAttributeValue(i);
										bean.setCount(count);
									}
									else if("countType".equalsIgnoreCase(attributeName))
									{
										String countType = parser.getAttributeValue(i);
										// countType must be an integer string; the adapter chooses
										// the count label from it.
										bean.setCountType(Integer.valueOf(countType));
									}
									else if("integral".equalsIgnoreCase(attributeName))
									{
										String integral = parser.getAttributeValue(i);
										bean.setIntegral(integral);
									}
									else if("givenInfo".equalsIgnoreCase(attributeName))
									{
										String givenInfo = parser.getAttributeValue(i);
										bean.setGivenInfo(givenInfo);
									}
								}
							}
							break;
						case XmlPullParser.END_TAG:
							if("info".equalsIgnoreCase(parser.getName()))
							{
								// The id must parse as an integer; state is computed here on the
								// background thread, so each row arrives with its current state.
								bean.setAppState(checkAppState(bean.getDownUrl(), Integer.valueOf(bean.getId()), bean.getPackageName()));
								newList.add(bean);
							}
							break;
					}
					eventType = parser.next();
				}
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
				return -1;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return -1;
			}
			// Number of parsed items; 0 makes onPostExecute report no results.
			return newList.size();
		}
	}
}
