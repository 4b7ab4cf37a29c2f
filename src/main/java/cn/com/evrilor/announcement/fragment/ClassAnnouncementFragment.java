/*
 * Shows a class's announcements in a pull-to-refresh list, fetching them in pages through
 * ClassAnnouncementFragmentModel and switching loading, empty and error states through
 * LoadControlUtil. Each request packs the shared paging fields (op, startID, startTime, isClear)
 * and the search state into a map. Pull-down, the broadcast receiver, search and search cancel
 * reset these fields to ask for the newest rows, while pull-up takes its cursor from the model.
 * The model answers through OnSuccessResponse or OnFailedResponse, which fill the adapter and end
 * the refresh animation. Opening a row and coming back marks it read in memory, in the cache and
 * on screen.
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
import cn.com.evrilor.announcement.adapter.AnnouncementAdapter;
import cn.com.evrilor.announcement.model.ClassAnnouncementFragmentModel;
import cn.com.evrilor.data_base.ClassDiaryTable;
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
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 班级公告
 *
 */
@SuppressLint("ValidFragment")
public class ClassAnnouncementFragment extends Fragment implements ActivityInterface,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse {

	private RelativeLayout loading_layout,content_layout;
	private PullToRefreshView pulltorefreshview;
	private ListView listView;
	private ClassAnnouncementFragmentModel announcementFragmentModel;
	private AnnouncementAdapter announcementAdapter;
	/**
	 * Static so showLoadView can reach it; initView is the only place it is set, so it belongs to
	 * the fragment whose view was built last.
	 */
	private static LoadControlUtil loadControlUtil;
	private String cacheIdLast = "",cacheTimeLast = "";
	/**
	 * Tell finishRefresh which animation to end: isDownRefresh for pull-down and the broadcast
	 * refresh, isMore for pull-up.
	 */
	private boolean isMore = false,isDownRefresh = false;
	private CacheUtil cacheUtil;
    private Context context;
    protected static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One listener for all instances, so an image already faded in is not faded in again in any
     * list.
     */
    protected static  ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Static and shared by every instance; initView rebuilds both option sets each time a view is
     * made.
     */
    private static DisplayImageOptions options;
    private static DisplayImageOptions optionsRendomImg;
    private View view;
    private XinerWindowManager xinerWindowManager;
    /**
     * Replaced by the model's list after every successful load, so from then on it and the model
     * share one list object.
     */
    private List<ClassDiaryTable> list = new ArrayList<ClassDiaryTable>();
    /**
     * cid of the row last opened; findRow uses it to find that row again if the list was reloaded
     * meanwhile.
     */
    private String detailCid;
    /** 是否还有更多数据（"0" 没有，"1" 有） **/
	private String NextDataList;
	private String isClear = Constant.unClear;//是否要删除之前所有数据（后台判断）
	private String   startID ="";//开始ID
	private String   startTime ="";//开始时间戳
	private String	  op =""; //new 刷新最新数据，old 加载更多
	//关键字，标题content
	private String search_editText;
	/**
	 * Sent as "true" or "false" in each request and picks the empty-result message in
	 * OnSuccessResponse.
	 */
	private	boolean isSearch = false;
	/**
	 * Request code for the details screen; onActivityResult acts only on this code.
	 */
	private static final int BACK_ANNOUNCENT_SETAIL_CODE = 0;
    protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
    protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
	/**
	 * Given to LoadControlUtil as the message code for a reload; handler answers only this value.
	 */
	private final int LOAD_MSG = 0;
	/** 视图建好之前已被设为可见：建好视图后再加载 */
	private boolean isLoadOnCreateView = false;

	/**
	 * 处理加载层发来的重新加载消息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_MSG:
				// Reissues the request with whatever paging and search fields are current, so a
				// retry repeats the last kind of load.
				isAnnouncementNewData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The context given here is used throughout; with the no-argument constructor, onCreateView
	 * falls back to the host activity.
	 */
	public ClassAnnouncementFragment(Context context) {
		this.context  = context;
	}

	public ClassAnnouncementFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (context == null) {
			context = getActivity();
		}
		view = inflater.inflate(R.layout.fragment_class_announcement, null);

