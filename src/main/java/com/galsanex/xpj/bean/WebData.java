/*
 * Flat set of strings: result, district and manager names, dates, statistics type and action.
 */
package com.galsanex.xpj.bean;

public class WebData {
    public String result;
    public String district_id;
    public String manager_name;
    public String district_name;
    public String date;
    public String now;
    public String statistics_type;
    public String action;
}
