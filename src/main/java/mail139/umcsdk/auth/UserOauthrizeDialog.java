/*
 * Shows a full-screen translucent dialog whose WebView loads a login page, with the app's
 * parameters and the device's IMSI and IMEI in the query, then watches for navigation to the
 * redirect URI. The constructor builds the URL, onCreate creates the progress dialog and
 * container, and initWebView loads the page into that container. When the inner client sees a
 * redirect match, handleUrl parses token fields from its query, wraps them with
 * AuthnResult.mapResult and passes the result to the TokenListener. Back press, a load error and a
 * redirect each end in dismiss, which also clears the WebView cookie store.
 */
package mail139.umcsdk.auth;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import mail139.umcsdk.util.Base64Util;
import mail139.umcsdk.util.NetworkUtils;
import mail139.umcsdk.util.TelephonyHelper;

import org.json.JSONObject;

public class UserOauthrizeDialog extends Dialog {

	private static String TAG = "AuthnDialog"; 

	private static int theme = android.R.style.Theme_Translucent_NoTitleBar;
	private static final String AUTHN_HOST = "http://203.0.113.1:30030/umcopenapi/wap/login4app.html?";
	/**
	 * Static and reassigned by every constructor call, so every dialog's client compares URLs
	 * against the redirect URI of the most recently constructed dialog.
	 */
	private static String REDIRECT_URI = "https://203.0.113.2:18443/uas/testIdmp.shtml";
	private RelativeLayout mContainer;
	private WebView mWebView;
	private ProgressDialog mProgress;
	private String mAuthlist;
	private String mUrl;
	private TokenListener mListener;
	private Context mContext;

