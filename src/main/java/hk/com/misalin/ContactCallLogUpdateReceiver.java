/*
 * Refreshes MainActivity's contact and call-log lists when one of two custom broadcast actions
 * arrives, reading the data from SaveCallApplication's static lists and writing straight into
 * MainActivity's fields and adapters. A contact update also stops the loading animation and clears
 * isRefreshContacts. A call-log update clears the selected row and loads either the full list or
 * the other list, depending on which radio button is checked.
 */
package hk.com.misalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galriria.common.utils.CallLogUtil;
import com.galriria.common.utils.LogUtil;

/**
 * 通讯录、通话记录更新接收器 
 *
 */
class ContactCallLogUpdateReceiver extends BroadcastReceiver {
	private MainActivity mainActivity;
	
	public ContactCallLogUpdateReceiver(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.writeLog("ContactCallLogUpdateReceiver Action:" + intent.getAction());
		if ("im.wecall.phone.contactupdate".equals(intent.getAction())) {		
			if (mainActivity.rb_contact_all.isChecked()) {
				mainActivity.adapterContacts.setContacts(SaveCallApplication.groupContactListData);
			} else {
				mainActivity.adapterContacts.setContacts(SaveCallApplication.saveCallUser);
			}
			mainActivity.isRefreshContacts = false;
			mainActivity.lin_anim.setVisibility(View.GONE);
			mainActivity.animationDrawable.stop();
			// 更新通讯录
			mainActivity.adapterContacts.notifyDataSetChanged();
			// 刷新点滴
			mainActivity.adapterCalllog.notifyDataSetChanged();
		} else if ("im.wecall.phone.calllogupdate".equals(intent.getAction())) {
			// 通话记录更新时，取消点滴中的选中项
			if (mainActivity.rb_calllog_all.isChecked()) {
				// Clearing the selection before swapping lists keeps an old index from pointing
				// into the new data.
				mainActivity.adapterCalllog.setCurChecked(-1);
				mainActivity.adapterCalllog.setListData(SaveCallApplication.allCallLogData);
			} else {
				try {
					SaveCallApplication.missedCallLogData = CallLogUtil.getAllGroupCallLog("3");
				} catch (Exception e) {
					e.printStackTrace();
				}
				mainActivity.adapterCalllog.setCurChecked(-1);
				mainActivity.adapterCalllog.setListData(SaveCallApplication.missedCallLogData);
			}
			mainActivity.adapterCalllog.notifyDataSetChanged();
		}
	}
}
