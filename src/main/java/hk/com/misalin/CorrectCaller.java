/*
 * Shows a guide with the current mobile number, session key and service phone filled into its
 * placeholders, and its button resets the app to an unactivated state. The reset clears the
 * MobileAnalyser handler and the user data, stops the Heartbeat service, and empties the config
 * while keeping two flags set to false. It then finishes every activity in both registries and
 * restarts Launcher with isCorrectCaller set.
 */
package hk.com.misalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galriria.common.utils.Tools;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.MobileAnalyser;
import com.galriria.service.Heartbeat;

/**
 * 纠正主叫界面 
 * 
 *
 */
public class CorrectCaller extends CommonActivity {
	private Button btBeginCorrect;
	private TextView tvCorrectCaller;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correct_caller);
		
		tvCorrectCaller = (TextView) findViewById(R.id.correct_caller);
		// ToDBC runs on the template before substitution, so the inserted values are left as they
		// are.
		String text = Tools.ToDBC(getResources().getString(R.string.correct_caller_guide));
		text = text.replace("#Number#", GlobalVariable.Mobile);
		text = text.replace("#Password#", GlobalVariable.SessionKey);
		text = text.replace("#ServicePhone#", GlobalVariable.iForeignServicePhone);
		tvCorrectCaller.setText(text);
		
		btBeginCorrect = (Button) findViewById(R.id.begin_correct);
		btBeginCorrect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {		
				// 重置验证状态
				MobileAnalyser.handler = null;
				
				// 清理全局变量用户数据
				GlobalVariable.cleanUserData();
				
				// 停止心跳服务
				stopService(new Intent(CorrectCaller.this, Heartbeat.class));
				
				// 重置预配置文件
				ConfigService config = ConfigService.getConfigService();
				config.clear();
				// These are written after clear so the two flags survive the reset with false
				// values.
				config.setBoolean("iFirstRun", false);
				config.setBoolean("activateInstallFlag", false);
				GlobalVariable.activateInstallFlag = false;
				GlobalVariable.iGetMobilefinished = false;
				
				// 退出未登录状态的activity 
				for (Activity act : SaveCallApplication.unloginActivities) {
					act.finish();
				}
				// 退出激活状态的activity 
				for (Activity act : SaveCallApplication.activitys) {
					// This screen is itself in activitys through CommonActivity, so it closes too.
					// The startActivity below still runs because finish only schedules the close.
					act.finish();
				}
				
				startActivity(new Intent(CorrectCaller.this, Launcher.class)
					.putExtra("isCorrectCaller", true));
			}
		});
	}
}
