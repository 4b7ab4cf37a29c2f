/*
 * Shows kindergartens near the user's position in a list and opens a detail or voting screen for a
 * tapped entry. The first time the fragment becomes visible, a one-second timer posts to the
 * handler. The handler's initData uses coordinates cached in the "map_data" preferences or, if
 * none are cached, starts the Baidu location client, whose callback caches them and sends the
 * request. The model answers through OnSuccessResponse or OnFailedResponse, and a "near" success
 * builds or refreshes the adapter and picks the load layer. search and searchCancel rerun initData
 * with new flags, and onDestroy blanks the cached coordinates so the next instance locates again.
 */
package cn.com.evrilor.baby_kindergarten.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenDetailActivity;
import cn.com.evrilor.baby_kindergarten.activity.VoteActivity;
import cn.com.evrilor.baby_kindergarten.activity.XinerBaiduMapOverlayActivity;
import cn.com.evrilor.baby_kindergarten.adapter.SignKinderGartenCommonAdapter;
import cn.com.evrilor.baby_kindergarten.model.NearKinderGartenModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Implements ServerResponse so the model created in initData reports back here; the header and
 * footer refresh callbacks do nothing.
 */
@SuppressLint("ValidFragment")
public class NearFragment extends Fragment implements ActivityInterface,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ServerResponse {

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	/**
	 * Shared by every instance and handed to both the adapter and the scroll listener, so both act
	 * on the same loader.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	protected static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * With these defaults image loading pauses only while the list is flinging, not during a
	 * normal scroll; onResume passes them to PauseOnScrollListener.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	private Context context;
	private View view;
	/**
	 * LOAD_MSG and VOTE_BACK_CODE share the value 0 without clashing, because the first is a
	 * handler message code and the second a request code for the vote screen.
	 */
	private final int LOAD_MSG = 0x000000;
	private final int LAZY_LOADING_MSG = 0x000001;
	private static final int VOTE_BACK_CODE = 0x000000;

	private ListView near_list;

	private SignKinderGartenCommonAdapter adapter;
	private NearKinderGartenModel nearModel;

	private RelativeLayout load_layout, content_layout;
	private LoadControlUtil loadControlUtil;
	private boolean isUpRefresh = false;
	private boolean isDownRefresh = false;
	private boolean isClear = false;

	private String nextDataList;

	/**
	 * Created on first visibility; once it is non-null, setUserVisibleHint returns early and never
	 * schedules a second lazy load.
	 */
	private Timer timer;
	private TimerTask doing;
	/**
	 * Sent as searchStr with each request; it stays null until search is called.
	 */
	private String search_editText;
	private String startID = "";
	private String startTime = "";
	private String op = "";

	private SharedPreferences userInfoShare;
	XinerWindowManager xinerWindowManager;

	private LocationClient locationClient = null;
	private LocationListenner locListener = new LocationListenner();
	private final String COOR_TYPE_09LL = "bd09ll";
	/**
	 * Coordinates sent with the request; they stay 0.0 until read from preferences or set by a
	 * location fix.
	 */
	private Double lat = 0.00;
	private Double lng = 0.00;
	private boolean isSearch = false;

	/**
	 * Used when the system recreates the fragment; context is then null until onCreateView takes
	 * it from getActivity.
	 */
	public NearFragment() {
	}

