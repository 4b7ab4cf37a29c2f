package com.baidu.location;

/**
 * 替身：百度定位 SDK 的定位监听接口（旧版 v3/v4，带 onReceivePoi）。
 */
public interface BDLocationListener {

	/** 收到定位结果 */
	void onReceiveLocation(BDLocation location);

	/** 收到 POI 结果（本替身不发） */
	void onReceivePoi(BDLocation poiLocation);
}
