/*
 * Login reply that extends ResponeBaseData and adds response_data, whose nested ResponseData
 * carries the account identity, token, role flags, the linked enterprise and the districts tied to
 * the user.
 */
package com.galsanex.xpj.bean;

import com.galsanex.xpj.been.respone.ResponeBaseData;

public class LoginResponse extends ResponeBaseData {

    public ResponseData response_data;



    /**
     * Static nested class, so it can be created without an enclosing LoginResponse.
     */
    public static class ResponseData {
        /**
         * 用户账户唯一id　
         */
        public String uid;
        /**
         * 终端类型
         */
        public String terminal;
        /**
         * 身份验证标识
         */
        public String token;
        public String client_id;
        public String user_type;
        public String username;
        public String user_role;
        public String is_enterprise_linked;
        public String upper_manager_name;
        /**
         * Districts come twice, as plain strings here and as full DistrictLogin records in
         * district_list.
         */
        public String[] districts;
        public DistrictLogin[] district_list;
        public EnterpriseInfo enterprise_info;

    }

}
