/*
 * Serializable event payload of strings: expiry, event type and event, district and upper district
 * names, manufacturer name, sender, and record and order ids.
 */
package com.galsanex.xpj.serviceBean;

import java.io.Serializable;

public class WebJsonData implements Serializable{
	private static final long serialVersionUID = 1L;
	public String expire;
	public String event_type;
	public String upper_district_name;
	public String event;
	public String manufacturer_name;
	public String district_name;
	public String sender;
	public String record_id;
	public String order_id;

}
