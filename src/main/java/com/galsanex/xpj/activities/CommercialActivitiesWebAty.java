/*
 * Shows the goods-promotion policy page in a WebView and hands it a JSON payload built from a
 * fixed event and event type. The page is loaded from the app-enter URL, and the first time
 * loading reaches full progress the payload is passed to the page's app_enter script function. The
 * androidObj bridge object is given this activity's handler. Handler code 1, the back key and the
 * action-bar back button all use the same rule: step back in WebView history if there is any,
 * otherwise finish. Handler code 4 hides the loading indicator shown in initView.
 */
package com.galsanex.xpj.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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

/**
 * 厂商运营促销活动政策管理
 */
public class CommercialActivitiesWebAty extends BaseActivity implements View.OnClickListener{

    /**
     * The payload is static, so every instance of this activity shares it and the most recently
     * created one wins; each instance has its own WebView.
     */
    private static final String TAG = CommercialActivitiesWebAty.class
            .getSimpleName();
    private LinearLayout mLayBack;
    private Context mContext;
    private TextView mTvTitle;

    private WebView mWbView;
    private static JSONObject jsonObject = null;
    /**
     * Cleared after the first injection, so app_enter runs at most once for this instance.
     */
    boolean needAppEnter=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement_web);
        setTranslucentStatusId();
        mContext = this;
        // initView must run before bindView, because bindView uses mLayBack, which initView looks
        // up.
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
        // The loading indicator stays up until the handler receives code 4.
        showLoading(getString(R.string.please_wait));
        mLayBack = (LinearLayout) findViewById(R.id.ll_action_bar_title_left);
        mTvTitle = (TextView) findViewById(R.id.tv_action_bar_title_content);
        mTvTitle.setText(getString(R.string.goods_promotion_policy_management_text));
        WebJsonData data=new WebJsonData();
        data.event="APP_MANUFACTURER";
        data.event_type="GOODS_PROMOTION";
        // Built before the page starts loading, so it exists by the time the progress callback
        // reads it.
        jsonObject = ApiHelper.webJson(data);
        LogUtil.d(jsonObject.toString());
        mWbView = (WebView) findViewById(R.id.wv_statement_web);
        setWebView();
        mWbView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // onProgressChanged can report 100 several times, including on later in-page
                // navigations, so the needAppEnter flag below limits the call to the first time.
                if (newProgress == 100) {
                    if(needAppEnter){
                        LogUtil.v("setWebChromeClient");
                        // The JSONObject turns into its JSON text here, so the page receives it as
                        // a JavaScript object literal argument.
                        mWbView.loadUrl("javascript:app_enter(" + jsonObject + ")");
                        needAppEnter=false;
                    }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; once destroy is called the WebView must not be used again.
        mWbView.removeAllViews();
        mWbView.destroy();
    }

    /**
     * Created as an instance field on the main thread, so handleMessage runs on the UI thread,
     * where WebView calls are allowed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1 :
                    if (mWbView.canGoBack()) {
                        mWbView.goBack();// 返回上一页面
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
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setWebView() {
        mWbView.getSettings().setDefaultTextEncodingName("utf-8");
        mWbView.getSettings().setJavaScriptEnabled(true);
        mWbView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWbView.getSettings().setDomStorageEnabled(true);
        mWbView.getSettings().setDatabaseEnabled(true);
        // Registered before loadUrl so that androidObj is visible to the page from its first load.
        mWbView.addJavascriptInterface(new AreaManageJs(mContext, handler), "androidObj");
        mWbView.loadUrl(ApiHelper.URL_APP_ENTER);
    }

    @Override
    public void bindView() {
        super.bindView();
        // onClick switches on this tag; changing it without also changing onClick leaves the
        // button doing nothing.
        mLayBack.setTag(0);
        mLayBack.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Returning true stops the key from reaching the default handling once a history step
            // has been taken.
            if (mWbView.canGoBack()) {
                mWbView.goBack();// 返回上一页面
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Only views with an Integer tag may use this listener; any other tag fails the cast.
        int key = (Integer) v.getTag();
        switch (key) {
            case 0 :
                if (mWbView.canGoBack()) {
                    mWbView.goBack();// 返回上一页面
                } else {
                    finish();
                }
                break;
        }
    }
}
