/*
 * Serializable response wrapper that pairs a result string with its ResponseDataBean payload.
 */
package com.galsanex.xpj.serviceBean;

import java.io.Serializable;

public class ReturnBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String result;
	public ResponseDataBean response_data;
}
