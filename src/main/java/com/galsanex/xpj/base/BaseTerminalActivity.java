/*
 * Base screen that shows one terminal's details. onCreate loads the action_terminal_share layout,
 * looks up its views and blanks the text fields. A subclass then calls getTerminalDetailInfo, and
 * mTerminalDetailInfoCallback fills the fields from the response, sets the visit button state and
 * finally passes the parsed response to mCallBack if one is set. beginTerminalVerifyMode and
 * endTerminalVerifyMode share a flag and a stack of the views they disabled, and the callback ends
 * verify mode on success and on failure. Clicks go to onClick, which handles the back layout and
 * then hands every click to onClickProtected for subclasses.
 */
package com.galsanex.xpj.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galsanex.xpj.R;
import com.galsanex.xpj.bean.Terminal;
import com.galsanex.xpj.bean.TerminalDetailResponse;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.tools.JsonObjectGenerator;
import com.galsanex.xpj.tools.NumberUtil;
import com.galsanex.xpj.tools.ToastUtil;
import com.galsanex.xpj.tools.URLGenerator;
import com.galsanex.xpj.tools.volley.RequestManager;

import java.util.Stack;

import org.json.JSONObject;

public class BaseTerminalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by subclasses to get the parsed response; called only after a success result has been
     * written to the views.
     */
    protected GetDetailResultCallBack mCallBack;

    protected TextView mTvPhone, mTvTelPhone, mTvBossName, mTvAddress, mTvType, mTvMap, mTvArea, mTvSetLine, mTvTerminal,
            mTvVerify, mTvTitle, mTvEdit, mTvSendVerifyNumber;
    protected Button mBtnVisit, mBtnOrder;
    protected LinearLayout mLayBack, mContain, mSearchLayout, mMainInfoGroup;
    protected EditText mPhoneEdit, mEtVerifyNumber;
    protected ImageView mIvVerified;
    protected TextView mPhoneNumberEditTips;
    protected RelativeLayout mVerifyGroup;

    /**
     * Handles success responses only. A failed request goes to urlRequestException, which ends
     * verify mode, shows a toast and leaves all fields unchanged.
     */
    IUrlRequestCallBack mTerminalDetailInfoCallback = new IUrlRequestCallBack() {
        @Override
        public void urlRequestEnd(JSONObject object) {
            // Verify mode ends before the result is checked, so the disabled views come back even
            // on an error result.
            endTerminalVerifyMode();

            Gson gson = new Gson();
            TerminalDetailResponse sobj = gson.fromJson(object.toString(),
                    TerminalDetailResponse.class);
            // Any result other than the success string shows an error toast and leaves every view
            // as it was, including the hidden main info group.
            if (!sobj.result.equals("us.supply.success.0")) {
                ToastUtil.getInstance().showToast("终端详情信息获取返回错误");
                return;
            } else {
                mMainInfoGroup.setVisibility(View.VISIBLE);
                Terminal t = null;
                // t stays null when response_data or its terminal is missing; the terminal fields
                // below are then skipped.
                if (sobj.response_data != null && sobj.response_data.terminal != null) {
                    t = sobj.response_data.terminal;
                }

                // check_status "yes" locks the visit button and shows a pending-review label. Any
                // other value, or none, re-enables it with its own label.
                if (sobj.response_data != null) {
                    if ("yes".equals(sobj.response_data.check_status)) {
                        mBtnVisit.setText("定位重置审核中...");
                        mBtnVisit.setEnabled(false);
                    } else {
                        mBtnVisit.setText("签到");
                        mBtnVisit.setEnabled(true);
                    }
                }

                if (t != null) {
                    // Each field is set only when present, so a missing value keeps the earlier
                    // text, which is blank after initTerminal.
                    if (t.shopkeeper_mobile != null) {
                        mTvPhone.setText(t.shopkeeper_mobile.trim());
                    }
                    if (t.shopkeeper_phone != null) {
                        mTvTelPhone.setText(t.shopkeeper_phone.trim());
                    }
                    if (t.shopkeeper_name != null) {
                        mTvBossName.setText(t.shopkeeper_name.trim());
                    }
                    if (t.address != null) {
                        // Parts are joined without separators: province A, city B, area C and
                        // detail D give ABCD; missing parts are skipped.
                        String addressText = "";
                        if (t.address.province_name != null) {
                            addressText += t.address.province_name.trim();
                        }
                        if (t.address.city_name != null) {
                            addressText += t.address.city_name.trim();
                        }
                        if (t.address.area_name != null) {
                            addressText += t.address.area_name.trim();
                        }
                        if (t.address.addr_detail != null) {
                            addressText += t.address.addr_detail.trim();
                        }

                        mTvAddress.setText(addressText);
                    }
                    // Type and subtype become Type-Sub; the text is set only when the type name
                    // exists, so a subtype on its own is not shown.
                    String terminalType = "";
                    if (t.terminal_type_name != null) {
                        terminalType += t.terminal_type_name.trim();
                    }
                    if (t.terminal_subtype_name != null) {

                        terminalType += "-" + t.terminal_subtype_name.trim();
                    }
                    if (t.terminal_type_name != null) {

                        mTvType.setText(terminalType);
                    }
                    try {
                        // week is a 1-based index into terminal_invite_line, so 3 picks array
                        // index 2. Empty or 0 leaves the text alone, and a non-numeric or
                        // out-of-range value throws into the empty catch, which also leaves it
                        // unchanged.
                        if (!TextUtils.isEmpty(t.week) && !t.week.equals("0")) {
                            mTvSetLine.setText(getResources().getStringArray(R.array.terminal_invite_line)[Integer
                                    .valueOf(t.week).intValue() - 1]);
                        }
                    } catch (Exception e) {
                    }
                }
                if (sobj.response_data != null && sobj.response_data.district_name != null) {

                    mTvArea.setText(sobj.response_data.district_name.trim());
                }

                // The map text changes only when the description has content.
                if (t != null && t.terminal_position != null && !TextUtils.isEmpty(t.terminal_position.description)) {
                    mTvMap.setText(t.terminal_position.description.trim());
                }

                if (t != null && t.terminal_name != null) {
                    mTvTerminal.setText(t.terminal_name.trim());
                }

                // A mobile that passes checkMobilephone is copied into the phone box and enables
                // verification; an invalid one disables it, and a missing one changes neither.
                if (t != null && t.shopkeeper_mobile != null) {
                    // 判断手机号是否正确
                    if (NumberUtil.checkMobilephone(t.shopkeeper_mobile.trim())) {
                        mPhoneEdit.setText(t.shopkeeper_mobile.trim());
                        mTvVerify.setEnabled(true);
                    } else {
                        mTvVerify.setEnabled(false);
                    }
                }
                if (mCallBack != null) {
                    mCallBack.getDetailResult(sobj);
                }
            }
        }

        @Override
        public void urlRequestException(VolleyError error) {
            // Verify mode is ended here too, so the disabled views are restored whatever the
            // outcome.
            endTerminalVerifyMode();
            ToastUtil.getInstance().showToast("终端详情信息获取失败");
        }
    };
    /**
     * True between beginTerminalVerifyMode and endTerminalVerifyMode.
     */
    private boolean mIsTerminalVerifyMode = false;
    /**
     * Holds only the views that begin disabled itself, so end re-enables exactly those and leaves
     * views that were already disabled as they were.
     */
    private Stack<View> mTerminalVerifyModeStack = new Stack<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTranslucentStatusId needs this layout in place because it looks up v_top.
        setContentView(R.layout.action_terminal_share);
        setTranslucentStatusId();
        initTerminal();
    }

    /**
     * 初始化终端详情控件
     */
    private void initTerminal() {
        mTvPhone = (TextView) findViewById(R.id.tv_dele_phone);
        mTvTelPhone = (TextView) findViewById(R.id.tv_dele_tel_phone);
        mTvBossName = (TextView) findViewById(R.id.tv_dele_boss_name);
        mTvAddress = (TextView) findViewById(R.id.tv_terminal_address);
        mTvType = (TextView) findViewById(R.id.tv_terminal_type);
        mTvMap = (TextView) findViewById(R.id.tv_terminal_map);
        mTvArea = (TextView) findViewById(R.id.tv_terminal_area);
        mTvSetLine = (TextView) findViewById(R.id.tv_terminal_set_line);
        mBtnVisit = (Button) findViewById(R.id.btn_comfirm_visit);
        mBtnVisit.setOnClickListener(this);
        mBtnOrder = (Button) findViewById(R.id.btn_comfirm_order);
        mBtnOrder.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_action_bar_title_content);
        mTvTitle.setText("终端详情");
        mLayBack = (LinearLayout) findViewById(R.id.ll_action_bar_title_left);
        mLayBack.setOnClickListener(this);
        mLayBack.setClickable(true);
        mTvEdit = (TextView) findViewById(R.id.tv_right_edit);
        mTvEdit.setOnClickListener(this);
        mTvEdit.setClickable(true);
        mContain = (LinearLayout) findViewById(R.id.linlay_contain);
        mIvVerified = (ImageView) findViewById(R.id.imag_terminal_indenty);
        mTvTerminal = (TextView) findViewById(R.id.tv_dele_address_info);
        mPhoneEdit = (EditText) findViewById(R.id.et_action_terminal_share_phone);
        mSearchLayout = (LinearLayout) findViewById(R.id.ats_ll_terminal_search_layout);
        mTvVerify = (TextView) findViewById(R.id.tv_action_terminal_share_verify);
        mTvVerify.setOnClickListener(this);

        mVerifyGroup = (RelativeLayout) findViewById(R.id.rl_verify_group);
        mEtVerifyNumber = (EditText) findViewById(R.id.et_vrify_code);
        mTvSendVerifyNumber = (TextView) findViewById(R.id.tv_action_terminal_share_verify_ok);
        mTvSendVerifyNumber.setOnClickListener(this);
        mPhoneNumberEditTips = (TextView) findViewById(R.id.tip_phone_number);
        mMainInfoGroup = (LinearLayout) findViewById(R.id.main_info_group);

        // Fields start blank so nothing shows until a response fills them.
        mTvPhone.setText("");
        mTvTelPhone.setText("");
        mTvBossName.setText("");
        mTvAddress.setText("");
        mTvType.setText("");
        mTvMap.setText("");
        mTvArea.setText("");
        mTvSetLine.setText("");
        mTvTerminal.setText("");
    }

    @Override
    public void onClick(View v) {
        // Only the back layout is handled here; other ids fall through.
        switch (v.getId()) {
            case R.id.ll_action_bar_title_left:// 返回
                finish();
                break;

            default:
                break;
        }

        // Runs for every click, back included, so subclasses handle their own views in
        // onClickProtected.
        onClickProtected(v);
    }

    public void onClickProtected(View v) {

    }

    /**
     * 获取终端详情信息
     *
     * @param districtID 区域ID
     * @param terminalID 终端ID
     */
    public void getTerminalDetailInfo(String districtID, String terminalID) {
        // Enterprise, user and client ids and the token all come from the shared Account.
        String manufacturerID = Account.getInstance().getEnterpriseId();
        String uID = Account.getInstance().getUID();
        // The same chain id is passed to both the JSON body and the URL builder.
        String chainId = ApiHelper.genChainId();
        String clientID = Account.getInstance().getClientID();
        String token = Account.getInstance().getToken();

        JSONObject jobj = JsonObjectGenerator.getTerminalDetailInfoJSONObject(this, clientID, token, chainId,
                manufacturerID, districtID, terminalID, uID);
        String url = URLGenerator.getTerminalDetailInfoURL(chainId, token, clientID);
        // The reply goes to mTerminalDetailInfoCallback; this method does not begin verify mode
        // itself.
        RequestManager.httpRequest(jobj, url, mTerminalDetailInfoCallback);
    }

    public void beginTerminalVerifyMode() {
        // A second begin while active is ignored, so the stack never holds a view twice.
        if (!mIsTerminalVerifyMode) {
            mIsTerminalVerifyMode = true;
            if (mPhoneEdit.isEnabled()) {
                mPhoneEdit.setEnabled(false);
                mTerminalVerifyModeStack.push(mPhoneEdit);
            }
            if (mTvEdit.isEnabled()) {
                mTvEdit.setEnabled(false);
                mTerminalVerifyModeStack.push(mTvEdit);
            }
            if (mTvVerify.isEnabled()) {
                mTvVerify.setEnabled(false);
                mTerminalVerifyModeStack.push(mTvVerify);
            }
        }
    }

    public void endTerminalVerifyMode() {
        // Pops every stacked view and re-enables it; calling end outside verify mode does nothing.
        if (mIsTerminalVerifyMode) {
            mIsTerminalVerifyMode = false;
            while (!mTerminalVerifyModeStack.isEmpty()) {
                mTerminalVerifyModeStack.pop().setEnabled(true);
            }
        }
    }

    public boolean isTerminalVerifyMode() {
        return mIsTerminalVerifyMode;
    }

    /**
     * Receives the parsed detail response after a successful request.
     */
    public interface GetDetailResultCallBack {
        void getDetailResult(TerminalDetailResponse sobj);
    }
}
