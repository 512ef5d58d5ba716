/*
 * Adds nothing to SystemBarTintManager; the constructor only hands the activity to it.
 */
package com.galsanex.xpj.tools;

import android.app.Activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 状态栏着色（SystemBarTintManager）
 */
public class SystemStatusManager extends SystemBarTintManager {

	public SystemStatusManager(Activity activity) {
		super(activity);
	}
}
