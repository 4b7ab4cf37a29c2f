/*
 * Shows one order's details fetched from the server by order id, and offers the actions that fit
 * the order's status. onCreate injects the views, initView builds the request models and image
 * options, and initData reads the intent extras and starts the detail request. Every model reports
 * back through OnSuccessResponse or OnFailedResponse, which branch on a code string. A successful
 * detail load fills the text views, shows status-specific detail rows from showTextState, and maps
 * showState to two button actions kept in clickPay and clickCancel, which orderDetailClick reads
 * later. Confirmation dialogs send their choice through the shared handler, and cancel or
 * confirm-receipt re-fetch the order and set isRefresh so that going back reports a refresh.
 */
package cn.com.evrilor.myorder.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.activity.GoodsDetailsActivity;
import cn.com.evrilor.loveplay.protocol.OrderDetailsBean;
import cn.com.evrilor.myorder.adapter.OrderDetailsAdapter;
import cn.com.evrilor.myorder.model.AffirmDeleteOrderModel;
import cn.com.evrilor.myorder.model.AffirmOrderModel;
import cn.com.evrilor.myorder.model.CancelOrderModel;
import cn.com.evrilor.myorder.model.DeleteOrderModel;
import cn.com.evrilor.myorder.model.OrderDetailsModel;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyListView;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends BaseActivity implements ActivityInterface,ServerResponse{
	
	/**
	 * The back button and the two action text views all use orderDetailClick, which tells them
	 * apart by view id.
	 */
	@ViewInject(id = R.id.title_left_imageButton,click="orderDetailClick")
	private ImageButton backBtn;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;
	/**
	 * Item clicks go to orderDetailItemClick, which reads the same goods list that the adapter was
	 * built from, so a click position indexes the row that was shown.
	 */
	@ViewInject(id = R.id.comment_detail_list, itemClick="orderDetailItemClick")
	private MyListView listView;
	@ViewInject(id = R.id.consignee_text)
	private MyTextView consignee_text;
	@ViewInject(id = R.id.address_text)
	private MyTextView address_text;
	@ViewInject(id = R.id.order_number_text)
	private MyTextView order_number_text;
	@ViewInject(id = R.id.place_order_time)
	private MyTextView place_order_time;
	@ViewInject(id = R.id.pay_order_time)
	private MyTextView pay_order_time;
	@ViewInject(id = R.id.pay_mode)
	private MyTextView pay_mode;
	@ViewInject(id = R.id.shop_name_text)
	private MyTextView shop_name_text;
	@ViewInject(id = R.id.goods_state_text)
	private MyTextView goods_state_text;
	@ViewInject(id = R.id.order_price_text)
	private MyTextView order_price_text;
	@ViewInject(id = R.id.transportation_expense)
	private MyTextView transportation_expense;
	@ViewInject(id = R.id.goods_cancelReason)
	private MyTextView cancelReason;
	@ViewInject(id = R.id.goods_cancelTime)
	private MyTextView cancelTime;
	@ViewInject(click="orderDetailClick",id = R.id.cancel_order_text)
	private MyTextView cancel_order_text;
	@ViewInject(click="orderDetailClick",id = R.id.payment_text)
	private MyTextView payment_text;
	@ViewInject(id = R.id.orderDetails_content_layout)
	private LinearLayout contentLayout;
	@ViewInject(id = R.id.orderDetails_loading_layout)
	private RelativeLayout loadingLayout;
	// 自定义初始化数据中类
	private LoadControlUtil loadControlUtil;
	
	
	/**
	 * Created in onCreate after view injection. It opens other screens with a parameter map and
	 * returns results to the parent screen.
	 */
	private XinerWindowManager xinerWindowManager;
	
	/**
	 * Holds the last fetched order. initListView, orderDetailItemClick and OnSuccessResponse all
	 * read their data from it.
	 */
	private OrderDetailsModel orderDetailsModel;
	
	private AffirmDeleteOrderModel affirmDeleteOrderModel;
	
	private DeleteOrderModel deleteOrderModel;
	
	private AffirmOrderModel affirmOrderModel;
	
	private CancelOrderModel cancelOrderModel;
	
	/**
	 * Created on the first successful load and only given new rows afterwards, so a re-fetch after
	 * a cancel or a receipt confirmation reuses the same adapter.
	 */
	private OrderDetailsAdapter adapter;
	
	 /** 网络图片缓存加载配置 */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /** 网络图片缓存设置 */
    protected DisplayImageOptions options;
    
    // 进度条对话框
    private MyProgressDialog myProgressDialog = null;
    
	//订单id
	private String orderId = "";
	
	//订单显示状态
	private String showState = "";
	
	//动态的显示内容
	private String showContent = "";
	
	//订单号
	private String orderSn = "";
	
	//订单价格
	private String orderPrice = "";
	
	//新显示状态
	private int showTextState = -1;
	
	//左边按钮点击事件
	private int clickPay = -1;
	
	//右边按钮点击事件
	private int clickCancel = -1;
	
	//是否刷新父布局
	private boolean isRefresh = false;
	
	/**
	 * Handler message codes. Code 1 is handed to LoadControlUtil as its reload code, and codes 2
	 * to 4 are handed to the confirmation dialogs.
	 */
	private final int ORDERDETAIL_ACTIVITY_RELOAD_DATA_MSG = 1 ;
	// 确认删除订单信息
	private final int ORDERDETAIL_ACTIVITY_DELETE_AFFIRM_MSG = 2 ;
	//确认商品信息
	private final int ORDERDETAIL_ACTIVITY_AFFIRM_GOODS_MSG = 3 ;
	//取消订单
	private final int ORDERDETAIL_ACTIVITY_CANCEL_AFFIRM_MSG = 4 ;
	
	/**
	 * Request code for the evaluation screen, matched in onActivityResult. It shares the value 1
	 * with the reload message, but that one travels through the handler and not through activity
	 * results.
	 */
	private final int ORDERDETAIL_ACTIVITY_COMMENT_CODE = 1 ;
	

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Routes each message code to its action. Reload always re-fetches with isClean true,
			// and the other three codes start the matching order request for orderId.
			switch(msg.what){
			case ORDERDETAIL_ACTIVITY_RELOAD_DATA_MSG:
				//重新加载数据
				initOrderDetailsContent(true);
				break;
			case ORDERDETAIL_ACTIVITY_DELETE_AFFIRM_MSG:
				deleteOrder();
				break;
			case ORDERDETAIL_ACTIVITY_AFFIRM_GOODS_MSG:
				affirmOrder();
				break;
			case ORDERDETAIL_ACTIVITY_CANCEL_AFFIRM_MSG:
				cancelOrder();
				break;
			}
		}
	};

	
	/*
	 * (non-Javadoc)
	 * @see cn.com.evrilor.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Injection runs after setContentView because the annotated ids are looked up in the
		// layout that has just been set.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		// initData must run after initView, since it uses loadControlUtil and orderDetailsModel,
		// which initView creates.
		initData();
		
	}

	@Override
	public void initView() {
		//初始化title
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.orderDetail_title_textStr);
		titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);
		//初始化底层view
		loadControlUtil = new LoadControlUtil(this, contentLayout, loadingLayout, handler, ORDERDETAIL_ACTIVITY_RELOAD_DATA_MSG) ;
		// 图片加载配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.gray_background_f2) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.color.gray_background_f2) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.color.gray_background_f2) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();
		// 初始化网络请求类
		orderDetailsModel = new OrderDetailsModel(OrderDetailActivity.this) ; 
		//确认删除订单
		affirmDeleteOrderModel = new AffirmDeleteOrderModel(OrderDetailActivity.this) ;
		//删除订单
		deleteOrderModel = new DeleteOrderModel(OrderDetailActivity.this) ;
		//取消订单
		cancelOrderModel = new CancelOrderModel(OrderDetailActivity.this) ;
		//确认订单
		affirmOrderModel = new AffirmOrderModel(OrderDetailActivity.this) ;
	}

	/**
	 * initGetIntentData runs first so that orderId is set before initOrderDetailsContent puts it
	 * into the request map.
	 */
	@Override
	public void initData() {
		//初始化得到的数据
		initGetIntentData() ;
		//获取订单详情数据
		initOrderDetailsContent(true) ;
	}
	/**
	 * 获取订单详情数据
	 * @param isClean true表示重新获取数据(也包括第一次获取数据) false表示获取更多数据
	 */
	private void initOrderDetailsContent(boolean isClean){
		// Shows layer 0 while the request runs. A successful response switches to layer 1, and a
		// failure switches to layer 2 or 4 in OnFailedResponse.
		loadControlUtil.loadLayer(0);
		Map<String, Object> map = new HashMap<String, Object>() ;
		map.put("orderId", orderId) ;
		// This activity passes true on every call, so every load is a full reload.
		map.put("isClean", isClean) ;
		// The result comes back to OnSuccessResponse, where it is handled under the orderDetails
		// code.
		orderDetailsModel.addResponseListener(OrderDetailActivity.this) ;
		orderDetailsModel.StartRequest(map);
	}
	
	/**
	 * 初始化订单详情列表
	 */
	protected void initListView() {
		List<Map<String,Object>> listList = orderDetailsModel.getGoodsListItem() ;
		// The adapter is created only once. Later loads hand over the fresh list instead of
		// replacing the adapter.
		if(adapter == null){
			adapter = new OrderDetailsAdapter(this,listList,orderDetailsModel.goodsKey,imageLoader,options) ;
			listView.setAdapter(adapter);
		}else{
			adapter.upDataList(listList);
		}
	}
	
	/**
	 * 列表点击事件(跳转到商品详情页面)
	 * @param parent
	 * @param v
	 * @param position
	 * @param id
	 */
	public void orderDetailItemClick(AdapterView<?> parent, View v, int position, long id){
		List<Map<String,Object>> listList = orderDetailsModel.getGoodsListItem() ;
		// The goods id is read from the row map under goodsKey[0] and cast to String before it is
		// passed to the goods detail screen.
		String goodsId = (String) listList.get(position).get(orderDetailsModel.goodsKey[0]);
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("goodsId", goodsId) ;
		xinerWindowManager.WindowIntentForWard(this, GoodsDetailsActivity.class, 
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}
	
	/**
	 * 初始化传递数据
	 */
	private void initGetIntentData(){
		//获取数据
		orderId = getIntent().getStringExtra("orderId") ;
		// showState must hold a decimal integer, because initShowState passes it to
		// Integer.parseInt after the detail response arrives.
		showState = getIntent().getStringExtra("showState") ;
		showContent = getIntent().getStringExtra("showContent") ;
		
		// Maps the status label text to showTextState 0 to 4. For example, the trade-complete
		// label gives 3. Any other label leaves the value at -1, and initShowTextState then
		// changes no rows.
		if("待付款".equals(showContent)){
			//表示待付款
			showTextState = 0 ;
		}else if("待发货".equals(showContent)){
			//表示待发货
			showTextState = 1 ;
		}else if("待收货".equals(showContent)){
			//表示待收货
			showTextState = 2 ;
		}else if("交易完成".equals(showContent)){
			//表示交易完成
			showTextState = 3 ;
		}else if("已取消".equals(showContent)){
			//订单取消
			showTextState = 4 ;
		}
	}
	
	private void backToParent(){
		// When cancel or confirm has succeeded, this screen returns a result with refresh=true and
		// push-left animations. Otherwise it simply goes back with push-right animations.
		if(isRefresh){
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("refresh", true) ;
			xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
		}else{
			xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flags = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			//用户按下返回键
			backToParent();
			// The back key is consumed here and returns true, so the default back handling does
			// not run as well as backToParent.
			flags = true;
			break;
		default:
			flags = super.onKeyDown(keyCode, event);
		}
		return flags;
	}
	
	
	
	/**
	 * Dispatches clicks by view id. payment_text acts on clickPay and cancel_order_text acts on
	 * clickCancel. initShowState sets both, and -1 matches no case, so a hidden or unset button
	 * does nothing.
	 */
	public void orderDetailClick(View v){
		switch(v.getId()){
		case R.id.title_left_imageButton:
			//用户按下返回键
			backToParent();
			break;
		case R.id.payment_text:
			//根据不同的点击状态执行不同的事件
			switch(clickPay){
			// The delete confirmation dialog is given the handler and message code 2, which the
			// handler maps to deleteOrder.
			case 0:
				//删除订单信息
				CommonDialog commonDialog = new CommonDialog(OrderDetailActivity.this, handler,
						ORDERDETAIL_ACTIVITY_DELETE_AFFIRM_MSG,
						"", getString(R.string.myAllOrder_deleteOrder_warning), 3);
				commonDialog.show();
				break;
			// Confirming receipt uses message code 3, which the handler maps to affirmOrder.
			case 1:
				//确认商品信息(收货)
				CommonDialog affirmCommonDialog = new CommonDialog(OrderDetailActivity.this, handler,
						ORDERDETAIL_ACTIVITY_AFFIRM_GOODS_MSG,
						 getString(R.string.myAllOrder_affirmGoods_title_warning), 
					 getString(R.string.myAllOrder_affirmGoods_message_warning), 3);
				affirmCommonDialog.show();
				break;
			// Started for a result so that onActivityResult can see whether the order was reviewed
			// and pass a refresh up.
			case 2:
				//进入商品评分页面
				Intent intent = new Intent(OrderDetailActivity.this,EvaluateGoodsActivity.class);
				intent.putExtra("orderId", orderId) ;
				startActivityForResult(intent, ORDERDETAIL_ACTIVITY_COMMENT_CODE);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			// orderSn and orderPrice come from the last successful detail response. Before that
			// they are still empty strings.
			case 3:
				//进入付款界面
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("orderSn", orderSn) ;
				map.put("orderPrice", orderPrice) ;
				xinerWindowManager.WindowIntentForWard(this, OrderPaymentActivity.class, 
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				break;
			// Unlike the other actions, this one sends its request at once with no confirmation
			// dialog.
			case 4:
				//删除已确定的信息
				affirmDeleteOrder() ;
				break;
			}
			break;
		case R.id.cancel_order_text:
			switch(clickCancel){
			// Opens the logistics screen for this orderId.
			case 0:
				//查看物流信息
				Map<String,Object> mapLog = new HashMap<String, Object>();
				mapLog.put("orderId", orderId) ;
				xinerWindowManager.WindowIntentForWard(this, LogisticsDetailActivity.class, 
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, mapLog);
				break;
			// Cancelling uses message code 4, which the handler maps to cancelOrder.
			case 1:
				//取消订单
				CommonDialog cancelDialog = new CommonDialog(OrderDetailActivity.this, handler,
						ORDERDETAIL_ACTIVITY_CANCEL_AFFIRM_MSG,
						"", getString(R.string.myAllOrder_cancelOrder_warning), 3);
				cancelDialog.show();
				break;
			}
			break;
		}
	}
	
	/**
	 * 删除已确定的订单信息
	 */
	protected void affirmDeleteOrder(){
		// All four order actions follow the same steps: show the progress dialog, send orderId,
		// and register this activity for the reply. A success stops the dialog, while
		// OnFailedResponse stops it only for the submitStyle code.
		startProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>() ;
		map.put("orderId", orderId) ;
		affirmDeleteOrderModel.addResponseListener(OrderDetailActivity.this) ;
		affirmDeleteOrderModel.StartRequest(map);
	}
	
	/**
	 * 删除订单
	 */
	protected void deleteOrder(){
		startProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>() ;
		map.put("orderId", orderId) ;
		deleteOrderModel.addResponseListener(OrderDetailActivity.this) ;
		deleteOrderModel.StartRequest(map);
	}
	
	/**
	 * 取消订单
	 */
	protected void cancelOrder(){
		startProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>() ;
		map.put("orderId", orderId) ;
		cancelOrderModel.addResponseListener(OrderDetailActivity.this) ;
		cancelOrderModel.StartRequest(map);
	}
	
	/**
	 * 确认收货
	 */
	protected void affirmOrder(){
		startProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>() ;
		map.put("orderId", orderId) ;
		affirmOrderModel.addResponseListener(OrderDetailActivity.this) ;
		affirmOrderModel.StartRequest(map);
	}
	
	/**
	 * One dialog instance is created lazily and reused for every request.
	 */
	private void startProgressDialog(){
		if(myProgressDialog == null){
			myProgressDialog = new MyProgressDialog(this,true);
		}
		myProgressDialog.show();
	}
	
	private void stopProgressDialog(){
		// Dismisses only a dialog that exists and is showing, so calling this when nothing is
		// shown does nothing.
		if(myProgressDialog != null && myProgressDialog.isShowing()){
			myProgressDialog.dismiss();
		}
	}
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the evaluation request code is handled. Other request codes are ignored.
		switch(requestCode){
		case ORDERDETAIL_ACTIVITY_COMMENT_CODE:
			//对评论页面返回数据处理
			if(resultCode == RESULT_OK && data != null){
				Map<String ,Object> map = xinerWindowManager.getIntentParam(data) ;
				// The returned refresh value is cast to Boolean. If it is true, the order has been
				// reviewed, so this screen closes at once and passes refresh=true up to its own
				// parent.
				boolean isRefresh = (Boolean) map.get("refresh");
				if(isRefresh){
					//表示对该订单已经做消息处理
					Map<String,Object> map2 = new HashMap<String, Object>();
					map2.put("refresh", true) ;
					xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map2);
				}
			}
			break;
		}
	}

	/**
	 * 服务器未响应
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Failures are sorted by code first, then by message. submitStyle means an action request
		// failed, so the dialog is stopped and a toast is shown. A NetworkNotConnect message
		// selects layer 2, and anything else selects layer 4.
		if("submitStyle".equals(code)){
			//表示方式提交出现错误
			stopProgressDialog();
			Utils.requestFailedToast(this, strMsg) ;
		}else if("NetworkNotConnect".equals(strMsg)){
			//网络链接错误
			loadControlUtil.loadLayer(2);
		}else{
			//数据异常
			loadControlUtil.loadLayer(4);
		}
	}

	/**
	 * 服务器响应成功
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A detail load sets the detail rows from showTextState, then the buttons from showState,
		// then the text fields. orderSn and orderPrice are saved here for the payment click.
		if("orderDetails".equals(code)){
			goods_state_text.setText(showContent) ;
			//获得请求到的数据
			OrderDetailsBean.OrderDetailsDataBean orderDetailsDataBean = orderDetailsModel.getDataBean() ;
			//首先判断动态信息
			initShowTextState(orderDetailsDataBean) ;
			//初始化显示状态
			initShowState();
			//初始化信息
			orderSn = orderDetailsDataBean.getOrder_sn() ;
			orderPrice = orderDetailsDataBean.getTotal_fee() ;
			String shipping_fee = orderDetailsDataBean.getShipping_fee() ;
			order_price_text.setText("订单金额："+orderPrice);
			transportation_expense.setText("运费："+shipping_fee);
			String consignee = orderDetailsDataBean.getConsignee() ;
			String mobile = orderDetailsDataBean.getMobile() ;
			consignee_text.setText("收货人："+consignee+" "+mobile);
			String province = orderDetailsDataBean.getProvince() ;
			String city = orderDetailsDataBean.getCity() ;
			String district = orderDetailsDataBean.getDistrict() ;
			String address = orderDetailsDataBean.getAddress() ;
			address_text.setText("收货地址："+province+city+district+address);
			String order_sn = orderDetailsDataBean.getOrder_sn() ;
			order_number_text.setText("订单号："+order_sn);
			String order_time = orderDetailsDataBean.getOrder_time() ;
			// The order time is written only when it is not empty. Otherwise the view keeps
			// whatever text it already had.
			if(!TextUtils.isEmpty(order_time)){
				place_order_time.setText("下单时间："+Utils.formatTime(order_time));
			}
			
			String provider_name = orderDetailsDataBean.getProvider_name() ;
			shop_name_text.setText(provider_name);
			//初始化商品信息
			initListView() ;
			//加载layer类型
			loadControlUtil.loadLayer(1);
		}else if("affirmDeleteOrder".equals(code) || "deleteOrder".equals(code)){
			//删除订单信息
			stopProgressDialog();
			// Both delete codes end the same way: this screen closes and returns refresh=true to
			// its parent.
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("refresh", true) ;
			xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
		}else if("cancelOrder".equals(code)){
			//取消订单
			stopProgressDialog();
			//重新拉去数据显示
			showContent = "已取消" ;
			// The local state is set to cancelled values before re-fetching. showTextState 4 shows
			// the cancel rows, and showState "1" turns the payment button into delete. isRefresh
			// makes a later back report a refresh.
			showTextState = 4 ;
			showState = "1" ;
			initOrderDetailsContent(true) ;
			isRefresh = true ;
		}else if("affirmOrder".equals(code)){
			//确认收货(交易完成)
			stopProgressDialog();
			showContent = "交易完成" ;
			// After confirming receipt, showState "3" turns the payment button into the evaluate
			// action (clickPay 2) once the order is re-fetched.
			showTextState = 3 ;
			showState = "3" ;
			initOrderDetailsContent(true) ;
			isRefresh = true ;
		}
	}
	
	/**
	 * 初始化显示状态
	 */
	private void initShowState(){
		/**
		 * 订单显示状态
		 */
		switch(Integer.parseInt(showState)){
		// State 0 hides both buttons. 1 gives delete. 2 gives confirm receipt plus logistics. 3
		// gives evaluate. 4 gives pay plus cancel. 5 gives confirm-delete. Any other value leaves
		// the buttons and the clickPay and clickCancel values unchanged.
		case 0:
			payment_text.setVisibility(View.GONE);
			clickPay = -1 ;
			cancel_order_text.setVisibility(View.GONE);
			clickCancel = -1 ;
			break;
		case 1:
			//已取消
			payment_text.setVisibility(View.VISIBLE);
			payment_text.setText(R.string.myAllOrder_delete_textStr);
			clickPay = 0 ;
			cancel_order_text.setVisibility(View.GONE);
			clickCancel = -1 ;
			break;
		case 2:
			//待收货
			payment_text.setVisibility(View.VISIBLE);
			payment_text.setText(R.string.myAllOrder_affirm_goods_textStr);
			clickPay = 1 ;
			cancel_order_text.setVisibility(View.VISIBLE);
			cancel_order_text.setText(R.string.myAllOrder_look_logistics_textStr);
			clickCancel = 0 ;
			break;
		case 3:
			//交易成功
			payment_text.setVisibility(View.VISIBLE);
			payment_text.setText(R.string.myAllOrder_comment_textStr);
			clickPay = 2 ;
			cancel_order_text.setVisibility(View.GONE);
			clickCancel = -1 ;
			break;
		case 4:
			//等待付款
			payment_text.setVisibility(View.VISIBLE);
			payment_text.setText(R.string.payment_str);
			clickPay = 3 ;
			cancel_order_text.setVisibility(View.VISIBLE);
			cancel_order_text.setText(R.string.cancel_order_str);
			clickCancel = 1 ;
			break;
		case 5:
			//确认删除
			payment_text.setVisibility(View.VISIBLE);
			payment_text.setText(R.string.myAllOrder_affirm_delete_textStr);
			clickPay = 4 ;
			cancel_order_text.setVisibility(View.GONE);
			clickCancel = -1 ;
			break;
		}
	}
	
	private void initShowTextState(OrderDetailsBean.OrderDetailsDataBean orderDetailsDataBean){
		/**
		 * 动态信息
		 */
		switch(showTextState){
		// Awaiting payment hides all four detail rows.
		case 0:
			//等待付款信息
			cancelTime.setVisibility(View.GONE);
			cancelReason.setVisibility(View.GONE);
			pay_order_time.setVisibility(View.GONE);
			pay_mode.setVisibility(View.GONE);
			break;
		case 1:
			//等待发货信息
			cancelTime.setVisibility(View.GONE);
			cancelReason.setVisibility(View.GONE);
			//获取支付时间
			String pay_time = orderDetailsDataBean.getPay_time() ;
			// The pay time and pay mode rows are shown only when a pay time is present. Otherwise
			// their visibility stays as it was, which means the layout default on the first load.
			if(!TextUtils.isEmpty(pay_time)){
				pay_order_time.setVisibility(View.VISIBLE);
				pay_order_time.setText("支付时间："+Utils.formatTime(pay_time));
				pay_mode.setVisibility(View.VISIBLE);
				pay_mode.setText("支付方式："+orderDetailsDataBean.getPayment());
			}
			
			break;
		case 2:
			//等待收货信息
			cancelTime.setVisibility(View.GONE);
			cancelReason.setVisibility(View.GONE);
			String waitForPay_time = orderDetailsDataBean.getPay_time() ;
			if(!TextUtils.isEmpty(waitForPay_time)){
				pay_order_time.setVisibility(View.VISIBLE);
				pay_order_time.setText("支付时间："+Utils.formatTime(waitForPay_time));
				pay_mode.setVisibility(View.VISIBLE);
				pay_mode.setText("支付方式："+orderDetailsDataBean.getPayment());
			}
			break;
		case 3:
			//交易完成
			cancelTime.setVisibility(View.GONE);
			cancelReason.setVisibility(View.GONE);
			String completePayTime = orderDetailsDataBean.getPay_time() ;
			if(!TextUtils.isEmpty(completePayTime)){
				pay_order_time.setVisibility(View.VISIBLE);
				pay_order_time.setText("支付时间："+Utils.formatTime(completePayTime));
				pay_mode.setVisibility(View.VISIBLE);
				pay_mode.setText("支付方式："+orderDetailsDataBean.getPayment());
			}
			break;
		case 4:
			//订单取消
			String cancelTimeStr = orderDetailsDataBean.getLog_time() ;
			// The cancel time row is shown only when a log time is present. The reason row is
			// hidden explicitly when the note is empty, and the pay rows are always hidden for a
			// cancelled order.
			if(!TextUtils.isEmpty(cancelTimeStr)){
				cancelTime.setVisibility(View.VISIBLE);
				cancelTime.setText("取消时间："+Utils.formatTime(cancelTimeStr));
			}
			
			String cancelReasonStr = orderDetailsDataBean.getAction_note() ;
			if(!TextUtils.isEmpty(cancelReasonStr)){
				cancelReason.setVisibility(View.VISIBLE);
				cancelReason.setText("取消原因："+cancelReasonStr);
			}else{
				cancelReason.setVisibility(View.GONE);
			}
			
			pay_order_time.setVisibility(View.GONE);
			pay_mode.setVisibility(View.GONE);
			break;
		}
	}
	
	
}
