/*
 * Delegates to NetworkUtils.isNetworkAvailable, so both give the same answer.
 */
package com.galsanex.xpj.tools;

import android.content.Context;

/**
 * 网络状态（同 NetworkUtils）
 */
public class NetUtil {

	public static boolean isConnected(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}
}
