// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the description of a line through points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> mPoints;
	private int mWidth;
	private int mColor;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = points;
		return this;
	}

	public PolylineOptions width(int width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Overlay();
	}
}
