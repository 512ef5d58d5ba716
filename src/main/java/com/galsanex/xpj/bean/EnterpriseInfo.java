/*
 * Enterprise id, type and name, held by the login reply's enterprise_info.
 */
package com.galsanex.xpj.bean;

public class EnterpriseInfo {
	public String enterprise_id;
	public String enterprise_type;
	public String enterprise_name;
}
