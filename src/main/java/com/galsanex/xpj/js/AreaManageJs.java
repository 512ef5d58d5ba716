/*
 * Bridge that page JavaScript calls with a JSON string, which is parsed into WebDataInfo and
 * routed by its event and event_type fields. Some event types open an activity directly with ids
 * taken from the payload. Others are turned into numbered messages for the Handler supplied by the
 * hosting screen, which decides what each code means. A single call can match several of the
 * independent checks below, because they test event and event_type separately.
 */
package com.galsanex.xpj.js;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.galsanex.xpj.activities.AddTerminalAty;
import com.galsanex.xpj.activities.CustomerVisitAty;
import com.galsanex.xpj.activities.MainTabAty;
import com.galsanex.xpj.activities.SalesDistrictManagementAty;
import com.galsanex.xpj.bean.WebDataInfo;
import com.galsanex.xpj.service.XPJActivityManager;
import com.galsanex.xpj.tools.LogUtil;

/**
 * js方法
 */
public class AreaManageJs {
	/**
	 * Used both to build intents and to start activities, so it must be able to start activities.
	 */
	private Context mContext;
	private Intent intent = null;  
	private final String TAG = "AreaManageJs";
	private String app_back = "APP_BACK";
	/**
	 * Receives the numeric codes 2 to 8 sent below; their meaning is defined by whoever created
	 * this bridge.
	 */
	private Handler mHandler;
	public AreaManageJs(Context mContext,Handler handler) {
		super();
		this.mContext = mContext;
		this.mHandler=handler;
	}
	@JavascriptInterface
	public void invokeAppMethod(String arg) {
		WebDataInfo data= new Gson().fromJson(arg, WebDataInfo.class);
		LogUtil.v(TAG, arg);
		// These event_type checks ignore the event field, so they run for any event value.
		if ("TERMINAL_LIST".equals(data.event_type)) {
			intent = new Intent(mContext, SalesDistrictManagementAty.class);
			intent.putExtra("district_id", data.data.district_id);
			mContext.startActivity(intent);
		}else if("ADD_TERMINAL".equals(data.event_type)){
			intent = new Intent(mContext, AddTerminalAty.class);
			intent.putExtra("district_id", data.data.district_id);
			mContext.startActivity(intent);
		}else if("SALEMAN_ONE".equals(data.event_type)){
			intent = new Intent(mContext,  SalesDistrictManagementAty.class);
			intent.putExtra("district_id", data.data.district_id);
			mContext.startActivity(intent);
		}else if("STATISTICS_DATE".equals(data.event_type)){
			LogUtil.v(data.event_type);
			Message msg =new Message(); 
			// Code 2 here carries the date string in obj; the MANAGER_GIVE_UP branch reuses code 2
			// with no obj.
			if(null != data && null != data.data && null != data.data.now){
				msg.obj=data.data.now;
				msg.what=2;
				mHandler.sendMessage(msg);
			}
			}else if("DISTRICT_TERMINAL".equals(data.event_type)){
				intent = new Intent(mContext, CustomerVisitAty.class);
				intent.putExtra("district_id", data.data.district_id);
				intent.putExtra("district_name", data.data.district_name);
				// An empty or missing manager name is replaced by a placeholder text before it is
				// passed on.
				if("".equals(data.data.manager_name) || null == data.data.manager_name){
					data.data.manager_name = "暂无";
				}
				intent.putExtra("manager_name", data.data.manager_name);
				mContext.startActivity(intent);
			}
		// An invite reply sends 2 only when action is "agree" and result is "success", otherwise
		// 3; code 8 follows in either case.
		if("web_switch_to_app".equals(data.event)){
			if("MANU_INVITE_MANAGER".equals(data.event_type)){			
				if(null != data.data  && !TextUtils.isEmpty(data.data.action) && data.data.action.equals("agree")){
					if(!TextUtils.isEmpty(data.data.result) && data.data.result.equals("success")){
						mHandler.sendEmptyMessage(2);
					}else {
						mHandler.sendEmptyMessage(3);
					}
				}else{
					mHandler.sendEmptyMessage(3);
				}
				mHandler.sendEmptyMessage(8);
			}
			if ("MANAGER_GIVE_UP".equals(data.event_type)) {
				mHandler.sendEmptyMessage(2);
			}
		}
		// Codes 4, 5 and 6 report that entering succeeded and that back navigation should be
		// disabled or enabled.
		if("APP_ACTION".equals(data.event)){
			if ("ENTER_SUCCESS".equals(data.event_type)) {
				mHandler.sendEmptyMessage(4);
			}
			if ("DISABLE_BACK".equals(data.event_type)) {
				mHandler.sendEmptyMessage(5);
			}
			if ("ENABLE_BACK".equals(data.event_type)) {
				mHandler.sendEmptyMessage(6);
			}
		
		}
		if("web_switch_to_app".equals(data.event)){
			if("HOME_PAGE".equals(data.event_type)){
				mHandler.sendEmptyMessage(7);
			}
			if ("SYSTEM_UPDATE".equals(data.event_type)) {
				 // Selects the first tab before MainTabAty is started.
				 XPJActivityManager.getInstance().setCurrentTab(0);
				 intent  = new Intent(mContext,MainTabAty.class);
				 mContext.startActivity(intent);
				
			}
		}
	}


}
