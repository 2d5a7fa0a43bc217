/*
 * Shows a paged list of apps in one category that loads more when pulled up, and keeps each row's
 * install and download state current. initData reads the category from the launching intent,
 * registers a receiver for download broadcasts and runs the first GetListTask. Each later pull
 * from the end runs a new GetListTask for the next page. Each task posts the category and
 * PageNumber as JSON, parses the XML reply into its own pageList, and on success appends that page
 * to the shared mlist behind the adapter. Download broadcasts find rows by download URL and
 * recompute their state.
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

public class ListActivity extends BaseActivity {

	private Context context = ListActivity.this;
	private ImageView anim;
	private LinearLayout lin_anim;
	private PullToRefreshListView lv_search;
	private AnimationDrawable drawable;
	private String categoryId;
	/**
	 * Appended to the app server address for every page request.
	 */
	private String url = "/MobileInterface/GetAppListInfo";
	/**
	 * Holds only the latest task; onDestroy cancels just this one.
	 */
	private GetListTask task;
	/**
	 * Holds the next page to request. doInBackground increments it after each request, and
	 * onPostExecute steps it back when a page fails or comes back empty.
	 */
	private int PageNumber = 1;
	/**
	 * Grows across pages and is shared with the adapter. Each parsed page is appended to it on
	 * the UI thread.
	 */
	private List<ListAppBean> mlist = new ArrayList<ListAppBean>();
	private ImageView iv_back;
	private String categoryName;
	private SearchListAdapter adapter;

	private MyBroadCastReceiver receiver;
	private TextView tv_keyOrType;

	/**
	 * Keys callers put the category name and id under; initData reads them back.
	 */
	public static final String EXTRA_CATEGORY_NAME = "get_category_name";
	public static final String EXTRA_CATEGORY_ID = "get_category_id";


	@Override
	public void initView() {
		setContentView(R.layout.appwall_ranking);
		anim = (ImageView) findViewById(R.id.anim);
		lin_anim = (LinearLayout) findViewById(R.id.lin_anim);
		lv_search = (PullToRefreshListView) findViewById(R.id.lv_search);
		tv_keyOrType = (TextView) findViewById(R.id.tv_keyOrType);
		iv_back = (ImageView) findViewById(R.id.iv_back);

	}

	@Override
	public void initData() {
		// Registered before loading so download updates can reach rows; onDestroy unregisters it.
		registerMainReceiver();
		Intent intent = getIntent();
		if (intent != null) {
			// getExtras() is used without a null check, so the launching intent is expected to
			// carry both extras.
			categoryName = intent.getExtras().getString(EXTRA_CATEGORY_NAME);
			tv_keyOrType.setText(categoryName);
			categoryId = intent.getExtras().getString(EXTRA_CATEGORY_ID);
		}
		// Only pulling from the bottom triggers loading, which is why onPullUpToRefresh is the
		// only handler with a body.
		lv_search.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// true marks the first load, which shows the full-screen animation and creates the
		// adapter.
		task = new GetListTask(true);
		task.execute();
	}

	@Override
	public void bindEvent() {
		lv_search.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// A new task is needed each time because an AsyncTask instance runs only once; it
				// requests the current PageNumber.
				task = new GetListTask();
				task.execute();
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ListActivity.this.finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!task.isCancelled()) {
			// Cancelling routes a finished request to onCancelled instead of onPostExecute, so the
			// destroyed screen's views are not updated.
			task.cancel(true);
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Refreshes state and progress for every row whose download URL matches and notifies the
	 * adapter; a URL found in no row changes nothing.
	 */
	private void updateListData(String downUrl, int progress) {
		for (int i = 0; i < mlist.size(); i++) {
			if (downUrl.equals(mlist.get(i).getDownUrl())) {
				// The id string is parsed with Integer.valueOf for the DownloadService lookup, so
				// a non-numeric id throws NumberFormatException here.
				int state = checkAppState(downUrl, Integer.valueOf(mlist.get(i).getId()), mlist.get(i).getPackageName());
				mlist.get(i).setAppState(state);
				mlist.get(i).setProgress(progress);
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Forwards the URL and progress from the three download actions to updateListData and ignores
	 * other actions.
	 */
	private class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String ation = intent.getAction();
				if ("com.galriria.app.wall.ACTION_DOWNLOADING".equals(ation) || "com.galriria.app.wall.ACTION_SUCCESSFUL".equals(ation) || "com.galriria.app.wall.ACTION_FAIL".equals(ation)) {
					String downUrl = intent.getExtras().getString("download_url");
					// Bundle.getInt returns 0 when the extra is absent.
					int progress = intent.getExtras().getInt("get_progress");
					updateListData(downUrl, progress);
				}
			}
		}
	}

	// 3: installed, 2: apk downloaded, 1: downloading, 4: partial download not running, 0: none
	private int checkAppState(String url, int appId, String packageName) {

		// Order matters: an installed package wins over files, and a finished .apk wins over a
		// .temp file. Both paths use the MD5 of the URL, so one URL always maps to the same files.
		// Example: not installed, no .apk, a .temp present and appId absent from
		// DownloadService.download gives 4.
		if (isInstalledApp(packageName)) {
			return 3;
		} else if (new File(GlobalVariable.APP_WALL_DOWNLOAD_PATH + "/" + Md5Util.toMd5(url) + ".apk").exists()) {
			return 2;
		} else if (new File(GlobalVariable.APP_WALL_DOWNLOAD_PATH + "/" + Md5Util.toMd5(url) + ".apk.temp").exists()) {
			if (DownloadService.download.containsKey(appId)) {
				return 1;
			} else {
				return 4;
			}
		} else {
			return 0;
		}

	}

	/**
	 * Scans installed packages, skipping those flagged FLAG_SYSTEM, and compares names
	 * case-insensitively, so a system app with this name counts as not installed.
	 */
	private boolean isInstalledApp(String packageName) {
		boolean installed = false;
		PackageManager manager = getPackageManager();
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if ((pI.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				if (pI.packageName.equalsIgnoreCase(packageName)) {
					installed = true;
					break;
				}

			}
		}
		return installed;
	}

	/**
	 * One page request. isFirst selects first-load behavior: the animation, the empty-category
	 * message and creating a fresh adapter.
	 */
	public class GetListTask extends AsyncTask<Integer, Integer, Integer> {

		private boolean isFirst = false;
		/**
		 * Each task collects its page here, apart from mlist, so background parsing does not touch
		 * the list the adapter reads; the page is merged on the UI thread.
		 */
		private List<ListAppBean> pageList = new ArrayList<ListAppBean>();

		public GetListTask() {

		}

		public GetListTask(boolean isFirst) {
			this.isFirst = isFirst;
		}

		@Override
		protected void onPreExecute() {
			if (isFirst) {
				lin_anim.setVisibility(View.VISIBLE);
				lv_search.setVisibility(View.GONE);
				drawable = (AnimationDrawable) anim.getDrawable();
				drawable.start();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int addResult = -1;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Category", categoryId);
				// Post-increment sends the current page and advances it: it sends "1" and leaves 2
				// for the next pull.
				jsonObject.put("PageNumber", "" + PageNumber++);
				jsonObject.put("Version", GlobalVariable.Version);
				jsonObject.put("ClientType", "Android");
				jsonObject.put("AppKey", "APP_KEY_PLACEHOLDER");

				HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject,GlobalVariable.getAppServer() + url);
				InputStream is = HttpUtils.getPlaintextInputStreamFromHttpEntity(httpEntity);
				// Returns -1 if anything throws, otherwise the number of beans added to pageList.
				addResult = parserXML(is);
			} catch (Exception e) {
				LogUtil.e(e.toString());
			}
			return addResult;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (isFirst) {
				drawable.stop();
				lin_anim.setVisibility(View.GONE);
				lv_search.setVisibility(View.VISIBLE);
			}
			// Ends the pull-to-refresh spinner in every outcome.
			lv_search.onRefreshComplete();
			// -1 means failure and 0 means the page added nothing. In both cases PageNumber is
			// stepped back and the same page is requested next time.
			if (result == -1) {
				PageNumber--;
				ToastUtil.show(context, context.getString( R.string.loading_fail), Gravity.BOTTOM);
			} else if (result == 0) {
				PageNumber--;

				if (isFirst) {
					ToastUtil.show(context, context.getString( R.string.have_not_content_the_moment), Gravity.BOTTOM);
				} else {
					ToastUtil.show(context, context.getString( R.string.have_not_more_content), Gravity.BOTTOM);
				}
			} else {
				mlist.addAll(pageList);
				// adapter == null covers a first load that failed or came back empty, so the first
				// non-empty page still creates the adapter.
				if (isFirst || adapter == null) {
					adapter = new SearchListAdapter(context, mlist);
					lv_search.setAdapter(adapter);
				} else {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		/**
		 * Appends beans to pageList and returns how many were added. Returns 0 when a matching
		 * result element has a nonzero code, and -1 on an XML or IO error.
		 */
		private int parserXML(InputStream is) {
			ListAppBean bean = null;

			try {
				XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
				XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
				xmlPullParser.setInput(is, "utf-8");
				int type = xmlPullParser.getEventType();
				while (type != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.START_TAG:
						if ("result ".equalsIgnoreCase(xmlPullParser.getName())) {
							int count = xmlPullParser.getAttributeCount();
							for (int i = 0; i < count; i++) {
								String att = xmlPullParser.getAttributeName(i);
								if ("code".equalsIgnoreCase(att)) {
									String att_value = xmlPullParser.getAttributeValue(i);
									if (!att_value.equals("0")) {
										return 0;
									}
								}
							}
						} else if ("info".equalsIgnoreCase(xmlPullParser.getName())) {
							bean = new ListAppBean();
							int count = xmlPullParser.getAttributeCount();
							for (int i = 0; i < count; i++) {
								String att = xmlPullParser.getAttributeName(i);
								if ("id".equalsIgnoreCase(att)) {
									String att_value = xmlPullParser.getAttributeValue(i);
									bean.setId(att_value);
								} else if ("title".equalsIgnoreCase(att)) {
									String att_value = xmlPullParser.getAttributeValue(i);
									bean.setTitle(att_value);
								} else if ("packageName".equalsIgnoreCase(att)) {
									String att_value = xmlPullParser.getAttributeValue(i);
									bean.setPackageName(att_value);
								} else if ("version".equalsIgnoreCase(att)) {
									String att_value = xmlPullParser.getAttributeValue(i);
									bean.setVersion(att_value);
								} else if ("downUrl".equalsIgnoreCase(att)) {
									String att_value = xmlPullParser.getAttributeValue(i);
									bean.setDownUrl(att_value);
								} else if ("integral".equalsIgnoreCase(att)) {
									String att_value = xmlPullParser.getAttributeValue(i);
									bean.setIntegral(att_value);
								} else if ("introduction".equalsIgnoreCase(att)) {
									String att_value = xmlPullParser.getAttributeValue(i);
									bean.setIntroduction(att_value);
								} else if ("icon".equalsIgnoreCase(att)) {
									String att_value = xmlPullParser.getAttributeValue(i);
									bean.setIcon(att_value);
								} else if ("size".equalsIgnoreCase(att)) {
									String att_value = xmlPullParser.getAttributeValue(i);
									bean.setSize(att_value);
								} else if ("count".equalsIgnoreCase(att)) {
									String att_value = xmlPullParser.getAttributeValue(i);
									bean.setCount(att_value);
								} else if ("countType".equalsIgnoreCase(att)) {
									String att_value = xmlPullParser.getAttributeValue(i);
									bean.setCountType(Integer.valueOf(att_value));
								} else if ("givenInfo".equalsIgnoreCase(att)) {
									String att_value = xmlPullParser.getAttributeValue(i);
									bean.setGivenInfo(att_value);
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if ("info".equalsIgnoreCase(xmlPullParser.getName())) {
							// Each bean's state is set as it is added, using the same checks as
							// broadcast updates; the id must be numeric for Integer.valueOf.
							bean.setAppState(checkAppState(bean.getDownUrl(), Integer.valueOf(bean.getId()), bean.getPackageName()));
							pageList.add(bean);
						}
						break;

					default:
						break;
					}
					type = xmlPullParser.next();
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			// pageList starts empty in each task, so this is the number of beans this parse added.
			return pageList.size();
		}
	}

	/**
	 * Listens for the three download actions so rows update while this screen is open.
	 */
	private void registerMainReceiver() {
		receiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galriria.app.wall.ACTION_DOWNLOADING");
		filter.addAction("com.galriria.app.wall.ACTION_FAIL");
		filter.addAction("com.galriria.app.wall.ACTION_SUCCESSFUL");
		this.registerReceiver(receiver, filter);
	}

}
