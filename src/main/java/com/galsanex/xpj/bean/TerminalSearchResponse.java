/*
 * Search reply giving one district's id, name, manager details and postman_total, all as strings,
 * with its terminals as TerminalOld items.
 */
package com.galsanex.xpj.bean;

import com.galsanex.xpj.been.respone.ResponeBaseData;

public class TerminalSearchResponse extends ResponeBaseData {
    public class ResponseData {
        public String manager_status;
        public String manager_name;
        public String district_id;
        public String manager_uid;
        public String district_name;
        public String postman_total;
        public TerminalOld[] list;
    }
    public ResponseData response_data;
}
