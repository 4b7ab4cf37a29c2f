package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身：百度地图 SDK 的标注（由 MarkerOptions 生成）。
 */
public class Marker extends Overlay {

	final LatLng position;
	final BitmapDescriptor icon;
	/**
	 * Stored only; this stub never orders markers by it.
	 */
	final int zIndex;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex) {
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
	}

	/** 标注的位置 */
	public LatLng getPosition() {
		return position;
	}

	/** 标注的层级 */
	public int getZIndex() {
		return zIndex;
	}
}
