/*
 * Holds three public mutable String fields: chain_id, result and description.
 */
package com.galsanex.xpj.been.respone;

public class ResponeBaseData {

	public String chain_id;
	public String result;
	public String description;
}
