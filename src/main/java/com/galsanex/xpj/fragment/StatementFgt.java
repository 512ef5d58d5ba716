/*
 * Shows a grid of report shortcuts whose labels and icons are picked once from the user role:
 * managers get the grid_list_yes labels with four icons, and any other or null role gets
 * grid_list_no with three. The root view is cached and detached from an old parent on each
 * onCreateView, the same way as the other fragments. A click on a cell is handled by its grid
 * position, opening a report web screen or showing a "not opened" toast.
 */
package com.galsanex.xpj.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.galsanex.xpj.R;
import com.galsanex.xpj.activities.ManuReportFormsWebAty;
import com.galsanex.xpj.activities.SetSalesTargetWebAty;
import com.galsanex.xpj.adapter.MyGridAdapter;
import com.galsanex.xpj.base.BaseFragment;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.tools.ToastUtil;
import com.galsanex.xpj.view.MyGridView;

public class StatementFgt extends BaseFragment {
    
	private Context mContext;
	private MyGridView mGvList;
	private View mRootView;

	/**
	 * The four-icon set is used for managers; for any other role initView replaces it with the
	 * three-icon set below.
	 */
	public int[] imgs = { R.drawable.icon_statement_1,
			R.drawable.icon_statement_2, R.drawable.icon_statement_3,R.drawable.icon_statement_4};
	public int[] img = { R.drawable.icon_statement_1,
			R.drawable.icon_statement_2, R.drawable.icon_statement_4 };
	public String[] img_texts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Refreshed on each onCreateView; the click listener uses it as the context for analytics
		// events.
		mContext = getActivity();
		
	    // initView runs only on the first call, so the role is checked once, and a later role
	    // change is not reflected while this root view is cached.
	    if(mRootView == null){
	        
            mRootView = inflater.inflate(R.layout.fragment_statement, null);

            initView(mRootView);
    	        
        }
        
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        
        return mRootView;

	}

	@Override
	public void initView(View v) {
		mGvList = (MyGridView) v.findViewById(R.id.gv_list);
		Resources res = getResources();

		// A null role is treated as a non-manager instead of failing.
		if(Account.getInstance().getUserRole() != null 
				&& Account.getInstance().getUserRole().equals("manager")) {
			img_texts = res.getStringArray(R.array.grid_list_yes);
		}else {
			img_texts = res.getStringArray(R.array.grid_list_no);
			// Overwrites the field itself, so the three-icon set stays in use for the rest of this
			// fragment's life.
			imgs = img;
		}

		MyGridAdapter myadapter = new MyGridAdapter(getActivity(), img_texts,
				imgs);
		mGvList.setAdapter(myadapter);

		bindView();

	}

	@Override
	public void bindView() {

		mGvList.setOnItemClickListener(itemclicklistener);
	}

	private AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are fixed indices whatever the role, so the manager check is repeated at
			// position 2.
			switch (position) {
			case 0:

				Intent intent = new Intent(getActivity(),
						ManuReportFormsWebAty.class);
				// 友盟统计
				MobclickAgent.onEvent(mContext, "SaleRep");
				intent.putExtra("event_type", "MANU_REPORT_FORMS");
				startActivity(intent);
				break;
			case 1:

				Intent intent2 = new Intent(getActivity(),
						ManuReportFormsWebAty.class);
				// Opens the same activity as position 0 but with a different event_type to select
				// which report is shown, and logs no analytics event.
				intent2.putExtra("event_type",
						"MANU_POST_REPORT_FORMS");
				startActivity(intent2);
				break;
			case 2:
				if (Account.getInstance().getUserRole() != null
				&& Account.getInstance().getUserRole().equals("manager")) {
					Intent intent3 = new Intent(getActivity(),
							SetSalesTargetWebAty.class);
					startActivity(intent3);
				}else{
					ToastUtil.getInstance().showToast(getString(R.string.temporarily_not_opened));
				}
				 				
				break;
			case 3: 
				
				// Position 3 always shows the "not opened" toast, for every role.
				ToastUtil.getInstance().showToast(getString(R.string.temporarily_not_opened));
                break;
			default:
				break;
			}

		}
	};

}
