/*
 * Lets the user pick contacts as chat recipients and either opens a chat with them or returns them
 * to the caller. InitDataTask builds allListPartner from SaveCallApplication.contactListData on a
 * background thread, marks the members passed in the "members" extra, and puts preselected numbers
 * that match no listed contact into newListPartner. Each checked entry is mirrored by a chip in
 * linear_partner_container, found again through the view id that equals the entry's id.
 * checkedCount tracks the chips and enables or disables the title button. Typing into the search
 * box runs a debounced filter, and confirming joins the checked numbers with commas.
 */
package hk.com.misalin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriria.adapter.PartnerSelectAdapter;
import com.galriria.common.ui.AlphabetListView;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.common.utils.ZLTContactUtil;
import com.galriria.db.GroupDB;
import com.galriria.db.MsgRecentDB;
import com.galriria.entity.ChatEntity;
import com.galriria.entity.CheckContact;
import com.galriria.entity.GroupEntity;
import com.galriria.entity.MsgRecent;
import com.galriria.entity.ZLTContact;
import com.galriria.helper.GlobalVariable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 选择好友
 */
public class PartnerSelectActivity extends BaseActivity {

	/**
	 * what value for the Handler message that runs the delayed search.
	 */
	private static final int MSG_FILTER = 1;
	PartnerSelectAdapter adapter;
	AlphabetListView alphabetListView;
	EditText et_search;
	LinearLayout linear_partner_container;
	LinearLayout.LayoutParams params;
	ImageButton ib_addnew_partner;
	Button btn_title_right;
	LinearLayout ll_input;

	/**
	 * Contacts from the address book, filled by InitDataTask on the background thread; stays null
	 * until the task runs its body.
	 */
	private List<CheckContact> allListPartner;
	/**
	 * Numbers that are not in allListPartner, either typed by the user or preselected from the
	 * "members" extra; created lazily on the first add.
	 */
	private List<CheckContact> newListPartner;
	InitDataTask initDataTask;

	Handler handler;

	// 1.从通讯录选择好友，2.从已选择好友点击加好友选择好友
	int userIntent;
	/**
	 * With value 2 only contacts with chat > 0 and a userNumber are listed, a new pick clears the
	 * previous one, and userNumber is sent instead of fullNumber.
	 */
	int curSendType;

