/*
 * Shows the details of a terminal deletion request and lets the user refuse or agree to it. On
 * create, the check and terminal ids are posted to the check-details endpoint, and a success reply
 * fills the inherited terminal views. The two bottom buttons are relabelled refuse and agree, and
 * each posts the same VisitInfo with a check_result to the remove-terminal endpoint. One shared
 * callback handles both kinds of reply and chooses how to read each by requestKey, which the send
 * methods set just before posting. operationType picks the agree or refuse wording of the toast
 * shown after a delete reply.
 */
package com.galsanex.xpj.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseTerminalActivity;
import com.galsanex.xpj.bean.VisitInfo;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.serviceBean.CheckInfo;
import com.galsanex.xpj.serviceBean.LinkInfo;
import com.galsanex.xpj.serviceBean.TerminalInfo;
import com.galsanex.xpj.serviceBean.VisiteBean;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.StringUtils;
import com.galsanex.xpj.tools.ToastUtil;
import com.galsanex.xpj.tools.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端详情删除
 */
public class TerminalDeleteVerify extends BaseTerminalActivity {

	private Context mContext;
	private String check_id;
	private VisiteBean bean;
	private TerminalInfo info;
	private CheckInfo check;
	/**
	 * Set by each send method before its request and read by the shared callback. If a delete is
	 * sent before the details reply arrives, that details reply is handled as a delete reply.
	 */
	private int requestKey = CUSTOMER_VISIT_ID;
	private Gson gson;
	private TextView time_name_tv;
	/**
	 * One instance is reused for both requests, so a check_result set by a delete stays on any
	 * later request.
	 */
	private VisitInfo vInfo;
	private TextView mTvDeleteHit;
	private String terminal_id;
	/**
	 * These two values serve both as requestKey values and as operationType values.
	 */
	public final static int CUSTOMER_VISIT_ID = 1;
	public final static int TERMINAL_DELETE_ID = 2;
	private String text = null;
	/**
	 * Chooses the toast text after a delete reply: CUSTOMER_VISIT_ID means agree and
	 * TERMINAL_DELETE_ID means refuse.
	 */
	private int operationType = CUSTOMER_VISIT_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initView();
		init();
		mTvTitle.setText("终端详情");
		check_id = getIntent().getStringExtra("check_id");
		terminal_id = getIntent().getStringExtra("terminal_id");
		vInfo = new VisitInfo();
		gson = new Gson();
		sendRequestDetails();
	}

	@Override
	public void initView() {
		super.initView();
		mContain.setVisibility(View.GONE);
		mTvEdit.setVisibility(View.GONE);
		findViewById(R.id.terminal_check_terminal_layout).setVisibility(
				View.VISIBLE);
		time_name_tv = (TextView) findViewById(R.id.time_name_tv);
		mBtnVisit = (Button) findViewById(R.id.btn_comfirm_visit);
		mBtnOrder = (Button) findViewById(R.id.btn_comfirm_order);
		mTvDeleteHit = (TextView) findViewById(R.id.tv_delete_hit);
		mTvDeleteHit.setText(getString(R.string.terminal_delete_hit));
	}

	@SuppressWarnings("deprecation")
	public void setView() {
		// Runs only after a success details reply has been parsed into bean. Each view is set only
		// when its source field is non-null, so missing fields leave the layout's own text.
		info = bean.response_data.terminal_info;
		LinkInfo link = bean.response_data.link_info;
		check = bean.response_data.check_info;
		if (info != null) {
			if (info.shopkeeper_mobile != null) {
				mTvPhone.setText(info.shopkeeper_mobile);
			}

			if (info.shopkeeper_phone != null) {
				mTvTelPhone.setText(info.shopkeeper_phone);
			}

			// Province, city, area and detail are joined with no separator between them.
			mTvAddress.setText(StringUtils.isNull(info.province_name)
					+ StringUtils.isNull(info.city_name)
					+ StringUtils.isNull(info.area_name)
					+ StringUtils.isNull(info.addr_detail));

			if (info.shopkeeper_name != null) {
				mTvBossName.setText(info.shopkeeper_name);
			}

			if (info.terminal_name != null) {
				mTvTerminal.setText(info.terminal_name);
			}

		}

		if (info != null && info.terminal_is_verified != null) {
			if (info.terminal_is_verified.equals("yes")) {
				mIvVerified.setBackgroundResource(R.drawable.icon_terminal_shop_identy);
			} else {
				mIvVerified.setBackgroundResource(R.drawable.icon_terminal_shop_unidenty);
			}
		}
		if (link != null) {
			// 拜访地图地址
			if (link.terminal_position != null
					&& link.terminal_position.description != null) {
				mTvMap.setText(link.terminal_position.description);
			}
			// 设置拜访日期
			if (link.week != null) {
				String[] weekLine = getResources().getStringArray(
						R.array.terminal_invite_line);
				// week is a day number: 1 to 7 picks entries 0 to 6 of terminal_invite_line, so
				// "3" shows the third entry. Other numbers leave the text unchanged, and a
				// non-numeric value throws into the caller's empty catch, leaving the views after
				// this point unset.
				int index = Integer.parseInt(link.week);
				if ((index >= 1) && (index <= 7)) {
					String week = weekLine[index - 1];
					mTvSetLine.setText(week);
				}
			}
			// 设置终端子类型
			if (link.terminal_subtype_name != null
					&& link.terminal_type_name != null) {
				mTvType.setText(link.terminal_type_name + "-"
						+ link.terminal_subtype_name);
			}

			// 设置区域
			if (link.district_name != null) {
				mTvArea.setText(link.district_name);
			}
		}
		if ((check != null) && (check.apply_time != null)
				&& check.applicant_info.applicant_name != null) {
			// Fills the time-and-name format string with the apply time and the applicant name.
			time_name_tv.setText(this.getString(R.string.aty_delete_time_name,
					check.apply_time, check.applicant_info.applicant_name));
		}

	}

	@Override
	public void init() {
		super.init();
		// Both buttons share one colour; the visit button becomes refuse and the order button
		// becomes agree.
		mBtnVisit.setBackgroundColor(Color.parseColor("#fc754e"));
		mBtnOrder.setBackgroundColor(Color.parseColor("#fc754e"));
		mBtnVisit.setText(R.string.btn_refuse);
		mBtnOrder.setText(R.string.btn_agree);
		mBtnVisit.setOnClickListener(this);
		mBtnOrder.setOnClickListener(this);
	}

	@Override
	public void onClickProtected(View v) {
		super.onClickProtected(v);
		// Refuse sets operationType to TERMINAL_DELETE_ID and agree sets it to CUSTOMER_VISIT_ID,
		// so the reply toast names the action chosen.
		switch (v.getId()) {
		// 拒绝
		case R.id.btn_comfirm_visit:
			sendRequestDelete("refuse");
			operationType = TERMINAL_DELETE_ID;
			break;

		// 同意
		case R.id.btn_comfirm_order:
			operationType = CUSTOMER_VISIT_ID;
			sendRequestDelete("agree");
			break;

		default:
			break;
		}
	}

	public void sendRequestDetails() {
		vInfo.manufacturer_id = Account.getInstance().getEnterpriseId();
		vInfo.check_id = check_id;
		vInfo.terminal_id = terminal_id;
		String url = ApiHelper.URL_CHECK_TERMINAL_CHECK_DETAILS
				+ ApiHelper.getAppend();
		requestKey = CUSTOMER_VISIT_ID;
		RequestManager.httpRequest(ApiHelper.parseJson(vInfo), url,
				listrequestcallback);
	}

	public void sendRequestDelete(String result) {
		vInfo.manufacturer_id = Account.getInstance().getEnterpriseId();
		vInfo.terminal_id = terminal_id;
		vInfo.check_id = check_id;
		vInfo.check_result = result;

		String url = ApiHelper.URL_REMOVE_TERMINAL_APPLY + ApiHelper.getAppend();
		requestKey = TERMINAL_DELETE_ID;
		RequestManager.httpRequest(ApiHelper.parseJson(vInfo), url,
				listrequestcallback);
	}

	IUrlRequestCallBack listrequestcallback = new IUrlRequestCallBack() {

		@Override
		public void urlRequestException(VolleyError result) {
			LogUtil.e(result.toString());
		}

		@Override
		public void urlRequestEnd(JSONObject response) {
			switch (requestKey) {
			case CUSTOMER_VISIT_ID:
				try {
					// A success code parses the reply into VisiteBean and fills the views. Any
					// other code closes the page with an expired-message toast. Any exception,
					// such as a missing result key, is swallowed silently.
					if (response.getString("result").equals(
							"us.supply.success.0")) {
						bean = gson.fromJson(response.toString(),
								VisiteBean.class);
						setView();
					} else {
						finish();
						Toast.makeText(mContext, "该消息已过期", Toast.LENGTH_LONG)
								.show();
					}

				} catch (Exception e) {
				}

				break;

			case TERMINAL_DELETE_ID:
				try {
					// Error code 220004 closes the page with no toast; the break leaves the whole
					// switch, so the checks below are skipped.
					if (response.getString("result").equals(
							"us.supply.visit.error.220004")) {
						finish();
						break;
					}
				} catch (Exception e) {
				}

				// A success result shows the agree or refuse success toast and closes the page.
				// Any other result shows the matching failure toast and also closes it, so every
				// reply that carries a result ends this screen.
				if (response != null && response.has("result")) {
					try {
						if (response.getString("result").equals(
								"us.supply.success.0")) {
							String strSuccess = "";
							switch (operationType) {
							case CUSTOMER_VISIT_ID:
								strSuccess = "已同意成功";
								break;
							case TERMINAL_DELETE_ID:
								strSuccess = "已拒绝";
								break;
							default:
								break;
							}
							ToastUtil.getInstance().showCheckSuccessToast(strSuccess);
							finish();
						} else {
							String strFail = "";
							switch (operationType) {
							case CUSTOMER_VISIT_ID:
								strFail = "同意失败";
								break;
							case TERMINAL_DELETE_ID:
								strFail = "拒绝失败";
								break;
							default:
								break;
							}
							finish();
							ToastUtil.getInstance().showErrorTipToast(strFail);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
		}
	};
}
