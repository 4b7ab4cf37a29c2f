/*
 * Shows a list of places for a chosen city, loaded page by page with pull-down refresh and pull-up
 * loading. Startup first requests the city list. When it arrives, a stored city id loads that
 * city's first content page; with no id, the first city is stored and the city chooser opens. Both
 * models report to OnSuccessResponse, whose code string picks the city branch or the content
 * branch. The content branch sets the footer and fills the adapter. Each trigger sets op, startID,
 * isMore, isDownRefresh and isComplete before calling initContentData, and the callbacks read the
 * first two flags to stop the matching spinner.
 */
package cn.com.evrilor.loveplay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.adapter.CategoryAdapter;
import cn.com.evrilor.loveplay.adapter.WhereToAdapter;
import cn.com.evrilor.loveplay.model.CityCategoryModel;
import cn.com.evrilor.loveplay.model.WhereToContentModel;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 到哪儿玩Activity
 * 
 */
public class WhereToPlayActivity extends AbsListViewBaseActivity implements
		ActivityInterface, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ServerResponse {

	/**
	 * 返回按钮
	 */
	@ViewInject(id = R.id.title_left_imageButton, click = "whereToPlayClick")
	private ImageButton backBtn;
	/**
	 * 当前城市按钮
	 */
	@ViewInject(id = R.id.title_right_textButton, click = "whereToPlayClick")
	private MyTextView myAdressBtn;
	/**
	 * 主标题
	 */
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	/**
	 * 标题和内容的分割线
	 */
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;
	/**
	 * ListView
	 */
	@ViewInject(id = R.id.where_to_play_listview, itemClick = "whereToPlayItemClick")
	private ListView contentListView;
	/**
	 * 下拉刷新 和 上拉加载 组件
	 */
	@ViewInject(id = R.id.where_to_paly_pullToRefreshView)
	private PullToRefreshView pullToRefreshView;
	/**
	 * 加载进度条等组件
	 */
	@ViewInject(id = R.id.where_to_play_loading_layout)
	private RelativeLayout loadingLayout;
	/**
	 * activity管理方法类
	 */
	private XinerWindowManager xinerWindowManager;
	/**
	 * 布局转换实例
	 */
	private LayoutInflater mInflater;
	/**
	 * 图片加载属性定义
	 */
	private DisplayImageOptions options;
	/**
	 * op参数
	 */
	private String op = "";
	/**
	 * startID 参数
	 */
	private String startID = "";
	/**
	 * 判断是否是上拉加载
	 */
	private boolean isMore = false;
	/**
	 * 判断是否是下拉刷新
	 */
	private boolean isDownRefresh = false;
	/**
	 * 判断是否是最后一页
	 */
	private boolean isComplete = false;
	/**
	 * 重新加载数据
	 */
	private final int WHERETOPLAY_ACTIVITY_RELOAD_DATA_MSG = 1;
	/**
	 * 取消下拉刷新
	 */
	private final int WHERETOPLAY_ACTIVITY_REMOVE_DOWNREFRESH_MSG = 2;
	/**
	 * 取消上拉加载
	 */
	private final int WHERETOPLAY_ACTIVITY_REMOVE_PULLUPREFRESH_MSG = 3;
	/**
	 * 地市分类Model
	 */
	private CityCategoryModel cityCategoryModel;
	/**
	 * 到哪儿玩适配器
	 */
	private WhereToAdapter whereToAdapter;
	/**
	 * 对话框
	 */
	private CommonDialog commonDialog;
	/**
	 * 内容Model
	 */
	private WhereToContentModel wheteToContentModel;
	/**
	 * 加载控制类
	 */
	private LoadControlUtil loadControlUtil;

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kids_where_to_play);
		// Binds the @ViewInject fields and their click handlers; initView dereferences those
		// fields, so this must run before it.
		XinerActivity.initInjectedView(this);
		// 布局转换实例初始化
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initView must come before initData, because initData uses loadControlUtil and
		// cityCategoryModel, which initView creates.
		initView();
		initData();
	}

	/**
	 * UI控件初始化
	 */
	@Override
	public void initView() {
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);
		myAdressBtn.setVisibility(View.VISIBLE); // 主界面城市分站显示
		title.setText(R.string.love_play_to_where_textStr);
		title.setVisibility(View.VISIBLE);
		titleLine
				.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		// 初始化activity管理类
		xinerWindowManager = XinerWindowManager.create(this);
		// Images show plain white while loading, for empty URIs and on failure, are cached in
		// memory and on disk, and are decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.white_color)
				.showImageForEmptyUri(R.color.white_color)
				.showImageOnFail(R.color.white_color).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// loadControlUtil receives the handler and reload message id 1, which the handler answers
		// by restarting from initCityCategoryData.
		loadControlUtil = new LoadControlUtil(
				WhereToPlayActivity.this, pullToRefreshView, loadingLayout,
				handler, WHERETOPLAY_ACTIVITY_RELOAD_DATA_MSG);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// mainListView belongs to the base class; adapterChoose casts it back to ListView to
		// attach the adapter.
		mainListView = contentListView;
		cityCategoryModel = new CityCategoryModel(
				WhereToPlayActivity.this);
		wheteToContentModel = new WhereToContentModel(
				WhereToPlayActivity.this);
	}

	/**
	 * UI数据初始化
	 */
	@Override
	public void initData() {
		initCityCategoryData();
	}

	/**
	 * 加载地市分类列表数据，显示加载层
	 */
	private void initCityCategoryData() {
		// This runs at startup and again on every reload message, so the listener is added on each
		// call.
		loadControlUtil.loadLayer(0);
		cityCategoryModel
				.addResponseListener(WhereToPlayActivity.this);
		// No parameters are sent; success comes back with code "cityCategory".
		cityCategoryModel.StartRequest(null);
	}

	/**
	 * 地市分类对话框显示
	 */
	protected void showCateGoryDialog() {
		// 加载地市分类列表
		final List<Map<String, Object>> categoryListItem = cityCategoryModel.getCategoryListItem();
		View view = mInflater.inflate(R.layout.activity_city_category, null);
		ListView listView = (ListView) view
				.findViewById(R.id.cityCategory_listView);
		// categoryKey[0] is the key of a city's id and categoryKey[1] the key of its name, as the
		// click handler reads them.
		listView.setAdapter(new CategoryAdapter(this, categoryListItem,
				cityCategoryModel.categoryKey));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a city resets all paging state, so the request for the new city starts
				// from its first page. isDownRefresh set to true makes the callback send message
				// 2, which ends the header spinner.
				commonDialog.dismiss();
				String cityId = (String) categoryListItem.get(position).get(cityCategoryModel.categoryKey[0]);
				String cityName = (String) categoryListItem.get(position).get(cityCategoryModel.categoryKey[1]);
				myAdressBtn.setText(cityName); // 城市名字
				cityCategoryModel.setCityId(cityId);
				op = "";
				startID = "";
				wheteToContentModel.setWhereToPlayCacheIdLast("");
				wheteToContentModel.setWhereToPlayNextDataList("");
				isMore = false;
				isDownRefresh = true;
				isComplete = false;
				// With the adapter cleared, adapterChoose builds and attaches a new one instead of
				// calling upDataList.
				whereToAdapter = null;
				initContentData(cityId, true);
			}
		});
		commonDialog = new CommonDialog(this, view);
		commonDialog.show();
	}

	/**
	 * ListView listener
	 */
	public void whereToPlayItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<Map<String, Object>> toPlayList = wheteToContentModel.getToPlayList();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sourcePage", "WhereToDetail");
		// toPlayKey[3] is the key whose value is passed to the detail activity as adId, next to
		// sourcePage.
		String adId = (String) toPlayList.get(position).get(wheteToContentModel.toPlayKey[3]);
		map.put("adId", adId);
		xinerWindowManager.WindowIntentForWard(WhereToPlayActivity.this,
				WhereToDetailActivity.class,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
				XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	/**
	 * 按钮监听
	 * 
	 * @param v
	 */
	public void whereToPlayClick(View v) {
		// Taps for which Utils.isFastDoubleClick returns true are ignored.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				backToParent();
				break;
			case R.id.title_right_textButton:
				showCateGoryDialog();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 加载内容数据
	 */
	private void initContentData(String cityId, boolean isClean) {
		// 请求时要传递的参数
		Map<String, Object> map = new HashMap<String, Object>();
		// op is "" for a first load, "new" for a header refresh and "old" for footer loading. For
		// footer loading, startID is the last cached id. isClean is false only for footer loading.
		map.put("cityId", cityId);
		map.put("op", op);
		map.put("startID", startID);
		map.put("isClean", isClean);
		wheteToContentModel
				.addResponseListener(WhereToPlayActivity.this);
		wheteToContentModel.StartRequest(map);
	}

	/**
	 * 数据适配
	 */
	private void adapterChoose() {
		// A flag of "1" keeps the footer and allows another page. "0" or any other value removes
		// the footer and sets isComplete, so onFooterRefresh then does nothing.
		if ("0".equals(wheteToContentModel.getWhereToPlayNextDataList())) {
			pullToRefreshView.removeFooterView();
			isComplete = true;
		} else if ("1".equals(wheteToContentModel.getWhereToPlayNextDataList())) {
			pullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			pullToRefreshView.removeFooterView();
			isComplete = true;
		}
		List<Map<String, Object>> toPlayList = wheteToContentModel.getToPlayList();
		// With no items, a fixed message is shown through loadLayer(5, …) and the method returns
		// before the adapter is touched.
		if (toPlayList == null || toPlayList.size() == 0) {
			loadControlUtil.loadLayer(5, 0, "\u6682\u65e0\u6570\u636e", "");
			return;
		}
		// The first result creates and attaches the adapter; later pages and refreshes pass the
		// model's whole list to upDataList.
		if (whereToAdapter == null) {
			whereToAdapter = new WhereToAdapter(
					WhereToPlayActivity.this, toPlayList,
					wheteToContentModel.toPlayKey, imageLoader, options);
			((ListView) mainListView).setAdapter(whereToAdapter);
		} else {
			whereToAdapter.upDataList(toPlayList);
		}
		loadControlUtil.loadLayer(1);
	}

	/**
	 * KEYCODE处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, by returning true, and goes through backToParent, just like
		// the title back button.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backToParent();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * 回到父Activity
	 */
	private void backToParent() {
		xinerWindowManager
				.WindowBack(WhereToPlayActivity.this,
						XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
						XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Once isComplete is set, footer pulls send no request until a header refresh or a city
		// change clears it.
		if (!isComplete) {
			op = "old";
			// Paging continues from the model's last cached id with op "old". For example, after a
			// page whose last id is X, the next request starts from X.
			startID = wheteToContentModel.getWhereToPlayCacheIdLast();
			isMore = true;
			isDownRefresh = false;
			initContentData(cityCategoryModel.getCityId(), false);
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		XinerHttp xinerHttp = new XinerHttp(
				WhereToPlayActivity.this);
		// When offline, no request is made, so no callback will come; the spinner is ended here
		// and loadLayer(2) is shown, the same as a NetworkNotConnect failure.
		boolean isOnLine = xinerHttp.isOnline(WhereToPlayActivity.this);
		if (!isOnLine) {
			loadControlUtil.loadLayer(2);
			pullToRefreshView.onHeaderRefreshComplete();
		} else {
			// 处理请求参数
			startID = "";
			op = "new";
			// Clearing isComplete lets footer loading work again after the refresh.
			isComplete = false;
			isMore = false;
			isDownRefresh = true;
			initContentData(cityCategoryModel.getCityId(), true);
		}
	}

	/**
	 * Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Message 1 restarts from the city category request and the first page. Messages 2 and 3
		// end the header and footer spinners.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHERETOPLAY_ACTIVITY_RELOAD_DATA_MSG:
				// Clears op and startID but leaves isComplete and the adapter as they are.
				startID = "";
				op = "";
				isMore = false;
				isDownRefresh = false;
				initCityCategoryData();
				break;
			case WHERETOPLAY_ACTIVITY_REMOVE_DOWNREFRESH_MSG:
				pullToRefreshView.onHeaderRefreshComplete();
				break;
			case WHERETOPLAY_ACTIVITY_REMOVE_PULLUPREFRESH_MSG:
				pullToRefreshView.onFooterRefreshComplete();
				break;
			}
		}
	};

	/**
	 * 错误回调
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Every trigger sets at most one of isDownRefresh and isMore. The stop is posted to the
		// handler, which was created on the main thread, so the spinner is changed there.
		if (isDownRefresh) { // 下拉刷新
			handler.sendEmptyMessage(WHERETOPLAY_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		} else if (isMore) { // 上拉加载
			handler.sendEmptyMessage(WHERETOPLAY_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		// The strMsg "NetworkNotConnect" selects loadLayer(2); any other failure selects
		// loadLayer(4).
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

	/**
	 * 正确回调
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if (isDownRefresh) { // 下拉刷新
			handler.sendEmptyMessage(WHERETOPLAY_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		} else if (isMore) { // 上拉加载
			handler.sendEmptyMessage(WHERETOPLAY_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		// The code string tells which model answered: "cityCategory" from cityCategoryModel,
		// "whereToContent" from the content model.
		if ("cityCategory".equals(code)) {
			List<Map<String, Object>> categoryListItem = cityCategoryModel.getCategoryListItem();
			// An empty city list shows the fixed message, and no content is requested.
			if (categoryListItem == null || categoryListItem.size() == 0) {
				loadControlUtil.loadLayer(5, 0, "\u6682\u65e0\u6570\u636e", "");
				return;
			}
			String cityId = cityCategoryModel.getCityId();
			String cityName;
			// With no stored city id, the first city's id is stored and the dialog opens. No
			// content is requested until the user picks a city in the dialog.
			if (TextUtils.isEmpty(cityId)) {
				cityCategoryModel.setCityId((String) categoryListItem.get(0).get(cityCategoryModel.categoryKey[0]));
				cityName = (String) categoryListItem.get(0).get(cityCategoryModel.categoryKey[1]);
				showCateGoryDialog();
			} else {
				// With a known city id, its content loads at once with isClean true, and the
				// button shows the model's city name.
				initContentData(cityId, true);
				cityName = cityCategoryModel.getCityName();
			}
			myAdressBtn.setText(cityName); // 城市名字
		} else if ("whereToContent".equals(code)) {
			adapterChoose();
		}
	}

}
