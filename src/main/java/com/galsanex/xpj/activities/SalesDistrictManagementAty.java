/*
 * Shows the terminals of one sales district in a list whose header row holds district and manager
 * details, refetching the data from the server on every onResume. The response callback copies the
 * current district into fields and the adapter, sorts the terminals by sort key, and has
 * TerminalFiter record where each of six letter groups starts so that it can enable only the
 * non-empty group buttons. A group button click then scrolls the list to the first terminal of
 * that group through smoothScrollToPosition. The bottom tab bar mirrors a tab index shared through
 * XPJActivityManager, and tapping a tab records the choice and finishes this activity.
 */
package com.galsanex.xpj.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.galsanex.xpj.R;
import com.galsanex.xpj.adapter.TerminalsAdapter;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.bean.District;
import com.galsanex.xpj.bean.SalesDistrictManageResponse;
import com.galsanex.xpj.bean.TerminalOld;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.service.XPJActivityManager;
import com.galsanex.xpj.tools.DialogUitl;
import com.galsanex.xpj.tools.JsonObjectGenerator;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.StringUtils;
import com.galsanex.xpj.tools.URLGenerator;
import com.galsanex.xpj.tools.volley.RequestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesDistrictManagementAty extends BaseActivity 
{
	private static final String  TAG = "SalesDistrictManagementAty";
	// 此处仅仅创建一个终端的listview adapter变量
	TerminalsAdapter mAdapter = null;
	ListView mListView;
	Context mContext = null;
	
	private LinearLayout      mLayBack = null;
	private TextView          mTitle = null;
	private RelativeLayout    mAddTerminal = null;
	/**
	 * Null until a successful response carries ubiety_district.district_id; the current-district
	 * and add-terminal clicks check it before acting.
	 */
	private String mDistrictID = null;
	private String mDistrictName = null;
	/**
	 * Set together with mDistrictID from the response; the search click requires its district_id
	 * and district_name to be non-null.
	 */
	private District mUbietyDistrict = null;
	private TextView mDistrictInThe = null;
	private TextView mDistrictInTheManager = null;
	private TextView mUbietyDistrictTextView = null;
	private TextView mUbietyDistrictManagerTextView = null;
	/**
	 * Stays null until the first non-empty terminal list arrives, and after that holds the array
	 * sorted by mComparator; mGroupClick ignores clicks while it is null.
	 */
	private TerminalOld[] mTerminals = null;
	/**
	 * Shared by the response callback, which recomputes group positions, and mGroupClick, which
	 * reads them to scroll.
	 */
	private TerminalFiter  mTerminalFilter = new TerminalFiter();
	private LinearLayout mTerminalSearch = null;
	private SalesDistrictManageResponse mSalesDistrictManageResponse = null;
	private LinearLayout mBottomHomeGroup;
	private ImageView mBottomHomeIcon;
	private TextView mBottomHomeLabel;

	private LinearLayout mBottomSheetsGroup;
	private ImageView mBottomSheetsIcon;
	private TextView mBottomSheetsLabel;

	private LinearLayout mBottomMoreGroup;
	private ImageView mBottomMoreIcon;
	private TextView mBottomMoreLabel;
	
	private RelativeLayout    mNoTerminalsWarningLayout;
	private RelativeLayout    mSearchAndFilterLayout;
	
	private RelativeLayout    mCurrentDistrictGroup;
	
	/**
	 * Holds the three bottom tab views and which of them is highlighted.
	 */
	private BottomGroup       mBottomGroup = new BottomGroup();
	
	/**
	 * Until a response has supplied the district ID, a tap here does nothing.
	 */
	private OnClickListener mOnCurrentDistrictClick = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(mDistrictID != null)
			{
				Intent it = new Intent(mContext, CommonalityWebAty.class);
				it.putExtra("event_type", "DISTRICT_DETAIL");
				it.putExtra("district_id", mDistrictID);
				
				startActivity(it);
			}
		}
	};
	
	/**
	 * BottomGroup.onClick stores the tapped tab index in XPJActivityManager before finish() closes
	 * this screen.
	 */
	private OnClickListener mBottomButtonClick = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{	
			mBottomGroup.onClick(v);
			finish();
		}
	};
	
	/**
	 * Does nothing until the response has filled mUbietyDistrict; manager_uid is passed as it is,
	 * which may be null.
	 */
	private OnClickListener mTerminalSearchClick = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			MobclickAgent.onEvent(mContext,"TerReseach");
			LogUtil.d(TAG, "mTerminalSearchClick");
			if(mUbietyDistrict != null && mUbietyDistrict.district_id != null && 
					mUbietyDistrict.district_name != null )
			{
				String manufacturerID = Account.getInstance().getEnterpriseId();
				String uID = Account.getInstance().getUID(); 
				Intent it= new Intent(mContext, TerminalSearchAty.class );
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				it.putExtra("manufacturer_id", manufacturerID);
				it.putExtra("district_id", mUbietyDistrict.district_id);
				it.putExtra("uid", uID);
				it.putExtra("manager_uid", mUbietyDistrict.manager_uid);
				it.putExtra("district_name", mUbietyDistrict.district_name);
				mContext.startActivity(it);
			}
		}
	};
	
	
	/**
	 * Scrolls only when the clicked group differs from the current one, so tapping the already
	 * selected group again does not scroll. The header view counts as a list position, so with one
	 * header a group whose first terminal is at sorted index 3 scrolls to list position 4.
	 */
	private OnClickListener mGroupClick = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			LogUtil.d(TAG, "mGroupClick");
			if (mTerminals != null) 
			{
				int i = mTerminalFilter.getIndexByView(v);
				if(i != mTerminalFilter.getCurrentIndex())
				{
					mTerminalFilter.setCurrentIndex(i);
					smoothScrollToPosition(mListView, mTerminalFilter.getPosition() + mListView.getHeaderViewsCount());
				}
			}
		}
	};
	
	/**
	 * Without a district ID from the response, a failure dialog is shown instead of opening the
	 * add-terminal screen.
	 */
	private OnClickListener mAddTerminalClick = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{		
			LogUtil.d(TAG, "mAddTerminalClick");
			if(StringUtils.isEmpty(mDistrictID))
			{
				DialogUitl.showPostmanFail(mContext);
			}
			else
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("AddTer", "AddTer2");
				MobclickAgent.onEvent(mContext, "AddTer", map);
				Intent it = new Intent(mContext, AddTerminalAty.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				it.putExtra("district_id", mDistrictID);
				it.putExtra("district_name", mDistrictName);
				mContext.startActivity( it );					
			}
		}
	};
	
	//====================================监听器=================================
	
	IUrlRequestCallBack mSalesDistrictManagementInfoCallback = new IUrlRequestCallBack() 
	{
		// Acts only when "result" equals "us.supply.success.0"; any other result is ignored, and a
		// missing "result" key only prints a stack trace.
		@Override
		public void urlRequestEnd(JSONObject response) 
		{
			LogUtil.d(TAG, "change code return: " + response.toString());
			try 
			{
				String result = response.getString("result");
				if(result.equals("us.supply.success.0") )
				{
					Gson gson = new Gson();
					SalesDistrictManageResponse sobj =  gson.fromJson(response.toString(),
							                                          SalesDistrictManageResponse.class);
					mSalesDistrictManageResponse = sobj;
					
					// District fields and the adapter's district values change only when the
					// response names a district with an ID; otherwise earlier values are kept.
					if(sobj.response_data.ubiety_district != null && sobj.response_data.ubiety_district.district_id != null)
					{  
						LogUtil.d(TAG, "district_id: " + sobj.response_data.ubiety_district.district_id); 
						mDistrictID = sobj.response_data.ubiety_district.district_id;
						mDistrictName = sobj.response_data.ubiety_district.district_name;
						mUbietyDistrict = sobj.response_data.ubiety_district;
						mAdapter.setDistrictID(mDistrictID);
						mAdapter.setDistrictManagerUID(mUbietyDistrict.manager_uid);
						mAdapter.setDistrictName(mDistrictName);
						mAdapter.setDistrict(mUbietyDistrict);
					}
					
					if(sobj.response_data.list != null &&
					   sobj.response_data.list.length > 0)
					{
						mNoTerminalsWarningLayout.setVisibility(View.GONE);
						mSearchAndFilterLayout.setVisibility(View.VISIBLE);
						
						mTerminals = sobj.response_data.list;
						
						// Sorting must come first because genIndexPosition stores indexes into the
						// sorted array and scans the groups forward, expecting terminals in group
						// order.
						Arrays.sort(mTerminals, mComparator);
						mTerminalFilter.genIndexPosition(mTerminals);
						mTerminalFilter.validateButtons();
						
						// A group is chosen automatically only the first time (index still -1); on
						// later refreshes the user's selected group is kept. Example: a first
						// sorted key "Bakery" has first letter 'B', found in "ABCDE", so group 0
						// is activated.
						if(mTerminalFilter.getCurrentIndex() < 0)
						{
							int i = mTerminalFilter.getIndexByFilter(mTerminals[0].terminal_name_sortkey);
							Log.d(TAG, "index: " + i + ", " +
								  "mTerminals[0].terminal_name_sortkey: " + mTerminals[0].terminal_name_sortkey);
							mTerminalFilter.setCurrentIndex(i);
						}
						
						// Clearing before addAll replaces the rows instead of appending a second
						// copy of them.
						mAdapter.clear();
						mAdapter.addAll(mTerminals); 
					}
					else
					{
						// A null or empty list shows the warning and empties the rows; mTerminals
						// keeps whatever array it held before.
						mNoTerminalsWarningLayout.setVisibility(View.VISIBLE);
						mSearchAndFilterLayout.setVisibility(View.GONE);
						mAdapter.clear();
					}
					
					
					
					// The upper district label is set only when a name is present; otherwise it
					// keeps its previous text. The manager labels fall back to a fixed placeholder
					// text instead.
					if(sobj.response_data.upper_district != null && 
					   sobj.response_data.upper_district.district_name != null)
					{
						String region =  "所属片区：" + sobj.response_data.upper_district.district_name; 
						mDistrictInThe.setText(region);
					}
					
					if(sobj.response_data.upper_district != null &&
					   sobj.response_data.upper_district.manager_name != null)
					{
						String manager = sobj.response_data.upper_district.manager_name;
						mDistrictInTheManager.setText(manager);
					}else
					{
						mDistrictInTheManager.setText("暂无");
					}
					
					
					if(sobj.response_data.ubiety_district != null && 
					   sobj.response_data.ubiety_district.district_name != null)
					{
						String region = sobj.response_data.ubiety_district.district_name;
						mUbietyDistrictTextView.setText(region); 
					}
					
					if(sobj.response_data.ubiety_district != null && 
					   sobj.response_data.ubiety_district.manager_name != null)
					{
						String manager = sobj.response_data.ubiety_district.manager_name;
						mUbietyDistrictManagerTextView.setText(manager);
					}else
					{
						mUbietyDistrictManagerTextView.setText("暂无");
					}
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}

		// A failed request is only logged; the header and list keep their previous contents.
		@Override
		public void urlRequestException(VolleyError result) 
		{
			LogUtil.d(TAG, "change code exception return: " + result.toString());
		}
	};
	
	private OnClickListener mBackClick = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			LogUtil.d(TAG, "mBackClick");
			finish();
		}
	};
	
	// 按排序键排序，以 '#' 开头的排在最后
	private Comparator mComparator = new Comparator()
	{
		// Ordinary String.compareTo order is kept, except that a key starting with '#' is forced
		// after one that does not. Example: "#shop" against "Zoo" gives a negative compareTo
		// result because '#' precedes 'Z', and it is overridden to 1. Two '#' keys keep the
		// compareTo result. An empty key makes charAt(0) throw StringIndexOutOfBoundsException.
		@Override
		public int compare(Object lhs, Object rhs) 
		{
			TerminalOld left = (TerminalOld) lhs;
			TerminalOld right = (TerminalOld) rhs;
			int i = left.terminal_name_sortkey.compareTo(right.terminal_name_sortkey);
			
			if(left.terminal_name_sortkey.charAt(0) == '#' && right.terminal_name_sortkey.charAt(0) != '#')
			{
				i = 1;
			}
			else if(right.terminal_name_sortkey.charAt(0) == '#' && left.terminal_name_sortkey.charAt(0) != '#')
			{
				i = -1;
			}
			return i;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_district_management);
		setTranslucentStatusId();
		
		mContext = this;
		
		// The adapter starts with no rows; they arrive in the response callback.
		ArrayList<TerminalOld> arrayOfTerminals = new ArrayList<TerminalOld>();
	    // 实例化自定义的适配器
	    mAdapter = new TerminalsAdapter(this,  arrayOfTerminals);
	    
	    mListView = (ListView) findViewById(R.id.sales_district_management_list);
	    
	    // 头标
	    LayoutInflater inflater = LayoutInflater.from(this);
        View head_result = inflater.inflate(R.layout.sales_district_management_head, null);
        
		// Adding the header before setAdapter matters on older platform versions, which reject
		// addHeaderView once an adapter is set.
		mListView.addHeaderView(head_result);
	    mListView.setAdapter(mAdapter);
	    
	    mTerminalSearch = (LinearLayout) findViewById(R.id.sales_district_management_search);
	    mTerminalSearch.setOnClickListener(mTerminalSearchClick);
	    
	    // The index passed to addButton must match the order of TerminalFiter's filters array, 0
	    // for "ABCDE" through 5 for "XYZ#", because group positions are looked up by that index.
	    Button button = (Button)findViewById(R.id.sales_district_management_search_button_abcde);
	    button.setOnClickListener(mGroupClick);
	    mTerminalFilter.addButton(0, button);
	    
	    button = (Button)findViewById(R.id.sales_district_management_search_button_fghij);
	    button.setOnClickListener(mGroupClick);
	    mTerminalFilter.addButton(1, button);
	    
	    button = (Button)findViewById(R.id.sales_district_management_search_button_klmno);
	    button.setOnClickListener(mGroupClick);
	    mTerminalFilter.addButton(2, button);
	    
	    button = (Button)findViewById(R.id.sales_district_management_search_button_pqrs);
	    button.setOnClickListener(mGroupClick);
	    mTerminalFilter.addButton(3, button);
	    
	    button = (Button)findViewById(R.id.sales_district_management_search_button_tuvw);
	    button.setOnClickListener(mGroupClick);
	    mTerminalFilter.addButton(4, button);
	    
	    button = (Button)findViewById(R.id.sales_district_management_search_button_xyz_sharp);
	    button.setOnClickListener(mGroupClick);
	    mTerminalFilter.addButton(5, button);

	    mAddTerminal = (RelativeLayout) findViewById(R.id.sales_district_management_add_terminal);
	    mAddTerminal.setOnClickListener(mAddTerminalClick);
	    
	    View head = findViewById(R.id.sales_district_management_head);
	    mLayBack = (LinearLayout) head.findViewById(R.id.ll_action_bar_title_left);
	    mLayBack.setOnClickListener(mBackClick);
	    
	    mTitle = (TextView) head.findViewById(R.id.tv_action_bar_title_content);
	    mTitle.setText("销售片区管理");
	    
	    // The header labels start blank and are filled only by a successful response.
	    mDistrictInThe = (TextView) head_result.findViewById(R.id.sales_district_management_district_in_the_label);
	    mDistrictInThe.setText(null);
	    
	    mDistrictInTheManager = (TextView) head_result.findViewById(R.id.sales_district_management_district_in_the_manager);
	    mDistrictInTheManager.setText(null);
	    
	    mUbietyDistrictTextView = (TextView) head_result.findViewById(R.id.sales_district_management_current_position_label);
	    mUbietyDistrictTextView.setText(null);
	    
	    mUbietyDistrictManagerTextView = (TextView) head_result.findViewById(R.id.sales_district_management_current_manager_label);
	    mUbietyDistrictManagerTextView.setText(null);
	    
	    // Both layouts live in the header row and are toggled by the response: the search and
	    // filter group when terminals exist, the warning when none do.
	    mSearchAndFilterLayout = (RelativeLayout) head_result.findViewById(R.id.sales_district_management_search_and_filter_group);
	    mNoTerminalsWarningLayout = (RelativeLayout) head_result.findViewById(R.id.no_terminals_hint_group);
	    
	    
	    // Slots 0 to 2 are indexed directly by the tab index from XPJActivityManager, so that
	    // value must stay within 0..2.
	    View bottomView = findViewById(R.id.sales_district_management_bottom);
	    mBottomGroup.mGroups[0] = (LinearLayout) bottomView.findViewById(R.id.common_bottom_home);
	    mBottomGroup.mGroups[0].setClickable( true );
	    mBottomGroup.mGroups[0].setOnClickListener( mBottomButtonClick );
	    mBottomGroup.mIcons[0] = (ImageView) bottomView.findViewById(R.id.common_bottom_home_icon);
	    mBottomGroup.mLabel[0] = (TextView) bottomView.findViewById(R.id.common_bottom_home_label);
	    
	    mBottomGroup.mGroups[1] = (LinearLayout) bottomView.findViewById(R.id.common_bottom_sheets);
	    mBottomGroup.mGroups[1].setClickable( true );
	    mBottomGroup.mGroups[1].setOnClickListener( mBottomButtonClick );
	    mBottomGroup.mIcons[1] = (ImageView) bottomView.findViewById(R.id.common_bottom_sheets_icon);
	    mBottomGroup.mLabel[1] = (TextView) bottomView.findViewById(R.id.common_bottom_sheets_label);
	    
	    mBottomGroup.mGroups[2] = (LinearLayout) bottomView.findViewById(R.id.common_bottom_more);
	    mBottomGroup.mGroups[2].setClickable( true );
	    mBottomGroup.mGroups[2].setOnClickListener( mBottomButtonClick );
	    mBottomGroup.mIcons[2] = (ImageView) bottomView.findViewById(R.id.common_bottom_more_icon);
	    mBottomGroup.mLabel[2] = (TextView) bottomView.findViewById(R.id.common_bottom_more_label);
	    
	    mCurrentDistrictGroup = (RelativeLayout) findViewById(R.id.sales_district_management_current);
	    mCurrentDistrictGroup.setOnClickListener(mOnCurrentDistrictClick);
	}



	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// An empty or missing "district_id" extra falls back to the account's own district.
		String districtID = getIntent().getStringExtra("district_id");
		
		if(districtID == null || districtID.equals(""))
		{
			districtID = Account.getInstance().getDistrict();
		}
		
		String manufacturerID = Account.getInstance().getEnterpriseId();
	    String uID = Account.getInstance().getUID(); 
	    
	    // The same chainID goes into both the request body and the URL.
	    String chainID = ApiHelper.genChainId();
	    String client_id = Account.getInstance().getClientID();
	    String token = Account.getInstance().getToken();
	    JSONObject jobj = JsonObjectGenerator.getSalesDistrictManagementInfoJSONObject(mContext,client_id, token, chainID,
																						 manufacturerID, districtID, uID);
	  
	    String url = URLGenerator.getSalesDistrictManagementInfoURL(chainID, token, client_id);
	    RequestManager.httpRequest(jobj, url, mSalesDistrictManagementInfoCallback); 
	    
	    // Re-syncs the highlighted tab with the shared index, which another screen may have
	    // changed while this one was in the background.
	    mBottomGroup.init();
	}
	
	
	
	/**
	 * mIndex starts at 0, so tab 0 is treated as highlighted until init() or onClick changes it.
	 */
	private class BottomGroup
	{
		public LinearLayout[] mGroups = new LinearLayout[3];
		public ImageView mIcons[] = new ImageView[3];
		public TextView mLabel[] = new TextView[3];
		private int mIndex = 0;
		
		/**
		 * A view that is not one of the three groups leaves mIndex unchanged, so the same tab is
		 * re-highlighted and stored again.
		 */
		public void onClick(View v)
		{
			Log.d(TAG, "before click, mIndex: " + mIndex);
			mIcons[mIndex].setActivated(false);
			mLabel[mIndex].setActivated(false);
			for(int i = 0; i < mGroups.length; i++)
			{
				if(mGroups[i] == v)
				{
					mIndex = i;	
					break;
				}
			}
			Log.d(TAG, "after click, mIndex: " + mIndex);
			mIcons[mIndex].setActivated(true);
			mLabel[mIndex].setActivated(true);
			XPJActivityManager.getInstance().setCurrentTab(mIndex);
		}
		
		/**
		 * Uses getCurrentTab() directly as an array index; a value outside 0..2 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public void init()
		{
			mIcons[mIndex].setActivated(false);
			mLabel[mIndex].setActivated(false);
			mIndex = XPJActivityManager.getInstance().getCurrentTab();
			mIcons[mIndex].setActivated(true);
			mLabel[mIndex].setActivated(true);
		}
	}

	/**
	 * mIndex -1 means no group is selected yet. position[i] is the sorted index of the first
	 * terminal in group i, or -1 when that group has none.
	 */
	public class TerminalFiter
	{
		private int  mIndex;
		private Button mButtons[];
		private String filters[];
		private int       position[];
		
		public TerminalFiter()
		{
			mIndex = -1;
			
			mButtons = new Button[6];
			filters = new String[]{"ABCDE", "FGHIJ", "KLMNO","PQRS", "TUVW", "XYZ#"};
			position = new int[] { -1, -1, -1, -1, -1, -1,};
		}
		
		
		/**
		 * index must be 0..5 to fit the six-slot array.
		 */
		public void addButton(int index, Button b)
		{
			mButtons[index] = b;
		}
		
		/**
		 * On the first call there is no previous button to deactivate, so it only activates the
		 * new one. Passing the current index changes nothing; i must be 0..5.
		 */
		public void setCurrentIndex(int i)
		{
			LogUtil.d(TAG, "setCurrentIndex begin, i: " + i + ", mIndex: " + mIndex);
			if(mIndex < 0)
			{
				mIndex = i;
				mButtons[mIndex].setActivated(true);
			}
			else if(i != mIndex)
			{
				mButtons[mIndex].setActivated(false);
				mIndex = i;
				mButtons[mIndex].setActivated(true);
				
			}
			
			LogUtil.d(TAG, "setCurrentIndex end, mIndex: " + mIndex);
		}
		
		public int getCurrentIndex()
		{
			LogUtil.d(TAG, "getCurrentIndex, mIndex: " + mIndex);
			return mIndex;
		}
		
		/**
		 * Matches only the first character, case-sensitively, against the uppercase group strings.
		 * A character found in no group yields 0, and an empty name makes substring throw.
		 * Example: "Kiosk" gives 'K', found in "KLMNO", so it returns 2.
		 */
		public int getIndexByFilter(String name)
		{
			int index = 0;
			for(int i = 0; i < filters.length; i++)
			{
				if(filters[i].contains(name.substring(0, 1)))
				{
					index = i;
					break;
				}
			}
			return index;
		}
		
		/**
		 * A view that is none of the registered buttons yields 0.
		 */
		public int getIndexByView(View v)
		{
			int index = 0;
			for(int i = 0; i < mButtons.length; i++)
			{
				if(v == mButtons[i])
				{
					index = i;
				}
			}
			return index;
		}
		
		/**
		 * Falls back to group 0 while no group is selected; getActivated below does the same for
		 * the button.
		 */
		public String getFilter()
		{
			int i = 0;
			if(mIndex >= 0)
			{
				i = mIndex;
			}
			return filters[i];
		}
		
		public Button getActivated()
		{
			int i = 0;
			if(mIndex >= 0)
			{
				i = mIndex;
			}	
			return mButtons[i];
		}
		
		// 记录每个分组中第一个终端在已排序列表中的位置
		public void genIndexPosition(TerminalOld[] terminals)
		{
			// Clearing first drops positions left over from a previous response.
			Arrays.fill(position, -1);
			
			int last_filter_index = 0;
			// Groups are only searched from last_filter_index onward, so each group keeps its
			// first terminal and later members are skipped. Trace for sorted keys "Apple", "Bob",
			// "Kite", "#x": "Apple" sets position[0]=0 and moves the start to 1; "Bob" matches
			// nothing from group 1 on, so nothing changes; "Kite" sets position[2]=2; "#x" sets
			// position[5]=3. The result is [0,-1,2,-1,-1,3].
			for(int i = 0; i < terminals.length; i++)
			{
				for(int j = last_filter_index; j < position.length; j++)
				{
					if(filters[j].contains(terminals[i].terminal_name_sortkey.substring(0, 1)))
					{
						position[j] = i;
						last_filter_index = j;
						++last_filter_index;
						break;
					}
				}
				// Once group 5 has been recorded, no later terminal can match, so the scan stops.
				if(last_filter_index >= position.length)
					return;
			}
			
		}
		
		/**
		 * Disabling the groups that have no terminal stops mGroupClick from selecting a group
		 * whose position is -1.
		 */
		public void validateButtons()
		{
			for(int i = 0; i < position.length; i++)
			{
				boolean enabled = true;
				if(position[i] < 0)
				{
					enabled = false;
				}
				mButtons[i].setEnabled(enabled);
			}
		}
		
		/**
		 * Requires a selected group; with mIndex still -1 the array access throws, so callers set
		 * the index first.
		 */
		public int getPosition()
		{
			LogUtil.d(TAG, "position[mIndex]: " + position[mIndex]);
			return position[mIndex];
		}
	}
	
	/**
	 * The target is left alone when it is visible and already at the top, or visible lower down
	 * while the list cannot scroll further down. In every other case a smooth scroll is posted and
	 * then an exact setSelection is made.
	 */
	public static void smoothScrollToPosition(final AbsListView view, final int position)
	{
		View child = getChildAtPosition(view, position);
        // 目标项已在顶部或列表无法继续滚动时不处理
        if (child == null || (child.getTop() != 0 && (child.getTop() <= 0 || view.canScrollVertically(1)))) 
        {
            // This listener replaces any scroll listener already on the list. When scrolling
            // settles it removes itself and posts setSelection, which pins the target to the top
            // wherever the smooth scroll ended.
            view.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) 
                {
                    if (scrollState == SCROLL_STATE_IDLE) 
                    {
                        absListView.setOnScrollListener(null);
                        new Handler().post(new Runnable()
                        {
                            @Override
                            public void run() 
                            {
                            	absListView.setSelection(position);
                            }
                        });
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {}
            });
            // The scroll is posted to the calling thread's looper, so it starts after the listener
            // above has been installed.
            new Handler().post(new Runnable() 
            {
                @Override
                public void run() 
                {
                	view.smoothScrollToPositionFromTop(position, 0);
                }
            });
        }
 	}
	
	/**
	 * Only visible rows have child views, so the adapter position is shifted by the first visible
	 * position. Example: with first visible position 5, position 7 maps to child 2, while position
	 * 3 maps to -2 and returns null.
	 */
	public static View getChildAtPosition(final AdapterView view, final int position) 
	{
	    final int index = position - view.getFirstVisiblePosition();
	    if ((index >= 0) && (index < view.getChildCount())) 
	    {
	        return view.getChildAt(index);
	    } 
	    else 
	    {
	        return null;
	    }
	}
}
