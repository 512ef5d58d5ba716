/*
 * Shows the terminals on one visit-plan route, identified by a district and weekday, and lets the
 * user remove terminals from it. The district and weekday come from the launching Intent in
 * init(), and getTerminalList() loads the route from the server on every onResume. The list header
 * shows the area name, the terminal count and an empty-state layout, all kept current by
 * changeLayout(). When Continue is pressed, commitLineTerminal() sends the terminals the adapter
 * holds in its delete list to the removal endpoint and closes the screen on success.
 */
package com.galsanex.xpj.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galsanex.xpj.R;
import com.galsanex.xpj.XPjApplication;
import com.galsanex.xpj.adapter.EditInviteAdapter;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.bean.DistrictInfo;
import com.galsanex.xpj.bean.TerminalInfo;
import com.galsanex.xpj.been.request.RequestData;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.tools.PhoneUtil;
import com.galsanex.xpj.tools.ToastUtil;
import com.galsanex.xpj.tools.volley.RequestManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拜访计划中的编辑路线
 */
public class EditInviteLineAty extends BaseActivity implements View.OnClickListener {

    private ListView listview;
    private EditInviteAdapter adapter;
    private LinearLayout mDataEmptyLayout;
    private TextView mCountTv,mAreaName;
    /**
     * week is the weekday code string from the Intent; weekContent is its display label, and it
     * stays null when week is missing, empty or "0".
     */
    private String week,district_id,weekContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_invite_line);
        setTranslucentStatusId();
        initView();
        // initView() has to run before init(), because init() sets the adapter on listview and
        // writes the district name into mAreaName, and both are assigned in initView().
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the list when the user comes back from the selector
        // opened by the header's add button; district_id and week are already set here because
        // init() ran in onCreate.
        getTerminalList();
    }

    @Override
    public void initView() {
        super.initView();
        listview = (ListView) findViewById(R.id.edit_ivite_listview);
        // The header carries the add button, the empty-state layout, the count and the area name,
        // so these views scroll with the list rather than sitting outside it.
        View headView = getLayoutInflater().inflate(R.layout.invit_terminal_listview_head, null);

        (headView.findViewById(R.id.listview_head_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisitListSelectorAty.startMe(district_id,String.valueOf(week));
            }
        });

        mDataEmptyLayout = (LinearLayout) headView.findViewById(R.id.data_empty_layout);
        mCountTv = (TextView) headView.findViewById(R.id.terminal_count_tv);
        mAreaName = (TextView)headView.findViewById(R.id.terminal_area_name);


        listview.addHeaderView(headView);
    }

    @Override
    public void init() {
        super.init();
        TextView mTitle = (TextView)findViewById(R.id.tv_action_bar_title_content);
        mTitle.setText(R.string.aty_customer_invite_title);

        findViewById(R.id.ll_action_bar_title_left).setOnClickListener(this);
        findViewById(R.id.btn_cancle).setOnClickListener(this);
        findViewById(R.id.btn_continue).setOnClickListener(this);

        adapter = new EditInviteAdapter(this);
        // Each count the adapter reports through this callback goes to changeLayout(), so the
        // header count and empty state follow changes the adapter makes.
        adapter.setOnCountBack(new EditInviteAdapter.OnCountBack() {
            @Override
            public void getCount(int count) {
                changeLayout(count);
            }
        });
        listview.setAdapter(adapter);
        Intent dataIntent = getIntent();
        if (dataIntent != null) {
            if (dataIntent.hasExtra("week")) {
                week = dataIntent.getStringExtra("week");
                // Codes "1" to "7" index the week_day array from zero, so week "3" reads element
                // 2.
                if (!TextUtils.isEmpty(week) && !week.equals("0"))
                   weekContent = getResources().getStringArray(R.array.week_day)[Integer.valueOf(week) - 1];
            }
            if (dataIntent.hasExtra("district_id")) {
                district_id = dataIntent.getStringExtra("district_id");
            }
            if(dataIntent.hasExtra("district_name")){
                mAreaName.setText(dataIntent.getStringExtra("district_name"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_action_bar_title_left:
                finish();
                break;
            case R.id.btn_cancle:
                finish();
                break;
            case R.id.btn_continue:
                // Only terminals collected in the adapter's delete list are sent; with none
                // selected the user sees an error toast and the screen stays open.
                if (adapter.getDeleteInfoList().size() > 0) {
                    commitLineTerminal();
                } else {
                    ToastUtil.getInstance().showErrorTipToast("请编辑路线");
                }
                break;
        }
    }

    public void commitLineTerminal() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The envelope carries the request chain id, app version, channel, platform and the
            // account's token, client id, role and enterprise id; org.json's put drops a key whose
            // value is null.
            jsonObject.put("chain_id", ApiHelper.genChainId());
            jsonObject.put("version", PhoneUtil.getPackageVername(XPjApplication.getAppContext()));
            jsonObject.put("channel", "10301");
            jsonObject.put("terminal", "android");

            jsonObject.put("token", Account.getInstance().getToken());
            jsonObject.put("client_id", Account.getInstance().getClientID());
            jsonObject.put("user_role", Account.getInstance().getUserRole());
            jsonObject.put("enterprise_id", Account.getInstance().getEnterpriseId());

            JSONObject request_data = new JSONObject();
            String manufacturer_id = Account.getInstance().getEnterpriseId();
            // Unlike the top-level enterprise_id, manufacturer_id is replaced with "" when null so
            // that the key is still sent.
            if (manufacturer_id == null) manufacturer_id = "";
            request_data.put("manufacturer_id", manufacturer_id);

            request_data.put("district_id", district_id);
            request_data.put("week", week);

            JSONArray terminal_list = new JSONArray();
            int size = adapter.getDeleteInfoList().size();
            for (int i = 0; i < size; i++) {
                JSONObject item = new JSONObject();
                TerminalInfo info = adapter.getDeleteInfoList().get(i);
                item.put("terminal_id", info.terminal_id);
                item.put("terminal_version", info.terminal_version);

                // Each removed terminal is sent as its id plus its terminal_version, one object
                // per entry at the same index as in the delete list.
                terminal_list.put(i, item);
            }
            request_data.put("terminal_list", terminal_list);

            jsonObject.put("request_data", request_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.httpRequest(jsonObject, ApiHelper.URL_VISIT_REMOVE_LINE_TERMINAL + ApiHelper.getAppend(), new IUrlRequestCallBack() {
            // When the save request fails there is no toast and the screen stays open.
            @Override
            public void urlRequestException(VolleyError result) {
            }

            @Override
            public void urlRequestEnd(JSONObject result) {
                // Only the exact result code "us.supply.success.0" counts as saved; a null
                // response, a missing result or any other code reaches the failure toast.
                if (result != null && result.has("result")) {
                    try {
                        if (result.getString("result").equals("us.supply.success.0")) {
                            ToastUtil.getInstance().showCheckSuccessToast("路线保存成功");
                            finish();
                            return;
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                ToastUtil.getInstance().showErrorTipToast("路线保存失败");
            }
        });

    }

    public void getTerminalList() {
        // The query sends the account's enterprise id as manufacturer_id together with the
        // district and week taken from the Intent.
        TerminalLineRequest request = new TerminalLineRequest();
        request.manufacturer_id = Account.getInstance().getEnterpriseId();
        request.district_id = district_id;
        request.week = week;

        RequestManager.httpRequest(ApiHelper.parseJson(request), ApiHelper.URL_VISIT_EDIT_LINE + ApiHelper.getAppend(), new IUrlRequestCallBack() {
            @Override
            public void urlRequestException(VolleyError result) {
                // On a network error the header switches to the empty state with a count of 0,
                // while the adapter keeps whatever rows it already had.
                changeLayout(0);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void urlRequestEnd(JSONObject result) {
                explainData(result);
            }
        });
    }

    private void explainData(JSONObject result) {
        // Every path that does not return early, whether a null response, a missing result,
        // another result code, missing response_data or a JSONException, ends in the empty-state
        // handling at the bottom.
        if (result != null && result.has("result")) {
            try {
                if (result.getString("result").equals("us.supply.success.0")) {
                    JSONObject response_data = result.optJSONObject("response_data");
                    if (response_data != null) {
                        Gson gson = new Gson();
                        ResponseData data = gson.fromJson(response_data.toString(), ResponseData.class);
                        // An empty list empties the rows. A missing one is handled like a failure
                        // below: the empty layout is shown, but the adapter keeps its data.
                        if (data != null && data.list != null){
                            ArrayList<TerminalInfo> tempList = new ArrayList<>();
                            // Each wrapper's terminal_info is unwrapped in order, so a list of
                            // three wrappers gives three rows, a header count of 3 and a hidden
                            // empty layout.
                            for (int i =0;i<data.list.length;i++){
                                tempList.add(data.list[i].terminal_info);
                            }

                            changeLayout(tempList.size());
                            adapter.setDataChange(tempList);
                            return;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        changeLayout(0);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fields are named to match the request keys that ApiHelper.parseJson serialises.
     */
    class TerminalLineRequest extends RequestData{
        public String manufacturer_id;// 企业编号
        public String district_id;
        public String week;
    }

    /**
     * Gson fills this from response_data; its field names must match the response keys.
     */
    class ResponseData{
       public DistrictInfo district_info;
       public TerminalInfoWrap [] list;
    }

    /**
     * Each entry of the response list nests its terminal under terminal_info.
     */
    class TerminalInfoWrap{
        TerminalInfo terminal_info;
    }

    public void changeLayout(int count){
        // Zero or a negative count shows the empty-state layout, and any positive count hides it.
        if (count <= 0) {
            mDataEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mDataEmptyLayout.setVisibility(View.GONE);
        }
        // The count line is built from the weekday label and the count, so for week "3" with five
        // terminals it uses week_day element 2 and 5.
        mCountTv.setText(getString(R.string.terminal_line_count,weekContent,count));
    }
}
