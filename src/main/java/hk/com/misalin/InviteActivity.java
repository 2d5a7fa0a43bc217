/*
 * Shows the invite screen and shares an invitation over WeChat chat or Moments, three web share
 * pages, or the add-contact screen. initData loads the cached share URL, text and image URL from
 * the "SystemConfig" preferences. If the URL was never cached or the global refresh time has
 * passed, it starts GetWeiBoShareTask, which fetches new values and writes them to both the fields
 * and the cache. doClick picks a branch by button id; the web-share branches build a URL with
 * ShareService, and the end of doClick opens that URL in a browser.
 */
package hk.com.misalin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.GetWeiBoShare;
import com.galriria.service.ShareService;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class InviteActivity extends BaseActivity {

	/**
	 * Kept so onDestroy can cancel a fetch that is still running; stays null when initData starts
	 * no fetch.
	 */
	GetWeiBoShareTask getWeiBoShareTask;
	private ClipboardManager cm;

	private String strContent;
	private String strImgUrl;
	private String strUrl;
	private GetWeiBoShare WBShare;
	private SharedPreferences sp;
	/**
	 * doClick compares getWXAppSupportAPI against this value; a lower value means Moments posting
	 * is refused with a toast.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	public void initView() {
		setContentView(R.layout.activity_invite);
	}

	public void initData() {
		//分享的本地缓存
		sp = getSharedPreferences("SystemConfig",
				Context.MODE_PRIVATE);
		//剪切板初始化
		cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// A null default means nothing was ever cached, which forces the fetch check below.
		strUrl = sp.getString("url", null);
		strContent = sp.getString("content", null);
		strImgUrl = sp.getString("img", null);

		LogUtil.writeLog("strUrl:" + strUrl + ",strContent:" + strContent
				+ ",strImgUrl:" + strImgUrl);

		// 如果URL为空，或者时间到，开启异步任务去拉取数据
		if (strUrl == null
				|| System.currentTimeMillis() >= GlobalVariable.iNextUpdateShareTime) {
			// When offline no task starts, but the next-update time is still pushed two hours
			// ahead; a null URL still forces another attempt the next time initData runs.
			if (NetworkUtil.isNetworkAvailable()) {
				getWeiBoShareTask = new GetWeiBoShareTask();
				getWeiBoShareTask.execute("");
			}
			//设置下次更新时间
			GlobalVariable.iNextUpdateShareTime = System.currentTimeMillis() + 7200 * 1000L;
		}

	}

	public void bindEvent() {
	}

    @SuppressLint("NewApi")
	public void doClick(View v) {
        // Stays empty unless a web-share branch fills it, so the final check opens a browser only
        // for those buttons.
        String url = "";
        ShareService share = new ShareService();
        switch (v.getId()) {
            case R.id.btn_invite_wx:
            case R.id.btn_invite_pyq: {
                String appId = "YOUR_WECHAT_APP_ID"; //SaveCall APPID
                // The API object is created and registered on every click rather than held in a
                // field.
                IWXAPI api = WXAPIFactory.createWXAPI(this, appId, true);
                api.registerApp(appId);
                int wxSdkVersion = api.getWXAppSupportAPI();
                // A value of 0 or less is treated as WeChat not being installed, and nothing is
                // sent.
                if(wxSdkVersion <= 0){
                    Toast.makeText(this, "未安装微信应用", Toast.LENGTH_SHORT).show();
                }else{
                    String text = GlobalVariable.iUserRecommend;
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = text;

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = textObj;
                    msg.description = text;

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Builds an id such as "text" followed by the current milliseconds, so each
                    // request gets a distinct transaction value.
                    req.transaction = buildTransaction("text");
                    req.message = msg;
                    // The chat button posts to a WeChat session; the Moments button posts to the
                    // timeline only when the version check below passes.
                    if(R.id.btn_invite_wx == v.getId()){
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }else{
                        if(wxSdkVersion < TIMELINE_SUPPORTED_VERSION){
                            Toast.makeText(this, "版本过低，不支持上传到朋友圈", Toast.LENGTH_SHORT).show();
                        }else {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        }
                    }
                    api.sendReq(req);
                }
            }
            break;
            case R.id.btn_invite_blog_sina:
                if (StringUtil.isEmpty(strUrl)) {
                    ToastUtil.show(this, "获取相关信息失败，请稍后再试");
                } else {
                    // The last argument differs per button (1, 2, 3). The image URL is passed for
                    // this target and QQ zone but not for the tencent target.
                    url = share.getShareURL(strUrl, strImgUrl, "", strContent, "", 1);
                }
                break;
            case R.id.btn_invite_blog_tencent:
                if (StringUtil.isEmpty(strUrl)) {
                    ToastUtil.show(this, "获取相关信息失败，请稍后再试");
                } else {
                    url = share.getShareURL(strUrl, "", "", strContent, "", 2);
                }
                break;
            case R.id.btn_invite_qqzone:
                if (StringUtil.isEmpty(strUrl)) {
                    ToastUtil.show(this, "获取相关信息失败，请稍后再试");
                } else {
                    // QQ zone gets a fixed title instead of the share text, so the text is copied
                    // to the clipboard for the user to paste into the web page.
                    url = share.getShareURL(strUrl, strImgUrl, "", "小苹果电话", "", 3);
                    Toast.makeText(this, "分享的内容已经复制，请在网页内长按输入框进行粘贴", 100000).show();
                    cm.setText(strContent);
                }
                break;

            case R.id.btn_invite_sms:
                Intent intent = new Intent(this, AddContactActivity.class);
                startActivity(intent);
                break;
        }

		// Only the sina, tencent and QQ zone branches can reach this with a non-empty URL.
		if (StringUtil.isNotEmpty(url)) {
			LogUtil.writeLog("url:" + url);
			startActivity(new Intent("android.intent.action.VIEW", Uri
					.parse(url)));
		}
	}

    private String buildTransaction(final String type) {
        // A null type yields just the millisecond count; otherwise the type is the prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

	/**
	 * 拉取分享内容的异步任务
	 */
	private class GetWeiBoShareTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Stored in the outer field so onPostExecute, on the UI thread, can read the response
			// parsed here.
			WBShare = new GetWeiBoShare(InviteActivity.this);
			return WBShare.doSubmit();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A false result or a non-zero iCode leaves the fields and the cache as they were.
			if (result) {
				if (WBShare.getResp().iCode == 0) {
					strUrl = WBShare.getResp().iURL;
					strContent = WBShare.getResp().iContent;
					strImgUrl = WBShare.getResp().iImgURL;
					
					//缓存数据到本地
					SharedPreferences.Editor sped = sp.edit();
					sped.putString("url", strUrl);
					sped.putString("content", strContent);
					sped.putString("img", strImgUrl);
					// commit writes synchronously, so the cache is updated before the next
					// initData reads it.
					sped.commit();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask does not deliver onPostExecute, so fields and preferences are not
		// touched after the activity is destroyed.
		if (getWeiBoShareTask != null) {
			getWeiBoShareTask.cancel(true);
		}
		LogUtil.writeLog("onDestroy-invite");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.writeLog("onCreate-invite");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.writeLog("onResume-invite");
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.writeLog("onPause-invite");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.writeLog("onStop-invite");
	}
}
