package com.galsanex.xpj.tools.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galsanex.xpj.XPjApplication;
import com.galsanex.xpj.base.ExitEventBeen;
import com.galsanex.xpj.base.SystemChangeEventBeen;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.service.RemoteServer;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.NetworkUtils;
import com.galsanex.xpj.tools.ToastUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 网络请求 封装类.
 */
public class RequestManager {
    // Default maximum disk usage in bytes.
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 200;
    // Default request timeout in milliseconds.
    private static final int DEFAULT_TIMEOUT_MS = 25 * 1000;
    // Default number of retries.
    private static final int DEFAULT_MAX_RETRIES = 1;
    // Default backoff multiplier.
    private static final float DEFAULT_BACKOFF_MULT = 1f;

    // A request queue.
    private static RequestQueue mRequestQueue;

    // prevent instantiation of static class.
    private RequestManager() {
    }


    /**
     * Must run before any other method here. mRequestQueue is assigned only in this method, and
     * addRequest and cancelAll dereference it.
     */
    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Adds a Volley request to the request queue without a tag.
     *
     * @param request Volley request object.
     * @return the result of the add method, or null for a null request.
     */
    public static Request<?> addRequest(Request<?> request) {
        return addRequest(request, null);
    }

    /**
     * Adds a Volley request to the request queue. Sets an optional tag and a default retry policy if none is set
     * or the request still carries Volley's own default.
     *
     * @param request Volley request object.
     * @param tag     Optional tag
     * @return the result of the add method, or null for a null request.
     */
    public static Request<?> addRequest(Request<?> request, Object tag) {
        if (request != null) {
            if (tag != null) {
                request.setTag(tag);
            }
            // With this policy each attempt has a 25 s timeout. With one retry and multiplier 1,
            // the retry's timeout grows to 25 + 25×1 = 50 s, so a failing request can take about
            // 75 s before the error listener runs.
            if (request.getRetryPolicy() == null || request.getTimeoutMs() == DefaultRetryPolicy.DEFAULT_TIMEOUT_MS) {
                Log.d("TAG", "setRetryPolicy");
                request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
            }
            return mRequestQueue.add(request);
        }
        return null;
    }

    /**
     * Cancels pending requests for a tag. Does nothing for a null tag.
     *
     * @param tag tag of the requests to cancel
     */
    public static void cancelAll(Object tag) {
        if (tag != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * 请求方式 json对象.
     *
     * @param jsonObject json对象
     * @param url        接口地址
     * @param callBack   回调
     * @return 0 已加入请求队列，1 网络不可用
     */
    public static int httpRequest(JSONObject jsonObject, String url, final IUrlRequestCallBack callBack) {
        LogUtil.v("url-->" + url);
        // Volley's JsonObjectRequest uses POST when given a non-null body; a null jsonObject makes
        // it a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.v("success-->" + response.toString());
                        // The system status is set and the events are posted before the callback
                        // runs. The callback receives the response in every case, including the
                        // exit and upgrade codes.
                        if (response != null && response.has("result")) {
                            if ("us.supply.success.0".equals(response.opt("result"))) {
                                //状态恢复成正常情况
                                RemoteServer.getInstance().setSystemStatus(RemoteServer.SystemStatus.NORMAL);

                            } else if (response.opt("result").equals("us.supply.user.error.11016") || response.opt("result").equals("us.supply.user.error.11005")) {
                                //用户退出
                                EventBus.getDefault().post(new ExitEventBeen());
                            } else if ("us.supply.error.100".equals(response.opt("result"))) {
                                //状态置为接口不可使用
                                RemoteServer.getInstance().setSystemStatus(RemoteServer.SystemStatus.UPGRADE);
                                EventBus.getDefault().post(new SystemChangeEventBeen());
                            }
                        }
                        if (callBack != null) {
                            callBack.urlRequestEnd(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.v("error-->" + error.toString());
                if (callBack != null) {
                    callBack.urlRequestException(error);
                }

                // The toast appears only for URLs containing URL_GET_NEW_NOTIFY_DETAILS but not
                // URL_SYNC_NOTITY_LIST, and only after the callback has run.
                if (!url.contains(ApiHelper.URL_SYNC_NOTITY_LIST) && url.contains(ApiHelper.URL_GET_NEW_NOTIFY_DETAILS)) {
                    ToastUtil.getInstance().showNetToast("未连接上服务器\n请稍后重试!");
                }

            }
        });

        // The network is checked only after the request is built. When offline, the request is
        // never queued and neither callback fires, so callers must act on the return value 1
        // themselves.
        int type = 0;
        if (!NetworkUtils.isNetworkAvailable(XPjApplication.getAppContext())) {
            ToastUtil.getInstance().showNetToast("");
            type = 1;
        } else {
            addRequest(jsonObjectRequest);
        }
        return type;
    }

    /**
     * 请求方式 字符串.
     *
     * @param jsonObject json对象
     * @param url        接口地址
     * @param callBack   回调
     */
    public static void httpString(JSONObject jsonObject, String url, final IUrlRequestCallBack callBack) {
    }
}
