/*
 * Shows a paged grid of brand kindergartens with a title-bar search, pull-down refresh and pull-up
 * load-more. Every request sets the paging and search fields, rebuilds the shared param map
 * through addMap, then calls BrandKinderGartenModel.StartRequest. The model answers through
 * OnSuccessResponse or OnFailedResponse, which update the adapter or the loading layer and close
 * any active pull gesture. Tapping an item opens the detail screen when its status is "1", after
 * saving it to the "kinder_data" preferences. Otherwise it opens the vote screen, whose result
 * updates that item's vote count in place.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.adapter.BrandKinderGartenAdapter;
import cn.com.evrilor.baby_kindergarten.model.BrandKinderGartenModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * @description 品牌幼儿园列表界面
 * 
 */
public class BrandKinderGartenActivity extends AbsListViewBaseActivity implements ActivityInterface ,TextView.OnEditorActionListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse{
	/** title bar */
	@ViewInject (id = R.id.title_main_textView)
	private MyTextView title;
		
	/**
	 * The injected click handlers of the title buttons and search views all route to
	 * brandKinderGartenClick, which switches on the view id.
	 */
	@ViewInject (id = R.id.title_left_imageButton, click = "brandKinderGartenClick")
	private ImageView backButton;
		
	@ViewInject(id = R.id.title_right_imageButton, click = "brandKinderGartenClick")
	private ImageButton searchButton;
		
	@ViewInject(id = R.id.title_right_textButton, click = "brandKinderGartenClick")
	private MyTextView cancelButton;
	
	/** 搜索界面 */
	@ViewInject (id = R.id.brand_kindergarten_search_layout, click = "brandKinderGartenClick")
	private RelativeLayout searchLayout;
	
	@ViewInject (id = R.id.search_button, click = "brandKinderGartenClick")
	private MyTextView searchLayoutButton;
		
	@ViewInject (id = R.id.search_background, click = "brandKinderGartenClick")
	private LinearLayout searchBackground;
	
	@ViewInject (id = R.id.search_editText)
	private EditText searchBox;
	
	@ViewInject (id = R.id.search_editText_layout)
	private RelativeLayout search_editText_layout;
	
	@ViewInject (id = R.id.brand_kindergarten_search_placeholder)
	private RelativeLayout searchPlaceHolderLayout;
	
	/** 内容界面 */
	@ViewInject (id = R.id.brand_kindergarten_contentLayout)
	private RelativeLayout contentLayout;
		
	@ViewInject (id = R.id.brand_kindergarten_loading_layout) 
	private RelativeLayout loadingLayout;
	
	@ViewInject (id = R.id.brand_kindergarten_pullToRefreshView)
	private PullToRefreshView gartenPullToRefreshView;
	
	@ViewInject (id = R.id.brand_kindergarten_gridView, itemClick = "brandKinderGartenItemClick")
	private GridView gartenGridView;
	
	/** 数据加载工具*/
	private LoadControlUtil loadControlUtil;
	
	private BrandKinderGartenModel brandKinderGartenModel;
	private BrandKinderGartenAdapter adapter;
	/**
	 * Reused for every request: addMap clears and refills it from the fields below, so those
	 * fields must be set before addMap is called.
	 */
	private Map<String, Object> param = new HashMap<String, Object>();
	/**
	 * startID, startTime and sort are taken from the last loaded item for load-more requests;
	 * empty values ask for the first page.
	 */
	private String startID = "";
	private String startTime = "";
	private String sort = "";
	private String op = "";
	private boolean isSearch = false;
	private String searchStr = "";
	/**
	 * Set by refreshAdapter to true when the server reports no further pages; onFooterRefresh then
	 * does nothing.
	 */
	private boolean isComplete = false;
	/**
	 * Records which pull gesture started the request, so finishRefresh closes the matching header
	 * or footer and addMap skips the full-screen loading layer.
	 */
	private boolean isDownRefresh = false;
	private boolean isUpRefresh = false;
	/**
	 * Constant.isClear is sent for requests that restart the list and Constant.unClear for
	 * load-more requests.
	 */
	private String isClear = Constant.unClear;
	
	
	/** 页面切换工具类 */
	private XinerWindowManager xinerWindowManager;
	
	/**
	 * Request code for the vote screen; onActivityResult matches it to apply the returned vote
	 * count.
	 */
	private final int HAVE_VOTE_CODE = 0;
	private int mPosition = 0;
	
