/*
 * Shows the preferential offer text held in GlobalVariable.iPreferentialInfo, converted by
 * Tools.ToDBC, and dismisses the matching notification as soon as the screen opens.
 */
package hk.com.misalin;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;

public class PreferentialNotice extends CommonActivity{

    private TextView tvInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.writeLog("onCreate PreferentialNotice");
        setContentView(R.layout.preferential_notice);
        initView();
        
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification was posted with this string resource id, so the same id is needed to
        // cancel it.
        mNotificationManager.cancel(R.string.preferential_notify);
    }

    public void initView() {
        tvInfo = (TextView)findViewById(R.id.tv_info);
        tvInfo.setText(Tools.ToDBC(GlobalVariable.iPreferentialInfo));
    }

}
