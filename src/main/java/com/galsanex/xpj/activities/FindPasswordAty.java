/*
 * Drives a password-reset screen: the user enters a phone-number account, requests a verification
 * code, then submits a new password with that code through the shared Account singleton. Text
 * watchers re-check which of the two buttons is enabled on every edit, and focus listeners show or
 * hide hint labels when a field loses focus. Requesting a code locks the account field and the
 * request button and starts a countdown that mHandler drives with one message per second until
 * both are enabled again. The reset result arrives in mCallback, which on success returns to the
 * login screen and finishes this activity.
 */
package com.galsanex.xpj.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.base.SystemChangeEventBeen;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.NumberUtil;
import com.galsanex.xpj.tools.StringUtils;
import com.galsanex.xpj.tools.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordAty extends BaseActivity {
    private final static String TAG = "FindPasswordAty";
    private LinearLayout mLayBack = null;
    private TextView mTitle = null;

    private EditText mEditTextVerifyCode;
    private EditText mEditTextAccount;
    private Button mButtonGetVerifyCode;

    private EditText mEditTextNewPassword;
    private TextView mTextViewNewPasswordTips;
    private TextView mTextViewAccountTips;

    private Button mButtonOK;
    private Context mContext;
    private Account mAccount;

    /**
     * Identifies countdown messages; onDestroy removes any pending ones so no tick is handled
     * after the activity is destroyed.
     */
    private static final int MESSAGE_REVERIFY_ENABLED = 10;


    /**
     * The account hint is only checked once focus leaves the field, so it does not change while
     * the user is still typing.
     */
    View.OnFocusChangeListener mAccountFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                validateAccountAndShowTips();
            }
        }
    };

    View.OnFocusChangeListener mNewPasswordFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                validateNewPasswordAndShowTips();
            }
        }
    };


    /**
     * The verify-code and new-password watchers both call setButtonOKEnable, because the OK button
     * depends on both fields.
     */
    private TextWatcher mVerifyCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            setButtonOKEnable();
        }
    };

    private TextWatcher mAccountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the request button depends on the account text, so this is the one thing
            // rechecked on each edit.
            setButtonGetVerifyCodeEnable();
        }
    };

    private TextWatcher mNewPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            setButtonOKEnable();
        }
    };

    private View.OnClickListener mGetVerifyCodeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String account = mEditTextAccount.getText().toString();
            mAccount.getFindPasswordVerifyCode(account);
            // Disabling the account field keeps the number fixed while its code is pending; the
            // handler enables both again when the count reaches zero.
            mButtonGetVerifyCode.setEnabled(false);
            mEditTextAccount.setEnabled(false);
            // The first tick is queued one second out with arg1 = 60, and the label is set to 60
            // at once so the count shows before that tick arrives.
            Message msg = mHandler.obtainMessage(MESSAGE_REVERIFY_ENABLED);
            msg.arg1 = 60;
            mHandler.sendMessageDelayed(msg, 1000L);
            mButtonGetVerifyCode.setText(new StringBuilder(Integer.toString(60)).append("秒").toString());
        }
    };

    private View.OnClickListener mOKClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String account = mEditTextAccount.getText().toString();
            String password = mEditTextNewPassword.getText().toString();
            String code = mEditTextVerifyCode.getText().toString();
            // Nothing is validated here, because the button can only be clicked after
            // setButtonOKEnable allowed it; the outcome is reported to mCallback.
            mAccount.findPassword(account, password, code, mCallback);
        }
    };

    private View.OnClickListener mBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // startActivityAndExit also finishes this activity, so the login screen replaces it.
            startActivityAndExit(new Intent(mContext, LoginAty.class));
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REVERIFY_ENABLED:
                    // Each tick reads the remaining count from arg1 and queues the next tick with
                    // one less. Trace: the tick carrying 60 shows 59 and queues 59, the tick
                    // carrying 1 shows 0 and queues 0, and the tick carrying 0 takes the else
                    // branch, so the label runs from 60 to 0 over about 61 seconds.
                    int second = msg.arg1;
                    if (second > 0) {
                        second--;
                        Message m = mHandler.obtainMessage(MESSAGE_REVERIFY_ENABLED);
                        m.arg1 = second;
                        mHandler.sendMessageDelayed(m, 1000L);
                        mButtonGetVerifyCode.setText(new StringBuilder(Integer.toString(second)).append("秒").toString());
                    } else {
                        // Restores exactly what the click handler disabled, plus the button's
                        // original label.
                        mButtonGetVerifyCode.setEnabled(true);
                        mEditTextAccount.setEnabled(true);
                        mButtonGetVerifyCode.setText("获取验证码");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        setTranslucentStatusId();

        mContext = this;
        mAccount = Account.getInstance();
        // A stored account prefills the field. setText runs before the watcher is attached, so it
        // does not trigger setButtonGetVerifyCodeEnable, and the request button is enabled
        // directly below instead.
        String account = mAccount.getAccount();

        mEditTextNewPassword = (EditText) findViewById(R.id.find_password_new_password);
        mEditTextNewPassword.addTextChangedListener(mNewPasswordTextWatcher);
        mEditTextNewPassword.setOnFocusChangeListener(mNewPasswordFocusChange);
        mTextViewNewPasswordTips = (TextView) findViewById(R.id.find_password_tip_password);

        mEditTextAccount = (EditText) findViewById(R.id.find_password_account);
        if (account != null && !account.equals("")) {
            mEditTextAccount.setText(account);
        }
        mEditTextAccount.addTextChangedListener(mAccountTextWatcher);
        mEditTextAccount.setOnFocusChangeListener(mAccountFocusChange);

        mTextViewAccountTips = (TextView) findViewById(R.id.find_password_tip_phone_number);
        mEditTextVerifyCode = (EditText) findViewById(R.id.find_password_verify_code);
        mEditTextVerifyCode.addTextChangedListener(mVerifyCodeTextWatcher);

        mButtonGetVerifyCode = (Button) findViewById(R.id.find_password_get_verify_code);
        mButtonGetVerifyCode.setOnClickListener(mGetVerifyCodeClick);
        if (account != null && !account.equals("")) {
            mButtonGetVerifyCode.setEnabled(true);
        }

        mButtonOK = (Button) findViewById(R.id.find_password_ok);
        mButtonOK.setOnClickListener(mOKClick);

        View commonHead = findViewById(R.id.head);
        mLayBack = (LinearLayout) commonHead.findViewById(R.id.ll_action_bar_title_left);
        mLayBack.setOnClickListener(mBackClick);

        mTitle = (TextView) commonHead.findViewById(R.id.tv_action_bar_title_content);
        mTitle.setText("找回密码");
    }

    /**
     * The hint is visible whenever NumberUtil.checkMobilephone rejects the current text, and
     * hidden otherwise.
     */
    private void validateAccountAndShowTips() {
        String account = mEditTextAccount.getText().toString();
        if (!NumberUtil.checkMobilephone(account)) {
            mTextViewAccountTips.setVisibility(View.VISIBLE);
        } else {
            mTextViewAccountTips.setVisibility(View.GONE);
        }
    }

    private void validateNewPasswordAndShowTips() {
        String password = mEditTextNewPassword.getText().toString();
        // Example: "abc12" has 5 characters and shows the hint; "abc123" hides it if
        // isJustLetterOrDigit accepts it; a 21-character password shows it again.
        if (TextUtils.isEmpty(password)
                || password.length() < 6
                || password.length() > 20
                || !StringUtils.isJustLetterOrDigit(password)) {
            mTextViewNewPasswordTips.setVisibility(View.VISIBLE);
        } else {
            mTextViewNewPasswordTips.setVisibility(View.GONE);
        }
    }

    private void setButtonOKEnable() {
        String password = mEditTextNewPassword.getText().toString();
        String code = mEditTextVerifyCode.getText().toString();
        // Requires a password of at least 6 characters accepted by isJustLetterOrDigit, plus a
        // code of at least 4 characters. It sets no upper length, so a 25-character password with
        // a 4-digit code still enables OK.
        if (password.length() >= 6 && StringUtils.isJustLetterOrDigit(password) && code.length() >= 4) {
            mButtonOK.setEnabled(true);
        } else {
            mButtonOK.setEnabled(false);
        }
    }

    private void setButtonGetVerifyCodeEnable() {
        String account = mEditTextAccount.getText().toString();
        // Only the length is tested: any 11 characters enable the request button, and the format
        // check happens only in the focus-loss hint.
        if (account.length() == 11) {
            mButtonGetVerifyCode.setEnabled(true);
        } else {
            mButtonGetVerifyCode.setEnabled(false);
        }
    }

    private void startActivityAndExit(Intent it) {
        // setFlags replaces any flags already on the intent. The finish() that follows removes
        // this screen, so pressing back does not return to it.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
        finish();
    }

    /**
     * urlRequestException handles requests that fail to reach the server, and urlRequestEnd
     * handles every reply that does.
     */
    IUrlRequestCallBack mCallback = new IUrlRequestCallBack() {

        @Override
        public void urlRequestException(VolleyError result) {
            if (result != null) {
                LogUtil.d(TAG, "change code exception return: " + result.toString());
            }
            ToastUtil.getInstance().showNetToast("未连接上服务器\n请稍后重试!");
        }

        @Override
        public void urlRequestEnd(JSONObject result) {
            try {
                // The reply is logged with a 4-space indent; if that throws, the exception is only
                // printed and the result is still evaluated below.
                LogUtil.d(TAG, "change code return: " + result.toString(4));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // optString returns an empty string when "result" is missing, and that case ends in
            // the failure toast.
            String opResult = result.optString("result");
            // Success is the only outcome that leaves this screen; every other reply keeps the
            // user here to try again.
            if (opResult.equals("us.supply.success.0")) {
                ToastUtil.getInstance().showCheckSuccessToast("修改成功");
                startActivityAndExit(new Intent(mContext, LoginAty.class));
            } else if ("us.supply.error.100".equals(opResult)) {
                // this error code shows no toast
            } else {
                ToastUtil.getInstance().showCheckSuccessToast("修改失败");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(MESSAGE_REVERIFY_ENABLED);
    }

    /**
     * The onEventMainThread name follows the EventBus convention for main-thread delivery, and
     * nothing in this class calls it directly. Each SystemChangeEventBeen shows an upgrade notice.
     */
    public void onEventMainThread(SystemChangeEventBeen been) {
        ToastUtil.getInstance().showToast("系统升级中，请稍后再用！");
    }
}
