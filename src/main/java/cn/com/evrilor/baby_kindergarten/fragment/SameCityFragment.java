/*
 * Lists kindergartens near the user, in a chosen city, or matching a search word, with pull-down
 * refresh and pull-up paging. Loading starts lazily: the first time the fragment becomes visible,
 * a one-shot timer posts a message to the handler, which runs initData. initData registers this
 * fragment as listener on four request models, asks for the nearby city and loads the first page.
 * Replies arrive through OnSuccessResponse and OnFailedResponse, keyed by a code string. The
 * search, city and refresh flags and the paging cursor (startID, startTime, sort, op) are shared
 * state that getNearKindergarten turns into the request URL.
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
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.apater.GroupSearchKindergartenAdapter;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenDetailActivity;
import cn.com.evrilor.baby_kindergarten.activity.VoteActivity;
import cn.com.evrilor.baby_kindergarten.adapter.CityAdapter;
import cn.com.evrilor.baby_kindergarten.adapter.SignKinderGartenCommonAdapter;
import cn.com.evrilor.baby_kindergarten.model.CityModel;
import cn.com.evrilor.baby_kindergarten.model.NearCityModel;
import cn.com.evrilor.baby_kindergarten.model.ProvinceModel;
import cn.com.evrilor.baby_kindergarten.model.SameCityModel;
import cn.com.evrilor.baby_kindergarten.protocol.CityListBean;
import cn.com.evrilor.baby_kindergarten.protocol.CityListDataBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.window.XinerWindowManager;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 同城--fragment
 * 
 */

@SuppressLint("ValidFragment")
public class SameCityFragment extends Fragment implements ActivityInterface,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		View.OnClickListener, ServerResponse {
	private Context context;
	private LayoutInflater mInflater;
	private PullToRefreshView pullToRefreshView;
	private LoadControlUtil loadControlUtil;
	private RelativeLayout load_layout, content_layout;
	private SignKinderGartenCommonAdapter adapter_city;
	private PopupWindow popupWindow;
	private View showCity_view;
	private GroupSearchKindergartenAdapter adapter;
	private CityAdapter cityAdapter;
	CityListBean provinceListBean;
	List<CityListDataBean> provinceListDataBeans;
	private ListView same_city_list;
	private ListView province_popwindow_listView, city_popwindow_listView;
	private MyTextView city_text;
	private LinearLayout same_city_bg;
	private ImageButton city_btn;
	private View view;
	private AutoCompleteTextView utils_autoCompleteTextView;
	private MyTextView utils_search_textView;
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	private XinerWindowManager xinerWindowManager;
	private boolean isSelectcity = false;
	/**
	 * lat and lng start at 0.0; while both stay exactly zero, getNearKindergarten uses the
	 * fixed-city branch instead of the distance query.
	 */
	private Double lat = 0.0;
	private Double lng = 0.0;
	/**
	 * Exactly one of isUpRefresh or isDownRefresh is true during a pull gesture, and both are
	 * false on the first load, so finishRefresh knows which indicator to close.
	 */
	private boolean isUpRefresh = false;
	private boolean isDownRefresh = false;
	private boolean isClear = false;//是否被清空。默认是false;
	/**
	 * Paging cursor copied from the last row of each successful list reply; reset to "" whenever a
	 * new list is started.
	 */
	private String startID = "";
	private String startTime = "";
	private String sort = "";
	private String op = "";
	/**
	 * Set from the server's next-page marker; while true, footer pulls are ignored.
	 */
	private boolean isComplete = false;
	private String cityid;
	private boolean isSearch = false;
	private String search_editText;
	/**
	 * Shared by every instance of this fragment because the loader and listener are static.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	protected static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private NearCityModel nearModel;
	private SameCityModel sameModel;
	private ProvinceModel provinceModel;
	private CityModel cityModel;
	private MyProgressDialog myProgressDialog;
	/**
	 * Handler message codes 4 to 8 must stay distinct; VOTE_BACK_CODE is an activity request code,
	 * not a message.
	 */
	private final static int UPDATE_CITYNEXT_LIST_MSG = 6;
	private final static int UPDATE_CITY_LIST_MSG = 5;
	private final static int ISOK_GET_NEAR_CITY_MSG = 4;
	private static final int LOAD_MSG = 7;
	private static final int VOTE_BACK_CODE = 0;
	private String nextDataList;
	private Timer timer;
	private TimerTask doing;
	private final static int LAZY_LOADING_MSG = 8;

	
	public SameCityFragment() {
	}

