/*
 * Base for the app's plain activities: onCreate hides the title, tints the status bar, registers
 * with EventBus and adds the activity to the application, and onDestroy closes dialogs and
 * unregisters. Exit events arrive on the main thread through onEventMainThread. A role-switch
 * event opens a notice whose button calls autoLogin, and the LOGIN_SUCCESS message that reaches
 * mHandler reopens the main tab screen; other events open a logout dialog. The loading and exit
 * dialogs are each held in one field, so these methods show at most one of each at a time. Resume
 * and pause report sessions and page names to the push and analytics libraries.
 */
package com.galsanex.xpj.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.galsanex.xpj.R;
import com.galsanex.xpj.XPjApplication;
import com.galsanex.xpj.activities.LoginAty;
import com.galsanex.xpj.activities.MainTabAty;
import com.galsanex.xpj.activities.ManuInviteManagerWebAty;
import com.galsanex.xpj.interfaces.ITActivity;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.XPJActivityManager;
import com.galsanex.xpj.tools.DialogLoading;
import com.galsanex.xpj.tools.DialogUitl;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.NetworkUtils;
import com.galsanex.xpj.tools.SystemStatusManager;
import com.galsanex.xpj.tools.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * @Description: 此类封装的方法，在监测活动和非监测活动中通用
 */
public class BaseActivity extends Activity implements ITActivity {

