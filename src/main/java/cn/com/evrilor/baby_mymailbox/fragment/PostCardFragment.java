/*
 * Shows a paged, pull-to-refresh list of postcards fetched through PostCardModel and drawn by
 * PostCardAdapter. The paging fields (op, startID, startTime, isClear, isSearch, search_editText)
 * are shared state packed into a map on every request: header refresh, search, searchCancel and
 * new-message broadcasts reset them to the first page, while footer refresh continues from the
 * last loaded item. The model replies through the ServerResponse callbacks, which copy the list
 * and cursors back, redraw the adapter, switch the loading layer and end the pull animation.
 * Tapping an item opens the detail screen; when it returns, that item is marked read in memory and
 * in the cache.
 */
package cn.com.evrilor.baby_mymailbox.fragment;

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
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_mymailbox.activity.PostCardDetailActivity;
import cn.com.evrilor.baby_mymailbox.adapter.PostCardAdapter;
import cn.com.evrilor.baby_mymailbox.model.PostCardModel;
import cn.com.evrilor.data_base.PostCardTable;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * <p>Title: PostCardFragment.java</p>
 * 功能：明信片
 */
@SuppressLint("ValidFragment")
public class PostCardFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,ServerResponse
{
	private View view;
	private Context context;
	private PullToRefreshView postCardPullToRefreshView;
	private PostCardAdapter postCardAdapter;
	private List<PostCardTable> postCardList = new ArrayList<PostCardTable>();
	private PostCardModel postCardModel;
	protected ImageLoader imageLoader;
	private CacheUtil cacheUtil;
	private DisplayImageOptions options,optionsRendomimg;
	private String op = "";
	private String startID = "";
	private String startTime = "";
	/**
	 * Overwritten from the model on each success; refreshAdapter treats only "1" as meaning more
	 * pages exist.
	 */
	private String nextDataList = "0";
	/**
	 * While true, onFooterRefresh does nothing, so no further page is requested.
	 */
	private boolean isComplete = false;
	/**下啦刷新**/
	private boolean isDownRefresh = false;
	/**上啦刷新**/
	private boolean isUpRefresh = false;
	/**搜索**/
	private boolean isSearch = false;
	/**是否清缓存**/
	private String isClear = Constant.unClear;
	/**搜索内容**/
	private String search_editText;
	/**listview**/
	private ListView postCardListView;
	/**
	 * Static so the static showLoadView can reach it; each initView overwrites it, so it points at
	 * the most recently created view's layouts.
	 */
	private static LoadControlUtil loadControlUtil;
	private RelativeLayout contentLayout,loadingLayout;
	private XinerWindowManager xinerWindowManager;
	/**
	 * Message code on which the handler ends whichever pull animation is active, just as
	 * finishRefresh does.
	 */
	private final int POSTCARD_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 0x002;
	/**
	 * Passed to LoadControlUtil as its message code; when the handler receives it, it repeats the
	 * request with the current paging state.
	 */
	private final int LOAD_MSG = 0x004;
	private static final int BACK_POSTCARD_CODE = 0x0;
	public PostCardFragment(Context context)
	{
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		
	}

