/*
 * Hosts the main screen: three fragment tabs in a FragmentTabHost, a left sliding menu with the
 * signed-in user's profile and account actions, and a top bar that opens either that menu or the
 * message center. onCreate builds the tabs and the menu, onStart fills the menu from Account and
 * stored preferences, and onResume restores the last tab, refreshes the unread-message dot, pulls
 * new notifications from the server and, until it succeeds once, applies the online update
 * configuration. A system-change event closes the app's other activities and queries the server's
 * system status. While an upgrade is reported, the tabs are swapped for a notice panel and the bar
 * buttons are disabled until a later status check reports otherwise.
 */
package com.galsanex.xpj.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.galsanex.xpj.R;
import com.galsanex.xpj.XPjApplication;
import com.galsanex.xpj.base.BaseFragmentActivity;
import com.galsanex.xpj.base.SystemChangeEventBeen;
import com.galsanex.xpj.base.SystemUpgradeOK;
import com.galsanex.xpj.bean.LoginResponse;
import com.galsanex.xpj.bean.SystemStatusRespone;
import com.galsanex.xpj.been.request.RequestData;
import com.galsanex.xpj.fragment.HomeFgt;
import com.galsanex.xpj.fragment.MoreFgt;
import com.galsanex.xpj.fragment.StatementFgt;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.messagecenter.MessageCenterAty;
import com.galsanex.xpj.messagecenter.MessageTypeEB;
import com.galsanex.xpj.messagecenter.db.MessageBeen;
import com.galsanex.xpj.messagecenter.db.MessageDaoUtil;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.service.XPJActivityManager;
import com.galsanex.xpj.slidingMenu.SlidingMenu;
import com.galsanex.xpj.tools.DateUtil;
import com.galsanex.xpj.tools.DialogUitl;
import com.galsanex.xpj.tools.JsonObjectGenerator;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.PhoneUtil;
import com.galsanex.xpj.tools.PreferencesUtils;
import com.galsanex.xpj.tools.StringUtils;
import com.galsanex.xpj.tools.URLGenerator;
import com.galsanex.xpj.tools.volley.RequestManager;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTabAty extends BaseFragmentActivity implements View.OnClickListener {
	private static final String TAG = "MainTabAty";
	private Context mContext;
	public SlidingMenu menu;
	private TextView mTvTitle;
	private ImageView mImgBarLeft;
	private FragmentTabHost mTabHost = null;
	private RelativeLayout mRelayBarRight;
	private LayoutInflater layoutInflater;
	/**
	 * The two arrays here and mTextArray are parallel and indexed by tab position, so mTextArray
	 * from R.array.menu_array needs at least three entries; each text serves as the tab id and,
	 * through mTabChanged, as the bar title.
	 */
	private Class fragmentArray[] = { HomeFgt.class, StatementFgt.class,MoreFgt.class  };
	private int mImageViewArray[] = { R.drawable.tab_home_btn,
			R.drawable.tab_statement_btn, R.drawable.tab_more_btn, };
	private String mTextArray[];
	/**
	 * Public static flag that synServiceMessageList clears after a successful sync; it lives for
	 * the whole process rather than per activity.
	 */
	public static boolean needSynMessageList = true;
	/**
	 * Stays true until updateApply finds a non-empty update configuration, so every onResume
	 * retries until that happens.
	 */
	private boolean upgradeApp = true;
	private LinearLayout mUnauthorizedLayout;
	private  FrameLayout mTabContentLayout;
	private LinearLayout mGetSystemStatus;

	/**
	 * Bound to the retry panel that appears while the server reports a system change; each tap
	 * asks for the status again.
	 */
	private View.OnClickListener mGetSystemStatusClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getSystemStatus();
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		mContext = this;
		// Order matters: initView needs mTextArray from initData, and initSlidingMenu finds the
		// menu views that setUserInfo later writes to in onStart.
		initData();
		initView();
		initSlidingMenu();
		((XPjApplication) getApplication()).mMenu = menu;
	}

	@Override
	protected void onStart() {
		super.onStart();
		setUserInfo();
	}

	/**
	 * Called from every onStart, so the menu text and the employee lock reflect the current
	 * Account each time the screen becomes visible.
	 */
	private void setUserInfo() {
		String name = Account.getInstance().getName();
		String phone = PreferencesUtils.getString(mContext, "account", "");
		// Users whose role is "employee" (in any letter case) get the unauthorized panel instead
		// of the tab content and the app name as title.
		if (!TextUtils.isEmpty(Account.getInstance().getUserRole())&& Account.getInstance().getUserRole().equalsIgnoreCase("employee")) {
			mUnauthorizedLayout.setVisibility(View.VISIBLE);
			mTabContentLayout.setVisibility(View.GONE);
			mTvTitle.setText(getString(R.string.app_name));
		} else {
			mUnauthorizedLayout.setVisibility(View.GONE);
			mTabContentLayout.setVisibility(View.VISIBLE);
			
		}
		mName.setText(name);
		mPhone.setText(phone);
		LoginResponse loginInfo ;
		// When the stored "username" preference holds the literal value "username", a freshly
		// constructed LoginResponse is used instead of the account's, and the checks below fall
		// through to the default texts.
		if (PreferencesUtils.getString(mContext, "username", "is").equals("username")) {
			loginInfo = new LoginResponse();			
		} else {
			loginInfo = Account.getInstance().getLoginResponse();
		}
		
		if (loginInfo.response_data != null && loginInfo.response_data.enterprise_info != null && loginInfo.response_data.enterprise_info.enterprise_name != null) {
			// Company and role are read from Account's login response, not from loginInfo.
			String company = Account.getInstance().getLoginResponse().response_data.enterprise_info.enterprise_name;
			String userRole = Account.getInstance().getUserRole();
			if (TextUtils.isEmpty(company)) {
				mTvCompany.setText("暂无公司信息");
			} else {
				mTvCompany.setText(new StringBuilder().append(getString(R.string.tv_menu_company)).append(" ").append(company).toString());
			}

			// Roles map to display labels: "postman", "manager" and "salesman" get their own
			// labels, and any other non-empty role gets the general-user label; for example
			// "salesman" shows the job label, a space, then the salesman text.
			if (!TextUtils.isEmpty(userRole)) {
				mTvJob.setVisibility(View.VISIBLE);	
				String role = "普通用户";
				if (userRole.equals("postman")) {
					role = "邮差";
				} else if (userRole.equals("manager")){
					role = "管理员";
				} else if (userRole.equals("salesman")) {
					role = "业务员";
				} 
				
				mTvJob.setText(new StringBuilder().append(getString(R.string.tv_menu_job)).append(" ").append(role).toString());
			} else {
				mTvJob.setVisibility(View.GONE);
			}
		} else {
			mTvCompany.setText("暂无公司信息");
			mTvJob.setText(new StringBuilder().append(getString(R.string.tv_menu_job)).append(" ").append("普通用户" ).toString());
		}
		
		// The superior row is shown only when the login data carries an upper manager name.
		if (loginInfo.response_data != null && loginInfo.response_data.upper_manager_name != null) {
			mTvUpperManagerName.setVisibility(View.VISIBLE);
			mTvUpperManagerName.setText(new StringBuilder().append(getString(R.string.tv_menu_name)).append(" ").append(loginInfo.response_data.upper_manager_name).toString());
		} else {
			mTvUpperManagerName.setVisibility(View.GONE);
		}

		// Any exception in this block, such as an empty district_list making index 0 fail, is
		// swallowed and leaves the slice row as it was.
		try {
			if (loginInfo.response_data != null && loginInfo.response_data.district_list != null && loginInfo.response_data.district_list[0] != null && loginInfo.response_data.district_list[0].district_name != null) {
				String district_name = Account.getInstance().getLoginResponse().response_data.district_list[0].district_name;
				if (district_name == null || "".equals(district_name)) {
					mRlSlice.setVisibility(View.GONE);
				}else{
					mRlSlice.setVisibility(View.VISIBLE);
					String names = "";
					for (int i = 0; i < loginInfo.response_data.district_list.length; i++) {
						names += loginInfo.response_data.district_list[i].district_name + " , ";
					}
					// Joins every district name with " , " and cuts at the last comma; for
					// districts "A" and "B", names is "A , B , ", the cut gives "A , B " and the
					// row shows " A , B ".
					mTvDistrictName.setText(" " + names.substring(0,names.lastIndexOf(",")));
				}
			}
		} catch (Exception e) {
			
		}
		
	}

	/** 初始化数据 */
	private void initData() {
		Resources res = getResources();
		mTextArray = res.getStringArray(R.array.menu_array);
	}

	/** 初始化底部标签 */
	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_action_bar_title_content);
		mTvTitle.setText(getString(R.string.home_text));
		mImgBarLeft = (ImageView) findViewById(R.id.img_bar_top_left);
		mRelayBarRight = (RelativeLayout) findViewById(R.id.relativeLayout1);
		mImgBarLeft.setOnClickListener(this);
		mRelayBarRight.setOnClickListener(this);
		mUnauthorizedLayout = (LinearLayout) findViewById(R.id.ic_first_page_unauthorized);
		mTabContentLayout = (FrameLayout)findViewById(R.id.realtabcontent);

		layoutInflater = LayoutInflater.from(this);

		// 实例化TabHost对象，得到TabHost
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// realtabcontent is the container the tab host swaps the fragments into.
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);

		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextArray[i]).setIndicator(
					getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		// Registered after all tabs are added, and mTabChanged stores the selected index for
		// onResume to restore.
		mTabHost.setOnTabChangedListener(mTabChanged);
		mUnreadMessageHint = (ImageView) findViewById(R.id.iv_new_unread_message_hint);
		
		//get system status
		mGetSystemStatus = (LinearLayout) findViewById(R.id.get_system_status);
		mGetSystemStatus.setOnClickListener(mGetSystemStatusClick);
	}

	
	/** 个人信息 */
	private void initSlidingMenu() {
		// configure the SlidingMenu
		menu = new SlidingMenu(this);
		// The menu slides in from the left and is only dragged open from the screen edge margin.
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		
			// set the shadow width
			menu.setShadowWidthRes(R.dimen.shadow_width);
			// set the shadow drawable
			menu.setShadowDrawable(R.drawable.shadow);

			// set the above offset
			menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			menu.setFadeDegree(0.35f);
		// Attaching with SLIDING_CONTENT wraps the activity content, so the menu's views exist
		// after setMenu and can be found by initViewMenu.
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu);
		initViewMenu(menu);
		bindView();
	}
	
	
	/**
	 * Looks the menu rows up on the SlidingMenu itself, since they are inflated by setMenu and not
	 * part of the activity layout.
	 */
	public void initViewMenu(View v) {
		mName = (TextView) v.findViewById(R.id.tv_menu_name);
		mPhone = (TextView) v.findViewById(R.id.tv_menu_phone);
		mTvCompany = (TextView) v.findViewById(R.id.tv_menu_company);
		mTvJob = (TextView) v.findViewById(R.id.tv_menu_job);
		mTvDistrictName = (TextView) v.findViewById(R.id.tv_menu_slice);
		mRlSlice = (RelativeLayout)v.findViewById(R.id.rl_slice);
		mTvUpperManagerName = (TextView) v.findViewById(R.id.tv_menu_superior);
		mImagRole = (ImageView) v.findViewById(R.id.img_role_type);
		mRelayName = (RelativeLayout) v.findViewById(R.id.relay_menu_update_name);
		mRelayPhone = (RelativeLayout) v.findViewById(R.id.relay_menu_update_bind_phone);
		mRelayPwd =  (RelativeLayout) v.findViewById(R.id.relay_menu_update_pwd);
		mRelayServe = (RelativeLayout) v.findViewById(R.id.relay_menu_service);
		mTvExit = (TextView) v.findViewById(R.id.tv_menu_exit);

	}
	
	public void bindView() {
		mRelayName.setOnClickListener(clickListener);
		mRelayPhone.setOnClickListener(clickListener);
		mRelayPwd.setOnClickListener(clickListener);
		mRelayServe.setOnClickListener(clickListener);
		mTvExit.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			// Each account row opens its own activity; the exit row instead asks for confirmation
			// and starts no activity, so intent stays null.
			switch (v.getId()) {
			case R.id.relay_menu_update_name:
				intent = new Intent();
				intent.setClass(mContext,ModifyUserNameAty.class);
				break;
			case R.id.relay_menu_update_bind_phone:
				intent = new Intent();
				intent.setClass(mContext, ModifyBindPhoneAty.class);
				break;
			case R.id.relay_menu_update_pwd:
				intent = new Intent();
				intent.setClass(mContext, ChangePasswordAty.class);
				break;
				
				
			case R.id.relay_menu_service:
				intent = new Intent();
				intent.setClass(mContext, CustomAty.class);
				break;
			case R.id.tv_menu_exit:
				dialog = new DialogUitl(mContext);
				dialog.setTitle(getString(R.string.exit_app_hint));
				dialog.setDialogCallback(dialogcallback);
				dialog.show();
			// The exit case has no break of its own and falls through to the empty default.
			default:
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	};
	DialogUitl.Dialogcallback dialogcallback = new DialogUitl.Dialogcallback() {
		@Override
		public void dialogdo(String string) {
			// Only the "confirm" answer logs out; any other string leaves the user signed in.
			if (string.equals("confirm")) {
				JSONObject jobj = JsonObjectGenerator.getLogoutJSONObject();
				String url = URLGenerator.getLogoutURL();
				int result = RequestManager.httpRequest(jobj, url,
						mLogoutCallback);
				// When httpRequest returns 0, leaving is handed to mLogoutCallback; any other
				// return value quits at once without waiting for the server.
				if(result == 0) return;
				quit();
			}
		}
	};
	
	private DialogUitl dialog = null;
	/**
	 * Both the success and the error path quit, so a failed logout request still signs the user
	 * out locally.
	 */
	private IUrlRequestCallBack mLogoutCallback = new IUrlRequestCallBack(){

		@Override
		public void urlRequestEnd(JSONObject response) {
			LogUtil.d(TAG, "change code return: " + response.toString());
			quit();
		}

		@Override
		public void urlRequestException(VolleyError result) {
			LogUtil.d(TAG, "change code exception return: " + result.toString());
			quit();
		
		}
	
	};

	
	/**
	 * Clears the account first, then opens the login screen in a new task and finishes this
	 * activity.
	 */
	private void quit() {
		Account.getInstance().logout();
		startActivityAndExit(new Intent(mContext, LoginAty.class));
	}

	/** 初始化标签Item,返回标签Item视图。 */
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.img_tab);
		imageView.setImageResource(mImageViewArray[index]);
		TextView textView = (TextView) view.findViewById(R.id.tv_tab_name);
		textView.setText(mTextArray[index]);
		return view;
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// XPJActivityManager keeps the index mTabChanged stored, so returning from another screen
		// reopens the same tab.
		mTabHost.setCurrentTab(XPJActivityManager.getInstance().getCurrentTab());
		showUnreadMess();
		// Runs on every resume, so notifications are pulled each time the screen is shown, not
		// just once.
		synServiceMessageList();
		
			if (upgradeApp) {
				updateApply();
			}
	}

	private TextView mPhone;

	private TextView mName;

	private ImageView mImagRole;

	private TextView mTvCompany;

	private TextView mTvJob;

	private ImageView mUnreadMessageHint;

	private TextView mTvExit;

	private RelativeLayout mRelayName;

	private RelativeLayout mRelayPhone;

	private RelativeLayout mRelayPwd;

	private RelativeLayout mRelayServe;

	private TextView mTvUpperManagerName;

	private RelativeLayout mRlSlice;

	private TextView mTvDistrictName;

	/**
	 * Shows the red dot when the local store has at least one unread message and hides it
	 * otherwise.
	 */
	private void showUnreadMess() {
		MessageDaoUtil.getInstance();
		if (MessageDaoUtil.queryAllNoReadMessageCount() > 0) {
			mUnreadMessageHint.setVisibility(View.VISIBLE);
		} else{
			mUnreadMessageHint.setVisibility(View.GONE);
		}
	}

	private TabHost.OnTabChangeListener mTabChanged = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			XPJActivityManager.getInstance().setCurrentTab(mTabHost.getCurrentTab());
			// Employees keep the app-name title set in setUserInfo; other users see the tab's text
			// as title.
			if (!Account.getInstance().getUserRole().equalsIgnoreCase("employee")) {
				mTvTitle.setText(tabId);
			}

		}
	};

	/**
	 * Time of the last back press that showed the exit toast; 0 at start, so the first press
	 * always shows it.
	 */
	private long exitTime = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTabHost = null;
	}

	private void startActivityAndExit(Intent it) {
		// NEW_TASK lets the started screen run even though this activity finishes right after.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout1:
			startActivity(new Intent(this,MessageCenterAty.class));
			break;
		case R.id.img_bar_top_left:
			((XPjApplication) getApplication()).mMenu.showMenu();
			break;
		default:
			break;
		}
	}

	public void initUpgradeView() {
		((TextView)mUnauthorizedLayout.findViewById(R.id.welcome_1)).setText(R.string.upgrade_1);
		((TextView)mUnauthorizedLayout.findViewById(R.id.welcome_2)).setText(R.string.upgrade_2);
		((TextView)mUnauthorizedLayout.findViewById(R.id.welcome_3)).setText(R.string.upgrade_3);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Two back presses within 2000 ms exit: a press at t sets exitTime, a second at t+1500
		// finishes and ends the process, while one at t+2500 only shows the toast again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
		{
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// System.exit ends the whole process, not just this activity.
				System.exit(0);
			}
			
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	public void onEventMainThread(MessageTypeEB event) {
		// Only events of type 1 refresh the unread dot; other types are ignored here.
		if (event.mType == 1) {
			showUnreadMess();
		}
	}
	
	/**
	 * Request body for the notification sync; notify_id carries the highest notification id
	 * already stored for this user.
	 */
	class SynServiceRequest extends RequestData {
		
		String notify_id;
	}
	public void synServiceMessageList() {
		// Key is the user's UID plus MAX_NOTIFY_ID, so each account syncs from its own point; an
		// empty value is sent when nothing was stored yet.
		String maxId = PreferencesUtils.getString(this, Account.getInstance().getUID() + PreferencesUtils.MAX_NOTIFY_ID, "");
		
		SynServiceRequest syn = new SynServiceRequest();
		syn.notify_id = maxId;
		RequestManager.httpRequest(ApiHelper.parseJson(syn),ApiHelper.URL_SYNC_NOTITY_LIST + ApiHelper.getAppend(),new IUrlRequestCallBack() {
					@Override
					public void urlRequestException(VolleyError result) {
						
					}
		
					@Override
					public void urlRequestEnd(JSONObject result) {
						if (result != null) {
							boolean has = result.has("result");
							
							try {
								// Only a "us.supply.success.0" result is processed; any other
								// result or a missing key leaves local messages untouched.
								if (has && result.getString("result").equals("us.supply.success.0")) {
									JSONObject response_data = result.optJSONObject("response_data");
									if (response_data != null) {
										String currentTime = response_data.optString("current_time");
										// optString yields an empty string when current_time is
										// absent, which is then passed on unconverted.
										if (!TextUtils.isEmpty(currentTime)) {
											currentTime = DateUtil.convertToTimeStamp(currentTime) + "";
										}
										String max_notify_id = response_data.optString("max_notify_id");
									
										// Saving the server's max_notify_id makes the next sync
										// ask only for newer notifications.
										if (!TextUtils.isEmpty(max_notify_id)) {
											PreferencesUtils.putString(MainTabAty.this, Account.getInstance().getUID() + PreferencesUtils.MAX_NOTIFY_ID,
													max_notify_id);
										}
										
										JSONArray notify_list = response_data.optJSONArray("notify_list");
										ArrayList<MessageBeen> tempList = new ArrayList<MessageBeen>();
										if (notify_list != null && notify_list.length() > 0) {
											// only these template ids are kept
											final String[] template = {"1","2","3","4","6","8","15","16","17","18","19","20","21"};
											for (int i = 0; i < notify_list.length(); i++) {
												JSONObject itemJson = notify_list.getJSONObject(i);
												// Items that parse to null, or whose template id is
												// not in the list, are dropped; for example an item
												// with template id "5" never reaches the store.
												MessageBeen itemBean = MessageBeen.parseToMessageBeen(itemJson);
												if (itemBean != null) {
													boolean existId = false;
													for (int j = 0; j < template.length; j++) {
														if (template[j].equals(itemBean.getTemplate_id())) {
															existId = true;
															break;
														}
													}
													
													
													if (existId) {
														tempList.add(itemBean);
													}
												}
		
											}
		
										}
										
										// Records when this user's messages were last synced, per
										// UID.
										PreferencesUtils.putLong(MainTabAty.this, Account.getInstance().getUID() + "pre_update_time",
												System.currentTimeMillis());
										MessageDaoUtil.getInstance();
										// The filtered list and the converted server time go to
										// the local store together, even when the list is empty.
										MessageDaoUtil.synServiceMessage(tempList,currentTime);
										MainTabAty.needSynMessageList = false;
										
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
			
				});
	}
	
	
	/**
	 * Reads "upgrade_mode_type" from online config as comma-separated pairs of version name and
	 * mode, such as "1.0,F,1.1,N".
	 */
	private void updateApply() {
		OnlineConfigAgent.getInstance().updateOnlineConfig(mContext);
		String update_mode = OnlineConfigAgent.getInstance().getConfigParams(mContext, "upgrade_mode_type");
		if (!StringUtils.isEmpty(update_mode)) {
			// pairs of version name and update mode
			String[] updateModeArray = update_mode.split(",");
			UmengUpdateAgent.update(this);
			String curr_version_name = PhoneUtil.getPackageVername(mContext);
			// Steps two entries at a time; with "1.0,F,1.1,N" and current version "1.1", the match
			// is at index 2, mode "N" adds no listener and the loop stops.
			for (int i = 0; i < updateModeArray.length; i+=2) {
				if (StringUtils.isEquals(updateModeArray[i], curr_version_name)) {
					// Mode "F" forces the update: any dialog button other than status 5 calls the
					// application's onTerminate.
					if (StringUtils.isEquals(updateModeArray[i + 1], "F")) {
						//强制更新
						UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
							@Override
							public void onClick(int status) {
								switch (status) {
								case 5: // update chosen
									break;
								default:
									getApplication().onTerminate();
									break;
								}
							}
						});
						
					}
					break;
				}
			}
			// Set only when a configuration was found, so an empty config keeps upgradeApp true
			// and the check repeats on the next resume.
			upgradeApp = false;
		}
	}
	
	IUrlRequestCallBack mSystemStatusCallback = new IUrlRequestCallBack() {

		@Override
		public void urlRequestEnd(JSONObject response) {
			LogUtil.d(TAG, "change code return: " + response.toString());
			try {
				// Only a successful result is parsed into SystemStatusRespone with Gson; other
				// results and missing response_data change nothing on screen.
				if (response.getString("result").equals("us.supply.success.0")) {
					Gson gson = new Gson();
					SystemStatusRespone sobj = gson.fromJson(response.toString(), SystemStatusRespone.class);
					if (sobj.response_data != null) {
						// A CHANGE state hides the tabs, disables both bar buttons and shows the
						// upgrade notice with a retry panel.
						if (sobj.response_data.system_state == SystemStatusRespone.ResponseData.CHANGE) {
							mUnauthorizedLayout.setVisibility(View.VISIBLE);
							mTabContentLayout.setVisibility(View.GONE);
							mRelayBarRight.setClickable(false);
							mImgBarLeft.setClickable(false);
							((ImageView)mUnauthorizedLayout.findViewById(R.id.welcom_icon)).setImageResource(R.drawable.icon_system_change);
							((TextView)mUnauthorizedLayout.findViewById(R.id.welcome_1)).setText("温馨提示：");
							String beginTime = "";
							String endTime = "";
							// Begin and end times become "HH:mm" strings in the device's time
							// zone; a missing time stays empty, so both missing gives a bare "-"
							// in the notice.
							if (sobj.response_data.upgrade_time_info != null && sobj.response_data.upgrade_time_info.begin_time != null) {
								long time = DateUtil.convertToTimeStamp(sobj.response_data.upgrade_time_info.begin_time);
								SimpleDateFormat format = new SimpleDateFormat("HH:mm");
								Date date = new Date(time);
								 beginTime =  format.format(date);
							}
							if (sobj.response_data.upgrade_time_info != null && sobj.response_data.upgrade_time_info.end_time != null) {
								long time = DateUtil.convertToTimeStamp(sobj.response_data.upgrade_time_info.end_time);
								SimpleDateFormat format = new SimpleDateFormat("HH:mm");
								Date date = new Date(time);
								endTime =  format.format(date);
							}
							((TextView)mUnauthorizedLayout.findViewById(R.id.welcome_2)).setText("系统升级时间："+beginTime +"-" +endTime);	
							((TextView)mUnauthorizedLayout.findViewById(R.id.welcome_3)).setText("请稍后再来！感谢使用！");
							mGetSystemStatus.setVisibility(View.VISIBLE);
						}  else {
							// Any other state posts SystemUpgradeOK and restores the tabs and bar
							// buttons.
							EventBus.getDefault().post(new SystemUpgradeOK());
							mUnauthorizedLayout.setVisibility(View.GONE);
							mTabContentLayout.setVisibility(View.VISIBLE);
							mGetSystemStatus.setVisibility(View.GONE);
							mRelayBarRight.setClickable(true);
							mImgBarLeft.setClickable(true);
							
							
						}
					} 
						}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void urlRequestException(VolleyError result) {
			LogUtil.d(TAG, "change code exception return: " + result.toString());
		}

	};
	
	
	/**
	 * Finishes every other tracked activity of the app so only this screen stays open, then asks
	 * the server for the current system status.
	 */
	public void onEventMainThread(SystemChangeEventBeen been) {
			XPjApplication app = (XPjApplication) this.getApplication();
			for (Activity act : app.activities) {
				if (!(act instanceof MainTabAty) ) {
					act.finish();
				}
			}
			getSystemStatus();
	}
	
	private void getSystemStatus() {
		JSONObject jobj = JsonObjectGenerator.getSystemStatusJSONObject();
		String url = URLGenerator.getSystemStatusURL();
		RequestManager.httpRequest(jobj, url, mSystemStatusCallback);
	}
}
