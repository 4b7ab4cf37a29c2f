/*
 * Shows a pull-to-refresh list of game items for one type and age group, fetched page by page
 * through GameFragmentModel. onActivityCreated finds the views, then initData shows the loading
 * layer and sends the first request. The model calls back OnSuccessResponse or OnFailedResponse,
 * which choose the LoadControlUtil layer, create or refresh the MusicStoryGameAdapter, and close
 * whichever pull indicator is active. Pulling down resets the paging cursor; pulling up sends the
 * last row's id and time as the cursor with op "old". The paging and search flags are fields
 * shared by all these paths and are set by each entry point before addParamsMap sends the request.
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
import cn.com.evrilor.happy.model.GameFragmentModel;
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
 * The lint check against a fragment constructor with arguments is suppressed. If the system
 * recreates it, context comes from the attached activity and type from the saved state.
 */
@SuppressLint("ValidFragment")
public class GameFragment extends Fragment implements ActivityInterface,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse {
	/**
	 * Bundle keys under which the two pause flags are saved.
	 */
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	/**
	 * Passed to PauseOnScrollListener: image loading continues during a normal scroll but pauses
	 * during a fling.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	/**
	 * Static, so every instance of this fragment shares one image loader.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	private View view;
	private PullToRefreshView music_story_game_pulltorefreshview;
	private ListView gameListVew;
	private GameFragmentModel gameFragmentModel;
	private MusicStoryGameAdapter gameAdapter;
	private Context context;
	private MyProgressDialog myProgressDialog = null;
	private XinerWindowManager xinerWindowManager;
	//刷新 start
	private String startID = "";// 首次请求为空
	private String startTime = "";// 首次请求为空
	/**
	 * Starts as Constant.OP_NEW; refresh paths set "new" and paging sets "old".
	 */
	private String op = Constant.OP_NEW;
	/**
	 * Set true by adapterChoose when the server reports no next page; while true, pulling up sends
	 * nothing.
	 */
	private boolean isComplete = false;// 是否刷新完成数据
	/**
	 * isDownRefresh and isMore tell finishRefresh which indicator to close; every entry point sets
	 * at most one of them true.
	 */
	private boolean isDownRefresh = false;// 是否刷新
	private boolean isMore = false;// 刷新更多
	private String isSearch = "0";// 是否搜索
	private String isSearchMore = "0";// 是否搜索更多
	/**
	 * Only addParamsMap sends this; the first-page request in getGameListData leaves it out.
	 */
	private String isClear = "";// 是否清除，更新传递
	//刷新 end
	
	//控制层 start
	private LoadControlUtil loadControlUtil;
	private RelativeLayout content_layout;
	private RelativeLayout gameLoadingLayout;
	//控制层 end
	
	/** 游戏新数据类小猴子不同分类 */
	private String type;
	/**游戏新数据类小猴子网络请求年龄段*/
	private String ageGroup;
	
