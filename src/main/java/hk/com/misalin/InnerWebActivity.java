/*
 * Hosts a WebView with back, forward and refresh buttons. Loaded pages signal the app through
 * resource URLs that end in or contain "intent=". onCreate stores the saved state before calling
 * super, and initData uses it to restore the page. If there is no saved state, initData loads the
 * start page by POST when the intent action is "post". Otherwise it loads from the intent's data
 * URI, or from the static notification_url if there is no URI. Marker URLs finish this screen, and
 * some first close matching activities held in SaveCallApplication.activitys and then open another
 * screen.
 */
package hk.com.misalin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.ToastUtil;

import org.apache.http.util.EncodingUtils;

public class InnerWebActivity extends BaseActivity {
	private WebView webView;
	private TextView txtTitle;
	ProgressBar pb_web_refresh;
	ImageButton ib_web_refresh,ib_go_forword,ib_go_back;
	Bundle savedInstanceState;
	WebChromeClient wcc=null;
	WebViewClient wvc=null;
	
	/**
	 * Back and forward act only when the WebView history allows. Refresh swaps its button for a
	 * progress bar until onProgressChanged reaches 100.
	 */
	public void doClick(View view){
		switch (view.getId()) {
		case R.id.ib_go_back:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.ib_go_forword:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.ib_web_refresh:
			ib_web_refresh.setVisibility(View.GONE);
			pb_web_refresh.setVisibility(View.VISIBLE);
			webView.reload();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Extra keys and the action name that callers use to request a POST load.
	 */
	public static final String EXTRA_POST_URL = "url";
	public static final String EXTRA_POST_REQUEST = "post_request";
	public static final String ACTION_POST = "post";
	// 要访问的URL。
	public static String notification_url = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stored before super.onCreate, so the field is already set for any setup run from there.
		this.savedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_webview);
		webView = (WebView) findViewById(R.id.webView);
		txtTitle = (TextView) findViewById(R.id.tv_title);
		
		pb_web_refresh = (ProgressBar) findViewById(R.id.pb_web_refresh);
		ib_web_refresh = (ImageButton) findViewById(R.id.ib_web_refresh);
		ib_go_forword = (ImageButton) findViewById(R.id.ib_go_forword);
		ib_go_back = (ImageButton) findViewById(R.id.ib_go_back);
		CookieManager.getInstance().setAcceptCookie(true);
	}

	@Override
	public void initData() {
		 wvc = new WebViewClient(){
			 @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
			     return true;
			}
			 
		    @SuppressLint("NewApi")
			@Override
		    public void onReceivedSslError(WebView view, SslErrorHandler handler,
		            SslError error) {
		        handler.cancel(); // 证书无效时不加载
		    }
		    
		    @Override
		    public void onLoadResource(WebView view, String url) {
		    	super.onLoadResource(view, url);
		    	// The checks are case-sensitive and run in order. The named endings are tested
		    	// first, and only other URLs containing "intent=" reach the generic branch.
		    	if (url!=null) {
					LogUtil.i("点击的url"+url);
					if (url.endsWith("intent=finish")) {
						finish();
					}else if(url.endsWith("intent=paySuccessful")){
						paySuccessful();
					}else if(url.endsWith("intent=payFail")){//支付失败
						ToastUtil.show(InnerWebActivity.this, "支付失败",Gravity.BOTTOM);
						finish();
					}else if(url.endsWith("intent=queryBalance")){//跳转到余额查询界面
						intentToActivity(QueryBalanceActivity.class);
					}else if(url.endsWith("intent=getRechargeList")){//跳转到交易流水界面
						Intent intent = new Intent(InnerWebActivity.this,MainActivity.class);
						intent.putExtra("index", 2);
						startActivity(intent);
						finish();
					}else if(url.endsWith("intent=toSettings")){//跳转到设置界面
						intentToActivity(MoreActivity.class);
					}else if(url.endsWith("Intent=getpackageList")){
						intentToActivity(ComboActivity.class);
					}else if(url.contains("intent=")){
						// Everything after the 7 characters of "intent=" is taken as a class name.
						// For "...?intent=hk.com.misalin.MoreActivity" that is
						// "hk.com.misalin.MoreActivity".
						int index = url.indexOf("intent=");
						String className = url.substring(index+7);
					    intentToActivity(className);
					}
				}
			}
			 
		 };
		 
		 wcc = new WebChromeClient() { 
			 
			 @Override
			public void onProgressChanged(WebView view, int newProgress) { 
				 view.getOriginalUrl();
				 // The button states are refreshed on every progress step. At 100 the title, the
				 // refresh controls and the cookie sync are also updated.
				 ib_go_forword.setEnabled(webView.canGoForward());
				 ib_go_back.setEnabled(webView.canGoBack());
				 if (newProgress == 100) {
					 txtTitle.setText(view.getTitle());
					 ib_web_refresh.setVisibility(View.VISIBLE);
					 pb_web_refresh.setVisibility(View.GONE);
					 CookieSyncManager.getInstance().sync();//更新cookie
				 }
				 super.onProgressChanged(view, newProgress); 
				}
           
		};
		 
