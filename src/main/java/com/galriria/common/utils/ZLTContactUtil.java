/*
 * Loads the phone's contacts into application-wide lists and enriches them from the local database
 * and a server lookup. It then derives the group list and the user list from them, refreshes the
 * names shown in recent-message rows and broadcasts the changes. getContactAndUserInfo drives this
 * whole pass. The lookup methods scan SaveCallApplication.contactListData linearly and return the
 * first match, so they depend on that list having been filled. getAllPhone and addContact work
 * with the system contacts provider directly.
 */
package com.galriria.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.galriria.db.ContactsDB;
import com.galriria.db.ContactsDBOpenHelper;
import com.galriria.db.GroupDB;
import com.galriria.db.MsgRecentDB;
import com.galriria.entity.GroupEntity;
import com.galriria.entity.MsgRecent;
import com.galriria.entity.TelPhoneDataBean;
import com.galriria.entity.ZLTContact;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.GetUserInfo;

import hk.com.misalin.SaveCallApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 联系人操作工具
 */
public class ZLTContactUtil {
	// 标记获取联系人正在进行
	private static boolean contactGetting = false;

	public static void getContactAndUserInfo(boolean isFromUIContacts) {
		// While contactGetting is true, a call returns without doing anything.
		if (!contactGetting) {
			// A call with isFromUIContacts true skips reloading phone contacts and goes straight
			// to the server step, photos and name refresh, using the list already held.
			if (!isFromUIContacts) {
				// The flag is raised only on this branch; the other path runs without raising it
				// but still clears it at the end.
				contactGetting = true;
				SaveCallApplication.contactListData = ContactUtil
						.getPhoneContacts();
				// 如果联系人表不存在就创建它
				if (!Tools.tableIsExist(ContactsDBOpenHelper.getConnection(),
						"contacts")) {
					// A newly created table is seeded with the phone contacts before backup data
					// is merged in.
					ContactsDB.createContactTable();
					ContactsDB
							.insertPhoneContact(SaveCallApplication.contactListData);
				}
				// 根据联系人电话数据 和本地数据库 对联系人数据进行完善
				ContactsDB
						.attachContactFromBackup(SaveCallApplication.contactListData);
				// 处理群组数据
				processGroupContact();
				// 处理paya用户数据
				processUserContact();

				// Without authentication or with no contacts, the pass stops here, before any
				// broadcast, server step, photo load or name refresh, and the flag is cleared so
				// later calls can run.
				if (!GlobalVariable.isAuthed()
						|| SaveCallApplication.contactListData == null
						|| SaveCallApplication.contactListData.size() == 0) {
					contactGetting = false;
					return;
				}
				SaveCallApplication.appContext
						.sendBroadcast(new Intent(
								"im.wecall.phone.contactupdate"));
			}
			LogUtil.writeLog("从服务器获取用户信息");
			if (GlobalVariable.isAccessToUploadContact) {
				// 从服务器获取用户信息
				final GetUserInfo iGetUserInfo = new GetUserInfo(
						SaveCallApplication.appContext);
				boolean ret = iGetUserInfo
						.doSubmitByContacts(SaveCallApplication.contactListData);
				// Success needs both a true return and result code 0. The table is then rebuilt
				// from phone contacts plus server user info, and the list is reloaded from the
				// database as new objects.
				if (ret && iGetUserInfo.getResult().iResult.iCode == 0) {
					// 重建联系人表
					ContactsDB.reCreateContactTable();
					// 本地数据库添加普通通讯录
					ContactsDB
							.insertPhoneContact(SaveCallApplication.contactListData);
					// 更新用户信息到联系人表
					ContactsDB.updateUserInfo(iGetUserInfo.getResult().info);
					// 从新获取contacts
					SaveCallApplication.contactListData = ContactsDB
							.getZLTContacts();
					// 更新用户信息备份表
					new Thread() {
						// The backup write runs on its own thread, so the pass continues without
						// waiting for it.
						public void run() {
							ContactsDB.backupUserInfo(iGetUserInfo.getResult().info);
						};
					}.start();
				} else {
					// 根据联系人电话数据 和本地数据库 对联系人数据进行完善
					ContactsDB.attachContactFromBackup(SaveCallApplication.contactListData);
				}
				// 处理群组数据
				processGroupContact();
				// 处理paya用户数据
				processUserContact();
				SaveCallApplication.appContext
						.sendBroadcast(new Intent(
								"im.wecall.phone.contactupdate"));
			}
			ContentResolver cr = SaveCallApplication.appContext
					.getContentResolver();
			int r = Tools.convertDIP2PX(SaveCallApplication.appContext, 5);
			// Pixel sizes are derived from dp values so they scale with screen density.
			int size = Tools.convertDIP2PX(SaveCallApplication.appContext, 50);
			// Reference comparison: the two lists are the same object when processGroupContact did
			// not de-duplicate. When they differ, photos are loaded once per de-duplicated entry
			// and then copied by contactsId to every contactListData entry, which gets null where
			// its id has no photo. If no photo is found at all, contactListData photos are left as
			// they were.
			if (SaveCallApplication.groupContactListData != SaveCallApplication.contactListData) {
				HashMap<Long, Bitmap> groupMap = new HashMap<Long, Bitmap>();
				for (ZLTContact zltContact : SaveCallApplication.groupContactListData) {
					zltContact.photo = ContactUtil.getContactPhoto(
							zltContact.contactsId, size, cr, r);
					if (zltContact.photo != null) {
						groupMap.put(zltContact.contactsId, zltContact.photo);
					}
				}
				if (groupMap.size() > 0) {
					for (ZLTContact zltContact : SaveCallApplication.contactListData) {
						zltContact.photo = groupMap.get(zltContact.contactsId);
					}
				}
			} else {
				// Here both names refer to the same list, so photos set here are seen through
				// contactListData too; this branch passes 100 as the size rather than the
				// dp-derived value.
				for (ZLTContact zltContact : SaveCallApplication.groupContactListData) {
					zltContact.photo = ContactUtil.getContactPhoto(
							zltContact.contactsId, 100, cr, r);
				}
			}

			ArrayList<MsgRecent> msgList = MsgRecentDB.getMsgRecentList();
			if (msgList != null && msgList.size() > 0) {
				for (MsgRecent msgRecent : msgList) {
					ZLTContact temp;
					// partnerType 1 is looked up by full number, 2 by user account and 3 as a
					// group; other types are left unchanged. The shown name is overwritten only
					// when a non-empty name is found.
					switch (msgRecent.partnerType) {
					case 1:
						temp = ZLTContactUtil.getZLTContactByFullnumber(msgRecent.partner);
						if (temp != null
								&& StringUtil
										.isNotEmpty(temp.displayName)) {
							msgRecent.showName = temp.displayName;
							MsgRecentDB.update(msgRecent);
						}
						break;
					case 2:
						temp = ZLTContactUtil.getZLTContactByUserNumber(msgRecent.partner);
						if (temp != null
								&& StringUtil
										.isNotEmpty(temp.displayName)) {
							msgRecent.showName = temp.displayName;
							MsgRecentDB.update(msgRecent);
						}
						break;
					case 3:
						GroupEntity g = GroupDB.getGroup(msgRecent.partner, msgRecent.partnerType);
						// Only groups without their own name get a generated temporary name, which
						// is saved to the group and shown in the row.
						if (StringUtil.isEmpty(g.groupName)) {
							// members is comma-separated; each member shows its contact name if
							// one matches, else its raw number, so "111,222" with only 111 known
							// as Ann gives "Ann,222".
							String[] members = g.members.split(",");
							StringBuilder tmpName = new StringBuilder();
							for (String member : members) {
								String memName = ZLTContactUtil.getContactNameByFullNumber(member);
								if (StringUtil.isNotEmpty(memName)) {
									tmpName.append(memName);
								} else {
									tmpName.append(member);
								}
								tmpName.append(",");
							}
							// Removes the comma appended after the last member.
							if (tmpName.lastIndexOf(",") == tmpName.length()-1) {
								tmpName.deleteCharAt(tmpName.length()-1);
							}
							g.tmpName = tmpName.toString();
							GroupDB.updateGroup(g);
							msgRecent.showName = g.tmpName;
							MsgRecentDB.update(msgRecent);
						}
						break;
					}
				}
			}
			
			
			// Both broadcasts go out on every pass that reaches this point, whether or not
			// anything changed.
			SaveCallApplication.appContext
					.sendBroadcast(new Intent(
							"im.wecall.phone.contactupdate"));
			
			SaveCallApplication.appContext
					.sendBroadcast(new Intent(
							"im.wecall.phone.msgrecentchange"));

			contactGetting = false;
		}
	}

