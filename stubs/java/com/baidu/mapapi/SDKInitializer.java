package com.baidu.mapapi;

import android.content.Context;

/**
 * 替身：百度地图 SDK 的初始化。只记下应用的 Context，BitmapDescriptorFactory.fromResource 用它取图。
 */
public class SDKInitializer {

	private static Context context;

	/** 初始化地图 SDK */
	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	/** 初始化时给的应用 Context（本替身内部用） */
	public static Context getContext() {
		return context;
	}
}
