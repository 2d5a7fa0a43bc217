/*
 * Builds one row of the app wall list for a single HomeAppBean. The two-argument constructor
 * inflates appwall_main_list_item and fills the icon, name, count, size, summary and reward texts,
 * then calls update to style the action button for the bean's current state. A click on the button
 * refreshes that state with Tools.checkAppState and then, by state, opens the downloaded APK,
 * starts DownloadService, or launches the installed app. When the APK file or the launcher is
 * missing, it shows a toast and broadcasts ACTION_NO_DOWNLOAD with the app's id, package name and
 * download URL. The bean in app is the state that every step reads.
 */
package com.galriria.app.wall;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriria.common.utils.FileUtil;
import com.galriria.common.utils.Md5Util;
import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.GlobalVariable;

import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

import java.io.File;

public class AppItemView extends RelativeLayout {

    private TextView tv_app_name;// 名字
    private TextView tv_download_account;// 点赞或者下载量
    private TextView tv_app_size;// 大小
    private TextView tv_app_sum;// 简介
    private TextView tv_score_to_min;// 得分和免费时间
    private TextView tv_down_open_setup;// 下载或者打开或者继续或者安装
    private ImageView iv_app_icon;
    
    
    private RelativeLayout rl_tips;
    private TextView tv_score;// 积分


    /**
     * Both are set only by the two-argument constructor; the one-argument constructor leaves them
     * null.
     */
    private Context context;
    private HomeAppBean app;

    /**
     * Creates an empty view that neither inflates the layout nor sets app, so getApp returns null
     * and update and the click handling need the other constructor.
     */
    public AppItemView(Context context) {
        super(context);
    }

    public AppItemView(Context context, HomeAppBean app) {
        super(context);
        this.context = context;
        this.app = app;
        initView();

        // The listener is attached after initView because tv_down_open_setup is only looked up
        // there; in the other order this line would throw a NullPointerException.
        tv_down_open_setup.setOnClickListener(new DownloadButtonListener());
        
    }

    private class DownloadButtonListener implements OnClickListener {

        /**
         * Recomputes the state on every click instead of trusting the stored one, so a file
         * deleted or an app installed since the last update is seen; Integer.valueOf throws
         * NumberFormatException if the app id string is not a whole number.
         */
        @Override
        public void onClick(View v) {

            // 判断应用是打开还是安装还是下载
            app.setAppState(Tools.checkAppState(context, app.getDownUrl(), Integer.valueOf(app.getAppID()),
                    app.getPackageName()));
            // Only clicks from R.id.tv_down_open_setup are acted on; any other view id falls
            // through with no effect.
            switch (v.getId()) {
            case R.id.tv_down_open_setup:

                // State 1 has no case, so a click while it is set does nothing, and any value
                // outside 0, 2, 3 and 4 is ignored as well.
                switch (app.getAppState()) {
                case 2:// 安装状态，检测到安装文件是否存在，然后开始安装操作
                    // The file name is the MD5 of the download URL plus .apk inside
                    // APP_WALL_DOWNLOAD_PATH, the same name AppWallService deletes after the
                    // install, so one URL always maps to one file.
                    File installFile = new File(GlobalVariable.APP_WALL_DOWNLOAD_PATH + "/"
                            + Md5Util.toMd5(app.getDownUrl()) + ".apk");
                    if (installFile.exists()) {
                        FileUtil.openFile(installFile, context);
                    } else {
                        ToastUtil.show(context, "安装文件不存在", Gravity.BOTTOM);

                        // This broadcast carries the app id as an Integer parsed from the string
                        // id, together with the package name and download URL.
                        context.sendBroadcast(new Intent()
                                .setAction("com.galriria.app.wall.ACTION_NO_DOWNLOAD")
                                .putExtra("get_appID", Integer.valueOf(app.getAppID()))
                                .putExtra("package_name", app.getPackageName())
                                .putExtra("download_url", app.getDownUrl()));
                    }
                    break;
                case 0:
                case 4:// 继续
                    // States 0 and 4 take the same path, handing the URL, name, package and string
                    // id to DownloadService; they differ only in the label that update shows.
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.putExtra("download_url", app.getDownUrl());
                    intent.putExtra("app_name", app.getTitle());
                    intent.putExtra("package_name", app.getPackageName());
                    intent.putExtra("get_appID", app.getAppID());
                    context.startService(intent);

                    break;
                case 3:// 打开
                    startApp(app.getPackageName());
                    break;
                }
                break;
            }
        }

    }

