/*
 * Request body extending RequestData that gathers string fields for several kinds of call: user
 * and district ids, login credentials and token, account role and type flags, client and
 * manufacturer ids, event data, and a new account and password.
 */
package com.galsanex.xpj.bean;

import com.galsanex.xpj.been.request.RequestData;

public class RequestStrJson extends RequestData {
    public String uid;
    public String week;

    public String district_id;
    public String terminal;

    public String account;
    public String verify_code;
    public String password;
    public String account_type;
    public String token;

    public String username;

    public String is_enterprise_linked;
    public String user_role;
    public String user_type;
    public String client_id;
    public String manufacturer_id;

    public String event_type;
    public String event;


    public String new_account;
    public String new_password;

}
