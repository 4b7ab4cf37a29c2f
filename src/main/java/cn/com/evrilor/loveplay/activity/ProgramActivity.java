/*
 * Shows a paged list of sessions for one category, whose id and title arrive as window-manager
 * intent parameters, and opens a detail screen when an item is tapped. Every load (first load,
 * retry message, pull-down, pull-up) sets the shared op, startID, isMore and isDownRefresh fields
 * and then calls initCategoryData. That method sends them to SessionCategoryModel, which answers
 * through OnSuccessResponse or OnFailedResponse. Those handlers read the same flags to decide
 * which refresh indicator to close. On success, adapterChoose rebuilds the footer, the adapter and
 * the loading layer from the model's data.
 */
package cn.com.evrilor.loveplay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.adapter.ProgramAdapter;
import cn.com.evrilor.loveplay.model.SessionCategoryModel;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 节目列表
 * 
 */
public class ProgramActivity extends AbsListViewBaseActivity implements
		ActivityInterface, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ServerResponse {

	/**
	 * Injected fields stay null until XinerActivity.initInjectedView runs in onCreate, so nothing
	 * may touch them earlier.
	 */
	@ViewInject(id = R.id.program_pullToRefreshView)
	// 刷新类
	private PullToRefreshView pullToRefreshView;
	/**
	 * The itemClick value links the list to programItemClick by that method's name.
	 */
	@ViewInject(id = R.id.program_list_view, itemClick = "programItemClick")
	private ListView programListView; // 列表控件
	@ViewInject(id = R.id.program_loading_layout)
	private RelativeLayout loadingLayout; // loading层
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title; // 标题
	@ViewInject(id = R.id.title_left_imageButton, click = "programClick")
	private ImageButton backBtn; // 返回按钮
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;
	private XinerWindowManager xinerWindowManager;//窗口管理
	private XinerHttp xinerHttp;
	private LoadControlUtil loadControlUtil; //加载loading及错误类
	private SessionCategoryModel sessionCategoryModel; //节目列表model
	private ProgramAdapter programAdapter; //节目列表adapter
	private String categoryId = ""; //分类Id
	/**
	 * Empty for the first load or a reload, "new" for pull-down and "old" for pull-up.
	 */
	private String op = "";//默认加载标识
	/**
	 * Stays empty except on pull-up, where it holds the model's last cached id so the next page
	 * continues after it.
	 */
	private String startID = "";//默认加载id
	private boolean isMore = false;//是否更多
	private boolean isDownRefresh = false;//是否下拉刷新
	/**
	 * Set by adapterChoose when the model reports no further page; while true, onFooterRefresh
	 * sends no request.
	 */
	private boolean isComplete = false;//是否加载完全
	private Map<String, Object> intentMap = new HashMap<String, Object>(); // 跳转初始化数据

	private final int PROGRAM_ACTIVITY_RELOAD_DATA_MSG = 1; // 重新加载handler标识
	private final int PROGRAM_ACTIVITY_REMOVE_DOWNREFRESH_MSG = 2; // 移除下拉handler标识
	private final int PROGRAM_ACTIVITY_REMOVE_PULLUPREFRESH_MSG = 3; // 移除上拉handler标识

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Also sent by LoadControlUtil on retry; reloads from the first page.
			case PROGRAM_ACTIVITY_RELOAD_DATA_MSG:
				// Restores first-page state, so initCategoryData shows the full loading layer and
				// asks with isClean true.
				startID = "";
				op = "";
				isMore = false;
				isDownRefresh = false;
				initCategoryData(true);
				break;
			case PROGRAM_ACTIVITY_REMOVE_DOWNREFRESH_MSG:
				pullToRefreshView.onHeaderRefreshComplete();
				break;
			case PROGRAM_ACTIVITY_REMOVE_PULLUPREFRESH_MSG:
				pullToRefreshView.onFooterRefreshComplete();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		xinerHttp = new XinerHttp(this);
		// adapterChoose sets the adapter on the inherited mainListView, so it must point at the
		// injected list before any data arrives.
		mainListView = programListView;
		// initView must run before initData, because it creates loadControlUtil and
		// sessionCategoryModel, which the first request uses.
		initView();
		initData();
	}

	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);
		titleLine.setBackgroundColor(getResources().getColor(
				R.color.gray_background_e1));
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);
		loadControlUtil = new LoadControlUtil(this, programListView,
				loadingLayout, handler, PROGRAM_ACTIVITY_RELOAD_DATA_MSG);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		sessionCategoryModel = new SessionCategoryModel(this);
	}

	@Override
	public void initData() {
		initGetIntentData();
		initCategoryData(true);
	}

	/**
	 * 获取跳转页传递过来的参数的方法
	 */
	private void initGetIntentData() {
		Map<String, Object> intentMap = xinerWindowManager
				.getIntentParam(ProgramActivity.this);
		// String.valueOf turns a missing title into the text "null" instead of throwing.
		String name = String.valueOf(intentMap.get("title"));
		title.setText(name);
		categoryId = (String) intentMap.get("categoryId");
	}
	
	/**
	 * 初始化加载列表页数据
	 */
	private void initCategoryData(boolean isClean) {
		// The full-screen loading layer appears only for a first load or reload; pull gestures
		// already show their own indicator.
		if (!isMore && !isDownRefresh) {
			loadControlUtil.loadLayer(0);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("categoryId", categoryId);
		map.put("op", op);
		map.put("startID", startID);
		map.put("isClean", isClean);
		sessionCategoryModel.addResponseListener(this);
		sessionCategoryModel.StartRequest(map);
	}

	public void programClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.title_left_imageButton:
			backToParent();
			break;
		}
	}

	/**
	 * 列表item点击事件
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void programItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		List<Map<String, Object>> programList = sessionCategoryModel
				.getProgramList();
		// The position is used directly as an index into the model's current list, reading
		// programKey slots 0, 1 and 4.
		String sessionId = (String) programList.get(position).get(
				sessionCategoryModel.programKey[0]);
		String sessionTitle = (String) programList.get(position).get(
				sessionCategoryModel.programKey[1]);
		String sessionTitlePic = (String) programList.get(position).get(
				sessionCategoryModel.programKey[4]);
		// The intentMap field is reused across clicks, and each click overwrites the same four
		// keys.
		intentMap.put("source", "ProgramActivity");
		intentMap.put("sessionId", sessionId);
		intentMap.put("sessionTitle", sessionTitle);
		intentMap.put("sessionTitlePic", sessionTitlePic);
		xinerWindowManager.WindowIntentForWard(this,
				BrandShopDetailActivity.class,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
				intentMap);
	}
	
	private void adapterChoose() {
		// 是否可以上拉刷新
		if ("0".equals(sessionCategoryModel.getProgramNextDataList())) {
			pullToRefreshView.removeFooterView();
			isComplete = true;
		} else if ("1".equals(sessionCategoryModel.getProgramNextDataList())) {
			pullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			pullToRefreshView.removeFooterView();
			isComplete = true;
		}
		List<Map<String, Object>> programList = sessionCategoryModel
				.getProgramList();
		// An empty or null list shows layer 5 with the no-data text. Otherwise the adapter is
		// created once and then only updated.
		if (programList == null || programList.size() == 0) {
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		} else {
			if (programAdapter == null) {
				programAdapter = new ProgramAdapter(this, programList,
						sessionCategoryModel.programKey, imageLoader,
						animateFirstListener);
				((ListView) mainListView).setAdapter(programAdapter);
			} else {
				programAdapter.updateList(programList);
			}
			loadControlUtil.loadLayer(1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back is consumed here, so it always leaves through backToParent with its animation;
		// other keys keep their default handling.
		case KeyEvent.KEYCODE_BACK:
			backToParent();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * 返回方法
	 */
	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isComplete) {
			this.op = "old";
			// isClean false is sent only on this path, while the first load and pull-down send
			// true.
			startID = sessionCategoryModel.getProgramCacheIdLast();
			this.isMore = true;
			this.isDownRefresh = false;
			initCategoryData(false);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	    // When offline, it shows layer 2 and closes the header at once without sending a request.
	    boolean isOnLine = xinerHttp.isOnline(ProgramActivity.this);
	    if(!isOnLine){
	        loadControlUtil.loadLayer(2);
	        pullToRefreshView.onHeaderRefreshComplete();
	    }else{
			startID = "";
			op = "new";
			isComplete = false;
			isMore = false;
			isDownRefresh = true;
			initCategoryData(true);
	    }
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// At most one of the two flags is set at a time. On a first load or reload neither is set,
		// so no indicator is closed. The closing goes through the handler.
		if (this.isDownRefresh) {
			handler.sendEmptyMessage(PROGRAM_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		} else if (this.isMore) {
			handler.sendEmptyMessage(PROGRAM_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		// The "NetworkNotConnect" message selects the same layer as an offline pull-down; any
		// other failure selects layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if (this.isDownRefresh) {
			handler.sendEmptyMessage(PROGRAM_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		} else if (this.isMore) {
			handler.sendEmptyMessage(PROGRAM_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		adapterChoose();
	}

}
