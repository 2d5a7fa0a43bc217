/*
 * Shows a gesture-pattern lock over the app with the current account number. A correct pattern
 * sets bForeground and closes the lock. Each wrong pattern counts, and the fifth one calls
 * reLogin, as do the forgot-password and account-login texts. reLogin wipes the user data, stored
 * config and gesture settings, stops the heartbeat, closes every tracked activity and opens the
 * login screen. Back sends the task to the background instead of closing the lock.
 */
package hk.com.misalin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.galriria.common.ui.LocusPassWordView;
import com.galriria.common.utils.LogUtil;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.service.Heartbeat;

/**
 * 锁屏界面
 * 
 */
public class LockScreenActivity extends Activity {
    private TextView tvShowAccount;
    private TextView tvForgetPwd;
    private TextView tvLogin;
    private TextView tvErrorCount;
    private LocusPassWordView lpwv;
    private Animation anim;
    /**
     * Counts wrong patterns for this activity instance only; a new lock screen starts again at
     * zero.
     */
    private int count = 0;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reLogin();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.writeLog("onCreate--" + "LockScreenActivity");
        setContentView(R.layout.lock_screen);
        initView();
        initData();
        initListener();
    }

    public void initView() {
        tvShowAccount = (TextView) findViewById(R.id.show_account);
        tvForgetPwd = (TextView) findViewById(R.id.forget_password);
        tvLogin = (TextView) findViewById(R.id.account_login);
        lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
        tvErrorCount = (TextView) findViewById(R.id.error_count);
        anim = AnimationUtils.loadAnimation(LockScreenActivity.this,R.anim.lock_screen_horizontal_move);
    }

    public void initData() {
        tvShowAccount.setText("当前账户：" + GlobalVariable.Mobile);
        lpwv.setVerifyLength(false);
    }

    public void initListener() {
        lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
            @Override
            public void onComplete(String mPassword) {
                if (lpwv.verifyPassword(mPassword,LockScreenActivity.this)) {
                    GlobalVariable.bForeground = true;
                    finish();
                } else {
                    count++;
                    // On the fifth failure reLogin runs, and the lines below still update the
                    // error text of the finishing screen.
                    if(count == 5){//密码错误达到5次
                        reLogin();//重新登录
                    }
                    // After the second wrong pattern, for example, count is 2 and the text shows 5
                    // - 2 = 3 tries left.
                    tvErrorCount.setText("密码错误，还可以再试" + (5 - count) + "次");
                    tvErrorCount.setTextColor(Color.parseColor("#FFFF00"));
                    TextPaint tp = tvErrorCount.getPaint();
                    tp.setFakeBoldText(true);
                    tvErrorCount.startAnimation(anim);
                    lpwv.clearPassword();
                }
            }
        });

        tvForgetPwd.setOnClickListener(onClickListener);
        tvLogin.setOnClickListener(onClickListener);
    }

    private void reLogin(){
        // User data, config and gesture settings are cleared first, so the screens finished below
        // and the login screen opened after them no longer see the old account.
        GlobalVariable.cleanUserData();
        ConfigService config = ConfigService.getConfigService();
        config.clear();
        GlobalVariable.LockScreenOn = false;
        GlobalVariable.GesturePassword = null;

        stopService(new Intent(this,Heartbeat.class));//关闭心跳
        // Every activity in both app-wide lists is finished before the login screen starts,
        // leaving login as the only screen.
        for (Activity act : SaveCallApplication.activitys) {
            act.finish();
        }
        for (Activity act : SaveCallApplication.unloginActivities) {
            act.finish();
        }
        startActivity(new Intent(this, UserLoginActivity.class));
        finish();
    }

    /**
     * Back does not dismiss the lock; moveTaskToBack hides the whole task and shows the home
     * screen.
     */
    @Override
    public void onBackPressed() {
        //设置有手势锁屏时，按返回键则隐藏到后台，显示桌面
        moveTaskToBack(true);
    }
}
