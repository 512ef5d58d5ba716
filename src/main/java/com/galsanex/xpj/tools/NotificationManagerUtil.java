/*
 * Caches the system NotificationManager, taken from the application context on the first call, and
 * returns that same object on every later call.
 */
package com.galsanex.xpj.tools;

import android.app.NotificationManager;
import android.content.Context;

import com.galsanex.xpj.XPjApplication;

public class NotificationManagerUtil {

	private static NotificationManager nm;

	public static NotificationManager getNotificationManager() {
		if (nm == null) {
			nm = (NotificationManager) XPjApplication.getAppContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return nm;
	}
}
