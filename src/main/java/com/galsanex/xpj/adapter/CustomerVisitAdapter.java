/*
 * Binds a list of terminal items to rows that show the terminal's name, address, contact numbers,
 * sign-in state and weekly sign-in count, and runs the sign-in and order actions started from each
 * row. Tapping a row flips its unfoldState and redraws the list. The sign-in button reads the
 * current location and compares it with the terminal's stored position. With no stored position
 * the user confirms the current one as the first; within MoreFgt.METER the visit is posted; beyond
 * it the user may ask for a relocation, which marks the item as under review. The order button
 * queries the district's postman count before opening the order page, and every result is written
 * back into the shared ListItem objects and followed by notifyDataSetChanged so the next getView
 * shows it.
 */
package com.galsanex.xpj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.galsanex.xpj.R;
import com.galsanex.xpj.activities.CommonalityWebAty;
import com.galsanex.xpj.bean.Position;
import com.galsanex.xpj.bean.VisitInfo;
import com.galsanex.xpj.been.request.RequestData;
import com.galsanex.xpj.fragment.MoreFgt;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.serviceBean.ListItem;
import com.galsanex.xpj.serviceBean.PositionBean;
import com.galsanex.xpj.serviceBean.TerminalInfo;
import com.galsanex.xpj.serviceBean.VisiteBean;
import com.galsanex.xpj.tools.DialogLoading;
import com.galsanex.xpj.tools.DialogUitl;
import com.galsanex.xpj.tools.LocationUtil;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.StringUtils;
import com.galsanex.xpj.tools.ToastUtil;
import com.galsanex.xpj.tools.URLGenerator;
import com.galsanex.xpj.tools.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerVisitAdapter extends BaseAdapter {
	private static final String TAG = "CustomerVisitAdapter";
	private Context mContext;
	/**
	 * District id sent with every sign-in, relocation and postman query request, and passed on to
	 * the order page.
	 */
	private String mDistrictId;
	/**
	 * Holds the last parsed postman query response; it is only read inside that response handler.
	 */
	private VisiteBean bean;
	/**
	 * Overwritten by each postman query response, so a value set through setPostmanNumber lasts
	 * only until the next order click.
	 */
	private int mPostmanNumber = 0;
	/**
	 * Non-null while one of the confirmation dialogs opened here is showing. Each dialog callback
	 * clears it first, and each opener shows nothing while it is set, so at most one of these
	 * dialogs is open at a time.
	 */
	private DialogUitl dialogUitl;
	/**
	 * Reassigned at the start of every getView call to the row being bound; outside that call it
	 * is not tied to any one row.
	 */
	private TerminalInfo terminalinfo;
	private List<ListItem> mList;

	public CustomerVisitAdapter(Context context, List<ListItem> list,String districtId) {
		// A null list becomes an empty list, so getCount returns 0. A non-null list is kept as
		// given, not copied, so the caller's ListItem objects receive every state change this
		// adapter writes.
		if (list == null) {
			mList = new ArrayList<ListItem>();
		} else {
			this.mList = list;
		}
		this.mContext = context;
		this.mDistrictId = districtId;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final int pos = position;
		// New rows are inflated and their view lookups cached in a ViewHolder; recycled rows reuse
		// the holder from their tag, so every view state below must be set on each bind, not only
		// when it differs from the layout default.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_customer_invite, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Items are expected to carry terminal_info and terminal_info.address, since the address
		// text below reads them without a null check.
		terminalinfo = mList.get(position).terminal_info;

		// An unfoldState of 0 means collapsed, and any other value means expanded. toggleUnfold
		// toggles it between 0 and 1.
		if (mList.get(position).unfoldState ==0) {
			holder.mAddrDetail.setSingleLine(true);
			holder.mRlPhoneMobile.setVisibility(View.GONE);
			holder.mImgUnfold.setBackgroundResource(R.drawable.icon_unfold_below);
		}else {
			holder.mRlPhoneMobile.setVisibility(View.VISIBLE);
			holder.mAddrDetail.setSingleLine(false);
			holder.mImgUnfold.setBackgroundResource(R.drawable.icon_unfold_up);
		}

		if (mList.get(position).unfoldState !=0) {
			// Expanded rows show the phone and mobile containers only for non-empty numbers.
			if (mList.get(position).terminal_info.shopkeeper_phone!=null&&!"".equals(mList.get(position).terminal_info.shopkeeper_phone)) {
				holder.mLLPhone.setVisibility(View.VISIBLE);
				holder.mTvShopkeeperPhone.setText(terminalinfo.shopkeeper_phone);
			}else {
				holder.mLLPhone.setVisibility(View.GONE);
			}

			if (mList.get(position).terminal_info.shopkeeper_mobile!=null&&!"".equals(mList.get(position).terminal_info.shopkeeper_mobile)) {
				holder.mLLMobile.setVisibility(View.VISIBLE);
				holder.mTvShopkeeperMobile.setText(terminalinfo.shopkeeper_mobile);
			}else {
				holder.mLLMobile.setVisibility(View.GONE);
			}
			
			// The container holding both numbers is hidden only when both are empty, overriding
			// the visibility set for the expanded state above; for example an empty mobile and a
			// set phone keep the container visible with only the phone row shown.
			if (TextUtils.isEmpty(terminalinfo.shopkeeper_mobile) && TextUtils.isEmpty(terminalinfo.shopkeeper_phone)) {
				holder.mRlPhoneMobile.setVisibility(View.GONE);
			}else {
				holder.mRlPhoneMobile.setVisibility(View.VISIBLE);
			}
			
			if(TextUtils.isEmpty(mList.get(position).terminal_info.shopkeeper_name)){
				holder.mLLItemName.setVisibility(View.GONE);
			}else{
				holder.mLLItemName.setVisibility(View.VISIBLE);
				holder.mTvshopkeeper_name.setText(terminalinfo.shopkeeper_name);
			}
			
			if (mList.get(position).terminal_info != null && mList.get(position).terminal_info.position != null && !TextUtils.isEmpty(mList.get(position).terminal_info.position.description)) {
				holder.mVisiteArea.setVisibility(View.VISIBLE);
				// 显示定位信息
				holder.mLLmapInfo.setVisibility(View.VISIBLE);
			} else {
				holder.mLLmapInfo.setVisibility(View.GONE);
			}
		}else{
			// Collapsed rows hide these views; the final visibility of the mobile and phone
			// TextViews is decided again by the null checks further down, which run for every row.
			holder.mTvShopkeeperPhone.setVisibility(View.GONE);
			holder.mTvShopkeeperMobile.setVisibility(View.GONE);
			holder.mLLItemName.setVisibility(View.GONE);
			holder.mLLmapInfo.setVisibility(View.GONE);
		}
		// The terminal name is shown whenever present, whatever the unfold state.
		if (terminalinfo != null && !TextUtils.isEmpty(terminalinfo.terminal_name)) {
			holder.mTvTerminalAddress.setVisibility(View.VISIBLE);
			holder.mTvTerminalAddress.setText(terminalinfo.terminal_name);
		} else {
			holder.mTvTerminalAddress.setVisibility(View.GONE);
		}
		// The four address parts are joined with no separator, each passed through
		// StringUtils.isNull first.
		String addrdetail = StringUtils.isNull(terminalinfo.address.province_name)+
				StringUtils.isNull(terminalinfo.address.city_name)+
				StringUtils.isNull(terminalinfo.address.area_name) + StringUtils.isNull(terminalinfo.address.addr_detail);
		holder.mAddrDetail.setText(addrdetail);
		
		// The icon, the row body and the area text all toggle the same row. Listeners are set on
		// every bind so a recycled view acts on the row it now shows.
		holder.mImgUnfold.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleUnfold(position);
				
			}
		});
		
		holder.mRlItemCustomerInvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleUnfold(position);
				
			}
		});
		
		holder.mVisiteArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleUnfold(position);
				
			}
		});
		
		// A visited row (is_visit equal to "yes") swaps the sign-in group for the order group; any
		// other value, null included, shows the sign-in group.
		if ("yes".equals(mList.get(position).is_visit)) {
			holder.mLalVisiteOrder.setVisibility(View.GONE);
			holder.mRlVisiteOrder.setVisibility(View.VISIBLE);
			holder.mImageVisite.setBackgroundResource(R.drawable.icon_visite_yes);
		} else {
			holder.mRlVisiteOrder.setVisibility(View.GONE);
			holder.mLalVisiteOrder.setVisibility(View.VISIBLE);
			holder.mImageVisite.setBackgroundResource(R.drawable.icon_visite_no);
		}

		if (mList.get(position).terminal_info != null && mList.get(position).terminal_info.shopkeeper_mobile != null) {
			holder.mTvShopkeeperMobile.setVisibility(View.VISIBLE);
			holder.mTvShopkeeperMobile.setText(mList.get(position).terminal_info.shopkeeper_mobile);
		} else {
			holder.mTvShopkeeperMobile.setVisibility(View.GONE);
		}
		if (mList.get(position).terminal_info != null && mList.get(position).terminal_info.shopkeeper_phone != null) {
			holder.mTvShopkeeperPhone.setVisibility(View.VISIBLE);
			holder.mTvShopkeeperPhone.setText(mList.get(position).terminal_info.shopkeeper_phone);
		} else {
			holder.mTvShopkeeperPhone.setVisibility(View.GONE);
		}

		// The count line appears only for positive counts; for example 2 shows a line containing
		// 2, while 0 hides it.
		if (mList.get(position).week_visit_count >0) {
			holder.mTvVisitCount.setVisibility(View.VISIBLE);
			holder.mTvVisitCount.setText("本周已签到"+mList.get(position).week_visit_count+"次");
		} else {
			holder.mTvVisitCount.setVisibility(View.GONE);
		}

		// A null check_status means no review is pending, as in the click listener below.
		String textCheck;
		if ("yes".equals(mList.get(position).check_status)) {
			textCheck = "定位重置审核中...";
			// While a relocation is under review the button is recoloured and disabled, and its
			// click listener also ignores clicks; a successful relocation request sets this state.
			holder.mTvVisiteLine.setTextColor(Color.parseColor("#f39360"));
			holder.mTvVisiteLine.setEnabled(false);
		} else {
			textCheck = "签到";
			holder.mTvVisiteLine.setTextColor(Color.parseColor("#FFFFFF"));
			holder.mTvVisiteLine.setEnabled(true);
		}
		holder.mTvVisiteLine.setText(textCheck);

		holder.mTvVisiteLine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The item is read at click time, so the coordinates used are whatever it holds
				// then. Stored latitude and longitude strings are parsed with Double.valueOf; if
				// either is missing, the terminal is treated as having no stored position.
				PositionBean positionitem = mList.get(pos).terminal_info.position;
				if (!"yes".equals(mList.get(pos).check_status)) {
					if (positionitem != null && positionitem.latitude != null && positionitem.longitude != null) {
						getPosition(pos, new LatLng(Double.valueOf(positionitem.latitude),
								Double.valueOf(positionitem.longitude)));
					} else {
						getPosition(pos, null);
					}
				}
			}
		});

		// Both the order group and its text start the same postman query.
		holder.mRlVisiteOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPostmanNumber(pos);
			}
		});

		holder.mTvVisiteOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPostmanNumber(pos);
			}
		});

		if (terminalinfo.position != null && terminalinfo.position.description != null) {
			holder.mVisiteArea.setText(mList.get(position).terminal_info.position.description);
		}
		return convertView;
	}
	
	/**
	 * Flips 0 to 1 and any other value to 0, then redraws the whole list so getView applies the
	 * new state.
	 */
	private void toggleUnfold(int position) {
		if (mList.get(position).unfoldState == 0) {
			mList.get(position).unfoldState = 1;
			notifyDataSetChanged();
		} else {
			mList.get(position).unfoldState = 0;
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches the findViewById lookups for one inflated row; it is stored as the row view's tag.
	 */
	class ViewHolder {
		TextView mTvTerminalAddress;
		TextView mTvShopkeeperMobile;
		TextView mTvShopkeeperPhone;
		TextView mTvshopkeeper_name;
		TextView mAddrDetail;
		ImageView mImgUnfold;
		TextView mVisiteArea;
		TextView mTvVisitCount;
		ImageView mImageVisite;
		TextView mTvVisiteLine;
		LinearLayout mLalVisiteOrder;
		RelativeLayout mRlVisiteOrder;
		TextView mTvVisiteOrder;
		RelativeLayout mRlPhoneMobile;
		LinearLayout mLLmapInfo;
		LinearLayout mLLItemName;
		LinearLayout mLLMobile;
		LinearLayout mLLPhone;
		LinearLayout linlay_right;
		RelativeLayout mRlItemCustomerInvite;
		

		public ViewHolder(View convertView) {
			mTvTerminalAddress = (TextView) convertView.findViewById(R.id.tv_terminal_info);
			mTvShopkeeperMobile = (TextView) convertView.findViewById(R.id.tv_visit_mobile);
			mTvShopkeeperPhone = (TextView) convertView.findViewById(R.id.tv_visit_phone);
			mTvshopkeeper_name = (TextView) convertView.findViewById(R.id.tv_invite_name);
			mAddrDetail = (TextView) convertView.findViewById(R.id.tv_addr_detail);
			mImgUnfold = (ImageView) convertView.findViewById(R.id.img_item_unfold);
			mVisiteArea = (TextView) convertView.findViewById(R.id.tv_item_coustomer_invite_area);
			mTvVisitCount = (TextView) convertView.findViewById(R.id.tv_visit_count);
			mImageVisite = (ImageView) convertView.findViewById(R.id.img_item_visite);
			mTvVisiteLine = (TextView) convertView.findViewById(R.id.tv_item_visite_line);
			mLalVisiteOrder = (LinearLayout) convertView.findViewById(R.id.linlay_visite_order);
			mRlVisiteOrder = (RelativeLayout) convertView.findViewById(R.id.rl_visite_order);
			mTvVisiteOrder = (TextView) convertView.findViewById(R.id.tv_item_visite_order);
			mRlPhoneMobile = (RelativeLayout) convertView.findViewById(R.id.rl_item_phone_mobiles);
			mLLmapInfo = (LinearLayout) convertView.findViewById(R.id.ll_item_map_info);
			mLLItemName = (LinearLayout) convertView.findViewById(R.id.ll_item_name);
			mLLMobile = (LinearLayout) convertView.findViewById(R.id.ll_item_shopkeeper_mobile);
			mLLPhone = (LinearLayout) convertView.findViewById(R.id.ll_item_shopkeeper_phone);
			linlay_right = (LinearLayout) convertView.findViewById(R.id.linlay_right);
			mRlItemCustomerInvite = (RelativeLayout) convertView.findViewById(R.id.rl_item_customer_invite);

		}
	}

	/**
	 * Sets the stored postman count; getPostmanNumber overwrites it with each server answer.
	 */
	public void setPostmanNumber(int postmanNumber) {
		this.mPostmanNumber = postmanNumber;
	}

	/**
	 * Records the analytics event, shows a loading dialog, then compares the current fix with
	 * terminalLatLng, the stored terminal position. terminalLatLng may be null.
	 */
	public void getPosition(final int index, final LatLng terminalLatLng) {
		// Records the SignIn analytics event before the location lookup starts.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("SignIn", "SignIn2");
		MobclickAgent.onEvent(mContext, "SignIn", map);
		// mContext must be an Activity, or this cast throws.
		final DialogLoading loading = new DialogLoading((Activity) mContext);
		loading.setText("定位匹配中");
		loading.show();
		LocationUtil.getMyLocation(new LocationUtil.GetLocationCallback() {
			// Only the first onComplete delivered to this callback is handled, so one click leads
			// to at most one follow-up action.
			private boolean isCalled = false;

			@Override
			public void onComplete(String address, String city, String locationPos) {
				if (!isCalled) {
					isCalled = true;
					// The loading dialog closes on that first result even when no coordinates came
					// back; in that case nothing further happens.
					loading.dismiss();
					final Position position = new Position();
					if (!TextUtils.isEmpty(address)) {
						position.description = address;
					}
					if (!TextUtils.isEmpty(locationPos)) {
						// locationPos is read as latitude then longitude separated by a comma; for
						// example "30.5,114.3" gives latitude 30.5 and longitude 114.3.
						String[] coords = locationPos.split(",");
						position.latitude = coords[0];
						position.longitude = coords[1];
						LatLng latLng = new LatLng(Double.valueOf(coords[0]), Double.valueOf(coords[1]));
						// A stored position farther away than MoreFgt.METER, by the distance
						// DistanceUtil reports, leads to the fail dialog. No stored position asks
						// the user to confirm the current one as the first. Otherwise the sign-in
						// is posted at once.
						if (terminalLatLng != null && Math.abs(DistanceUtil.getDistance(latLng, terminalLatLng)) > MoreFgt.METER) {
							showInviteFailDialog(position,index);
						} else if(terminalLatLng == null){
							submitFirstPositionLocate(position, index);
						}else{
							inviteRequest(position, index);
						}
					}
				}
			}
		});
	}

	/**
	 * Asks the user to confirm the current address as the terminal's first position. On confirm
	 * the sign-in is posted with that position; any other answer drops it.
	 */
	private void submitFirstPositionLocate(final Position position, final int index){
		if (dialogUitl == null) {
			dialogUitl = DialogUitl.showTerminalPositionLocation(mContext, position.description, new DialogUitl.Dialogcallback() {

				@Override
				public void dialogdo(String string) {
					dialogUitl = null;
					if (string.equals("confirm")) {
						inviteRequest(position, index);
					}
				}
			});
		}
	}

	/**
	 * Shows the new address beside the stored one, if there is one, and on confirm sends the
	 * relocation request.
	 */
	private void submitPositionRelocate(final Position position, final int index){
		if (dialogUitl == null) {
			String originAddress = null;
			if (mList.get(index).terminal_info != null && mList.get(index).terminal_info.position != null) {
				originAddress = mList.get(index).terminal_info.position.description;
			}
			dialogUitl = DialogUitl.showTerminalPositionRelocation(mContext, position.description, originAddress, new DialogUitl.Dialogcallback() {
				@Override
				public void dialogdo(String string) {
					dialogUitl = null;
					if (string.equals("confirm")) {
						submitPositionLocate(position, index);
					}
				}
			});
		}
	}

	/**
	 * Sends the current position as the terminal's new position. The response goes to a
	 * PositionLocateCallback that carries the row index, and that row is marked as under review on
	 * success.
	 */
	private void submitPositionLocate(Position position, int index){
		PositionLocateRequest request = new PositionLocateRequest();
		request.manufacturer_id = Account.getInstance().getEnterpriseId();
		request.district_id = mDistrictId;
		if (mList.get(index) != null && mList.get(index).terminal_info != null) {
			request.terminal_id = mList.get(index).terminal_info.terminal_id;
		}
		request.terminal_position = position;
		JSONObject jobj = ApiHelper.parseJson(request);
		String url = URLGenerator.getTerminalLocationURL();
		PositionLocateCallback callback = new PositionLocateCallback();
		callback.position = position;
		callback.index = index;
		RequestManager.httpRequest(jobj, url, callback);
	}

	/**
	 * Posts a sign-in with the current position. Success needs result equal to us.supply.success.0
	 * and a response_data object; the row is then marked visited and its weekly count rises by
	 * one, e.g. 2 becomes 3. Every other response, and a JSONException, shows the failure toast,
	 * while a network error shows nothing.
	 */
	public void inviteRequest( final Position position, final int index) {
		InvitRequest request = new InvitRequest();
		request.manufacturer_id = Account.getInstance().getEnterpriseId();
		request.district_id = mDistrictId;
		if (mList.get(index) != null && mList.get(index).terminal_info != null) {
			request.terminal_id = mList.get(index).terminal_info.terminal_id;
		}
		request.position = position;

		RequestManager.httpRequest(ApiHelper.parseJson(request), ApiHelper.URL_VISIT_TERMINAL + ApiHelper.getAppend(), new IUrlRequestCallBack() {
			@Override
			public void urlRequestException(VolleyError result) {
			}

			@Override
			public void urlRequestEnd(JSONObject result) {
				if (result != null && result.has("result")) {
					try {
						if (result.getString("result").equals("us.supply.success.0")) {
							JSONObject response_data = result.optJSONObject("response_data");
							if (response_data != null) {
								mList.get(index).is_visit = "yes";
								mList.get(index).week_visit_count += 1;
								ToastUtil.getInstance().showCheckSuccessToast("签到成功");
								notifyDataSetChanged();
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				ToastUtil.getInstance().showErrorTipToast("签到失败");
			}
		});
	}

	/**
	 * Shown when the current location is too far from the stored position. Only the "cancel"
	 * answer continues, into the relocation dialog; any other answer ends the flow.
	 */
	public void showInviteFailDialog(final Position position, final int index) {
		if (dialogUitl == null) {
			dialogUitl = DialogUitl.showInviteFail(mContext, new DialogUitl.Dialogcallback() {

				@Override
				public void dialogdo(String string) {
					dialogUitl = null;
					if (string.equals("cancel")) {
						submitPositionRelocate(position, index);
					}
				}
			});
		}
	}

	// 下单
	private void getPostmanNumber(final int position) {
		// Queries the district's postman count, then opens the order page only if that count is
		// positive.
		final VisitInfo info = new VisitInfo();
		info.manufacturer_id = Account.getInstance().getEnterpriseId();
		info.district_id = mDistrictId;
		String url = ApiHelper.URL_DISTRICT_POSTMAN_QUERY_NUMBER + ApiHelper.getAppend();
		RequestManager.httpRequest(ApiHelper.parseJson(info), url, new IUrlRequestCallBack() {

			@Override
			public void urlRequestException(VolleyError result) {
			}

			@Override
			public void urlRequestEnd(JSONObject result) {
				try {
					// A missing result key throws JSONException, and a non-numeric postman_number
					// throws NumberFormatException; both are caught below and only printed.
					String isResult = result.getString("result");
					if (isResult != null && isResult.equals("us.supply.success.0")) {
						Gson gson = new Gson();
						bean = gson.fromJson(result.toString(), VisiteBean.class);
						if (bean.response_data != null && bean.response_data.postman_number != null) {
							// For example "3" sends the Order analytics event and opens the order
							// page, while "0" or a negative number shows the postman failure
							// dialog.
							mPostmanNumber = Integer.valueOf(bean.response_data.postman_number);
							if (mPostmanNumber <= 0) {
								DialogUitl.showPostmanFail(mContext);
							} else {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("Order", "Order3");
								MobclickAgent.onEvent(mContext, "Order", map);

								// The order page is opened only when both a terminal id and a
								// district id are present.
								if (mList.get(position).terminal_info.terminal_id !=null && mDistrictId != null) {
									Intent intent = new Intent(mContext, CommonalityWebAty.class);
									intent.putExtra("event_type", "ADD_ORDER");
									intent.putExtra("district_id", mDistrictId);
									intent.putExtra("terminal_id", mList.get(position).terminal_info.terminal_id);
									mContext.startActivity(intent);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Body of the sign-in request, converted with ApiHelper.parseJson.
	 */
	class InvitRequest extends RequestData {
		public String manufacturer_id;
		public String district_id;
		public String terminal_id;
		public Position position;
	}

	/**
	 * Body of the relocation request; unlike the sign-in body, it carries the position under
	 * terminal_position.
	 */
	class PositionLocateRequest extends RequestData {
		public String manufacturer_id;
		public String district_id;
		public String terminal_id;
		public Position terminal_position;
	}

	/**
	 * Handles the relocation response for the one row given by index.
	 */
	private class PositionLocateCallback implements IUrlRequestCallBack{
		public Position position;
		public int index;

		@Override
		public void urlRequestEnd(JSONObject response) {
			// The whole response is logged before it is checked.
			LogUtil.d(TAG, "change code return: " + response.toString());
			try {
				if (response.getString("result").equals("us.supply.success.0")) {
					LogUtil.d(TAG, "operation ok!!");
					// Setting check_status to "yes" switches the row's button to the under-review
					// state on the next redraw.
					mList.get(index).check_status = "yes";
					notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void urlRequestException(VolleyError result) {
			// Network failures are only logged, and the row keeps its current state.
			LogUtil.d(TAG, "change code exception return: " + result.toString());
		}
	}
}
