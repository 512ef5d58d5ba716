/*
 * Lets the user enter a shop's owner, name, phones, type, address, owning district and visit week
 * line, and then either creates a terminal or modifies an existing one. getIntentData picks the
 * mode: a district_id extra means add (entrance 0), and otherwise the activity edits, prefilled
 * from a parcelable "data" record when one is given. The pickers are built only when
 * TerminalUtil's results arrive as EventBus events in the onEventMainThread handlers, which also
 * fill in the type, district and address ids. Leaving the mobile field with a number that passes
 * the check queries the server for terminals with that number and lists them, and a listed
 * terminal that has not been added can be handed to AddTerminalInfoAty. Confirm runs checkInfo,
 * and generateRequest then snapshots the form for TerminalUtil, whose result event opens the
 * detail screen or closes this one.
 */
package com.galsanex.xpj.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galsanex.xpj.R;
import com.galsanex.xpj.XPjApplication;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.base.DistrictIdChanged;
import com.galsanex.xpj.base.EventTerminalDeleted;
import com.galsanex.xpj.bean.TerminalDetails;
import com.galsanex.xpj.bean.VisitInfo;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.tools.DateUtil;
import com.galsanex.xpj.tools.DialogUitl;
import com.galsanex.xpj.tools.LocationUtil;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.NumberUtil;
import com.galsanex.xpj.tools.PhoneUtil;
import com.galsanex.xpj.tools.PreferencesUtils;
import com.galsanex.xpj.tools.SoftKeboardUtil;
import com.galsanex.xpj.tools.TerminalUtil;
import com.galsanex.xpj.tools.ToastUtil;
import com.galsanex.xpj.tools.volley.RequestManager;
import com.galsanex.xpj.view.TimePopupWindow;
import com.galsanex.xpj.view.TypePopupWindow;
import com.galsanex.xpj.wheel.widget.OnSelectListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端新增页面，该页面作用有2.
 * 1.通过选择区域添加终端
 * 2.终端编辑资料
 * 
 */

public class AddTerminalAty extends BaseActivity implements View.OnClickListener {

	/**
	 * Shows the located address; generateRequest sends its text as description, and showPopWindow
	 * uses this view as the anchor for every picker.
	 */
	private TextView location_address;
	private TextView terminal_get_location;
	private TextView terminal_type_0_tv;
	private TextView terminal_inviter_line_tv;
	private TextView terminal_belong_area_tv;
	private TextView terminal_select_address_tv;
	private TextView terminal_type_1_tv;
	private LinearLayout terminal_search_contain;
	private LinearLayout terminal_search_layout;
	private TextView terminal_shop_name_tip_tv;
	private TextView terminal_shop_address_tip_tv;
	private TextView ternimal_boss_name_tip_tv;
	private TextView terminal_belong_area_tip_tv;
	private TextView termial_inviter_line_tip_tv;
	private View terminal_cover;
	/**
	 * Main type, subtype, district and week-line pickers; each stays null until its data arrives,
	 * and tapping its button before then does nothing because showPopWindow ignores null.
	 */
	private TypePopupWindow tyWindow_0;
	private TypePopupWindow tyWindow_1;
	private TypePopupWindow areaWindow;
	private TypePopupWindow invitWindow;

	/**
	 * Province/city/area picker; depending on the entry path it is built in getIntentData,
	 * initEditData or the QueryDistrictRequestNoty handler.
	 */
	private TimePopupWindow popWindow;

	// 当前纬度
	private String latitude;
	// 当前经度
	private String longitude;
	/**
	 * provinceId, cityId and areaId are set together from a three-element id array; checkInfo only
	 * tests provinceId.
	 */
	private String provinceId;
	private String cityId;
	/**
	 * One-based week-line number kept as a string: picker position 0 is stored as "1", and
	 * initEditData maps "3" back to array entry 2.
	 */
	private String weekIndex;
	private String areaId;
	private LinearLayout terminal_locating_layout;
	private EditText terminal_phone_et;
	private EditText terminal_fix_phone_et;
	private EditText ternimal_boss_name_et;
	private EditText terminal_shop_name_et;
	private EditText terminal_shop_address_detail;
	private TerminalDetails detail;
	private TextView terminal_shop_phone_tip_tv;
	private TextView terminal_type_tip_tv;
	private TextView terminal_fixphone_tip_tv;
	private TextView terminal_location_site;
	/**
	 * Copied from the edited record and passed through unchanged in every request built by
	 * generateRequest.
	 */
	private String check_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before getIntentData, which writes into the views, and getIntentData
		// must run before init, which attaches a listener only to a popWindow that already exists.
		setContentView(R.layout.activity_add_terminal);
		setTranslucentStatusId();
		initView();
		getIntentData();

		init();
		// Requests the main type list; the result comes back as TerminalNoty with type 0.
		TerminalUtil.getTerminalType(false, "");
		// Requests the district list; the result comes back as BelongDistrictNoty, which builds
		// areaWindow.
		TerminalUtil.getBelongDistrict();

