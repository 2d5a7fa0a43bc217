/*
 * Shows the app wall home screen: a scrolling ad banner, app sections grouped by category, and
 * tabs and a ranking popup menu that open other screens. initData registers a broadcast receiver,
 * starts the wall's service and runs GetAppSyncTask. That task posts a JSON request, parses the
 * XML reply into ad beans and a category-to-apps map, and swaps them into the activity's
 * collections only when the load succeeds. A scheduled executor advances the banner every five
 * seconds by posting to a main-thread handler, gated by a flag that onResume and onPause set.
 * Download broadcasts update the matching app beans' states and refresh the matching item views by
 * package name.
 */
package com.galriria.app.wall;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galriria.app.wall.refreshview.PullToRefreshBase;
import com.galriria.app.wall.refreshview.PullToRefreshScrollView;
import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.GlobalVariable;
import com.tencent.stat.StatService;

import hk.com.misalin.BaseActivity;
import hk.com.misalin.InnerWebActivity;
import hk.com.misalin.OnlineServiceActivity;
import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Name: 免费软件墙，应用市场<br>
 */
public class AppWallMainActivity extends BaseActivity implements View.OnClickListener {
	private View popView;
	private PopupWindow pop;
	private TextView moodsRanking;  // 热门排行榜
	private TextView downloadRanking;  // 下载排行榜
	private TextView newRanking;  // 最新排行榜
	private TextView searchRanking;  // 搜索排行榜
	private TextView tabType;  // 全部分类
	private ImageView mainMenu;
	private ImageView menuClose;
	// UI
	private TextView tabGame;  // 游戏
	private TextView tabEssential;  // 必备
	private TextView tabOther; // 发现更多
	private ImageView tv_searchButon;  // 搜索
	private EditText editTextSearch;   // 输入框
	private View view;
	private LinearLayout ll_main_item_adapter;
	private PullToRefreshScrollView scrollView;   // 拉出刷新
	private ImageView anim;    // 动画加载
	private LinearLayout lin_anim;  // 动画
	private ImageView iv_back;   // 返回键
	private FrameLayout ad_view;   // 广告条
	/******* 广告 start *******/
	private ViewPager viewPager;
	/**
	 * Created once, in the first task's onPostExecute; it stays null until then, which is why
	 * onDestroy checks it before shutting it down.
	 */
	private ScheduledExecutorService scheduledExecutorService;
    /**
     * Written on the main thread by onResume and onPause, and read by ScrollTask on the executor
     * thread. The executor keeps running while the page is hidden; only this flag stops the page
     * from advancing.
     */
    private boolean adScroll = true;  // 广告滚动
    /**
     * Rebuilt by initAdView on each successful load, in the same order as adBeanList, so MyAdapter
     * and ScrollTask can index both lists with the same position.
     */
    private List<ImageView> imageViews;
    
