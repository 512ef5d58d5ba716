/*
 * Request envelope like RequestInfo but with enterprise id and user role added, and request_data
 * typed as a RequestData object rather than a string.
 */
package com.galsanex.xpj.serviceBean;

import com.galsanex.xpj.been.request.RequestData;

public class RequestJsonObject {

	public String client_id;
	public String enterprise_id;
	public String user_role;
	public String token;
	public String channel;
	public String version;
	public String chain_id;
	public String terminal;
	public RequestData request_data;
}
