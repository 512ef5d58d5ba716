/*
 * Shows a pending change to a terminal's map position and lets the user refuse or agree to it.
 * onCreate reads the check and terminal ids from the intent and sends a details request. The
 * shared callback parses the reply into bean, and setView fills the screen from it. The refuse and
 * agree buttons send a check request built from bean's check_info, and the callback then shows a
 * toast and closes the screen. requestKey, decision, bean and vInfo are the state shared between
 * the send methods and the callback.
 */
package com.galsanex.xpj.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseTerminalActivity;
import com.galsanex.xpj.bean.ApplicantInfo;
import com.galsanex.xpj.bean.DistrictInfo;
import com.galsanex.xpj.bean.TerminalType;
import com.galsanex.xpj.bean.VisitInfo;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.serviceBean.AddressItem;
import com.galsanex.xpj.serviceBean.PositionBean;
import com.galsanex.xpj.serviceBean.ResponseDataBean;
import com.galsanex.xpj.serviceBean.TerminalAlterInfo;
import com.galsanex.xpj.serviceBean.TerminalInfo;
import com.galsanex.xpj.serviceBean.VisiteBean;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.ToastUtil;
import com.galsanex.xpj.tools.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:拜访地址移除审核
 */
public class VisiteDeleteVerify extends BaseTerminalActivity {
    /**
     * requestKey takes one of these two values, and it picks the callback branch: 1 for the
     * details load, 2 for the refuse or agree submission.
     */
    public static final int CUSTOMER_VISIT_ID = 1;
    public static final int TERMINAL_DELETE_ID = 2;


    private TextView modify_address;
    private TextView time_name_tv;
    private TextView mTvDeleteHit;

    private int requestKey = CUSTOMER_VISIT_ID;
    private Context mContext;
    /**
     * Stays null until a details reply with the success code arrives. sendRequestDelete sends
     * nothing while bean, its check_info or its check_id is missing, so the buttons do nothing
     * before the load.
     */
    private VisiteBean bean;
    private String check_id;
    private String terminal_id;
    private VisitInfo vInfo;
    /**
     * 1 means refuse and 2 means agree. The callback reads it only to choose the toast text. It
     * starts at 1.
     */
    private int decision = 1;
    private Gson gson;

    /**
     * The order matters: init colours the buttons that initView assigns, so initView must run
     * first. The extras and gson must also be set before sendRequestDetails, which copies the ids
     * into vInfo and whose reply gson parses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
        init();
        mTvTitle.setText("客户拜访");
        check_id = getIntent().getStringExtra("check_id");
        terminal_id = getIntent().getStringExtra("terminal_id");
        gson = new Gson();
        vInfo = new VisitInfo();
        sendRequestDetails();
    }

    /**
     * Hides the base screen's container and edit control, shows the check layout, and binds the
     * two action buttons that init and onClickProtected depend on.
     */
    @Override
    public void initView() {
        super.initView();
        mContain.setVisibility(View.GONE);
        mTvEdit.setVisibility(View.GONE);
        findViewById(R.id.terminal_check_terminal_layout).setVisibility(View.VISIBLE);
        modify_address = (TextView) findViewById(R.id.tv_terminal_modify_address);

        time_name_tv = (TextView) findViewById(R.id.time_name_tv);
        mBtnVisit = (Button) findViewById(R.id.btn_comfirm_visit);
        mBtnOrder = (Button) findViewById(R.id.btn_comfirm_order);

        mTvDeleteHit=(TextView) findViewById(R.id.tv_delete_hit);
        mTvDeleteHit.setText(getString(R.string.visite_delete_hit));

    }