	/**
	 * Comma-separated fullNumbers received from the caller; the matching entries start out
	 * checked.
	 */
	private String checkedMembers;
	/**
	 * Number of chips shown; the title button is enabled when a chip is added and disabled when
	 * this drops back to 0.
	 */
	int checkedCount = 0;
	/**
	 * Scans the adapter's current list (which may be filtered) for the first entry whose
	 * upper-cased firstSpell starts with the letter, e.g. "C" finds "chen" as "CHEN"; returns -1
	 * when nothing matches or the list is null.
	 */
	AlphabetListView.AlphabetPositionListener alphabetPositionListener = new AlphabetListView.AlphabetPositionListener() {
		@Override
		public int getPosition(String letter) {
			int index = -1;
			List<CheckContact> adapterList = adapter.getPartnerList();
			if (adapterList != null) {
				for (int i = 0, size = adapterList.size(); i < size; i++) {
					String firstLatter = adapterList.get(i).firstSpell
							.toUpperCase();
					if (firstLatter.startsWith(letter)) {
						index = i;
						break;
					}
				}
			}

			return index;
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.activity_partner_select);
		alphabetListView = (AlphabetListView) findViewById(R.id.list_partner_select);
		et_search = (EditText) findViewById(R.id.et_search);
		linear_partner_container = (LinearLayout) findViewById(R.id.linear_partner_container);
		ib_addnew_partner = (ImageButton) findViewById(R.id.ib_addnew_partner);
		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		btn_title_right.setEnabled(false);
		ll_input = (LinearLayout) findViewById(R.id.ll_input);

	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		checkedMembers = intent.getStringExtra("members");
		// 添加好友意图，1.从通主界面点击添加，2.从已选择好友点击加好友选择好友
		userIntent = intent.getIntExtra("userIntent", 1);
		// 发送类型，1.文字，2.飞信
		curSendType = intent.getIntExtra("curSendType", 1);
		if (curSendType == 2) {
			// 群发飞信，无需输入号码添加好友
			ll_input.setVisibility(View.GONE);
		}

		// The adapter starts with a null list and receives allListPartner in onPostExecute.
		adapter = new PartnerSelectAdapter(this, null, checkChangeLis);
		alphabetListView.setAdapter(adapter, alphabetPositionListener);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == MSG_FILTER) {
					doSearch(filter);
				}
			}
		};

		initDataTask = new InitDataTask();
		initDataTask.execute(new String[] { checkedMembers });
	}

	/**
	 * Latest search text, read by the handler when the delayed message fires.
	 */
	String filter = "";

	@Override
	public void bindEvent() {

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				filter = s.toString();
				// Removing the pending message before posting a new one debounces typing: entering
				// "138" quickly runs a single search for "138", 500 ms after the last key.
				handler.removeMessages(MSG_FILTER);
				handler.sendEmptyMessageDelayed(MSG_FILTER, 500);
			}
		});

		ib_addnew_partner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// doSearch shows this button only when no contact matches and the text is a valid
				// number, so the typed number becomes a new checked entry.
				String text = et_search.getText().toString().trim();

				if (newListPartner == null) {
					newListPartner = new ArrayList<CheckContact>();
				}
				CheckContact partner = new CheckContact();
				partner.phoneNumber = text;
				partner.fullNumber = text;
				partner.displayName = text;
				// Shares the counter with InitDataTask so manual ids never collide with contact
				// ids, which matters because ids are reused as chip view ids.
				partner.id = checkContactId++;
				partner.checked = true;
				newListPartner.add(partner);
				addCheckedView(partner.id, partner.displayName);
			}
		});
	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.btn_title_right:
			// Type 2 contacts contribute their userNumber and all others their fullNumber, while
			// manual entries always add fullNumber; checkedContat ends up as the last checked
			// entry and is used when only one member is picked.
			StringBuilder checkedPartner = new StringBuilder();
			CheckContact checkedContat = null;
			if (allListPartner != null) {
				if (curSendType == 2) {
					// userNumber
					for (CheckContact checkContact : allListPartner) {
						if (checkContact.checked) {
							checkedContat = checkContact;
							checkedPartner.append(checkContact.userNumber)
									.append(",");
						}
					}
				} else {
					// fullNumber
					for (CheckContact checkContact : allListPartner) {
						if (checkContact.checked) {
							checkedContat = checkContact;
							checkedPartner.append(checkContact.fullNumber)
									.append(",");
						}
					}
				}
			}
			// 新选择的好友
			if (newListPartner != null) {
				for (CheckContact checkContact : newListPartner) {
					if (checkContact.checked) {
						checkedContat = checkContact;
						checkedPartner.append(checkContact.fullNumber)
								.append(",");
					}
				}
			}

			// Drops the trailing comma, so "a,b," becomes "a,b" before it is split and stored.
			if (checkedPartner.lastIndexOf(",") == checkedPartner.length() - 1) {
				checkedPartner.deleteCharAt(checkedPartner.length() - 1);
			}

			String checkedPartnerStr = checkedPartner.toString();
			// The array length decides between a group session and a single partner.
			String[] checkedMembers = checkedPartnerStr.split(",");

			LogUtil.writeLog("checkedPartner:" + checkedPartner.toString());
			if (userIntent == 1) {
				// 添加好友意图，1.从通主界面点击添加，2.从已选择好友点击加好友选择好友
				Intent intent = new Intent(this, ChatActivity.class);
				ChatEntity chatEntity = new ChatEntity();
				int partnerType;// 会话类型，1.单人，2.单个好友群聊，3.多人群聊,4.飞信群聊
				String showName;
				// Several members create a new group with a random UUID as id and a comma-joined
				// name list; for example three numbers with send type 1 give partnerType 3 and
				// showName "群发(3)".
				if (checkedMembers.length > 1) {
					StringBuilder tmpName = new StringBuilder();
					if (curSendType == 2) {
						partnerType = 4;
						for (String member : checkedMembers) {
							// Type 2 members are userNumbers, so names are looked up by
							// userNumber; type 1 falls back to the raw number when no contact name
							// is found.
							tmpName.append(ZLTContactUtil.getNameByUserNumber(member)).append(",");
						}
					} else {
						partnerType = 3;
						for (String member : checkedMembers) {
							String memName = ZLTContactUtil
									.getContactNameByPhoneNumber(member);
							if (StringUtil.isNotEmpty(memName)) {
								tmpName.append(memName);
							} else {
								tmpName.append(member);
							}
							tmpName.append(",");
						}
					}
					if (tmpName.lastIndexOf(",") == tmpName.length() - 1) {
						tmpName.deleteCharAt(tmpName.length() - 1);
					}
					long time = System.currentTimeMillis();
					GroupEntity group = new GroupEntity(UUID.randomUUID()
							.toString(), "", partnerType, tmpName.toString(),
							checkedPartner.toString(), checkedMembers.length,
							time, time);
					LogUtil.writeLog("group:" + group);
					// The group is stored, then a recent-message entry is added and the broadcast
					// is sent so that receivers of that action can refresh.
					GroupDB.addGroup(group);
					chatEntity.partner = group.groupId;
					chatEntity.members = checkedPartner.toString();
					chatEntity.partnerType = partnerType;
					showName = "群发(" + group.memberCount + ")";

					// 保存消息
					MsgRecentDB.addMsgRecent(new MsgRecent(chatEntity.partner,
							chatEntity.partnerType, group.tmpName, "创建新会话",
							2, 0, 1,
							System.currentTimeMillis()));

					// 消息变化
					SaveCallApplication.appContext.sendBroadcast(new Intent("im.wecall.phone.msgrecentchange"));
				} else {
					// A single member is addressed by userNumber with partnerType 2 when the send
					// type is 2 or the contact has chat > 0; otherwise by fullNumber with
					// partnerType 1.
					if (curSendType == 2) {
						partnerType = 2;
						chatEntity.partner = checkedContat.userNumber;
					} else {
						// 判断选择的好友是不是飞信好友
						if (checkedContat.chat > 0) {
							partnerType = 2;
							chatEntity.partner = checkedContat.userNumber;
						} else {
							partnerType = 1;
							chatEntity.partner = checkedContat.fullNumber;
						}
					}
					LogUtil.writeLog("checkedContat:" + checkedContat);
					showName = checkedContat.displayName;
					chatEntity.fullNumber = checkedContat.fullNumber;
					chatEntity.userNumber = checkedContat.userNumber;
				}
				// Fields common to both branches are set last; finish() keeps this picker off the
				// back stack once the chat opens.
				chatEntity.curSendType = curSendType;
				chatEntity.partnerType = partnerType;
				chatEntity.showName = showName;
				intent.putExtra("chatEntity", chatEntity);
				startActivity(intent);
				finish();
			} else if (userIntent == 2) {
				// 2.从已选择好友点击加好友选择好友
				Intent data = new Intent();
				data.putExtra("members", checkedPartner.toString());
				setResult(RESULT_OK, data);
				finish();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Tapping a chip unchecks the contact with the same id in allListPartner, or removes the
	 * manual entry from newListPartner, then removes the chip and updates the count.
	 */
	private final class OnCheckedClickLisener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			boolean hasProcess = false;
			if (allListPartner != null) {
				for (CheckContact checkContact : allListPartner) {
					if (checkContact.id == vid) {
						hasProcess = true;
						checkContact.checked = false;
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
			if (!hasProcess) {
				if (newListPartner != null) {
					for (CheckContact checkContact : newListPartner) {
						if (checkContact.id == vid) {
							// The loop breaks immediately after removing, so the for-each iterator
							// is never advanced over the changed list.
							newListPartner.remove(checkContact);
							break;
						}
					}
				}
			}
			linear_partner_container.removeView(v);
			checkedCount--;

			if (checkedCount == 0) {
				btn_title_right.setEnabled(false);
			}
		}
	}

	OnCheckedClickLisener onChekcedClickLisener;

	/**
	 * Inflates a chip whose layout root must be a TextView, gives it the entry id as view id so
	 * removal can find it, and inserts it at index 0 so the newest chip comes first; the layout
	 * params (3 dp side margins) and the click listener are created once and shared by all chips.
	 */
	private void addCheckedView(int id, String showText) {

		checkedCount++;
		if (params == null) {
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int margin = Tools.convertDIP2PX(this, 3);
			params.leftMargin = margin;
			params.rightMargin = margin;
		}

		if (onChekcedClickLisener == null) {
			onChekcedClickLisener = new OnCheckedClickLisener();
		}

		View partnerView = getLayoutInflater().inflate(
				R.layout.partner_selected_item, null);
		TextView tv_partner = (TextView) partnerView;
		tv_partner.setText(showText);
		tv_partner.setId(id);
		tv_partner.setOnClickListener(onChekcedClickLisener);

		linear_partner_container.addView(tv_partner, 0, params);
		btn_title_right.setEnabled(true);
		LogUtil.writeLog("checkedCount:" + checkedCount);
	}

	/**
	 * Adapter callback for a checkbox change; with send type 2 it first unchecks one other checked
	 * contact and removes its chip, so at most one stays selected.
	 */
	private PartnerSelectAdapter.OnItemCheckedChangeLisener checkChangeLis = new PartnerSelectAdapter.OnItemCheckedChangeLisener() {
		@Override
		public void onChanged(CheckContact checkContact, boolean checked) {
			// 飞信群发，只能选择一人，所以先清除之前选择的一人
			if (curSendType == 2) {
				for (CheckContact contact : adapter.getPartnerList()) {
					if (contact.checked) {
						if (contact.id != checkContact.id) {
							contact.checked = false;
							removeUnCheckView(contact.id);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}

			if (checked) {
				// An empty display name makes the chip show the phone number.
				if (StringUtil.isEmpty(checkContact.displayName)) {
					addCheckedView(checkContact.id, checkContact.phoneNumber);
				} else {
					addCheckedView(checkContact.id, checkContact.displayName);
				}
			} else {
				removeUnCheckView(checkContact.id);
			}
		}
	};

	/**
	 * Finds the chip by view id and removes it; when no chip has that id, checkedCount is left
	 * unchanged.
	 */
	private void removeUnCheckView(int id) {
		int count = linear_partner_container.getChildCount();
		for (int i = 0; i < count; i++) {
			if (id == linear_partner_container.getChildAt(i).getId()) {
				linear_partner_container.removeViewAt(i);
				checkedCount--;
				break;
			}
		}
		LogUtil.writeLog("checkedCount:" + checkedCount);
		if (checkedCount == 0) {
			btn_title_right.setEnabled(false);
		}
	}

	/**
	 * Counter starting at 1 that gives each entry an id, whether it is a contact or a manual
	 * number.
	 */
	private int checkContactId = 1;

	/**
	 * An empty key restores the full list and hides the add button. Otherwise the trimmed key is
	 * matched as a substring of the name or the phone number, or in lower case against firstSpell;
	 * for example "ZH" matches a firstSpell of "zhang".
	 */
	private void doSearch(String key) {
		if (StringUtil.isEmpty(key)) {
			adapter.setPartnerList(allListPartner);
			adapter.notifyDataSetChanged();

			ib_addnew_partner.setVisibility(View.INVISIBLE);
		} else {
			key = key.trim();
			// 选出与关键字相同的
			ArrayList<CheckContact> tmpList = new ArrayList<CheckContact>();
			if (allListPartner != null) {
				for (CheckContact checkContact : allListPartner) {
					if (checkContact.displayName.contains(key)
							|| checkContact.phoneNumber.contains(key)
							|| checkContact.firstSpell.contains(key
									.toLowerCase())) {
						tmpList.add(checkContact);
					}
				}
			}

			// The add button appears only when nothing matched and PhoneUtil accepts the trimmed
			// text as a phone number.
			if (tmpList.size() == 0
					&& PhoneUtil.isValidTelnum(et_search.getText().toString()
							.trim())) {
				ib_addnew_partner.setVisibility(View.VISIBLE);
			} else {
				ib_addnew_partner.setVisibility(View.INVISIBLE);
			}

			adapter.setPartnerList(tmpList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the background load so it does not post chips or set the list after the activity
		// is gone.
		if (initDataTask != null) {
			initDataTask.cancel(true);
		}
	}

	/**
	 * 获取联系人列表
	 */
	private class InitDataTask extends AsyncTask<String, String, String> {

		/**
		 * The body runs only when contacts are loaded or members were passed in. It turns each
		 * accepted contact into a CheckContact with a new id, checks it and posts its chip when
		 * its fullNumber is in the preselection, and skips the user's own number
		 * (GlobalVariable.Mobile).
		 */
		@Override
		protected String doInBackground(String... params) {
			if (SaveCallApplication.contactListData.size() > 0
					|| !StringUtil.isEmpty(checkedMembers)) {
				String[] checkPartnerArr = null;
				if (checkedMembers != null) {
					checkPartnerArr = checkedMembers.split(",");
				}

				allListPartner = new ArrayList<CheckContact>();
				for (ZLTContact contact : SaveCallApplication.contactListData) {
					boolean valid = false;
					// Send type 1 accepts every contact; any other type needs chat > 0 and a
					// non-empty userNumber.
					if (curSendType == 1) {
						valid = true;
					} else {
						if (contact.chat > 0
								&& StringUtil.isNotEmpty(contact.userNumber)) {
							valid = true;
						}
					}

					if (valid) {
						CheckContact checkContact = new CheckContact();
						checkContact.phoneNumber = contact.phoneNumber;
						checkContact.fullNumber = contact.fullNumber;
						checkContact.userNumber = contact.userNumber;
						checkContact.displayName = contact.displayName;
						checkContact.photo = contact.photo;
						checkContact.firstSpell = contact.firstSpell;
						checkContact.chat = contact.chat;
						checkContact.id = checkContactId++;
						// 选择指定联系人
						if (checkPartnerArr != null) {
							for (String checkedpartner : checkPartnerArr) {
								if (checkedpartner.equals(checkContact.fullNumber)) {
									checkContact.checked = true;
									if (StringUtil.isEmpty(checkContact.displayName)) {
										publishProgress(String.valueOf(checkContact.id),
												checkContact.phoneNumber);
									} else {
										publishProgress(String.valueOf(checkContact.id),
												checkContact.displayName);
									}
									break;
								}
							}
						}
						// 排除自己
						if (!checkContact.phoneNumber
								.equals(GlobalVariable.Mobile)) {
							allListPartner.add(checkContact);
						}
					}
				}

				// 把不属于自己好友的号码，也列出来
				if (checkPartnerArr != null) {
					for (String checkedpartner : checkPartnerArr) {
						boolean hasExsit = false;
						for (CheckContact checkContact : allListPartner) {
							if (checkContact.fullNumber.equals(checkedpartner)) {
								hasExsit = true;
								break;
							}
						}

						if (!hasExsit) {
							if (newListPartner == null) {
								newListPartner = new ArrayList<CheckContact>();
							}
							CheckContact partner = new CheckContact();
							partner.phoneNumber = checkedpartner;
							partner.fullNumber = checkedpartner;
							partner.displayName = checkedpartner;
							partner.id = checkContactId++;
							partner.checked = true;
							newListPartner.add(partner);
							publishProgress(String.valueOf(partner.id), partner.phoneNumber);
						}
					}
				}

			}
			return null;
		}

		/**
		 * values[0] is the entry id as text and values[1] is the chip label, in the order passed
		 * to publishProgress.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			// The chips of preselected members are views, so they are added on the UI thread.
			addCheckedView(Integer.parseInt(values[0]), values[1]);
		}

		/**
		 * Hands the built list to the adapter on the UI thread; if the background body was
		 * skipped, the adapter gets null.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			adapter.setPartnerList(allListPartner);
			adapter.notifyDataSetChanged();
		}
	}
}
