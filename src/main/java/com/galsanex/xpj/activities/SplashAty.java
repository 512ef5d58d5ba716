/*
 * Shows a full-screen splash layout, then after one second opens one of three screens. AutoAty
 * opens when the stored isHelpRunned flag is false. Otherwise MainTabAty opens if the account is
 * online, or LoginAty if not. Both flags are read once, before the delay starts, and the splash
 * finishes itself after starting the next screen.
 */
package com.galsanex.xpj.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.tools.PreferencesUtils;

/**
 * 
 * 启动界面
 * 
 */
public class SplashAty extends BaseActivity {
	private Context mContext;
	private Handler handler = null;
	/**
	 * Delay in milliseconds before leaving the splash.
	 */
	private final long DELAYMILLIS = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_layout);
		this.mContext = this;
		intView();
		init();
	}

	private void intView() {
		final boolean isOnline = Account.getInstance().isOnline();
		final boolean isHelpRunned = PreferencesUtils.getBoolean(mContext, "isHelpRunned",
				false);
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				// isHelpRunned defaults to false when the preference was never stored, so a first
				// start always goes to AutoAty whatever the login state.
				if (isHelpRunned) {
					if (isOnline) {
						intent.setClass(mContext, MainTabAty.class);
					} else {
						intent.setClass(mContext, LoginAty.class);
					}
				} else {
					intent.setClass(mContext, AutoAty.class);
				}
				startActivity(intent);
				finish();
			}
		}, DELAYMILLIS);
	}
}
