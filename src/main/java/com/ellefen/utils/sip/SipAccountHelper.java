/*
 * Keeps the SIP content provider down to the single account this app builds. add first deletes
 * every stored account. It then checks the three inputs and builds a profile through buildAccount.
 * Before inserting the profile, it gives it an RFC 5626 instance id when one is needed. The result
 * is the new row id, or -1. getSipProfile reads back only the first stored row, and
 * deleteSipAccountById removes a single row by id.
 */
package com.ellefen.utils.sip;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.csipsimple.api.SipProfile;
import com.csipsimple.api.SipUri;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;

import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

import java.util.UUID;

public class SipAccountHelper {

    public static long add(String sipServer, String loginName, String password) {
        // Clearing comes before the argument check, so a call with an empty argument still deletes
        // every account and inserts none.
        clearSipAccount();
        LogUtil.writeLog("sipServer:"+sipServer+"" +
                ",loginName:"+loginName);

        // All three values must be non-empty, otherwise -1 is returned; the display name is always
        // the app's short name resource.
        if (!StringUtil.isEmpty(sipServer)&&!StringUtil.isEmpty(loginName)&&!StringUtil.isEmpty(password)) {
            return add(buildAccount(sipServer, SaveCallApplication.appContext.getString(R.string.app_shortname), loginName, password));
        }
        return -1;
    }
    private static long add(SipProfile account) {
        // Stays -1 when the insert or parseId throws, because the exception is swallowed.
        long id=-1;
        try {
            applyNewAccountDefault(account);
            Uri uri = SaveCallApplication.appContext.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
            id=   ContentUris.parseId(uri);
        }catch (Exception e){

        }
        return id;
    }
    private static void applyNewAccountDefault(SipProfile account) {
        // Force a rfc 5626 instance_id
        if (account.use_rfc5626 && TextUtils.isEmpty(account.rfc5626_instance_id)) {
            // An instance id is only generated when RFC 5626 is on and none is set; it is wrapped
            // as <urn:uuid:...>.
            String autoInstanceId = UUID.randomUUID().toString();
            account.rfc5626_instance_id = "<urn:uuid:" + autoInstanceId + ">";
        }
    }
    /**
     * Build an account based on the information of the client.
     * @param sip_server
     * @param display_name
     * @param login
     * @param password
     * @return
     */
    public static SipProfile buildAccount(String sip_server, String display_name, String login, String password) {
        SipProfile account = new SipProfile();
        account.id = SipProfile.INVALID_ID;
        account.active = true;
        account.display_name = display_name;
        account.wizard = "BASIC";
        account.icon = BitmapFactory.decodeResource(SaveCallApplication.appContext.getResources(),
                R.drawable.ic_launcher);
        // Only the part before the first colon becomes the host in acc_id, while reg_uri keeps the
        // whole server string; e.g. server "host:5060" and login "bob" give acc_id <sip:bob@host>
        // and reg_uri sip:host:5060, with the login escaped by SipUri.encodeUser.
        String[] usernameParts = sip_server.split(":");
        account.acc_id = "<sip:" +SipUri.encodeUser(login) + "@"+usernameParts[0].trim()+ ">";

        String regUri = "sip:"  +  sip_server;
        account.reg_uri = regUri;
        // The registrar URI doubles as the one and only proxy.
        account.proxies = new String[] {
                regUri
        };
        // Credentials use a wildcard realm and the digest scheme, with the password kept in plain
        // form in data.
        account.realm = "*";
        account.username = login;
        account.data = (password);
        account.scheme = SipProfile.CRED_SCHEME_DIGEST;
        account.datatype = SipProfile.CRED_DATA_PLAIN_PASSWD;
        account.transport =  1;

        return account;
    }

    /**
     * 清空sip账户列表
     * @return
     */
    public static int clearSipAccount(){
        int clearCount=0;
        try {
            // Deleting on the base URI with no selection targets every account row; a failure is
            // logged and reported as 0 deleted.
            clearCount = SaveCallApplication.appContext.getContentResolver().delete(SipProfile.ACCOUNT_ID_URI_BASE, null, null);
            LogUtil.writeLog("clearCount:"+clearCount);
        }catch (Exception e){
            LogUtil.writeLog("clearSipAccount Exception:"+e.getMessage());
        }
       return clearCount;
    }

    /**
     * 删除sip账户列表的指定id
     * @param sipProfileId
     * @return
     */
    public static int deleteSipAccountById(long sipProfileId){
       // Returns the provider's deleted-row count; unlike clearSipAccount, exceptions reach the
       // caller.
       int  deleteCount = SaveCallApplication.appContext.getContentResolver().delete(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, sipProfileId), null, null);
       return deleteCount;
    }

    /**
     * 获取语音SIP注册的信息
     * @return
     */
    public static SipProfile getSipProfile(){
    	SipProfile p= null;
    	try{
	      // Only the first row becomes a profile; null comes back when the cursor is null or
	      // empty, or when the query or parsing throws.
	      Cursor c = SaveCallApplication.appContext.getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null);
	    if (c != null && c.getCount() > 0) {
	            try {
	                if( c.moveToFirst()){
	                	p=new SipProfile(c);
	                }
	            } catch (Exception e) {
	                LogUtil.writeLog("Error on looping over sip profiles" + e.getMessage());
	            } finally {
	                c.close();
	            }
	        }
    	}catch(Exception e){ }
        LogUtil.writeLog("sipProfile:"+p);
    	return p;
    }
   
}