    //定时任务和handler联合控制viewPger的自动播放
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		};
    };
    
   	/**
   	 * Set by ScrollTask and also by MyPageChangeListener when the user swipes, so auto-scrolling
   	 * continues from the page the user left on.
   	 */
   	private int currentItem  = 0; 
	/*******   广告 end  **********/
	
	  public static String SERVICE_ACTION = "com.galriria.from.service";
	   /**
	    * Registered in initData and unregistered in onDestroy; the null check there covers a
	    * destroy before registration.
	    */
	   private MyBroadCastReceiver receiver;
	   private String ACTION_DOWNLOADING = "com.galriria.app.wall.ACTION_DOWNLOADING";
	   private String ACTION_SUCCESSFUL = "com.galriria.app.wall.ACTION_SUCCESSFUL";
	   private String ACTION_FAIL = "com.galriria.app.wall.ACTION_FAIL";
	   
	   /**
	    * Replaced as a whole by a successful load. MyAdapter's page count and AdViewListenner's
	    * index both read this list.
	    */
	   private List<AdBean> adBeanList = new ArrayList<AdBean>(); // AdBean

	   private String GET_HOME_URL = "/MobileInterface/GetAppHomeInfo";
       /**
        * Insertion order sets the order of the category sections on screen. The receiver later
        * changes app states inside the value lists in place.
        */
       private LinkedHashMap<HomeCategoryBean, List<HomeAppBean>> homeMap = new  LinkedHashMap<HomeCategoryBean, List<HomeAppBean>>();
       /**
        * Holds the app list of the appinfo element the parser is currently reading; it is replaced
        * at each appinfo start tag.
        */
       private List<HomeAppBean> homeAppList = null;
       
       /**
        * Replaced on each pull-to-refresh; onDestroy cancels only the most recent task.
        */
       private  GetAppSyncTask task = null;
       /**
        * True until the first task finishes. While it is true, a task shows the loading animation
        * and, when done, starts the ad executor. It is cleared whether or not that first load
        * succeeds.
        */
       private boolean isFirst =true;    //标识首次
      

	
	
	/**
	 * Initializes the views and the menu pop window.
	 */
	@Override
	public void initView() {
		setContentView(R.layout.appwall_main);
		StatService.trackCustomEvent(this, "open_appwall", "appwall_openning");
		ad_view = (FrameLayout)findViewById(R.id.ad_view) ;
		/*************     Pop Window Start    **************/
		popView = LayoutInflater.from(this).inflate(R.layout.appwall_menu_pop, null);
		// The popup spans the full screen width and half its height, e.g. 720 by 640 on a 720 by
		// 1280 screen.
		pop = new PopupWindow(popView, GlobalVariable.screenWidth, GlobalVariable.screenHeight/2);
		menuClose = (ImageView)popView.findViewById(R.id.iv_menu_close);			
		pop.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		pop.setFocusable(true);
		pop.setOutsideTouchable(false);
		pop.update();
		pop.setAnimationStyle(R.style.appwall_anim);	
		
		/**************   main UI start   *****************/
		ll_main_item_adapter = (LinearLayout)findViewById(R.id.ll_main_item_adapter);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		tabGame = (TextView)findViewById(R.id.tv_tab_game);
		tabType = (TextView)findViewById(R.id.tv_tab_type);
		tabOther = (TextView)findViewById(R.id.tv_tab_other);
		tabEssential = (TextView)findViewById(R.id.tv_tab_essential);
		editTextSearch = (EditText)findViewById(R.id.et_search);
		tv_searchButon = (ImageView)findViewById(R.id.iv_search);
		view = findViewById(R.id.view);
		
		/********************   Main Menu  ***********************/
		mainMenu = (ImageView)findViewById(R.id.iv_menu);
		menuClose = (ImageView)popView.findViewById(R.id.iv_menu_close);
		moodsRanking = (TextView)popView.findViewById(R.id.tv_menu_moods);
		downloadRanking = (TextView)popView.findViewById(R.id.tv_menu_download);
		newRanking = (TextView)popView.findViewById(R.id.tv_menu_new);
		searchRanking = (TextView)popView.findViewById(R.id.tv_menu_search);
		/******************* main ui end  ********************/
		anim = (ImageView)findViewById(R.id.anim);
		scrollView = (PullToRefreshScrollView)findViewById(R.id.scroll);
		lin_anim = (LinearLayout)findViewById(R.id.lin_anim);
		
	}
	
	/**
	 * Registers the receiver, starts the app wall service and loads the home data.
	 */
	@Override
	public void initData() {
		// The receiver is registered before the service starts, so broadcasts sent once the
		// service runs can reach this activity.
		registerMainReceiver();
		startService(new Intent(this, AppWallService.class));
		// The first load passes no pull view, so its onPostExecute has no refresh indicator to
		// complete.
		task =new GetAppSyncTask(GlobalVariable.getAppServer()
				+GET_HOME_URL,null);
		task.execute();	
	}
	
	@Override
	public void bindEvent() {
		moodsRanking.setOnClickListener(this);
		downloadRanking.setOnClickListener(this);
		newRanking.setOnClickListener(this);
		searchRanking.setOnClickListener(this);
		tabGame.setOnClickListener(this);
		tabType.setOnClickListener(this);
	    tabEssential.setOnClickListener(this);
		tabOther.setOnClickListener(this);
		mainMenu.setOnClickListener(this);
		menuClose.setOnClickListener(this);
		tv_searchButon.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Each pull starts a new task unless the current one has been cancelled. Passing
				// scrollView lets that task's onPostExecute end the pull indicator.
				if (!task.isCancelled()) {
					task =new GetAppSyncTask(GlobalVariable.getAppServer()
							+GET_HOME_URL,scrollView);
					task.execute();	
				}
			}
		});
		
		// Restores the menu icon and hides the overlay however the popup closes: by the close
		// button, by a ranking entry, or otherwise.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				view.setVisibility(View.GONE);
				mainMenu.setVisibility(View.VISIBLE);				
			}
		});
	}
	
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        // cancel(true) may interrupt the background request; a cancelled AsyncTask does not run
        // onPostExecute, so the views are not touched after destroy.
        if (task!=null && !task.isCancelled()) {
        	task.cancel(true);
		}
        if (scheduledExecutorService!=null) {
        	scheduledExecutorService.shutdown();
		}
        if (receiver!=null) {
			unregisterReceiver(receiver);
		}
        // DownloadService is stopped only when its static download collection is empty, so
        // downloads that are still running go on after this screen closes.
        if (DownloadService.download.isEmpty()) {
        	stopService(new Intent(this,DownloadService.class));
		}
    }
  
    
    /**
     * 根据本地安装/下载情况设置应用状态
     * @param bean
     */
    private void initViewApkState(HomeAppBean bean) {
    	
		// Copies the local state found by Tools.checkAppState onto the bean. Only results 0 to 4
		// are copied; any other value, such as 5, leaves the bean's state unchanged.
		switch (Tools.checkAppState( this,bean.getDownUrl(), Integer.valueOf(bean.getAppID()),bean.getPackageName())) {
		case 0:
			bean.setAppState(0);
			break;
		case 1:
			bean.setAppState(1);
			break;
		case 2:
			bean.setAppState(2);
			break;
		case 3:
			bean.setAppState(3);
			break;
		case 4:
			bean.setAppState(4);
			break;

		default:
			break;
		}
	}
    
    
    
	
	/**
	 * Matches by app ID string across every category list and updates every match. An app that
	 * appears in two categories gets the new state in both.
	 */
	private void updateStateInItemBean(String id,int appState) {
		Collection<List<HomeAppBean>> set = homeMap.values();
		Iterator<List<HomeAppBean>> iterator =set.iterator();
		List<HomeAppBean> temp_list = null;
		while (iterator.hasNext()) {
			temp_list = iterator.next();
			for (int i = 0; i < temp_list.size(); i++) {
				if (temp_list.get(i).getAppID().equals(id)) {
					temp_list.get(i).setAppState(appState);
				}
			}
		}
	}
	/**
	 * Same walk as updateStateInItemBean, but it matches on package name. It is used for the
	 * service broadcast, which carries only a package name.
	 */
	private void updateItemBean(String packageName,int appState) {
		Collection<List<HomeAppBean>> set = homeMap.values();
		Iterator<List<HomeAppBean>> iterator =set.iterator();
		List<HomeAppBean> temp_list = null;
		while (iterator.hasNext()) {
			temp_list = iterator.next();
			for (int i = 0; i < temp_list.size(); i++) {
				if (temp_list.get(i).getPackageName().equals(packageName)) {
					temp_list.get(i).setAppState(appState);
				}
			}
		}
	}
	
    
	/**
	 * 注册广播
	 */
	private void registerMainReceiver() {
		receiver = new MyBroadCastReceiver();
		// These six actions are the only ones the receiver acts on. The download actions carry app
		// ID, URL and package name extras, and the service action carries a package name.
		IntentFilter filter = new IntentFilter();
		filter.addAction(SERVICE_ACTION);
		filter.addAction(ACTION_DOWNLOADING);
		filter.addAction(ACTION_FAIL);
		filter.addAction(ACTION_SUCCESSFUL);
		filter.addAction("com.galriria.app.wall.ACTION_NO_DOWNLOAD");
		filter.addAction("com.galriria.app.wall.ACTION_DOWNLOADING_PROGRESS");
		this.registerReceiver(receiver, filter);
	}
	
	/**
	 * 页面可见时，广告正常滚动
	 */
	protected void onResume() {
		super.onResume();
		// The page is visible again, so ScrollTask may advance the banner.
		adScroll = true;
	};
	
	/***
	 * 页面不可见时，广告停止滚动
	 */
	protected void onPause() {
		super.onPause();
		// The page is hidden, so ScrollTask skips its ticks until onResume.
		adScroll = false;
	};
	
	
	@Override
	public void onClick(View v) {
		// Tabs, the search button and ranking entries each open another activity. The menu and
		// close buttons show and hide the popup.
		switch (v.getId()) {
		case R.id.iv_back:  // 返回键
		   finish();
		   break;
		case R.id.iv_search:  // 搜索键
			// Passes whatever text has been typed, which may be empty, to the search screen.
			Intent intent = new Intent(this, SearchActivity.class).putExtra("get_primary_key",
					editTextSearch.getText().toString());
			startActivity(intent);
			break;
		case R.id.tv_tab_game:  // 游戏
			// The game and essential tabs both open ListActivity with a fixed category ID string
			// and a localized title.
			Intent gameIntent = new Intent(this, ListActivity.class).putExtra("get_category_id","37")
					.putExtra("get_category_name", getString(R.string.game));
			startActivity(gameIntent);
			break;
		case R.id.tv_tab_type:
			Intent typeIntent = new Intent(this, MoreTypeActivity.class);
			startActivity(typeIntent);
			break;
		case R.id.tv_tab_essential:
			Intent essentialIntent = new Intent(this, ListActivity.class).putExtra("get_category_id","38")
					.putExtra("get_category_name", getString(R.string.essential));
			startActivity(essentialIntent);
			break;
		case R.id.tv_tab_other:
			Intent i = new Intent(this,OnlineServiceActivity.class);
			startActivity(i);
			break;
		case R.id.iv_menu:  // 菜单
			// Hides the menu icon and shows the overlay view while the popup is open. The dismiss
			// listener set in bindEvent undoes both.
			mainMenu.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(this);
			View rooView = inflater.inflate(R.layout.appwall_main, null);
			pop.showAtLocation(rooView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.iv_menu_close:
			mainMenu.setVisibility(View.VISIBLE);
			pop.dismiss();
			mainMenu.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_menu_download:
			// Each of the four ranking entries opens RankingListActivity with its own title and
			// type string, "4", "1", "2" or "3", and then closes the popup if it is showing.
			Intent rankingIntent = new Intent();
			rankingIntent.setClass(this, RankingListActivity.class);
			rankingIntent.putExtra("get_ranking_name",getString(R.string.download_ranking));
			rankingIntent.putExtra("get_ranking_tpye","4");
			startActivity(rankingIntent);
			if (pop.isShowing()) {  // 关闭pop window
				pop.dismiss();
			}
			break;
		case R.id.tv_menu_moods:
			Intent moodsRankingIntent = new Intent();
			moodsRankingIntent.setClass(this, RankingListActivity.class);
			moodsRankingIntent.putExtra("get_ranking_name",getString(R.string.hot_ranking));
			moodsRankingIntent.putExtra("get_ranking_tpye","1");
			startActivity(moodsRankingIntent);
			if (pop.isShowing()) {  // 关闭pop window
				pop.dismiss();
			}
			break;
		case R.id.tv_menu_new:
			Intent newIntent = new Intent();
			newIntent.setClass(this, RankingListActivity.class);
			newIntent.putExtra("get_ranking_name",getString(R.string.new_ranking));
			newIntent.putExtra("get_ranking_tpye","2");
			startActivity(newIntent);
			if (pop.isShowing()) {
				pop.dismiss();
			}
			break;
		case R.id.tv_menu_search:
			Intent searchIntent = new Intent();
			searchIntent.setClass(this, RankingListActivity.class);
			searchIntent.putExtra("get_ranking_name",getString(R.string.search_ranking));
			searchIntent.putExtra("get_ranking_tpye","3");
			startActivity(searchIntent);
			if (pop.isShowing()) {
				pop.dismiss();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	/**
	 * 初始化广告条
	 */
	private void initAdView() {
		// Builds one ImageView per ad in list order. Images load through the application's image
		// loader, and each view gets a click listener holding its index. A new adapter is set each
		// time so the pager reflects the reloaded list.
		imageViews = new ArrayList<ImageView>();
		ImageView imageView;
		/**
		 * Add data to ad layout.
		 */
		for(int index=0;index<adBeanList.size();index++){
			imageView = new ImageView(this);
			SaveCallApplication.getImageLoader().displayImage(adBeanList.get(index).getImg(), imageView,Tools.appwallOptions_banner);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
			imageView.setOnClickListener(new AdViewListenner(index));
		}
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

    /**
     * Loads the home data. onPreExecute and onPostExecute run on the main thread and
     * doInBackground on a worker. Results go into the task's own collections, and only a
     * successful load copies them into the activity.
     */
    class GetAppSyncTask extends AsyncTask<Object, Boolean, Boolean> {
		private AnimationDrawable animationDrawable;
		private String url;
		private PullToRefreshScrollView pull_scrollView;
		// Filled on the background thread and handed to the views' lists in onPostExecute.
		private List<AdBean> loadedAdBeanList = new ArrayList<AdBean>();
		private LinkedHashMap<HomeCategoryBean, List<HomeAppBean>> loadedHomeMap = new LinkedHashMap<HomeCategoryBean, List<HomeAppBean>>();
		public GetAppSyncTask(String url,PullToRefreshScrollView pull_scrollView) {
			this.pull_scrollView = pull_scrollView;
			this.url=url;
		}

		@Override
		protected void onPreExecute() {
			// Only the first load hides the list and plays the frame animation of the anim image;
			// refreshes rely on the pull indicator.
			if (isFirst) {
				/**
				 * 开始加载
				 */
				ll_main_item_adapter.setVisibility(View.GONE);
				lin_anim.setVisibility(View.VISIBLE);
				animationDrawable =  (AnimationDrawable)anim.getDrawable();
				animationDrawable.start();
			}
		};
		
		  /**
	     * Asynchronous operation and update data.
	     */
		@Override
		protected Boolean doInBackground(Object... params) {
			Boolean b;
			try {
				// The request body is a JSON object with the app key, the client version and the
				// client type, posted to the URL given to the constructor.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("AppKey", "YOUR_APP_KEY");
				jsonObject.put("Version", GlobalVariable.Version);
				jsonObject.put("ClientType", GlobalVariable.ClientType);
				
				HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(
						AppWallMainActivity.this,jsonObject,url);
				InputStream inputStream = HttpUtils
						.getPlaintextInputStreamFromHttpEntity(httpEntity);
				// parserXML reads the plaintext stream, so its result is the task's result. Any
				// exception from the request or the stream is logged and turns into false.
				b = parserXML(inputStream);
			} catch (Exception e) {
				LogUtil.e(e.toString());
				b = false;
			} 
			return b;
		}

		/**
		 * Update home ad and application.
		 */
		@Override
		protected void onPostExecute(Boolean result) {	
			// The first result, success or failure, stops the animation and shows the list. It
			// also starts the ad executor with a one-second delay and a five-second period, once
			// for the activity's lifetime.
			if (isFirst) {
				/**
				 * 停止加载动画
				 */
				animationDrawable.stop();
				ll_main_item_adapter.setVisibility(View.VISIBLE);
				lin_anim.setVisibility(View.GONE);
				isFirst =false;
				/**
				 * 启动广告自动滚动
				 */
		        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();   
		        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);  
			}
			if (pull_scrollView!=null) {
				pull_scrollView.onRefreshComplete();
			}
			// On failure only a toast appears, and the previously shown data stays as it was.
			if (!result) {
				ToastUtil.show(AppWallMainActivity.this, getString(R.string.loading_fail), Gravity.BOTTOM);
			}else{
				adBeanList.clear();
				adBeanList.addAll(loadedAdBeanList);
				homeMap.clear();
				homeMap.putAll(loadedHomeMap);
				initAdView();
				// The banner is shown only when there is at least one ad. Its height is three
				// eighths of the screen width, e.g. 720 × 3 / 8 = 270 pixels.
				if (adBeanList.size()!=0) {
					ad_view.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams params = ad_view.getLayoutParams();
					params.height =3* GlobalVariable.screenWidth/8;
					ad_view.setLayoutParams(params);
				}
				// Rebuilds the category sections from the new homeMap.
				addMianItemView();
			}
		}

		/**
		 * Walks the XML once and stops at the end of the document. A result tag whose code
		 * attribute is not "0" makes it return false immediately. Any parse, I/O or other
		 * exception also returns false, which discards everything read so far.
		 */
		private boolean parserXML(InputStream is) {
			// The task's own collections are filled, so the lists the views read stay as they
			// are until onPostExecute takes a successful load.
			AdBean bean = null;
			HomeCategoryBean key = null;
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(is, "utf-8");
				int event = parser.getEventType();
				while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// The code check applies only when the result tag carries a code
						// attribute; without one, parsing goes on.
						if ("result".equalsIgnoreCase(parser.getName())) {
							int attCount = parser.getAttributeCount();
							for (int i = 0; i < attCount; i++) {
								if ("code".equalsIgnoreCase(parser.getAttributeName(i))) {
									String code = parser.getAttributeValue(i);
									if (!"0".equalsIgnoreCase(code)) {
										return false;
									}
								}
							}
						} else if ("scrolldetail".equalsIgnoreCase(parser.getName())) {
							// A new AdBean is created only when the tag has attributes. The appID,
							// img and url attributes are copied onto it, and it is added when the
							// scrolldetail end tag arrives.
							int attCount =parser.getAttributeCount();
							if (attCount!=0) {
								bean = new AdBean();
							}
							for (int i = 0; i < attCount; i++) {
								String  attributeName = parser.getAttributeName(i);
								if ("appID".equalsIgnoreCase(attributeName)) {
									String appID = parser.getAttributeValue(i);
									bean.setAppID(appID);
								}else if ("img".equalsIgnoreCase(attributeName)) {
									String img  =parser.getAttributeValue(i);
									bean.setImg(img);
								}else if ("url".equalsIgnoreCase(attributeName)) {
									String url  =parser.getAttributeValue(i);
									bean.setUrl(url);
								}
							}
						}else if ("appinfo".equalsIgnoreCase(parser.getName())) {
							int count = parser.getAttributeCount();
							// Each appinfo opens a fresh category key and app list; the info tags
							// that follow add to this list, and the pair goes into loadedHomeMap only
							// when the matching appinfo end tag arrives.
							key = new HomeCategoryBean();
							homeAppList = new ArrayList<HomeAppBean>();
							for (int i = 0; i < count; i++) {
							if ("categoryID".equalsIgnoreCase(parser.getAttributeName(i))) {
								String categoryID = parser.getAttributeValue(i);
								key.setCategoryID(categoryID);
							}
							if ("categoryName".equalsIgnoreCase(parser.getAttributeName(i))) {
								String categoryName = parser.getAttributeValue(i);
								key.setCategoryName(categoryName);
							}
						}
					}else if ("info".equalsIgnoreCase(parser.getName())) {
						// Each info tag becomes one HomeAppBean, added to the list of the
						// enclosing appinfo.
						int attCount  = parser.getAttributeCount();
						HomeAppBean  homeAppBean = new HomeAppBean();
						for (int i = 0; i < attCount; i++) {
							String attributeName  = parser.getAttributeName(i);
							if ("appID".equalsIgnoreCase(attributeName)) {
								String appID = parser.getAttributeValue(i);
								// The parsed value is discarded, but a non-numeric appID throws
								// here. The generic catch then fails the whole load.
								Integer.valueOf(appID);
								homeAppBean.setAppID(appID);
						   }else if ("packageName".equalsIgnoreCase(attributeName)) {
							    String packageName = parser.getAttributeValue(i);
							    homeAppBean.setPackageName(packageName);
						   }else if ("title".equalsIgnoreCase(attributeName)) {
							    String title = parser.getAttributeValue(i);
							    homeAppBean.setTitle(title);
						   }
						   else if ("integral".equalsIgnoreCase(attributeName)) {
							    String integral = parser.getAttributeValue(i);
							    homeAppBean.setIntegral(integral);
						   }
						   else if ("version".equalsIgnoreCase(attributeName)) {
							    String version= parser.getAttributeValue(i);
							    homeAppBean.setVersion(version);
						   }
						   else if ("downUrl".equalsIgnoreCase(attributeName)) {
							   String downUrl= parser.getAttributeValue(i);
							   homeAppBean.setDownUrl(downUrl);
						   }
						   else if ("introduction".equalsIgnoreCase(attributeName)) {
							   String introduction= parser.getAttributeValue(i);
							   homeAppBean.setIntroduction(introduction);
						   }
						   else if ("icon".equalsIgnoreCase(attributeName)) {
							   String icon= parser.getAttributeValue(i);
							   homeAppBean.setIcon(icon);
						   }
						   else if ("size".equalsIgnoreCase(attributeName)) {
							   String size= parser.getAttributeValue(i);
							   homeAppBean.setSize(size);
						   }
						   else if ("count".equalsIgnoreCase(attributeName)) {
							   String count= parser.getAttributeValue(i);
							   homeAppBean.setCount(count);
						   }
						   else if ("countType".equalsIgnoreCase(attributeName)) {
							   	String countType = parser.getAttributeValue(i);
							   	// A countType that is not an integer also throws and fails the
							   	// load.
							   	homeAppBean.setCountType(Integer.valueOf(countType));
						   }
						   else if ("givenInfo".equalsIgnoreCase(attributeName)) {
							   	String givenInfo= parser.getAttributeValue(i);
							   	homeAppBean.setGivenInfo(givenInfo);
						   }
						}
						// The local install or download state is computed now, on the worker
						// thread, so the item views start with the right state.
						initViewApkState(homeAppBean);
						homeAppList.add(homeAppBean);
					}
					break;
					case XmlPullParser.END_TAG:
						if ("appinfo".equalsIgnoreCase(parser.getName())) {
							// loadedHomeMap is a LinkedHashMap, so categories keep the order of the
							// document; a second appinfo whose key counts as equal under
							// HomeCategoryBean's equality replaces the earlier list instead of
							// adding a section.
							loadedHomeMap.put(key, homeAppList);
						}
						else if ("scrolldetail".equalsIgnoreCase(parser.getName())) {
							// A scrolldetail that never had attributes adds nothing.
							if (bean!=null) {
								loadedAdBeanList.add(bean);
							}
						}
						break;

					default:
						break;
					}
					// The loop tests the parser's current event, so it ends right after next()
					// reaches END_DOCUMENT.
					event = parser.next();
				}
				return true;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}catch (Exception e) {
				return false;
			}
		}
	}
    
    /*********************   关于广告的三个适配器 start *********************/
    private class MyAdapter extends PagerAdapter{
    	/**
    	 * The page count comes from adBeanList, and each page is the ImageView at the same index
    	 * in imageViews, so both lists must have the same length.
    	 */
    	@Override
    	public int getCount() {
    		return adBeanList.size();
    	}
    	@Override
    	public boolean isViewFromObject(View arg0, Object arg1) {
    		// instantiateItem returns the page view itself, so identity is the right test.
    		return arg0 == arg1;
    	}
    	@Override
    	public void destroyItem(View container, int position, Object object) {
    		((ViewPager) container).removeView((View) object);
    	} 
    	@Override
    	public Object instantiateItem(View container, int position) {
    		((ViewPager)container).addView(imageViews.get(position));
    		// The same ImageView object is added and returned, so destroyItem can remove it as a
    		// View.
    		return imageViews.get(position);
    	}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}
		@Override
		public Parcelable saveState() {
			// No pager state is saved, so after restoration the pager starts from its adapter
			// again.
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}
		@Override
		public void finishUpdate(View container) {
		}
    }
    
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			// Keeps currentItem in step with manual swipes so that the next automatic step goes on
			// from there.
			currentItem = position;
		}
    }
    
    private class ScrollTask implements Runnable {  
          
        public void run() {  
            synchronized (viewPager) {  
            	if (adScroll) {
            		// Steps to the next page and wraps to the start. With 3 ads, 0 → 1 → 2 → 0.
            		// The handler then applies the page on the main thread.
            		currentItem = (currentItem + 1) % imageViews.size();
					handler.obtainMessage().sendToTarget();
				}
            }  
        }  
  
    }  
    /**
     * 按分类添加首页条目
     */
    private void addMianItemView(){
    	// Clears the container and adds one MainItemView per category in map order, with positions
    	// 0, 1, 2 and so on. updateView relies on every child of this container being a
    	// MainItemView.
    	Set<HomeCategoryBean> categoryBeans = homeMap.keySet();
    	Iterator<HomeCategoryBean> it = categoryBeans.iterator();
    	HomeCategoryBean cBean =null;
    	int position = 0;
    	ll_main_item_adapter.removeAllViews();
    	while (it.hasNext()) {
			cBean = it.next();
			ll_main_item_adapter.addView(
					new MainItemView(this,cBean,homeMap.get(cBean),position));
			position++;
    	}
    }
 
    /**
     * 
     * Update UI
     *
     */
    private class MyBroadCastReceiver extends BroadcastReceiver  {

		@Override
		public void onReceive(Context context, Intent intent) {
		// For the four download actions and for the progress action, the app state is queried
		// again through Tools.checkAppState and stored by app ID. The service action instead sets
		// state 3 by package name.
		if (intent!=null) {
           String ation = intent.getAction();
           if (ACTION_DOWNLOADING.equals(ation)
        		   ||ACTION_SUCCESSFUL.equals(ation)
        		   ||ACTION_FAIL.equals(ation)
        		   ||"com.galriria.app.wall.ACTION_NO_DOWNLOAD".equals(ation)) {
        	   // The app ID arrives as an int and is turned into a string so it can be compared
        	   // with the bean IDs parsed from the XML.
        	   int id = intent.getExtras().getInt("get_appID");
	           String url = intent.getExtras().getString("download_url");
	           String packageName = intent.getExtras().getString("package_name");
        	   updateStateInItemBean(String.valueOf(id),
        			   Tools.checkAppState(context, url, id,packageName)); 
        	   // -1 is passed as the progress for state-only changes, the same value the progress
        	   // action uses when its progress extra is missing.
        	   updateView(packageName,-1);
		   }else if("com.galriria.app.wall.ACTION_DOWNLOADING_PROGRESS".equals(ation)){
			   int id = intent.getExtras().getInt("get_appID");
			   int progress = intent.getExtras().getInt("get_progress",-1);
	           String url = intent.getExtras().getString("download_url");
	           String packageName = intent.getExtras().getString("package_name");
	           updateStateInItemBean(String.valueOf(id),
	        			   Tools.checkAppState( context,url, id,packageName));
	           updateView(packageName,progress);
		   }
           else if (SERVICE_ACTION.equals(ation)) {
        	String packageName = intent.getExtras().getString("package_name");
        	// This broadcast carries only a package name, so the state is set by package rather
        	// than looked up by ID.
        	updateItemBean(packageName,3);
        	updateView(packageName,-1);
		}
			
		}	
	}
		
		/**
		 * Walks each MainItemView's inner layout and calls update(progress) on every AppItemView
		 * whose app has the given package name. It depends on those layouts holding only
		 * AppItemView children.
		 */
		private void updateView(String packageName,int progress){
			int count = ll_main_item_adapter.getChildCount();
			for (int i = 0; i < count; i++) {
				int childViewCount = ((MainItemView)ll_main_item_adapter.getChildAt(i)).getLin().getChildCount();
				for (int k = 0; k < childViewCount; k++) {
					if (((AppItemView)((MainItemView)ll_main_item_adapter.getChildAt(i)).getLin().getChildAt(k))
							.getApp().getPackageName().equals(packageName)
							) {
						((AppItemView)((MainItemView)ll_main_item_adapter.getChildAt(i)).getLin().getChildAt(k)).update(progress);
					}
				}
			}
		}
	}
    
    /**
	 * 广告图片条点击事件监听器
	 */
    class AdViewListenner implements View.OnClickListener {
		/**
		 * The index is the ad's position in adBeanList when the view was built; initAdView
		 * rebuilds the listeners with the list on each load.
		 */
		int index = 0;
		public AdViewListenner(int index) {
			this.index=index;
		}
		@Override
		public void onClick(View v) {
			// An ad with no URL opens the detail page of its app ID; otherwise its URL opens in
			// the in-app web activity.
			if (StringUtil.isEmpty(adBeanList.get(index).getUrl())) {
				startActivity(new Intent(AppWallMainActivity.this,
						AppInformationActivity.class).putExtra(
						"getAppId", adBeanList.get(index).getAppID()));
			}else{
				startActivity(new Intent(AppWallMainActivity.this,
						InnerWebActivity.class).setData(Uri.parse(adBeanList.get(index)
								.getUrl())));
			}
		}
	  }
    
}
