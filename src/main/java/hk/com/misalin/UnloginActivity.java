package hk.com.misalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.galriria.common.ui.ChooseDialog;
import com.galriria.service.Heartbeat;

public class UnloginActivity extends Activity {

	//用户是否可以返回
	private boolean canBackable = false;

	public boolean getCanBackable() {
		return canBackable;
	}

	public void setCanBackable(boolean canBackable) {
		this.canBackable = canBackable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Every unlogged screen is tracked until onDestroy, so a successful account switch can
		// finish all of them at once.
		SaveCallApplication.unloginActivities.add(this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics services are resumed here and paused in onPause, always in pairs.
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		SaveCallApplication.unloginActivities.remove(this);
		super.onDestroy();
	}
	
	
	/**
	 * 标题栏返回事件
	 * @param view
	 */
	public void onBackEvent(View view) {

		finish();
	}
	
	/**
	 * 返回键事件
	 */
	@Override
	public void onBackPressed() { 

	    // When back is not allowed, it asks whether to exit. Confirming stops the Heartbeat
	    // service before exiting the app.
	    if (!canBackable) {
	    	final ChooseDialog dialog2 = new ChooseDialog(UnloginActivity.this, getText(R.string.app_exit_confirm).toString(), "");
	    	dialog2.setRightButton("", new View.OnClickListener() {
	    		

				@Override
				public void onClick(View v) {
					stopService(new Intent(UnloginActivity.this, Heartbeat.class));
					SaveCallApplication.exitAPP();
				}
			});
	    	dialog2.show();
	    }
	    else{
	    	// The view argument is unused; this only finishes.
	    	onBackEvent(null);
	    }
	}
}
