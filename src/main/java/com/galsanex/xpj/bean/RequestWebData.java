/*
 * Reply whose inner classes nest so that an order_id is reached as
 * response_data.message_info.content.order_id.
 */
package com.galsanex.xpj.bean;

public class RequestWebData {
    public String chain_id;
    public String result;
    public ResponseData response_data;

    public class ResponseData {
        public MessageInfo message_info;
    }

    public class MessageInfo {
        public Content content;
    }

    public class Content {
        public String order_id;
    }
}
