/*
 * District record that LoginResponse returns as its district_list items, with manufacturer,
 * creation time, type and version strings.
 */
package com.galsanex.xpj.bean;

public class DistrictLogin {
	public String district_id;
	public String district_name;
	public String manufacturer_id;
	public String manufacturer_name;
	public String create_time;
	public String upper_district_id;
	/**
	 * Self-typed field, so upper districts can nest to any depth, and upper_district_id holds the
	 * id separately.
	 */
	public DistrictLogin upper_district;
    public String district_type;
    public String district_version;
	public Authority current_authority;
	public Authority authority;

}
