/*
 * Shows a paged, pull-to-refresh list of stories for one type and age group, and opens a detail
 * screen when an item is tapped. onCreateView inflates the layout, then onActivityCreated builds
 * the views and sends the first request. The pull gestures and the public upNewDataStory and
 * updataStory reset or advance a paging cursor kept in fields and send it through the
 * StoryFragmentModel. The model answers through OnSuccessResponse or OnFailedResponse. These bind
 * the list to the adapter or switch LoadControlUtil to an empty or error layer, then end whichever
 * pull animation the flags mark as running.
 */
package cn.com.evrilor.happy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.happy.activity.ReadDetailActivity;
import cn.com.evrilor.happy.adapter.MusicStoryGameAdapter;
import cn.com.evrilor.happy.model.StoryFragmentModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Context and type come through the constructor, which the ValidFragment lint check flags, and
 * this annotation silences that check. When the system recreates it, context comes from the
 * attached activity and type from the saved state.
 */
@SuppressLint("ValidFragment")
public class StoryFragment extends Fragment implements ActivityInterface,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse {
	/**
	 * Sent only by addParamsMap: Constant.isClear when a request restarts the list,
	 * Constant.unClear when it asks for the next page; the first request from getStoryListData
	 * carries no such entry.
	 */
	private String isClear;
	private View view;
	private ListView storyListVew;
	private RelativeLayout content_layout, storyLoadingLayout;
	private PullToRefreshView music_story_game_pulltorefreshview;
	private LoadControlUtil loadControlUtil;
	private MyProgressDialog myProgressDialog = null;
	private Context context;
	private String type;
	private String ageGroup;
	/**
	 * Paging cursor: empty for a load from the top, otherwise the id and time of the last loaded
	 * item, set in onFooterRefresh.
	 */
	private String startID = "";
	private String startTime = "";
	/**
	 * "new" loads from the top; "old" asks for the page after the cursor.
	 */
	private String op = Constant.OP_NEW;
	private XinerWindowManager xinerWindowManager;
	private StoryFragmentModel storyFragmentModel;
	/**
	 * isComplete is set once a response reports no further page and makes onFooterRefresh return
	 * at once; isDownRefresh and isMore tell finishRefresh which pull animation to end, and every
	 * request path leaves at most one of them true.
	 */
	private boolean isComplete = false, isDownRefresh = false, isMore = false;

