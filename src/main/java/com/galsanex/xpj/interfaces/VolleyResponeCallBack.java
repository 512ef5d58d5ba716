/*
 * Callback that receives a parsed base response object once a Volley request completes.
 */
package com.galsanex.xpj.interfaces;

import com.galsanex.xpj.been.respone.ResponeBaseData;

public interface VolleyResponeCallBack {

	public Void VolleyRespone(ResponeBaseData baseData);
}
