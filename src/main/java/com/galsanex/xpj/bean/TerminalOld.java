/*
 * Flat terminal record with the address parts inline instead of in an Address object, used as list
 * items by TerminalSearchResponse and SalesDistrictManageResponse.
 */
package com.galsanex.xpj.bean;

public class TerminalOld {

    public String terminal_id;
    public String terminal_name;
    public String shopkeeper_name;
    public String shopkeeper_mobile;
    public String province_id;
    public String province_name;
    public String city_id;
    public String city_name;
    public String area_id;
    public String area_name;
    public String addr_detail;
    public String terminal_is_verified;
    public String terminal_name_sortkey;
}
