package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * 替身：百度地图 SDK 的图标，包着一张 Bitmap（由 BitmapDescriptorFactory 生成）。
 */
public class BitmapDescriptor {

	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** 回收图标的 Bitmap */
	public void recycle() {
		bitmap.recycle();
	}
}
