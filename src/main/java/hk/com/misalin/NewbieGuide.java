/*
 * Runs a paged introduction screen and, in parallel, a background lookup of the device's phone
 * number. The ScrollLayout pages are paired with a row of index views, and the one disabled view
 * marks the current page. onCreate reads the SMS-sending permission first, then starts
 * PreGetMobileTask. With permission, the task resolves the number through MobileAnalyser. Without
 * it, the task requests a GetMobileScheme and opens the SMS editor, and onActivityResult later
 * starts the direct lookup. The flags hasSendSmsPermisson and getMobileFailed, set along the way,
 * decide in OnMoveFinish which activity opens once the user is past the first page.
 */
package hk.com.misalin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.galriria.common.ui.ScrollLayout;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.PackageUtil;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.MobileAnalyser;
import com.galriria.rmi.GetMobileScheme;
import com.galriria.rmi.bean.GetMobileSchemeResp;

public class NewbieGuide extends UnloginActivity implements ScrollLayout.OnViewChangeListener, View.OnClickListener {

	private static final String TAG = "NewbieGuide";

	private ScrollLayout mScrollLayout;
	private int mViewCount;
	/**
	 * Index of the current page; its index view is the one kept disabled, and setCurPoint
	 * re-enables it before moving.
	 */
	private int mCurSel;
	private View[] mIndexViews;

	/**
	 * Set on the UI thread in onCreate before the task starts and read by the task callbacks and
	 * OnMoveFinish.
	 */
	boolean hasSendSmsPermisson = false;
	/**
	 * Set only by the background task when the scheme request fails; OnMoveFinish then routes to
	 * UserRegistActivity.
	 */
	boolean getMobileFailed = false;
	GetMobileSchemeResp schemeResp = null;

	ProgressDialog waitDlg = null;

	class PreGetMobileTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The wait dialog is shown only on the path that submits a GetMobileScheme request;
			// onPostExecute dismisses it if it was created.
			if (!hasSendSmsPermisson) {
				waitDlg = ProgressDialog.show(NewbieGuide.this, null, getResources().getString(R.string.loading), true);
				waitDlg.setCancelable(false);
				waitDlg.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			if (hasSendSmsPermisson) {
				LogUtil.i("有发送短信权限");
				MobileAnalyser service = new MobileAnalyser(SaveCallApplication.appContext);
				service.doGetMobileBySMS();
				// Marks the lookup finished; onCreate reset this flag to false before starting the
				// task.
				GlobalVariable.iGetMobilefinished = true;
			} else {
				LogUtil.e("没有发送短信的权限");
				GetMobileScheme remoter = new GetMobileScheme(SaveCallApplication.appContext);
				// Both a successful submit and a non-null scheme are required; otherwise
				// getMobileFailed is set.
				if (remoter.dosubmit() && remoter.getSchemeReq() != null) {
					// 打开短信编辑界面，让用户发送验证短信
					schemeResp = remoter.getSchemeReq();
					final GetMobileSchemeResp resp = schemeResp;
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO);

					sendIntent.setData(Uri.parse("smsto:" + resp.number));
					sendIntent.putExtra("sms_body", resp.content);

					// Request code 1; onActivityResult does not check the code or result, so the
					// direct lookup runs whatever the user did in the SMS editor.
					startActivityForResult(sendIntent, 1);

				}

				else {
					getMobileFailed = true;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (waitDlg != null) {
				waitDlg.dismiss();
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newbie_guide);
		super.onCreate(savedInstanceState);
		init();

		// Reset before the task runs so that only the SMS-permission path can set it back to true.
		GlobalVariable.iGetMobilefinished = false;
		LogUtil.i("进入欢迎页面");

		// Must be read before execute(), because onPreExecute and doInBackground both branch on
		// it.
		hasSendSmsPermisson = PackageUtil.hasSendSmsPermisson(SaveCallApplication.appContext);

		// 要走流程
		new PreGetMobileTask().execute("");

	}

	private void init() {
		GlobalVariable.isFailToGetNumber = true;
		setCanBackable(false);
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_bottom);
		mViewCount = mScrollLayout.getChildCount();
		mIndexViews = new View[mViewCount];
		// Pairs child i of the bottom row with page i, so that row needs at least as many children
		// as there are pages; the tag carries i for onClick.
		for (int i = 0; i < mViewCount; i++) {
			mIndexViews[i] = linearLayout.getChildAt(i);
			mIndexViews[i].setEnabled(true);
			mIndexViews[i].setOnClickListener(this);
			mIndexViews[i].setTag(Integer.valueOf(i));
		}
		mCurSel = 0;
		mIndexViews[mCurSel].setEnabled(false);
		mScrollLayout.setOnViewChangeListener(this);
	}

	private void setCurPoint(int index) {
		// Ignores out-of-range and repeated indices; with 3 pages, -1 or 3 returns unchanged, as
		// does selecting the current page.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		mIndexViews[mCurSel].setEnabled(true);
		mIndexViews[index].setEnabled(false);

		mCurSel = index;
	}

	@Override
	public void OnViewChange(int view) {
		setCurPoint(view);
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) (v.getTag());
		setCurPoint(pos);
		mScrollLayout.snapToScreen(pos);
	}

	public void OnMoveFinish() {
		Log.d(TAG, "OnMoveFinish" + mCurSel);
		// Navigation happens only once the user has moved past page 0.
		if (mCurSel > 0) {
			if (hasSendSmsPermisson) {
				// 进入Activivity autoauthorize
				startActivity(new Intent(this, AutoAuthorize.class));
			} else {
				if (getMobileFailed) {
					Intent intent = new Intent(this, UserRegistActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, AutoAuthorize.class);
					startActivity(intent);
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.writeLog("sendsms resultCode" + resultCode);
		// The direct lookup runs on a new thread so the result callback returns on the main thread
		// at once.
		new Thread() {
			public void run() {
				new MobileAnalyser(SaveCallApplication.appContext).doDirectGetMobile();
			};
		}.start();

	}

}
