/*
 * Holds SIP account settings and network-use switches in memory, backed by the private
 * SharedPreferences file SipInfo. The single instance reads the file once when it is built.
 * Getters return the cached fields, and each setter updates its field and commits that one key at
 * once.
 */
package com.galriria.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import hk.com.misalin.SaveCallApplication;

public class SipDataCenter {
	
	private static SipDataCenter sipDataCenter;
	
	Context mContext;
	private SharedPreferences spRW;
	
	String sipServer;
	String sipAccount;
	String sipPassword;
	boolean canUse3G;
	boolean canUse4G;
	boolean canUseWifi;
	boolean autoCheckNet;
	

	/**
	 * Uses the application context, so the instance is not tied to any activity. The stored values
	 * are read only here, not on later calls.
	 */
	private SipDataCenter() {
		mContext = SaveCallApplication.appContext;
		spRW = mContext.getSharedPreferences("SipInfo", android.content.Context.MODE_PRIVATE);
		load();
	}

	/**
	 * Built lazily on the first call and reused afterwards.
	 */
	public static SipDataCenter getSipDataCenter() {
		if (sipDataCenter == null) {
			sipDataCenter = new SipDataCenter();
		}
		return sipDataCenter;
	}
	
	/**
	 * Absent keys fall back to defaults: empty strings for server, account and password, 3G off,
	 * and 4G, Wi-Fi and automatic network check on.
	 */
	private void load() {
		sipServer = spRW.getString("sipServer", "");
		sipAccount = spRW.getString("sipAccount", "");
		sipPassword = spRW.getString("sipPassword", "");
		canUse3G = spRW.getBoolean("canUse3G", false);
		canUse4G = spRW.getBoolean("canUse4G", true);
		canUseWifi = spRW.getBoolean("canUseWifi", true);
		autoCheckNet = spRW.getBoolean("autoCheckNet", true);
	}

	public String getSipServer() {
		return sipServer;
	}

	public void setSipServer(String sipServer) {
		this.sipServer = sipServer;
		// commit writes synchronously before returning, and its result is not checked. Every
		// setter below repeats this pattern with its own key.
		Editor edit = spRW.edit();
		edit.putString("sipServer", sipServer);
		edit.commit();
	}

	public String getSipAccount() {
		return sipAccount;
	}

	public void setSipAccount(String sipAccount) {
		this.sipAccount = sipAccount;
		Editor edit = spRW.edit();
		edit.putString("sipAccount", sipAccount);
		edit.commit();
	}

	public String getSipPassword() {
		return sipPassword;
	}

	public void setSipPassword(String sipPassword) {
		this.sipPassword = sipPassword;
		Editor edit = spRW.edit();
		edit.putString("sipPassword", sipPassword);
		edit.commit();
	}

	public boolean isCanUse3G() {
		return canUse3G;
	}

	public void setCanUse3G(boolean canUse3G) {
		this.canUse3G = canUse3G;
		Editor edit = spRW.edit();
		edit.putBoolean("canUse3G", canUse3G);
		edit.commit();
	}

	public boolean isCanUse4G() {
		return canUse4G;
	}

	public void setCanUse4G(boolean canUse4G) {
		this.canUse4G = canUse4G;
		Editor edit = spRW.edit();
		edit.putBoolean("canUse4G", canUse4G);
		edit.commit();
	}
	
	public boolean isCanUseWifi() {
		return canUseWifi;
	}

	public void setCanUseWifi(boolean canUseWifi) {
		this.canUseWifi = canUseWifi;
		Editor edit = spRW.edit();
		edit.putBoolean("canUseWifi", canUseWifi);
		edit.commit();
	}

	public boolean isAutoCheckNet() {
		return autoCheckNet;
	}

	public void setAutoCheckNet(boolean autoCheckNet) {
		this.autoCheckNet = autoCheckNet;
		Editor edit = spRW.edit();
		edit.putBoolean("autoCheckNet", autoCheckNet);
		edit.commit();
	}
	
	/**
	 * The fields are reset in memory, but the file is emptied rather than rewritten. After the
	 * next load, every value therefore comes from the defaults in load() instead of from these
	 * assignments.
	 */
	public void cleanSipInfo(){
		sipAccount = "";
		sipPassword = "";
		sipServer = "";
		canUse3G = false;
		canUse4G = false;
		canUseWifi = true;
		autoCheckNet = true;
		Editor edit = spRW.edit();
		edit.clear();
		edit.commit();
	}

	@Override
	public String toString() {
		return "SipDataCenter [sipServer=" + sipServer + ", sipAccount="
				+ sipAccount + ", sipPassword=" + sipPassword + ", canUse3G="
				+ canUse3G + ", canUse4G=" + canUse4G
                + ", canUseWifi=" + canUseWifi 
				+ ", autoCheckNet=" + autoCheckNet + "]";
	}
	
	
	

}
