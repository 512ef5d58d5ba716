/*
 * Lets a signed-in user move their account to a new phone number, using their current password,
 * the new number and a verification code. Each input field has a text watcher and a focus listener
 * that toggle its delete icon and re-evaluate the submit button through updateSubmitEnabled.
 * Typing a valid number locks the phone field and asks the server whether that number is
 * registered. Only the "not registered" reply sets isPhoneAvailable and enables the code button.
 * Requesting a code locks the button and the phone field and starts a countdown that shares the
 * handler; handler message 1 unlocks the phone field again. Submitting sends the hashed password,
 * new number and code, and on success stores the number in Account and closes the screen.
 */
package com.galsanex.xpj.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.serviceBean.RequestDatas;
import com.galsanex.xpj.serviceBean.RequestInfo;
import com.galsanex.xpj.tools.EncryptUtils;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.NumberUtil;
import com.galsanex.xpj.tools.PreferencesUtils;
import com.galsanex.xpj.tools.StringUtils;
import com.galsanex.xpj.tools.ToastUtil;
import com.galsanex.xpj.tools.VerificationTimerUtil;
import com.galsanex.xpj.tools.volley.CallBackObject;
import com.galsanex.xpj.tools.volley.RequestManager;

import org.json.JSONObject;

/**
 * 修改绑定手机号码
 * <p>
 * The type Modify bind phone aty.
 */
public class ModifyBindPhoneAty extends BaseActivity implements View.OnClickListener {