	//常量 start
	private final int SHOW_DIALOG_MSG = 0;
	/**
	 * LOAD_MSG is handed to LoadControlUtil; when the handler receives it, the first-page request
	 * is sent again.
	 */
	private final int FINISH_DIALOG_MSG = 1;
	private final int ACTIVITY_JSON_FAILED_MSG = 2;
	private final int LOAD_MSG = 3;
	//常量 end
	public GameFragment(){
	}
	/**
	 * ageGroup stays null until updataGame or upNewDataGame sets it or it is restored from saved
	 * state.
	 */
	public GameFragment(Context ctx,String type){
		this.context = ctx;
		this.type = type;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A context passed to the constructor is kept; a system-recreated fragment falls back to
		// the attached activity.
		if (context == null) {
			context = activity;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when the constructor did not supply a type, so a type given explicitly
		// wins over saved state.
		if (savedInstanceState != null && type == null) {
			type = savedInstanceState.getString("type");
			ageGroup = savedInstanceState.getString("ageGroup");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_music_story_game, null);
		// Used by the row click in adapterChoose to open the detail screen.
		xinerWindowManager = XinerWindowManager.create(context);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume and relies on initView having set gameListVew, which
		// onActivityCreated does first.
		applyScrollListener();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because initData uses the loadControlUtil that initView
		// creates.
		initView();
		initData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void initView() {
		gameListVew = (ListView) view
				.findViewById(R.id.music_story_game_list_view);
		gameLoadingLayout = (RelativeLayout) view.findViewById(R.id.music_story_game_loading_layout);
		music_story_game_pulltorefreshview = (PullToRefreshView) view
				.findViewById(R.id.music_story_game_pulltorefreshview);
		content_layout = (RelativeLayout) view.findViewById(R.id.music_story_game_content_layout);
		music_story_game_pulltorefreshview.setOnHeaderRefreshListener(this);
		music_story_game_pulltorefreshview.setOnFooterRefreshListener(this);
		
		loadControlUtil = new LoadControlUtil(context, content_layout, gameLoadingLayout, handler,LOAD_MSG);
	}

	@Override
	public void initData() {
		loadControlUtil.loadLayer(0);
		isMore = false;
		isDownRefresh = false;
		getGameListData();
	}

	private void getGameListData() {
		// Creates the model that the refresh, paging and search paths reuse in addParamsMap, so
		// this must have run before any of them send a request.
		gameFragmentModel = new GameFragmentModel(context);
		gameFragmentModel.addResponseListener(this);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("op", op);
		paramsMap.put("startID", startID);
		paramsMap.put("startTime", startTime);
		paramsMap.put("isSearch", isSearch);
		paramsMap.put("isSearchMore", isSearchMore);
		paramsMap.put("type", type);
		paramsMap.put("ageGroup", ageGroup);
		gameFragmentModel.StartRequest(paramsMap);
	}

	private void finishRefresh() {
		// If both flags were somehow true, only the header indicator would be closed.
		if (isDownRefresh) {
			music_story_game_pulltorefreshview.onHeaderRefreshComplete();
		} else if (isMore) {
			music_story_game_pulltorefreshview.onFooterRefreshComplete();
		}
	}

	public void applyScrollListener() {
		gameListVew.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				pauseOnScroll, pauseOnFling));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
		outState.putString("type", type);
		outState.putString("ageGroup", ageGroup);
	}

