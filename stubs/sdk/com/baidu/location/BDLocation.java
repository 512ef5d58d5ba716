// Stand-in for the Baidu location SDK (com.baidu.location): one fix, with the address parts the
// platform's Geocoder knew for it.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

/**
 * Keeps a fix's coordinates and, given an Address, its admin area, locality, sub-locality and
 * first line; otherwise those stay null.
 */
public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private String mProvince;
	private String mCity;
	private String mDistrict;
	private String mAddrStr;

	BDLocation(Location location, Address address) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		if (address != null) {
			mProvince = address.getAdminArea();
			mCity = address.getLocality();
			mDistrict = address.getSubLocality();
			if (address.getMaxAddressLineIndex() >= 0) {
				mAddrStr = address.getAddressLine(0);
			}
		}
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
