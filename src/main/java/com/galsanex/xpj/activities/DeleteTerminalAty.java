/*
 * Shows a terminal's details, received as a parcelable under "terminla_details", and sends that
 * terminal's delete request as soon as the screen is created. The request body comes from
 * CallBackObject.unDeleteTerminal, and both outcomes are only logged. The field views come from
 * BaseTerminalActivity; the back, order and visit buttons are tagged 0, 1 and 2, and each one
 * closes the screen.
 */
package com.galsanex.xpj.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseTerminalActivity;
import com.galsanex.xpj.bean.TerminalDetails;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.volley.CallBackObject;
import com.galsanex.xpj.tools.volley.RequestManager;

import org.json.JSONObject;

/**
 * 删除终端的终端信息
 */
public class DeleteTerminalAty extends BaseTerminalActivity {

	private Context mContext;
	private TerminalDetails mTerminal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The base layout's container is hidden on this screen.
		mContain.setVisibility(View.GONE);
		try {
			// The delete request goes out before the views are filled in, and the screen does not
			// wait for its reply; exceptions while reading the extra are swallowed.
			mTerminal = getIntent().getParcelableExtra("terminla_details");
			if (null != mTerminal) {
				deleteTerminal();
			}
		} catch (Exception e) {

		}
		initView();
		bindView();
	}

	@Override
	public void initView() {
		super.initView();
		mTvTitle.setText(getString(R.string.aty_terminal_detail));
		mTvAddress.setText(mTerminal.province_name + mTerminal.city_name + mTerminal.area_name);
		mTvBossName.setText(mTerminal.terminal_name);
		mTvPhone.setText(mTerminal.shopkeeper_mobile);
		mTvTelPhone.setText(mTerminal.shopkeeper_phone);
		mTvType.setText(mTerminal.terminal_type_maintype_name + "-" + mTerminal.terminal_type_subtype_name);
		mTvArea.setText(mTerminal.area_name);
		mTvMap.setText(mTerminal.district_name);
		// Example: week "2" shows the second entry of terminal_invite_line; an empty week or "0"
		// is shown as the raw value.
		if (!TextUtils.isEmpty(mTerminal.week) && !mTerminal.week.equals("0")) {
			mTvSetLine.setText(getResources().getStringArray(R.array.terminal_invite_line)[Integer.valueOf(mTerminal.week) - 1]);
		} else {
			mTvSetLine.setText(mTerminal.week);
		}

	}

	// 删除终端时的请求
	private void deleteTerminal() {
		JSONObject jsonObject = CallBackObject.unDeleteTerminal(mTerminal, mContext);
		LogUtil.v(jsonObject.toString() + ApiHelper.getAppend());
		RequestManager.httpRequest(jsonObject, ApiHelper.URL_REMOVE_TERMINAL_ASK + ApiHelper.getAppend(), new IUrlRequestCallBack() {
			@Override
			public void urlRequestException(VolleyError result) {
				LogUtil.v(result.toString());
			}

			@Override
			public void urlRequestEnd(JSONObject result) {
				LogUtil.v(result.toString());
			}
		});
	}

	@Override
	public void bindView() {
		super.bindView();
		// The integer tags let onClickProtected switch on 0 to 2 instead of on view ids.
		mLayBack.setTag(0);
		mBtnOrder.setTag(1);
		mBtnVisit.setTag(2);
		mLayBack.setOnClickListener(this);
		mBtnOrder.setOnClickListener(this);
		mBtnVisit.setOnClickListener(this);
	}

	@Override
	public void onClickProtected(View v) {
		int key = (Integer) v.getTag();
		switch (key) {
		case 0:
			finish();
			break;
		case 1:
			finish();
			break;
		case 2:
			finish();
			break;
		default:
			break;
		}
	}

}
