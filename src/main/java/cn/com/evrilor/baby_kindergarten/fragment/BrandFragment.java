/*
 * Shows a paged, pull-to-refresh list of kindergartens taken from BrandModel, and sends each tap
 * either to a detail screen or to a voting screen. Loading starts lazily: the first time the
 * fragment becomes visible, a timer posts a message to the handler, which calls initData and then
 * getNearKindergarten. Each request packs the search flag, the search text, op and the
 * startID/startTime cursor into a map for BrandModel. Its success callback reads the cursor from
 * the last row, decides whether more pages exist, and binds or updates the adapter. Header
 * refresh, search and search cancel reset the cursor, while footer refresh asks for more with op
 * "old" until the model reports no next page.
 */
package cn.com.evrilor.baby_kindergarten.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenDetailActivity;
import cn.com.evrilor.baby_kindergarten.activity.VoteActivity;
import cn.com.evrilor.baby_kindergarten.adapter.SignKinderGartenCommonAdapter;
import cn.com.evrilor.baby_kindergarten.model.BrandModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;

import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 品牌列表
 * 
 */

@SuppressLint("ValidFragment")
public class BrandFragment extends Fragment implements ActivityInterface,
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener,
		ServerResponse {

	private View view;
	private Context context;

	private PullToRefreshView pullToRefreshView;

	private ListView brand_list; // 幼儿园列表
	private SignKinderGartenCommonAdapter adapter;
	private LoadControlUtil loadControlUtil;
	private BrandModel brandModel;
	private boolean isUpRefresh = false;// 是否点击上拉刷新
	private boolean isDownRefresh = false;// 是否点击下拉刷新
	/**
	 * Passed to brandModel.setIsClear before each request. It is true for the initial load, header
	 * refresh and searches, and false only for footer paging.
	 */
	private boolean isClear = false;
	private String nextDataList; // 是否还存在下一页 1：存在
	private boolean isComplete = false; // 是否已无更多数据，true时上拉不再加载

	/**
	 * Paging cursor. After each non-empty response these hold key[0] and key[17] of the last row,
	 * and they are sent with the next request. Header refresh, search and search cancel blank
	 * them.
	 */
	private String startID = ""; // 主键ID
	private String startTime = ""; // 时间戳
	/**
	 * Request mode sent as op. It is "new" on header refresh, search and cancel, and "old" on
	 * footer paging. It stays empty until one of those runs.
	 */
	private String op = "";

	private RelativeLayout load_layout;
	private RelativeLayout content_layout;

	XinerWindowManager xinerWindowManager;

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	/**
	 * One static loader shared by the adapter and the scroll listener.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	protected static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Request code set on xinerWindowManager just before VoteActivity is opened.
	 */
	private static final int VOTE_BACK_CODE = 0x00;

	private String search_editText;
	private boolean isSearch = false; // 是否点击搜索

	/**
	 * LOAD_MSG is also handed to LoadControlUtil with this handler, so its retry reloads from the
	 * first page.
	 */
	private final int LOAD_MSG = 0;
	private static final int LAZY_LOADING_MSG = 1;
	/**
	 * Created on the first visible hint and never reset, so the lazy load is scheduled once per
	 * fragment instance.
	 */
	private Timer timer;
	private TimerTask doing;

	/**
	 * Used when the caller already has a Context; the window manager is built right away.
	 */
	public BrandFragment(Context context) {
		this.context = context;
		xinerWindowManager = XinerWindowManager.create(context);
	}

	/**
	 * Empty constructor for recreation by the system; onAttach then fills in context and the
	 * window manager.
	 */
	public BrandFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The null check keeps a context supplied through the constructor instead of replacing it
		// with the activity.
		if (context == null) {
			context = activity;
			xinerWindowManager = XinerWindowManager.create(activity);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_brand, null);

		initView();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {// 切换到当前界面时调用该方法
		// Example: the user swipes to this page, and the timer fires 600 ms later on its own
		// thread. The message then moves initData onto the handler's thread. Switching away and
		// back does not load again, because timer is already set.
		if (isVisibleToUser) {
			if (timer != null) {
				return;
			}
			timer = new Timer();
			doing = new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(LAZY_LOADING_MSG);
				}
			};
			timer.schedule(doing, 600);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void initView() {

		load_layout = (RelativeLayout) view
				.findViewById(R.id.choose_park_loading_layout);
		content_layout = (RelativeLayout) view
				.findViewById(R.id.Choose_park_signupcontent_layoutcontent_layout);

		// LOAD_MSG and the handler are handed over, so the load layer can post that message back,
		// which runs initData.
		loadControlUtil = new LoadControlUtil(context, content_layout,
				load_layout, handler, LOAD_MSG);
		loadControlUtil.loadLayer(0x00);

		pullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.choose_park_pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);// 下拉刷新
		pullToRefreshView.setOnFooterRefreshListener(this);// 上拉刷新
		brand_list = (ListView) view.findViewById(R.id.family_dynamic_list);

		// The fragment registers itself so that OnSuccessResponse and OnFailedResponse receive the
		// model's results.
		brandModel = new BrandModel(context);
		brandModel.addResponseListener(this);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initData() {

		// Only the flags are reset here. op, startID and startTime keep whatever the caller set,
		// so search and searchCancel set them first.
		isClear = true;
		isUpRefresh = false;
		isDownRefresh = false;

		getNearKindergarten();

	}

	private void getNearKindergarten() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isSearch", isSearch);
		map.put("searchStr", search_editText);
		map.put("op", op);
		map.put("startID", startID);
		map.put("startTime", startTime);

		brandModel.setIsClear(isClear);
		brandModel.StartRequest(map);
	}

	private void finishRefresh() {

		// At most one of these flags is true after a pull. On the lazy first load and on searches
		// both are false, and nothing is stopped.
		if (isDownRefresh) {
			pullToRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			pullToRefreshView.onFooterRefreshComplete();
		}
	}

	private void init_nearkindergarten() {

		// Any value other than "1", null included, marks the list complete, so onFooterRefresh
		// stops requesting.
		if ("1".equals(nextDataList)) {
			pullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			pullToRefreshView.removeFooterView();
			isComplete = true;
		}

		// The adapter and click listener are created on the first successful load only. Later
		// loads reuse them and just push the model's list.
		if (adapter == null) {
			adapter = new SignKinderGartenCommonAdapter(context,
					brandModel.getList(), brandModel.getKey(), "brand");
			adapter.setImageLoader(imageLoader, xinerWindowManager);
			brand_list.setAdapter(adapter);

			brand_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Rows are maps keyed by entries of brandModel.getKey(). A status of "1" at
					// key[8] opens the detail screen; any other value opens voting.
					String status = (String) brandModel.getList().get(position)
							.get(brandModel.getKey()[8]);
					if ("1".equals(status)) {

						SharedPreferences userInfoShare = context
								.getSharedPreferences(
										"kinder_data",
										Context.MODE_PRIVATE);
						String nid = (String) brandModel.getList().get(position)
								.get(brandModel.getKey()[0]);
						String telephone = (String) brandModel.getList().get(position)
								.get(brandModel.getKey()[12]);
						String lat = (String) brandModel.getList().get(position)
								.get(brandModel.getKey()[5]);
						String lng = (String) brandModel.getList().get(position)
								.get(brandModel.getKey()[6]);
						String nname = (String) brandModel.getList().get(position)
								.get(brandModel.getKey()[4]);
						String logo = (String) brandModel.getList().get(position)
								.get(brandModel.getKey()[10]);

						String url = (String) brandModel.getList().get(position)
								.get(brandModel.getKey()[13]);

						// The row's key[13] value goes into a static field of Constant before the
						// detail screen opens.
						Constant.YELLOW_PAGE_PUBLIC = url;

						// commit writes synchronously, so the stored row is in place before
						// KinderGartenDetailActivity starts.
						SharedPreferences.Editor editor = userInfoShare.edit();
						editor.putString("nid", nid);
						editor.putString("telephone", telephone);
						editor.putString("lat", lat);
						editor.putString("lng", lng);
						editor.putString("nname", nname);
						editor.putString("logo", logo);
						// 确认写入
						editor.commit();

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("source", "NearFragment");
						xinerWindowManager.WindowIntentForWard(
								(Activity) context,
								KinderGartenDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
								map);
					} else {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("mPosition", position);
						map.put("nid", brandModel.getList().get(position)
								.get(brandModel.getKey()[0]));
						map.put("nname", brandModel.getList().get(position)
								.get(brandModel.getKey()[4]));
						map.put("voteNum", brandModel.getList().get(position)
								.get(brandModel.getKey()[14]));
						// The values at keys 1, 2 and 3 are joined with no separator into one
						// address string.
						map.put("address", (String) brandModel.getList().get(position)
								.get(brandModel.getKey()[1])
								+ brandModel.getList().get(position)
										.get(brandModel.getKey()[2])
								+ brandModel.getList().get(position)
										.get(brandModel.getKey()[3]));

						map.put("isVoted", brandModel.getList().get(position)
								.get(brandModel.getKey()[15]));

						xinerWindowManager.setRequestCode(VOTE_BACK_CODE);
						xinerWindowManager.WindowIntentForWard(
								(Activity) context, VoteActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
								true, map);
					}

				}
			});
		} else {
			adapter.updateList(brandModel.getList());
		}

		// The load layer is switched only after the adapter holds the data.
		loadControlUtil.loadLayer(0x01);
	}

	@Override
	public void onResume() {
		super.onResume();

		applyScrollListener();
	}

	private void applyScrollListener() {
		// A fresh listener is set on every resume, with pauseOnScroll false and pauseOnFling true.
		brand_list.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				pauseOnScroll, pauseOnFling));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/** 保存滚动时暂停图片加载的设置 **/
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of shown URIs is shared by every listener and
		 * survives list rebinds. Each URI fades in only on its first completed load.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	// 加载下一页数据
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// Once the last response reported no next page, pulling the footer sends nothing.
		if (!isComplete) {
			op = "old";
			isClear = false;
			isUpRefresh = true;
			isDownRefresh = false;
			getNearKindergarten();
		}

	}

	// 刷新的时候回到初始状态
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		startID = "";
		startTime = "";
		op = "new";

		// Unlike footer paging, this clears isComplete, so paging can resume after the refreshed
		// first page.
		isComplete = false;

		isUpRefresh = false;
		isDownRefresh = true;
		isClear = true;
		getNearKindergarten();

	}

	public void search(String editText, boolean search) {

		op = "new";
		startID = "";
		startTime = "";
		isClear = true;
		// An empty editText leaves search_editText as it was. The earlier search string then still
		// goes into the request, while isSearch takes the new flag.
		if (!TextUtils.isEmpty(editText)) {
			search_editText = editText;
			isSearch = search;
		} else {
			isSearch = search;
		}
		initData();

	}

	public void searchCancel(boolean search, String refreshFlag) {

		// Only a refreshFlag of "0" reloads. Any other value, null included, leaves the list and
		// flags unchanged.
		if ("0".equals(refreshFlag)) {
			isSearch = search;
			op = "new";
			startID = "";
			startTime = "";
			isClear = true;
			initData();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void getBackData(String voteNumb, int position) {

		// Writes the returned count into key[14] of that row and sets key[15] to "1", then redraws
		// the list from the model.
		brandModel.getList().get(position)
				.put(brandModel.getKey()[14], voteNumb);
		brandModel.getList().get(position).put(brandModel.getKey()[15], "1");

		adapter.updateList(brandModel.getList());

	}

	@Override
	public void OnFailedResponse(int what, String result, String responseCode)
			throws JSONException {
		// "NetworkNotConnect" and every other failure show different load layers. Either way, the
		// pull animation is stopped.
		if ("NetworkNotConnect".equals(result)) {
			loadControlUtil.loadLayer(0x02);
		} else {
			loadControlUtil.loadLayer(0x04);
		}
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String responseCode) throws JSONException {
		// Responses with any other code are ignored entirely, refresh animation included.
		if ("brand".equals(responseCode)) {
			if (brandModel.getList() != null && brandModel.getList().size() > 0) {

				// Example: a page of 20 rows takes the cursor from row index 19, so the next "old"
				// request continues after that row.
				startID = (String) brandModel.getList().get(brandModel.getList().size()-1)
						.get(brandModel.getKey()[0]);
				startTime = (String) brandModel.getList().get(brandModel.getList().size()-1)
						.get(brandModel.getKey()[17]);
				nextDataList = brandModel.getNextDataList();

				init_nearkindergarten();

			} else {

				// An empty result shows one message during a search and another otherwise. The
				// footer state from the previous page is left as it was.
				if (isSearch) {
					loadControlUtil.loadLayer(0x05, 0x00, "无搜索结果", "");
				} else {
					loadControlUtil.loadLayer(0x05, 0x00, "暂无数据", "");
				}
			}
			finishRefresh();
		}
	}

	/**
	 * Bound to the looper of the thread that builds the fragment. Both messages therefore run
	 * initData there, and the timer thread only posts.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message what) {
			switch (what.what) {
			case LAZY_LOADING_MSG:
				initData();
				break;
			case LOAD_MSG:
				initData();
				break;
			}
		}
	};

}