	/**
	 * 通过手机号码查找通讯录的联系人
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static ZLTContact getZLTContactByPhonenumber(String phoneNumber) {
		// Exact match on phoneNumber; empty input or no match returns null.
		if (StringUtil.isNotEmpty(phoneNumber)) {
			for (ZLTContact data : SaveCallApplication.contactListData) {
				if (phoneNumber.equals(data.phoneNumber)) {
					return data;
				}
			}
		}
		return null;
	}
	
	/**
	 * 通过全号码查找通讯录的联系人
	 * 
	 * @param fullNumber
	 * @return
	 */
	public static ZLTContact getZLTContactByFullnumber(String fullNumber) {
		// Exact match on fullNumber, first match in list order.
		if (StringUtil.isNotEmpty(fullNumber)) {
			for (ZLTContact data : SaveCallApplication.contactListData) {
				if (fullNumber.equals(data.fullNumber)) {
					return data;
				}
			}
		}
		return null;
	}
	
	/**
	 * 通过用户帐号查找通讯录的联系人
	 * 
	 * @param userNumber
	 * @return
	 */
	public static ZLTContact getZLTContactByUserNumber(String userNumber) {
		// Exact match on userNumber; contacts without an account never match a non-empty input.
		if (StringUtil.isNotEmpty(userNumber)) {
			for (ZLTContact data : SaveCallApplication.contactListData) {
				if (userNumber.equals(data.userNumber)) {
					return data;
				}
			}
		}
		return null;
	}

