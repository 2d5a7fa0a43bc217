/*
 * Handles the call, SMS and detail actions for the dial filter row currently checked in
 * MainActivity's adapter, dispatching on the clicked view's id.
 */
package hk.com.misalin;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galriria.common.utils.PhoneUtil;
import com.galriria.entity.ZLTContact;

/**
 * 拨号过滤列表项菜单点击监听 
 *
 */
class DialFilterItemMuenListener implements View.OnClickListener {
	private MainActivity mainActivity;

	public DialFilterItemMuenListener(MainActivity activity) {
		this.mainActivity = activity;
	}

	@Override
	public void onClick(View v) {
		// 拨号过滤列表所选项目的具体数据
		ZLTContact zltContact = mainActivity.adapterDialFilter.getListData().get(
				mainActivity.adapterDialFilter.getCurChecked());
		
		switch (v.getId()) {
		case R.id.tv_dialfilter_call:
			// 拨出
			PhoneUtil.saveCall(mainActivity, zltContact.phoneNumber, zltContact.displayName);
			break;
		case R.id.tv_dialfilter_sms:
			// 短信
			try {
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("smsto:" + zltContact.phoneNumber));
				mainActivity.startActivity(intent);
			} catch (Exception e) {
			}
			break;
		case R.id.tv_dialfilter_detail:
			// 详细
			Intent intent = new Intent(mainActivity, ContactDetailActivity.class);
			// A negative id makes ContactDetailActivity look the contact up by telnum.
			intent.putExtra("contactsId", zltContact.contactsId);
			intent.putExtra("displayName", zltContact.displayName);
			intent.putExtra("telnum", zltContact.phoneNumber);
			mainActivity.startActivity(intent);
			break;
		}
	}

}
