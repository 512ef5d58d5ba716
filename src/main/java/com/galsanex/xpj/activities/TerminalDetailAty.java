/*
 * Shows one terminal's details and runs its verification, sign-in and location flows. On each
 * resume outside verify mode, getTerminalDetailInfo loads the details, and the
 * GetDetailResultCallBack set in onCreate stores them in mTerminalDetailResponse and sets the
 * verified, removal and visit state. Phone verification goes: valid mobile,
 * beginTerminalVerifyMode, search by mobile, optional pick or replace from a list, SMS code
 * request, a 60-second Handler countdown, then code submission. Each failure path calls
 * endTerminalVerifyMode. The visit button compares the current location with the stored one and
 * either signs in or opens a dialog, and dialogUitl keeps at most one dialog open.
 */
package com.galsanex.xpj.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.galsanex.xpj.R;
import com.galsanex.xpj.adapter.TerminalVerifiedSearchAdapter;
import com.galsanex.xpj.base.BaseTerminalActivity;
import com.galsanex.xpj.base.DistrictIdChanged;
import com.galsanex.xpj.base.EventTerminalDeleted;
import com.galsanex.xpj.bean.Position;
import com.galsanex.xpj.bean.Terminal;
import com.galsanex.xpj.bean.TerminalDetailResponse;
import com.galsanex.xpj.bean.TerminalDetails;
import com.galsanex.xpj.bean.TerminalSearchByMobileResponse;
import com.galsanex.xpj.bean.VisitInfo;
import com.galsanex.xpj.been.request.RequestData;
import com.galsanex.xpj.been.respone.ResponeBaseData;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.serviceBean.VisiteBean;
import com.galsanex.xpj.tools.DialogLoading;
import com.galsanex.xpj.tools.DialogUitl;
import com.galsanex.xpj.tools.JsonObjectGenerator;
import com.galsanex.xpj.tools.LocationUtil;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.NumberUtil;
import com.galsanex.xpj.tools.SoftKeboardUtil;
import com.galsanex.xpj.tools.ToastUtil;
import com.galsanex.xpj.tools.URLGenerator;
import com.galsanex.xpj.tools.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalDetailAty extends BaseTerminalActivity
{
	/**
	 * Tag passed to LogUtil for every debug line in this activity.
	 */
	private static final String			TAG							= "TerminalDetailAty";

  private Context mContext = null;		// the system context
  
  /**
   * Latest detail response, null until the first load arrives; the verify, sign-in, edit and
   * relocation paths all read it, and a successful verification patches it in place instead of
   * reloading.
   */
  private TerminalDetailResponse mTerminalDetailResponse = null;
  
  /**
   * True only when the loaded terminal_is_verified equals "yes" in any case, or after a successful
   * code check; it decides whether the edit button opens the editing screen or the add-terminal
   * screen.
   */
  private boolean mIsVerified = false;
  
  /**
   * Set in onDestroy so that later network and location callbacks skip showing dialogs on a dead
   * activity.
   */
  private boolean						mIsDestroyed				= false;
  
  /**
   * Both ids start from the intent extras; a detail load replaces mTerminalID, and a
   * DistrictIdChanged event replaces mDistrictID.
   */
  private String 						mDistrictID;
  private String						mTerminalID;
  
  
	/* verification stuff */
	private TextView mFooterVerifyCancel;			// the terminal verified number search cancel button
	private TextView mFooterVerifyContinue;		// the terminal verified number search continue button
	
	
  /**
   * Message code for each countdown tick; arg1 carries the seconds still left.
   */
  private static final int MESSAGE_REVERIFY_ENABLED	= 10;

  /**
   * The one dialog currently open, or null. Every show method opens a new one only when this is
   * null, and each dialog callback resets it to null before acting, so a following dialog can
   * open.
   */
  private DialogUitl	dialogUitl;

  /**
   * Holds the terminals found by mobile search; the search callback fills its district id, old
   * terminal id and replace callback before the user picks an item.
   */
  private TerminalVerifiedSearchAdapter mAdapter;
  /**
   * Watches the shopkeeper phone field so the verify button only becomes usable for a valid mobile
   * number.
   */
  TextWatcher mPhoneEditWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
      
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
      // Hides the code-entry group on any edit, because a code already sent belongs to the
      // previous number.
      if(mVerifyGroup.getVisibility() == View.VISIBLE)
        mVerifyGroup.setVisibility(View.GONE);
      // For example, a complete valid mobile enables the verify button, while a partly typed
      // number disables it again.
      if(NumberUtil.checkMobilephone(mPhoneEdit.getText().toString()))
      {
        mTvVerify.setEnabled(true);
      }
      else
      {
        mTvVerify.setEnabled(false);
      }
		}
	};
	
	/**
	 * Shows the invalid-number tip only once the field loses focus, so the tip does not flash
	 * while the user is typing.
	 */
	View.OnFocusChangeListener mPhoneEditFocusChange = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View arg0, boolean hasFocus) {
			if(!hasFocus) {
				validatePhoneAndShowTips();
			}
		}
	};
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    mContext = this;

    mIsDestroyed = false;
    
    // The edit button label set here can later be replaced by the removal status text in the
    // detail callback.
    mTvEdit.setText(R.string.aty_terminal_detail_edit_info);
    ArrayList<TerminalSearchByMobileResponse.ResultItem> items = new ArrayList<TerminalSearchByMobileResponse.ResultItem>();
    mAdapter = new TerminalVerifiedSearchAdapter(this,
                          items);
    ListView listView = (ListView)findViewById(R.id.lv_terminal_search_contain);
    // The footer carries the cancel and continue buttons shown under the search results list.
    View footer = LayoutInflater.from(TerminalDetailAty.this).inflate(R.layout.terminal_verified_search_footer, null);
    listView.addFooterView(footer);
    listView.setAdapter(mAdapter);
    mFooterVerifyCancel = (TextView)footer.findViewById(R.id.btn_cancle);
    mFooterVerifyCancel.setClickable(true);
    mFooterVerifyCancel.setOnClickListener(mFooterVerifyCancelClick);
    mFooterVerifyContinue = (TextView)footer.findViewById(R.id.btn_continue);
    mFooterVerifyContinue.setClickable(true);
    mFooterVerifyContinue.setOnClickListener(mFooterVerifyContinueClick);
    
    // Missing extras leave these ids null; getPostmanNumber then returns without doing anything
    // while mDistrictID is null.
    mDistrictID = getIntent().getStringExtra("district_id");
    mTerminalID = getIntent().getStringExtra("terminal_id");
    
    // Receives each loaded detail response and turns it into UI state; the removal check runs
    // after the verified check, so a removing or removed terminal hides the verification area even
    // when it is unverified.
    mCallBack = new GetDetailResultCallBack() {
			
			@Override
			public void getDetailResult(TerminalDetailResponse sobj) {
				mTerminalDetailResponse = sobj;
        Terminal t = null;
        if(sobj.response_data.terminal != null)
          t = sobj.response_data.terminal;
        if(t != null)
        {
          mTerminalID = t.terminal_id;
          // With the literal first, a null terminal_is_verified gives false instead of throwing.
          mIsVerified = "yes".equalsIgnoreCase(t.terminal_is_verified);
          if(mIsVerified)
          {
            mContain.setVisibility(View.GONE);
            mIvVerified.setImageResource(R.drawable.icon_terminal_shop_identy);
          }
          else
          {
            mContain.setVisibility(View.VISIBLE);
            mIvVerified.setImageResource(R.drawable.icon_terminal_shop_unidenty);
          }
          if(t.terminal_remove_status != null)
          {
            // "removing" and "removed" both disable editing and show their own label; any other
            // value leaves the edit button as it was.
            if(t.terminal_remove_status.equalsIgnoreCase("removing"))
            {
              mContain.setVisibility(View.GONE);
              mTvEdit.setText("删除申请审核中...");
              mTvEdit.setEnabled(false);
            }
            else if(t.terminal_remove_status.equalsIgnoreCase("removed"))
            {
              mContain.setVisibility(View.GONE);
              mTvEdit.setText("该终端已删除。");
              mTvEdit.setEnabled(false);
            }
          }

          if(mTerminalDetailResponse != null 
              && mTerminalDetailResponse.response_data != null )
          {
              String  visit  = mTerminalDetailResponse.response_data.is_visit;
              // is_visit equal to "yes" means the terminal was already signed in, so the visit
              // button is hidden.
              if(visit != null && visit.equals("yes"))
              {
                mBtnVisit.setVisibility(View.GONE);
              }
              else
              {
                mBtnVisit.setVisibility(View.VISIBLE);
              }
          }
        }

			}
		};
		
		mPhoneEdit.setOnFocusChangeListener(mPhoneEditFocusChange);
		mPhoneEdit.addTextChangedListener(mPhoneEditWatcher);
  }

  
	/**
	 * Shows or hides the tip under the phone field according to whether the current text passes
	 * the mobile number check.
	 */
	private void validatePhoneAndShowTips()
	{
		String str = mPhoneEdit.getText().toString();
    if(!NumberUtil.checkMobilephone(str))
    {
      mPhoneNumberEditTips.setVisibility(View.VISIBLE);
    }
    else
    {
      mPhoneNumberEditTips.setVisibility(View.GONE);
    }
	}

  @Override
  protected void onResume()
  {
    super.onResume();
    
    // Skips the reload while a verification is in progress so that the search list and code entry
    // are not reset. The main group stays invisible until fresh details arrive, which also
    // refreshes the screen after returning from the edit pages.
    if(!isTerminalVerifyMode())
    {
          mMainInfoGroup.setVisibility(View.INVISIBLE);
          getTerminalDetailInfo(mDistrictID, mTerminalID);
    }
    
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    mIsDestroyed = true;
  }
  
  
  /** Queries the number of postmen in the district and opens the order page if there is at least one. */

  private void getPostmanNumber() {
	  // Both the district id and the enterprise id are needed for the query; without them the
	  // order button does nothing.
	  if(mDistrictID==null)return;
	  if(Account.getInstance().getEnterpriseId()==null)return;
	  VisitInfo info = new VisitInfo();
	  info.manufacturer_id = Account.getInstance().getEnterpriseId();
	  info.district_id = this.mDistrictID;
	  String  url = ApiHelper.URL_DISTRICT_POSTMAN_QUERY_NUMBER+ ApiHelper.getAppend();
	  RequestManager.httpRequest(ApiHelper.parseJson(info), url, new IUrlRequestCallBack() {
		@Override
		public void urlRequestException(VolleyError result) {}
		
		@Override
		public void urlRequestEnd(JSONObject result) {
			Gson gson = new Gson();
			  try {
				String resultCode = result.getString("result");
				// Any result code other than success ends here silently, as do parse errors and
				// network failures.
				if(resultCode==null||!resultCode.equals("us.supply.success.0"))return;
				VisiteBean  bean = gson.fromJson(result.toString(), VisiteBean.class);
				if(bean.response_data==null)return;
				String postmanNumber = bean.response_data.postman_number;
				if(postmanNumber == null)return;
				
				// A non-numeric count throws and is swallowed by the catch below. For example, "0"
				// shows the no-postman dialog, while "2" logs the Order event and opens the web
				// page with ADD_ORDER for this district and terminal.
				int num = Integer.valueOf(bean.response_data.postman_number);
				  if(num<1){
					  if(!mIsDestroyed)
					  DialogUitl.showPostmanFail(TerminalDetailAty.this);
					  
				  }else{
					  HashMap<String,String>	map = new HashMap<String,String>();      
						map.put("Order", "Order2");
					  MobclickAgent.onEvent(mContext, "Order",map);
					  {
						  Intent intent = new Intent(mContext,CommonalityWebAty.class);
						  intent.putExtra("event_type", "ADD_ORDER");
						  intent.putExtra("district_id", TerminalDetailAty.this.mDistrictID);
						  intent.putExtra("terminal_id", TerminalDetailAty.this.mTerminalID);
						  startActivity(intent);
					  }
				  }
			} catch (Exception e) {}
			
		}
	});
  }
  
  /** {@inheritDoc} */

  @Override
  public void onClickProtected(View v)
  {
    super.onClickProtected(v);
    if(v.getId() == R.id.tv_right_edit)
    {
      // The edit button opens the editing screen for a verified terminal. For an unverified one it
      // opens the add-terminal screen, and detaching the focus listener first stops the phone tip
      // from being triggered as focus leaves the field.
      TerminalDetails td = new TerminalDetails(mTerminalDetailResponse);
      if (mIsVerified) {
        Intent it = new Intent(mContext, EditingTerminalInformationAty.class);
        it.putExtra("data", td);
        it.putExtra("terminal_id", mTerminalID);
        it.putExtra("district_id", mDistrictID);
        mContext.startActivity(it);
      }
      else
      {
        mPhoneEdit.setOnFocusChangeListener(null);
        Intent it = new Intent(mContext, AddTerminalAty.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("data", td);
        mContext.startActivity(it);
      }
    }
    else if(v.getId() == R.id.tv_action_terminal_share_verify)
    {
  		String mobile = mPhoneEdit.getText().toString();
  		// Refreshes the tip even when the number is invalid, so a click with a bad number only
  		// shows the tip.
  		validatePhoneAndShowTips();
      
      if(NumberUtil.checkMobilephone(mobile))
      {
        // Verify mode starts before the search request, so each failing callback ends it again.
        this.beginTerminalVerifyMode();
        String manufacturerID = Account.getInstance().getEnterpriseId();
        String chainId = ApiHelper.genChainId();
        String clientID = Account.getInstance().getClientID();
        String token = Account.getInstance().getToken();
        JSONObject jobj = JsonObjectGenerator.
                          getTerminalSearchByMobileJSONObject(mContext, clientID,
                                              token, chainId,
                                              manufacturerID, mobile);
        String url = URLGenerator.getTerminalSearchByMobileURL(chainId, token,
                                                              clientID);
        RequestManager.httpRequest(jobj, url, mTerminalSearchByMobileCallback);
      }  	
    }
    else if(v.getId() == R.id.tv_action_terminal_share_verify_ok)
    {
      // Submits the SMS code the user typed for the terminal that is currently loaded.
      verify();
    }
    else if(v.getId() == R.id.btn_comfirm_order)
    {
    	// Order confirmation first checks that the district has a postman; the order page opens
    	// only from that callback.
    	getPostmanNumber();
    }else if(v.getId() == R.id.btn_comfirm_visit){
    		
      if(mTerminalDetailResponse !=null && mTerminalDetailResponse.response_data !=null){
    	 
        Terminal terminal = mTerminalDetailResponse.response_data.terminal;
        // The stored position is passed only when both coordinates are present; null tells
        // getPosition there is no position to compare against. Nothing happens before the details
        // have loaded.
        if(terminal !=null && terminal.terminal_position != null && terminal.terminal_position.latitude != null && terminal.terminal_position.longitude != null){
	    	 getPosition(new LatLng(Double.valueOf(terminal.terminal_position.latitude), Double.valueOf(terminal.terminal_position.longitude)));

        }else{
        	getPosition(null);
        }
      }
    	
    }
  }
  
	/**
	 * Rejects codes shorter than four characters locally; for example, "123" shows the error toast
	 * and sends nothing. The request also needs the loaded terminal, because it sends that
	 * terminal's id with the typed mobile and code.
	 */
	private void verify() {
    String verifyCode = mEtVerifyNumber.getText().toString();
    if(verifyCode.length()<4)
    {
      ToastUtil.getInstance().showErrorTipToast("验证码错误");
      return;
    }
    Account.getInstance().getEnterpriseId();
    String chainId = ApiHelper.genChainId();
    String clientID = Account.getInstance().getClientID();
    String token = Account.getInstance().getToken();

		JSONObject jobj;
    if(mTerminalDetailResponse == null)
    {
      return;
    }
    if(mTerminalDetailResponse.response_data == null)
    {
      return;
    }
    Terminal t = mTerminalDetailResponse.response_data.terminal;
    if(t == null)
    {
    	return;
    }
    JSONObject requestData = new JSONObject();

    try
    {
      requestData.put("shopkeeper_mobile", mPhoneEdit.getText().toString());
      JSONObject terminalInfo = new JSONObject();
      terminalInfo.put("terminal_id", t.terminal_id);
      requestData.put("terminal_info", terminalInfo);
      requestData.put("verify_code", verifyCode);
    }
    catch(JSONException e)
    {
      e.printStackTrace();
    }
    
    jobj = JsonObjectGenerator.getVerifyTerminalJSONObject(mContext, clientID, token, chainId, requestData);
    String url = URLGenerator.getVerifyTerminalURL(chainId, token, clientID);
    RequestManager.httpRequest(jobj, url, mVerifyTerminalCallback);
	}
	
	/**
	 * Asks the server to send an SMS code to the typed mobile and sends the terminal's name and
	 * shopkeeper details along with it. The result arrives in mGetTerminalVerifyCodeCallback,
	 * which starts the countdown.
	 */
	private void getVerifyCode()
  {
		
    String manufacturerID = Account.getInstance().getEnterpriseId();
    String chainId = ApiHelper.genChainId();
    String clientID = Account.getInstance().getClientID();
    String token = Account.getInstance().getToken();

		JSONObject jobj;
    if(mTerminalDetailResponse == null)
    {
    	return;
    }
    if(mTerminalDetailResponse.response_data == null)
    {
    	return;
    }
    Terminal t = mTerminalDetailResponse.response_data.terminal;
    if(t != null)
    {
      JSONObject requestData = new JSONObject();

      try
      {
        requestData.put("manufacturer_id", manufacturerID);
      	requestData.put("shopkeeper_mobile", mPhoneEdit.getText().toString());
        JSONObject terminalInfo = new JSONObject();
        terminalInfo.put("terminal_id", t.terminal_id);
        terminalInfo.put("terminal_name", t.terminal_name);
        terminalInfo.put("shopkeeper_mobile", mPhoneEdit.getText().toString());
        terminalInfo.put("shopkeeper_phone", t.shopkeeper_phone);
        terminalInfo.put("shopkeeper_name", t.shopkeeper_name);
        requestData.put("terminal_info", terminalInfo);
      }
      catch(JSONException e)
      {
        e.printStackTrace();
      }
      
      jobj = JsonObjectGenerator
          .getGetTerminalVerifyCodeJSONObject(mContext, clientID, token, chainId, requestData);
      String url = URLGenerator.getGetTerminalVerifyCodeURL(chainId, token, clientID);
      RequestManager.httpRequest(jobj, url, mGetTerminalVerifyCodeCallback);
    }
    
    // This toast appears as soon as the request is queued, before the server has answered.
    ToastUtil.getInstance().showToast("认证短信已发送");
    
  }
  
	/**
	 * Continue hides the list of matching terminals and goes on to request a code for this
	 * terminal anyway.
	 */
	private View.OnClickListener mFooterVerifyContinueClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			LogUtil.d(TAG, "mFooterVerifyCancelClick");
			mSearchLayout.setVisibility(View.GONE);
      getVerifyCode();
		}
	};
  
  /**
   * Cancel hides the list and leaves verify mode without requesting a code.
   */
  private View.OnClickListener mFooterVerifyCancelClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      LogUtil.d(TAG, "mFooterVerifyCancelClick");
      mSearchLayout.setVisibility(View.GONE);
      endTerminalVerifyMode();
    }
  };
  
  /**
   * Handles the code-check reply; verify mode ends first whatever the outcome.
   */
  IUrlRequestCallBack mVerifyTerminalCallback = new IUrlRequestCallBack()
  {
    @Override
    public void urlRequestEnd(JSONObject response)
    {
      LogUtil.d(TAG, "change code return: " + response.toString());

      endTerminalVerifyMode();
      
      Gson gson = new Gson();
      ResponeBaseData sobj = gson.fromJson(response.toString(), ResponeBaseData.class);
      
      if(!sobj.result.equals("us.supply.success.0"))
      {
        //验证失败 
        ToastUtil.getInstance().showErrorTipToast("验证码错误");
      }
      else
      {
        //成功
        ToastUtil.getInstance().showCheckSuccessToast("认证成功");
        SoftKeboardUtil.hideSoftInputFrom(TerminalDetailAty.this);
        // On success the cached response is patched with the verified flag and the new mobile so
        // the edit screen gets current data without a reload.
        mIsVerified = true;
        if(mTerminalDetailResponse != null)
        {
          if(mTerminalDetailResponse.response_data != null &&
              mTerminalDetailResponse.response_data.terminal != null)
          {
            mTerminalDetailResponse.response_data.terminal.terminal_is_verified = "yes";
            mTerminalDetailResponse.response_data.terminal.shopkeeper_mobile = mPhoneEdit.getText().toString();
          }

          mTvPhone.setText(mPhoneEdit.getText().toString());
          if(mIsVerified)
          {
            mContain.setVisibility(View.GONE);
            mIvVerified.setImageResource(R.drawable.icon_terminal_shop_identy);
          }
          else
          {
            mContain.setVisibility(View.VISIBLE);
            mIvVerified.setImageResource(R.drawable.icon_terminal_shop_unidenty);
          }
        }
      }

    }
    
    @Override
    public void urlRequestException(VolleyError result)
    {
      LogUtil.d(TAG, "change code exception return: " + result.toString());
      endTerminalVerifyMode();
    }
  };

  /**
   * Handles the mobile search reply. An error toasts and ends verify mode, an empty list goes
   * straight to the SMS code request, and a non-empty list is shown so the user can pick a
   * terminal or continue.
   */
  IUrlRequestCallBack mTerminalSearchByMobileCallback = new IUrlRequestCallBack()
  {
    @Override
    public void urlRequestEnd(JSONObject response)
    {
      LogUtil.d(TAG, "change code return: " + response.toString());
      
      Gson gson = new Gson();
      TerminalSearchByMobileResponse sobj =
                gson.fromJson(response.toString(), TerminalSearchByMobileResponse.class);
      
      if(!sobj.result.equals("us.supply.success.0"))
      {
        ToastUtil.getInstance().showToast("终端列表查询发生错误！！");
        endTerminalVerifyMode();
      }
      else
      {
        TerminalSearchByMobileResponse.ResultItem[] items = sobj.response_data.list;
        if(items == null || items.length <= 0)
        {
          getVerifyCode();
        }
        else
        {
          mSearchLayout.setVisibility(View.VISIBLE);
          // Clears the list first so results from an earlier search never mix with the new ones.
          mAdapter.clear();
          mAdapter.addAll(items);
          if(mTerminalDetailResponse != null)
          {
            if(mTerminalDetailResponse.response_data != null &&
                  mTerminalDetailResponse.response_data.district_id != null)
            mAdapter.mDistrictID = mTerminalDetailResponse.response_data.district_id;
            
            if(mTerminalDetailResponse.response_data != null &&
                  mTerminalDetailResponse.response_data.terminal != null)
            mAdapter.mOldTerminalID = mTerminalDetailResponse.response_data.terminal.terminal_id;
            
            // The adapter reports a replacement through this callback, together with the ids set
            // just above.
            mAdapter.mTerminalReplaceCallback = mTerminalReplaceCallback;
          }
          
        }
      }

    }
    
    @Override
    public void urlRequestException(VolleyError result)
    {
      LogUtil.d(TAG, "change code exception return: " + result.toString());
      ToastUtil.getInstance().showToast("终端列表查询发生错误！！");
      endTerminalVerifyMode();
    }
  };
  
  /**
   * After the server accepts a replacement, it hides the list and loads the details of the
   * terminal picked in the adapter. The detail callback then moves mTerminalID to that terminal. A
   * failure only logs.
   */
  IUrlRequestCallBack mTerminalReplaceCallback = new IUrlRequestCallBack()
	{
		@Override
		public void urlRequestEnd(JSONObject response)
		{
			LogUtil.d(TAG, "change code return: " + response.toString());
			try
			{
				if(response.getString("result").equalsIgnoreCase("us.supply.success.0"))
				{
					mSearchLayout.setVisibility(View.GONE);
					getTerminalDetailInfo(mAdapter.mDistrictID, mAdapter.mNewTerminalID);
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void urlRequestException(VolleyError result)
		{
      
			LogUtil.d(TAG, "change code exception return: " + result.toString());
		}
  };
  
  /**
   * A successful code request shows the code-entry group and starts the countdown. For example,
   * the button reads "60秒" at once, and the first tick posted one second later carries arg1 60.
   * Any other result or a parse error ends verify mode.
   */
  IUrlRequestCallBack mGetTerminalVerifyCodeCallback = new IUrlRequestCallBack()
  {
    @Override
    public void urlRequestEnd(JSONObject response)
    {
      LogUtil.d(TAG, "change code return: " + response.toString());

      try
      {
        if(response.getString("result").equalsIgnoreCase("us.supply.success.0"))
        {
          mVerifyGroup.setVisibility(View.VISIBLE);
          int reverifyCount = 60;
          Message msg = mHandler.obtainMessage(MESSAGE_REVERIFY_ENABLED);
          msg.arg1 = reverifyCount;
          mHandler.sendMessageDelayed(msg, 1000);
          mTvVerify.setText(Integer.toString(reverifyCount)+"秒");
          mTvVerify.setEnabled(false);
        }
        else
        {
          ToastUtil.getInstance().showToast("终端验证请求发生错误！！");
          endTerminalVerifyMode();
        }
      }
      catch(JSONException e)
      {
        e.printStackTrace();
    	endTerminalVerifyMode();
      }
    }
    
    @Override
    public void urlRequestException(VolleyError result)
    {
      LogUtil.d(TAG, "change code exception return: " + result.toString());
      ToastUtil.getInstance().showToast("终端验证请求发生错误！！");
      endTerminalVerifyMode();
    }
  };
  /**
   * Counts down one second per message. A tick with arg1 n greater than 0 shows n-1 and reposts
   * n-1 after a second, so the label reads 0 at 60 seconds. The tick carrying 0 arrives at 61
   * seconds and ends verify mode, resets the label, and re-enables the button only for a valid
   * mobile.
   */
  private Handler		mHandler					= new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch(msg.what)
      {
        case MESSAGE_REVERIFY_ENABLED:
        {
        	int count = msg.arg1;
        	if(count > 0)
        	{
        		--count;
        		Message m = mHandler.obtainMessage(MESSAGE_REVERIFY_ENABLED);
        		m.arg1 = count;
	          mHandler.sendMessageDelayed(m, 1000);
	          mTvVerify.setText(Integer.toString(count)+"秒");
        	}
        	else
        	{
        		endTerminalVerifyMode();
        		if(NumberUtil.checkMobilephone(mPhoneEdit.getText().toString()))
            {
              mTvVerify.setEnabled(true);
            }
            else
            {
              mTvVerify.setEnabled(false);
            }
        		mTvVerify.setText("发起验证");
        	}
        	
          break;
        }
        default:
          break;
      }
    }
  };
  
  /**
   * Signs in at a terminal after checking the current location. A null terminalLatLng means the
   * terminal has no stored position, and the Umeng event is logged even when the activity is
   * already destroyed.
   */
  public void getPosition(LatLng terminalLatLng){
  
	  HashMap<String,String>	map = new HashMap<String,String>();      
		map.put("SignIn", "SignIn1");
	  MobclickAgent.onEvent(mContext, "SignIn",map);
	  
	  if(mIsDestroyed)return;
	  final DialogLoading loading  = new DialogLoading(TerminalDetailAty.this);
    loading.setText("定位匹配中");
	  loading.show();
      LocationUtil.getMyLocation(new LocationUtil.GetLocationCallback() {
    // Guards against the location callback firing more than once, which would otherwise send
    // duplicate sign-ins or open duplicate dialogs.
    private boolean mIsCalled = false;
		@Override
		public void onComplete(String address, String city, String tude) {
		  if(mIsCalled)return;
		  mIsCalled = true;
		  if(!mIsDestroyed && loading.isShowing())
			loading.dismiss();
			Position position = new Position();
			if (!TextUtils.isEmpty(address)) {
				position.description = address;
				
			}
			
			// tude holds the latitude, a comma, then the longitude; when it is empty only the
			// loading dialog is dismissed and nothing else happens.
			if (!TextUtils.isEmpty(tude)) {
				String[] coords	= tude.split(",");

				position.latitude = coords[0];
				position.longitude = coords[1];
				
        LatLng latLng = new LatLng(Double.valueOf(coords[0]), Double.valueOf(coords[1]));
        
        //如果定位距离实际超过300米,给出提示
        if(terminalLatLng != null && (Math.abs(DistanceUtil.getDistance(latLng, terminalLatLng)) > 300) )
        {
          if(!isFinishing())
          {
            showInviteFailDialog(position);
          }
        }else if(terminalLatLng == null){
        	if(isFinishing())return;
        	submitFirstPositionLocate(position);
        }
        else
        {
            //请求签到
            inviteRequest(position);
        }
			}
		}
	});
  }
  
  /**
   * With no stored position, asks the user to confirm the current address; confirming signs in
   * with that position, and any other choice drops it.
   */
  private void submitFirstPositionLocate(final Position position)
  {
	  if(dialogUitl==null && !mIsDestroyed)
	  {
		  dialogUitl = DialogUitl.showTerminalPositionLocation(this,position.description, new DialogUitl.Dialogcallback() {
			@Override
			public void dialogdo(String string) {
				dialogUitl = null; 
				if(string.equals("confirm"))
				{
					  inviteRequest(position);
				}
			}
		});
	  }
  }
  
  /**
   * Offers to reset the terminal's location, showing the new address next to the stored one, or
   * null when none is stored. Confirming sends the reset request; nothing opens before the details
   * have loaded.
   */
  private void submitPositionRelocate(final Position position)
  {
    String originAddress = null;
    if(dialogUitl == null) 
    {
      if((mTerminalDetailResponse != null) && (mTerminalDetailResponse.response_data != null))
      {
        Terminal terminal = mTerminalDetailResponse.response_data.terminal;
        if(terminal != null && terminal.terminal_position != null)
        {
          originAddress = terminal.terminal_position.description;
        }
        if(!mIsDestroyed)
        dialogUitl = DialogUitl.showTerminalPositionRelocation(this, position.description, originAddress,
                                                               new DialogUitl.Dialogcallback() {
          @Override
          public void dialogdo(String string) {
            dialogUitl = null;
            if(string.equals("confirm"))
            {
              submitPositionLocate(position);
            }
          }
        });
      }
    }
  }
  
  /**
   * Sends the location reset for review and leaves terminal_id unset when the loaded response has
   * no terminal.
   */
  private void submitPositionLocate(Position position)
  {
    if((mTerminalDetailResponse != null) && (mTerminalDetailResponse.response_data != null))
    {
      Terminal terminal = mTerminalDetailResponse.response_data.terminal;
      PositionLocateRequest request = new PositionLocateRequest();
      request.manufacturer_id = Account.getInstance().getEnterpriseId();
      request.district_id = mDistrictID;
      if(terminal != null)
      request.terminal_id = terminal.terminal_id;
      request.terminal_position = position;
      
      JSONObject jobj = ApiHelper.parseJson(request);
      String url = URLGenerator.getTerminalLocationURL();
      PositionLocateCallback callback = new PositionLocateCallback();
      callback.position = position;
      RequestManager.httpRequest(jobj, url, callback);
    }


  }
  
  /**
   * Sends the sign-in with the current position. Success with a response_data object marks the
   * cached response as visited, hides the visit button and reloads the details; errors and
   * failures stay silent.
   */
  public void inviteRequest(Position position)
  {
	  if(mTerminalDetailResponse!=null && mTerminalDetailResponse.response_data != null)
	  {
	     Terminal terminal = mTerminalDetailResponse.response_data.terminal;

	  InvitRequest request = new InvitRequest();
	  request.manufacturer_id = Account.getInstance().getEnterpriseId();
	  request.district_id = mDistrictID;
      if(terminal != null)
    	  request.terminal_id = terminal.terminal_id;
	  request.position = position;
	  
	  RequestManager.httpRequest(ApiHelper.parseJson(request), ApiHelper.URL_VISIT_TERMINAL + ApiHelper.getAppend(), new IUrlRequestCallBack() {
		
		@Override
		public void urlRequestException(VolleyError result) {
		}
		
		@Override
		public void urlRequestEnd(JSONObject result) {
		  if (result == null || !result.has("result"))
			return;
		  try
		  {
        if(result.getString("result").equals("us.supply.success.0"))
        {
          JSONObject response_data = result.optJSONObject("response_data");
          if (response_data != null && (mTerminalDetailResponse != null) &&
                                      (mTerminalDetailResponse.response_data != null))
          {
            mTerminalDetailResponse.response_data.is_visit = "yes";
            mBtnVisit.setVisibility(View.GONE);
            ToastUtil.getInstance().showCheckSuccessToast("签到成功");
            getTerminalDetailInfo(mDistrictID, mTerminalID);
          }
        }
		  }
		  catch(JSONException e)
		  {
			e.printStackTrace();
		  }
			
		}
	});
    }
  }
  
  /**
   * Shown when the location is more than 300 m away; choosing "cancel" in this dialog leads to the
   * relocation offer, and any other choice just closes it.
   */
  public void showInviteFailDialog(final Position position)
  {
    if(dialogUitl == null && !mIsDestroyed)
    {
      dialogUitl = DialogUitl.showInviteFail(this, new DialogUitl.Dialogcallback() {
        @Override
        public void dialogdo(String string) {
          dialogUitl = null;
          if(string.equals("cancel")){
            submitPositionRelocate(position);
          }
        }
      });
    }
  }
  
  /**
   * Later postman, sign-in and relocation requests use the new district id; the details already on
   * screen are not reloaded here.
   */
  public void onEventMainThread(DistrictIdChanged event)
  {
    mDistrictID = event.getmDistrictId();
  }

  /**
   * Closes this screen once a terminal-deleted event arrives.
   */
  public void onEventMainThread(EventTerminalDeleted event)
  {
    finish();
  }

  /**
   * Payload for the location reset request, converted to JSON by ApiHelper.parseJson.
   */
  class PositionLocateRequest extends RequestData
  {
    public String			manufacturer_id;
    public String			district_id;
    public String			terminal_id;
    public Position			terminal_position;
  }
  
  /**
   * On success it changes the visit button to the under-review label and disables it, so the user
   * cannot sign in again until the screen is rebuilt.
   */
  private class PositionLocateCallback implements IUrlRequestCallBack
  {
    public Position position; 
    
    @Override
    public void urlRequestEnd(JSONObject response)
    {
      LogUtil.d(TAG, "change code return: " + response.toString());
      
      try
      {
        if(response.getString("result").equals("us.supply.success.0"))
        {
          LogUtil.d(TAG, "operation ok!!");
          mBtnVisit.setText("定位重置审核中...");
          mBtnVisit.setEnabled(false);
        }
      }
      catch(JSONException e)
      {
        e.printStackTrace();
      }
    }
    
    @Override
    public void urlRequestException(VolleyError result)
    {
      LogUtil.d(TAG, "change code exception return: " + result.toString());
    }
  }

  /**
   * Payload for the sign-in request; position carries the location just found.
   */
  class InvitRequest extends RequestData
  {
    public String			manufacturer_id;
    public String			district_id;
    public String			terminal_id;
    public Position			position;
  }
}