	/**
	 * 通过电话号码（全号码）从通讯录中获取名字
	 * 
	 * @param tel
	 * @return
	 */
	public static String getContactNameByFullNumber(String tel) {
		if (StringUtil.isNotEmpty(tel)) {
			// Matching is by suffix after the prefix is stripped, so a stored full number carrying
			// extra leading digits still matches; the first contact whose fullNumber ends with the
			// stripped number wins, and no match gives null.
			String pNumber = PhoneUtil.removePrefixForPhoneNumber(
					SaveCallApplication.appContext, tel);
			for (ZLTContact data : SaveCallApplication.contactListData) {
				if (data.fullNumber.endsWith(pNumber)) {
					return data.displayName;
				}
			}
		}
		return null;
	}

	/**
	 * 通过电话号码（真实号码）从通讯录中获取名字
	 * 
	 * @param tel
	 * @return
	 */
	public static String getContactNameByPhoneNumber(String tel) {
		if (StringUtil.isNotEmpty(tel)) {
			String pNumber = PhoneUtil.removePrefixForPhoneNumber(
					SaveCallApplication.appContext, tel);
			for (ZLTContact data : SaveCallApplication.contactListData) {
				if (data.phoneNumber.endsWith(pNumber)) {
					return data.displayName;
				}
			}
		}
		// No match gives an empty string here, while getContactNameByFullNumber gives null.
		return "";
	}

	/**
	 * 通过用户帐号从通讯录中获取名字
	 * 
	 * @param userNumber
	 *            用户帐号
	 * @return
	 */
	public static String getNameByUserNumber(String userNumber) {
		if (StringUtil.isNotEmpty(userNumber)) {
			for (ZLTContact data : SaveCallApplication.contactListData) {
				if (userNumber.equals(data.userNumber)) {
					// Falls back to the phone number when the display name is empty.
					return (StringUtil.isEmpty(data.displayName) ? data.phoneNumber
							: data.displayName);
				}
			}
		}
		return "";
	}

	/**
	 * 获取联系人ID 没有返回-1
	 * 
	 * @param tel
	 * @return
	 */
	public static long getContactIdByPhoneNumber(String tel) {
		for (ZLTContact data : SaveCallApplication.contactListData) {
			// Matches when either number ends with the other, so 12345 and 0012345 match in both
			// directions. An empty tel matches the first contact, since every string ends with the
			// empty string.
			if (data.phoneNumber.endsWith(tel) || tel.endsWith(data.phoneNumber)) {
				return data.contactsId;
			}
		}
		return -1;
	}

	/**
	 * 通过ID获取通讯录联系人对象
	 */
	public static ZLTContact getContactById(long id) {
		// Ids of zero or below return null without scanning.
		if (id > 0) {
			for (ZLTContact data : SaveCallApplication.contactListData) {
				if (data.contactsId == id) {
					return data;
				}
			}
		}
		return null;
	}

