/*
 * Shows a family's photo albums in a grid grouped into sections, with pull-to-refresh paging,
 * search by album name, a long-press delete-selection mode and a way into uploading. Each request
 * is built by getFamilyPhotosInterfaceData from shared paging fields (op, startID, startTime,
 * isClear, isSearch, searchStr), which every caller must set first. FamilyPhotosModel fills
 * familyPhotosList and reports back through OnSuccessResponse or OnFailedResponse. These either
 * redraw through refreshAdapter or show a status layer, and then end any pull gesture. On start,
 * an "ok" flag from the previous screen or a nonzero new-message count forces a fresh load;
 * otherwise a local cache keyed by family and user id is shown first, and a broadcast receiver
 * triggers reloads when new photo messages arrive.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.family.adapter.AdapterFamilyPhotos;
import cn.com.evrilor.family.model.FamilyPhotosModel;
import cn.com.evrilor.family.protocol.FamilyPhotosDB;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as its own listener for both pull directions, the search key on the keyboard and the
 * model's server responses.
 */
public class FamilyPhotosActivity extends BaseActivity implements
		ActivityInterface, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,TextView.OnEditorActionListener,ServerResponse {

	private LoadControlUtil loadControlUtil;// 加载布局控制
	/**
	 * Owns the request and familyPhotosList, which this activity reads, clears and reassigns
	 * directly; that list backs the grid, the paging cursor and the upload album lookup.
	 */
	private FamilyPhotosModel familyPhotosModel;
	@ViewInject(click = "familyPhotosClick", id = R.id.family_photos_search_layout)
	private RelativeLayout searchLayout;
	@ViewInject(id = R.id.family_photos_search_placeholder)
	private RelativeLayout searchPlaceHolderLayout;// 搜索占位布局
	@ViewInject(click = "familyPhotosClick", id = R.id.title_left_imageButton)
	private ImageView backButton;// 返回布局
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;// 标题
	@ViewInject(click = "familyPhotosClick", id = R.id.search_button)
	private MyTextView searchLayoutButton;// 搜索确定
	@ViewInject(click = "familyPhotosClick", id = R.id.title_right_textButton)
	private MyTextView cancelButton;// 取消
	@ViewInject(click = "familyPhotosClick", id = R.id.title_right_imageButton)
	private ImageButton searchButton;// 搜索
	@ViewInject(click = "familyPhotosClick", id = R.id.search_background)
	private LinearLayout searchBackground;
	@ViewInject(id = R.id.search_editText)
	private EditText searchBox;// 搜索框
	@ViewInject(id = R.id.search_editText_layout)
	private RelativeLayout search_editText_layout;

	@ViewInject(id = R.id.family_photos_pullToRefreshView)
	private PullToRefreshView photosPullToRefreshView;// 家族相册刷新控件
	@ViewInject(id = R.id.family_photos_gridView, itemClick = "familyPhotosItemClick", itemLongClick = "familyPhotosItemLongClick")
	private GridView photosListView;// 家族相册列表
	@ViewInject(id = R.id.family_photos_loading_layout)
	private RelativeLayout loadingLayout;// 数据加载布局
	@ViewInject(id = R.id.family_photos_content_layout)
	private RelativeLayout contentLayout;// 内容布局
	@ViewInject(click = "familyPhotosClick", id = R.id.family_photos_upload_photo)
	private ImageView uploadPhoto;// 上传相片

	@ViewInject(click = "familyPhotosClick", id = R.id.family_photos_upload_photo_layout)
	private RelativeLayout uploadPhotoLayout;// 上传相片bg
	// 适配器
	private AdapterFamilyPhotos adapter;
	/**
	 * Next section number given to a time value not yet seen; being static, it is shared by every
	 * instance of this activity in the process.
	 */
	private static int section = 1;
	/**
	 * Maps each time string to the section number it first received, so items with equal time
	 * share one section.
	 */
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();

	/**
	 * Paging cursor with startTime: empty for a first page, otherwise the lid and time of the last
	 * loaded item.
	 */
	private String startID = "";
	private String startTime = "";
	/**
	 * Set to Constant.OP_NEW for first-page loads and Constant.OP_OLD for next-page loads, and
	 * emptied by the retry clicks.
	 */
	private String op = "";
	private boolean isSearch = false;
	/**
	 * Set by refreshAdapter from nextDataList; while true, onFooterRefresh sends nothing.
	 */
	private boolean isComplete = false;// 判断列表清空后，下一页全部加载完成
	/**
	 * With isUpRefresh, decides whether the full loading layer is shown and which pull indicator
	 * finishRefresh closes.
	 */
	private boolean isDownRefresh = false;// 判断下拉刷新
	private boolean isUpRefresh = false;// 判断上拉刷新
	private String searchStr;
	/**
	 * Sent with each request: Constant.isClear for first-page loads, Constant.unClear for
	 * next-page loads.
	 */
	private String isClear = Constant.unClear;//是否清空cache
	private boolean isHaveCache = false;//是否需要从缓存中取数据
	/**
	 * "0" is normal or search mode and "1" is delete-selection mode, entered by a long press; the
	 * right text button and the search background act differently in each.
	 */
	private String type = "0";

	private XinerWindowManager xinerWindowManager;
	
	/**
	 * Rebuilt on every upload click from the albums owned by the current user.
	 */
	private List<Map<String, Object>>upLoadList = new ArrayList<Map<String,Object>>();
	/**
	 * Request code matched in onActivityResult to catch the upload screen's result.
	 */
	private final int UP_PHOTO_CODE = 0;
	
	private NewMsgUtil newMsgUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_photos);
		// Must run before initView, since every @ViewInject field stays null until it does.
		XinerActivity.initInjectedView(this);
		// initView comes before initData because initData uses xinerWindowManager, newMsgUtil and
		// the model created there.
		initView();
		initData();
	}

	@Override
	public void initView() {
		xinerWindowManager = XinerWindowManager.create(this);
		familyPhotosModel = new FamilyPhotosModel(this);
		// The listener is registered before any request can be started.
		familyPhotosModel.addResponseListener(this);
		
		title.setVisibility(View.VISIBLE);
		title.setText("家族相册");
		backButton.setVisibility(View.VISIBLE);
		backButton
				.setBackgroundResource(R.drawable.back_xiner_click_file);
		searchButton.setVisibility(View.VISIBLE);
		searchButton
				.setBackgroundResource(R.drawable.search_btn_selector);
		searchBox.setHint("相册名称");
		searchBox.setOnEditorActionListener(this);

		// The handler's LOAD_MSG case performs a full fresh, non-search reload.
		loadControlUtil = new LoadControlUtil(this, contentLayout,
				loadingLayout, handler, LOAD_MSG);

		cancelButton.setText(R.string.cancel_name);
		cancelButton.setTextColor(getResources().getColor(R.color.white_color));

		if(Constant.CHINESESIMPLIFIED!=null){
			searchBox.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		searchBox.setOnEditorActionListener(this);
		photosPullToRefreshView.setOnHeaderRefreshListener(this);
		photosPullToRefreshView.setOnFooterRefreshListener(this);
		searchBox.setOnEditorActionListener(this);
		// Turns the box grey just before each edit and orange after it, so it reads orange while
		// the user types.
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_grey);
			}

			@Override
			public void afterTextChanged(Editable s) {
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
			}
		});
		newMsgUtil = new NewMsgUtil(this);
		// Paired with unregisterReceiver in onDestroy.
		registReceiver();
	}

	@Override
	public void initData() {
		getIntentMap();
	}
	
	/**
	 * 获取上一页面传过来的intent数据
	 */
	private void getIntentMap() {
		// String.valueOf turns a missing "ok" value into the text "null", which fails the check
		// below.
		String okStr = String.valueOf(xinerWindowManager
				.getIntentParam(this).get("ok"));
		// An "ok" from the previous screen requests a fresh first page and skips the cache.
		if("ok".equals(okStr)){
			op = Constant.OP_NEW;
			startID = "";
			startTime = "";
			isClear = Constant.isClear;
			getFamilyPhotosInterfaceData();
		}else {
			initContentData();
		}
		// Clears the new-photo count only after initContentData has read it, so that read still
		// sees the pending count.
		newMsgUtil.ClearMessage(11, Constant.FAMILYID,"2");
	}

	private final int LOAD_MSG = 6;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// LOAD_MSG resets to a fresh, non-search first page before requesting.
			switch (msg.what) {
			case LOAD_MSG:
				startID = "";
				startTime = "";
				isSearch = false;
				op = Constant.OP_NEW;
				isClear = Constant.isClear;
				getFamilyPhotosInterfaceData();
				break;

			default:
				break;
			}
		}
	};

	// 加载家族相册列表并显示
	private void initContentData() {
		// A non-empty count other than "0" means new photos exist, so the server is asked directly
		// instead of the cache.
		String fphoto = newMsgUtil.getNewMsg(11, Constant.FAMILYID,"2");
		if (!TextUtils.isEmpty(fphoto)&&!"0".equals(fphoto)) {
			loadControlUtil.loadLayer(0);
			isUpRefresh = false;
			isDownRefresh = false;
			// Only this branch sets isClear; the cache-miss branch below sends whatever isClear
			// already holds.
			isClear = Constant.isClear;
			getFamilyPhotosInterfaceData();
		} else {
			getCache();
			if(isHaveCache){
				loadControlUtil.loadLayer(1);
				refreshAdapter();
			}else {
				loadControlUtil.loadLayer(0);
				isUpRefresh = false;
				isDownRefresh = false;
				getFamilyPhotosInterfaceData();
			}
		}
	}
	
	/**
	 * 获取缓存
	 */
	private void getCache() {
		if (familyPhotosModel.familyPhotosList != null ) {
			familyPhotosModel.familyPhotosList.clear();
		}
		FamilyPhotosDB familyPhotosDB = new FamilyPhotosDB();
		// Selects rows whose code matches Utils.quote of FAMILYID followed by UID; for example
		// family "12" and user "34" give the text "1234" before quoting.
		String where="code="+Utils.quote(new StringBuilder(String.valueOf(Constant.FAMILYID)).append(Constant.UID).toString());
		familyPhotosModel.familyPhotosList = (List<FamilyPhotosDB>) familyPhotosModel.cacheUtil
				.getCacheForWhere(FamilyPhotosDB.class, familyPhotosDB, where);
		if (familyPhotosModel.familyPhotosList != null && familyPhotosModel.familyPhotosList.size() > 0) {
			// The cursor starts after the last cached item, so the first footer pull continues
			// past the cache.
			startID = familyPhotosModel.familyPhotosList.get(familyPhotosModel.familyPhotosList.size()-1).getLid();
			startTime = familyPhotosModel.familyPhotosList.get(familyPhotosModel.familyPhotosList.size()-1).getTime();
			isHaveCache = true;
			// Marks that more pages may exist, so refreshAdapter shows the footer for cached data.
			familyPhotosModel.nextDataList = "1";
		} else {
			isHaveCache = false;
			// An empty list replaces null so later size() calls and clicks work.
			familyPhotosModel.familyPhotosList = new ArrayList<FamilyPhotosDB>();
		}
	}
	private void getFamilyPhotosInterfaceData() {
		// Only loads that are not pull gestures show the full loading layer; pulls keep the list
		// visible behind their indicator.
		if (!isDownRefresh && !isUpRefresh) {
			loadControlUtil.loadLayer(0);
		}
		
		String isSearchStr;
		if (isSearch) {
			isSearchStr = "1";
		} else {
			isSearchStr = "0";
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("isSearch", isSearchStr);
		// searchStr stays null until searchPhotos first runs.
		param.put("searchStr", searchStr);
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("isClear", isClear);
		// The answer arrives through OnSuccessResponse or OnFailedResponse, since this activity is
		// the model's registered listener.
		familyPhotosModel.StartRequest(param);
	}
	
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// A "NetworkNotConnect" message selects layer 2 and any other failure selects layer 4;
		// either way, the pull indicator is closed.
		if("NetworkNotConnect".equals(strMsg)){
			loadControlUtil.loadLayer(2);
		}else {
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();
	}
	@Override
	public void OnSuccessResponse(String code)
			throws JSONException {
		// A filled list is redrawn; an empty one ends paging and shows an empty message worded by
		// whether a search was active.
		if (familyPhotosModel.familyPhotosList != null
				&& familyPhotosModel.familyPhotosList.size() != 0) {
			refreshAdapter();
		} else {
			familyPhotosModel.nextDataList = "0";
			if (isSearch) {
				loadControlUtil.loadLayer(5, 0, "暂无搜索内容", "");
			} else {
				loadControlUtil.loadLayer(5, 0, "还没有家族相册，快来传张照片", "");
			}
		}
		finishRefresh();
	}
	
	private void refreshAdapter() {
		// "1" means more pages exist: the footer is shown and isComplete cleared; any other value
		// hides the footer and blocks footer loads.
		if ("1".equals(familyPhotosModel.nextDataList)) {
			photosPullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			photosPullToRefreshView.removeFooterView();
			isComplete = true;
		}
		// Numbers sections by time value: with section at 1 and times A, A, B, items get 1, 1, 2
		// and section becomes 3; later passes reuse sectionMap, so seen times keep their number.
		ListIterator<FamilyPhotosDB> it = familyPhotosModel.familyPhotosList
				.listIterator();// 用于遍历List集合
		while (it.hasNext()) {
			FamilyPhotosDB mGridItem = it.next();
			String ym = mGridItem.getTime();
			if (!sectionMap.containsKey(ym)) {
				mGridItem.setSection(section);
				sectionMap.put(ym, section);
				section++;
			} else {
				mGridItem.setSection(sectionMap.get(ym));
			}
		}
		// The adapter is created and bound once; later calls only hand it the current list.
		if (adapter == null) {
			adapter = new AdapterFamilyPhotos(this, familyPhotosModel.familyPhotosList,loadControlUtil);
			photosListView.setAdapter(adapter);
		} else {
			adapter.upDataList(familyPhotosModel.familyPhotosList);
		}
		// Switches to layer 1, the same layer initContentData uses when showing cached data.
		loadControlUtil.loadLayer(1);
	}

	/**
	 * 家族相册列表内容点击操作
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void familyPhotosItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击浏览相片列表
		String photoId=familyPhotosModel.familyPhotosList.get(position).getLid();
		String photoName=familyPhotosModel.familyPhotosList.get(position).getName();
		String uid=familyPhotosModel.familyPhotosList.get(position).getUid();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("photoId", photoId);
		map.put("photoName", photoName);
		map.put("uid", uid);
		// Position indexes familyPhotosList directly, so it relies on the grid showing that list
		// in the same order.
		xinerWindowManager.WindowIntentForWard(this,
				FamilyPhotosDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}
	
	/**
	 * 家族相册列表内容长按操作
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean familyPhotosItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		String uid=familyPhotosModel.familyPhotosList.get(position).getUid();
		// Enters delete-selection mode; type "1" makes the cancel button, relabelled, leave that
		// mode instead of closing search, and returning true keeps the item click from also
		// firing.
		adapter.selectAllForDelete();	
		searchButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		type = "1";
		cancelButton.setText("完成");
		return true;
	}

	public void familyPhotosClick(View v) {
		// Utils.isFastDoubleClick filters rapid repeat taps; this method is wired through the
		// click attribute of @ViewInject.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {

			case R.id.title_left_imageButton:// 返回按钮
				// Back first leaves delete mode if the adapter is in it, and only otherwise leaves
				// the screen, matching onKeyDown.
				if(adapter!=null&&adapter.isDelete){
					adapter.unSelectAllForDelete();
				}else {
					BackParentDir();
				}
				break;
			case R.id.search_button:// 搜索按钮
				// Hides the keyboard and the search background before running the search.
				Utils.hideKeyboard(FamilyPhotosActivity.this);
				cancelSearchBackGround();
				searchPhotos();
				break;
			case R.id.title_right_imageButton:// 搜索按钮
				if(adapter!=null&&adapter.isDelete){
					adapter.unSelectAllForDelete();
				}
				// Reveals the search bar, focuses the box and opens the keyboard; the cancel
				// button now closes search.
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
				searchButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
				searchBackground.setVisibility(View.VISIBLE);
				searchPlaceHolderLayout.setVisibility(View.VISIBLE);
				cancelButton.findFocus();
				searchBox.requestFocus();
				Utils.showKeyboard(FamilyPhotosActivity.this);
				break;
			case R.id.family_photos_loading_layout:// 数据加载点击布局
				// Retry from the loading layout: resets the cursor, drops search and clears the
				// list before reloading.
				startID = "";
				startTime = "";
				isSearch = false;
				op = "";
				if (familyPhotosModel.familyPhotosList != null
						&& familyPhotosModel.familyPhotosList.size() > 0) {
					familyPhotosModel.familyPhotosList.clear();
				}
				getFamilyPhotosInterfaceData();
				break;
			case R.id.details_loading_img:// 数据加载点击布局
				// Same reset and reload as the loading-layout case.
				startID = "";
				startTime = "";
				isSearch = false;
				op = "";
				if (familyPhotosModel.familyPhotosList != null
						&& familyPhotosModel.familyPhotosList.size() > 0) {
					familyPhotosModel.familyPhotosList.clear();
				}
				getFamilyPhotosInterfaceData();
				break;
			case R.id.family_photos_upload_photo:// 上传相片按钮
			case R.id.family_photos_upload_photo_layout:// 上传相片按钮背景
				if(adapter!=null&&adapter.isDelete){
					adapter.unSelectAllForDelete();
				}
				Map<String, Object> intentMap = new HashMap<String, Object>();
				// 每次按当前列表重新收集自己的相册
				upLoadList.clear();
				// Collects every album whose uid equals Constant.UID, in list order.
				if(familyPhotosModel.familyPhotosList.size()>0){
					for (int i=0;i<familyPhotosModel.familyPhotosList.size();i++){
						String uid=familyPhotosModel.familyPhotosList.get(i).getUid();
						if(Constant.UID.equals(uid)){
							Map<String, Object> map = new HashMap<String, Object>();
							String photoID = familyPhotosModel.familyPhotosList.get(i).getLid();
							String photoName = familyPhotosModel.familyPhotosList.get(i).getName();
							map.put("familyPhotoName", photoName);
							map.put("familyPhotoID", photoID);
							map.put("sourse", "");
							upLoadList.add(map);
						}
					}
				}
				// The first own album is preselected for upload; for example own albums X then Y
				// pass X, and with none the upload screen gets blank name and ID.
				if(upLoadList.size()>0){
					intentMap = upLoadList.get(0);
				}else {
					intentMap.put("familyPhotoName", "");
					intentMap.put("familyPhotoID", "");
					intentMap.put("sourse", "");
				}
				// The request code is set before forwarding so the result reaches the
				// UP_PHOTO_CODE case in onActivityResult.
				xinerWindowManager.setRequestCode(UP_PHOTO_CODE);
				xinerWindowManager.WindowIntentForWard(this,
						FamilyUploadPhotoActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
				break;
			case R.id.title_right_textButton:// 取消
				// In normal mode, closes search and reruns searchPhotos with the now-empty box,
				// restoring the unfiltered list; in delete mode, leaves that mode and restores the
				// search button.
				if(type.equals("0")){
					cancelSearch();
					searchPhotos();
				}else {
					searchButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.GONE);
					cancelButton.setText("取消");
					type = "0";
					adapter.unSelectAllForDelete();	
				}				
				break;
			case R.id.search_background:// 搜索背景按钮
				// Tapping the background closes search without reloading, or leaves delete mode.
				if(type.equals("0")){
					cancelSearch();
				}else {
					searchButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.GONE);
					cancelButton.setText("取消");
					type = "0";
					adapter.unSelectAllForDelete();	
				}				
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case UP_PHOTO_CODE:// 上传相片返回
			// With no result data this returns early, skipping the call to super.
			if(data != null) {
				String okStr = String.valueOf(xinerWindowManager
						.getIntentParam(data).get("ok"));
				// An "ok" from the upload screen reloads the first page from scratch.
				if("ok".equals(okStr)){
					op = Constant.OP_NEW;
					startID = "";
					startTime = "";
					isClear = Constant.isClear;
					getFamilyPhotosInterfaceData();
				}
			} else {
				return;
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void searchPhotos() {
		// Trimmed text decides the mode: "  " becomes empty and gives an unfiltered load, "trip"
		// gives a filtered one.
		searchStr = String.valueOf(searchBox.getText()).trim();
		if (TextUtils.isEmpty(searchStr)) {
			isSearch = false;
		} else {			
			isSearch = true;
		}
		// Every search restarts from an empty list and a first-page cursor.
		familyPhotosModel.familyPhotosList.clear();
		op = Constant.OP_NEW;
		startID = "";
		startTime = "";
		isClear = Constant.isClear;
		isHaveCache = false;
		getFamilyPhotosInterfaceData();
	}

	/**
	 * 返回上层界面
	 */
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dispatch = false;
		// Back is always consumed here, leaving delete mode or the screen; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(adapter!=null&&adapter.isDelete){
				adapter.unSelectAllForDelete();
			}else {
				BackParentDir();
			}
			dispatch = true;
		} else {
			dispatch = super.onKeyDown(keyCode, event);
		}
		return dispatch;
	}

	private void cancelSearch() {
		Utils.hideKeyboard(FamilyPhotosActivity.this);
		searchButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		searchBackground.setVisibility(View.VISIBLE);
		searchPlaceHolderLayout.setVisibility(View.GONE);
		// Clearing the box makes the next searchPhotos call unfiltered.
		searchBox.setText("");
		search_editText_layout.setBackgroundResource(R.drawable.edit_bg_grey);
	}

	private void cancelSearchBackGround() {
		searchBackground.setVisibility(View.GONE);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's search action behaves like the search button; every action is reported as
		// handled.
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			Utils.hideKeyboard(this);
			cancelSearchBackGround();
			searchPhotos();
			break;
		}
		return true;
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		//列表加载完成后不进行请求
		if (!isComplete) {
			// Next-page load: OP_OLD with Constant.unClear, continuing after the current last
			// item.
			op = Constant.OP_OLD;
			isDownRefresh = false;
			isUpRefresh = true;
			isHaveCache = false;
			isClear = Constant.unClear;
			// Reads the last item, so it relies on the list holding items whenever isComplete is
			// false.
			startID =familyPhotosModel.familyPhotosList.get(familyPhotosModel.familyPhotosList.size()-1).getLid();
			startTime = familyPhotosModel.familyPhotosList.get(familyPhotosModel.familyPhotosList.size()-1).getTime();
			getFamilyPhotosInterfaceData();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Fresh first page; isDownRefresh keeps the list visible and later closes the header
		// indicator.
		op = Constant.OP_NEW;
		isDownRefresh = true;
		isUpRefresh = false;
		startID = "";
		startTime = "";
		isClear = Constant.isClear;
		isHaveCache = false;
		getFamilyPhotosInterfaceData();
	}

	/**
	 * 拉动结束监听
	 */
	private void finishRefresh() {
		// The flags are not reset here; they keep their values until the next caller sets them.
		if (isDownRefresh) {
			photosPullToRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			photosPullToRefreshView.onFooterRefreshComplete();
		}
	}

	
	/** 注册新消息提醒广播 */
	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action makes the receiver check for new photo messages.
		filter.addAction("cn.com.whtxiner.prompt");
		registerReceiver(receiver, filter);
	}

	protected void getPrompt() {
		// Uses its own NewMsgUtil for the same count check as initContentData.
		NewMsgUtil newMsgUtil = new NewMsgUtil(this);
		String num = newMsgUtil.getNewMsg(11, Constant.FAMILYID,"2");
		if (!TextUtils.isEmpty(num)&&!"0".equals(num)) {
			op = Constant.OP_NEW;
			isDownRefresh = true;
			isUpRefresh = false;
			startID = "";
			startTime = "";
			isClear = Constant.isClear;
			getFamilyPhotosInterfaceData();
			// The count is cleared only after a reload has been requested for it.
			newMsgUtil.ClearMessage(11, Constant.FAMILYID,"2");
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Only an intent with a non-empty action triggers the check.
				if (!TextUtils.isEmpty(intent.getAction())) {
					getPrompt();
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in initView.
		unregisterReceiver(receiver);
	}
}
