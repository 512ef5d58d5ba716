/*
 * ReturnBean that adds description and chain_id strings to the result and response payload.
 */
package com.galsanex.xpj.serviceBean;

import java.io.Serializable;

public class VisiteTrackBean extends ReturnBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String description;
	public String chain_id;
}
