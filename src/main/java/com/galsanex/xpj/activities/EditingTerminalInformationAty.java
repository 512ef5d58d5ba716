/*
 * Lets the user edit a terminal passed in through the intent, changing its main type, subtype,
 * district and weekly visit day, and then either submit the changes or ask for the terminal's
 * removal. onCreate reads the terminal and ids from the intent, fills the views from the terminal,
 * and asks TerminalUtil for the type and district lists. Those lists arrive later as EventBus
 * events, handled by the onEventMainThread methods, which build the picker popups. The fields
 * terminal_type_id, terminal_subtype_id, district_id and weekIndex hold the user's current choices
 * and are copied into the terminal only when saveTerminal runs. Pickers exist only after their
 * lists arrive, so showing and dismissing them must tolerate null.
 */
package com.galsanex.xpj.activities;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.base.DistrictIdChanged;
import com.galsanex.xpj.base.EventTerminalDeleted;
import com.galsanex.xpj.bean.TerminalDetails;
import com.galsanex.xpj.bean.VisitInfo;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.tools.DateUtil;
import com.galsanex.xpj.tools.DialogUitl;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.StringUtils;
import com.galsanex.xpj.tools.TerminalUtil;
import com.galsanex.xpj.tools.ToastUtil;
import com.galsanex.xpj.tools.volley.CallBackObject;
import com.galsanex.xpj.tools.volley.RequestManager;
import com.galsanex.xpj.view.TimePopupWindow;
import com.galsanex.xpj.view.TypePopupWindow;
import com.galsanex.xpj.wheel.widget.OnSelectListener;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class EditingTerminalInformationAty extends BaseActivity implements  View.OnClickListener{

    private static final String TAG = EditingTerminalInformationAty.class.getSimpleName();
    TextView mTvDelete;
    TextView mTvPhone;
    TextView mTvTelephone;
    TextView mTvBossName;
    TextView mTvTerminalName;
    TextView mTvDescription;
    TextView mTvAddress;
    TextView mTvJia;
    TextView mTvYi;
    TextView mTvSetLine;
    TextView mTvArea;
    Button mBtnSubmit;
    private LinearLayout mLayBack;
    private TextView mTvTitle;
    private TerminalDetails mTerminal;
    private String mDistrictID;
    private String mTerminalID;
    private String mDistrictManagerUID;

    private DialogUitl mDeleteDialog = null ;
    private Context  mContext ;

    /**
     * Main-type and subtype pickers. Both stay null until the matching type list event arrives,
     * and tyWindow_1 is reset to null whenever a new main type is picked.
     */
    private TypePopupWindow tyWindow_0;
    private TypePopupWindow tyWindow_1;
    private TypePopupWindow areaWindow;
    private TypePopupWindow invitWindow;
    private TimePopupWindow popWindow;
    /**
     * Current selections. initView seeds them from the terminal, the pickers change them, and
     * saveTerminal writes them back into mTerminal. weekIndex is a 1-based day string such as "3".
     */
    private String terminal_type_id = null;
    private String terminal_subtype_id = null;
    private String district_id = null;
    private String weekIndex = null;
    /**
     * Stays false until the first subtype list has arrived. That first reply keeps the terminal's
     * stored subtype, and each later reply replaces it with the first subtype in the list.
     */
    private boolean typeDefault = false;
    private boolean defaultType = true;

    /**
     * Only the "confirm" answer from the dialog starts the removal request; any other string does
     * nothing.
     */
    DialogUitl.Dialogcallback mDeleteDialogCallback = new DialogUitl.Dialogcallback() {
        @Override
        public void dialogdo(String str) {
            if(str.equals("confirm")){
                deleteTerminal(); //提交删除终端的数据

            }
        }
    } ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editing_information_terminal);
        setTranslucentStatusId();
        mContext = this ;
        // The terminal arrives as a Parcelable under "data". initView dereferences it directly, so
        // it must be present in the intent.
        mTerminal = getIntent().getParcelableExtra("data");
        mDistrictID = getIntent().getStringExtra("district_id");
        mTerminalID = getIntent().getStringExtra("terminal_id");
        mDistrictManagerUID = getIntent().getStringExtra("manager_uid");
        initView();
        bindView();
        // The replies arrive later as events handled by the onEventMainThread methods below, which
        // build the type and district pickers.
        TerminalUtil.getTerminalType(false , "");
        TerminalUtil.getBelongDistrict();
    }

    @Override
    public void initView() {
        super.initView();
        mTvDelete = (TextView) findViewById(R.id.tv_ed_dele_should_terminal);
        mTvDelete.setText(Html.fromHtml(getString(R.string.delete_terminal)));
        // OR-ing in the underline flag keeps the paint's existing flags while underlining the
        // delete link.
        mTvDelete.getPaint().setFlags(mTvDelete.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTvDelete.getPaint().setAntiAlias(true);
        mTvPhone = (TextView) findViewById(R.id.tv_ed_termian_phone);
        mTvTelephone = (TextView) findViewById(R.id.tv_ed_new_termian_telephone);
        mTvBossName = (TextView) findViewById(R.id.tv_ed_termian_boss_name);
        mTvTerminalName = (TextView) findViewById(R.id.tv_ed_termian_name);
        mTvAddress = (TextView) findViewById(R.id.tv_new_termian_address);
        mTvJia = (TextView) findViewById(R.id.tv_new_termian_jia);
        mTvYi = (TextView) findViewById(R.id.tv_new_termian_yi);
        mTvArea = (TextView) findViewById(R.id.tv_new_terminal_subordinate_area);
        mBtnSubmit = (Button) findViewById(R.id.btn_new_termianl_submit);
        mLayBack = (LinearLayout) findViewById(R.id.ll_action_bar_title_left);
        mTvTitle = (TextView) findViewById(R.id.tv_action_bar_title_content);
        mTvArea.setText(mTerminal.district_name);
        mTvTitle.setText(getString(R.string.aty_terminal_detail));
        mTvDescription = (TextView) findViewById(R.id.tv_new_termian_map);
        // Names and ids are copied only when present, so a missing type leaves the layout's
        // default text and a null selection id.
        if(mTerminal.terminal_type_maintype_name != null){
            mTvJia.setText(mTerminal.terminal_type_maintype_name);
        }
        if(mTerminal.terminal_type_subtype_name != null){
            mTvYi.setText(mTerminal.terminal_type_subtype_name);
        }
        if(mTerminal.terminal_type_subtype_id != null){
            terminal_subtype_id = mTerminal.terminal_type_subtype_id ;
        }
        if(mTerminal.terminal_type_maintype_id != null){
            terminal_type_id = mTerminal.terminal_type_maintype_id ;
        }
        if(mTerminal != null && mTerminal.shopkeeper_mobile != null){
            mTvPhone.setText(StringUtils.isNull(mTerminal.shopkeeper_mobile));
        }
        if(mTerminal != null && mTerminal.shopkeeper_phone != null){
            mTvTelephone.setText(mTerminal.shopkeeper_phone);
        }
        if(mTerminal != null && mTerminal.shopkeeper_name != null){
            mTvBossName.setText(mTerminal.shopkeeper_name);
        }
        if(mTerminal != null && mTerminal.terminal_name != null){
            mTvTerminalName.setText(mTerminal.terminal_name);
        }
        if(mTerminal != null && mTerminal.description != null){
            mTvDescription.setText(mTerminal.description);
        }
        if(mTerminal != null){
            // The address is shown as province, city, area and detail joined with no separator,
            // each passed through StringUtils.isNull first.
            mTvAddress.setText(StringUtils.isNull(mTerminal.province_name) + StringUtils.isNull(mTerminal.city_name) + StringUtils.isNull(mTerminal.area_name) + StringUtils.isNull(mTerminal.addr_detail));
        }
        mTvSetLine = (TextView) findViewById(R.id.tv_new_terminal_set_line);
        int line;
        String [] weekLine = getResources().getStringArray(R.array.terminal_invite_line);
        // An empty or null district id leaves district_id null, and saveTerminal then writes that
        // null back into the terminal.
        if(mTerminal.district_id != null && !"".equals(mTerminal.district_id)){
            district_id = mTerminal.district_id;
        }
        if(mTerminal.week != null){
            // A stored week of "0" falls back to today's weekday from DateUtil.convertToWeek. That
            // day also becomes weekIndex, so saving stores the current day instead of 0.
            if(mTerminal.week.equals("0")){
                line = DateUtil.convertToWeek() - 1 ;
                weekIndex = new StringBuilder().append(DateUtil.convertToWeek()).toString();
            }else {
                line = Integer.valueOf(mTerminal.week)-1;
                weekIndex = mTerminal.week ;
            }
            // Days outside 1..7 leave the text unset rather than indexing the array.
            if(line >= 0 && line <= 6){
                mTvSetLine.setText(weekLine[line]);
            }
        }
        // The weekday picker can be built right away because its entries come from resources,
        // unlike the other pickers, which wait for lists from the server.
        invitWindow = new TypePopupWindow(this,weekLine);
    }

    @Override
    public void bindView() {
        super.bindView();
        mLayBack.setOnClickListener(this);
        mTvJia.setOnClickListener(this);
        mTvYi.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
        findViewById(R.id.rel_area).setOnClickListener(this);
        findViewById(R.id.ral_set_line).setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        invitWindow.setOnSelectListener(new OnSelectListener() {
            @Override
            public void onSelect(String result, int index) {
                // The picker index is 0-based, so choosing the fifth entry (index 4) stores "5",
                // matching the 1-based week read in initView.
                weekIndex = String.valueOf(index+1);
                mTvSetLine.setText(result);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Each picker case first dismisses the other popups, so only one picker is on screen at a
        // time. showPopWindow ignores a picker whose list has not arrived yet.
        switch (v.getId()){
            case R.id.ll_action_bar_title_left:
                // Back closes the screen without saving, so selections made here are discarded.
                finish();
                onAnimLeftFromRightfinish();
                break;
            case R.id.tv_ed_dele_should_terminal: //删除终端
                    //定制一个对话框

                mDeleteDialog = new DialogUitl(mContext);
                mDeleteDialog.setTitle(getString(R.string.verified_terminal_delete_hint));
                mDeleteDialog.setConfirmBtnText(getString(R.string.confirm_delete));
                mDeleteDialog.setDialogCallback(mDeleteDialogCallback);
                mDeleteDialog.show();
                break;

            case R.id.tv_new_termian_jia:
                dismissPopWindow(tyWindow_1);
                dismissPopWindow(popWindow);
                dismissPopWindow(areaWindow);
                dismissPopWindow(invitWindow);
                showPopWindow(tyWindow_0);
                break;
            case R.id.tv_new_termian_yi:
                dismissPopWindow(tyWindow_0);
                dismissPopWindow(popWindow);
                dismissPopWindow(areaWindow);
                dismissPopWindow(invitWindow);
                showPopWindow(tyWindow_1);
                break;
            // Submitting sends whatever is selected now. After a main-type change with no subtype
            // picked yet, terminal_subtype_id is the empty string.
            case R.id.btn_new_termianl_submit:
                saveTerminal();
                break;
            case R.id.rel_area:
                dismissPopWindow(tyWindow_0);
                dismissPopWindow(tyWindow_1);
                dismissPopWindow(popWindow);
                dismissPopWindow(invitWindow);
                showPopWindow(areaWindow);
                break;
            case R.id.ral_set_line:
                dismissPopWindow(tyWindow_0);
                dismissPopWindow(tyWindow_1);
                dismissPopWindow(popWindow);
                dismissPopWindow(areaWindow);
                showPopWindow(invitWindow);
                break;
        }

    }


    /**
     * Sends a removal request built from the intent's district and terminal ids, not those inside
     * mTerminal, together with the account's enterprise id.
     */
    private void deleteTerminal(){
        showLoading("");
        VisitInfo info = new VisitInfo();
        info.manufacturer_id = Account.getInstance().getEnterpriseId();
        info.district_id = mDistrictID;
        info.terminal_id = mTerminalID;
        LogUtil.v(ApiHelper.parseJson(info) + ApiHelper.getAppend());
        // Either callback closes the loading indicator shown above.
        int state = RequestManager.httpRequest(ApiHelper.parseJson(info),ApiHelper.URL_REMOVE_TERMINAL_ASK + ApiHelper.getAppend(),new IUrlRequestCallBack() {
            @Override
            public void urlRequestException(VolleyError error) {
                LogUtil.v(error.toString());
                ToastUtil.getInstance().showToast("终端删除提交失败！");
                closeloading();
            }

            @Override
            public void urlRequestEnd(JSONObject jSon) {
                closeloading();
                try{
                    String status = jSon.getString("result");
                    // Success means the result code matches case-insensitively. Any other code, or
                    // a reply without a result field, shows the failure toast and keeps the screen
                    // open.
                    if ("us.supply.success.0".equalsIgnoreCase(status)){
                        ToastUtil.getInstance().showToast("终端删除提交成功！");
                        // Only manufacturer users or manager-role users post EventTerminalDeleted.
                        // Other users still see the success toast, and the screen still closes.
                        if ("manufacturer".equals(Account.getInstance().getUserType()) || "manager".equals(Account.getInstance().getUserRole())) {
                            EventBus.getDefault().post(new EventTerminalDeleted());
                        }
                        finish();
                    }else{
                        ToastUtil.getInstance().showToast("终端删除提交失败！");
                    }
                }catch (Exception e){
                    ToastUtil.getInstance().showToast("终端删除提交失败！");
                }
                LogUtil.v(jSon.toString());
            }
        });
        // A return of 1 from httpRequest closes the loading indicator at once instead of leaving
        // it to a callback.
        if(state == 1){
            closeloading();
        }
    }

    /**
     * 保存被修改的说有数据
     */
    private void saveTerminal(){
        // Selections are written into mTerminal before the request body is built, so
        // CallBackObject.UpdateVerifiedTerminal sees the edited ids and week.
        mTerminal.terminal_type_maintype_id = terminal_type_id ;
        mTerminal.terminal_type_subtype_id = terminal_subtype_id ;
        mTerminal.week = weekIndex ;
        mTerminal.district_id = district_id ;
        JSONObject jsonObject = CallBackObject.UpdateVerifiedTerminal(mTerminal, mContext);
        // No loading indicator is shown for this request, and a network error is only logged while
        // the screen stays open.
        RequestManager.httpRequest(jsonObject, ApiHelper.UPDATE_VERIFIED_TERMINAL + ApiHelper.getAppend(), new IUrlRequestCallBack() {
            @Override
            public void urlRequestException(VolleyError error) {
                LogUtil.v(error.toString());
            }

            @Override
            public void urlRequestEnd(JSONObject jSon) {
                try {
                    String status = jSon.getString("result");
                    String toast = null ;
                    if("us.supply.success.0".equals(status)){
                        toast = getString(R.string.update_success);
                        // DistrictIdChanged carries the chosen district id, which may differ from
                        // the one the terminal had on entry.
                        EventBus.getDefault().post(new DistrictIdChanged(district_id));
                        finish();
                    }else {
                        toast = getString(R.string.update_fail);
                    }
                    // One toast call shows both outcomes. An exception while reading the reply
                    // skips it and leaves the screen open.
                    ToastUtil.getInstance().showCheckSuccessToast(toast);
                    LogUtil.v(jSon.toString());
                }
                catch (Exception e){
                }
            }
        });
    }

    /**
     * Type 0 events carry the main type list and type 1 events carry the subtype list, both read
     * from TerminalUtil's static lists. A failed event or an empty list leaves the previous picker
     * in place.
     */
    public void onEventMainThread(TerminalUtil.TerminalNoty event){
        if(event.success){
            if(event.type == 0){
                int size = TerminalUtil.typeLists.size();
                if(size > 0){
                    String [] data = new String[size];
                    for (int x = 0 ; x < size ; x++){
                        data[x] = TerminalUtil.typeLists.get(x).terminal_type_name;
                    }
                    // As soon as the main types load, the subtypes of the terminal's own main type (or
                    // the first one) are requested. That reply is the one the typeDefault check skips.
                    TerminalUtil.getTerminalType(true, TextUtils.isEmpty(terminal_type_id) ? TerminalUtil.typeLists.get(0).terminal_type_id : terminal_type_id);
                    tyWindow_0 = new TypePopupWindow(this,data);
                    tyWindow_0.setOnSelectListener(new OnSelectListener() {
                        @Override
                        public void onSelect(String typeName, int index) {
                            mTvJia.setText(typeName);
                            // Dropping the subtype picker and clearing the subtype keeps an old
                            // subtype from staying paired with the new main type until the new
                            // subtype list arrives.
                            tyWindow_1 = null ;
                            terminal_subtype_id = "";
                            mTvYi.setText("");
                            // The index maps straight into typeLists because the picker entries
                            // were built from that list in the same order.
                            terminal_type_id = TerminalUtil.typeLists.get(index).terminal_type_id;
                            TerminalUtil.getTerminalType(true, terminal_type_id);
                        }
                    });
                }
            }else if(event.type == 1){
                int size = TerminalUtil.subTypeLists.size();
                if(size > 0){
                    // Example: on entry the terminal's own subtype is kept. After the user picks a
                    // new main type, the reply sets terminal_subtype_id and the label to
                    // subTypeLists.get(0).
                    if(!typeDefault){
                        typeDefault = true ;
                    }else {
                        terminal_subtype_id = TerminalUtil.subTypeLists.get(0).terminal_type_id;
                        mTvYi.setText(TerminalUtil.subTypeLists.get(0).terminal_type_name);
                    }
                    String [] data = new String[size];
                    for (int x = 0 ; x < size ; x++){
                        data[x] = TerminalUtil.subTypeLists.get(x).terminal_type_name;
                    }
                    tyWindow_1 = new TypePopupWindow(this,data);
                    tyWindow_1.setOnSelectListener(new OnSelectListener() {
                        @Override
                        public void onSelect(String typeName, int index) {
                            mTvYi.setText(typeName);
                            // The index maps into subTypeLists as it stands when the item is
                            // picked, which is the list this picker was built from.
                            terminal_subtype_id = TerminalUtil.subTypeLists.get(index).terminal_type_id;
                        }
                    });
                }
            }

        }
    }

    /**
     * Pickers appear at the bottom of the window; mTvSetLine serves only as the anchor view that
     * showAtLocation requires.
     */
    public void showPopWindow(PopupWindow pop){
        if(pop != null && !pop.isShowing())
            pop.showAtLocation(mTvSetLine, Gravity.BOTTOM, 0, 0);
    }

    public void dismissPopWindow(PopupWindow pop){
        if(pop != null && pop.isShowing())
            pop.dismiss();
    }
    /**
     * Builds the district picker from TerminalUtil.districtLists. Picking an entry updates the
     * label and district_id, which saveTerminal later sends.
     */
    public void onEventMainThread(TerminalUtil.BelongDistrictNoty event){
        if(event.success){
            int size = TerminalUtil.districtLists.size();
            if(size > 0){
                String [] data = new String [size];
                for (int x = 0 ; x < size ; x++){
                    data[x] = TerminalUtil.districtLists.get(x).district_name;
                }
                areaWindow = new TypePopupWindow(this,data);
                areaWindow.setOnSelectListener(new OnSelectListener() {
                    @Override
                    public void onSelect(String result, int index) {
                        mTvArea.setText(result);
                        district_id = TerminalUtil.districtLists.get(index).district_id;
                        LogUtil.v(district_id+"<--");
                    }
                });
            }
        }
    }
}
