package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身：百度地图 SDK 的地图状态（中心点和缩放级别）。
 */
public class MapStatus {

	final LatLng target;
	final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/** 地图状态构造器 */
	public static class Builder {

		private LatLng target;
		private float zoom = BaiduMap.DEFAULT_ZOOM;

		/** 中心点 */
		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		/** 缩放级别 */
		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom);
		}
	}
}
