package com.baidu.mapapi.map;

/**
 * 替身：百度地图 SDK 的“我的位置”图层设置（显示方式、是否显示方向、自定义图标）。
 */
public class MyLocationConfiguration {

	/**
	 * Only customMarker is used here; the direction is never shown.
	 */
	final LocationMode mode;
	final boolean enableDirection;
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.mode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}

	/** 显示方式 */
	public enum LocationMode {
		NORMAL
	}
}
