/*
 * Shows a paged list of accompany items with a cached first view, pull-down refresh, pull-up
 * paging, search and a broadcast-triggered reload. The first time the fragment becomes visible it
 * schedules one delayed message. The handler then runs initFadeData, which reads the cache and a
 * new-message count to decide between showing the cache and asking the server. Every request goes
 * through getParentsAccompanyInterfaceData, which sends the shared fields op, startID, startTime,
 * isClear, isSearch and searchContent to ParentsAccompanyModel. The model answers through
 * OnSuccessResponse or OnFailedResponse, which fill the list via refreshAdapter and close any
 * refresh animation.
 */
package cn.com.evrilor.baby_classpackage.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.activity.ParentsAccompanyDetailActivity;
import cn.com.evrilor.baby_classpackage.adapter.AdapterParentSynergy;
import cn.com.evrilor.baby_classpackage.model.ParentsAccompanyModel;
import cn.com.evrilor.baby_classpackage.protocol.ParentsAccompanyDB;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

@SuppressLint("ValidFragment")
public class ParentsAccompanyFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse {

	private View                         view;
	/**
	 * op, startID and startTime form the paging cursor sent with every request; each entry point
	 * sets or resets them before calling getParentsAccompanyInterfaceData.
	 */
	private String                       op                = "", startID = "", startTime = "";
	private PullToRefreshView            contentPullToRefreshView;
	private ListView                     contentListView;
	private RelativeLayout               contentLayout;
	private RelativeLayout               loadingLayout;
	/**
	 * isComplete blocks pull-up paging once there is no next page; isDownRefresh and isUpRefresh
	 * tell finishRefresh which animation to close and keep the full-screen loading layer hidden
	 * during gestures.
	 */
	private boolean                      isComplete        = false, isDownRefresh = false, isUpRefresh = false, isHaveCache = false;
	/**
	 * isClear is Constant.isClear for every fresh load and Constant.unClear only for pull-up
	 * paging.
	 */
	private String                       isClear           = Constant.unClear, searchContent = "";
	private boolean                      isSearch = false; // 是否是搜索内容列表

	private LoadControlUtil              loadControlUtil;

	private static final int             LAZY_LOADING_MSG  = 2;

	private AdapterParentSynergy         adapter;

	private ParentsAccompanyModel        parentsAccompanyModel;

	private Context                      context;
	/**
	 * A non-null timer means the lazy load was already scheduled, so later visibility changes do
	 * not schedule it again.
	 */
	private Timer                        timer;
	private TimerTask                    doing;
	private XinerWindowManager           xinerWindowManager;

	private final int                    LOAD_MSG          = 1;

	@SuppressLint("HandlerLeak")
	private Handler                      handler            = new Handler() {
		                                                           @Override
		                                                           public void handleMessage(Message msg) {
			                                                           super.handleMessage(msg);
			                                                           switch (msg.what) {
				                                                           // LOAD_MSG is the message handed to LoadControlUtil
				                                                           // in initView; it resets the cursor to empty strings
				                                                           // (op "" rather than OP_NEW) and requests a cleared
				                                                           // reload.
				                                                           case LOAD_MSG:
					                                                           op = "";
					                                                           startID = "";
					                                                           startTime = "";
					                                                           isClear = Constant.isClear;
					                                                           getParentsAccompanyInterfaceData();
					                                                           break;
				                                                           case LAZY_LOADING_MSG:// 控制虚拟数据
					                                                           initFadeData();
					                                                           break;
			                                                           }
		                                                           }
	                                                           };

	public ParentsAccompanyFragment() {
	}

