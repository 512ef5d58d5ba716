/*
 * Typed get and put wrappers over the application's default SharedPreferences, so every caller
 * reads and writes the same store by key.
 */
package com.galsanex.xpj.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 保存在应用默认SharedPreferences中的键值
 */
public class PreferencesUtils {

	/**
	 * 最大消息id的键后缀，拼在用户id之后
	 */
	public static final String MAX_NOTIFY_ID = "_max_notify_id";

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean putString(Context context, String key, String value) {
		// commit writes synchronously and returns whether the write reached storage; the other put
		// methods work the same way.
		return getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Returns null when the key is absent.
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		// defaultValue comes back only when the key is absent; a value stored under another type
		// makes SharedPreferences throw ClassCastException.
		return getPreferences(context).getString(key, defaultValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static boolean putLong(Context context, String key, long value) {
		return getPreferences(context).edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String key, long defaultValue) {
		// A value stored with putLong must be read back with getLong, and a boolean with
		// getBoolean.
		return getPreferences(context).getLong(key, defaultValue);
	}
}
