package com.baidu.location;

import android.location.Location;

/**
 * 替身：百度定位 SDK 的定位结果，取自 Android LocationManager 给的 Location（WGS84 坐标，不做 bd09ll 换算）。
 */
public class BDLocation {

	private final Location location;

	BDLocation(Location location) {
		this.location = location;
	}

	/** 纬度 */
	public double getLatitude() {
		return location.getLatitude();
	}

	/** 经度 */
	public double getLongitude() {
		return location.getLongitude();
	}

	/** 定位精度半径（米） */
	public float getRadius() {
		return location.getAccuracy();
	}
}