		webView.setWebViewClient(wvc);
		webView.setWebChromeClient(wcc); 
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setHorizontalScrollBarEnabled(true);
		
		 		 
		// A restored state replaces the initial load, so a recreated screen keeps its page
		// history.
		if (savedInstanceState!=null) {
			webView.restoreState(savedInstanceState);
		} else {
			Intent intent = getIntent();
			if (intent!=null) {
				
				Uri uri = intent.getData();
				String uri_url = null;
				if (uri!=null) {
					uri_url = uri.toString();
				}
				// 其他应用跳转，需要判断是不url直接访问还是通过POST请求
				if (intent!=null && intent.getAction()!=null && intent.getAction().equals(ACTION_POST)) {
					String postDataStr = intent.getExtras().getString(EXTRA_POST_REQUEST);
					String url = intent.getExtras().getString(EXTRA_POST_URL);
					// The POST body is the string extra encoded as UTF-8 bytes and sent to the URL
					// extra.
					byte[] postData = EncodingUtils.getBytes(postDataStr, "utf-8");  
					webView.postUrl(url, postData); 
				}else {
					if (uri_url!=null) {
						webView.loadUrl(uri_url);
						// The start URL is kept as the tag of the title view.
						txtTitle.setTag(uri_url);
					}else if (notification_url!=null) {
						webView.loadUrl(notification_url);
						txtTitle.setTag(notification_url);
					}
				}
			}
		}
	}

	@Override
	public void bindEvent() {

	}

	@Override
	protected void onResume() {
		super.onResume();	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in initData.
		webView.saveState(outState);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cookie syncing and page loading stop while the screen is not visible.
		CookieSyncManager.getInstance().stopSync();
		webView.stopLoading();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i("Activity的数量："+SaveCallApplication.activitys.size());
		// When no tracked activity remains, Launcher is started.
		if (SaveCallApplication.activitys.size()==0) {
			startActivity(new Intent(this,Launcher.class));
			
		}
		// Views are detached from the window before the WebView is destroyed. destroyWebView
		// clears both clients first so no callbacks reach this activity afterwards.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		destroyWebView();
	}
	
	protected void destroyWebView() {
		if (wvc != null) {
			webView.setWebViewClient(null);
			wvc = null;
		}
		if (wcc != null) {
			webView.setWebChromeClient(null);
			wcc = null;
		}
		webView.destroy();
	}
	
	/**
	 * 支付成功后，销毁已有的OrderCombo界面及RechargeWay界面，并提示支付成功
	 */
	private void paySuccessful() {
		// Matching is by class-name suffix, so the two screens match from any package. This screen
		// then shows a toast and finishes.
		for (Activity aty : SaveCallApplication.activitys) {
			String className = aty.getClass().getName();
			if (className.endsWith(".OrderComboActivity")) {
				aty.finish();
			}else if (className.endsWith(".RechargeWayActivity")) {
				aty.finish();
			}	
		}
		ToastUtil.show(this, "支付成功！", Gravity.BOTTOM);
		finish();
	}	
	
	/**
	 * 将指定的界面都结束了，跳转到指定的界面
	 * @param class1
	 */
	private void intentToActivity(Class<? extends Activity> class1) {
		// Compares full class names, finishes every tracked instance of the target, starts a fresh
		// one, then finishes this screen.
		for (Activity aty : SaveCallApplication.activitys) {
			if (aty.getClass().getName().equals(class1.getName())) {
				aty.finish();
			}
		}
		startActivity(new Intent(InnerWebActivity.this,class1));
		finish();
	}
	
	private void intentToActivity(String className ) {
		LogUtil.i("链接取到的类名:"+className);
		Class class1;
		try {
			// The class is loaded without running its static initializers. A class that is not an
			// Activity, or one that is not found, returns early and leaves this screen open.
			class1 = Class.forName(className, false, getClassLoader());
			if (!Activity.class.isAssignableFrom(class1)) {
				LogUtil.e("没有找到类");
				return;
			}
			LogUtil.i("获取到的类"+class1.getName());
			for (Activity aty : SaveCallApplication.activitys) {
				if (aty.getClass().getName().equals(class1.getName())) {
					aty.finish();
				}
			}
			startActivity(new Intent(InnerWebActivity.this,class1));
		} catch (ClassNotFoundException e) {
			LogUtil.e("没有找到类");
			e.printStackTrace();
			return;
		}
		finish();
	}
}
