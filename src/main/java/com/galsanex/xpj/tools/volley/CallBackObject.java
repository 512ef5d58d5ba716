/*
 * Builds the JSON bodies the app sends to its backend and to its H5 pages. API requests put
 * session fields such as client_id, token, chain_id and terminal at the top level and nest the
 * call-specific fields in request_data. H5 events carry event, event_type, a login_data block and
 * a data block instead. Session values come from the Account singleton, except that setBindPhone,
 * setPhoneCode and isRegisted take chain_id, terminal, version and channel from the caller's
 * RequestInfo. Exceptions raised inside each try are logged or discarded, and the method still
 * returns its object as it stands, so callers get no failure signal.
 */
package com.galsanex.xpj.tools.volley;

import android.content.Context;

import com.galsanex.xpj.bean.TerminalDetails;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.serviceBean.ContentExtend;
import com.galsanex.xpj.serviceBean.RequestDatas;
import com.galsanex.xpj.serviceBean.RequestInfo;
import com.galsanex.xpj.tools.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回调接口数据.
 */
public class CallBackObject {
    /**
     * Every builder except isRegisted assigns a new instance here before filling it and then
     * returns this field. The object a caller receives therefore stays the one held here only
     * until the next builder call replaces it.
     */
    private static JSONObject jsonObject = null;

    /**
     * 绑定手机 行为
     */
    public static JSONObject setBindPhone(RequestInfo info, RequestDatas datas) {
        try {
            jsonObject = new JSONObject();
            jsonObject.put("client_id", info.client_id);
            jsonObject.put("token", info.token);
            jsonObject.put("chain_id", info.chain_id);
            jsonObject.put("terminal", info.terminal);
            jsonObject.put("version", info.version);
            jsonObject.put("channel", info.channel);
            // Only user_role and enterprise_id come from the Account singleton; the other
            // top-level fields are copied from the caller's RequestInfo.
            jsonObject.put("user_role", Account.getInstance().getUserRole());
            jsonObject.put("enterprise_id", Account.getInstance().getEnterpriseId());
            // The fields for binding the phone go in this nested object, not at the top level; the
            // server reads them under the request_data key.
            JSONObject request_data = new JSONObject();
            request_data.put("uid", datas.uid);
            request_data.put("password", datas.password);
            request_data.put("new_account", datas.new_account);
            request_data.put("verify_code", datas.verify_code);
            jsonObject.put("request_data", request_data);
        } catch (Exception e) {
            // Any exception stops the build at the failing put, and the keys added before it are
            // still returned.
            LogUtil.e(e.toString());
        }
        return jsonObject;
    }

    /**
     * 获取手机验证码 行为
     */
    public static JSONObject setPhoneCode(RequestInfo info, RequestDatas datas) {
        // Unlike setBindPhone, no client_id, token or user_role is sent, so this request needs no
        // logged-in session values.
        try {
            jsonObject = new JSONObject();
            jsonObject.put("chain_id", info.chain_id);
            jsonObject.put("terminal", info.terminal);
            jsonObject.put("version", info.version);
            jsonObject.put("channel", info.channel);
            JSONObject request_data = new JSONObject();
            request_data.put("account", datas.account);
            // The operation type is fixed, so this builder always asks for a code for the register
            // flow, whatever the caller intends.
            request_data.put("op_type", "regist");
            jsonObject.put("request_data", request_data);
            LogUtil.v(jsonObject.toString());
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }

        return jsonObject;
    }

    /**
     * 判断手机号是否已注册 行为
     */
    public static JSONObject isRegisted(RequestInfo info, RequestDatas datas) {
        // This local variable hides the static field, so this method neither reads nor replaces
        // the shared object other builders return.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("chain_id", info.chain_id);
            jsonObject.put("terminal", info.terminal);
            jsonObject.put("version", info.version);
            jsonObject.put("channel", info.channel);
            jsonObject.put("user_role", Account.getInstance().getUserRole());
            jsonObject.put("enterprise_id", Account.getInstance().getEnterpriseId());
            JSONObject request_data = new JSONObject();
            request_data.put("account", datas.account);
            jsonObject.put("request_data", request_data);
            LogUtil.v(jsonObject.toString());
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }

