/*
 * Shows a paged game list whose header holds an image ad carousel and a recently-played strip.
 * Each GetHomeDataTask fetches one page. Its onPostExecute appends the page to allAppsList and
 * advances page. On the first successful page only, it passes the ad list to loadADView, which
 * decodes bitmaps on a worker thread and posts to adHandler to build the carousel on the main
 * thread. isNeedToFresh lets the last-item listener start only one request at a time. Two
 * receivers refresh item states on download and install events, and newly installed apps are
 * stored in the FinalDb table that loadTopView reads on every resume.
 */
package hk.com.misalin;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galriria.adapter.GameHallListAdapter;
import com.galriria.app.wall.AdBean;
import com.galriria.app.wall.refreshview.PullToRefreshBase;
import com.galriria.app.wall.refreshview.PullToRefreshListView;
import com.galriria.common.ui.GameHallMainTopContentView;
import com.galriria.common.ui.MyImgScroll;
import com.galriria.common.utils.ApkUtils;
import com.galriria.common.utils.BitmapDownloadUtils;
import com.galriria.common.utils.DownloadFileTools;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.gamehall.GameHallInformationActivity;
import com.galriria.gamehall.GameHallItemBean;
import com.galriria.helper.AppStateReceiver;
import com.galriria.helper.BaseReceiveStupBroadCastReceiver;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.GetGameHomeInfo;
import com.galriria.service.SaveCallService;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class GameHallActivity extends BaseActivity {
	/**
	 * Static database handle created in initView; MySetupReceiver, loadTopView and
	 * isAlreadyExistIntTable all read or write it, so it must exist before any of them run.
	 */
	public static FinalDb finalDb;

	private PullToRefreshListView lv_refreshlist;
	private ListView listview;
	private MyStateReceiver receiver;
	private MySetupReceiver setupReceiver;
	/**
	 * One-based page number sent to the server; it only advances after a successful, non-empty
	 * page, so a failed request asks for the same page again.
	 */
	private int page = 1;
	private GetHomeDataTask dataTask;
	private List<GameHallItemBean> allAppsList = null;

	private GameHallListAdapter gameHallListAdapter;
	private List<View> adImageViews;
	/**
	 * False while a request is in flight, and stays false for good once the server returns an
	 * empty page.
	 */
	private boolean isNeedToFresh = true;

	private List<AdBean> adScroll=null;
	private MyImgScroll mi_topad;//广告滚动栏
	private LinearLayout dotContainer;//广告小圆点的容器
	/**
	 * Cleared after the first successful page so the carousel is built from that page's ad list
	 * only.
	 */
	private boolean needLoadAd=true;
	
	private GameHallMainTopContentView topContentView;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_gamehall_main);
		finalDb = FinalDb.create(this,"gamehall.db");
		lv_refreshlist=(PullToRefreshListView) findViewById(R.id.lv_refreshlist);
		listview=lv_refreshlist.getRefreshableView();

		//游戏中心顶部布局在这里，自带广告栏
		topContentView=new GameHallMainTopContentView(GameHallActivity.this);
		//广告栏部分
		mi_topad = (com.galriria.common.ui.MyImgScroll) topContentView.findViewById(hk.com.misalin.R.id.mi_topad);
		// Keeps a 720:280 aspect ratio with integer division, e.g. a 1080-pixel-wide screen gives
		// 1080 * 280 / 720 = 420 pixels of height.
		mi_topad.setLayoutParams(new RelativeLayout.LayoutParams(GlobalVariable.screenWidth, GlobalVariable.screenWidth * 280 / 720));//等比缩放
		dotContainer = (LinearLayout) topContentView.findViewById(hk.com.misalin.R.id.vb);
		//完工，放到listview的头部位置
		listview.addHeaderView(topContentView);
		
		// With pull-to-refresh disabled, new pages come only from the last-item-visible listener.
		lv_refreshlist.setMode(PullToRefreshBase.Mode.DISABLED);//不能使用下拉刷新
	}

	@Override
	public void bindEvent() {
		lv_refreshlist.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {	//上拉刷新的用户行为监听
				if (!isNeedToFresh) {//判断是否需要刷新
					LogUtil.e("正在加载信息，无法刷新网页");
				} else {
					// A fresh task is created for every page because an AsyncTask instance can be
					// executed only once.
					dataTask = new GetHomeDataTask(GameHallActivity.this);
					dataTask.execute(new Boolean[]{});
					//刷新完毕，就加载下一页
					LogUtil.i("加载下一页");
				}
			}
		});
	}

	@Override
	public void initData() {
		
		allAppsList = new ArrayList<GameHallItemBean>();
		adScroll=new ArrayList<AdBean>();
		// 注册广播接收器
		receiver = new MyStateReceiver();
		setupReceiver = new MySetupReceiver();
		DownloadFileTools.registerSetupReceiver(this, setupReceiver);
		DownloadFileTools.registerAppStateReceiver(this, receiver);
		
		dataTask = new GetHomeDataTask(this);
		dataTask.execute(new Boolean[]{});
	}

	/**
	 * 加载广告数据，会启动一个线程去加载网络上的广告图
	 */
	private void loadADView(){
		LogUtil.i("游戏中心广告栏的广告数量："+(adScroll == null ? 0 : adScroll.size()));
		if (adScroll != null && adScroll.size() > 0) {//对广告图的图片数据进行异步加载，完事儿之后发送异步消息
			// Bitmap downloads run off the main thread; the ImageViews are built later in
			// adHandler, on the thread that owns the views.
			new Thread() {
				public void run() {
					for (AdBean adBean : adScroll) {
						adBean.setResurce(BitmapDownloadUtils.GetBitmap(
								GameHallActivity.this, adBean.getImg(), "md5"));
						// Each ad ends up with a bitmap, falling back to the default image when
						// the download returns null.
						if (adBean.getResurce() == null)
							adBean.setResurce(BitmapFactory.decodeResource(
									getResources(),
									R.drawable.default_img));
					}
					// Sent once, after every ad has a bitmap; what 0 is the only case adHandler
					// handles.
					adHandler.sendEmptyMessage(0);
				};
			}.start();
		}
	}
	//载入广告栏异步消息
	Handler adHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LogUtil.i("加载广告图片");
			switch (msg.what) {
			case 0:
				adImageViews = new ArrayList<View>();
				for (final AdBean adbean : adScroll) {
					ImageView imageView=new ImageView(GameHallActivity.this);
					imageView.setImageBitmap(adbean.getResurce());
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A non-empty URL wins and opens the in-app web page; otherwise a
							// positive app id opens the game's detail screen, and any other ad
							// does nothing on tap.
							if(StringUtil.isNotEmpty(adbean.getUrl())){
								Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(adbean.getUrl()));
								intent.setClass(GameHallActivity.this, InnerWebActivity.class);
								startActivity(intent);
							}else{
								if (Integer.valueOf(adbean.getAppID()) >0) {
									startActivity(new Intent(GameHallActivity.this,GameHallInformationActivity.class).putExtra("extra_appid", Integer.valueOf(adbean.getAppID())));
								}
							}
						}
					});
					adImageViews.add(imageView);
				}
				mi_topad.setVisibility(View.VISIBLE);
				// Hands the views, the dot container and the dot layout and drawables to the
				// carousel, which is made visible just before.
				mi_topad.start(GameHallActivity.this, adImageViews, 600, dotContainer,
						hk.com.misalin.R.layout.person_view_dot,
						hk.com.misalin.R.id.ad_item_v,
						hk.com.misalin.R.drawable.personal_ad_dot_selected,
						hk.com.misalin.R.drawable.personal_ad_dot);
				break;
			}
		};
	};
	
	/**
	 * 游戏大厅主要用来获取信息 的异步加载类
	 */
	class GetHomeDataTask extends AsyncTask<Boolean, Boolean, Boolean> {

		GetGameHomeInfo getGameHomeInfo;

		public GetHomeDataTask(Context context) {
			getGameHomeInfo = new GetGameHomeInfo(context);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the fetch, so further last-item events are ignored
			// until onPostExecute sets the flag again.
			isNeedToFresh=false;//正在刷新数据
		}

		//异步加载数据主要是将刷新的数据存入tempApps中来。
		@Override
		protected Boolean doInBackground(Boolean... params) {
			// Runs on a worker thread; getGameHomeInfo keeps the fetched page, ads and page size
			// for onPostExecute to read.
			return getGameHomeInfo.doSubmit(page);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A page is appended only when the request succeeded and returned at least one item.
			if (result && getGameHomeInfo.theNextPageDataSize()!=0) {
				allAppsList.addAll(getGameHomeInfo.getTempApps());
				LogUtil.i("列表大小：" + allAppsList.size());
				// The adapter wraps allAppsList itself, so later pages only need addAll followed
				// by notifyDataSetChanged.
				if (gameHallListAdapter == null) {
					gameHallListAdapter = new GameHallListAdapter(allAppsList,GameHallActivity.this);
					lv_refreshlist.setAdapter(gameHallListAdapter);//适配器
				} else {
					LogUtil.i("notifyDataSetChanged");
					gameHallListAdapter.notifyDataSetChanged();//否则更新
				}
				isNeedToFresh=true;//完成刷新数据操作之后，把isNeedToFresh设置为true，可以重新读取一页的数据
				page++;//在数据更新完毕的状态下，给当前页码 + 1，为下次刷新准备好page
				if(needLoadAd){
					adScroll= getGameHomeInfo.getAdList();
					loadADView();//加载广告栏的数据信息
					needLoadAd=false;//加载了广告了之后就不需要加载了
				}
			} else {
				// A successful but empty page means there is no more data, so loading stops for
				// good; a failed request shows a toast and sets isNeedToFresh back to true so the
				// same page can be requested again.
				if (result) {//如果网页为空，就不刷新网页
					isNeedToFresh=false;
				} else {
					ToastUtil.show(GameHallActivity.this, "服务器出错啦~~~~~", Gravity.BOTTOM);
					isNeedToFresh=true;
				}
			}
		}
	}

	// 广播接收器
	class MyStateReceiver extends AppStateReceiver {

		@Override
		public void thePackageName(String packageName) {
			// 不接收，不处理
			return;
		}

		@Override
		public void theAppID(int appID) {
			// Every item with a matching app id has its state recomputed from the download list,
			// so duplicates are all refreshed.
			for (GameHallItemBean itemBean : allAppsList) {
				if (itemBean.getAppID() == appID) {//找到appID相同的列表项进行数据更新
					itemBean.setAppState(DownloadFileTools.checkAppState(
							SaveCallService.downloadList,
							itemBean.getPackageName(), itemBean.getAppID(),
							itemBean.getDownUrl(), GameHallActivity.this));
					LogUtil.i("找到一个需要更新的项目："+itemBean.getTitle());
					gameHallListAdapter.notifyDataSetChanged();//更新数据
				}

			}
		}

		@Override
		public void theUrl(String url) {
			return;
		}

		@Override
		public void theFileName(String fileName) {
			return;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			LogUtil.i("收到广播");
		}
	}

	class MySetupReceiver extends BaseReceiveStupBroadCastReceiver {
		@Override
		public void thePackage(String packageName) {
			// 此处不用处理，只遍历刷新一下数据即可
			for (GameHallItemBean itemBean : allAppsList) {
				// Items are matched by package name; the app is stored and added to the top strip
				// only when its app id is not yet in the table, so reinstalls do not duplicate it.
				if (itemBean.getPackageName().equals(packageName)) {
					itemBean.setAppState(DownloadFileTools.checkAppState(
							SaveCallService.downloadList, GameHallActivity.this,
							itemBean));
					if(!isAlreadyExistIntTable(itemBean)){//如果不存在于列表中
						LogUtil.i("加入一个数据");
						finalDb.save(itemBean);//将安装完成的应用保存到数据库中
						topContentView.addCurrentDataPlay(itemBean.getTitle(), itemBean.getIcon(), itemBean.getAppID(), packageName,itemBean.getDownUrl());
					}
				}
			}
		}
	}

	/**加载最近在玩列表*/
	private void loadTopView() {//游戏中心的上部信息
		// Only stored apps that are still installed are shown; the strip is cleared and rebuilt
		// only when the table has rows.
		List<GameHallItemBean> playedApps = finalDb.findAll(GameHallItemBean.class);//查询数据库
		if (playedApps == null || playedApps.size() == 0) {
			LogUtil.i("最近在玩列表为空!!!!!!");
		}else{//如果列表不为空
			topContentView.cleanCurrentDataPlay();//将正在玩的应用清除
			for (GameHallItemBean gameHallItemBean : playedApps) {//遍历数据库获取到数据，更新正在玩的应用
				LogUtil.i("最近在玩列表不为空,大小:"+playedApps.size()+"遍历包名结果是："+gameHallItemBean.getPackageName());
				if (ApkUtils.isInstalledApp(this, gameHallItemBean.getPackageName())) {
					topContentView.addCurrentDataPlay(gameHallItemBean.getTitle(), gameHallItemBean.getIcon(), gameHallItemBean.getAppID(), gameHallItemBean.getPackageName(),gameHallItemBean.getDownUrl());
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume so apps removed while the screen was hidden drop out of the
		// strip.
		loadTopView();//重新加载最近在玩列表
	}

	/**
	 * Linear scan over every stored row, comparing app ids; an empty or null table means not
	 * stored.
	 */
	private boolean isAlreadyExistIntTable(GameHallItemBean bean) {
			List<GameHallItemBean> totalList = finalDb.findAll(GameHallItemBean.class);

			if (totalList == null||totalList.isEmpty()) {
				LogUtil.i("不存在于列表中");
				return false;
			} else {
				for (GameHallItemBean gameHallItemBean : totalList) {
					if(gameHallItemBean.getAppID()==bean.getAppID()){
						LogUtil.i("已经存在于列表中");
						return true;
					}
				}
				LogUtil.i("不存在于列表中");
				return false;
			}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in initData and are released here.
		if(receiver!=null){unregisterReceiver(receiver);}
		if(setupReceiver!=null){unregisterReceiver(setupReceiver);}
	};
}
