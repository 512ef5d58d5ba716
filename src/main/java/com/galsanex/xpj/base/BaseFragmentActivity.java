/*
 * Gives FragmentActivity subclasses the same lifecycle and exit-event handling as BaseActivity:
 * onCreate hides the title, sets the status-bar tint, registers with EventBus and joins the
 * application's activity list, and onDestroy closes dialogs and unregisters. A role-switch
 * ExitEventBeen shows a notice that calls autoLogin, and the LOGIN_SUCCESS message in mHandler
 * reopens the main tab screen; other events open a logout dialog. Unlike BaseActivity, no subclass
 * is excluded from exit events. Resume and pause report sessions only, with no page names.
 */
package com.galsanex.xpj.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.galsanex.xpj.R;
import com.galsanex.xpj.XPjApplication;
import com.galsanex.xpj.activities.LoginAty;
import com.galsanex.xpj.activities.MainTabAty;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.XPJActivityManager;
import com.galsanex.xpj.tools.DialogLoading;
import com.galsanex.xpj.tools.DialogUitl;
import com.galsanex.xpj.tools.SystemStatusManager;

import de.greenrobot.event.EventBus;

public class BaseFragmentActivity extends FragmentActivity {
    /**
     * Loading dialog; null means none is showing.
     */
    private DialogLoading loading;
    /**
     * Exit dialog, set back to null by its own callback; while it is set, further exit events do
     * not open another.
     */
    private DialogUitl dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before subclasses call setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 除去Activity标题
        setTranslucentStatus();// 状态栏透明
        // Unregistered in onDestroy.
        EventBus.getDefault().register(this);
        XPjApplication app = (XPjApplication) getApplication();
        app.addActivity(this);
    }

    /**
     * 状态栏透明控制
     */
    public void setTranslucentStatusId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.v_top).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.v_top).setVisibility(View.GONE);
        }
    }

    /**
     * 弹出退出Dialog
     */
    public void showExitDialog(ExitEventBeen been) {
        // Keeps one exit dialog at a time when several events arrive.
        if (dialog == null) {
            dialog = new DialogUitl(this);
            dialog.setTitle(getString(R.string.outline_dialog_exit_title));
            dialog.setCancelBtnText(getString(R.string.outline_dialog_exit_close));
            dialog.setConfirmBtnText(getString(R.string.outline_dialog_exit_relogin));
            dialog.setDialogCallback(new DialogUitl.Dialogcallback() {

                @Override
                public void dialogdo(String action) {

                    // Logout happens for either button.
                    Account.getInstance().logout();

                    // confirm goes to the login screen with CLEAR_TOP and finishes here; any other
                    // action calls the application's onTerminate.
                    if (action.equals("confirm")) {

                        Intent intent = new Intent(BaseFragmentActivity.this, LoginAty.class);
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

    /**
     * 状态栏透明
     */
    private void setTranslucentStatus() {
        // Only the translucent flag depends on the API level; the tint manager below is created on
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
        SystemStatusManager tintManager = new SystemStatusManager(BaseFragmentActivity.this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // MainTabAty gets the fixed tint color; every other subclass passes resource id 0 instead.
        if (!(this instanceof MainTabAty)) {
            tintManager.setStatusBarTintResource(0);
        } else {
            tintManager.setStatusBarTintColor(Color.parseColor("#445c95"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so no dialog window outlives the activity.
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
        // There is no LoginAty check here, so every subclass shows these dialogs.
        if (been.mType == ExitEventBeen.ACTION_SWICH_ROLE) {
            showForcedOutDialog();
        } else {
            showExitDialog(been);
        }
    }

    public void showLoading(String message) {
        // While one is open, later calls are ignored along with their message.
        if (loading == null) {
            loading = DialogLoading.showLoadingDialog(this, message);
        }
    }

    public void closeloading() {
        if (loading != null) {
            loading.dismiss();
            // Cleared so the next showLoading creates a new dialog.
            loading = null;
        }
    }

    public void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session reporting only; no page start or end calls are made here.
        JPushInterface.onResume(this);// 统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }


    /**
     * 退出当前账号
     */
    private void showForcedOutDialog() {
        DialogUitl.showCancelDialog(this, getString(R.string.you_for_post_accessor_was_revoked_text),
                getString(R.string.i_know_text), new DialogUitl.Dialogcallback() {

                    @Override
                    public void dialogdo(String action) {
                        // The result arrives in mHandler, which on LOGIN_SUCCESS sends the user to
                        // the main tab screen.
                        Account.getInstance().autoLogin(mHandler);
                    }
                });

    }

    /**
     * Bound to the main looper when the activity is constructed. Only LOGIN_SUCCESS is acted on.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Account.MessageType.LOGIN_SUCCESS:

                    // Calls the application's onRemoveFinish, then selects tab 0 and starts
                    // MainTabAty.
                    onAllFinish();

                    //返回到主页
                    XPJActivityManager.getInstance().setCurrentTab(0);
                    Intent intent = new Intent(BaseFragmentActivity.this, MainTabAty.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    break;

                default:
                    break;
            }
        }

    };

    public void onAllFinish() {
        XPjApplication app = (XPjApplication) this.getApplication();
        app.onRemoveFinish();
    }

}
