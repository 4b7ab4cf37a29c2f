/*
 * Shows the kindergartens the user follows, lets them filter that list by keyword, open one for
 * details, or unfollow one after confirming. onCreate runs initView and then initData, which
 * starts the location client. Each location fix stores lat/lng and calls getMyAttentionData, which
 * builds the list URL and starts the list request. Replies come back through OnSuccessResponse and
 * OnFailedResponse, where the code string tells a list reply ("myAttention") from an unfollow
 * reply ("attenCancel"). The single handler links the confirm dialog, the progress dialog and
 * LoadControlUtil reloads, and the shared fields isSearch, isClear, nid and mPosition carry state
 * between these steps.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.adapter.ChooseKinderGartenAdpater;
import cn.com.evrilor.baby_kindergarten.model.MyAttentionCancelModel;
import cn.com.evrilor.baby_kindergarten.model.MyAttentionModel;
import cn.com.evrilor.baby_kindergarten.protocol.MyAttentionAdapterBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

@SuppressLint("HandlerLeak")
public class MyAttentionActivity extends AbsListViewBaseActivity implements
		ActivityInterface, TextView.OnEditorActionListener, ServerResponse{

	@ViewInject(click = "myAttentionClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	@ViewInject(click = "myAttentionClick", id = R.id.title_right_imageButton)
	private ImageButton titleSearchButton;
	@ViewInject(click = "myAttentionClick", id = R.id.title_right_textButton)
	private MyTextView cancleTextBtn;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.my_attention_search_layout) 
	private RelativeLayout searchLayout;
	@ViewInject(id=R.id.my_attention_search_placeholder)
	private RelativeLayout searchPlaceHolderLayout;
	@ViewInject(click = "myAttentionClick", id = R.id.search_background)
	private LinearLayout searchBackground;
	@ViewInject(id = R.id.search_editText_layout)
	private RelativeLayout search_editText_layout;
	@ViewInject(id = R.id.search_editText)
	private EditText searchBox;
	@ViewInject(click = "myAttentionClick", id = R.id.search_button)
	private MyTextView affirmSearch;
	// ListView
	@ViewInject(id = R.id.my_attention_list_view, itemClick = "myAttentionItemClick", itemLongClick = "myAttentionItemLongClick")
	private ListView myAttentionListView;

	@ViewInject(id = R.id.my_attention_content_layout) 
	private RelativeLayout content_layout;
	@ViewInject(id = R.id.my_attention_loading_layout)
	private RelativeLayout loading_layout;
	private LoadControlUtil loadControlUtil;

	private ChooseKinderGartenAdpater gartenAdpater;
    private XinerWindowManager xinerWindowManager;

	// MyAttentionModel
	private MyAttentionModel attenModel;
	private MyAttentionCancelModel cancelModel;
	// 百度定位经纬度
	private LocationClient locationClient = null;
	/**
	 * Created with the activity, but registered only in getPresentLocation and unregistered in
	 * backToParent.
	 */
	private LocationListenner locListener = new LocationListenner();
	/**
	 * Boxed and null until the first location callback; getMyAttentionData appends them to the URL
	 * as they are, so before a fix the text "null" is sent.
	 */
	private Double lat;
	private Double lng;
	private final String COOR_TYPE_09LL = "bd09ll";

	// 搜索关键字
	private String searchStr = "";
	/**
	 * Decides which model list is on screen, which list a long click reads from, and which list an
	 * unfollow removes from.
	 */
	private boolean isSearch = false;
	private String nid = "";
	/**
	 * Row index saved by a long click; the "attenCancel" success handler removes this index after
	 * the server confirms.
	 */
	private int mPosition = 0;
	/**
	 * Passed to the model once and reset after each request, so only the first load after a new
	 * search carries true.
	 */
	private boolean isClear = false;
	
	private MyProgressDialog myProgressDialog;
	private final int MY_ATTENTION_SHOW_PROGRESS = 1;// 开启
	private final int MY_ATTENTION_REMOVE_PROGRESS = 2;// 关闭
	private final int LOAD_MSG = 0x04;
	/**
	 * Given to CommonDialog together with the handler; the handler answers this code by starting
	 * the unfollow request.
	 */
	private final int MY_ATTENTION_MAKE_OFFLINE_MSG = 0x8ae;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myattention);
		XinerActivity.initInjectedView(this);
        xinerWindowManager = XinerWindowManager.create(this);
		// The base class works on mainListView, and adapterChoose sets the adapter through it, so
		// it must point at the injected list before any data arrives.
		mainListView = myAttentionListView;
		// initView must run first, because initData calls loadControlUtil, which initView creates.
		initView();
		initData();
	}

	@Override
	public void initData() {
		// model 初始化
		loadControlUtil.loadLayer(0);
		attenModel = new MyAttentionModel(this);
		// Both models report to this activity, which tells their replies apart by code string.
		cancelModel = new MyAttentionCancelModel(this);
		cancelModel.addResponseListener(this);
		attenModel.addResponseListener(this);

		// 百度位置服务
		getPresentLocation();
	}

	private void getPresentLocation() {
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType(COOR_TYPE_09LL); // 设置坐标类型
		option.setPriority(LocationClientOption.NetWorkFirst); // 设置定位优先级
		option.setProdName("EvriLor");
		locationClient.setLocOption(option);
		// Starting the client leads to onReceiveLocation, and each call there requests the list
		// again.
		locationClient.start();
	}

	@Override
	public void initView() {
		// 标题栏标题
		title.setText(R.string.my_attentionStr);
		title.setVisibility(View.VISIBLE);

		// 返回按钮
		backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
		backBtn.setVisibility(View.VISIBLE);

		// 搜索按钮
		titleSearchButton.setBackgroundResource(R.drawable.search_btn_selector);
		titleSearchButton.setVisibility(View.VISIBLE);

		// 取消按钮
		cancleTextBtn.setText(R.string.cancel_name);

		if (Constant.CHINESESIMPLIFIED != null)
			searchBox.setTypeface(Constant.CHINESESIMPLIFIED);
		// 输入框内容变化时切换背景
		searchBox.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// beforeTextChanged sets grey and the two later callbacks set orange, so after
				// every edit the box ends up orange.
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_grey);
			}

			public void afterTextChanged(Editable s) {
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
			}
		});

		searchBox.setOnEditorActionListener(this);
		
		// LoadControlUtil gets the handler and LOAD_MSG; if it posts that code, the handler
		// reloads the list through getMyAttentionData.
		loadControlUtil = new LoadControlUtil(this, content_layout, loading_layout, handler, LOAD_MSG);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			Utils.hideKeyboard(MyAttentionActivity.this);
			cancelSearchBackGround();
			searchKinderGarten();
			break;

		}

		// Returns true for every action id, so the editor action is consumed even when it is not a
		// search.
		return true;
	}

	private void cancelSearchBackGround() {
		searchBackground.setVisibility(View.GONE);
	}

	public void getMyAttentionData() {
		String url = null;
		// A keyword goes into the URL only when search mode is on and the text is non-empty;
		// otherwise the full followed list is requested.
		if (isSearch && !TextUtils.isEmpty(searchStr)) {
			url = Constant.HEADQUARTERS_INTERFACE + Constant.MY_ATTENTION_LIST
					+ "&wd=" + URLEncoder.encode(searchStr) + "&lat=" + lat
					+ "&lng=" + lng;
		} else {
			url = Constant.HEADQUARTERS_INTERFACE + Constant.MY_ATTENTION_LIST
					+ "&lat=" + lat + "&lng=" + lng;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		// The flags are set on the model before StartRequest so this request uses them.
		attenModel.setIsClear(isClear);
		attenModel.setIsSearch(isSearch);
		map.put("httpUrl", url);
		attenModel.StartRequest(map);
		isClear = false;
	}

	protected void CancelAttentionThread() {
		handler.sendEmptyMessage(MY_ATTENTION_SHOW_PROGRESS);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("nid", nid);
		cancelModel.StartRequest(map);
	}
	
	
	/**
	 * 配置适配器
	 * 
	 * @param gardenList
	 */
	private void adapterChoose(List<MyAttentionAdapterBean> gardenList) {
		// The adapter is built once with the image loader and location client; later loads only
		// swap its list.
		if (gartenAdpater == null) {
			gartenAdpater = new ChooseKinderGartenAdpater(MyAttentionActivity.this, gardenList);
			gartenAdpater.setImageLoader(imageLoader, animateFirstListener);
			gartenAdpater.setParams(xinerWindowManager, locationClient);
			((ListView) mainListView).setAdapter(gartenAdpater);
		} else {
			gartenAdpater.updateList(gardenList);
		}
		// Switches the load layer after rows are bound, both for fresh loads and after an
		// unfollow.
		loadControlUtil.loadLayer(1);
	}
	
	public void myAttentionClick(View v) {
		switch (v.getId()) {
		// 搜索按钮
		case R.id.search_button:
			Utils.hideKeyboard(MyAttentionActivity.this);
			cancelSearchBackGround();
			searchKinderGarten();
			break;
		// The background tap and the cancel text both close the search UI and empty the box, so
		// searchKinderGarten sees "" and sets isSearch false; the full list then reloads with
		// isClear true.
		case R.id.search_background:
		case R.id.title_right_textButton:
			Utils.hideKeyboard(MyAttentionActivity.this);
			cancelSearch();
			searchKinderGarten();
			break;

		// 返回(ImageButton)
		case R.id.title_left_imageButton:
			backToParent();
			break;
		// 搜索（ImageButton）
		case R.id.title_right_imageButton:
			// Opens the search UI: swaps the search icon for the cancel text, shows the input and
			// placeholder, focuses the box and raises the keyboard.
			search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
			titleSearchButton.setVisibility(View.GONE);
			cancleTextBtn.setVisibility(View.VISIBLE);
			cancleTextBtn.setTextColor(getResources().getColor(R.drawable.title_text_selector));
			searchLayout.setVisibility(View.VISIBLE);
			searchPlaceHolderLayout.setVisibility(View.VISIBLE);
			searchBox.requestFocus();
			Utils.showKeyboard(MyAttentionActivity.this);
			break;
		default:
			break;
		}
	}

	public void myAttentionItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position must index the same list the adapter shows, which is why shownList follows
		// isSearch.
		MyAttentionAdapterBean item = shownList().get(position);
		Constant.YELLOW_PAGE_PUBLIC = item.getUrl();
		String nid = item.getId();
		String telephone = item.getTelephone();
		String lat = item.getLat();
		String lng = item.getLng();
		String nname = item.getName();
		String logo = Utils.getWholeResourcePath(MyAttentionActivity.this, item.getLogo(), 0, 0);
		// The chosen kindergarten's fields are written to "kinder_data"; commit writes
		// synchronously, so they are stored before the detail screen opens.
		SharedPreferences userInfoShare = getSharedPreferences(
				"kinder_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfoShare.edit();
		editor.putString("nid", nid);
		editor.putString("telephone", telephone);
		editor.putString("lat", lat);
		editor.putString("lng", lng);
		editor.putString("nname", nname);
		editor.putString("logo", logo);
		editor.commit();
        Map<String,Object> map = new HashMap<String, Object>();
        // Marks the detail screen as opened from this list.
        map.put("source","myAttention");
		xinerWindowManager.WindowIntentForWard(MyAttentionActivity.this,
				KinderGartenDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
                XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,true,map);
	}

	/** The rows on screen: the search results while a search is active. */
	private List<MyAttentionAdapterBean> shownList() {
		return isSearch ? attenModel.getSearchList() : attenModel.getAttenList();
	}

	public boolean myAttentionItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		mPosition = position;
		// Stores the id now because the unfollow request runs later, when the dialog's message
		// reaches the handler.
		nid = shownList().get(position).getId();
		CommonDialog commonDialog = new CommonDialog(this, handler, MY_ATTENTION_MAKE_OFFLINE_MSG, 
				"取消关注", "您确定取消对本幼儿园的关注吗?", 4);
		commonDialog.show();
		return true;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MY_ATTENTION_SHOW_PROGRESS:
				// The progress dialog is created on first use and reused for later requests.
				if (myProgressDialog == null)
					myProgressDialog = new MyProgressDialog(MyAttentionActivity.this, true);
				// Any exception from show is printed and ignored, so the unfollow request still
				// goes out.
				try {
					myProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MY_ATTENTION_REMOVE_PROGRESS:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case MY_ATTENTION_MAKE_OFFLINE_MSG:
				CancelAttentionThread();
				break;
			// Last case, so leaving out break does not fall into another branch.
			case LOAD_MSG:
				getMyAttentionData();
			}
		}
	};
	
	private void cancelSearch() {
		cancleTextBtn.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		searchBackground.setVisibility(View.VISIBLE);
		searchBox.setText("");
		searchPlaceHolderLayout.setVisibility(View.GONE);
		titleSearchButton.setVisibility(View.VISIBLE);
	}

	private void searchKinderGarten() {
		searchStr = String.valueOf(searchBox.getText());
		// Empties old search results before a new keyword request so stale rows are not mixed in.
		if (attenModel.getSearchList() != null
				&& attenModel.getSearchList().size() > 0)
			attenModel.getSearchList().clear();
		// Empty text switches search mode off, e.g. clearing the box and searching reloads the
		// full list instead of matching "".
		if (TextUtils.isEmpty(searchStr)) {
			isSearch = false;
		} else {
			isSearch = true;
		}
		// The next request passes isClear true; getMyAttentionData then resets it.
		isClear = true;
		getMyAttentionData();
	}

	/**
	 * 后退
	 */
	private void backToParent() {
		// Location updates are stopped before leaving, so a late fix cannot start another list
		// request.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locListener);
			if (locationClient.isStarted())
				locationClient.stop();
		}
        xinerWindowManager.WindowBack(MyAttentionActivity.this,XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT,true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the search background is visible, Back only hides it and returns true; the
			// screen stays open.
			if (searchBackground.getVisibility() == View.VISIBLE) {
				cancelSearchBackGround();
			}else {
				if (locationClient != null && locationClient.isStarted()) {
					locationClient.stop();
					// Nulling the client makes backToParent skip the unregister and stop steps.
					locationClient = null;
				}
				Constant.IS_BINDING_BACK = true;
				backToParent();
			}
			
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}
	
	/**
	 * 百度定位监听器
	 */
	public class LocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 获取到位置信息
			if (null != location) {
				// Every non-null fix overwrites the coordinates and reloads the list, so repeated
				// fixes mean repeated requests.
				lat = location.getLatitude();
				lng = location.getLongitude();
				getMyAttentionData();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Code "myAttention" marks a list load and goes to a load layer: 2 with no network, 4 for
		// other errors. Any other code is the unfollow request, which shows a toast and closes the
		// progress dialog.
		if ("NetworkNotConnect".equals(strMsg)) {
			if ("myAttention".equals(code)) {
				loadControlUtil.loadLayer(2);
			} else {	
				Utils.requestFailedToast(MyAttentionActivity.this, strMsg);
				handler.sendEmptyMessage(MY_ATTENTION_REMOVE_PROGRESS);
			}
			
		} else {
			if ("myAttention".equals(code)) {
				loadControlUtil.loadLayer(4);
			} else {
				handler.sendEmptyMessage(MY_ATTENTION_REMOVE_PROGRESS);
				Utils.showToast(MyAttentionActivity.this, strMsg);
			}
		}

	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if ("myAttention".equals(code)) {
			// Rows come from the model's temp list; when it is null or empty, the message depends
			// on search mode: "无搜索结果" while searching, "暂无数据" otherwise.
			if (attenModel.getTempList() != null && attenModel.getTempList().size() > 0) {
				adapterChoose(attenModel.getTempList());
			} else {
				if (isSearch)
					loadControlUtil.loadLayer(5, 0, "无搜索结果", "");
				else
					loadControlUtil.loadLayer(5, 0, "暂无数据", "");
			}
		} else if ("attenCancel".equals(code)) {
			// Removes the row from the same list the long click read, then rebinds it and closes
			// the progress dialog opened by CancelAttentionThread.
			if (isSearch) {
				attenModel.getSearchList().remove(mPosition);
				adapterChoose(attenModel.getSearchList());
			} else {
				attenModel.getAttenList().remove(mPosition);
				adapterChoose(attenModel.getAttenList());
			}
			handler.sendEmptyMessage(MY_ATTENTION_REMOVE_PROGRESS);
		}

	}

}
