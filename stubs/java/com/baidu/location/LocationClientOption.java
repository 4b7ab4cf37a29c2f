package com.baidu.location;

/**
 * 替身：百度定位 SDK 的定位参数。LocationClient 用其中的是否开 GPS、扫描间隔和优先级去调 Android LocationManager；
 * 坐标类型和产品线名称只保存。
 */
public class LocationClientOption {

	/** 网络定位优先 */
	public static final int NetWorkFirst = 2;

	boolean openGps;
	String coorType;
	int priority;
	String prodName;
	int scanSpan;

	/** 是否打开 GPS */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** 返回坐标的类型，如 "bd09ll" */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** 定位优先级 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/** 产品线名称 */
	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	/** 定位间隔（毫秒），小于 1000 时只定位一次 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
