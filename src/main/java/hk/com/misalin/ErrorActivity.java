package hk.com.misalin;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galriria.common.utils.LogUtil;

/**
 * Shows why the start failed, from the extras Launcher passes: "ErrorTitle",
 * "ErrorDesc" and the int "ErrorCode" (3 no local network, 4 the server did not answer). Back
 * asks whether to leave the app, as on the other screens before login.
 */
public class ErrorActivity extends UnloginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);

		Intent intent = getIntent();
		int errorCode = intent.getIntExtra("ErrorCode", 0);
		String errorTitle = intent.getStringExtra("ErrorTitle");
		String errorDesc = intent.getStringExtra("ErrorDesc");
		LogUtil.writeLog("ErrorActivity ErrorCode:" + errorCode + ",ErrorTitle:" + errorTitle);

		((TextView) findViewById(R.id.tv_error_title)).setText(errorTitle);
		((TextView) findViewById(R.id.tv_error_desc)).setText(errorDesc);
		((TextView) findViewById(R.id.tv_error_code)).setText("错误代码：" + errorCode);
	}
}
