/*
 * Request envelope whose fields are all strings, including request_data, which is held as text
 * rather than an object.
 */
package com.galsanex.xpj.serviceBean;

public class RequestInfo {
	public String client_id;
	public String token;
	public String chain_id;
	public String channel;
	public String version;
	public String terminal;
	public String request_data;
}
