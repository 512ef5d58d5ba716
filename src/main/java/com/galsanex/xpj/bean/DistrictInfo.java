/*
 * Pairs a username with a district id and name, all as strings.
 */
package com.galsanex.xpj.bean;

public class DistrictInfo {
    public   String username;
    public  String district_id ;
    public  String district_name ;
}
