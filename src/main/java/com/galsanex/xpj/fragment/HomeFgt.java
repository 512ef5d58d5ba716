/*
 * Home tab fragment that shows a per-district sales list, a date header taken from the server
 * clock, visit-rate statistics and four shortcut buttons whose labels and targets depend on the
 * account role. onResume and the SystemUpgradeOK event both start the same three independent
 * requests: the sales list, the server time and the visit statistics. The sales response is
 * flattened into one mixed list of Title rows (type 0) and Order rows (type 1) that is handed to
 * the adapter. While the adapter is empty, a Handler message shows a loading indicator after a
 * short delay; a response cancels it, and a failure shows a reload bar instead. The click handlers
 * choose a screen from the role and from how many districts the stored login response holds.
 */
package com.galsanex.xpj.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;
import com.galsanex.xpj.R;
import com.galsanex.xpj.activities.AddTerminalAty;
import com.galsanex.xpj.activities.CommonalityWebAty;
import com.galsanex.xpj.activities.CustomerVisitAty;
import com.galsanex.xpj.activities.DistrictListWebAty;
import com.galsanex.xpj.activities.DistrictStatisticsWebAty;
import com.galsanex.xpj.activities.OrderListWebAty;
import com.galsanex.xpj.activities.SalesDistrictManagementAty;
import com.galsanex.xpj.base.BaseFragment;
import com.galsanex.xpj.base.SystemUpgradeOK;
import com.galsanex.xpj.bean.LoginResponse;
import com.galsanex.xpj.bean.VisitInfo;
import com.galsanex.xpj.been.request.RequestData;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.serviceBean.VisiteBean;
import com.galsanex.xpj.tools.DateUtil;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.PreferencesUtils;
import com.galsanex.xpj.tools.volley.RequestManager;
import com.galsanex.xpj.view.BouncyListView;
import com.galsanex.xpj.view.DotLoadingIndicator;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFgt extends BaseFragment {
	private static final String TAG = "XiangPiJing.HomeFgt";
	private View mRootView;
	private Context mContext;

	/**
	 * Holds the mixed Title/Order rows built by explainData; showListReloadView and
	 * showListLoadingView empty it.
	 */
	private OrdersAdapter adapter;
	private BouncyListView listView;

	/**
	 * Last parsed visit-statistics response; each successful statistics request overwrites it.
	 */
	private VisiteBean mVisite;

	/**
	 * 区域管理、下单
	 */
	private ImageView mManageImage;
	private TextView mManageLabel;
	/**
	 * 销售员管理、添加新商铺
	 */
	private ImageView mPostmanManageImage;
	private TextView mPostmanManageLabel;
	private Button mManageStatistics;
	/**
	 * 订单
	 */
	private LinearLayout mOrdersList;
	/**
	 * 区域管理、下单
	 */
	private LinearLayout mDistrictManageOrPlaceOrder;
	/**
	 * 销售员管理、添加新商铺
	 */
	private LinearLayout mSalemanManageOrAddNewTerminal;
	
	/**
	 * Shows the week and month visit rates as one line of text, built in getHomeStatistics.
	 */
	private TextView mWeekMonthNumber;
	private TextView mDay;
	private TextView mDate;
	
	
	/**
	 * Reload bar shown by showListReloadView; clicking it runs loadData, which hides it again
	 * before requesting.
	 */
	private RelativeLayout mDataReload;
	private View.OnClickListener mReloadClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			loadData();
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so onEventMainThread receives
		// SystemUpgradeOK for the fragment's whole lifetime, even while its view is gone.
		EventBus.getDefault().register(this);
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// The root view is inflated and wired only once and reused on later calls; initView is not
		// run again, so listeners and the header stay in place.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_home, null);
			initView(mRootView);
			bindView();
		}
		// A reused root may still be attached to the previous container, and returning a view that
		// already has a parent makes adding it fail, so it is detached first.
		ViewGroup p = (ViewGroup) mRootView.getParent();
		if (p != null) {
			p.removeView(mRootView);
		}
		return mRootView;

	}

	@Override
	public void initView(View v) {
		super.initView(v);
		// The header is added before setAdapter, which older ListView versions require; all
		// controls below live in the header so they scroll with the list.
		adapter = new OrdersAdapter(getActivity());
		listView = (BouncyListView) v
				.findViewById(R.id.first_page_manager_order_list);

		View head = LayoutInflater.from(getActivity()).inflate(
				R.layout.first_page_manager_head, null);
		listView.addHeaderView(head);
		listView.setAdapter(adapter);

		mManageImage = (ImageView) head
				.findViewById(R.id.first_page_manager_head_manage_district_manage_image);
		mManageLabel = (TextView) head
				.findViewById(R.id.first_page_manager_head_manage_district_manage_label);

		mPostmanManageImage = (ImageView) head
				.findViewById(R.id.first_page_manager_head_manage_post_man_manage_image);
		mPostmanManageLabel = (TextView) head
				.findViewById(R.id.first_page_manager_head_manage_post_man_manage_label);

		mManageStatistics = (Button) head
				.findViewById(R.id.first_page_salesman_head_manage_statistics);
		mManageStatistics.setOnClickListener(mManageStatisticsClick);

		mOrdersList = (LinearLayout) head
				.findViewById(R.id.first_page_manager_head_manage_order);
		mOrdersList.setOnClickListener(mOrderClick);

		mDistrictManageOrPlaceOrder = (LinearLayout) head
				.findViewById(R.id.first_page_manager_head_manage_district_manage);
		mDistrictManageOrPlaceOrder
				.setOnClickListener(mDistrictManageOrPlaceOrderClick);

		mSalemanManageOrAddNewTerminal = (LinearLayout) head
				.findViewById(R.id.first_page_manager_head_manage_post_man_manage);
		mSalemanManageOrAddNewTerminal
				.setOnClickListener(mPostManageOrAddNewTerminalClick);

		mWeekMonthNumber = (TextView) head.findViewById(R.id.tv_week_month);
		mDay = (TextView) head.findViewById(R.id.date_day);	
		mDate = (TextView) head.findViewById(R.id.date_month_week_1);
		// This field is declared further down with the loading-message constants.
		mListLoadingIndicator = (DotLoadingIndicator) head.findViewById(R.id.sales_list_loading_indicator);	
		
		mDataReload = (RelativeLayout) head.findViewById(R.id.reload);
		mDataReload.setOnClickListener(mReloadClick );
		// 根据角色切换布局
		String role = Account.getInstance().getUserRole();
		roleSwitch(role);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The three requests run asynchronously and do not depend on each other, so their
		// callbacks may arrive in any order.
		loadData();
		getServiceTime();
		getHomeStatistics();
	}
	
	private void loadData(){
		// Hidden before each request; the failure paths call showListReloadView to show it again.
		mDataReload.setVisibility(View.GONE);
		getSalesList();
	}
	
	/**
	 * Formats the epoch millis with the device's default locale and time zone: the day label gets
	 * a two-digit day of month, and the date label gets the year, the two-digit month and the full
	 * weekday name.
	 */
	private void updateDateTime(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("dd");
		Date date = new Date(time);
		String dataTime = formatter.format(date);
		mDay.setText(dataTime);
		
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy/MM EEEE");
		String dataTime1 = formatter1.format(date);
		mDate.setText(dataTime1);
	}
	
	/**
	 * Uses the device clock only when the request fails or the reply has no "result"; a reply with
	 * another result code, or with an empty server_time, leaves the date labels unchanged.
	 */
	public void getServiceTime(){
		String url = ApiHelper.URL_QUERY_SERVER_TIME + ApiHelper.getAppend();
		// The server-time request sends only the base RequestData fields.
		RequestData request = new  RequestData();
		JSONObject requestValue = ApiHelper.parseJson(request);
		RequestManager.httpRequest(requestValue, url, new IUrlRequestCallBack() {
			
			@Override
			public void urlRequestException(VolleyError result) {
				long time = System.currentTimeMillis();
				updateDateTime(time);
			}
			
			@Override
			public void urlRequestEnd(JSONObject result) {
				
				if (result != null && result.has("result")) {
					try {
						String isResult = result.getString("result");
						if (isResult != null
								&& isResult.equals("us.supply.success.0")) {
							JSONObject response_data = result
									.optJSONObject("response_data");
							if (response_data != null) {
								String server_time = response_data.optString("server_time");
								if (!TextUtils.isEmpty(server_time)) {
									long time = DateUtil.convertToTimeStamp(server_time);
									// The server time is also cached under "server_time" for other
									// code that reads preferences.
									PreferencesUtils.putLong(getActivity(), "server_time", time);
									updateDateTime(time);
								}
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					long time = System.currentTimeMillis();
					updateDateTime(time);
				}
				
			}
		});
	}
	
	/**
	 * Does nothing without an enterprise id; request errors are ignored, so the labels keep their
	 * previous text.
	 */
	public void getHomeStatistics(){
		if (Account.getInstance().getEnterpriseId() != null) {
			Gson gson = new Gson();
			VisitInfo info = new VisitInfo();
			info.manufacturer_id = Account.getInstance().getEnterpriseId();
			String url = ApiHelper.URL_VISIT_HOME_STATISTICS + ApiHelper.getAppend();
			RequestManager.httpRequest(ApiHelper.parseJson(info), url,
					new IUrlRequestCallBack() {
						
						@Override
						public void urlRequestException(VolleyError result) {
							
						}
						
						@Override
						public void urlRequestEnd(JSONObject result) {
							LogUtil.d(result.toString()); 
							try {
								String isResult = result.getString("result");
								if (isResult != null
										&& isResult.equals("us.supply.success.0")) {
									// The whole reply, not just response_data, is mapped onto
									// VisiteBean.
									mVisite = gson.fromJson(result.toString(),
											VisiteBean.class);
									if (mVisite.response_data != null) {
										// Rates default to "0%" when the week or month block or
										// its rate is missing.
										String weekRate = "0%";
										String monthRate = "0%";
										if (mVisite.response_data.week != null
												&& mVisite.response_data.week.rate != null) {
										   weekRate = mVisite.response_data.week.rate;
										}
										if (mVisite.response_data.month != null
												&& mVisite.response_data.month.rate != null) {
										   monthRate = mVisite.response_data.month.rate;
										}
										mWeekMonthNumber.setText("本周拜访率"
												+ weekRate + " 本月拜访率 "
												+ monthRate);
										// Only a salesman gets the route counter; a manager keeps
										// the "拜访统计" label set by roleSwitch. Example: visit_count
										// 3 and total_count 8 give "今日拜访路线3/8", and any count of 0
										// or less shows as "0".
										if (Account.getInstance()
												.getUserRole().equals("salesman")) {
											String dayVisited = "0";
											String dayVisitTotal = "0";
											if (mVisite.response_data.day != null) {
												if (mVisite.response_data.day.visit_count>0) {
												   dayVisited = Integer.toString(mVisite.response_data.day.visit_count);
												}
												if (mVisite.response_data.day.total_count>0) {
													dayVisitTotal = Integer.toString(mVisite.response_data.day.total_count);
												}	
									    	}
											mManageStatistics.setText("今日拜访路线"
													+ dayVisited + "/"
													+ dayVisitTotal);

										}
									}
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}

						}
					});

		}
	}
	
	@Override
	public void bindView() {
		super.bindView();
	}

	/**
	 * Only "manager" and "salesman" change the header; for any other role the labels and icons
	 * keep their layout defaults.
	 */
	private void roleSwitch(String role) {
		if (role.equals("manager")) {
			mManageImage.setBackgroundResource(R.drawable.icon_index_area_selector);
			mManageLabel.setText("片区管理");

			mPostmanManageImage.setBackgroundResource(R.drawable.icon_home_distributor_selector);
			mPostmanManageLabel.setText("分销商");
			mManageStatistics.setText("拜访统计");
		} else if (role.equals("salesman")) {
			mManageImage.setBackgroundResource(R.drawable.icon_index_place_order_selector);
			mManageLabel.setText("下单");

			mPostmanManageImage.setBackgroundResource(R.drawable.icon_index_add_shop_selector);
			mPostmanManageLabel.setText("添加店铺");
			mManageStatistics.setText("今日拜访路线0/0");
		}

	}

	/**
	 * 订单按钮的回调
	 */
	View.OnClickListener mOrderClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				// Logs the analytics event, then opens the web order list with event_type
				// ORDER_LIST.
				MobclickAgent.onEvent(mContext, "AreaMan");

			Intent intent = new Intent(HomeFgt.this.mContext, OrderListWebAty.class);
			// 设置事件类型
			intent.putExtra("event_type", "ORDER_LIST");
			startActivity(intent);
		}
	};

	/**
	 * 区域管理(经理)或者下单的回调
	 */
	View.OnClickListener mDistrictManageOrPlaceOrderClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The parameter map is sent only with the salesman's "Order" event.
			Map<String, String> map = new HashMap<String, String>();
			map.put("Order", "Order1");

			String role = Account.getInstance().getUserRole();
			if (role.equals("manager")) {
				MobclickAgent.onEvent(mContext, "AreaMan");
			} else if (role.equals("salesman")) {
				
				MobclickAgent.onEvent(mContext, "Order",map);
			}

			// Branches are checked in order: a salesman with exactly one district opens
			// SalesDistrictManagementAty; any role with more than one district opens the district
			// list; a manager with zero, one or no district array also opens it. A salesman with
			// no districts gets no screen.
			LoginResponse loginResponse = Account.getInstance().getLoginResponse();
			if(Account.getInstance().getUserRole().equals("salesman") &&  loginResponse != null && loginResponse.response_data != null 
					&& loginResponse.response_data.districts != null && loginResponse.response_data.districts.length == 1){
				Intent salesIntent = new Intent(getActivity(),
						SalesDistrictManagementAty.class);

				startActivity(salesIntent);
			} else if ((loginResponse != null && loginResponse.response_data != null && loginResponse.response_data.districts != null && loginResponse.response_data.districts.length>1) ) {				
				Intent districtManage = new Intent(HomeFgt.this.mContext,
						DistrictListWebAty.class);
				districtManage.putExtra("event_type",
						"DISTRICT_LIST");
				startActivity(districtManage);

			} else if ((Account.getInstance().getUserRole().equals("manager"))) {
				Intent districtManage = new Intent(HomeFgt.this.mContext,
						DistrictListWebAty.class);
				districtManage.putExtra("event_type",
						"DISTRICT_LIST");
				startActivity(districtManage);
			}

		}
	};

	/**
	 * 添加新商铺的回调
	 */
	View.OnClickListener mPostManageOrAddNewTerminalClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String role = Account.getInstance().getUserRole();
			// A manager opens the web distributor list with event_type POSTMAN_LIST.
			if (role.equals("manager")) {
				MobclickAgent.onEvent(mContext, "Distributor");

				Intent distributorManage = new Intent(HomeFgt.this.mContext,
						CommonalityWebAty.class);
				distributorManage.putExtra("event_type",
						"POSTMAN_LIST");
				startActivity(distributorManage);
			} else if (role.equals("salesman")) {
				LoginResponse loginResponse = Account.getInstance().getLoginResponse();
				String dType = loginResponse != null && loginResponse.response_data != null && loginResponse.response_data.district_list != null
						&& loginResponse.response_data.district_list.length > 0 ? loginResponse.response_data.district_list[0].district_type : null;
				// A salesman can only add a shop when the first district's type is "terminal" and
				// it has an id. Otherwise, as with no district at all, the click does nothing.
				if("terminal".equals(dType)){
					// Reading the chain again needs no null checks because dType being "terminal"
					// proves each link was non-null.
					String district_id = Account.getInstance().getLoginResponse().response_data.district_list[0].district_id;
					LogUtil.v(district_id+"<-----");
					if (district_id != null) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("AddTer", "AddTer1");
						MobclickAgent.onEvent(mContext, "AddTer",map);
						Intent addNewTerminal = new Intent(HomeFgt.this.mContext,
								AddTerminalAty.class);
						addNewTerminal.putExtra("district_id",district_id);
						getActivity().startActivity(addNewTerminal);
					}
				}				
			}
		}
	};

	/**
	 * 销售次拜访的回调
	 */
	View.OnClickListener mManageStatisticsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Uses the same branch order as the district handler. A salesman with one district
			// opens the customer-visit screen with the district id and name that Account keeps;
			// more than one district, or a manager, opens the web statistics page.
			LoginResponse loginResponse = Account.getInstance().getLoginResponse();
			if(Account.getInstance().getUserRole().equals("salesman") &&  loginResponse != null && loginResponse.response_data != null 
					&& loginResponse.response_data.districts != null && loginResponse.response_data.districts.length == 1){
				Map<String, String> map = new HashMap<String, String>();
                map.put("TdVisitSta", "TdVisitSta1");
                MobclickAgent.onEvent(mContext, "TdVisitSta",map);
				Intent districtVisitStatistics = new Intent(
						HomeFgt.this.mContext, CustomerVisitAty.class);
				districtVisitStatistics.putExtra("district_id", Account
						.getInstance().getDistrict());
				districtVisitStatistics.putExtra("district_name", Account
						.getInstance().getDistrictName());
				startActivity(districtVisitStatistics);
			} else if (loginResponse != null
					&& loginResponse.response_data != null
					&& loginResponse.response_data.districts != null
					&& loginResponse.response_data.districts.length > 1) {
				Map<String, String> map = new HashMap<String, String>();
                map.put("VisitSta", "VisitSta1");
                MobclickAgent.onEvent(mContext, "VisitSta",map);
				Intent districtStatistics = new Intent(HomeFgt.this.mContext,
						DistrictStatisticsWebAty.class);
				districtStatistics.putExtra("event_type",
						"DISTRICT_STATISTICS");
				startActivity(districtStatistics);

			} else if (Account.getInstance().getUserRole().equals("manager")) {
				Map<String, String> map = new HashMap<String, String>();
                map.put("VisitSta", "VisitSta1");
                MobclickAgent.onEvent(mContext, "VisitSta",map);
				Intent districtStatistics = new Intent(HomeFgt.this.mContext,
						DistrictStatisticsWebAty.class);
				districtStatistics.putExtra("event_type",
						"DISTRICT_STATISTICS");
				startActivity(districtStatistics);
			}
		}
	};

	View.OnClickListener mTitleClick = new View.OnClickListener() {
		private String role = "manager";

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Starts the intent in a new task and plays the push-up transition on the host activity.
	 */
	private void startActivityAndExit(Intent intent) {
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_up_in,
				R.anim.push_up_out);
	}

	/**
	 * Adds the enterprise id and type to the base request fields that ApiHelper.parseJson turns
	 * into the sales-list request body.
	 */
	class ListRequest extends RequestData {
		public String enterprise_id;
		public String enterprise_type;
	}

	/**
	 * A return value of 1 from httpRequest is treated as immediate failure and shows the reload
	 * bar. Otherwise the loading indicator is scheduled only when the list is empty, so rows
	 * already shown stay visible during a refresh.
	 */
	public void getSalesList() {

		ListRequest request = new ListRequest();
		request.enterprise_id = Account.getInstance().getEnterpriseId();
		request.enterprise_type = Account.getInstance().getEnterpriseType();
		
		String url = ApiHelper.URL_GET_HOME_PAGE_MANUFACTURE + ApiHelper.getAppend();

		int result = RequestManager.httpRequest(ApiHelper.parseJson(request), url,
				new IUrlRequestCallBack() {

					@Override
					public void urlRequestEnd(JSONObject result) {
						// Cancels the pending indicator message; a reply within the 10 ms delay
						// means the indicator never appears.
						dismissListLoadingView();
						explainData(result);
					}
					
					@Override
					public void urlRequestException(VolleyError result) {
						showListReloadView();
					}
				});
		if (result==1) {
			showListReloadView();
		}else {
			if(adapter.getCount()<=0){
				mHandler.sendEmptyMessageDelayed(MESSAGE_LIST_LOADING_INDICATOR_DELAY_SHOW, TIME_LIST_LOADING_INDICATOR_DELAY_SHOW);
			}
		}
	}
	
	/**
	 * Builds one row per district followed by one row per product. Example: districts with 2 and 1
	 * goods give five rows, Title, Order, Order, Title, Order. Null districts and goods are
	 * skipped, and goods without sales keep null sales fields.
	 */
	private void explainData(JSONObject result){
		if(result != null && result.has("result") ){
			try {
				String isResult = result.getString("result");

				if (isResult != null &&
						isResult.equals("us.supply.success.0")) {
					JSONObject response_data = result.optJSONObject("response_data");
					if (response_data != null) {
						ListRespone data = null;
						Gson gson = new Gson();
						try {
							data = gson.fromJson(response_data.toString(), ListRespone.class);
						} catch (JsonSyntaxException e) {
						}
						if (data != null && data.list != null && data.list.length > 0) {
							ArrayList<Object> tempList = new ArrayList<Object>();
							for (int i = 0; i < data.list.length; i++) {
								List list = data.list[i];
								if (list != null) {
									Title title = new Title();
									title.type = 0;
									title.district_id = list.district_id;
									title.district_name = list.district_name;
									title.district_type = list.district_type;
									title.manager_name = list.manager_name;
									title.manager_uid = list.manager_uid;
									title.sale_date = list.sale_date;
									tempList.add(title);

									if (list.goods_list != null && list.goods_list.length > 0) {
										for (int j = 0; j < list.goods_list.length; j++) {
											Goods goods = list.goods_list[j];
											if (goods != null) {
												Order order = new Order();
												order.type = 1;
												order.goods_id = goods.goods_id;
												order.goods_name = goods.goods_name;
												order.unit_size = goods.unit_size;
												Sales sales = goods.sales;
												if (sales != null) {
													order.sale_total = sales.sale_total;
													order.target = sales.target;
													order.achieving_rate = sales.achieving_rate;
													order.sale_volume = sales.sale_volume;
													order.goods_gift_total = sales.goods_gift_total;
													order.goods_fee_total = sales.goods_fee_total;
													order.sale_spec = sales.sale_spec;
												}

												tempList.add(order);
											}
										}

									}
								}
							}
							// A successful reply with no rows leaves whatever the adapter already
							// shows.
							if (tempList.size()>0) {
								adapter.setDataChange(tempList);
							}						
						}
					}
				}else {
					// Only a non-success result code shows the reload bar; a reply without
					// "result" changes nothing.
					showListReloadView();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	

	/**
	 * Row discriminator for the adapter: explainData sets 0 for Title rows and 1 for Order rows.
	 */
	class Comon {
		public int type = 0;
	}

	class Title extends Comon {
		public String district_id;
		public String district_name;
		public String district_type;
		public String manager_name;
		public String manager_uid;
		public String sale_date;
	}

	class Order extends Comon {
		public String goods_id;
		public String goods_name;
		public String unit_size;
		public String sale_spec;
		public String sale_volume;
		public String sale_total;
		public String target;
		public String achieving_rate;
		public String goods_gift_total;
		public String goods_fee_total;
	}

	/**
	 * Mirrors the response_data object; Gson fills the fields by matching JSON keys to field
	 * names.
	 */
	class ListRespone {
		public String enterprise_id;
		public String enterprise_type;
		public String enterprise_name;
		public List[] list;
	}

	/**
	 * Within this fragment the name List means this district entry class, not java.util.List.
	 */
	class List {
		public String district_id;
		public String manager_uid;
		public String manager_name;
		public String district_name;
		public String district_type;
		public String sale_date;
		public Goods[] goods_list;
	}

	class Goods {
		public String goods_id;
		public String goods_name;
		public String unit_size;
		public Sales sales;
	}

	class Sales {
		public String sale_spec;
		public String sale_volume;
		public String sale_total;
		public String target;
		public String goods_fee_total;
		public String goods_gift_total;
		public String achieving_rate;
	}
	
	/**
	 * EventBus calls this on the main thread, so the views can be touched; it reruns the same
	 * refresh as onResume.
	 */
	public void onEventMainThread(SystemUpgradeOK event) {
		loadData();
		getServiceTime();
		getHomeStatistics();
	}
	
	private DotLoadingIndicator mListLoadingIndicator;
	private static final int MESSAGE_LIST_LOADING_INDICATOR_DELAY_SHOW = 0x1;
	/**
	 * Delay in milliseconds before the loading indicator appears for an empty list.
	 */
	private static final int TIME_LIST_LOADING_INDICATOR_DELAY_SHOW = 10;

	/**
	 * Created on the thread that builds the fragment, so messages are handled on that thread's
	 * looper, where the views live.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_LIST_LOADING_INDICATOR_DELAY_SHOW:
				showListLoadingView();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Clears the rows, cancels any pending indicator message so it cannot show after the failure,
	 * and swaps the indicator for the reload bar.
	 */
	private void showListReloadView() {
		ArrayList<Object> tempList = new ArrayList<Object>();
		adapter.setDataChange(tempList);
		if (mHandler.hasMessages(MESSAGE_LIST_LOADING_INDICATOR_DELAY_SHOW)) {
			mHandler.removeMessages(MESSAGE_LIST_LOADING_INDICATOR_DELAY_SHOW);
		}
		mListLoadingIndicator.setVisibility(View.GONE);
		mDataReload.setVisibility(View.VISIBLE);
	}
		
	/**
	 * Reached only through the delayed message, so it runs only when the list was empty when the
	 * request started.
	 */
	private void showListLoadingView() {
		ArrayList<Object> tempList = new ArrayList<Object>();
		adapter.setDataChange(tempList);
		mListLoadingIndicator.setVisibility(View.VISIBLE);
		mDataReload.setVisibility(View.GONE);
	}
	
	/**
	 * Leaves the reload bar alone; explainData decides whether it is shown.
	 */
	private void dismissListLoadingView() {
		if (mHandler.hasMessages(MESSAGE_LIST_LOADING_INDICATOR_DELAY_SHOW)) {
			mHandler.removeMessages(MESSAGE_LIST_LOADING_INDICATOR_DELAY_SHOW);
		}
		mListLoadingIndicator.setVisibility(View.GONE);
	}
}
