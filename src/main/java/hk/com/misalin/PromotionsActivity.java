/*
 * Shows promotion notes as a vertical stack of styled cards. initData either reads the list cached
 * in the "SystemConfig" preferences under "PromotionsInfos", or runs PromotionsTask when nothing
 * is cached or the refresh time in GlobalVariable has passed. The task's onPostExecute posts
 * messages to the handler, which renders the fetched items and then writes them back to the cache.
 * Rendering splits the list into full groups of four cards (repeatStyle) and a remainder of up to
 * three (style). The shared counter i picks the next item for each card, so the two must run in
 * that order on a fresh counter.
 */
package hk.com.misalin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.GetGlobalNoteInfos;

import java.util.ArrayList;
import java.util.List;

public class PromotionsActivity extends CommonActivity {
	private Resources res;
	private ProgressDialog waitDlg;
	private LayoutInflater inflater;
	private SharedPreferences sp;
	private LinearLayout mainLayout;
	private Animation topAnimation;
	private Animation bottomAnimation;
	private GetGlobalNoteInfos services;
	private List<String> infos;
	/**
	 * Index of the next list item to render; showLayout increments it once per card, so each card
	 * takes the next entry in order, and nothing in this class resets it.
	 */
	private int i = 0;
	PromotionsTask promotionsTask;
	/**
	 * FILL_PARENT is the older name of MATCH_PARENT; both are used to build per-card layout
	 * params.
	 */
	int WP = LinearLayout.LayoutParams.WRAP_CONTENT;
	int FP = LinearLayout.LayoutParams.FILL_PARENT;
	/**
	 * Side margin in pixels for styles 2 to 4, set from 25dp in initData; it must be set before
	 * any card is built.
	 */
	int margin = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.services_info);
		initView();
		initData();
	}

	public void initView() {
		res = getResources();

		// Holds the cached promotion list under "PromotionsInfos"; the balance screen reads the
		// same file and key for its ticker.
		sp = getSharedPreferences("SystemConfig", Context.MODE_PRIVATE);

		mainLayout = (LinearLayout) findViewById(R.id.main_layout);

		// Rotates 20 degrees counterclockwise about the view's centre (pivot at half its own width
		// and height); fillAfter keeps the end angle, so style-2 cards stay tilted instead of
		// springing back.
		topAnimation = new RotateAnimation(0, -20, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		topAnimation.setFillAfter(true);

		// Mirror of topAnimation, tilting style-3 cards 20 degrees clockwise and holding that
		// angle.
		bottomAnimation = new RotateAnimation(0, 20,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		bottomAnimation.setFillAfter(true);
	}

	public void initData() {
		inflater = getLayoutInflater();
		margin = Tools.convertDIP2PX(this, 25);
		long startMili = System.currentTimeMillis();
		// Fetches from the network when no list is cached or the current time has reached
		// GlobalVariable.iNextUpdatePrefTime; otherwise renders the cached list without any
		// request.
		if (sp.getString("PromotionsInfos", null) == null
				|| startMili >= GlobalVariable.iNextUpdatePrefTime) {
			checkServices();
		} else {
			infos = Tools.getStringList(sp, "PromotionsInfos");
			int size = infos.size();
			// Worked split: 6 cached items give j = 1 full group (items 0 to 3 as styles 1 to 4)
			// and m = 2 leftovers (items 4 and 5 as styles 1 and 2).
			int m = size % 4;
			int j = size / 4;
			repeatStyle(j, infos);
			style(m, infos);
		}
	}

	/**
	 * Inflates one card and fills its title and body from an item of the form title‖content, then
	 * advances i. Each item must hold the separator with text after it: split drops trailing empty
	 * parts, so "Title‖" or an item without ‖ leaves no str[1] and throws.
	 */
	public LinearLayout showLayout(String infos) {
		LinearLayout linear = (LinearLayout) inflater.inflate(
				R.layout.promotion_item, null);
		TextView tvTitle = (TextView) linear
				.findViewById(R.id.tv_promotion_title);
		LogUtil.writeLog("infos:" + infos);
		String[] str = infos.split("‖");
		tvTitle.setText(str[0]);
		tvTitle.setLineSpacing(0, 1.1f);
		TextView tvContent = (TextView) linear
				.findViewById(R.id.tv_promotion_content);
		tvContent.setLineSpacing(0, 1.1f);
		tvContent.setTextSize(15);
		tvContent.setText(str[1]);
		i++;
		return linear;
	}

	/**
	 * Style 1 uses its own 20dp side margin rather than the 25dp field, a 30dp top margin,
	 * teal-green text and the first icon and background.
	 */
	public LinearLayout showStyle1(String infos) {
		LinearLayout layout = showLayout(infos);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FP, WP);
		params.topMargin = Tools.convertDIP2PX(PromotionsActivity.this, 30);
		int margin =  Tools.convertDIP2PX(PromotionsActivity.this, 20);
		params.leftMargin = margin;
		params.rightMargin = margin;
		layout.setLayoutParams(params);
		((TextView) layout.findViewById(R.id.tv_promotion_title))
				.setTextColor(0xff095c51);
		((TextView) layout.findViewById(R.id.tv_promotion_content))
				.setTextColor(0xff095c51);
		((ImageView) layout.findViewById(R.id.iv_promotion_icon))
				.setImageResource(R.drawable.icon_preferential01);
		layout.setBackgroundResource(R.drawable.bg_preferential01);
		return layout;
	}

	/**
	 * Style 2 adds a 90dp top gap and the counterclockwise tilt; setAnimation attaches the
	 * animation so it plays when the card is next drawn rather than starting it at once.
	 */
	public LinearLayout showStyle2(String infos) {
		LinearLayout layout = showLayout(infos);
		layout.setAnimation(topAnimation);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FP, WP);
		params.topMargin = Tools.convertDIP2PX(PromotionsActivity.this, 90);
		params.leftMargin = margin;
		params.rightMargin = margin;

		((TextView) layout.findViewById(R.id.tv_promotion_title))
				.setTextColor(0xff1f0e8e);
		((TextView) layout.findViewById(R.id.tv_promotion_content))
				.setTextColor(0xff1f0e8e);
		((ImageView) layout.findViewById(R.id.iv_promotion_icon))
				.setImageResource(R.drawable.icon_preferential02);
		layout.setLayoutParams(params);
		layout.setBackgroundResource(R.drawable.bg_preferential02);
		return layout;
	}

	/**
	 * Style 3 tilts the other way, takes the largest top gap of 120dp and is the only style with a
	 * bottom margin, 50dp.
	 */
	public LinearLayout showStyle3(String infos) {
		LinearLayout layout = showLayout(infos);
		layout.setAnimation(bottomAnimation);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FP, WP);
		params.topMargin = Tools.convertDIP2PX(PromotionsActivity.this, 120);
		params.bottomMargin = Tools.convertDIP2PX(PromotionsActivity.this, 50);
		params.leftMargin = margin;
		params.rightMargin = margin;

		((TextView) layout.findViewById(R.id.tv_promotion_title))
				.setTextColor(0xff673a15);
		((TextView) layout.findViewById(R.id.tv_promotion_content))
				.setTextColor(0xff673a15);
		((ImageView) layout.findViewById(R.id.iv_promotion_icon))
				.setImageResource(R.drawable.icon_preferential03);
		layout.setLayoutParams(params);
		layout.setBackgroundResource(R.drawable.bg_preferential03);
		return layout;
	}

	/**
	 * Style 4 is flat like style 1 but uses the 25dp field margin and orange-brown colours.
	 */
	public LinearLayout showStyle4(String infos) {
		LinearLayout layout = showLayout(infos);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FP, WP);
		params.topMargin = Tools.convertDIP2PX(PromotionsActivity.this, 30);
		params.leftMargin = margin;
		params.rightMargin = margin;

		((TextView) layout.findViewById(R.id.tv_promotion_title))
				.setTextColor(0xffcb5e29);
		((TextView) layout.findViewById(R.id.tv_promotion_content))
				.setTextColor(0xffcb5e29);
		((ImageView) layout.findViewById(R.id.iv_promotion_icon))
				.setImageResource(R.drawable.icon_preferential04);
		layout.setLayoutParams(params);
		layout.setBackgroundResource(R.drawable.bg_preferential04);
		return layout;
	}

	/**
	 * Renders the 0 to 3 items left after the full groups, starting from style 1 each time; number
	 * 0 adds nothing, and as it comes from size % 4 no other value reaches it. Each infos.get(i)
	 * is read before showLayout advances i, so the cards take consecutive items.
	 */
	public void style(int number, List<String> infos) {
		switch (number) {
		case 1:
			mainLayout.addView(showStyle1(infos.get(i)));
			break;
		case 2:
			mainLayout.addView(showStyle1(infos.get(i)));
			mainLayout.addView(showStyle2(infos.get(i)));
			break;
		case 3:
			mainLayout.addView(showStyle1(infos.get(i)));
			mainLayout.addView(showStyle2(infos.get(i)));
			mainLayout.addView(showStyle3(infos.get(i)));
			break;
		}
	}

	/**
	 * Adds repeatCount groups of four cards in style order 1 to 4, each card taking the next item
	 * through i; it must run before style so the remainder cards get the items after the last full
	 * group.
	 */
	public void repeatStyle(int repeatCount, List<String> infos) {
		for (int k = 1; k <= repeatCount; k++) {
			mainLayout.addView(showStyle1(infos.get(i)));
			mainLayout.addView(showStyle2(infos.get(i)));
			mainLayout.addView(showStyle3(infos.get(i)));
			mainLayout.addView(showStyle4(infos.get(i)));
		}
	}

	/**
	 * Runs on the main thread and is fed by PromotionsTask.onPostExecute: 1 closes the wait
	 * dialog, 2 renders the fetched list, 3 reports a failed fetch. onPostExecute sends 1 first,
	 * then either 2 or 3.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (waitDlg != null) {
					waitDlg.dismiss();
				}
				break;
			case 2:
				// Converts each fetched entry to its string form, which showLayout later splits on
				// ‖; rendering and the cache use the same strings.
				int size = services.getResult().iInfos.size();
				infos = new ArrayList<String>();
				for (int k = 0; k < size; k++) {
					String str = services.getResult().iInfos.get(k).toString();
					infos.add(str);
				}
				
				int s = size % 4;
				int j = size / 4;
				repeatStyle(j, infos);
				style(s, infos);
				// The list is cached only after rendering; commit writes synchronously on the main
				// thread, and initData reads it back while no refresh is due.
				Tools.putStringList(sp.edit(), "PromotionsInfos",
						infos).commit();
				break;
			case 3:
				ToastUtil.show(PromotionsActivity.this,
						"资费优惠信息获取失败,请检查您的网络");
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Without a network it only shows a toast, so nothing is rendered and no cache is written.
	 */
	public void checkServices() {
		if (NetworkUtil.isNetworkAvailable()) {
			promotionsTask = new PromotionsTask();
			promotionsTask.execute("");
		} else {
			ToastUtil.show(PromotionsActivity.this, R.string.net_not_available);
		}
	}

	/**
	 * services is assigned on the background thread and read on the main thread in onPostExecute
	 * and handler case 2, after doInBackground has returned.
	 */
	private class PromotionsTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {

			services = new GetGlobalNoteInfos(PromotionsActivity.this);
			return services.doSubmit("1");

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancelable, which only hides it; the task keeps running and handler
			// case 1 still calls dismiss.
			waitDlg = ProgressDialog.show(PromotionsActivity.this, null,
					res.getString(R.string.get_preferential_information), true);
			waitDlg.setCancelable(true);
			waitDlg.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			handler.sendEmptyMessage(1);
			// The && keeps the result code from being read when doSubmit returned false; a code of
			// 0 counts as success.
			if (result && services.getResult().iResult.iCode == 0) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(3);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if (promotionsTask != null) {
			// cancel(true) interrupts the background request, and a cancelled AsyncTask skips
			// onPostExecute, so it posts no handler messages after this.
			promotionsTask.cancel(true);
		}
		super.onDestroy();
	}
	
	/**
	 * Recharge button: opens MainActivity with index 2 and finishes this screen; any other id does
	 * nothing.
	 */
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.btn_recharge:
			Intent intent = new Intent(PromotionsActivity.this,MainActivity.class);
			intent.putExtra("index", 2);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
}
