// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a view shown above a point of the map.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	private final View mView;

	/**
	 * position and yOffset are ignored; nothing is shown.
	 */
	public InfoWindow(View view, LatLng position, int yOffset) {
		mView = view;
	}
}
