/*
 * Shows, for one sales district and one weekday, the customers on that day's visit route, along
 * with visited/total and extra-visit counts. The district comes from the "district_id" extra or
 * else from the account, and the weekday starts as today's. onCreate builds the views, wires the
 * clicks and creates the adapter over the shared lists field. onResume then calls postHttp, whose
 * callback refills lists from the response and switches the route, empty-state and offline panels.
 * Picking another day in the popup, or tapping the offline panel, runs postHttp again; the other
 * click targets open other screens with district and week as extras.
 */
package com.galsanex.xpj.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.galsanex.xpj.R;
import com.galsanex.xpj.adapter.CustomerVisitAdapter;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.bean.VisitInfo;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.serviceBean.ListItem;
import com.galsanex.xpj.serviceBean.VisiteBean;
import com.galsanex.xpj.tools.DateUtil;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.NetworkUtils;
import com.galsanex.xpj.tools.volley.RequestManager;
import com.galsanex.xpj.view.DotLoadingIndicator;
import com.galsanex.xpj.view.ListViewForScrollView;
import com.galsanex.xpj.view.TypePopupWindow;
import com.galsanex.xpj.wheel.widget.OnSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户拜访
 */
public class CustomerVisitAty extends BaseActivity implements View.OnClickListener {
	private LinearLayout mLilayWeek, mLilayAdd;
	private LinearLayout mLilayfootAdd;// 添加路线
	/**
	 * One-based day index kept as a string; it is sent as the request's week field, passed to
	 * other screens, and reduced by one to index the terminal_invite_line array.
	 */
	private String weekIndex = "1";
	private TextView mTvTitle;// 顶部标题
	private CustomerVisitAdapter adapter;// 日期对应的终端
	private TypePopupWindow invitWindow;// 选择拜访线路的星期
	private TextView mTvWeek;// 一周的某一天
	/**
	 * Stays null when neither the extra nor the account supplies a district, and then onResume
	 * sends no request.
	 */
	private String district = null, districtName;
	private ScrollView mScroll;// 滚动布局
	private TextView mTvDetails;// 查看线路详情
	private TextView mTVVisiteNumber;// 线路拜访数 / 客户总数
	private TextView mTvExtraCount, mTvInviteArea, mTvVisiteName;// 线路内顺访
	