	private void adapterChoose() {
		// "1" means another page exists, so the footer is shown and paging stays enabled; any
		// other value removes the footer.
		if ("1".equals(gameFragmentModel.nextDataList)) {
			music_story_game_pulltorefreshview.showFooterView();
			isComplete = false;
		} else {
			music_story_game_pulltorefreshview.removeFooterView();
			isComplete = true;
		}
		// The first success builds the adapter over the model's list; later ones pass the model's
		// current list to updateList.
		if (gameAdapter == null) {
			gameAdapter = new MusicStoryGameAdapter(context,
					gameFragmentModel.gameList,
					gameFragmentModel.gameKey, imageLoader);
			gameListVew.setAdapter(gameAdapter);
		} else {
			gameAdapter.updateList(gameFragmentModel.gameList);
		}
		loadControlUtil.loadLayer(1);
		// Reset on each success; it reads the model's list when tapped, so the index matches the
		// rows now shown. The detail screen receives category "3" and this fragment's type as the
		// sub id.
		gameListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				String gameId = (String) gameFragmentModel.gameList.get(position).get(gameFragmentModel.gameKey[0]);
				String title = (String) gameFragmentModel.gameList.get(position).get(gameFragmentModel.gameKey[1]);
				String comments = (String) gameFragmentModel.gameList.get(position).get(gameFragmentModel.gameKey[4]);
				String time = (String) gameFragmentModel.gameList.get(position).get(gameFragmentModel.gameKey[5]);
				String attachment = (String) gameFragmentModel.gameList.get(position).get(gameFragmentModel.gameKey[3]);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", gameId);
				map.put("cateid", "3");
				map.put("subid", type);
				map.put("time", time);
				map.put("comments", comments);
				map.put("attachment", attachment);
				map.put("title", title);
				map.put("sourcePage", "parentActivity");
				xinerWindowManager.WindowIntentForWard((Activity) context, ReadDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			}
		});
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Nothing is sent while the list is empty, as before the first page arrives or after an
		// empty result, when isComplete is still false.
		if (!isComplete) {
			if (gameFragmentModel.gameList.isEmpty()) {
				view.onFooterRefreshComplete();
				return;
			}
			// Example: if the last row has id "120", the next request sends startID "120" with
			// that row's time and op "old", asking for items after it.
			startID = (String) gameFragmentModel.gameList.get(gameFragmentModel.gameList.size() - 1)
					.get(gameFragmentModel.gameKey[0]);
			startTime = (String) gameFragmentModel.gameList.get(gameFragmentModel.gameList.size() - 1)
					.get(gameFragmentModel.gameKey[5]);
			op = "old";
			isMore = true;
			isDownRefresh = false;
			// In search mode, paging requests are marked as search-more. A new search or a normal
			// listing resets isSearchMore to "0".
			if ("1".equals(isSearch)) {
				isSearchMore = "1";
			}
			// Paging sends Constant.unClear, while every refresh path sends Constant.isClear.
			isClear = Constant.unClear;
			addParamsMap();
		}
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		startID = "";
		startTime = "";
		op = "new";
		isMore = false;
		isDownRefresh = true;
		// A pull-down during a search keeps search mode and sends isSearchMore "1".
		if ("1".equals(isSearch)) {
			isSearchMore = "1";
		}
		isClear = Constant.isClear;
		addParamsMap();
	}
	/**
	 * 主界面新数据过期更新最新游戏
	 */
	public void upNewDataGame(String age,String genre) {
		// Unlike updataGame, this leaves search mode by setting isSearch to "0".
		startID = "";
		startTime = "";
		op = "new";
		isSearch = "0";
		isSearchMore = "0";
		isMore = false;
		isDownRefresh = true;
		isClear = Constant.isClear;
		this.ageGroup = age;
		this.type = genre;
		// Both update methods show the loading layer before sending, like initData.
		loadControlUtil.loadLayer(0);
		addParamsMap();
	}
	/**
	 * 主界面点击游戏新数据刷新
	 */
	public void updataGame(String age,String genre) {
		startID = "";
		startTime = "";
		op = "new";
		isSearch = "1";
		isSearchMore = "0";
		isClear = Constant.isClear;
		isMore = false;
		isDownRefresh = true;
		this.ageGroup = age;
		this.type = genre;
		loadControlUtil.loadLayer(0);
		addParamsMap();
	}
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
		// Reuses the model created in getGameListData, so its listener is this fragment.
		gameFragmentModel.StartRequest(paramsMap);
	}
	/**
	 * 请求成功，失败回调接口，处理控制层数据显示
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// "NetworkNotConnect" gets layer 2; any other failure gets layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A null or empty list skips adapterChoose, so isComplete and the adapter keep their
		// previous state; nextDataList is forced to "0" and layer 5 shows the no-data text.
		if (!(gameFragmentModel.gameList == null || gameFragmentModel.gameList
				.size() == 0)) {
			adapterChoose();
		} else {
			gameFragmentModel.nextDataList = "0";
			loadControlUtil.loadLayer(5,0,"暂无数据","");
		}
		// Runs in both branches so the active pull indicator always closes.
		finishRefresh();
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:// 显示加载框
				// Created once on first use and reused for later shows.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog((Activity) context,
							true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:// 隐藏加载框
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case ACTIVITY_JSON_FAILED_MSG:// Toast
				Utils.showToast((Activity) context, (String) msg.obj);
				break;
			case LOAD_MSG:
				// Retry path: builds a new model and requests the first page again.
				getGameListData();
				break;
			default:
				break;
			}
		}
	};
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so all listener instances share one record of URIs already
		 * shown.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completed load of a URI fades in over 500 ms and is recorded;
				// later loads of that URI appear without the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