	public PostCardFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (context == null) {
			context = activity;
			imageLoader = ImageLoader.getInstance();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.fragment_post_card, null);
		initView(view);
		initData();
		return view;
	}
	/**
	 * 初始化view
	 */
	private void initView(View view) 
	{
		postCardModel = new PostCardModel(context);
		postCardModel.addResponseListener(this);
		// Used by onActivityResult and upData to persist the read status of a postcard.
		cacheUtil = new CacheUtil(0,1,context);
		postCardPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.post_card_pulltorefreshview);
		postCardListView = (ListView) view.findViewById(R.id.post_card_ListView);
		postCardPullToRefreshView.setOnHeaderRefreshListener(this);
		postCardPullToRefreshView.setOnFooterRefreshListener(this);
		contentLayout = (RelativeLayout) view.findViewById(R.id.post_card_content_layout);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.post_card_loading_layout);

		// handler is a field initializer, so it is already built when this runs inside
		// onCreateView.
		loadControlUtil = new LoadControlUtil(context, contentLayout, loadingLayout,handler,LOAD_MSG);
		xinerWindowManager = XinerWindowManager.create(context);
		
		// The two option sets differ only in their placeholder drawable; RGB_565 stores two bytes
		// per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram1) 
				.showImageForEmptyUri(R.drawable.list_default_diagram1) 
				.showImageOnFail(R.drawable.list_default_diagram1) 
				.cacheInMemory(true) 
				.cacheOnDisk(true) 
				.considerExifParams(true) 
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		optionsRendomimg = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram2) 
				.showImageForEmptyUri(R.drawable.list_default_diagram2) 
				.showImageOnFail(R.drawable.list_default_diagram2) 
				.cacheInMemory(true) 
				.cacheOnDisk(true) 
				.considerExifParams(true) 
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		// Needs context to be set already; it is paired with unregisterReceiver in onDestroy.
		registReceiver();
	}
	/**
	 * 初始化数据
	 */
	private void initData() 
	{
		Map<String, Object> map = new HashMap<String, Object>();
		// isSearch travels as the string "true" or "false"; search_editText stays null until
		// search receives non-empty text.
		map.put("isSearch", isSearch?"true":"false");
		map.put("op", op);
		map.put("startID", startID);
		map.put("startTime", startTime);
		map.put("isClear", isClear);
		map.put("search_editText",search_editText);
		// First load uses loadData, while every later request goes through StartRequest with a map
		// of the same shape.
		postCardModel.loadData(map);
	}
	
	/**
	 * Layer 1 is chosen for true and layer 0 for false; it works only after some instance has run
	 * initView.
	 */
	public static void showLoadView(boolean isShow)
	{
		if (isShow)
		{
			loadControlUtil.loadLayer(1);
		}
		else
		{
			loadControlUtil.loadLayer(0);
		}
	}
	
	protected void getPostCardInterfaceData()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isSearch", isSearch?"true":"false");
		map.put("op", op);
		map.put("startID", startID);
		map.put("startTime", startTime);
		map.put("isClear", isClear);
		map.put("search_editText",search_editText);
		postCardModel.StartRequest(map);
	}
	
	/**
	 * 刷新list
	 * @param list
	 */
	private void refreshAdapter(List<PostCardTable> list)
	{

		// For example, nextDataList "1" shows the footer and allows another page, while "0"
		// removes the footer and sets isComplete.
		if ("1".equals(nextDataList))
		{	
			postCardPullToRefreshView.showFooterView();
			isComplete = false;
		}
		else
		{
			postCardPullToRefreshView.removeFooterView();
			isComplete = true;
		}		
		
		// The adapter is created once and then only handed the new list.
		if (postCardAdapter == null)
		{
			postCardAdapter = new PostCardAdapter(context, list, imageLoader, options,optionsRendomimg);
			postCardListView.setAdapter(postCardAdapter);
		}
		else
		{
			postCardAdapter.upDateList(list);
		}
		
		// The listener is replaced on every refresh and reads the postCardList field at click
		// time. onActivityResult expects the returned intent to carry this position back as a
		// decimal string under "position".
		postCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("position", position+"");
				map.put("id", postCardList.get(position).getPid());
				map.put("status", postCardList.get(position).getReadstatus());
				xinerWindowManager.setRequestCode(BACK_POSTCARD_CODE);
				xinerWindowManager.WindowIntentForWard(getActivity(), PostCardDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,true,map);
				
			}
		});
		
	}
	
	
	/**
	 * 搜索
	 * @param str
	 * @param isSearch
	 */
	public void search(String str,boolean isSearch)
	{
		// Restarts from the first page with the clear flag. An empty str leaves the previous
		// search_editText in place and only changes the flag.
		op = "new";
		startID = "";
		startTime = "";
		isClear = Constant.isClear;
		if(!TextUtils.isEmpty(str))
		{
			search_editText = str;
			this.isSearch = isSearch;
		}
		else
		{
			this.isSearch = isSearch;
		}
		postCardList.clear();
		getPostCardInterfaceData();
	}
	
	/**
	 * 取消搜索
	 * @param isSearch
	 * @param isRefresh
	 */
	public void searchCancel(boolean isSearch,String isRefresh)
	{
		// Only the string "0" triggers the reload; any other value leaves the list as it is.
		if("0".equals(isRefresh))
		{
			this.isSearch = isSearch;
			op = "new";
			startID = "";
			startTime = "";
			isClear = Constant.isClear;
			postCardList.clear();
			getPostCardInterfaceData();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode)
		{
		case BACK_POSTCARD_CODE:
			if (data != null) 
			{
				// post carries only the read status, so the cache update changes just that column
				// for rows matching whereClause.
				PostCardTable post = new PostCardTable();
				int position = Integer.parseInt(data.getStringExtra("position"));
				postCardList.get(position).setReadstatus("1");
				post.setReadstatus("1");
				// The code value is BID's text followed by UID; for example, BID 3 and UID 42 give
				// "342".
				String whereClause = "pid="+ Utils.quote(postCardList.get(position).getPid())
						+ " and code="+ Utils.quote(String.valueOf(Constant.BID) + Constant.UID);
				cacheUtil.updataCache(post, whereClause);
				postCardAdapter.upDateList(postCardList);
				break;
			}
			// With no result data the method returns without calling super; other request codes
			// fall through to it.
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Same read-marking as the BACK_POSTCARD_CODE branch, but the caller supplies a position that
	 * must index postCardList.
	 */
	public void upData(int position)
	{
		PostCardTable post = new PostCardTable();
		postCardList.get(position).setReadstatus("1");
		post.setReadstatus("1");
		String whereClause = "pid="+ Utils.quote(postCardList.get(position).getPid())
				+ " and code="+ Utils.quote(String.valueOf(Constant.BID) + Constant.UID);
		cacheUtil.updataCache(post, whereClause);
		postCardAdapter.upDateList(postCardList);
	}
	
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) 
	{
		if (!isComplete)
		{	
			op = "old";
			isDownRefresh = false;
			isUpRefresh = true;
			isClear = Constant.unClear;
			// The pid and time of the last loaded item become the cursor, so op "old" asks for the
			// items after it.
			startID = postCardList.get(postCardList.size() - 1).getPid();
			startTime = postCardList.get(postCardList.size() -1).getTime();
			
			getPostCardInterfaceData();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		// Resets the cursors and sets isDownRefresh, so finishRefresh later closes the header
		// animation.
		op = "new";
		isDownRefresh = true;
		isUpRefresh = false;
		startID = "";
		isClear = Constant.isClear;
		startTime = "";
		getPostCardInterfaceData();
		
	}
	
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case LOAD_MSG:
				
				getPostCardInterfaceData();
				/**请求请求接口**/
				break;
				
			case POSTCARD_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				if (isDownRefresh)
				{
					postCardPullToRefreshView.onHeaderRefreshComplete();
				}
				else if(isUpRefresh)
				{
					postCardPullToRefreshView.onFooterRefreshComplete();
				}
				break;
			}
		}
	};
	
	BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Any non-empty action triggers getPrompt; the filter registers only the prompt
			// action.
			if(intent!=null && !TextUtils.isEmpty(intent.getAction()))
			{
				getPrompt();
			}
		}
	};
	
	private void registReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.whtxiner.prompt");
		context.registerReceiver(receiver, filter);
	}

	

	
	protected void getPrompt()
	{
		NewMsgUtil newMsgUtil = new NewMsgUtil(context);
		// A non-empty count other than "0" reloads the first page. The counter is cleared whether
		// or not a reload happened.
		String num = newMsgUtil.getNewMsg(20, Constant.BID, "1");
		if(!TextUtils.isEmpty(num) && !"0".equals(num))
		{
			isClear = Constant.isClear;
			op = Constant.OP_NEW;
			startID = "";
			startTime = "";
			getPostCardInterfaceData();
		}
		newMsgUtil.ClearMessage(20, Constant.BID, "1");
		
	}
	public void onDestroy()
	{
		super.onDestroy();
		// Uses the same context that registReceiver registered with.
		context.unregisterReceiver(receiver);
	}
	
	
	/**
	 * search, searchCancel and getPrompt leave both flags untouched, so after them the last pull
	 * direction decides which animation is ended; before any pull, nothing is ended.
	 */
	private void finishRefresh()
	{
		if (isDownRefresh)
		{
			postCardPullToRefreshView.onHeaderRefreshComplete();
		}
		else if(isUpRefresh)
		{
			postCardPullToRefreshView.onFooterRefreshComplete();
		}
	}
	
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)throws JSONException 
	{
		// The message "NetworkNotConnect" selects layer 2; every other failure selects layer 4.
		if("NetworkNotConnect".equals(strMsg))
		{
			loadControlUtil.loadLayer(2);
		}
		else
		{
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();
		
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException 
	{
		// The fragment's list now refers to the model's list object, and the cursors come from the
		// model for the next request.
		postCardList = postCardModel.list;
		nextDataList = postCardModel.nextDataList;
		startID = postCardModel.startID;
		startTime = postCardModel.startTime;
		if (postCardList != null && postCardList.size() != 0)
		{
			refreshAdapter(postCardList);
			loadControlUtil.loadLayer(1);
		}
		else 
		{
			// An empty result resets the cursors and paging flag. refreshAdapter is skipped, so
			// the footer and adapter keep their previous state and only the message layer changes.
			nextDataList = "0";
			startID = "";
			startTime = "";
			if(isSearch)
			{
				// 无搜索结果 means "no search results", shown instead of the plain no-data text while
				// searching.
				loadControlUtil.loadLayer(5, 0, "无搜索结果", "");
			}
			else
			{
				loadControlUtil.loadLayer(5, 0, "暂无数据", "");
			}
		}
		finishRefresh();
	}
}
