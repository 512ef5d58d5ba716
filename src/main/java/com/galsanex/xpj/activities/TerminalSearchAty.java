/*
 * Searches the terminals of one district by a typed condition and lists the matches. The
 * manufacturer, district, user and manager values come from the launching intent and are reused
 * for every search. doSearch builds the request body, wraps it with the account's client id, token
 * and a fresh chain id, and posts it. The callback parses the reply and sorts the terminals by
 * sort key, with keys starting with # last. It then fills the adapter together with the district
 * settings, or shows the no-result layout. A terminal-deleted event reruns the search while the
 * box holds text.
 */
package com.galsanex.xpj.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galsanex.xpj.R;
import com.galsanex.xpj.adapter.TerminalsAdapter;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.base.EventTerminalDeleted;
import com.galsanex.xpj.bean.District;
import com.galsanex.xpj.bean.TerminalOld;
import com.galsanex.xpj.bean.TerminalSearchResponse;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.tools.JsonObjectGenerator;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.StringUtils;
import com.galsanex.xpj.tools.ToastUtil;
import com.galsanex.xpj.tools.URLGenerator;
import com.galsanex.xpj.tools.volley.RequestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *          终端搜索画面Activity
 */
public class TerminalSearchAty extends BaseActivity {
	private LinearLayout mLayBack = null;
	private TextView mTitle = null;
	private static final String TAG = "TerminalSearchAty";

	private TerminalOld[] mTerminals;
	private String mManufacturerID;
	private String mDistrictID;
	private String mDistrictName;
	// 当前设置的片区的客户经理UID
	private String mDistrictManagerUID;
	private String mUID;
	private TextView mSearch;
	private ImageView mTextClear;
	private LinearLayout mNoResultLayout;
	private LinearLayout mResultLayout;
	private EditText mSearchCondition;
	private TerminalsAdapter mAdapter;
	private Context mContext;
	/**
	 * Built fresh for each non-empty result. Only postman_total is filled from the reply before
	 * the district is handed to the adapter.
	 */
	private District mUbietyDistrict = null;

