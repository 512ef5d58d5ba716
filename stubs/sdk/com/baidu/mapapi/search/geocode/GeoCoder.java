// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode): looks addresses up with the
// platform's android.location.Geocoder.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/**
	 * Runs the platform lookup on the calling thread and calls back before returning; the real
	 * search answers asynchronously.
	 */
	public void geocode(GeoCodeOption option) {
		LatLng found = null;
		try {
			List<Address> list = new Geocoder(SDKInitializer.getContext()).getFromLocationName(option.mAddress, 1);
			if (list != null && !list.isEmpty() && list.get(0).hasLatitude() && list.get(0).hasLongitude()) {
				found = new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude());
			}
		} catch (IOException e) {
			// not found
		}
		if (mListener != null) {
			mListener.onGetGeoCodeResult(new GeoCodeResult(found));
		}
	}

	public void destroy() {
		mListener = null;
	}
}