	/**
	 * Without contacts, the group list is left as it was.
	 */
	private static void processGroupContact() {
		if (SaveCallApplication.contactListData == null
				|| SaveCallApplication.contactListData.size() == 0) {
			return;
		}
		if (!ContactUtil.hasContactid) {
			// In this branch and when there are no groups, groupContactListData becomes the same
			// list object as contactListData.
			SaveCallApplication.groupContactListData = SaveCallApplication.contactListData;
		} else {
			if (ContactsDB.hasGroup()) {
				LogUtil.writeLog("需要去重");

				SaveCallApplication.groupContactListData = new ArrayList<ZLTContact>();
				SaveCallApplication.groupContactListData
						.addAll(SaveCallApplication.contactListData);
				// For each entry, later entries with the same phoneNumber or the same positive
				// contactsId are removed; j runs from the end so removals do not shift unvisited
				// indexes. From A(111, id 5), B(222, id 5), C(111, id 7) only A remains.
				for (int i = 0; i < SaveCallApplication.groupContactListData
						.size() - 1; i++) {
					ZLTContact one = SaveCallApplication.groupContactListData
							.get(i);
					for (int j = SaveCallApplication.groupContactListData
							.size()-1; j > i; j--) {
						ZLTContact other = SaveCallApplication.groupContactListData
								.get(j);
						if (one.phoneNumber.equals(other.phoneNumber)
								|| ((one.contactsId > 0) && one.contactsId == other.contactsId)) {
							SaveCallApplication.groupContactListData.remove(j);
						}
					}
				}
			} else {
				LogUtil.writeLog("不需要去重");
				SaveCallApplication.groupContactListData = SaveCallApplication.contactListData;
			}
		}
	}

	private static void processUserContact() {
		// The user list is emptied and rebuilt on each call from contacts with a non-empty
		// userNumber; if it was null and no contact has one, it stays null.
		if (SaveCallApplication.saveCallUser != null) {
			// 清除
			SaveCallApplication.saveCallUser.clear();
		}
		for (ZLTContact contact : SaveCallApplication.contactListData) {
			if (StringUtil.isNotEmpty(contact.userNumber)) {
				if (SaveCallApplication.saveCallUser == null) {
					SaveCallApplication.saveCallUser = new ArrayList<ZLTContact>();
				}
				SaveCallApplication.saveCallUser.add(contact);
			}
		}
	}

	/**
	 * 获取联系人全部的电话号码
	 * 
	 * @param context
	 * @param contactId
	 * @return 电话号码数组，类型例如：0 = 自定义标签 1 = 家庭 2 = 手机 3 = 工作 4 = 工作传真 5 = 家庭传真 6 = 主页
	 */
	public static TelPhoneDataBean[] getAllPhone(Context context,
			String contactId) {
		TelPhoneDataBean[] result = null;
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI, null,
				"contact_id = ?", new String[] { String.valueOf(contactId) }, null);
		if (c != null) {
			int count = c.getCount();
			// The array is sized by the cursor's row count, and a null cursor returns null.
			result = new TelPhoneDataBean[count];
			for (int i = 0; i < count; i++) {
				c.moveToNext();
				TelPhoneDataBean nowTelPhoneDataBean = new TelPhoneDataBean();
				// Spaces and hyphens are removed and a plus becomes 00, so "+1 234-56" becomes
				// "00123456".
				nowTelPhoneDataBean.telNumber = c.getString(
						c.getColumnIndex(Phone.NUMBER)).replaceAll(" ", "")
						.replace("+", "00").replaceAll("-", "");
				nowTelPhoneDataBean.telType = c.getInt(c
						.getColumnIndex(Phone.TYPE));
				// Codes without a case of their own get the fallback label.
				switch (nowTelPhoneDataBean.telType) {
				case 0:
					nowTelPhoneDataBean.telTypeFormat = "自定义";
					break;

				case 1:
					nowTelPhoneDataBean.telTypeFormat = "家庭";
					break;

				case 2:
					nowTelPhoneDataBean.telTypeFormat = "手机";
					break;

				case 3:
					nowTelPhoneDataBean.telTypeFormat = "工作";
					break;

				case 4:
					nowTelPhoneDataBean.telTypeFormat = "工作传真";
					break;

				case 5:
					nowTelPhoneDataBean.telTypeFormat = "家庭传真";
					break;

				case 6:
					nowTelPhoneDataBean.telTypeFormat = "主页";
					break;

				default:
					nowTelPhoneDataBean.telTypeFormat = "其他";
					break;
				}
				result[i] = nowTelPhoneDataBean;
			}
			c.close();
		}
		return result;
	}
	
	/**
	 * 添加联系人
	 * 
	 * @param context
	 * @param tel
	 */
	public static void addContact(Context context, String tel) {
		Intent intent = new Intent(
				"android.intent.action.INSERT");
		intent.addFlags(268435456);
		// The number is passed as the phone extra only when it is non-empty.
		if (StringUtil.isNotEmpty(tel)) {
			intent.putExtra(
					"phone", tel);
		}
		intent.setType("vnd.android.cursor.dir/person");
		intent.setType("vnd.android.cursor.dir/contact");
		intent.setType("vnd.android.cursor.dir/raw_contact");
		context.startActivity(intent);
	}
}
