/*
 * Shows a paged, pull-to-refresh list of orders fetched through OtherClassicOrderModel, with this
 * activity registered as the model's response listener. initDeletedData builds each request from
 * the paging fields op, startID, isMore and isDownRefresh, which onHeaderRefresh, onFooterRefresh,
 * onActivityResult and the reload message set before calling it. On a response, the refresh
 * indicator of whichever gesture was active is closed through the handler. On success,
 * initListView also rebuilds the rows and decides whether more pages exist. Tapping an order opens
 * OrderDetailActivity for a result, and a returned "refresh" flag triggers a full reload.
 */
package cn.com.evrilor.myorder.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.myorder.adapter.OrderAdpter;
import cn.com.evrilor.myorder.model.OtherClassicOrderModel;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 已删除订单 已取消订单
 */
public class DeletedOrderActivity extends AbsListViewBaseActivity implements
		ActivityInterface,PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,ServerResponse {

	@ViewInject(click="DeletedOrderClick",id=R.id.title_left_imageButton)
	private ImageButton backBtn;
	
	@ViewInject(id=R.id.title_main_textView)
	private MyTextView title;
	
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;
	
	/**
	 * Handles the animated back navigation and unpacks the extras of results returned from the
	 * details screen.
	 */
	private XinerWindowManager xinerWindowManager;

	@ViewInject(id = R.id.deleted_order_listView)
	private ListView listView;
	
	@ViewInject(id = R.id.deleted_order_pullToRefreshView)
	private PullToRefreshView pullToRefreshView;

	@ViewInject(id = R.id.deleted_order_loading_layout)
	private RelativeLayout loadingLayout;
	
	private LoadControlUtil loadControlUtil;
	
	private OtherClassicOrderModel deletedOrderModel;//已删除的 已取消的 并且获取缓存数据(下拉，分页)
	
	private XinerHttp xinerHttp;
	
	/**
	 * Sent as the "op" request parameter: empty for a plain reload, "new" on pull-down, "old" on
	 * pull-up for the next page.
	 */
	private String op = "";
	
	/**
	 * Empty for the first page; on pull-up it holds the model's last cached order id, so the next
	 * page starts after the rows already shown.
	 */
	private String startID = "";
	
	/**
	 * Together with isDownRefresh this records which gesture started the current request, deciding
	 * whether the full-screen loading layer appears and which indicator the response closes.
	 */
	private boolean isMore = false;
	
	private boolean isDownRefresh = false;
	
	/**
	 * While true, onFooterRefresh ignores pull-ups until a header refresh or a result-driven
	 * reload clears it.
	 */
	private boolean isComplete = false;//true代表加载完毕 
	
	/**
	 * These codes are handed to LoadControlUtil and OrderAdpter and matched in the handler, so
	 * each must keep a distinct value.
	 */
	private final int DELETEDORDER_ACTIVITY_RELOAD_DATA_MSG = 1;
	
	private final int DELETEDORDERACTIVITY_REMOVE_DOWNREFRESH_MSG = 2;
	
	private final int DELETEDORDER_ACTIVITY_REMOVE_PULLUPREFRESH_MSG = 3;
	
	private final int DELETEDORDER_ACTIVITY_REFRESH_DATA_MSG = 4;
	
	private final int DELETEDORDER_ACTIVITY_INTENT_ACTIVITY_MSG = 5;
	
	private OrderAdpter orderAdpter;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// Receives messages from this activity's response callbacks, from LoadControlUtil (reload)
		// and from the adapter (refresh, open details).
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DELETEDORDER_ACTIVITY_RELOAD_DATA_MSG:
				// Clearing startID and op makes the request fetch the first page again.
				startID = "";
				op = "";
				initDeletedData(true);
				break;
				
			case DELETEDORDERACTIVITY_REMOVE_DOWNREFRESH_MSG:
				pullToRefreshView.onHeaderRefreshComplete();
				break;
			
			case DELETEDORDER_ACTIVITY_REMOVE_PULLUPREFRESH_MSG:
				pullToRefreshView.onFooterRefreshComplete();
				break;
				
			case DELETEDORDER_ACTIVITY_REFRESH_DATA_MSG:
				initListView();
				break;
			//跳转进入下一步
			case DELETEDORDER_ACTIVITY_INTENT_ACTIVITY_MSG:
				@SuppressWarnings("unchecked")
				Map<String,Object> map = (Map<String,Object>)msg.obj;
				String sourceFunc = (String)map.get("sourceFunc");
				if("details".equals(sourceFunc)){
					String orderId = (String)map.get("orderId");
					String showState = (String)map.get("showState");
					String showContent = (String)map.get("showContent");
					Intent intent = new Intent(DeletedOrderActivity.this,OrderDetailActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("showState", showState);
					intent.putExtra("showContent", showContent);
					// Started for a result so that onActivityResult can reload the list when the
					// details screen reports a change.
					DeletedOrderActivity.this.startActivityForResult(intent, DELETEDORDER_ACTIVITY_DELETE_CODE);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
				break;

			}
		};
	};
	/**
	 * Request code for the details screen, matched in onActivityResult.
	 */
	private final int DELETEDORDER_ACTIVITY_DELETE_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deletedorder);
		XinerActivity.initInjectedView(this);
		xinerHttp = new XinerHttp(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}
	
	@Override
	public void initView() {
		
		title.setText(R.string.deletedOrder_title_textStr);
		title.setVisibility(View.VISIBLE);
		titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);
		
		loadControlUtil = new LoadControlUtil(DeletedOrderActivity.this, pullToRefreshView, loadingLayout, handler, DELETEDORDER_ACTIVITY_RELOAD_DATA_MSG);
		
		// The base class's list reference, which initListView casts back to ListView to attach the
		// adapter.
		mainListView = listView;
		
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		deletedOrderModel = new OtherClassicOrderModel(this);
	}

	@Override
	public void initData() {
		initDeletedData(true);
	}

	private void initDeletedData(boolean isClean) {
		// Pull gestures show their own indicator, so the full-screen loading layer (type 0) is
		// used only for plain loads.
		if (!isMore && !isDownRefresh) {
			loadControlUtil.loadLayer(0);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", op);
		map.put("startID", startID);
		map.put("isClean", isClean);
		// Fixed query values for the order type, status and display label sent with every page
		// request.
		map.put("ordertype", "5");
		map.put("showText", "\u5df2\u53d6\u6d88");
		map.put("showStatus", "5");
		deletedOrderModel.addResponseListener(this);
		deletedOrderModel.StartRequest(map);
	}
	
	private void initListView(){
		
		// A next-page flag of "1" shows the footer and allows further pull-ups; "0" or any other
		// value, null included, hides it and marks loading complete.
		if("0".equals(deletedOrderModel.getOrderNextDataList())){
			pullToRefreshView.removeFooterView();
			isComplete = true;
		}else if("1".equals(deletedOrderModel.getOrderNextDataList())){
			pullToRefreshView.showFooterView();
			isComplete = false;
		}else{
			pullToRefreshView.removeFooterView();
			isComplete = true;
		}
		
		List<Map<String, Object>> orderList = deletedOrderModel.getOrderList();
		// A null or empty list shows the empty-state layer (type 5) and returns before the adapter
		// is created or updated.
		if ((orderList == null) || (orderList.size() == 0)) {
			loadControlUtil.loadLayer(5, 2, "\u60a8\u8fd8\u6ca1\u6709\u76f8\u5173\u7684\u8ba2\u5355", "");
			return;
		}
		
		// The adapter is built once, with the handler and message codes it posts back with; later
		// pages and refreshes only swap its list.
		if(orderAdpter == null){
			orderAdpter = new OrderAdpter(DeletedOrderActivity.this, orderList, deletedOrderModel.orderKey, deletedOrderModel.goodsKey, imageLoader, animateFirstListener, handler, DELETEDORDER_ACTIVITY_REFRESH_DATA_MSG,DELETEDORDER_ACTIVITY_INTENT_ACTIVITY_MSG);
			((ListView)mainListView).setAdapter(orderAdpter);
		}else{
			orderAdpter.updateList(orderList);
		}
		loadControlUtil.loadLayer(1);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Offline, the network-error layer (type 2) is shown and the header indicator closed at
		// once, leaving the paging state untouched.
		boolean isOnLine = xinerHttp.isOnline(DeletedOrderActivity.this);
		if (!isOnLine) {
			loadControlUtil.loadLayer(2);
			pullToRefreshView.onHeaderRefreshComplete();
		}else{
			startID = "";
			op = "new";
			isComplete = false;
			isMore=false;
			isDownRefresh = true;
			initDeletedData(true);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Example: after a response whose next-page flag was "0", isComplete is true and a pull-up
		// sends no request.
		if(!isComplete){
			op = "old";
			startID = deletedOrderModel.getOrderCacheIdLast();
			isMore = true;
			isDownRefresh = false;
			initDeletedData(false);
		}
	}
	
	public void DeletedOrderClick(View view){
		switch (view.getId()) {
		case R.id.title_left_imageButton:
			backToParent();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to backToParent rather than to the superclass, so the same exit
		// animation as the title button is used.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void backToParent() {
		xinerWindowManager.WindowBack(DeletedOrderActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DELETEDORDER_ACTIVITY_DELETE_CODE:
			// Only a successful result with data is inspected; the extras must hold a Boolean
			// under "refresh" for the unboxing cast to succeed.
			if(resultCode == RESULT_OK && data != null){
				Map<String, Object> intentDatas = xinerWindowManager.getIntentParam(data);
				boolean refresh = (Boolean) intentDatas.get("refresh");
				if(refresh){
					startID = "";
					op = "";
					isComplete = false;
					isMore=false;
					// Setting isDownRefresh skips the full-screen loading layer and makes the
					// response close the header indicator.
					isDownRefresh = true;
					initDeletedData(true);
				}
			}
			break;

		}

	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// isDownRefresh is checked first, so at most one indicator is closed per response.
		if(isDownRefresh){
			handler.sendEmptyMessage(DELETEDORDERACTIVITY_REMOVE_DOWNREFRESH_MSG);
		}else if(isMore){
			handler.sendEmptyMessage(DELETEDORDER_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		initListView();
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		if(isDownRefresh){
			handler.sendEmptyMessage(DELETEDORDERACTIVITY_REMOVE_DOWNREFRESH_MSG);
		}else if(isMore){
			handler.sendEmptyMessage(DELETEDORDER_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		// "NetworkNotConnect" selects the network-error layer (type 2); any other failure shows
		// the generic error layer (type 4).
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

}
