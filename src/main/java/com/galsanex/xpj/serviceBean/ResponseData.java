/*
 * Holds response strings such as tokens, user role and type, client id, enterprise link flag,
 * company, district, username and upper.
 */
package com.galsanex.xpj.serviceBean;

public class ResponseData {
	
	public String tokens;
	public String user_role;
	public String user_type;
	public String client_id;
	public String is_enterprise_linked;
	public String terminal;
	public String company;
	public String district;
	public String username;
 	public String upper;
}
