/*
 * Decides whether a SIP call can be placed now by combining the current network with the account's
 * registration state. There is one lazily created instance, which can register a content observer
 * on the account status URI. Each change notification re-reads the first status row into
 * validForSipCall, and getSipCallState reads that flag. The flag only becomes true after
 * openSipStatusObserver has been called and a change arrives.
 */
package com.ellefen.utils.sip;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.csipsimple.api.SipProfile;
import com.csipsimple.api.SipProfileState;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.SipDataCenter;

import hk.com.misalin.SaveCallApplication;

/**
 * Sip 注册情况
 */
public class SipAccountStatus {
	private static SipAccountStatus sipAccountStatus;
	 private Context mContext;
     private SipAccountStatusContentObserver statusObserver;
     private boolean validForSipCall ;
     Handler handler = new Handler();
	private SipAccountStatus(){
		mContext=SaveCallApplication.appContext;
	}
	public static SipAccountStatus getSipAccountStatus(){
		// The handler field is created with this instance, so observer callbacks go to the looper
		// of whichever thread calls this first.
		if(sipAccountStatus==null) sipAccountStatus=new SipAccountStatus();
		return sipAccountStatus;
	}
	/**
	 * 获取sip呼叫状态
	 * @return
	 */
	public int  getSipCallState(){
		// Returns 0 when a call can go ahead, -1 when the current network is not allowed, and -2
		// when no valid registered account exists; the network check is made first.
		int result=0;
		if(!isCanuseCurNet()){
			result=-1;
			return result;
		}
		if(!validForSipCall) {
			// When no account info is held at all, it is requested from the server, but -2 is
			// still returned, so the caller must try again later.
			if(!GlobalVariable.isValidSip()){
				LogUtil.writeLog("没有账户");
				// 获取sip账户
				SaveCallApplication.getAccInfoFromSever();
			}
			result=-2;
			return result;
		}
		return result;
	}

	/**
	 * 根据wifi或者  系统判断当前   能否用sip
	 * @return
	 */
	private boolean isCanuseCurNet(){
		boolean result=false;
		SipDataCenter sipDataCenter=SipDataCenter.getSipDataCenter();
		int  netWorkType= NetworkUtil.getNetworkType(SaveCallApplication.appContext);
		// 如果打开自动 判断可用网络后 
	
			// 可用的是wifi
			// 或者 没有wifi 使用4g
			if(sipDataCenter.isAutoCheckNet()){
				// In auto mode, network types 1 and 4 pass outright; otherwise types 1, 4 and 3
				// each pass only while their own SipDataCenter flag is on, e.g. type 3 needs
				// isCanUse3G.
				result = netWorkType==1||netWorkType==4;
			}else{
				result= netWorkType==1&&SipDataCenter.getSipDataCenter().isCanUseWifi()
						||netWorkType==4&&SipDataCenter.getSipDataCenter().isCanUse4G()
						||netWorkType==3&&SipDataCenter.getSipDataCenter().isCanUse3G();
			}
		return result;
	}



	public void openSipStatusObserver(){
		// The null check means repeated opens register only one observer; passing true also
		// reports changes on URIs below the status URI.
		if(statusObserver==null){
			LogUtil.writeLog("openSipStatusObserver");
			statusObserver = new SipAccountStatusContentObserver(handler);
			mContext.getContentResolver().registerContentObserver(SipProfile.ACCOUNT_STATUS_URI, true,statusObserver);
		}
	}
	public void closeSipStatusObserver(){
		if(statusObserver!=null){
			// Nulling the field lets a later openSipStatusObserver register again.
			mContext.getContentResolver().unregisterContentObserver(statusObserver);
			statusObserver=null;
		}
	}

	
     class SipAccountStatusContentObserver extends ContentObserver{

		public SipAccountStatusContentObserver(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			updateAccountState();
		}
	}

	 private void updateAccountState() {
         try {
             // Reset first, so an empty result or any failure leaves the account marked unusable;
             // only the first status row is consulted.
             validForSipCall = false;
             SipProfileState ps;
             Cursor c = mContext.getContentResolver().query(SipProfile.ACCOUNT_STATUS_URI, null, null, null, null);
             LogUtil.writeLog("c:"+c);
             if (c != null) {
                 try {
                     if (c.getCount() > 0) {
                         if (c.moveToFirst()) {
                             ps = new SipProfileState(c);
                             if (ps.isValidForCall()) {
                                 validForSipCall = true;
                                 LogUtil.writeLog("有可用账户");
                             } else {
                            	 LogUtil.writeLog("无可用账户");
                             }
                         }
                     }
                 } catch (Exception e) {
                     // The flag stays false, and the finally block still closes the cursor.
                     return;
                 } finally {
                     c.close();
                 }
             }
         } catch (Exception e) {
         }
     }
}
