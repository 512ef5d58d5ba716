/*
 * Public string fields for one address: province, city and area ids and names, plus a detail line.
 */
package com.galsanex.xpj.serviceBean;

public class AddressItem{
	public String province_id;
	public String city_id;
	public String city_name;
	public String addr_detail;
	public String area_name;
	public String province_name;
	public String area_id;

}
