/*
 * Draws either a resource drawable, fetched through the context SDKInitializer stored, or a view
 * measured at its own size into an ARGB_8888 bitmap of at least 1x1.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

/**
 * 替身：百度地图 SDK 的图标工厂：从资源或从 View 画出一张 Bitmap。
 */
public class BitmapDescriptorFactory {

	/** 由资源 id 生成图标（需先调 SDKInitializer.initialize） */
	public static BitmapDescriptor fromResource(int resourceId) {
		Drawable drawable = SDKInitializer.getContext().getResources().getDrawable(resourceId);
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}

	/** 把一个 View 按其自身大小画成图标 */
	public static BitmapDescriptor fromView(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = Math.max(view.getMeasuredWidth(), 1);
		int height = Math.max(view.getMeasuredHeight(), 1);
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}
}
