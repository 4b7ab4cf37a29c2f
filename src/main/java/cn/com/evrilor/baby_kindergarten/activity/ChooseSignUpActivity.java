/*
 * Shows a paged, pull-to-refresh list of kindergartens loaded through BrandModel, with a search
 * box, a map button and a running location fix. onCreate injects views, initView wires listeners
 * and creates the model, and initData fires the list request and starts the location client.
 * Search and refresh handlers first set shared request fields (isSearch, searchStr, op, startID,
 * startTime, isClear), then call getBrandPark; OnSuccessResponse takes the last row's id and time
 * as the cursor for the next page and builds or updates the adapter. Tapping a row opens either a
 * detail screen or a vote screen, and the vote result is written back into that row in
 * onActivityResult.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.adapter.SignKinderGartenCommonAdapter;
import cn.com.evrilor.baby_kindergarten.model.BrandModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 选择园报名
 */

@SuppressLint("HandlerLeak")
public class ChooseSignUpActivity extends BaseActivity implements
		ActivityInterface, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener,
		TextView.OnEditorActionListener, ServerResponse {

	/**
	 * Set on the window manager just before the vote screen opens; onActivityResult matches on it
	 * to apply the returned vote count.
	 */
	private static final int VOTE_BACK_CODE = 0x00;

	/**
	 * 窗口管理
	 */
	private XinerWindowManager xinerWindowManager;

	/**
	 * Built on the first successful non-empty response; later responses only call updateList on
	 * it.
	 */
	private SignKinderGartenCommonAdapter adapter;

	/**
	 * 下拉刷新
	 */
	@ViewInject(id = R.id.choose_signup_pullToRefreshView)
	private PullToRefreshView pullToRefreshView;

	/**
	 * Records which gesture started the current request, so finishRefresh ends the matching
	 * spinner: footer refresh sets isUpRefresh, header refresh sets isDownRefresh.
	 */
	private boolean isUpRefresh = false;
	private boolean isDownRefresh = false;

	/**
	 * isClear goes to the model with each request: true for a header refresh or new search, false
	 * for the next page. isComplete becomes true when the server reports no further pages, and
	 * footer refresh then does nothing.
	 */
	private boolean isClear = false;
	private boolean isComplete = false;

	@ViewInject(id = R.id.choose_signup_list)
	private ListView brand_list;

	/**
	 * 加载事件
	 */
	private LoadControlUtil loadControlUtil;

	/**
	 * 加载布局
	 */
	@ViewInject(id = R.id.choose_signup_loading_layout)
	private RelativeLayout loadingLayout;

	/**
	 * 内容布局
	 */
	@ViewInject(id = R.id.choose_signup_layoutcontent_layout)
	private RelativeLayout contentLayout;

	/**
	 * 默认搜索界面
	 */
	@ViewInject(id = R.id.choose_signup_search_placeholder)
	private RelativeLayout searchPlaceHolderLayout;

	/**
	 * 搜索界面
	 */
	@ViewInject(click = "chooseSignUpClick", id = R.id.choose_signup_search_layout)
	private RelativeLayout searchLayout;

	/**
	 * 搜索编辑框布局
	 */
	@ViewInject(id = R.id.search_editText_layout)
	private RelativeLayout search_editText_layout;

	/**
	 * 搜索编辑框
	 */
	@ViewInject(id = R.id.search_editText)
	private EditText searchBox;

	/**
	 * 搜索键
	 */
	@ViewInject(click = "chooseSignUpClick", id = R.id.search_button)
	private MyTextView searchLayoutButton;

	/**
	 * Overlay behind the search box; tapping it closes the search UI through cancelSearch.
	 */
	@ViewInject(click = "chooseSignUpClick", id = R.id.search_background)
	private LinearLayout searchBackground;

	/**
	 * 中间标题
	 */
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;

	/**
	 * 扩展标题
	 */
	@ViewInject(id = R.id.name_title_main_textView)
	private MyTextView title_text;

	/**
	 * 前置返回按钮
	 */
	@ViewInject(click = "chooseSignUpClick", id = R.id.title_left_imageButton)
	private ImageView backButton;

	/**
	 * 前置搜索按钮
	 */
	@ViewInject(click = "chooseSignUpClick", id = R.id.title_right_before_imageButton)
	private ImageButton searchButton;

	/**
	 * 前置取消按钮
	 */
	@ViewInject(click = "chooseSignUpClick", id = R.id.title_right_before_text)
	private MyTextView cancelButton;

	/**
	 * 地图按钮
	 */
	@ViewInject(click = "chooseSignUpClick", id = R.id.title_right_imageButton)
	private ImageButton title_right_imageButton;

	/**
	 * Sends the list request, holds the rows as maps read through the getKey() array, and reports
	 * back through the ServerResponse callbacks.
	 */
	private BrandModel brandModel;

	/**
	 * Copied from the model after each success; "1" shows the footer and allows another page, any
	 * other value removes it.
	 */
	private String nextDataList;

	/**
	 * True only when the trimmed search text is non-empty; sent with searchStr so the request is
	 * filtered.
	 */
	private boolean isSearch = false;

	private String searchStr;

	/**
	 * Paging cursor: time and id of the last row received. Both empty with op "new" request the
	 * first page; op "old" requests rows after the cursor.
	 */
	private String startTime = "";

	private String startID = "";

	private String op = "";

	/**
	 * Replaced on every initData and stopped in onDestroy; the one listener instance is
	 * re-registered on each new client.
	 */
	private LocationClient locationClient = null;
	private LocationListenner locListener = new LocationListenner();

	protected static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Coordinate system asked of the location client, so lat/lng and the values passed to the map
	 * screen are in it.
	 */
	private final String COOR_TYPE_09LL = "bd09ll";

	/**
	 * Both 0.0 means no fix has arrived yet; the map button then shows a dialog instead of opening
	 * the map.
	 */
	private Double lat = 0.0;
	private Double lng = 0.0;

	private SharedPreferences userInfoShare;

	/**
	 * LOAD_MSG is handed to LoadControlUtil with the handler, so a message with this code from it
	 * reruns initData; CONFIRM_SURE is handed to the dialog and closes it.
	 */
	private final int LOAD_MSG = 0x00;
	private final int CONFIRM_SURE = 0x01;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_MSG:
				initData();
				break;
			case CONFIRM_SURE:
				commonDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	private CommonDialog commonDialog;

	/**
	 * Order matters: views must be injected before initView uses them, and initView must create
	 * brandModel before initData sends the first request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_signup);

		/**
		 * 注入事件
		 */
		XinerActivity.initInjectedView(this);

		// 窗口管理
		xinerWindowManager = XinerWindowManager.create(this);

		initView();

		initData();
	}

	@Override
	public void initView() {
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// 加载布局事件
		loadControlUtil = new LoadControlUtil(this, contentLayout,
				loadingLayout, handler, LOAD_MSG);

		title.setVisibility(View.VISIBLE);
		// 设置当前界面标题
		title.setText("择园报名");

		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);

		searchButton.setVisibility(View.VISIBLE);
		searchButton.setBackgroundResource(R.drawable.search_btn_selector);

		title_right_imageButton.setVisibility(View.VISIBLE);
		title_right_imageButton
				.setBackgroundResource(R.drawable.go_to_map_selector);

		searchBox.setHint(R.string.search_gardten_textStr);
		cancelButton.setText(R.string.cancel_name);
		cancelButton.setTextColor(getResources().getColor(R.color.white_color));

		if (Constant.CHINESESIMPLIFIED != null) {
			searchBox.setTypeface(Constant.CHINESESIMPLIFIED);
		}

		searchBox.setOnEditorActionListener(this);

		// Before each edit the frame turns grey and after it orange, so the box is orange while
		// typing.
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				search_editText_layout
						.setBackgroundResource(R.drawable.edit_bg_orange);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				search_editText_layout
						.setBackgroundResource(R.drawable.edit_bg_grey);
			}

			@Override
			public void afterTextChanged(Editable s) {
				search_editText_layout
						.setBackgroundResource(R.drawable.edit_bg_orange);
			}
		});

		// State 0 while the first request is pending; this file later uses 1 once rows are shown,
		// 2 for no network, 4 for other failures and 5 with a message for an empty list.
		loadControlUtil.loadLayer(0);

		brandModel = new BrandModel(this);
		brandModel.addResponseListener(this);
	}

	@Override
	public void initData() {
		// The list request and the location start run independently; the list does not wait for a
		// fix.
		getBrandPark();

		getPresentLocation();
	}

	/**
	 * Builds the request from the shared fields as they stand, so callers must set the cursor, op
	 * and isClear before calling.
	 */
	private void getBrandPark() {
		//获取品牌园
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isSearch", isSearch);
		map.put("searchStr", searchStr);
		map.put("op", op);
		map.put("startID", startID);
		map.put("startTime", startTime);

		brandModel.setIsClear(isClear);
		brandModel.StartRequest(map);
	}

	private void getPresentLocation() {
		// 地图定位服务
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locListener);
			locationClient.stop();
		}
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 是否打开GPS
		option.setCoorType(COOR_TYPE_09LL);// 设置返回值的坐标类型。
		// Network positioning is tried before GPS, though GPS stays enabled.
		option.setPriority(LocationClientOption.NetWorkFirst);// 设置定位优先级
		option.setProdName("EvriLor"); // 设置产品线名称。建议设置产品线名称
		locationClient.setLocOption(option);
		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * Runs after a successful response with at least one row: toggles the footer from
	 * nextDataList, builds the adapter once, then shows the content layer.
	 */
	private void init_nearkindergarten() {

		if ("1".equals(nextDataList)) {
			pullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			pullToRefreshView.removeFooterView();
			isComplete = true;
		}

		if (adapter == null) {
			adapter = new SignKinderGartenCommonAdapter(this,
					brandModel.getList(), brandModel.getKey(), "brand");
			adapter.setImageLoader(imageLoader, xinerWindowManager);
			brand_list.setAdapter(adapter);
			// Attached once with the adapter; it reads brandModel.getList() at click time, so rows
			// loaded by later pages are covered.
			brand_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Key index 8 is the row status: "1" opens the detail screen, any other value,
					// null included, opens the vote screen.
					String status = (String) ((Map) brandModel.getList().get(position))
							.get(brandModel.getKey()[8]);
					if ("1".equals(status)) {
						// The row's id, phone, position, name and logo go to "kinder_data" and its
						// URL to Constant.YELLOW_PAGE_PUBLIC; commit writes them synchronously
						// before the screen change.
						SharedPreferences userInfoShare = getSharedPreferences(
								"kinder_data", MODE_PRIVATE);
						String nid = (String) ((Map) brandModel.getList()
								.get(position))
								.get(brandModel.getKey()[0]);
						String telephone = (String) ((Map) brandModel.getList()
								.get(position))
								.get(brandModel.getKey()[12]);
						// These local lat/lng are the row's position strings and hide the
						// device-fix fields of the same names.
						String lat = (String) ((Map) brandModel.getList()
								.get(position))
								.get(brandModel.getKey()[5]);
						String lng = (String) ((Map) brandModel.getList()
								.get(position))
								.get(brandModel.getKey()[6]);
						String nname = (String) ((Map) brandModel.getList()
								.get(position))
								.get(brandModel.getKey()[4]);
						String logo = (String) ((Map) brandModel.getList()
								.get(position))
								.get(brandModel.getKey()[10]);
						String url = (String) ((Map) brandModel.getList()
								.get(position))
								.get(brandModel.getKey()[13]);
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
								ChooseSignUpActivity.this,
								KinderGartenDetailActivity.class,
								XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
					} else {
						// The position is passed along so the vote result can be written back to
						// the same row.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("mPosition", position);
						map.put("nid", (String) ((Map) brandModel.getList()
								.get(position))
								.get(brandModel.getKey()[0]));
						map.put("nname", (String) ((Map) brandModel.getList()
								.get(position))
								.get(brandModel.getKey()[4]));
						map.put("voteNum", (String) ((Map) brandModel.getList()
								.get(position))
								.get(brandModel.getKey()[14]));
						// The address is the values at key indices 1, 2 and 3 joined with no
						// separator.
						map.put("address", (String) ((Map) brandModel.getList().get(position))
								.get(brandModel.getKey()[1])
								+ (String) ((Map) brandModel.getList().get(position)).get(
										brandModel.getKey()[2])
								+ (String) ((Map) brandModel.getList().get(position)).get(
										brandModel.getKey()[3]));

						// 投票状态
						map.put("isVoted", (String) ((Map) brandModel.getList()
								.get(position))
								.get(brandModel.getKey()[15]));
						// Setting the request code before the forward makes the vote screen's
						// result arrive with VOTE_BACK_CODE.
						xinerWindowManager.setRequestCode(VOTE_BACK_CODE);
						xinerWindowManager.WindowIntentForWard(
								ChooseSignUpActivity.this, VoteActivity.class,
								XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
					}
				}
			});
		} else {
			adapter.updateList(brandModel.getList());
		}

		loadControlUtil.loadLayer(1);
	}

	public void chooseSignUpClick(View v) {
		switch (v.getId()) {
		// 搜索幼儿园
		case R.id.search_button:
			// 隐藏键盘
			Utils.hideKeyboard(ChooseSignUpActivity.this);
			// Only the overlay is hidden, so the search bar stays open above the filtered results.
			cancelSearchBackGround();
			searchGardten();
			break;
		case R.id.search_background:
			// 点击透明的搜索背景布局时取消搜索界面
			cancelSearch();
			break;
		case R.id.title_left_imageButton:
			BackParentDir();
			break;
		case R.id.title_right_imageButton:
			// 地图按钮
			if (lat == 0.0 && lng == 0.0) {
				// The dialog is built once and reused; its confirm posts CONFIRM_SURE, which the
				// handler uses to dismiss it.
				if(commonDialog==null){
					commonDialog = new CommonDialog(ChooseSignUpActivity.this,
							handler, CONFIRM_SURE, "", "没有获取到您当前的位置信息",
							1);
				}
				commonDialog.show();
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ActivityStr", "NearFragment");
				map.put("lat", lat);
				map.put("lng", lng);
				xinerWindowManager.WindowIntentForWard(
						ChooseSignUpActivity.this,
						XinerBaiduMapOverlayActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			}
			break;
		// 调出搜索界面
		case R.id.title_right_before_imageButton:
			// Opens search: swaps the search icon for the cancel text, shows the search bar,
			// overlay and placeholder, then focuses the box and raises the keyboard.
			search_editText_layout
					.setBackgroundResource(R.drawable.edit_bg_orange);
			searchButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			searchBackground.setVisibility(View.VISIBLE);
			searchPlaceHolderLayout.setVisibility(View.VISIBLE);
			cancelButton.findFocus();
			searchBox.requestFocus();

			Utils.showKeyboard(ChooseSignUpActivity.this);

			break;

		// cancelSearch empties the box first, so searchGardten sees blank text, sets isSearch
		// false and reloads the unfiltered list from the first page.
		case R.id.title_right_before_text:
			cancelSearch();
			searchGardten();
			break;
		default:
			break;
		}
	}

	/**
	 * Restarts from the first page: clears the cursor, uses op new and sets isClear so the results
	 * replace the current list.
	 */
	private void searchGardten() {
		// 搜索
		searchStr = String.valueOf(searchBox.getText()).trim();
		if (TextUtils.isEmpty(searchStr)) {
			isSearch = false;
		} else {
			isSearch = true;
		}
		startTime = "";
		startID = "";
		op = Constant.OP_NEW;
		isClear = true;

		getBrandPark();
	}

	/**
	 * 取消搜索界面
	 */
	private void cancelSearch() {
		Utils.hideKeyboard(ChooseSignUpActivity.this);
		searchButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		searchBackground.setVisibility(View.VISIBLE);
		searchPlaceHolderLayout.setVisibility(View.GONE);
		searchBox.setText("");
		search_editText_layout.setBackgroundResource(R.drawable.edit_bg_grey);
	}

	/**
	 * 取消搜索透明背景布局
	 */
	private void cancelSearchBackGround() {
		searchBackground.setVisibility(View.GONE);
	}

	/**
	 * A vote result with "ok" stores voteNums at key 14 of the row at mPosition, marks key 15 "1"
	 * as voted, and refreshes the adapter. With null data it returns without calling super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case VOTE_BACK_CODE:
			if(data!=null){
				Map<String, Object> map = xinerWindowManager
						.getIntentParam(data);
				String isOk = (String) map.get("ok");
				if ("ok".equals(isOk)) {
					String voteNums = (String) map.get("voteNums");
					int mPosition = (Integer) map.get("mPosition");
					((Map) brandModel.getList().get(mPosition))
							.put(brandModel.getKey()[14], voteNums);
					((Map) brandModel.getList().get(mPosition))
							.put(brandModel.getKey()[15], "1");
					adapter.updateList(brandModel.getList());
				}
			} else {
				return;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * "NetworkNotConnect" selects state 2, any other message state 4; either way the active
	 * refresh spinner is ended.
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Only responses tagged "brand" are handled; other codes change nothing.
		if ("brand".equals(code)) {
			if (brandModel.getList() != null && brandModel.getList().size() > 0) {
				// The last row's id (key 0) and time (key 17) become the cursor; with 20 rows, row
				// 19's values feed the next footer request.
				startID = (String) ((Map) brandModel.getList()
						.get(brandModel.getList().size() - 1))
						.get(brandModel.getKey()[0]);
				startTime = (String) ((Map) brandModel.getList()
						.get(brandModel.getList().size() - 1))
						.get(brandModel.getKey()[17]);
				nextDataList = brandModel.getNextDataList();

				init_nearkindergarten();

			} else {
				// An empty result shows a no-results message when searching, otherwise a no-data
				// message; the cursor and footer are left as they were.
				if (isSearch) {
					loadControlUtil.loadLayer(
							5, 0,
							"无搜索结果", "");
				} else {
					loadControlUtil.loadLayer(
							5, 0,
							"暂无数据", "");
				}
			}
			finishRefresh();
		}
	}

	/**
	 * Loads the next page after the cursor and appends it (isClear false); skipped once isComplete
	 * is true.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isComplete) {
			op = "old";
			isClear = false;
			isUpRefresh = true;
			isDownRefresh = false;

			getBrandPark();
		}
	}

	/**
	 * Reloads from the top: clears the cursor, sets op new and isClear, and reopens paging by
	 * clearing isComplete.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		startID = "";
		startTime = "";
		op = "new";
		isComplete = false;
		isUpRefresh = false;
		isDownRefresh = true;
		isClear = true;

		getBrandPark();
	}

	/**
	 * isDownRefresh is checked first; when neither flag is set, as on the first load, no spinner
	 * is ended.
	 */
	private void finishRefresh() {
		if (isDownRefresh) {
			pullToRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			pullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	protected void onDestroy() {
		// The client is stopped and cleared so no further fixes reach the listener after the
		// activity is gone.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locListener);
			locationClient.stop();
			locationClient = null;
		}
		super.onDestroy();
	}

	private void BackParentDir() {
		xinerWindowManager.WindowBack(ChooseSignUpActivity.this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through BackParentDir for the push-right animation; super is not called for
		// this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The keyboard's search action behaves like the search button; true is returned for every
	 * action, so each is treated as handled.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		// 点击搜索键执行搜索操作
		case EditorInfo.IME_ACTION_SEARCH:
			// 隐藏键盘
			Utils.hideKeyboard(ChooseSignUpActivity.this);
			cancelSearchBackGround();
			searchGardten();
			break;
		}
		return true;
	}

	/**
	 * 地图监听器
	 * 
	 */
	public class LocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored; otherwise the fields used by the map button are updated and
			// saved as strings in "map_data".
			if (location != null) {
				lat = location.getLatitude();
				lng = location.getLongitude();
				userInfoShare = getSharedPreferences("map_data", MODE_PRIVATE);
				SharedPreferences.Editor editor = userInfoShare.edit();
				editor.putString("lat", String.valueOf(lat));
				editor.putString("lng", String.valueOf(lng));
				editor.commit();
			}
		}

		/**
		 * Left empty; only onReceiveLocation is used.
		 */
		@Override
		public void onReceivePoi(BDLocation poi) {
		}
	}
}