	@SuppressLint("ValidFragment")
	public NearFragment(Context context) {
		// context is cast to Activity whenever a screen is opened, so it must be an Activity.
		this.context = context;
		xinerWindowManager = XinerWindowManager.create(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fregment_near_kindergarten, null);
		if (context == null) {
			context = getActivity();
			xinerWindowManager = XinerWindowManager.create(context);
		}
		initView();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only the switch to visible matters; becoming hidden just passes through to the
		// superclass.
		if (isVisibleToUser) {
			if (timer != null) {
				return;
			}
			timer = new Timer();
			// The task runs on the timer's thread, so it posts to the handler instead of calling
			// initData directly, moving the load onto the handler's thread 1000 ms after the
			// fragment is shown.
			doing = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(LAZY_LOADING_MSG);
				}
			};
			timer.schedule(doing, 1000);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Both codes lead to initData: LAZY_LOADING_MSG comes from the timer, and LOAD_MSG from
	 * LoadControlUtil, which initView gives this handler and that code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_MSG:
				initData();
				break;
			case LAZY_LOADING_MSG:
				initData();
				break;
			}
		}
	};

	@Override
	public void initView() {

		load_layout = (RelativeLayout) view
				.findViewById(R.id.choose_park_loading_layout);
		content_layout = (RelativeLayout) view
				.findViewById(R.id.Choose_park_signupcontent_layoutcontent_layout);
		loadControlUtil = new LoadControlUtil(context, content_layout,
				load_layout, handler, LOAD_MSG);
		near_list = (ListView) view.findViewById(R.id.family_dynamic_list);
	}

	@Override
	public void initData() {
		// A fresh model is created on every call; init_nearkindergarten and the item-click handler
		// read whichever model the field holds at that moment.
		nearModel = new NearKinderGartenModel(context);
		nearModel.addResponseListener(NearFragment.this);
		isUpRefresh = false;
		isDownRefresh = false;
		loadControlUtil.loadLayer(0);
		userInfoShare = context.getSharedPreferences("map_data",
				Context.MODE_PRIVATE);
		String latStr = userInfoShare.getString("lat", "");
		String lngStr = userInfoShare.getString("lng", "");
		// Either coordinate missing means no cached fix, so the location client starts and the
		// request waits for its callback; otherwise the cached strings, written by
		// String.valueOf(double), are parsed and the request goes out at once.
		if (TextUtils.isEmpty(latStr) || TextUtils.isEmpty(lngStr)) {
			getPresentLocation();
		} else {
			lat = Double.valueOf(latStr);
			lng = Double.valueOf(lngStr);
			getNearKindergarten();
		}
	}

	private void getNearKindergarten() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isSearch", isSearch);
		map.put("lat", lat);
		map.put("lng", lng);
		map.put("searchStr", search_editText);
		// search and searchCancel set isClear to true, and it is handed to the model before each
		// request.
		nearModel.setIsClear(isClear);
		nearModel.StartRequest(map);
	}

	// 初始化ListView
	private void init_nearkindergarten() {
		// The adapter and click listener are set up only on the first success; later successes
		// just pass the current model's list to updateList.
		if (null == adapter) {
			adapter = new SignKinderGartenCommonAdapter(context,
					nearModel.getList(), nearModel.getKey(), "near");
			adapter.setImageLoader(imageLoader, xinerWindowManager);
			near_list.setAdapter(adapter);
			near_list
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							// Key index 8 decides the target: status "1" opens the detail screen,
							// and any other value, including null, opens the vote screen.
							String status = (String) nearModel.getList().get(position)
									.get(nearModel.getKey()[8]);
							Map<String, Object> map = new HashMap<String, Object>();
							if ("1".equals(status)) {
								// The entry's id, phone, coordinates, name and logo go into
								// "kinder_data" preferences and its key-13 value into
								// Constant.YELLOW_PAGE_PUBLIC before the detail screen opens; the
								// local lat and lng shadow the fragment's fields.
								SharedPreferences userInfoShare = context.getSharedPreferences(
										"kinder_data", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = userInfoShare
										.edit();
								String nid = (String) nearModel.getList().get(position)
										.get(nearModel.getKey()[0]);
								String telephone = (String) nearModel.getList()
										.get(position)
										.get(nearModel.getKey()[12]);
								String lat = (String) nearModel.getList().get(position)
										.get(nearModel.getKey()[5]);
								String lng = (String) nearModel.getList().get(position)
										.get(nearModel.getKey()[6]);
								String nname = (String) nearModel.getList().get(position)
										.get(nearModel.getKey()[4]);
								String logo = (String) nearModel.getList().get(position)
										.get(nearModel.getKey()[10]);
								String yellowPageUrl = (String) nearModel.getList().get(position).get(nearModel.getKey()[13]);
								Constant.YELLOW_PAGE_PUBLIC = yellowPageUrl;
								editor.putString("nid", nid);
								editor.putString("telephone", telephone);
								editor.putString("lat", lat);
								editor.putString("lng", lng);
								editor.putString("nname", nname);
								editor.putString("logo", logo);
								editor.commit();
								map.put("source", "NearFragment");
								xinerWindowManager
										.WindowIntentForWard(
												(Activity) context,
												KinderGartenDetailActivity.class,
												XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
												XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
												map);				
							}else{
								// mPosition travels with the vote screen so the returned vote
								// count can be written back to this row through getBackData.
								map.put("mPosition", position);
								map.put("nid", nearModel.getList().get(position)
										.get(nearModel.getKey()[0]));
								map.put("nname", nearModel.getList()
										.get(position)
										.get(nearModel.getKey()[4]));
								map.put("voteNum", nearModel.getList()
										.get(position)
										.get(nearModel.getKey()[14]));
								// The address is the values at keys 1, 2 and 3 joined with no
								// separator.
								map.put("address",
										(String) nearModel.getList()
												.get(position)
												.get(nearModel.getKey()[1])
												+ nearModel.getList()
														.get(position)
														.get(nearModel.getKey()[2])
												+ nearModel.getList()
														.get(position)
														.get(nearModel.getKey()[3]));
								map.put("isVoted",nearModel.getList().get(position).get(nearModel.getKey()[15]));
								// Set before opening the vote screen so its result comes back
								// tagged with VOTE_BACK_CODE.
								xinerWindowManager.setRequestCode(VOTE_BACK_CODE);
								xinerWindowManager.WindowIntentForWard((Activity) context,
										VoteActivity.class,
										XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
							}
						
						}
					});
		} else {
			adapter.updateList(nearModel.getList());
		}
		// A non-empty list shows layer 1; an empty one shows layer 5 with a no-results message
		// when searching, or a no-data message otherwise, unless a pull-refresh flag is set.
		if (nearModel.getList() != null && nearModel.getList().size() > 0) {
			loadControlUtil.loadLayer(1);
		} else {
			if (!isDownRefresh && !isUpRefresh) {
				if (isSearch) {
					loadControlUtil.loadLayer(5, 0, "无搜索结果", "");
				} else {
					loadControlUtil.loadLayer(5, 0, "暂无数据", "");
				}
			}
		}
	}

	private void getPresentLocation() {
		// A client from an earlier call is unhooked and stopped first, so only one client delivers
		// fixes to locListener.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locListener);
			locationClient.stop();
		}
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(locListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType(COOR_TYPE_09LL); // 设置坐标类型
		option.setPriority(LocationClientOption.NetWorkFirst); // 设置网络优先
		option.setProdName("EvriLor"); // 设置产品线名称
		locationClient.setLocOption(option);
		// start launches the client and requestLocation asks for a fix; the answer arrives later
		// in onReceiveLocation.
		locationClient.start();
		locationClient.requestLocation();
	}

	public class LocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, so no request is sent and the list stays on the layer set in
			// initData.
			if (location != null) {
				lat = location.getLatitude();
				lng = location.getLongitude();
				userInfoShare = context.getSharedPreferences("map_data",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = userInfoShare.edit();
				// Cached as strings so the next initData can skip locating and parse them back.
				editor.putString("lat", String.valueOf(lat));
				editor.putString("lng", String.valueOf(lng));
				editor.commit();
				getNearKindergarten();
			}
		}

		public void onReceivePoi(BDLocation arg0) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on every resume with the current pause flags.
		applyScrollListener();
	}

	private void applyScrollListener() {
		near_list.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				pauseOnScroll, pauseOnFling));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locListener);
			locationClient.stop();
			locationClient = null;
		}
		// The coordinates are blanked rather than removed; initData treats empty strings as
		// missing, so the next load locates again.
		userInfoShare = context.getSharedPreferences("map_data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfoShare.edit();
		editor.putString("lat", "");
		editor.putString("lng", "");
		editor.commit();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so a URI shown by any instance counts as displayed; the synchronized list
		 * serializes contains and add calls, and nothing here removes entries.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// Only the first completed load of a URI fades in over 500 ms; later loads of the
				// same URI appear without animation.
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 暂时不需要刷新
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 暂时不需要刷新
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No request code is handled here; every result goes to the superclass.
		switch (requestCode) {
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	// 投票返回后更新票数
	public void getBackData(String voteNums, int mPosition) {
		// Writes the returned count under key 14, marks the row voted by setting key 15 to "1",
		// then refreshes the adapter; mPosition must index the current list.
		nearModel.getList().get(mPosition)
				.put(nearModel.getKey()[14], voteNums);
		nearModel.getList().get(mPosition)
		.put(nearModel.getKey()[15], "1");
		adapter.updateList(nearModel.getList());
	}

	public void justMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ActivityStr", "NearFragment");
		// The whole list and key array are passed so the map screen can place every entry.
		map.put("list", nearModel.getList());
		map.put("key", nearModel.getKey());
		xinerWindowManager
				.WindowIntentForWard((Activity) context,
						XinerBaiduMapOverlayActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	/**
	 * Resets the paging fields and sets isClear before reloading; the branches differ only in that
	 * empty or null criteria become an empty search string.
	 */
	public void search(String criteria, boolean isSearch) {
		op = "new";
		startID = "";
		startTime = "";
		isClear = true;
		if (!TextUtils.isEmpty(criteria)) {
			search_editText = criteria;
			this.isSearch = isSearch;
			initData();
		} else {
			search_editText = "";
			this.isSearch = isSearch;
			initData();
		}
	}

	public void searchCancel(boolean isSearch, String isRefresh) {
		// Reloads only when isRefresh is "0"; search_editText is not changed, so the previous text
		// is sent again.
		if ("0".equals(isRefresh)) {
			this.isSearch = isSearch;
			op = "new";
			startID = "";
			startTime = "";
			isClear = true;
			initData();
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A no-network failure shows layer 2 only for the "near" request and does nothing for
		// other codes; any other failure shows layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			if ("near".equals(code)) {
				loadControlUtil.loadLayer(2);
				return;
			}
		} else {
			loadControlUtil.loadLayer(4);
		}

	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {

		// Only the "near" request is handled; other codes are ignored.
		if ("near".equals(code)) {
			init_nearkindergarten();
			return;
		}

	}

}
