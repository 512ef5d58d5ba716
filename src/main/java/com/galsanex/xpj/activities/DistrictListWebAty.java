/*
 * Hosts an area-management web page in a WebView. It builds a JSON payload from the intent's
 * event_type and loads the app entry URL. When the page first reports full progress, it calls the
 * page's app_enter function with that payload. The handler is passed to the androidObj bridge and
 * to auto-login, and reacts to codes: 1 steps back or closes, 5 and 6 lock and unlock the back
 * control, 4 hides the loading dialog, 10 shows a revoked-access dialog, and 2 starts auto-login.
 */
package com.galsanex.xpj.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.js.AreaManageJs;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.service.XPJActivityManager;
import com.galsanex.xpj.tools.DialogUitl;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.volley.CallBackObject;

import org.json.JSONObject;

/**
 * 区域管理
 */
public class DistrictListWebAty extends BaseActivity implements View.OnClickListener {

	private static final String TAG = DistrictListWebAty.class.getSimpleName();
	private Context mContext;
	private static WebView mWbView;
	private LinearLayout mLayBack;
	private TextView mTvTitle;
	/**
	 * Static and reassigned in initView; the progress callback reads it only when the page reaches
	 * 100, not when the callback is created.
	 */
	private static JSONObject jsonObject = null;
	/**
	 * Cleared after the first app_enter call and never reset, so reloads or back navigation in the
	 * page do not resend the payload.
	 */
	boolean needAppEnter = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statement_web);
		setTranslucentStatusId();
		mContext = this;
		initView();
		bindView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initView() {
		super.initView();
		// The loading dialog stays up until the handler receives message 4.
		showLoading(getString(R.string.please_wait));
		mLayBack = (LinearLayout) findViewById(R.id.ll_action_bar_title_left);
		mTvTitle = (TextView) findViewById(R.id.tv_action_bar_title_content);

		String event_type = getIntent().getStringExtra("event_type");

		mTvTitle.setText(getString(R.string.sector_area_management));

		jsonObject = CallBackObject.setWebAreaManage(DistrictListWebAty.this, event_type);
		LogUtil.d(jsonObject.toString());
		mWbView = (WebView) findViewById(R.id.wv_statement_web);

		setWebView();

		mWbView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress can report 100 more than once per load; needAppEnter limits the app_enter call
				// to the first one.
				if (newProgress == 100 && needAppEnter) {
					LogUtil.v("setWebChromeClient");
					// Concatenation uses the JSONObject's toString, so the page receives the
					// payload as a JavaScript object literal argument.
					mWbView.loadUrl("javascript:app_enter(" + jsonObject + ")");
					needAppEnter = false;
				}
			}
		});

		mWbView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every link itself, with the androidObj
				// bridge still attached.
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWbView.removeAllViews();
		mWbView.destroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		mWbView.getSettings().setDefaultTextEncodingName("utf-8");
		mWbView.getSettings().setJavaScriptEnabled(true);
		mWbView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWbView.getSettings().setDomStorageEnabled(true);
		mWbView.getSettings().setDatabaseEnabled(true);
		mWbView.addJavascriptInterface(new AreaManageJs(mContext, handler), "androidObj");
		mWbView.loadUrl(ApiHelper.URL_APP_ENTER);
	}

	public void bindView() {
		super.bindView();
		// Tag 0 is the key onClick switches on.
		mLayBack.setTag(0);
		mLayBack.setOnClickListener(this);
	}

	/**
	 * 在当前的Activity中，后退键被拦截了，如果选择WebView中有上一次的点击网页，则返回，否则关闭Activty
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While message 5 has disabled the back control, the back key is consumed and does nothing
		// until message 6 re-enables it.
		if (mLayBack.isEnabled()) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				if (mWbView.canGoBack()) {
					mWbView.goBack();
					return true;
				} else {
					// After finish() the key still falls through to super.onKeyDown.
					finish();
				}
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}

	public void onClick(View v) {
		// Every view using this listener must carry an Integer tag, or the unboxing cast throws.
		int key = (Integer) v.getTag();

		switch (key) {
		case 0:
			if (mWbView.canGoBack()) {
				mWbView.goBack();
			} else {
				finish();
			}
			break;

		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				if (mWbView.canGoBack()) {
					mWbView.goBack();
				} else {
					finish();
				}
				break;
			case 5:
				mLayBack.setEnabled(false);
				break;
			case 6:
				mLayBack.setEnabled(true);
				break;
			case 4:
				closeloading();
				break;
			case 10:
				// access to the post was revoked: return to the main tab
				DialogUitl.showCancelDialog(mContext, getString(R.string.you_for_post_accessor_was_revoked_text), getString(R.string.i_know_text), new DialogUitl.Dialogcallback() {

					@Override
					public void dialogdo(String text) {
						onAllFinish();
						XPJActivityManager.getInstance().setCurrentTab(0);
						Intent intent = new Intent(mContext, MainTabAty.class);
						startActivity(intent);
					}
				});
				break;
			case 2:
				// autoLogin receives this same handler, so its result comes back through the cases
				// above.
				Account.getInstance().autoLogin(handler);
				break;
			}
		}
	};
}
