/*
 * Shows the entry screen with login and register buttons. Building the views also starts a
 * background fetch of the nation code, whose thread copies the value from GlobalVariable into
 * config. Register picks its target from the smsauth and smstip flags. The IWXAPIEventHandler
 * callbacks and onActivityResult are empty, so results and events reaching this screen are
 * ignored.
 */
package hk.com.misalin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galriria.common.ui.ChooseDialog;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.GetNationCode;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class StartMode extends UnloginActivity implements IWXAPIEventHandler {
	private Button login;
	private Button register;
	private Activity context = this;
	private RelativeLayout rl_topconent;
	private Resources res;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entrance_type);
		initView();
		initData();
		initListener();
	}
	
	/**
	 * 获取国家代码,并保存到缓存里
	 */
	public void getNationCode(){
		// Runs off the main thread; the flag is set and the code saved after doSubmit whatever
		// happened, since its result is not checked.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetNationCode iGetNationCode = new GetNationCode(StartMode.this);
				iGetNationCode.doSubmit();
				GlobalVariable.iGetNationCode = true;
				ConfigService.getConfigService().setString("NationCode", GlobalVariable.iNationCode);
			}
		}).start();
	}
	

	public void initView() {
		res = getResources();
		getNationCode();
		login = (Button) findViewById(R.id.btn_login);
		register = (Button) findViewById(R.id.btn_regist);
		rl_topconent = (RelativeLayout) findViewById(R.id.rl_topconent);
	}

	public void initData() {
		// Width -1 is match-parent; the height is three sevenths of the screen, multiplied first,
		// so a 1280-pixel screen gives 3840/7 = 548 rather than 182*3 = 546.
		rl_topconent.setLayoutParams(new LinearLayout.LayoutParams(-1, GlobalVariable.screenHeight * 3 / 7));
	}

	public void initListener() {
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StartMode.this, UserLoginActivity.class));	
				// Login replaces this screen by finishing it, while the register paths leave it on
				// the back stack.
				finish();  	
			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With smsauth and smstip both set, a dialog offers two routes: the right button
				// opens NewbieGuide and the left opens UserRegistActivity. With smsauth alone it
				// goes straight to NewbieGuide, and without smsauth it goes to UserRegistActivity.
				if(GlobalVariable.smsauth) {
					if(GlobalVariable.smstip){
					ChooseDialog dialog = new ChooseDialog(StartMode.this,res.getString(R.string.send_sms),res.getString(R.string.auto_register));
					dialog.setGravity(Gravity.LEFT);
					dialog.setRightButton("", new View.OnClickListener() {
						public void onClick(View v) {
							startActivity(new Intent(StartMode.this, NewbieGuide.class));
						}
					});
					dialog.setLeftButton("", new View.OnClickListener() {
						public void onClick(View v) {
							startActivity(new Intent(StartMode.this, UserRegistActivity.class));
						}
					});
					dialog.show();}else{
						startActivity(new Intent(StartMode.this, NewbieGuide.class));
					}
				} else {
					startActivity(new Intent(StartMode.this, UserRegistActivity.class));
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {

	}

}
