/*
 * Shows the kindergarten saved in the "kinder_data" preferences on a Baidu map. initView reads the
 * stored lat, lng and name, sets up the my-location layer with a custom marker, and starts a
 * LocationClient that reports every 5000 ms. Each report draws the marker at the saved
 * coordinates, with the direction fixed at 100; only the accuracy radius comes from the device
 * fix. The first report, and the first one after the location button is pressed, also centers the
 * map at zoom 14 and opens an info window with the name. The MapView and the client follow the
 * activity lifecycle.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

public class KindergartenAddressActivity extends BaseActivity implements
		ActivityInterface {
	// 定位相关
	private LocationClient locClient;
	/**
	 * Registered with locClient in initView; its callbacks read and update the activity's fields.
	 */
	public LocationListenner locListener = new LocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BitmapDescriptor mCurrentMarker;
	@ViewInject(id = R.id.location_bmapView)
	private MapView mapView;
	private BaiduMap baiduMap;
	@ViewInject(click = "kindergartenAddressClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(click = "kindergartenAddressClick", id = R.id.location_button)
	private Button requestLocButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	private XinerWindowManager xinerWindowManager;
	/**
	 * Either this or isRequest makes the next report re-center the map and reopen the info window,
	 * and that report clears both.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	boolean isRequest = false;
	private String lng, lat;
	private String kindergarten_name;
	private InfoWindow mInfoWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialized before setContentView because the inflated layout contains the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_locationoverlay);
		XinerActivity.initInjectedView(this);
		initView();
	}

	@Override
	public void initView() {
		SharedPreferences userInfoShare = this.getSharedPreferences(
				"kinder_data", Context.MODE_PRIVATE);
		// lat and lng are parsed as decimal numbers on every location callback once they are saved.
		lat = userInfoShare.getString("lat", "");
		lng = userInfoShare.getString("lng", "");
		kindergarten_name = userInfoShare.getString("nname", "");
		xinerWindowManager = XinerWindowManager.create(this);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText(kindergarten_name);
		baiduMap = mapView.getMap();
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_location);
		baiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						mCurrentMode, false, mCurrentMarker));
		// Enables the layer that setMyLocationData draws into; onDestroy disables it.
		baiduMap.setMyLocationEnabled(true);
		// 定位初始化
		locClient = new LocationClient(this);
		locClient.registerLocationListener(locListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 5000 ms scan span keeps the client reporting, so onReceiveLocation is called
		// repeatedly, not once.
		option.setScanSpan(5000);
		locClient.setLocOption(option);
		// Starts delivery to locListener; onDestroy stops it.
		locClient.start();
	}

	@Override
	public void initData() {
	}

	public void kindergartenAddressClick(View v) {
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				this.BackParentDir();
				break;
			case R.id.location_button:
				this.requestLocClick();
				break;
			}
		}
	}

	public void requestLocClick() {
		isRequest = true;
		// Only asks for a new fix. Re-centering happens in the next onReceiveLocation because
		// isRequest is now true. With no saved coordinates that callback returns early, so the
		// toast appears but the map does not move.
		locClient.requestLocation();
		Toast.makeText(KindergartenAddressActivity.this, "正在定位…",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		locClient.stop();
		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.BackParentDir();
			// Consumes Back after BackParentDir, so the default Back handling does not run.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class LocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mapView == null || lat.isEmpty() || lng.isEmpty())
				return;
			// Parsed on each call; a saved value that is not a number makes parseDouble throw
			// NumberFormatException here.
			Double mlat = Double.parseDouble(lat);
			Double mlon = Double.parseDouble(lng);
			// The marker sits at the saved coordinates whatever the device fix says; only the
			// fix's radius is used.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(mlat).longitude(mlon).build();
			baiduMap.setMyLocationData(locData);
			if (isFirstLoc || isRequest) {
				// Both flags are cleared before the camera moves, so later periodic reports only
				// update the marker.
				isFirstLoc = false;
				isRequest = false;
				LatLng latLng = new LatLng(mlat, mlon);
				MapStatus mMapStatus = new MapStatus.Builder().target(latLng)
						.zoom(14).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				// Jumps to the target at zoom 14, then animates to the same point.
				baiduMap.setMapStatus(mMapStatusUpdate);
				MapStatusUpdate upData = MapStatusUpdateFactory
						.newLatLng(latLng);
				baiduMap.animateMapStatus(upData);

				// create InfoWindow
				LayoutInflater inflater = (LayoutInflater) KindergartenAddressActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View popView = inflater.inflate(R.layout.map_pop_layout, null);
				TextView popText = (TextView) popView
						.findViewById(R.id.pop_text);
				popText.setText(kindergarten_name);
				// 构建InfoWindow
				mInfoWindow = new InfoWindow(BitmapDescriptorFactory
						.fromView(popText), latLng, -47, null);
				baiduMap.showInfoWindow(mInfoWindow);
				
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
