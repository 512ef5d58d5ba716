/*
 * System status reply whose response_data carries an int state and the begin and end time strings
 * of an upgrade window.
 */
package com.galsanex.xpj.bean;

import com.galsanex.xpj.been.respone.ResponeBaseData;

public class SystemStatusRespone extends ResponeBaseData {

    public ResponseData response_data;

    public class ResponseData {
        /**
         * Named values for system_state, where 0 is NORMAL and 1 is CHANGE.
         */
        public static final int NORMAL = 0;
        public static final int CHANGE = 1;

        /**
         * 系统更换状态
         */
        public int system_state;
        public UpgradeTimeInfo upgrade_time_info;
    }
    public class UpgradeTimeInfo {
        public String begin_time;//系统升级开始时间
        public String end_time;//系统升级结束时间
    }

}
