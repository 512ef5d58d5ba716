/*
 * Five identity strings, held by UserInfo as its response_data.
 */
package com.galsanex.xpj.bean;

public class ResponseData {
	public String uid;
	public String terminal;
	public String token;
	public String client_id;
	public String user_type;
}