	private View.OnClickListener mBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogUtil.d(TAG, "mBackClick");
			finish();
		}
	};

	/**
	 * Shows the clear icon only while the search box holds text.
	 */
	private TextWatcher mSearchConditionWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if (!s.toString().isEmpty()) {
				mTextClear.setVisibility(View.VISIBLE);
			} else {
				mTextClear.setVisibility(View.INVISIBLE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	};

	private View.OnClickListener mTextClearClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Setting the text also fires the watcher, which hides the icon as well; the next line
			// hides it directly.
			mSearchCondition.setText(null);
			mTextClear.setVisibility(View.INVISIBLE);
		}
	};

	private View.OnClickListener mSearchClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			doSearch();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.activity_terminal_search);

		// 状态栏颜色修改
		setTranslucentStatusId();

		mNoResultLayout = (LinearLayout) findViewById(R.id.no_terminal_search_result);
		mResultLayout = (LinearLayout) findViewById(R.id.terminal_search_result);

		mTextClear = (ImageView) findViewById(R.id.terminal_search_param_clear);
		mTextClear.setOnClickListener(mTextClearClick);

		mSearchCondition = (EditText) findViewById(R.id.terminal_search_et_condition);
		mSearchCondition.addTextChangedListener(mSearchConditionWatcher);
		mSearch = (TextView) findViewById(R.id.terminal_search_tv_search);
		mSearch.setClickable(true);
		mSearch.setOnClickListener(mSearchClick);

		// 获取程序参数
		mManufacturerID = getIntent().getStringExtra("manufacturer_id");
		mDistrictID = getIntent().getStringExtra("district_id");
		mUID = getIntent().getStringExtra("uid");
		mDistrictName = getIntent().getStringExtra("district_name");
		mDistrictManagerUID = getIntent().getStringExtra("manager_uid");

		// *****自定义标题栏*****
		View commonHead = findViewById(R.id.head);
		mLayBack = (LinearLayout) commonHead
				.findViewById(R.id.ll_action_bar_title_left);

		mLayBack.setOnClickListener(mBackClick);
		// * 绑定画面标题 *
		mTitle = (TextView) commonHead
				.findViewById(R.id.tv_action_bar_title_content);
		mTitle.setText("终端门店搜索");

		// The adapter starts empty; each successful search replaces its contents.
		ArrayList<TerminalOld> arrayOfTerminals = new ArrayList<TerminalOld>();
		mAdapter = new TerminalsAdapter(this, arrayOfTerminals);

		// Attach the adapter to a ListView
		ListView listView = (ListView) findViewById(R.id.terminal_search_result_list);
		listView.setAdapter(mAdapter);
	}

	private void doSearch() {
		String condition = mSearchCondition.getText().toString();
		// Only an exactly empty condition is rejected; a condition made only of spaces is still
		// sent.
		if (condition == null || condition.equals("")) {
			ToastUtil.getInstance().showToast("搜索条件不能为空。");
			return;
		}
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("manufacturer_id", mManufacturerID);
			requestData.put("district_id", mDistrictID);
			requestData.put("uid", mUID);
			requestData.put("search_condition", condition);
		} catch (JSONException e) {
			// A JSON failure is only printed, and the search still goes out with whatever fields
			// were already put.
			e.printStackTrace();
		}
		// The same chain id, token and client id go into both the request body and the URL.
		String chainId = ApiHelper.genChainId();
		String clientID = Account.getInstance().getClientID();
		String token = Account.getInstance().getToken();
		JSONObject jobj = JsonObjectGenerator.getTerminalSearchJSONObject(
				mContext, clientID, token, chainId, requestData);

		String url = URLGenerator.getTerminalSearchURL(chainId, token, clientID);
		RequestManager.httpRequest(jobj, url,
				mTerminalSearchCallback);
	}

	IUrlRequestCallBack mTerminalSearchCallback = new IUrlRequestCallBack() {

		/**
		 * 服务器方返回值
		 */
		@Override
		public void urlRequestEnd(JSONObject response) {
			LogUtil.d(TAG, "change code return: " + response.toString());
			Gson gson = new Gson();
			TerminalSearchResponse sobj = gson.fromJson(response.toString(),
					TerminalSearchResponse.class);
			// A non-success result, and a success with an empty or missing list, both show the
			// no-result layout. A network error changes neither layout.
			if (!sobj.result.equals("us.supply.success.0")) {
				mNoResultLayout.setVisibility(View.VISIBLE);
				mResultLayout.setVisibility(View.GONE);
			} else if (sobj.response_data.list != null
					&& sobj.response_data.list.length > 0) {
				mTerminals = sobj.response_data.list;
				mUbietyDistrict = new District();
				if (sobj.response_data.postman_total != null) {
					// postman_total is converted with Integer.valueOf and left at the District
					// default when absent.
					mUbietyDistrict.postman_total=Integer.valueOf(sobj.response_data.postman_total);
				}
				// mTerminals and the reply list are the same array, so sorting here also sets the
				// order that addAll adds.
				Arrays.sort(mTerminals, mComparator);
				mAdapter.clear();
				mAdapter.addAll(sobj.response_data.list);
				mAdapter.setDistrictID(mDistrictID);
				mAdapter.setDistrictManagerUID(mDistrictManagerUID);
				mAdapter.setDistrictName(mDistrictName);
				mAdapter.setDistrict(mUbietyDistrict);
				mAdapter.setAlphaVisible(false);
				mNoResultLayout.setVisibility(View.GONE);
				mResultLayout.setVisibility(View.VISIBLE);
			} else {
				mNoResultLayout.setVisibility(View.VISIBLE);
				mResultLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * 异常错误返回
		 */
		@Override
		public void urlRequestException(VolleyError result) {
			LogUtil.d(TAG, "change code exception return: " + result.toString());
		}
	};

	private Comparator mComparator = new Comparator() {
		@Override
		public int compare(Object lhs, Object rhs) {
			TerminalOld left = (TerminalOld) lhs;
			TerminalOld right = (TerminalOld) rhs;
			int result = left.terminal_name_sortkey
					.compareTo(right.terminal_name_sortkey);
			if ((left.terminal_name_sortkey.charAt(0) == '#')
					&& (right.terminal_name_sortkey.charAt(0) != '#')) {
				result = 1;
			} else if ((right.terminal_name_sortkey.charAt(0) == '#')
					&& (left.terminal_name_sortkey.charAt(0) != '#')) {
				result = -1;
			}
			return result;
		}
	};

	public void onEventMainThread(EventTerminalDeleted event) {
		// Reruns with the box's current text, which may differ from the text of the last search;
		// an empty box leaves the old list shown.
		if (!StringUtils.isEmpty(mSearchCondition.getText().toString())) {
			doSearch();
		}
	}


}
