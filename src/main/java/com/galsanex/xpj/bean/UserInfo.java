/*
 * Result, description and identity ResponseData, plus a client id and a link flag.
 */
package com.galsanex.xpj.bean;

public class UserInfo {
    public String result;
    public String description;
    public ResponseData response_data;
    public String client_id;
    public String is_enterprise_linked;
}
