package com.galsanex.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.XPJService;

/**
 * Receives the JPush broadcasts that XPJService registers it for: pushed messages go to the
 * service, a new registration id goes to the account.
 */
public class JpushReceiver extends BroadcastReceiver {
	private XPJService mService;

	public void setMessageService(XPJService service) {
		mService = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
			mService.onMessage(intent.getExtras());
		} else if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
			Account.getInstance().setJPushID(intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
		}
	}
}
