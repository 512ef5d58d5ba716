// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the map's overlays, marker click listener
// and info window, kept without drawing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private OnMarkerClickListener mMarkerClickListener;
	private InfoWindow mInfoWindow;

	/** Removes every overlay and the info window. */
	public void clear() {
		mOverlays.clear();
		mInfoWindow = null;
	}

	/**
	 * Status changes and the map click listener are ignored here, and no marker click is ever
	 * reported.
	 */
	public void setMapStatus(MapStatusUpdate update) {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		mOverlays.add(overlay);
		return overlay;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
	}
}