	private TextView mTvCustomerEditPath;//修改拜访路线
	private RelativeLayout mRelayVisiteLine;// 拜访路线内容布局
	private Gson gson = null;
	private Context mContext;
	ListViewForScrollView mLv;
	private DotLoadingIndicator mIndicator;
	TextView mTvDei;
	/**
	 * Last successfully parsed response; the trajectory click reads its statics_info.
	 */
	private VisiteBean bean;
	private RelativeLayout mRlNoNetwork;// 没网络时显示,有时隐藏
	/**
	 * Handed to the adapter in setData, so every refresh changes this same instance in place
	 * instead of replacing it.
	 */
	private List<ListItem> lists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_invite);
		setTranslucentStatusId();
		mContext = this;
		gson = new Gson();
		// Set before initView and setData because both read it, for the week label and the popup's
		// first selection.
		weekIndex = DateUtil.convertToWeek() + "";
		initView();
		// Order matters: setData needs the views found by initView and creates the adapter that
		// postHttp later notifies.
		bindView();
		setData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs before onResume, so the offline panel reflects connectivity before any
		// request result arrives.
		netWork();
	}

	// 判断有无网络
	private void netWork() {
		// Only shows the offline state; when a connection exists it hides just the offline panel
		// and leaves the list and add panels alone.
		boolean isNet = NetworkUtils.isNetworkAvailable(mContext);
		if (isNet) {
			mRlNoNetwork.setVisibility(View.GONE);
		} else {
			mRlNoNetwork.setVisibility(View.VISIBLE);
			mIndicator.setVisibility(View.GONE);
			mLv.setVisibility(View.GONE);
			mLilayAdd.setVisibility(View.GONE);
		}
	}
	@Override
	public void initView() {
		super.initView();
		// An empty or missing extra falls back to the account's district.
		String districtId = getIntent().getStringExtra("district_id");
		if (!TextUtils.isEmpty(districtId)) {
			district = districtId;
		} else {
			district = Account.getInstance().getDistrict();
		}
		if (getIntent()!=null && getIntent().hasExtra("district_name")) {
			districtName = getIntent().getStringExtra("district_name");
		}
		lists = new ArrayList<ListItem>();
		mScroll = (ScrollView) findViewById(R.id.act_solution_1_sv);
		mRlNoNetwork = (RelativeLayout) findViewById(R.id.rl_no_network);
		mRlNoNetwork.setOnClickListener(this);
		mLv = (ListViewForScrollView) findViewById(R.id.lv_customer_list);
		mLv.setVisibility(View.VISIBLE);
		mIndicator = (DotLoadingIndicator) findViewById(R.id.invite_list_loading);
		mRelayVisiteLine = (RelativeLayout) findViewById(R.id.relay_visite_line);
		mTvDetails = (TextView) findViewById(R.id.tv_visite_details);
		mLilayWeek = (LinearLayout) findViewById(R.id.lilay_visite_week);
		mTvCustomerEditPath = (TextView) findViewById(R.id.tv_customer_edit_path);
		// Stays disabled until a response arrives with route entries or at least one extra visit.
		mTvCustomerEditPath.setEnabled(false);
		mTvCustomerEditPath.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTvCustomerEditPath.getPaint().setAntiAlias(true);
		mTvWeek = (TextView) findViewById(R.id.tv_visite_week);
		String[] week = getResources().getStringArray(R.array.terminal_invite_line);
		// Example: if convertToWeek returns 3, the label shows week[2].
		mTvWeek.setText(week[DateUtil.convertToWeek() - 1]);
		mTvTitle = (TextView) findViewById(R.id.tv_action_bar_title_content);
		mTvTitle.setText(getString(R.string.customer_visit));
		mLilayAdd = (LinearLayout) findViewById(R.id.linlay_customer_invite_add);
		mLilayfootAdd = (LinearLayout) findViewById(R.id.lilay_visite_foot_add);
		mTVVisiteNumber = (TextView) findViewById(R.id.tv_visite_number);
		mTvExtraCount = (TextView) findViewById(R.id.tv_visite_extra_count);
		mTvInviteArea = (TextView) findViewById(R.id.tv_invite_area);
		mTvVisiteName = (TextView) findViewById(R.id.tv_invite_name);

	}

	@Override
	public void bindView() {
		super.bindView();
		mLilayWeek.setOnClickListener(this);
		mTvCustomerEditPath.setOnClickListener(this);
		findViewById(R.id.rl_visite_way_map).setOnClickListener(this);
		findViewById(R.id.listview_head_add).setOnClickListener(this);
		findViewById(R.id.tv_invite_history).setOnClickListener(this);
		findViewById(R.id.ll_action_bar_title_left).setOnClickListener(this);
		mLilayfootAdd.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the edit or add screens reloads the route.
		if (!TextUtils.isEmpty(district)) {
			postHttp();
		}
		// 让滚动布局获取焦点
		mLv.setFocusable(false);
		mScroll.setFocusable(true);
		mScroll.setFocusableInTouchMode(true);
		mScroll.requestFocus();
	}

	/**
	 * Receives the reply to postHttp's request and updates the panels from it.
	 */
	IUrlRequestCallBack listrequestcallback = new IUrlRequestCallBack() {
		@Override
		public void urlRequestException(VolleyError result) {
			// On a transport error everything route-related is hidden and the offline panel is
			// shown, whatever the actual connection state.
			findViewById(R.id.rl_visite_way_map).setVisibility(View.GONE);
			findViewById(R.id.rl_visite_way_map).setEnabled(false);
			mTvCustomerEditPath.setEnabled(false);
			mLilayfootAdd.setVisibility(View.GONE);
			mRlNoNetwork.setVisibility(View.VISIBLE);
			mIndicator.setVisibility(View.GONE);
			mLv.setVisibility(View.GONE);
			mLilayAdd.setVisibility(View.GONE);
			LogUtil.e(result.toString());
		}

		@Override
		public void urlRequestEnd(JSONObject result) {
			try {
				String resultCode = result.getString("result");
				mIndicator.setVisibility(View.GONE);
				// Only this exact result string, with response_data, counts as success. Any other
				// answer, or one that cannot be read, goes to netWork(), which shows the offline
				// panel only when the device has no connection.
				if (null != resultCode && resultCode.equals("us.supply.success.0") && !result.isNull("response_data")) {
					try {
						// If parsing fails, the list is emptied and control falls back to netWork,
						// which changes the panels only when offline.
						bean = gson.fromJson(result.toString(), VisiteBean.class);
					} catch (Exception e) {
						if (null != lists) {
							lists.clear();
							adapter.notifyDataSetChanged();
						}
						netWork();
						return;
					}
					// 如果线路为空,那么线路右箭头不应该显示
					if ((bean.response_data != null && bean.response_data.list.size() > 0) 
							|| (bean.response_data.statics_info != null && bean.response_data.statics_info.extra_count>=1) 
							) {
						// A placeholder count of 0/0 goes in first; the statics block below
						// overwrites it when total_count is above zero.
						findViewById(R.id.rl_visite_way_map).setVisibility(View.VISIBLE);
						findViewById(R.id.rl_visite_way_map).setEnabled(true);
						mTVVisiteNumber.setVisibility(View.VISIBLE);
						mTVVisiteNumber.setText(getString(R.string.visit_trajectory_text) + "0" + "/" + "0");
						// 如果线路不为空,那么编辑路线按钮应该可用
						mTvCustomerEditPath.setEnabled(true);
					} else {
						mTvCustomerEditPath.setEnabled(false);
						findViewById(R.id.rl_visite_way_map).setVisibility(View.GONE);
						findViewById(R.id.rl_visite_way_map).setEnabled(false);
					}
					// A district name from the server also replaces districtName, which the edit
					// screen receives.
					if (bean.response_data.district_info!=null) {
						if (!TextUtils.isEmpty(bean.response_data.district_info.username)) {
							mTvVisiteName.setText(bean.response_data.district_info.username.trim());
						}
						if (!TextUtils.isEmpty(bean.response_data.district_info.district_name)) {
							districtName = bean.response_data.district_info.district_name;
							mTvInviteArea.setText(bean.response_data.district_info.district_name.trim());
						}
					}
					
					// Example: visit_count 3 and total_count 8 give the trajectory text followed
					// by "3/8".
					if (bean.response_data.statics_info != null && bean.response_data.statics_info.total_count > 0) {
						mTVVisiteNumber.setVisibility(View.VISIBLE);
						mTVVisiteNumber.setText(getString(R.string.visit_trajectory_text) + bean.response_data.statics_info.visit_count + "/"
								+ bean.response_data.statics_info.total_count);
					}
					if (bean.response_data.statics_info != null) {
						mTvExtraCount.setVisibility(View.VISIBLE);
						// An extra_count of zero hides the label again, even though it was just
						// made visible.
						if (bean.response_data.statics_info.extra_count>0) {
							mTvExtraCount.setText(getString(R.string.additional_visit_text) + bean.response_data.statics_info.extra_count);
						} else {
							mTvExtraCount.setVisibility(View.GONE);
						}
					}


					// Appends to lists. Nothing is duplicated only because postHttp clears the list
					// before each request.
					for (int i = 0; i < bean.response_data.list.size(); i++) {
						lists.add(bean.response_data.list.get(i));
					}

					// An empty day shows the large add prompt instead of the list and hides the
					// footer add row.
					if (bean.response_data.list.size() <= 0) {
						mLv.setVisibility(View.GONE);
						mLilayAdd.setVisibility(View.VISIBLE);
						mLilayfootAdd.setVisibility(View.GONE);
					} else {
						mLv.setVisibility(View.VISIBLE);
						mLilayAdd.setVisibility(View.GONE);
						mLilayfootAdd.setVisibility(View.VISIBLE);
					}
				

					// lists is the adapter's backing list, so notifying it is enough to redraw.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					netWork();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Shows the loader, empties the list, and posts the enterprise, district and week. If
	 * RequestManager.httpRequest returns 1, the offline state is shown at once. Any other value
	 * hides the offline panel and waits for listrequestcallback.
	 */
	private void postHttp() {
		// The list is emptied at once, and the adapter is told so before any layout pass.
		mIndicator.setVisibility(View.VISIBLE);
		// The adapter is created in setData during onCreate, so it exists before onResume can
		// reach this method.
		if (null != lists) {
			lists.clear();
			adapter.notifyDataSetChanged();
		}
		VisitInfo info = new VisitInfo();
		info.manufacturer_id = Account.getInstance().getEnterpriseId();
		info.district_id = district;
		info.week = weekIndex;
		String url = ApiHelper.URL_VISIT_TERMINAL_LIST + ApiHelper.getAppend();
		if (RequestManager.httpRequest(ApiHelper.parseJson(info), url, listrequestcallback) ==1) {
			mRlNoNetwork.setVisibility(View.VISIBLE);
			mIndicator.setVisibility(View.GONE);
			findViewById(R.id.rl_visite_way_map).setVisibility(View.GONE);
			findViewById(R.id.rl_visite_way_map).setEnabled(false);
			mTvCustomerEditPath.setEnabled(false);
			mLilayfootAdd.setVisibility(View.GONE);
			mLv.setVisibility(View.GONE);
			mLilayAdd.setVisibility(View.GONE);
		}else{
			mRlNoNetwork.setVisibility(View.GONE);
		}

	}

	@Override
	public void setData() {
		super.setData();
		// The adapter wraps the same lists instance that the callback fills.
		adapter = new CustomerVisitAdapter(mContext, lists, district);
		mLv.setAdapter(adapter);
		// Uses the intent extra first, then the account's district name; a later response's
		// district_info can overwrite either one.
		String district_name = getIntent().getStringExtra("district_name");
		if (null != district_name && !"".equals(district_name)) {
			mTvInviteArea.setText(district_name);
		} else {
			if (Account.getInstance().getDistrictName() != null) {
				mTvInviteArea.setText(Account.getInstance().getDistrictName());
			}
		}
		String manager_name = getIntent().getStringExtra("manager_name");
		String userName = Account.getInstance().getName();
		if (null != manager_name && !"".equals(manager_name)) {
			mTvVisiteName.setText(manager_name);
		} else if (null != userName && !"".equals(userName)) {
			mTvVisiteName.setText(userName);
		}
		// 创建PopWindow
		invitWindow = new TypePopupWindow(this, getResources().getStringArray(R.array.terminal_invite_line), Integer.valueOf(weekIndex) - 1);
		invitWindow.setBtnConfirmText("确定");
		// 注册监听
		invitWindow.setOnSelectListener(new OnSelectListener() {
			@Override
			public void onSelect(String result, int index) {
				// Example: choosing the third entry (index 2) sets weekIndex to "3" and reloads
				// that day's route.
				weekIndex = (index + 1) + "";
				mTvWeek.setText(result);
				isWeekSet();
				postHttp();
			}
		});

	}

	// 判断邀约线路里星期是否为空
	private boolean isWeekSet() {
		// Returns true and enables the weekday row whenever weekIndex is non-null, which every
		// assignment in this class ensures.
		boolean isSet = false;
		mLilayWeek.setEnabled(false);
		if (null != weekIndex) {
			mLilayWeek.setEnabled(true);
			isSet = true;
		} else {
			isSet = false;
		}
		return isSet;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_action_bar_title_left:// 返回
			finish();
			break;
		case R.id.tv_invite_history:// 拜访报告--历史拜访报告
			// The history screen opens only when a district id is known.
			if (district != null) {
				MobclickAgent.onEvent(mContext, "HisVisRep");
				intent = new Intent(mContext, IviteHIstoryWebAty.class);
				intent.putExtra("district_id", district);
				startActivity(intent);
			}
			break;
		case R.id.lilay_visite_week:// 勾选一周中的某天
			showPopWindow(invitWindow);
			break;

		case R.id.tv_customer_edit_path:// 编辑拜访客户
			MobclickAgent.onEvent(mContext, "LineEdit");
			intent = new Intent(mContext, EditInviteLineAty.class);
			intent.putExtra("week", weekIndex);
			intent.putExtra("district_id", district);//区域
			intent.putExtra("district_name", districtName);
			startActivity(intent);
			break;
		case R.id.rl_visite_way_map:// 查看客户轨迹
			if (district != null) {
				MobclickAgent.onEvent(mContext, "VisitTra");
				// Counts of zero still open the map; only a missing response_data or statics_info
				// block stops it.
				if (bean.response_data != null &&
					bean.response_data.statics_info != null &&
					bean.response_data.statics_info.visit_count >= 0 &&
					bean.response_data.statics_info.total_count >= 0) {
					
					intent = new Intent(mContext, WayMapAty.class);
					intent.putExtra("week", weekIndex);
					intent.putExtra("district_id", district);
					intent.putExtra("visit_count", bean.response_data.statics_info.visit_count);
					intent.putExtra("total_count", bean.response_data.statics_info.total_count);
					startActivity(intent);
				}
			}
			break;
		case R.id.lilay_visite_foot_add:// 添加路线
			intent = new Intent(mContext, VisitListSelectorAty.class);
			intent.putExtra("district_id", district);
			intent.putExtra("week", weekIndex);
			startActivity(intent);
			break;
		case R.id.rl_no_network:// 没网络
			// Retry: refresh the offline panel from connectivity, then request again.
			netWork();
			postHttp();
			break;
		// Same action as the footer add row: both open the selector for this district and day.
		case R.id.listview_head_add:
			intent = new Intent(mContext, VisitListSelectorAty.class);
			intent.putExtra("district_id", district);
			intent.putExtra("week", weekIndex);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * popupwindow弹出
	 * 
	 * @param pop
	 */
	public void showPopWindow(final PopupWindow pop) {
		// Ignores a null popup or one already showing, so repeated taps do not open it twice.
		if (pop == null || pop.isShowing()) {
			return;
		}
		// Anchored to the weekday row, at the bottom of the window.
		pop.showAtLocation(mLilayWeek, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * 隐藏popupwindow
	 */
	public void dismissPopWindow(PopupWindow pop) {
		// Does nothing for a null popup or one that is not showing.
		if (pop == null || !pop.isShowing()) {
			return;
		}
		pop.dismiss();
	}

}
