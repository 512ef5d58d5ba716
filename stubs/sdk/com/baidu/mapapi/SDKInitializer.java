// Stand-in for the Baidu map SDK (com.baidu.mapapi): keeps the application context for the SDK's
// parts that are made without one (GeoCoder).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}
}
