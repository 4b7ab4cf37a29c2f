/*
 * Shows one paged list of orders whose loading is started by setUserVisibleHint and the lifecycle,
 * fetching each page through OtherClassicOrderModel with fixed order-type parameters and rendering
 * it through OrderAdpter. Every request goes through initForGoodsData, with the op and startID
 * fields describing which page is wanted. The model answers through OnSuccessResponse or
 * OnFailedResponse, which end any active pull gesture by posting to the handler and then rebuild
 * the list or show an error layer. The isMore, isDownRefresh and isComplete flags are shared by
 * all these paths and decide whether the full loading layer appears and whether the footer may
 * fetch more.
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
public class ForGoodsFragment extends Fragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ServerResponse {

	/**
	 * Set only in onAttach; setUserVisibleHint checks it for null to tell whether the fragment is
	 * attached yet.
	 */
	private Activity activity;
	private ListView allOrderListVew;
	private RelativeLayout loadingLayout;
	private PullToRefreshView pullToRefreshView;

	private OrderAdpter orderAdpter;
	private OtherClassicOrderModel otherClassicOrderModel;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	// 控制滚动效果的变量
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	/**
	 * Read by applyScrollListener on each onResume; onActivityCreated replaces these defaults from
	 * saved state and runs before onResume, so restored values take effect.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private LoadControlUtil loadControlUtil;

	/**
	 * Paging cursor sent with each request: op is empty for a plain reload, "new" for pull-down
	 * and "old" for pull-up, and startID stays empty except on pull-up, where it holds the model's
	 * last cached id.
	 */
	private String op = "";
	private String startID = "";
	/**
	 * isMore marks a pull-up in progress and isDownRefresh a pull-down or detail-return reload;
	 * either one makes initForGoodsData skip loadLayer(0) and tells the response callbacks which
	 * gesture to finish. isComplete is set by initListView when no next page exists.
	 */
	private boolean isMore = false;
	private boolean isDownRefresh = false;
	private boolean isComplete = false;

	/**
	 * OrderAdpter is given the values of REFRESH_DATA_MSG and INTENT_ACTIVITY_MSG, so they must
	 * stay equal to the cases below.
	 */
	private final int FORGOODS_ACTIVITY_RELOAD_DATA_MSG = 1;
	private final int FORGOODS_ACTIVITY_REMOVE_DOWNREFRESH_MSG = 2;
	private final int FORGOODS_ACTIVITY_REMOVE_PULLUPREFRESH_MSG = 3;
	private final int FORGOODS_ACTIVITY_REFRESH_DATA_MSG = 4;
	private final int FORGOODS_ACTIVITY_INTENT_ACTIVITY_MSG = 5;

	/**
	 * Built with the no-argument constructor, so it runs messages on the looper of the thread that
	 * creates the fragment. The final int fields have constant initializers, which lets them serve
	 * as case labels.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FORGOODS_ACTIVITY_REMOVE_DOWNREFRESH_MSG:
				pullToRefreshView.onHeaderRefreshComplete();
				break;
			case FORGOODS_ACTIVITY_REMOVE_PULLUPREFRESH_MSG:
				pullToRefreshView.onFooterRefreshComplete();
				break;
			// The LoadControlUtil reload message and the adapter's refresh message both rewind the
			// cursor and fetch the first page again; the gesture flags are left unchanged.
			case FORGOODS_ACTIVITY_RELOAD_DATA_MSG:
			case FORGOODS_ACTIVITY_REFRESH_DATA_MSG:
				startID = "";
				op = "";
				initForGoodsData(true);
				break;
			case FORGOODS_ACTIVITY_INTENT_ACTIVITY_MSG:
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				String sourceFunc = (String) map.get("sourceFunc");
				if ("details".equals(sourceFunc)) {
					// 详情
					String orderId = (String) map.get("orderId");
					String showState = (String) map.get("showState");
					String showContent = (String) map.get("showContent");
					Intent intent = new Intent(activity,
							OrderDetailActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("showState", showState);
					intent.putExtra("showContent", showContent);
					// This request code lets onActivityResult reload the list when the detail
					// screen returns.
					startActivityForResult(intent,
							FORGOODS_FRAGMENT_REFRESH_DATA_CODE);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				break;
			default:
				break;
			}
		}
	};

	// 订单详情返回后刷新数据的请求码
	private final int FORGOODS_FRAGMENT_REFRESH_DATA_CODE = 1;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// Gives setUserVisibleHint a model to request through as soon as the fragment is attached;
		// initView later replaces it with a new instance.
		otherClassicOrderModel = new OtherClassicOrderModel(activity);
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// A request is made only once attached. onActivityCreated also calls initData, so a page
		// can request from both paths.
		if (isVisibleToUser) {
			if (activity != null) {
				initForGoodsData(true);
			}
		} else {
			// Hiding drops the adapter and rewinds the model's cursor, so the next visit starts
			// from the first page and a fresh adapter is set on the list. Setting the next-data
			// marker to "0" puts the model in the same state initListView treats as no more pages.
			orderAdpter = null;
			startID = "";
			op = "";
			if (otherClassicOrderModel != null) {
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
		View view = inflater.inflate(R.layout.fragment_order_common, null);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();

		// 恢复界面原来效果
		if (savedInstanceState != null) {
			pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL,
					false);
			pauseOnFling = savedInstanceState
					.getBoolean(STATE_PAUSE_ON_FLING, true);
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 初始化
	 * 
	 * @param view
	 */
	public void initView(View view) {
		allOrderListVew = (ListView) view
				.findViewById(R.id.order_common_list_view);
		loadingLayout = (RelativeLayout) view
				.findViewById(R.id.order_common_loading_layout);
		pullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.order_common_pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		loadControlUtil = new LoadControlUtil(activity, pullToRefreshView,
				loadingLayout, handler, FORGOODS_ACTIVITY_RELOAD_DATA_MSG);
		otherClassicOrderModel = new OtherClassicOrderModel(activity);

	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		initForGoodsData(true);
	}

	/**
	 * 获取数据
	 */
	private void initForGoodsData(boolean isClean) {
		// Pull gestures have their own header or footer indicator, so the full loading layer is
		// used only for plain loads.
		if (!isMore && !isDownRefresh) {
			loadControlUtil.loadLayer(0);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", op);
		map.put("startID", startID);
		// true on every path except pull-up, which passes false.
		map.put("isClean", isClean);
		map.put("ordertype", "3");
		map.put("showText", "待收货");
		map.put("showStatus", "2");

		// The listener is registered before StartRequest on every call, so this fragment receives
		// the result.
		otherClassicOrderModel.addResponseListener(this);
		otherClassicOrderModel.StartRequest(map);
	}

	private void initListView() {

		// Only "1" keeps the footer and lets onFooterRefresh fetch more; "0", null or any other
		// value removes it and marks the list complete. For example, a reply with "1" and ten
		// orders shows them with the footer, and a later reply with "0" hides it.
		if ("0".equals(otherClassicOrderModel.getOrderNextDataList())) {
			pullToRefreshView.removeFooterView();
			isComplete = true;
		} else if ("1".equals(otherClassicOrderModel.getOrderNextDataList())) {
			pullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			pullToRefreshView.removeFooterView();
			isComplete = true;
		}
		List<Map<String, Object>> orderList = otherClassicOrderModel
				.getOrderList();
		if (orderList != null && orderList.size() != 0) {
			// The first non-empty result creates the adapter and attaches it to the list; later
			// results only hand over the new list.
			if (orderAdpter == null) {
				orderAdpter = new OrderAdpter(activity, orderList,
						otherClassicOrderModel.orderKey,
						otherClassicOrderModel.goodsKey, imageLoader,
						animateFirstListener, handler,
						FORGOODS_ACTIVITY_REFRESH_DATA_MSG,
						FORGOODS_ACTIVITY_INTENT_ACTIVITY_MSG);
				allOrderListVew.setAdapter(orderAdpter);
			} else {
				orderAdpter.updateList(orderList);
			}
			loadControlUtil.loadLayer(1);
		} else {
			// A null or empty list shows the empty-state layer with its message in place of the
			// list.
			loadControlUtil.loadLayer(5, 2, "您还没有相关的订单", "");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		applyScrollListener();
	}

	public void applyScrollListener() {
		// A new listener is built each time, so the current pause flags apply after every resume.
		allOrderListVew.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, pauseOnScroll, pauseOnFling));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	/**
	 * 图片首次显示时淡入
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so shown URIs are recorded across every instance of this listener for the life
		 * of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the view as it is. A URI fades in over 500 ms only the first
			// time it completes loading; later loads of the same URI show at once.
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

	/**
	 * 上拉刷新
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Does nothing once the server has reported no next page.
		if (!isComplete) {
			op = "old";
			// The cursor comes from the model, so it reflects the last response it parsed.
			startID = otherClassicOrderModel.getOrderCacheIdLast();
			isMore = true;
			isDownRefresh = false;
			initForGoodsData(false);
		}
	}

	/*
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		XinerHttp xinerHttp = new XinerHttp(activity);
		// When offline no request is sent, so neither response callback will end the header
		// animation; it is finished here, after the same loadLayer(2) a NetworkNotConnect failure
		// uses.
		boolean isOnLine = xinerHttp.isOnline(activity);
		if (!isOnLine) {
			loadControlUtil.loadLayer(2);
			pullToRefreshView.onHeaderRefreshComplete();
		} else {
			startID = "";
			op = "new";
			isComplete = false;
			isMore = false;
			isDownRefresh = true;
			initForGoodsData(true);
		}
	}

	/**
	 * intent回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FORGOODS_FRAGMENT_REFRESH_DATA_CODE:
			/**
			 * 刷新数据
			 */
			if (resultCode == Activity.RESULT_OK) {
				// Reloads only on RESULT_OK with a non-null intent. isDownRefresh is set, so the
				// loading layer is skipped and the response finishes the header through the
				// handler.
				if (data != null) {
					startID = "";
					op = "";
					isComplete = false;
					isMore = false;
					isDownRefresh = true;
					initForGoodsData(true);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 接口返回
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Pull-down wins: if both flags are set only the header is finished, and if neither is set
		// no message is sent.
		if (isDownRefresh) {
			handler.sendEmptyMessage(FORGOODS_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		} else if (isMore) {
			handler.sendEmptyMessage(FORGOODS_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		// Only the exact message NetworkNotConnect gets loadLayer(2); every other failure gets
		// loadLayer(4).
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if (isDownRefresh) {
			handler.sendEmptyMessage(FORGOODS_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		} else if (isMore) {
			handler.sendEmptyMessage(FORGOODS_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		// The finishing message is queued on the handler, so initListView updates the list before
		// the header or footer indicator closes when this runs on the handler's thread.
		initListView();
	}

}
