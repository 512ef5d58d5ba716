/*
 * Shows a report page in a WebView and passes it a JSON object built from the "event_type" intent
 * extra. setWebView enables JavaScript and storage, registers an AreaManageJs bridge as
 * "androidObj", and loads ApiHelper.URL_APP_ENTER. When loading first reaches 100%, the page's
 * app_enter function is called once with that JSON. The bridge talks back through the handler:
 * message 1 steps back in history or closes the screen, and message 4 closes the loading dialog.
 * The back key and the title-bar back button share the same rule: go back in the WebView while it
 * has history, otherwise finish.
 */
package com.galsanex.xpj.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.js.AreaManageJs;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.volley.CallBackObject;

import org.json.JSONObject;

/**
 * The type Manu report forms web aty.
 */
public class ManuReportFormsWebAty extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private TextView mTvTitle;
    private LinearLayout mLayBack;

    private WebView mWbView;
    /**
     * This field is static, so all instances share it. initView assigns it before the page starts
     * loading, and the progress callback reads it later.
     */
    private static JSONObject jsonObject = null;
    private static final String TAG = ManuReportFormsWebAty.class
            .getSimpleName();
    /**
     * onProgressChanged can report 100 more than once, for example after in-page navigation. This
     * flag keeps app_enter from being injected a second time into the same page.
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

    @Override
    public void initView() {
        super.initView();
        // The dialog stays up until the page's bridge posts message 4. If the page never does, it
        // is not dismissed here.
        showLoading(getString(R.string.please_wait));
        mLayBack = (LinearLayout) findViewById(R.id.ll_action_bar_title_left);
        mTvTitle = (TextView) findViewById(R.id.tv_action_bar_title_content);
        String event_type = getIntent().getStringExtra("event_type");
        mTvTitle.setText(getString(R.string.statement));
        jsonObject = CallBackObject.setWebAreaManage(mContext,
                event_type);
        LogUtil.d(jsonObject.toString());
        mWbView = (WebView) findViewById(R.id.wv_statement_web);
        setWebView();
        mWbView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100 && needAppEnter) {
                    LogUtil.v("setWebChromeClient");
                    // String.valueOf turns the JSONObject into its JSON text, so the page receives
                    // it as an object literal argument.
                    mWbView.loadUrl("javascript:app_enter("
                            + String.valueOf(jsonObject) + ")");
                    needAppEnter = false;
                }
            }
        });
        mWbView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links on the app host stay in this WebView; any other link is handed to another
                // app, away from the androidObj bridge.
                return handOnOutsideLink(url);
            }
        });
    }

    /**
     * Show pop window.
     *
     * @param pop the pop
     */
    public void showPopWindow(PopupWindow pop) {
        // This toggles the popup. A popup that is already showing is dismissed instead, and a null
        // popup falls through to dismissPopWindow, which ignores it.
        if (pop != null && !pop.isShowing()) {
            pop.setOutsideTouchable(false);
            pop.showAtLocation(mTvTitle, Gravity.BOTTOM, 0, 0);
        } else {
            dismissPopWindow(pop);
        }
    }

    /**
     * Dismiss pop window.
     *
     * @param pop the pop
     */
    public void dismissPopWindow(PopupWindow pop) {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    private final static String APP_CACHE_DIRNAME = "/webcache";

    private void setWebView() {
        mWbView.getSettings().setDefaultTextEncodingName("utf-8");
        mWbView.getSettings().setJavaScriptEnabled(true);
        mWbView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
        // 开启DOM storage API 功能
        mWbView.getSettings().setDomStorageEnabled(true);
        // 开启database storage API功能
        mWbView.getSettings().setDatabaseEnabled(true);
        // The cache size is 1024 * 1024 * 8 = 8388608 bytes.
        mWbView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓冲大小，我设的是8M
        // The same directory under the app's private files dir is used for both the database path
        // and the app cache path.
        String cacheDirPath = getFilesDir().getAbsolutePath()
                + APP_CACHE_DIRNAME;
        mWbView.getSettings().setDatabasePath(cacheDirPath);// 设置数据库缓存路径
        mWbView.getSettings().setAppCachePath(cacheDirPath);// 设置Application缓存路径
        mWbView.getSettings().setAppCacheEnabled(true);

        // The bridge is added before loadUrl so the first loaded page already sees androidObj.
        mWbView.addJavascriptInterface(new AreaManageJs(mContext, handler), "androidObj");
        mWbView.loadUrl(ApiHelper.URL_APP_ENTER);

    }

    /**
     * Message codes from the bridge: 1 means back, 4 means loading finished. Any other code is
     * ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    onKeyBack();
                    break;

                case 4:

                    closeloading();
                    break;

                default:
                    break;
            }
        }
    };

    private void onKeyBack() {
        // 如果有上一个页面就退回(返回)上一个页面.
        if (mWbView.canGoBack()) {
            mWbView.goBack();
        } else {
            // 没有上一个页面
            finish();
        }
    }

    @Override
    public void bindView() {
        super.bindView();
        mLayBack.setTag(0);
        mLayBack.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the WebView history takes priority over closing
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 屏蔽返回键
            onKeyBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // bindView gives only mLayBack the Integer tag 0. A view registered without an Integer tag
        // would fail on this cast.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy so the WebView is released last.
        mWbView.removeAllViews();
        mWbView.destroy();
    }

}
