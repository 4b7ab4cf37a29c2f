/*
 * Shows a family's activity feed in a pull-to-refresh list. It loads from the local cache first
 * and otherwise from the server through FamilyDynamicModel, whose familyDynamicList is the shared
 * list behind the adapter. Every request is built by addMap from the op, startID, startTime and
 * isClear fields, so each entry point sets those fields before calling StartRequest. The model
 * answers through OnSuccessResponse or OnFailedResponse. The isDownRefresh and isUpRefresh flags
 * record which gesture started a request, so finishRefresh can close the matching spinner. Public
 * methods and a broadcast receiver reload the list, patch counts in both the list and the cache,
 * or delete an entry.
 */
package cn.com.evrilor.family.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.FragmentDatapost;
import cn.com.evrilor.R;
import cn.com.evrilor.family.adapter.FamilyDynamicAdapter;
import cn.com.evrilor.family.model.FamilyDynamicModel;
import cn.com.evrilor.family.protocol.FamilyDynamicDB;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/*******
 * 
 * 孩吧动态
 * 
 */
@SuppressLint("ValidFragment")
public class FamilyDynamicFragment extends FragmentDatapost implements ActivityInterface, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse {
	
	/**
	 * Created on the first refreshAdapter call; later calls hand it the current list through
	 * upDataList instead.
	 */
	private FamilyDynamicAdapter adapter;
	/**
	 * Holds the list, the cacheUtil helper and the nextDataList paging flag, which this fragment
	 * reads and writes directly.
	 */
	private FamilyDynamicModel familyDynamicModel;
	private MyProgressDialog myProgressDialog;

	private PullToRefreshView family_dynamic_PullToRefreshView;
	private ListView family_dynamic_list;
	private RelativeLayout loadingLayout;

	/** 控制页面加载界面的工具 */
	private LoadControlUtil loadControlUtil;
	/** 刷新 */
	private final int LOAD_MSG = 4;
	private static final int HAVE_DETAIL_CODE = 9;
	private static final int HAVE_COMMENT_CODE = 8;

	/**
	 * Request parameters that addMap copies into each request; every entry point resets them
	 * before calling addMap, so stale values never carry over.
	 */
	private String op = "";
	private String startID = "";
	private String startTime = "";
	/**
	 * Lid and time of the first item after the descending sort, which has the largest lid; header
	 * refresh and updatafamilyDynamic use them as the cursor for newer items.
	 */
	private String lastID = "";
	private String lastTime = "";

	/**
	 * Set by refreshAdapter when no further page exists; onFooterRefresh does nothing while it is
	 * true.
	 */
	private boolean isComplete = false;
	private Context context;
	private boolean isDownRefresh = false;
	private boolean isUpRefresh = false; // 是否已上拉分页加载
	private String isClear = Constant.unClear; // 是否有新动态
	private View view;
	private boolean isHaveCache = false; // 本地有缓存
	/**
	 * Lets upDetailData start only one programmatic pull-down at a time; both response callbacks
	 * set it back to true.
	 */
	private boolean isReturnData = true; // 已经接收到返回数据的信号
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	private AnimationDrawable adapterAnimationDrawable;
	private BroadcastReceiver receiver;

	/**
	 * Handles LOAD_MSG, the code handed to LoadControlUtil in initView, by starting a first-page
	 * request with empty cursors.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_MSG:
				op = Constant.OP_NEW;
				startID = "";
				startTime = "";
				isClear = Constant.unClear;
				Map<String, Object> param = addMap();
				familyDynamicModel.StartRequest(param);
				break;
			}
		}
	};

	/**
	 * The receiver is built here but registered in initView and unregistered in onDestroy, both on
	 * this same context.
	 */
	public FamilyDynamicFragment(Context context) {
		super();
		this.context = context;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
					if ("cn.com.whtxiner.note_name".equals(intent.getAction())) {
						refreshAdapter();
					} else if ("cn.com.whtxiner.prompt".equals(intent.getAction())) {
						// The prompt broadcast triggers getPrompt only when nothing is listed yet,
						// so a populated list is not replaced.
						if (familyDynamicModel.familyDynamicList == null || familyDynamicModel.familyDynamicList.size() == 0) {
							getPrompt();
						}
					}
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_family_dynamic, null);
		initView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData runs before the saved pause flags are restored; the flags are only read when
		// onResume installs the scroll listener.
		initData();
		if (savedInstanceState != null) {
			boolean pauseOnScrollL = savedInstanceState
					.getBoolean(STATE_PAUSE_ON_SCROLL, false);
			boolean pauseOnFlingL = savedInstanceState.getBoolean(
					STATE_PAUSE_ON_FLING, true);
			pauseOnScroll = pauseOnScrollL;
			pauseOnFling = pauseOnFlingL;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Writes data only while FRAGMENT_VIEWID is "FamilyDynamicList"; upData below writes
		// whenever that id is non-empty.
		dynamicUpdata();
	}

