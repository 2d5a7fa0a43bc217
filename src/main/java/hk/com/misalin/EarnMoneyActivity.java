/*
 * Offers three ways to earn points: rating the app in a market, inviting friends, and downloading
 * apps, the last hidden unless iEnableIntegralWall is set. Before opening the market it starts
 * SaveCallService with a lookup action, and onResume sends a cancel action, so the service watches
 * only while the user is away in the market.
 */
package hk.com.misalin;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriria.app.wall.AppWallMainActivity;
import com.galriria.common.utils.IntentUtils;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.GlobalVariable;
import com.galriria.service.SaveCallService;

public class EarnMoneyActivity extends BaseActivity {
	LinearLayout ll_to_market;// 好评
	LinearLayout ll_invite_friend;// 邀请朋友
	LinearLayout ll_down_app;// 下载应用
	TextView tv_inivit_friend;
	TextView tv_point_info;
	Context context=this;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_earn_money);
		ll_to_market=(LinearLayout) findViewById(R.id.ll_to_market);
		ll_invite_friend=(LinearLayout) findViewById(R.id.ll_invite_friend);
		ll_down_app=(LinearLayout) findViewById(R.id.ll_down_app);
		tv_inivit_friend=(TextView) findViewById(R.id.tv_inivit_friend);
		tv_point_info=(TextView) findViewById(R.id.tv_point_info);
	}

	@Override
	public void initData() {
		if(!GlobalVariable.iEnableIntegralWall){
			ll_down_app.setVisibility(View.GONE);
		}
		// Highlights "100+" and "50" inside the layout's own text, so the colour appears only when
		// the resource text contains those strings.
		tv_inivit_friend.setText(StringUtil.processColor(tv_inivit_friend.getText().toString(), "100+", 0xFFFB8803));
		tv_point_info.setText(StringUtil.processColor(tv_point_info.getText().toString(), "50", 0xFFFB8803));
		
	}

	@Override
	public void bindEvent() {
		ll_to_market.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//开启服务，监听当前界面，以便返回提示
				context.startService(new Intent(context, SaveCallService.class)
				.setAction("com.galriria.ui.lookup_market"));
				Intent intent = IntentUtils.getIntent(context);
				// Counts the installed apps that can handle the market intent; with none, a toast
				// is shown in place of the launch.
				int nums = IntentUtils.getFitIntentApp(EarnMoneyActivity.this, intent).size();
				if(intent!=null&&nums>0){
					startActivity(intent);
				}else{
					ToastUtil.showBottom(context, "您的手机没有安装android市场，无法进行评论，请先安装android市场");
				}
			}
		});
		ll_down_app.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,AppWallMainActivity.class));
			}
		});
		ll_invite_friend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,InviteActivity.class));
			}
		});
	}
	@Override
	protected void onResume() {
		// onResume also runs on first display, so a cancel is sent even when no lookup was
		// started.
		super.onResume();
		//取消监听
		context.startService(new Intent(context, SaveCallService.class)
		.setAction("com.galriria.ui.cancel_lookup"));
	}
	
}
