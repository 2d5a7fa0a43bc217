/*
 * Shows one contact's name, photo and phone numbers, using the intent extras contactsId,
 * displayName and telnum. initData resolves a missing id from telnum, adds one row per number, and
 * collects the numbers not found in SaveCallApplication.saveCallUser into noUserNumber. bindEvent
 * reads noUserNumber and contactsId, so it depends on running after initData. The invite button
 * sends one SMS to all collected numbers, and the edit button opens the system contact editor only
 * for a real contact id.
 */
package hk.com.misalin;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriria.common.ui.ContactDetailItemView;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.ZLTContactUtil;
import com.galriria.entity.TelPhoneDataBean;
import com.galriria.entity.ZLTContact;
import com.galriria.helper.GlobalVariable;

/**
 * 通讯录联系人详细信息界面 
 * 
 */
public class ContactDetailActivity extends BaseActivity {
	private long contactsId;
	private TextView tv_contact_name;
    private String displayName;
    private String telnum;
    private TelPhoneDataBean[] telPhoneDataBean;
	LinearLayout linear_contact_container;
	TextView tv_empty;
	StringBuilder noUserNumber;
	
	private Button btn_invite;
	ImageButton ib_edit_contact;

	@Override
	public void initView() {
		setContentView(R.layout.contacts_detail);
		Intent intent = getIntent();
        // This is -1 when the extra is absent, which initData treats as a request to look the
        // contact up by telnum.
        contactsId = intent.getLongExtra("contactsId", -1);
        LogUtil.writeLog("contactsId:" + contactsId);
        
        displayName = intent.getStringExtra("displayName");
        telnum = intent.getStringExtra("telnum");
        btn_invite = (Button) findViewById(R.id.btn_invite);
        tv_contact_name = (TextView) findViewById(R.id.tv_contact_name);
        linear_contact_container = (LinearLayout) findViewById(R.id.linear_contact_container);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        ib_edit_contact = (ImageButton) findViewById(R.id.ib_edit_contact);
	}

	@Override
	public void initData() {
		tv_contact_name.setText(displayName);
		
		// 若是点滴进入联系人详情这里contactsId为-1，查询contactId是否存在
		if (contactsId < 0) {
        	contactsId = ZLTContactUtil.getContactIdByPhoneNumber(telnum);
        }

		// A lookup that finds no contact leaves a non-positive id, so the screen falls back to a
		// single row for telnum and shows no edit button.
		if (contactsId > 0) {	
			ZLTContact zltContact = ZLTContactUtil.getContactById(contactsId);
			if (zltContact != null && zltContact.photo != null) {
				ImageView iv_contact_header = (ImageView) findViewById(R.id.iv_contact_head);
				iv_contact_header.setImageBitmap(zltContact.photo);
			}
			telPhoneDataBean = ZLTContactUtil.getAllPhone(this, String.valueOf(contactsId));
	        // A contact with no numbers shows tv_empty and leaves noUserNumber null, so the invite
	        // button is hidden as well.
	        if (telPhoneDataBean != null && telPhoneDataBean.length != 0) {
	        	// 获取非存呼的手机号码
	        	for (TelPhoneDataBean phoneData : telPhoneDataBean) {
					boolean isUser = false;
					// 是否是存呼用户
					if (SaveCallApplication.saveCallUser != null && SaveCallApplication.saveCallUser.size() > 0) {
						for (ZLTContact contact : SaveCallApplication.saveCallUser) {
							// Matching uses exact string equality, so the same number written in
							// another format counts as a non-user.
							if (phoneData.telNumber.equals(contact.phoneNumber)) {
								isUser = true;
								break;
							}
						}
					}
					// 非存呼用户
					if (!isUser) {
						// The builder is created lazily, so null means every number belongs to a
						// user; for example, numbers A and B where only B is a user give "A;".
						if (noUserNumber == null) {
							noUserNumber = new StringBuilder();
						}
						noUserNumber.append(phoneData.telNumber).append(";");
					}
				}
	        	for (TelPhoneDataBean contact : telPhoneDataBean) {
					ContactDetailItemView view = new ContactDetailItemView(this, contact.telNumber);
					linear_contact_container.addView(view);
				}
	        } else {
	        	tv_empty.setVisibility(View.VISIBLE);
	        }
		} else {
			ContactDetailItemView view = new ContactDetailItemView(this, telnum);
			linear_contact_container.addView(view);
		}
	}
	
	@Override
	public void bindEvent() {
		// 显示邀请按钮
		if (noUserNumber != null && noUserNumber.length() > 0) {
			btn_invite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
					// The semicolon-separated list lets one smsto URI address several numbers, for
					// example "smsto:A;C;".
					sendIntent.setData(Uri.parse("smsto:" + noUserNumber.toString()));
					sendIntent.putExtra("sms_body", GlobalVariable.iUserRecommend);
					startActivity(sendIntent);
				}
			});
		} else {
			btn_invite.setVisibility(View.GONE);
		}
		
		// 手机通讯录的联系人显示编辑按钮
		if (contactsId > 0) {
			ib_edit_contact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_EDIT);  
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(
							ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactsId));
					startActivity(intent);
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			ib_edit_contact.setVisibility(View.INVISIBLE);
		}
	}
}
