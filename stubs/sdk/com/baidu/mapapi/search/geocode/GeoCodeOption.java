// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode): the address to look up.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
	String mAddress;

	public GeoCodeOption address(String address) {
		mAddress = address;
		return this;
	}

	/**
	 * The city is ignored here; the real option narrows the search to it.
	 */
	public GeoCodeOption city(String city) {
		return this;
	}
}
