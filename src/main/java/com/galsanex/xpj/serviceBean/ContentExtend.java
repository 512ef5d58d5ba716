/*
 * Serializable holder of string fields such as notify id, inviter, sender, manufacturer and check
 * id, with serialVersionUID fixed at 1 so Java serialization does not derive one from the class
 * shape.
 */
package com.galsanex.xpj.serviceBean;

import java.io.Serializable;

public class ContentExtend implements Serializable{

	private static final long serialVersionUID = 1L;
	public String area;
	public String notify_id;
	public String inviter;
	public String upper_district_name;
	public String is_valid;
	public String manufacturer_id;
	public String manufacturer_name;
	public String sender;
	public String check_id;

}
