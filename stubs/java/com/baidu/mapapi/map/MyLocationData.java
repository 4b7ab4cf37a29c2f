package com.baidu.mapapi.map;

/**
 * 替身：百度地图 SDK 的“我的位置”数据。
 */
public class MyLocationData {

	final double latitude;
	final double longitude;
	/**
	 * This stub never draws it, unlike the SDK's accuracy circle; direction is only stored too.
	 */
	final float accuracy;
	final float direction;

	MyLocationData(double latitude, double longitude, float accuracy, float direction) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.direction = direction;
	}

	/** “我的位置”数据构造器 */
	public static class Builder {

		private double latitude;
		private double longitude;
		private float accuracy;
		private float direction;

		/** 精度半径（米） */
		public Builder accuracy(float accuracy) {
			this.accuracy = accuracy;
			return this;
		}

		/** 方向，顺时针 0-360 */
		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		/** 纬度 */
		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		/** 经度 */
		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(latitude, longitude, accuracy, direction);
		}
	}
}
