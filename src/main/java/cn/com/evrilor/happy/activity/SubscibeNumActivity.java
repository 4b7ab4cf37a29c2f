/*
 * Shows the user's subscribed entries as a paged, pull-to-refresh list, with an optional keyword
 * search. getExpertListData and addParamsMap build a request from shared fields: op, startID,
 * startTime, isSearch, searchStr, sort and, for paging only, isClear. They send it through
 * GetExpertListModel, which reports back to OnSuccessResponse or OnFailedResponse. Those callbacks
 * pick an empty, error or list layer through LoadControlUtil and then stop whichever pull
 * indicator isDownRefresh or isMore names. Tapping a row opens the detail screen, and any return
 * from it reloads the first page.
 */
package cn.com.evrilor.happy.activity;

import android.content.Intent;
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
import cn.com.evrilor.R;
import cn.com.evrilor.happy.adapter.SubscibeNumAdapter;
import cn.com.evrilor.happy.model.GetExpertListModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/***
 * 我订阅的号码
 */
public class SubscibeNumActivity extends AbsListViewBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ActivityInterface,
		TextView.OnEditorActionListener, ServerResponse {

	@ViewInject(id = R.id.my_subscibe_pulltorefreshview)
	private PullToRefreshView my_subscibe_pulltorefreshview;
	@ViewInject(id = R.id.my_subscibe_contentLayout)
	private RelativeLayout content_layout;
	@ViewInject(id = R.id.my_subscibe_loading_layout)
	private RelativeLayout loading_layout;
	/**
	 * Built with the handler and LOAD_MSG; when a LOAD_MSG reaches the handler, it refetches the
	 * list through getExpertListData.
	 */
	private LoadControlUtil loadControlUtil;

	@ViewInject(click = "subscibeClick", id = R.id.search_button)
	private MyTextView affirmSearch;
	@ViewInject(id = R.id.my_subscibe_listview, itemClick = "subscibeItemClick")
	private ListView subscibeListView;

	// title
	@ViewInject(click = "subscibeClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	@ViewInject(click = "subscibeClick", id = R.id.title_right_imageButton)
	private ImageView titleSearchButton;
	@ViewInject(click = "subscibeClick", id = R.id.title_right_textButton)
	private MyTextView cancelButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(click = "subscibeClick", id = R.id.search_background)
	private LinearLayout searchBackground;
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;

	@ViewInject(id = R.id.search_editText)
	private EditText searchBox;
	@ViewInject(id = R.id.choose_kindergarten_search_layout)
	private RelativeLayout searchLayout;
	@ViewInject(id = R.id.search_editText_layout)
	private RelativeLayout search_editText_layout;
	@ViewInject(id = R.id.choose_search_placeholder)
	private RelativeLayout searchPlaceHolderLayout;

	private SubscibeNumAdapter subscibeAdapter;
	private GetExpertListModel getExpertListModel;

	private XinerWindowManager xinerWindowManager;

	/**
	 * Always sent empty here; nothing in this class assigns another value.
	 */
	private String sort = "";
	/**
	 * Paging cursor together with startID; empty means start from the newest entries, and
	 * onFooterRefresh fills both from the last loaded row.
	 */
	private String startTime = "";
	/**
	 * OP_NEW asks for the first page; onFooterRefresh switches it to "old" to ask for rows after
	 * the cursor.
	 */
	private String op = Constant.OP_NEW;
	private MyProgressDialog myProgressDialog = null;
	/**
	 * "1" while search mode is active, which starts as soon as the search panel opens, even before
	 * a query is submitted.
	 */
	private String isSearch = "0";
	private String startID = "";
	/**
	 * True when the server reported no next page; onFooterRefresh then does nothing.
	 */
	private boolean isComplete = false;
	private String searchStr;
	/**
	 * Tell finishRefresh which pull indicator to close; both are false for initial and search
	 * loads, so neither is closed.
	 */
	private boolean isDownRefresh = false, isMore = false;
	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;
	private final int FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG = 3; // json异常
	private final int LOAD_MSG = 4;

	/**
	 * Created on the main thread with the no-argument constructor, so messages are handled on the
	 * UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG: // 显示loading

				// The dialog is created lazily on first use and then reused.
				if (myProgressDialog == null) {

					myProgressDialog = new MyProgressDialog(
							SubscibeNumActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG: // 隐藏loading

				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG:
				Utils.showToast(SubscibeNumActivity.this, (String) (msg.obj));
				break;
			case LOAD_MSG:
				getExpertListData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_subscibe);
		xinerWindowManager = XinerWindowManager.create(this);
		XinerActivity.initInjectedView(this);
		// Stored in the base-class field, which adapterChoose later casts back to ListView to
		// attach the adapter.
		mainListView = subscibeListView;
		initView();
		initData();
	}

	public void initView() {

		title.setText(R.string.subscibe_numStr);
		title.setVisibility(View.VISIBLE);
		titleLine
				.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);
		titleSearchButton
				.setBackgroundResource(R.drawable.search_btn_selector_orange);
		titleSearchButton.setVisibility(View.VISIBLE);
		cancelButton.setText(R.string.cancel_name);

		// The custom typeface is applied only when it has been loaded; otherwise the default is
		// kept.
		if (Constant.CHINESESIMPLIFIED != null) {
			searchBox.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		searchBox.setOnEditorActionListener(this);
		// beforeTextChanged briefly sets grey, and the later callbacks set orange, so the field
		// ends up orange whenever its text changes.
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
		my_subscibe_pulltorefreshview.setOnHeaderRefreshListener(this);
		my_subscibe_pulltorefreshview.setOnFooterRefreshListener(this);
		loadControlUtil = new LoadControlUtil(this, content_layout,
				loading_layout, handler, LOAD_MSG);
	}

	public void initData() {
		// Shows layer 0 before the first request; adapterChoose switches to layer 1 once rows
		// arrive.
		loadControlUtil.loadLayer(0);
		isMore = false;
		isDownRefresh = false;
		getExpertListData();
	}

	private void getExpertListData() {
		// Every full load builds a new model and re-registers this activity as its listener;
		// paging through addParamsMap reuses the current instance instead.
		getExpertListModel = new GetExpertListModel(this);
		getExpertListModel.addResponseListener(this);

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("op", op);
		paramsMap.put("startID", startID);
		paramsMap.put("startTime", startTime);
		paramsMap.put("isSearch", isSearch);
		// searchStr is still null here until searchRecord runs for the first time.
		paramsMap.put("searchStr", searchStr);
		paramsMap.put("sort", sort);
		getExpertListModel.StartRequest(paramsMap);
	}

	/**
	 * A full load leaves both flags false, so no indicator is touched.
	 */
	private void finishRefresh() {

		if (isDownRefresh) {
			my_subscibe_pulltorefreshview.onHeaderRefreshComplete();
		} else if (isMore) {
			my_subscibe_pulltorefreshview.onFooterRefreshComplete();
		}
	}

	/**
	 * Called after a successful search response: it hides the input row but keeps the cancel
	 * button, so the user can leave the results.
	 */
	private void resetSearch() {
		Utils.hideKeyboard(this);
		titleSearchButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
		searchBackground.setVisibility(View.VISIBLE);
		searchBox.setText("");
		searchPlaceHolderLayout.setVisibility(View.GONE);
	}

	public void subscibeClick(View v) {
		// Ignores taps that follow the previous one too quickly, so a double tap cannot start two
		// requests or transitions.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:// 返回键
				// In search mode the title back button only closes the search UI and does not
				// reload the list.
				if ("1".equals(isSearch)) {
					cancelSearch();
				} else {
					backToParent();
				}
				break;
			case R.id.title_right_imageButton:// 搜索键
				showSearch();
				break;
			case R.id.title_right_textButton:
			case R.id.search_background:// 取消
				Utils.hideKeyboard(this);
				// showSearch already set isSearch to "1", so cancelling right after opening the
				// panel also resets the cursor and reloads the full list.
				if ("1".equals(isSearch)) {
					isSearch = "0";
					startTime = "";
					startID = "";
					op = Constant.OP_NEW;
					// The null check guards the first request's model before its list exists;
					// clearing it empties what the adapter shows until the reload answers.
					if (getExpertListModel.subscibeList != null
							&& getExpertListModel.subscibeList.size() > 0) {
						getExpertListModel.subscibeList.clear();
					}
					isMore = false;
					isDownRefresh = false;
					getExpertListData();
				}
				cancelSearch();
				break;
			case R.id.search_button:// 搜索
				Utils.hideKeyboard(this);
				searchBackground.setVisibility(View.GONE);
				searchRecord();
				break;
			default:
				break;
			}
		}
	}

	private void showSearch() {
		search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
		titleSearchButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.VISIBLE);
		searchBackground.setVisibility(View.VISIBLE);
		cancelButton.findFocus();
		searchBox.requestFocus();
		searchPlaceHolderLayout.setVisibility(View.VISIBLE);
		Utils.showKeyboard(this);
		// Set on opening so back and cancel know a search session is open, whether or not a query
		// was sent.
		isSearch = "1";
	}

	private void searchRecord() {

		// Trimming means a query of only spaces becomes empty: isSearch goes back to "0" and no
		// request is sent.
		searchStr = (String.valueOf(searchBox.getText())).trim();

		if (TextUtils.isEmpty(searchStr)) {
			this.isSearch = "0";
		} else {
			this.isSearch = "1";
			startTime = "";
			startID = "";
			// A new search restarts from the first page, with an empty cursor and a cleared list.
			op = Constant.OP_NEW;
			if (getExpertListModel.subscibeList != null
					&& getExpertListModel.subscibeList.size() > 0) {
				getExpertListModel.subscibeList.clear();
			}
			loadControlUtil.loadLayer(0);
			getExpertListData();
		}
	}

	private void cancelSearch() {
		titleSearchButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		searchBackground.setVisibility(View.VISIBLE);
		searchBox.setText("");
		searchPlaceHolderLayout.setVisibility(View.GONE);
		search_editText_layout.setBackgroundResource(R.drawable.edit_bg_grey);
		isSearch = "0";
	}

	/**
	 * position indexes straight into subscibeList, which matches only while the list has no header
	 * rows; entries are read through subscibeKey slots 0 to 6.
	 */
	public void subscibeItemClick(AdapterView<?> parent, View view, int position,
								  long id) {

		String uid = (String) ((Map<?, ?>) getExpertListModel.subscibeList
				.get(position)).get(getExpertListModel.subscibeKey[0]);
		String headurl = (String) ((Map<?, ?>) getExpertListModel.subscibeList
				.get(position)).get(getExpertListModel.subscibeKey[1]);
		String name = (String) ((Map<?, ?>) getExpertListModel.subscibeList
				.get(position)).get(getExpertListModel.subscibeKey[2]);
		String intro = (String) ((Map<?, ?>) getExpertListModel.subscibeList
				.get(position)).get(getExpertListModel.subscibeKey[3]);
		String subs = (String) ((Map<?, ?>) getExpertListModel.subscibeList
				.get(position)).get(getExpertListModel.subscibeKey[4]);
		String title = (String) ((Map<?, ?>) getExpertListModel.subscibeList
				.get(position)).get(getExpertListModel.subscibeKey[5]);
		String issub = (String) ((Map<?, ?>) getExpertListModel.subscibeList
				.get(position)).get(getExpertListModel.subscibeKey[6]);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("headUrl", headurl);
		map.put("source", "SubscibeNum");
		map.put("name", name);
		map.put("title", title);
		map.put("uid", uid);
		map.put("subs", subs);
		map.put("issub", issub);
		map.put("intro", intro);
		// This request code makes onActivityResult reload the list when the detail screen returns.
		xinerWindowManager.setRequestCode(SUBSCIBE_OR_CANCEL_SUCCEED_BACK_CODE);
		xinerWindowManager.WindowIntentForWard(SubscibeNumActivity.this,
				SubscibeNumDetailActivity.class,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	private final int SUBSCIBE_OR_CANCEL_SUCCEED_BACK_CODE = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked, so any return from the detail screen resets the cursor and
		// refetches the first page, keeping the current search settings.
		switch (requestCode) {
		case SUBSCIBE_OR_CANCEL_SUCCEED_BACK_CODE:
			startTime = "";
			startID = "";
			op = Constant.OP_NEW;
			getExpertListModel.subscibeList.clear();
			getExpertListData();
			break;
		default:
			break;
		}
	}

	private void backToParent() {

		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The hardware back key always leaves the screen, even in search mode, unlike the title
		// back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void adapterChoose() {
		// The server's flag "1" means more pages exist; any other value removes the footer and
		// sets isComplete.
		if ("1".equals(getExpertListModel.nextDataList)) { // 下一页有数据
			my_subscibe_pulltorefreshview.showFooterView();
			isComplete = false;
		} else {
			my_subscibe_pulltorefreshview.removeFooterView();
			isComplete = true;
		}

		// The adapter is created once and later fed updated lists through updateList, so rows from
		// a new model instance still reach the same adapter.
		if (subscibeAdapter == null) {
			subscibeAdapter = new SubscibeNumAdapter(this,
					getExpertListModel.subscibeList,
					getExpertListModel.subscibeKey, imageLoader);
			((ListView) mainListView).setAdapter(subscibeAdapter);
		} else {
			subscibeAdapter.updateList(getExpertListModel.subscibeList);
		}
		// Layer 1 shows the content once the list has rows.
		loadControlUtil.loadLayer(1);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// The list must hold at least one row here. For example, with 20 rows, row index 19
		// supplies startID from subscibeKey slot 7 and startTime from slot 8, and op "old" asks
		// for the page after it.
		if (!isComplete) {
			startID = (String) ((Map<?, ?>) getExpertListModel.subscibeList.get(getExpertListModel.subscibeList
					.size() - 1)).get(getExpertListModel.subscibeKey[7]);
			startTime = (String) ((Map<?, ?>) getExpertListModel.subscibeList
					.get(getExpertListModel.subscibeList.size() - 1))
					.get(getExpertListModel.subscibeKey[8]);
			op = "old";
			isMore = true;
			isDownRefresh = false;
			// isClear goes to the model only through addParamsMap: paging sends Constant.unClear,
			// and a header refresh sends Constant.isClear.
			isClear= Constant.unClear;
			addParamsMap();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulling down resets the cursor so the newest page is fetched again.
		startID = "";
		startTime = "";
		op = "new";
		isMore = false;
		isDownRefresh = true;
		isClear = Constant.isClear;
		addParamsMap();
	}

	private String isClear = "";

	/**
	 * Same parameters as getExpertListData plus isClear, sent through the existing model instance
	 * instead of a new one.
	 */
	private void addParamsMap() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("op", op);
		paramsMap.put("startID", startID);
		paramsMap.put("startTime", startTime);
		paramsMap.put("isSearch", isSearch);
		paramsMap.put("isClear", isClear);
		paramsMap.put("searchStr", searchStr);
		paramsMap.put("sort", sort);
		getExpertListModel.StartRequest(paramsMap);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:// 搜索键
			Utils.hideKeyboard(this);
			searchBackground.setVisibility(View.GONE);
			searchRecord();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Layer 2 appears only when the message is exactly "NetworkNotConnect"; every other
		// failure shows layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {

		// A successful search response collapses the input row while keeping the cancel control.
		if ("1".equals(isSearch)) {
			resetSearch();
		}

		if (getExpertListModel.subscibeList == null
				|| getExpertListModel.subscibeList.size() == 0) {
			// With no rows, the next-page flag is forced to "0" and the adapter is not touched;
			// layer 5 shows a text that depends on whether a search was active.
			getExpertListModel.nextDataList = "0";
			if ("1".equals(isSearch)) {
				loadControlUtil.loadLayer(5, 0, "暂无搜索内容", "");
			} else {
				loadControlUtil.loadLayer(5, 0, "还没有专家订阅号", "");
			}

		} else {
			adapterChoose();
		}
		// Runs on both the empty and the filled path, so a pull indicator is always closed after a
		// response.
		finishRefresh();
	}
}
