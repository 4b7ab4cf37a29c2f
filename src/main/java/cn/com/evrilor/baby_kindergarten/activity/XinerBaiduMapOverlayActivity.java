/*
 * Shows the device's position and a set of kindergartens as markers on a Baidu map, and opens a
 * detail or vote screen when a marker's bubble is tapped. The rows come from one of two places:
 * the launching intent's "list" and "key" params, or, when ActivityStr is "NearFragment", a
 * NearKinderGartenModel request whose success callback supplies them. Each row is a map whose
 * field names come from the key array, and the two sources keep the same fields at different key
 * indexes. A marker's z-index is also its row index, which links a tapped marker back to its list
 * row. The tapped row's fields are cached in the string fields and reused when the vote screen
 * returns.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.model.NearKinderGartenModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 类说明 地图叠加量图示
 */
public class XinerBaiduMapOverlayActivity extends Activity implements
		ActivityInterface, View.OnClickListener, ServerResponse {

	@ViewInject(id = R.id.overlay_contentLayout)
	private RelativeLayout contentLayout;
	// 加载进度显示
	@ViewInject(id = R.id.overlay_loading_layout)
	private RelativeLayout loadingLayout;

	/**
	 * Starts empty, so initOverlay's marker loop adds nothing until rows are assigned.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Only the location listener sets lat and lon, and initOverlay reads them, so they are
	 * non-null whenever initOverlay runs.
	 */
	private Double lat;
	private Double lon;
	/**
	 * Field names per row; the index depends on the source, e.g. latitude is key[5] for
	 * "NearFragment" rows and key[6] for "ChooseKindergarten" rows.
	 */
	private String[] key;
	private String contentStr = "";
	@ViewInject(id = R.id.overlay_mapView)
	private MapView mapView;
	private Handler handler;
	private BaiduMap baiduMap;
	private LocationClient locationClient = null;
	private BitmapDescriptor mapCenterImg;// 我的位置图标
	private BitmapDescriptor overlayImg;// 幼儿园位置图标
	@ViewInject(id = R.id.overlay_btn)
	private TextView overlayBtn;
	boolean isFirstLoc = true;
	boolean isRequest = false;
	// 弹出文本框
	private InfoWindow infoWindow;
	private TextView popText;
	/**
	 * Request code for VoteActivity, matched again in onActivityResult.
	 */
	private final int HAVE_VOTE_CODE = 1;
	// 层级控制
	private LoadControlUtil loadControlUtil;
	/**
	 * Message code the handler answers by reissuing the nearby request; LoadControlUtil receives
	 * it so it can post that retry.
	 */
	private final int LOAD_MSG = 0;
	/**
	 * Fields of the last tapped kindergarten, filled by the marker listener and read by the bubble
	 * click listener and onActivityResult.
	 */
	String nidStr = "";
	String telephoneStr = "";
	String latStr = "";
	String lngStr = "";
	String logoStr = "";
	String statusStr = "";
	String voteNumStr = "";
	String addressStr = "";
	String isVoteStr = "";
	/**
	 * List index of the last tapped kindergarten marker; it stays 0 until one is tapped.
	 */
	int mPosition = 0;
	private XinerWindowManager xinerWindowManager;

	// 已有动作类型
	private String ActivityStr;
	private NearKinderGartenModel nearModel;

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;

	@ViewInject(click = "overlayClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	/**
	 * Search origin sent with the nearby request, copied from the intent params.
	 */
	private String signLat="";
	private String signLng="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组间之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_overlay);
		xinerWindowManager = XinerWindowManager.create(this);
		// Injection needs the layout already set, and getIntentData uses the injected views, so
		// these three calls must stay in this order.
		XinerActivity.initInjectedView(this);
		getIntentData();
	}

	@Override
	public void initView() {
		// Runs only once list and key hold rows, either from the intent or after
		// OnSuccessResponse; the marker listener is registered before any marker is added.
		loadControlUtil.loadLayer(1);
		overlayBtn.setOnClickListener(this);
		initPopText();
		baiduMap = mapView.getMap();
		baiduMap.setOnMarkerClickListener(clickPopListener);
		// Zoom is set once here; initOverlay later only recenters the map, so the zoom level 13 is
		// kept.
		MapStatusUpdate enlargementFactor = MapStatusUpdateFactory.zoomTo(13);
		baiduMap.setMapStatus(enlargementFactor);
		getPresentLocationManager();
	}

	@Override
	public void initData() {

	}

	/** 获取传过来的值 */
	private void getIntentData() {

		title.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);

		nearModel = new NearKinderGartenModel(XinerBaiduMapOverlayActivity.this);
		nearModel.addResponseListener(this);

		// handler is already non-null here because the constructor creates it before onCreate
		// runs. LoadControlUtil therefore gets a live handler for its LOAD_MSG retry.
		loadControlUtil = new LoadControlUtil(
				XinerBaiduMapOverlayActivity.this, contentLayout,
				loadingLayout, handler, LOAD_MSG);

		Map<String, Object> map = xinerWindowManager
				.getIntentParam(XinerBaiduMapOverlayActivity.this);
		ActivityStr = (String) map.get("ActivityStr");

		// "NearFragment" defers initView until the model answers; any other value expects the rows
		// and keys in the intent and builds the map at once.
		if (ActivityStr.equals("NearFragment")) {
			signLat=String.valueOf(map.get("lat"));
			signLng=String.valueOf(map.get("lng"));
			loadControlUtil.loadLayer(0);
			getNearKindergarten();
			title.setText("附近幼儿园");
		} else {
			// Unchecked casts; the caller must pass a List of maps under "list" and a String array
			// under "key".
			list = (List<Map<String, Object>>) map.get("list");
			key = (String[]) map.get("key");
			title.setText("选择幼儿园");
			initView();
		}
	}

	/** 点击事件 */
	public void overlayClick(View v) {
		// Ignores a tap that follows another too quickly, so a double tap can't go back twice.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				BackParentDir();
				break;

			default:
				break;
			}
		}
	}

	/** 返回上一层目录 */
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Back is handled by BackParentDir and reports false; every other key goes to the default
	    // handling.
	    boolean status = false;  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            // 重写点击物理Back按钮的逻辑 
        	 BackParentDir();  
          
        } else {  
            // 执行默认的操作  
        	status = super.onKeyDown(keyCode, event);  
        }  
        return status;  
    }
	
	private void getNearKindergarten() {		
		// A non-search request around signLat and signLng with an empty search string.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isSearch", false);
		map.put("lat", signLat);
		map.put("lng", signLng);
		map.put("searchStr", "");
		// Asks the model to clear its previous rows before this request, so a retry through
		// LOAD_MSG doesn't add rows twice.
		nearModel.setIsClear(true);
		nearModel.StartRequest(map);
	}

	/** 获取当前地址 */
	private void getPresentLocationManager() {
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll is the coordinate type the Baidu map uses, so fixes can be placed on it
		// unconverted.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.NetWorkFirst); // 设置网络
		option.setProdName("LocationDemo");

		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation arg0) {
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Each non-null fix stores the position and calls initOverlay, so every fix,
				// including ones from requestLocClick, adds another set of markers.
				if (location != null) {
					lat = location.getLatitude();
					lon = location.getLongitude();
					initOverlay();
				}
			}
		});
		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * 接受页面传递的值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The info-window listener opens the vote screen under this code. Only a result carrying "ok"
		// bumps the count for the row at mPosition.
		case HAVE_VOTE_CODE:
			if (data != null) {
				Map<String, Object> map = xinerWindowManager
						.getIntentParam(data);
				String okStr = String.valueOf(map.get("ok"));
				
				// The vote result must carry "ok" under key "ok"; any other value, or no data at
				// all, leaves the row untouched.
				if ("ok".equals(okStr)) {
				if ("NearFragment".equals(ActivityStr)) {
						list.get(mPosition).put(key[15], "1");
						// Adds one to the cached count, e.g. "7" becomes 8 and is stored back as
						// "8"; the cached strings are then reread so a second bubble tap shows the
						// new values.
						int voteNum = Integer.parseInt(voteNumStr) + 1;
						list.get(mPosition).put(key[14],
								String.valueOf(voteNum));
						voteNumStr = (String) list.get(mPosition).get(
								key[14]);
						isVoteStr = (String) list.get(mPosition).get(
								key[15]);
					} else if ("ChooseKindergarten".equals(ActivityStr)) {
						list.get(mPosition).put(key[19], "1");
						int voteNum = Integer.parseInt(voteNumStr) + 1;
						list.get(mPosition).put(key[11],
								String.valueOf(voteNum));
						voteNumStr = (String) list.get(mPosition).get(
								key[11]);
						isVoteStr = (String) list.get(mPosition).get(
								key[19]);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/** 初始化气泡text */
	private void initPopText() {
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and reused for every bubble; its current text is what fromView
		// turns into the bubble bitmap.
		popText = (TextView) li.inflate(R.layout.map_pop_layout, null)
				.findViewById(R.id.pop_text);
	}

	/** 初始化图标显示 */
	private void initOverlay() {
		mapCenterImg = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_location);// 显示我的位置
		overlayImg = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		// 位置
		LatLng southwest = new LatLng(lat, lon);
		// 位置显示
		OverlayOptions ooGround = new MarkerOptions().position(southwest)
				.icon(mapCenterImg).perspective(false).zIndex(-1);

		// The own-position marker gets z-index -1, which the click listener uses to tell it apart
		// from kindergarten markers.
		baiduMap.addOverlay(ooGround);
		// 当前位置
		MapStatusUpdate upData = MapStatusUpdateFactory.newLatLng(southwest);
		baiduMap.setMapStatus(upData);

		// Kindergarten markers get z-index i, their list position, so a click maps straight back
		// to list.get(i).
		for (int i = 0; i < list.size(); i++) {

			// 其他位置地址
			LatLng llA = null;
			if ("NearFragment".equals(ActivityStr)) {
				// Coordinates are stored as strings and parsed with Double.valueOf, so each row
				// needs numeric text under both keys.
				llA = new LatLng(Double.valueOf((String) list.get(i).get(
						key[5])), Double.valueOf((String) list.get(i)
						.get(key[6])));
			} else if ("ChooseKindergarten".equals(ActivityStr)) {
				llA = new LatLng(Double.valueOf((String) list.get(i).get(
						key[6])), Double.valueOf((String) list.get(i)
						.get(key[7])));
			}
			// 位置显示
			OverlayOptions ooD = new MarkerOptions().position(llA)
					.icon(overlayImg).perspective(false).zIndex(i);
			baiduMap.addOverlay(ooD);
		}

	}

	/** 内部类实现监听 */
	BaiduMap.OnMarkerClickListener clickPopListener = new BaiduMap.OnMarkerClickListener() {
		public boolean onMarkerClick(final Marker marker) {
			// -1 means the own-position marker; any other value is the row index given in
			// initOverlay.
			int markerIndex = marker.getZIndex();
			LatLng ll = marker.getPosition();
			// 气泡点击事件
			InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
				public void onInfoWindowClick() {
					String popTextStr = String.valueOf(popText.getText());
					// 我的位置不予点击
					if (!"我的位置".equals(popTextStr)) {
						// Status "1" opens the detail screen, which receives no params here; any
						// other status opens the vote screen with the cached fields.
						if ("1".equals(statusStr)) {
							xinerWindowManager
									.WindowIntentForWard(
											XinerBaiduMapOverlayActivity.this,
											KinderGartenDetailActivity.class,
											XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
						} else {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("mPosition", mPosition);
							map.put("nid", nidStr);
							map.put("nname", contentStr);
							map.put("voteNum", voteNumStr);
							map.put("address", addressStr);
							map.put("isVoted", isVoteStr);
							xinerWindowManager
									.setRequestCode(HAVE_VOTE_CODE);
							xinerWindowManager
									.WindowIntentForWard(
											XinerBaiduMapOverlayActivity.this,
											VoteActivity.class,
											XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
						}
					}
				}
			};
			// 根据Index设置点击弹出文本框显示内容
			if (-1 == markerIndex) {
				// This text is also what the bubble click listener compares against to ignore taps
				// on the own-position bubble.
				popText.setText("我的位置");
			} else {
				// Recorded before the fields are read, so a later vote result updates this same
				// row.
				mPosition = markerIndex;
				if ("NearFragment".equals(ActivityStr)) {
					contentStr = (String) list.get(markerIndex).get(
							key[4]);
					nidStr = (String) list.get(markerIndex).get(key[0]);
					telephoneStr = (String) list.get(markerIndex).get(
							key[12]);
					latStr = (String) list.get(markerIndex).get(key[5]);
					lngStr = (String) list.get(markerIndex).get(key[6]);
					logoStr = (String) list.get(markerIndex).get(key[10]);
					statusStr = (String) list.get(markerIndex).get(
							key[8]);
					voteNumStr = (String) list.get(markerIndex).get(
							key[14]);
					isVoteStr = (String) list.get(markerIndex).get(
							key[15]);
					// Three key fields are joined into one address; string concatenation turns any
					// null part into the text "null".
					addressStr = String.valueOf((String) list.get(markerIndex).get(
							key[1]))
							+ (String) list.get(markerIndex)
									.get(key[2])
							+ (String) list.get(markerIndex).get(
									key[3]);
                     String urlNum= (String) list.get(markerIndex).get(key[13]);
					// Writes the row's value into a static shared field, where it outlives this
					// screen.
					Constant.YELLOW_PAGE_PUBLIC=urlNum;
				} else if ("ChooseKindergarten".equals(ActivityStr)) {
					contentStr = (String) list.get(markerIndex).get(
							key[5]);
					nidStr = (String) list.get(markerIndex).get(key[0]);
					telephoneStr = (String) list.get(markerIndex).get(
							key[13]);
					voteNumStr = (String) list.get(markerIndex).get(
							key[11]);
					addressStr = String.valueOf((String) list.get(markerIndex).get(
							key[1]))
							+ (String) list.get(markerIndex)
									.get(key[2])
							+ (String) list.get(markerIndex).get(
									key[3]);
					latStr = (String) list.get(markerIndex).get(key[6]);
					lngStr = (String) list.get(markerIndex).get(key[7]);
					logoStr = (String) list.get(markerIndex).get(
							key[16]);
					statusStr = (String) list.get(markerIndex).get(
							key[9]);
					isVoteStr = (String) list.get(markerIndex).get(
							key[19]);				
					String urlNum=(String) list.get(markerIndex).get(key[4]);
					Constant.YELLOW_PAGE_PUBLIC=urlNum;				
				}

				// Persists the tapped kindergarten under "kinder_data"; commit writes
				// synchronously before the bubble is shown.
				SharedPreferences userInfoShare = getSharedPreferences(
						"kinder_data", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = userInfoShare.edit();
				editor.putString("nid", nidStr);
				editor.putString("telephone", telephoneStr);
				editor.putString("lat", latStr);
				editor.putString("lng", lngStr);
				editor.putString("nname", contentStr);
				editor.putString("logo", logoStr);
				editor.commit();
				popText.setText(contentStr);
			}
			// 位置信息
			infoWindow = new InfoWindow(
					BitmapDescriptorFactory.fromView(popText), ll, -55,
					listener);
			// Returning true marks the click as handled by this listener.
			baiduMap.showInfoWindow(infoWindow);
			return true;
		}
	};

	/** 清除其他标记 */
	public void clearOverlay(View view) {
		baiduMap.clear();
	}

	@Override
	protected void onPause() {
		// The MapView is given each Activity lifecycle event here so the map pauses, resumes and
		// is released along with the screen.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		// The client is stopped only if it was started; it stays null when initView never ran, as
		// after a failed nearby request.
		if (null != locationClient) {
			if (locationClient.isStarted()) {
				locationClient.stop();
				locationClient = null;
			}
		}
		super.onDestroy();
		// 回收 bitmap 资源
		if (overlayImg != null) {
			// Releases the kindergarten marker icon after the map view is destroyed.
			overlayImg.recycle();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.overlay_btn:
			// 手动定位请求
			requestLocClick();
			break;
		default:
			break;
		}
	}

	public void requestLocClick() {
		isRequest = true;
		// Asks the running client for a fresh fix, which arrives in onReceiveLocation;
		// locationClient exists only after initView has run.
		locationClient.requestLocation();
		Toast.makeText(XinerBaiduMapOverlayActivity.this, "正在定位…",
				Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("HandlerLeak")
	public XinerBaiduMapOverlayActivity() {
		// 层级控制
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_MSG:
					// Shows layer 0 again and repeats the nearby request with the same signLat and
					// signLng.
					loadControlUtil.loadLayer(0);
					getNearKindergarten();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A strMsg of "NetworkNotConnect" selects layer 2; any other failure selects layer 4. No
		// map is built in either case.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}

	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Takes the model's rows and keys, then builds the map; initView starts location, whose
		// first fix draws these markers.
		list = nearModel.getList();
		key = nearModel.getKey();
		initView();

	}
}
