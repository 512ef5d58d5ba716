/*
 * Holds area, city and province ids and names, plus a free-text detail string.
 */
package com.galsanex.xpj.bean;

public class Address {
	public String area_id;
	public String area_name;
	public String city_id;
	public String city_name;
	public String province_id;
	public String province_name;
	public String addr_detail;
	
}
