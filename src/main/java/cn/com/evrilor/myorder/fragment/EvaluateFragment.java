/*
 * Shows a pull-to-refresh list of completed orders and reloads it when the tab becomes visible, on
 * a pull gesture, or when a screen it opened returns OK. Every load goes through initEvaluateData,
 * which hands the paging fields op and startID plus fixed filters to OtherClassicOrderModel, and
 * the model answers through OnSuccessResponse or OnFailedResponse on this fragment. On success the
 * Handler ends whichever spinner is active and initListView binds the model's order list. The
 * flags isMore and isDownRefresh record which gesture started a request, so the response knows
 * which spinner to close and whether the full-page loader was used. The adapter posts messages
 * back to the same Handler to ask for a reload or to open the detail or evaluate screen.
 */
package cn.com.evrilor.myorder.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.myorder.activity.EvaluateGoodsActivity;
import cn.com.evrilor.myorder.activity.OrderDetailActivity;
import cn.com.evrilor.myorder.adapter.OrderAdpter;
import cn.com.evrilor.myorder.model.OtherClassicOrderModel;
import cn.com.evrilor.utils.LoadControlUtil;

import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.http.XinerHttp;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

@SuppressLint("ValidFragment")
public class EvaluateFragment extends Fragment implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,ServerResponse {
	
	/**
	 * Set in onAttach; setUserVisibleHint skips its load while this is still null.
	 */
	private Activity activity;
	private OtherClassicOrderModel otherClassicOrderModel;
	private OrderAdpter orderAdpter;
	/* 商品所有订单模块 */
	private ListView allOrderListVew; //商品所有订单模块的ListView
	private PullToRefreshView pullToRefreshView;
	private LoadControlUtil loadControlUtil;
	private RelativeLayout loadingLayout;
	
	/* 商品图片模块 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Paging state: op is "" for a first page, "new" for a header refresh and "old" for the next
	 * page, where startID holds the model's last cached id.
	 */
	private String op = "";
	private String startID = "";
	private boolean isMore = false;
	private boolean isDownRefresh = false;
	/**
	 * True once the model reports no further page; onFooterRefresh then does nothing.
	 */
	private boolean isComplete = false;
	
