/*
 * Reads the installed version name and converts screen sizes through the Context's resources.
 */
package com.galsanex.xpj.tools;

import android.content.Context;

/**
 * 手机信息工具
 */
public class PhoneUtil {

	/**
	 * 当前安装的版本名；取不到时返回 ""
	 */
	public static String getPackageVername(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus
		// 0.5 gives 5px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