	/**
	 * LoadControlUtil is given this handler and LOAD_MSG. On that message the handler drops any
	 * search and paging state and requests the first page with isClear set.
	 */
	private final int LOAD_MSG = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case LOAD_MSG:
					startID = "";
					startTime = "";
					sort = "";
					op = "";
					isSearch = false;
					isClear = Constant.isClear;
					addMap();
					brandKinderGartenModel.StartRequest(param);
					break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_kindergarten);
		// Injection must run before initView, because every @ViewInject field is null until then.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		// Passes the grid to the base class's mainListView before any data is loaded.
		mainListView = gartenGridView;
		initView();
		initData();
	}
	
	/** T 方法描述：初始化界面  */
	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.brand_kinder_garten_str);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setBackgroundResource(R.drawable.search_btn_selector);
		
		searchBox.setHint(R.string.search_gardten_textStr);
		searchBox.setOnEditorActionListener(this);
		
		cancelButton.setText(R.string.cancel_name);
		cancelButton.setTextColor(getResources().getColor(R.color.white_color));
		if (Constant.CHINESESIMPLIFIED!=null) {
			searchBox.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		
		gartenPullToRefreshView.setOnHeaderRefreshListener(BrandKinderGartenActivity.this);
		gartenPullToRefreshView.setOnFooterRefreshListener(BrandKinderGartenActivity.this);
		
		brandKinderGartenModel = new BrandKinderGartenModel(this);
		brandKinderGartenModel.addResponseListener(this);
		
		// Built after the model. It takes the handler and LOAD_MSG so it can post that message
		// back to this activity.
		loadControlUtil=new LoadControlUtil(this,contentLayout,loadingLayout,handler,LOAD_MSG);
		
		searchBox.setOnEditorActionListener(this);
		// beforeTextChanged turns the border grey and the next two callbacks turn it orange again,
		// so the box ends orange after each edit.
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
	}
	
	/** T 方法描述：初始化数据  */
	@Override
	public void initData() {
		// The first request uses the field defaults: no search, empty op and paging, and unClear.
		// No pull is active, so addMap shows loading layer 0.
		addMap();
		brandKinderGartenModel.StartRequest(param);
	}
	
	/** F 方法描述：响应错误数据  */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A "NetworkNotConnect" message selects layer 2 and any other failure selects layer 4; the
		// pull gesture is closed in both cases.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();
	}
	
	/** F 方法描述：响应请求成功数据  */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A non-empty list is shown. An empty one shows layer 5 with "无搜索结果" during a search or
		// "暂无数据" otherwise, and nextDataList is set to "0".
		if (brandKinderGartenModel.brandKinderGartenList != null && brandKinderGartenModel.brandKinderGartenList.size()!=0) {
			refreshAdapter();
			loadControlUtil.loadLayer(1);
		} else {
			if (isSearch) {
				brandKinderGartenModel.nextDataList = "0";
				loadControlUtil.loadLayer(5,0,"无搜索结果","");
			} else {
				brandKinderGartenModel.nextDataList = "0";
				loadControlUtil.loadLayer(5,0,"暂无数据","");
			}
		}
		finishRefresh();
	}
	
	/** T 方法描述：刷新数据  */
	private void refreshAdapter() {
		// nextDataList "1" means more pages exist, so the footer stays and load-more is allowed.
		// Any other value removes the footer.
		if ("1".equals(brandKinderGartenModel.nextDataList)) {
			gartenPullToRefreshView.showFooterView();
			isComplete=false;
		} else {
			gartenPullToRefreshView.removeFooterView();
			isComplete=true;
		}
		// The adapter is created on the first non-empty result; later results are handed to it
		// through upDataList.
		if (adapter == null) {
			adapter = new BrandKinderGartenAdapter(this, brandKinderGartenModel.brandKinderGartenList);
			((GridView)mainListView).setAdapter(adapter);
		} else {
			adapter.upDataList(brandKinderGartenModel.brandKinderGartenList);
		}
		loadControlUtil.loadLayer(1);
	}
	
	/** F 方法描述：品牌幼儿园列表Item点击事件  */
	public void brandKinderGartenItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		String status = brandKinderGartenModel.brandKinderGartenList.get(position).getStatus();
		String urlNum = brandKinderGartenModel.brandKinderGartenList.get(position).getUrl();
		// Constant.YELLOW_PAGE_PUBLIC is set to the tapped item's url before the status check, so
		// it changes for both branches.
		Constant.YELLOW_PAGE_PUBLIC = urlNum;
		
		String nid = brandKinderGartenModel.brandKinderGartenList.get(position).getId();
		// A null province, city or district name appears as the text "null" in the address.
		String addressStr = String.valueOf(brandKinderGartenModel.brandKinderGartenList.get(position).getProvincename())
				+ brandKinderGartenModel.brandKinderGartenList.get(position).getCityname()
				+ brandKinderGartenModel.brandKinderGartenList.get(position).getDistname();
		String telephone = brandKinderGartenModel.brandKinderGartenList.get(position).getTelephone();
		String isVotedStr = brandKinderGartenModel.brandKinderGartenList.get(position).getIsvote();
		String voteNumStr = brandKinderGartenModel.brandKinderGartenList.get(position).getOpennum();
		String lat = brandKinderGartenModel.brandKinderGartenList.get(position).getLat();
		String lng = brandKinderGartenModel.brandKinderGartenList.get(position).getLng();
		String nname = brandKinderGartenModel.brandKinderGartenList.get(position).getName();
		String logo = brandKinderGartenModel.brandKinderGartenList.get(position).getLogo();
		
		// commit writes the preferences synchronously, before the detail screen starts.
		if ("1".equals(status)) {
			SharedPreferences userInfoShare = getSharedPreferences("kinder_data", MODE_PRIVATE);
			SharedPreferences.Editor editor = userInfoShare.edit();
			editor.putString("nid", nid);
			editor.putString("telephone", telephone);
			editor.putString("lat", lat);
			editor.putString("lng", lng);
			editor.putString("nname", nname);
			editor.putString("logo", logo);
			editor.commit();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("source", "BrandKinderGarten");
			xinerWindowManager.WindowIntentForWard(this, KinderGartenDetailActivity.class,
					XinerWindowManager.ANIMATION_PUSH_LEFT_IN,XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,true,map);
		} else {
			mPosition = position;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mPosition", mPosition);
			map.put("nid", nid);
			map.put("nname", nname);
			map.put("voteNum", voteNumStr);
			map.put("address", addressStr);
			map.put("isVoted", isVotedStr);
			// The request code is set before the vote screen opens, so its result comes back under
			// HAVE_VOTE_CODE.
			xinerWindowManager.setRequestCode(HAVE_VOTE_CODE);
			xinerWindowManager.WindowIntentForWard(this, VoteActivity.class,
					XinerWindowManager.ANIMATION_PUSH_LEFT_IN,XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,true,map);
		}
		
	}
	
	/**
	 * Handles the result of the vote screen, which brandKinderGartenItemClick opens under
	 * HAVE_VOTE_CODE.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A vote result with data is applied, then the break leads to super. A vote result with
		// null data returns without calling super.
		switch (requestCode) {
		case HAVE_VOTE_CODE:
			if (data != null) {
				Map<String, Object> map = xinerWindowManager.getIntentParam(data);
				String okStr = String.valueOf(map.get("ok"));
				// Example: {"ok":"ok","voteNums":"12","mPosition":3} sets item 3's opennum to "12"
				// and isvote to "1". A missing mPosition makes parseInt throw
				// NumberFormatException.
				if ("ok".equals(okStr)) {
					String voteNum = String.valueOf(map.get("voteNums"));
					int mPosition = Integer.parseInt(String.valueOf(map.get("mPosition")));
					brandKinderGartenModel.brandKinderGartenList.get(mPosition).setOpennum(voteNum);
					brandKinderGartenModel.brandKinderGartenList.get(mPosition).setIsvote("1");
					adapter.notifyDataSetChanged();
				}
				break;
			}
			return;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** F 方法描述：点击事件响应  */
	public void brandKinderGartenClick(View view) {
		// A tap that follows the previous one too closely is ignored.
		if (Utils.isFastDoubleClick()) {
            return;
        }
		switch (view.getId()) {
		case R.id.title_left_imageButton:
			BackParentDir();
			break;
		// Swaps the search icon for the cancel text and opens the search panel with the keyboard.
		case R.id.title_right_imageButton:
			search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
			searchButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			searchBackground.setVisibility(View.VISIBLE);
			searchPlaceHolderLayout.setVisibility(View.VISIBLE);
			cancelButton.findFocus();
			searchBox.requestFocus();
			Utils.showKeyboard(BrandKinderGartenActivity.this);
			break;
		// cancelSearch empties the box first, so searchGardten reloads the full unfiltered list.
		case R.id.title_right_textButton:
			cancelSearch();
			searchGardten();
			break;
		case R.id.search_button:
			Utils.hideKeyboard(this);
			cancelSearchBackGround();
			searchGardten();
			break;
		// Closes the search panel without sending a request.
		case R.id.search_background:
			cancelSearch();
			break;
		}
	}
	
	/** F 方法描述：搜索幼儿园  */
	private void searchGardten() {
		// Text that is empty after trimming means a normal listing request, not a search.
		searchStr = String.valueOf(searchBox.getText()).trim();
		if (TextUtils.isEmpty(searchStr)) {
			isSearch = false;
		} else {
			isSearch = true;
		}
		// Every search restarts from the first page. The list is cleared before the request, so
		// old items are not mixed with the new results.
		sort = "";
		startTime = "";
		startID = "";
		op = Constant.OP_NEW;
		isClear = Constant.isClear;
		addMap();
		brandKinderGartenModel.brandKinderGartenList.clear();
		brandKinderGartenModel.StartRequest(param);
	}
	
	private void cancelSearch() {
		Utils.hideKeyboard(BrandKinderGartenActivity.this);
		searchButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		searchBackground.setVisibility(View.VISIBLE);
		searchPlaceHolderLayout.setVisibility(View.GONE);
		// Clearing the text fires the TextWatcher, which turns the border orange. The grey
		// background must therefore be set after setText.
		searchBox.setText("");
		search_editText_layout.setBackgroundResource(R.drawable.edit_bg_grey);
	}

	
	private void cancelSearchBackGround() {
		searchBackground.setVisibility(View.GONE);
	}
	
	/** F 方法描述：回到上级目录*/
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this,XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT,true);
	}
	
	/** ** T 方法描述： 设置键盘事件*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled with the same animated return as the title back button and reports the
		// key as not handled; other keys use the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			 return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's search action behaves like the search button. Every action returns true,
		// so none reaches the default editor handling.
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			Utils.hideKeyboard(this);
			cancelSearchBackGround();
			searchGardten();
			break;
		}
		return true;
	}
	
	/** Map 方法描述：设置参数  */
	private void addMap() {
		// All seven keys are written on every call, so no value from a previous request remains.
		// isSearch is sent as "1" or "0".
		param.clear();
		String isSearchStr = "";
		if (isSearch) {
			isSearchStr = "1";
		} else {
			isSearchStr = "0";
		}
		param.put("isSearch", isSearchStr);
		param.put("wd", searchStr);
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("sort", sort);
		param.put("isClear", isClear);
		// During a pull gesture the view shows its own indicator, so the full loading layer 0 is
		// shown only for requests without a gesture.
		if (!isDownRefresh && !isUpRefresh) {
			loadControlUtil.loadLayer(0);
		}
	}
	
	/** F 方法描述：完成刷新 */
	private void finishRefresh() {
		// Only the gesture that started the request is completed; a request with neither flag
		// closes nothing.
		if (isDownRefresh) {
			gartenPullToRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			gartenPullToRefreshView.onFooterRefreshComplete();
		}
	}
	
	/** F 方法描述：上拉加载 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Builds the cursor from the last loaded item. get(size()-1) throws
		// IndexOutOfBoundsException if the list is empty.
		if (!isComplete) {
			op = Constant.OP_OLD;
			isDownRefresh = false;
			isUpRefresh = true;
			startID = brandKinderGartenModel.brandKinderGartenList.get(brandKinderGartenModel.brandKinderGartenList.size()-1).getId();
			startTime = brandKinderGartenModel.brandKinderGartenList.get(brandKinderGartenModel.brandKinderGartenList.size()-1).getStartTime();
			sort = brandKinderGartenModel.brandKinderGartenList.get(brandKinderGartenModel.brandKinderGartenList.size()-1).getSort();
			isClear = Constant.unClear;
			addMap();
			brandKinderGartenModel.StartRequest(param);
		}
	}
	
	/** F 方法描述：下拉刷新 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Restarts from the first page with isClear set but keeps isSearch and searchStr, so a
		// refresh during a search repeats that search.
		op = Constant.OP_NEW;
		isDownRefresh = true;
		isUpRefresh = false;
		startID = "";
		startTime = "";
		sort = "";
		isClear = Constant.isClear;
		addMap();
		brandKinderGartenModel.StartRequest(param);
	}
}
