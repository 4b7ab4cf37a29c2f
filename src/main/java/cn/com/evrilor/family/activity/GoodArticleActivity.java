/*
 * Shows the current family's list of saved articles. The list is read first from a local cache and
 * then from the server through GoodArticleModel, and it supports pull-down refresh, pull-up paging
 * and keyword search. A long press lets users remove their own entries through
 * GoodArticleCancelModel. Both models report to the same OnSuccessResponse and OnFailedResponse,
 * which treat code "1" as the removal request and anything else as the list request. Each entry
 * point sets the shared paging fields (startID, startTime, op, isClear, isSearch) before calling
 * getArticleData, which sends them as they stand. isMore and isDownRefresh decide which pull
 * animation finishRefresh ends.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.GoodArticleTable;
import cn.com.evrilor.family.adapter.GoodArticleAdapter;
import cn.com.evrilor.family.model.GoodArticleCancelModel;
import cn.com.evrilor.family.model.GoodArticleModel;
import cn.com.evrilor.happy.activity.ReadDetailActivity;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 
 * 类名称：GoodArticleActivity 
 * 类描述： 好文列表
 */
public class GoodArticleActivity extends AbsListViewBaseActivity implements
		ActivityInterface, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		TextView.OnEditorActionListener, ServerResponse {

	/** 好文列表加载 */
	@ViewInject(id = R.id.good_article_pulltorefreshview)
	private PullToRefreshView pullToRefreshView;

	/** 标题栏返回键 */
	@ViewInject(click = "goodArticleClick", id = R.id.title_left_imageButton)
	private ImageView backButton;

	/** 标题文本 */
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	
	/**
	 * Text button on the right of the title bar, shown as "cancel" while searching; tapping it
	 * leaves search mode.
	 */
	@ViewInject(click = "goodArticleClick", id = R.id.title_right_textButton)
	private MyTextView cancelSearchBtn;

	/**
	 * Search icon in the title bar; tapping it opens the search bar and sets isSearch.
	 */
	@ViewInject(click = "goodArticleClick", id = R.id.title_right_imageButton)
	private ImageButton titleSearchBtn;

	/** 搜索文本框 */
	@ViewInject(id = R.id.search_editText)
	private EditText searchBox;
	
	/**
	 * 好文列表
	 */
	@ViewInject(id = R.id.good_article_list, itemClick = "goodArticleItemClick", itemLongClick = "goodArticleLoogClick")
	private ListView articleListView;

	/** 加载控制 */
	private LoadControlUtil loadControlUtil;

	/** 内容区域view */
	@ViewInject(id = R.id.good_article_content_layout)
	private RelativeLayout content_layout;
	/** 加载layer */
	@ViewInject(id = R.id.good_article_loading_layout)
	private RelativeLayout loading_layout;

	/** pid */
	private String pid;

	/** 模块 */
	private String module;

	/**
	 * 好文列表适配器
	 */
	private GoodArticleAdapter goodArticleAdapter;

	/**
	 * 好文实体类
	 * 
	 * */
	private GoodArticleModel goodArticleModel;

	/**
	 * 好文取消
	 * 
	 * */
	private GoodArticleCancelModel goodArticleCancelModel;

	/**
	 * 布局解析器
	 */
	private LayoutInflater mInflater;

	/**
	 * 取消收藏popupWindow
	 */
	private PopupWindow cancelEnshrinePopupWindow;
	/** 背景 */
	@ViewInject(id = R.id.popwindow_background)
	private LinearLayout popwindowBackground;
	/**
	 * popuWindow菜单view
	 */
	private View cancelEnshrineView;
	
	/** 搜索背景 */
	@ViewInject(click = "goodArticleClick", id = R.id.search_background)
	private LinearLayout searchBackground;

	/**
	 * 窗体管理类
	 */
	private XinerWindowManager xinerWindowManager;

	/** 取消收藏 */
	@ViewInject(click = "goodArticleClick", id = R.id.cancel_enshrine_str)
	private MyTextView cancel_enshrine_str;

	/** 取消 */
	@ViewInject(click = "goodArticleClick", id = R.id.cancel_enshrine_cancle)
	private MyTextView dissolve_str;

	/** 搜索栏 */
	@ViewInject(id = R.id.search_editText_layout)
	private RelativeLayout search_editText_layout;

	/** 搜索layout */
	@ViewInject(id = R.id.search_layout)
	private RelativeLayout addressBookSearchLayout;

	/** 搜索占位button */
	@ViewInject(click = "goodArticleClick", id = R.id.address_book_search_placeholder)
	private RelativeLayout searchPlaceholder;

	/** mPosition */
	private int mPosition;

	/** 搜索内容 */
	private String searchStr;

	/** 搜索 */
	@ViewInject(click = "goodArticleClick", id = R.id.search_button)
	private MyTextView search_button;

	/** 自定义progressDialog */
	private MyProgressDialog myProgressDialog = null;

	/** 起始文章ID */
	private String startID = "";

	/** 起始文章时间 */
	private String startTime = "";

	/** 访问服务器参数 */
	private String op = "";

	/** 是向上拉动列表 */
	private boolean isMore = false;

	/** 是下拉刷新列表 */
	private boolean isDownRefresh = false;

	/** 列表是否加载结束 */
	private boolean isComplete = false;

	/** 是否正在搜索 */
	private boolean isSearch = false;

	/** 是否有缓存数据 */
	private boolean isHaveCache = false;

	/** 是否清空 */
	private String isClear = Constant.unClear;

	/** 显示progressDialog */
	private final int SHOW_DIALOG_MSG = 0;

	/** 关闭progressDialog */
	private final int FINISH_DIALOG_MSG = 1;
	
	/** 重新请求数据 */
	private final int LOAD_MSG = 3;

	/**
	 * Handler 用作更新UI
	 * */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// SHOW_DIALOG_MSG creates the dialog on first use and reuses it afterwards, and
		// FINISH_DIALOG_MSG dismisses it only if it is showing. LOAD_MSG is the code handed to
		// LoadControlUtil with this handler, and it repeats the request with the current paging
		// fields unchanged.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							GoodArticleActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (null != myProgressDialog && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case LOAD_MSG:
				getArticleData();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Registered in initView and unregistered in onDestroy. Any intent with a non-empty action
	 * re-checks the new-article count through getPrompt.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				getPrompt();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_article);
		// Injection must run before initView, because the annotated view fields stay null until it
		// binds them.
		XinerActivity.initInjectedView(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		xinerWindowManager = XinerWindowManager.create(this);
		// setListData and refreshData cast this inherited field to ListView to attach the adapter,
		// so it must be set before any data arrives.
		mainListView = articleListView;
		initView();
		initData();
	}

	@Override
	public void initView() {
		// 初始化标题栏布局
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText("好文");

		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);

		// Both models register this activity as their listener, so their results reach the same
		// two callbacks and are told apart by code.
		goodArticleCancelModel = new GoodArticleCancelModel(this);
		goodArticleCancelModel.addResponseListener(this);

		goodArticleModel = new GoodArticleModel(this);
		goodArticleModel.addResponseListener(this);

		titleSearchBtn.setBackgroundResource(R.drawable.search_btn_selector);
		
		titleSearchBtn.setVisibility(View.VISIBLE);
		
		if (Constant.CHINESESIMPLIFIED != null) {
			searchBox.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		searchBox.setOnEditorActionListener(this);

		// The helper is given the content and loading layouts to switch between, plus the handler
		// and LOAD_MSG it can use to ask for a reload.
		loadControlUtil = new LoadControlUtil(this, content_layout,
				loading_layout, handler, LOAD_MSG);
		// initView runs once from onCreate, so this single registration pairs with the unregister
		// call in onDestroy.
		registReceiver();
	}

	@Override
	public void initData() {
		// getCache must run first, because getArticleNewData reads isHaveCache and relies on the
		// startID and startTime that the cache sets.
		getCache();
		getArticleNewData();
	}

	/**
	 * 好文列表长按事件
	 * */
	public boolean goodArticleLoogClick(AdapterView<?> parent, View view,
			int position, long id) {

		// position is used directly as an index into articleList, so the adapter rows must match
		// that list one to one.
		String uid = goodArticleModel.articleList.get(position).getUid();

		// Only entries whose uid equals the logged-in UID can be removed. pid, module and position
		// are kept for cancelEnshrine and, after success, for refreshData.
		if (Constant.UID.equals(uid)) {
			pid = goodArticleModel.articleList.get(position).getPid();
			mPosition = position;
			module = goodArticleModel.articleList.get(position).getModule();
			showCancelPopupWindow();
		} else {
			Utils.showToast(this, "您只能取消自己的收藏");
		}
		return true;
	}

	/**
	 * 弹出取消收藏popupwindow
	 */
	private void showCancelPopupWindow() {
		popwindowBackground.setVisibility(View.VISIBLE);
		// The menu view is inflated once and injected so that its two buttons route to
		// goodArticleClick.
		if (null == cancelEnshrineView) {
			cancelEnshrineView = mInflater.inflate(
					R.layout.cancel_enshrine_popu, null);
			XinerActivity.initInjectedView(this, cancelEnshrineView);
		}
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// The window is sized to the screen width minus 20 by 120 and anchored to the page root.
		// The returned window is kept so the buttons can dismiss it.
		cancelEnshrinePopupWindow = Utils.ShowBottomPopupWindow(this, cancelEnshrinePopupWindow, cancelEnshrineView, screenWidth - 20, 120, findViewById(R.id.good_article_layout));
		
		// On dismiss the dim background is hidden and the reference is cleared, so the next long
		// press builds a fresh window.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			
			@Override
			public void myDissmiss() {
				popwindowBackground.setVisibility(View.GONE);
				cancelEnshrinePopupWindow = null;
			}
		});
	}

	/**
	 * 获取推送数据
	 * */
	private void getArticleNewData() {
		NewMsgUtil newMsgUtil = new NewMsgUtil(this);
		// Reads the unread count for type 21 of this family. Any value other than empty or "0"
		// means new articles are waiting, so a clearing reload is forced even when a cache exists.
		String articleNum = newMsgUtil.getNewMsg(21, Constant.FAMILYID, "2");
		if (!TextUtils.isEmpty(articleNum) && !"0".equals(articleNum)) {
			loadControlUtil.loadLayer(0);
			isMore = false;
			isDownRefresh = false;
			isClear = Constant.isClear;
			getArticleData();
		} else {
			// With no new articles, a non-empty cache is shown without any request. An empty cache
			// triggers a first load, and op is still its initial empty string at that point.
			if (isHaveCache) {
				loadControlUtil.loadLayer(1);
				setListData();
			} else {
				loadControlUtil.loadLayer(0);
				isMore = false;
				isDownRefresh = false;
				getArticleData();
			}
		}
		// The unread count is cleared on every path, whether or not a request was made.
		newMsgUtil.ClearMessage(21, Constant.FAMILYID, "2");
	}

	/**
	 * 获取缓存数据
	 */
	private void getCache() {
		if (null != goodArticleModel.articleList) {
			goodArticleModel.articleList.clear();
		}
		GoodArticleTable goodArticleTable = new GoodArticleTable();
		// Cache rows are keyed by family id concatenated with the user id, so each user in each
		// family has a separate list.
		String where = "code="
				+ Utils.quote(Constant.FAMILYID + Constant.UID);
		goodArticleModel.articleList = (List<GoodArticleTable>) goodArticleModel.cacheUtil
				.getCacheForWhere(GoodArticleTable.class, goodArticleTable,
						where);

		if (null != goodArticleModel.articleList
				&& goodArticleModel.articleList.size() > 0) {
			// The last cached item becomes the paging cursor. nextDataList "1" makes setListData
			// show the footer so older pages can be pulled.
			startID = goodArticleModel.articleList.get(
					goodArticleModel.articleList.size() - 1).getArticleId();
			startTime = goodArticleModel.articleList.get(
					goodArticleModel.articleList.size() - 1).getTime();
			isHaveCache = true;
			goodArticleModel.nextDataList = "1";
		} else {
			isHaveCache = false;
			// A null or empty cache result is replaced with a new list, so later size() and add
			// calls have a list to work on.
			goodArticleModel.articleList = new ArrayList<GoodArticleTable>();
		}
	}

	/**
	 * 好文列表点击事件
	 * */
	public void goodArticleItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		String readId = goodArticleModel.articleList.get(position).getPid();
		String module = goodArticleModel.articleList.get(position).getModule();
		String time = goodArticleModel.articleList.get(position).getTime();
		String titles = goodArticleModel.articleList.get(position).getTitle();
		String attachment = goodArticleModel.articleList.get(position)
				.getAttachment();

		// Maps the article module to a read category: 36 gives "4", 37 gives "3" and 38 gives "2".
		// Any other module sends an empty cateid.
		String cateid = "";
		if ("36".equals(module)) {
			cateid = "4";
		} else if ("37".equals(module)) {
			cateid = "3";
		} else if ("38".equals(module)) {
			cateid = "2";
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", readId);
		map.put("time", time);
		map.put("title", titles);
		map.put("cateid", cateid);
		// 图片
		map.put("attachment", attachment);
		xinerWindowManager.WindowIntentForWard(this,
				ReadDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	/**
	 * 按钮单击事件分配
	 * 
	 * @param v
	 */
	public void goodArticleClick(View v) {
		// The whole dispatch is skipped when Utils.isFastDoubleClick reports a repeated tap.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			// 标题栏的返回按钮
			case R.id.title_left_imageButton:
				// Back while searching only closes the search UI and leaves the current result
				// list in place; otherwise it leaves the page.
				if (isSearch) {
					Utils.hideKeyboard(this);
					cancelSearch();
					isSearch = false;
				} else {
					BackParentDir();
				}
				break;

			// 标题栏右边的文本按钮
			case R.id.title_right_textButton:
				// Leaving search through this button resets the cursor and reloads the first page
				// with op OP_NEW and isClear set. searchStr keeps its old text but is sent with
				// isSearch "0".
				if (isSearch) {
					isSearch = false;
					isClear = Constant.isClear;
					startID = "";
					startTime = "";
					op = Constant.OP_NEW;
					getArticleData();
				}
				cancelSearch();
				isSearch = false;
				break;

			// 搜索
			case R.id.title_right_imageButton:
				showSearch();
				isSearch = true;
				break;

			// 搜索按钮
			case R.id.search_button:
				searchBackground.setVisibility(View.GONE);
				Utils.hideKeyboard(this);
				searchGoodArticle();
				break;
				
			// Tapping the dim background also reloads when searching, but it keeps the current
			// startID, startTime and op rather than resetting them.
			case R.id.search_background:
				if (isSearch) {
					isSearch = false;
					isClear = Constant.isClear;
					getArticleData();
				}
				cancelSearch();
				isSearch = false;
				break;
			// The placeholder behaves the same as the search button.
			case R.id.address_book_search_placeholder:
				searchBackground.setVisibility(View.GONE);
				Utils.hideKeyboard(this);
				searchGoodArticle();
				break;

			// 删除收藏
			case R.id.cancel_enshrine_str:
				// The popup is closed first, and then the removal request is sent with the pid and
				// module stored by the long press.
				if (null != cancelEnshrinePopupWindow && cancelEnshrinePopupWindow.isShowing()) {
					cancelEnshrinePopupWindow.dismiss();
				}
				cancelEnshrine();
				break;
			// 取消
			case R.id.cancel_enshrine_cancle:
				if (null != cancelEnshrinePopupWindow && cancelEnshrinePopupWindow.isShowing()) {
					cancelEnshrinePopupWindow.dismiss();
				}
				break;
			default:
				break;
			}
		}
	}
	
	private void showSearch() {
		// Swaps the title search icon for the search bar and cancel text, then focuses the box and
		// opens the keyboard.
		search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
		searchBackground.setVisibility(View.VISIBLE);
		titleSearchBtn.setVisibility(View.GONE);
		addressBookSearchLayout.setVisibility(View.VISIBLE);
		cancelSearchBtn.setVisibility(View.VISIBLE);
		searchPlaceholder.setVisibility(View.VISIBLE);
		cancelSearchBtn.setTextColor(getResources().getColor(
				R.drawable.title_text_selector));
		cancelSearchBtn.setText(R.string.cancel_name);
		searchBox.requestFocus();
		Utils.showKeyboard(this);
	}

	/**
	 * 
	 * 取消收藏的方法
	 */
	private void cancelEnshrine() {
		// 显示进度对话框
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		// pid and module come from the last long press on the user's own entry.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("pid", pid);
		param.put("module", module);
		goodArticleCancelModel.StartRequest(param);
	}

	/**
	 * 删除列表数据
	 */
	private void refreshData() {
		// Runs only after the server confirms removal. The row at mPosition is dropped in memory,
		// and its cache row is deleted by pid and uid.
		goodArticleModel.articleList.remove(mPosition);
		if (goodArticleModel.cacheUtil != null) {
			String where = "pid=" + Utils.quote(pid) + " and uid="
					+ Utils.quote(Constant.UID);
			goodArticleModel.cacheUtil.dalateCacheForWhere(
					GoodArticleTable.class, where);
		}

		if (goodArticleAdapter == null) {
			goodArticleAdapter = new GoodArticleAdapter(this,
					goodArticleModel.articleList);
			((ListView) mainListView).setAdapter(goodArticleAdapter);
		} else {
			goodArticleAdapter.updateList(goodArticleModel.articleList);
		}
	}

	/**
	 * 搜索好文
	 */
	private void searchGoodArticle() {
		// Blank or whitespace-only input only turns search mode off. No request is sent and the
		// list is left as it is.
		searchStr = String.valueOf(searchBox.getText()).trim();

		if (TextUtils.isEmpty(searchStr)) {
			isSearch = false;
		} else {
			isSearch = true;
			startTime = "";
			startID = "";
			op = Constant.OP_NEW;
			// The old list is emptied before the search request so that results are not appended
			// to it.
			if (null != goodArticleModel.articleList && goodArticleModel.articleList.size() > 0) {
				goodArticleModel.articleList.clear();
			}
			getArticleData();
		}
	}

	/**
	 * 取消搜索，显示原页面
	 */
	private void cancelSearch() {
		Utils.hideKeyboard(this);
		titleSearchBtn.setVisibility(View.VISIBLE);
		addressBookSearchLayout.setVisibility(View.GONE);
		searchPlaceholder.setVisibility(View.GONE);
		cancelSearchBtn.setVisibility(View.GONE);
		searchBackground.setVisibility(View.VISIBLE);
		searchBox.setText("");
	}

	/**
	 * 请求好文数据
	 */
	private void getArticleData() {
		// The boolean isSearch is sent as "1" or "0". All other fields go out exactly as the
		// caller left them, so they must be set before this call.
		String isSearchStr = "";
		if (isSearch) {
			isSearchStr = "1";
		} else {
			isSearchStr = "0";
		}

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("isSearch", isSearchStr);
		param.put("searchStr", searchStr);
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("isClear", isClear);
		goodArticleModel.StartRequest(param);
	}

	/**
	 * 失败请求回调方法
	 * 
	 * @param errorNo
	 *            错误码
	 * @param strMsg
	 *            自定义错误提示语
	 * @param code
	 *            请求的标识
	 * @throws JSONException
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Code "1" is the removal request: it shows a toast and closes the dialog. A failed list
		// request shows layer 2 when strMsg is "NetworkNotConnect", otherwise layer 4, and ends
		// any pull animation.
		if (code.equals("1")) {
			Utils.requestFailedToast(this, strMsg);
			// 去掉进度对话框
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else {
			if ("NetworkNotConnect".equals(strMsg)) {
				loadControlUtil.loadLayer(2);
			} else {
				loadControlUtil.loadLayer(4);
			}
			finishRefresh();
		}
	}

	/**
	 * 接口回调方法
	 * 
	 * @param code
	 *            请求的标识
	 * @throws JSONException
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A successful removal closes the dialog and drops the row. If that empties the list,
		// paging is turned off and the empty prompt is shown.
		if (code.equals("1")) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			refreshData();

			if (goodArticleModel.articleList.size() == 0) {
				goodArticleModel.nextDataList = "0";
				noData();
			}

		} else {
			// For a list response, a non-empty model list is displayed. An empty one shows "no
			// results" in search mode, or the general empty prompt otherwise.
			if (null != goodArticleModel.articleList
					&& goodArticleModel.articleList.size() != 0) {
				setListData();
			} else {
				goodArticleModel.nextDataList = "0";
				if (isSearch) {
					loadControlUtil.loadLayer(5, 0, "没有搜到相关内容", "");
				} else {
					noData();
				}
			}
			finishRefresh();
		}

	}

	/**
	 * 当没有数据时调用的方法
	 */
	private void noData() {
		// 一条数据都没有时显示无内容提示
		loadControlUtil.loadLayer(5, 0,
				"家族图书馆\n去乐学里收藏好文试试看", "");
		// Hiding the search icon here means search cannot be opened from the empty state.
		titleSearchBtn.setVisibility(View.GONE);
	}

	/**
	 * 结束刷新加载
	 */
	private void finishRefresh() {
		// Only one animation is ended, with header refresh checked first. When neither flag is
		// set, as on the first load, nothing is ended.
		if (isDownRefresh) {
			pullToRefreshView.onHeaderRefreshComplete();
		} else if (isMore) {
			pullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * 按下手机按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyDown = false;
		switch (keyCode) {
		// The hardware back key always leaves the page, even in search mode, and returns false.
		case KeyEvent.KEYCODE_BACK:
			BackParentDir();
			break;
		default:
			keyDown = super.onKeyDown(keyCode, event);
			break;
		}
		return keyDown;
	}

	/**
	 * 数据更新
	 */
	private void setListData() {
		// nextDataList "1" means more pages exist, so the footer is shown and paging stays
		// enabled. Any other value removes the footer and makes onFooterRefresh do nothing.
		if ("1".equals(goodArticleModel.nextDataList)) {
			pullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			pullToRefreshView.removeFooterView();
			isComplete = true;
		}

		// The adapter is created on first display and updated with the same list afterwards.
		if (goodArticleAdapter == null) {
			goodArticleAdapter = new GoodArticleAdapter(this,
					goodArticleModel.articleList);
			((ListView) mainListView).setAdapter(goodArticleAdapter);
		} else {
			goodArticleAdapter.updateList(goodArticleModel.articleList);
		}
		// Layer 1 is the state also used when cached data is shown, so the content area becomes
		// visible.
		loadControlUtil.loadLayer(1);
	}

	/**
	 * 返回父级目录
	 */
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Loads the next page with op "old", using the last item's id and time as the cursor and
		// keeping existing rows.
		if (!isComplete) {
			op = "old";
			isHaveCache = false;
			isMore = true;
			isDownRefresh = false;
			isClear = Constant.unClear;
			startID = goodArticleModel.articleList.get(
					goodArticleModel.articleList.size() - 1).getArticleId();
			startTime = goodArticleModel.articleList.get(
					goodArticleModel.articleList.size() - 1).getTime();

			// 请求好文列表
			getArticleData();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Online, this reloads from the top with op "new" and isClear set. Offline, it ends the
		// header animation itself, since no response will come to do it.
		if (Utils.IsHaveInternet(this)) {
			startID = "";
			startTime = "";
			op = "new";
			isHaveCache = false;
			isClear = Constant.isClear;
			isMore = false;
			isDownRefresh = true;
			getArticleData();
		}else {
			Utils.showToast(this, R.string.no_net_connection);
			loadControlUtil.loadLayer(2);
			pullToRefreshView.onHeaderRefreshComplete();
		}

	}

	/**
	 * 键盘上搜索按钮单击事件
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's search action does the same as the search button. true is returned for
		// every action, so all editor actions are consumed.
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			Utils.hideKeyboard(this);
			searchBackground.setVisibility(View.GONE);
			searchGoodArticle();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 注册广播
	 */
	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		// Only this one action is delivered to the receiver.
		filter.addAction("cn.com.whtxiner.prompt");
		registerReceiver(receiver, filter);
	}

	/**
	 * Applies the same unread check as getArticleNewData, but only acts when the count is
	 * non-empty and not "0". The reload is flagged as a down refresh, and the count is cleared
	 * only when a request is sent.
	 */
	protected void getPrompt() {
		NewMsgUtil newMsgUtil = new NewMsgUtil(this);
		String num = newMsgUtil.getNewMsg(21, Constant.FAMILYID, "2");
		if (!TextUtils.isEmpty(num) && !"0".equals(num)) {
			startID = "";
			startTime = "";
			op = "new";
			isHaveCache = false;
			isClear = Constant.isClear;
			isMore = false;
			isDownRefresh = true;
			getArticleData();
			newMsgUtil.ClearMessage(21, Constant.FAMILYID, "2");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the single registration made in initView.
		unregisterReceiver(receiver);
	}

}
