// Stand-in for the Baidu location SDK (com.baidu.location): the settings of a LocationClient.
package com.baidu.location;

/**
 * Mode, scan span and coordinate type are ignored here.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	boolean mIsNeedAddress;

	public void setLocationMode(LocationMode mode) {
	}

	public void setScanSpan(int span) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		mIsNeedAddress = needAddress;
	}
}
