/*
 * Reply that wraps a Terminal array inside an inner ResponseData, reached through response_data.
 */
package com.galsanex.xpj.bean;

import com.galsanex.xpj.been.respone.ResponeBaseData;

public class NotVisitTerminalListResponse extends ResponeBaseData {
    public class ResponseData {
        public Terminal[] list;
    }
    public ResponseData response_data;

}
