package com.galriria.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ZLTContactUtil;
import com.galriria.entity.ChatEntity;
import com.galriria.entity.ZLTContact;
import com.galriria.helper.PhoneLoc;

import hk.com.misalin.ChatActivity;
import hk.com.misalin.R;

/**
 * 通讯录详情列表项
 *
 */
public class ContactDetailItemView extends LinearLayout{
	String tel;
	Activity activity;
	/**
	 * One row per phone number, showing the number, its location name, and call and message
	 * buttons.
	 */
	public ContactDetailItemView(final Activity activity,final String tel) {
		super(activity);
		LayoutInflater.from(activity).inflate(R.layout.view_contact_detail_item, this, true);
		this.tel = tel;
		this.activity = activity;
		init();
	}
	
	private void init(){
		TextView tv_telnum = (TextView) findViewById(R.id.tv_telnum);
		TextView tv_area = (TextView) findViewById(R.id.tv_area);
		tv_telnum.setText(tel);
		tv_area.setText(PhoneLoc.getLocName(tel));
		findViewById(R.id.ib_call).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneUtil.saveCall(activity, tel, ZLTContactUtil.getContactNameByPhoneNumber(tel));
			}
		});
		
		findViewById(R.id.ib_sms).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChatEntity chatEntity = new ChatEntity();
				Intent intent = new Intent(activity,ChatActivity.class);
				ZLTContact zltContact = ZLTContactUtil.getZLTContactByPhonenumber(tel);
				// A contact with a user number and chat above 0 uses send and partner type 2,
				// keyed by userNumber. Otherwise it uses type 1, keyed by fullNumber.
				if (StringUtil.isNotEmpty(zltContact.userNumber) && zltContact.chat > 0) {
					chatEntity.curSendType = 2;
					chatEntity.partner = zltContact.userNumber;
					chatEntity.partnerType = 2;
				} else {
					chatEntity.curSendType = 1;
					chatEntity.partner = zltContact.fullNumber;
					chatEntity.partnerType = 1;
				}
				// Both numbers and the display name are copied whichever branch ran, so
				// ChatActivity always receives them.
				chatEntity.userNumber = zltContact.userNumber;
				chatEntity.fullNumber = zltContact.fullNumber;
				chatEntity.showName = zltContact.displayName;
				intent.putExtra("chatEntity", chatEntity);
				activity.startActivity(intent);
			}
		});
	}
}
