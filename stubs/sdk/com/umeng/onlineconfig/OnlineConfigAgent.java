// Stand-in for Umeng online config (com.umeng.onlineconfig): no parameter is set online here.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
	private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

	public static OnlineConfigAgent getInstance() {
		return INSTANCE;
	}

	/**
	 * Fetches nothing here, while Umeng's downloads the parameters set online.
	 */
	public void updateOnlineConfig(Context context) {
	}

	/** The value of an online parameter; "" as none is set. */
	public String getConfigParams(Context context, String key) {
		return "";
	}
}
