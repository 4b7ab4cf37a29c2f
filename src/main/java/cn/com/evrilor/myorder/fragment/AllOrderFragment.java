/*
 * Shows the user's orders in a pull-to-refresh list that pages through AllOrderModel, which
 * reports back through OnSuccessResponse or OnFailedResponse. A first load, or any reload, sends
 * empty op and startID; a pull down sends op "new"; a pull up sends op "old" with the last cached
 * id. Each success goes through initListView, which builds or updates the adapter and sets the
 * footer from the model's next-page flag. The handler takes messages from the adapter and from
 * LoadControlUtil: it reloads, closes refresh indicators, or opens the detail or evaluation
 * screens, whose OK result triggers another reload. The paging fields and flags are shared by
 * every path, and they are reset when the fragment stops being visible.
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
import cn.com.evrilor.myorder.model.AllOrderModel;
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
public class AllOrderFragment extends Fragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse {
	private Activity activity;
	/**
	 * One shared loader is used by the adapter for order images and by the scroll listener that
	 * pauses loading.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ListView allOrderListVew;
	private OrderAdpter orderAdpter;
	private RelativeLayout loadingLayout;//加载页面
	private PullToRefreshView pullToRefreshView;
	
	/**
	 * Default behaviour is to keep loading while scrolling and pause during a fling; both values
	 * are restored from saved state and applied on every resume.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	
	private AllOrderModel allOrderModel;
	/**
	 * Request paging parameters: both empty for a first-page load, "new" with an empty id for a
	 * pull down, and "old" with the model's last cached id for a pull up.
	 */
	private String op = "";
	private String startID = "";
	
	/**
	 * isMore marks a pull-up load and isDownRefresh a pull-down or post-result load; together they
	 * decide whether the full loading layer is shown and which indicator a response closes.
	 * isComplete blocks further pull-ups once no next page exists.
	 */
	private boolean isMore = false;
	private boolean isDownRefresh = false;
	private boolean isComplete = false;
	
	private LoadControlUtil loadControlUtil;
	
	/*************Handler处理信息***********/
	private final int ALLORDER_ACTIVITY_RELOAD_DATA_MSG = 1;//请求数据
	private final int ALLORDER_ACTIVITY_REMOVE_DOWNREFRESH_MSG = 2;//下拉刷新
	private final int ALLORDER_ACTIVITY_REMOVE_PULLUPREFRESH_MSG = 3;//上拉加载更多
	private final int ALLORDER_ACTIVITY_REFRESH_DATA_MSG = 4;//重新加载
	private final int ALLORDER_ACTIVITY_INTENT_ACTIVITY_MSG = 5;//获取跳转信息
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case ALLORDER_ACTIVITY_RELOAD_DATA_MSG:
				startID = "";
				op = "";
				initAllOrderData(true);
				break;
			case ALLORDER_ACTIVITY_REMOVE_DOWNREFRESH_MSG:
				pullToRefreshView.onHeaderRefreshComplete();
				break;
			case ALLORDER_ACTIVITY_REMOVE_PULLUPREFRESH_MSG:
				pullToRefreshView.onFooterRefreshComplete();
				break;
			// A null obj asks for a full reload from the first page; any other obj only redraws
			// the list from data the model already holds.
			case ALLORDER_ACTIVITY_REFRESH_DATA_MSG:
				Object obj = msg.obj;
				if(null == obj){
					startID = "";
					op = "";
					initAllOrderData(true);
				}else{
					initListView();
				}
				break;	
			case ALLORDER_ACTIVITY_INTENT_ACTIVITY_MSG:
				// The map must carry "sourceFunc"; the "details" case also needs orderId,
				// showState and showContent, and "comment" needs orderId.
				Map<String,Object> map = (Map<String, Object>) msg.obj;
				String sourceFunc = (String) map.get("sourceFunc");
				if("details".equals(sourceFunc)){//订单详情
					String orderId = (String) map.get("orderId");//重新赋值order_id订单ID
					String showState = (String) map.get("showState");
					String showContent = (String) map.get("showContent");
					
					Intent showDetailIntent = new Intent(activity,OrderDetailActivity.class);
					showDetailIntent.putExtra("orderId", orderId);
					showDetailIntent.putExtra("showState", showState);
					showDetailIntent.putExtra("showContent", showContent);
					// Both screens use the same request code, so onActivityResult can reload the
					// list when either one returns OK.
					startActivityForResult(showDetailIntent,ALLORDER_ACTIVITY_REFRESH_DATA_CODE);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
				}else if("comment".equals(sourceFunc)){//评价订单
					String orderId = (String) map.get("orderId");//重新赋值order_id订单ID
					
					Intent sendCommentIntent = new Intent(activity,EvaluateGoodsActivity.class);
					sendCommentIntent.putExtra("orderId", orderId);//传递订单信息
					startActivityForResult(sendCommentIntent, ALLORDER_ACTIVITY_REFRESH_DATA_CODE);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				
				break;
			}
		}
	};
	/**
	 * A compile-time constant, so the handler above can use it even though it is declared later.
	 */
	private final int ALLORDER_ACTIVITY_REFRESH_DATA_CODE = 1;
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		
		// The model is created on attach, before any view exists; this fragment registers as its
		// listener on each request.
		allOrderModel = new AllOrderModel(activity);
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// ViewPager can call this before the fragment is attached, so loading waits for a non-null
		// activity.
		if (isVisibleToUser) {
			if(null != activity){
				initAllOrderData(true);
			}
		}else{
			// Dropping the adapter makes the next visible load create a new one and attach it with
			// setAdapter. Resetting the model's cached id and next-page flag to "0" stops an old
			// cursor from carrying over.
			orderAdpter = null;
			startID = "";
			op = "";
			
			if(allOrderModel != null){
				allOrderModel.setAllOrderCacheIdLast("");
				allOrderModel.setAllOrderNextDataList("0");
			}
			
			isComplete = false;
			isMore = false;
			isDownRefresh = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_common, null);
		initView(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so loadControlUtil and the list already exist for the first
		// request.
		initData();
		
		if (savedInstanceState != null) {
			pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
			pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
		}
	}
	
	@Override
	public void onClick(View v) {
	
	}

	public void initView(View view){
		allOrderListVew = (ListView) view.findViewById(R.id.order_common_list_view);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.order_common_loading_layout);
		pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.order_common_pullToRefreshView);
		
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		
		// The helper receives the handler and the reload message code, so it can ask the handler
		// for a full reload.
		loadControlUtil = new LoadControlUtil(activity, pullToRefreshView, loadingLayout, handler, ALLORDER_ACTIVITY_RELOAD_DATA_MSG);
	}
	
	public void initData(){
		initAllOrderData(true);
	}
	
	/**加载初始化数据*/
	private void initAllOrderData(boolean isClean){
		// Pull refreshes show their own indicator, so the full loading layer is only used for
		// plain loads.
		if(!(isMore || isDownRefresh)){
			loadControlUtil.loadLayer(0);//重置，显示加载进度条
		}
		
		Map<String,Object> map = new HashMap<>();
		map.put("op", op);
		map.put("startID", startID);
		// isClean is true for every load except a pull up, which passes false to continue from the
		// current list.
		map.put("isClean", isClean);
		
		allOrderModel.addResponseListener(this);
		allOrderModel.StartRequest(map);
	}
	
	/**列表显示*/
	private void initListView(){
		// Only "1" keeps the footer and paging. For example, "0", null or any other value removes
		// the footer and sets isComplete, so onFooterRefresh then does nothing.
		if("0".equals(allOrderModel.getAllOrderNextDataList())){//没有下一页信息时
			pullToRefreshView.removeFooterView();
			isComplete = true;
		}else if("1".equals(allOrderModel.getAllOrderNextDataList())){//下一页有信息
			pullToRefreshView.showFooterView();
			isComplete = false;
		}else{
			pullToRefreshView.removeFooterView();
			isComplete = true;
		}
		
		List<Map<String,Object>> orderList = allOrderModel.getOrderList();
		if(orderList == null || orderList.size() == 0){//没有显示相关信息
			loadControlUtil.loadLayer(5, 2, "您还没有相关的订单", "");
		}else{
			// The adapter receives the handler and message codes 4 and 5, so its item actions come
			// back through handleMessage.
			if(orderAdpter == null){//更新UI
				orderAdpter = new OrderAdpter(activity, orderList, allOrderModel.orderKey, allOrderModel.goodsKey, imageLoader, animateFirstListener, handler, ALLORDER_ACTIVITY_REFRESH_DATA_MSG, ALLORDER_ACTIVITY_INTENT_ACTIVITY_MSG);
				allOrderListVew.setAdapter(orderAdpter);
			}else{
				orderAdpter.updateList(orderList);
			}
			loadControlUtil.loadLayer(1);//没有加载层
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		applyScrollListener();
	}

	public void applyScrollListener() {
		// A new listener is set on each resume so it uses the current pause flags.
		allOrderListVew.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The next page starts from the last cached id the model stored from the previous
		// response.
		if(!isComplete){//还有后面数据时
			op = "old";
			startID = allOrderModel.getAllOrderCacheIdLast();
			isMore = true;
			isDownRefresh = false;
			initAllOrderData(false);//加载信息
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		XinerHttp xinerHttp = new XinerHttp(activity);
		boolean isOnLine = xinerHttp.isOnline(activity);
		// When offline, no request is sent; the no-network layer is shown and the header is closed
		// at once.
		if(!isOnLine){
			loadControlUtil.loadLayer(2);//没有网用提示
			pullToRefreshView.onHeaderRefreshComplete();
		}else{
			startID = "";
			op = "new";
			
			// A fresh pull down reopens paging, because the new first page may have more data
			// after it.
			isComplete = false;
			isMore = false;
			isDownRefresh = true;
			
			initAllOrderData(true);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode){
		case ALLORDER_ACTIVITY_REFRESH_DATA_CODE:
			if(resultCode == Activity.RESULT_OK){
				// The reload only runs on an OK result with data. isDownRefresh is set so the
				// loading layer stays hidden and the response closes the header.
				if(data != null){
					startID = "";
					op = "";
					
					isComplete = false;
					isMore = false;
					isDownRefresh = true;
					
					initAllOrderData(true);
				}
			}
			break;
		}
	}
	
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// The flags are not cleared after a load, so the indicator closed here is the one for
		// whichever trigger last set them.
		if(isDownRefresh){//下拉刷新
			handler.sendEmptyMessage(ALLORDER_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		}else if(isMore){//上拉加载
			handler.sendEmptyMessage(ALLORDER_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		
		// This exact message string selects the no-network layer; any other failure shows the
		// load-failed layer.
		if("NetworkNotConnect".equals(strMsg)){
			loadControlUtil.loadLayer(2);//显示无网络状态
		}else{
			loadControlUtil.loadLayer(4);//加载失败
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if(isDownRefresh){//下拉刷新
			handler.sendEmptyMessage(ALLORDER_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		}else if(isMore){//上拉加载
			handler.sendEmptyMessage(ALLORDER_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		
		// Redraws the list on every success, whichever trigger started the request.
		initListView();
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list is static, so an image fades in only the first time its URI is shown, across
		 * all instances in the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 milliseconds and runs before the URI is recorded. A URI
					// already in the list is shown without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
