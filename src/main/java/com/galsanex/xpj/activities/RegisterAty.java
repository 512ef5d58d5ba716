/*
 * Runs the sign-up screen: the user enters a name, phone number, SMS code and password, and each
 * field is checked when it loses focus, with its tip TextView shown on failure. A phone number
 * that passes the local format check is sent to the server by validateTelephoneNumber, and only a
 * matching server reply enables the get-code button. Requesting a code starts a 60-second
 * countdown that locks the phone field. The register button works only while the protocol box is
 * checked; on success the account is stored, and after 2 s mHandler opens MainTabAty. The
 * visibility of phone_tip_tv serves as the shared phone-validity flag, read by checkInfo and by
 * the countdown's onFinish.
 */
package com.galsanex.xpj.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.base.SystemChangeEventBeen;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.messagecenter.db.DaoUtil;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.tools.EncryptUtils;
import com.galsanex.xpj.tools.NumberUtil;
import com.galsanex.xpj.tools.PhoneUtil;
import com.galsanex.xpj.tools.StringUtils;
import com.galsanex.xpj.tools.ToastUtil;
import com.galsanex.xpj.tools.volley.RequestManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAty extends BaseActivity implements View.OnClickListener
{

    private EditText name_edt;
    private EditText phone_edt;
    private EditText validate_edt;
    private EditText password_edt;

    private TextView name_tip_tv;
    private TextView phone_tip_tv;
    private TextView password_tip_tv;
    private TextView validate_tip_tv;
    private TextView browse_proto_btn;

    private CheckBox protocol_cb;
    private Button register_btn;
    private Button validate_btn;

    private LinearLayout title_left;
    private TextView title_middle;
    private TextView title_right;
    /**
     * Clears the phone field when tapped; the text watcher shows it while the field has text, and
     * a successful server check hides it.
     */
    private ImageView mImgPhoneDelete;
    /**
     * Shown only by the validateTelephoneNumber reply; the text watcher hides it again once the
     * number is shorter than 11 characters or fails the format check.
     */
    private RelativeLayout mLayPhoneAvailable;

    /**
     * Created lazily by initCountDownTimer, reused across requests, and dropped by
     * stopCountDownTimer.
     */
    private CountDownTimer validateTimer;
    private Handler mHandler = null;
    /**
     * The only message mHandler acts on; inviteRegister posts it with a 2000 ms delay after a
     * successful registration.
     */
    private final int MSG_OPEN_MAIN_TAB = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTranslucentStatusId();
        // initView must run before initClick, because initClick attaches listeners to the views
        // that initView looks up.
        initView();
        initClick();
    }

    @Override
    public void initView()
    {
        super.initView();
        name_edt = (EditText) findViewById(R.id.aty_register_name_edt);
        phone_edt = (EditText) findViewById(R.id.aty_register_telephone_edt);
        validate_edt = (EditText) findViewById(R.id.aty_register_validate_edt);
        password_edt = (EditText) findViewById(R.id.aty_register_password_edt);

        name_tip_tv = (TextView) findViewById(R.id.aty_register_tip_name);
        phone_tip_tv = (TextView) findViewById(R.id.aty_register_tip_telephone);
        password_tip_tv = (TextView) findViewById(R.id.aty_register_tip_password);
        validate_tip_tv = (TextView) findViewById(R.id.aty_register_tip_validate);

        browse_proto_btn = (TextView) findViewById(R.id.aty_register_browse_proto_btn);

        protocol_cb = (CheckBox) findViewById(R.id.aty_register_check_proto);
        register_btn = (Button) findViewById(R.id.aty_register_btn);
        validate_btn = (Button) findViewById(R.id.aty_register_btn_get_validate);

        title_left = (LinearLayout) findViewById(R.id.ll_action_bar_title_left);
        title_middle = (TextView) findViewById(R.id.tv_action_bar_title_content);
        title_right = (TextView) findViewById(R.id.tv_action_bar_title_right);

        title_middle.setText(R.string.regiter_name);
        title_right.setVisibility(View.GONE);
        mImgPhoneDelete = (ImageView) findViewById(R.id.img_modify_bind_phone_delete);
        mLayPhoneAvailable = (RelativeLayout) findViewById(R.id.rlay_bind_selected);
        // 添加下划线
        browse_proto_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        /* 消除锯齿 */
        browse_proto_btn.getPaint().setAntiAlias(true);
    }

    @SuppressLint("HandlerLeak")
    public void initClick()
    {

        // Fields are validated only on focus loss, so a tip appears as the user moves to the next
        // field rather than on every keystroke.
        name_edt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (v.getId() == R.id.aty_register_name_edt)
                {
                    if (!hasFocus)
                        checkNameValidate();
                }
            }
        });
        phone_edt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (v.getId() == R.id.aty_register_telephone_edt)
                {
                    if (!hasFocus)
                        checkPhoneValidate();
                }
            }
        });

        // Unlike the focus listeners, this watcher never shows the availability badge; it can only
        // hide it, or toggle the delete icon, so an edited number must pass the server check
        // again.
        phone_edt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String number = s.toString();
                if (TextUtils.isEmpty(number))
                {
                    mImgPhoneDelete.setVisibility(View.GONE);
                }
                else
                {
                    mImgPhoneDelete.setVisibility(View.VISIBLE);

                    // Example: "+8613812345678" is 14 characters, so it reaches the checks; "+86"
                    // is stripped, leaving 11 characters for removePrefix and checkMobilephone.
                    // "0086" is tested first, and the same stripping is repeated in
                    // checkPhoneValidate and onClick.
                    if (number.length() >= 11)
                    {
                        if (number.startsWith("0086"))
                            number = number.substring(4);
                        else if (number.startsWith("+86"))
                            number = number.substring(3);
                        if (NumberUtil.checkMobilephone(NumberUtil.removePrefix(number)) == false)
                        {
                            mLayPhoneAvailable.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        mLayPhoneAvailable.setVisibility(View.GONE);
                    }
                }

            }
        });
        password_edt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (v.getId() == R.id.aty_register_password_edt)
                {
                    if (!hasFocus)
                        checkPasswordValidate();
                }
            }
        });
        validate_edt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (v.getId() == R.id.aty_register_validate_edt)
                {
                    if (!hasFocus)
                        checkValidate();
                }
            }
        });
        // Ties the register button's enabled state to the protocol checkbox; its state before the
        // first toggle comes from the layout.
        protocol_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked == true)
                    register_btn.setEnabled(true);
                else
                    register_btn.setEnabled(false);
            }
        });
        // Receives the delayed message from inviteRegister and replaces this screen with
        // MainTabAty in a new task, finishing this activity so it is not left behind.
        mHandler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case MSG_OPEN_MAIN_TAB:
                        Intent it = new Intent(RegisterAty.this, MainTabAty.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                        finish();
                        break;
                    default:
                        break;
                }
            }

        };
        validate_btn.setOnClickListener(this);
        register_btn.setOnClickListener(this);
        browse_proto_btn.setOnClickListener(this);
        title_left.setOnClickListener(this);
        mImgPhoneDelete.setOnClickListener(this);
    }

    /**
     * The name must be non-empty after trimming, with a NumberUtil.getInputStringLength between 4
     * and 20 inclusive. The tip is toggled as a side effect, and the result is returned so
     * checkInfo can combine it.
     */
    private boolean checkNameValidate()
    {
        boolean flag = true;
        String nameStr = name_edt.getText().toString().trim();
        if (!TextUtils.isEmpty(nameStr))
        {
            if (NumberUtil.getInputStringLength(nameStr) < 4 || NumberUtil.getInputStringLength(nameStr) > 20)
                flag = false;
        }
        else
        {
            flag = false;
        }
        if (flag)
            name_tip_tv.setVisibility(View.GONE);
        else
            name_tip_tv.setVisibility(View.VISIBLE);
        return flag;
    }

    /**
     * On a failed format check it shows tip_telephone_1 and disables the get-code button. On a
     * pass it hides the tip and queries the server, whose reply is what enables the button. The
     * server receives the trimmed raw text, prefix included.
     */
    private void checkPhoneValidate()
    {
        String number = phone_edt.getText().toString().trim();
        if (number.startsWith("0086"))
            number = number.substring(4);
        else if (number.startsWith("+86"))
            number = number.substring(3);
        if (NumberUtil.checkMobilephone(NumberUtil.removePrefix(number)) == false)
        {
            phone_tip_tv.setText(getString(R.string.aty_register_tip_telephone_1));
            phone_tip_tv.setVisibility(View.VISIBLE);
            validate_btn.setEnabled(false);
        }
        else
        {
            phone_tip_tv.setVisibility(View.GONE);
            validateTelephoneNumber();
        }
    }

    /**
     * After trimming, the password must be 6 to 20 characters and pass
     * StringUtils.isJustLetterOrDigit. Example: "abc12" has 5 characters and fails on length
     * regardless of content.
     */
    private boolean checkPasswordValidate()
    {
        boolean flag = true;
        String passwordStr = password_edt.getText().toString().trim();
        if (!TextUtils.isEmpty(passwordStr))
        {
            if (passwordStr.length() < 6 || passwordStr.length() > 20)
                flag = false;
            if (!StringUtils.isJustLetterOrDigit(passwordStr))
                flag = false;
        }
        else
        {
            flag = false;
        }
        if (flag)
            password_tip_tv.setVisibility(View.GONE);
        else
            password_tip_tv.setVisibility(View.VISIBLE);
        return flag;
    }

    /**
     * Only the length is checked: the trimmed code must be exactly 4 characters, so "12345" fails
     * and any 4 characters pass.
     */
    private boolean checkValidate()
    {
        boolean flag = true;
        String validateStr = validate_edt.getText().toString().trim();
        if (!TextUtils.isEmpty(validateStr))
        {
            if (validateStr.length() != 4)
                flag = false;
        }
        else
            flag = false;
        if (flag)
            validate_tip_tv.setVisibility(View.GONE);
        else
            validate_tip_tv.setVisibility(View.VISIBLE);
        return flag;
    }

    private void initCountDownTimer()
    {
        if (validateTimer == null)
        {
            // Runs for 60,000 ms with a tick every 1,000 ms.
            validateTimer = new CountDownTimer(1 * 60 * 1000, 1 * 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    // Integer division truncates, so 59,987 ms remaining is shown as 59.
                    long time = millisUntilFinished / 1000;
                    validate_btn.setText(getString(R.string.aty_register_btn_get_validate_time, time));
                }

                @Override
                public void onFinish()
                {
                    // The button is re-enabled only if the phone tip is hidden, so a number found
                    // invalid during the countdown keeps it disabled.
                    if (phone_tip_tv.getVisibility() == View.VISIBLE)
                        validate_btn.setEnabled(false);
                    else
                        validate_btn.setEnabled(true);
                    validate_btn.setText(getString(R.string.aty_register_title_get_validate));
                    phone_edt.setEnabled(true);
                }
            };
        }
        // The phone field is locked so the number cannot change while a code is pending.
        // Cancelling before start makes a repeat request restart the full 60 s instead of stacking
        // timers.
        phone_edt.setEnabled(false);
        validate_btn.setEnabled(false);
        validateTimer.cancel();
        validateTimer.start();
    }

    /**
     * Cancels any running countdown and nulls the field, so the next initCountDownTimer builds a
     * fresh timer.
     */
    public void stopCountDownTimer()
    {
        if (validateTimer != null)
        {
            validateTimer.cancel();
            validateTimer = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_action_bar_title_left:
                // The back arrow returns to LoginAty and finishes this screen.
                startActivityAndExit(new Intent(this, LoginAty.class));
                break;
            case R.id.img_modify_bind_phone_delete:
                phone_edt.setText("");
                break;
            // The format is checked again here but the server is not queried again. When the check
            // passes, the code request is sent and the countdown started without waiting for the
            // reply.
            case R.id.aty_register_btn_get_validate:
                String number = phone_edt.getText().toString().trim();
                if (number.startsWith("0086"))
                    number = number.substring(4);
                else if (number.startsWith("+86"))
                    number = number.substring(3);
                if (NumberUtil.checkMobilephone(NumberUtil.removePrefix(number)) == false)
                {
                    phone_tip_tv.setText(getString(R.string.aty_register_tip_telephone_1));
                    phone_tip_tv.setVisibility(View.VISIBLE);
                }
                else
                {
                    phone_tip_tv.setVisibility(View.GONE);
                    getValidateCode();
                    initCountDownTimer();
                }
                break;
            case R.id.aty_register_browse_proto_btn:
                Intent it = new Intent(this, InspectProtocolAty.class);
                startActivity(it);
                break;
            case R.id.aty_register_btn:
                // Registration is sent only when checkInfo passes; the button itself is clickable
                // only while the protocol box is checked.
                if (checkInfo())
                    inviteRegister();
                break;
            default:
                break;
        }
    }

    /**
     * An empty phone field fails and shows tip_telephone_1. For a non-empty one the phone is not
     * re-validated: whatever tip state earlier checks left decides the result.
     */
    private boolean checkInfo()
    {
        boolean flag = true;

        if (TextUtils.isEmpty(phone_edt.getText().toString().trim()))
        {
            flag = false;
            phone_tip_tv.setText(R.string.aty_register_tip_telephone_1);
            phone_tip_tv.setVisibility(View.VISIBLE);
        }
        else
        {
            if (phone_tip_tv.getVisibility() == View.VISIBLE)
            {
                flag = false;
            }
            else
                phone_tip_tv.setVisibility(View.GONE);
        }

        boolean name_flag, password_flag, validate_flag;
        // All three checks run unconditionally, not short-circuited, so every failing field shows
        // its tip in one pass.
        name_flag = checkNameValidate();
        password_flag = checkPasswordValidate();
        validate_flag = checkValidate();

        // 必须什么信息都输入
        if (name_flag && password_flag && validate_flag)
        {

        }
        else
            flag = false;
        return flag;
    }

    /***
     * 验证手机号
     */

    private void validateTelephoneNumber()
    {
        // Request envelope shared with getValidateCode. A JSONException is only printed, and the
        // request is still sent with whatever keys were put before the failure.
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("chain_id", ApiHelper.genChainId());
            jsonObject.put("version", PhoneUtil.getPackageVername(this));
            jsonObject.put("terminal", "android");
            jsonObject.put("channel", "10301");
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("account", phone_edt.getText().toString().trim());
            jsonObjectRequest.put("op_type", "regist");
            jsonObject.put("request_data", jsonObjectRequest);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Network errors are ignored. A reply of 11008 marks the number available and enables the
        // get-code button, 11003 shows tip_telephone_0, and any other code, a missing result or a
        // parse error shows the connection toast.
        RequestManager.httpRequest(jsonObject, ApiHelper.URL_VALIDATE_PHONE_NUMBER, new IUrlRequestCallBack()
        {
            @Override
            public void urlRequestException(VolleyError result)
            {
            }

            @Override
            public void urlRequestEnd(JSONObject result)
            {

                try
                {
                    if (result != null && result.has("result"))
                    {
                        if (result.getString("result").equals("us.supply.user.error.11008"))
                        {
                            mImgPhoneDelete.setVisibility(View.GONE);
                            mLayPhoneAvailable.setVisibility(View.VISIBLE);
                            validate_btn.setEnabled(true);
                        }
                        else if (result.getString("result").equals("us.supply.user.error.11003"))
                        {
                            phone_tip_tv.setText(getString(R.string.aty_register_tip_telephone_0));
                            phone_tip_tv.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            ToastUtil.getInstance().showNetToast("未连接上服务器\n请稍后重试!");
                        }
                    }
                    else
                    {
                        ToastUtil.getInstance().showNetToast("未连接上服务器\n请稍后重试!");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    ToastUtil.getInstance().showNetToast("未连接上服务器\n请稍后重试!");
                }

            }
        });
    }

    /***
     * 获取验证码
     */

    private void getValidateCode()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("chain_id", ApiHelper.genChainId());
            jsonObject.put("version", PhoneUtil.getPackageVername(this));
            jsonObject.put("terminal", "android");
            jsonObject.put("channel", "10301");
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("account", phone_edt.getText().toString().trim());
            jsonObjectRequest.put("op_type", "regist");
            jsonObject.put("request_data", jsonObjectRequest);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // No callback is passed, so the reply is not handled here; the caller starts the countdown
        // regardless of the outcome.
        RequestManager.httpRequest(jsonObject, ApiHelper.URL_GET_VALIDATE_PHONE_NUMBER, null);
    }

    /***
     * 未注册，去注册
     */

    private void inviteRegister()
    {
        // Records a "Register" analytics event through MobclickAgent before the request is built.
        MobclickAgent.onEvent(this, "Register");
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("chain_id", ApiHelper.genChainId());
            jsonObject.put("version", PhoneUtil.getPackageVername(this));

            jsonObject.put("channel", "10301");
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("username", name_edt.getText().toString().trim());
            jsonObjectRequest.put("account", phone_edt.getText().toString().trim());
            // The trimmed password is sent through EncryptUtils.getSha1HexString. On success the
            // untransformed trimmed password is what gets passed to Account.register.
            jsonObjectRequest.put("password", EncryptUtils.getSha1HexString(password_edt.getText().toString().trim()));
            jsonObjectRequest.put("account_type", "mobile");
            // The text is encoded with the platform default charset and decoded as UTF-8; this is
            // the only source of the UnsupportedEncodingException caught below.
            jsonObjectRequest.put("verify_code", new String(validate_edt.getText().toString().getBytes(), "utf-8"));
            jsonObjectRequest.put("terminal", "android");
            jsonObjectRequest.put("jpush_id", Account.getInstance().getJPushID());
            jsonObject.put("request_data", jsonObjectRequest);
            JSONObject extendData = new JSONObject();
            // The agreement field is EncryptUtils.getMD5Checksum applied to the asset URL of the
            // agreement page.
            extendData.put("agreement", EncryptUtils.getMD5Checksum("file:///android_asset/yonghuxieyi.html"));
            jsonObject.put("extend_data", extendData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // Network errors are ignored and the user gets no feedback for them.
        RequestManager.httpRequest(jsonObject, ApiHelper.URL_MEMBER_REGISTER, new IUrlRequestCallBack()
        {
            @Override
            public void urlRequestException(VolleyError result)
            {
            }

            @Override
            public void urlRequestEnd(JSONObject result)
            {
                if (result != null && result.has("result"))
                {
                    try
                    {
                        // On success the account is stored and the database closed. The screen
                        // moves on only when response_data carries both client_id and token;
                        // otherwise it stays silently.
                        if (result.getString("result").equals("us.supply.success.0"))
                        {
                            String strPhone = phone_edt.getText().toString().trim();
                            String strPwd = password_edt.getText().toString().trim();

                            Account.getInstance().register(strPhone, strPwd, result);
                            DaoUtil.closeDb();

                            if (result.has("response_data"))
                            {
                                JSONObject response_data = result.getJSONObject("response_data");
                                boolean has_client_id = false, has_token = false;
                                if (response_data.has("client_id"))
                                    has_client_id = true;
                                if (response_data.has("token"))
                                    has_token = true;
                                if (has_client_id && has_token)
                                {
                                    ToastUtil.getInstance().showCheckSuccessToast(null);
                                    mHandler.sendEmptyMessageDelayed(MSG_OPEN_MAIN_TAB, 2000);
                                }

                            }
                        }
                        else if (result.getString("result").equals("us.supply.member.error.180003") || result.getString("result").equals("us.supply.member.error.180004"))
                        {
                            validate_tip_tv.setVisibility(View.VISIBLE);
                        }
                        else if (result.getString("result").equals("us.supply.user.error.11003"))
                        {
                            phone_tip_tv.setText(getString(R.string.aty_register_tip_telephone_0));
                            phone_tip_tv.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Starts the target in a new task and finishes this screen, so Back does not return here.
     */
    private void startActivityAndExit(Intent it)
    {
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels the countdown so its callbacks stop touching views after the activity is
        // destroyed.
        stopCountDownTimer();
    }

    /**
     * Shows a system-upgrade toast for every SystemChangeEventBeen delivered to this method;
     * nothing in this class calls it.
     */
    public void onEventMainThread(SystemChangeEventBeen event)
    {
        ToastUtil.getInstance().showToast("系统升级中，请稍后再用！");
    }
}
