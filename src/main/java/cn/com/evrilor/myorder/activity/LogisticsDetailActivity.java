/*
 * Shows the delivery details of one order. After the views are injected, the order id from the
 * window's intent parameters is sent through LogisticsModel. This activity is registered as the
 * model's response listener, and on success it fills the consignee, address and carrier lines and
 * the shipment list from the model's data bean. LoadControlUtil switches between the loading layer
 * and the content, and it can post a message to the handler to repeat the request. The title back
 * button and the hardware back key both leave through XinerWindowManager.
 */
package cn.com.evrilor.myorder.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.protocol.LogisticsDetailsBean;
import cn.com.evrilor.myorder.adapter.LogisticsAdapter;
import cn.com.evrilor.myorder.model.LogisticsModel;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyListView;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LogisticsDetailActivity extends BaseActivity implements ActivityInterface,ServerResponse{
	
	@ViewInject(id = R.id.title_main_textView, click = "")
	private MyTextView title;// 顶部标题
	@ViewInject(id = R.id.title_bottom_line, click = "")
	private View titleLine;
	
	@ViewInject(id = R.id.consignee_content_layout, click = "")// 内容布局
	private ScrollView contentLayout;
	@ViewInject(id = R.id.consignee_text, click = "")// 收件人的信息
	private MyTextView consignee_text;
	@ViewInject(id = R.id.address_text, click = "")// 收货地址
	private MyTextView address_text;
	@ViewInject(id = R.id.logistics_text, click = "")// 物流信息
	private MyTextView logistics_text;
	@ViewInject(id = R.id.reminder_text, click = "")// 温馨提示
	private MyTextView reminder_text;
	@ViewInject(id = R.id.deliver_goods_text, click = "")// 发货信息
	private MyTextView deliver_goods_text;
	@ViewInject(id = R.id.deliver_goods_detail_list, click = "")// 发货的详情列表
	private MyListView deliverGoodsListView;
	
	@ViewInject(id = R.id.title_left_imageButton, click = "logisticsDetailClick") // 返回按钮
	private ImageButton backBtn;
	
	@ViewInject(id = R.id.consignee_loading_layout, click = "")// 加载中提示
	private RelativeLayout loadingLayout;
	
	private LogisticsAdapter adapter;
	
	private XinerWindowManager xinerWindowManager;
	
	private LoadControlUtil loadControlUtil;
	private LogisticsModel logisticsModel;
	
	private String orderId = "";// 传过来的订单id
	
	/** 标识重新加载物流数据 */
	private final int LOGISTICSDETAILS_ACTIVITY_RELOAD_DATA_MSG = 1;
	
	/**
	 * LoadControlUtil is given this handler; a LOGISTICSDETAILS_ACTIVITY_RELOAD_DATA_MSG re-runs the
	 * request with isClean true.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGISTICSDETAILS_ACTIVITY_RELOAD_DATA_MSG:
				initLogisticsData(true);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_detail);
		// initInjectedView has to run after setContentView and before initView, because every
		// @ViewInject field stays null until it is filled from the inflated layout.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		
		// initView must come before initData: it builds loadControlUtil and logisticsModel, and
		// initLogisticsData uses both straight away.
		initView();
		initData();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		title.setText(R.string.logistics_title_textStr);
		title.setVisibility(View.VISIBLE);
		titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);
		
		// The last argument is the message code the handler reacts to, so a reload asked for
		// through LoadControlUtil runs initLogisticsData(true) again.
		loadControlUtil = new LoadControlUtil(this, contentLayout, loadingLayout, handler, LOGISTICSDETAILS_ACTIVITY_RELOAD_DATA_MSG);
		logisticsModel = new LogisticsModel(this);
		
	}

	@Override
	public void initData() {
		initGetIntentData();
		initLogisticsData(true);
	}
	
	private void initGetIntentData(){
		Map<String, Object> getMap = xinerWindowManager.getIntentParam(this);
		// Expects the opening window to pass an "orderId" String; this value is reused by every
		// later request, reloads included.
		orderId = (String) getMap.get("orderId");
	}
	
	private void initLogisticsData(boolean isClean){
		// 显示loading提示
		loadControlUtil.loadLayer(0);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		// isClean goes to the model inside the request map; both callers in this class pass true.
		map.put("isClean",isClean);
		// The model answers through OnSuccessResponse or OnFailedResponse on this activity.
		logisticsModel.addResponseListener(this);
		logisticsModel.StartRequest(map);
	}
	
	protected void initListView(){
		List<Map<String, Object>> logisticsListItem = logisticsModel.getLogisticsListItem();
		// The adapter is built once, on the first successful response, together with the model's
		// itemArray; later responses only hand the new item list to updateList.
		if (adapter == null){
			adapter = new LogisticsAdapter(this, logisticsListItem,logisticsModel.itemArray);
			deliverGoodsListView.setAdapter(adapter);
		}else {
			adapter.updateList(logisticsListItem);
		}
	}
	
	// 点击事件监听
	public void logisticsDetailClick(View v){
		// A click is dropped while Utils.isFastDoubleClick() returns true, so a quick second tap
		// cannot start a second WindowBack.
		if (!Utils.isFastDoubleClick()){
			switch (v.getId()){
			case R.id.title_left_imageButton: // 返回按钮
				backToParent();
				break;
			default:
				break;
			}
		}
	}
	
	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}
	
	// 设置点击硬件返回键的监听事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default handling never runs and leaving
		// always goes through WindowBack with the push-right animations.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Only the exact message "NetworkNotConnect" selects layer 2; any other text, null
		// included, selects layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			// 显示网络异常提示
			loadControlUtil.loadLayer(2);
		} else {
			// 显示错误信息
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		LogisticsDetailsBean.LogisticsDetailsDataBean dataBean = logisticsModel.getDataBean();
		/* 收件人信息 */
		String consignee = dataBean.getConsignee();// 收件人姓名
		String consigneePhone = dataBean.getMobile();// 手机
		consignee_text.setText("收货信息：" + consignee + " " + consigneePhone);
		/* 收货地址信息 */
		String province = dataBean.getProvince();// 省
		String city = dataBean.getCity();// 市
		String district = dataBean.getDistrict();// 区
		String address = dataBean.getAddress();// 详细地址
		// The parts are joined with no separators, e.g. province "P", city "C", district "D" and
		// address "Road 1" give "收货地址：PCDRoad 1".
		address_text.setText("收货地址：" + province + city + district + address);
		/* 物流信息 */
		String invoice_no = dataBean.getInvoice_no();
		String shippingName = dataBean.getShipping_name();
		logistics_text.setText("物流信息：" + shippingName +" " + invoice_no );
		
		// Layer 1 is set before the list is bound, so the content appears with the three header
		// lines already filled.
		loadControlUtil.loadLayer(1);
		initListView();
	}

}
