/*
 * Terminal detail reply whose response_data nests the Terminal together with district, visit and
 * check status strings, and TerminalDetails is built from it by copying selected fields.
 */
package com.galsanex.xpj.bean;

import com.galsanex.xpj.been.respone.ResponeBaseData;

public class TerminalDetailResponse extends ResponeBaseData {

    public class ResponseData {
        public Terminal terminal;
        public String manufacturer_id;
        public String is_visit;
        public String district_id;
        public String district_name;
        public String check_status;
        public String manager_role;
        public String postman_total;
    }

    public ResponseData response_data;
}
