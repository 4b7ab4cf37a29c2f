/*
 * Shows one paged list of orders whose loading is started by setUserVisibleHint and the lifecycle,
 * fetching each page through OtherClassicOrderModel with fixed order-type parameters and showing
 * it through OrderAdpter. Lifecycle calls, pull gestures, adapter messages and detail-screen
 * results all funnel into initObligationData, with op and startID selecting the page. The model
 * calls back into OnSuccessResponse or OnFailedResponse, which close the running pull gesture
 * through the handler and then fill the list or show an error layer. The flags isMore,
 * isDownRefresh and isComplete are shared by these paths and control the loading layer and whether
 * more can be fetched.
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

/**
 * 待付款
 */
@SuppressLint("ValidFragment")
public class ObligationFragment extends Fragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ServerResponse {

	/**
	 * Assigned only in onAttach; its being null tells setUserVisibleHint that the fragment is not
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
	 * Used by applyScrollListener on every onResume; onActivityCreated restores them from saved
	 * state first, since it runs before onResume.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private LoadControlUtil loadControlUtil;

	/**
	 * Paging cursor for each request: op is empty for plain reloads, "new" for pull-down and "old"
	 * for pull-up; startID is filled only on pull-up, from the model's last cached id.
	 */
	private String op = "";
	private String startID = "";
	/**
	 * isMore means a pull-up is running and isDownRefresh a pull-down or detail-return reload;
	 * either skips loadLayer(0) and selects the gesture to finish on response. isComplete, set by
	 * initListView, stops onFooterRefresh.
	 */
	private boolean isMore = false;
	private boolean isDownRefresh = false;
	private boolean isComplete = false;

	/**
	 * OrderAdpter receives the REFRESH_DATA_MSG and INTENT_ACTIVITY_MSG values and the handler, so
	 * these numbers must match the switch.
	 */
	private final int OBLIGATION_ACTIVITY_RELOAD_DATA_MSG = 1;
	private final int OBLIGATION_ACTIVITY_REMOVE_DOWNREFRESH_MSG = 2;
	private final int OBLIGATION_ACTIVITY_REMOVE_PULLUPREFRESH_MSG = 3;
	private final int OBLIGATION_ACTIVITY_REFRESH_DATA_MSG = 4;
	private final int OBLIGATION_ACTIVITY_INTENT_ACTIVITY_MSG = 5;

