/*
 * Sets up process-wide components once, when the application starts. These are the map SDK,
 * feedback push, a Volley request queue and RequestManager, the started XPJService, the Account
 * and XPJActivityManager singletons, the push SDK, the crash handler and the analytics online
 * config. It also keeps a static context for getAppContext and a list of activities added through
 * addActivity. Both onTerminate and onRemoveFinish finish every non-null activity in that list.
 */
package com.galsanex.xpj;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.push.FeedbackPush;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.XPJActivityManager;
import com.galsanex.xpj.service.XPJService;
import com.galsanex.xpj.slidingMenu.SlidingMenu;
import com.galsanex.xpj.tools.CatchExceptionUtil;
import com.galsanex.xpj.tools.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class XPjApplication extends Application {

	public RequestQueue mRequestQueue;

	public SlidingMenu mMenu;

	/**
	 * This is set in onCreate, so getAppContext returns null if it is called before the
	 * application is created.
	 */
	private static Context mContext;
	public List<Activity> activities = new ArrayList<Activity>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);

		FeedbackPush.getInstance(this).init(false);
		
		
		mContext = this;
		mRequestQueue = Volley.newRequestQueue(this);
		RequestManager.init(this);

		Intent intent = new Intent(this, XPJService.class);
		// The service is started rather than bound here, so it keeps running apart from any
		// activity binding. onTerminate stops it.
		startService(intent);
		
		Account.getInstance().init(this);
		XPJActivityManager.getInstance().init(this);

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		
		CatchExceptionUtil crashHandler = CatchExceptionUtil.getInstance();
		crashHandler.init(this);

		MobclickAgent.updateOnlineConfig(mContext); 
	}

	public static Context getAppContext() {

		return mContext;
	}

	public void addActivity(Activity activity){
		activities.add(activity);
	}
	

	@Override
	public void onTerminate() {
		super.onTerminate();
		for(Activity activity:activities) {
			if(activity != null){
				activity.finish();
			}
		}
		mContext.stopService(new Intent(mContext,XPJService.class));
		// The process exits only after the activities are finished and the service is stopped.
		System.exit(0);
	}

	/**
	 * Unlike onTerminate, this leaves the service and the process running. The list is not
	 * cleared, so finished activities stay in it.
	 */
	public void onRemoveFinish(){
		for(Activity activity:activities) {
			if(activity != null){
				activity.finish();
			}
		}
	}
}