    // 根据应用状态，设置按钮的状态
    public void update(int progress) {

        // Styling depends only on app.getAppState(); a state outside 0 to 4 leaves the previous
        // text, colors and backgrounds in place.
        switch (app.getAppState()) {
        case 0:
            tv_down_open_setup.setText(context.getString(R.string.download));
            tv_down_open_setup.setTextColor(0xFF6DA81C);

            tv_down_open_setup.setBackgroundResource(R.drawable.icn_down);
            rl_tips.setBackgroundResource(R.drawable.bg_points_text);
            // 缺省背景
            break;
        case 1:
            tv_down_open_setup.setText(context.getString(R.string.downloading));
            tv_down_open_setup.setTextColor(0xFFFFB05F);
            tv_down_open_setup.setBackgroundResource(R.drawable.appwall_bg_downloading);
            rl_tips.setBackgroundResource(R.drawable.bg_points_text);
            // 下载中的意思
            break;
        case 2:
            tv_down_open_setup.setText(context.getString(R.string.setup));

            tv_down_open_setup.setBackgroundResource(R.drawable.appwall_bg_setup);
            tv_down_open_setup.setTextColor(0xFF47B3FF);

            rl_tips.setBackgroundResource(R.drawable.bg_points_text);
            // 可安装的意思
            break;
        case 3:
            tv_down_open_setup.setText(context.getString(R.string.open));

            tv_down_open_setup.setBackgroundResource(R.drawable.icn_down);
            tv_down_open_setup.setTextColor(0xFF6DA81C);

            // Only state 3 switches the tips to the grey bg_points_textgrey background; the other
            // four states use bg_points_text.
            rl_tips.setBackgroundResource(R.drawable.bg_points_textgrey);
            // 可打开的意思
            break;
        case 4:
            tv_down_open_setup.setText(context.getString(R.string.continue_));
            tv_down_open_setup.setTextColor(0xFF6DA81C);

            tv_down_open_setup.setBackgroundResource(R.drawable.icn_down);
            rl_tips.setBackgroundResource(R.drawable.bg_points_text);
            // 继续的意思
            break;
        }
    }

    /**
     * Must run after app is set, since every view it fills reads from the bean.
     */
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.appwall_main_list_item, this, true);
        iv_app_icon = (ImageView) findViewById(R.id.iv_app_icon);
        tv_app_name = (TextView) findViewById(R.id.tv_app_name);
        tv_download_account = (TextView) findViewById(R.id.tv_download_account);
        tv_app_size = (TextView) findViewById(R.id.tv_app_size);
        tv_app_sum = (TextView) findViewById(R.id.tv_app_sum);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_score_to_min = (TextView) findViewById(R.id.tv_score_to_min);
        tv_down_open_setup = (TextView) findViewById(R.id.tv_down_open_setup);
        rl_tips = (RelativeLayout) findViewById(R.id.rl_tips);

        // 赠送时间为空，则隐藏提示并把按钮放到右侧垂直居中
        if (app.getGivenInfo() == null || app.getGivenInfo().equals("0") || app.getGivenInfo().equals("")) {
            // The null test comes first so equals is never called on null; INVISIBLE keeps the
            // tips' space in the layout, and the button gets new params that pin it to the right
            // edge, centred vertically, with a right margin of 30 pixels.
            rl_tips.setVisibility(View.INVISIBLE);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = 30;
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            tv_down_open_setup.setLayoutParams(params);
        }
        
        // The icon is loaded through the application's shared image loader using
        // Tools.appwallOptions.
        SaveCallApplication.getImageLoader().displayImage(app.getIcon(), iv_app_icon, Tools.appwallOptions);
        tv_app_name.setText(app.getTitle());
        // Count type 1 shows the like label, a tab and the formatted count, with processColor
        // given the label; types 2 to 4 show the count followed by the times and download labels;
        // any other type keeps the layout's default text.
        switch (app.getCountType()) {

        case 1:
            tv_download_account.setText(Tools.processColor(
                    context.getString(R.string.like) + "\t"
                            + Tools.doExchange(app.getCount(), context), context.getString(R.string.like)));
            break;
        case 2:
        case 3:
        case 4:
            tv_download_account.setText(Tools.doExchange(app.getCount(), context)
                    + context.getString(R.string.count_ci) + context.getString(R.string.download_));
            break;
        }
        tv_app_size.setText(Tools.FormetFileSize(app.getSize()));
        tv_app_sum.setText(app.getIntroduction());

        // This runs even when the tips were hidden above, so the text is set but not shown.
        tv_score_to_min.setText(context.getString(R.string.can_use) + Tools.doExchange(app.getGivenInfo(), context)
                + context.getString(R.string.minute));
        
        // Adding an empty string turns the integral points into the string doExchange takes.
        tv_score.setText(context.getString(R.string.give) + Tools.doExchange(app.getIntegral() + "", context)
                + context.getString(R.string.score));
        // Called with -1 only to apply the first button look for the bean's state.
        update(-1);
    }

    /**
     * Returns null from getLaunchIntentForPackage for a package that is not installed or has no
     * launcher activity; that case gets a toast and the ACTION_NO_DOWNLOAD broadcast instead of a
     * launch.
     */
    private void startApp(String packageName) {
        Intent resolveIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (resolveIntent == null) {
            ToastUtil.show(context, context.getString(R.string.cannot_found), Gravity.BOTTOM);
            // 通知应用未找到
            context.sendBroadcast(new Intent()
                    .setAction("com.galriria.app.wall.ACTION_NO_DOWNLOAD")
                    .putExtra("download_url", app.getDownUrl())
                    .putExtra("app_name", app.getTitle())
                    .putExtra("package_name", app.getPackageName())
                    .putExtra("get_appID", app.getAppID()));
        } else {
            // NEW_TASK lets startActivity work from a context that is not an Activity; setFlags
            // replaces the intent's earlier flags before the history flag and launcher category
            // are added.
            resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            resolveIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(resolveIntent);
        }
    }

    /**
     * Returns the same bean that onClick updates, so callers see the last checked state.
     */
    public HomeAppBean getApp() {
        return app;
    }
}
