/*
 * An event type and event string, with the payload carried as WebData.
 */
package com.galsanex.xpj.bean;

public class WebDataInfo {
    public String event_type;
    public String event;
    public WebData data;
}
