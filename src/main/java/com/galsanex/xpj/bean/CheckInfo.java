/*
 * Four public string fields for a check: its version, flag, id and status.
 */
package com.galsanex.xpj.bean;

public class CheckInfo {
	public String check_version;
	public String is_check;
	public String check_id;
	public String check_status;
}
