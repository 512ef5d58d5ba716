/*
 * Coordinates kept as strings, with a free-text description.
 */
package com.galsanex.xpj.bean;

public class Position {
	public String longitude;
	public String latitude;
	public String description;
}
