// Stand-in for the Baidu location SDK (com.baidu.location): the settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode mLocationMode = LocationMode.Hight_Accuracy;
	int mScanSpan;
	String mCoorType;
	boolean mIsNeedAddress;

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	public void setScanSpan(int span) {
		mScanSpan = span;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setIsNeedAddress(boolean needAddress) {
		mIsNeedAddress = needAddress;
	}
}
