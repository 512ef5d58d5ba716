/*
 * Serializable event message: event type and event strings, a WebJsonData payload, and login_data
 * as a WebJsonObject.
 */
package com.galsanex.xpj.serviceBean;

import java.io.Serializable;

public class WebJson implements Serializable {
	private static final long serialVersionUID = 1L;
	public String event_type;
	public String event;
	public WebJsonData data;
	public WebJsonObject login_data;
}