        return jsonObject;
    }

    /**
     * h5 事件跳转
     */
    public static JSONObject setRedirectWeb(Context context, String event_type) {
        // These Account reads sit outside the try, so an exception thrown here reaches the caller
        // instead of being logged.
        String client_id = Account.getInstance().getClientID();
        String token = Account.getInstance().getToken();
        String uid = Account.getInstance().getUID();
        String user_role = Account.getInstance().getUserRole();
        String user_type = Account.getInstance().getUserType();
        String is_enterprise_linked = Account.getInstance().getIsEnterpriseLinked();
        String enterprise_id = Account.getInstance().getEnterpriseId();

        String enterprise_type = Account.getInstance().getEnterpriseType();
        try {
            jsonObject = new JSONObject();
            // chain_id comes from ApiHelper.genChainId() on each call rather than from a
            // RequestInfo, and terminal is fixed to android.
            jsonObject.put("chain_id", ApiHelper.genChainId());
            jsonObject.put("client_id", client_id);
            jsonObject.put("token", token);
            jsonObject.put("terminal", "android");
            JSONObject request_data = new JSONObject();
            // The event name is fixed to MANU_REPORT_FORMS; only event_type varies with the
            // caller's argument.
            request_data.put("event", "MANU_REPORT_FORMS");
            request_data.put("event_type", event_type);
            request_data.put("uid", uid);
            request_data.put("user_role", user_role);
            request_data.put("user_type", user_type);
            request_data.put("terminal", "android");
            request_data.put("client_id", client_id);
            request_data.put("token", token);
            request_data.put("is_enterprise_linked", is_enterprise_linked);
            // The enterprise block is added only when the account reports exactly "yes", compared
            // case-sensitively; for "YES", "no" or null the key is left out.
            if ("yes".equals(is_enterprise_linked)) {
                JSONObject enterprise_info = new JSONObject();
                enterprise_info.put("enterprise_id", enterprise_id);
                enterprise_info.put("enterprise_type", enterprise_type);
                // enterprise_info goes on the top-level object, not inside request_data where the
                // other user fields sit.
                jsonObject.put("enterprise_info", enterprise_info);
            }
            jsonObject.put("request_data", request_data);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }

        return jsonObject;
    }

    /**
     * 添加一体机 行为
     */
    public static JSONObject setAddTerminal(TerminalDetails datas, Context context) {
        try {
            Account.getInstance().getUID();
            String access_token = Account.getInstance().getToken();
            String manufacturer_id = Account.getInstance().getEnterpriseId();
            jsonObject = new JSONObject();
            jsonObject.put("terminal", "android");
            jsonObject.put("token", access_token);
            jsonObject.put("client_id", Account.getInstance().getClientID());
            jsonObject.put("user_role", Account.getInstance().getUserRole());
            jsonObject.put("enterprise_id", Account.getInstance().getEnterpriseId());
            jsonObject.put("chain_id", ApiHelper.genChainId());
            // version and channel are fixed strings here instead of being read from a RequestInfo
            // as in setBindPhone.
            jsonObject.put("version", "1.1.3.10004");
            jsonObject.put("channel", "10301");
            JSONObject request_data = new JSONObject();
            // manufacturer_id is the account's enterprise id, so a terminal is always added under
            // the logged-in user's enterprise.
            request_data.put("manufacturer_id", manufacturer_id);
            request_data.put("district_id", datas.district_id);
            request_data.put("terminal_id", datas.terminal_id);
            // The TerminalDetails field terminal_type_maintype_id is sent under the shorter key
            // terminal_type_id; keep this mapping if either name changes.
            request_data.put("terminal_type_id", datas.terminal_type_maintype_id);
            request_data.put("terminal_subtype_id", datas.terminal_type_subtype_id);
            request_data.put("week", datas.week);
            // The position fields are grouped in their own nested object inside request_data
            // rather than sent flat.
            JSONObject terminal_position = new JSONObject();
            terminal_position.put("longitude", datas.longitude);
            terminal_position.put("latitude", datas.latitude);
            terminal_position.put("description", datas.description);
            request_data.put("terminal_position", terminal_position);
            jsonObject.put("request_data", request_data);
            // Only request_data is logged, not the top-level session fields.
            LogUtil.v(request_data.toString());
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
        return jsonObject;
    }

    /**
     * 未部署一体机 行为
     */
    public static JSONObject unDeleteTerminal(TerminalDetails datas, Context context) {
        // Sends only manufacturer, district and terminal ids, without version, channel, type or
        // position fields.
        try {
            String access_token = Account.getInstance().getToken();
            String clientID = Account.getInstance().getClientID();
            String manufacturer_id = Account.getInstance().getEnterpriseId();
            jsonObject = new JSONObject();
            jsonObject.put("client_id", clientID);
            jsonObject.put("token", access_token);
            jsonObject.put("chain_id", ApiHelper.genChainId());
            jsonObject.put("terminal", "android");
            jsonObject.put("user_role", Account.getInstance().getUserRole());
            jsonObject.put("enterprise_id", Account.getInstance().getEnterpriseId());
            JSONObject request_data = new JSONObject();
            request_data.put("manufacturer_id", manufacturer_id);
            request_data.put("district_id", datas.district_id);
            request_data.put("terminal_id", datas.terminal_id);
            jsonObject.put("request_data", request_data);
            LogUtil.v(request_data.toString());
        } catch (Exception e) {
        }
        // The catch block above is empty, so a failure here leaves no log, and the object returned
        // holds only the keys put before the failure.
        return jsonObject;
    }

    /**
     * 已部署一体机 行为
     */
    public static JSONObject UpdateVerifiedTerminal(TerminalDetails datas, Context context) {
        // Builds the same request_data as setAddTerminal, plus is_position_changed, for a terminal
        // that is already deployed.
        try {
            String access_token = Account.getInstance().getToken();
            String clientID = Account.getInstance().getClientID();
            Account.getInstance().getUID();
            String manufacturer_id = Account.getInstance().getEnterpriseId();
            jsonObject = new JSONObject();
            jsonObject.put("client_id", clientID);
            jsonObject.put("token", access_token);
            jsonObject.put("terminal", "android");
            jsonObject.put("chain_id", ApiHelper.genChainId());
            jsonObject.put("version", "1.1.3.10004");
            jsonObject.put("channel", "10301");
            jsonObject.put("user_role", Account.getInstance().getUserRole());
            jsonObject.put("enterprise_id", Account.getInstance().getEnterpriseId());
            JSONObject request_data = new JSONObject();
            request_data.put("manufacturer_id", manufacturer_id);
            request_data.put("district_id", datas.district_id);
            request_data.put("terminal_id", datas.terminal_id);
            request_data.put("terminal_type_id", datas.terminal_type_maintype_id);
            request_data.put("terminal_subtype_id", datas.terminal_type_subtype_id);
            // is_position_changed is always sent as the string "0", whatever the position values
            // passed in.
            request_data.put("is_position_changed", "0");
            JSONObject terminal_position = new JSONObject();
            terminal_position.put("longitude", datas.longitude);
            terminal_position.put("latitude", datas.latitude);
            terminal_position.put("description", datas.description);
            request_data.put("terminal_position", terminal_position);
            request_data.put("week", datas.week);
            jsonObject.put("request_data", request_data);
            LogUtil.v(request_data.toString());
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * H5跳转
     */
    public static JSONObject setWebAreaManage(Context context, String event_type) {
        // All session values are read before the try, so an exception from Account is not caught
        // here.
        String client_id = Account.getInstance().getClientID();
        String token = Account.getInstance().getToken();
        String uid = Account.getInstance().getUID();
        String user_role = Account.getInstance().getUserRole();
        String user_type = Account.getInstance().getUserType();
        String is_enterprise_linked = Account.getInstance().getIsEnterpriseLinked();
        String enterprise_id = Account.getInstance().getEnterpriseId();
        String enterprise_type = Account.getInstance().getEnterpriseType();
        try {
            jsonObject = new JSONObject();
            // event stays null for any event_type not listed below. put with a null value removes
            // the key, so for an unknown type the object has event_type but no event key.
            String event = null;
            if ("POSTMAN_LIST".equals(event_type)) {
                event = "APP_MANUFACTURER";
            } else if ("DISTRICT_LIST".equals(event_type)) {
                event = "APP_DISTRICT";
            } else if ("ORDER_LIST".equals(event_type)) {
                event = "APP_ORDER";
            } else if ("MANU_REPORT_FORMS".equals(event_type)) {
                event = "APP_REPORT_FORMS";
            } else if ("MANU_POST_REPORT_FORMS".equals(event_type)) {
                event = "APP_REPORT_FORMS";
            } else if ("DISTRICT_STATISTICS".equals(event_type)) {
                event = "APP_VISIT";
            }
            // For example, event_type DISTRICT_LIST gives event APP_DISTRICT with event_type
            // DISTRICT_LIST.
            jsonObject.put("event", event);
            jsonObject.put("event_type", event_type);
            JSONObject login_data = new JSONObject();
            login_data.put("uid", uid);
            login_data.put("user_role", user_role);
            login_data.put("user_type", user_type);
            login_data.put("terminal", "android");
            login_data.put("token", token);
            login_data.put("version", "1.1.3.10004");
            login_data.put("channel", "10301");
            // enterprise_info is always included here, unlike setRedirectWeb, which adds it only
            // for linked accounts.
            JSONObject enterprise_info = new JSONObject();
            enterprise_info.put("enterprise_id", enterprise_id);
            enterprise_info.put("enterprise_type", enterprise_type);
            login_data.put("enterprise_info", enterprise_info);
            login_data.put("client_id", client_id);
            login_data.put("is_enterprise_linked", is_enterprise_linked);
            jsonObject.put("login_data", login_data);
            // data is set to a string rather than an object, so this event carries no
            // event-specific fields.
            jsonObject.put("data", "");
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * Builds an H5 widget event with fixed event APP_WIDGET and event_type STATISTICS_DATE. The
     * three arguments go into data unchanged, and no login_data is sent.
     */
    public static JSONObject webWeek(String statistics_type, String name, String date) {
        try {
            jsonObject = new JSONObject();
            jsonObject.put("event", "APP_WIDGET");
            jsonObject.put("event_type", "STATISTICS_DATE");
            JSONObject data = new JSONObject();
            data.put("statistics_type", statistics_type);
            data.put("date", date);
            data.put("name", name);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            // Only JSONException is caught here; any other runtime exception reaches the caller,
            // unlike the catch-all blocks elsewhere.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds the fixed APP_REDIRECT / BACK_WEB event. It takes no arguments and reads no session
     * values.
     */
    public static JSONObject backWeb() {
        try {
            jsonObject = new JSONObject();
            jsonObject.put("event", "APP_REDIRECT");
            jsonObject.put("event_type", "BACK_WEB");
            JSONObject data = new JSONObject();
            // An empty object is still put under data, so receivers find the key present.
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds the MANU_INVITE_MANAGER message event. The session goes into login_data, and the
     * fields from contentExtend are spread over three levels of data.
     */
    public static JSONObject webManager(Context context, ContentExtend contentExtend) {

        String client_id = Account.getInstance().getClientID();
        String token = Account.getInstance().getToken();
        String uid = Account.getInstance().getUID();
        String user_role = Account.getInstance().getUserRole();
        String user_type = Account.getInstance().getUserType();
        String is_enterprise_linked = Account.getInstance().getIsEnterpriseLinked();
        String enterprise_id = Account.getInstance().getEnterpriseId();
        String enterprise_type = Account.getInstance().getEnterpriseType();
        try {
            jsonObject = new JSONObject();
            jsonObject.put("event", "APP_MESSAGE");
            jsonObject.put("event_type", "MANU_INVITE_MANAGER");
            JSONObject login_data = new JSONObject();
            login_data.put("uid", uid);
            login_data.put("user_role", user_role);
            login_data.put("user_type", user_type);
            login_data.put("terminal", "android");
            login_data.put("token", token);
            login_data.put("version", "1.1.3.10004");
            login_data.put("channel", "10301");
            JSONObject enterprise_info = new JSONObject();
            enterprise_info.put("enterprise_id", enterprise_id);
            enterprise_info.put("enterprise_type", enterprise_type);
            login_data.put("enterprise_info", enterprise_info);
            login_data.put("client_id", client_id);
            login_data.put("is_enterprise_linked", is_enterprise_linked);

            JSONObject data = new JSONObject();
            JSONObject content = new JSONObject();
            JSONObject extend = new JSONObject();
            // The two ids go in data.extend, while the display fields go in data.content and
            // is_valid sits directly in data.
            extend.put("manufacturer_id", contentExtend.manufacturer_id);
            extend.put("check_id", contentExtend.check_id);
            content.put("sender", contentExtend.sender);
            content.put("manufacturer_name", contentExtend.manufacturer_name);
            content.put("area", contentExtend.area);
            content.put("upper_district_name", contentExtend.upper_district_name);
            content.put("inviter", contentExtend.inviter);
            // If contentExtend is null, the first access above throws and the empty catch below
            // returns the object with only event and event_type set.
            data.put("is_valid", contentExtend.is_valid);
            data.put("content", content);
            data.put("extend", extend);
            jsonObject.put("data", data);
            jsonObject.put("login_data", login_data);
        } catch (Exception e) {
        }
        return jsonObject;

    }

    /**
     * Builds the ORDER_DETAIL message event for one order. Unlike the other login_data blocks,
     * this one carries no version or channel.
     */
    public static JSONObject webOrder(Context context, String order_id) {
        String client_id = Account.getInstance().getClientID();
        String token = Account.getInstance().getToken();
        String uid = Account.getInstance().getUID();
        String user_role = Account.getInstance().getUserRole();
        String user_type = Account.getInstance().getUserType();
        String is_enterprise_linked = Account.getInstance().getIsEnterpriseLinked();
        String enterprise_id = Account.getInstance().getEnterpriseId();
        String enterprise_type = Account.getInstance().getEnterpriseType();
        try {
            jsonObject = new JSONObject();
            jsonObject.put("event", "APP_MESSAGE");
            jsonObject.put("event_type", "ORDER_DETAIL");
            JSONObject login_data = new JSONObject();
            login_data.put("uid", uid);
            login_data.put("user_role", user_role);
            login_data.put("user_type", user_type);
            login_data.put("terminal", "android");
            login_data.put("token", token);
            JSONObject enterprise_info = new JSONObject();
            enterprise_info.put("enterprise_id", enterprise_id);
            enterprise_info.put("enterprise_type", enterprise_type);
            login_data.put("enterprise_info", enterprise_info);
            login_data.put("client_id", client_id);
            login_data.put("is_enterprise_linked", is_enterprise_linked);
            JSONObject data = new JSONObject();
            data.put("order_id", order_id);
            // record_id is always sent as a fixed value; only order_id comes from the caller.
            data.put("record_id", "");
            jsonObject.put("data", data);
            jsonObject.put("login_data", login_data);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * 获取消息详情，查看消息已读 行为
     */
    public static JSONObject GetMessageInfo(Context context, String message_id) {
        // Builds the API request that fetches a message's details, with message_id as the only
        // request_data field.
        try {
            String clientID = Account.getInstance().getClientID();
            String access_token = Account.getInstance().getToken();
            jsonObject = new JSONObject();
            jsonObject.put("client_id", clientID);
            jsonObject.put("token", access_token);
            jsonObject.put("chain_id", ApiHelper.genChainId());
            jsonObject.put("terminal", "android");
            jsonObject.put("version", "1.1.3.10004");
            jsonObject.put("channel", "10301");
            jsonObject.put("user_role", Account.getInstance().getUserRole());
            jsonObject.put("enterprise_id", Account.getInstance().getEnterpriseId());
            JSONObject request_data = new JSONObject();
            request_data.put("message_id", message_id);
            jsonObject.put("request_data", request_data);
            // Only request_data is logged, and failures are discarded by the empty catch below.
            LogUtil.v(request_data.toString());
        } catch (Exception e) {
        }
        return jsonObject;

    }

    /**
     * H5跳转：拜访历史、网点详情或下单
     */
    public static JSONObject webDownOrder(Context context, String district_id, String terminalId) {
        // terminalId does double duty: it selects the event and is also sent as the terminal id.
        String client_id = Account.getInstance().getClientID();
        String token = Account.getInstance().getToken();
        String uid = Account.getInstance().getUID();
        String user_role = Account.getInstance().getUserRole();
        String user_type = Account.getInstance().getUserType();
        String is_enterprise_linked = Account.getInstance().getIsEnterpriseLinked();
        String enterprise_id = Account.getInstance().getEnterpriseId();
        String enterprise_type = Account.getInstance().getEnterpriseType();

        try {
            jsonObject = new JSONObject();
            // If terminalId is null, equals throws a NullPointerException that the empty catch
            // swallows, so the caller gets an empty object.
            if (terminalId.equals("APP_VISIT")) {
                jsonObject.put("event", "APP_VISIT");
                jsonObject.put("event_type", "DISTRICT_HISTORY");
            } else if (terminalId.equals("APP_DISTRICT")) {
                jsonObject.put("event", "APP_DISTRICT");
                jsonObject.put("event_type", "DISTRICT_DETAIL");
            } else {
                jsonObject.put("event", "APP_ORDER");
                jsonObject.put("event_type", "ADD_ORDER");
            }
            JSONObject login_data = new JSONObject();
            login_data.put("uid", uid);
            login_data.put("user_role", user_role);
            login_data.put("user_type", user_type);
            login_data.put("terminal", "android");
            login_data.put("token", token);
            login_data.put("version", "1.1.3.10004");
            login_data.put("channel", "10301");
            JSONObject enterprise_info = new JSONObject();
            enterprise_info.put("enterprise_id", enterprise_id);
            enterprise_info.put("enterprise_type", enterprise_type);
            login_data.put("enterprise_info", enterprise_info);
            login_data.put("client_id", client_id);
            login_data.put("is_enterprise_linked", is_enterprise_linked);
            JSONObject data = new JSONObject();
            data.put("district_id", district_id);
            // The selector words are sent too; for example webDownOrder(ctx, "d1", "APP_VISIT")
            // builds event APP_VISIT, event_type DISTRICT_HISTORY and data with district_id "d1"
            // and terminal_id "APP_VISIT".
            data.put("terminal_id", terminalId);
            jsonObject.put("data", data);
            jsonObject.put("login_data", login_data);
        } catch (Exception e) {
        }
        return jsonObject;
    }
}
