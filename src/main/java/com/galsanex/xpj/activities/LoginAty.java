/*
 * Runs the sign-in screen. It prefills the saved account, keeps the login button and the clear
 * icons in step with the two fields, and checks the password format when that field loses focus. A
 * login is handed to Account together with mHandler. Every answer comes back as a message on that
 * handler, which shows a delayed loading dialog, opens the main tabs on success, or shows the
 * server's reason on failure. Register and find-password open their screens only while the server
 * status is NORMAL. On resume, a login starts by itself when the account is online or the
 * launching intent asked for it.
 */
package com.galsanex.xpj.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.base.SystemChangeEventBeen;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.RemoteServer;
import com.galsanex.xpj.service.XPJActivityManager;
import com.galsanex.xpj.tools.DialogLoading;
import com.galsanex.xpj.tools.NetUtil;
import com.galsanex.xpj.tools.PhoneUtil;
import com.galsanex.xpj.tools.StringUtils;
import com.galsanex.xpj.tools.ToastUtil;

public class LoginAty extends BaseActivity {
    private static final String TAG = "LoginAty";
    private Context mContext = null;
    private Account mAccount;
    private DialogLoading mLoadingDialog = null;

    /**
     * Set from the "autoLogin" intent extra in onCreate and onNewIntent, and read by
     * isNeedAutoLogin on each resume.
     */
    private boolean mAutoLogin = false;
    DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return true;
        }
    };

    private RelativeLayout mLoginLayout;
    private ImageView mLoginLogo;

    private RelativeLayout mAccountLayout;
    private ImageView mAccountLineDivider;
    private RelativeLayout mPasswordLayout;
    private ImageView mPasswordLineDivider;

    private Button mButtonLogin;
    private Button mButtonRegister;
    private Button mButtonFindPassword;

    private EditText mEditTextAccount;
    private EditText mEditTextPassword;
    private ImageView mAccountDelete;
    private ImageView mPasswordDelete;

    private Button mAccountDeleteActionArea;
    private Button mPasswordDeleteActionArea;

    private RelativeLayout mLoginStatusHint;
    private TextView mTextViewHintShow;

    /**
     * Runs the format check when focus leaves the password field, not on each keystroke.
     */
    private View.OnFocusChangeListener mPasswordFocusChange = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                testAndShowPasswordInputError();
            }
        }
    };

    /**
     * Keeps the login button and the password clear icon in step with the field. It also fires
     * when the text is changed in code, such as by the clear button or by the automatic login in
     * onResume.
     */
    private TextWatcher mPasswordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            setLoginButtonEnable();
            // The clear icon shows, and its larger touch area is enabled, only while there is
            // text; an empty field hides the icon and disables the area, so a tap there does
            // nothing.
            if (!s.toString().isEmpty()) {
                mPasswordDelete.setVisibility(View.VISIBLE);
                mPasswordDeleteActionArea.setEnabled(true);
            } else {
                mPasswordDelete.setVisibility(View.INVISIBLE);
                mPasswordDeleteActionArea.setEnabled(false);
            }
        }
    };
    private View.OnFocusChangeListener mAccountFocusChange = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                testAndShowAccountInputError();
            }
        }
    };
    /**
     * Same job as the password watcher, for the account field; it does not see the account
     * prefilled in onCreate, because it is attached after that setText.
     */
    private TextWatcher mAccountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().isEmpty()) {
                mAccountDelete.setVisibility(View.VISIBLE);
                mAccountDeleteActionArea.setEnabled(true);
            } else {
                mAccountDelete.setVisibility(View.INVISIBLE);
                mAccountDeleteActionArea.setEnabled(false);
            }
            setLoginButtonEnable();
        }
    };

    /**
     * Setting null empties the field, which runs the watcher and so hides the clear icon and
     * disables the login button.
     */
    private View.OnClickListener mPasswordDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEditTextPassword.setText(null);
        }
    };

    private View.OnClickListener mAccountDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEditTextAccount.setText(null);
        }
    };

    /**
     * Leaves for password recovery only while the server reports NORMAL; any other status shows
     * the upgrade toast and stays on this screen.
     */
    private View.OnClickListener mFindPasswordListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (RemoteServer.getInstance().getSystemStatus() != RemoteServer.SystemStatus.NORMAL) {
                ToastUtil.getInstance().showToast("系统升级中，请稍后再用！");
            } else {
                startActivityAndExit(new Intent(mContext, FindPasswordAty.class));
            }
        }
    };

    /**
     * Same status gate as find-password, opening registration instead.
     */
    private View.OnClickListener mRegisterListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (RemoteServer.getInstance().getSystemStatus() != RemoteServer.SystemStatus.NORMAL) {
                ToastUtil.getInstance().showToast("系统升级中，请稍后再用！");
            } else {
                startActivityAndExit(new Intent(mContext, RegisterAty.class));
            }
        }
    };

    private View.OnClickListener mLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The network check comes first, so with no connection neither the analytics event nor
            // a login request is sent.
            if (!NetUtil.isConnected(mContext)) {
                ToastUtil.getInstance().showToast("没有检测到网络连接，请连接网络再尝试登录！");
                return;
            }
            // Text is sent as typed, without trimming, so leading or trailing spaces reach
            // Account.
            String account = mEditTextAccount.getText().toString();
            String password = mEditTextPassword.getText().toString();

            MobclickAgent.onEvent(LoginAty.this, "Login");

            login(account, password);
        }
    };

    /**
     * Starts an asynchronous login whose outcome arrives on mHandler, then locks the button and
     * hides any earlier error hint.
     */
    private void login(String account, String password) {
        mAccount.login(account, password, mHandler);
        // The button stays disabled until LOGIN_FAIL or an edit to either field re-enables it, so
        // repeated taps cannot start a second login.
        mButtonLogin.setEnabled(false);
        mLoginStatusHint.setVisibility(View.INVISIBLE);

        // 延迟显示加载框，登录很快返回时不闪现
        Message msg = mHandler.obtainMessage(Account.MessageType.SHOW_LOGIN_DIALOG);
        // Example: if LOGIN_FAIL arrives after 300 ms, dismissLoadingDialog removes this pending
        // message and the dialog never appears; if it arrives after 800 ms, the dialog opened at
        // 500 ms and is closed then.
        mHandler.sendMessageDelayed(msg, 500);
    }

    /**
     * Main-thread receiver for the Account.MessageType codes posted by login() and by
     * Account.login; both result cases close the loading dialog first.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Once the screen is left (Back while a login is pending), a late answer shows nothing
            // and opens nothing.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case Account.MessageType.SHOW_LOGIN_DIALOG:
                    mLoadingDialog.show();
                    break;

                // Tab 0 is selected before MainTabAty opens, so the main screen starts on its
                // first tab; the login screen then finishes.
                case Account.MessageType.LOGIN_SUCCESS:
                    dismissLoadingDialog();
                    XPJActivityManager.getInstance().setCurrentTab(0);
                    startActivityAndExit(new Intent(mContext, MainTabAty.class));
                    break;

                case Account.MessageType.LOGIN_FAIL:
                    dismissLoadingDialog();
                    // The server's failure text is shown only under NORMAL status, and during an
                    // upgrade the hint stays hidden. The button is re-enabled in both cases, so
                    // the user can retry.
                    if (RemoteServer.getInstance().getSystemStatus() == RemoteServer.SystemStatus.NORMAL) {
                        mTextViewHintShow.setText((String) msg.obj);
                        mLoginStatusHint.setVisibility(View.VISIBLE);
                    }
                    mButtonLogin.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_login);
        // The v_actionbar view is shown only on KitKat (API 19) and later, and is removed from the
        // layout below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.v_actionbar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.v_actionbar).setVisibility(View.GONE);
        }
        mAccount = Account.getInstance();
        // Saved account from Account; a null or empty value leaves the field blank.
        String account = mAccount.getAccount();

        mButtonLogin = (Button) findViewById(R.id.login_login);
        mButtonLogin.setOnClickListener(mLoginListener);

        mButtonRegister = (Button) findViewById(R.id.login_register);
        mButtonRegister.setOnClickListener(mRegisterListener);

        mButtonFindPassword = (Button) findViewById(R.id.login_find_password);
        mButtonFindPassword.setOnClickListener(mFindPasswordListener);

        mEditTextAccount = (EditText) findViewById(R.id.login_account);
        // Prefilled before the watcher is attached, so the watcher does not run for this text; the
        // clear icon is therefore turned on by hand further down.
        if (account != null && !account.equals("")) {
            mEditTextAccount.setText(account);
        }
        mEditTextAccount.addTextChangedListener(mAccountWatcher);
        mEditTextAccount.setOnFocusChangeListener(mAccountFocusChange);

        mEditTextPassword = (EditText) findViewById(R.id.login_password);
        mEditTextPassword.addTextChangedListener(mPasswordWatcher);
        mEditTextPassword.setOnFocusChangeListener(mPasswordFocusChange);

        mPasswordDelete = (ImageView) findViewById(R.id.login_iv_password_delete);
        mPasswordDeleteActionArea = (Button) findViewById(R.id.login_iv_password_delete_action_area);
        mPasswordDeleteActionArea.setOnClickListener(mPasswordDeleteClick);

        mTextViewHintShow = (TextView) findViewById(R.id.login_hint_show);

        mAccountDelete = (ImageView) findViewById(R.id.login_iv_account_delete);
        mAccountDeleteActionArea = (Button) findViewById(R.id.login_iv_account_delete_action_area);
        mAccountDeleteActionArea.setOnClickListener(mAccountDeleteClick);
        // Matches the clear icon to the prefilled text, since mAccountWatcher never saw it.
        if (account != null && !account.equals("")) {
            mAccountDelete.setVisibility(View.VISIBLE);
            mAccountDeleteActionArea.setEnabled(true);
        }

        mLoginStatusHint = (RelativeLayout) findViewById(R.id.login_hint_layout);
        // One dialog is kept for the screen and reused for every login attempt.
        mLoadingDialog = new DialogLoading(this);

        mLoginLayout = (RelativeLayout) findViewById(R.id.login_layout);
        mLoginLogo = (ImageView) findViewById(R.id.login_logo);

        mAccountLayout = (RelativeLayout) findViewById(R.id.login_account_layout);
        mAccountLineDivider = (ImageView) findViewById(R.id.login_account_line_divider);
        mPasswordLayout = (RelativeLayout) findViewById(R.id.login_password_layout);
        mPasswordLineDivider = (ImageView) findViewById(R.id.login_password_line_divider);

        // The rows start one window width to the left, off screen, so they are not drawn in their
        // final place before their delayed slide starts.
        mAccountLayout.setTranslationX(-PhoneUtil.getWindowWidth(this));
        mAccountLineDivider.setTranslationX(-PhoneUtil.getWindowWidth(this));
        mPasswordLayout.setTranslationX(-PhoneUtil.getWindowWidth(this));
        mPasswordLineDivider.setTranslationX(-PhoneUtil.getWindowWidth(this));
        loginLayoutAnimation();

        // Read here, and acted on by onResume, which runs after onCreate.
        mAutoLogin = getIntent().getBooleanExtra("autoLogin", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the flag is refreshed; getIntent() still returns the first intent because setIntent
        // is not called. The onResume that follows acts on the new value.
        mAutoLogin = intent.getBooleanExtra("autoLogin", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Repeats on every resume while the condition holds. Filling the fields fires both
        // watchers, which enable the login button; login then disables it, so this order leaves
        // the button locked while the request runs.
        if (isNeedAutoLogin()) {
            mEditTextAccount.setText(mAccount.getAccount());
            mEditTextPassword.setText(mAccount.getPassword());
            login(mAccount.getAccount(), mAccount.getPassword());
        }
    }

    private boolean isNeedAutoLogin() {
        // Either condition alone starts the automatic login.
        return Account.getInstance().isOnline() || mAutoLogin;
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Enables login only when both fields hold at least one character, with no format check.
     * Example: account "a" and password "1" enable the button even though that password fails
     * testAndShowPasswordInputError.
     */
    private void setLoginButtonEnable() {
        String account = mEditTextAccount.getText().toString();
        String password = mEditTextPassword.getText().toString();

        if ((account.length() > 0) && (password.length() > 0)) {
            mButtonLogin.setEnabled(true);
        } else {
            mButtonLogin.setEnabled(false);
        }
    }

    /**
     * Accepts 6 to 20 characters that also pass StringUtils.isJustLetterOrDigit. Example: a
     * 5-character or a 21-character password gets the format hint. A valid password hides the hint
     * bar, which also hides any earlier login-failure message.
     */
    private void testAndShowPasswordInputError() {
        String password = mEditTextPassword.getText().toString();
        if (TextUtils.isEmpty(password)
                || ((password.length() < 6) || (password.length() > 20))
                || !StringUtils.isJustLetterOrDigit(password)) {
            mTextViewHintShow.setText("密码格式不对，请输入正确的登录密码！");
            mLoginStatusHint.setVisibility(View.VISIBLE);
        } else {
            mLoginStatusHint.setVisibility(View.INVISIBLE);
        }
    }

    private void testAndShowAccountInputError() {

    }

    private void dismissLoadingDialog() {
        // Removing the pending SHOW_LOGIN_DIALOG first keeps the dialog from opening after the
        // result has already been handled.
        if (mHandler.hasMessages(Account.MessageType.SHOW_LOGIN_DIALOG)) {
            mHandler.removeMessages(Account.MessageType.SHOW_LOGIN_DIALOG);
        }
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void startActivityAndExit(Intent it) {
        // NEW_TASK plus finish() takes the login screen off the back stack, so Back from the next
        // screen does not return here.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
        finish();
    }

    /**
     * Timeline: the logo fades in over 0–1500 ms. The four rows slide in starting at 100, 200, 300
     * and 400 ms, each for 500 ms, so the last ends at 900 ms. The three buttons fade in from 700
     * to 1400 ms.
     */
    private void loginLayoutAnimation() {
        ObjectAnimator logoAnim = ObjectAnimator.ofFloat(mLoginLogo, "alpha", 0.0f, 1.0f);
        logoAnim.setDuration(1500);
        logoAnim.start();
        initTranslateAnimation(mAccountLayout, 100);
        initTranslateAnimation(mAccountLineDivider, 200);
        initTranslateAnimation(mPasswordLayout, 300);
        initTranslateAnimation(mPasswordLineDivider, 400);
        ObjectAnimator loginButtonAnim = ObjectAnimator.ofFloat(mButtonLogin, "alpha", 0.0f, 1.0f);
        loginButtonAnim.setDuration(700);
        loginButtonAnim.setStartDelay(700);
        loginButtonAnim.start();
        ObjectAnimator findPasswordButtonAnim = ObjectAnimator.ofFloat(mButtonFindPassword, "alpha", 0.0f, 1.0f);
        findPasswordButtonAnim.setDuration(700);
        findPasswordButtonAnim.setStartDelay(700);
        findPasswordButtonAnim.start();
        ObjectAnimator registerButtonAnim = ObjectAnimator.ofFloat(mButtonRegister, "alpha", 0.0f, 1.0f);
        registerButtonAnim.setDuration(700);
        registerButtonAnim.setStartDelay(700);
        registerButtonAnim.start();
    }

    /**
     * Moves the view's translationX from minus the window width to 0 through the update listener.
     * The start value matches the offset set in onCreate, so the view does not jump when the delay
     * ends.
     */
    private void initTranslateAnimation(final View view, long delay) {
        ValueAnimator animator = ValueAnimator.ofFloat(-PhoneUtil.getWindowWidth(this), 0);
        animator.setDuration(500);
        animator.setTarget(view);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationX((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 登录界面接收到系统升级消息时提示
     *
     * @param been SystemChangeEventBeen
     */
    public void onEventMainThread(SystemChangeEventBeen been) {
        ToastUtil.getInstance().showToast("系统升级中，请稍后再用！");
    }
}
