/*
 * ReturnBean subtype with no fields of its own, giving the same response shape a distinct type.
 */
package com.galsanex.xpj.serviceBean;

public class TerminalDetailsBean extends ReturnBean{
	private  static final long serialVersionUID=1L;
}
