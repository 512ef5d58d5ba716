/*
 * Generic web screen whose title and JSON payload come from intent extras. event_type picks the
 * title, and district_id, terminal_id or event_type pick which helper builds the payload. Old
 * WebView cache files are deleted first. The WebView is then configured, the androidObj bridge is
 * registered with this activity's handler, the app-enter URL is loaded, and on the first full
 * progress app_enter receives the payload. Handler codes let the page step back, re-login, lock
 * and unlock the back controls, or return to the main tab. clearWebViewCache must run before
 * setWebView, because setWebView points storage at the directory it deletes.
 */
package com.galsanex.xpj.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.service.XPJActivityManager;
import com.galsanex.xpj.serviceBean.ContentExtend;
import com.galsanex.xpj.serviceBean.WebJsonData;
import com.galsanex.xpj.tools.DialogUitl;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.volley.CallBackObject;
import com.galsanex.xpj.view.TypePopupWindow;

import java.io.File;

import org.json.JSONObject;

public class CommonalityWebAty extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CommonalityWebAty.class.getSimpleName();
    private LinearLayout mLayBack;
    private Context mContext;
    private TextView mTvTitle;

    private WebView mWbView;
    /**
     * Appended to getFilesDir() by both setWebView and clearWebViewCache, so the settings point at
     * the same directory the cleanup removes.
     */
    private static final String APP_CACHE_DIRNAME = "/webcache"; // web缓存目录

    /**
     * A branch below that assigns nothing leaves it null.
     */
    private JSONObject jsonObject = null;
    /**
     * Cleared after the first injection, so app_enter is called at most once.
     */
    boolean needAppEnter = true;
    private WebJsonData data;
    private ContentExtend content;
    private String weekIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement_web);
        setTranslucentStatusId();
        mContext = this;
        initView();
        bindView();
    }


    @SuppressWarnings("deprecation")
    @Override
    public void initView() {
        super.initView();
        showLoading(getString(R.string.please_wait));
        mLayBack = (LinearLayout) findViewById(R.id.ll_action_bar_title_left);
        mTvTitle = (TextView) findViewById(R.id.tv_action_bar_title_content);
        String event_type = getIntent().getStringExtra("event_type");
        // A missing extra gives null, and a wrong-typed one throws a ClassCastException that is
        // caught here. Either way data or content stays null, and the branches that use them check
        // for null.
        try {
            data = (WebJsonData) getIntent().getSerializableExtra("SER_KEY");
            content = (ContentExtend) getIntent().getSerializableExtra("SER_MANAGE");
        } catch (Exception e) {
        }
        // If no event_type matches, including a null one, the title is left as the layout sets it.
        if ("DISTRICT_LIST".equals(event_type)) {
            mTvTitle.setText(getString(R.string.sector_area_management));// 片区管理
        } else if ("POSTMAN_LIST".equals(event_type)) {
            mTvTitle.setText(getString(R.string.mailman_managemen));// 邮差管理
        } else if ("ORDER_LIST".equals(event_type)) {
            mTvTitle.setText(getString(R.string.order));// 订单管理
        } else if ("DISTRICT_DETAIL".equals(event_type)) {
            mTvTitle.setText("片区详情");
        } else if ("ADD_ORDER".equals(event_type)) {
            mTvTitle.setText("下单");
        } else if ("MANU_INVITE_MANAGER".equals(event_type)) {// 经理人
            mTvTitle.setText(getString(R.string.sector_area_management));// 片区管理
        } else if ("ORDER_DETAIL".equals(event_type) || "ORDER_HISTORY".equals(event_type)) {
            mTvTitle.setText("下单");
        }

        String district_id = getIntent().getStringExtra("district_id");
        String terminal_id = getIntent().getStringExtra("terminal_id");
        LogUtil.v(district_id + "<====>" + terminal_id);
        // This check comes first, so when both ids are present they win over any event_type. For
        // example, DISTRICT_DETAIL with both ids still builds the payload from the real
        // terminal_id.
        if (district_id != null && terminal_id != null) {
            jsonObject = CallBackObject.webDownOrder(mContext, district_id, terminal_id);
        } else if ("DISTRICT_HISTORY".equals(event_type)) {//点击片区列表 拜访历史  下单
            // Reached only when at least one id is missing. district_id may be null here, and the
            // terminal argument is replaced by the fixed value "APP_VISIT".
            jsonObject = CallBackObject.webDownOrder(mContext, district_id, "APP_VISIT");
        } else if ("DISTRICT_DETAIL".equals(event_type)) {
            jsonObject = CallBackObject.webDownOrder(mContext, district_id, "APP_DISTRICT");
        } else if ("MANU_INVITE_MANAGER".equals(event_type)) {
            if (content != null)
                jsonObject = CallBackObject.webManager(mContext, content);
        } else if ("ORDER_DETAIL".equals(event_type) || "ORDER_HISTORY".equals(event_type)) {
            if (data != null)
                jsonObject = ApiHelper.webJson(data);
        } else {
            // Every unmatched event_type, null included, is passed on unchanged.
            jsonObject = CallBackObject.setWebAreaManage(mContext, event_type);
        }
        // String.valueOf logs a null payload as "null" instead of throwing.
        LogUtil.d(String.valueOf(jsonObject));
        mWbView = (WebView) findViewById(R.id.wv_statement_web);
        // Old cache files go before setWebView sets the cache paths and loads the page.
        clearWebViewCache();
        setWebView();
        mWbView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    if (needAppEnter) {
                        LogUtil.v("setWebChromeClient");
                        // When jsonObject stayed null, the concatenation produces app_enter(null).
                        mWbView.loadUrl("javascript:app_enter(" + jsonObject + ")");
                        needAppEnter = false;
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
        mWbView.removeAllViews();
        mWbView.destroy();
    }

    /**
     * Runs on the UI thread and reacts to codes 1, 2, 4, 5, 6, 7 and 10; any other code is
     * ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mWbView.canGoBack()) {
                        mWbView.goBack();// 返回上一页面
                    } else {
                        finish();
                    }
                    break;
                case 2:
                    // Passes this same handler on, so anything autoLogin posts back is handled by
                    // this switch.
                    Account.getInstance().autoLogin(handler);
                    break;
                case 5:
                    // Codes 5 and 6 lock and unlock the back button. onKeyDown checks the same
                    // enabled flag, so key presses are blocked too while the button is locked.
                    mLayBack.setEnabled(false);
                    break;
                case 6:
                    mLayBack.setEnabled(true);
                    break;
                case 7:
                    // Calls onAllFinish, selects tab 0 and then starts MainTabAty. Code 10 does
                    // the same, but only after the user dismisses the dialog.
                    onAllFinish();
                    XPJActivityManager.getInstance().setCurrentTab(0);
                    Intent intent = new Intent(mContext, MainTabAty.class);
                    startActivity(intent);
                    break;
                case 10:
                    DialogUitl.showCancelDialog(mContext, getString(R.string.you_for_post_accessor_was_revoked_text), getString(R.string.i_know_text), new DialogUitl.Dialogcallback() {
                        @Override
                        public void dialogdo(String string) {
                            onAllFinish();
                            XPJActivityManager.getInstance().setCurrentTab(0);
                            Intent intent = new Intent(mContext, MainTabAty.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case 4:
                    closeloading();
                    break;

            }
        }
    };
    private TypePopupWindow invitWindow;

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setWebView() {
        mWbView.getSettings().setDefaultTextEncodingName("utf-8");
        mWbView.getSettings().setJavaScriptEnabled(true);// 启用JS脚本
        mWbView.getSettings().setDomStorageEnabled(true);// 配置支持Dom标签缓存工作
        mWbView.getSettings().setDatabaseEnabled(true); // 启用数据库存储
        // 8 * 1024 * 1024 = 8,388,608 bytes.
        mWbView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); // 缓存最多可以有8M
        // 设置缓存数据库路径
        mWbView.getSettings().setDatabasePath(getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME);
        mWbView.getSettings().setAppCachePath(getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME);
        mWbView.getSettings().setAppCacheEnabled(true); // 启用缓存应用
        // Passing true also removes disk-cached files, so each opening fetches resources fresh.
        mWbView.clearCache(true);
        // Added before loadUrl so that androidObj exists from the first page load.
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
        // While mLayBack is disabled, every key event is consumed, not only the back key.
        if (mLayBack.isEnabled()) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                if (mWbView.canGoBack()) {
                    mWbView.goBack();// 返回上一页面
                    return true;
                } else {
                    finish();
                }
            }
            return super.onKeyDown(keyCode, event);
        }
        // Returning true means the locked state swallows the event before any default handling.
        return true;
    }

    @Override
    public void onClick(View v) {
        int key = (Integer) v.getTag();
        switch (key) {
            case 0:
                if (mWbView.canGoBack()) {
                    mWbView.goBack();// 返回上一页面
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * 清除webView缓存
     */
    public void clearWebViewCache() {
        try {
            // The try/catch covers failures while deleting these two database names.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same directory setWebView later uses for database and app cache storage.
        File appCacheDir = new File(getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME);
        LogUtil.e(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());
        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        LogUtil.e(TAG, "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * Deletes depth-first: for a directory it deletes each child first, then the directory itself,
     * because File.delete only removes empty directories. For example, webcache/a/b.txt is removed
     * as b.txt, then a, then webcache.
     */
    public void deleteFile(File file) {
        LogUtil.i(TAG, "delete file path=" + file.getAbsolutePath());
        if(file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // The recursion ends at plain files and at empty directories.
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }else{
            LogUtil.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }
}
