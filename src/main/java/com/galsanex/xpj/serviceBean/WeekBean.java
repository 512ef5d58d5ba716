/*
 * Visit counts for one period as ints, with rate kept as a string.
 */
package com.galsanex.xpj.serviceBean;

public class WeekBean {
	public int visit_count;
	public  String rate;
	public int extra_count;
	public int total_count;
}
