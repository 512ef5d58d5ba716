/*
 * Builds the full HTTP endpoint URLs the app calls on its server, each by joining
 * ApiHelper.URL_FINAL, a fixed endpoint path and a query string. Two query strings are used: login
 * and verification-code requests take ApiHelper.getAppendBeforeLogin(), while every other endpoint
 * goes through getParam(), which calls Account.getInstance() and then ApiHelper.getAppend(). All
 * builders are static and share no state, and each logs the URL it built at debug level before
 * returning it.
 */
package com.galsanex.xpj.tools;

import android.util.Log;

import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;

public class URLGenerator {
    /**
     * Log tag for the debug line each builder writes.
     */
    private static final String TAG = "XiangPiJing.URLGenerater";

    /**
     * Paths are appended to this root with no separator, so the root must end with a slash. For
     * example, "login/client_login" is joined directly onto it.
     */
    private static String getURLRoot() {
        return ApiHelper.URL_FINAL;
    }

    /**
     * Returns the query part, including the leading "?", that is used after login. Callers append
     * it as is and add no "?" of their own.
     */
    public static String getParam() {

        // The Account singleton is fetched before the query string is built, and its return value
        // is not used here.
        Account.getInstance();
        return "?" + ApiHelper.getAppend();
    }

    /**
     * Login must run before a session exists, so its query comes from getAppendBeforeLogin instead
     * of getParam.
     */
    public static String getLoginURL(String strJson) {

        String urlDest = getURLRoot();
        urlDest += "login/client_login";

        // Unlike the getParam() branch, this builder adds the "?" itself. The result is root +
        // "login/client_login?" + the pre-login query.
        urlDest += "?" + ApiHelper.getAppendBeforeLogin();
        // The logged text is the whole URL, including every query parameter.
        Log.d(TAG, "getLoginURL: " + urlDest);

        return urlDest;
    }

    /**
     * Password retrieval sits under the same "login/" path as login, but it uses the post-login
     * query from getParam.
     */
    public static String getFindPasswordURL(String strJson) {

        String urlDest = getURLRoot();
        urlDest += "login/retrieve_password";

        urlDest += getParam();
        Log.d(TAG, "getFindPasswordURL: " + urlDest);

        return urlDest;
    }

    /**
     * Fetching a verification code is the only builder other than login that uses the pre-login
     * query.
     */
    public static String getVerifyCodeURL(String strJson) {

        String urlDest = getURLRoot();
        urlDest += "login/get_verify_code";

        urlDest += "?" + ApiHelper.getAppendBeforeLogin();
        Log.d(TAG, "getVerifyCodeURL: " + urlDest);

        return urlDest;
    }

    /**
     * Like the builders below it, this returns root + endpoint path + getParam(), so for
     * member/change_password the result is root + "member/change_password?" + getAppend().
     */
    public static String getChangePasswordURL(String strJson, String sid, String clientId) {

        String urlDest = getURLRoot();
        urlDest += "member/change_password";

        urlDest += getParam();
        Log.d(TAG, "getChangePasswordURL: " + urlDest);

        return urlDest;
    }

    /**
     * Message endpoints share the "message/" path prefix and the post-login query.
     */
    public static String getDstrictManageInviteURL(String strJson, String sid, String clientId) {

        String urlDest = getURLRoot();
        urlDest += "message/invite_district_manager";

        urlDest += getParam();
        Log.d(TAG, "getDstrictManageInviteURL: " + urlDest);

        return urlDest;
    }

    public static String getGetMessageListURL(String strJson, String sid, String clientId) {

        String urlDest = getURLRoot();
        urlDest += "message/get_message_list";

        urlDest += getParam();
        Log.d(TAG, "getGetMessageListURL: " + urlDest);

        return urlDest;
    }

    public static String getGetMessageInfoURL(String strJson, String sid, String clientId) {

        String urlDest = getURLRoot();
        urlDest += "message/get_message_info";

        urlDest += getParam();
        Log.d(TAG, "getGetMessageInfoURL: " + urlDest);

        return urlDest;
    }

    public static String getChangeReadStatusURL(String strJson, String sid, String clientId) {

        String urlDest = getURLRoot();
        urlDest += "message/change_read_status";

        urlDest += getParam();
        Log.d(TAG, "getChangeReadStatusURL: " + urlDest);

        return urlDest;
    }

    public static String getGetMessageIsDealURL(String strJson, String sid, String clientId) {

        String urlDest = getURLRoot();
        urlDest += "message/get_message_is_deal";

        urlDest += getParam();
        Log.d(TAG, "getGetMessageIsDealURL: " + urlDest);

        return urlDest;
    }

    public static String getGetMessageStatusURL(String strJson, String sid, String clientId) {

        String urlDest = getURLRoot();
        urlDest += "message/get_message_status";

        urlDest += getParam();
        Log.d(TAG, "getGetMessageStatusURL: " + urlDest);

        return urlDest;
    }

