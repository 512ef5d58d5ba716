/*
 * Holds one terminal's details: id, name, version, removal and verification status, shopkeeper
 * name and phone numbers, address both as flat names and as an AddressItem, position, type, and
 * check and applicant info.
 */
package com.galsanex.xpj.serviceBean;

import com.galsanex.xpj.bean.ApplicantInfo;
import com.galsanex.xpj.bean.TerminalType;

public class TerminalInfo {
	public String addr_detail;
	public String terminal_remove_status;
	public String area_name;
	public String terminal_is_verified;
	public PositionBean position;
	public String terminal_id;
	public String terminal_version;
	public String terminal_name;
	public String week;
	public String shopkeeper_name;
	public String shopkeeper_phone;
	public TerminalType terminal_type;
	public String shopkeeper_mobile;
	public String province_name;
	public String city_name;
	public AddressItem address;
	public CheckInfo check_info;
	public ApplicantInfo applicant_info;
	
	
	
}