	/**
	 * The context from this constructor is used throughout. Android recreates fragments through
	 * the no-argument constructor, which then takes the activity as context in onCreateView; this
	 * one is what the ValidFragment suppression is for.
	 */
	public SameCityFragment(Context context) {
		this.context = context;
		xinerWindowManager = XinerWindowManager.create(context);
		/* 获取LayoutInflater 对象，专门用来加载xml 中的View */
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_same_city, null);
		// With the no-argument constructor, context and the helpers built from it are still null
		// here, so they are created from the host activity before initView uses them.
		if (context == null) {
			context = getActivity();
			xinerWindowManager = XinerWindowManager.create(context);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		initView();
		return view;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only the first visible call creates the timer; timer is never reset in this class, so
		// initData runs at most once per instance. The delay lets the view be built first, and the
		// handler moves the work off the timer thread onto the handler's thread.
		if(isVisibleToUser){
			if(timer != null){
				return;
			}
			timer = new Timer();
			doing = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(LAZY_LOADING_MSG);
				}
			};
			timer.schedule(doing, 600);				
		}
			super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void initView() {
		// The popup layout is inflated once here and reused every time the city picker opens.
		showCity_view = mInflater.inflate(
				R.layout.city_list_popupwindow, null);
		city_popwindow_listView = (ListView) showCity_view.findViewById(R.id.city_popwindow_listView);
		province_popwindow_listView  = (ListView) showCity_view.findViewById(R.id.province_popwindow_listView);
		same_city_bg = (LinearLayout) view
				.findViewById(R.id.same_city_bg);
		load_layout = (RelativeLayout) view
				.findViewById(R.id.same_city_loading_layout);
		content_layout = (RelativeLayout) view
				.findViewById(R.id.same_city_content_layout);
		// LOAD_MSG is handed to LoadControlUtil so it can trigger a list reload through the
		// handler.
		loadControlUtil = new LoadControlUtil(context, content_layout,
				load_layout, handler, LOAD_MSG);
		pullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.choose_park_pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		same_city_list = (ListView) view
				.findViewById(R.id.family_dynamic_list);
		city_text = (MyTextView) view.findViewById(R.id.city_text);
		city_text.setOnClickListener(this);
		city_btn = (ImageButton) view.findViewById(R.id.city_btn);
		city_btn.setOnClickListener(this);
		utils_autoCompleteTextView = (AutoCompleteTextView) view
				.findViewById(R.id.utils_autoCompleteTextView);
		utils_search_textView = (MyTextView) view
				.findViewById(R.id.utils_search_textView);
		utils_search_textView.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Needs initView to have run, since it uses loadControlUtil. Layer numbers used in this
		// class: 0 before a load, 1 once rows are bound, 2 when the list request has no network, 4
		// for other first-load failures, 5 with a message for empty results.
		loadControlUtil.loadLayer(0);
		sameModel = new SameCityModel(context);
		sameModel.addResponseListener(SameCityFragment.this);
		nearModel = new NearCityModel(context);
		nearModel.addResponseListener(SameCityFragment.this);
		provinceModel = new ProvinceModel(context);
		provinceModel
				.addResponseListener(SameCityFragment.this);
		cityModel = new CityModel(context);
		cityModel.addResponseListener(SameCityFragment.this);

		// The first page must start a new list, not append.
		isClear = true;
		
		getNearCityThread();

		isUpRefresh = false;
		isDownRefresh = false;
		// Sent right after the nearby-city request without waiting for it, so the list query does
		// not depend on that reply.
		getNearKindergarten();

	}
	
	protected void getNearCityThread() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("lat", lat);
		map.put("lng", lng);
		nearModel.StartRequest(map);
	}
	private void GetProvinceList(String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		provinceModel.StartRequest(map);
	}

	private void GetCityList(String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		cityModel.StartRequest(map);
	}

	protected void initSetCity() {
		// The city id stored here reaches the URL only when the city-selected branch applies; the
		// zero-coordinate branch overwrites it.
		cityid = nearModel.getCity().getData().getCity().getId();
		String city = nearModel.getCity().getData().getCity().getName();
		city_text.setText(city);
	}
	
	protected void provinceAdapterChoose() {
		if (adapter == null) {
			adapter = new GroupSearchKindergartenAdapter(context,
					provinceModel.getProvinceList());
			province_popwindow_listView.setAdapter(adapter);
		} else {
			adapter.updataData(provinceModel.getProvinceList());
		}
		// Highlights the first row to match the automatic city request for the first province
		// below.
		adapter.updataBgColor(0);
		//默认获取第一个省份
		if(provinceModel.getProvinceList().size()>0){
			Map<String, Object> map = provinceModel.getProvinceList().get(0);
			GetCityList((String) map
					.get(provinceModel.getKey()[1]));
			
		}
		province_popwindow_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						if (SameCityFragment.this.adapter != null) {
							SameCityFragment.this.adapter.updataBgColor(position);
						}
						// The size check stops a click from reading past the list if it changed
						// after the click was queued.
						if(provinceModel.getProvinceList().size() > position){
							Map<String, Object> map = provinceModel.getProvinceList().get(position);
							GetCityList((String) map
									.get(provinceModel.getKey()[1]));							
						}
					
					}
				});
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	protected void cityAdapterChoose() {
		if (cityAdapter == null) {
			cityAdapter = new CityAdapter(context,cityModel.getCityList());
			city_popwindow_listView.setAdapter(cityAdapter);
		} else {
			cityAdapter.updataData(cityModel.getCityList());
		}
		// The rows shown come from getCityList, but the click reads getCityBean at the same
		// position, so both lists must be in the same order.
		city_popwindow_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int  position, long arg3) {
				city_text.setText(cityModel.getCityBean().get(position).getName());
				cityid = cityModel.getCityBean().get(position).getId();
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				//点击同城刷新数据
				isSelectcity = true;
				isSearch = false;
				utils_autoCompleteTextView.setText("");
				startID = "";
				startTime = "";
				isClear = true;
				getNearKindergarten();
			}
		});

	}

	private void getNearKindergarten() {
		String url;
		// Branch priority is search, then chosen city, then zero coordinates, then location. For
		// example, after a search and then a city pick, isSearch is false and the city branch is
		// used. Search sends empty lat/lng with distance 50 and the encoded word.
		if (isSearch) {
			int distance = 50; // 默认距离
			url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.SAMECITY
					+ "&lat="
					+ ""
					+ "&lng="
					+ ""
					+ "&distance="
					+ distance
					+ "&wd="
					+ URLEncoder.encode(search_editText)
					+ "&op="
					+ op
					+ "&startID="
					+ startID
					+ "&startTime="
					+ startTime
					+ "&sort="
					+ sort;
		} else if (isSelectcity) {//选中某个city
			url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.SAMECITY
					+ "&lat="
					+ ""
					+ "&lng="
					+ ""
					+ "&distance="
					+ ""
					+ "&city="
					+ cityid
					+ "&op="
					+ op
					+ "&startID="
					+ startID
					+ "&startTime="
					+ startTime
					+ "&sort="
					+ sort;
		}
		else if(0.0 == lat && 0.0 == lng){
			// Without a location the query falls back to city id "37", and cityid keeps that value
			// for later requests.
			cityid = "37";
			url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.SAMECITY
					+ "&lat="
					+ ""
					+ "&lng="
					+ ""
					+ "&distance="
					+ ""
					+ "&city="
					+ cityid
					+ "&op="
					+ op
					+ "&startID="
					+ startID
					+ "&startTime="
					+ startTime
					+ "&sort="
					+ sort;
		}else {//默认加载地图定位数据，
			// Location query within distance 50 around lat/lng, with no city parameter.
			int distance = 50; // 默认距离
			url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.SAMECITY
					+ "&lat="
					+ lat
					+ "&lng="
					+ lng
					+ "&distance="
					+ distance
					+ "&op="
					+ op
					+ "&startID="
					+ startID
					+ "&startTime="
					+ startTime
					+ "&sort="
					+ sort;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("httpUrl", url);
		// isClear tells the model whether this reply starts a new list or continues paging; only
		// onFooterRefresh sets it false.
		sameModel.setIsClear(isClear);
		sameModel.StartRequest(map);
	}

	private void sameCityAdapterChoose() {
		// "1" from the server means more pages exist, so the footer is shown and footer pulls are
		// allowed.
		if ("1".equals(nextDataList)) {
			pullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			pullToRefreshView.removeFooterView();
			isComplete = true;
		}
		// The adapter and its click listener are set up once; later replies only swap the list.
		if (adapter_city == null) {
			adapter_city = new SignKinderGartenCommonAdapter(context,
					sameModel.getList(), sameModel.getKey(), "sameCity");
			adapter_city.setImageLoader(imageLoader, xinerWindowManager);
			same_city_list.setAdapter(adapter_city);
			same_city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					String status = (String) sameModel.getList().get(position)
							.get(sameModel.getKey()[8]);
					// Status "1" (key index 8) opens the detail screen; any other value opens the
					// vote screen.
					if ("1".equals(status)) {
						// 跳转到幼儿园详情界面
						SharedPreferences userInfoShare = context
								.getSharedPreferences("kinder_data", Context.MODE_PRIVATE);
						String nid = (String) sameModel.getList().get(position)
								.get(sameModel.getKey()[0]);
						String telephone = (String) sameModel.getList()
								.get(position).get(sameModel.getKey()[12]);
						String lat = (String) sameModel.getList().get(position)
								.get(sameModel.getKey()[5]);
						String lng = (String) sameModel.getList().get(position)
								.get(sameModel.getKey()[6]);
						String nname = (String) sameModel.getList()
								.get(position).get(sameModel.getKey()[4]);
						String logo = (String) sameModel.getList()
								.get(position).get(sameModel.getKey()[10]);
						String url = (String) sameModel.getList().get(position)
								.get(sameModel.getKey()[13]);
						// The detail screen's data is passed through this static and the
						// "kinder_data" preferences as well as the map.
						Constant.YELLOW_PAGE_PUBLIC = url;
						SharedPreferences.Editor editor = userInfoShare.edit();
						editor.putString("nid", nid);
						editor.putString("telephone", telephone);
						editor.putString("lat", lat);
						editor.putString("lng", lng);
						editor.putString("nname", nname);
						editor.putString("logo", logo);
						editor.commit();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("source", "NearFragment");
						xinerWindowManager.WindowIntentForWard(
								(Activity) context,
								KinderGartenDetailActivity.class,
								XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
								XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
					} else {// 投票
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("mPosition", position);
						map.put("nid",(String) sameModel.getList().get(position).get(sameModel.getKey()[0]));
						map.put("nname",(String) sameModel.getList().get(position).get(sameModel.getKey()[4]));
						map.put("voteNum",(String) sameModel.getList().get(position).get(sameModel.getKey()[14]));
						// The address is three fields (key indexes 1, 2, 3) joined with no
						// separator.
						map.put("address", (String) sameModel.getList().get(position).get(sameModel.getKey()[1])+ 
								(String) sameModel.getList().get(position).get(sameModel.getKey()[2])+ 
								(String) sameModel.getList().get(position).get(sameModel.getKey()[3]));
						map.put("isVoted",(String) sameModel.getList().get(position).get(sameModel.getKey()[15]));
						// The request code is set on the window manager before the forward call
						// that starts the vote screen.
						xinerWindowManager.setRequestCode(VOTE_BACK_CODE);
						xinerWindowManager.WindowIntentForWard(
								(Activity) context,
								VoteActivity.class,
								XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
								XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
					}
				}
			});
		} else {
			adapter_city.updateList(sameModel.getList());
		}
		loadControlUtil.loadLayer(1);
	}
	private void finishRefresh() {
		// isDownRefresh is checked first; when neither flag is set (first load, search, city pick)
		// no indicator is closed.
		if (isDownRefresh) {
			pullToRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			pullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the box text is cleared; isSearch and search_editText keep their values, so a
		// refresh after resume still runs the last search.
		utils_autoCompleteTextView.setText("");
		applyScrollListener();
	}

	private void applyScrollListener() {
		// With these flags, image loading pauses during a fling but not during a normal scroll.
		same_city_list.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, pauseOnScroll, pauseOnFling));
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the two pause flags under the keys declared below.
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so each URI fades in once per process, across all lists and
		 * loader threads; entries are never removed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 ms only on its first display; later displays of
					// the same URI show it directly.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Response callbacks post here so list and popup updates run on the handler's thread.
			case ISOK_GET_NEAR_CITY_MSG:
				initSetCity();
				break;

			case UPDATE_CITY_LIST_MSG:
				provinceAdapterChoose();
				break;
			case UPDATE_CITYNEXT_LIST_MSG:
				cityAdapterChoose();
				break;
			case LOAD_MSG:
				getNearKindergarten();						
				break;
			case LAZY_LOADING_MSG:
				initData();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// When the last page is reached nothing is sent, and the footer indicator is not closed
		// here.
		if (!isComplete) {
			// "old" with the stored cursor asks for rows after the last one shown; isClear false
			// makes the model append them.
			op = "old";
			isClear = false;
			isUpRefresh = true;
			isDownRefresh = false;
			getNearKindergarten();	
		}		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		startID = "";
		startTime = "";
		op = "new";
		isComplete = false;
		isUpRefresh = false;
		isDownRefresh = true;
		isClear = true;
		// Header refresh is the only path that clears sort together with the rest of the cursor.
		sort = "";
		getNearKindergarten();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {// 得到被点击的view的Id
		case R.id.city_btn:
		case R.id.city_text:
			Utils.hideKeyboard(context);
			// Asks for top-level provinces with id "0"; the popup opens at once and its lists are
			// filled when the "province" and then "city" replies arrive.
			GetProvinceList("0");//点击省份查询数据
			
			same_city_bg.setVisibility(View.VISIBLE);
			showCityListPopupwindow();
			break;
		case R.id.utils_search_textView:
			search_editText = utils_autoCompleteTextView.getText().toString()
					.trim();
			// 收起键盘
			Utils.hideKeyboard(context);
			isClear = true;
			// An empty box leaves search mode, so the city or location branch reloads the list;
			// both paths restart from an empty cursor with op "new".
			if (!TextUtils.isEmpty(search_editText)) {
				//开始搜索
				isSearch = true;
				startID = "";
				startTime = "";
				op = "new";
	            loadControlUtil.loadLayer(0);
				getNearKindergarten();
			} else {
				isSearch = false;
				startID = "";
				startTime = "";
				op = "new";
	            loadControlUtil.loadLayer(0);
				getNearKindergarten();
			}

			break;
		default:
			break;
		}
	}
	/**
	 * Writes the new vote count (key 14) and the voted flag "1" (key 15) into row mPosition, then
	 * rebinds. adapter_city must already exist, so this only works after a list has been shown.
	 */
	public void getBackData(String voteNums, int mPosition) {
		sameModel.getList().get(mPosition).put(sameModel.getKey()[14], voteNums);
		sameModel.getList().get(mPosition).put(sameModel.getKey()[15], "1");
		adapter_city.updateList(sameModel.getList());		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No request code, VOTE_BACK_CODE included, is handled here; every result goes to the
		// superclass.
		switch (requestCode) {
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
/***************************加载城市列表**************************************/
	private void showCityListPopupwindow() {
		// The popup takes the full screen width and 260 as its other size, anchored on
		// same_city_layout.
		int screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		popupWindow = Utils.ShowBottomPopupWindow(context, popupWindow,
				showCity_view, screenWidth, 260,
				view.findViewById(R.id.same_city_layout));
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				// On dismiss the dim background is hidden again and the popup reference cleared.
				same_city_bg.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// For the list ("sameCity") a missing network shows layer 2 and other errors on a first
		// load show layer 4; during a pull, or for any other request, a toast is shown. For
		// example, a failed footer load with a server message gives a toast because isUpRefresh is
		// true.
		if ("NetworkNotConnect".equals(strMsg)) {
			if ("sameCity".equals(code)) {
				loadControlUtil.loadLayer(2);
			} else {
				Utils.requestFailedToast(context, strMsg);
			}
		} else {
			if ("sameCity".equals(code)) {
				if (isDownRefresh || isUpRefresh) {
					Utils.showToast(context, strMsg);
				} else {
					loadControlUtil.loadLayer(4);
				}
			} else {
				Utils.showToast(context, strMsg);
			}
		}
		// Runs for every failure so a pull indicator never stays open.
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if ("sameCity".equals(code)) {
			if (sameModel.getList() != null
					&& sameModel.getList().size() > 0) {
				// The cursor comes from the last row: id (key 0), time (key 17) and sort (key 18).
				// With 10 rows it is read from row 9.
				startID = (String) sameModel.getList()
						.get(sameModel.getList().size() - 1)
						.get(sameModel.getKey()[0]);
				startTime = (String) sameModel.getList()
						.get(sameModel.getList().size() - 1)
						.get(sameModel.getKey()[17]);
				sort = (String) sameModel.getList()
						.get(sameModel.getList().size() - 1)
						.get(sameModel.getKey()[18]);
				nextDataList = sameModel.getNextDataList();
				sameCityAdapterChoose();
			} else {// 暂无数据
				// An empty reply shows "no search results" for a search or chosen city, otherwise
				// "no data".
				if (isSearch || isSelectcity) {
					loadControlUtil.loadLayer(5,
							0, "无搜索结果", "");
				} else {
					loadControlUtil.loadLayer(5,
							0, "暂无数据", "");
				}
			}
			finishRefresh();
		}else if ("nearCity".equals(code)) {
			// Non-list replies are passed on as handler messages instead of touching views here.
			handler.sendEmptyMessage(ISOK_GET_NEAR_CITY_MSG);
		} else if ("province".equals(code)) {
			handler.sendEmptyMessage(UPDATE_CITY_LIST_MSG);
		} else if ("city".equals(code)) {
			handler.sendEmptyMessage(UPDATE_CITYNEXT_LIST_MSG);
		} 
	}

}