    /**
     * Fills the screen only from bean, which the callback assigns just before calling this method.
     * Each field is set only when its source value is present, and a view whose value is missing
     * keeps its layout text.
     */
    public void setView() {
        if (bean.response_data != null) {

            ResponseDataBean response_data = bean.response_data;

            if (response_data != null) {
                TerminalInfo terminal_info = response_data.terminal_info;
                if (terminal_info != null) {

                    if (terminal_info.shopkeeper_mobile != null) {
                        mTvPhone.setText(terminal_info.shopkeeper_mobile);
                    }
                    if (terminal_info.shopkeeper_phone != null) {
                        mTvTelPhone.setText(terminal_info.shopkeeper_phone);
                    }

                    if (!TextUtils.isEmpty(terminal_info.terminal_name)) {
                        mTvTerminal.setText(terminal_info.terminal_name);
                    }
                    if (!TextUtils.isEmpty(terminal_info.shopkeeper_name)) {
                        mTvBossName.setText(terminal_info.shopkeeper_name);
                    }
                    AddressItem address = terminal_info.address;
                    if (address != null) {
                        // Non-null parts are trimmed and joined with no separator: province " A "
                        // and city "B" give "AB". If every part is null the address view is set to
                        // an empty string.
                        String fullAddress = "";
                        if (address.province_name != null) {
                            fullAddress += address.province_name.trim();
                        }
                        if (address.city_name != null) {
                            fullAddress += address.city_name.trim();
                        }
                        if (address.area_name != null) {
                            fullAddress += address.area_name.trim();
                        }
                        if (address.addr_detail != null) {
                            fullAddress += address.addr_detail.trim();
                        }

                        mTvAddress.setText(fullAddress);
                    }
                    TerminalType terminal_type = terminal_info.terminal_type;
                    if (terminal_type != null) {//终端子类型
                        // The type is shown only when both names are non-empty, as
                        // "typename-subname".
                        if (!TextUtils.isEmpty(terminal_type.terminal_type_name) && !TextUtils.isEmpty(terminal_type.terminal_subtype_name)) {
                            mTvType.setText(terminal_type.terminal_type_name + "-" + terminal_type.terminal_subtype_name);
                        }
                    }


                    PositionBean position = terminal_info.position;
                    if (position != null && !TextUtils.isEmpty(position.description)) {
                        mTvMap.setText(position.description);
                        TextPaint tp = mTvMap.getPaint();
                        // The current map position is struck through because the pending change
                        // replaces it. The flag is added to the paint's other flags.
                        tp.setFlags(tp.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        tp.setAntiAlias(true);
                    }

                }
                TerminalAlterInfo terminal_alter_info = response_data.terminal_alter_info;
                if (terminal_alter_info != null) {
                    PositionBean positionBean = terminal_alter_info.position;
                    if (positionBean != null) {
                        // The proposed position is made visible whenever the alteration info
                        // carries a position object, even if its description is empty.
                        modify_address.setText(positionBean.description);
                        modify_address.setVisibility(View.VISIBLE);
                    }

                }
                DistrictInfo district_info = response_data.district_info;
                if (district_info != null && !TextUtils.isEmpty(district_info.district_name)) {//设立线路
                    mTvArea.setText(district_info.district_name);
                }
                //日期
                if (terminal_info != null && terminal_info.week != null) {
                    String[] weekLine = getResources().getStringArray(R.array.terminal_invite_line);
                    // week is 1-based, so "3" gives index 2, the third entry. Values outside 1..7
                    // leave the field unchanged. week must be numeric, or the exception ends
                    // setView inside the caller's catch and the later fields stay unset.
                    int index = Integer.valueOf(terminal_info.week) - 1;
                    if (index >= 0 && index <= 6) {
                        mTvSetLine.setText(weekLine[index]);
                    }
                }
                //是否验证
                if (terminal_info != null && "yes".equals(terminal_info.terminal_is_verified)) {
                    mIvVerified.setBackgroundResource(R.drawable.icon_terminal_shop_identy);
                } else {
                    mIvVerified.setBackgroundResource(R.drawable.icon_terminal_shop_unidenty);
                }
                ApplicantInfo applicant_info = response_data.applicant_info;
                // Both the applicant name and the apply time must be non-empty. %1s and %2s are
                // string conversions with a minimum width of 1, so non-empty values print
                // unpadded.
                if (applicant_info != null && !TextUtils.isEmpty(applicant_info.applicant_name) && !TextUtils.isEmpty(response_data.apply_time)) {
                    time_name_tv.setText(String.format("时间：%1s 申请人:%2s", response_data.apply_time, applicant_info.applicant_name));
                }

            }
        }


    }

    /**
     * Colours both buttons and relabels them: the visit button becomes refuse and the order button
     * becomes agree. This activity is their click listener.
     */
    @Override
    public void init() {
        super.init();
        mBtnVisit.setBackgroundColor(Color.parseColor("#fc754e"));
        mBtnOrder.setBackgroundColor(Color.parseColor("#fc754e"));
        mBtnVisit.setText(R.string.btn_refuse);
        mBtnOrder.setText(R.string.btn_agree);
        mBtnVisit.setOnClickListener(this);
        mBtnOrder.setOnClickListener(this);

    }

    @Override
    public void onClickProtected(View v) {
        super.onClickProtected(v);

        // Both cases set decision and send the check. The toast text for the reply depends on the
        // value decision has when the callback reads it.
        switch (v.getId()) {
            case R.id.btn_comfirm_visit://拒绝
                sendRequestDelete("refuse");
                decision = 1;
                break;
            case R.id.btn_comfirm_order://同意
                decision = 2;
                sendRequestDelete("agree");
                break;
        }
    }

    /**
     * One callback serves both requests. Network errors are only logged, so on a failure the
     * screen stays as it is, with no message.
     */
    IUrlRequestCallBack listrequestcallback = new IUrlRequestCallBack() {
        @Override
        public void urlRequestException(final VolleyError result) {
            LogUtil.e(result.toString());
        }

        @Override
        public void urlRequestEnd(JSONObject response) {
            switch (requestKey) {
                case CUSTOMER_VISIT_ID:
                    try {
                        // The success code parses the whole reply into bean and redraws. The
                        // expired code shows a toast and closes the screen. Any other code does
                        // nothing, and the empty catch swallows a missing "result" key or a
                        // setView exception.
                        if (response.getString("result").equals("us.supply.success.0")) {
                            bean = gson.fromJson(response.toString(), VisiteBean.class);
                            setView();
                        } else if (response.getString("result").equals("us.supply.visit.error.220005")) {
                            Toast.makeText(mContext, "该消息已过期", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } catch (Exception e) {
                    }
                    break;

                case TERMINAL_DELETE_ID:
                    try {
                        // This code closes the screen with no toast, and the break leaves the
                        // switch. If reading "result" throws, the exception is ignored and the
                        // generic handling below runs.
                        if (response.getString("result").equals("us.supply.visit.error.220004")) {
                            finish();
                            break;
                        }
                    } catch (Exception e) {
                    }
                    if (response != null) {
                        if (response.has("result")) {
                            try {
                                // Both outcomes close the screen. Success shows "refused" or
                                // "agreed", and any other code shows the matching failure text. If
                                // the reply has no "result", no toast appears and the screen stays
                                // open.
                                if (response.getString("result").equals("us.supply.success.0")) {
                                    if (decision == 1) {
                                        ToastUtil.getInstance().showCheckSuccessToast("已拒绝");
                                    } else {
                                        ToastUtil.getInstance().showCheckSuccessToast("已同意");
                                    }
                                    finish();
                                } else {
                                    if (decision == 1) {
                                        ToastUtil.getInstance().showCheckSuccessToast("拒绝失败");
                                    } else {
                                        ToastUtil.getInstance().showCheckSuccessToast("同意失败");
                                    }
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends the enterprise id plus the check and terminal ids from the intent, reusing the vInfo
     * built in onCreate.
     */
    public void sendRequestDetails() {
        vInfo.manufacturer_id = Account.getInstance().getEnterpriseId();
        vInfo.check_id = check_id;
        vInfo.terminal_id = terminal_id;

        String url = ApiHelper.URL_VISIT_RELOCATION_DETAILS
                + ApiHelper.getAppend();
        // The single callback picks its branch from requestKey when a response arrives, so the key
        // must be set before each request is sent. It always reflects the most recently sent
        // request.
        requestKey = CUSTOMER_VISIT_ID;

        RequestManager
                .httpRequest(ApiHelper.parseJson(vInfo), url, listrequestcallback);
    }

    /**
     * Builds a fresh VisitInfo, so terminal_id from the details request is not sent. check_id
     * comes from the loaded reply, not from the intent. check_version is turned into a string by
     * concatenation, so version 3 is sent as "3". result is "refuse" or "agree" and is passed
     * through as check_result.
     */
    public void sendRequestDelete(String result) {
        vInfo = new VisitInfo();
        vInfo.manufacturer_id = Account.getInstance().getEnterpriseId();
        if (bean != null && bean.response_data != null &&
                bean.response_data.check_info != null &&
                bean.response_data.check_info.check_id != null) {
            vInfo.check_id = bean.response_data.check_info.check_id;
            if (bean.response_data.check_info != null) {
                vInfo.check_version = bean.response_data.check_info.check_version + "";
                vInfo.check_result = result;
                String url = ApiHelper.URL_VISIT_RELOCATION_CHECK
                        + ApiHelper.getAppend();
                requestKey = TERMINAL_DELETE_ID;

                RequestManager
                        .httpRequest(ApiHelper.parseJson(vInfo), url, listrequestcallback);
            }
        }
    }
}
