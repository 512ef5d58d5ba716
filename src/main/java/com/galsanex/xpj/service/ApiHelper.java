/*
 * Builds the backend endpoint URLs once at class load and packages each request with the session
 * data held by Account. The getAppend family builds query strings, and parseJson and webJson build
 * JSON bodies. requestCommon ties them together: it stamps a fresh chain id, builds the body,
 * optionally appends header parameters to the URL, sends the request through RequestManager and
 * hands the callback a parsed ResponeBaseData, or null. The Gson instance, the request holders and
 * the last built JSONObject are static fields shared by every call.
 */
package com.galsanex.xpj.service;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galsanex.xpj.XPjApplication;
import com.galsanex.xpj.been.request.RequestData;
import com.galsanex.xpj.been.respone.ResponeBaseData;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.interfaces.VolleyResponeCallBack;
import com.galsanex.xpj.serviceBean.RequestJsonObject;
import com.galsanex.xpj.serviceBean.WebEnterpriseInfo;
import com.galsanex.xpj.serviceBean.WebJson;
import com.galsanex.xpj.serviceBean.WebJsonData;
import com.galsanex.xpj.serviceBean.WebJsonObject;
import com.galsanex.xpj.tools.DateUtil;
import com.galsanex.xpj.tools.PhoneUtil;
import com.galsanex.xpj.tools.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ApiHelper {
	/**
	 * Sent as the version field by getAppendBeforeLogin, both getAppend overloads and the
	 * one-argument parseJson; the two-argument parseJson sends the installed package version
	 * instead.
	 */
	public static final String VERSION = "1.1.3.10004";
	public static final String CHANNEL = "10301";
	/**
	 * Read once while the class initializes: 0 selects URL_Debug, 1 selects URL_Test and anything
	 * else selects URL_Release, so changing it later moves no endpoint constant.
	 */
	private static int URL_TYPE = 0;
	private static final String URL_Release = "https://api.example/";

	private static String api_93 = "http://203.0.113.93:7081";
	private static String api_92 = "http://203.0.113.92:7081";
	
	/**
	 * Base host, which the xpj.api system property can override. Static fields initialize in text
	 * order, so web, URL_Debug and URL_Test must stay below it.
	 */
	private static String api = System.getProperty("xpj.api", "https://api.example");
	
	private static String web = api + "/supply_chain/weixin_web";
	/**
	 * The random parameter is today's date, evaluated once at class load, so it stays the same
	 * until the process restarts.
	 */
	public static final String URL_APP_ENTER = web+"/app_enter.html?random="+DateUtil.getTodayDate();
	private static final String URL_Debug = api + "/supply_chain/apis/";
	private static final String URL_Test = api + "/supply_chain/apis/";   //测试地址
	
	 /**
	  * With URL_TYPE 0 this resolves to api + "/supply_chain/apis/". Every endpoint below appends
	  * its path plus a trailing question mark, so query text can follow directly.
	  */
	 public static final String URL_FINAL = (URL_TYPE == 0 ? URL_Debug : (URL_TYPE == 1 ? URL_Test : URL_Release));
	
	/**用户接口*/
	/** 手机号码验证 */
	public static final String URL_VALIDATE_PHONE_NUMBER = ApiHelper.URL_FINAL+"login/is_registed?";
	/** 获取验证码 */
	public static final String URL_GET_VALIDATE_PHONE_NUMBER = ApiHelper.URL_FINAL+"login/get_verify_code?";
	/** 用户注册 */
	public static final String URL_MEMBER_REGISTER = ApiHelper.URL_FINAL+"login/register/employee?";
	/** 更改用户名 */
	public static final String URL_CHANGE_USERNAME = ApiHelper.URL_FINAL+"member/change_username?";
	/** 修改绑定手机号 */
	public static final String URL_CHANGE_BIND_MOBILE = ApiHelper.URL_FINAL+"member/change_bind_mobile?";
	/** 用户找回密码 */
	public static final String URL_FIND_PASSWORD = ApiHelper.URL_FINAL+"member/retrieve_password?";
	/** 用户修改密码 */
	public static final String URL_CHANGE_PASSWORD = ApiHelper.URL_FINAL+"member/change_password?";
	/** 没登录掉接口*/
	public static final String URL_LOGIN_RETRIEVE_PASSWORD = ApiHelper.URL_FINAL+"login/retrieve_password?";

	/**获取消息是否已处理*/
	public static final String URL_GET_MESSAGE_LIST_IS_DEAL = ApiHelper.URL_FINAL+"message/get_message_is_deal?";
	/**获取消息列表*/
	public static final String URL_GET_MESSAGE_LIST = ApiHelper.URL_FINAL+"message/get_message_list?";
	/**获取消息状态*/
	public static final String URL_GET_MESSAGE_STATUS = ApiHelper.URL_FINAL+"message/get_message_status?";
	/**查看消息详情*/
	public static final String URL_GET_MESSAGE_INFO = ApiHelper.URL_FINAL+"message/get_message_info?";

	

	/** 绑定新终端 */
	public static final String URL_MANUFACTURER_APP_ADD_TERMINAL = URL_FINAL + "manufacturer/app_add_terminal?";
	/** 查找终端类型 */
	public static final String URL_QUERY_TERMINAL_TYPE = URL_FINAL + "query/query_terminal_type?";
	/** 查找辖区 */
	public static final String URL_QUERY_BLONG_DISTRICT = URL_FINAL + "query/query_belong_district?";
	/**绑定新终端*/
	public static final String URL_APP_ADD_TERMINAL = URL_FINAL + "manufacturer/app_add_terminal?";
	/**修改新终端*/
	public static final String URL_UPDATE_UNVERIFY_TERMINAL = URL_FINAL + "manufacturer/update_unverified_terminal_ordinary?";
	/** 终端详情*/
	public static final String URL_QUER_TERMINAL_DETAILS = URL_FINAL + "query/query_terminal_details?";
	/**查看辖区*/
	public static final String URL_QUER_DISTRICT_DETAILS = URL_FINAL + "query/query_district_details?";

	/**终端核查*/
	public static final String URL_TERMINAL_QUERY_BY_MOBILE = URL_FINAL + "manufacturer/terminal/query_by_mobile?";
	/**更新已核查终端*/
	public static final String UPDATE_VERIFIED_TERMINAL = URL_FINAL + "manufacturer/app_update_verified_terminal?";
	/**访销：添加已核查终端*/
	public static final String URL_ADD_VERIFIED_TERMINAL = URL_FINAL + "manufacturer/terminal/add_verified_terminal?";





	/**
	 * 推送相关接口*/
	/** 同步推送列表 */
	public static final String URL_SYNC_NOTITY_LIST = URL_FINAL + "notify/sync_notify_list?";

	/** 删除推送 */
	public static final String URL_DELETE_NOTIFY = URL_FINAL + "notify/delete_notify?";

	/** 获取推送详细 */
	public static final String URL_GET_NOTIFY_DETAILS = URL_FINAL + "notify/get_notify_details?";

	/**获取服务器当前时间*/
	public static final String URL_QUERY_SERVER_TIME = URL_FINAL + "commonservice/query_server_time?";

	/**获取新推送详细*/
	public static final String URL_GET_NEW_NOTIFY_DETAILS = URL_FINAL + "notify/get_new_notify_details?";




	/**区域接口*/
	/** 区域信息 */
	public static final String URL_DISTRICT_POSTMAN_QUERY_NUMBER = URL_FINAL + "manufacturer/district/postman/query_number?";

	/**
	 * 首页产家
	 */
	public static final String URL_GET_HOME_PAGE_MANUFACTURE = URL_FINAL + "manufacturer/manage/home_page_manufacturer?";
	/**
	 * 首页统计
	 */
	public static final String URL_VISIT_HOME_STATISTICS = URL_FINAL + "manufacturer/visit/home_statistics?";



	//核查
	/**
	 * 终端位置变更申请详情
	 */
	public static final String URL_VISIT_RELOCATION_DETAILS  = URL_FINAL + "manufacturer/visit/terminal_position_ask_details?";
	/** 终端位置变更审核 拒绝或者确认*/
	public static final String URL_VISIT_RELOCATION_CHECK  = URL_FINAL + "manufacturer/visit/terminal_position_check?";
	/** 访销线路终端列表*/
	public static final String URL_VISIT_EDIT_LINE  = URL_FINAL + "manufacturer/visit/terminal_list?";
	/** 终端访销移除*/
	public static final String URL_VISIT_REMOVE_LINE_TERMINAL  = URL_FINAL + "manufacturer/visit/remove_terminal?";
	/** 终端访销列表*/
	public static final String URL_VISIT_TERMINAL_LIST  = URL_FINAL + "manufacturer/visit/visit_terminal_list?";
	/** 终端访销*/
	public static final String URL_VISIT_TERMINAL  = URL_FINAL + "manufacturer/visit/visit_terminal?";
	/** 终端访销轨迹*/
	public static final String URL_VISIT_TRACK  = URL_FINAL + "manufacturer/visit/visit_track?";
	/**终端访销终端信息*/
	public static final String URL_VISIT_TERMINAL_DETAILS  = URL_FINAL + "manufacturer/visit/terminal_details?";
	/**终端位置变更申请*/
	public static final String URL_VISIT_TERMINAL_POSITION_ASK  = URL_FINAL + "manufacturer/visit/terminal_position_ask?";
	/**终端位置变更审核*/
	public static final String URL_VISIT_TERMINAL_POSITION_CHECK  = URL_FINAL + "manufacturer/visit/terminal_position_check?";
	/**终端移除询问*/
	public static final String URL_REMOVE_TERMINAL_ASK  = URL_FINAL + "manufacturer/remove_terminal_ask?";
	/**终端核查详情*/
	public static final String URL_CHECK_TERMINAL_CHECK_DETAILS  = URL_FINAL + "manufacturer/check/terminal_check_details?";
	/**终端移除申请*/
	public static final String URL_REMOVE_TERMINAL_APPLY  = URL_FINAL + "manufacturer/remove_terminal_apply?";


    /**
     * Chain id shared by getAppendBeforeLogin, getAppend() and the one-argument parseJson; it
     * starts as the class-load timestamp and changes only when genChainId runs.
     */
    public static String __chain_id = DateUtil.getTimeStamp();
    public static String genChainId(){
        __chain_id = DateUtil.getTimeStamp();
        return __chain_id;
    }

	/**
	 * Query suffix for calls made without a session, so it carries no token, client or role
	 * fields; it begins with an ampersand so it can follow existing query text.
	 */
	public static String getAppendBeforeLogin() {
		StringBuilder sb = new StringBuilder();
		sb.append("&terminal=").append("android").append("&chain_id=").append(__chain_id)
		.append("&channel=").append(CHANNEL)
		.append("&version=").append(VERSION);
		
		return sb.toString();
	}

	/**
	 * This builder starts without an ampersand, so it fits directly after the question mark that
	 * ends every endpoint constant. Session values are read from Account at call time; a null
	 * token, client id or role is appended as the text null, while a null enterprise id becomes an
	 * empty value.
	 */
	public static String getAppend() {
		StringBuilder sb = new StringBuilder();
		sb.append("terminal=").append("android").append("&chain_id=").append(__chain_id)
		  .append("&token=").append(Account.getInstance().getToken())
		  .append("&client_id=").append(Account.getInstance().getClientID())
		  .append("&user_role=").append(Account.getInstance().getUserRole())
                .append("&channel=").append(CHANNEL)
                .append("&enterprise_id=").append(Account.getInstance().getEnterpriseId() == null ? "" : Account.getInstance().getEnterpriseId())
		  .append("&version=").append(VERSION);

		return sb.toString();
	}

    /**
     * Produces the same fields as getAppend(), but with a leading ampersand so it can follow
     * existing query text.
     */
    public static String getAppend(String chain_id) {
        StringBuilder sb = new StringBuilder();
        sb.append("&terminal=").append("android").append("&chain_id=").append(__chain_id)
                .append("&token=").append(Account.getInstance().getToken())
                .append("&client_id=").append(Account.getInstance().getClientID())
                .append("&user_role=").append(Account.getInstance().getUserRole())
                .append("&channel=").append(CHANNEL)
                .append("&enterprise_id=").append(Account.getInstance().getEnterpriseId() == null ? "" : Account.getInstance().getEnterpriseId())
                .append("&version=").append(VERSION);

        return sb.toString();
    }

	
	
	/**
	 * Created on first use by parseJson or webJson, then reused for every later serialization.
	 */
	private static GsonBuilder builder = null;
	private static Gson gson = null;
	/**
	 * One request holder reused by both parseJson overloads; each call reassigns the fields below
	 * before serializing.
	 */
	private static RequestJsonObject jsonObject = null;
	/**
	 * Holds the most recent JSONObject built by parseJson or webJson; each successful call
	 * replaces it with a new object parsed from Gson's output.
	 */
	private static JSONObject requestjson = null;
	/**
	 * Wraps requestData in an envelope of session fields, converts it to a JSON string with Gson,
	 * and parses that string into a new org.json object for the request body.
	 */
	public static JSONObject parseJson(RequestData requestData) {
		if (builder == null && gson == null) {
			builder = new GsonBuilder();
			gson = builder.create();
		}
		if (jsonObject == null) {
			jsonObject = new RequestJsonObject();
		}
		
		jsonObject.token = Account.getInstance().getToken();
        jsonObject.chain_id = __chain_id;
		jsonObject.terminal = "android";
		jsonObject.version = ApiHelper.VERSION;
		// Gson omits null fields by default, so a missing enterprise id leaves the key out of the
		// body instead of sending an empty value.
		jsonObject.enterprise_id = Account.getInstance()
				.getEnterpriseId();
		jsonObject.user_role = Account.getInstance().getUserRole();
		jsonObject.channel = ApiHelper.CHANNEL;
		jsonObject.client_id = Account.getInstance().getClientID();
		jsonObject.request_data = requestData;

		try {
			requestjson = new JSONObject(gson.toJson(jsonObject));
		} catch (Exception e) {
		}
		return requestjson;
	}

	/**
	 * Builds the same envelope as the one-argument form, but uses the caller's chain id and the
	 * installed app's version name from PhoneUtil instead of the VERSION constant; requestCommon
	 * uses this form.
	 */
	public static JSONObject parseJson(RequestData requestData,String chain_id) {
		if (builder == null && gson == null) {
			builder = new GsonBuilder();
			gson = builder.create();
		}
		if (jsonObject == null) {
			jsonObject = new RequestJsonObject();
		}

		jsonObject.token = Account.getInstance().getToken();
		jsonObject.chain_id = chain_id;
		jsonObject.terminal = "android";
		jsonObject.version = PhoneUtil.getPackageVername(XPjApplication.getAppContext());
		jsonObject.enterprise_id = Account.getInstance()
				.getEnterpriseId();
		jsonObject.user_role = Account.getInstance().getUserRole();
		jsonObject.channel = ApiHelper.CHANNEL;
		jsonObject.client_id = Account.getInstance().getClientID();
		jsonObject.request_data = requestData;

		try {
			requestjson = new JSONObject(gson.toJson(jsonObject));
		} catch (Exception e) {
		}
		return requestjson;
	}
	

	/**
	 * Web-page payload holders, created together on the first webJson call and reused afterwards;
	 * getLogin writes into login_data, so it relies on that creation having happened.
	 */
	private static WebJson webJson=null;
	private static WebJsonObject login_data=null;
	private static WebEnterpriseInfo enterprise_info=null;
	
	/**
	 * Builds the payload for the web pages: event and event_type move from data to the top level,
	 * session fields go under login_data with enterprise details nested inside, and the rest of
	 * data goes under data.
	 */
	public static JSONObject webJson(WebJsonData data){
		
		if(builder == null && gson == null){
			builder = new GsonBuilder();
			gson = builder.create();
		}
		
		if(webJson == null && login_data ==null && enterprise_info == null){
			
			webJson = new WebJsonObject();
			login_data = new WebJsonObject();
			enterprise_info = new WebEnterpriseInfo();
		}
		
		enterprise_info.enterprise_id = Account.getInstance().getEnterpriseId();
		enterprise_info.enterprise_type = Account.getInstance().getEnterpriseType();

		webJson.event= data.event;
		webJson.event_type= data.event_type;
		
		getLogin();
		
		// Clearing these on the caller's object makes Gson leave them out of the nested data, so
		// they appear only once, at the top level; the caller's WebJsonData keeps them cleared
		// after the call.
		data.event= null;
		data.event_type= null;
		
		webJson.login_data = login_data;
		webJson.data = data;
		
		// webJson.login_data is the shared login_data assigned just above, so this nests the
		// enterprise id and type inside the login block.
		webJson.login_data.enterprise_info = enterprise_info;
		
		
		try{
			requestjson = new JSONObject(gson.toJson(webJson)); 
		}catch(Exception e){
		}
		
		return requestjson; 
	}
	
	/**
	 * Copies the current session identity from Account into the shared login_data; webJson calls
	 * it on every build, so the payload reflects the latest login.
	 */
	private static void getLogin(){
		login_data.uid = Account.getInstance().getUID();
		login_data.user_role = Account.getInstance().getUserRole();
		login_data.user_type = Account.getInstance().getUserType();
		login_data.terminal = "android";
		login_data.token = Account.getInstance().getToken();
		login_data.client_id = Account.getInstance().getClientID();
		
		
	}
	
	
	/**
	 * Sends requestData as a JSON body to url under a fresh chain id, then gives callBack a parsed
	 * ResponeBaseData, or null on a failed or empty response. headParam entries are appended to
	 * the URL as raw key=value pairs without encoding; the return value is whatever
	 * RequestManager.httpRequest returns.
	 */
	public static int  requestCommon(HashMap<String,String> headParam,String url,RequestData requestData,final VolleyResponeCallBack callBack){
		
		// A new timestamp is taken on each call and used for the body's chain_id; it is not
		// written back to __chain_id.
		String chain_id = DateUtil.getTimeStamp();
		String defaultHead = getAppend(chain_id);
		// With no header parameters the URL is sent unchanged, and the session data travels only
		// in the JSON body.
		if(headParam == null || headParam.size() == 0)
			return RequestManager.httpRequest(ApiHelper.parseJson(requestData,chain_id),url, new IUrlRequestCallBack() {
				@Override
				public void urlRequestException(VolleyError result) {

					// A failure reported with a null error object reaches no callback.
					if (callBack != null && result != null) {
						callBack.VolleyRespone(null);
					}
				}

				@Override
				public void urlRequestEnd(JSONObject result) {
					// An empty result yields a null ResponeBaseData, so callers see the same null
					// as on a network error.
					ResponeBaseData responeData = null;
					if (result != null) {
						Gson gson = new Gson();
						responeData = gson.fromJson(result.toString(),
								ResponeBaseData.class);

					}
					if (callBack != null) {
						callBack.VolleyRespone(responeData);
					}
				}
			});
		
		
		// For headParam {page=1}, the URL becomes the endpoint, then the getAppend(chain_id)
		// suffix starting with &terminal=android and ending with &version=1.1.3.10004, then
		// &page=1. HashMap iteration order decides the order of the extra pairs.
		StringBuilder sb = new StringBuilder(defaultHead);
		Set<Map.Entry<String, String>> set = headParam.entrySet();
		for(Map.Entry<String, String> entry : set){
			sb.append("&" + entry.getKey()).append("=" + entry.getValue());
		}
		
		return RequestManager.httpRequest(ApiHelper.parseJson(requestData,chain_id),url + sb.toString(), new IUrlRequestCallBack() {
			@Override
			public void urlRequestException(VolleyError result) {

				if (callBack != null && result != null) {
					callBack.VolleyRespone(null);
				}
			}

			@Override
			public void urlRequestEnd(JSONObject result) {
				ResponeBaseData responeData = null;
				if (result != null) {
					Gson gson = new Gson();
					responeData = gson.fromJson(result.toString(),
							ResponeBaseData.class);
					
				}
				if (callBack != null) {
					callBack.VolleyRespone(responeData);
				}
			}
		});
		
	}
	
	
	
}
