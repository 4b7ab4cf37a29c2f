/*
 * This view has no touch handling. Unlike the SDK map, the user cannot pan, zoom or rotate it, and
 * it only moves when code calls setMapStatus or animateMapStatus.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身：百度地图 SDK 的 MapView。不画底图，只把 BaiduMap 收到的标注、信息窗和“我的位置”
 * 按墨卡托投影（以地图状态的中心点和缩放级别）摆成子 View；标注和信息窗可点击。
 */
public class MapView extends ViewGroup {

	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		setBackgroundColor(0xFFEDEAE2);
	}

	/** 地图控制器 */
	public BaiduMap getMap() {
		return map;
	}

	/** 与 Activity 的 onResume 同步（替身无事可做） */
	public void onResume() {
	}

	/** 与 Activity 的 onPause 同步（替身无事可做） */
	public void onPause() {
	}

	/** 与 Activity 的 onDestroy 同步：清掉覆盖物 */
	public void onDestroy() {
		map.clear();
	}

	/** 子 View 在地图上的位置：anchorBottom 为底边中点对准该点（标注、信息窗），否则中心对准 */
	static class Place extends ViewGroup.LayoutParams {
		final LatLng position;
		final int yOffset;
		final boolean anchorBottom;

		Place(LatLng position, int yOffset, boolean anchorBottom) {
			super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.position = position;
			this.yOffset = yOffset;
			this.anchorBottom = anchorBottom;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(unspecified, unspecified);
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		double world = 256 * Math.pow(2, map.zoom) * getResources().getDisplayMetrics().density;
		double centerX = mercatorX(map.target, world);
		double centerY = mercatorY(map.target, world);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Place place = (Place) child.getLayoutParams();
			if (place.position == null) {
				child.layout(0, 0, 0, 0);
				continue;
			}
			int x = (int) Math.round((r - l) / 2.0 + mercatorX(place.position, world) - centerX);
			int y = (int) Math.round((b - t) / 2.0 + mercatorY(place.position, world) - centerY) + place.yOffset;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int top = place.anchorBottom ? y - h : y - h / 2;
			child.layout(x - w / 2, top, x - w / 2 + w, top + h);
		}
	}

	private static double mercatorX(LatLng p, double world) {
		return (p.longitude + 180) / 360 * world;
	}

	private static double mercatorY(LatLng p, double world) {
		double lat = Math.toRadians(p.latitude);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * world;
	}
}