    private Context mContext;// 上下文
    private LinearLayout mLayBack;// 返回
    private TextView mTvTitle;// 标题
    private Button mBtnCode;// 验证码
    /**
     * The countdown lasts 60000 ms in steps of 1000 ms, which is 60 ticks.
     */
    private final int MILLISINFUTURE = 60000;// 倒数总时长
    private final int COUNTDOWNINTERVAL = 1000;// 倒数时间
    private ImageView mImgPwdDelete;// 密码删除
    private EditText mEdtPwd;// 密码输入
    private EditText mEdtPhone;// 修改手机号码输入
    private EditText mEdtCode;// 验证码输入
    private ImageView mImgPhoneDelete;// 手提号码删除
    private ImageView mImgCodeDelete;// 验证码删除
    private Button mBtnSubmit;// 提交
    private TextView mTvPhoneHit;// 手机是否存在
    private View mView;// 横线
    private LinearLayout mLayt;// 提示布局
    private ImageView mImagRotate;// 动画旋转
    private RelativeLayout mLayPhoneAvailable;// 动画布局
    /**
     * This is set true only when checkPhoneRegistered gets result code 11008, and it is reset to
     * false at the start of every reply. updateSubmitEnabled requires it to be true.
     */
    private boolean isPhoneAvailable = false;// 判断手机存
    private VerificationTimerUtil verificationTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_bind_phone);
        setTranslucentStatusId();
        mContext = this;
        init();
        bindView();
    }

    @Override
    public void init() {
        super.init();
        mTvTitle = (TextView) findViewById(R.id.tv_action_bar_title_content);
        mTvTitle.setText(getString(R.string.menu_update_bind_phone));
        mTvPhoneHit = (TextView) findViewById(R.id.tv_phone_is_hit);
        mEdtPwd = (EditText) findViewById(R.id.edt_modify_bind_pwd);
        mImgPwdDelete = (ImageView) findViewById(R.id.img_modify_bind_pwd_delete);
        mEdtCode = (EditText) findViewById(R.id.edt_modify_bind_code);
        mImgCodeDelete = (ImageView) findViewById(R.id.img_modify_bind_code_delete);
        mBtnSubmit = (Button) findViewById(R.id.btn_modify_bind_phone_submit);
        mLayBack = (LinearLayout) findViewById(R.id.ll_action_bar_title_left);
        mBtnCode = (Button) findViewById(R.id.btn_modify_bind_code);
        // The timer is built in init, before bindView attaches the click listener that starts it.
        // It receives mBtnCode and handler, so it can drive the button and post to this screen.
        verificationTimer = new VerificationTimerUtil(
                MILLISINFUTURE, COUNTDOWNINTERVAL,
                mBtnCode, handler);
        mEdtPhone = (EditText) findViewById(R.id.edt_modify_bind_phone);
        mView = findViewById(R.id.v_modify_bind_phone_toast);
        mImgPhoneDelete = (ImageView) findViewById(R.id.img_modify_bind_phone_delete);
        mLayt = (LinearLayout) findViewById(R.id.layt_modify_bind_phone_tost);
        mImagRotate = (ImageView) findViewById(R.id.img_bind_rotate);
        mLayPhoneAvailable = (RelativeLayout) findViewById(R.id.rlay_bind_selected);

    }

    @Override
    public void bindView() {
        super.bindView();
        mBtnCode.setOnClickListener(ModifyBindPhoneAty.this);
        mImgPwdDelete.setOnClickListener(ModifyBindPhoneAty.this);
        mEdtPwd.addTextChangedListener(textWatcherPwd);
        mEdtPwd.setOnFocusChangeListener(changeListenerPwd);
        mImgCodeDelete.setOnClickListener(ModifyBindPhoneAty.this);
        mEdtCode.addTextChangedListener(textWatcherCode);
        mEdtCode.setOnFocusChangeListener(changeListenerCode);
        mImgPhoneDelete.setOnClickListener(ModifyBindPhoneAty.this);
        mEdtPhone.addTextChangedListener(textWatcherPhone);
        mEdtPhone.setOnFocusChangeListener(changeListenerPhone);
        mLayBack.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(ModifyBindPhoneAty.this);
    }

    /**
     * dispatchMessage is overridden, so neither handleMessage nor posted Runnables run. Message 1
     * re-enables the phone field that was locked when a code was requested.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mEdtPhone.setEnabled(true);

                    break;

                default:
                    break;
            }
        }

    };
    //焦点判断
    private View.OnFocusChangeListener changeListenerPwd = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On losing focus the delete icon is hidden whatever the password contains.
            if (!hasFocus) {
                if (StringUtils.isJustLetterOrDigit(mEdtPwd.getText()
                        .toString())) {
                    mImgPwdDelete.setVisibility(View.GONE);
                } else {
                    mImgPwdDelete.setVisibility(View.GONE);
                }
            }
        }
    };
    private View.OnFocusChangeListener changeListenerPhone = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // An invalid number shows the hint row when the field loses focus. Regaining focus
            // always hides it.
            if (!hasFocus) {
                if (!NumberUtil.checkMobilephone(mEdtPhone.getText()
                        .toString())) {
                    mLayt.setVisibility(View.VISIBLE);
                    mTvPhoneHit.setText(getString(R.string.input_verification_hint_ok));
                }

            } else {

                mLayt.setVisibility(View.GONE);

            }
        }
    };

    private View.OnFocusChangeListener changeListenerCode = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                mImgCodeDelete.setVisibility(View.GONE);
            }
        }
    };

    // 监听输入框变化

    private TextWatcher textWatcherPwd = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The submit state is recomputed first. Empty text then forces submit off whatever
            // that check decided.
            updateSubmitEnabled();
            String str = s.toString();
            if (TextUtils.isEmpty(str)) {
                mImgPwdDelete.setVisibility(View.GONE);
                mBtnSubmit.setEnabled(false);
            } else {
                mImgPwdDelete.setVisibility(View.VISIBLE);
            }
        }

    };


    private TextWatcher textWatcherPhone = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (TextUtils.isEmpty(str)) {
                mImgPhoneDelete.setVisibility(View.GONE);
                mBtnSubmit.setEnabled(false);
                mBtnCode.setEnabled(false);
            } else {
                mImgPhoneDelete.setVisibility(View.VISIBLE);
                // Every edit disables the code button until a new server check confirms the number
                // is unregistered. Changing a checked number therefore always needs another check.
                mBtnCode.setEnabled(false);
                if (NumberUtil.checkMobilephone(str)) {
                    updateSubmitEnabled();
                    // Without a network the field stays editable and no check runs, so the code
                    // button stays disabled.
                    if ((isNetWork())) {
                        mEdtPhone.setEnabled(false);
                        mImagRotate.setVisibility(View.VISIBLE);
                        mImagRotate.setAnimation(setAnimation());
                        mImgPhoneDelete.setVisibility(View.GONE);
                        checkPhoneRegistered();
                    }
                    // The delete icon is hidden for any valid number whether or not a check
                    // started. The reply shows it again for a registered number.
                    mImgPhoneDelete.setVisibility(View.GONE);
                } else {
                    // For a number that is not yet valid, submit is turned off and the spinner and
                    // the availability indicators are hidden.
                    mBtnSubmit.setEnabled(false);
                    mImagRotate.setVisibility(View.GONE);
                    mLayPhoneAvailable.setVisibility(View.GONE);
                    mLayt.setVisibility(View.GONE);
                    mView.setVisibility(View.VISIBLE);
                }
            }

        }
    };
    private TextWatcher textWatcherCode = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (TextUtils.isEmpty(str)) {
                mImgCodeDelete.setVisibility(View.GONE);
                mBtnSubmit.setEnabled(false);
            } else {
                mImgCodeDelete.setVisibility(View.VISIBLE);
                // The four-character threshold here matches mEdtCode.length() >= 4 in
                // updateSubmitEnabled.
                if (NumberUtil.getInputStringLength(str) >= 4) {
                    updateSubmitEnabled();
                } else {
                    mBtnSubmit.setEnabled(false);
                }
            }
        }
    };

    /**
     * Submit turns on only when the code has at least 4 characters, the phone number is valid, the
     * password has at least 6 characters, the number was found unregistered, and the typed
     * password equals the stored "password" preference. The fallback "123" has 3 characters, and
     * input must have at least 6, so without a stored value submit never turns on.
     */
    private void updateSubmitEnabled() {
        String pwd = PreferencesUtils.getString(mContext,
                "password", "123");
        // 输入框不为空且密码思密码格式正确
        if (mEdtCode.length() >= 4
                && NumberUtil.checkMobilephone(mEdtPhone.getText()
                .toString()) && (mEdtPwd.length() >= 6)) {
            if (isPhoneAvailable && pwd.equals(mEdtPwd.getText().toString())) {
                mBtnSubmit.setEnabled(true);
            } else {
                mBtnSubmit.setEnabled(false);
            }
        } else {
            mBtnSubmit.setEnabled(false);
        }
    }

    /**
     * 得到验证码
     *
     * @param phone the phone
     */
    public void getVerifyCode(String phone) {
        // RequestManager is initialised on every call before the request is sent.
        RequestManager.init(mContext);

        RequestInfo requestInfo = new RequestInfo();
        requestInfo.chain_id = ApiHelper.__chain_id;
        requestInfo.terminal = "android";
        requestInfo.version = "1.1.3.10004";
        requestInfo.channel = "10301";

        RequestDatas requestData = new RequestDatas();
        requestData.account = phone;

        JSONObject jsonObject = CallBackObject.setPhoneCode(
                requestInfo, requestData);

        RequestManager.httpRequest(jsonObject,
                ApiHelper.URL_GET_VALIDATE_PHONE_NUMBER,
                new IUrlRequestCallBack() {

                    @Override
                    public void urlRequestException(VolleyError result) {

                    }

                    @Override
                    public void urlRequestEnd(JSONObject result) {

                        try {
                            String resultStr = result.getString("result");
                            // Only a success result touches the button, and it stays disabled.
                            // Other results, parse exceptions and network errors are silently
                            // ignored, and the countdown keeps running.
                            if ("us.supply.success.0".equals(resultStr)) {
                                mBtnCode.setEnabled(false);
                            }

                        } catch (Exception e) {
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_action_bar_title_left:
                onAnimLeftFromRightfinish();
                break;

            case R.id.img_modify_bind_pwd_delete:
                mEdtPwd.setText(null);
                break;

            case R.id.img_modify_bind_phone_delete:
                mEdtPhone.setText(null);
                break;

            case R.id.img_modify_bind_code_delete:
                mEdtCode.setText(null);
                break;

            case R.id.btn_modify_bind_code:
                // The button and the phone field are locked and the timer started right away,
                // before the server replies.
                if (NumberUtil
                        .checkMobilephone(mEdtPhone.getText().toString())) {
                    if (isNetWork()) {
                        getVerifyCode(mEdtPhone.getText().toString());
                        mBtnCode.setEnabled(false);
                        mEdtPhone.setEnabled(false);
                        verificationTimer.start();
                    }
                }

                break;

            case R.id.btn_modify_bind_phone_submit:
                if (isNetWork()) {
                    onSubmitPost();
                }
                break;

            default:
                break;
        }
    }

    /**
     * On submit post.
     */
    public void onSubmitPost() {
        // The three tests are joined by OR, so the request goes out when any one holds: a
        // non-empty code, an 11-character phone number, or a non-empty password.
        if (!(mEdtCode.getText().toString()).equals("")
                || (mEdtPhone.length() == 11)
                || !(mEdtPwd.getText().toString()).equals("")) {
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.client_id = Account.getInstance().getClientID();
            requestInfo.token = Account.getInstance().getToken();
            requestInfo.chain_id = ApiHelper.__chain_id;
            requestInfo.terminal = "android";
            requestInfo.version = "1.1.3.10004";
            requestInfo.channel = "10301";

            RequestDatas requestdata = new RequestDatas();
            requestdata.uid = Account.getInstance().getUID();
            // The password is sent as the SHA-1 hex string of the typed text, not as entered.
            requestdata.password = EncryptUtils.getSha1HexString(mEdtPwd.getText().toString());
            requestdata.new_account = mEdtPhone.getText().toString();
            requestdata.verify_code = mEdtCode.getText().toString();

            JSONObject jsonObject = CallBackObject.setBindPhone(
                    requestInfo, requestdata);
            RequestManager.httpRequest(jsonObject, ApiHelper.URL_CHANGE_BIND_MOBILE + ApiHelper.getAppend(),
                    new IUrlRequestCallBack() {

                        @Override
                        public void urlRequestException(VolleyError result) {

                        }

                        @Override
                        public void urlRequestEnd(JSONObject result) {

                            try {
                                String resultStr = result.getString("result");
                                String toast;
                                // On success the new number is stored in Account and the screen
                                // closes. Any other result shows the failure toast. Exceptions and
                                // network errors produce no message at all.
                                if ("us.supply.success.0".equals(resultStr)) {
                                    Account.getInstance().setPhone(mEdtPhone.getText()
                                            .toString());
                                    toast = getString(R.string.bind_success);
                                    onAnimLeftFromRightfinish();
                                } else {
                                    toast = getString(R.string.bind_fail);
                                }
                                ToastUtil.getInstance().showCheckSuccessToast(toast);
                            } catch (Exception e) {
                            }
                        }
                    });
        }
    }


    /**
     * Asks the server whether the entered phone number is already registered.
     */
    public void checkPhoneRegistered() {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.chain_id = ApiHelper.__chain_id;
        requestInfo.terminal = "android";
        requestInfo.version = "1.1.3.10004";
        requestInfo.channel = "10301";

        RequestDatas requestdata = new RequestDatas();
        requestdata.account = mEdtPhone.getText().toString();
        JSONObject jsonObject = CallBackObject.isRegisted(
                requestInfo, requestdata);
        RequestManager.httpRequest(jsonObject,
                ApiHelper.URL_VALIDATE_PHONE_NUMBER + ApiHelper.getAppend(),
                new IUrlRequestCallBack() {

                    @Override
                    public void urlRequestException(VolleyError result) {
                        // A network error only unlocks the phone field. The spinner and the code
                        // button are left as they were.
                        mEdtPhone.setEnabled(true);

                    }

                    @Override
                    public void urlRequestEnd(JSONObject result) {
                        LogUtil.v(
                                "ModifyBindPhone->",
                                result.toString());
                        try {

                            String resultStr = result.getString("result");
                            // The button and the flag are reset before the result code is
                            // compared, so every reply other than 11008 leaves the number
                            // unusable.
                            mBtnCode.setEnabled(false);
                            isPhoneAvailable = false;
                            if ("us.supply.user.error.11008".equals(resultStr)) { // 账号未注册

                                // An unregistered number unlocks the phone field and the code
                                // button, hides the hint row and spinner, and shows the
                                // availability mark.
                                mBtnCode.setEnabled(true);
                                mEdtPhone.setEnabled(true);
                                isPhoneAvailable = true;
                                mImgPhoneDelete.setVisibility(View.GONE);
                                mLayt.setVisibility(View.GONE);
                                mView.setVisibility(View.VISIBLE);
                                mImagRotate.setVisibility(View.GONE);
                                mLayPhoneAvailable.setVisibility(View.VISIBLE);
                            } else {// 账号已注册
                                // A registered number shows the new-phone hint and the delete
                                // icon, and hides the spinner and the availability mark.
                                mEdtPhone.setEnabled(true);
                                mImgPhoneDelete.setVisibility(View.VISIBLE);
                                mLayt.setVisibility(View.VISIBLE);
                                mTvPhoneHit.setText(getString(R.string.input_new_phone_hint_toast));
                                mView.setVisibility(View.GONE);
                                mImagRotate.setVisibility(View.GONE);
                                mLayPhoneAvailable.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {

                        }

                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled so it stops updating mBtnCode and posting to the handler
        // after the screen is gone.
        verificationTimer.cancel();
    }
}
