/*
 * Runs as a sticky, bound service that receives JPush broadcasts and turns their payloads into
 * local message state, notifications and app-wide events. onCreate registers JpushReceiver, which
 * hands each message Bundle back through onMessage, and it also starts a thread that polls until
 * Account holds a push registration id. onMessage parses the extra JSON as a Head. A NOTIFY
 * payload starts commitQueryMessageRequest, whose asynchronous callback stores the fetched detail
 * and calls parseAndShowNotify, while a NOTIFY_CHANGE payload syncs message status or posts logout
 * events. mHandler is shared by all of these paths and setHandler can swap it out.
 */
package com.galsanex.xpj.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galsanex.jpush.JpushReceiver;
import com.galsanex.jpush.JPushTestActivity;
import com.galsanex.xpj.R;
import com.galsanex.xpj.XPjApplication;
import com.galsanex.xpj.activities.MainTabAty;
import com.galsanex.xpj.base.ExitEventBeen;
import com.galsanex.xpj.been.request.RequestData;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.messagecenter.MessageCenterAty;
import com.galsanex.xpj.messagecenter.MessageTypeEB;
import com.galsanex.xpj.messagecenter.db.Head;
import com.galsanex.xpj.messagecenter.db.MessageBeen;
import com.galsanex.xpj.messagecenter.db.MessageDaoUtil;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.PreferencesUtils;
import com.galsanex.xpj.tools.StringUtils;
import com.galsanex.xpj.tools.volley.RequestManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class XPJService extends Service {
	private static final String TAG = "XPJService";
	
	/**
	 * Returned from every onBind call; a client casts it to LocalBinder and calls getService to
	 * reach this instance directly, which only works for clients in the same process.
	 */
	private final IBinder mBinder = new LocalBinder();
	private JpushReceiver mJpushReceiver = new JpushReceiver();
	/**
	 * Holds every Bundle passed to onMessage, in arrival order; nothing here ever removes entries,
	 * so it grows for the life of the service.
	 */
	private ArrayList<Bundle> mMessageList = new ArrayList<Bundle>();
	private Context mContext = null;
	private Thread mGetJpushIdThread = null;
	
	/**
	 * Polls every 3 seconds until Account holds a non-empty push id. Each pass stores the SDK's
	 * registration id only when that id is non-empty and differs from the stored one. The loop
	 * condition re-reads Account, so an id set elsewhere also ends the loop. If an id already
	 * exists at start, the body never runs.
	 */
	Runnable mGetJpushIdRunnable = new Runnable() {

		@Override
		public void run() {
			LogUtil.d(TAG, "mGetJpushIdRunnable");
			String oldId = Account.getInstance().getJPushID();
			while (StringUtils.isEmpty(oldId)) {
				LogUtil.d(TAG, "oldId: " + oldId);
				String id = JPushInterface.getRegistrationID(mContext);
				LogUtil.d(TAG, "jpush id: " + id);
				if (!StringUtils.isEmpty(id) && !id.equals(oldId)) {
					Account.getInstance().setJPushID(id);
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// the service is destroyed: stop polling
					break;
				}
				oldId = Account.getInstance().getJPushID();
			}
			LogUtil.d(TAG, "mGetJpushIdRunnable exit, oldId: " + oldId);
		}
	};
	
	public class LocalBinder extends Binder {
		public XPJService getService() {
			return XPJService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onCreate() {
		// Set before the polling thread starts, because the runnable passes mContext to
		// JPushInterface.
		mContext = this;
		mJpushReceiver.setMessageService(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.jpush.android.intent.REGISTRATION");
		filter.addAction("cn.jpush.android.intent.UNREGISTRATION");
		filter.addAction("cn.jpush.android.intent.MESSAGE_RECEIVED");
		filter.addAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
		filter.addAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
		filter.addAction("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK");
		filter.addAction("cn.jpush.android.intent.CONNECTION");
		// A broadcast must carry this category as well as one of the actions above to reach
		// mJpushReceiver.
		filter.addCategory("com.galsanex.xpj");
		registerReceiver(mJpushReceiver, filter);
		// The thread's only exit besides finding an id is the InterruptedException break, which
		// onDestroy triggers with interrupt().
		mGetJpushIdThread = new Thread(mGetJpushIdRunnable);
		mGetJpushIdThread.start();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after it is killed; recreation runs onCreate
		// again, which re-registers the receiver and restarts polling.
		return START_STICKY;
	}
 
	@Override
	public void onDestroy() {
		unregisterReceiver(mJpushReceiver);
		mGetJpushIdThread.interrupt();
	}
	
	/**
	 * Example: an extra of {"type":"NOTIFY","detail":{"notify_id":"42"}} calls
	 * commitQueryMessageRequest("42") and returns. A NOTIFY_CHANGE payload with action DELETE
	 * instead passes operation 1 and detail.notify_list to synJpushMessageStatus.
	 */
	public void onMessage(Bundle bundle) {
		mMessageList.add(bundle);
		// Sent before any parsing, so a registered handler hears about every message, including
		// ones later ignored.
		if (mHandler != null)
			mHandler.sendEmptyMessage(JPushTestActivity.MESSAGE_JPUSH_MESSAGE);
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		LogUtil.d(TAG, "jpush message:" + extra);
		Gson gson = new Gson();
		// Gson returns null for a null extra, and a null head falls into the early return below.
		Head head = gson.fromJson(extra, Head.class);
		if (head == null  || head.type == null || !head.type.equals("NOTIFY_CHANGE")) {
			if (head != null && head.detail != null && head.detail.notify_id != null && "NOTIFY".equals(head.type)) {
				//获取消息详情协议
				commitQueryMessageRequest(head.detail.notify_id);
			}				
				return;
		}
		if (head.detail == null || head.detail.action == null)
			return;

		// Maps READED, DELETE and PROCESSED to 0, 1 and 2. Any other action, LOGOUT included,
		// leaves -1 and skips the status sync.
		int operation = -1;
		if (head.detail.action.equals("READED")) {
			//标记为已读
			operation = 0;
		} else if (head.detail.action.equals("DELETE")) {
			//删除
			operation = 1;
		} else if (head.detail.action.equals("PROCESSED")) {
			//标记为已处理
			operation = 2;
		} else if (head.detail.action.equals("LOGOUT")) {
			// role_change posts a switch-role exit event and agree_invite re-logs in through the
			// current mHandler. Any other action_type posts a normal exit event.
			if ("role_change".equals(head.detail.action_type)) {
				ExitEventBeen been = new ExitEventBeen();
				been.mType=ExitEventBeen.ACTION_SWICH_ROLE;
				EventBus.getDefault().post(been);
			}else if("agree_invite".equals(head.detail.action_type)){
				Account.getInstance().autoLogin(mHandler);
			}else {
				ExitEventBeen been = new ExitEventBeen();
				been.mType=ExitEventBeen.ACTION_NORMAL;
				EventBus.getDefault().post(been);
			} 
			
		}
		if (operation >= 0) {
			MessageDaoUtil.getInstance().synJpushMessageStatus(operation, head.detail.notify_list);
		}
	}
	

	/**
	 * Returns a new list of each stored Bundle's EXTRA_MESSAGE string, in arrival order; a Bundle
	 * without that key contributes a null entry.
	 */
	public ArrayList<String> getMessageList() {
		ArrayList<String> result = new ArrayList<String>();
		for (Bundle b : mMessageList)
			result.add(b.getString(JPushInterface.EXTRA_MESSAGE));
		
		return result;
	}
	
	/**
	 * The default handler reacts only to LOGIN_SUCCESS. It calls the application's onRemoveFinish,
	 * selects tab 0 and starts MainTabAty. FLAG_ACTIVITY_NEW_TASK is needed because a Service has
	 * no activity task to launch into.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			//autoLogin
			case Account.MessageType.LOGIN_SUCCESS:
				XPjApplication application=(XPjApplication) getApplication();
				application.onRemoveFinish();
				
				XPJActivityManager.getInstance().setCurrentTab(0);
				Intent intent=new Intent(mContext,MainTabAty.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;

			default:
				break;
			}
		};
	};
	
	 /**
	  * Replaces the default handler entirely, so its LOGIN_SUCCESS handling stops running. A null
	  * argument silences the sends in onMessage and parseAndShowNotify, since both check for null
	  * first.
	  */
	 public void setHandler(Handler handler) {
		 mHandler=handler;
	}
	
	/**
	 * 显示通知栏
	 * @param context 
	 * @param title 通知标题
	 * @param text 通知内容
	 * @param icon_id 图标id
	 */
	public void sendNotification(Context context,String title,String text,int icon_id)
	{
		Intent intent = new Intent(context, MessageCenterAty.class);
		// Request code 0 and flags 0 mean every call reuses the same PendingIntent to
		// MessageCenterAty.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		builder.setSmallIcon(icon_id);
		builder.setContentIntent(pIntent);
		builder.setAutoCancel(true);
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon_id));
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setSubText("");
		builder.setDefaults(Notification.DEFAULT_SOUND);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// NOTIFICATION_ID is always 1, so each new notification replaces the one before it rather
		// than stacking.
		notificationManager.notify(NOTIFICATION_ID, builder.build());
		
	}
	 /*获取消息详情*/
		public void commitQueryMessageRequest(String notify_id){
			// Sends an asynchronous request for the detail of one notify id; an empty id sends
			// nothing. On success the callback filters the detail, stores it, remembers the id per
			// user, shows a notification and posts refresh events. Request errors are ignored, so
			// a failed fetch leaves no trace.
			LogUtil.d(TAG, "notify_id: "+notify_id);
			 if(TextUtils.isEmpty(notify_id)){
				 return;
			 }
			 MessageDetailRequest request=new MessageDetailRequest();
			 request.notify_id=notify_id;
			 RequestManager.httpRequest(ApiHelper.parseJson(request), ApiHelper.URL_GET_NEW_NOTIFY_DETAILS+ApiHelper.getAppend(), new IUrlRequestCallBack() {
				
				@Override
				public void urlRequestException(VolleyError result) {
					
				}
				
				@Override
				public void urlRequestEnd(JSONObject result) {
					if(result!=null&&result.has("result")){
						try {
							// Any result string other than the two compared here is ignored.
							if(result.getString("result").equals("us.supply.success.0")){
								JSONObject resultObject=result.optJSONObject("response_data");
								if(resultObject!=null){
									JSONObject detail=resultObject.optJSONObject("detail");
									if(detail!=null){
										MessageBeen tempBean = MessageBeen.parseToMessageBeen(detail);
										// Drops details addressed to a user other than the one
										// currently logged in.
										if(tempBean == null || !tempBean.getTo_user().equals(Account.getInstance().getUID())) return;
										// These ids are exactly the cases handled in
										// parseAndShowNotify, so a stored message always has a
										// numeric template id and a matching case.
										String[] template={"1","2","3","4","6","8","15","16","17","18","19","20","21"};
										boolean existId=false;
										for(int i=0;i<template.length;i++){
											if(template[i].equals(tempBean.getTemplate_id())){
												existId=true;
												break;
											}
										}
										if(!existId)return;
										// Only a return value other than -1 counts as a stored
										// record; otherwise the id is not saved and no
										// notification or event follows.
										long id=MessageDaoUtil.getInstance().insertOnRecord(tempBean);
										if(id!=-1){
											//更新最新消息的notifyid
											PreferencesUtils.putString(XPJService.this, Account.getInstance().getUID()+PreferencesUtils.MAX_NOTIFY_ID, notify_id);
											//显示通知栏
											parseAndShowNotify(tempBean);
											//发送消息
											EventBus.getDefault().post(new MessageTypeEB(0));
											// Two events, typed 0 and 1, are posted after each
											// stored message so that subscribers of either type
											// can refresh.
											EventBus.getDefault().post(new MessageTypeEB(1));
										}
										
										
									}
								}
								
							}else if("us.supply.gateway.error.111002".equalsIgnoreCase(result.getString("result"))){
								//掉线
								ExitEventBeen been=new ExitEventBeen();
								// This result posts the same switch-role exit event as a
								// role_change LOGOUT push.
								been.mType=ExitEventBeen.ACTION_SWICH_ROLE;
								EventBus.getDefault().post(been);
							}
						} catch (JSONException e) {
							// Only the getString calls throw here; the error is printed and the
							// callback ends without side effects.
							e.printStackTrace();
						}
					}
				}
			});
		}
		
		/**
		 * Chooses an icon, title and two-line body from the template id, parsing the stored
		 * content JSON into MessageContent. Example: template 17 with modify_user_name "A" and
		 * remark "r" yields a body of "A" plus the cancel text, a newline, then the remark label
		 * followed by "r". Integer.valueOf cannot fail for beans from commitQueryMessageRequest,
		 * because only whitelisted numeric ids reach it.
		 */
		private void parseAndShowNotify(MessageBeen bean) {
			String title = null, content = null;
			int icon_id = -1;
			int templateId = Integer.valueOf(bean.getTemplate_id());
			LogUtil.d(TAG, "templateId:" + templateId);
			switch (templateId) {
			case 1:
				icon_id = R.drawable.ic_message_center_manufacture;
				title = "邀请通知";
				// c is declared in case 1 and reused by later cases, since all cases share one
				// switch scope.
				MessageContent c = new Gson().fromJson(bean.getContent(), MessageContent.class);
				if (c != null) {
					content = String.format("企业:%s", c.manufacturer_name);
					// "%1s" is a minimum width of one, not a positional index, so arguments are
					// filled strictly left to right.
					content += "\n"+String.format("%1s邀请你管理%2s", c.inviter, c.area);					
				}
				break;
			case 2:
				icon_id = R.drawable.ic_message_center_invite;
				title = "邀请通知";
				c = new Gson().fromJson(bean.getContent(), MessageContent.class);
				if (c != null) {
					boolean agree = c.check_result.equals("agree");
					content = agree?"申请成功":"申请失败";
					content += "\n"+String.format("%1s%2s了您的合作申请", c.invited, agree?"同意":"拒绝");
				}
				break;
			case 3:
				icon_id = R.drawable.ic_message_center_invite;
				title = "片区变更通知";
				c = new Gson().fromJson(bean.getContent(), MessageContent.class);
				if (c != null) {
					content = String.format("%s", c.give_up_user);
					content += "\n"+String.format("放弃了%s的管理", c.area);
				}
				break;
			case 4:
				icon_id = R.drawable.ic_message_center_manufacture;
				title = "片区变更通知";
				c = new Gson().fromJson(bean.getContent(), MessageContent.class);
				if (c != null) {
					content = String.format("%s", c.cancel_by_user);
					content += "\n"+String.format("取消了你%s的管理权限", c.area);
				}
				// Template 4 also sends LOGIN_MESSAGEID to whichever handler is current; the
				// default handler acts only on LOGIN_SUCCESS.
				if (mHandler != null)
					mHandler.sendEmptyMessage(LOGIN_MESSAGEID);
				break;
			case 6:
				icon_id = R.drawable.ic_message_center_operation;
				title = "合作通知";
				c = new Gson().fromJson(bean.getContent(), MessageContent.class);
				if (c != null) {
					boolean agree = c.check_result.equals("agree");
					content = agree?"合作成功":"合作失败";					
					content += "\n"+String.format("%1s%2s了您的合作邀请", c.postman_name, agree?"同意":"拒绝");
				}
				break;
			case 8:
				icon_id = R.drawable.ic_message_center_operation;
				title = "合作关系变更通知";
				c = new Gson().fromJson(bean.getContent(), MessageContent.class);
				if (c != null) {
					content = String.format("%s", c.postman_name);
					content += "\n"+String.format("放弃了与贵司的合作");
				}
				break;
			case 15:
				icon_id = R.drawable.ic_message_center_order;
				title = "订单变更通知";
				c = new Gson().fromJson(bean.getContent(), MessageContent.class);
				if (c != null) {
					boolean agree = c.check_result.equals("agree");
					content = agree?"申请成功":"申请失败";
					content += "\n"+String.format("%1s已%2s您的订单变更", c.check_user_name, agree?"同意":"拒绝");
				}
				break;
			case 16:
				icon_id = R.drawable.ic_message_center_order;
				title = "订单变更通知";
				c = new Gson().fromJson(bean.getContent(), MessageContent.class);
				if (c != null) {
					content = String.format("%s修改了订单", c.modify_user_name);
					content += "\n"+String.format("备注:%s", c.remark);
				}
				break;
			case 17:
				icon_id = R.drawable.ic_message_center_order;
				title = "订单变更通知";
				c = new Gson().fromJson(bean.getContent(), MessageContent.class);
				if (c != null) {
					content = String.format("%s取消了订单", c.modify_user_name);
					content += "\n"+String.format("备注:%s", c.remark);
				}
				break;
			case 18:
				icon_id = R.drawable.ic_message_center_delete;
				title = "终端删除审核";
				c = new Gson().fromJson(bean.getContent(), MessageContent.class);
				if (c != null) {
					content = String.format("%s删除了一个终端", c.applicant_user_name);
					content += "\n"+String.format("需要您确认审核");
				}
				break;
			case 19:
				icon_id = R.drawable.ic_message_center_delete;
				title = "终端删除审核通知";
				c = new Gson().fromJson(bean.getContent(), MessageContent.class);
				if (c != null) {
					boolean agree = c.check_result.equals("agree");
					content = agree?"已同意":"已拒绝";
					content += "\n"+String.format("%s", c.terminal_name);
				}
				break;
			case 20:
				icon_id = R.drawable.ic_message_center_location;
				title = "重置定位";
				c = new Gson().fromJson(bean.getContent(), MessageContent.class);
				if (c != null) {
					content = String.format("%s更改了一个终端的定位", c.applicant_user_name);
					content += "\n"+String.format("需要您确认审核");
				}
				break;
			case 21:
				icon_id = R.drawable.ic_message_center_location;
				title = "重置定位通知";
				c = new Gson().fromJson(bean.getContent(), MessageContent.class);
				if (c != null) {
					boolean agree = c.check_result.equals("agree");
					content = agree?"已同意":"已拒绝";
					content += "\n"+String.format("%s", c.terminal_name);
				}
				break;
			default:
				break;
			}
			
			// All three must be set: icon_id stays -1 for an unknown template, and content stays
			// null when the content JSON parses to null.
			if (title != null && content != null && icon_id > 0) 
				sendNotification(this, title, content, icon_id);
		}
		
		/**
		 * Holds the union of the fields used across all templates; Gson fills only the keys
		 * present in a given message and leaves the rest null.
		 */
		class MessageContent{
			public String area;
			public String inviter;
			public String manufacturer_name;
			public String check_result;
			public String invited;
			public String check_user_name;
			public String date;
			public String cancel_by_user;
			public String modify_user_name;
			public String remark;
			public String applicant_user_name;
			public String terminal_name;
			public String postman_name;
			public String order_id;
			public String money;
			public String give_up_user;
			public String upper_district_name;
		}
		
		/**
		 * Adds notify_id to the base request data; ApiHelper.parseJson serializes it as the
		 * request body.
		 */
		class MessageDetailRequest extends RequestData{
			 String notify_id;
		}
		
		/**
		 * The message code that parseAndShowNotify sends for template 4.
		 */
		public final int LOGIN_MESSAGEID=1001;
		public static final int NOTIFICATION_ID = 1;
}