	/**
	 * Supports a caller-supplied context; ValidFragment is suppressed because of this constructor,
	 * and onCreateView falls back to getActivity when the no-argument one was used.
	 */
	public ParentsAccompanyFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_parents_accompany, null);
		// initView and every later call use the context field, so it must be set here before
		// initView runs.
		if (context == null) {
			context = getActivity();
		}
		initView(view);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// 当打开fragment时调用此方法
		if (isVisibleToUser) {
			if (timer != null)
				return;
			timer = new Timer();
			doing = new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(LAZY_LOADING_MSG);
				}
			};
			// The task fires after 300 ms on the timer thread and only posts LAZY_LOADING_MSG;
			// initFadeData relies on initView having already created loadControlUtil and the
			// model.
			timer.schedule(doing, 300);

		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	private void initView(View view) {
		xinerWindowManager = XinerWindowManager.create(context);

		contentPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.parentsaccompany_pulltorefreshview);
		contentListView = (ListView) view.findViewById(R.id.parentsaccompany_listView);
		contentLayout = (RelativeLayout) view.findViewById(R.id.parentsaccompany_content_layout);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.parentsaccompany_loading_layout);

		contentPullToRefreshView.setOnHeaderRefreshListener(this);
		contentPullToRefreshView.setOnFooterRefreshListener(this);

		// LoadControlUtil receives the handler and LOAD_MSG, so it can trigger the LOAD_MSG reload
		// branch.
		loadControlUtil = new LoadControlUtil(context, contentLayout, loadingLayout, handler, LOAD_MSG);

		parentsAccompanyModel = new ParentsAccompanyModel(context);
		// Registering this fragment is what routes the model's results into OnSuccessResponse and
		// OnFailedResponse.
		parentsAccompanyModel.addResponseListener(this);

		// -----------------注册动态广播
		registReceiver();

	}

	/** 初始化虚拟数据 */
	private void initFadeData() {
		// getCache runs first, so isHaveCache and the cursor reflect the cache before the
		// new-message count is checked.
		getCache();

		NewMsgUtil newMsgUtil = new NewMsgUtil(context);
		String Message = newMsgUtil.getNewMsg(26, Constant.BID, "1");

		// An empty or "0" count means nothing new, so the cache is preferred when it has items.
		if (TextUtils.isEmpty(Message) || "0".equals(Message)) {

			if (isHaveCache) { // 有数据并且提醒个数为0，显示缓存
				loadControlUtil.loadLayer(1);
				refreshAdapter();
			} else { // 无数据并且提醒个数为0，联网获取数据
				loadControlUtil.loadLayer(0); // 加载动画
				isUpRefresh = false;
				isDownRefresh = false;
				getParentsAccompanyInterfaceData();
			}

		} else { // 提醒
			// A non-zero count ignores the cache: the cursor is cleared and isClear set so the
			// reload starts from the first page.
			loadControlUtil.loadLayer(0);
			isUpRefresh = false;
			isDownRefresh = false;
			startID = "";
			startTime = "";
			isClear = Constant.isClear;
			getParentsAccompanyInterfaceData();
		}
		// The count is cleared after either branch, so the same notice does not force another
		// reload.
		newMsgUtil.ClearMessage(26, Constant.BID, "1");
	}

	/** 获取缓存 */
	@SuppressWarnings("unchecked")
	private void getCache() {

		if (parentsAccompanyModel.parentsAccompanyList != null) {
			parentsAccompanyModel.parentsAccompanyList.clear();
		}

		ParentsAccompanyDB parentsAccompanyDB = new ParentsAccompanyDB();

		// Cache rows are keyed by Constant.BID concatenated with Constant.UID and quoted through
		// Utils.quote.
		String where = "code=" + Utils.quote(String.valueOf(Constant.BID) + Constant.UID);
		parentsAccompanyModel.parentsAccompanyList = (List<ParentsAccompanyDB>) parentsAccompanyModel.cacheUtil.getCacheForWhere(ParentsAccompanyDB.class, parentsAccompanyDB, where);
		if (parentsAccompanyModel.parentsAccompanyList != null && parentsAccompanyModel.parentsAccompanyList.size() > 0) {
			// The cursor is taken from the last cached item, so a later request continues after
			// it; nextDataList "1" is downgraded by refreshAdapter when fewer than 10 items exist.
			startID = parentsAccompanyModel.parentsAccompanyList.get(parentsAccompanyModel.parentsAccompanyList.size() - 1).getLid();
			startTime = parentsAccompanyModel.parentsAccompanyList.get(parentsAccompanyModel.parentsAccompanyList.size() - 1).getTime();
			isHaveCache = true;
			parentsAccompanyModel.nextDataList = "1";
		} else {
			isHaveCache = false;
			// An empty list instead of null lets refreshAdapter and the size checks call size()
			// without a null check.
			parentsAccompanyModel.parentsAccompanyList = new ArrayList<ParentsAccompanyDB>();
		}
	}

	/** 调用数据接口 */
	private void getParentsAccompanyInterfaceData() {
		// The full-screen loading layer is shown only for loads not started by a pull gesture,
		// since the header or footer shows progress then.
		if (!isDownRefresh && !isUpRefresh) {
			loadControlUtil.loadLayer(0);
		}

		Map<String, Object> param = new HashMap<String, Object>();
		// The search flag is sent as the string "1" or "0", not as a boolean.
		String isSeStr = "0";
		if (isSearch) {
			isSeStr = "1";
		}
		param.put("isSearch", isSeStr);
		param.put("searchContent", searchContent);
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("isClear", isClear);

		parentsAccompanyModel.StartRequest(param);

	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// The network check comes first; code "0" means no data and shows layer 5 with the server
		// message, and any other failure shows layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else if (code.equals("0")) { // 无数据
			loadControlUtil.loadLayer(5, 0, strMsg, "");
		} else {
			loadControlUtil.loadLayer(4);
		}
		// Runs on every failure, so a pending header or footer animation is always closed.
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// An empty result sets nextDataList to "0" and shows an empty state whose text depends on
		// isSearch ("no search results" or "no data yet").
		if (parentsAccompanyModel.parentsAccompanyList == null || parentsAccompanyModel.parentsAccompanyList.size() == 0) {
			parentsAccompanyModel.nextDataList = "0";
			if (isSearch) {
				loadControlUtil.loadLayer(5, 0, "无搜索结果", "");
			} else {
				loadControlUtil.loadLayer(5, 0, "暂无数据", "");
			}
		} else {
			refreshAdapter();
		}
		finishRefresh();
	}

	private void refreshAdapter() {

		// Example: 7 items forces nextDataList "0", which removes the footer and sets isComplete;
		// with 10 or more items the model's own value is kept.
		if (parentsAccompanyModel.parentsAccompanyList.size() < 10) {
			parentsAccompanyModel.nextDataList = "0";
		}

		if ("0".equals(parentsAccompanyModel.nextDataList)) { // 没有下一页数据
			contentPullToRefreshView.removeFooterView();
			isComplete = true;
		} else if ("1".equals(parentsAccompanyModel.nextDataList)) { // 有下一页数据
			contentPullToRefreshView.showFooterView();
			isComplete = false;
		}
		// The adapter and click listener are created once; the listener reads the model list at
		// click time, so it sees later updates.
		if (adapter == null) {
			adapter = new AdapterParentSynergy(context, parentsAccompanyModel.parentsAccompanyList);
			contentListView.setAdapter(adapter);
			contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("source", "parentSynergy");
					map.put("backPosition", position);
					map.put("picKey", parentsAccompanyModel.attachKey);
					map.put("id", parentsAccompanyModel.parentsAccompanyList.get(position).getLid());
					map.put("readstatus", parentsAccompanyModel.parentsAccompanyList.get(position).getReadstatus());

					// The request code lets onActivityResult recognise the return from the detail
					// screen opened with the clicked item's position, id and read status.
					xinerWindowManager.setRequestCode(PARENTS_ACCOMPANY_BACK_CODE);
					xinerWindowManager.WindowIntentForWard(getActivity(), ParentsAccompanyDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				}
			});
		} else {
			adapter.updataList(parentsAccompanyModel.parentsAccompanyList);
		}
		loadControlUtil.loadLayer(1);
	}

	/** 搜索就调用此方法 */
	public void search(String searchStr, boolean isSearch) {
		Utils.hideKeyboard(context);

		// Every search restarts from the first page with op "new"; an empty searchStr clears
		// searchContent, but isSearch is still taken as passed.
		op = "new";
		startID = "";
		startTime = "";
		if (!TextUtils.isEmpty(searchStr)) {
			this.searchContent = searchStr;
			this.isSearch = isSearch;
		} else {
			this.searchContent = "";
			this.isSearch = isSearch;
		}
		isClear = Constant.isClear;
		getParentsAccompanyInterfaceData();
	}
	/** 取消搜索点击因关闭搜索或者关键字无变化调用此方法 */
	public void cancelSearch(boolean isSearch, String isRefresh) {

		// Only isRefresh "0" triggers a first-page reload; any other value does nothing.
		if ("0".equals(isRefresh)) {
			Utils.hideKeyboard(context);
			op = "new";
			startID = "";
			startTime = "";
			this.isSearch = isSearch;
			isClear = Constant.isClear;
			getParentsAccompanyInterfaceData();
		}
	}

	private void finishRefresh() {
		// If both flags are set, only the header is closed; if neither is set, nothing is closed.
		if (isDownRefresh) {
			contentPullToRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			contentPullToRefreshView.onFooterRefreshComplete();
		}
	}

	/** 上拉加载更多 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isComplete) { // 非完成状态
			// Example: with 20 items the cursor comes from index 19; this is the only request that
			// sends Constant.unClear, and it needs a non-empty list while isComplete is false.
			op = Constant.OP_OLD;
			isDownRefresh = false;
			isUpRefresh = true;
			startID = parentsAccompanyModel.parentsAccompanyList.get(parentsAccompanyModel.parentsAccompanyList.size() - 1).getLid();
			startTime = parentsAccompanyModel.parentsAccompanyList.get(parentsAccompanyModel.parentsAccompanyList.size() - 1).getWeektime();
			isClear = Constant.unClear;
			getParentsAccompanyInterfaceData();
		}
	}

	/** 下拉刷新 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		op = Constant.OP_NEW;
		isDownRefresh = true;
		isUpRefresh = false;
		startID = "";
		startTime = "";
		isClear = Constant.isClear;
		// Clearing isHaveCache records that the list now comes from the server rather than the
		// cache.
		isHaveCache = false;
		getParentsAccompanyInterfaceData();
	}

	private final int PARENTS_ACCOMPANY_BACK_CODE = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Returning from the detail screen currently takes no action here.
			case PARENTS_ACCOMPANY_BACK_CODE: // 伴读单详情界面返回
				break;

			default:
				break;
		}
	}

	/**
	 * 将指定位置的条目标记为已读，并更新缓存和列表
	 */
	public void upData(Map<String, Object> map) {
		// The value is parsed through String.valueOf, so a missing or non-numeric pathPosition
		// throws NumberFormatException, and an out-of-range position throws from get().
		int position = Integer.parseInt(String.valueOf(map.get("pathPosition")));
		// A fresh row object with only readstatus set is used as the update values, applied to
		// cache rows matching the item's lid.
		ParentsAccompanyDB parentsAccompanyDB = new ParentsAccompanyDB();
		parentsAccompanyModel.parentsAccompanyList.get(position).setReadstatus("1");
		parentsAccompanyDB.setReadstatus("1");
		String lid = parentsAccompanyModel.parentsAccompanyList.get(position).getLid();

		String where = "lid=" + Utils.quote(lid);
		parentsAccompanyModel.cacheUtil.updataCache(parentsAccompanyDB, where);

		// Requires refreshAdapter to have created the adapter beforehand.
		adapter.updataList(parentsAccompanyModel.parentsAccompanyList);
	}

	private void registReceiver() {

		IntentFilter intentFilter = new IntentFilter();
		// 动态广播
		intentFilter.addAction("cn.com.whtxiner.prompt");
		// Registered on the context field, which onDestroy also uses to unregister.
		context.registerReceiver(accompanyRecevier, intentFilter);

	}

	/** 广播接收器, 必须在销毁 Fragment 前注销 在onDestroy 方法中 */
	private BroadcastReceiver accompanyRecevier = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A prompt broadcast with an empty or "0" count returns without reloading.
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				String action = intent.getAction();

				if ("cn.com.whtxiner.prompt".equals(action)) {
					NewMsgUtil newMsgUtil = new NewMsgUtil(context);
					String Message = newMsgUtil.getNewMsg(26, Constant.BID, "1");

					if (TextUtils.isEmpty(Message) || "0".equals(Message)) {
						return;
					}
					// Resets the cursor and every flag, including isComplete and both refresh
					// flags, so the full loading layer shows and paging is allowed again.
					startID = "";
					startTime = "";
					op = Constant.OP_NEW;
					isHaveCache = false;
					isComplete = false;
					isUpRefresh = false;
					isDownRefresh = false;
					isClear = Constant.isClear;
					getParentsAccompanyInterfaceData();
					// The count is cleared only after the reload request has been issued.
					newMsgUtil.ClearMessage(26, Constant.BID, "1");
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with registReceiver, which initView calls.
		context.unregisterReceiver(accompanyRecevier);
	}

}