		// Runs after getIntentData because it reads entrance to decide whether to preset the week
		// line.
		getServiceTime();
	}

	/**
	 * 0 means adding from a district, 1 means editing; onClick uses it to choose between add and
	 * modify requests.
	 */
	private int entrance;
	/**
	 * Starts as "" rather than null, so the equals call in the district handler and the emptiness
	 * check in checkInfo work before any district is known.
	 */
	private String district_id = "";
	private String district_name;

	/**
	 * Reads the launch intent to set the mode; in add mode it shows the given district name at
	 * once and asks TerminalUtil for that district's detail, whose reply presets the address
	 * picker.
	 */
	private void getIntentData() {
		Intent entranceIntent = getIntent();
		if (entranceIntent.hasExtra("district_id")) {
			district_id = entranceIntent.getStringExtra("district_id");
			district_name = entranceIntent.getStringExtra("district_name");
			terminal_belong_area_tv.setText(entranceIntent.getStringExtra("district_name"));
			TerminalUtil.commitQueryDistrictDetail(district_id);
			entrance = 0;
		} else {
			entrance = 1;
		}
		// Edit mode only prefills when a "data" record came with the intent; the layout is then
		// switched to its edit sections.
		if (entrance == 1 && entranceIntent.hasExtra("data")) {
			detail = entranceIntent.getParcelableExtra("data");
			initEditData();
			exChangeNewOrEditTerminalChangeLayout(false);
		} else {
			// 不是编辑资料的时候，才初始化popWindow
			if(entrance != 0){
				popWindow = new TimePopupWindow(AddTerminalAty.this, null);
			}
		}
	}

	/**
	 * Copies the edited record into the form and the id fields, using "" wherever a value is null
	 * so the views never receive null.
	 */
	private void initEditData() {

		((TextView) findViewById(R.id.tv_action_bar_title_content)).setText("终端详情");

		if (this.detail != null) {

			terminal_location_site.setText(detail.description == null ? "" : detail.description);

			terminal_phone_et.setText(detail.shopkeeper_mobile == null ? "" : detail.shopkeeper_mobile);

			terminal_fix_phone_et.setText(detail.shopkeeper_phone == null ? "" : detail.shopkeeper_phone);

			ternimal_boss_name_et.setText(detail.shopkeeper_name == null ? "" : detail.shopkeeper_name);
			terminal_shop_name_et.setText(detail.terminal_name == null ? "" : detail.terminal_name);
			terminal_type_0_tv.setText(detail.terminal_type_maintype_name == null ? ""
					: detail.terminal_type_maintype_name);
			terminal_type_1_tv.setText(detail.terminal_type_subtype_name == null ? ""
					: detail.terminal_type_subtype_name);
			terminal_type_id = detail.terminal_type_maintype_id == null ? "" : detail.terminal_type_maintype_id;
			// Requests the saved main type's subtypes so the subtype picker lists the right
			// entries; the type 1 event keeps the saved subtype because terminal_subtype_id is
			// already set.
			if (!TextUtils.isEmpty(terminal_type_id)) {
				TerminalUtil.getTerminalType(true, terminal_type_id);
			}

			terminal_subtype_id = detail.terminal_type_subtype_id == null ? "" : detail.terminal_type_subtype_id;
			terminal_shop_address_detail.setText(detail.addr_detail == null ? "" : detail.addr_detail);
			// The region text is shown only when all three names are present, joined with no
			// separator, so "A", "B" and "C" show as "ABC".
			if (!TextUtils.isEmpty(detail.province_name)) {
				if (!TextUtils.isEmpty(detail.city_name)) {
					if (!TextUtils.isEmpty(detail.area_name)) {
						StringBuilder sb = new StringBuilder();
						sb.append(detail.province_name).append(detail.city_name).append(detail.area_name);

						terminal_select_address_tv.setText(sb.toString());
					}
				}
			}

			// The picker is preset to the saved region only when all three ids are present; if any
			// is empty it opens without a preset and the id fields stay null.
			if (!TextUtils.isEmpty(detail.province_id)) {
				if (!TextUtils.isEmpty(detail.city_id)) {
					if (!TextUtils.isEmpty(detail.area_id)) {
						provinceId = detail.province_id;
						cityId = detail.city_id;
						areaId = detail.area_id;

						popWindow = new TimePopupWindow(this, new StringBuilder(provinceId).append(",").append(cityId)
								.append(",").append(areaId).toString());
					} else {
						popWindow = new TimePopupWindow(this, null);
					}
				} else {
					popWindow = new TimePopupWindow(this, null);
				}
			} else {
				popWindow = new TimePopupWindow(this, null);
			}

			district_name = detail.district_name;
			terminal_belong_area_tv.setText(detail.district_name == null ? "" : detail.district_name);

			district_id = detail.district_id == null ? "" : detail.district_id;

			// An empty week or "0" leaves weekIndex unset, so checkInfo will demand a choice;
			// otherwise the number is one-based, and "3" selects array entry 2.
			if (!TextUtils.isEmpty(detail.week)) {
				if (!detail.week.equals("0")) {
					weekIndex = detail.week;
					terminal_inviter_line_tv.setText(getResources().getStringArray(R.array.terminal_invite_line)[Integer
							.valueOf(weekIndex) - 1]);
				}
			}

			// 初始化默认拜访周线
			defaultWeekLine();

			check_version = detail.check_version;
		}
	}

	@Override
	public void initView() {

		super.initView();
		// Binds every view field; init and the event handlers call methods on these fields, so
		// this has to run first.
		location_address = (TextView) findViewById(R.id.location_address);
		terminal_get_location = (TextView) findViewById(R.id.terminal_get_location);
		terminal_type_0_tv = (TextView) findViewById(R.id.terminal_type_0_tv);
		terminal_type_1_tv = (TextView) findViewById(R.id.terminal_type_1_tv);
		terminal_inviter_line_tv = (TextView) findViewById(R.id.termial_inviter_line_tv);
		terminal_belong_area_tv = (TextView) findViewById(R.id.terminal_belong_area_tv);
		terminal_select_address_tv = (TextView) findViewById(R.id.terminal_select_address_tv);
		terminal_location_site = (TextView) findViewById(R.id.terminal_location_site);
		terminal_search_layout = (LinearLayout) findViewById(R.id.terminal_search_layout);
		terminal_search_contain = (LinearLayout) findViewById(R.id.terminal_search_contain);
		terminal_locating_layout = (LinearLayout) findViewById(R.id.terminal_locating_layout);
		terminal_phone_et = (EditText) findViewById(R.id.terminal_phone_et);
		terminal_fix_phone_et = (EditText) findViewById(R.id.terminal_fix_phone_et);

		ternimal_boss_name_et = (EditText) findViewById(R.id.ternimal_boss_name_et);
		terminal_shop_name_et = (EditText) findViewById(R.id.terminal_shop_name_et);
		terminal_shop_address_detail = (EditText) findViewById(R.id.terminal_shop_address);

		terminal_shop_name_tip_tv = (TextView) findViewById(R.id.terminal_shop_name_tip_tv);
		terminal_shop_address_tip_tv = (TextView) findViewById(R.id.terminal_shop_address_tip_tv);
		ternimal_boss_name_tip_tv = (TextView) findViewById(R.id.ternimal_boss_name_tip_tv);

		terminal_belong_area_tip_tv = (TextView) findViewById(R.id.terminal_belong_area_tip_tv);
		termial_inviter_line_tip_tv = (TextView) findViewById(R.id.termial_inviter_line_tip_tv);
		terminal_cover = findViewById(R.id.terminal_cover);

		((TextView) findViewById(R.id.tv_action_bar_title_content)).setText(R.string.aty_add_terminal_title);

		terminal_shop_phone_tip_tv = (TextView) findViewById(R.id.terminal_shop_phone_tip_tv);
		terminal_type_tip_tv = (TextView) findViewById(R.id.terminal_type_tip_tv);
		terminal_fixphone_tip_tv = (TextView) findViewById(R.id.terminal_fixphone_tip_tv);

		((TextView) findViewById(R.id.tv_action_bar_title_content)).setText(R.string.aty_add_terminal_title);

	}

	/**
	 * Wires click targets and field listeners; the address picker gets its listener here only if
	 * it was already built, and otherwise the QueryDistrictRequestNoty handler attaches one.
	 */
	@Override
	public void init() {

		super.init();
		terminal_get_location.setOnClickListener(this);
		terminal_belong_area_tv.setOnClickListener(this);
		terminal_inviter_line_tv.setOnClickListener(this);
		findViewById(R.id.terminal_type_0).setOnClickListener(this);
		findViewById(R.id.terminal_type_1).setOnClickListener(this);
		findViewById(R.id.terminal_address_select).setOnClickListener(this);
		findViewById(R.id.terminal_confirm).setOnClickListener(this);
		findViewById(R.id.ll_action_bar_title_left).setOnClickListener(this);
		findViewById(R.id.terminal_delete_tv).setOnClickListener(this);
		findViewById(R.id.btn_cancle).setOnClickListener(this);
		findViewById(R.id.btn_continue).setOnClickListener(this);
		findViewById(R.id.terminal_locating).setAnimation(setAnimation());

		if (popWindow != null) {
			popWindow.setOnSelectListener(new TimePopupWindow.OnTimeSelectListener() {
				@Override
				public void onSelect(String result, String[] id) {
					terminal_select_address_tv.setText(result);
					terminal_shop_address_tip_tv.setVisibility(View.GONE);
					if (id != null) {
						if (id.length == 3) {
							provinceId = id[0];
							cityId = id[1];
							areaId = id[2];
						}
					}
				}
			});
		}

		// On losing focus, a leading 0086 or +86 is stripped before the mobile check, so
		// "+8613800000000" is tested as "13800000000"; a passing number triggers the
		// existing-terminal lookup, which still sends the field's text as typed.
		terminal_phone_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String number = terminal_phone_et.getText().toString().trim();
				// An empty field clears a stale tip even while the field still has focus.
				if (TextUtils.isEmpty(number)) {
					terminal_shop_phone_tip_tv.setVisibility(View.GONE);
				}
				if (v.getId() == R.id.terminal_phone_et && !hasFocus) {

					if (number.startsWith("0086")) {
						number = number.substring(4);
					} else if (number.startsWith("+86")) {
						number = number.substring(3);
					}

					if (NumberUtil.checkMobilephone(NumberUtil.removePrefix(number))) {
						terminal_shop_phone_tip_tv.setVisibility(View.GONE);
						getExistTerminalInfo();

					} else {
						// The tip appears only for non-empty text that fails the check, so an
						// empty mobile is never flagged here.
						if (!TextUtils.isEmpty(terminal_phone_et.getText().toString().trim())) {
							terminal_shop_phone_tip_tv.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});

		terminal_phone_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A visible terminal_cover marks that a match list is on screen; any edit to the
				// number dismisses the list, empties it and restores the normal text colour.
				if (terminal_cover.getVisibility() == View.VISIBLE) {
					terminal_search_layout.setVisibility(View.GONE);

					terminal_search_contain.removeAllViews();
					terminal_phone_et.setTextColor(Color.parseColor("#424D6E"));
					terminal_cover.setVisibility(View.GONE);
				}
			}
		});

		// Gaining focus hides the field's error tip; checkInfo shows it again on confirm if the
		// value is still rejected.
		ternimal_boss_name_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					ternimal_boss_name_tip_tv.setVisibility(View.GONE);
				}
			}
		});
		
		terminal_shop_name_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					terminal_shop_name_tip_tv.setVisibility(View.GONE);
				}
			}
		});
		
		terminal_shop_address_detail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					terminal_shop_address_tip_tv.setVisibility(View.GONE);
				}
			}
		});
		
		ternimal_boss_name_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					ternimal_boss_name_tip_tv.setVisibility(View.GONE);
				}
			}
		});
		
		terminal_shop_name_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					terminal_shop_name_tip_tv.setVisibility(View.GONE);
				}
			}
		});	
		
		terminal_shop_address_detail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					terminal_shop_address_tip_tv.setVisibility(View.GONE);
				}
			}
		});
		
		// The fixed phone is optional: empty text hides the tip, and only non-empty text that
		// fails isFixedPhone shows it once focus leaves.
		terminal_fix_phone_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String text = terminal_fix_phone_et.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					terminal_fixphone_tip_tv.setVisibility(View.GONE);
				}
				if (!hasFocus) {
					if (!TextUtils.isEmpty(text)) {
						if (NumberUtil.isFixedPhone(text)) {
							terminal_fixphone_tip_tv.setVisibility(View.GONE);
						} else {
							terminal_fixphone_tip_tv.setVisibility(View.VISIBLE);
						}
					}
				}

			}
		});

	}

	/**
	 * Routes every click registered in init; each picker button first closes the other pickers, so
	 * at most one is open at a time.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_action_bar_title_left:
			finish();
			break;
		// Clearing the number also fires afterTextChanged, which hides the cover and removes the
		// listed matches.
		case R.id.btn_cancle:
			terminal_search_layout.setVisibility(View.GONE);
			terminal_phone_et.setText("");
			break;
		// Keeps the typed number and dismisses the match overlay, so the user can go on adding a
		// new terminal with it.
		case R.id.btn_continue:

			terminal_cover.setVisibility(View.GONE);
			terminal_search_layout.setVisibility(View.GONE);
			terminal_phone_et.setTextColor(Color.parseColor("#424D6E"));
			break;
		case R.id.terminal_confirm:
			// 判断输入内容，请求接口，更改内容
			if (checkInfo()) {
				if (entrance == 0) {
					sendAddTerminalReq();
				} else {
					sendModifyTerminalReq();
				}
			}
			break;

		case R.id.terminal_belong_area_tv:
			dismissPopWindow(tyWindow_0);
			dismissPopWindow(tyWindow_1);
			dismissPopWindow(popWindow);
			dismissPopWindow(invitWindow);
			showPopWindow(areaWindow);
			break;
		case R.id.terminal_delete_tv:
			// Opens a confirmation dialog; dialogcallback deletes only after the confirm button
			// and only when an edited record exists.
			dialog = new DialogUitl(this);
			dialog.setTitle(getString(R.string.delete_terminal_info_hint));
			dialog.setConfirmBtnText(getString(R.string.confirm_delete));
			dialog.setDialogCallback(dialogcallback);
			dialog.show();
			break;
		case R.id.termial_inviter_line_tv:
			dismissPopWindow(tyWindow_0);
			dismissPopWindow(tyWindow_1);
			dismissPopWindow(popWindow);
			dismissPopWindow(areaWindow);
			showPopWindow(invitWindow);
			break;
		case R.id.terminal_get_location:
			// The button is swapped for the locating indicator until the callback restores it, so
			// it cannot be tapped twice in a row.
			if (isNetWork()) {
				terminal_get_location.setVisibility(View.GONE);
				terminal_locating_layout.setVisibility(View.VISIBLE);
				LocationUtil.getMyLocation(new LocationUtil.GetLocationCallback() {

					@Override
					public void onComplete(String adress, String city, String tude) {
						terminal_locating_layout.setVisibility(View.GONE);
						terminal_get_location.setText(R.string.aty_add_terminal_repeat_location);
						terminal_get_location.setVisibility(View.VISIBLE);
						String[] mTude;
						// tude is split on a comma into latitude first and longitude second, so
						// "30.5,114.3" gives latitude "30.5"; an empty tude leaves both
						// coordinates at their earlier values.
						if (!TextUtils.isEmpty(tude)) {
							mTude = tude.split(",");
							latitude = mTude[0];
							longitude = mTude[1];
						}

						if (!TextUtils.isEmpty(adress)) {
							location_address.setText(adress);
						} else {
							// With no address the button falls back to its first label instead of
							// the relocate label set above.
							terminal_get_location.setText(R.string.aty_add_terminal_get_location);
						}
					}
				});
			}
			break;
		case R.id.terminal_address_select:
			dismissPopWindow(tyWindow_0);
			dismissPopWindow(tyWindow_1);
			dismissPopWindow(areaWindow);
			dismissPopWindow(invitWindow);
			showPopWindow(popWindow);
			break;
		case R.id.terminal_type_0:

			dismissPopWindow(tyWindow_1);
			dismissPopWindow(popWindow);
			dismissPopWindow(areaWindow);
			dismissPopWindow(invitWindow);
			showPopWindow(tyWindow_0);

			break;
		case R.id.terminal_type_1:
			dismissPopWindow(tyWindow_0);
			dismissPopWindow(popWindow);
			dismissPopWindow(areaWindow);
			dismissPopWindow(invitWindow);

			showPopWindow(tyWindow_1);
			break;
		}
	}

	/**
	 * The dialog reports its button as a string; only "confirm" leads to deletion.
	 */
	DialogUitl.Dialogcallback dialogcallback = new DialogUitl.Dialogcallback() {
		@Override
		public void dialogdo(String string) {
			if (string.equals("confirm")) {
				if (AddTerminalAty.this.detail != null) {
					deleteTerminal();
				}
			}
		}
	};

	private DialogUitl dialog = null;

	/**
	 * Sends a removal request built from the enterprise id and the edited record's district and
	 * terminal ids, showing a loading indicator until the server answers.
	 */
	private void deleteTerminal() {
		showLoading("");
		VisitInfo info = new VisitInfo();
		info.manufacturer_id = Account.getInstance().getEnterpriseId();
		info.district_id = detail.district_id;
		info.terminal_id = detail.terminal_id;
		LogUtil.v(ApiHelper.parseJson(info) + ApiHelper.getAppend());
		int request = RequestManager.httpRequest(ApiHelper.parseJson(info), ApiHelper.URL_REMOVE_TERMINAL_ASK
				+ ApiHelper.getAppend(), new IUrlRequestCallBack() {

			@Override
			public void urlRequestException(VolleyError result) {
				LogUtil.v(result.toString());
				ToastUtil.getInstance().showToast("终端删除提交失败！");
				closeloading();
			}

			@Override
			public void urlRequestEnd(JSONObject result) {
				closeloading();
				try {
					// Success is the result code matched case-insensitively; a missing "result"
					// key throws and lands in the catch, which shows the same failure toast.
					if ("us.supply.success.0".equalsIgnoreCase(result.getString("result"))) {
						ToastUtil.getInstance().showToast("终端删除提交成功！");
						// Only manufacturer users or manager roles broadcast EventTerminalDeleted;
						// everyone else just leaves the screen.
						if("manufacturer".equals(Account.getInstance().getUserType())
								|| "manager".equals(Account.getInstance().getUserRole())){
							EventBus.getDefault().post(new EventTerminalDeleted());
						}
						finish();
					} else {
						ToastUtil.getInstance().showToast("终端删除提交失败！");
					}
				} catch (Exception e) {
					ToastUtil.getInstance().showToast("终端删除提交失败！");
				}

				LogUtil.v(result.toString());
			}
		});

		if (request == 1) {
			closeloading();
		}
	}

	/**
	 * Does nothing for a picker that is null or already showing; pickers open at the bottom of the
	 * window holding location_address.
	 */
	public void showPopWindow(PopupWindow pop) {
		if (pop != null && !pop.isShowing()) {
			pop.showAtLocation(location_address, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Ignores a null picker or one that is not showing, so onClick can dismiss all the others
	 * without checking them.
	 */
	public void dismissPopWindow(PopupWindow pop) {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * Looks up terminals already registered under the typed mobile number and rebuilds infoModels
	 * from the reply before redrawing the match list.
	 */
	public void getExistTerminalInfo() {

		// Cleared before the request so the list holds only the latest lookup's results.
		infoModels.clear();

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("chain_id", ApiHelper.genChainId());
			jsonObject.put("version", PhoneUtil.getPackageVername(XPjApplication.getAppContext()));
			jsonObject.put("channel", "10301");
			jsonObject.put("terminal", "android");
			jsonObject.put("token", Account.getInstance().getToken());
			jsonObject.put("client_id", Account.getInstance().getClientID());
			jsonObject.put("user_role", Account.getInstance().getUserRole());
			jsonObject.put("enterprise_id", Account.getInstance().getEnterpriseId());
			JSONObject request_data = new JSONObject();
			String manufacturer_id;

			manufacturer_id = Account.getInstance().getEnterpriseId();
			// A null enterprise id is sent as "" inside request_data.
			if (manufacturer_id == null) {
				manufacturer_id = "";
			}
			request_data.put("manufacturer_id", manufacturer_id);
			request_data.put("mobile", terminal_phone_et.getText().toString().trim());
			jsonObject.put("request_data", request_data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestManager.httpRequest(jsonObject, ApiHelper.URL_TERMINAL_QUERY_BY_MOBILE + ApiHelper.getAppend(),
				new IUrlRequestCallBack() {

					// Network errors are ignored, so nothing is redrawn and the screen stays as it
					// was.
					@Override
					public void urlRequestException(VolleyError result) {

					}

					@Override
					public void urlRequestEnd(JSONObject result) {

						JSONObject item;
						LogUtil.v("isPhone--->" + result.toString());

						if (result != null) {
							if (result.has("result")) {
								try {
									if (result.getString("result").equals("us.supply.success.0")) {

										JSONObject response_data = result.optJSONObject("response_data");
										if (response_data != null) {
											JSONArray list = response_data.optJSONArray("list");
											if (list != null && list.length() > 0) {
												for (int i = 0; i < list.length(); i++) {
													item = (JSONObject) list.get(i);
													TerminalDetails details = new TerminalDetails();
													// "yes" marks the terminal as added and any other
													// value as not added; without the key the field
													// keeps its default.
													if (item.has("is_added")) {
														if (item.getString("is_added").equals("yes")) {
															details.is_added = true;
														} else {
															details.is_added = false;
														}
													}

													if (item.has("district_info")) {
														JSONObject district_info = item.optJSONObject("district_info");
														if (district_info != null) {
															details.district_name = district_info.optString("district_name");
														}
													}

													// Without terminal_info the entry is still added,
													// with only the added flag and district name filled.
													JSONObject terminal_info = item.optJSONObject("terminal_info");
													if (terminal_info != null) {
														details.terminal_id = terminal_info.optString("terminal_id");
														details.terminal_name = terminal_info.optString("terminal_name");
														if (terminal_info.has("terminal_is_verified")) {
															if (terminal_info.getString("terminal_is_verified").equals(
																	"yes")) {
																details.terminal_is_verified = true;
															} else {
																details.terminal_is_verified = false;
															}
														}

														details.shopkeeper_mobile = terminal_info
																.optString("shopkeeper_mobile");
														details.shopkeeper_phone = terminal_info
																.optString("shopkeeper_phone");

														details.shopkeeper_name = terminal_info
																.optString("shopkeeper_name");

														JSONObject address = terminal_info.optJSONObject("address");
														if (address != null) {
															details.province_id = address.optString("province_id");
															details.province_name = address.optString("province_name");
															details.city_id = address.optString("city_id");
															details.city_name = address.optString("city_name");
															details.area_id = address.optString("area_id");
															details.area_name = address.optString("area_name");
															details.addr_detail = address.optString("addr_detail");
														}
													}

													infoModels.add(details);
												}

											}

										}

									}
								} catch (JSONException e) {
									// A parse error stops the loop, but entries already added stay
									// in infoModels and are still laid out below.
									e.printStackTrace();
								}
							}
						}
						// Runs for every reply, including failures and empty lists, in which case
						// the match panel is hidden.
						layoutExistTerminalInfoList();
					}
				});
	}

	/**
	 * true shows the location and input sections for adding; false shows the edit sections and
	 * hides them. Only false is passed here.
	 */
	private void exChangeNewOrEditTerminalChangeLayout(boolean is_add) {
		if (is_add) {
			findViewById(R.id.terminal_edit_info).setVisibility(View.GONE);
			findViewById(R.id.terminal_edit_fix_info).setVisibility(View.GONE);
			findViewById(R.id.divide).setVisibility(View.GONE);

			findViewById(R.id.terminal_location_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.terminal_input_info).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.terminal_edit_info).setVisibility(View.VISIBLE);
			findViewById(R.id.terminal_edit_fix_info).setVisibility(View.VISIBLE);
			findViewById(R.id.divide).setVisibility(View.VISIBLE);
			findViewById(R.id.terminal_location_layout).setVisibility(View.GONE);
			findViewById(R.id.terminal_input_info).setVisibility(View.GONE);
		}

	}

	/**
	 * Rows store their position in this list as a tag, so it must not change while those rows are
	 * on screen.
	 */
	private ArrayList<TerminalDetails> infoModels = new ArrayList<TerminalDetails>();

	// 获得已经该手机号包含的终端信息
	public void layoutExistTerminalInfoList() {
		// Inflates one row per match; terminals already added show their district, and the rest
		// get a button that continues with that terminal.
		if (infoModels.size() > 0) {
			terminal_search_layout.setVisibility(View.VISIBLE);
			terminal_search_contain.removeAllViews();
			for (int i = 0; i < infoModels.size(); i++) {
				View root = getLayoutInflater().inflate(R.layout.add_terminal_match, null);
				TextView shop_name_tv = (TextView) root.findViewById(R.id.shop_name);
				ImageView shop_indenty = (ImageView) root.findViewById(R.id.shop_indenty);
				TextView shop_boss_name_tv = (TextView) root.findViewById(R.id.shop_boss_name_tv);
				TextView shop_boss_phone = (TextView) root.findViewById(R.id.shop_boss_phone);
				TextView shop_address = (TextView) root.findViewById(R.id.shop_address);
				TextView shop_add = (TextView) root.findViewById(R.id.shop_add);
				TextView shop_unadd = (TextView) root.findViewById(R.id.shop_unadd);

				TerminalDetails model = infoModels.get(i);
				shop_name_tv.setText(model.terminal_name);
				shop_indenty
						.setImageResource(model.terminal_is_verified ? R.drawable.icon_terminal_shop_identy
								: R.drawable.icon_terminal_shop_unidenty);
				shop_boss_name_tv.setText(model.shopkeeper_name);
				shop_boss_phone.setText(model.shopkeeper_mobile);

				// The full region plus the detail address is shown only when all three region
				// names exist; otherwise the detail address alone, and with neither the row keeps
				// its layout text.
				if (!TextUtils.isEmpty(model.province_name) && !TextUtils.isEmpty(model.city_name)
						&& !TextUtils.isEmpty(model.area_name)) {
					shop_address.setText(new StringBuilder().append(model.province_name).append(model.city_name)
							.append(model.area_name).append(model.addr_detail).toString());
				} else {
					if (!TextUtils.isEmpty(model.addr_detail)) {
						shop_address.setText(model.addr_detail);
					}
				}

				if (model.is_added) {
					shop_add.setVisibility(View.VISIBLE);
					shop_add.setText(getString(R.string.aty_add_terminal_is_add, model.district_name));
					shop_unadd.setVisibility(View.GONE);
				} else {
					shop_add.setVisibility(View.GONE);
					shop_unadd.setVisibility(View.VISIBLE);
					shop_unadd.setTag(i);

					shop_unadd.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Copies this form's district, week line and chosen types onto the
							// selected match before handing it to AddTerminalInfoAty, and this
							// screen closes.
							TerminalDetails terminaldetails = infoModels.get((Integer) v.getTag());

							Intent intent = new Intent(AddTerminalAty.this, AddTerminalInfoAty.class);
							Bundle bundle = new Bundle();
							terminaldetails.district_name = district_name;
							terminaldetails.week = weekIndex;
							terminaldetails.district_id = district_id;
							// A type is copied only when one was chosen; otherwise the record
							// keeps whatever the lookup parsed, and the lookup never sets type
							// fields.
							if (!TextUtils.isEmpty(terminal_subtype_id)) {
								terminaldetails.terminal_type_subtype_id = terminal_subtype_id;
								terminaldetails.terminal_type_subtype_name = terminal_type_1_tv.getText().toString();
							}
							if (!TextUtils.isEmpty(terminal_type_id)) {
								terminaldetails.terminal_type_maintype_id = terminal_type_id;
								terminaldetails.terminal_type_maintype_name = terminal_type_0_tv.getText().toString();
							}
							bundle.putParcelable("terminla_details", terminaldetails);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
					});
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// LayoutParams margins are in pixels, so the row gap is 40px on every screen
				// density.
				params.topMargin = 40;
				terminal_search_contain.addView(root, params);
				// Showing the cover and colouring the number marks it as matched; afterTextChanged
				// uses the cover's visibility to undo this.
				terminal_cover.setVisibility(View.VISIBLE);
				terminal_phone_et.setTextColor(Color.parseColor("#F39360"));
				SoftKeboardUtil.hideSoftInputFrom(this);
			}
		} else {
			terminal_search_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * "" means no type has been chosen; checkInfo requires both the main type and the subtype.
	 */
	private String terminal_type_id = "";
	private String terminal_subtype_id = "";

	// 发送添加终端请求
	public void sendAddTerminalReq() {

		TerminalDetails request = generateRequest();

		TerminalUtil.commitAddTerminalRequest(request);
	}

	/**
	 * Builds the same request shape for add and modify from the current form; latitude and
	 * longitude stay null unless a location was fetched, and terminal_id is set only when editing
	 * a record that has one.
	 */
	private TerminalDetails generateRequest() {
		TerminalDetails request = new TerminalDetails();
		request.district_id = district_id;
		request.terminal_name = terminal_shop_name_et.getText().toString().trim();
		request.shopkeeper_mobile = terminal_phone_et.getText().toString().trim();
		request.shopkeeper_phone = terminal_fix_phone_et.getText().toString().trim();
		request.shopkeeper_name = ternimal_boss_name_et.getText().toString().trim();
		request.terminal_type_maintype_id = terminal_type_id;
		request.terminal_type_subtype_id = terminal_subtype_id;
		request.addr_detail = terminal_shop_address_detail.getText().toString().trim();
		request.description = location_address.getText().toString().trim();
		request.latitude = latitude;
		request.longitude = longitude;
		request.province_id = provinceId;
		request.city_id = cityId;
		request.area_id = areaId;
		request.week = weekIndex;
		request.check_version = check_version;
		if (detail != null)
			if (!TextUtils.isEmpty(detail.terminal_id)) {
				request.terminal_id = detail.terminal_id;
			}
		return request;
	}

	// 发送编辑终端请求
	public void sendModifyTerminalReq() {
		TerminalDetails request = generateRequest();
		TerminalUtil.commitModyfyTerminalRequest(request);

	}

	// 判断输入信息是否有误
	public boolean checkInfo() {
		boolean check = true;

		// 判断老板姓名
		String bossName = ternimal_boss_name_et.getText().toString().trim();
		int length = bossName.length();
		if (length == 0) {
			ternimal_boss_name_tip_tv.setText(R.string.aty_add_terminal_boss_name_tip_0);
			ternimal_boss_name_tip_tv.setVisibility(View.VISIBLE);
			check = false;
		} else {
			// The owner name must measure 4 to 20 by NumberUtil.getInputStringLength, and an empty
			// name gets its own message.
			if (NumberUtil.getInputStringLength(bossName) >= 4 && NumberUtil.getInputStringLength(bossName) <= 20) {
				ternimal_boss_name_tip_tv.setVisibility(View.GONE);
			} else {
				ternimal_boss_name_tip_tv.setText(R.string.aty_add_terminal_boss_name_tip_1);
				ternimal_boss_name_tip_tv.setVisibility(View.VISIBLE);
				check = false;
			}
		}

		// 判断商店名称
		String shopName = terminal_shop_name_et.getText().toString().trim();
		length = shopName.length();

		if (length == 0) {

			terminal_shop_name_tip_tv.setText(R.string.aty_add_terminal_shop_name_tip_0);
			terminal_shop_name_tip_tv.setVisibility(View.VISIBLE);

			check = false;
		} else {
			if (NumberUtil.getInputStringLength(shopName) >= 4 && NumberUtil.getInputStringLength(shopName) <= 50) {
				terminal_shop_name_tip_tv.setVisibility(View.GONE);
			} else {
				terminal_shop_name_tip_tv.setText(R.string.aty_add_terminal_shop_name_tip_1);
				terminal_shop_name_tip_tv.setVisibility(View.VISIBLE);

				check = false;
			}
		}
		// 判断商店地址
		String shopAddressEv = terminal_shop_address_detail.getText().toString().trim();

		// The detail address must measure 4 to 50, and a province must also have been chosen in
		// the region picker.
		if (NumberUtil.getInputStringLength(shopAddressEv) >= 4 && NumberUtil.getInputStringLength(shopAddressEv) <= 50) {
			if (TextUtils.isEmpty(provinceId)) {
				terminal_shop_address_tip_tv.setText(R.string.aty_add_terminal_address_tip_0);
				terminal_shop_address_tip_tv.setVisibility(View.VISIBLE);

				check = false;
			} else {
				terminal_shop_address_tip_tv.setVisibility(View.GONE);
			}
		} else {
			terminal_shop_address_tip_tv.setText(R.string.aty_add_terminal_shop_name_tip_1);
			terminal_shop_address_tip_tv.setVisibility(View.VISIBLE);

			check = false;
		}

		// 判断是否填写归属区域
		if (TextUtils.isEmpty(district_id)) {

			terminal_belong_area_tip_tv.setVisibility(View.VISIBLE);

			check = false;
		} else {
			terminal_belong_area_tip_tv.setVisibility(View.GONE);
		}

		// 判断拜访周线
		if (TextUtils.isEmpty(weekIndex)) {

			termial_inviter_line_tip_tv.setVisibility(View.VISIBLE);

			check = false;
		} else {
			termial_inviter_line_tip_tv.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(terminal_type_id) || TextUtils.isEmpty(terminal_subtype_id)) {

			terminal_type_tip_tv.setVisibility(View.VISIBLE);
			check = false;
		} else {
			terminal_type_tip_tv.setVisibility(View.GONE);
		}

		// Mobile and fixed phone are optional: empty text passes, and only non-empty text that
		// fails its check blocks the submit.
		String phone = terminal_phone_et.getText().toString().trim();
		if (NumberUtil.checkMobilephone(phone)) {
			terminal_shop_phone_tip_tv.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(phone)) {
				check = false;
				terminal_shop_phone_tip_tv.setVisibility(View.VISIBLE);
			}
		}

		String fixPhone = terminal_fix_phone_et.getText().toString().trim();
		if (NumberUtil.isFixedPhone(fixPhone)) {
			terminal_fixphone_tip_tv.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(fixPhone)) {
				check = false;
				terminal_fixphone_tip_tv.setVisibility(View.VISIBLE);
			}
		}
		return check;
	}

	/**
	 * Type 0 events carry main types in TerminalUtil.typeLists and type 1 events carry subtypes in
	 * subTypeLists; a failed event or an empty list leaves the pickers as they were.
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

					// Subtypes of the main type shown, or of the first one when none is, are requested
					// straight away, so the subtype picker is ready without a selection.
					TerminalUtil.getTerminalType(true, TextUtils.isEmpty(terminal_type_id) ? TerminalUtil.typeLists.get(0).terminal_type_id : terminal_type_id);
					tyWindow_0 = new TypePopupWindow(AddTerminalAty.this, data);
					// Picking a main type drops the old subtype and its picker and requests the
					// new subtypes, so the subtype button does nothing until they arrive; the type
					// 1 handler then preselects the first subtype because the id is empty.
					tyWindow_0.setOnSelectListener(new OnSelectListener() {
						@Override
						public void onSelect(String result, int index) {
							terminal_type_0_tv.setText(result);
							tyWindow_1 = null;
							terminal_subtype_id = "";
							terminal_type_1_tv.setText("");
							terminal_type_id = TerminalUtil.typeLists.get(index).terminal_type_id;
							TerminalUtil.getTerminalType(true, terminal_type_id);
						}
					});

				}
			} else if (event.type == 1) {
				int size = TerminalUtil.subTypeLists.size();
				if (size > 0) {

					// On the first subtype list with no main type yet, the first main type and its first
					// subtype are preselected. Otherwise only an empty subtype takes the first entry.
					if (!typeDefault && TextUtils.isEmpty(terminal_type_id)) {
						terminal_type_id = TerminalUtil.typeLists.get(0).terminal_type_id;
						terminal_type_0_tv.setText(TerminalUtil.typeLists.get(0).terminal_type_name);
						terminal_subtype_id = TerminalUtil.subTypeLists.get(0).terminal_type_id;
						terminal_type_1_tv.setText(TerminalUtil.subTypeLists.get(0).terminal_type_name);
						typeDefault = true;
					} else if (TextUtils.isEmpty(terminal_subtype_id)) {
						terminal_subtype_id = TerminalUtil.subTypeLists.get(0).terminal_type_id;
						terminal_type_1_tv.setText(TerminalUtil.subTypeLists.get(0).terminal_type_name);
					}

					String[] data = new String[size];

					for (int i = 0; i < size; i++) {
						data[i] = TerminalUtil.subTypeLists.get(i).terminal_type_name;

					}
					// The subtype picker is rebuilt on every subtype list, so its entries always
					// belong to the latest main type requested.
					tyWindow_1 = new TypePopupWindow(AddTerminalAty.this, data);
					tyWindow_1.setOnSelectListener(new OnSelectListener() {

						@Override
						public void onSelect(String result, int index) {
							terminal_type_1_tv.setText(result);
							terminal_subtype_id = TerminalUtil.subTypeLists.get(index).terminal_type_id;
						}
					});
				}
			}
		}
	}

	/**
	 * Makes the automatic choice of the first main type happen at most once per screen.
	 */
	private boolean typeDefault = false;

	/**
	 * Builds the district picker and preselects the entry whose id matches district_id, also
	 * showing its name; with no match, for instance while district_id is "", there is no
	 * preselection.
	 */
	public void onEventMainThread(TerminalUtil.BelongDistrictNoty event) {
		if (event.success) {

			int size = TerminalUtil.districtLists.size();

			if (size > 0) {
				int defaultIndex = -1;

				String[] data = new String[size];

				for (int i = 0; i < size; i++) {
					data[i] = TerminalUtil.districtLists.get(i).district_name;
					// If several entries share the id, the last one wins as the preselected index.
					if (district_id.equals(TerminalUtil.districtLists.get(i).district_id)) {
						defaultIndex = i;
						terminal_belong_area_tv.setText(TerminalUtil.districtLists.get(i).district_name);
					}
				}

				if (defaultIndex == -1) {
					areaWindow = new TypePopupWindow(AddTerminalAty.this, data);
				} else {
					areaWindow = new TypePopupWindow(AddTerminalAty.this, data, defaultIndex);
				}
				areaWindow.setOnSelectListener(new OnSelectListener() {

					@Override
					public void onSelect(String result, int index) {
						terminal_belong_area_tv.setText(result);
						district_id = TerminalUtil.districtLists.get(index).district_id;
						terminal_belong_area_tip_tv.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	public void onEventMainThread(TerminalUtil.AddTerminalRequestNoty event) {

		LogUtil.v("onEventMainThread-->" + event);
		// On success the new terminal's detail screen opens with the ids returned in the event,
		// and this screen closes; the toast still shows because it goes through the ToastUtil
		// singleton.
		if (event.success) {

			String toast = getString(R.string.add_success);

			// 跳转到添加终端的详情
			Intent intent = new Intent(this, TerminalDetailAty.class);

			intent.putExtra("district_id", event.district_id);
			intent.putExtra("terminal_id", event.terminal_id);

			startActivity(intent);

			finish();

			ToastUtil.getInstance().showCheckSuccessToast(toast);

		} else {

			String toast = getString(R.string.add_fail);
			ToastUtil.getInstance().showErrorTipToast(toast);

		}

	}

	public void onEventMainThread(TerminalUtil.ModyfyTerminalRequestNoty event) {
		String toast;
		// After a successful update the current district id is posted as DistrictIdChanged for any
		// subscriber.
		if (event.success) {
			toast = getString(R.string.update_success);

			finish();

			ToastUtil.getInstance().showCheckSuccessToast(toast);
			
			EventBus.getDefault().post(new DistrictIdChanged(district_id));

		} else {
			toast = getString(R.string.update_fail);

			ToastUtil.getInstance().showErrorTipToast(toast);
		}
	}

	/**
	 * Rebuilds the address picker from the district detail; event.id holds three comma-separated
	 * ids, so "11,1101,110101" fills province, city and area, but only when the picker resolves a
	 * default address for them.
	 */
	public void onEventMainThread(TerminalUtil.QueryDistrictRequestNoty event) {

		if (event.success) {
			popWindow = new TimePopupWindow(this, event.id);
			String defaultAddr = popWindow.getDefaultAddr();
			if (!TextUtils.isEmpty(defaultAddr)) {
				terminal_select_address_tv.setText(defaultAddr);
				terminal_shop_address_tip_tv.setVisibility(View.GONE);
				String[] id = event.id.split(",");
				if (id != null) {
					if (id.length == 3) {
						provinceId = id[0];
						cityId = id[1];
						areaId = id[2];
					}
				}

			}
		} else {
			// On failure the picker opens without a preset and the region ids stay unset.
			popWindow = new TimePopupWindow(this, null);

		}
		// The listener is attached here because init ran before this picker existed.
		popWindow.setOnSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onSelect(String result, String[] id) {
				terminal_select_address_tv.setText(result);
				terminal_shop_address_tip_tv.setVisibility(View.GONE);
				if (id != null) {
					if (id.length == 3) {
						provinceId = id[0];
						cityId = id[1];
						areaId = id[2];
					}
				}
			}
		});

	}

	/**
	 * In add mode, reads the cached server time to preset the week line; edit mode keeps the
	 * record's week and the picker from initEditData.
	 */
	public void getServiceTime() {

		if (entrance != 1) {
			long server_time = PreferencesUtils.getLong(this, "server_time", 0L);
			if (server_time != 0) {

				// The returned weekday is used as a zero-based array index, so 2 shows entry 2,
				// stores weekIndex "3" and preselects position 2 in the picker.
				int index = DateUtil.convertToWeekDay(server_time);

				weekIndex = String.valueOf(index + 1);
				terminal_inviter_line_tv.setText(getResources().getStringArray(R.array.terminal_invite_line)[index]);

				invitWindow = new TypePopupWindow(this, getResources().getStringArray(R.array.terminal_invite_line),
						index);
				invitWindow.setOnSelectListener(new OnSelectListener() {

					@Override
					public void onSelect(String result, int index) {
						weekIndex = String.valueOf(index + 1);
						terminal_inviter_line_tv.setText(result);
						termial_inviter_line_tip_tv.setVisibility(View.GONE);
					}
				});
			} else {
				// With no cached time the picker has no preselection and weekIndex stays null
				// until the user picks one.
				defaultWeekLine();
			}
		}
	}

	/**
	 * Builds a week picker with no preselection; each pick stores its one-based position, shows
	 * its text and clears the week tip.
	 */
	public void defaultWeekLine() {
		invitWindow = new TypePopupWindow(this, getResources().getStringArray(R.array.terminal_invite_line));
		invitWindow.setOnSelectListener(new OnSelectListener() {

			@Override
			public void onSelect(String result, int index) {
				weekIndex = String.valueOf(index + 1);
				terminal_inviter_line_tv.setText(result);
				termial_inviter_line_tip_tv.setVisibility(View.GONE);
			}
		});
	}

}
