// Stand-in for Umeng update (com.umeng.update): there is never a newer version, so no dialog shows.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	/**
	 * Empty here, while Umeng's asks its server for a newer version.
	 */
	public static void update(Context context) {
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
	}
}
