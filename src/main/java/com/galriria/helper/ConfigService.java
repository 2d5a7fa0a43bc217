package com.galriria.helper;

import android.content.Context;
import android.content.SharedPreferences;

import hk.com.misalin.SaveCallApplication;

/**
 * The app's persisted settings, the SharedPreferences file "SystemConfig" of the
 * application context (the file that MoreActivity, HelpActivity and others also open by name).
 * Each set... call commits at once. Missing values read as null, 0 or false, unless a default is
 * given.
 */
public class ConfigService {
	/** The SharedPreferences file */
	public static final String CONFIG_NAME = "SystemConfig";

	private static ConfigService mConfigService = null;

	private ConfigService() {
	}

	public static synchronized ConfigService getConfigService() {
		if (mConfigService == null) {
			mConfigService = new ConfigService();
		}
		return mConfigService;
	}

	/**
	 * Looked up on every use, so the settings always belong to the current application.
	 */
	public SharedPreferences getSharedPreferences() {
		return SaveCallApplication.appContext.getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * An editor for several values at once; nothing is stored until the caller commits it.
	 */
	public SharedPreferences.Editor getEditor() {
		return getSharedPreferences().edit();
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String defValue) {
		return getSharedPreferences().getString(key, defValue);
	}

	public int getInteger(String key) {
		return getInteger(key, 0);
	}

	public int getInteger(String key, int defValue) {
		return getSharedPreferences().getInt(key, defValue);
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getSharedPreferences().getBoolean(key, defValue);
	}

	public long getLong(String key) {
		return getLong(key, 0);
	}

	public long getLong(String key, long defValue) {
		return getSharedPreferences().getLong(key, defValue);
	}

	public void setString(String key, String value) {
		getEditor().putString(key, value).commit();
	}

	public void setInteger(String key, int value) {
		getEditor().putInt(key, value).commit();
	}

	public void setBoolean(String key, boolean value) {
		getEditor().putBoolean(key, value).commit();
	}

	public void setLong(String key, long value) {
		getEditor().putLong(key, value).commit();
	}

	/**
	 * Removes every stored setting.
	 */
	public void clear() {
		getEditor().clear().commit();
	}
}
