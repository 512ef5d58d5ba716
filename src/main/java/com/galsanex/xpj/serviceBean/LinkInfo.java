/*
 * Holds district, manufacturer and week strings, a terminal position, and terminal type and
 * subtype names.
 */
package com.galsanex.xpj.serviceBean;

public class LinkInfo {
	public String district_id;
	public String district_name;
	public String manufacturer_id;
	public String week;
	public PositionBean terminal_position;
	public String terminal_subtype_name;
	public String terminal_type_name;
}
