package com.galriria.gamehall;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriria.app.wall.Tools;
import com.galriria.common.utils.ApkUtils;
import com.galriria.common.utils.DownloadFileTools;
import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.AppStateReceiver;
import com.galriria.helper.BaseReceiveStupBroadCastReceiver;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.StaticConfig;
import com.galriria.service.SaveCallService;

import hk.com.misalin.BaseActivity;
import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One game's details, opened with its app ID (an int) in EXTRA_APPID from the game hall list, its
 * ads and push notices. The details come from the app detail request of the app wall
 * (GetAppDetailInfo, the same app IDs); the button follows the game's download or install state
 * (DownloadFileTools.checkAppState) and downloads it through SaveCallService, as the game hall
 * list does, installs the downloaded file or opens the installed game.
 */
public class GameHallInformationActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_APPID = "extra_appid";

	private final String GET_APP_INFO_URL = "/MobileInterface/GetAppDetailInfo";

	private int appID;
	private GameHallInfoBean infoBean;

	private View pb_loading, sv_content;
	private ImageView iv_icon;
	private TextView tv_title, tv_size, tv_description;
	private Button btn_download;

	private GetInfoTask infoTask;
	private MyStateReceiver stateReceiver;
	private MySetupReceiver setupReceiver;

	@Override
	public void initView() {
		setContentView(R.layout.gamehall_information);
		pb_loading = findViewById(R.id.gamehall_info_loading);
		sv_content = findViewById(R.id.gamehall_info_content);
		iv_icon = (ImageView) findViewById(R.id.gamehall_info_icon);
		tv_title = (TextView) findViewById(R.id.gamehall_info_title);
		tv_size = (TextView) findViewById(R.id.gamehall_info_size);
		tv_description = (TextView) findViewById(R.id.gamehall_info_description);
		btn_download = (Button) findViewById(R.id.gamehall_info_download);
	}

	@Override
	public void initData() {
		appID = getIntent().getIntExtra(EXTRA_APPID, 0);
		stateReceiver = new MyStateReceiver();
		setupReceiver = new MySetupReceiver();
		DownloadFileTools.registerAppStateReceiver(this, stateReceiver);
		DownloadFileTools.registerSetupReceiver(this, setupReceiver);
		infoTask = new GetInfoTask(this);
		infoTask.execute();
	}

	@Override
	public void bindEvent() {
		btn_download.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The game may have been installed or removed while this screen was away.
		if (infoBean != null) {
			refreshState();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(stateReceiver);
		unregisterReceiver(setupReceiver);
		if (infoTask != null && !infoTask.isCancelled()) {
			infoTask.cancel(true);
		}
	}

	/**
	 * Works the state out again and shows it on the button.
	 */
	private int refreshState() {
		int state = DownloadFileTools.checkAppState(SaveCallService.downloadList, this, infoBean);
		switch (state) {
		case StaticConfig.APP_TYPE_INTALLED:
			btn_download.setText(R.string.open);
			break;
		case StaticConfig.APP_TYPE_DOWNLOADING:
			btn_download.setText(R.string.downloading);
			break;
		case StaticConfig.APP_TYPE_DOWNLOAD_FINISH:
			btn_download.setText(R.string.setup);
			break;
		case StaticConfig.APP_TYPE_DOWNLOAD_PAUSE_OR_FAIL:
			btn_download.setText(R.string.continue_);
			break;
		default:
			btn_download.setText(R.string.download);
			break;
		}
		return state;
	}

	@Override
	public void onClick(View v) {
		if (infoBean == null) {
			return;
		}
		switch (refreshState()) {
		case StaticConfig.APP_TYPE_INTALLED:
			ApkUtils.startApp(this, DownloadFileTools.getFileStateBundle(infoBean));
			break;
		case StaticConfig.APP_TYPE_DOWNLOAD_FINISH:
			DownloadFileTools.setupApps(this, infoBean.getDownUrl());
			break;
		case StaticConfig.APP_TYPE_DOWNLOAD_PAUSE_OR_FAIL:
		case StaticConfig.APP_TPYE_NO_DOWNLOAD:
			startService(DownloadFileTools.getFileDownloadIntent(this, SaveCallService.COMMAND_START_DOWNLOAD,
					infoBean));
			break;
		default:
			// Downloading: nothing to do until it ends.
			break;
		}
	}

	/**
	 * Loads the game's details as XML into infoBean and shows them; a failure only shows a toast.
	 */
	private class GetInfoTask extends AsyncTask<Object, Object, GameHallInfoBean> {
		private Context context;

		GetInfoTask(Context context) {
			this.context = context;
		}

		@Override
		protected GameHallInfoBean doInBackground(Object... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("AppID", String.valueOf(appID));
				jsonObject.put("ClientType", GlobalVariable.ClientType);
				jsonObject.put("Version", GlobalVariable.Version);
				jsonObject.put("AppKey", "YOUR_APP_KEY");
				HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject,
						GlobalVariable.getAppServer() + GET_APP_INFO_URL);
				return parserXML(HttpUtils.getPlaintextInputStreamFromHttpEntity(httpEntity));
			} catch (Exception e) {
				LogUtil.e(e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(GameHallInfoBean result) {
			pb_loading.setVisibility(View.GONE);
			if (result == null) {
				ToastUtil.show(context, getString(R.string.loading_fail));
				return;
			}
			infoBean = result;
			tv_title.setText(infoBean.getTitle());
			if (infoBean.getSize() != null) {
				tv_size.setText(getString(R.string.size) + Tools.FormetFileSize(infoBean.getSize()));
			}
			tv_description.setText(infoBean.getDescription());
			SaveCallApplication.getImageLoader().displayImage(infoBean.getIcon(), iv_icon,
					StaticConfig.universal_imageloader_options_OpenAllCacheAndRadius);
			refreshState();
			sv_content.setVisibility(View.VISIBLE);
		}

		/**
		 * Returns the details, or null for a result code other than "0" or a reply that does not
		 * parse (a non-numeric appId included).
		 */
		private GameHallInfoBean parserXML(InputStream is) throws Exception {
			GameHallInfoBean bean = null;
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("result".equalsIgnoreCase(name)) {
						String code = parser.getAttributeValue(null, "code");
						if (!"0".equals(code)) {
							return null;
						}
						bean = new GameHallInfoBean();
						bean.setAppID(appID);
					} else if (bean == null) {
						// Nothing counts before the result element.
					} else if ("title".equalsIgnoreCase(name)) {
						bean.setTitle(parser.nextText());
					} else if ("packageName".equalsIgnoreCase(name)) {
						bean.setPackageName(parser.nextText());
					} else if ("appId".equalsIgnoreCase(name)) {
						bean.setAppID(Integer.valueOf(parser.nextText().trim()));
					} else if ("downUrl".equalsIgnoreCase(name)) {
						bean.setDownUrl(parser.nextText());
					} else if ("icon".equalsIgnoreCase(name)) {
						bean.setIcon(parser.nextText());
					} else if ("size".equalsIgnoreCase(name)) {
						bean.setSize(parser.nextText());
					} else if ("description".equalsIgnoreCase(name)) {
						bean.setDescription(parser.nextText());
					}
				}
				eventType = parser.next();
			}
			return bean;
		}
	}

	/** Shows the new state when a download of this game changes. */
	class MyStateReceiver extends AppStateReceiver {

		@Override
		public void thePackageName(String packageName) {
		}

		@Override
		public void theAppID(int id) {
			if (infoBean != null && infoBean.getAppID() == id) {
				refreshState();
			}
		}

		@Override
		public void theUrl(String url) {
		}

		@Override
		public void theFileName(String fileName) {
		}
	}

	/** Shows "open" once this game is installed. */
	class MySetupReceiver extends BaseReceiveStupBroadCastReceiver {

		@Override
		public void thePackage(String packageName) {
			if (infoBean != null && packageName.equals(infoBean.getPackageName())) {
				refreshState();
			}
		}
	}
}
