/*
 * Serializable pair of enterprise type and enterprise id strings.
 */
package com.galsanex.xpj.serviceBean;

import java.io.Serializable;

public class WebEnterpriseInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String enterprise_type;
	public String enterprise_id;
}
