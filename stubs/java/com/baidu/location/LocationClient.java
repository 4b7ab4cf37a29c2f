/*
 * Unlike the Baidu SDK, which answers with its own positioning and converts coordinates to the
 * type set in the option, this client never reads the option's coordinate type. Listeners get the
 * Android provider's raw latitude and longitude.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 替身：百度定位 SDK 的 LocationClient，交给 Android 的 LocationManager：start() 向网络（开 GPS 时还有 GPS）定位源
 * 要位置更新，每个新位置在主线程交给登记的 BDLocationListener；扫描间隔小于 1000 毫秒时只定位一次。
 * requestLocation() 先给最近已知的位置，没有时再要一次更新。
 */
public class LocationClient {

	private static final String TAG = "LocationClient";

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean listening;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (option.scanSpan < 1000) {
				stopListening();
			}
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/** 设置定位参数 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** 登记定位监听 */
	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** 注销定位监听 */
	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** 开始定位 */
	public void start() {
		started = true;
		startListening();
	}

	/** 请求一次定位：有最近已知的位置就给它，否则等下一个位置 */
	public void requestLocation() {
		if (!started) {
			return;
		}
		final Location last = lastKnownLocation();
		if (last != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(last);
				}
			});
		} else {
			startListening();
		}
	}

	/** 停止定位 */
	public void stop() {
		started = false;
		stopListening();
	}

	/** 是否已开始 */
	public boolean isStarted() {
		return started;
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		List<String> all = locationManager.getAllProviders();
		if (option.priority == LocationClientOption.NetWorkFirst || !option.openGps) {
			addIfPresent(providers, all, LocationManager.NETWORK_PROVIDER);
		}
		if (option.openGps) {
			addIfPresent(providers, all, LocationManager.GPS_PROVIDER);
		}
		addIfPresent(providers, all, LocationManager.NETWORK_PROVIDER);
		return providers;
	}

	private static void addIfPresent(List<String> providers, List<String> all, String provider) {
		if (all.contains(provider) && !providers.contains(provider)) {
			providers.add(provider);
		}
	}

	private void startListening() {
		if (listening) {
			return;
		}
		for (String provider : providers()) {
			try {
				locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, locationListener,
						Looper.getMainLooper());
				listening = true;
			} catch (RuntimeException e) {
				Log.w(TAG, "no updates from " + provider + ": " + e);
			}
		}
	}

	private void stopListening() {
		if (listening) {
			locationManager.removeUpdates(locationListener);
			listening = false;
		}
	}

	private Location lastKnownLocation() {
		for (String provider : providers()) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "no last location from " + provider + ": " + e);
			}
		}
		return null;
	}

	private void deliver(Location location) {
		if (!started) {
			return;
		}
		BDLocation bdLocation = new BDLocation(location);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