	/**
	 * One loader shared by every instance, handed both to the adapter and to the scroll listener.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	private MusicStoryGameAdapter storyAdapter;
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	/**
	 * With these values PauseOnScrollListener keeps loading images during a slow scroll and pauses
	 * loading only while the list flings.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	// 是否高级搜索
	private String isSearch = "0";
	// 判断是否是高级搜索更多
	private String isSearchMore = "0";
	/**
	 * LOAD_MSG is also handed to LoadControlUtil in initView.
	 */
	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;
	private final int ACTIVITY_JSON_FAILED_MSG = 3;
	private final int LOAD_MSG = 4;
	/**
	 * Created with no Looper argument, so messages run on the thread that built the fragment. The
	 * dialog is made lazily on the first SHOW_DIALOG_MSG and reused; FINISH_DIALOG_MSG only
	 * dismisses a showing dialog, so extra finish messages do nothing. The dialog and toast cases
	 * cast context to Activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				if (null == myProgressDialog) {
					myProgressDialog = new MyProgressDialog(
							(Activity) context, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (null != myProgressDialog && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case LOAD_MSG:
				getStoryListData();
				break;
			case ACTIVITY_JSON_FAILED_MSG:
				// msg.obj must be a String for this cast.
				Utils.showToast((Activity) context, (String) msg.obj);
			}
		}
	};

	public StoryFragment() {
	}

	public StoryFragment(Context context, String type) {
		this.context = context;
		this.type = type;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A context passed to the constructor is kept; the activity is used only when none was
		// given.
		if (context == null) {
			context = activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// type is still null only after the no-arg constructor, so a fragment that got type from
		// its constructor keeps it and ignores the saved ageGroup too.
		if (savedInstanceState != null && type == null) {
			type = savedInstanceState.getString("type");
			ageGroup = savedInstanceState.getString("ageGroup");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_music_story_game, null);
		xinerWindowManager = XinerWindowManager.create(context);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// storyListVew is set by initView in onActivityCreated, which runs before onResume; each
		// resume installs a fresh listener.
		applyScrollListener();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first because initData uses the loadControlUtil it creates.
		initView();
		initData();
	}

	public void initView() {
		storyListVew = (ListView) view
				.findViewById(R.id.music_story_game_list_view);
		storyLoadingLayout = (RelativeLayout) view
				.findViewById(R.id.music_story_game_loading_layout);
		content_layout = (RelativeLayout) view
				.findViewById(R.id.music_story_game_content_layout);
		music_story_game_pulltorefreshview = (PullToRefreshView) view
				.findViewById(R.id.music_story_game_pulltorefreshview);
		music_story_game_pulltorefreshview.setOnHeaderRefreshListener(this);
		music_story_game_pulltorefreshview.setOnFooterRefreshListener(this);
		// Any LOAD_MSG reaching handler calls getStoryListData.
		loadControlUtil = new LoadControlUtil(context, content_layout,
				storyLoadingLayout, handler, LOAD_MSG);
	}

	public void initData() {
		loadControlUtil.loadLayer(0);
		isMore = false;
		isDownRefresh = false;
		getStoryListData();
	}

	private void getStoryListData() {
		// A new model is built on each call, replacing the previous one and its list; addParamsMap
		// reuses whichever model this last built, so the refresh and update methods need this to
		// have run once.
		storyFragmentModel = new StoryFragmentModel(context);
		storyFragmentModel.addResponseListener(this);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("op", op);
		paramsMap.put("startID", startID);
		paramsMap.put("startTime", startTime);
		paramsMap.put("isSearch", isSearch);
		paramsMap.put("isSearchMore", isSearchMore);
		paramsMap.put("type", type);
		paramsMap.put("ageGroup", ageGroup);
		storyFragmentModel.StartRequest(paramsMap);
	}

	/**
	 * When neither flag is set, as after initData, no animation is ended.
	 */
	private void finishRefresh() {
		if (isDownRefresh) {
			music_story_game_pulltorefreshview.onHeaderRefreshComplete();
		} else if (isMore) {
			music_story_game_pulltorefreshview.onFooterRefreshComplete();
		}
	}

	protected void analysisJsonData(String str) {
	}

