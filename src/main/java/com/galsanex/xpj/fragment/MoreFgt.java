/*
 * Shows a menu fragment whose rows open other screens, choosing the target for the sales-area and
 * visit rows from the user role in Account and the number of districts in the stored login
 * response. Its root view is inflated and wired only once, then reused and detached from any
 * previous parent each time onCreateView runs. Each click may log a MobclickAgent analytics event,
 * then starts an activity with an "event_type" extra that names what the destination should show.
 * setMeter lets the user overwrite the static METER value through a dialog. The request callback
 * field only logs the result or the error it receives.
 */
package com.galsanex.xpj.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.galsanex.xpj.R;
import com.galsanex.xpj.activities.CommercialActivitiesWebAty;
import com.galsanex.xpj.activities.CommonalityWebAty;
import com.galsanex.xpj.activities.CustomerVisitAty;
import com.galsanex.xpj.activities.DistrictStatisticsWebAty;
import com.galsanex.xpj.activities.SalesDistrictManagementAty;
import com.galsanex.xpj.base.BaseFragment;
import com.galsanex.xpj.bean.LoginResponse;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.tools.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so every row wired in bindView reaches the single onClick below,
 * which dispatches on the view id.
 */
public class MoreFgt extends BaseFragment implements View.OnClickListener{
    
    private static final String TAG = "MoreFgt";

    /**
     * Static and public, so one value is shared by every instance and any class that reads it; it
     * starts at 150 and changes only when setMeter's dialog is confirmed with a parseable number.
     */
    public static int METER = 150;
    /**
     * Cached across onCreateView calls so the layout is built and listeners are attached once for
     * the life of this fragment object.
     */
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        if(mRootView == null){
            
            // Inflated with a null parent, so the view is not attached here and the container's
            // layout params are not applied to the root.
            mRootView = inflater.inflate(R.layout.fragment_more, null);

            initView(mRootView);
            
            bindView();            
        }
        
