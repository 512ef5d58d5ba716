/*
 * Shows a statement page in a WebView and hands it a JSON payload built from the event_type extra.
 * The WebView loads the app-enter URL. When a page on the same scheme and host reaches full
 * progress, the payload is passed to that page's app_enter JavaScript function. Links to any other
 * origin are handed to an external viewer instead. A JavaScript bridge named androidObj gets this
 * screen's handler, and the back key steps through WebView history before leaving.
 */
package com.galsanex.xpj.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.js.AreaManageJs;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.volley.CallBackObject;

import org.json.JSONObject;

/**
 * 
 * 协议声明页面
 * 
 */
public class StatementAty extends BaseActivity {
	private Context mContext;
	private WebView mWbView;
	private ProgressDialog pd;
	private JSONObject jsonObject;
	private String event_type;

	/**
	 * Handler given to the JavaScript bridge; a message with what 1 closes this page and any other
	 * value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 返回页面
			case 1:
				finish();
				break;

			}
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statement_web);
		this.mContext = this;
		this.event_type=getIntent().getStringExtra("event_type");
		// 初始化基本View部分
		initView();
		setWebPost();
	}


	public void setWebPost() {
		// 传后台内容
		jsonObject = CallBackObject.setRedirectWeb(mContext, event_type);
		LogUtil.d(jsonObject.toString());
		// 传递给Web
		mWbView = (WebView) findViewById(R.id.wb_statement);
		setWebView();
		mWbView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// The payload is injected only at full progress and only into pages whose scheme
				// and host match the app-enter URL, so a page from another origin never receives
				// it.
				if (newProgress == 100 && isAppEnterOrigin(view.getUrl())) {
					mWbView.loadUrl("javascript:app_enter(" + jsonObject
							+ ")");
				}
			}
		});

		mWbView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String urlString) {
				// Returning false lets the WebView load same-origin URLs itself. Any other URL is
				// offered to an outside activity, and returning true keeps the WebView from
				// loading it.
				if (isAppEnterOrigin(urlString)) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(urlString)));
				} catch (ActivityNotFoundException e) {
					// If no activity can open the URL, the failure is only logged and the WebView
					// stays on the current page.
					LogUtil.d(e.toString());
				}
				return true;
			}
		});
	}

	/**
	 * Only scheme and host are compared, case-insensitively, so port and path are ignored. A null
	 * URL, or one with no scheme or host, counts as foreign; the same path under a different host
	 * is rejected, while a different path under the same host in other letter case matches.
	 */
	private boolean isAppEnterOrigin(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(ApiHelper.URL_APP_ENTER);
		return target.getScheme() != null && target.getHost() != null
				&& target.getScheme().equalsIgnoreCase(base.getScheme())
				&& target.getHost().equalsIgnoreCase(base.getHost());
	}


	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		super.initView();
		pd = new ProgressDialog(mContext);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		mWbView.getSettings().setDefaultTextEncodingName("utf-8");
		mWbView.getSettings().setJavaScriptEnabled(true);
		mWbView.getSettings().setDomStorageEnabled(true);
		// 设置WebView内部的缓存内容
		mWbView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		mWbView.getSettings().setAppCachePath(appCachePath);
		mWbView.getSettings().setAllowFileAccess(true);
		mWbView.getSettings().setAppCacheEnabled(true);
		mWbView.addJavascriptInterface(
				new AreaManageJs(mContext, handler), "androidObj");
		mWbView.loadUrl(ApiHelper.URL_APP_ENTER);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// 重写了返回键的功能 点击返回键回到上一层
		if (keyCode == KeyEvent.KEYCODE_BACK && mWbView.canGoBack()) {
			mWbView.goBack();
			flag = true;
		} else {
			// Without WebView history, back and other keys fall to the default handling, which can
			// close the page.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
