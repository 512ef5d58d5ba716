/*
 * Keeps the signed-in user's session as a single shared object: credentials, server-issued
 * identifiers, profile fields and the raw login reply, mirrored into shared preferences so init
 * can restore them on the next start. login, findPassword, changePassword,
 * getFindPasswordVerifyCode and uploadJpushId each build a JSON body and URL, send it through
 * RequestManager, and handle the reply in a matching callback field. The login callback sends
 * LOGIN_SUCCESS or LOGIN_FAIL to the Handler given to login, while the password callbacks forward
 * to a listener the caller supplied. init must run before any request or setter, because they all
 * read mContext.
 */
package com.galsanex.xpj.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galsanex.xpj.activities.MainTabAty;
import com.galsanex.xpj.bean.LoginResponse;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.messagecenter.db.DaoUtil;
import com.galsanex.xpj.tools.JsonObjectGenerator;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.NotificationManagerUtil;
import com.galsanex.xpj.tools.PreferencesUtils;
import com.galsanex.xpj.tools.StringUtils;
import com.galsanex.xpj.tools.URLGenerator;
import com.galsanex.xpj.tools.volley.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account {

	private static final String TAG = "Account";

	/**
	 * Message codes in the "what" field of messages posted to the login Handler; a LOGIN_FAIL
	 * message carries a hint String in obj and a HintType value in arg1.
	 */
	public class MessageType {

		public static final int LOGIN_SUCCESS = 10;
		public static final int LOGIN_FAIL = 11;
		public static final int SHOW_LOGIN_DIALOG = 12;
	}

	public class HintType {

		public static final int HINT_LOGIN_HELP = 0;
		public static final int HINT_LOGIN_ERROR = 1;
	}

	/**
	 * Created lazily by getInstance; every caller shares this one object and its state.
	 */
	private static Account instance = null;
	private Context mContext = null;
	/**
	 * Replaced on every login call, so the reply to an earlier request is posted to whichever
	 * Handler was passed most recently.
	 */
	private Handler mLoginHandler = null;
	private String mAccount = "";
	private String mPassword = "";
	/**
	 * Holds the password requested by findPassword or changePassword until its reply arrives;
	 * mPassword takes this value only on success.
	 */
	private String mNewPassword = "";
	private String mUID = "";
	private String mUserType = "";
	private String mClientID = "";
	private String mToken = "";
	private String mUserRole = "";
	private boolean mOnline = false;
	private String mUserName = "";
	private String mCompany = "";
	private String mUpper = "";
	private String mDistrict = "";
	private String mDistrictName = "";
	private String mIsEnterpriseLinked = "";
	private String mJPushID = "";
	private String mEnterpriseId = "";
	private String mEnterpriseType = "";
	/**
	 * Gson copy of the last successful login reply, kept alongside the fields parsed from the same
	 * JSON; setName and setPhone write it back to preferences.
	 */
	private LoginResponse mLoginResponse = null;

	private Account() {

	}

	/**
	 * Double-checked locking: the lock is taken only while no instance exists, and the second null
	 * check stops two threads that both passed the first check from creating two objects.
	 */
	public static Account getInstance() {
		if (instance == null) {
			synchronized (Account.class) {
				if (instance == null) {
					instance = new Account();
				}
			}
		}
		return instance;
	}

	/**
	 * Restores the previous session from preferences without network access, so isOnline and the
	 * getters answer before any login runs.
	 */
	public void init(Context context) {
		mContext = context;
		mAccount = PreferencesUtils.getString(mContext, "account",
				null);
		mPassword = PreferencesUtils.getString(mContext,
				"password", null);
		mJPushID = PreferencesUtils.getString(mContext, "jpush_id",
				null);
		mOnline = PreferencesUtils.getBoolean(mContext,
				"user_online", false);
		// The saved reply is stored per account, under "login_response_data" followed by the
		// account, so account "abc" reads key "login_response_dataabc".
		if (mAccount != null) {
			String login_response_data = PreferencesUtils.getString(mContext,
					"login_response_data" + mAccount);
			if (login_response_data != null) {
				try {
					// If the saved text is not valid JSON, the exception is swallowed and the
					// parsed fields keep their previous values.
					parseLoginResponse(new JSONObject(login_response_data));
				} catch (JSONException e) {
				}

				mLoginResponse = new Gson().fromJson(login_response_data,
						LoginResponse.class);
				LogUtil.d(TAG, "login_response_data loaded");
			}
		}
	}

	/**
	 * 登录
	 * */
	public void login(String account, String password, Handler h) {
		// The Handler is stored before the checks, so a call that returns early still replaces it.
		mLoginHandler = h;

		// Any missing context, handler, account or password ends the call silently, with nothing
		// sent and no message posted.
		if (mContext == null) {
			return;
		}

		if (mLoginHandler == null) {
			return;
		}

		if (account == null) {
			return;
		}

		if (password == null) {
			return;
		}

		mAccount = account;
		mPassword = password;

		// The same generated id goes into both the body and the URL, pairing the request with its
		// reply.
		String timeStamp = ApiHelper.genChainId();
		// placeholder push id used when none has been registered yet
		String jpushID = "00000000001";
		LogUtil.d(TAG, "mJPushID: " + mJPushID);
		if (!StringUtils.isEmpty(mJPushID)) {
			jpushID = mJPushID;
		}

		JSONObject jobj = JsonObjectGenerator.getLoginJSONObject(mContext,
				account, password, timeStamp, jpushID);

		String url = URLGenerator.getLoginURL(timeStamp);

		RequestManager.httpRequest(jobj, url, mLoginCallback);
	}

	/**
	 * Resends the credentials restored by init or kept by the last login; when init found no saved
	 * account, mAccount is null and login returns without a request.
	 */
	public void autoLogin(Handler h) {
		login(mAccount, mPassword, h);
	}

	/**
	 * Handles the login reply; only the success result stores anything, and every outcome posts
	 * exactly one message if a Handler is set.
	 */
	IUrlRequestCallBack mLoginCallback = new IUrlRequestCallBack() {

		@Override
		public void urlRequestException(VolleyError error) {
			// A transport failure always posts LOGIN_FAIL with the network hint, whatever the
			// error.
			if (error != null)
				LogUtil.d(TAG, error.toString());
			if (mLoginHandler != null) {
				Message msg = mLoginHandler
						.obtainMessage(MessageType.LOGIN_FAIL);
				msg.obj = "请检查网络连接状态，再尝试登录！";
				msg.arg1 = HintType.HINT_LOGIN_ERROR;
				mLoginHandler.sendMessage(msg);
			}
		}

		@Override
		public void urlRequestEnd(JSONObject response) {

			LogUtil.d(TAG, "response: " + response.optString("result"));

			String result = response.optString("result");

			// On success the account and password are saved, the session is marked online, and the
			// raw reply is stored both as JSON text and as a Gson object before the fields are
			// parsed and LOGIN_SUCCESS is posted.
			if (result.equals("us.supply.success.0")) {
				// The account and password are kept only once the server has taken them.
				PreferencesUtils.putString(mContext, "account", mAccount);
				PreferencesUtils
						.putString(mContext, "password", mPassword);
				mOnline = true;
				PreferencesUtils.putBoolean(mContext,
						"user_online", mOnline);

				mLoginResponse = new Gson().fromJson(response.toString(),
						LoginResponse.class);
				PreferencesUtils.putString(mContext,
						"login_response_data" + mAccount,
						response.toString());

				parseLoginResponse(response);

				if (mLoginHandler != null) {
					mLoginHandler.sendEmptyMessage(MessageType.LOGIN_SUCCESS);
				}
			} else if (result.equals("us.supply.login.error.4003")) {
				if (mLoginHandler != null) {
					Message msg = mLoginHandler
							.obtainMessage(MessageType.LOGIN_FAIL);
					msg.obj = "App暂不支持分销商角色登录";
					msg.arg1 = HintType.HINT_LOGIN_ERROR;
					mLoginHandler.sendMessage(msg);
				}
			} else {
				if (mLoginHandler != null) {
					Message msg = mLoginHandler
							.obtainMessage(MessageType.LOGIN_FAIL);
					msg.obj = "请输入正确的手机号或密码";
					msg.arg1 = HintType.HINT_LOGIN_ERROR;
					mLoginHandler.sendMessage(msg);
				}
			}

		}

	};

	/**
	 * 找回密码
	 * */
	IUrlRequestCallBack mFindPasswordCallback = new IUrlRequestCallBack() {

		// Logs the failure and passes it on unchanged to the listener registered by findPassword.
		@Override
		public void urlRequestException(VolleyError result) {

			if (result != null) {
				LogUtil.d(TAG, "find password exception return: "
						+ result.toString());
			}

			if (mFindPasswordActivityCallBack != null) {
				mFindPasswordActivityCallBack.urlRequestException(result);
			}
		}

		@Override
		public void urlRequestEnd(JSONObject response) {

			try {
				LogUtil.d(TAG, "find password return: "
						+ response.toString(4));
			} catch (JSONException e) {
			}

			// The stored password is updated before the listener is called, so the listener
			// already sees the new value from getPassword.
			if (response.optString("result").equals("us.supply.success.0")) {
				mPassword = mNewPassword;
				PreferencesUtils.putString(mContext, "password",
						mPassword);
			}

			if (mFindPasswordActivityCallBack != null) {
				mFindPasswordActivityCallBack.urlRequestEnd(response);
			}
		}

	};

	/**
	 * Resets the password of the given phone with a verification code; returns without a request
	 * when any argument is null.
	 */
	public void findPassword(String phone, String newPassword,
			String verifyCode, IUrlRequestCallBack activityCallback) {
		mNewPassword = newPassword;

		if (phone == null) {
			return;
		}

		if (newPassword == null) {
			return;
		}

		if (verifyCode == null) {
			return;
		}

		// A null listener keeps the one registered by an earlier call instead of clearing it.
		if (activityCallback != null) {
			mFindPasswordActivityCallBack = activityCallback;
		}

		String oid = ApiHelper.genChainId();
		// The current uid is sent as is; it is empty when no login or restore has filled it.
		String uid = mUID;
		JSONObject jobj = JsonObjectGenerator.getFindPasswordJSONObject(
				mContext, phone, uid, newPassword, verifyCode, oid);

		String url = URLGenerator.getFindPasswordURL(oid);

		RequestManager.httpRequest(jobj, url, mFindPasswordCallback);
	}

	private IUrlRequestCallBack mFindPasswordActivityCallBack;

	/**
	 * 找回密码的时候获取验证码
	 * */
	IUrlRequestCallBack mFindPasswordVerifyCodeCallback = new IUrlRequestCallBack() {

		// Only logs the outcome; the caller of getFindPasswordVerifyCode receives no result.
		@Override
		public void urlRequestException(VolleyError result) {

			if (result != null) {
				LogUtil.d(TAG, "verify code exception return: "
						+ result.toString());
			}
		}

		@Override
		public void urlRequestEnd(JSONObject response) {

			try {
				LogUtil.d(TAG, "verify code return: "
						+ response.toString(4));
			} catch (JSONException e) {
			}

		}

	};

	/**
	 * Asks the server to send a verification code to the phone; does nothing for a null phone.
	 */
	public void getFindPasswordVerifyCode(String phone) {

		if (phone == null) {
			return;
		}

		String oid = ApiHelper.genChainId();
		JSONObject jobj = JsonObjectGenerator.getVerifyCodeJSONObject(mContext,
				phone, oid);

		String url = URLGenerator.getVerifyCodeURL(oid);

		RequestManager.httpRequest(jobj, url, mFindPasswordVerifyCodeCallback);
	}

	public String getAccount() {
		return mAccount;
	}

	public String getPassword() {
		return mPassword;
	}

	public String getUID() {
		return mUID;
	}

	public String getClientID() {
		return mClientID;
	}

	public String getToken() {
		return mToken;
	}

	public String getUserRole() {
		return mUserRole;
	}

	/**
	 * 修改密码
	 * */
	public void changePassword(String oldPassword, String newPassword,
			IUrlRequestCallBack activityCallback) {
		// Unlike findPassword, empty strings are refused here as well as null.
		mNewPassword = newPassword;

		if (oldPassword == null || oldPassword.equals("")) {
			return;
		}

		if (newPassword == null || newPassword.equals("")) {
			return;
		}

		if (activityCallback != null) {
			mChangePasswordActivityCallBack = activityCallback;
		}

		String oid = ApiHelper.genChainId();
		String uid = mUID;
		String clientID = mClientID;
		String token = mToken;
		JSONObject jobj = JsonObjectGenerator.getChangePasswordJSONObject(
				mContext, uid, oldPassword, newPassword, clientID, token, oid);
		// The token and client id from the last login go into both the URL and the body, so this
		// call needs a parsed session.
		String url = URLGenerator.getChangePasswordURL(oid, token, clientID);

		RequestManager.httpRequest(jobj, url,
				mChangePasswordCallback);
	}

	private IUrlRequestCallBack mChangePasswordActivityCallBack;

	IUrlRequestCallBack mChangePasswordCallback = new IUrlRequestCallBack() {

		@Override
		public void urlRequestException(VolleyError result) {

			if (result != null) {
				LogUtil.d(TAG, "change code exception return: "
						+ result.toString());
			}

			if (mChangePasswordActivityCallBack != null) {
				mChangePasswordActivityCallBack.urlRequestException(result);
			}
		}

		@Override
		public void urlRequestEnd(JSONObject response) {

			try {
				LogUtil.d(TAG, "change code return: "
						+ response.toString(4));
			} catch (JSONException e) {
			}

			// Same rule as the reset reply: the saved password changes only on the success result,
			// and the listener is told afterwards in every case.
			if (response.optString("result").equals("us.supply.success.0")) {
				mPassword = mNewPassword;
				PreferencesUtils.putString(mContext, "password",
						mPassword);
			}

			if (mChangePasswordActivityCallBack != null) {
				mChangePasswordActivityCallBack.urlRequestEnd(response);
			}

		}

	};

	public boolean isOnline() {
		return mOnline;
	}

	/**
	 * Ends the session locally: clears the service notification, closes the message database and
	 * marks the message list for resync. Account, password and the saved reply stay stored, so
	 * autoLogin can use them later.
	 */
	public void logout() {
		NotificationManagerUtil.getNotificationManager().cancel(XPJService.NOTIFICATION_ID);
		mOnline = false;
		DaoUtil.closeDb();
		MainTabAty.needSynMessageList = true;
		PreferencesUtils.putBoolean(mContext, "user_online",
				mOnline);
	}

	public String getName() {
		return mUserName;
	}

	public void setUserRole(String n) {
		mUserRole = n;
	}

	/**
	 * Updates the name both in memory and inside the stored login reply, so the change survives
	 * the next init; it needs mLoginResponse with response_data already set.
	 */
	public void setName(String n) {
		mUserName = n;
		mLoginResponse.response_data.username = n;
		PreferencesUtils.putString(mContext, "login_response_data"
				+ mAccount, new Gson().toJson(mLoginResponse));
	}

	public String getCompany() {
		return mCompany;
	}

	public void setCompany(String c) {
		mCompany = c;
	}

	public String getUpper() {
		return mUpper;
	}

	public void setUpper(String u) {
		mUpper = u;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public void setDistrict(String d) {
		mDistrict = d;
	}

	public String getIsEnterpriseLinked() {
		return mIsEnterpriseLinked;
	}

	public String getJPushID() {
		return mJPushID;
	}

	/**
	 * Null-safe comparison: the id is saved and uploaded only when it differs, so repeating the
	 * same id, or null while the stored id is null, does nothing.
	 */
	public void setJPushID(String id) {
		if (mJPushID == null ? id != null : !mJPushID.equals(id)) {
			PreferencesUtils.putString(mContext, "jpush_id", id);
			mJPushID = id;
			uploadJpushId();
		}
	}

	public LoginResponse getLoginResponse() {
		return mLoginResponse;
	}

	public String getEnterpriseId() {
		return mEnterpriseId;
	}

	public String getEnterpriseType() {
		return mEnterpriseType;
	}

	public String getDistrictName() {
		return mDistrictName;
	}

	public void setDistrictName(String dn) {
		mDistrictName = dn;
	}

	public String getUserType() {
		return mUserType;
	}

	public void setUserType(String ut) {
		mUserType = ut;
	}

	/**
	 * Fills the session fields from response_data; toZero runs first so a key absent from the
	 * reply reads as "" instead of a value from an earlier session.
	 */
	private void parseLoginResponse(JSONObject response) {
		JSONObject responData = null;
		toZero();
		try {
			responData = response.getJSONObject("response_data");
		} catch (JSONException e1) {
		}
		// Each key sits in its own try, so a missing or mistyped key leaves only that field empty
		// and the rest are still read.
		if (responData != null) {
			try {
				mUID = responData.getString("uid");
			} catch (JSONException e) {
			}
		}

		if (responData != null) {
			try {
				mUserType = responData.getString("user_type");
			} catch (JSONException e) {
			}
		}

		if (responData != null) {
			try {
				mClientID = responData.getString("client_id");
			} catch (JSONException e) {
			}
		}

		if (responData != null) {
			try {
				mToken = responData.getString("token");
			} catch (JSONException e) {
			}
		}

		if (responData != null) {
			try {
				mUserRole = responData.getString("user_role");
			} catch (JSONException e) {
			}
		}

		if (responData != null) {
			try {
				mUserName = responData.getString("username");
			} catch (JSONException e) {
			}
		}

		if (responData != null) {
			try {
				mCompany = responData.getString("company");
			} catch (JSONException e) {
			}
		}

		if (responData != null) {
			try {
				mUpper = responData.getString("upper");
			} catch (JSONException e) {
			}
		}

		// Only the first entry of districts is kept; an empty array leaves the field at "".
		if (responData != null) {
			try {
				JSONArray districts = responData.getJSONArray("districts");
				if (districts != null && districts.length() > 0) {
					mDistrict = districts.getString(0);
				}
			} catch (JSONException e) {
			}
		}

		if (responData != null) {
			try {
				// Likewise only district_name from the first object of district_list is used.
				JSONArray districts = responData.getJSONArray("district_list");
				if (districts != null && districts.length() > 0) {
					JSONObject obj = districts.getJSONObject(0);
					mDistrictName = obj.getString("district_name");
				}
			} catch (JSONException e) {
			}
		}

		if (responData != null) {
			try {
				mIsEnterpriseLinked = responData
						.getString("is_enterprise_linked");
			} catch (JSONException e) {
			}
		}

		// The enterprise fields come from a nested object; when enterprise_info is absent both
		// stay "".
		JSONObject enterpriseInfo = null;
		if (responData != null) {
			try {
				enterpriseInfo = responData.getJSONObject("enterprise_info");
			} catch (JSONException e) {
			}
		}

		if (enterpriseInfo != null) {
			try {
				mEnterpriseId = enterpriseInfo.getString("enterprise_id");
			} catch (JSONException e) {
			}
		}

		if (enterpriseInfo != null) {
			try {
				mEnterpriseType = enterpriseInfo.getString("enterprise_type");
			} catch (JSONException e) {
			}
		}

	}

	/**
	 * Clears every server-derived field; account, password, push id, online flag and the stored
	 * reply are left untouched.
	 */
	public void toZero() {
		mUID = "";
		mUserType = "";
		mClientID = "";
		mToken = "";
		mUserRole = "";
		mUserName = "";
		mCompany = "";
		mUpper = "";
		mDistrict = "";
		mDistrictName = "";
		mIsEnterpriseLinked = "";
		mEnterpriseId = "";
		mEnterpriseType = "";
	}

	/**
	 * Builds a session from a registration reply instead of a login reply. The phone and password
	 * are saved even when the result is not success, and mLoginResponse then has no response_data.
	 */
	public void register(String phone, String password, JSONObject res) {
		toZero();
		mAccount = phone;
		mPassword = password;

		PreferencesUtils.putString(mContext, "account", mAccount);
		PreferencesUtils
				.putString(mContext, "password", mPassword);

		mLoginResponse = new LoginResponse();
		try {
			if (res.getString("result").equals("us.supply.success.0")) {
				LoginResponse.ResponseData response_data = new LoginResponse.ResponseData();
				mLoginResponse.response_data = response_data;
				// Only the keys present are copied, each into both the field and response_data, so
				// the saved reply can be read back by init.
				if (res.has("response_data")) {
					JSONObject jobj = res.getJSONObject("response_data");
					if (jobj.has("client_id")) {
						mClientID = jobj.getString("client_id");
						response_data.client_id = mClientID;
					}
					if (jobj.has("token")) {
						mToken = jobj.getString("token");
						response_data.token = mToken;
					}
					if (jobj.has("user_type")) {
						mUserType = jobj.getString("user_type");
						response_data.user_type = mUserType;
					}
					if (jobj.has("user_role")) {
						mUserRole = jobj.getString("user_role");
						response_data.user_role = mUserRole;
					}
					if (jobj.has("username")) {
						mUserName = jobj.getString("username");
						response_data.username = mUserName;
					}
					if (jobj.has("uid")) {
						mUID = jobj.getString("uid");
						response_data.uid = mUID;
					}
				}
				// Only a success result marks the session online and stores the rebuilt reply
				// under the new account's key.
				mOnline = true;
				PreferencesUtils.putBoolean(mContext,
						"user_online", mOnline);
				PreferencesUtils.putString(mContext,
						"login_response_data" + mAccount,
						new Gson().toJson(mLoginResponse));
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Sends the push id with a body and URL built without arguments here; the reply is only
	 * logged.
	 */
	public void uploadJpushId() {
		LogUtil.d(TAG, "uploadJpushId");
		JSONObject jobj = JsonObjectGenerator.getUploadJpushIDJSONObject();

		String url = URLGenerator.getUploadJpushIDURL();

		RequestManager.httpRequest(jobj, url, mUploadJpushIdCallback);
	}

	IUrlRequestCallBack mUploadJpushIdCallback = new IUrlRequestCallBack() {

		@Override
		public void urlRequestEnd(JSONObject response) {

			LogUtil.d(TAG, "response: " + response.toString());

			String result = response.optString("result");

			if (result.equals("us.supply.success.0")) {

			}
		}

		@Override
		public void urlRequestException(VolleyError error) {
			if (error != null)
				LogUtil.d(TAG, error.toString());
		}

	};

	/**
	 * Writes the current reply under the key for the new number; the entry under the old number's
	 * key is left in preferences.
	 */
	public void setPhone(String number) {
		mAccount = number;
		PreferencesUtils.putString(mContext, "account", mAccount);
		PreferencesUtils.putString(mContext, "login_response_data"
				+ mAccount, new Gson().toJson(mLoginResponse));
	}

}
