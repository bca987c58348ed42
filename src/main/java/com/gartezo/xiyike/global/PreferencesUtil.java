/*
 * Keeps small user values in the app-private "user_info" SharedPreferences file. Each method opens
 * that file itself, so callers share state only through the keys they pass. Writes use commit(),
 * which saves synchronously and returns whether the save succeeded.
 */
package com.gartezo.xiyike.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferencesUtil {

	public static boolean put(Context ctx, String key, String value) {
		SharedPreferences userInfo = ctx.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		Editor myEditor = userInfo.edit();
		myEditor.putString(key, value);
		return myEditor.commit();
	}

	/**
	 * A missing key reads as "", so an absent value and a cleared one look the same here.
	 */
	public static String get(Context ctx, String key) {
		SharedPreferences userInfo = ctx.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		return userInfo.getString(key, "");
	}

	/**
	 * Writes "" instead of removing the key, so a later get() returns "" just as for a key that
	 * was never set.
	 */
	public static boolean clear(Context ctx, String key) {
		SharedPreferences userInfo = ctx.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		Editor myEditor = userInfo.edit();
		myEditor.putString(key, "");
		return myEditor.commit();
	}

	public static boolean putBoolean(Context ctx, String key, boolean value) {
		SharedPreferences userInfo = ctx.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		Editor myEditor = userInfo.edit();
		myEditor.putBoolean(key, value);
		return myEditor.commit();
	}

	/**
	 * Returns false for a key that was never written.
	 */
	public static boolean getBoolean(Context ctx, String key) {
		SharedPreferences userInfo = ctx.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		return userInfo.getBoolean(key, false);
	}

}
