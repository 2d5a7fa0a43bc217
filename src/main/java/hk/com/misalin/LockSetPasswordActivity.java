/*
 * Collects a new gesture pattern by having the user draw it twice. LocusPassWordView reports each
 * finished drawing to the OnCompleteListener, and count records which drawing it is. The first
 * drawing is kept in firstPwd and every later one is compared against it. On a match the pattern
 * goes into GlobalVariable.GesturePassword and the view's resetPassWord, the lock flag is turned
 * on and saved through ConfigService, and the screen closes.
 */
package hk.com.misalin;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.galriria.common.ui.LocusPassWordView;
import com.galriria.common.utils.StringUtil;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;

/**
 * 手势密码初始画面检查画面
 */
public class LockSetPasswordActivity extends CommonActivity {
    /** 手势密码 */
    private LocusPassWordView lpwv;
    /** 手势密码第一次的密码 */
    private String firstPwd;
    /** 手势密码第二次确认的密码 */
    private String confrimPwd;
    /** 提示框 */
    private TextView tvPrompt;
    /** 标志用于判断是第几次画密码 */
    private int count = 0;
	/** 信息提示的Toast */
	private Toast toast;
	
	private ConfigService config;
	
	/**
	 * 显示提示信息
	 * @param msg
	 */
	private void showToast(CharSequence msg) {
		// The first call creates the Toast; later calls change its text and show it again, so
		// quick messages replace each other instead of queuing.
		if(toast == null){
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		}else{
			toast.setText(msg);
		}
		toast.show();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_gesture_password);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 初始化所有控件
     */
    public void initView() {
        lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
        tvPrompt = (TextView) findViewById(R.id.message_prompt);
        config = ConfigService.getConfigService();
    }

    /**
     * 初始化所有数据
     */
    public void initData() {
        lpwv.setVerifyLength(true);
    }

    /**
     * 初始化所有监听器
     */
    public void initListener() {
        lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

            public void onComplete(String mPassword) {
                // An empty drawing does not advance count, so the user stays on the same step.
                if (StringUtil.isNotEmpty(mPassword)) {
                    count++;
                    // count is never reset, so after a mismatch it keeps rising and every later
                    // drawing is still checked against firstPwd. Example: draw A (count 1,
                    // stored), draw B (count 2, mismatch), draw A (count 3, match, saved).
                    if (count == 1) {
                        firstPwd = mPassword;
                        lpwv.clearPassword();
                        tvPrompt.setText("确认解锁图案");
                    } else {
                        confrimPwd = mPassword;
                        if (firstPwd.equals(confrimPwd)) {
                        	showToast("设置成功");
                        	GlobalVariable.GesturePassword = firstPwd;
                        	lpwv.resetPassWord(firstPwd, LockSetPasswordActivity.this);
							GlobalVariable.LockScreenOn = true;
							// Only LockScreenOn is written through ConfigService here; the pattern
							// itself goes to GlobalVariable and to the view's resetPassWord.
							config.setBoolean("LockScreenOn", GlobalVariable.LockScreenOn);
							finish();
						} else {
							showToast("与上一次绘制图案不一致");
							lpwv.clearPassword();
						}
                    }
                } else {
                    lpwv.clearPassword();
                    showToast("密码不能为空,请输入密码");
                }
            }
        });
    }

}
