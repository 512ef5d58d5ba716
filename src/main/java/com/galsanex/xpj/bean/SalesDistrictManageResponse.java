/*
 * Reply giving the current district, its upper district and a list of TerminalOld items, and it
 * declares result, description and chain_id itself rather than inheriting them.
 */
package com.galsanex.xpj.bean;

public class SalesDistrictManageResponse {
    public String result;
    public String description;
    public String chain_id;
    public class ResponseData {
        public District ubiety_district;//当前大区信息
        public District upper_district;//管理的上级大区信息
        public TerminalOld[] list;//大区下终端信息
    }
    public ResponseData response_data;
}
