package com.galsanex.xpj.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseActivity;

/**
 * 用户协议页面（注册页“浏览协议”）
 */
public class InspectProtocolAty extends BaseActivity implements View.OnClickListener {

	/**
	 * 用户协议，注册时上传其MD5
	 */
	private static final String PROTOCOL_URL = "file:///android_asset/yonghuxieyi.html";

	private LinearLayout mLayBack;
	private TextView mTvTitle;
	private WebView mWbView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statement_web);
		setTranslucentStatusId();
		initView();
		bindView();
	}

	@Override
	public void initView() {
		super.initView();
		mLayBack = (LinearLayout) findViewById(R.id.ll_action_bar_title_left);
		mTvTitle = (TextView) findViewById(R.id.tv_action_bar_title_content);
		mTvTitle.setText("用户协议");
		mWbView = (WebView) findViewById(R.id.wv_statement_web);
		mWbView.getSettings().setDefaultTextEncodingName("utf-8");
		mWbView.loadUrl(PROTOCOL_URL);
	}

	@Override
	public void bindView() {
		super.bindView();
		mLayBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_action_bar_title_left) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWbView.removeAllViews();
		mWbView.destroy();
	}
}
