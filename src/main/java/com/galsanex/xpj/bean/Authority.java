/*
 * Two public string fields, held by DistrictLogin as its current_authority and authority.
 */
package com.galsanex.xpj.bean;

public class Authority {
    public String district_alter;
    public String sales_promotion;
}
