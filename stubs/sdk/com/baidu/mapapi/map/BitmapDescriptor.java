// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): an icon for a marker, by resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private final int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}
}
