/*
 * Request body extending RequestData that names a terminal, district and manufacturer, together
 * with check fields and visit date and week.
 */
package com.galsanex.xpj.bean;

import com.galsanex.xpj.been.request.RequestData;

public class VisitInfo extends RequestData {
	public String district_id;
	public String check_id;
	public String manufacturer_id;
	public String date;
	public String week;
	public String check_version;
	public String check_result;
	public String terminal_id;

}