	public void applyScrollListener() {
		storyListVew.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				pauseOnScroll, pauseOnFling));
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
		outState.putString("type", type);
		outState.putString("ageGroup", ageGroup);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so the URIs already shown are shared by every listener and
		 * thread; an image fades in over 500 ms only the first time its URI finishes loading.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the URI unrecorded, so a later successful load of it still
			// fades in.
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

	private void adapterChoose() {
		// nextDataList "1" means another page exists: the footer stays and isComplete is cleared;
		// any other value removes the footer and blocks footer loads.
		if ("1".equals(storyFragmentModel.nextDataList)) {
			music_story_game_pulltorefreshview.showFooterView();
			isComplete = false;
		} else {
			music_story_game_pulltorefreshview.removeFooterView();
			isComplete = true;
		}
		// The adapter is built once from the first list; later responses pass the current model's
		// list to updateList.
		if (null == storyAdapter) {
			storyAdapter = new MusicStoryGameAdapter(context,storyFragmentModel.storyList,
					storyFragmentModel.storyKey, imageLoader);
			storyListVew.setAdapter(storyAdapter);
		} else {
			storyAdapter.updateList(storyFragmentModel.storyList);
		}
		loadControlUtil.loadLayer(1);
		// Replaced on every successful response; it reads storyFragmentModel at click time, so
		// position indexes the latest model's list.
		storyListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// storyKey indices read here: 0 id, 1 title, 4 comments, 5 time, 3 attachment;
				// indices 0 and 5 also form the paging cursor in onFooterRefresh.
				String storyId = (String) storyFragmentModel.storyList.get(position).get(storyFragmentModel.storyKey[0]);
				String title = (String) storyFragmentModel.storyList.get(position).get(storyFragmentModel.storyKey[1]);
				String comments = (String) storyFragmentModel.storyList.get(position).get(storyFragmentModel.storyKey[4]);// 简介
				String time = (String) storyFragmentModel.storyList.get(position).get(storyFragmentModel.storyKey[5]);
				String attachment=(String) storyFragmentModel.storyList.get(position).get(storyFragmentModel.storyKey[3]);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", storyId);
				map.put("cateid", "3");
				map.put("subid", type);
				map.put("time", time);
				map.put("comments", comments);
				map.put("attachment", attachment);
				map.put("title", title);
				map.put("sourcePage", "parentActivity");
				xinerWindowManager.WindowIntentForWard(
						(Activity) context,
						ReadDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
						map);
			}
		});	
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (isComplete)
			return;
		// The paging cursor is the id (storyKey[0]) and time (storyKey[5]) of the last loaded
		// item, so nothing is sent while storyList is empty, as before the first page arrives or
		// after an empty result; isComplete blocks the footer once the server reports no further
		// page.
		if (storyFragmentModel.storyList.isEmpty()) {
			view.onFooterRefreshComplete();
			return;
		}
		// With 20 items loaded, item 19's id and time become startID and startTime for the "old"
		// request.
		startID = (String) storyFragmentModel.storyList.get(
				storyFragmentModel.storyList.size() - 1).get(
				storyFragmentModel.storyKey[0]);
		startTime = (String) storyFragmentModel.storyList.get(
				storyFragmentModel.storyList.size() - 1).get(
				storyFragmentModel.storyKey[5]);
		op = "old";
		isMore = true;
		isDownRefresh = false;
		// In search mode both paging and pull-down mark the request as a further search page;
		// outside search isSearchMore stays "0".
		if ("1".equals(isSearch)) {
			isSearchMore = "1";
		}
		isClear = Constant.unClear;
		addParamsMap();
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// Clears the cursor and requests the newest items with isClear set, keeping the current
		// search mode and model.
		startID = "";
		startTime = "";
		op = "new";
		isMore = false;
		isDownRefresh = true;
		if ("1".equals(isSearch)) {
			isSearchMore = "1";
		}
		isClear = Constant.isClear;
		addParamsMap();
	}

	/**
	 * Switches to browse mode for a new age group and type: clears the cursor and both search
	 * flags, shows loading layer 0 and requests from the top.
	 */
	public void upNewDataStory(final String age, String tabContentCode) {
		startID = "";
		startTime = "";
		op = "new";
		isSearch = "0";
		isSearchMore = "0";
		isMore = false;
		isDownRefresh = true;
		isClear = Constant.isClear;
		ageGroup = age;
		type = tabContentCode;
		loadControlUtil.loadLayer(0);
		addParamsMap();
	}

	/**
	 * Like upNewDataStory but enters search mode, so later pulls send isSearchMore "1".
	 */
	public void updataStory(final String age, String tabContentCode) {
		startID = "";
		startTime = "";
		op = "new";
		isSearch = "1";
		isSearchMore = "0";
		isClear = Constant.isClear;
		isMore = false;
		isDownRefresh = true;
		ageGroup = age;
		type = tabContentCode;
		loadControlUtil.loadLayer(0);
		addParamsMap();
	}

	private void addParamsMap() {
		// Same keys as getStoryListData plus isClear, sent through the existing model.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("op", op);
		paramsMap.put("startID", startID);
		paramsMap.put("startTime", startTime);
		paramsMap.put("isClear", isClear);
		paramsMap.put("isSearch", isSearch);
		paramsMap.put("isSearchMore", isSearchMore);
		paramsMap.put("type", type);
		paramsMap.put("ageGroup", ageGroup);
		storyFragmentModel.StartRequest(paramsMap);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Only the exact message "NetworkNotConnect" selects layer 2; any other failure shows
		// layer 4, and both end the pull animation.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A null or empty list sets nextDataList to "0" and shows the empty layer instead of
		// binding; adapterChoose is skipped, so the footer and isComplete keep their earlier
		// state.
		if (null == storyFragmentModel.storyList
				|| storyFragmentModel.storyList.size() == 0) {
			storyFragmentModel.nextDataList = "0";
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		} else {
			adapterChoose();
		}
		finishRefresh();
	}
}
