/*
 * Shows a pull-to-refresh list of rows fetched through a MusicFragmentModel, and opens
 * ReadDetailActivity when a row is tapped. Once the activity exists, initView binds the views and
 * a LoadControlUtil, and initData sends the first request. The model then calls OnSuccessResponse
 * or OnFailedResponse, which fill the adapter or switch the loading layer, then close whichever
 * pull gesture started the request. Paging state (op, startID, startTime, isSearch, isSearchMore,
 * isClear) lives in fields that each refresh entry point sets before addParamsMap sends them, so a
 * request must follow a full setup of those fields.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.selsabex.pull_to_refresh.PullToRefreshView.OnFooterRefreshListener;
import cn.com.selsabex.pull_to_refresh.PullToRefreshView.OnHeaderRefreshListener;
import cn.com.evrilor.R;
import cn.com.evrilor.happy.activity.ReadDetailActivity;
import cn.com.evrilor.happy.adapter.MusicStoryGameAdapter;
import cn.com.evrilor.happy.model.MusicFragmentModel;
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
 * The lint check is suppressed because this fragment takes arguments in its constructor. If the
 * system recreates it, context comes from the attached activity and type from the saved state.
 */
@SuppressLint("ValidFragment")
public class MusicFragment extends Fragment implements ActivityInterface,
		OnHeaderRefreshListener, OnFooterRefreshListener, ServerResponse {

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	/**
	 * Keys used by onSaveInstanceState and onCreate to carry type and ageGroup across recreation
	 * through the no-argument constructor.
	 */
	private static final String STATE_TYPE = "STATE_TYPE";
	private static final String STATE_AGE_GROUP = "STATE_AGE_GROUP";
	/**
	 * One static loader shared by the adapter and the scroll listener of every instance.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	private View view;
	private Context context;
	private ListView musicListVew;
	private PullToRefreshView music_story_game_pulltorefreshview;
	private RelativeLayout content_layout, musicLoadingLayout;
	private LoadControlUtil loadControlUtil;
	private MusicStoryGameAdapter musicAdapter;
	private MusicFragmentModel musicFragmentModel;
	/**
	 * Passed to PauseOnScrollListener: image loading keeps running during a normal scroll and
	 * pauses during a fling.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	private MyProgressDialog myProgressDialog = null; // 数据加载对话框
	/**
	 * Paging cursor; empty strings ask for the newest rows.
	 */
	private String startID = "";
	private String startTime = "";
	/**
	 * "new" for a fresh list and "old" for the page after the cursor.
	 */
	private String op = Constant.OP_NEW;
	private String type;
	/**
	 * Set by adapterChoose; true once the server reports no next page, which makes onFooterRefresh
	 * do nothing.
	 */
	private boolean isComplete = false;
	/**
	 * isDownRefresh and isMore tell finishRefresh which pull gesture to close; the first load sets
	 * neither.
	 */
	private boolean isDownRefresh = false;
	private boolean isMore = false;
	private String isSearch = "0"; // 是否查询 （1：查询；0：非查询）
	private String isSearchMore = "0"; // 查询结果集的翻页标志 =1表示查询结果中的翻页
	private XinerWindowManager xinerWindowManager;
	/**
	 * Message codes for handler; LOAD_MSG is given to LoadControlUtil so it can ask for a reload.
	 */
	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;
	private final int ACTIVITY_JSON_FAILED_MSG = 3;
	private final int LOAD_MSG = 4;
	/**
	 * Empty until a refresh or paging step sets it, and only addParamsMap sends it.
	 */
	private String isClear = "";
	private String ageGroup;
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Shared by all instances and synchronized because loader callbacks may add from several
		 * requests; an image fades in only on its first load.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains scans the linked list, so the cost grows with every distinct URI shown.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public MusicFragment() {
	}

	/**
	 * Context and type are kept as given; onAttach and onCreate fill them only when they are still
	 * null.
	 */
	public MusicFragment(Context context, String type) {
		this.context = context;
		this.type = type;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (context == null) {
			context = activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when no constructor supplied a type, so a type passed in is never
		// overwritten.
		if (savedInstanceState != null && type == null) {
			type = savedInstanceState.getString(STATE_TYPE);
			ageGroup = savedInstanceState.getString(STATE_AGE_GROUP);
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
		applyScrollListener();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because initData uses loadControlUtil and the list views it
		// creates.
		initView();
		initData();
	}

	@Override
	public void initView() {
		musicListVew = (ListView) view
				.findViewById(R.id.music_story_game_list_view);
		music_story_game_pulltorefreshview = (PullToRefreshView) view
				.findViewById(R.id.music_story_game_pulltorefreshview);
		content_layout = (RelativeLayout) view
				.findViewById(R.id.music_story_game_content_layout);
		musicLoadingLayout = (RelativeLayout) view
				.findViewById(R.id.music_story_game_loading_layout);
		music_story_game_pulltorefreshview.setOnHeaderRefreshListener(this);
		music_story_game_pulltorefreshview.setOnFooterRefreshListener(this);
		// Shows the loading layers over content_layout and can post LOAD_MSG to handler to trigger
		// getMusicListData.
		loadControlUtil = new LoadControlUtil(context, content_layout,
				musicLoadingLayout, handler, LOAD_MSG);
	}

	@Override
	public void initData() {
		initFadeData();
	}

	/**
	 * 首次加载数据
	 */
	private void initFadeData() {
		// Layer 0 is the same layer the update methods show before their requests.
		loadControlUtil.loadLayer(0);
		isMore = false;
		isDownRefresh = false;
		getMusicListData();
	}

	/**
	 * 获取音乐、故事、游戏数据并显示
	 */
	private void getMusicListData() {
		// Builds a new model and registers this fragment as its listener; addParamsMap reuses this
		// model, so it needs this call to have run first.
		musicFragmentModel = new MusicFragmentModel(context);
		musicFragmentModel.addResponseListener(this);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("op", op);
		paramsMap.put("startID", startID);
		paramsMap.put("startTime", startTime);
		paramsMap.put("isSearch", isSearch);
		paramsMap.put("isSearchMore", isSearchMore);
		paramsMap.put("type", type);
		paramsMap.put("ageGroup", ageGroup);
		musicFragmentModel.StartRequest(paramsMap);
	}

	/**
	 * Closes the header after a pull-down and the footer after paging; on the first load neither
	 * flag is set and nothing is closed.
	 */
	private void finishRefresh() {
		if (isDownRefresh) {
			music_story_game_pulltorefreshview.onHeaderRefreshComplete();
		} else if (isMore) {
			music_story_game_pulltorefreshview.onFooterRefreshComplete();
		}
	}

	public void applyScrollListener() {
		musicListVew.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				pauseOnScroll, pauseOnFling));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
		outState.putString(STATE_TYPE, type);
		outState.putString(STATE_AGE_GROUP, ageGroup);
	}

	/**
	 * nextDataList "1" means the server has another page, so the footer stays and paging is
	 * allowed.
	 */
	private void adapterChoose() {
		if ("1".equals(musicFragmentModel.nextDataList)) {
			music_story_game_pulltorefreshview.showFooterView();
			isComplete = false;
		} else {
			music_story_game_pulltorefreshview.removeFooterView();
			isComplete = true;
		}
		// The first success builds the adapter over the model's list; later ones hand it the
		// model's current list.
		if (musicAdapter == null) {
			musicAdapter = new MusicStoryGameAdapter(context,
					musicFragmentModel.musicList, musicFragmentModel.musicKey,
					imageLoader);
			musicListVew.setAdapter(musicAdapter);
		} else {
			musicAdapter.updateList(musicFragmentModel.musicList);
		}
		loadControlUtil.loadLayer(1);
		// Reinstalled on every success; each tap reads the row at position through musicKey
		// indexes 0, 1, 4, 5 and 3 for id, title, comments, time and attachment.
		musicListVew.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String musicId = (String) musicFragmentModel.musicList
						.get(position).get(musicFragmentModel.musicKey[0]);
				String title = (String) musicFragmentModel.musicList
						.get(position).get(musicFragmentModel.musicKey[1]);
				String comments = (String) musicFragmentModel.musicList
						.get(position).get(musicFragmentModel.musicKey[4]);
				String time = (String) musicFragmentModel.musicList
						.get(position).get(musicFragmentModel.musicKey[5]);
				String attachment = (String) musicFragmentModel.musicList
						.get(position).get(musicFragmentModel.musicKey[3]);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", musicId); // 内容ID
				// The category is fixed at "3" and the sub id is the current type, so a later type
				// switch changes what later taps send.
				map.put("cateid", "3");
				map.put("subid", type);
				map.put("time", time);
				map.put("comments", comments);
				map.put("attachment", attachment);
				map.put("title", title);
				map.put("sourcePage", "parentActivity");
				xinerWindowManager.WindowIntentForWard((Activity) context,
						ReadDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			}
		});
	}

	/**
	 * Bound to the thread that builds the fragment, so LoadControlUtil messages run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				// The dialog is made once and reused by every later show.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog((Activity) context,
							true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing())
					myProgressDialog.dismiss();
				break;
			case ACTIVITY_JSON_FAILED_MSG:
				String message = (String) msg.obj;
				Utils.showToast((Activity) context, message);
				break;
			case LOAD_MSG:
				getMusicListData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (isComplete == false) {
			// The paging cursor is the id and time of the last row loaded, so the next page starts
			// after it. Nothing is sent while the list is empty, as before the first page arrives
			// or after an empty result, when isComplete is still false.
			if (musicFragmentModel.musicList.isEmpty()) {
				view.onFooterRefreshComplete();
				return;
			}
			// For a list of 20 rows, the id and time of row index 19 become the cursor for the
			// next request.
			startID = (String) musicFragmentModel.musicList.get(
					musicFragmentModel.musicList.size() - 1).get(
					musicFragmentModel.musicKey[0]);
			startTime = (String) musicFragmentModel.musicList.get(
					musicFragmentModel.musicList.size() - 1).get(
					musicFragmentModel.musicKey[5]);
			op = "old";
			isMore = true;
			isDownRefresh = false;
			// In search mode the next page is marked as paging within the search results.
			if ("1".equals(isSearch)) { // 查询翻页
				isSearchMore = "1";
			}
			// unClear keeps the rows already loaded, so the new page is appended.
			isClear = Constant.unClear;
			addParamsMap();

		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clears the cursor so the newest rows are fetched, and isClear replaces the list.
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
	 * 新数据加载为更新数据调用
	 */
	public void upNewDataMusic(String age, String tabContentCode) {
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
	 * Same reset as upNewDataMusic but enters search mode, with isSearchMore "0" marking the first
	 * page of results.
	 */
	public void updataMusic(final String age, final String tabContentCode) {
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

	/**
	 * Unlike getMusicListData, this reuses the current model and also sends isClear.
	 */
	private void addParamsMap() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("op", op);
		paramsMap.put("startID", startID);
		paramsMap.put("startTime", startTime);
		paramsMap.put("isClear", isClear);
		paramsMap.put("isSearch", isSearch);
		paramsMap.put("isSearchMore", isSearchMore);
		paramsMap.put("type", type);
		paramsMap.put("ageGroup", ageGroup);
		musicFragmentModel.StartRequest(paramsMap);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Layer 2 shows for a failed connection and layer 4 for any other failure; the pull
		// gesture is closed either way.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// An empty or null list shows layer 5 with a fixed message and leaves the adapter and
		// isComplete unchanged; setting nextDataList to "0" does not reach isComplete, because
		// adapterChoose is skipped.
		if (musicFragmentModel.musicList == null
				|| musicFragmentModel.musicList.size() == 0) {
			musicFragmentModel.nextDataList = "0";
			loadControlUtil.loadLayer(5, 0, "\u6682\u65e0\u6570\u636e", "");
		} else {
			adapterChoose();
		}
		finishRefresh();
	}
}
