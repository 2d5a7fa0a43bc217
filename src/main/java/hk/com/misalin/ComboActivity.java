/*
 * Builds the package (combo) list screen from the cached combo list or from a background fetch,
 * drawing each entry as a row built in code. Rows for packages not yet bought are added first and
 * rows for bought ones after them, so index math on the list layout can find a bought row at
 * noBuyCount plus its own index. Each clickable row gets a numeric id whose last digit tells its
 * kind and whose tens give its index, and the click handlers decode the id back into a row
 * position. A bought row has a hidden detail strip that slides open or shut, moving every row
 * below it with the same animation. The fetch task stores the new list, its time and the saved
 * config in global state and then rebuilds the rows.
 */
package hk.com.misalin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriria.common.ui.MessageDialog;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.GetPackageList;
import com.galriria.rmi.bean.Combo;
import com.galriria.rmi.bean.PayChannel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComboActivity extends CommonActivity {

	// 标题栏中的控件
	private ProgressBar pb_title_refresh;
	/**
	 * Swapped with pb_title_refresh while a fetch runs: the fetch task hides this button and shows
	 * the spinner, and swaps them back when it finishes.
	 */
	private ImageButton ib_refresh;

	/**
	 * Used to save the "DisplayNumberCombo" flag each time a date-based row is built.
	 */
	private ConfigService config;

	private Resources res;
	private String[] utils;

	// 消息对话框
	private ProgressDialog waitDlg;
	
	/**
	 * Number of rows in lyMain, the upper bound for the loops that move the rows below an opened
	 * or closed detail strip; it is refreshed after every rebuild.
	 */
	private int count;// 子View数目
	/**
	 * 50dp in pixels, the same as the detail strip's height, so rows below slide by exactly the
	 * strip's height.
	 */
	private int height;// view高度
	/**
	 * Id scheme: index * 10 + suffix, so index 1 gives pay id 12, watch id 13 and buy id 11;
	 * dividing by 10 gives the index back.
	 */
	private final int PAY_ID = 2;// 续费按钮ID后缀

	// 套餐列表
	private LinearLayout lyMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_combo);
		// initView must run first: initData reads res and lyMain, and the fetch task's constructor
		// uses the title-bar views found there.
		initView();
		initData();

		initListener();

	}

	public void initView() {

		res = getResources();
		Calendar.getInstance();

		// 套餐列表布局
		lyMain = (LinearLayout) findViewById(R.id.main_layout);
		pb_title_refresh = (ProgressBar) findViewById(R.id.pb_title_refresh);
		ib_refresh = (ImageButton) findViewById(R.id.ib_refresh);
		// Computed once here and reused by both slide animations.
		this.height = Tools.convertDIP2PX(this, 50);

	}

	public void initData() {

		config = ConfigService.getConfigService();

		// 获取套餐剩余量量词
		utils = res.getStringArray(R.array.utils);
		// Array position i is stored under key i + 1, so unit codes start at 1 and
		// utilMap.get(unit) gives the matching quantifier.
		for (int i = 0; i < utils.length; i++) {
			utilMap.put(i + 1, utils[i]);
		}

		// The cached list is used only when it is non-null, non-empty and no older than 24 hours;
		// any other case starts a network fetch.
		if (null != GlobalVariable.combos && !GlobalVariable.combos.isEmpty()
				&& !comboListTimeout()) {
			try {
				LoadData();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Needed here because the fetch path sets count only in its own onPostExecute.
			count = lyMain.getChildCount();
		} else {
			ObtainCombo obtainCombo = new ObtainCombo();
			obtainCombo.execute();
		}

	}

	public void initListener() {

		// 点击刷新按钮
		ib_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a new task; an AsyncTask can run only once, so it cannot be
				// reused.
				ObtainCombo obtainCombo = new ObtainCombo();
				obtainCombo.execute();
			}
		});

	}

	private boolean comboListTimeout() {
		long nowTime = System.currentTimeMillis();

		// 86400000 ms is 24 hours; a list refreshed 25 hours ago gives 90000000 > 86400000, so it
		// counts as stale.
		return (nowTime - GlobalVariable.lasttimeToRefreshComboListTime) > 86400000L;

	}

	/**
	 * Reset to zero by LoadData and raised once per row, so it is the next bought row's index when
	 * its ids are made.
	 */
	private int purchasedCount;// 已购买的套餐数目
	/**
	 * Also the offset of the first bought row in lyMain, since unbought rows are added first.
	 */
	private int noBuyCount;// 未购买的套餐数目
	private final int BUY_ID = 1;// 购买套餐ID后缀
	private final int WATCH_ID = 3;// 查看套餐详情ID后缀
	/**
	 * Filled by initData from the string array; keys start at 1.
	 */
	private Map<Integer, String> utilMap = new HashMap<Integer, String>();// 量词

	public void hideComboDetails(View v) {

		// The view is the title row, whose id is index * 10 + WATCH_ID; for id 23, 23 / 10 gives
		// bought index 2.
		final int j = v.getId() / 10;

		// With 3 unbought rows and j = 2, the row is lyMain child 5.
		LinearLayout child = (LinearLayout) lyMain.getChildAt(noBuyCount + j);
		// Child 0 is the title row and child 1 the wrapper made by getComboDetailLayout; its child
		// 0 is the detail strip.
		RelativeLayout c = (RelativeLayout) child.getChildAt(1);
		final RelativeLayout lyComboDetail = (RelativeLayout) c.getChildAt(0);

		// Slides from 0 to -height, so the strip and the rows below move up over the strip's space
		// before it is hidden.
		Animation hideAnim = setAnim(0, 0, 0, -height, false);
		// Only rows after the tapped one are animated, from the next index up to count.
		for (int i = (noBuyCount + j + 1); i < count; i++) {
			lyMain.getChildAt(i).startAnimation(hideAnim);
		}
		lyComboDetail.startAnimation(hideAnim);
		
		// The strip is set to GONE only when the slide ends, so it stays visible while it moves.
		hideAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				lyComboDetail.setVisibility(View.GONE);
			}
		});
	}

	// 显示套餐详情：组装动画
	public void showComboDetails(View v) {
		// Same decoding as hideComboDetails: id / 10 is the bought index and noBuyCount is added
		// to reach the row.
		int j = v.getId() / 10;//获取当前点击的是第几个View
		LinearLayout child = (LinearLayout) lyMain.getChildAt(noBuyCount + j);
		RelativeLayout c = (RelativeLayout) child.getChildAt(1);
		RelativeLayout lyComboDetail = (RelativeLayout) c.getChildAt(0);
		// The strip is made visible first, then it and the rows below start at -height and slide
		// down to their laid-out place.
		lyComboDetail.setVisibility(View.VISIBLE);

		Animation showAnim = setAnim(0, 0, -height, 0, false);
		for (int i = (noBuyCount + j + 1); i < count; i++) {
			lyMain.getChildAt(i).setAnimation(showAnim);
		}
		lyComboDetail.startAnimation(showAnim);

	}

	/**
	 * 组装动画并返回
	 */
	public Animation setAnim(float fromXDerta, float toXDerta,
			float fromYDerta, float toYDerta, Boolean isFillAfter) {
		// Offsets are in pixels relative to the view; the run lasts 300 ms and, unless isFillAfter
		// is true, the view returns to its laid-out place at the end.
		Animation transAnimation = new TranslateAnimation(fromXDerta,
				toXDerta, fromYDerta, toYDerta);
		transAnimation.setDuration(300);
		transAnimation.setDetachWallpaper(true);
		transAnimation.setFillAfter(isFillAfter);

		return transAnimation;
	}

	// 组装已购买套餐
	// 顶层Layout
	public LinearLayout getPurchasedLayout(String icon, int tvID, int payID,
			String title, String desc, String residual, int util,
			boolean canBuy) throws ParseException {
		LogUtil.i("开始生成已购买View");

		LinearLayout.LayoutParams linearParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		layout.setLayoutParams(linearParams);

		// Child order matters: hide and show take the detail wrapper as child 1 of this layout.
		layout.addView(getComboTitleLayout(icon, tvID, title, desc, residual,
				util, canBuy));
		layout.addView(getComboDetailLayout(payID, residual, util));

		return layout;
	}

	// 组装未购买的套餐View
	public RelativeLayout getNoBuyLayout(final String icon, final int layoutId,
			final String title, final String desc, boolean canBuy)
			throws ParseException {
		LogUtil.i("生成一个未购买的套餐View");
		// An empty detail string makes getComboTitleLayout take its "not bought" branch and show
		// the buy label; the -1 unit is then never read.
		return getComboTitleLayout(icon, layoutId, title, desc, "", -1,
				canBuy);
	}

	// 组装套餐标题View
	public RelativeLayout getComboTitleLayout(final String icon,
			final int layoutId, final String title, final String desc,
			final String detail, final int util, boolean canBuy)
			throws ParseException {

		final int i = Tools.convertDIP2PX(this, 5);
		// These negative ids only need to be distinct among one row's children, since
		// RelativeLayout rules resolve among siblings; every row reuses them.
		final int lineID = -2;// 分割线
		final int imageID = -3;// 套餐图片ID
		final int buyID = -4;// 查看套餐ID

		LinearLayout.LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				Tools.convertDIP2PX(this, 90));
		RelativeLayout layout = new RelativeLayout(this);
		// Gives the row the caller's id, so a later findViewById on that id returns this whole row
		// for its click listener.
		layout.setId(layoutId);
		layout.setBackgroundResource(R.drawable.combo_item_selector);
		layout.setLayoutParams(layoutParams);

		// 套餐图标
		RelativeLayout.LayoutParams lpRelative = new RelativeLayout.LayoutParams(
				Tools.convertDIP2PX(this, 65), Tools.convertDIP2PX(this, 65));
		lpRelative.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView imageView = new ImageView(this);
		imageView.setPadding(i, 0, Tools.convertDIP2PX(this, 5), 0);
		imageView.setId(imageID);
		SaveCallApplication.getImageLoader().displayImage(icon, imageView);
		imageView.setLayoutParams(lpRelative);

		RelativeLayout.LayoutParams lpRelative1 = new RelativeLayout.LayoutParams(
				Tools.convertDIP2PX(this, 70),
				ViewGroup.LayoutParams.MATCH_PARENT);
		lpRelative1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		LinearLayout lyBuyCombo = new LinearLayout(this);
		lyBuyCombo.setId(buyID);
		lyBuyCombo.setGravity(Gravity.CENTER);
		lyBuyCombo.setBackgroundResource(R.drawable.view_bg_selector);
		lyBuyCombo.setLayoutParams(lpRelative1);

		LinearLayout.LayoutParams lpLinear = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView buyNightDial = new TextView(this);
		buyNightDial.setGravity(Gravity.CENTER);
		buyNightDial.setTextColor(getResources().getColor(
				R.color.primary_color_green));
		buyNightDial.setTextSize(16);
		// The span ranges assume the resource text has at least 8 characters; setSpan throws
		// IndexOutOfBoundsException if a range passes the end.
		Spannable purchased = disposeString(
				res.getString(R.string.combo_night_dial), 0, 3, 4, 8);

		// A format then parse with this pattern drops the time of day, so today compares to the
		// detail date at midnight.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// An empty detail means the package was not bought: the right-hand cell shows the buy icon
		// and label.
		if (StringUtil.isEmpty(detail)) {// 未购买
			buyNightDial.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.icn_buy, 0, 0);
			buyNightDial.setText(res.getString(R.string.buy));
		} else if (util == 1) { // 按照日期进行计算
			// Same day as the date in detail: shows the expiry text and keeps the flag true; for
			// example detail "2000-01-05" on that day.
			if (sdf.parse(sdf.format(new Date())).equals(sdf.parse(detail))) {
				GlobalVariable.iDisplayNumberCombo = true;
				buyNightDial.setText(disposeString(
						res.getString(R.string.expire), 0, 3, 4, 8));

			} else if (sdf.parse(sdf.format(new Date()))
					.after(sdf.parse(detail))) {
				// A date already passed shows the past-due text and clears the flag.
				GlobalVariable.iDisplayNumberCombo = false;
				buyNightDial.setText(disposeString(
						res.getString(R.string.past_due), 0, 3, 4, 8));
			} else {
				GlobalVariable.iDisplayNumberCombo = true;
				buyNightDial.setText(purchased);
			}
			// Every date-based row writes the flag, so with several such rows the last one built
			// sets the saved value.
			config.setBoolean("DisplayNumberCombo",
					GlobalVariable.iDisplayNumberCombo);
		} else if (util >= 2 && util <= 4) { // 按照分钟，次数以及天数计算 单位时间，次数，天数
			// For units 2 to 4, detail holds a remaining amount: above 0 and up to 1 shows "almost
			// finished", exactly 0 shows "finished", and anything else, negatives included, shows
			// the normal bought label.
			Double number = Tools.stringToDouble(detail);
			if (number > 0 && number <= 1) {
				buyNightDial.setText(disposeString(
						res.getString(R.string.approach_finish), 0, 4, 5, 9));
			} else if (number == 0) {
				// Unit codes outside 1 to 4 match no branch, so the right-hand cell keeps no text.
				buyNightDial.setText(disposeString(
						res.getString(R.string.already_finish), 0, 3, 4, 8));
			} else {
				buyNightDial.setText(purchased);
			}
		}
		buyNightDial.setLayoutParams(lpLinear);
		lyBuyCombo.addView(buyNightDial);


		RelativeLayout.LayoutParams lpRelative2 = new RelativeLayout.LayoutParams(
				Tools.convertDIP2PX(this, 0.5), Tools.convertDIP2PX(this, 50));
		lpRelative2.addRule(RelativeLayout.CENTER_VERTICAL);
		View horizontalLine = new View(this);
		horizontalLine.setId(lineID);
		// The divider sits left of the buy cell, and the centre text is placed left of the
		// divider.
		lpRelative2.addRule(RelativeLayout.LEFT_OF, buyID);
		horizontalLine.setBackgroundColor(Color.parseColor("#C7C7C7"));
		horizontalLine.setLayoutParams(lpRelative2);


		LinearLayout.LayoutParams lpLinear1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tvDesc = new TextView(this);
		tvDesc.setText(desc);
		tvDesc.setMaxLines(2);
		tvDesc.setTextSize(12);
		tvDesc.setEllipsize(TextUtils.TruncateAt.END);
		tvDesc.setTextColor(Color.parseColor("#646363"));
		tvDesc.setLayoutParams(lpLinear1);


		LinearLayout.LayoutParams lpLinear2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpLinear2.bottomMargin = Tools.convertDIP2PX(this, 7);
		TextView tvTitle = new TextView(this);
		tvTitle.setLayoutParams(lpLinear2);
		tvTitle.setTextColor(Color.rgb(44, 44, 44));
		tvTitle.setTextSize(16);
		tvTitle.setText(title);


		RelativeLayout.LayoutParams lpRelative3 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout lyCenter = new LinearLayout(this);
		// The title and description stack sits between the icon and the divider, with a 5dp left
		// and bottom margin.
		lpRelative3.addRule(RelativeLayout.LEFT_OF, lineID);
		lpRelative3.addRule(RelativeLayout.RIGHT_OF, imageID);
		lpRelative3.addRule(RelativeLayout.CENTER_IN_PARENT);
		lpRelative3.setMargins(i, 0, 0, i);
		lyCenter.setOrientation(LinearLayout.VERTICAL);
		lyCenter.setLayoutParams(lpRelative3);
		lyCenter.addView(tvTitle);
		lyCenter.addView(tvDesc);

	
		RelativeLayout.LayoutParams lpRelative4 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				Tools.convertDIP2PX(this, 0.5));
		lpRelative4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View verticalLine = new View(this);
		verticalLine.setBackgroundColor(Color.parseColor("#C7C7C7"));
		verticalLine.setLayoutParams(lpRelative4);

		// Views are added after all rules are set; RelativeLayout resolves the sibling ids at
		// layout time, so add order does not change placement.
		layout.addView(imageView);
		layout.addView(lyBuyCombo);
		layout.addView(horizontalLine);
		layout.addView(verticalLine);
		layout.addView(lyCenter);
		return layout;
	}


	// 根据已购买的套餐生成该套餐每一个详情View
	public RelativeLayout getComboDetailLayout(int payId, String info, int unit) {
		// The same -4 as the title row's buy cell, with no clash, since this view sits in a
		// separate parent.
		int lyRightID = -4;// 右侧布局ID
		int i = Tools.convertDIP2PX(this, 5);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.rightMargin = Tools.convertDIP2PX(this, 10);

		// 右侧按钮区域
		RelativeLayout lyRight = new RelativeLayout(this);
		lyRight.setId(lyRightID);
		lyRight.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.icon_sj);
		imageView.setLayoutParams(layoutParams1);

		// 继续缴费按钮
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

		Button btPay = new Button(this);
		btPay.setId(payId);
		btPay.setBackgroundResource(R.drawable.combo_renewal_selector);
		btPay.setText(res.getString(R.string.continue_to_pay));
		btPay.setTextSize(14);
		btPay.setTextColor(Color.parseColor("#FFFFFF"));
		int j = Tools.convertDIP2PX(this, 10);
		btPay.setPadding(j, i, j, i);
		btPay.setLayoutParams(layoutParams2);

		lyRight.addView(imageView);
		lyRight.addView(btPay);

		// 套餐剩余量
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams3.addRule(RelativeLayout.LEFT_OF, lyRightID);
		layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParams3.setMargins(i, 0, i, 0);

		TextView textView = new TextView(this);
		String detail;
		// Unit 1 shows the expiry date; units 2 to 4 add the quantifier from utilMap after the
		// amount; any other unit shows only the remaining amount.
		if (unit == 1) {// 按照日期进行计算
			detail = res.getString(R.string.expiration_date) + info;
		} else if (unit >= 2 && unit <= 4) {// 按照分钟，次数以及天数计算
			detail = res.getString(R.string.residue) + info
					+ utilMap.get(unit);
		} else {
			detail = res.getString(R.string.residue) + info;
		}
		textView.setText(detail);
		textView.setTextColor(Color.parseColor("#000000"));
		textView.setLayoutParams(layoutParams3);

		// 顶部横线
		RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Tools.convertDIP2PX(this, 2));
		layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		View horizontalLine = new View(this);
		horizontalLine.setLayoutParams(layoutParams4);
		horizontalLine.setBackgroundColor(Color.rgb(255, 255, 255));		

		LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				Tools.convertDIP2PX(this, 50));
		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundColor(Color.parseColor("#dbd9da"));
		// The strip starts hidden; showComboDetails makes it visible when the title row is tapped.
		mainLayout.setVisibility(View.GONE);
		mainLayout.setLayoutParams(lpLayout);

		// 创建中间包裹的布局layout
		LinearLayout.LayoutParams lpLayout1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout outerLayout = new RelativeLayout(this);
		outerLayout.setLayoutParams(lpLayout1);

		mainLayout.addView(horizontalLine);
		mainLayout.addView(lyRight);
		mainLayout.addView(textView);

		// This wrapper is what hide and show reach as child 1 of the bought row, and the strip is
		// its child 0.
		outerLayout.addView(mainLayout);
		return outerLayout;
	}

	public Spannable disposeString(String str, int start1, int end1,
			int start2, int end2) {
		// The first range turns green; the second gets an 18-pixel size and a dark grey colour;
		// ends are exclusive, so 4 to 8 styles characters 4 through 7.
		Spannable span = new SpannableString(str);
		// 设置字体颜色：ForegroundColorSpan颜色fore为绿色(1d9a05)字体前景色
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#1d9a05")),
				start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置字体大小：AbsoluteSizeSpan为18
		span.setSpan(new AbsoluteSizeSpan(18), start2, end2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#2c2c2c")),
				start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * 启动购买套餐页面
	 */
	public void startComboActivity(Combo combo) {
		// The pay channels go to OrderComboActivity through its static field, not the intent, so
		// they are set before the activity starts.
		Intent intent = new Intent(this, OrderComboActivity.class);
		for(PayChannel pay:combo.payChannels)
		{
			LogUtil.i("获取到的payChannel:"+pay.name);
		}
		OrderComboActivity.payChannels = combo.payChannels;

		intent.putExtra("item", combo.iItem);
		intent.putExtra("amount", combo.iAmount);
		intent.putExtra("title", combo.iTitle);
		intent.putExtra("desc", combo.iDesc);
		LogUtil.i("传过去的套餐详情");
		startActivity(intent);
	}


	private void LoadData() throws ParseException {
		// A full rebuild: views and both counters are cleared so ids and row positions start again
		// from index 0.
		lyMain.removeAllViews();
		purchasedCount = 0;
		noBuyCount = 0;
		List<Combo> combos = GlobalVariable.combos;
		List<Combo> buyCombos = new ArrayList<Combo>();

		int j = 0;
		for (final Combo combo : combos) {

			// An empty residual marks a package that was not bought; bought ones are kept back so
			// they all follow the unbought rows.
			if (StringUtil.isEmpty(combo.iResidual)) {
				j++;
				// The row is added before findViewById so the lookup can find it; with noBuyCount
				// 2 the id is 21.
				final int buyID = (noBuyCount * 10 + BUY_ID);
				if (combo.iDisabled == 0) {
					lyMain.addView(getNoBuyLayout(combo.iIcon, buyID,
							combo.iTitle, combo.iDesc, false));
				} else {
					lyMain.addView(getNoBuyLayout(combo.iIcon, buyID,
							combo.iTitle, combo.iDesc, true));
				}

				// 购买套餐
				findViewById(buyID).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A disabled package still gets a row, but tapping it does nothing.
						if (combo.iDisabled != 1) {
							startComboActivity(combo);
						}
					}
				});
				noBuyCount++;

			} else {

				buyCombos.add(combo);
			}

		}

		LogUtil.i("已经购买的套餐数："+buyCombos.size());
		for (int i = 0; i < buyCombos.size(); i++) {
			final Combo buyCombo = buyCombos.get(i);
			// With purchasedCount 1 the watch id is 13 and the pay id 12, so both decode to index
			// 1.
			int watchID = (purchasedCount * 10 + WATCH_ID);
			int PayID = (purchasedCount * 10 + PAY_ID);
			LogUtil.i("已经购买的套餐View");
			j++;
			lyMain.addView(getPurchasedLayout(buyCombo.iIcon, watchID, PayID,
					buyCombo.iTitle, buyCombo.iDesc, buyCombo.iResidual,
					buyCombo.iUnit, buyCombo.iDisabled == 1));


			// 查看套餐详情
			findViewById(watchID).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// setTag(true) autoboxes to the same cached Boolean that valueOf(true)
					// returns, so this identity test notices an open strip; an untagged row counts
					// as closed.
					if (v.getTag() == Boolean.valueOf(true)) {
						hideComboDetails(v);
						v.setTag(false);
					} else {
						showComboDetails(v);
						v.setTag(true);
					}

				}
			});
			// A disabled bought package hides its renew button, though the listener below is still
			// attached.
			if (buyCombos.get(i).iDisabled == 1) {
				findViewById(PayID).setVisibility(View.GONE);
			}

			findViewById(PayID).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startComboActivity(buyCombo);
				}
			});
			// Raised only after the ids are used, so ids stay in step with the order rows were
			// added.
			purchasedCount++;

		}
	}

	/**
	 * The generic types take no input and report no progress; the fetch outcome is kept in the
	 * fields rather than in the Bitmap result, which is always null.
	 */
	class ObtainCombo extends AsyncTask<String, String, Bitmap> {
		private GetPackageList remote;
		private Boolean bRet;

		public ObtainCombo() {
			// The constructor runs on the thread that creates the task, the UI thread at both call
			// sites, so it can change views.
			pb_title_refresh.setVisibility(View.VISIBLE);
			ib_refresh.setVisibility(View.GONE);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			remote = new GetPackageList(ComboActivity.this);
			// Runs on a worker thread; the outcome is kept in bRet and remote for onPostExecute to
			// read on the UI thread.
			bRet = remote.doSubmit();
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			pb_title_refresh.setVisibility(View.GONE);
			ib_refresh.setVisibility(View.VISIBLE);
			Tools.closeProgress(waitDlg);
			// The list is replaced only when the request succeeded and the server code is 0;
			// otherwise an error dialog is shown and the old rows stay.
			if (bRet && remote.getResult().iCode == 0) {
				try {
					// The list and its fetch time are stored before LoadData, which reads
					// GlobalVariable.combos; the time also sets the 24-hour cache check.
					GlobalVariable.combos = remote.getResult().combos;
					GlobalVariable.lasttimeToRefreshComboListTime = System
							.currentTimeMillis();
					GlobalVariable.SaveConfig();
					LoadData();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// Counted after the rebuild so the slide loops cover the new rows; no rows at all
				// shows a toast.
				count = lyMain.getChildCount();
				if (count <= 0) {
					ToastUtil.show(getApplicationContext(), "暂无可用套餐...");
				}

			} else {
				MessageDialog msgDialog;
				msgDialog = new MessageDialog(ComboActivity.this,
						res.getString(R.string.get_package_fail), "");
				msgDialog.show();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is kept in waitDlg so onPostExecute can close it.
			waitDlg = Tools.showProgress(ComboActivity.this, null,
					res.getString(R.string.getting_packages), false, true);
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {

			super.onProgressUpdate(values);
		}
	}

}
