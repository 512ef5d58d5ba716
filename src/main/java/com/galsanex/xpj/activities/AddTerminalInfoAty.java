/*
 * Edits a terminal passed in through the intent extra "terminla_details" and submits it to the
 * verified-terminal URL. setData fills the views and id fields from that terminal and builds the
 * week picker. The main-type, subtype and district pickers are built only when onEventMainThread
 * receives the lists that onCreate requested through TerminalUtil. Each selection updates an id
 * field and calls isComplete, which enables submit only when the week, main type, subtype and
 * district ids are all non-empty. Submitting copies these ids and the located coordinates into
 * mTerminal and posts it; a success code closes the screen.
 */
package com.galsanex.xpj.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.bean.TerminalDetails;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.tools.DateUtil;
import com.galsanex.xpj.tools.LocationUtil;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.StringUtils;
import com.galsanex.xpj.tools.TerminalUtil;
import com.galsanex.xpj.tools.ToastUtil;
import com.galsanex.xpj.tools.volley.CallBackObject;
import com.galsanex.xpj.tools.volley.RequestManager;
import com.galsanex.xpj.view.TimePopupWindow;
import com.galsanex.xpj.view.TypePopupWindow;
import com.galsanex.xpj.wheel.widget.OnSelectListener;

import org.json.JSONObject;

