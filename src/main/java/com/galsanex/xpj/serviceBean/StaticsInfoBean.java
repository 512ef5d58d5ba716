/*
 * Visit statistics as int counts: visits, extras and total.
 */
package com.galsanex.xpj.serviceBean;

public class StaticsInfoBean {
	public int visit_count;
	public int extra_count;
	public int total_count;

}
