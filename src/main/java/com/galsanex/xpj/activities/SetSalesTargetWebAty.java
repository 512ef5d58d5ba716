/*
 * Hosts a sales-target web page in a WebView with JavaScript enabled, exposing an AreaManageJs
 * bridge as androidObj and loading ApiHelper.URL_APP_ENTER. The first time the page reports full
 * progress, its app_enter function is called with a JSON payload built from WebJsonData. The
 * bridge posts to handler: message 1 steps back through WebView history or finishes, and message 4
 * hides the loading indicator shown in initView. The back key and the title back button step
 * through WebView history the same way before closing.
 */
package com.galsanex.xpj.activities;

import android.content.Context;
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
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.serviceBean.WebJsonData;
import com.galsanex.xpj.tools.LogUtil;

import org.json.JSONObject;

public class SetSalesTargetWebAty extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SetSalesTargetWebAty.class.getSimpleName();
    private LinearLayout mLayBack;
    private TextView mTvTitle;
    private WebView mWbView;
    private Context mContext;
    /**
     * Static, built in initView before the page loads and read by the progress callback.
     */
    private static JSONObject jsonObject = null;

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
        // The indicator stays up until the page sends message 4 through the bridge.
        showLoading(getString(R.string.please_wait));
        mLayBack = (LinearLayout) findViewById(R.id.ll_action_bar_title_left);
        mTvTitle = (TextView) findViewById(R.id.tv_action_bar_title_content);
        mTvTitle.setText(getString(R.string.district_target_set_text));

        // This event and event_type are what the page receives through app_enter.
        WebJsonData data = new WebJsonData();
        data.event = "APP_REPORT_FORMS";
        data.event_type = "GOODS_TARGET";
        jsonObject = ApiHelper.webJson(data);
        LogUtil.d(jsonObject.toString());

        mWbView = (WebView) findViewById(R.id.wv_statement_web);
        setWebView();
        mWbView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress can reach 100 more than once, for example on in-page navigation.
                // needAppEnter makes app_enter run only on the first completion per activity
                // instance.
                if (newProgress == 100 && needAppEnter) {
                    LogUtil.v("setWebChromeClient");
                    // String.valueOf inserts the JSON text directly as a JavaScript object-literal
                    // argument.
                    mWbView.loadUrl("javascript:app_enter(" + String.valueOf(jsonObject) + ")");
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

    boolean needAppEnter = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWbView.removeAllViews();
        mWbView.destroy();
    }

    private void setWebView() {
        mWbView.getSettings().setDefaultTextEncodingName("utf-8");
        mWbView.getSettings().setJavaScriptEnabled(true);
        mWbView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWbView.getSettings().setDomStorageEnabled(true);
        mWbView.getSettings().setDatabaseEnabled(true);

        // 添加javascript接口,页面中以 androidObj 访问
        mWbView.addJavascriptInterface(new AreaManageJs(mContext, handler), "androidObj");
        // The bridge is registered before the load starts, so the page can reach androidObj from
        // its first script.
        mWbView.loadUrl(ApiHelper.URL_APP_ENTER);
    }

    /**
     * Receives messages from AreaManageJs, which is handed this handler in setWebView.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mWbView.canGoBack()) {
                        mWbView.goBack(); // goBack()表示返回WebView的上一页面
                    } else {
                        finish();
                    }
                    break;
                case 4:
                    closeloading();
                    break;
            }
        }
    };

    @Override
    public void bindView() {
        super.bindView();
        // Tag 0 is what onClick switches on; this is the only view registered with this listener.
        mLayBack.setTag(0);
        mLayBack.setOnClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no WebView history it calls finish and still passes the key on to super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWbView.canGoBack()) {
                mWbView.goBack(); // goBack()表示返回WebView的上一页面
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int key = 0;
        key = (Integer) v.getTag();
        switch (key) {
            case 0:
                if (mWbView.canGoBack()) {
                    mWbView.goBack(); // goBack()表示返回WebView的上一页面

                } else {
                    finish();
                }
                break;
        }
    }

}
