/*
 * Search reply in which each list item pairs a Terminal with its District and an is_added flag
 * held as a string.
 */
package com.galsanex.xpj.bean;

import com.galsanex.xpj.been.respone.ResponeBaseData;

public class TerminalSearchByMobileResponse extends ResponeBaseData {
    public class ResultItem {
        public String is_added;
        public Terminal terminal_info;
        public District district_info;
    }
    public class ResponseData {
        public ResultItem[] list;
    }

    public ResponseData response_data;
}
