package com.galriria.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galriria.common.utils.LogUtil;
import com.galriria.entity.RechargeAmount;

import hk.com.misalin.R;
import hk.com.misalin.RechargeTypeActivity;
import hk.com.misalin.SaveCallApplication;

/**
 * 充值金额列表项
 *
 */
public class RechargeAmountItemView extends LinearLayout{

	Activity activity;
	
	ImageView iv_recharge_hot;
	ImageView iv_recharge_money;
	TextView tv_recharge_title;
	TextView tv_recharge_desc;
	
	RechargeAmount rechargeAmount;
	boolean first,last;
	/**
	 * One recharge option row. first and last choose the rounded background for the top or bottom
	 * of the list.
	 */
	public RechargeAmountItemView(final Activity activity,RechargeAmount rechargeAmount,boolean first,boolean last) {
		super(activity);
		LayoutInflater.from(activity).inflate(R.layout.view_recharge_amount, this, true);
		this.activity = activity;
		this.rechargeAmount = rechargeAmount;
		this.first = first;
		this.last = last;
		init();
	}
	
	private void init(){
		iv_recharge_hot = (ImageView) findViewById(R.id.iv_recharge_hot);		
		iv_recharge_money = (ImageView) findViewById(R.id.iv_recharge_money);
		tv_recharge_title = (TextView) findViewById(R.id.tv_recharge_title);
		tv_recharge_desc = (TextView) findViewById(R.id.tv_recharge_desc);
		
		// The hot marker shows only for the option worth 50.
		if(rechargeAmount.value==50){
			iv_recharge_hot.setVisibility(View.VISIBLE);
		}else{
			iv_recharge_hot.setVisibility(View.GONE);
		}
		// Icons are cached in memory only.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.build();
		SaveCallApplication.getImageLoader().displayImage(rechargeAmount.icon, iv_recharge_money,options);
		tv_recharge_title.setText(rechargeAmount.title);
		tv_recharge_desc.setText(rechargeAmount.description);
		View linear_recharge_amount = findViewById(R.id.linear_recharge_amount);
		// If both flags are true, first wins. Only the last row hides its spacer.
		if(first){
			linear_recharge_amount.setBackgroundResource(R.drawable.view_bg_top_rounded_selector);
		}else if(last){
			linear_recharge_amount.setBackgroundResource(R.drawable.view_bg_bottom_rounded_selector);
			findViewById(R.id.view_space).setVisibility(View.GONE);
		}
		linear_recharge_amount.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.writeLog("linear_recharge_amount onClick");
				Intent intent = new Intent(activity,RechargeTypeActivity.class);
				// Pay channels go through a static field, not the intent, and must be set before
				// the activity starts.
				RechargeTypeActivity.payChannels = RechargeAmountItemView.this.rechargeAmount.payChannels;
				intent.putExtra("amount", rechargeAmount.value);
				intent.putExtra("recharge_desc", rechargeAmount.description);
				// Request code 1 lets the caller match the result in onActivityResult.
				activity.startActivityForResult(intent, 1);
			}
		});
		
	}
}
