/*
 * Builds the JSON envelopes sent with each server request: a header object of fixed client fields,
 * plus session fields where needed, with the call's own parameters nested under "request_data".
 * The header comes from one of three private builders. The first is used before login and holds no
 * credentials. The second takes client_id, token and chain_id from the caller. The third reads all
 * of them from the Account singleton and ApiHelper. Each public method picks a header, adds its
 * request_data, logs the result and returns it. JSONException is never thrown to callers; its
 * stack trace is printed and whatever keys were already set are returned.
 */
package com.galsanex.xpj.tools;

import android.content.Context;
import android.util.Log;

import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectGenerator {
    
    /**
     * Log tag shared by every debug line below, so one filter shows all generated requests.
     */
    private static final String TAG = "XiangPiJing.JsonObjectGenerator";

    /**
     * Returns a printable form of a request with the top-level "token" and the "password",
     * "old_password" and "new_password" keys inside "request_data" replaced by "***". For example,
     * {"token":"abc","request_data":{"password":"x","uid":"7"}} logs as
     * {"token":"***","request_data":{"password":"***","uid":"7"}}. No other key is masked, so
     * client_id and every other field appear as they are.
     */
    private static String toLogString(JSONObject json) {
        try {
            // Masking works on a copy made by re-parsing the text form, so the object that is
            // returned to the caller and sent keeps its real token and password values.
            JSONObject copy = new JSONObject(json.toString());
            if (copy.has("token")) {
                copy.put("token", "***");
            }
            // optJSONObject gives null when request_data is absent or is not an object, and in
            // that case only the token is masked.
            JSONObject data = copy.optJSONObject("request_data");
            if (data != null) {
                for (String key : new String[] {"password", "old_password", "new_password"}) {
                    if (data.has(key)) {
                        data.put(key, "***");
                    }
                }
            }
            return copy.toString();
        } catch (JSONException e) {
            // On a parse failure the log line ends with empty text rather than an unmasked
            // request.
            return "";
        }
    }
    
    /**
     * Header for calls made before a session exists: only chain_id, terminal, version and channel,
     * with no client_id or token. The context argument is not read.
     */
    private static JSONObject getJSONDataHeadBeforeLogin(Context context,String chainID) {
        JSONObject jsonObjectHead = new JSONObject();
        try {
            jsonObjectHead.put("chain_id", chainID);
            jsonObjectHead.put("terminal", "android");
            // These version and channel literals are repeated in all three header builders, so a
            // change must be made in each of them to keep requests consistent.
            jsonObjectHead.put("version","1.1.3.10004");
            jsonObjectHead.put("channel", "10301");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return jsonObjectHead;
    }
    
    /**
     * Session header built from the caller's client_id, token and chain_id. Android's
     * JSONObject.put with a null value removes the key, so a null argument leaves that key out of
     * the header instead of sending null.
     */
    private static JSONObject getJSONDataHeadOfSession(Context context,String client_id, String token,
                                               String chain_id) {
        JSONObject jsonObjectHead = new JSONObject();
        try {
            jsonObjectHead.put("client_id", client_id);
            jsonObjectHead.put("token",token);
            jsonObjectHead.put("chain_id", chain_id);
            jsonObjectHead.put("terminal", "android");
            jsonObjectHead.put("version","1.1.3.10004");
            jsonObjectHead.put("channel", "10301");
            // Unlike the three parameters, enterprise_id and user_role always come from the
            // Account singleton, so this header mixes caller values with the currently stored
            // account.
            jsonObjectHead.put("enterprise_id",Account.getInstance().getEnterpriseId());
            jsonObjectHead.put("user_role",Account.getInstance().getUserRole());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return jsonObjectHead;
    }
    
    /**
     * Header taken entirely from stored state: client_id and token from Account and chain_id from
     * ApiHelper, so it reflects whatever those hold at the moment of the call.
     */
    private static JSONObject getJSONDataHeadOfAccount() {
        JSONObject jsonObjectHead = new JSONObject();
        try {
            final Account account = Account.getInstance();
            jsonObjectHead.put("client_id", account.getClientID());
            jsonObjectHead.put("token", account.getToken());
            // chain_id is read from the static ApiHelper.__chain_id field here, not from a
            // parameter as in the other two builders.
            jsonObjectHead.put("chain_id", ApiHelper.__chain_id);
            jsonObjectHead.put("terminal", "android");
            jsonObjectHead.put("version","1.1.3.10004");
            jsonObjectHead.put("channel", "10301");
            jsonObjectHead.put("enterprise_id",Account.getInstance().getEnterpriseId());
            jsonObjectHead.put("user_role",Account.getInstance().getUserRole());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObjectHead;
    }
    
    /**
     * Generic envelope: the account header with the caller's object placed as request_data, for
     * requests with no dedicated builder below.
     */
    public static JSONObject getRequestJSONObject(JSONObject jsonRequest) {
        JSONObject jsonObject = getJSONDataHeadOfAccount();

        try {
            jsonObject.put("request_data", jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        Log.d(TAG, "getRequestJSONObject, result: " + toLogString(jsonObject));
        return jsonObject;
    }
    
    /**
     * Login request: the pre-login header plus account, password, terminal and push id. The
     * client_id and token are not included because the session does not exist yet.
     */
    public static JSONObject getLoginJSONObject(Context context,String account, String password,
            String chain_id, String jpushID) {
        JSONObject jsonObjectHead = getJSONDataHeadBeforeLogin(context,chain_id);

        try {
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("account", account);
            // The request carries the result of EncryptUtils.getSha1HexString, not the password
            // argument itself.
            jsonObjectRequest.put("password", EncryptUtils.getSha1HexString(password));
            jsonObjectRequest.put("terminal", "android");
            jsonObjectRequest.put("jpush_id", jpushID);
            
            jsonObjectHead.put("request_data", jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getLoginJSONObject, result: " + toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    /**
     * Verification-code request for the pre-login flow. op_type is always "change_pwd" and is not
     * taken from a parameter.
     */
    public static JSONObject getVerifyCodeJSONObject(Context context,String account, String chain_id) {
        JSONObject jsonObjectHead = getJSONDataHeadBeforeLogin(context,chain_id);

        try {
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("account", account);
            jsonObjectRequest.put("op_type", "change_pwd");

            jsonObjectHead.put("request_data", jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logged with plain toString: the pre-login header has no token and this request_data has
        // no password key, so toLogString would mask nothing here.
        Log.d(TAG, "getVerifyCodeJSONObject, result: " + jsonObjectHead.toString());
        return jsonObjectHead;
    }
    
    /**
     * Password-reset request built on the pre-login header. uid and verify_code are sent exactly
     * as given, and only new_password passes through EncryptUtils.
     */
    public static JSONObject getFindPasswordJSONObject(Context context,String account, String uid,
                                                String password,
                                                String verifyCode, String chain_id) {
        JSONObject jsonObjectHead = getJSONDataHeadBeforeLogin(context,chain_id);

        try {
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("account", account);
            jsonObjectRequest.put("uid", uid);
            jsonObjectRequest.put("new_password", EncryptUtils.getSha1HexString(password));
            jsonObjectRequest.put("verify_code", verifyCode);

            jsonObjectHead.put("request_data", jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getFindPasswordJSONObject, result: " + toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    /**
     * Password change inside a session. Both old_password and new_password pass through
     * EncryptUtils, so the server receives the same form for each. toLogString masks both in the
     * log.
     */
    public static JSONObject getChangePasswordJSONObject(Context context,String uid, String oldPassword,
                                                  String newPassword,
                                                  String client_id,String token,String chain_id) {
        Log.d(TAG,"clientID: "+client_id);
        JSONObject jsonObjectHead = getJSONDataHeadOfSession(context,client_id,token,chain_id);

        try {
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("uid", uid);
            jsonObjectRequest.put("old_password", EncryptUtils.getSha1HexString(oldPassword));
            jsonObjectRequest.put("new_password", EncryptUtils.getSha1HexString(newPassword));

            jsonObjectHead.put("request_data", jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getChangePasswordJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    /**
     * District-manager invitation. The manufacture_id parameter is stored under the key
     * "manufacturer_id".
     */
    public static JSONObject getDstrictManageInviteJSONObject(Context context,String district_id,
            String manufacture_id,
            String manager_uid,
            String invited_uid,
            String client_id,
            String token,
            String chain_id) {
        Log.d(TAG,"clientID: "+client_id);
        JSONObject jsonObjectHead = getJSONDataHeadOfSession(context,client_id,token,chain_id);

        try {
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("district_id", district_id);
            jsonObjectRequest.put("manufacturer_id", manufacture_id);
            jsonObjectRequest.put("manager_uid", manager_uid);
            jsonObjectRequest.put("invited_uid", invited_uid);

            jsonObjectHead.put("request_data", jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getDstrictManageInviteJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    /**
     * Builds the same request_data as the invitation method above, field for field. Only the log
     * label differs, so which request it becomes depends on where the caller sends it.
     */
    public static JSONObject getDistrictManageReplyJSONObject(Context context,String district_id,
            String manufacture_id,
            String manager_uid,
            String invited_uid,
            String client_id,
            String token,
            String chain_id) {
        Log.d(TAG,"clientID: "+client_id);
        JSONObject jsonObjectHead = getJSONDataHeadOfSession(context,client_id,token,chain_id);

        try {
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("district_id", district_id);
            jsonObjectRequest.put("manufacturer_id", manufacture_id);
            jsonObjectRequest.put("manager_uid", manager_uid);
            jsonObjectRequest.put("invited_uid", invited_uid);

            jsonObjectHead.put("request_data", jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getDistrictManageReplyJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    /**
     * Paged message list. page_no and per_page are Strings, so they go out as JSON strings, for
     * example "1" rather than 1.
     */
    public static JSONObject getGetMessageListJSONObject(Context context,String client_id,
            String token,
            String chain_id,
            String page_no,
            String per_page) {
        JSONObject jsonObjectHead = getJSONDataHeadOfSession(context,client_id,token,chain_id);
        
        try {
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("page_no", page_no);
            jsonObjectRequest.put("per_page", per_page);

            jsonObjectHead.put("request_data", jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getGetMessageListJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    /**
     * The id parameter is stored under the key "message_id".
     */
    public static JSONObject getGetMessageInfoJSONObject(Context context,String client_id,
            String token,
            String chain_id,
            String id) {
        JSONObject jsonObjectHead = getJSONDataHeadOfSession(context,client_id,token,chain_id);
        
        try {
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("message_id", id);

            jsonObjectHead.put("request_data", jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getGetMessageInfoJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    /**
     * read_status is passed through as a string with no check on its value.
     */
    public static JSONObject getChangeReadStatusJSONObject(Context context,String client_id,
            String token,
            String chain_id,
            String id,String read_status) {
        JSONObject jsonObjectHead = getJSONDataHeadOfSession(context,client_id,token,chain_id);
        
        try {
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("message_id", id);
            jsonObjectRequest.put("read_status", read_status);

            jsonObjectHead.put("request_data", jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getChangeReadStatusJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    /**
     * Same paging fields as the message list, plus an is_deal filter string.
     */
    public static JSONObject getGetMessageIsDealJSONObject(Context context,String client_id,
            String token,
            String chain_id,
            String page_no,
            String per_page,String is_deal) {
        JSONObject jsonObjectHead = getJSONDataHeadOfSession(context,client_id,token,chain_id);
        
        try {
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("page_no", page_no);
            jsonObjectRequest.put("per_page", per_page);
            jsonObjectRequest.put("is_deal", is_deal);

            jsonObjectHead.put("request_data", jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getGetMessageIsDealJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    /**
     * Single-message status lookup keyed by message_id on the session header.
     */
    public static JSONObject getGetMessageStatusJSONObject(Context context,String client_id,
            String token,
            String chain_id,
            String message_id) {
        JSONObject jsonObjectHead = getJSONDataHeadOfSession(context,client_id,token,chain_id);
        
        try {
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("message_id", message_id);

            jsonObjectHead.put("request_data", jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getGetMessageStatusJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    /**
     * Sales-district info lookup: manufacturer, district and user ids in request_data, all as
     * given.
     */
    public static JSONObject getSalesDistrictManagementInfoJSONObject(Context context,String client_id, String token,
            String chain_id,
            String manufacturer_id, String district_id,
            String uid) {
        JSONObject jsonObjectHead = getJSONDataHeadOfSession(context,client_id, token, chain_id);

        try {
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("manufacturer_id", manufacturer_id);
            jsonObjectRequest.put("district_id", district_id);
            jsonObjectRequest.put("uid", uid);

            jsonObjectHead.put("request_data", jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getSalesDistrictManagementInfoJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    /**
     * Terminal detail lookup: the district query fields plus terminal_id.
     */
    public static JSONObject getTerminalDetailInfoJSONObject(Context context,String client_id, String token,
            String chain_id,
            String manufacturer_id, String district_id,
            String terminal_id, String uid) {
        JSONObject jsonObjectHead = getJSONDataHeadOfSession(context,client_id, token, chain_id);

        try {
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("manufacturer_id", manufacturer_id);
            jsonObjectRequest.put("district_id", district_id);
            jsonObjectRequest.put("terminal_id", terminal_id);
            jsonObjectRequest.put("uid", uid);

            jsonObjectHead.put("request_data", jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getTerminalDetailInfoJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    /**
     * Terminal lookup by mobile number within one manufacturer.
     */
    public static JSONObject getTerminalSearchByMobileJSONObject(Context context,String client_id, String token,
            String chain_id,
            String manufacturer_id, String mobile) {
        JSONObject jsonObjectHead = getJSONDataHeadOfSession(context,client_id, token, chain_id);

        try {
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("manufacturer_id", manufacturer_id);
            jsonObjectRequest.put("mobile", mobile);

            jsonObjectHead.put("request_data", jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getTerminalSearchByMobileJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    /**
     * This and the four methods after it share the same body. The caller builds the whole
     * request_data object, and only the log label tells the methods apart.
     */
    public static JSONObject getGetTerminalVerifyCodeJSONObject(Context context,String client_id, String token,
            String chain_id,
            JSONObject request) {
        JSONObject jsonObjectHead = getJSONDataHeadOfSession(context,client_id, token, chain_id);

        try {

            // A null request removes request_data from the envelope, because JSONObject.put with
            // null deletes the key.
            jsonObjectHead.put("request_data", request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getGetTerminalVerifyCodeJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    public static JSONObject getVerifyTerminalJSONObject(Context context,String client_id, String token,
            String chain_id,
            JSONObject request) {
        JSONObject jsonObjectHead = getJSONDataHeadOfSession(context,client_id, token, chain_id);

        try {

            // Same envelope as above; the terminal fields come entirely from the caller's object.
            jsonObjectHead.put("request_data", request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getVerifyTerminalJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    public static JSONObject getReplaceTerminalJSONObject(Context context,String client_id, String token,
            String chain_id,
            JSONObject request) {
        JSONObject jsonObjectHead = getJSONDataHeadOfSession(context,client_id, token, chain_id);

        try {

            // request_data is the caller's object, placed unchanged under the session header.
            jsonObjectHead.put("request_data", request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getReplaceTerminalJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    public static JSONObject getDeleteVerifiedTerminalJSONObject(Context context,String client_id, String token,
            String chain_id,
            JSONObject request) {
        JSONObject jsonObjectHead = getJSONDataHeadOfSession(context,client_id, token, chain_id);

        try {

            // Same pass-through as above; nothing is checked before sending.
            jsonObjectHead.put("request_data", request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getDeleteVerifiedTerminalJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    public static JSONObject getTerminalSearchJSONObject(Context context,String client_id, String token,
            String chain_id,
            JSONObject request) {
        JSONObject jsonObjectHead = getJSONDataHeadOfSession(context,client_id, token, chain_id);

        try {

            // The search criteria come from the caller; this method only wraps them.
            jsonObjectHead.put("request_data", request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getTerminalSearchJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    /**
     * Location report on the account header, so it needs no client_id or token arguments and uses
     * the stored session.
     */
    public static JSONObject getTerminalLocationJSONObject(JSONObject location) {
        JSONObject jsonObjectHead = getJSONDataHeadOfAccount();

        try {
            jsonObjectHead.put("request_data", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getTerminalLocationJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    /**
     * Logout request on the account header. client_id and token are read from Account when this is
     * called.
     */
    public static JSONObject getLogoutJSONObject() {
        JSONObject jsonObjectHead = getJSONDataHeadOfAccount();

        try {
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("terminal", "android");

            jsonObjectHead.put("request_data", jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getLogoutJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    /**
     * Push-id upload: the jpush_id comes from the Account singleton, not from a parameter, so it
     * must be stored there before this call.
     */
    public static JSONObject getUploadJpushIDJSONObject() {
        JSONObject jsonObjectHead = getJSONDataHeadOfAccount();

        try {
            JSONObject jsonObjectRequest = new JSONObject();
            jsonObjectRequest.put("terminal", "android");
            jsonObjectRequest.put("jpush_id", Account.getInstance().getJPushID());

            jsonObjectHead.put("request_data", jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getUploadJpushIDJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    /**
     * Status query with an empty object as request_data, so the key is present as {} rather than
     * absent.
     */
    public static JSONObject getSystemStatusJSONObject() {
        JSONObject jsonObjectHead = getJSONDataHeadOfAccount();

        try {
            JSONObject jsonObjectRequest = new JSONObject();

            jsonObjectHead.put("request_data", jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getSystemStatusJSONObject, result: "+toLogString(jsonObjectHead));
        return jsonObjectHead;
    }
    
    

}
