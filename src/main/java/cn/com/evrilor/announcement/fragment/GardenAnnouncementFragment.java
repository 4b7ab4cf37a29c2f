/*
 * Lists garden announcements: it sends paging and search parameters to
 * GardenAnnouncementFragmentModel, and the model calls back OnSuccessResponse or OnFailedResponse.
 * Those callbacks fill the ListView and switch the loading layers. A pull on the header, a
 * broadcast, a search or a cancelled search resets the cursor and reloads from the start. A pull
 * on the footer continues from the cursor the model recorded. Read state goes to the adapter and
 * to the cache through CacheUtil. The context field must be set by the constructor or by
 * onCreateView before initView runs, because initView builds every helper from it.
 */
package cn.com.evrilor.announcement.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.announcement.activity.AnnouncementDetailsActivity;
import cn.com.evrilor.announcement.adapter.GardenAnnouncementAdapter;
import cn.com.evrilor.announcement.model.GardenAnnouncementFragmentModel;
import cn.com.evrilor.data_base.GardenAnnouncementListDB;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The fragment takes its Context through the constructor, or from its activity when restored. This
 * annotation silences the lint check for the constructor that takes a Context.
 */
@SuppressLint("ValidFragment")
public class GardenAnnouncementFragment extends Fragment implements
		ActivityInterface, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ServerResponse {
	private View view;
	private GardenAnnouncementFragmentModel gardenAnnouncementFragmentModel;
	private RelativeLayout content_layout;
	private RelativeLayout loading_layout;
	private PullToRefreshView pulltorefreshview;
	private ListView listView;
	/**
	 * Static, so showLoadView reaches whichever instance ran initView last; showLoadView needs
	 * initView to have run first.
	 */
	private static LoadControlUtil loadControlUtil;
	private LayoutInflater mInflater;
	private XinerWindowManager xinerWindowManager;
	private XinerHttp xinerHttp;

	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	private static DisplayImageOptions options;
	private static DisplayImageOptions optionsRandom;
	/**
	 * Shared by every instance, so the fade-in history outlives a single fragment.
	 */
	protected static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	/**
	 * Given to PauseOnScrollListener in onResume: image loads keep running during a normal scroll
	 * and pause only during a fling.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	/**
	 * Opposite states like isMore and isDownRefresh tell finishRefresh which pull indicator to
	 * close.
	 */
	private String gardenCacheIdLast = "";
	private String gardenCacheTimeLast = "";
	private List<GardenAnnouncementListDB> announcementList = new ArrayList<GardenAnnouncementListDB>();
	private GardenAnnouncementAdapter announcementAdapter;
	private String gardenNextDataList;
	/**
	 * Set by a footer load and cleared by getNewData, so at most one of isMore and isDownRefresh
	 * is true after a user pull.
	 */
	private boolean isMore = false;
	/**
	 * True once the server reports no next page, or fewer than 10 rows are shown; onFooterRefresh
	 * then does nothing.
	 */
	private boolean isComplete;
	private boolean isDownRefresh = false;
	private String isClear = Constant.unClear;
	/**
	 * The paging cursor; empty strings together with OP_NEW ask for the first page.
	 */
	private String startID = "";
	private String startTime = "";
	private String op = "";
	private boolean isSearch = false;
	private String search_editText;
	private static final int BACK_ANNOUNCENT_SETAIL_CODE = 0;// 返回公告界面，公告详情的标识码

	private final int LOAD_MSG = 0;
	/**
	 * LoadControlUtil gets this handler and LOAD_MSG, so a LOAD_MSG message it sends repeats the
	 * request with the current parameters.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOAD_MSG:
				getAnnouncementData();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Any intent with a non-empty action reloads from the first page; the filter in
	 * registeReceiver decides which actions arrive.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				getNewData();
			}
		}
	};
	private Context context;
	private CacheUtil cacheUtil;
	/**
	 * Lid of the notice last opened from the list; findRow uses it to find that row again after a
	 * reload.
	 */
	private String detailLid;

	/**
	 * Needed when the system recreates the fragment; context is then taken from getActivity in
	 * onCreateView.
	 */
	public GardenAnnouncementFragment() {
		super();
	}

	public GardenAnnouncementFragment(Context context) {
		super();
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Covers the no-argument constructor, which leaves context null.
		if (context == null) {
			context = getActivity();
		}
		view = inflater.inflate(R.layout.fragment_garden_announcement, null);
		gardenAnnouncementFragmentModel = new GardenAnnouncementFragmentModel(
				context);
		// Without this registration the model's results never reach OnSuccessResponse or
		// OnFailedResponse.
		gardenAnnouncementFragmentModel.addResponseListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		applyScrollListener();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView runs on every view creation, but data is fetched only when the list is empty. A
		// retained list is shown as it is, without a request.
		initView();
		if (announcementList != null && announcementList.size() > 0) {
		} else {
			initData();
		}
	}

	private void applyScrollListener() {
		if (listView != null) {
			listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
					pauseOnScroll, pauseOnFling));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registeReceiver in initView; both use the same context.
		context.unregisterReceiver(receiver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	@Override
	public void initView() {
		cacheUtil = new CacheUtil(0, 1, context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		xinerHttp = new XinerHttp(context);
		xinerWindowManager = XinerWindowManager.create(context);
		content_layout = (RelativeLayout) view
				.findViewById(R.id.garden_announcement_content_layout);
		loading_layout = (RelativeLayout) view
				.findViewById(R.id.garden_announcement_loading_layout);
		// Takes the content and loading layouts, the handler and LOAD_MSG, so it can swap the
		// layers and start a reload.
		loadControlUtil = new LoadControlUtil(context, content_layout,
				loading_layout, handler, LOAD_MSG);
		pulltorefreshview = (PullToRefreshView) view
				.findViewById(R.id.garden_announcement__pulltorefreshview);
		pulltorefreshview.setOnHeaderRefreshListener(this);
		pulltorefreshview.setOnFooterRefreshListener(this);
		listView = (ListView) view
				.findViewById(R.id.garden_announcement_ListView);

		// The two option sets differ only in their placeholder drawable; the adapter gets both and
		// chooses between them.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram1)
				.showImageForEmptyUri(R.drawable.list_default_diagram1)
				.showImageOnFail(R.drawable.list_default_diagram1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		optionsRandom = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram2)
				.showImageForEmptyUri(R.drawable.list_default_diagram2)
				.showImageOnFail(R.drawable.list_default_diagram2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		registeReceiver();

	}

	@Override
	public void initData() {
		// Builds the same parameters as getAnnouncementData, but hands them to the model's
		// LoadData instead of StartRequest.
		Map<String, Object> map = new HashMap<String, Object>();
		String isSearchStr;
		if (isSearch) {
			isSearchStr = "true";
		} else {
			isSearchStr = "false";
		}
		map.put("isSearch", isSearchStr);
		map.put("search_editText", search_editText);
		map.put("op", op);
		map.put("isClear", isClear);
		map.put("startID", startID);
		map.put("startTime", startTime);
		// 公告的全部缓存数据
		map.put("isClear", isClear);
		gardenAnnouncementFragmentModel.LoadData(map);
	}

	private void getAnnouncementData() {

		Map<String, Object> map = new HashMap<String, Object>();
		String isSearchStr;
		if (isSearch) {
			isSearchStr = "true";
		} else {
			isSearchStr = "false";
		}
		map.put("isSearch", isSearchStr);
		map.put("search_editText", search_editText);
		map.put("op", op);
		map.put("isClear", isClear);
		map.put("startID", startID);
		map.put("startTime", startTime);
		gardenAnnouncementFragmentModel.StartRequest(map);

	}

	/**
	 * Layer 1 is the one used when the list has content; layer 0 otherwise.
	 */
	public static void showLoadView(boolean isShow) {
		if (isShow) {
			loadControlUtil.loadLayer(1);
		} else {
			loadControlUtil.loadLayer(0);
		}
	}

	/**
	 * 初始化listview
	 */
	private void initAnnouncementListView() {
		// 判断是否有下一条数据
		if (announcementList.size() < 10) {
			// A short page means no older data. Example: 7 rows set "0", the footer is removed and
			// isComplete becomes true, even if the server said "1".
			gardenNextDataList = "0";
		}
		// Values other than "0" and "1" leave the footer and isComplete as they were.
		if ("0".equals(gardenNextDataList)) {
			pulltorefreshview.removeFooterView();
			isComplete = true;
		} else if ("1".equals(gardenNextDataList)) {
			pulltorefreshview.showFooterView();
			isComplete = false;
		}
		// The adapter and click listener are created once; later results only replace the
		// adapter's list.
		if (announcementAdapter == null) {
			announcementAdapter = new GardenAnnouncementAdapter(context,
					announcementList, imageLoader, options,
					animateFirstListener, optionsRandom);
			listView.setAdapter(announcementAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
										int position, long id) {
					// Opens the detail screen only when the click is not a fast repeat and a
					// network is present.
					if (!Utils.isFastDoubleClick()) {
						if (Utils.IsHaveInternet(context)) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("source", "garden");
							// The position is sent as a string; onActivityResult parses it back
							// from the "position" extra.
							map.put("position", position + "");
							map.put("id",
									announcementList.get(position).getLid());
							map.put("status", announcementList.get(position)
									.getReadstatus());
							// Remembered so upData can find this notice again if the list changes
							// while the detail screen is open.
							detailLid = announcementList.get(position).getLid();
							xinerWindowManager
									.setRequestCode(BACK_ANNOUNCENT_SETAIL_CODE);

							xinerWindowManager.WindowIntentForWard(
									(Activity) context,
									AnnouncementDetailsActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
									true, map);
						} else {
							Utils.showToast(context, R.string.no_net_connection);

						}
					}

				}
			});

		} else {
			announcementAdapter.updateList(announcementList);
		}
		loadControlUtil.loadLayer(1);
	}

	private void finishRefresh() {
		// The header takes priority. The first load sets neither flag, so no indicator is closed.
		if (isDownRefresh) {
			pulltorefreshview.onHeaderRefreshComplete();
		} else if (isMore) {
			pulltorefreshview.onFooterRefreshComplete();
		}
	}

	// 上拉加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 从模型记下的最后一条继续加载，追加到列表而不清空
		if (!isComplete) {
			// The cursor comes from the model's last result, so this page follows the rows already
			// shown.
			startID = gardenAnnouncementFragmentModel.startID;
			startTime = gardenAnnouncementFragmentModel.startTime;
			isClear = Constant.unClear;
			op = Constant.OP_OLD;
			isMore = true;
			isDownRefresh = false;
			getAnnouncementData();
		}
	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (!Utils.IsHaveInternet(context)) {
			Utils.showToast(context, R.string.no_net_connection);
			// Without network the request is skipped, and the header indicator is closed here,
			// since no callback will close it.
			loadControlUtil.loadLayer(2);
			pulltorefreshview.onHeaderRefreshComplete();
		} else {
			getNewData();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case BACK_ANNOUNCENT_SETAIL_CODE:
				// With no data the method returns before calling super; other request codes go
				// straight to super.
				if (data != null) {
					// 更新已读状态
					GardenAnnouncementListDB gardenAnnouncementListDB = new GardenAnnouncementListDB();
					int position = Integer.parseInt(data
							.getStringExtra("position"));
					// Marks the row read in memory and in the cache row whose lid matches, then
					// refreshes the adapter.
					announcementList.get(position).setReadstatus("1");
					gardenAnnouncementListDB.setReadstatus("1");
					String lid = announcementList.get(position).getLid();
					String s = "lid=" + Utils.quote(lid);
					cacheUtil.updataCache(gardenAnnouncementListDB, s);
					announcementAdapter.updateList(announcementList);
					break;
				} else {
					return;
				}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keeps the given position when it is in range and its lid matches detailLid, or when
	 * detailLid is null. Otherwise it searches by detailLid. Example: opened at 3, but after a
	 * reload the notice sits at 5, so 5 is returned. Returns -1 when nothing matches.
	 */
	private int findRow(int position) {
		if (position >= 0 && position < announcementList.size()
				&& (detailLid == null || detailLid.equals(announcementList.get(position).getLid()))) {
			return position;
		}
		for (int i = 0; detailLid != null && i < announcementList.size(); i++) {
			if (detailLid.equals(announcementList.get(i).getLid())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Resets the cursor and asks for a cleared first page. Empty search text keeps the previous
	 * search_editText, but isSearch still takes the new value.
	 */
	public void search(String search_editText, boolean isSearch) {
		op = Constant.OP_NEW;
		startID = "";
		startTime = "";
		isClear = Constant.isClear;
		if (!TextUtils.isEmpty(search_editText)) {
			this.search_editText = search_editText;
			this.isSearch = isSearch;
		} else {
			this.isSearch = isSearch;
		}
		// The list is emptied before the request, so stale rows are gone when results arrive.
		announcementList.clear();
		getAnnouncementData();
	}

	public void searchCancel(boolean isSearch, String isRefresh) {
		// Only "0" reloads; any other value leaves the current results and parameters as they are.
		if ("0".equals(isRefresh)) {
			this.isSearch = isSearch;
			op = Constant.OP_NEW;
			startID = "";
			startTime = "";
			isClear = Constant.isClear;
			announcementList.clear();
			getAnnouncementData();
		}
	}

	public void upData(int position) {
		// The list may have been reloaded while the notice was open, so the row is found again
		// by the opened notice's lid.
		position = findRow(position);
		if (position < 0) {
			return;
		}
		GardenAnnouncementListDB gardenAnnouncementListDB = new GardenAnnouncementListDB();
		announcementList.get(position).setReadstatus("1");
		gardenAnnouncementListDB.setReadstatus("1");
		String lid = announcementList.get(position).getLid();
		String s = "lid=" + Utils.quote(lid);
		// The cache row is selected by a quoted lid condition, the same form onActivityResult
		// uses.
		cacheUtil.updataCache(gardenAnnouncementListDB, s);
		announcementAdapter.updateList(announcementList);
	}

	private void registeReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Only this action reaches the receiver, which then reloads via getNewData.
		intentFilter.addAction("cn.com.whtxiner.prompt");
		context.registerReceiver(receiver, intentFilter);
	}

	private void getNewData() {
		startID = "";
		startTime = "";
		op = Constant.OP_NEW;
		isClear = Constant.isClear;
		isMore = false;
		// Ensures finishRefresh closes the header indicator when the response arrives.
		isDownRefresh = true;
		getAnnouncementData();
	}

	// 加入动画效果
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Synchronized because image loader callbacks may come from other threads. The list only
		 * grows, so each URI fades in once per process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: a URI loaded the first time fades in over 500 ms; later loads of the
				// same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// 判断是否有数据和网络
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {

		// From here announcementList refers to the model's own list object, so later clear calls
		// act on that object.
		announcementList = gardenAnnouncementFragmentModel.list;
		gardenNextDataList = gardenAnnouncementFragmentModel.getNextDataList();
		if (announcementList != null && announcementList.size() > 0) {
			initAnnouncementListView();
			loadControlUtil.loadLayer(1);
		} else {
			// An empty result shows a message layer: a no-results text while searching, otherwise
			// a no-data text with the next-page flag forced to "0".
			if (isSearch) {
				loadControlUtil.loadLayer(5,
						0, "无搜索结果", "");
			} else {
				gardenNextDataList = "0";
				loadControlUtil.loadLayer(5,
						0, "暂无数据", "");
			}
		}
		finishRefresh();

	}
}
