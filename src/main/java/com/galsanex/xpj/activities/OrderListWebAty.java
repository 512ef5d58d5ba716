/*
 * Shows an order list in a WebView that loads ApiHelper.URL_APP_ENTER with JavaScript, DOM storage
 * and a bridge object named androidObj. initView builds a JSON payload from the intent's
 * event_type. Once the first page on the app host has loaded, the payload is passed to the page's
 * app_enter function. Links to other hosts are handed to an external activity. The handler is
 * given to the bridge and to autoLogin, and it acts on numbered messages that close the screen,
 * log in again, show dialogs, hide the loader, or lock and unlock the back control.
 */
package com.galsanex.xpj.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.galsanex.xpj.serviceBean.ContentExtend;
import com.galsanex.xpj.serviceBean.WebJsonData;
import com.galsanex.xpj.tools.DialogUitl;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.volley.CallBackObject;
import com.galsanex.xpj.view.TypePopupWindow;

import org.json.JSONObject;

/**
 * 订单列表网页
 */
@SuppressLint("SetJavaScriptEnabled")
public class OrderListWebAty extends BaseActivity implements View.OnClickListener {
	private JSONObject jsonObject = null;

	private final static String TAG = OrderListWebAty.class.getSimpleName();

	private TextView mTvTitle;
	private LinearLayout mLayBack;
	private WebView mWbView;
	private WebJsonData data;
	private TypePopupWindow invitWindow;
	private String weekIndex;
	private ContentExtend content;
	boolean needAppEnter;

	private Context mContext;
	private static final String APP_CACHE_DIRNAME = "/webcache";

	/**
	 * The handler is created while the activity is constructed on the main thread, so its messages
	 * run there and can touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				finish();
				break;
			case 2:
				// This same handler is passed to autoLogin, so any messages it sends back arrive
				// in this switch.
				Account.getInstance().autoLogin(handler);
				break;
			case 3:
				showExitDialog(null);
				break;
			case 4:
				closeloading();
				break;
			case 5:
				// Cases 5 and 6 toggle mLayBack's enabled state, which onKeyDown reads to decide
				// whether keys are handled at all.
				mLayBack.setEnabled(false);
				break;
			case 6:
				mLayBack.setEnabled(true);
				break;
			case 10:
				// Case 10 shows a one-button dialog. Confirming it calls onAllFinish, selects tab
				// 0 and starts MainTabAty.
				DialogUitl.showCancelDialog(
						mContext,
						getString(R.string.you_for_post_accessor_was_revoked_text),
						getString(R.string.i_know_text),
						new DialogUitl.Dialogcallback() {

							@Override
							public void dialogdo(String rs) {
								onAllFinish();
								XPJActivityManager.getInstance()
										.setCurrentTab(0);
								Intent intent = new Intent(mContext,
										MainTabAty.class);
								startActivity(intent);
							}
						});
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statement_web);
		setTranslucentStatusId();
		mContext = this;
		// needAppEnter is set before initView so that the first completed load on the app host can
		// trigger app_enter.
		needAppEnter = true;
		initView();
		bindView();
	}

	@Override
	public void initView() {
		super.initView();
		// The loader shown here is closed by message 4 on the handler.
		showLoading(getString(R.string.please_wait));
		mLayBack = (LinearLayout) findViewById(R.id.ll_action_bar_title_left);
		mTvTitle = (TextView) findViewById(R.id.tv_action_bar_title_content);
		String event_type = getIntent().getStringExtra("event_type");
		mTvTitle.setText(getString(R.string.order));
		// The payload must exist before the page loads, because onProgressChanged inlines it into
		// the app_enter call.
		jsonObject = CallBackObject.setWebAreaManage(mContext, event_type);
		LogUtil.d(jsonObject.toString());
		mWbView = (WebView) findViewById(R.id.wv_statement_web);
		setWebView();

		// 页面加载完成后调用一次 app_enter
		mWbView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress can reach 100 more than once. needAppEnter limits app_enter to the first
				// completed load on the app host, with jsonObject inlined as a JavaScript object
				// literal.
				if (newProgress == 100 && needAppEnter && isAppHost(view.getUrl())) {
					LogUtil.v("setWebChromeClient");
					mWbView.loadUrl("javascript:app_enter(" + jsonObject + ")");
					needAppEnter = false;
				}
			}
		});
		mWbView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load app-host pages itself.
				if (isAppHost(url)) {
					return false;
				}
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					LogUtil.d(e.toString());
				}
				// True is returned even when no activity can open the link, so after logging the
				// link is simply dropped.
				return true;

			}

		});

	}

	private static boolean isAppHost(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String appHost = Uri.parse(ApiHelper.URL_APP_ENTER).getHost();
		return host != null && host.equalsIgnoreCase(appHost);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before the WebView is destroyed.
		mWbView.removeAllViews();

		mWbView.destroy();
	}

	/**
	 * 设置WebView
	 */
	@SuppressLint("JavascriptInterface")
	private void setWebView() {
		// 设置默认编码
		mWbView.getSettings().setDefaultTextEncodingName("utf-8");

		// 允许执行js脚本
		mWbView.getSettings().setJavaScriptEnabled(true);

		mWbView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 根据cache-control决定是否从网络上取数据。
		mWbView.getSettings().setDomStorageEnabled(true);
		// 增加js回调支持
		mWbView.addJavascriptInterface(new AreaManageJs(mContext, handler),
				"androidObj");

		// 打开页面
		mWbView.loadUrl(ApiHelper.URL_APP_ENTER);
	}

	@Override
	public void bindView() {
		super.bindView();
		mLayBack.setTag(0);
		mLayBack.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While mLayBack is disabled, every key returns true, so back and all other keys are
		// swallowed.
		if (mLayBack.isEnabled()) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				if (mWbView.canGoBack()) {
					mWbView.goBack();
					return true;
				} else {
					// With no history the activity finishes, and the key event still goes on to
					// the superclass.
					this.finish();
				}
			}
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only mLayBack registers this listener, with tag 0. A view without an Integer tag would
		// throw at this cast.
		int tag = (Integer) v.getTag();
		switch (tag) {
		case 0:
			if (mWbView.canGoBack()) {
				mWbView.goBack();
			} else {
				this.finish();
			}
			break;
		}
	}

}
