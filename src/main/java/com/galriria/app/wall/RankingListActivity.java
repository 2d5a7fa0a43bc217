/*
 * Shows a paged ranking list of apps taken from the app server, where pulling up loads the next
 * page. initData reads the ranking type and name from the intent, registers a receiver for
 * download broadcasts and starts the first GetListTask. Each task posts a JSON request for the
 * current page, parses the XML reply into ListAppBean items, and appends them to the shared mlist
 * on the UI thread. Every item's install or download state comes from checkAppState and is
 * recomputed whenever a download broadcast names its URL. initView must run before initData,
 * because initData writes the title into tv_keyOrType.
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

public class RankingListActivity extends BaseActivity {
	private Context context = this;
	private ImageView anim, iv_back;
	private LinearLayout lin_anim;
	private PullToRefreshListView lv_search;
	private TextView tv_keyOrType;
	private AnimationDrawable drawable;
	public static final String EXTRA_RANKING_TYPE = "get_ranking_tpye";
	public static final String EXTRA_RANKING_NAME = "get_ranking_name";
	private String GET_RANKINGLIST_URL = "/MobileInterface/GetAppRankingList";
	private GetListTask task;
	/**
	 * Holds the next page to request. It advances when a request is built and steps back after a
	 * failed or empty reply.
	 */
	private int pageNumber = 1;
	/**
	 * Collects the items of every loaded page. The adapter displays this same list.
	 */
	private List<ListAppBean> mlist = new ArrayList<ListAppBean>();
	private String rankingType, rankingName;
	private SearchListAdapter adapter;
	private MyBroadCastReceiver receiver;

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
		registerMainReceiver();
		Intent intent = getIntent();
		if (intent != null) {
			rankingType = intent.getExtras().getString(EXTRA_RANKING_TYPE);
			rankingName = intent.getExtras().getString(EXTRA_RANKING_NAME);
			tv_keyOrType.setText(rankingName);
			rankingType = intent.getExtras().getString(EXTRA_RANKING_TYPE);
		}
		// Only pulling from the end is enabled, which is why onPullDownToRefresh is left empty.
		lv_search.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The first task is built with isFirst set, so it shows the loading animation and uses the
		// "no content yet" message.
		task = new GetListTask(true);
		task.execute();
	}

	@Override
	public void bindEvent() {
		lv_search
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
						// A fresh task is created for every pull, because an AsyncTask instance
						// can be executed only once.
						task = new GetListTask();
						task.execute();
					}

				});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	public class GetListTask extends AsyncTask<Integer, Integer, Integer> {
		private boolean isFirst = false;
		/**
		 * Holds only this task's page. Its items reach mlist only on success.
		 */
		private List<ListAppBean> pageList = new ArrayList<ListAppBean>();

		public GetListTask() {
		}

		public GetListTask(boolean isFirst) {
			this.isFirst = isFirst;
		}

		@Override
		protected void onPreExecute() {
			// Only the first load hides the list and plays the animation drawable held by the anim
			// image.
			if (isFirst) {
				lin_anim.setVisibility(View.VISIBLE);
				lv_search.setVisibility(View.GONE);
				drawable = (AnimationDrawable) anim.getDrawable();
				drawable.start();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer integer = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("RankingType", rankingType);
				// The post-increment sends the current value and then advances the counter. For
				// example, the first request sends "1" and leaves pageNumber at 2.
				jsonObject.put("PageNumber", pageNumber++ + "");
				jsonObject.put("Version", GlobalVariable.Version);
				jsonObject.put("ClientType", GlobalVariable.ClientType);
				jsonObject.put("AppKey", "YOUR_APP_KEY");
				HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(
						context, jsonObject, GlobalVariable.getAppServer()
								+ GET_RANKINGLIST_URL);
				InputStream is = HttpUtils
						.getPlaintextInputStreamFromHttpEntity(httpEntity);
				// parserXML returns -1 on a parse or I/O error, 0 for a non-zero server code or an
				// empty page, and otherwise the number of items read.
				integer = parserXML(is);
			} catch (Exception e) {
				LogUtil.e(e.toString());
				// -1 is the failure code; the page counter is rolled back in onPostExecute, so
				// the next pull asks for the failed page again.
				integer = -1;
			}
			return integer;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Ends the pull indicator whatever the result.
			lv_search.onRefreshComplete();
			if (isFirst) {
				drawable.stop();
				lin_anim.setVisibility(View.GONE);
				lv_search.setVisibility(View.VISIBLE);
			}
			if (result == -1) {
				--pageNumber;
				ToastUtil.show(context,
						context.getString(R.string.loading_fail), Gravity.BOTTOM);
			} else if (result == 0) {
				// An empty page also rolls the counter back, so the next pull asks for the same
				// page. For example, page 3 comes back empty, pageNumber drops from 4 to 3, and
				// the next request sends "3" again.
				--pageNumber;
				if (isFirst) {
					ToastUtil.show(context, context
							.getString(R.string.have_not_content_the_moment),
							Gravity.BOTTOM);
				} else {
					ToastUtil.show(context,
							context.getString(R.string.have_not_more_content),
							Gravity.BOTTOM);
				}
			} else {
				// Runs on the UI thread, so appending to mlist here happens on the same thread as
				// the adapter's reads.
				mlist.addAll(pageList);
				if (isFirst || adapter == null) {
					// The adapter is created on the first successful load; later pages
					// just notify it.
					adapter = new SearchListAdapter(context, mlist);
					lv_search.setAdapter(adapter);
				} else {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		private int parserXML(InputStream is) {
			ListAppBean bean = null;
			XmlPullParserFactory factory;
			try {
				factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(is, "utf-8");
				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						if ("result ".equalsIgnoreCase(parser.getName())) {
							int count = parser.getAttributeCount();
							for (int i = 0; i < count; i++) {
								if ("code".equalsIgnoreCase(parser
										.getAttributeName(i))) {
									String code = parser.getAttributeValue(i);
									// Any code attribute other than "0" ends parsing at once and
									// reports the page as empty.
									if (!code.equals("0")) {
										return 0;
									}
								}
							}
						} else if ("info".equalsIgnoreCase(parser.getName())) {
							// Each info start tag begins a new bean. Attribute names are matched
							// without regard to case, and unrecognised attributes are ignored.
							bean = new ListAppBean();
							int count = parser.getAttributeCount();
							for (int i = 0; i < count; i++) {
								String attributeName = parser
										.getAttributeName(i);
								if ("id".equalsIgnoreCase(attributeName)) {
									String id = parser.getAttributeValue(i);
									bean.setId(id);
								} else if ("title"
										.equalsIgnoreCase(attributeName)) {
									String title = parser.getAttributeValue(i);
									bean.setTitle(title);
								} else if ("packageName"
										.equalsIgnoreCase(attributeName)) {
									String packageName = parser
											.getAttributeValue(i);
									bean.setPackageName(packageName);
								} else if ("version"
										.equalsIgnoreCase(attributeName)) {
									String version = parser
											.getAttributeValue(i);
									bean.setVersion(version);
								} else if ("downUrl"
										.equalsIgnoreCase(attributeName)) {
									String downUrl = parser
											.getAttributeValue(i);
									bean.setDownUrl(downUrl);
								} else if ("introduction"
										.equalsIgnoreCase(attributeName)) {
									String introduction = parser
											.getAttributeValue(i);
									bean.setIntroduction(introduction);
								} else if ("integral"
										.equalsIgnoreCase(attributeName)) {
									String integral = parser
											.getAttributeValue(i);
									bean.setIntegral(integral);
								} else if ("icon"
										.equalsIgnoreCase(attributeName)) {
									String icon = parser.getAttributeValue(i);
									bean.setIcon(icon);
								} else if ("size"
										.equalsIgnoreCase(attributeName)) {
									String size = parser.getAttributeValue(i);
									bean.setSize(size);
								} else if ("count"
										.equalsIgnoreCase(attributeName)) {
									String count1 = parser.getAttributeValue(i);
									bean.setCount(count1);
								} else if ("countType"
										.equalsIgnoreCase(attributeName)) {
									String countType = parser
											.getAttributeValue(i);
									// A non-numeric countType throws NumberFormatException. This
									// parser does not catch it; doInBackground's catch-all does,
									// and turns it into -1.
									bean.setCountType(Integer
											.valueOf(countType));
								} else if ("givenInfo"
										.equalsIgnoreCase(attributeName)) {
									String givenInfo = parser
											.getAttributeValue(i);
									bean.setGivenInfo(givenInfo);
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// The bean is finished at its end tag. Its state is computed from its
						// download URL, its id (which must parse as an integer) and its package
						// name, and then it is added to the page.
						if ("info".equalsIgnoreCase(parser.getName())) {
							bean.setAppState(checkAppState(bean.getDownUrl(),
									Integer.valueOf(bean.getId()),
									bean.getPackageName()));
							pageList.add(bean);
						}
						break;
					default:
						break;
					}
					event = parser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			// A reply with no info elements gives 0, which onPostExecute treats as "no content".
			return pageList.size();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// task refers only to the most recently started load, so that is the one cancelled, with
		// interruption allowed.
		if (!task.isCancelled()) {
			task.cancel(true);
		}
		if(receiver!=null){
			unregisterReceiver(receiver);	
		}
	}

	/**
	 * Every item whose download URL equals the broadcast URL gets its state recomputed and its
	 * progress stored. The adapter is notified once for each match.
	 */
	private void updateListData(String downUrl, int progress) {
		for (int i = 0; i < mlist.size(); i++) {
			if (downUrl.equals(mlist.get(i).getDownUrl())) {
				mlist.get(i).setAppState(
						checkAppState(downUrl, Integer.valueOf(mlist.get(i)
								.getId()), mlist.get(i).getPackageName()));
				mlist.get(i).setProgress(progress);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns 3 if the package is installed as a non-system app. Otherwise it returns 2 if the
	 * finished .apk exists, 1 if a .apk.temp file exists and DownloadService.download holds the
	 * app id, 4 if a temp file exists without that id, and 0 otherwise. Both files are named by
	 * the MD5 of the URL inside APP_WALL_DOWNLOAD_PATH.
	 */
	private int checkAppState(String url, int appID, String packageName) {
		if (isInstalledApp(packageName)) {
			return 3;
		} else if (new File(GlobalVariable.APP_WALL_DOWNLOAD_PATH + "/"
				+ Md5Util.toMd5(url) + ".apk").exists()) {
			return 2;
		} else if (new File(GlobalVariable.APP_WALL_DOWNLOAD_PATH + "/"
				+ Md5Util.toMd5(url) + ".apk.temp").exists()) {
			if (!DownloadService.download.containsKey(appID)) {
				return 4;
			} else {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Scans every installed package on each call. It skips system apps, so a package present only
	 * as a system app counts as not installed, and it compares package names without regard to
	 * case.
	 */
	private boolean isInstalledApp(String packageName) {
		boolean bool = false;
		PackageManager manager = getPackageManager();
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if ((pI.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
				continue;
			else {
				if (pI.packageName.equalsIgnoreCase(packageName)) {
					bool = true;
					break;
				}
			}
		}
		return bool;
	}

	/**
	 * Registered from initData and removed in onDestroy. Only these three download actions reach
	 * the receiver.
	 */
	private void registerMainReceiver() {
		receiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galriria.app.wall.ACTION_DOWNLOADING");
		filter.addAction("com.galriria.app.wall.ACTION_FAIL");
		filter.addAction("com.galriria.app.wall.ACTION_SUCCESSFUL");
		registerReceiver(receiver, filter);
	}

	private class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String ation = intent.getAction();
				if ("com.galriria.app.wall.ACTION_DOWNLOADING".equals(ation)
						|| "com.galriria.app.wall.ACTION_SUCCESSFUL".equals(ation)
						|| "com.galriria.app.wall.ACTION_FAIL".equals(ation)) {
					// All three actions are handled the same way: the URL and the progress from
					// the extras are passed to updateListData.
					String downUrl = intent.getExtras().getString("download_url");
					int progress = intent.getExtras().getInt("get_progress");
					updateListData(downUrl, progress);
				}
			}
		}
	}
}
