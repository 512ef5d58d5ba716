package com.galsanex.xpj.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galsanex.xpj.activities.LoginAty;
import com.galsanex.xpj.activities.MainTabAty;

public class XPJActivityManager {

	private static XPJActivityManager instance = null;
	private Context mContext = null;
	private Class<?> mCurrentActivity = null;
	private int mCurrentTab = 0;
	
	private XPJActivityManager(){
		
	}
	
	public static XPJActivityManager getInstance(){
		
		if(instance == null){
			synchronized (Account.class) {
				if(instance == null){
					instance = new XPJActivityManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Must run before findAndLaunchActivityAndExit, which builds its intents from mContext.
	 */
	public void init(Context context){
		mContext = context;
	}
	
	public void setCurrentActivity(Class<?> cls){
		mCurrentActivity = cls;
	}
	
	/**
	 * Online users go to the recorded current activity, or to MainTabAty when none is recorded, while
	 * offline users always go to LoginAty. The current activity then closes with no transition
	 * animation.
	 */
	public void findAndLaunchActivityAndExit(Activity current){
		
		Intent it = null;
		if(Account.getInstance().isOnline()){
			
			if(mCurrentActivity == null ){
				it = new Intent(mContext, MainTabAty.class);
			} else {
				it = new Intent(mContext, mCurrentActivity);
			}
		} else {
			it = new Intent(mContext, LoginAty.class);
		}
		
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		current.startActivity(it);
		current.finish();
		current.overridePendingTransition(0, 0);
	}
	
	/**
	 * @return current selected tab index. 0 is the default value
	 */
	public int getCurrentTab(){
		return this.mCurrentTab;
	}
	
	public void setCurrentTab(int tab){
		this.mCurrentTab = tab;
	}
}