    /**
     * The single loading dialog; null when none is showing, so showLoading and closeloading use it
     * as the on/off state.
     */
    private DialogLoading loading;
    /**
     * Exit dialog, reset to null by its own callback so a later exit event can show a new one;
     * while it is set, further exit events are ignored.
     */
    private DialogUitl dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set, which is why it sits here,
        // ahead of the setContentView that subclasses call after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 除去Activity标题
        setTranslucentStatus();// 状态栏透明
        // Paired with unregister in onDestroy; without registration onEventMainThread would not
        // receive ExitEventBeen posts.
        EventBus.getDefault().register(this);
        XPjApplication app = (XPjApplication) getApplication();
        app.addActivity(this);
    }

    /**
     * 状态栏透明
     */
    private void setTranslucentStatus() {
        // Below KitKat nothing is changed and the status bar keeps its default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
            SystemStatusManager tintManager = new SystemStatusManager(BaseActivity.this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            // The tint is drawn behind the now translucent status bar in this fixed color.
            tintManager.setTintColor(Color.parseColor("#445c95"));
        }
    }

    /**
     * 状态栏透明控制
     */
    public void setTranslucentStatusId() {
        // Needs a layout with R.id.v_top already set through setContentView, or findViewById
        // returns null and this throws. v_top is shown on the same API levels where
        // setTranslucentStatus made the bar translucent, and hidden elsewhere.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.v_top).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.v_top).setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {

    }

    public void setData() {

    }

    @Override
    public void bindView() {

    }

    @Override
    public void init() {

    }

    @Override
    public void showLoading(String message) {
        // A second call while a dialog is open keeps the first dialog and ignores the new message.
        if (loading == null) {
            loading = DialogLoading.showLoadingDialog(this, message);
        }
    }

    @Override
    public void closeloading() {
        if (loading != null) {
            loading.dismiss();
            // Cleared so the next showLoading builds a fresh dialog.
            loading = null;
        }
    }

    public void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    public boolean isNetWork() {
        boolean isOk = NetworkUtils.isNetworkAvailable(this);
        if (!isOk) {
            // The toast is shown only on failure; callers just check the return value before
            // making a request.
            ToastUtil.getInstance().showNetToast("");
        }
        return isOk;
    }

    /**
     * 滚动图片动画
     */
    public Animation setAnimation() {
        Animation operatingAnim;
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        // Linear interpolation keeps the R.anim.tip animation at a constant rate, with no easing
        // at its ends.
        operatingAnim.setInterpolator(lin);
        return operatingAnim;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed to onAnimLeftFromRightfinish, so subclasses override
        // that method to change back behavior; returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听返回键
            onAnimLeftFromRightfinish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * 结束当前Activity
     */
    public void onAnimLeftFromRightfinish() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);// 统计
        MobclickAgent.onResume(this);
        // Pages are named by the runtime class, so each subclass is reported as its own page;
        // onPageEnd in onPause uses the same name to close it.
        MobclickAgent.onPageStart(this.getClass().getName()); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getName()); //统计页面
    }


    /**
     * 弹出退出Dialog
     */
    public void showExitDialog(ExitEventBeen been) {
        // Keeps one exit dialog when several exit events arrive before the user answers.
        if (dialog == null) {
            dialog = new DialogUitl(this);
            dialog.setTitle(getString(R.string.outline_dialog_exit_title));
            dialog.setCancelBtnText(getString(R.string.outline_dialog_exit_close));
            dialog.setConfirmBtnText(getString(R.string.outline_dialog_exit_relogin));
            dialog.setDialogCallback(new DialogUitl.Dialogcallback() {

                @Override
                public void dialogdo(String action) {

                    // The account is logged out whichever button is pressed.
                    Account.getInstance().logout();

                    // confirm opens the login screen with CLEAR_TOP and finishes this activity;
                    // any other action calls the application's onTerminate.
                    if (action.equals("confirm")) {

                        Intent intent = new Intent(BaseActivity.this, LoginAty.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        getApplication().onTerminate();
                    }

                    dialog = null;
                }
            });
            dialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed here so none stays attached to a destroyed activity.
        closeloading();
        closeDialog();
        // 销毁时，解注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus 处理退出逻辑
     * <p/>
     * 这个函数为EventBus在主线程使用时会收到
     */
    public void onEventMainThread(ExitEventBeen been) {
        // The login screen ignores exit events, so neither dialog appears over it.
        if (!(this instanceof LoginAty)) {
            if (been.mType == ExitEventBeen.ACTION_SWICH_ROLE) {
                showForcedOutDialog();
            } else {
                showExitDialog(been);
            }
        }


    }

    /**
     * 当前的Intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    /**
     * A web screen's link check: false keeps a link on the app host in the WebView; any other link
     * is handed to another app, and true tells the WebView it is handled.
     */
    protected boolean handOnOutsideLink(String url) {
        if (ManuInviteManagerWebAty.isAppEnterHost(url)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no app can open the link it is only logged, and true is still returned, so the
            // WebView does not load it either.
            LogUtil.d(e.toString());
        }
        return true;
    }

    public void onAllFinish() {
        // Calls the application's onRemoveFinish; mHandler runs this before starting the main tab
        // screen.
        XPjApplication app = (XPjApplication) this.getApplication();
        app.onRemoveFinish();
    }

    /**
     * Handler() binds to the main looper, because the field is created along with the activity.
     * Only LOGIN_SUCCESS is acted on; other codes are ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Account.MessageType.LOGIN_SUCCESS:

                    onAllFinish();

                    //返回到主页
                    XPJActivityManager.getInstance().setCurrentTab(0);
                    // Tab 0 is selected first, then MainTabAty is started with the new-task flag.
                    Intent intent = new Intent(BaseActivity.this, MainTabAty.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    break;

                default:
                    break;
            }
        }

    };

    /**
     * 退出当前账号
     */
    private void showForcedOutDialog() {
        // The notice's only callback starts autoLogin.
        DialogUitl.showCancelDialog(this, getString(R.string.you_for_post_accessor_was_revoked_text),
                getString(R.string.i_know_text), new DialogUitl.Dialogcallback() {

                    @Override
                    public void dialogdo(String action) {

                        // autoLogin reports back through mHandler, which reopens the main screen
                        // on LOGIN_SUCCESS.
                        Account.getInstance().autoLogin(mHandler);

                    }
                });

    }

}
