/*
 * Shows a paged list of leave records with optional keyword search, pull-down refresh and pull-up
 * loading of older entries. Every request is built in getLeaveRecordData from the shared cursor
 * fields startID, startTime and op, plus the search state, and is sent through LeaveRecordModel.
 * Results come back to OnSuccessResponse or OnFailedResponse, which switch the layer shown by
 * LoadControlUtil and end any pull gesture. Header refresh, search and cancel reset the cursor and
 * set isClear, while footer loading takes the cursor from the last list item and clears isClear. A
 * HAVE_MSG message to the handler resets the cursor and reloads.
 */
package cn.com.evrilor.baby.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.adapter.LeaveRecordAdapter;
import cn.com.evrilor.baby.model.LeaveRecordModel;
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
 * 请假记录
 *
 */
public class LeaveRecordActivity extends AbsListViewBaseActivity implements
		ActivityInterface, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,
		TextView.OnEditorActionListener, ServerResponse {
	@ViewInject(id = R.id.leava_record_contentLayout)
	private RelativeLayout contentLayout;
	@ViewInject(id = R.id.leava_record_loading_layout)
	private RelativeLayout loadingLayout;
	@ViewInject(id = R.id.leave_record_pullToRefreshView)
	private PullToRefreshView leave_record_pullToRefreshView;
	@ViewInject(id = R.id.leave_record_listview)
	private ListView leave_record_listview;
	@ViewInject(click = "leaveRecordClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(click = "leaveRecordClick", id = R.id.title_right_imageButton)
	private ImageView titleSearchButton;
	@ViewInject(click = "leaveRecordClick", id = R.id.title_right_textButton)
	private MyTextView cancelButton;
	@ViewInject(click = "leaveRecordClick", id = R.id.search_background)
	private LinearLayout searchBackground;
	@ViewInject(id = R.id.choose_kindergarten_search_layout)
	private RelativeLayout searchLayout;
	@ViewInject(click = "leaveRecordClick", id = R.id.search_button)
	private MyTextView affirmSearch;
	@ViewInject(id = R.id.search_editText)
	private EditText searchBox;
	@ViewInject(id = R.id.search_editText_layout)
	private RelativeLayout search_editText_layout;
	/**
	 * 搜索框占位布局
	 */
	@ViewInject(id = R.id.choose_search_placeholder)
	private RelativeLayout searchPlaceHolderLayout;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	/**
	 * startID and startTime form the paging cursor. Both are empty for the newest page; when op is
	 * OP_OLD they hold the id and time of the last loaded item.
	 */
	private String startID = "";
	private String startTime = "";
	private String op = Constant.OP_NEW;
	/**
	 * These flags record which pull gesture started the current request, so finishRefresh knows
	 * which indicator to close and failures show a toast instead of a full layer.
	 */
	private boolean isUpRefresh = false;
	private boolean isDownRefresh = false;
	private boolean isSearch = false;
	/**
	 * Passed to the model before each request. It is true for the first load, header refresh,
	 * search and cancel, and false only for footer loading.
	 */
	private boolean isClear = true;
	private LoadControlUtil loadControlUtil;
	private String searchStr;
	/**
	 * "1" means the server reports more pages; any other value hides the footer.
	 */
	private String nextDataList;
	private LeaveRecordAdapter leaveRecordAdapter;
	private LeaveRecordModel leaveModel;
	/**
	 * True when no further pages exist; onFooterRefresh ignores pulls while it is set.
	 */
	private boolean isComplete;
	private final int HAVE_MSG = 4;
	private XinerWindowManager xinerWindowManager;

	/**
	 * HAVE_MSG is the message code given to LoadControlUtil; on receipt the cursor is cleared and
	 * the first page is requested again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HAVE_MSG:
				startID = "";
				startTime = "";
				getLeaveRecordData();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_record);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		mainListView = leave_record_listview;
		initView();
		initData();
	}

	@Override
	public void initView() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText("请假记录");
		titleSearchButton.setBackgroundResource(R.drawable.search_btn_selector);
		titleSearchButton.setVisibility(View.VISIBLE);
		cancelButton.setText(R.string.cancel_name);
		if (Constant.CHINESESIMPLIFIED != null) {
			searchBox.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		// The handler and HAVE_MSG are handed over so LoadControlUtil can post that message back
		// to this activity.
		loadControlUtil = new LoadControlUtil(LeaveRecordActivity.this,
				contentLayout, loadingLayout, handler, HAVE_MSG);
		searchBox.setOnEditorActionListener(LeaveRecordActivity.this);
		// The background turns grey before each edit and orange during and after it, so the
		// visible result after typing is orange.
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
		leave_record_pullToRefreshView.setOnFooterRefreshListener(this);
		leave_record_pullToRefreshView.setOnHeaderRefreshListener(this);
	}

	@Override
	public void initData() {
		// Layer 0 is set before the first request; later, data sets layer 1 and failures set 2, 4
		// or 5.
		loadControlUtil.loadLayer(0);
		leaveModel = new LeaveRecordModel(this);
		leaveModel.addResponseListener(this);
		getLeaveRecordData();
	}

	private void getLeaveRecordData() {
		String httpUrl;
		// The search keyword is URI-encoded, but the cursor values are appended as they are. For
		// example, a first unfiltered load ends in "op=" + OP_NEW + "&startID=&startTime=".
		if (isSearch) {
			httpUrl = Utils.getActualUrl(Constant.TLEAVE_RECORD) + "wd="
					+ Uri.encode(searchStr) + "&op=" + op + "&startID=" + startID
					+ "&startTime=" + startTime;
		} else {
			httpUrl = Utils.getActualUrl(Constant.TLEAVE_RECORD) + "op=" + op
					+ "&startID=" + startID + "&startTime=" + startTime;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("httpUrl", httpUrl);
		// The clear flag must reach the model before StartRequest, because the request reads the
		// current state.
		leaveModel.setIsClear(isClear);
		leaveModel.StartRequest(params);
	}

	private void finishRefresh() {
		if (isDownRefresh) {
			leave_record_pullToRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			leave_record_pullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * 设置listView数据，同时控制是否显示底部加载更多
	 */
	private void setListData() {
		// Fewer than 10 items forces "no more pages" whatever the server sent. For example, 7
		// items with a server flag of "1" remove the footer and set isComplete to true.
		if (leaveModel.getList().size() < 10) {
			nextDataList = "0";
		}
		if ("1".equals(nextDataList)) {
			leave_record_pullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			leave_record_pullToRefreshView.removeFooterView();
			isComplete = true;
		}
		// The adapter is created once; later responses only pass the model's list to updateList.
		if (leaveRecordAdapter == null) {
			leaveRecordAdapter = new LeaveRecordAdapter(LeaveRecordActivity.this, leaveModel.getList());
			leaveRecordAdapter.setImageLoader(imageLoader, animateFirstListener);
			leave_record_listview.setAdapter(leaveRecordAdapter);
		} else {
			leaveRecordAdapter.updateList(leaveModel.getList());
		}
		loadControlUtil.loadLayer(1);
	}

	public void leaveRecordClick(View v) {
		// Taps that come too quickly after the previous one are ignored.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				// While search mode is on, the title back button closes the search instead of
				// leaving the screen.
				if (isSearch) {
					Utils.hideKeyboard(LeaveRecordActivity.this);
					cancelSearch();
				} else {
					BackParentDir();
				}
				break;
			case R.id.title_right_imageButton:
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
				titleSearchButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
				searchBackground.setVisibility(View.VISIBLE);
				cancelButton.findFocus();
				searchBox.requestFocus();
				searchPlaceHolderLayout.setVisibility(View.VISIBLE);
				Utils.showKeyboard(LeaveRecordActivity.this);
				// Search mode turns on as soon as the bar opens, before any query is sent, so back
				// and cancel now close the search.
				isSearch = true;
				break;
			case R.id.title_right_textButton:
				Utils.hideKeyboard(LeaveRecordActivity.this);
				cancelSearch();
				break;
			case R.id.search_background:
				Utils.hideKeyboard(LeaveRecordActivity.this);
				cancelSearch();
				break;
			case R.id.search_button:
				Utils.hideKeyboard(LeaveRecordActivity.this);
				searchBackground.setVisibility(View.GONE);
				searchLeaveRecord();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 发起搜索请求
	 */
	private void searchLeaveRecord() {
		// Leading and trailing spaces are trimmed, so input made only of spaces counts as empty.
		searchStr = String.valueOf(searchBox.getText()).trim();
		// Empty text turns search mode off and non-empty text searches. Both set isClear and
		// start again from the newest page.
		if (TextUtils.isEmpty(searchStr)) {
			isSearch = false;
			isClear = true;
		} else {
			isSearch = true;
			isClear = true;
		}
		startTime = "";
		startID = "";
		op = Constant.OP_NEW;
		getLeaveRecordData();
	}

	/**
	 * 取消搜索
	 */
	private void cancelSearch() {
		titleSearchButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		searchBackground.setVisibility(View.VISIBLE);
		searchBox.setText("");
		search_editText_layout.setBackgroundResource(R.drawable.edit_bg_grey);
		searchPlaceHolderLayout.setVisibility(View.GONE);
		// Cancelling always reloads the unfiltered newest page from scratch.
		isClear = true;
		isSearch = false;
		startTime = "";
		startID = "";
		op = Constant.OP_NEW;
		getLeaveRecordData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The last loaded item becomes the cursor, and OP_OLD asks for entries before it; the new
		// page is requested with isClear false.
		if (!isComplete) {
			startID = leaveModel.getList().get(leaveModel.getList().size() - 1)
					.getId();
			startTime = leaveModel.getList().get(leaveModel.getList().size() - 1)
					.getTime();
			op = Constant.OP_OLD;
			isUpRefresh = true;
			isDownRefresh = false;
			isClear = false;
			getLeaveRecordData();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		startID = "";
		startTime = "";
		op = Constant.OP_NEW;
		// isComplete is reset so footer loading works again until the response decides whether
		// more pages exist.
		isComplete = false;
		isUpRefresh = false;
		isDownRefresh = true;
		isClear = true;
		getLeaveRecordData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key always leaves the screen, even in search mode, and returns false
		// without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 返回上级目录
	 */
	private void BackParentDir() {
		// Closes this window with push-right enter and exit animations.
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			Utils.hideKeyboard(LeaveRecordActivity.this);
			searchBackground.setVisibility(View.GONE);
			searchLeaveRecord();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// With no network, a load that is not a pull shows full-screen layer 2, while a pull only
		// shows a toast and keeps the list.
		if ("NetworkNotConnect".equals(strMsg)) {
			if (!isDownRefresh && !isUpRefresh) {
				loadControlUtil.loadLayer(2);
			} else {
				Utils.requestFailedToast(LeaveRecordActivity.this,
						strMsg);
			}
		} else {
			// Server code "0" shows layer 5 with the server's message; other codes show layer 4,
			// or a toast during a pull.
			if (code.equals("0")) {
				loadControlUtil.loadLayer(5, 0, strMsg, "");
			} else {
				if (!isDownRefresh && !isUpRefresh) {
					loadControlUtil.loadLayer(4);
				} else {
					Utils.requestFailedToast(LeaveRecordActivity.this,
							strMsg);
				}
			}
		}
		// The pull indicator is closed after every failure, whichever branch ran.
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A null or empty list means no more pages. Search shows "无搜索结果"; otherwise "暂无数据" is
		// shown and the search button is hidden, as there is nothing to search.
		if (leaveModel.getList() != null && leaveModel.getList().size() > 0) {
			nextDataList = leaveModel.getNextDataList();
			setListData();
		} else {
			nextDataList = "0";
			if (isSearch) {
				loadControlUtil.loadLayer(5, 0, "无搜索结果", "");
			} else {
				loadControlUtil.loadLayer(5, 0, "暂无数据", "");
				titleSearchButton.setVisibility(View.GONE);
			}
		}
		// Every success ends the active pull gesture, whether or not data arrived.
		finishRefresh();
	}

}