	public UserOauthrizeDialog(Context context, String appid, String authtype, String reserved, String redirecturi, 
			String relaystate, String seq, String apiId, String authlist, String appchname, String account, String identId, 
			TokenListener listener) {
		super(context, theme);
		mContext=context;
		REDIRECT_URI=redirecturi;
		
		// mAuthlist and appchname are URL-encoded when they go into the query; the other values
		// are concatenated as given.
		mAuthlist = Base64Util.encode(authlist.getBytes(), 2);
		String imsi = TelephonyHelper.getInstance(mContext).getSubscriberId();
		String imei = TelephonyHelper.getInstance(mContext).getDeviceId();
		mListener = listener;
		
		try {
			// Types "1" and "2" build the same query, with "2" adding account and identid; for any
			// other authtype mUrl stays null.
			if("1".equals(authtype))
			{
				mUrl = AUTHN_HOST+"relayState="+relaystate+"&clientSeq="+seq+"&appId="+appid+"&authtype="+authtype+
						"&redirectUri="+redirecturi+"&apiId="+apiId+"&imsi="+imsi+"&imei="+imei+
						"&authlist="+URLEncoder.encode(mAuthlist,"utf-8")+"&appchname="+URLEncoder.encode(appchname,"utf-8");
				
			}
			else if("2".equals(authtype))
			{
				mUrl = AUTHN_HOST+"relayState="+relaystate+"&clientSeq="+seq+"&appId="+appid+"&authtype="+authtype+
						"&redirectUri="+redirecturi+"&apiId="+apiId+"&imsi="+imsi+"&imei="+imei+
						"&authlist="+URLEncoder.encode(mAuthlist,"utf-8")+"&appchname="+URLEncoder.encode(appchname,"utf-8")+
						"&account="+account+"&identid="+identId;
			}
			
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mProgress = new ProgressDialog(mContext);
		mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgress.setMessage("Loading...");
		// Any key event on the progress dialog, not only Back, runs this dialog's onBackPressed,
		// which ends the whole flow with code 102121.
		mProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				onBackPressed();
				return false;
			}
		});

		// 获取Dialog窗口
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		
		mContainer = new RelativeLayout(mContext);
		mContainer.setBackgroundColor(Color.TRANSPARENT);

		// Must run after mContainer is created, because initWebView adds the WebView to it.
		initWebView();

		addContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void initWebView() {
		mWebView = new WebView(mContext);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		RelativeLayout.LayoutParams mWebViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(mWebViewParams);
		mWebView.setWebViewClient(new AuthnWebViewClient());
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.loadUrl(mUrl);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		mContainer.addView(mWebView, rlp);
		mContainer.setGravity(Gravity.CENTER);
	}

	@Override
	public void onBackPressed() {
		// Hides the progress dialog, stops and destroys the WebView, then reports cancellation as
		// resultcode 102121 with no token fields.
		if (mProgress.isShowing()) {
			mProgress.dismiss();
		}
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.destroy();
		}
		mListener.onGetTokenComplete(AuthnResult.mapResult(102121,"auth_code",null));
		dismiss();
	}

	@Override
	public void dismiss() {
		// Clears every cookie in the app's WebView cookie store, not only the login page's, on
		// each dismissal.
		CookieManager.getInstance().removeAllCookie();
		super.dismiss();
	}

	private class AuthnWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "OverrideUrlLoading url" + url);
			boolean ret = true;

			// Returning true for a redirect match keeps the WebView from loading it, since the
			// token fields are read straight from the URL.
			if (url.startsWith(REDIRECT_URI)) {
				handleUrl(url);
				view.stopLoading();
				dismiss();

			} else {
				ret = super.shouldOverrideUrlLoading(view, url);
			}
			return ret;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "onPageStarted url" + url);
			// The redirect is also checked at page start; any other URL shows the progress dialog
			// until onPageFinished hides it.
			if (url.startsWith(REDIRECT_URI)) {
				handleUrl(url);
				view.stopLoading();
				dismiss();
			} else {
				mProgress.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished url:" + url);
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e(TAG, "onReceivedError errorCode:" + errorCode);
			// Without a network the error is reported as 102101; otherwise the WebView's own error
			// code, one of the negative WebViewClient.ERROR_* values, becomes the resultcode.
			if (!NetworkUtils.isNetworkAvailable(mContext)) {
				mListener.onGetTokenComplete(AuthnResult.mapResult(102101,"auth_code",null));
			} else {
				mListener.onGetTokenComplete(AuthnResult.mapResult(errorCode,"auth_code",null));
			}
			dismiss();
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling aborts the load of a page with a certificate error; this path sends
			// nothing to the listener and leaves the dialog open.
			handler.cancel();
		}

	};

	private void handleUrl(String url) {
		Map<String, String> tokenData = decodeUrl(url);
		// A non-empty map is reported with resultcode "0", a string unlike the integer error
		// codes, and an empty desc; an empty map gives 102199.
		if (tokenData != null && tokenData.size() > 0) {
			JSONObject json = AuthnResult.mapResult("0", "", tokenData);
			mListener.onGetTokenComplete(json);
		} else {
			mListener.onGetTokenComplete(AuthnResult.mapResult(102199,"auth_code",null));
		}
	}


	/**
	 * Takes the text between the first and any second '?' and keeps only four fields, matching
	 * each pair by substring in the order accesstoken, uuid, overdue, clientseq; the value is the
	 * text between the first and second '='. Example: "r?accesstoken=x&uuid=y&foo=1" gives
	 * {accesstoken=x, uuid=y}.
	 */
	private Map<String, String> decodeUrl(String url) {
		String[] urlParts = url.split("\\?");
		Map<String, String> mQueryParams = new HashMap<String, String>();

		String query = urlParts[1];
		for (String param : query.split("&")) {
			if (param.contains("accesstoken")) {
				String value = param.split("=")[1];
				mQueryParams.put("accesstoken", value);
			} else if (param.contains("uuid")) {
				String value = param.split("=")[1];
				mQueryParams.put("uuid", value);
			} else if (param.contains("overdue")) {
				String value = param.split("=")[1];
				mQueryParams.put("overdue", value);
			} else if (param.contains("clientseq")) {
				String value = param.split("=")[1];
				mQueryParams.put("clientseq", value);
			}
		}
		return mQueryParams;
	}

}
