/*
 * Main type and subtype ids and names of a terminal, plus a PositionBean from the serviceBean
 * package.
 */
package com.galsanex.xpj.bean;

import com.galsanex.xpj.serviceBean.PositionBean;

public class TerminalType {
	public PositionBean position;
	/**
	 * 返回唯一id(出识别类型)
	 */
	public String terminal_subtype_id;
	/**
	 * 返回类型的名字
	 */
	public String terminal_subtype_name;
	/**
	 * 终端类型id
	 */
	public String terminal_type_id;
	/**
	 * 终端类型名字
	 */
	public String terminal_type_name;
}
