/*
 * Reads phone numbers from the Android contacts provider through a static application context and
 * turns them into ZLTContact objects, and can also insert a contact and load a contact photo.
 * getPhoneContacts walks every aggregated contact, asks getAllPhone for that contact's valid
 * numbers and emits one ZLTContact per number. If that yields nothing, it falls back to
 * getPhoneOrSimcardContacts, which reads the phone data rows and then, if still empty, SIM URIs
 * through getSimContacts. The list-building paths rewrite '+' as '00', strip dashes and
 * whitespace, and keep a number only when PhoneUtil.isValidTelnum accepts it; the shared
 * hasContactid flag is cleared by the SIM fallback.
 */
package com.galriria.common.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.galriria.entity.ZLTContact;

import hk.com.misalin.SaveCallApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Every method is static; the only state is the hasContactid flag.
 */
public class ContactUtil {
    /**
     * Starts true and is set to false by getPhoneOrSimcardContacts just before it reads SIM URIs,
     * whose entries carry no contact id; nothing in this class sets it back to true.
     */
    public static boolean hasContactid = true;

    /**
     * 通过查询联系人数据库 获取 系统中联系人数据列表
     */
    public static ArrayList<ZLTContact> getPhoneContacts() {
        ArrayList<ZLTContact> contactList = new ArrayList<ZLTContact>();

        ZLTContact contact = null;
        ContentResolver cr = SaveCallApplication.appContext.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        // A null or zero-row cursor skips the loop, leaving the list empty so the fallback below
        // runs.
        if (cursor != null && cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                contact = new ZLTContact();

                int idcolumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                long contactsID = cursor.getLong(idcolumn);
                contact.contactsId = contactsID;

                int namecolumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                contact.displayName = cursor.getString(namecolumn);
                // Each spelling becomes "#" if the PinyinUtil conversion throws.
                contact.firstSpell = getFirstSpell(contact.displayName);
                contact.fullSpell = getFullSpell(contact.displayName);

                int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);

                int phoneNum = cursor.getInt(phoneColumn);
                ArrayList<String> phoneList = null;
                // Only a positive HAS_PHONE_NUMBER triggers the per-contact phone query; otherwise
                // phoneList stays null and the contact produces no entry.
                if (phoneNum > 0)
                { // 根据联系人ID查询相应的联系人电话
                    phoneList = getAllPhone(contactsID);
                }
                if (phoneList != null && phoneList.size() != 0)
                {
                    // 第一个电话号码赋给当前联系人
                    contact.fullNumber = contact.phoneNumber = phoneList.get(0);

                    // The first number is kept only if it passes validation, the same check
                    // getAllPhone has already applied to every number in its list.
                    if (PhoneUtil.isValidTelnum(contact.phoneNumber))
                    {
                        contactList.add(contact);
                    }

                    // 其余号码各生成一个联系人
                    for (int i = 1; i < phoneList.size(); i++)
                    {
                        // Each further number becomes its own entry sharing id, name and
                        // spellings, so a contact with three valid numbers yields three list
                        // entries.
                        ZLTContact zltContactCopy = new ZLTContact();
                        zltContactCopy.contactsId = contactsID;
                        zltContactCopy.displayName = contact.displayName;
                        zltContactCopy.firstSpell = contact.firstSpell;
                        zltContactCopy.fullSpell = contact.fullSpell;
                        zltContactCopy.fullNumber = zltContactCopy.phoneNumber = phoneList.get(i);
                        contactList.add(zltContactCopy);
                    }
                }
            }

