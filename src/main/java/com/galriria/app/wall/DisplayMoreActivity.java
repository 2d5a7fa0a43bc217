/*
 * Shows the apps of one category as a list that grows a page at a time from the app server.
 * initData reads the category from the intent and starts the first GetListTask; each pull-up at
 * the bottom of the list starts another. A task posts a JSON request to the server, parses the XML
 * reply into ListAppBean items off the UI thread, then, in onPostExecute, appends them to mlist
 * and either creates SearchListAdapter or refreshes it. PageNumber and mlist are shared by all
 * tasks, and the task field always points at the most recently started one.
 */
package com.galriria.app.wall;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriria.app.wall.refreshview.PullToRefreshBase;
import com.galriria.app.wall.refreshview.PullToRefreshListView;
import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.GlobalVariable;

import hk.com.misalin.BaseActivity;
import hk.com.misalin.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DisplayMoreActivity extends BaseActivity{

	private PullToRefreshListView lv_search;
	private Context context = this;
	private GetListTask task;
	/**
	 * Relative path appended to GlobalVariable.getAppServer() when each request is built.
	 */
	private String url = "/MobileInterface/GetAppSearchInfo";
	/**
	 * The page to ask for next. It moves up when a request is built and back down when a page
	 * comes back empty or fails, so the same page is asked for again on the next pull.
	 */
	private int PageNumber = 1;
	private SearchListAdapter adapter;
	private List<ListAppBean> mlist = new ArrayList<>();
	private String categoryID;
	private String categoryName;
	private TextView tv_keyOrType;
	private ImageView iv_back;
	
	/**
	 * Both keys name extras read in initData, so a caller must put them on the launching intent.
	 */
	public static final String EXTRA_PRIMARY_KEY = "get_primary_key";
	public static final String EXTRA_CATEGORY_NAME = "get_intent_categoryName";
	
	
	@Override
	public void initView() {
		setContentView(R.layout.appwall_ranking);
		lv_search = (PullToRefreshListView) findViewById(R.id.lv_search);
		tv_keyOrType = (TextView) findViewById(R.id.tv_keyOrType);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		if( intent != null ){
			// The extras bundle is read without its own null check, so an intent that reaches here
			// is expected to carry the extras.
			categoryID = intent.getExtras().getString(EXTRA_PRIMARY_KEY);
			categoryName = intent.getExtras().getString(EXTRA_CATEGORY_NAME);
			
			tv_keyOrType.setText(categoryName);
		}
		
		//上拉加载更多显示
		lv_search.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		//首次加载
		task = new GetListTask(true);
		// The first task that loads items builds the adapter; later tasks only refresh it.
		task.execute();
	}

	@Override
	public void bindEvent() {
		
		//底部上拉的监听
		lv_search.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The no-argument constructor leaves isFirst false, so an empty reply here reports
				// that there is no more content instead of nothing at all.
				task = new GetListTask( );
				task.execute();
			}
		});
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DisplayMoreActivity.this.finish();
			}
		});
		
	}

	public class GetListTask extends AsyncTask<Integer, Integer, Integer>{

		/**
		 * Read only in onPostExecute to pick which empty-result message to show.
		 */
		private boolean isFirst = false;// 判断是否第一次请求
		private ProgressDialog dialog;
		/**
		 * Each task fills its own list so the background parse never touches mlist.
		 */
		private List<ListAppBean> newItems = new ArrayList<>();
		
		public GetListTask() {
		}
		
		public GetListTask( boolean isFirst) {
			this.isFirst = isFirst;
		}

		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setMessage(context.getString(R.string.loading_data));
			dialog.setTitle(context.getString(R.string.wait_a_min));
			dialog.show();
		};

		@Override
		protected Integer doInBackground(Integer... params) {
			int ret;
			try {
				JSONObject jsonObject = new JSONObject();
				// Post-increment sends the current page and advances the counter, for example
				// sending "1" and leaving PageNumber at 2.
				jsonObject.put("PageNumber", new StringBuilder(String.valueOf(PageNumber++)).toString());
				jsonObject.put("categoryID", categoryID);
				jsonObject.put("Version", GlobalVariable.Version);
				jsonObject.put("ClientType", GlobalVariable.ClientType);
				jsonObject.put("AppKey", "YOUR_APP_KEY");
				
				HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, new StringBuilder(GlobalVariable.getAppServer()).append(url).toString());
				InputStream insteam = HttpUtils.getPlaintextInputStreamFromHttpEntity(httpEntity);
				// Any exception while building, sending or reading the request becomes -1, which
				// onPostExecute treats as a failed load.
				ret = parserXML(insteam);
			} catch (Exception e) {
				ret = -1;
			}
			return ret;
		}

		private int parserXML(InputStream is) {
			// Holds the info element currently open: its attributes are set on START_TAG and the
			// bean is added on the matching END_TAG.
			ListAppBean bean = null;
			
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(is, "utf-8");
				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {

					switch ( event ) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:

						// When a result element carries a code other than "0", parsing stops and
						// returns 0, which onPostExecute handles like an empty page.
						if ( "result ".equalsIgnoreCase(parser.getName())) {
							int count = parser.getAttributeCount();
							for ( int i = 0; i < count; i++ ) {
								String aName = parser.getAttributeName(i);
								if ( "code".equalsIgnoreCase(aName) ) {
									String code = parser.getAttributeValue(i);
									if( !code.equals("0")){
										return 0;
									}
								}
							}
						} 
						
						// Attribute names are matched without regard to case; unknown attributes
						// are ignored.
						if ( "info".equalsIgnoreCase(parser.getName())) {
							bean = new ListAppBean();
							int count = parser.getAttributeCount();
							for ( int i = 0; i < count; i++ ) {
								String aName = parser.getAttributeName(i);
								if ( "id".equalsIgnoreCase(aName) ) {
									String id = parser.getAttributeValue(i);
									bean.setId(id);
								}else if ("title".equalsIgnoreCase(aName)) {
									String title = parser.getAttributeValue(i);
									bean.setTitle(title);
								}else if ("packageName".equalsIgnoreCase(aName)) {
									String packageName = parser.getAttributeValue(i);
									bean.setPackageName(packageName);
								}else if ("version".equalsIgnoreCase(aName)) {
									String version = parser.getAttributeValue(i);
									bean.setVersion(version);
								}else if ("downUrl".equalsIgnoreCase(aName)) {
									String downUrl = parser.getAttributeValue(i);
									bean.setDownUrl(downUrl);
								}else if ("introduction".equalsIgnoreCase(aName)) {
									String introduction = parser.getAttributeValue(i);
									bean.setIntroduction(introduction);
								}else if ("icon".equalsIgnoreCase(aName)) {
									String icon = parser.getAttributeValue(i);
									bean.setIcon(icon);
								}else if ("size".equalsIgnoreCase(aName)) {
									String size = parser.getAttributeValue(i);
									bean.setSize(size);
								}else if ("count".equalsIgnoreCase(aName)) {
									String count2 = parser.getAttributeValue(i);
									bean.setCount(count2);
								}else if ("givenInfo".equalsIgnoreCase(aName)) {
									String givenInfo = parser.getAttributeValue(i);
									bean.setGivenInfo(givenInfo);
								}
								
							}
						}

						break;
					case XmlPullParser.END_TAG:
						
						if ( "info".equalsIgnoreCase(parser.getName())) {
							// Only closed info elements are added, to this task's own list; they
							// join the adapter's list on the UI thread.
							newItems.add(bean);
						}
						
						break;
					case XmlPullParser.TEXT:
						break;
					default:
						break;
					}
					// Advancing the parser here is what lets the loop reach END_DOCUMENT.
					event = parser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			
			// Only the items this page added are counted.
			return newItems.size();
		}


		protected void onPostExecute(Integer result) {
			lv_search.onRefreshComplete();
			dialog.dismiss();
			
			// Example: a request for page 3 left PageNumber at 4; a failure drops it back to 3 so
			// the next pull asks for page 3 again.
			if ( result == -1 ) {//请求失败
				PageNumber--;
				ToastUtil.show(context, context.getString(R.string.loading_fail), Gravity.BOTTOM);
			}else if( result == 0){//请求到的数据为0
				PageNumber--;
				if(isFirst){//第一次请求就没有数据
					ToastUtil.show(context, context.getString(R.string.have_not_content_the_moment), Gravity.BOTTOM);
				}else{// 否则就是最后已经没有记录了
					ToastUtil.show(context, context.getString(R.string.have_not_more_content), Gravity.BOTTOM);
				}
			}else if (adapter == null) {
				mlist.addAll(newItems);
				adapter = new SearchListAdapter(context, mlist);
				lv_search.setAdapter(adapter);//加载适配器
			} else {// 不是第一次请求，
				mlist.addAll(newItems);
				if( adapter != null ){
					adapter.notifyDataSetChanged();
				}
			}
			
		};
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the background thread, and AsyncTask then runs onCancelled
		// instead of onPostExecute, so the dropped result never reaches mlist.
		if ( !task.isCancelled()) {
			task.cancel(true);
		}
	}


	
}
