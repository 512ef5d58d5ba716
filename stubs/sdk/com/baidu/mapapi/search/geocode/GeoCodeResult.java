// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode): the point found for an address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	private LatLng mLocation;

	GeoCodeResult(LatLng location) {
		mLocation = location;
		error = location == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
