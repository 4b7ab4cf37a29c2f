/*
 * Lists the posts of one person, identified by the rid and uid passed in through
 * XinerWindowManager intent params. On start, initFadeData reads cached PersonDynamicDB rows for
 * that person. If there are any, it shows them with no request; otherwise PersonDynamicModel
 * requests them, and OnSuccessResponse or OnFailedResponse update the list or the loading layer.
 * Pulling down requests the newest page and pulling up requests older items. addMap, the refresh
 * handlers and finishRefresh share the paging state in the fields op, startID, startTime, isClear,
 * isDownRefresh and isUpRefresh. Counts returned from the comment and detail screens are written
 * into both the list entry and the cache row matching its lid.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.family.adapter.PersonDynamicAdapter;
import cn.com.evrilor.family.model.PersonDynamicModel;
import cn.com.evrilor.family.protocol.PersonDynamicDB;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PersonDynamicActivity extends AbsListViewBaseActivity implements
		ActivityInterface, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ServerResponse {
	// intent request code
	private static final int HAVE_COMMENT_CODE = 10;
	/**
	 * onActivityResult compares the request code with HAVE_COMMENT_CODE (10) and this code (11) to
	 * decide which extras to read back.
	 */
	private static final int HAVE_DETAIL_CODE = 11;
	// other
	private XinerWindowManager xinerWindowManager;
	@ViewInject(id = R.id.baby_dynamic_main_layout_rely) // 最外层布局
	private RelativeLayout main_view;
	@ViewInject(click = "myDynamicClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(id = R.id.name_title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.baby_dynamic_send_button)
	private RelativeLayout baby_dynamic_send_button;
	@ViewInject(id = R.id.baby_dynamic_pullToRefreshView)
	private PullToRefreshView dynamicPullToRefreshView;
	@ViewInject(id = R.id.baby_dynamic_loading_layout)
	private RelativeLayout loadingLayout;
	@ViewInject(id = R.id.baby_dynamic_content_layout)
	private RelativeLayout contentLayout;
	@ViewInject(id = R.id.baby_dynamic_list)
	private ListView personDynamicListView;
	@ViewInject(id = R.id.bottom_shadow)
	private LinearLayout bottom_shadow;

	
	// other
	private LoadControlUtil loadControlUtil;
	private PersonDynamicModel personDynamicModel;
	/**
	 * op, startID, startTime and isClear form the cursor that addMap sends. getCache takes startID
	 * and startTime from the last cached item, header refresh clears them, and footer refresh
	 * takes them from the last list item.
	 */
	private String op = "";
	private String startID = "";
	private String startTime = "";
	/**
	 * isComplete is true when there is no further page; footer refresh does nothing while it is
	 * true.
	 */
	private boolean isComplete = false;
	/**
	 * Both refresh flags false marks an initial load: addMap then shows loading layer 0, and
	 * finishRefresh stops no spinner.
	 */
	private boolean isDownRefresh = false;
	private boolean isUpRefresh = false;
	private boolean isHaveCache = false;
	private String isClear = Constant.unClear;
	private String rid = "";
	private String uid = "";
	private String source = "";
	private PersonDynamicAdapter adapter;
	private MyProgressDialog myProgressDialog;
	private AnimationDrawable adapterAnimationDrawable;
	/**
	 * LOAD_MSG is handed to LoadControlUtil together with handler; when it arrives, handler calls
	 * initFadeData to reload.
	 */
	private final int MYDYNAMIC_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;
	private final int MYDYNAMIC_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;
	private final int MYDYNAMIC_ACTIVITY_JSON_FAILED_MSG = 3;

	private final int LOAD_MSG = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dynamic);
		XinerActivity.initInjectedView(this); // 注入控件
		Utils.initStart(this);
		xinerWindowManager = XinerWindowManager.create(this);
		// refreshAdapter sets the adapter through mainListView, so it must be assigned before
		// initData runs.
		mainListView = personDynamicListView;
		initView();
		initData();
	}

	@Override
	public void initView() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		// getIntentData must run before initData, because rid, uid and source form the cache key
		// and the request parameters.
		getIntentData();
		title.setVisibility(View.VISIBLE);
		
		personDynamicModel = new PersonDynamicModel(PersonDynamicActivity.this);
		personDynamicModel.addResponseListener(this);
		dynamicPullToRefreshView.setOnHeaderRefreshListener(this);
		dynamicPullToRefreshView.setOnFooterRefreshListener(this);
		loadControlUtil = new LoadControlUtil(this, contentLayout,
				loadingLayout, handler, LOAD_MSG);
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true);
		}
	}

	@Override
	public void initData() {
		initFadeData();
	}

	/**
	 * 从数据库拿取数据
	 */
	private void getCache() {
		if (personDynamicModel.personDynamicList != null) {
			// The old list is cleared before it is replaced by the cache query result.
			personDynamicModel.personDynamicList.clear();
		}
		PersonDynamicDB personDynamicDB = new PersonDynamicDB();
		// The cache key is rid and uid joined together, e.g. rid "12" and uid "34" query code
		// 1234.
		String where = "code=" + Utils.quote(rid + uid);
		personDynamicModel.personDynamicList = (List<PersonDynamicDB>) personDynamicModel.cacheUtil
				.getCacheForWhere(PersonDynamicDB.class, personDynamicDB, where);
		if (personDynamicModel.personDynamicList != null
				&& personDynamicModel.personDynamicList.size() > 0) {
			// The last cached row becomes the cursor for loading older items.
			startID = personDynamicModel.personDynamicList.get(
					personDynamicModel.personDynamicList.size() - 1).getLid();
			startTime = personDynamicModel.personDynamicList.get(
					personDynamicModel.personDynamicList.size() - 1).getTime();
			isHaveCache = true;
			// Fewer than 10 cached rows is treated as the last page ("0"), e.g. 7 rows; 10 or more
			// sets "1" so the footer can load more.
			if (personDynamicModel.personDynamicList.size() < 10) {
				personDynamicModel.nextDataList = "0";
			} else {
				personDynamicModel.nextDataList = "1";
			}
		} else {
			isHaveCache = false;
			// An empty list, not null, keeps later size() calls working.
			personDynamicModel.personDynamicList = new ArrayList<PersonDynamicDB>();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only when Utils reports playback does this stop the adapter animation, if there is one,
		// and then the playback itself.
		if (Utils.isPlaying()) {
			if (adapterAnimationDrawable != null) {
				adapterAnimationDrawable.stop();
			}
			Utils.stop();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MYDYNAMIC_ACTIVITY_START_PROGRESSDIALOG_MSG:
				myProgressDialog.show();
				break;
			case MYDYNAMIC_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case MYDYNAMIC_ACTIVITY_JSON_FAILED_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				// JSON_FAILED messages must carry the toast text as a String in msg.obj.
				Utils.showToast(PersonDynamicActivity.this, (String) msg.obj);
				break;
			case LOAD_MSG:
				initFadeData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 拿取activitys之间的值
	 */
	private void getIntentData() {
		Map<String, Object> intentMap = xinerWindowManager.getIntentParam(this);
		baby_dynamic_send_button.setVisibility(View.GONE);
		source = (String) intentMap.get("source");
		rid = (String) intentMap.get("rid");
		uid = (String) intentMap.get("uid");
		String showname = (String) intentMap.get("showname");
		title.setText(showname + "的动态");
	}

	private void initFadeData() {

		// On a cache hit the content layer (1) and the adapter are shown without a network
		// request. On a miss the loading layer (0) is shown and a request is sent with the current
		// cursor.
		getCache();
		if (isHaveCache) {
			loadControlUtil.loadLayer(1);
			refreshAdapter();
		} else {
			loadControlUtil.loadLayer(0);
			// Clearing both flags marks this as an initial load, so finishRefresh leaves both
			// spinners alone.
			isUpRefresh = false;
			isDownRefresh = false;
			Map<String, Object> param = addMap();
			personDynamicModel.StartRequest(param);
		}
	}

	/**
	 * 添加查询动态列表条件
	 * 
	 * @return
	 */
	private Map<String, Object> addMap() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("source", source);
		param.put("rid", rid);
		param.put("uid", uid);
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("isClear", isClear);
		// Only initial loads switch to the loading layer; pull refreshes keep the list visible.
		if (!isDownRefresh && !isUpRefresh) {
			loadControlUtil.loadLayer(0);
		}
		return param;
	}

	/**
	 * 请求失败的方法
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// The literal "NetworkNotConnect" selects layer 2; any other failure selects layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();
	}

	/**
	 * 请求成功的方法
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// An empty or null list after the request sets nextDataList to "0" and shows layer 5 with
		// the empty-state text.
		if (personDynamicModel.personDynamicList != null
				&& personDynamicModel.personDynamicList.size() > 0) {
			refreshAdapter();
		} else {
			personDynamicModel.nextDataList = "0";
			loadControlUtil.loadLayer(5, 0, "家族喊你分享你的快乐生活", "");
		}
		finishRefresh();
	}

	private void refreshAdapter() {
		// Fewer than 10 items forces "0". Then "1" shows the footer and clears isComplete, and any
		// other value removes the footer and sets isComplete. For example, 25 items with "1" keeps
		// paging on.
		if (personDynamicModel.personDynamicList.size() < 10) {
			personDynamicModel.nextDataList = "0";
		}
		if ("1".equals(personDynamicModel.nextDataList)) {
			dynamicPullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			dynamicPullToRefreshView.removeFooterView();
			isComplete = true;
		}
		// The adapter is created once and bound to the list view; later calls pass the current
		// list to upDataList.
		if (adapter == null) {
			adapter = new PersonDynamicAdapter(this,
					personDynamicModel.personDynamicList,
					adapterAnimationDrawable);
			((ListView) mainListView).setAdapter(adapter);
		} else {
			adapter.upDataList(personDynamicModel.personDynamicList);
		}
		loadControlUtil.loadLayer(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean falg;
		// The back key is consumed here and routed to BackParentDir; all other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			falg = true;
		} else {
			falg = super.onKeyDown(keyCode, event);
		}
		return falg;
	}

	public void myDynamicClick(View v) {
		// Taps that Utils.isFastDoubleClick flags are ignored.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PersonDynamicDB personDynamicDB = new PersonDynamicDB();
		switch (requestCode) {
		case HAVE_COMMENT_CODE:
			backIntent(resultCode, data);
			Map<String, Object> intentMap = xinerWindowManager.getIntentParam(data);
			String num = String.valueOf(intentMap.get("num"));
			// A missing "position" extra becomes the text "null", and parseInt then throws
			// NumberFormatException.
			int position = Integer.parseInt(String.valueOf(intentMap.get("position")));
			personDynamicModel.personDynamicList.get(position).setComments(num);
			// The empty PersonDynamicDB created above carries only the new comment count. It is
			// passed to updataCache with a where clause on the item's lid.
			personDynamicDB.setComments(num);
			String lid = personDynamicModel.personDynamicList.get(position).getLid();
			String where = "lid=" + Utils.quote(lid);
			personDynamicModel.cacheUtil.updataCache(personDynamicDB, where);
			adapter.upDataList(personDynamicModel.personDynamicList);
			break;
		case HAVE_DETAIL_CODE:
			backIntent(resultCode, data);
			Map<String, Object> map = xinerWindowManager.getIntentParam(data);
			// String.valueOf turns a missing extra into the text "null", which is then stored as
			// the value.
			String pnum = String.valueOf(map.get("pNum"));
			String cnum = String.valueOf(map.get("cNum"));
			String isPraised = String.valueOf(map.get("isPraise"));
			int mPosition = Integer.parseInt(String.valueOf(map.get("position")));
			personDynamicModel.personDynamicList.get(mPosition).setPraise(pnum);
			personDynamicModel.personDynamicList.get(mPosition).setComments(cnum);
			personDynamicModel.personDynamicList.get(mPosition).setIspraise(isPraised);
			personDynamicDB.setComments(cnum);
			personDynamicDB.setPraise(pnum);
			personDynamicDB.setIspraise(isPraised);
			String id = personDynamicModel.personDynamicList.get(mPosition).getLid();
			String whereStr = "lid=" + Utils.quote(id);
			personDynamicModel.cacheUtil.updataCache(personDynamicDB, whereStr);
			adapter.upDataList(personDynamicModel.personDynamicList);
			break;
		default:
			break;
		}
	}

	private void backIntent(int resultCode, Intent data) {
	}

	/**
	 * 返回上一级界面
	 */
	private void BackParentDir() {

		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}


	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// This runs only while isComplete is false. It requests OP_OLD items after the last list
		// item, without clearing, and marks the request as a pull-up for finishRefresh.
		if (!isComplete) {
			op = Constant.OP_OLD;
			isDownRefresh = false;
			isUpRefresh = true;
			isHaveCache = false;
			startID = personDynamicModel.personDynamicList.get(
					personDynamicModel.personDynamicList.size() - 1).getLid();
			startTime = personDynamicModel.personDynamicList.get(
					personDynamicModel.personDynamicList.size() - 1).getTime();
			isClear = Constant.unClear;
			Map<String, Object> param = addMap();
			personDynamicModel.StartRequest(param);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// With no network it shows a toast, switches to layer 2 and stops the header spinner
		// without sending a request.
		if (!Utils.IsHaveInternet(PersonDynamicActivity.this)) {
			Utils.showToast(PersonDynamicActivity.this,
					R.string.no_net_connection);
			loadControlUtil.loadLayer(2);
			dynamicPullToRefreshView.onHeaderRefreshComplete();
		} else {
			op = Constant.OP_NEW;
			isDownRefresh = true;
			isUpRefresh = false;
			isHaveCache = false;
			startID = "";
			startTime = "";
			// The newest page is requested with an empty cursor and isClear set, unlike footer
			// loads, which keep the list.
			isClear = Constant.isClear;
			Map<String, Object> param = addMap();
			personDynamicModel.StartRequest(param);
		}
	}

	private void finishRefresh() {
		// finishRefresh stops the spinner matching the last request type; an initial load stops
		// neither.
		if (isDownRefresh) {
			dynamicPullToRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			dynamicPullToRefreshView.onFooterRefreshComplete();
		}
	}
}
