/*
 * Shows one pending request to change a terminal's location and lets the reviewer agree or refuse
 * it. onCreate runs initView, which hides parts of the inherited terminal layout and binds the two
 * bottom buttons, then init, which restyles them as refuse and agree, reads check_id from the
 * Intent and calls getTerminalDetail. explainData parses the detail response into ResponseData,
 * fills the inherited views and keeps check_version. Each button calls commitCheckApply, which
 * sends check_id, that check_version and the decision to the check endpoint and reports the
 * outcome with a toast.
 */
package com.galsanex.xpj.activities;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galsanex.xpj.R;
import com.galsanex.xpj.XPjApplication;
import com.galsanex.xpj.base.BaseTerminalActivity;
import com.galsanex.xpj.bean.Address;
import com.galsanex.xpj.bean.ApplicantInfo;
import com.galsanex.xpj.bean.CheckInfo;
import com.galsanex.xpj.bean.DistrictInfo;
import com.galsanex.xpj.bean.Position;
import com.galsanex.xpj.bean.TerminalInfo;
import com.galsanex.xpj.bean.TerminalType;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.tools.PhoneUtil;
import com.galsanex.xpj.tools.ToastUtil;
import com.galsanex.xpj.tools.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLocationVerify extends BaseTerminalActivity {

	/**
	 * Apply time with applicant name, and the requested new location, which is made visible only
	 * when the response carries one.
	 */
	private TextView time_name_tv, address_modify_tv;
	/**
	 * Taken from the Intent extra and sent with both requests; it stays null when the Intent has
	 * no such extra.
	 */
	private String check_id;
	/**
	 * Filled from check_info in the detail response and echoed back in the decision request; it is
	 * null until that response has been parsed.
	 */
	private String check_version;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		init();
	}

	
	@Override
	public void initView() {
		super.initView();
		// The inherited container and edit control are hidden because this screen only reviews,
		// and the check layout holding the decision buttons is shown instead.
		mContain.setVisibility(View.GONE);
		mTvEdit.setVisibility(View.GONE);
		findViewById(R.id.terminal_check_terminal_layout).setVisibility(
				View.VISIBLE);
		time_name_tv = (TextView) findViewById(R.id.time_name_tv);
		address_modify_tv = (TextView) findViewById(R.id.tv_terminal_modify_address);

		// The inherited button fields are rebound to this layout's buttons; init relies on this
		// having run first.
		mBtnVisit = (Button) findViewById(R.id.btn_comfirm_visit);
		mBtnOrder = (Button) findViewById(R.id.btn_comfirm_order);
	}
	
	
	@Override
	public void init() {
		super.init();

		mBtnVisit.setBackgroundColor(Color.parseColor("#fc754e"));
		mBtnOrder.setBackgroundColor(Color.parseColor("#fc754e"));

		// The visit button becomes refuse and the order button becomes agree, matching the two
		// cases in onClickProtected.
		mBtnVisit.setText(R.string.btn_refuse);
		mBtnOrder.setText(R.string.btn_agree);

		mBtnVisit.setOnClickListener(this);
		mBtnOrder.setOnClickListener(this);

		if (getIntent().hasExtra("check_id")) { // 待审核列表跳转过来的
			check_id = getIntent().getStringExtra("check_id");
		}

		// The details are fetched once, on creation; nothing in this class reloads them.
		getTerminalDetail();
	}

	
	@Override
	public void onClickProtected(View v) {
		super.onClickProtected(v);
		switch (v.getId()) {

		case R.id.btn_comfirm_visit:// 拒绝
			commitCheckApply(false);
			break;

		case R.id.btn_comfirm_order:// 同意
			commitCheckApply(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取待确认审核详情
	 * 
	 */
	public void getTerminalDetail() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The outer object carries the session fields taken from Account; the request itself
			// goes in request_data.
			jsonObject.put("chain_id", ApiHelper.genChainId());
			jsonObject.put("version",
					PhoneUtil.getPackageVername(XPjApplication.getAppContext()));
			jsonObject.put("channel", "10301");
			jsonObject.put("token", Account.getInstance().getToken());
			jsonObject.put("client_id", Account.getInstance().getClientID());
			jsonObject.put("user_role", Account.getInstance().getUserRole());
			
			jsonObject.put("enterprise_id", Account.getInstance()
					.getEnterpriseId());
			jsonObject.put("user_role", Account.getInstance().getUserRole());
			JSONObject request_data = new JSONObject();
			String manufacturer_id = Account.getInstance().getEnterpriseId();
			// A missing enterprise id is sent as an empty manufacturer_id rather than omitted.
			if (manufacturer_id == null) {
				manufacturer_id = "";
			}
			request_data.put("manufacturer_id", manufacturer_id);
			// org.json removes a key whose value is null, so without a check_id extra the request
			// carries no check_id.
			request_data.put("check_id", check_id);

			jsonObject.put("request_data", request_data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestManager.httpRequest(jsonObject,
				ApiHelper.URL_VISIT_RELOCATION_DETAILS + ApiHelper.getAppend(),
				new IUrlRequestCallBack() {
					// A failed detail request is ignored, leaving the views and check_version as
					// they were.
					@Override
					public void urlRequestException(VolleyError result) {
					}

					@Override
					public void urlRequestEnd(JSONObject result) {
						explainData(result);
					}
				});
	}

	/**
	 * 解析change location verify详情数据
	 * 
	 * @param result
	 */
	private void explainData(JSONObject result) {
		try {
			// Only the exact code us.supply.success.0 is parsed; any other code, or none, leaves
			// the screen untouched.
			if (result!=null&&result.has("result")&&result.getString("result").equals("us.supply.success.0")) {

				JSONObject response_data = result
						.optJSONObject("response_data");
				if (response_data != null) {
					Gson gson = new Gson();
					// Gson maps JSON keys to fields by name, so ResponseData fields must match the
					// response keys; unknown keys are skipped and absent ones stay null.
					ResponseData data = gson.fromJson(
							response_data.toString(), ResponseData.class);
					if (data != null) {
						CheckInfo checkInfo = data.check_info;
						if (checkInfo != null) {
							check_version = checkInfo.check_version;
						}
						ApplicantInfo applicantInfo = data.applicant_info;
						if (applicantInfo != null) {
							// The time line needs both applicant_info and a non-empty apply_time;
							// the string resource takes the time first and the applicant name
							// second.
							if (!TextUtils.isEmpty(data.apply_time))
								time_name_tv.setText(getString(R.string.aty_delete_time_name, 
												data.apply_time, applicantInfo.applicant_name));
						}
						DistrictInfo districtInfo = data.district_info;
						if (districtInfo != null) {
							mTvArea.setText(districtInfo.district_name);
						}

						TerminalAlterInfo terminalAlterInfo = data.terminal_alter_info;
						if (terminalAlterInfo != null) {
							// The requested new location appears here, while the terminal's
							// current location further down is struck through.
							if (terminalAlterInfo.position != null && !TextUtils.isEmpty(terminalAlterInfo.position.description)) {
								address_modify_tv.setVisibility(View.VISIBLE);
								address_modify_tv
										.setText(terminalAlterInfo.position.description);

							}
						}
						TerminalInfo t = data.terminal_info;
						if (t != null) {
							mTvPhone.setText(t.shopkeeper_mobile);
							mTvTelPhone.setText(t.shopkeeper_phone);
							mTvBossName.setText(t.shopkeeper_name);
							// week indexes terminal_invite_line from 1, so week "3" picks element
							// 2; "0" or empty leaves the line unset, and a non-number throws
							// NumberFormatException, which the JSONException catch does not stop.
							if (!TextUtils.isEmpty(t.week) && !t.week.equals("0")) {
								mTvSetLine.setText(getResources().getStringArray(R.array.terminal_invite_line)[Integer.valueOf(t.week) - 1]);
							}

							Address address = t.address;
							if (address != null) {
								// The parts are joined without separators, and a null part appears
								// as the text null.
								mTvAddress.setText(address.province_name + address.city_name + t.address.area_name + address.addr_detail);
							}

							if (t.terminal_name != null) {
								mTvTerminal.setText(t.terminal_name);
							}
							if (t.shopkeeper_mobile != null) {
								mPhoneEdit.setText(t.shopkeeper_mobile);
							}
							TerminalType terminalType = t.terminal_type;
							if (terminalType != null) {
								if (!TextUtils.isEmpty(terminalType.terminal_type_name) 
										&& !TextUtils.isEmpty(terminalType.terminal_subtype_name)) {
									// Type and subtype are shown together, joined by a space, only
									// when both names are present.
									mTvType.setText(terminalType.terminal_type_name + " " + terminalType.terminal_subtype_name);
								}
							}
							Position position = t.position;
							if (position != null && !TextUtils.isEmpty(position.description)) {
								mTvMap.setText(position.description);
								// OR-ing in the strike-through flag keeps the paint's other flags.
								mTvMap.setPaintFlags(mTvMap.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
							}
							
							
                            // Any casing of "yes" counts as verified; every other value, or none,
                            // shows the unverified icon.
                            boolean isVerified = "yes".equalsIgnoreCase(t.terminal_is_verified);
							if (isVerified) {
								mIvVerified.setImageResource(R.drawable.icon_terminal_shop_identy);
							} else {
								mIvVerified.setImageResource(R.drawable.icon_terminal_shop_unidenty);
							}
							
						}
					}

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gson target for response_data; each field stands for one key of that object.
	 */
	class ResponseData {
		public ApplicantInfo applicant_info;
		public TerminalInfo terminal_info;
		public String apply_time;
		public DistrictInfo district_info;
		public TerminalAlterInfo terminal_alter_info;
		public String manufacturer_id;
		public CheckInfo check_info;
	}

	/**
	 * Holds only the position of the requested change, the one part of it this screen shows.
	 */
	class TerminalAlterInfo {
		public Position position;
	}

	/**
	 * 审核change location verify申请
	 * 
	 * @param isAgree
	 *            是否同意变更
	 */
	public void commitCheckApply(final boolean isAgree) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("chain_id", ApiHelper.genChainId());
			jsonObject.put("version",
					PhoneUtil.getPackageVername(XPjApplication.getAppContext()));
			jsonObject.put("channel", "10301");
			jsonObject.put("terminal", "android");
			jsonObject.put("token", Account.getInstance().getToken());
			jsonObject.put("client_id", Account.getInstance().getClientID());
			jsonObject.put("user_role", Account.getInstance().getUserRole());
			jsonObject.put("enterprise_id", Account.getInstance()
					.getEnterpriseId());
			JSONObject request_data = new JSONObject();
			String manufacturer_id = Account.getInstance().getEnterpriseId();
			if (manufacturer_id == null) {
				manufacturer_id = "";
			}
			request_data.put("manufacturer_id", manufacturer_id);
			request_data.put("check_id", check_id);
			// If the reviewer decides before the detail response arrives, check_version is still
			// null and org.json drops this key.
			request_data.put("check_version", check_version);
			// The server receives the decision as the string agree or refuse.
			request_data.put("check_result", isAgree ? "agree" : "refuse");
			jsonObject.put("request_data", request_data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestManager.httpRequest(jsonObject,
				ApiHelper.URL_VISIT_RELOCATION_CHECK + ApiHelper.getAppend(),
				new IUrlRequestCallBack() {
					@Override
					public void urlRequestException(VolleyError result) {
						// isAgree is final so both callbacks can word the message for the decision
						// that was sent.
						ToastUtil.getInstance().showErrorTipToast(isAgree ? "同意失败" : "拒绝失败");
					}

					@Override
					public void urlRequestEnd(JSONObject result) {
						if (result!=null&&result.has("result")) {
							
							try {
								if (result.getString("result").equals("us.supply.success.0")) {
									JSONObject response_data = result
											.optJSONObject("response_data");
									if (response_data != null) {
										// A success toast appears only with a response_data
										// object; a failed request toasts, a non-success answer is
										// silent, and the screen stays open either way.
										if (isAgree) {
											ToastUtil.getInstance().showCheckSuccessToast("变更成功");
										} else {
											ToastUtil.getInstance().showErrorTipToast("已拒绝");
										}

									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}
				});

	}
}
