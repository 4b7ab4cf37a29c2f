/*
 * Shows an order hub: the user's avatar and name, a cart badge and per-status order counts loaded
 * through MyOrderModel, plus links to order lists and other account screens. onCreate binds the
 * annotated views, builds the loader and the model in initView, then initData sends an "init"
 * request while a loading layer covers the content. The model answers through OnSuccessResponse or
 * OnFailedResponse, which fill the views from the model's data bean. Coming back from the cart
 * re-reads a cart count kept in shared preferences, and coming back from an order list sends a
 * "refresh" request that only updates the counters. One Handler carries both reload requests and
 * confirmed phone calls.
 */
package cn.com.evrilor.myorder.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.protocol.MyOrderBean;
import cn.com.evrilor.myorder.model.MyOrderModel;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MyOrderActivity extends BaseActivity implements
		ActivityInterface, ServerResponse {
	// 悬浮窗管理类
	private XinerWindowManager xinerWindowManager;
	Map<String, Object> intentMap = new HashMap<String, Object>();
	// 内容部分布局
	@ViewInject(id = R.id.myOrder_content_layout)
	private ScrollView contentLayout;
	// 加载布局
	@ViewInject(id = R.id.myOrder_loading_layout)
	private RelativeLayout loadingLayout;

	private MyOrderModel myOrderModel;

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;
	@ViewInject(click = "myOrderClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	@ViewInject(id = R.id.title_shopping_cart_num)
	private MyTextView shopping_cart_num;
	@ViewInject(click = "myOrderClick", id = R.id.title_shopping_cart_layout)
	private RelativeLayout rightBtn;

	@ViewInject(id = R.id.my_order_user_img)
	private ImageView my_order_user_img;
	@ViewInject(id = R.id.my_order_user_name)
	private MyTextView my_order_user_name;
	@ViewInject(click = "myOrderClick", id = R.id.my_order_user_all_order_layout)
	private RelativeLayout all_order_layout;
	@ViewInject(click = "myOrderClick", id = R.id.my_order_for_payment_layout)
	private LinearLayout for_payment_layout;
	@ViewInject(click = "myOrderClick", id = R.id.my_order_send_goods_layout)
	private LinearLayout send_goods_layout;
	@ViewInject(click = "myOrderClick", id = R.id.my_order_for_goods_layout)
	private LinearLayout for_goods_layout;
	@ViewInject(click = "myOrderClick", id = R.id.my_order_to_evaluate_layout)
	private LinearLayout to_evaluate_layout;
	@ViewInject(click = "myOrderClick", id = R.id.my_order_refund_after_sales_layout)
	private LinearLayout refund_after_sales_layout;

	@ViewInject(id = R.id.my_order_for_payment_num)
	private MyTextView for_payment_num;
	@ViewInject(id = R.id.my_order_send_goods_num)
	private MyTextView send_goods_num;
	@ViewInject(id = R.id.my_order_for_goods_num)
	private MyTextView for_goods_num;
	@ViewInject(id = R.id.my_order_to_evaluate_num)
	private MyTextView to_evaluate_num;
	@ViewInject(id = R.id.my_order_refund_after_sales_num)
	private MyTextView refund_after_sales_num;

	@ViewInject(click = "myOrderClick", id = R.id.my_order_my_wallet_layout)
	private RelativeLayout my_wallet_layout;
	@ViewInject(click = "myOrderClick", id = R.id.my_order_my_collection_layout)
	private RelativeLayout my_collection_layout;
	@ViewInject(click = "myOrderClick", id = R.id.my_order_my_evaluation_layout)
	private RelativeLayout my_evaluation_layout;
	@ViewInject(click = "myOrderClick", id = R.id.my_order_shipping_address_layout)
	private RelativeLayout shipping_address_layout;

	@ViewInject(click = "myOrderClick", id = R.id.my_order_complaints_layout)
	private RelativeLayout complaints_layout;
	@ViewInject(id = R.id.my_order_complaints_right_text)
	private MyTextView phoneNumber;

	// 加载控制工具类
	private LoadControlUtil loadControlUtil;

	protected static ImageLoader imageLoader;
	static {
		imageLoader = ImageLoader.getInstance();
	}

	private static DisplayImageOptions options;

	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();

	/**
	 * Handler message codes: 1 is also given to LoadControlUtil as its reload message in initView,
	 * and 2 is given to CommonDialog for the complaints call.
	 */
	private final int MYORDER_ACTIVITY_RELOAD_DATA_MSG = 1;
	private final int MYORDER_ACTIVITY_AFFIRM_CALL_MSG = 2;

	// 重新加载数据、打电话
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// MYORDER_ACTIVITY_RELOAD_DATA_MSG is the message LoadControlUtil was given in initView,
			// so a reload from the loading layer comes back here as a fresh init request.
			case MYORDER_ACTIVITY_RELOAD_DATA_MSG:
				initMyOrderData();
				break;
			case MYORDER_ACTIVITY_AFFIRM_CALL_MSG:
				// msg.obj must be a String or this cast throws ClassCastException; a null obj
				// reaches callServer, which shows the error toast.
				String phoneNumStr = (String) msg.obj;
				callServer(phoneNumStr);
				break;
			}
		}
	};

	/**
	 * Request codes for screens opened for a result, matched in onActivityResult; code 1 shares
	 * its value with the reload message, but the two are read on separate paths.
	 */
	private final int MYORDER_ACTIVITY_SHOPPINGCART_DELETE_CODE = 1;
	private final int MYORDER_ACTIVITY_ALLORDER_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		// Must run before initView, because the @ViewInject fields are null until injection; the
		// click attributes name myOrderClick as the handler.
		XinerActivity.initInjectedView(this);
		initView();
		// initData relies on loadControlUtil and myOrderModel, which are created in initView, so
		// this order must be kept.
		initData();
	}

	@Override
	public void initView() {
		title.setText(R.string.my_order_str);
		title.setVisibility(View.VISIBLE);
		titleLine
				.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);

		xinerWindowManager = XinerWindowManager.create(this);

		// options is static and shared by all instances; it is set here, before the first avatar
		// is displayed.
		options = circleImageViewOptions.getOptionsHead(true);

		// The loader gets the handler and the reload code, so a reload from the loading layer ends
		// up back in initMyOrderData.
		loadControlUtil = new LoadControlUtil(this, contentLayout,
				loadingLayout, handler, MYORDER_ACTIVITY_RELOAD_DATA_MSG);
		myOrderModel = new MyOrderModel(this);
	}

	@Override
	public void initData() {
		// 请求网络数据
		initMyOrderData();
	}

	private void initMyOrderData() {
		// 显示加载布局
		loadControlUtil.loadLayer(0);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sourceFunc", "init");
		myOrderModel.addResponseListener(this);
		myOrderModel.StartRequest(map);
	}

	protected void initMyOrderContent(MyOrderBean.MyOrderDataBean dataBean) {
		// 我的头像
		String myUid = dataBean.getUid();
		// The avatar URL is built from the uid at 120 by 120.
		String imgUrl = Utils.getAvatarUrl(this, myUid, 120, 120);
		imageLoader.displayImage(imgUrl, my_order_user_img, options);

		// 我的名字
		String username = dataBean.getUname();
		my_order_user_name.setText(username);

		// 购物车+待付款+待发货+待收货+待评价+电话号码
		refreshMessageContent(dataBean);
	}

	protected void refreshMessageContent(MyOrderBean.MyOrderDataBean dataBean) {
		// 购物车
		String cartNum = dataBean.getCart();
		// Empty or "0" hides the badge and forces cartNum to "0"; for "12" the badge shows "12"
		// and 12 is stored.
		if ((!TextUtils.isEmpty(cartNum)) && ("0".equals(cartNum) == false)) {
			shopping_cart_num.setVisibility(View.VISIBLE);
			shopping_cart_num.setText(cartNum);
		} else {
			shopping_cart_num.setVisibility(View.GONE);
			cartNum = "0";
		}
		// A value that does not parse leaves acount at 0, and that 0 is what gets stored, even
		// though the badge shows the raw text.
		int acount = 0;
		try {
			acount = Integer.parseInt(cartNum);
		} catch (Exception e) {
		}

		// The count is saved so onActivityResult can restore the badge later without a network
		// request.
		setAcount(acount);

		// 待付款
		String payNum = dataBean.getPay();
		if ((!TextUtils.isEmpty(payNum)) && ("0".equals(payNum) == false)) {
			for_payment_num.setVisibility(View.VISIBLE);
			// Counts over 99 display as "99"; for example "150" shows "99".
			for_payment_num.setText(getNeedResult(payNum));
		} else {
			for_payment_num.setVisibility(View.GONE);
		}

		// 待发货
		String shipNum = dataBean.getShip();
		if ((!TextUtils.isEmpty(shipNum)) && ("0".equals(shipNum) == false)) {
			send_goods_num.setVisibility(View.VISIBLE);
			send_goods_num.setText(getNeedResult(shipNum));
		} else {
			send_goods_num.setVisibility(View.GONE);
		}

		// 待收货
		String receiptNum = dataBean.getReceipt();
		if ((!TextUtils.isEmpty(receiptNum)) && ("0".equals(receiptNum) == false)) {
			for_goods_num.setVisibility(View.VISIBLE);
			for_goods_num.setText(getNeedResult(receiptNum));
		} else {
			for_goods_num.setVisibility(View.GONE);
		}

		// 待评价
		String evaluationNum = dataBean.getEvaluation();
		if ((!TextUtils.isEmpty(evaluationNum))
				&& ("0".equals(evaluationNum) == false)) {
			to_evaluate_num.setVisibility(View.VISIBLE);
			to_evaluate_num.setText(getNeedResult(evaluationNum));
		} else {
			to_evaluate_num.setVisibility(View.GONE);
		}

		// 电话号码
		String phoneNumberStr = dataBean.getTelephone();
		// An empty number leaves the previous text in place, so the dialog may use the layout's
		// initial text.
		if (!TextUtils.isEmpty(phoneNumberStr)) {
			phoneNumber.setText(phoneNumberStr);
		}
	}

	public void myOrderClick(View v) {
		// Taps that Utils.isFastDoubleClick rejects do nothing at all.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				// 返回
				backToParent();
				break;
			case R.id.title_shopping_cart_layout:
				// 购物车
				xinerWindowManager.setRequestCode(MYORDER_ACTIVITY_SHOPPINGCART_DELETE_CODE);
				xinerWindowManager.WindowIntentForWard(this,
						ShoppingCartActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				break;
			case R.id.my_order_user_all_order_layout:
				// 全部订单
				xinerWindowManager.setRequestCode(MYORDER_ACTIVITY_ALLORDER_CODE);
				xinerWindowManager.WindowIntentForWard(this,
						MyAllOrderActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				break;
			case R.id.my_order_for_payment_layout:
				// 待付款
				Map<String, Object> payMap = new HashMap<String, Object>();
				// The status tiles differ only in the position they send: 1 pay, 2 ship, 3
				// receipt, 4 evaluate. Each tile also uses ALLORDER_CODE so its return triggers a
				// refresh.
				payMap.put("position", 1);

				xinerWindowManager.setRequestCode(MYORDER_ACTIVITY_ALLORDER_CODE);
				xinerWindowManager.WindowIntentForWard(this,
						MyAllOrderActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, payMap);
				break;
			case R.id.my_order_send_goods_layout:
				// 待发货
				Map<String, Object> sendGoodsMap = new HashMap<String, Object>();
				sendGoodsMap.put("position", 2);
				xinerWindowManager.setRequestCode(MYORDER_ACTIVITY_ALLORDER_CODE);
				xinerWindowManager.WindowIntentForWard(this,
						MyAllOrderActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
						sendGoodsMap);
				break;
			case R.id.my_order_for_goods_layout:
				// 待收货
				Map<String, Object> forGoodsMap = new HashMap<String, Object>();
				forGoodsMap.put("position", 3);
				xinerWindowManager.setRequestCode(MYORDER_ACTIVITY_ALLORDER_CODE);
				xinerWindowManager.WindowIntentForWard(this,
						MyAllOrderActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
						forGoodsMap);
				break;
			case R.id.my_order_to_evaluate_layout:
				// 待评价
				Map<String, Object> evaluateMap = new HashMap<String, Object>();
				evaluateMap.put("position", 4);
				xinerWindowManager.setRequestCode(MYORDER_ACTIVITY_ALLORDER_CODE);
				xinerWindowManager.WindowIntentForWard(this,
						MyAllOrderActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
						evaluateMap);
				break;
			case R.id.my_order_refund_after_sales_layout:
				// 退款/售后

				break;
			case R.id.my_order_my_wallet_layout:
				// 我的钱包

				break;
			case R.id.my_order_my_collection_layout:
				// 我的收藏
				windowIntent(MyCollectionActivity.class, null);
				break;
			case R.id.my_order_my_evaluation_layout:
				// 我的评价
				windowIntent(MyEvaluationActivity.class, null);
				break;
			case R.id.my_order_shipping_address_layout:
				// 收货地址
				windowIntent(ShippingAddressActivity.class, null);
				break;
			case R.id.my_order_complaints_layout:
				// 投诉电话
				CommonDialog commonDialog;
				// The number is read from the view, so it is whatever refreshMessageContent last
				// set.
				final String phoneNumStr = phoneNumber.getText().toString();
				// The dialog receives the handler, the call message code and the number; the
				// handler's case 2 casts obj to String and passes it to callServer.
				commonDialog = new CommonDialog(this, handler,
						MYORDER_ACTIVITY_AFFIRM_CALL_MSG, "", "给" + phoneNumStr
								+ "拨打电话？", 3,
						phoneNumStr);
				commonDialog.show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 打电话
	 * 
	 * @param phoneNumStr
	 */
	private void callServer(String phoneNumStr) {
		// An empty number shows a toast and starts no intent.
		if (TextUtils.isEmpty(phoneNumStr)) {
			Utils.showToast(this,
					getString(R.string.server_phoneNumber_error_warning));
		} else {
			// ACTION_CALL dials at once instead of opening the dialer, which on Android needs the
			// CALL_PHONE permission.
			Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phoneNumStr));
			startActivity(phoneIntent);
		}
	}

	// ========startActivity====|开始|
	/**
	 * 封装Intent ，传递数值
	 * 
	 * @param goalClass
	 * @param intentMap
	 */
	private void windowIntent(Class<?> goalClass, Map<String, Object> intentMap) {
		xinerWindowManager.WindowIntentForWard(this, goalClass,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
				XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
		// The map is cleared after forwarding, so a map passed here should not be reused for its
		// entries; null is allowed and skipped.
		if (intentMap != null) {
			intentMap.clear();
		}
	}

	// ========startActivity====|结束|

	// 返回
	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFinishActivity = false;
		// Back is always consumed: returning true stops the system from also finishing the
		// activity, and WindowBack handles the exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
			isFinishActivity = true;
		} else {
			isFinishActivity = super.onKeyDown(keyCode, event);
		}
		return isFinishActivity;
	}

	// 购物车数量
	private void setAcount(int value) {
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"goodsCartNum", MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// The count is stored as a string in the "goodsCartNum" preferences, where getAcount reads
		// it back.
		editor.putString("acount", "" + value);
		editor.commit();
	}

	private String getAcount() {
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"goodsCartNum", MODE_PRIVATE);
		// "0" is the default when nothing has been stored yet, which hides the badge.
		String existNum = mySharedPreferences.getString("acount", "0");
		return existNum;
	}

	private String getNeedResult(String numberStr) {
		String result = "0";
		int number = 0;
		try {
			number = Integer.parseInt(numberStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the upper bound is clamped; a negative value passes through, and text that does not
		// parse yields "0".
		if (number > 99) {
			number = 99;
		}
		result = String.valueOf(number);
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so every return from these screens updates the badge or
		// refreshes, whatever the result.
		switch (requestCode) {
		// 购物车
		case MYORDER_ACTIVITY_SHOPPINGCART_DELETE_CODE:
			// Reads the last stored count instead of asking the server; the badge rule matches
			// refreshMessageContent.
			String cartNum = getAcount();
			if ((!TextUtils.isEmpty(cartNum)) && ("0".equals(cartNum) == false)) {
				shopping_cart_num.setVisibility(View.VISIBLE);
				shopping_cart_num.setText(cartNum);
			} else {
				shopping_cart_num.setVisibility(View.GONE);
			}
			break;
		case MYORDER_ACTIVITY_ALLORDER_CODE:
			// 刷新请求
			refreshMessage();
			break;
		}
	}

	// 刷新
	private void refreshMessage() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sourceFunc", "refresh");

		// A new model replaces the field, and OnSuccessResponse reads its bean from whichever
		// model the field holds when the reply arrives.
		myOrderModel = new MyOrderModel(this);
		myOrderModel.addResponseListener(this);
		myOrderModel.StartRequest(map);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A failed refresh leaves the shown content and loading layer unchanged; only non-refresh
		// failures switch the layer, with a separate state for no network.
		if (!"refresh".equals(code)) {
			if ("NetworkNotConnect".equals(strMsg)) {
				loadControlUtil
						.loadLayer(2);
			} else {
				loadControlUtil.loadLayer(4);
			}
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A "refresh" reply updates only the counters, while any other code also sets the avatar
		// and name.
		MyOrderBean.MyOrderDataBean dataBean = myOrderModel.getDataBean();
		if ("refresh".equals(code)) {
			refreshMessageContent(dataBean);
		}else{
			initMyOrderContent(dataBean);
			// The layer is switched only after the content is filled, so the user never sees empty
			// views.
			loadControlUtil.loadLayer(1);
		}
	}
}
