/*
 * Reads this app's own version name from the package manager, returning an empty string when the
 * package lookup fails.
 */
package cn.solnoro.android.api.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class AppInfoUtil {

	/**
	 * 获取应用的版本名称
	 */
	public static String getVersionNameStr(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
