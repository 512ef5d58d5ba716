/*
 * Extends WebJson with client id, token, uid, enterprise info, role, type, terminal and enterprise
 * link flag, so login data also carries the event fields.
 */
package com.galsanex.xpj.serviceBean;

public class WebJsonObject extends WebJson{
    public String client_id;
    public String token;
    public String uid;
    public WebEnterpriseInfo enterprise_info;
    public String user_role;
    public String user_type;
    public String terminal;
    public String is_enterprise_linked;
}
