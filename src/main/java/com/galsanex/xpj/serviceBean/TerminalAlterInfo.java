/*
 * Holds only a position, as a PositionBean.
 */
package com.galsanex.xpj.serviceBean;

public class TerminalAlterInfo {
	public PositionBean position;
}