	private final int EVALUATE_ACTIVITY_RELOAD_DATA_MSG = 1;//重新刷新页面的消息
	private final int EVALUATE_ACTIVITY_REMOVE_DOWNREFRESH_MSG = 2;//结束下拉刷新消息
	private final int EVALUATE_ACTIVITY_REMOVE_PULLUPREFRESH_MSG = 3;//结束上拉刷新消息
	private final int EVALUATE_ACTIVITY_REFRESH_DATA_MSG = 4;//刷新数据的消息
	private final int EVALUATE_ACTIVITY_INTENT_ACTIVITY_MSG = 5;//跳转页面的消息
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the thread that created the fragment, so spinner and list updates posted
			// from callbacks land there.
			switch(msg.what){
			case EVALUATE_ACTIVITY_REMOVE_DOWNREFRESH_MSG:
				pullToRefreshView.onHeaderRefreshComplete();
				break;
			case EVALUATE_ACTIVITY_REMOVE_PULLUPREFRESH_MSG:
				pullToRefreshView.onFooterRefreshComplete();
				break;
			// Both ids reset paging and fetch the first page, but leave isMore and isDownRefresh
			// as they were, so the full-page loader appears only if neither gesture flag is set.
			case EVALUATE_ACTIVITY_RELOAD_DATA_MSG:
			case EVALUATE_ACTIVITY_REFRESH_DATA_MSG:
				startID = "";
				op = "";
				initEvaluateData(true);
				break;
			case EVALUATE_ACTIVITY_INTENT_ACTIVITY_MSG:
				@SuppressWarnings("unchecked")
				Map<String, Object> map1 = (Map<String, Object>)msg.obj;
				String sourceFunc = (String) map1.get("sourceFunc");
				
				// Only "details" and "comment" start a screen. Any other sourceFunc is ignored.
				// Both use EVALUATE_FRAGMENT_REFRESH_CODE, which onActivityResult checks.
				if("details".equals(sourceFunc)){
					String orderId1 = (String) map1.get("orderId");
					String showState = (String) map1.get("showState");
					String showContent = (String) map1.get("showContent");
					Intent intent = new Intent(activity,OrderDetailActivity.class);
					intent.putExtra("orderId", orderId1);
					intent.putExtra("showState", showState);
					intent.putExtra("showContent", showContent);
					startActivityForResult(intent,EVALUATE_FRAGMENT_REFRESH_CODE);
					activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}else if("comment".equals(sourceFunc)){
					String orderId1 = (String) map1.get("orderId");
					Intent intent = new Intent(activity,EvaluateGoodsActivity.class);
					intent.putExtra("orderId", orderId1);
					startActivityForResult(intent,EVALUATE_FRAGMENT_REFRESH_CODE);
					activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Request code for the order detail and evaluate screens. It shares the value 1 with
	 * EVALUATE_ACTIVITY_RELOAD_DATA_MSG, but it is only matched in onActivityResult.
	 */
	private final int EVALUATE_FRAGMENT_REFRESH_CODE = 1;
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// A new model is built on every attach, bound to the host activity.
		otherClassicOrderModel=new OtherClassicOrderModel(activity);
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*在这里区别fragment显示或者隐藏，来重新更新数据*/
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Becoming visible fetches the first page with whatever paging fields the hidden branch
		// left behind, which are the reset values.
		if(isVisibleToUser){
			if(activity!=null){
				initEvaluateData(true);
			}
			
		}else{
			// Dropping the adapter makes the next successful response build a fresh one, and
			// resetting the model's last id and next-page flag to "0" makes the next load start
			// from the top.
			orderAdpter = null;//清空适配器
			startID = "";
			op = "";
			if(otherClassicOrderModel!=null){
				otherClassicOrderModel.setOrderCacheIdLast("");
				otherClassicOrderModel.setOrderNextDataList("0");
			}
			isComplete = false;
			isMore = false;
			isDownRefresh = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the view is attached only by the fragment manager.
		View view = inflater.inflate(R.layout.fragment_order_common, null);
		initView(view);
		return view;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load starts before the pause flags are restored; the flags only matter once
		// onResume installs the scroll listener.
		initData();
		if (savedInstanceState != null) {
			pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
			pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
		}
	}

	@Override
	public void onClick(View v) {
	}

	public void initView(View view) {
		allOrderListVew = (ListView)view.findViewById(R.id.order_common_list_view);
		loadingLayout = (RelativeLayout)view.findViewById(R.id.order_common_loading_layout);
		pullToRefreshView = (PullToRefreshView)view.findViewById(R.id.order_common_pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// LoadControlUtil receives the handler and message id 1, which the handler answers by
		// resetting paging and fetching the first page.
		loadControlUtil = new LoadControlUtil(activity,pullToRefreshView,loadingLayout,handler,EVALUATE_ACTIVITY_RELOAD_DATA_MSG);
	}

	public void initData() {
		//载入页面，显示全局加载
		initEvaluateData(true);
	}
	
	private void initEvaluateData(boolean isClean) {
		//刷新的时候，如果不是上下拉刷新的时候，才会走下面的
		if(!isMore&&!isDownRefresh){
			loadControlUtil.loadLayer(0);
		}
		
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("op", op);
		map.put("startID", startID);
		map.put("isClean", isClean);
		map.put("ordertype", "4");
		map.put("showText", "交易完成");
		map.put("showStatus", "3");
		otherClassicOrderModel.addResponseListener(this);
		otherClassicOrderModel.StartRequest(map);
	}
	
	private void initListView() {
		
		// A next-page flag of "1" keeps the footer and allows more loads; "0" or any other value,
		// including null, removes it and marks the list complete.
		if("0".equals(otherClassicOrderModel.getOrderNextDataList())){
			pullToRefreshView.removeFooterView();
			isComplete = true;
		}else if("1".equals(otherClassicOrderModel.getOrderNextDataList())){
			pullToRefreshView.showFooterView();
			isComplete = false;
		}else{
			pullToRefreshView.removeFooterView();
			isComplete = true;
		}
		final List<Map<String, Object>> orderList = otherClassicOrderModel.getOrderList();
		// A null or empty list shows layer 5 with the no-orders text and returns before the
		// adapter is touched; the footer state above is still applied.
		if(null == orderList || orderList.size() == 0) {
			loadControlUtil.loadLayer(5,2,"您还没有相关的订单","");
			return;
		}
		
		// One adapter is kept per visible period; later responses, such as a second page, pass the
		// model's list to updateList instead of rebuilding it.
		if(orderAdpter == null){
			orderAdpter = new OrderAdpter(activity, orderList,otherClassicOrderModel.orderKey, otherClassicOrderModel.goodsKey, imageLoader, animateFirstListener,handler,EVALUATE_ACTIVITY_REFRESH_DATA_MSG,EVALUATE_ACTIVITY_INTENT_ACTIVITY_MSG);
			allOrderListVew.setAdapter(orderAdpter);
		}else{
			orderAdpter.updateList(orderList);
		}
		loadControlUtil.loadLayer(1);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		applyScrollListener();
	}
	
	public void applyScrollListener() {
		// With the defaults, pauseOnScroll false and pauseOnFling true, image loading pauses only
		// while the list flings.
		allOrderListVew.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These are the keys onActivityCreated reads back, with the same defaults false and true.
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		
		/**
		 * Static, so a URI fades in only the first time it is shown by any instance in the
		 * process; it gains one entry per distinct URI and is never cleared here.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips the fade; the view is assumed to be an ImageView.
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
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case EVALUATE_FRAGMENT_REFRESH_CODE:
			// This request code is used for both the order detail and the evaluate screens, so a
			// RESULT_OK with data from either reloads the first page. isDownRefresh is set so the
			// response ends the header spinner rather than showing the full-page loader.
			if(resultCode == Activity.RESULT_OK && data != null){
				startID = "";
				op = "";
				isComplete = false;
				isMore = false;
				isDownRefresh = true;
				initEvaluateData(true);
			}
			break;
		
		default:
			break;
		
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Example: with a last cached id of 120, the request goes out with op "old", startID 120
		// and isClean false.
		if(!isComplete){
			op = "old";
			startID = otherClassicOrderModel.getOrderCacheIdLast();
			isMore = true;
			isDownRefresh = false;
			initEvaluateData(false);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Offline, no request is sent: layer 2 is shown and the header spinner is ended at once.
		XinerHttp xinerHttp = new XinerHttp(activity);
		boolean isOnLine = xinerHttp.isOnline(activity);
		if(!isOnLine){
			loadControlUtil.loadLayer(2);
			pullToRefreshView.onHeaderRefreshComplete();
		}else{
			startID = "";
			op = "new";
			isComplete = false;
			isMore = false;
			isDownRefresh = true;
			initEvaluateData(true);
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Each gesture sets exactly one of the two flags, so at most one spinner is closed; the
		// flags stay set after the response, and a later Handler reload keeps the same behaviour.
		if(isDownRefresh){
			handler.sendEmptyMessage(EVALUATE_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		}else if(isMore){
			handler.sendEmptyMessage(EVALUATE_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		// Only the exact text "NetworkNotConnect" shows the offline layer 2; any other failure
		// shows layer 4.
		if("NetworkNotConnect".equals(strMsg)){
			loadControlUtil.loadLayer(2);//没网络
		}else{
			loadControlUtil.loadLayer(4);//程序异常或者程序错误
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The spinner end is posted as a message rather than called directly, so it runs on the
		// handler's thread after this callback returns and the list has been bound.
		if(isDownRefresh){
			handler.sendEmptyMessage(EVALUATE_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		}else if(isMore){
			handler.sendEmptyMessage(EVALUATE_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		initListView();
	}
}