		// The model is made and this fragment registered as its listener before any load, since
		// the request paths call into it and it answers through OnSuccessResponse or
		// OnFailedResponse.
		announcementFragmentModel = new ClassAnnouncementFragmentModel(context);
		announcementFragmentModel.addResponseListener(this);
   		initView();
		// Runs the load that setUserVisibleHint asked for before the model existed.
		if (isLoadOnCreateView) {
			initData();
		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser){
			// A page that already holds rows is not reloaded when it becomes visible again; only
			// an empty list triggers a load.
			if(list!=null&&list.size()>0){
				return;
			}
			// A pager may mark the page visible before onCreateView has made the model and the
			// views; the load then waits for onCreateView.
			if (announcementFragmentModel == null) {
				isLoadOnCreateView = true;
			} else {
				initData();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		applyScrollListener();
	}


	/**
	 * 加载控件
	 */
	@Override
	public void initView() {
		cacheUtil = new CacheUtil(0, 1,context);
		xinerWindowManager = XinerWindowManager.create(context);
		content_layout = (RelativeLayout)view.findViewById(R.id.class_announcement_content_layout);
		loading_layout = (RelativeLayout)view.findViewById(R.id.class_announcement_loading_layout);
		loadControlUtil = new LoadControlUtil(context, content_layout, loading_layout, handler, LOAD_MSG);

		pulltorefreshview = (PullToRefreshView)view.findViewById(R.id.class_announcement_pulltorefreshview);
		pulltorefreshview.setOnHeaderRefreshListener(this);
		pulltorefreshview.setOnFooterRefreshListener(this);
		listView = (ListView)view.findViewById(R.id.class_announcement_ListView);

		//图片设置
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.list_default_diagram1)
		.showImageForEmptyUri(R.drawable.list_default_diagram1)
		.showImageOnFail(R.drawable.list_default_diagram1)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		optionsRendomImg = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.list_default_diagram2)
		.showImageForEmptyUri(R.drawable.list_default_diagram2)
		.showImageOnFail(R.drawable.list_default_diagram2)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// From here on the receiver can trigger requests until onDestroy unregisters it.
		registeReceiver();
	}

	@Override
	public void initData() {
		// Builds the same request map as isAnnouncementNewData but hands it to LoadData rather
		// than StartRequest; it serves the load made when the page first becomes visible.
		Map<String, Object> map = new HashMap<String, Object>();//准备数据
		String isSerachStr = "";
		
		if (isSearch) {
			isSerachStr = "true";
		}else {
			isSerachStr = "false";
		}
		map.put("isSearch", isSerachStr);
		// Stays null until search receives a non-empty keyword.
		map.put("search_editText", search_editText);
		map.put("op", op);
		map.put("isClear", isClear);
		map.put("startID", startID);
		map.put("startTime", startTime);
		map.put("isClear", isClear);
		
    	announcementFragmentModel.LoadData(map);
	}
	/**
	 * 加载布局
	 * @param isShow
	 */
	public static void showLoadView(boolean isShow){
		if (isShow) {
			// Needs initView to have run at least once, since loadControlUtil is set only there.
			loadControlUtil.loadLayer(1);
		}else {
			loadControlUtil.loadLayer(0);
		}
	}
	
	/**
	 * Sends the current paging and search fields through StartRequest; refresh, load-more, search,
	 * search cancel, broadcast and retry all end here.
	 */
	private void isAnnouncementNewData(){
		Map<String, Object> map = new HashMap<String, Object>();//准备数据
		String isSerachStr = "";
		if (isSearch) {
			isSerachStr = "true";
		}else {
			isSerachStr = "false";
		}

		map.put("isSearch", isSerachStr);
		map.put("search_editText", search_editText);
		map.put("op", op);
		map.put("isClear", isClear);
		map.put("startID", startID);
		map.put("startTime", startTime);
    	announcementFragmentModel.StartRequest(map);
	}
	/**
	 * 显示班级公告列表
	 */
	private void initAnnouncementListView() {
		// Fewer than 10 rows is treated as the last page whatever the model reported: 7 rows sets
		// "0", removes the footer and sets isComplete, so onFooterRefresh then does nothing. Any
		// value other than "0" or "1", such as null, leaves the footer and isComplete as they
		// were.
		if(list.size()<10){
			NextDataList ="0";
		}
		if("0".equals(NextDataList)){
			pulltorefreshview.removeFooterView();
    		isComplete = true;
    	}else if("1".equals(NextDataList)){
    		pulltorefreshview.showFooterView();
    		isComplete = false;
    	}

		// The adapter and click listener are made once; later loads only pass the new list to
		// updateList.
		if(announcementAdapter==null){
			announcementAdapter = new AnnouncementAdapter(context, list,imageLoader,options,animateFirstListener,optionsRendomImg);
			listView.setAdapter(announcementAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {

					// The listener reads the list field at click time, so it follows the list
					// swapped in by the latest load.
					if(!Utils.isFastDoubleClick()){
						if(Utils.IsHaveInternet(context)){
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("source", "class");
							// onActivityResult expects this key back as a decimal string.
							map.put("position", position+"");
							map.put("id", list.get(position).getCid());
							map.put("status", list.get(position).getReadstatus());
							// Kept so upData can find this row even if the list is reloaded while
							// the details screen is open.
							detailCid = list.get(position).getCid();
							// Set before the jump so the result can be matched by
							// BACK_ANNOUNCENT_SETAIL_CODE in onActivityResult.
							xinerWindowManager.setRequestCode(BACK_ANNOUNCENT_SETAIL_CODE);
							xinerWindowManager.WindowIntentForWard((Activity) context, AnnouncementDetailsActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
						}else{
							Utils.showToast(context,R.string.no_net_connection);
						}
					}
				}
			});
		}else{
			announcementAdapter.updateList(list);
		}
		loadControlUtil.loadLayer(1);
	}

	/**
	 * 结束刷新
	 */
	private void finishRefresh(){
		// If neither flag is set, no animation is ended.
		if(isDownRefresh){
			pulltorefreshview.onHeaderRefreshComplete();
		}else if(isMore){
			pulltorefreshview.onFooterRefreshComplete();
		}
	}
	/**
	 * True once the last page is shown, which blocks onFooterRefresh; only
	 * initAnnouncementListView sets it.
	 */
	private boolean isComplete;
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		//上拉加载更多
		if(!isComplete){
			startID = cacheIdLast;
			long startTimeStr = Utils.dateToS(cacheTimeLast);
			startTime = String.valueOf(startTimeStr);
			// OP_OLD asks for older rows, and unClear asks that the rows already loaded be kept.
			op = Constant.OP_OLD;
			isMore = true;
			isDownRefresh = false;
			isClear = Constant.unClear;
			// The model's cursor from the last response decides where the next page starts.
			startID = announcementFragmentModel.startID;
			startTime = announcementFragmentModel.startTime;
			isAnnouncementNewData();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Offline, no request is sent, so the header animation is ended here rather than by
		// finishRefresh; layer 2 is the one OnFailedResponse shows for NetworkNotConnect.
		if(!Utils.IsHaveInternet(context)){
			Utils.showToast(context, R.string.no_net_connection);
			loadControlUtil.loadLayer(2);
			pulltorefreshview.onHeaderRefreshComplete();
		}else{
			// An empty cursor with OP_NEW and isClear asks for the newest page in place of the
			// current rows.
			startID = "";
			startTime = "";
			op = Constant.OP_NEW;
			isClear = Constant.isClear;
			isMore = false;
			isDownRefresh = true;
			isAnnouncementNewData();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  switch (requestCode) {
		  case BACK_ANNOUNCENT_SETAIL_CODE:
			  // Without result data the method returns before super.onActivityResult; with data it
			  // breaks out and super runs.
			  if(data!=null){
				  
				  // position must be a decimal index into list, else parseInt or get throws;
				  // unlike upData, it is used as given without checking detailCid.
				  String position = data.getStringExtra("position");
				  ClassDiaryTable classTable = new ClassDiaryTable();
				  list.get(Integer.parseInt(position)).setReadstatus("1");
				  //修改数据
				  classTable.setReadstatus("1");
				  // classTable carries only the new read status; the where clause picks the cached
				  // row by its cid and by a code made of Constant.BID followed by Constant.UID.
				  String where = "cid="+Utils.quote(list.get(Integer.parseInt(position)).getCid())
				  +" and code="+Utils.quote(Constant.BID+""+Constant.UID);
				  cacheUtil.updataCache(classTable, where);
				  //更新显示
				  announcementAdapter.updateList(list);
				  break;
			  }
			  return;
		  default:
			  break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 更新
	 * @param position
	 */
	public void upData(int position){
		// The list may have been reloaded while the notice was open, so the row is found again by
		// the opened notice's cid. The same read-status update is also made in memory, in the
		// cache and on screen.
		position = findRow(position);
		if (position < 0) {
			return;
		}
		ClassDiaryTable classTable = new ClassDiaryTable();
		list.get(position).setReadstatus("1");
		classTable.setReadstatus("1");//修改
		String where = "cid="+Utils.quote(list.get(position).getCid())
				+" and code="+Utils.quote(Constant.BID+""+Constant.UID);
		cacheUtil.updataCache(classTable, where);
		announcementAdapter.updateList(list);
	}

	/**
	 * Example: row 3 opened with cid c; if row 3 still has cid c, 3 is returned; if a reload moved
	 * it to row 5, the scan returns 5; if c is gone, -1 makes upData do nothing. With detailCid
	 * null, an in-range position is trusted and any other gives -1.
	 */
	private int findRow(int position) {
		if (position >= 0 && position < list.size()
				&& (detailCid == null || detailCid.equals(list.get(position).getCid()))) {
			return position;
		}
		for (int i = 0; detailCid != null && i < list.size(); i++) {
			if (detailCid.equals(list.get(i).getCid())) {
				return i;
			}
		}
		return -1;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that initView registered on this same context.
		context.unregisterReceiver(receiver);
	}
	/**
	 * 滚动时暂停图片加载
	 */
	private void applyScrollListener() {
		if (listView != null) {
			// With pauseOnScroll false and pauseOnFling true, image loading pauses only while the
			// list flings.
			listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}
	
	public void search(String string,boolean isSearch){
		 // Resets to a fresh first page and empties the list before asking; after a successful
		 // load that list is the model's own object, so clearing it empties the model's list too.
		 op = Constant.OP_NEW;
		 startID = "";
	     startTime = "";
		 isClear = Constant.isClear;
		// An empty keyword keeps the previous search_editText, so a search with isSearch true and
		// no text repeats the last keyword.
		if (!TextUtils.isEmpty(string)) {
			search_editText = string;
			this.isSearch = isSearch;
		}else {
			this.isSearch = isSearch;
		}
		list.clear();
		isAnnouncementNewData();
	}
	public void searchCancel(boolean isSearch,String isRefresh){
		// Only "0" triggers a reload; any other value leaves isSearch and every paging field
		// unchanged.
		if ("0".equals(isRefresh)) {
			this.isSearch = isSearch;
			op = Constant.OP_NEW;
			startID = "";
			startTime = "";
			isClear = Constant.isClear;
			list.clear();
			isAnnouncementNewData();
		}
	}
	
	private void  registeReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.whtxiner.prompt");
		context.registerReceiver(receiver, intentFilter);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any intent with a non-empty action forces a newest-first reload like pull-down, but
			// without the network check; isDownRefresh makes finishRefresh end the header
			// animation afterwards.
			if(intent != null && !TextUtils.isEmpty(intent.getAction())){
				startID = "";
	    		startTime = "";
	    		op = Constant.OP_NEW;
	    		isClear = Constant.isClear;
	    		isMore = false;
	    		isDownRefresh = true;
	    		isAnnouncementNewData();
			}
		}
	};
	/**
	 * 获取服务器数据失败的回调
	 * 
	 * @param errorNo
	 *            错误返回码
	 * @param strMsg
	 *            错误返回原因
	 * @throws JSONException
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// Layer 2 for no network, layer 5 with the server's message when code is "0", layer 4
		// otherwise; the refresh animation ends in each case.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		}else{
			if (code.equals("0")) {
				loadControlUtil.loadLayer(5,0,strMsg,"");
			}else {
				loadControlUtil.loadLayer(4);
			}
		}
		finishRefresh();
	}

	/**
	 * 获取服务器数据成功的回调
	 * 
	 * @throws JSONException
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The field now points at the model's list, so the adapter update, the click handler and
		// findRow all see the new rows.
		list = announcementFragmentModel.list;
		NextDataList = announcementFragmentModel.getNextDataList();
		if (list!=null&&list.size()>0) {
			initAnnouncementListView();
			loadControlUtil.loadLayer(1);
		}else{
			// An empty result shows a text on layer 5: the no-search-results message while
			// searching, otherwise the no-data message with NextDataList forced to "0".
			if (isSearch) {
				loadControlUtil.loadLayer(5,0,"无搜索结果","");
			}else{
				NextDataList = "0";
				loadControlUtil.loadLayer(5,0,"暂无数据","");

			}
		}
		finishRefresh();
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; later loads of that
	 * URI are shown without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by all lists and holds one entry for each
		 * distinct URI faded in.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A load with a null bitmap is not recorded, so the next successful load of that URI
			// still fades in.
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

}
