package com.galriria.push;

import android.content.Intent;
import android.widget.TextView;

import com.galriria.common.utils.LogUtil;

import hk.com.misalin.BaseActivity;
import hk.com.misalin.Launcher;
import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

public class PushActivity extends BaseActivity {
	TextView tv_info;
	public static String content = null;
	
	@Override
	public void initView() {
		
		LogUtil.i("Activity被打开了");
		setContentView(R.layout.preferential_notice);
		tv_info = (TextView) findViewById(R.id.tv_info);
		
	}

	@Override
	public void initData() {
		if(content!=null){
			tv_info.setText(content);
		}
	}

	@Override
	public void bindEvent() {

	}
	
	@Override
	protected void onDestroy() {
		LogUtil.i("大小："+SaveCallApplication.activitys.size());
		super.onDestroy();
		if(SaveCallApplication.activitys.size()==0){
			startActivity(new Intent(this, Launcher.class));
		}
	}
   
}