	/**
	 * Bound through its no-argument constructor to the looper of the thread that creates the
	 * fragment. The message-code fields are final with constant initializers, so they are valid
	 * case labels.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OBLIGATION_ACTIVITY_REMOVE_DOWNREFRESH_MSG:
				pullToRefreshView.onHeaderRefreshComplete();
				break;
			case OBLIGATION_ACTIVITY_REMOVE_PULLUPREFRESH_MSG:
				pullToRefreshView.onFooterRefreshComplete();
				break;
			// The LoadControlUtil reload message and the adapter's refresh message rewind the
			// cursor and fetch the first page; the gesture flags keep their values.
			case OBLIGATION_ACTIVITY_RELOAD_DATA_MSG:
			case OBLIGATION_ACTIVITY_REFRESH_DATA_MSG:
				startID = "";
				op = "";
				initObligationData(true);
				break;
			case OBLIGATION_ACTIVITY_INTENT_ACTIVITY_MSG:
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
					// With this request code, onActivityResult reloads the list after the detail
					// screen returns.
					startActivityForResult(intent,
							OBLIGATION_FRAGMENT_REFRESH_DATA_CODE);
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
	private final int OBLIGATION_FRAGMENT_REFRESH_DATA_CODE = 1;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// This is the only model this fragment creates; every request and callback goes through
		// it.
		otherClassicOrderModel = new OtherClassicOrderModel(activity);
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Data is requested only once attached; onActivityCreated also calls initData, so two
		// paths can start a request.
		if (isVisibleToUser) {
			if (activity != null) {
				initObligationData(true);
			}
		} else {
			// Dropping the adapter and rewinding the model's cursor makes the next visit start
			// from the first page with a new adapter; "0" puts the model in the state initListView
			// reads as no more pages.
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
		// The handler and the reload code are given to LoadControlUtil, so its reload action
		// arrives as case OBLIGATION_ACTIVITY_RELOAD_DATA_MSG.
		loadControlUtil = new LoadControlUtil(activity, pullToRefreshView,
				loadingLayout, handler, OBLIGATION_ACTIVITY_RELOAD_DATA_MSG);

	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		initObligationData(true);
	}

	/**
	 * 获取数据
	 */
	private void initObligationData(boolean isClean) {
		// Pull gestures show their own indicator, so the full loading layer appears only for plain
		// loads.
		if (!isMore && !isDownRefresh) {
			loadControlUtil.loadLayer(0);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", op);
		map.put("startID", startID);
		// Pull-up passes false; every other path passes true.
		map.put("isClean", isClean);
		map.put("ordertype", "1");
		map.put("showText", "待付款");
		map.put("showStatus", "4");

		// Registering before StartRequest on each call routes the result back to this fragment.
		otherClassicOrderModel.addResponseListener(this);
		otherClassicOrderModel.StartRequest(map);
	}

	private void initListView() {

		// Only "1" shows the footer and allows loading more; "0", null or anything else removes it
		// and sets isComplete. For example, "1" with twenty orders keeps the footer, and a
		// following "0" removes it.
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
			// The adapter is created and attached on the first non-empty result only; later
			// results go through updateList.
			if (orderAdpter == null) {
				orderAdpter = new OrderAdpter(activity, orderList,
						otherClassicOrderModel.orderKey,
						otherClassicOrderModel.goodsKey, imageLoader,
						animateFirstListener, handler,
						OBLIGATION_ACTIVITY_REFRESH_DATA_MSG,
						OBLIGATION_ACTIVITY_INTENT_ACTIVITY_MSG);
				allOrderListVew.setAdapter(orderAdpter);
			} else {
				orderAdpter.updateList(orderList);
			}
			loadControlUtil.loadLayer(1);
		} else {
			// A null or empty list shows the empty-state layer instead of the list.
			loadControlUtil.loadLayer(5, 2, "您还没有相关的订单", "");
		}
	}

	/**
	 * 图片首次显示时淡入
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so URIs already faded in are remembered across every instance of this listener
		 * for the life of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap changes nothing; each URI fades in over 500 ms only on its first
			// completed load.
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
	public void onResume() {
		super.onResume();
		applyScrollListener();
	}

	public void applyScrollListener() {
		// Rebuilt on each resume so the current pause flags are applied.
		allOrderListVew.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, pauseOnScroll, pauseOnFling));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys match what onActivityCreated reads back.
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	/**
	 * 上拉刷新
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Ignored once the server has said there is no next page.
		if (!isComplete) {
			op = "old";
			// Taken from the model, so it matches the last response it parsed.
			startID = otherClassicOrderModel.getOrderCacheIdLast();
			isMore = true;
			isDownRefresh = false;
			initObligationData(false);
		}
	}

	/*
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		XinerHttp xinerHttp = new XinerHttp(activity);
		// Offline means no request and so no callback to end the header animation; it is ended
		// here after loadLayer(2), the same call a NetworkNotConnect failure makes.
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
			initObligationData(true);
		}
	}

	/**
	 * intent回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case OBLIGATION_FRAGMENT_REFRESH_DATA_CODE:
			/**
			 * 刷新数据
			 */
			if (resultCode == Activity.RESULT_OK) {
				// Only RESULT_OK with non-null data reloads; isDownRefresh makes the response
				// finish the header instead of showing the loading layer.
				if (data != null) {
					startID = "";
					op = "";
					isComplete = false;
					isMore = false;
					isDownRefresh = true;
					initObligationData(true);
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
		// If both flags are set only the header is finished; with neither set nothing is sent.
		if (isDownRefresh) {
			handler.sendEmptyMessage(OBLIGATION_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		} else if (isMore) {
			handler.sendEmptyMessage(OBLIGATION_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		// Exactly NetworkNotConnect selects loadLayer(2); any other failure selects loadLayer(4).
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if (isDownRefresh) {
			handler.sendEmptyMessage(OBLIGATION_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		} else if (isMore) {
			handler.sendEmptyMessage(OBLIGATION_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		// The gesture-finishing message is queued, so when this runs on the handler's thread the
		// list is filled before the indicator closes.
		initListView();
	}
}