        // A reused root view can still be attached to the container from an earlier onCreateView;
        // Android throws IllegalStateException when a view that already has a parent is added
        // again, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        
        return mRootView;
    }
    
    @Override
    public void bindView() {
        super.bindView();
        
        mRootView.findViewById(R.id.more_sale_area_mg_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.more_sale_terminal_visit_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.more_orders_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.relay_fragement_more_post_man).setOnClickListener(this);
        mRootView.findViewById(R.id.more_policy_layout).setOnClickListener(this);
        
    }

    @Override
    public void onClick(View v) {
        
        // Read once per click and may be null, which is why each branch below checks it before
        // touching districts.
        LoginResponse loginResponse = Account.getInstance().getLoginResponse();
        
        Intent intent;
        switch (v.getId()) {
        case R.id.more_sale_area_mg_layout:
            
            // Branches are tried in order: a salesman with exactly one district opens the native
            // management screen; anyone else with at least one district, including a salesman with
            // two or more, gets the web district list; a manager with no districts also gets that
            // list. Example: a salesman with zero districts fails all three tests and reaches the
            // break, so nothing opens.
            if(Account.getInstance().getUserRole().equals("salesman")
                    && loginResponse != null
                    && loginResponse.response_data != null
                    && loginResponse.response_data.districts != null 
                    && loginResponse.response_data.districts.length == 1){
                
                startActivity(new Intent(getActivity(), SalesDistrictManagementAty.class));
                return;
                
            } else if (loginResponse != null 
                    && loginResponse.response_data != null
                    && loginResponse.response_data.districts != null 
                    && loginResponse.response_data.districts.length > 0){
                
                MobclickAgent.onEvent(getActivity(), "AreaMan");
                
                intent = new Intent(getActivity(),CommonalityWebAty.class);
                intent.putExtra("event_type", "DISTRICT_LIST");
                startActivity(intent);
                return;
                
            } else if(Account.getInstance().getUserRole().equals("manager")){
                
                MobclickAgent.onEvent(getActivity(), "AreaMan");
                
                intent = new Intent(getActivity(),CommonalityWebAty.class);
                intent.putExtra("event_type", "DISTRICT_LIST");
                startActivity(intent);
                return;
                
            }
           
            // Reached only when no branch above matched, so the click has no visible effect.
            break;
        case R.id.relay_fragement_more_post_man:
            
            MobclickAgent.onEvent(getActivity(), "DisRep");
            
            intent = new Intent(getActivity(),CommonalityWebAty.class);
            intent.putExtra("event_type", "POSTMAN_LIST");
            startActivity(intent);
            
            break;
        case R.id.more_sale_terminal_visit_layout:
            
            // Uses the same role and district-count gating as the area management row, but a
            // single-district salesman goes to the native visit screen for the district stored in
            // Account.
            if(Account.getInstance().getUserRole().equals("salesman")
                    && loginResponse != null
                    && loginResponse.response_data != null
                    && loginResponse.response_data.districts != null 
                    && loginResponse.response_data.districts.length == 1){
                
                HashMap<String,String> map = new HashMap<String,String>();
                // The analytics event carries one attribute map; the two salesman-style branches
                // log "TdVisitSta" while the manager branch below logs "VisitSta".
                map.put("TdVisitSta", "TdVisitSta2");
                MobclickAgent.onEvent(getActivity(), "TdVisitSta", map);
                
                intent = new Intent(getActivity(),CustomerVisitAty.class);
                intent.putExtra("district_id", Account.getInstance().getDistrict());
                intent.putExtra("district_name", Account.getInstance().getDistrictName());
                startActivity(intent);
                return;
                
            } else if (loginResponse != null 
                    && loginResponse.response_data != null
                    && loginResponse.response_data.districts != null 
                    && loginResponse.response_data.districts.length > 0){
                
                HashMap<String,String> map = new HashMap<String,String>();
                map.put("TdVisitSta", "TdVisitSta2");
                MobclickAgent.onEvent(getActivity(), "TdVisitSta", map);
                
                intent = new Intent(getActivity(),DistrictStatisticsWebAty.class);
                intent.putExtra("event_type", "DISTRICT_STATISTICS");
                startActivity(intent);
                return;
                
            } else if(Account.getInstance().getUserRole().equals("manager")){
                
                //友盟
                HashMap<String,String> map = new HashMap<String,String>();
                map.put("VisitSta", "VisitSta2");
                MobclickAgent.onEvent(getActivity(), "VisitSta", map);
                
                intent = new Intent(getActivity(),DistrictStatisticsWebAty.class);
                intent.putExtra("event_type", "DISTRICT_STATISTICS");
                startActivity(intent);
                return;
                
            }
            
            break;
        case R.id.more_orders_layout:
            
            intent = new Intent(getActivity(),CommonalityWebAty.class);
            intent.putExtra("event_type", "ORDER_LIST");
            startActivity(intent);
            
            break;
        case R.id.more_policy_layout:
            
            intent = new Intent(getActivity(),CommercialActivitiesWebAty.class);
            intent.putExtra("event_type", "POSTMAN_LIST");
            startActivity(intent);
            
            break;
        default:
            break;
        }
        
    }
    
    /**
     * 定位误差距离
     */
    public void setMeter(){
        // The EditText is created in code and becomes the dialog's only content; the positive
        // button's listener reads it after the user confirms.
        final EditText editText = new EditText(getActivity());
        
        new AlertDialog.Builder(getActivity()).setTitle("请输入定位误差距离")
        .setIcon(android.R.drawable.ic_dialog_info).setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    // The text is parsed as a decimal int with no range check, so "200" sets METER
                    // to 200 and "0" or "-5" are stored exactly as typed; empty or non-numeric
                    // text throws and leaves METER unchanged.
                    METER = Integer.valueOf(editText.getText().toString());
                } catch (NumberFormatException e) {
                    // keep the previous value on invalid input
                }
                
                dialog.dismiss();
            }
        }).show();
    }
    
    /**
     * On a response, logs the whole JSON and logs again only when the "result" field equals the
     * success code; any other value produces no further action.
     */
    private IUrlRequestCallBack mTerminalPositionAskDetailsCallback = new IUrlRequestCallBack() {

        @Override
        public void urlRequestEnd(JSONObject result) {
            LogUtil.d(TAG, "change code return: " + result.toString());
            
            try {
                // getString throws JSONException when "result" is missing, which is caught and
                // printed, so the callback never propagates it.
                if(result.getString("result").equals("us.supply.success.0")){
                    
                    LogUtil.d(TAG, "operation ok!!");
                    
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void urlRequestException(VolleyError result) {
            // The error path only logs; no retry or user message follows.
            LogUtil.d(TAG, "change code exception return: " + result.toString());
        }
    };
    
}
