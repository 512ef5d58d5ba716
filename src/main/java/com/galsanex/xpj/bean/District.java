/*
 * Public-field record of a district and its manager, where postman_total is the only numeric
 * field, an int.
 */
package com.galsanex.xpj.bean;

public class District {

    public String  district_id ;
    public String  district_name ;
    public String  district_type ;
    public String  manager_name ;
    public String  manager_uid ;
    public int postman_total;
}