            if (!cursor.isClosed())
            {
                cursor.close();
            }
        }

        // The fallback runs only when the main query produced nothing at all, including when its
        // cursor was null.
        if (contactList.size() == 0)
        {
            getPhoneOrSimcardContacts(contactList);
        }

        // 除去重复联系人
        ListUtil.removeRepeat(contactList);
        // Sorting uses ZLTContact's natural ordering and runs after ListUtil.removeRepeat has
        // pruned duplicates.
        Collections.sort(contactList);

        return contactList;
    }

    /**
     * 获取sim卡联系人
     */
    private static void getSimContacts(ArrayList<ZLTContact> contactList, Context context, Uri uri) {
        LogUtil.writeLog("getSimContacts");
        ContentResolver resolver = context.getContentResolver();

        // Columns are read by position, index 1 as the number and index 0 as the name, so the
        // provider at uri must return them in that order.
        Cursor phoneCursor = resolver.query(uri, null, null, null, null);
        if (phoneCursor != null && phoneCursor.getCount() > 0)
        {
            while (phoneCursor.moveToNext())
            {
                // 得到手机号码
                String phoneNumber = phoneCursor.getString(1);
                if (phoneNumber != null)
                {
                    // Normalises the number, e.g. "+86 123-456" becomes "0086 123-456", then "0086
                    // 123456", then "0086123456".
                    phoneNumber = phoneNumber.replace("+", "00").replaceAll("-", "").replaceAll("\\s*", "");
                }
                if (PhoneUtil.isValidTelnum(phoneNumber))
                {
                    // 得到联系人名称
                    String contactName = phoneCursor.getString(0);
                    // SIM entries leave contactsId and fullSpell unset.
                    ZLTContact contact = new ZLTContact();
                    contact.phoneNumber = phoneNumber;
                    contact.fullNumber = phoneNumber;
                    contact.displayName = contactName;
                    contact.firstSpell = getFirstSpell(contact.displayName);
                    contactList.add(contact);
                }
            }

            phoneCursor.close();
        }
    }

    /**
     * 获取电话联系人和sim卡联系人
     */
    private static void getPhoneOrSimcardContacts(ArrayList<ZLTContact> contactList) {
        LogUtil.writeLog("getPhoneOrSimcardContacts");
        ContentResolver cr = SaveCallApplication.appContext.getContentResolver();
        // The fixed projection pins column 0 to the name, 1 to the number and 2 to raw_contact_id,
        // matching the positional reads below.
        Uri uri = Uri.parse("content://com.android.contacts/data/phones");
        String[] projection = new String[] {
                "display_name", "data1", "raw_contact_id"
        };
        try
        {
            Cursor cursor = cr.query(uri, projection, null, null, null);
            int count = cursor.getCount();
            if (cursor != null && count > 0)
            {
                while (cursor.moveToNext())
                {
                    ZLTContact contact = new ZLTContact();
                    String phoneNumber = cursor.getString(1);
                    if (phoneNumber != null)
                    {
                        phoneNumber = phoneNumber.replace("+", "00").replaceAll("-", "").replaceAll("\\s*", "");
                    }
                    if (PhoneUtil.isValidTelnum(phoneNumber))
                    {
                        contact.phoneNumber = phoneNumber;
                        contact.fullNumber = phoneNumber;
                        // contactsId here receives the raw contact id from column 2, not the
                        // aggregated contact id that getPhoneContacts stores.
                        long contactid = cursor.getLong(2);
                        contact.contactsId = contactid;
                        String name = cursor.getString(0);
                        contact.displayName = name;
                        contact.firstSpell = ContactUtil.getFirstSpell(contact.displayName);

                        contactList.add(contact);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A failing provider query is only logged; control continues to the SIM fallback with
            // whatever was collected.
            LogUtil.writeLog("getPhoneContacts exception:" + e.getMessage());
        }

        try
        {
            if (contactList.size() == 0)
            {
                hasContactid = false;
                getSimContacts(contactList, SaveCallApplication.appContext, Uri.parse("content://icc/adn"));
            }
            if (contactList.size() == 0)
            {
                getSimContacts(contactList, SaveCallApplication.appContext, Uri.parse("content://sim/adn"));
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * 按关键字查询联系人，每个联系人只保留第一个有效号码
     */
    public static List<ZLTContact> getQueryContactListData1(String strQuery) throws Exception {
        // Keyed by contactsId as a string so each contact keeps only its first valid number in
        // cursor order; LinkedHashMap preserves that order until the sort.
        LinkedHashMap<String, ZLTContact> queryContactMap = new LinkedHashMap<String, ZLTContact>();
        String name = strQuery;
        // The keyword is URI-encoded and appended to Phone.CONTENT_FILTER_URI so the provider does
        // the matching, while the selection limits rows to phone items.
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(name));
        Cursor contactCursor = SaveCallApplication.appContext.getApplicationContext().getContentResolver()
                .query(uri, null, "mimetype = 'vnd.android.cursor.item/phone_v2'", null, null);
        LogUtil.writeLog("contactCursor.getCount():" + contactCursor.getCount());
        while (contactCursor.moveToNext())
        {
            String phoneNumberString = contactCursor.getString(contactCursor.getColumnIndex("data1"));
            if (phoneNumberString != null)
            {
                phoneNumberString = phoneNumberString.replace("+", "00").replaceAll("-", "")
                        .replaceAll("\\s*", "");
            }
            if (PhoneUtil.isValidTelnum(phoneNumberString))
            {
                ZLTContact nowContactDataBean = new ZLTContact();
                nowContactDataBean.contactsId = contactCursor.getLong(contactCursor.getColumnIndex("contact_id"));
                nowContactDataBean.phoneNumber = phoneNumberString;
                nowContactDataBean.fullNumber = phoneNumberString;
                nowContactDataBean.displayName = contactCursor.getString(contactCursor
                        .getColumnIndex("display_name"));

                nowContactDataBean.firstSpell = getFirstSpell(nowContactDataBean.displayName);

                // Later rows for a contact already in the map are ignored, e.g. a contact matching
                // with two valid numbers contributes only the first.
                if (queryContactMap.get(String.valueOf(nowContactDataBean.contactsId)) == null)
                {
                    queryContactMap.put(String.valueOf(nowContactDataBean.contactsId), nowContactDataBean);
                }
            }
        }
        contactCursor.close();
        List<ZLTContact> list = new ArrayList<ZLTContact>(queryContactMap.values());
        Collections.sort(list);
        LogUtil.writeLog("list:" + list);
        return list;
    }

    public static boolean addContact(Context context, String name, String phone, String email)

    {
        boolean flag = true;
        ContentValues values = new ContentValues();
        try
        {
            // Inserting empty values creates a bare raw contact; its id, parsed from the returned
            // URI, links the three data rows inserted next.
            Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
            long rawContactId = ContentUris.parseId(rawContactUri);
            // values is cleared before each data row so keys from one row do not carry into the
            // next; every row needs RAW_CONTACT_ID and MIMETYPE.
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.DISPLAY_NAME, name);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, phone);
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            values.put(Email.DATA, email);
            values.put(Email.TYPE, Email.TYPE_WORK);
            context.getContentResolver().insert(Data.CONTENT_URI, values);
        }
        catch (Exception e)
        {
            // Any exception makes the result false; the inserts are separate calls, so rows
            // written before the failure stay in the provider.
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Returns the PinyinUtil first-letter spelling of Name, or "#" if the conversion throws.
     */
    private static String getFirstSpell(String Name) {
        String firstSpell = "#";
        try
        {
            firstSpell = PinyinUtil.converterToFirstSpell(Name);
        }
        catch (Exception e)
        {

        }
        return firstSpell;
    }

    /**
     * Returns the PinyinUtil full spelling of Name, or "#" if the conversion throws.
     */
    private static String getFullSpell(String Name) {
        String fullSpell = "#";
        try
        {
            fullSpell = PinyinUtil.getPingYin(Name);
        }
        catch (Exception e)
        {

        }
        return fullSpell;
    }

    // 得到联系人的所有有效电话号码
    public static ArrayList<String> getAllPhone(long contactId) {
        // Stays null when the cursor is null or has no rows; when rows exist the list may still be
        // empty if no number passes validation, so callers handle both.
        ArrayList<String> PhoneNumList = null;

        ContentResolver cr = SaveCallApplication.appContext.getContentResolver();
        // 获取手机联系人
        Cursor phones = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null,
                null);

        if (phones != null)
        {
            int count = phones.getCount();
            if (count > 0)
            {
                PhoneNumList = new ArrayList<String>();

                while (phones.moveToNext())
                {

                    String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                    // Numbers get the same '+' to '00', dash and whitespace rewriting as the other
                    // list queries before validation.
                    phoneNumber = phoneNumber.replace("+", "00").replaceAll("-", "").replaceAll("\\s*", "");
                    if (PhoneUtil.isValidTelnum(phoneNumber))
                    {
                        PhoneNumList.add(phoneNumber);
                    }
                }
                phones.close();
            }
        }

        return PhoneNumList;
    }

    /***
     * 获取联系人头像
     */
    public static Bitmap getContactPhoto(long contactid, int photoSize, ContentResolver resolver, int roundPx) {
        // Stays null when the contact has no photo, the image size is not positive, or opening or
        // decoding throws.
        Bitmap bmp = null;
        try
        {
            Uri teluri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactid);
            InputStream inputstream = Contacts.openContactPhotoInputStream(resolver, teluri);

            if (inputstream != null)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass decodes only the bounds to learn the image size without
                // allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputstream, null, options);
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;

                // The bounds pass consumes the stream, so it is closed here and reopened for the
                // real decode below.
                inputstream.close();
                if (outWidth > 0 && outWidth > 0)
                {
                    // A photoSize of zero throws ArithmeticException here, which is caught and
                    // logged, returning null.
                    int widthRatio = outWidth / photoSize;
                    int heightRatio = outHeight / photoSize;
                    int Ratio = 1;

                    // The larger ratio is used only when the other is at least 1, e.g. a 400x300
                    // image with photoSize 96 gives ratios 4 and 3 and samples by 4, while 400x80
                    // gives a height ratio of 0 and keeps 1.
                    if (widthRatio > heightRatio && heightRatio >= 1)
                    {
                        Ratio = widthRatio;
                    }
                    else if (heightRatio > widthRatio && widthRatio >= 1)
                    {
                        Ratio = heightRatio;
                    }

                    options.inJustDecodeBounds = false;
                    options.inSampleSize = Ratio;
                    inputstream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, teluri);
                    bmp = BitmapFactory.decodeStream(inputstream, null, options);
                    inputstream.close();
                }
            }
        }
        catch (Exception err)
        {
            LogUtil.writeLog("getContactPhoto ex:" + err);
        }
        catch (Error er)
        {
            LogUtil.writeLog("getContactPhoto er:" + er);
        }

        // Rounding through BitmapUtil.getRCB applies only to a decoded bitmap with a positive
        // roundPx.
        if (bmp != null && roundPx > 0)
        {
            bmp = BitmapUtil.getRCB(bmp, roundPx);
        }
        return bmp;
    }

    /**
     * 根据电话号码查询获取ZLTContact对象
     */
    public static ZLTContact getZLTContactByPhoneNumber(Context context, String phoneNumber) {
        ZLTContact contact = null;
        try
        {
            // Null or empty input, as judged by StringUtil.isNotEmpty, returns null without
            // querying.
            if (StringUtil.isNotEmpty(phoneNumber))
            {
                // Dashes and whitespace are stripped and PhoneUtil.removePrefixForPhoneNumber is
                // applied to form the filter key; '+' is not rewritten here, unlike the list
                // queries.
                String strQuery = PhoneUtil.removePrefixForPhoneNumber(context,
                        phoneNumber.replaceAll("-", "").replaceAll("\\s*", ""));
                Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                        Uri.encode(strQuery));
                Cursor cursor = context.getContentResolver().query(uri, null,
                        "mimetype = 'vnd.android.cursor.item/phone_v2'", null, null);
                // Only the first matching row is used, and its number is returned as stored in the
                // provider, without normalisation.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
                {
                    contact = new ZLTContact();
                    contact.phoneNumber = cursor.getString(cursor.getColumnIndex("data1"));
                    contact.fullNumber = contact.phoneNumber;
                    contact.contactsId = cursor.getLong(cursor.getColumnIndex("contact_id"));
                    contact.displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                    contact.firstSpell = getFirstSpell(contact.displayName);
                    contact.fullSpell = getFullSpell(contact.displayName);
                }
                if (cursor != null)
                {
                    cursor.close();
                }
            }

        }
        catch (Exception e)
        {
        }

        // Any exception during lookup leaves the result null.
        return contact;
    }

}
