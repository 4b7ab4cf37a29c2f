/*
 * Shows the family's list of play events and keeps it in step with the server and a local cache
 * table. On start, rows cached for this user and family are shown first. A server request follows
 * only when there is no cache or the unread count for this list is non-zero. Pull-down reloads
 * from the newest entry, and pull-up asks for older rows after a remembered cursor. The list model
 * and the delete model both answer through OnSuccessResponse and OnFailedResponse. A broadcast
 * receiver is registered in initView and removed in onDestroy, and it triggers a reload when new
 * messages arrive.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.selsabex.custom_remind_business.RemindBusiness;
import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.ToPlayTable;
import cn.com.evrilor.family.adapter.ToPlayAdapter;
import cn.com.evrilor.family.model.DeleteToPlayModel;
import cn.com.evrilor.family.model.ToPlayModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.activity.WhereToPlayActivity;
import cn.com.evrilor.utils.CommonDialog;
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
 * ToplayList
 * 
 */
public class ToPlayActivity extends BaseActivity implements ActivityInterface,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse {
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.to_paly_listView, itemClick = "toPlayItemClick", itemLongClick = "toPlayLongClick")
	private ListView to_paly_listView;
	@ViewInject(id = R.id.to_paly_pulltorefreshview)
	private PullToRefreshView to_paly_pulltorefreshview;
	@ViewInject(click = "toPlayClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(click = "toPlayClick", id = R.id.find_amusing_button)
	private MyTextView find_amusing_button;
	@ViewInject(click = "toPlayClick", id = R.id.add_remind_button)
	private MyTextView add_remind_button;
	@ViewInject(id = R.id.to_play_list_layout)
	private RelativeLayout to_play_list_layout;
	@ViewInject(id = R.id.to_play_popup_background)
	private LinearLayout popupBackground;
	/** 修改按钮 **/
	@ViewInject(click = "toPlayClick", id = R.id.dialog_modify_text)
	private MyTextView modifyBtn;
	/** 删除按钮 **/
	@ViewInject(click = "toPlayClick", id = R.id.dialog_delete_text)
	private MyTextView deleteBtn;
	/** 咨询按钮 **/
	@ViewInject(click = "toPlayClick", id = R.id.dialog_consult_text)
	private MyTextView consultText;

	@ViewInject(id = R.id.to_paly_loading)
	private RelativeLayout loading_layout;
	@ViewInject(id = R.id.to_play_content_layout)
	private RelativeLayout content_layout;
	private MyProgressDialog myProgressDialog = null;
	private XinerWindowManager xinerWindowManager;
	private ToPlayModel toPlayModel;
	private ToPlayAdapter toPlayAdater;
	private PopupWindow popupWindow;
	/**
	 * Paging cursor sent with each request; empty values mean start from the newest entry, and
	 * onFooterRefresh fills them from the last cached row.
	 */
	private String startID = "";
	private String startTime = "";
	/**
	 * Either "new" for a full reload or "old" for the next page of older rows, set by each refresh
	 * path before getEventData.
	 */
	private String op = Constant.OP_NEW;
	private boolean isComplete = false;
	/**
	 * isDownRefresh and isMore decide which pull indicator finishRefresh closes once the response
	 * arrives.
	 */
	private boolean isDownRefresh = false;
	/**
	 * Set to Constant.isClear on full reloads and back to unClear when paging, then passed to the
	 * request unchanged.
	 */
	private String isClear = Constant.unClear;
	private boolean isMore = false;
	private boolean isHaveCache = false;
	/**
	 * Filled by toPlayLongClick and read later by the modify and delete paths, so the long-pressed
	 * item must still sit at mPosition when a delete succeeds.
	 */
	private String playId;
	private int mPosition = 0;
	private DeleteToPlayModel deleteToPlayModel;
	private LoadControlUtil loadControlUtil;

	/**
	 * Message codes handled by the handler below; LOAD_MSG is also passed to LoadControlUtil so it
	 * can request a reload.
	 */
	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;
	private final int LOAD_MSG = 4;
	private final int DELETE_MEMBER_THREAD = 5;

	/**
	 * Created as a field during activity construction, so it binds to the main thread's looper and
	 * its cases run on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				// The progress dialog is created lazily on first use and reused for later deletes.
				if (myProgressDialog == null)
					myProgressDialog = new MyProgressDialog(ToPlayActivity.this,
							true);
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing())
					myProgressDialog.dismiss();
				break;
			case LOAD_MSG:
				getEventData();
				break;
			case DELETE_MEMBER_THREAD:
				deleteThread();
				break;
			}
		}
	};

	/** 添加提醒成功返回码 **/
	private final int ADD_REMIND_MEMBER_SUCCEED_BACK_CODE = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_play_list);
		// Injection must run before initView, because every @ViewInject field stays null until it
		// does.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		// initView must run before initData, since getCache uses toPlayModel and loadControlUtil,
		// which initView creates.
		initView();
		initData();

	}

	@Override
	public void initView() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText("去玩");
		to_paly_pulltorefreshview.setOnHeaderRefreshListener(this);
		to_paly_pulltorefreshview.setOnFooterRefreshListener(this);

		toPlayModel = new ToPlayModel(ToPlayActivity.this);
		toPlayModel.addResponseListener(this);

		deleteToPlayModel = new DeleteToPlayModel(this);
		deleteToPlayModel.addResponseListener(ToPlayActivity.this);

		// A LOAD_MSG sent to this handler runs getEventData again.
		loadControlUtil = new LoadControlUtil(ToPlayActivity.this,
				content_layout, loading_layout, handler, LOAD_MSG);
		registReceiver();
	}

	@Override
	public void initData() {
		getCache();
		getEventNewData();
	}

	/** 获取新数据 **/
	private void getEventNewData() {
		NewMsgUtil newMsgUtil = new NewMsgUtil(this);
		// Reads the unread count for this family's list; an empty result or "0" means nothing new
		// arrived.
		String playNum = newMsgUtil.getNewMsg(10, Constant.FAMILYID, "2");
		if (TextUtils.isEmpty(playNum) || "0".equals(playNum)) {
			// With a cache and nothing new, the cached rows are shown and no request is made.
			if (isHaveCache) {
				loadControlUtil.loadLayer(1);// 设置界面为当前有数据的界面
				setListData();
			} else {
				loadControlUtil.loadLayer(0);
				isMore = false;
				isDownRefresh = false;
				getEventData();
			}
		} else {
			loadControlUtil.loadLayer(0);
			isMore = false;
			isDownRefresh = false;
			getEventData();
		}
		// 清除请求数据时的未读消息
		newMsgUtil.ClearMessage(10, Constant.FAMILYID, "2");
	}

	/** 获取缓存数据 **/
	private void getCache() {
		// Empties the old list before it is replaced by the cache query result.
		if (toPlayModel.toplayList != null) {
			toPlayModel.toplayList.clear();
		}
		ToPlayTable toPlayTable = new ToPlayTable();
		// Cache rows are keyed by the current UID concatenated with FAMILYID, so each user and
		// family pair has its own cached list.
		String where = "code=" + Utils.quote(Constant.UID + Constant.FAMILYID);
		@SuppressWarnings("unchecked")
		List<ToPlayTable> lists = (List<ToPlayTable>) toPlayModel.cacheUtil.getCacheForWhere(
				ToPlayTable.class, toPlayTable, where);
		toPlayModel.toplayList = lists;
		if (toPlayModel.toplayList != null && toPlayModel.toplayList.size() > 0) {
			// The last cached row's tid and starttime become the cursor that onFooterRefresh sends
			// to fetch older rows.
			toPlayModel.toPlayCacheIdLast = toPlayModel.toplayList.get(
					toPlayModel.toplayList.size() - 1).getTid();
			toPlayModel.toPlayCacheTimeLast = toPlayModel.toplayList.get(
					toPlayModel.toplayList.size() - 1).getStarttime();
			isHaveCache = true;
			loadControlUtil.loadLayer(1);
			// Marks that more pages may exist, so setListData shows the footer and allows paging
			// past the cache.
			toPlayModel.nextDataList = "1";
		} else {
			isHaveCache = false;
			loadControlUtil.loadLayer(0);
			// An empty list replaces a null result, so later clear(), size() and remove() calls on
			// toplayList do not hit null.
			toPlayModel.toplayList = new ArrayList<ToPlayTable>();
		}

	}

	/**
	 * Sends whatever paging state the caller set beforehand; it does not reset any of the fields
	 * itself.
	 */
	private void getEventData() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("isClear", isClear);
		toPlayModel.StartRequest(param);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Code "1" marks the delete model's reply, since both models report here; any other code
		// comes from the list request. FINISH_DIALOG_MSG closes the delete progress dialog.
		if (code.equals("1")) {
			Utils.requestFailedToast(this, strMsg);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else {
			// A list failure switches the loading layer and closes whichever pull indicator is
			// active.
			loadControlUtil.loadLayer(2);
			finishRefresh();
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A successful delete removes the row locally, shows the empty state if that was the last
		// row, then closes the progress dialog.
		if (code.equals("1")) {
			Utils.showToast(this, getString(R.string.delete_succeed_str));
			refreshData();
			if ((toPlayModel.toplayList == null || toPlayModel.toplayList
					.size() == 0)) {
				noData();
			}
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else {
			// A successful list request rebinds from toplayList, or shows the empty state when it
			// is null or empty.
			if (toPlayModel.toplayList != null
					&& toPlayModel.toplayList.size() != 0) {
				setListData();
			} else {
				noData();
			}

			finishRefresh();
		}

	}

	private void noData() {
		// Setting "0" makes the next setListData remove the footer and set isComplete, which
		// blocks further paging.
		toPlayModel.nextDataList = "0";
		loadControlUtil.loadLayer(5, 0,
				getString(R.string.no_event_warning), "");
	}

	/**
	 * Only one indicator is closed; on the first load both flags are false, so neither is touched.
	 */
	private void finishRefresh() {
		if (isDownRefresh)
			to_paly_pulltorefreshview.onHeaderRefreshComplete();
		else if (isMore)
			to_paly_pulltorefreshview.onFooterRefreshComplete();
	}

	private void setListData() {
		// "1" shows the footer and clears isComplete so onFooterRefresh may page; any other value
		// removes the footer and stops paging.
		if ("1".equals(toPlayModel.nextDataList)) {
			to_paly_pulltorefreshview.showFooterView();
			isComplete = false;
		} else {
			to_paly_pulltorefreshview.removeFooterView();
			isComplete = true;
		}
		// The adapter is built on first use and then only given the new list, so the ListView
		// keeps the same adapter.
		if (toPlayAdater == null) {
			toPlayAdater = new ToPlayAdapter(ToPlayActivity.this,
					toPlayModel.toplayList);
			to_paly_listView.setAdapter(toPlayAdater);
		} else {
			toPlayAdater.updateList(toPlayModel.toplayList);
		}
		loadControlUtil.loadLayer(1);
	}

	public void toPlayItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position indexes toplayList directly, and the item's tid is passed to the
		// detail screen as "id".
		String toPlayId = toPlayModel.toplayList.get(position).getTid();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", toPlayId);
		xinerWindowManager.WindowIntentForWard(ToPlayActivity.this,
				ToPlayDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
				XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	public boolean toPlayLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Remembers the item id and position for the popup's modify and delete actions or the
		// dialog's DELETE_MEMBER_THREAD message.
		playId = toPlayModel.toplayList.get(position).getTid();
		String uid = toPlayModel.toplayList.get(position).getUid();
		mPosition = position;
		// Only rows whose uid equals the current UID get the modify and delete popup; for other
		// rows the dialog posts DELETE_MEMBER_THREAD to the handler, which calls deleteThread.
		if (Constant.UID.equals(uid)) {// 创建者
			showPopupWindow();
		} else {// 非创建者
			CommonDialog commonDialog = new CommonDialog(ToPlayActivity.this,
					handler, DELETE_MEMBER_THREAD, "",
					getString(R.string.delete_event_remind),
					3, "删除", "");
			commonDialog.show();
		}
		// Returning true consumes the long press, so toPlayItemClick does not also fire.
		return true;
	}

	private void showPopupWindow() {
		// The dimmed background is shown here and hidden again by the dismiss listener registered
		// below.
		popupBackground.setVisibility(View.VISIBLE);
		View creatView = LayoutInflater.from(ToPlayActivity.this).inflate(
				R.layout.dialog_to_play_list, null);
		// Injecting into the inflated popup layout binds the modify, delete and consult buttons to
		// toPlayClick.
		XinerActivity.initInjectedView(ToPlayActivity.this, creatView);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// The popup is the screen width minus 20 wide and 170 high, anchored to the list layout.
		popupWindow = Utils.ShowBottomPopupWindow(ToPlayActivity.this,
				popupWindow, creatView, width - 20, 170, to_play_list_layout);
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				popupBackground.setVisibility(View.GONE);
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			// The back key is handled here by BackParentDir; returning false without calling super
			// skips the default back handling.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void toPlayClick(View v) {
		// Rapid repeated taps are ignored, so one tap cannot send two navigations or two delete
		// requests.
		if (!Utils.isFastDoubleClick()) {
			Map<String, Object> modifyMap = null;
			switch (v.getId()) {
			case R.id.find_amusing_button:
				xinerWindowManager.WindowIntentForWard(ToPlayActivity.this,
						WhereToPlayActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				break;
			case R.id.add_remind_button:
				// Using request code 0 makes onActivityResult clear the list and cache and reload
				// when the add screen returns.
				xinerWindowManager.setRequestCode(ADD_REMIND_MEMBER_SUCCEED_BACK_CODE);
				xinerWindowManager.WindowIntentForWard(ToPlayActivity.this,
						AddEventRemindActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				break;
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			case R.id.dialog_modify_text:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				modifyMap = new HashMap<String, Object>();
				// Opens the same add screen with "source" set to "PlayModify" and the long-pressed
				// item's id.
				modifyMap.put("source", "PlayModify");
				modifyMap.put("id", playId);
				xinerWindowManager.setRequestCode(ADD_REMIND_MEMBER_SUCCEED_BACK_CODE);
				xinerWindowManager.WindowIntentForWard(ToPlayActivity.this,
						AddEventRemindActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
						modifyMap);
				break;
			case R.id.dialog_delete_text:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				deleteThread();
				break;
			case R.id.dialog_consult_text:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				break;
			}
		}
	}
	private void deleteThread(){
		// The progress dialog is shown through the handler before the request starts; both
		// response callbacks close it again for code "1".
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		// 发起删除请求
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("playId", playId);
		deleteToPlayModel.StartRequest(param);
	}
	protected void refreshData() {
		// Removes the row at the long-pressed position, deletes its cached copy by code and tid,
		// and cancels its alarm.
		toPlayModel.toplayList.remove(mPosition);
		if (toPlayModel.cacheUtil != null) {
			String where = "code="
					+ Utils.quote(Constant.UID + Constant.FAMILYID)
					+ " and tid=" + Utils.quote(playId);
			toPlayModel.cacheUtil.dalateCacheForWhere(ToPlayTable.class, where);
		}
		RemindBusiness remindBusiness = new RemindBusiness(this);
		remindBusiness.cancelAlarm(playId);
		if (toPlayAdater == null) {
			toPlayAdater = new ToPlayAdapter(ToPlayActivity.this,
					toPlayModel.toplayList);
			to_paly_listView.setAdapter(toPlayAdater);
		} else {
			toPlayAdater.updateList(toPlayModel.toplayList);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return with request code 0 counts, whatever the resultCode: the whole cache for this
		// user and family is dropped and the list reloads from the newest entry with isClear set.
		switch (requestCode) {
		case ADD_REMIND_MEMBER_SUCCEED_BACK_CODE:
			toPlayModel.toplayList.clear();
			if (toPlayModel.cacheUtil != null) {
				String where = "code="
						+ Utils.quote(Constant.UID + Constant.FAMILYID);
				toPlayModel.cacheUtil.dalateCacheForWhere(ToPlayTable.class,
						where);
			}
			startID = "";
			startTime = "";
			op = "new";
			isHaveCache = false;
			isClear = Constant.isClear;
			isMore = false;
			isDownRefresh = false;
			getEventData();
			break;
		}
	}

	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Once isComplete is set, pull-up does nothing and sends no request.
		if (!isComplete) {
			startID = toPlayModel.toPlayCacheIdLast;
			startTime = toPlayModel.toPlayCacheTimeLast;
			op = "old";
			isHaveCache = false;
			isMore = true;
			isDownRefresh = false;
			isClear = Constant.unClear;
			getEventData();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Without a network connection the header indicator closes at once and no request is made.
		if (!Utils.IsHaveInternet(ToPlayActivity.this)) {
			Utils.showToast(this, R.string.no_net_connection);
			loadControlUtil.loadLayer(2);
			to_paly_pulltorefreshview.onHeaderRefreshComplete();
		} else {
			startID = "";
			startTime = "";
			op = "new";
			isHaveCache = false;
			isClear = Constant.isClear;
			isMore = false;
			isDownRefresh = true;
			getEventData();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any intent with a non-empty action is handled, and the filter registers only one
			// action.
			if (intent == null || TextUtils.isEmpty(intent.getAction()))
				return;

			getPrompt();

		}
	};

	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.whtxiner.prompt");
		registerReceiver(receiver, filter);
	}

	/** 获取新消息，提示是否有新事件 **/
	protected void getPrompt() {
		NewMsgUtil newMsgUtil = new NewMsgUtil(this);
		String num = newMsgUtil.getNewMsg(10, Constant.FAMILYID, "2");
		// Reloads only when the unread count is non-zero; isDownRefresh is set so finishRefresh
		// closes the header indicator on the response.
		if (!TextUtils.isEmpty(num) && !"0".equals(num)) {
			startID = "";
			startTime = "";
			op = "new";
			isHaveCache = false;
			isClear = Constant.isClear;
			isMore = false;
			isDownRefresh = true;
			getEventData();
			newMsgUtil.ClearMessage(10, Constant.FAMILYID, "2");
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registReceiver, which initView calls once per onCreate.
		unregisterReceiver(receiver);
	}

}
