/*
 * Unlike the SDK controller, this one draws no map. Markers, the info window and the my-location
 * point are ordinary child views of MapView, so they stack in the order they were added.
 */
package com.baidu.mapapi.map;

import java.util.LinkedHashMap;
import java.util.Map;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身：百度地图 SDK 的地图控制器。保存地图状态、覆盖物、信息窗、“我的位置”和各监听，
 * 由 MapView 摆成可点击的子 View：点标注通知 OnMarkerClickListener，点信息窗通知它自己的监听。
 */
public class BaiduMap {

	static final float DEFAULT_ZOOM = 12;

	private final MapView mapView;
	LatLng target = new LatLng(39.915, 116.404);
	float zoom = DEFAULT_ZOOM;
	private final Map<Marker, View> markers = new LinkedHashMap<Marker, View>();
	private View infoWindowView;
	private View myLocationView;
	private OnMarkerClickListener markerClickListener;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	/** 改变地图状态 */
	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		mapView.requestLayout();
	}

	/** 以动画改变地图状态（替身直接改） */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/** 添加覆盖物 */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		// Only Marker overlays get a view. Any other overlay is returned but never shown, whereas
		// the SDK draws every overlay type.
		if (overlay instanceof Marker) {
			final Marker marker = (Marker) overlay;
			ImageView view = new ImageView(mapView.getContext());
			if (marker.icon != null) {
				view.setImageBitmap(marker.icon.bitmap);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (markerClickListener != null) {
						markerClickListener.onMarkerClick(marker);
					}
				}
			});
			markers.put(marker, view);
			mapView.addView(view, new MapView.Place(marker.position, 0, true));
		}
		return overlay;
	}

	/** 显示信息窗（同时只有一个） */
	public void showInfoWindow(final InfoWindow infoWindow) {
		if (infoWindowView != null) {
			mapView.removeView(infoWindowView);
		}
		ImageView view = new ImageView(mapView.getContext());
		view.setImageBitmap(infoWindow.bitmap.bitmap);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindow.listener != null) {
					infoWindow.listener.onInfoWindowClick();
				}
			}
		});
		infoWindowView = view;
		mapView.addView(view, new MapView.Place(infoWindow.position, infoWindow.yOffset, true));
	}

	/** 设置标注点击监听 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** 是否显示“我的位置”图层 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		showMyLocation();
	}

	/** 设置“我的位置”数据 */
	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		showMyLocation();
	}

	/** 设置“我的位置”图层的显示方式 */
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
		showMyLocation();
	}

	/** 清除地图上的覆盖物和信息窗 */
	public void clear() {
		for (View view : markers.values()) {
			mapView.removeView(view);
		}
		markers.clear();
		if (infoWindowView != null) {
			mapView.removeView(infoWindowView);
			infoWindowView = null;
		}
	}

	private void showMyLocation() {
		if (myLocationView != null) {
			mapView.removeView(myLocationView);
			myLocationView = null;
		}
		if (!myLocationEnabled || myLocationData == null) {
			return;
		}
		ImageView view = new ImageView(mapView.getContext());
		if (myLocationConfiguration != null && myLocationConfiguration.customMarker != null) {
			view.setImageBitmap(myLocationConfiguration.customMarker.bitmap);
		} else {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(0xFF3385FF);
			int size = (int) (12 * mapView.getResources().getDisplayMetrics().density);
			dot.setSize(size, size);
			view.setImageDrawable(dot);
		}
		myLocationView = view;
		mapView.addView(view, new MapView.Place(new LatLng(myLocationData.latitude, myLocationData.longitude), 0, false));
	}

	/** 标注点击监听 */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