    /**
     * District and terminal queries use the plain "query/" prefix, while the terminal detail
     * lookup below sits under "manufacturer/query/".
     */
    public static String getSalesDistrictManagementInfoURL(String strJson, String sid, String clientId) {

        String urlDest = getURLRoot();
        urlDest += "query/query_district_terminal";

        urlDest += getParam();
        Log.d(TAG, "getSalesDistrictManagementInfoURL: " + urlDest);

        return urlDest;
    }

    public static String getTerminalDetailInfoURL(String strJson, String sid, String clientId) {

        String urlDest = getURLRoot();
        // This path starts with "manufacturer/", so the result is root +
        // "manufacturer/query/query_terminal_details" + getParam().
        urlDest += "manufacturer/query/query_terminal_details";

        urlDest += getParam();
        Log.d(TAG, "getTerminalDetailInfoURL: " + urlDest);

        return urlDest;
    }

    public static String getTerminalSearchByMobileURL(String strJson, String sid, String clientId) {

        String urlDest = getURLRoot();
        urlDest += "manufacturer/terminal/query_by_mobile";

        urlDest += getParam();
        // The log label leaves off the "URL" suffix that the method name has.
        Log.d(TAG, "getTerminalSearchByMobile: " + urlDest);

        return urlDest;
    }

    public static String getGetTerminalVerifyCodeURL(String strJson, String sid, String clientId) {

        String urlDest = getURLRoot();
        urlDest += "manufacturer/get_terminal_verify_code";

        urlDest += getParam();
        Log.d(TAG, "getGetTerminalVerifyCodeURL: " + urlDest);

        return urlDest;
    }

    public static String getVerifyTerminalURL(String strJson, String sid, String clientId) {

        String urlDest = getURLRoot();
        urlDest += "manufacturer/verify_terminal";

        urlDest += getParam();
        Log.d(TAG, "getVerifyTerminalURL: " + urlDest);

        return urlDest;
    }

    public static String getReplaceTerminalURL(String strJson, String sid, String clientId) {

        String urlDest = getURLRoot();
        urlDest += "manufacturer/terminal/replace_terminal";

        urlDest += getParam();
        Log.d(TAG, "getReplaceTerminalURL: " + urlDest);

        return urlDest;
    }

    public static String getDeleteVerifiedTerminalURL(String strJson, String sid, String clientId) {

        String urlDest = getURLRoot();
        urlDest += "manufacturer/delete_verify_terminal";

        urlDest += getParam();
        Log.d(TAG, "getDeleteVerifiedTerminalURL: " + urlDest);

        return urlDest;
    }

    public static String getTerminalSearchURL(String strJson, String sid, String clientId) {

        String urlDest = getURLRoot();
        urlDest += "query/query_terminal";

        urlDest += getParam();
        Log.d(TAG, "getTerminalSearchURL: " + urlDest);

        return urlDest;
    }

    /**
     * These visit builders take no arguments. Each adds a "manufacturer/visit/" path to the root
     * and then the post-login query.
     */
    public static String getTerminalLocationURL() {

        String urlDest = getURLRoot();
        urlDest += "manufacturer/visit/terminal_position_ask";

        urlDest += getParam();
        Log.d(TAG, "getTerminalLocationURL: " + urlDest);

        return urlDest;
    }

    public static String getNotVisitTerminalListURL() {

        String urlDest = getURLRoot();
        urlDest += "manufacturer/visit/not_visit_terminal_list";

        urlDest += getParam();
        Log.d(TAG, "getNotVisitTerminalListURL: " + urlDest);

        return urlDest;
    }

    public static String getAddVisitTerminalsURL() {

        String urlDest = getURLRoot();
        urlDest += "manufacturer/visit/add_terminal";

        urlDest += getParam();
        Log.d(TAG, "getAddVisitTerminalsURL: " + urlDest);

        return urlDest;
    }

    public static String getTerminalPositionAskDetailsURL() {

        String urlDest = getURLRoot();
        urlDest += "manufacturer/visit/terminal_position_ask_details";

        urlDest += getParam();
        Log.d(TAG, "getTerminalPositionAskDetailsURL: " + urlDest);

        return urlDest;
    }

    /**
     * Logout also builds its query through getParam, so it carries the same post-login parameters
     * as any other call.
     */
    public static String getLogoutURL() {

        String urlDest = getURLRoot();
        urlDest += "member/logout";

        urlDest += getParam();
        Log.d(TAG, "getLogoutURL: " + urlDest);

        return urlDest;
    }

    public static String getUploadJpushIDURL() {

        String urlDest = getURLRoot();
        urlDest += "member/add_jpush_account";

        urlDest += getParam();
        Log.d(TAG, "getUploadJpushIDURL: " + urlDest);

        return urlDest;
    }

    /**
     * The system status endpoint is under "gateway/" and still uses the post-login query.
     */
    public static String getSystemStatusURL() {

        String urlDest = getURLRoot();
        urlDest += "gateway/system_status";

        urlDest += getParam();
        Log.d(TAG, "getSystemStatusURL: " + urlDest);

        return urlDest;
    }
}
