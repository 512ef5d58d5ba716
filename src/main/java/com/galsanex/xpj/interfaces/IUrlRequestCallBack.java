/*
 * Callback for a network request: it receives either the Volley error or the JSON body of the
 * finished response.
 */
package com.galsanex.xpj.interfaces;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface IUrlRequestCallBack {
    /**
     * 请求异常的回调监听
     *
     * @param volleyError
     */
    void urlRequestException(VolleyError volleyError);

    /**
     * 请求结束的回调监听
     *
     * @param result
     */
    void urlRequestEnd(JSONObject result);
}
