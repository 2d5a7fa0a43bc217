/*
 * Lists device contacts that can be invited, lets the user filter and tick them, then opens the
 * messaging app addressed to every ticked number. Candidates are copied once from the
 * application's contact list into listCheckContacts. The adapter shows either that list or a
 * filtered copy, and the tick flags live on the shared CheckContact objects. Typing restarts a 500
 * ms delay on handler before doSearch runs, and checkCount, kept by the per-item and select-all
 * listeners, decides whether the invite button is enabled. onCreate must run initView, initData
 * and initListener in that order, because the listeners use the handler and adapter made in
 * initData.
 */
package hk.com.misalin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.galriria.adapter.PartnerSelectAdapter;
import com.galriria.common.ui.AlphabetCheckListView;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.entity.CheckContact;
import com.galriria.entity.ZLTContact;
import com.galriria.helper.GlobalVariable;

import java.util.ArrayList;
import java.util.List;

public class AddContactActivity
	extends CommonActivity
{
	private AlphabetCheckListView alphabetListView;
	private EditText etSearchInput;
	private CheckBox checkAll;
	private Button invite;
	private List<CheckContact> listCheckContacts;
	/**
	 * Next id handed to a candidate; ids start at 1 and rise by one for each contact added in
	 * initData.
	 */
	int checkContactId = 1;
	String filter = "";
	int checkCount = 0;
	/**
	 * Counts ticks one at a time: each check adds one and each uncheck subtracts one. The invite
	 * button is enabled only while the count is above zero.
	 */
	private PartnerSelectAdapter.OnItemCheckedChangeLisener checkChangeLis = new PartnerSelectAdapter.OnItemCheckedChangeLisener()
	{

		@Override
		public void onChanged(CheckContact checkContact, boolean checked)
		{
			if (checked) {
				checkCount++;
			}
			else {
				checkCount--;
			}
			if (checkCount > 0)
				invite.setEnabled(true);
			else {
				invite.setEnabled(false);
			}

		}

	};
	PartnerSelectAdapter adapter;
	Handler handler;
	private static final int MSG_FILTER = 1;
	TextWatcher TWSearchInput = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Removing the pending message before posting a new one means only the last edit
			// within 500 ms triggers a search. Typing "abc" quickly runs doSearch once, with
			// "abc".
			filter = s.toString();
			handler.removeMessages(MSG_FILTER);
			handler.sendEmptyMessageDelayed(MSG_FILTER, 500);
		}

	};
	private CheckBox.OnCheckedChangeListener all_listener = new CheckBox.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Ticking or unticking applies to every candidate in the full list, not just the rows
			// the current filter shows. checkCount is reset to the full size or to zero to match.
			if (checkAll.isChecked()) {
				for (CheckContact contact : listCheckContacts) {
					contact.checked = true;
				}
				checkAll.setText("全不选");
				invite.setEnabled(true);
				checkCount = listCheckContacts.size();
			}
			else {
				for (CheckContact contact : listCheckContacts) {
					contact.checked = false;
				}
				checkAll.setText("全选");
				invite.setEnabled(false);
				checkCount = 0;
			}
			adapter.notifyDataSetChanged();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friends);
		initView();
		initData();
		initListener();
	}

	public void initView()
	{
		alphabetListView = (AlphabetCheckListView) findViewById(R.id.contact_main_listview);
		etSearchInput = (EditText) findViewById(R.id.contact_main_searche_input);
		checkAll = alphabetListView.checkBox;
		invite = alphabetListView.button;
	}

	public void initData()
	{
		listCheckContacts = new ArrayList<>();
		// Only contacts whose number passes the mobile check and who have no userNumber become
		// candidates. A blank display name is replaced with a placeholder label.
		for (ZLTContact contact : SaveCallApplication.contactListData) {
			if (PhoneUtil.isMobileNumber(contact.phoneNumber)
					&& StringUtil.isEmpty(contact.userNumber)) {
				CheckContact checkContact = new CheckContact();
				checkContact.phoneNumber = contact.phoneNumber;
				if (StringUtil.isEmpty(contact.displayName))
					checkContact.displayName = "未知联系人";
				else {
					checkContact.displayName = contact.displayName;
				}
				checkContact.firstSpell = contact.firstSpell;
				checkContact.id = checkContactId++;
				checkContact.photo = contact.photo;
				listCheckContacts.add(checkContact);
			}
		}
		// Built here, before initListener attaches the text watcher, so the watcher never posts to
		// a null handler.
		handler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what) {
					case MSG_FILTER:
						doSearch(filter);
						break;
					default:
						break;
				}

			}

		};
		adapter = new PartnerSelectAdapter(this, listCheckContacts, checkChangeLis);
		alphabetListView.setAdapter(adapter, alphabetPositionListener);
	}

	public void initListener()
	{
		etSearchInput.addTextChangedListener(TWSearchInput);
		checkAll.setOnCheckedChangeListener(all_listener);
		invite.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				sendSmsWithNumber();

			}
		});
	}

	Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
				case 0: {
					alphabetListView.invalidate();
				}
					break;
			}

			super.handleMessage(msg);
		}
	};

	private void doSearch(String key)
	{
		// A null or empty key restores the full list. Otherwise the trimmed key is matched as
		// typed against name and number, and in lower case against firstSpell. For example, " ZH "
		// becomes "ZH" and matches a name containing "ZH" or a firstSpell containing "zh".
		if (!StringUtil.isEmpty(key)) {
			String s = key.trim();
			ArrayList<CheckContact> tmpList = new ArrayList<>();
			for (CheckContact checkContact : listCheckContacts) {
				if (checkContact.displayName.contains(s)
						|| checkContact.phoneNumber.contains(s)
						|| checkContact.firstSpell.contains(s.toLowerCase())) {
					tmpList.add(checkContact);
				}
			}

			adapter.setPartnerList(tmpList);
			adapter.notifyDataSetChanged();
		}
		else {
			adapter.setPartnerList(listCheckContacts);
			adapter.notifyDataSetChanged();
		}
	}

	AlphabetCheckListView.AlphabetPositionListener alphabetPositionListener = new AlphabetCheckListView.AlphabetPositionListener()
	{

		@Override
		public int getPosition(String letter)
		{
			// Returns the index, within whatever list the adapter currently shows, of the first
			// entry whose upper-cased firstSpell starts with the letter. It returns -1 when no
			// entry matches or the list is null.
			int index = -1;
			List<CheckContact> adapterList = adapter.getPartnerList();
			if (adapterList != null) {
				int size = adapterList.size();
				int result = -1;
				for (int i = 0; i < size; i++) {
					if (adapterList.get(i).firstSpell.toUpperCase().startsWith(letter)) {
						result = i;
						break;
					}
				}
				index = result;
			}
			return index;
		}

	};

	public void sendSmsWithNumber()
	{
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		// The smsto URI carries all ticked numbers joined by semicolons, and the recommendation
		// text goes in as the sms_body extra.
		sendIntent.setData(Uri.parse("smsto:" + getString(listCheckContacts)));
		sendIntent.putExtra("sms_body", GlobalVariable.iUserRecommend);
		LogUtil.i("send的短信body" + GlobalVariable.iUserRecommend);
		startActivity(sendIntent);
	}

	public StringBuilder getString(List<CheckContact> list)
	{
		// Walks the full candidate list, so ticked contacts hidden by the current filter are still
		// included. Each ticked number is followed by ";", giving e.g. "111;222;", and the result
		// is empty when nothing is ticked.
		StringBuilder builder = new StringBuilder();
		for (CheckContact contact : list) {
			if (contact.checked)
				builder.append(contact.phoneNumber).append(";");
		}
		return builder;
	}
}
