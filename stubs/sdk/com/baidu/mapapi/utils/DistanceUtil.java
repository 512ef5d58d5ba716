// Stand-in for the Baidu map SDK utilities (com.baidu.mapapi.utils): distances by the platform.
package com.baidu.mapapi.utils;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {

	/** The distance between the two points in metres. */
	public static double getDistance(LatLng from, LatLng to) {
		float[] result = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
		return result[0];
	}
}
