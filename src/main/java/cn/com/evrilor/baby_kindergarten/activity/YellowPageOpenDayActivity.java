/*
 * Lists one kindergarten's open-day activities with pull-to-refresh paging and opens a detail
 * screen on tap. initData copies nid, logo and name from the intent and asks
 * YellowPageOpenDayModel for the first page; the model answers through OnSuccessResponse or
 * OnFailedResponse, which set the loading layer, build or update the adapter, show or hide the
 * footer and end any running pull. Every request is built by addMap from the shared fields op,
 * startID, startTime and isClear: a header pull resets them to fetch the newest entries with
 * clearing, and a footer pull points the cursor at the last loaded row. The handler reloads from
 * an empty cursor when LOAD_MSG arrives.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.adapter.YellowPageOpenDayAdapter;
import cn.com.evrilor.baby_kindergarten.model.YellowPageOpenDayModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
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
 * 类描述：开放日
 * 项目名称：快乐宝贝-幼儿园模块
 */
public class YellowPageOpenDayActivity extends BaseActivity implements
		ActivityInterface, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ServerResponse {
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	/**
	 * Taps on the back button go to yellowPageOpenDayClick by method name; list row taps go to
	 * yellowPageOpenDayItemClick.
	 */
	@ViewInject(click = "yellowPageOpenDayClick", id = R.id.title_left_imageButton)
	private ImageView backButton;

	@ViewInject(id = R.id.openday_listview, itemClick = "yellowPageOpenDayItemClick")
	private ListView openDayListView;

	@ViewInject(id = R.id.open_day_content_layout)
	private RelativeLayout contentLayout;

	@ViewInject(id = R.id.openday_loading_layout)
	private RelativeLayout loadingLayout;

	@ViewInject(id = R.id.open_day_pulltorefreshview)
	private PullToRefreshView openDayPulltoRefreshView;

	private XinerWindowManager xinerWindowManager;
	private YellowPageOpenDayAdapter adapter;
	private LoadControlUtil loadControlUtil;
	private YellowPageOpenDayModel yellowPageOpenDayModel;
	/**
	 * Copied from the intent in initData; nid is sent with every request, and all three are
	 * forwarded to the detail screen.
	 */
	private String nid = "";
	private String logo = "";
	private String kindergarten_name = "";
	/** 设置OP操作类型 */
	private String op = "";
	/** 当前ListView的最后一条数据的ID */
	private String startID = "";
	/** 当前ListView的最后一条数据的时间 */
	private String startTime = "";
	/**
	 * Set to true when the model reports no further pages; while true, a footer pull sends no
	 * request.
	 */
	private boolean isComplete = false;
	/**
	 * Tells which pull is running: finishRefresh uses it to end the right indicator, and addMap
	 * skips the loading layer when either flag is set.
	 */
	private boolean isDownRefresh = false;
	private boolean isUpRefresh = false;
	/** 开放日是否清空数据 */
	private String isClear = Constant.unClear;

	/** 记录开放日详情返回 */
	private int YELLOW_PAGE_OPENDAY_CODE = 0;

	/**
	 * 方法描述：onCreate方法：初始化组件View 以及执行逻辑
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 第一次启动的时候初始化组件
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yallowpage_openday);
		XinerActivity.initInjectedView(this);// 初始化组件
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	/**
	 * 方法描述：初始化组件
	 */
	@Override
	public void initView() {
		// 标题控制
		title.setVisibility(View.VISIBLE);
		title.setText("开放日活动");

		// 返回按钮
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);

		openDayPulltoRefreshView.setOnHeaderRefreshListener(this);
		openDayPulltoRefreshView.setOnFooterRefreshListener(this);

		// 初始化加载层
		loadControlUtil = new LoadControlUtil(this, contentLayout,
				loadingLayout, handler, LOAD_MSG);

		// Created after loadControlUtil because initData calls addMap, which uses loadControlUtil,
		// so initView must run before initData.
		yellowPageOpenDayModel = new YellowPageOpenDayModel(this);
		yellowPageOpenDayModel.addResponseListener(this);
	}

	/**
	 * 方法描述：初始化数据
	 */
	@Override
	public void initData() {
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		nid = String.valueOf(map.get("nid"));
		logo = String.valueOf(map.get("logo"));
		kindergarten_name = String.valueOf(map.get("kindergarten_name"));

		// Both refresh flags are still false here, so addMap also puts up the loading layer for
		// this first request.
		Map<String, Object> param = addMap();

		yellowPageOpenDayModel.StartRequest(param);
	}

	/**
	 * 方法描述：参数配置
	 */
	private Map<String, Object> addMap() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("nid", nid);
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("isClear", isClear);
		if (!isDownRefresh && !isUpRefresh) {
			// 初始化显示页面加载层
			loadControlUtil.loadLayer(0);
		}
		return param;
	}

	/**
	 * 方法描述：数据请求失败时执行该方法
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A "NetworkNotConnect" message selects a different layer state from all other failures;
		// either way the running pull is then ended.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}

		finishRefresh();

	}

	/**
	 * 方法描述：数据请求成功时执行的方法，与Model类相关的回调
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A null or empty list marks the model as having no next page and shows the "暂无数据" layer
		// instead of touching the adapter.
		if (yellowPageOpenDayModel.openDayList != null
				&& yellowPageOpenDayModel.openDayList.size() != 0) {
			// 刷新adapter
			refreshAdapter();
		} else {
			yellowPageOpenDayModel.nextDataList = "0";
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		}

		// Runs after both branches so a header or footer indicator never stays spinning.
		finishRefresh();
	}

	/**
	 * 方法描述：刷新adapter，加载不同布局
	 */
	private void refreshAdapter() {
		// 显示正常的布局
		loadControlUtil.loadLayer(1);
		// Only "1" means more pages exist: the footer is shown and footer pulls are allowed; any
		// other value removes it and sets isComplete.
		if ("1".equals(yellowPageOpenDayModel.nextDataList)) {
			openDayPulltoRefreshView.showFooterView();
			isComplete = false;
		} else {
			openDayPulltoRefreshView.removeFooterView();
			isComplete = true;
		}
		// The adapter is built once, on the first non-empty result, with the list and the key
		// array; later results go through upDataList.
		if (adapter == null) {
			adapter = new YellowPageOpenDayAdapter(this,
					yellowPageOpenDayModel.openDayList,
					yellowPageOpenDayModel.openDayKey);
			openDayListView.setAdapter(adapter);
		} else {
			adapter.upDataList(yellowPageOpenDayModel.openDayList);
		}

	}

	/**
	 * 方法描述：按钮事件监听
	 */
	public void yellowPageOpenDayClick(View view) {
		if (!Utils.isFastDoubleClick()) {
			switch (view.getId()) {
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 方法描述：ListView item监听事件
	 */
	public void yellowPageOpenDayItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Reads the row's values at key indexes 0, 2 and 12 and casts each to String; position
		// comes from the list view, so it indexes the same list the adapter shows.
		String oid = (String) yellowPageOpenDayModel.openDayList.get(position)
				.get(yellowPageOpenDayModel.openDayKey[0]);
		String title = (String) yellowPageOpenDayModel.openDayList
				.get(position)
				.get(yellowPageOpenDayModel.openDayKey[2]);
		String isapply = (String) yellowPageOpenDayModel.openDayList.get(
				position).get(
				yellowPageOpenDayModel.openDayKey[12]);

		map.put("sourse", "YellowPageOpenDay");
		map.put("nid", nid);
		map.put("logo", logo);
		map.put("id", oid);
		map.put("title", title);
		map.put("kindergarten_name", kindergarten_name);
		map.put("isapply", isapply);
		map.put("nid", nid);
		// The request code is set on the window manager before the forward call that uses it.
		xinerWindowManager.setRequestCode(YELLOW_PAGE_OPENDAY_CODE);
		xinerWindowManager.WindowIntentForWard(this,
				YellowPageOpenDayDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回当前Activity的上一级页面的回调
			BackParentDir();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 方法描述：返回当前Activity的上一级页面的回调
	 */
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	/**
	 * The pull handlers set at most one of the two flags; after the initial load or a handler
	 * reload neither is set, and nothing is completed.
	 */
	private void finishRefresh() {
		if (isDownRefresh) {
			openDayPulltoRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			openDayPulltoRefreshView.onFooterRefreshComplete();
		}

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isComplete) {
			op = Constant.OP_OLD;
			isDownRefresh = false;
			isUpRefresh = true;
			// The cursor is taken from the last row: key 0 gives the ID and key 5 the time, so
			// with 10 rows both come from index 9.
			startID = (String) yellowPageOpenDayModel.openDayList.get(
					yellowPageOpenDayModel.openDayList.size() - 1).get(
					yellowPageOpenDayModel.openDayKey[0]);
			startTime = (String) yellowPageOpenDayModel.openDayList.get(
					yellowPageOpenDayModel.openDayList.size() - 1).get(
					yellowPageOpenDayModel.openDayKey[5]);
			// Keeps isClear at unClear so this page request asks not to clear the data already
			// loaded.
			isClear = Constant.unClear;

			Map<String, Object> param = addMap();
			yellowPageOpenDayModel.StartRequest(param);
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull asks for the newest data with an empty cursor and isClear set, whatever
		// pages were loaded before.
		op = Constant.OP_NEW;
		isDownRefresh = true;
		isUpRefresh = false;
		startID = "";
		startTime = "";
		isClear = Constant.isClear;

		Map<String, Object> param = addMap();
		yellowPageOpenDayModel.StartRequest(param);
	}

	/**
	 * Passed with the handler to LoadControlUtil in initView; the handler acts only on messages
	 * whose what equals this value.
	 */
	private final int LOAD_MSG = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_MSG:

				// A reload restarts from the first page with an empty cursor. It shows the full
				// loading layer only when neither refresh flag is set.
				if (yellowPageOpenDayModel.openDayList.size() > 0) {
					// Empties the model's list in place before the new request.
					yellowPageOpenDayModel.openDayList.clear();
				}
				// Unlike a header pull, op is reset to an empty string here, matching the initial
				// state used by initData.
				op = "";
				startID = "";
				startTime = "";
				isClear = Constant.isClear;
				Map<String, Object> param = addMap();
				yellowPageOpenDayModel.StartRequest(param);
				break;
			default:
				break;
			}
		}

	};


}
