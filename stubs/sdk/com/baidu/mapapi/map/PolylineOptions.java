// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the description of a line through points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Points, width and colour are ignored, and the overlay made is a plain Overlay.
 */
public class PolylineOptions extends OverlayOptions {
	public PolylineOptions points(List<LatLng> points) {
		return this;
	}

	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Overlay();
	}
}
