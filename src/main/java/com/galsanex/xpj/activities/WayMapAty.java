/*
 * Shows one district's visit track for a given week on a Baidu map. onCreate reads the week,
 * district and visit counts from the intent, builds the views, sends the track request and binds
 * the listeners. The list callback parses the answer, and addInfosOverlay puts a marker on each
 * located item and a polyline through the visited ones. Tapping a marker stores it in mMarker and
 * requests that terminal's details; that callback stores beanDetails and posts message 1, and the
 * handler then shows a popup filled by ViewHolder above mMarker. Tapping the popup opens the
 * terminal detail screen, and tapping the map hides it.
 */
package com.galsanex.xpj.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.bean.DistrictInfo;
import com.galsanex.xpj.bean.VisitInfo;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.serviceBean.AddressItem;
import com.galsanex.xpj.serviceBean.ListItem;
import com.galsanex.xpj.serviceBean.PositionBean;
import com.galsanex.xpj.serviceBean.ReturnBean;
import com.galsanex.xpj.serviceBean.TerminalInfo;
import com.galsanex.xpj.serviceBean.VisiteBean;
import com.galsanex.xpj.tools.DateUtil;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WayMapAty extends BaseActivity implements View.OnClickListener {

	private LocationClient mLocationClient;

	private BaiduMap mBaiduMap;
	private MapView mMapView;

	private TextView mTvBack;

	/**
	 * The marker tapped last. The handler places every details popup at this marker's position, so
	 * an answer to an earlier tap still appears at the latest marker.
	 */
	private Marker mMarker;
	private InfoWindow mInfoWindow;

	private Context mContext;

	/**
	 * week is sent unchanged in both requests and is also used as an index into week_list for the
	 * title.
	 */
	private String week, district_id;
	private int visit_count;
	private int total_count;

	private RelativeLayout mRelayMapTitle;
	private TextView mTvTitle, mTvNumber;

	// 提交数据接收返回数据
	private ReturnBean bean;
	/**
	 * Read by overlayOptions, which draws a line only once this list holds two or more points.
	 */
	List<LatLng> routePoints = new ArrayList<LatLng>();

	// 网络访问信息列表回调
	IUrlRequestCallBack listrequestcallback = new IUrlRequestCallBack() {

		@Override
		public void urlRequestException(VolleyError result) {
			LogUtil.e(result.toString());
		}

		@Override
		public void urlRequestEnd(JSONObject response) {
			LogUtil.v("列表---》", response.toString());
			try {
				String resultCode = response.getString("result");
				// 是否成功
				if (resultCode != null && resultCode.equals("us.supply.success.0")) {
					// 用gson转换类，到实体类列表里
					Gson gson = new Gson();
					// The whole response is parsed, and response_data.list holds the items drawn
					// on the map.
					bean = gson.fromJson(response.toString(), VisiteBean.class);
					// An empty or missing list leaves the map as it is, with no markers and no
					// recentering; an answer after onDestroy finds no map and is dropped.
					if (bean.response_data != null && bean.response_data.list != null
							&& bean.response_data.list.size() >= 1 && mBaiduMap != null) {
						addInfosOverlay(bean.response_data.list);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shared by the details callback, the handler and the popup's click listener. Each new details
	 * answer replaces it, and the click listener reads it only at click time.
	 */
	private ReturnBean beanDetails;
	// 网络访问信息详情回调
	private IUrlRequestCallBack listrequestcallbackDetails = new IUrlRequestCallBack() {

		@Override
		public void urlRequestException(VolleyError result) {
			LogUtil.e(result.toString());
		}

		@Override
		public void urlRequestEnd(JSONObject response) {
			LogUtil.v("详情---》", response.toString());
			try {
				String resultCode = response.getString("result");
				// 是否成功
				if (resultCode != null && resultCode.equals("us.supply.success.0")) {
					// 用gson转换类，到实体类列表里
					Gson gson = new Gson();
					beanDetails = gson.fromJson(response.toString(), VisiteBean.class);
					// Drawing is left to the handler's case 1, which reads beanDetails and mMarker
					// and skips the work once the map is gone.
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_way_map);
		setTranslucentStatusId();
		mContext = this;
		week = getIntent().getStringExtra("week");
		district_id = getIntent().getStringExtra("district_id");
		// Both counts default to 0, so missing extras show "0/0" in the title.
		visit_count = getIntent().getIntExtra("visit_count", 0);
		total_count = getIntent().getIntExtra("total_count", 0);
		// initView must run before the request, because the list callback draws on mBaiduMap.
		initView();
		postHttp();
		bindView();
	}

	@Override
	public void initView() {
		super.initView();
		mMapView = (MapView) findViewById(R.id.mv_bmapView);
		mBaiduMap = mMapView.getMap();
		mRelayMapTitle = (RelativeLayout) findViewById(R.id.relay_map_title);
		// An alpha of 100 out of 255 makes the title bar background partly transparent.
		mRelayMapTitle.getBackground().setAlpha(100);
		mTvTitle = (TextView) findViewById(R.id.tv_way_map_title_content);
		String[] week_list = getResources().getStringArray(R.array.week_list);
		if (!TextUtils.isEmpty(week)) {
			// Values outside 0..7 leave the title unchanged, and an index past the end of
			// week_list is swallowed by the empty catch.
			int weekId = Integer.valueOf(week);
			if (weekId >= 0 && weekId <= 7) {
				try {
					mTvTitle.setText(week_list[Integer.valueOf(week)]);

				} catch (Exception e) {
				}
			}

		}

		mTvBack = (TextView) findViewById(R.id.tv_way_map_title_back);
		mTvNumber = (TextView) findViewById(R.id.tv_way_map_title_number);
		// For example, visit_count 3 and total_count 10 show "3/10".
		mTvNumber.setText(visit_count + "/" + total_count);
	}

	// 发送数据
	private void postHttp() {
		// With no district or enterprise id no request is sent, so the map stays empty.
		if (district_id != null && Account.getInstance().getEnterpriseId() != null) {
			VisitInfo info = new VisitInfo();
			info.manufacturer_id = Account.getInstance().getEnterpriseId();
			info.district_id = district_id;
			info.week = week;
			info.date = DateUtil.getDate();
			String url = ApiHelper.URL_VISIT_TRACK + ApiHelper.getAppend();

			try {
				RequestManager.httpRequest(ApiHelper.parseJson(info), url, listrequestcallback);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Builds the same request as postHttp plus terminal_id and sends it to the details URL. Its
	 * answer goes to listrequestcallbackDetails.
	 */
	private void postHttpDetails(String terminal_id) {
		if (terminal_id != null && district_id != null && Account.getInstance().getEnterpriseId() != null) {
			VisitInfo info = new VisitInfo();
			info.manufacturer_id = Account.getInstance().getEnterpriseId();
			info.district_id = district_id;
			info.terminal_id = terminal_id;
			info.week = week;
			info.date = DateUtil.getDate();
			String url = ApiHelper.URL_VISIT_TERMINAL_DETAILS
					+ ApiHelper.getAppend();
			RequestManager.httpRequest(ApiHelper.parseJson(info), url, listrequestcallbackDetails);
		}

	}

	/**
	 * 添加自定义布局信息窗口
	 */
	public void addInfosOverlay(List<ListItem> infos) {
		// 先清除所有的覆盖物
		mBaiduMap.clear();

		// The zoom is set to a fixed level 14 before the markers are added, then the map is
		// centered further down.
		MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(zoomUpdate);
		// Holds the last coordinates that parsed. An item marked "0.000000" does not overwrite it,
		// so it keeps the previous item's point.
		LatLng latLng = null;

		for (ListItem info : infos) {
			PositionBean position = info.position;
			if (position != null) {
				BitmapDescriptor markerIcon;
				// Only "no" gets the not-visited icon; any other value, null included, gets the
				// visited icon.
				if (info.is_visit != null && "no".equals(info.is_visit)) {
					// 获得自定义的marker
					markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_visite_no);
				} else {
					markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_visite_yes);
				}

				try {
					// An item with an empty coordinate is skipped. A coordinate that fails to
					// parse throws into the empty catch, so that item gets no marker.
					if (!TextUtils.isEmpty(position.latitude) && !TextUtils.isEmpty(position.longitude)) {

						// Only the exact text "0.000000" counts as no location; text such as "0"
						// or "0.0" still makes a point.
						if (!position.latitude.equals("0.000000") && !position.longitude.equals("0.000000")) {
							latLng = new LatLng(Double.valueOf(position.latitude), Double.valueOf(position.longitude));
						}

						// Only visited items with real coordinates join the route, in list order.
						// routePoints is a field, so points accumulate across calls.
						if (info.is_visit.equals("yes") && !info.position.latitude.equals("0.000000")
								&& !info.position.longitude.equals("0.000000")) {
							routePoints.add(latLng);
						}

						if (!position.latitude.equals("0.000000") && !position.longitude.equals("0.000000")) {
							// 设置自定义覆盖物
							OverlayOptions overlayOptions = new MarkerOptions().position(latLng).icon(markerIcon)
									.zIndex(5);
							// zIndex 5 sets how markers stack against other overlays on the map.
							Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
							Bundle bundle = new Bundle();
							// The ListItem travels with the marker, so the click listener can read
							// its terminal_id back.
							bundle.putSerializable("info", info);
							marker.setExtraInfo(bundle);
						}
					}
				} catch (Exception e) {
				}

			}

		}

		// Centers on the last item that had real coordinates; without any, the map is not moved.
		if (latLng != null) {
			MapStatusUpdate centerUpdate = MapStatusUpdateFactory.newLatLng(latLng);
			mBaiduMap.setMapStatus(centerUpdate);
		}

		overlayOptions();

	}

	// 已拜访的点连成路线
	private void overlayOptions() {
		// For example, a single visited point draws nothing. The polyline has width 10 in color
		// #5b76ba.
		if (routePoints.size()>=2) {
			OverlayOptions polylineOption = new PolylineOptions().points(routePoints).width(10).color(Color.parseColor("#5b76ba"));
			mBaiduMap.addOverlay(polylineOption);
		}
		
	}

	/**
	 * 绑定事件
	 */
	@Override
	public void bindView() {
		super.bindView();
		mTvBack.setOnClickListener(this);
		// Marker taps start the details request, and the popup appears only when that answer
		// arrives.
		mBaiduMap.setOnMarkerClickListener(markerClickListener);

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				// Returning false leaves map POI taps unhandled here.
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				// Tapping empty map closes any open popup.
				mBaiduMap.hideInfoWindow();
			}
		});
	}

	private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			mMarker = marker;
			// Every marker from addInfosOverlay carries this "info" extra, so the cast finds a
			// ListItem.
			ListItem info = (ListItem) marker.getExtraInfo().get("info");

			postHttpDetails(info.terminal_id);

			// Returning false does not consume the tap, so the map's own marker handling still
			// runs.
			return false;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView is driven through the activity's resume, pause and destroy calls.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (null != mLocationClient) {
			mLocationClient.stop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		if (mBaiduMap != null) {
			// The list callback and the handler both check for null here, so answers that come
			// after destruction are dropped.
			mBaiduMap = null;
		}
		if (null != mLocationClient) {
			mLocationClient.stop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 当点击的时候
		case R.id.tv_way_map_title_back:
			finish();
			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				// A details answer that comes after onDestroy has no map to show it on.
				if (mBaiduMap == null) {
					break;
				}
				// A new popup view is inflated for each details answer, so nothing from a previous
				// popup is reused.
				View view = View.inflate(mContext, R.layout.over_pop, null);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The detail screen opens only when both terminal and district info are
						// present, and the popup is hidden in either case.
						if (beanDetails != null && beanDetails.response_data != null) {
							TerminalInfo terminal_info = beanDetails.response_data.terminal_info;
							DistrictInfo district_info = beanDetails.response_data.district_info;
							if (terminal_info != null && district_info != null) {
								Intent intent = new Intent(mContext, TerminalDetailAty.class);
								// The flag is needed because the intent is started from the stored
								// mContext inside a click listener.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("terminal_id", beanDetails.response_data.terminal_info.terminal_id);
								intent.putExtra("district_id", beanDetails.response_data.district_info.district_id);
								intent.putExtra("district", beanDetails.response_data.district_info.district_name);
								mContext.startActivity(intent);
							}
						}

						mBaiduMap.hideInfoWindow();
					}
				});
				// The instance is not kept; its constructor fills the popup view from beanDetails.
				new ViewHolder(view, beanDetails);
				LatLng markerPos = mMarker.getPosition();
				// The popup sits on the tapped marker's position, with -57 passed as the
				// InfoWindow's vertical offset.
				mInfoWindow = new InfoWindow(view, markerPos, -57);

				mBaiduMap.showInfoWindow(mInfoWindow);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Finds the popup's widgets and fills them from a details bean. The constructor does all the
	 * work, and no instance is held afterwards.
	 */
	class ViewHolder {
		public TextView mPhone, mName, mTvWeek, mTvAddress;
		public ImageView mIsVisite;
		public View view;
		public LinearLayout mRlVisiteOverPop;

		public ViewHolder(View v, ReturnBean bean) {
			mRlVisiteOverPop = (LinearLayout) v.findViewById(R.id.rl_visite_over_pop);
			mIsVisite = (ImageView) v.findViewById(R.id.img_over_is_visite);
			mPhone = (TextView) v.findViewById(R.id.tv_over_pop_phone);
			mName = (TextView) v.findViewById(R.id.tv_over_pop_shopkeeper_name);
			mTvWeek = (TextView) v.findViewById(R.id.tv_over_week);
			view = v.findViewById(R.id.vi_voer_lin);

			// With no terminal_info the phone row is hidden and the name keeps its layout text.
			TerminalInfo info = bean.response_data.terminal_info;
			if (info != null) {
				if (TextUtils.isEmpty(info.shopkeeper_mobile)) {
					mPhone.setVisibility(View.GONE);
				} else {
					mPhone.setVisibility(View.VISIBLE);
					mPhone.setText(info.shopkeeper_mobile);
				}
				mName.setText(info.shopkeeper_name);
			}else{
				mPhone.setVisibility(View.GONE);
			}

			// The visit-time section is shown only for a non-empty list; a null list leaves the
			// layout's own visibility.
			if (bean.response_data.week_visit_time_list != null) {
				if (bean.response_data.week_visit_time_list.size() > 0) {
					view.setVisibility(View.VISIBLE);
					mRlVisiteOverPop.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
					mRlVisiteOverPop.setVisibility(View.GONE);
				}

			}

			String strWeek = "";
			if (bean.response_data.week_visit_time_list != null) {
				for (int i = 0; i < bean.response_data.week_visit_time_list.size(); i++) {
					// Each visit time goes on its own line, so two entries a and b give "a\nb\n".
					strWeek = strWeek + String.valueOf(bean.response_data.week_visit_time_list.get(i))+"\n";
				}
			}

			if (!TextUtils.isEmpty(strWeek)) {
				mTvWeek.setText(strWeek);
			}

			// Only "yes" shows the visited icon; any other value, null included, shows the
			// not-visited icon.
			if ("yes".equals(bean.response_data.is_visit)) {
				mIsVisite.setBackgroundResource(R.drawable.icon_is_visite_yes);
			} else {
				mIsVisite.setBackgroundResource(R.drawable.icon_is_visite_no);
			}

			mTvAddress = (TextView) v.findViewById(R.id.tv_over_pop_address);
			if (bean.response_data != null && bean.response_data.terminal_info != null) {
				AddressItem address = bean.response_data.terminal_info.address;
				// The address label shows the terminal's name.
				mTvAddress.setText(bean.response_data.terminal_info.terminal_name);
			}
		}
	}

}