public class AddTerminalInfoAty extends BaseActivity implements
		View.OnClickListener {

	private Button mBtnSubmit;
	private LinearLayout mLayBack;
	private TextView mTvTitle;

	private TextView mTvMainType;
	private TextView mTvSubtype;

	private TextView mTvPhone;
	private TextView mTvSpecial;
	private TextView mTvBossName;
	private TextView mTvAddress;
	private TextView mTvLocation;
	private TextView mTvGetLocation;
	private TextView mTvAreaName;

	private TextView mTvSetLine;
	private TextView mTvTerminalName;

	private LinearLayout mTvlocatingLayout;

	private Context mContext;
	private TimePopupWindow popWindow;
	private TypePopupWindow tyWindow_0;
	private TypePopupWindow tyWindow_1;
	private TypePopupWindow invitWindow;
	private TypePopupWindow areaWindow;

	/**
	 * These ids come either prefilled from mTerminal or from the pickers. Latitude and longitude
	 * are sent when they are set but are never checked by isComplete.
	 */
	private String terminal_type_id = null;
	private String terminal_subtype_id = null;
	private String district_id = null;
	private String longitude = null;
	private String latitude = null;
	/**
	 * Holds a 1-based week as a string, so "3" selects weekLine[2] from terminal_invite_line.
	 */
	private String weekIndex = null;

	/**
	 * Becomes true once the first subtype list has filled in a default main type and subtype, so
	 * later subtype lists never overwrite the main type.
	 */
	private boolean typeDefault = false;
	private TerminalDetails mTerminal;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_add_terminal_info);
		setTranslucentStatusId();
		// initView must run before setData, because setData reads mTerminal and the views that
		// initView looks up.
		initView();
		setData();
		bindView();
		// The call with false asks for main types, which arrive as a type-0 event.
		// getBelongDistrict asks for districts. Until those events arrive, tyWindow_0, tyWindow_1
		// and areaWindow are null, and showPopWindow skips them.
		TerminalUtil.getTerminalType(false, "");
		TerminalUtil.getBelongDistrict();
	}

	@Override
	public void initView() {
		super.initView();
		popWindow = new TimePopupWindow(this, null);
		try {
			mTerminal = getIntent().getParcelableExtra("terminla_details");
		} catch (Exception e) {
		}
		mBtnSubmit = (Button) findViewById(R.id.btn_new_termianl_submit);
		mLayBack = (LinearLayout) findViewById(R.id.ll_action_bar_title_left);
		mTvTitle = (TextView) findViewById(R.id.tv_action_bar_title_content);
		mTvPhone = (TextView) findViewById(R.id.tv_new_termian_phone);
		mTvSpecial = (TextView) findViewById(R.id.tv_new_termian_special_plane);
		mTvBossName = (TextView) findViewById(R.id.tv_new_termian_boss_name);
		mTvTerminalName = (TextView) findViewById(R.id.tv_new_termian_name);
		mTvAddress = (TextView) findViewById(R.id.tv_new_termian_address);
		mTvLocation = (TextView) findViewById(R.id.tv_new_termian_location);
		mTvAreaName = (TextView) findViewById(R.id.tv_new_terminal_subordinate_area);

		mTvSetLine = (TextView) findViewById(R.id.tv_new_terminal_set_line);

		mTvMainType = (TextView) findViewById(R.id.tv_new_termian_jia);
		mTvSubtype = (TextView) findViewById(R.id.tv_new_termian_yi);
		mTvGetLocation = (TextView) findViewById(R.id.tv_terminal_get_location);

		mTvlocatingLayout = (LinearLayout) findViewById(R.id.tv_terminal_locating_layout);
		View mLocating = findViewById(R.id.terminal_locating);
		// The animation goes on the locating indicator, which is visible only while
		// getLocationInfo waits for its callback.
		mLocating.setAnimation(setAnimation());
	}

	@Override
	public void setData() {
		super.setData();

		// Prefilled ids are copied into the fields so isComplete sees them before any picker is used.
		if (!TextUtils.isEmpty(mTerminal.terminal_type_maintype_id)) {
			mTvMainType.setText(mTerminal.terminal_type_maintype_name);
			terminal_type_id = mTerminal.terminal_type_maintype_id;
		}
		if (!TextUtils.isEmpty(mTerminal.terminal_type_subtype_id)) {
			mTvSubtype.setText(mTerminal.terminal_type_subtype_name);
			terminal_subtype_id = mTerminal.terminal_type_subtype_id;
		}

		mTvTitle.setText(getString(R.string.aty_add_terminal_title));
		// The four address parts are joined with no separator between them.
		String mAddress = StringUtils.isNull(mTerminal.province_name)
				+ StringUtils.isNull(mTerminal.city_name)
				+ StringUtils.isNull(mTerminal.area_name)
				+ StringUtils.isNull(mTerminal.addr_detail);
		mTvAddress.setText(mAddress);

		mTvPhone.setText(StringUtils.isNull(mTerminal.shopkeeper_mobile));
		mTvSpecial.setText(StringUtils.isNull(mTerminal.shopkeeper_phone));
		mTvBossName.setText(StringUtils.isNull(mTerminal.shopkeeper_name));
		mTvTerminalName.setText(StringUtils.isNull(mTerminal.terminal_name));

		if (mTerminal.district_name != null
				&& !"".equals(mTerminal.district_name)) {
			mTvAreaName.setText(mTerminal.district_name);
		}

		String[] weekLine = getResources().getStringArray(
				R.array.terminal_invite_line);
		// A stored week of "3" shows weekLine[2]. With no stored week, DateUtil.convertToWeek
		// supplies today's value, so weekIndex is non-empty once setData has run.
		if (mTerminal.week != null && !"".equals(mTerminal.week)) {

			weekIndex = mTerminal.week;
			mTvSetLine.setText(weekLine[Integer.valueOf(mTerminal.week) - 1]);
		} else {
			weekIndex = DateUtil.convertToWeek() + "";
			mTvSetLine.setText(weekLine[Integer.valueOf(weekIndex) - 1]);
		}
		if (mTerminal.district_id != null) {
			district_id = mTerminal.district_id;
		}
		mTvAreaName.setText(mTerminal.district_name);

		invitWindow = new TypePopupWindow(this, weekLine);
		invitWindow.setOnSelectListener(new OnSelectListener() {

			@Override
			public void onSelect(String result, int index) {
				// The picker index is 0-based and the stored week is 1-based, so index 0 becomes
				// "1".
				weekIndex = String.valueOf(index + 1);
				mTvSetLine.setText(result);
				isComplete();
			}
		});
		// This initial check enables submit at once only if the prefilled ids already cover all
		// four fields.
		isComplete();
	}

	@Override
	public void bindView() {
		super.bindView();
		mTvSubtype.setOnClickListener(this);
		mTvMainType.setOnClickListener(this);
		mLayBack.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mTvGetLocation.setOnClickListener(this);
		mTvAreaName.setOnClickListener(this);
		findViewById(R.id.rely_terminal_area).setOnClickListener(this);
		findViewById(R.id.rely_terminal_set_line).setOnClickListener(this);
	}

	private void saveNewTerminal() {
		// Picker and location state is copied into mTerminal only now, just before
		// CallBackObject.setAddTerminal serializes it. The description is the located address
		// text.
		mTerminal.week = weekIndex;
		mTerminal.terminal_type_maintype_id = terminal_type_id;
		mTerminal.terminal_type_subtype_id = terminal_subtype_id;
		mTerminal.latitude = latitude;
		mTerminal.longitude = longitude;
		mTerminal.description = mTvLocation.getText().toString() + "";
		mTerminal.district_id = district_id;

		JSONObject jsonObject = CallBackObject.setAddTerminal(mTerminal,
				mContext);
		RequestManager.httpRequest(jsonObject, ApiHelper.URL_ADD_VERIFIED_TERMINAL
				+ ApiHelper.getAppend(), new IUrlRequestCallBack() {

			@Override
			public void urlRequestException(VolleyError result) {
				// Errors are only logged. The screen stays open and the button stays as it was, so
				// the user can submit again.
				LogUtil.v(result.toString());
			}

			@Override
			public void urlRequestEnd(JSONObject result) {
				LogUtil.v(result.toString());

				String toast;
					try {
						String resultCode = result.getString("result");
						// Only the result code "us.supply.success.0" counts as success: the screen
						// then finishes with the slide-out animation. Any other code shows
						// add_fail, and a response with no "result" string lands in the empty
						// catch, so no toast appears.
						if ("us.supply.success.0".equals(resultCode)) {
							toast = getString(R.string.add_success);
							finish();
							onAnimLeftFromRightfinish();
						} else {
							toast = getString(R.string.add_fail);
						}
						ToastUtil.getInstance().showCheckSuccessToast(toast);
					
					LogUtil.v(result.toString());
					} catch (Exception e) {
					}
				
			}
		});
	}

	private boolean isComplete() {
		// The button is disabled first and re-enabled only when all four ids are set, so every
		// call recomputes its state from scratch. The return value gates saveNewTerminal in
		// onClick.
		mBtnSubmit.setEnabled(false);
		boolean isSubmit = false;
		if (!TextUtils.isEmpty(weekIndex)
				&& !TextUtils.isEmpty(terminal_subtype_id)
				&& !TextUtils.isEmpty(terminal_type_id)
				&& !TextUtils.isEmpty(district_id)) {
			mBtnSubmit.setEnabled(true);
			isSubmit = true;
		}
		return isSubmit;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_action_bar_title_left:
			finish();
			onAnimLeftFromRightfinish();
			break;
		case R.id.tv_new_termian_jia:
			// Each picker case dismisses the other popups before showing its own, so at most one
			// of these popups is open at a time.
			dismissPopWindow(tyWindow_1);
			dismissPopWindow(popWindow);
			dismissPopWindow(areaWindow);
			dismissPopWindow(invitWindow);
			showPopWindow(tyWindow_0);
			break;
		case R.id.tv_new_termian_yi:
			dismissPopWindow(tyWindow_0);
			dismissPopWindow(popWindow);
			dismissPopWindow(areaWindow);
			dismissPopWindow(invitWindow);
			showPopWindow(tyWindow_1);
			break;
		case R.id.tv_terminal_get_location:
			getLocationInfo();
			break;
		case R.id.rely_terminal_area:
			dismissPopWindow(tyWindow_0);
			dismissPopWindow(tyWindow_1);
			dismissPopWindow(popWindow);
			dismissPopWindow(invitWindow);
			showPopWindow(areaWindow);
			break;
		case R.id.rely_terminal_set_line:
			dismissPopWindow(tyWindow_0);
			dismissPopWindow(tyWindow_1);
			dismissPopWindow(popWindow);
			dismissPopWindow(areaWindow);
			showPopWindow(invitWindow);
			break;
		case R.id.btn_new_termianl_submit:
			// The check runs again at click time, so a submit goes out only with all four ids
			// present.
			if (isComplete()) {
				saveNewTerminal();
			}
			break;
		default:
			break;
		}

	}

	private void getLocationInfo() {
		mTvGetLocation.setVisibility(View.GONE);
		mTvlocatingLayout.setVisibility(View.VISIBLE);
		// The get-location text is swapped for the locating indicator until the callback restores
		// it.
		LocationUtil.getMyLocation(new LocationUtil.GetLocationCallback() {

			@Override
			public void onComplete(String adress, String city, String tude) {
				mTvlocatingLayout.setVisibility(View.GONE);
				mTvGetLocation
						.setText(R.string.aty_add_terminal_repeat_location);
				mTvGetLocation.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(tude)) {
					// tude holds latitude then longitude separated by a comma, so "30.5,114.3"
					// gives latitude "30.5" and longitude "114.3".
					String[] mTude = tude.split(",");
					latitude = mTude[0];
					longitude = mTude[1];
					isComplete();
				}

				if (!TextUtils.isEmpty(adress)) {
					mTvLocation.setText(adress);
					isComplete();
				} else {
					mTvGetLocation
							.setText(R.string.aty_add_terminal_get_location);
				}
			}
		});
	}

	/**
	 * Type 0 carries main types in TerminalUtil.typeLists and type 1 carries subtypes in
	 * subTypeLists. A failed event or an empty list leaves the existing pickers unchanged.
	 */
	public void onEventMainThread(TerminalUtil.TerminalNoty event) {
		if (event.success) {
			if (event.type == 0) {
				int size = TerminalUtil.typeLists.size();
				if (size > 0) {
					String[] data = new String[size];
					for (int i = 0; i < size; i++) {
						data[i] = TerminalUtil.typeLists.get(i).terminal_type_name;
					}
					// Requests subtypes for the main type shown, or the first one when none is,
					// straight away, so the subtype picker has data.
					TerminalUtil.getTerminalType(true,
							TextUtils.isEmpty(terminal_type_id) ? TerminalUtil.typeLists.get(0).terminal_type_id : terminal_type_id);

					// The main-type picker is rebuilt on every type-0 event, with labels in the
					// same order as typeLists.
					tyWindow_0 = new TypePopupWindow(this, data);
					tyWindow_0.setOnSelectListener(new OnSelectListener() {

						@Override
						public void onSelect(String result, int index) {
							mTvMainType.setText(result);
							// A new main type clears the subtype and drops the old subtype picker.
							// The type-1 event that the request below triggers then picks the
							// first subtype through the else-if branch.
							tyWindow_1 = null;
							terminal_subtype_id = "";
							mTvSubtype.setText("");
							// The picker index matches the typeLists index because the labels were
							// built in that order.
							terminal_type_id = TerminalUtil.typeLists.get(index).terminal_type_id;
							TerminalUtil.getTerminalType(true,
									terminal_type_id);
							isComplete();
						}
					});
				}
			} else if (event.type == 1) {

				
				int size = TerminalUtil.subTypeLists.size();
				if (size > 0) {
					// On the first subtype list with no prefilled main type, both main type and
					// subtype take the first entries. Otherwise only an empty subtype does.
					if (!typeDefault && TextUtils.isEmpty(terminal_type_id)) {
						terminal_type_id = TerminalUtil.typeLists.get(0).terminal_type_id;
						mTvMainType
								.setText(TerminalUtil.typeLists.get(0).terminal_type_name);
						terminal_subtype_id = TerminalUtil.subTypeLists.get(0).terminal_type_id;
						mTvSubtype
								.setText(TerminalUtil.subTypeLists.get(0).terminal_type_name);
						typeDefault = true;
					} else if (TextUtils.isEmpty(terminal_subtype_id)) {
						terminal_subtype_id = TerminalUtil.subTypeLists.get(0).terminal_type_id;
						mTvSubtype
								.setText(TerminalUtil.subTypeLists.get(0).terminal_type_name);
					}

					String[] data = new String[size];
					for (int i = 0; i < size; i++) {
						data[i] = TerminalUtil.subTypeLists.get(i).terminal_type_name;
					}

					// The subtype picker is rebuilt for each subtype list, so it always matches
					// the most recently requested main type.
					tyWindow_1 = new TypePopupWindow(this, data);
					tyWindow_1.setOnSelectListener(new OnSelectListener() {

						@Override
						public void onSelect(String result, int index) {
							mTvSubtype.setText(result);
							terminal_subtype_id = TerminalUtil.subTypeLists.get(index).terminal_type_id;
							isComplete();
						}
					});
				}
			}
		}
	}

	/**
	 * Null popups and popups already showing are ignored. mTvGetLocation serves only as the anchor
	 * view for showing the popup at the bottom of the window.
	 */
	public void showPopWindow(PopupWindow pop) {
		if (pop != null && !pop.isShowing()) {
			pop.showAtLocation(mTvGetLocation, Gravity.BOTTOM, 0, 0);
		}
	}

	public void dismissPopWindow(PopupWindow pop) {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * Builds the district picker from districtLists. Picking a district sets district_id, which
	 * isComplete needs unless mTerminal supplied one.
	 */
	public void onEventMainThread(TerminalUtil.BelongDistrictNoty event) {
		if (event.success) {
			int size = TerminalUtil.districtLists.size();
			if (size > 0) {
				String[] data = new String[size];
				for (int i = 0; i < size; i++) {
					data[i] = TerminalUtil.districtLists.get(i).district_name;
				}
				areaWindow = new TypePopupWindow(this, data);
				areaWindow.setOnSelectListener(new OnSelectListener() {

					@Override
					public void onSelect(String result, int index) {
						mTvAreaName.setText(result);
						district_id = TerminalUtil.districtLists.get(index).district_id;
						LogUtil.v(district_id + "<--");
						isComplete();
					}
				});

			}
		}
	}
}
