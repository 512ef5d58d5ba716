/*
 * One serializable list entry: a terminal's info and position, its weekly visit count as an int,
 * and visit and check status strings.
 */
package com.galsanex.xpj.serviceBean;

import java.io.Serializable;

public class ListItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public TerminalInfo terminal_info;
	public int  week_visit_count;
	public PositionBean position;
	public String is_visit;
	public String check_status;
	public String terminal_id;
	public int unfoldState;
}
