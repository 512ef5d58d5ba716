/*
 * Shows the area-management web page inside a WebView and hands it the data of the item that
 * opened the screen. initView reads a ContentExtend from the intent and turns it into JSON with
 * CallBackObject.webManager. setWebView loads URL_APP_ENTER with JavaScript and the androidObj
 * bridge enabled. When loading first reaches 100%, the JSON is passed to the page's app_enter
 * function. Links on the same host stay in the WebView and others open through ACTION_VIEW. Back,
 * from the key or the title bar, steps through web history before finishing, while numeric
 * messages on handler can finish the screen, lock Back, close the loader or open the main tabs.
 */
package com.galsanex.xpj.activities;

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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.js.AreaManageJs;
import com.galsanex.xpj.messagecenter.MessageTypeEB;
import com.galsanex.xpj.messagecenter.db.MessageDaoUtil;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.service.XPJActivityManager;
import com.galsanex.xpj.serviceBean.ContentExtend;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.volley.CallBackObject;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class ManuInviteManagerWebAty extends BaseActivity implements View.OnClickListener {
    private LinearLayout mLayBack;
    private TextView mTvTitle;
    private Context mContext;
    private WebView mWbView;
    private static final String TAG = ManuInviteManagerWebAty.class.getSimpleName();

    /**
     * Intent payload under "SER_MANAGE"; it stays null when the extra is missing or can't be read,
     * and then no JSON is built.
     */
    private ContentExtend content;

    private JSONObject jsonObject = null;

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
        // The loading indicator stays up until code 4 reaches handler.
        showLoading(getString(R.string.please_wait));
        mLayBack = (LinearLayout) findViewById(R.id.ll_action_bar_title_left);
        mTvTitle = (TextView) findViewById(R.id.tv_action_bar_title_content);
        // Any failure reading or casting the extra is swallowed, leaving content null.
        try {
            content = (ContentExtend) getIntent().getSerializableExtra("SER_MANAGE");

        } catch (Exception e) {
        }
        mTvTitle.setText(getString(R.string.sector_area_management));
        if (content != null) {
            // The JSON built here is what onProgressChanged passes to app_enter.
            jsonObject = CallBackObject.webManager(mContext, content);
        }
        LogUtil.d(String.valueOf(jsonObject));
        mWbView = (WebView) findViewById(R.id.wv_statement_web);
        setWebView();
        // 页面加载完成后只调用一次 app_enter 传入参数
        mWbView.setWebChromeClient(new WebChromeClient() {
                                       // needAppEnter is cleared after the first call, so later 100%
                                       // progress events, such as reloads, do not call app_enter
                                       // again. A null jsonObject is sent as app_enter(null).
                                       @Override
                                       public void onProgressChanged(WebView view, int newProgress) {
                                           if (newProgress == 100 && needAppEnter){
                                               LogUtil.v("setWebChromeClient");
                                               mWbView.loadUrl("javascript:app_enter(" + jsonObject + ")");
                                               needAppEnter = false;
                                           }
                                       }
                                   }
        );
        mWbView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load same-host http(s) pages itself. Any other
                // URL goes to whatever app handles ACTION_VIEW, and if there is none the failure
                // is only logged. Returning true in both external cases keeps the WebView from
                // loading it.
                if (isAppEnterHost(url)) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    LogUtil.d(String.valueOf(e));
                }
                return true;
            }
        });
    }

    /**
     * Compares only the host, case-insensitively, and requires an http or https scheme; path, port
     * and query are ignored. A null url, or a URL_APP_ENTER with no host, gives false.
     */
    public static boolean isAppEnterHost(String url) {
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(ApiHelper.URL_APP_ENTER);
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destroy() the WebView must not be used again.
        mWbView.removeAllViews();
        mWbView.destroy();
    }

    @SuppressWarnings("deprecation")
    private void setWebView() {
        //设置WebView的编码格式
        mWbView.getSettings().setDefaultTextEncodingName("utf-8");
        //设置WebView支持JavaScript
        mWbView.getSettings().setJavaScriptEnabled(true);
        // 开启 DOM storage API功能
        mWbView.getSettings().setDomStorageEnabled(true);
        //开启 database storage API功能
        mWbView.getSettings().setDatabaseEnabled(true);
        //设置 Application Caches 最大容量
        mWbView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        // The bridge is registered before the first loadUrl, so the first page already sees
        // androidObj; AreaManageJs is also given handler.
        mWbView.addJavascriptInterface(new AreaManageJs(mContext, handler), "androidObj");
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
        // While mLayBack is disabled (code 5), ret stays true and every key, Back included, is
        // consumed. When it is enabled, Back walks web history first and finishes only when there
        // is none, and other keys get the default handling.
        boolean ret = true;
        if (mLayBack.isEnabled()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mWbView.canGoBack()) {
                    mWbView.goBack();
                    return ret;
                } else {
                    finish();
                }
            }
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        // Tag 0 is set in bindView to mark the back layout; it acts like Back, going through web
        // history before finishing.
        int key = (Integer) v.getTag();
        switch (key) {
            case 0:
                if (mWbView.canGoBack()) {
                    mWbView.goBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles numeric codes; this handler is given to AreaManageJs and to Account.autoLogin. Codes
     * 5 and 6 lock and unlock back navigation for both the key and the title-bar button.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    finish();
                    break;
                case 2:
                    // Passes this same handler, so autoLogin's replies come back into this switch.
                    Account.getInstance().autoLogin(handler);
                    break;
                case 3:
                    finish();
                    break;
                case 4:
                    closeloading();
                    break;
                case 5:
                    mLayBack.setEnabled(false);
                    break;
                case 6:
                    mLayBack.setEnabled(true);
                    break;
                case 8:
                    // Marks the notification that opened this page as read, then posts
                    // MessageTypeEB(0) on EventBus.
                    if (content != null) {
                        MessageDaoUtil.updateOneData(content.notify_id); //标记已读
                    }
                    EventBus.getDefault().post(new MessageTypeEB(0));
                    break;
                case 10:
                    // Closes the other screens through onAllFinish, selects tab 0 and opens the
                    // main tab screen.
                    onAllFinish();
                    XPJActivityManager.getInstance().setCurrentTab(0);
                    Intent intent = new Intent(mContext, MainTabAty.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Starts true and is cleared after app_enter is first called, so the call happens once per
     * screen instance.
     */
    boolean needAppEnter = true;
}
