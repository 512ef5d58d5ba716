/*
 * Extends RequestData with public string fields for account, login, password change, district,
 * week, manufacturer, terminal and event requests; every field is a String and stays null until
 * set.
 */
package com.galsanex.xpj.serviceBean;

import com.galsanex.xpj.been.request.RequestData;

public class RequestDatas extends RequestData {
	public String client_id;
	public String account;
	public String uid;
	public String password;
	public String account_type;
	public String user_type;
	public String user_role;
	public String week;
	public String district_id;
	public String verify_code;
	public String username;
	public String token;
	public String manufacturer_id;
	public String terminal;
	public String event_type;
	public String event;
	/**
	 * These sit beside account and password, so one object can carry both the current and the new
	 * credentials.
	 */
	public String new_account;
	public String new_password;
	public String is_enterprise_linked;
}