	public void upData() {
		if (!TextUtils.isEmpty(Constant.FRAGMENT_VIEWID)) {
			writeData();
		}
	}

	public void dynamicUpdata() {
		if ("FamilyDynamicList".equals(Constant.FRAGMENT_VIEWID)) {
			writeData();
		}
	}

	@Override
	public void initView() {
		// The model must exist before registReceiver and initData, because both the receiver and
		// initContentData read familyDynamicModel.
		familyDynamicModel = new FamilyDynamicModel(context);
		familyDynamicModel.addResponseListener(this);
		family_dynamic_list = (ListView) view
				.findViewById(R.id.family_dynamic_list);
		family_dynamic_PullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.choose_park_pullToRefreshView);
		loadingLayout = (RelativeLayout) view
				.findViewById(R.id.choose_park_loading_layout);

		loadControlUtil = new LoadControlUtil(context,
				family_dynamic_PullToRefreshView, loadingLayout, handler, LOAD_MSG);
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(getActivity(), true);
		}
		family_dynamic_PullToRefreshView.setOnHeaderRefreshListener(this);
		family_dynamic_PullToRefreshView.setOnFooterRefreshListener(this);
		registReceiver();

	}

	@Override
	public void initData() {
		initContentData();

	}

	/**
	 * Copies the current request fields into a new map. It calls loadLayer(0) only when neither
	 * pull gesture is in progress, so a gesture-driven request leaves the current layer as it is.
	 */
	private Map<String, Object> addMap() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("isClear", isClear);
		if (!isDownRefresh && !isUpRefresh) {
			loadControlUtil.loadLayer(0);
		}
		return param;
	}

	/**
	 * Uses the cache when it has rows; otherwise it resets every paging field and fetches the
	 * first page from the server.
	 */
	private void initContentData() {
		getCache();
		if (isHaveCache) {
			loadControlUtil.loadLayer(1);
			refreshAdapter();
		} else {
			loadControlUtil.loadLayer(0);
			isUpRefresh = false;
			isDownRefresh = false;
			op = Constant.OP_NEW;
			startID = "";
			startTime = "";
			isClear = Constant.unClear;
			Map<String, Object> param = addMap();
			familyDynamicModel.StartRequest(param);
		}

	}

	// 获得本地缓存
	private void getCache() {
		if (familyDynamicModel.familyDynamicList != null) {
			familyDynamicModel.familyDynamicList.clear();
		}
		FamilyDynamicDB familyDynamicDB = new FamilyDynamicDB();
		// Cache rows are keyed by FAMILYID concatenated with UID, so each family and user pair
		// reads only its own rows.
		String where = "code=" + Utils.quote(String.valueOf(Constant.FAMILYID) + Constant.UID);
		String orderBy = " lid desc"; 
		familyDynamicModel.familyDynamicList = (List<FamilyDynamicDB>) familyDynamicModel.cacheUtil
				.getForWhereOrder(FamilyDynamicDB.class, familyDynamicDB, where,
						orderBy);
		if (familyDynamicModel.familyDynamicList != null
				&& familyDynamicModel.familyDynamicList.size() > 1) {
			familyDynamicModel.familyDynamicList = listSort(
					familyDynamicModel.familyDynamicList,
					Constant.LIST_SORT_DESC);
		}
		if (familyDynamicModel.familyDynamicList != null
				&& familyDynamicModel.familyDynamicList.size() > 0) {
			if (familyDynamicModel.familyDynamicList.size() > 1) {
				familyDynamicModel.familyDynamicList = listSort(
						familyDynamicModel.familyDynamicList,
						Constant.LIST_SORT_DESC);
			}
			// After the descending sort, the last item has the smallest lid and becomes the cursor
			// for older pages; the first item has the largest lid.
			startID = familyDynamicModel.familyDynamicList.get(
					familyDynamicModel.familyDynamicList.size() - 1).getLid();
			startTime = familyDynamicModel.familyDynamicList.get(
					familyDynamicModel.familyDynamicList.size() - 1).getTime();

			lastID = familyDynamicModel.familyDynamicList.get(0).getLid();
			lastTime = familyDynamicModel.familyDynamicList.get(0).getTime();
			isHaveCache = true;
			// Fewer than 10 cached rows means there are no more pages. For example, 7 rows set
			// nextDataList to "0", and refreshAdapter then hides the footer.
			if (familyDynamicModel.familyDynamicList.size() < 10) {
				familyDynamicModel.nextDataList = "0";
			} else {
				familyDynamicModel.nextDataList = "1";
			}

		} else {
			isHaveCache = false;
			familyDynamicModel.familyDynamicList = new ArrayList<FamilyDynamicDB>();
		}
	}

	/**
	 * Sorts the list in place by lid parsed as an int and returns the same list. DESC, and any
	 * unrecognised order, put larger lids first; ASCE puts smaller lids first. Empty lids count as
	 * 0, so lids "5", "", "12" sorted DESC become 12, 5, then the empty one. A lid that fails to
	 * parse prints a trace and makes that comparison return 0.
	 */
	public static List<FamilyDynamicDB> listSort(List<FamilyDynamicDB> list,
			final String order) {
		Collections.sort(list, new Comparator<FamilyDynamicDB>() {
			public int compare(FamilyDynamicDB d1, FamilyDynamicDB d2) {
				int compare = 1;
				try {
					String listTime1 = d1.getLid();
					String listTime2 = d2.getLid();
					if (TextUtils.isEmpty(listTime1)) {
						listTime1 = "0";
					}
					if (TextUtils.isEmpty(listTime2)) {
						listTime2 = "0";
					}
					int topTime1 = Integer.parseInt(listTime1);
					int topTime2 = Integer.parseInt(listTime2);
					if (Constant.LIST_SORT_DESC.equals(order)) {
						compare = (topTime1 < topTime2) ? 1
								: (topTime1 == topTime2) ? 0 : -1;
					} else if (Constant.LIST_SORT_ASCE.equals(order)) {
						compare = (topTime1 > topTime2) ? 1
								: (topTime1 == topTime2) ? 0 : -1;
					} else {
						compare = (topTime1 < topTime2) ? 1
								: (topTime1 == topTime2) ? 0 : -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					compare = 0;
				}
				return compare;
			}
		});
		return list;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// The "NetworkNotConnect" message selects layer 2 and any other failure selects layer 4.
		// In both cases the pull spinner is closed and isReturnData is reopened.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();
		isReturnData = true;
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Paging cursors are recomputed from the list as it stands after the response, before the
		// adapter is refreshed.
		if (familyDynamicModel.familyDynamicList != null
				&& familyDynamicModel.familyDynamicList.size() > 0) {
			startID = familyDynamicModel.familyDynamicList
					.get(familyDynamicModel.familyDynamicList.size() - 1)
					.getLid();
			startTime = familyDynamicModel.familyDynamicList
					.get(familyDynamicModel.familyDynamicList.size() - 1)
					.getTime();
			lastID = familyDynamicModel.familyDynamicList.get(0).getLid();
			lastTime = familyDynamicModel.familyDynamicList.get(0).getTime();
			refreshAdapter();
		} else {
			// An empty result marks that no pages remain and shows layer 5 with the two fixed
			// message strings.
			familyDynamicModel.nextDataList = "0";
			loadControlUtil.loadLayer(5, 1, "\u5927\u5bb6\u8fd8\u6ca1\u6709\u5206\u4eab\u52a8\u6001", 
					"\u6765\u505a\u7b2c\u4e00\u4e2a\u5403\u8783\u87f9\u7684\u4eba\u5427");
		}
		isReturnData = true;
		finishRefresh();
	}

	/**
	 * A list of fewer than 10 items forces nextDataList to "0"; otherwise the model's value
	 * decides. With "1" the footer is shown and isComplete is cleared so footer paging is allowed;
	 * any other value removes the footer. For example, 25 items with "1" keep the footer, while 8
	 * items hide it whatever the server sent.
	 */
	private void refreshAdapter() {
		if (familyDynamicModel.familyDynamicList.size() < 10) {
			familyDynamicModel.nextDataList = "0";
		}
		if ("1".equals(familyDynamicModel.nextDataList)) {
			family_dynamic_PullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			family_dynamic_PullToRefreshView.removeFooterView();
			isComplete = true;
		}
		if (adapter == null) {
			adapter = new FamilyDynamicAdapter(context,
					familyDynamicModel.familyDynamicList,
					adapterAnimationDrawable, imageLoader);
			family_dynamic_list.setAdapter(adapter);
		} else {
			adapter.upDataList(familyDynamicModel.familyDynamicList);
		}
		loadControlUtil.loadLayer(1);

		 
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiver);
	}

	/********
	 * 
	 * 我要更新（存在新动态）重新加载动态列表
	 * 
	 */
	public void updatafamilyDynamic() {
		// Requests items newer than the first listed item, with isClear set. Both pull flags are
		// cleared, so addMap shows loading layer 0.
		isClear = Constant.isClear;
		isUpRefresh = false;
		isDownRefresh = false;
		isHaveCache = false;
		op = Constant.OP_NEW;
		startID = lastID;
		startTime = lastTime;
		isClear = Constant.isClear;
		Map<String, Object> param = addMap();
		familyDynamicModel.StartRequest(param);
	}

	/** 重新加载动态列表 */
	public void refreshfamilyDynamic() {
		// Reloads the first page from the server with empty cursors and the unClear flag,
		// bypassing the cache.
		isUpRefresh = false;
		isDownRefresh = false;
		op = Constant.OP_NEW;
		startID = "";
		startTime = "";
		isClear = Constant.unClear;
		Map<String, Object> param = addMap();
		familyDynamicModel.StartRequest(param);

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (Utils.IsHaveInternet(context)) {
			if (!isComplete) {
				op = Constant.OP_OLD;
				isDownRefresh = false;
				isUpRefresh = true;
				startID = familyDynamicModel.familyDynamicList
						.get(familyDynamicModel.familyDynamicList.size() - 1)
						.getLid();
				startTime = familyDynamicModel.familyDynamicList
						.get(familyDynamicModel.familyDynamicList.size() - 1)
						.getTime();
				isClear = Constant.unClear;
				Map<String, Object> param = addMap();
				familyDynamicModel.StartRequest(param);
			}
		} else {
			family_dynamic_PullToRefreshView.onFooterRefreshComplete();
			Utils.showToast(context, R.string.no_net_connection);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// For both known request codes, a null result returns early without reaching
		// super.onActivityResult.
		case (HAVE_COMMENT_CODE):
			if (data == null) {
				return;
			}
			break;
		case HAVE_DETAIL_CODE:
			if (data == null) {
				return;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Expects "num" and "position" entries; position must be a valid index into familyDynamicList.
	 * It sets the comment count on that item and on its cache row matched by lid. The new
	 * FamilyDynamicDB carries only the comments value for the update.
	 */
	public void upData(Map<String, Object> intentMap) {
		FamilyDynamicDB familyDynamicDB = new FamilyDynamicDB();
		String num = String.valueOf(intentMap.get("num"));
		int position = Integer.parseInt(String.valueOf(intentMap
				.get("position")));
		familyDynamicModel.familyDynamicList.get(position).setComments(num);
		familyDynamicDB.setComments(num);
		String lid = familyDynamicModel.familyDynamicList.get(position).getLid();
		String where = "lid=" + Utils.quote(lid);
		familyDynamicModel.cacheUtil.updataCache(familyDynamicDB, where);

		adapter.upDataList(familyDynamicModel.familyDynamicList);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (Utils.IsHaveInternet(context)) {
			op = Constant.OP_NEW;
			isDownRefresh = true;
			isUpRefresh = false;
			startID = lastID;
			startTime = lastTime;
			isClear = Constant.isClear;
			Map<String, Object> param = addMap();
			familyDynamicModel.StartRequest(param);
		} else {
			family_dynamic_PullToRefreshView.onHeaderRefreshComplete();
			Utils.showToast(context, R.string.no_net_connection);
		}
	}

	/**
	 * The gesture flags are not reset here; they keep their values until the next entry point sets
	 * them.
	 */
	private void finishRefresh() {
		if (isDownRefresh) {
			family_dynamic_PullToRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			family_dynamic_PullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * Starts a programmatic pull-down through setDown only when the previous request has answered.
	 * isReturnData is cleared here and set again in both response callbacks.
	 */
	public void upDetailData() {
		if (Utils.IsHaveInternet(context)) {
			if (isReturnData) {
				isReturnData = false;
				family_dynamic_PullToRefreshView.setDown();
			}
		} else {
			family_dynamic_PullToRefreshView.onHeaderRefreshComplete();
			Utils.showToast(context, R.string.no_net_connection);
		}

	}

	/**
	 * The delete and deleteId variables both hold the "id" entry, so the branch depends only on
	 * whether "id" is empty. Without an id, pNum, cNum and isPraise are copied to the item at
	 * "position" and to its cache row; a missing entry becomes the string "null" through
	 * String.valueOf. With an id, the cache row with that lid is deleted and the list is rebuilt.
	 */
	public void upDetailData(Map<String, Object> intenMap) {
		String s = (String) intenMap.get("delete");
		String delete = (String) intenMap.get("id");
		String deleteId = delete;
		if (TextUtils.isEmpty(delete) || TextUtils.isEmpty(deleteId)) {
			FamilyDynamicDB familyDynamicDB = new FamilyDynamicDB();
			String pnum = String.valueOf(intenMap.get("pNum"));
			String cnum = String.valueOf(intenMap.get("cNum"));
			String isPraised = String.valueOf(intenMap.get("isPraise"));
			int mPosition = Integer.parseInt(String.valueOf(intenMap
					.get("position")));
			familyDynamicModel.familyDynamicList.get(mPosition).setPraise(pnum);
			familyDynamicModel.familyDynamicList.get(mPosition).setComments(
					cnum);
			familyDynamicModel.familyDynamicList.get(mPosition).setIspraise(
					isPraised);

			familyDynamicDB.setComments(cnum);
			familyDynamicDB.setPraise(pnum);
			familyDynamicDB.setIspraise(isPraised);
			String id = familyDynamicModel.familyDynamicList.get(mPosition).getLid();
			String whereStr = "lid=" + Utils.quote(id);
			familyDynamicModel.cacheUtil.updataCache(familyDynamicDB, whereStr);
			adapter.upDataList(familyDynamicModel.familyDynamicList);
		} else {
			String where = "lid=" + Utils.quote(deleteId);
			CacheUtil cacheUtil = new CacheUtil(0, 1, context);
			cacheUtil.dalateCacheForWhere(FamilyDynamicDB.class, where);
			// Reloads from the cache, which falls back to a server request when the cache is now
			// empty.
			initContentData();
		}

	}

	@Override
	public void onResume() {
		// A new listener is installed on each resume so that flags restored in onActivityCreated
		// are applied.
		applyScrollListener();
		super.onResume();
	}

	private void applyScrollListener() {
		if (family_dynamic_list != null) {
			family_dynamic_list.setOnScrollListener(new PauseOnScrollListener(
					imageLoader, pauseOnScroll, pauseOnFling));
		}
	}

	/**
	 * Acts only while Utils reports playback; it stops the animation if one is set and redraws the
	 * list so item state updates.
	 */
	public void stopVoicPlay() {
		if (Utils.isPlaying()) {
			if (adapterAnimationDrawable != null) {
				adapterAnimationDrawable.stop();
			}
			Utils.stop();
			adapter.notifyDataSetChanged();
		}

	}

	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.whtxiner.note_name");
		filter.addAction("cn.com.whtxiner.prompt");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Reloads the first page only when the new-message count is non-empty and not "0", then clears
	 * that count so the same prompt does not trigger a second reload. isDownRefresh is set so the
	 * header spinner is closed on the response.
	 */
	protected void getPrompt() {
		NewMsgUtil newMsgUtil = new NewMsgUtil(context);
		String num = newMsgUtil.getNewMsg(
				9,
				Constant.FAMILYID, "2");
		if (!TextUtils.isEmpty(num) && !"0".equals(num)) {
			op = Constant.OP_NEW;
			isDownRefresh = true;
			isUpRefresh = false;
			startID = "";
			startTime = "";
			isClear = Constant.unClear;
			Map<String, Object> param = addMap();
			familyDynamicModel.StartRequest(param);
			newMsgUtil.ClearMessage(9, Constant.FAMILYID, "2");
		}
	}
}
