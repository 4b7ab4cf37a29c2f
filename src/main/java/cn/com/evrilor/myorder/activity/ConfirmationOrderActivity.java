/*
 * Shows an order-confirmation screen for the cart ids passed in the launching intent and submits
 * them as an order. Startup injects views, builds the helpers and both models, then asks the
 * server for confirmation data. The activity is the response listener for both models, so
 * OnSuccessResponse and OnFailedResponse branch on the code string ("confirmationOrder" or
 * "submitOrder"). The first fills the consignee, total and goods list; the second moves on to
 * payment. addressId is shared state set by the server reply or by the address screens, and
 * submitting is refused while it is empty.
 */
package cn.com.evrilor.myorder.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.protocol.ConfirmationOrderBean;
import cn.com.evrilor.loveplay.protocol.ConfirmationOrderMessageBean;
import cn.com.evrilor.loveplay.protocol.ConfirmationOrderMessageDataBean;
import cn.com.evrilor.loveplay.protocol.SubmitOrderSuccessBean;
import cn.com.evrilor.myorder.adapter.ConfirmationOrderAdapter;
import cn.com.evrilor.myorder.model.ComfirmationOrderModel;
import cn.com.evrilor.myorder.model.SubmitOrderModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyListView;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ConfirmationOrderActivity extends BaseActivity implements ActivityInterface,ServerResponse
{
	private XinerWindowManager xinerWindowManager;
	
	//购物车id
	private String recId = "";
	
	//获取数据model
	private ComfirmationOrderModel comfirmationOrderModel;
	//提交订单返回数据model
	private SubmitOrderModel submitOrderModel;
	
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(click = "confirmationOrderClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	
	//头部标记线
    @ViewInject(id = R.id.title_bottom_line)
	private View titleLine;
    
    //提交订单布局
    @ViewInject(id = R.id.confirmation_order_submit_layout)
    private RelativeLayout submit_layout;
    
    //加载布局
    @ViewInject(id = R.id.confirmation_order_loading_layout)
    private RelativeLayout loadingLayout;
    @ViewInject(id = R.id.confirmationOrder_conent_layout)
    private ScrollView contentLayout;
    
    //listview
    @ViewInject(id = R.id.confirmation_order_listview)
    private MyListView contentListView;
    
    //收货地址
    private boolean isNullAddress = false;
    /**
     * Address id sent with the order. An empty value means no address is known, which blocks
     * submission. isNullAddress above is true when the server returned a consignee, despite its
     * name.
     */
    private String addressId = "";
    @ViewInject(id = R.id.confirmation_order_person)
    private MyTextView order_person;
    @ViewInject(id = R.id.confirmation_order_adress)
    private MyTextView order_adress;
    @ViewInject(click = "confirmationOrderClick", id = R.id.confirmation_order_shipping_address_layout)
    private RelativeLayout shipping_address_layout;
    
    //合计
    @ViewInject(id = R.id.confirmation_order_total_price)
    private MyTextView order_total_price;
    
    //发票信息
    @ViewInject(click = "confirmationOrderClick", id = R.id.confirmation_order_invoice_information_layout)
	private RelativeLayout invoice_information_layout;
    @ViewInject(id = R.id.confirmation_order_invoice_information_text)
	private MyTextView invoice_information_text;
    
    //金币充值
    @ViewInject(id = R.id.confirmation_order_gold_recharge_mode_layout)
	private RelativeLayout gold_recharge_mode_layout;
    @ViewInject(id = R.id.confirmation_order_gold_recharge_mode_text)
	private MyTextView gold_recharge_mode_text;
    
    //激活码布局
    @ViewInject(id = R.id.confirmation_order_electronic_exchange_layout)
	private LinearLayout electronic_exchange_layout;
    @ViewInject(id = R.id.confirmation_order_electronic_exchange_edit)
	private EditText electronic_exchange_edit;
    
    //提交订单
    @ViewInject(click = "confirmationOrderClick", id = R.id.confirmation_order_settlement)
    private MyTextView submitOrder;
    
    /*****************************加载数据适配器*********************************/
    private ConfirmationOrderAdapter adapter;
    
    /*****************************图片工具类*********************************/
    protected  DisplayImageOptions options;
    /**
     * The same loader instance and the options below are handed to the list adapter, so goods
     * images share one cache.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    /**
     * Created lazily on the first submit and reused afterwards.
     */
    private MyProgressDialog myProgressDialog = null;
    
    /*****************************布局加载控制块*********************************/
    private LoadControlUtil loadControlUtil;
    /**
     * Passed with the handler to LoadControlUtil, so posting this code to the handler triggers a
     * fresh request.
     */
    private final int CONFIRMATIONORDER_ACTIVITY_RELOAD_DATA_MSG = 1;
    
    /**
     * Main-thread handler whose only handled message reloads the confirmation data; other codes
     * are ignored.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		
			switch (msg.what)
			{
			case CONFIRMATIONORDER_ACTIVITY_RELOAD_DATA_MSG:
				// Uses isClean true, the same as the first load.
				initComfirmationOrderData(true);
				break;

			default:
				break;
			}
		}
	};

    
    /**
     * Request codes matched in onActivityResult. Sharing the value 1 with the reload message is
     * harmless because results and handler messages are separate channels.
     */
    private final int CONFIRMATIONORDER_ACTIVITY_ADD_ADDRESS_CODE = 1;
	private final int CONFIRMATIONORDER_ACTIVITY_SELECT_ADDRESS_CODE = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmation_order);
		
		// Must run before initView, which dereferences the injected view fields.
		XinerActivity.initInjectedView(this);
		initView();
	    // Runs after initView because it needs xinerWindowManager, loadControlUtil and the models
	    // created there.
	    initData();
	}

	@Override
	public void initView()
	{
		title.setText(R.string.confirmationOrder_title_textStr);
		title.setVisibility(View.VISIBLE);
		
		titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
   	    backBtn.setVisibility(View.VISIBLE);
   	    
   	    // The custom typeface is applied only when the shared constant has been loaded.
   	    if(Constant.CHINESESIMPLIFIED != null)
			electronic_exchange_edit.setTypeface(Constant.CHINESESIMPLIFIED);
			
   	    xinerWindowManager = XinerWindowManager.create(this);
   	    
		// The helper receives the content and loading layouts to switch between, plus the handler
		// and reload code for retrying.
		loadControlUtil = new LoadControlUtil(ConfirmationOrderActivity.this,contentLayout,loadingLayout,
				handler,CONFIRMATIONORDER_ACTIVITY_RELOAD_DATA_MSG);
		
		// Goods images show a plain grey colour while loading, for an empty URI and on failure.
		// They are cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.color.gray_background_f2)
		.showImageForEmptyUri(R.color.gray_background_f2)
		.showImageOnFail(R.color.gray_background_f2)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Both models report back through this activity's ServerResponse callbacks.
		comfirmationOrderModel = new ComfirmationOrderModel(this);
		submitOrderModel = new SubmitOrderModel(this);
	}

	@Override
	public void initData()
	{
		// recId has to be read first, because the request below sends it.
		initGetIntentData();
		initComfirmationOrderData(true);
	}
	
	/**
	 * 获取订单确认页面数据
	 */
	private void initComfirmationOrderData(boolean isClean)
	{
		loadControlUtil.loadLayer(0);
		
		Map<String,Object> map = new HashMap<String, Object>();
		
		map.put("recId",recId);
		map.put("isClean",isClean);
		
		// The listener is registered before the request starts so the reply reaches
		// OnSuccessResponse or OnFailedResponse.
		comfirmationOrderModel.addResponseListener(this);
		comfirmationOrderModel.StartRequest(map);
		
	}
	
	/**
	 * 加载订单商品listview
	 */
	protected void initListView()
	{
		List<Map<String,Object>> confirmationOrderList = comfirmationOrderModel.getConfirmationOrderList();
   	    // On a null or empty list the screen shows the "no data" layer and returns early, leaving
   	    // any existing adapter untouched.
   	    if(confirmationOrderList == null || confirmationOrderList.size() == 0)
   	    {
   	    	loadControlUtil.loadLayer(5,0,"暂无数据","");
			return;
   	    }
   	    
   	    // The first successful load builds the adapter with the model's key arrays. Later reloads,
   	    // such as after choosing an address, only swap in the new list.
   	    if(adapter == null)
   	    {
   	    	adapter = new ConfirmationOrderAdapter(this, confirmationOrderList, 
   	    			comfirmationOrderModel.confirmationOrderKey, comfirmationOrderModel.goodsKey, 
   	    			imageLoader, options);
   	    	contentListView.setAdapter(adapter);
   	    }
   	    else
   	    {
   	    	adapter.upDataList(confirmationOrderList);
   	    }
   	    
   	    loadControlUtil.loadLayer(1);
	}
	
	/**
	 * 加载合计部分信息
	 */
	protected void initTotalInfo(ConfirmationOrderBean.ConfirmationOrderDataBean.ConfirmationOrderTotalBean totalBean)
	{
		String totalPrice = "";
		// A null total bean leaves the price empty, so the label is shown with nothing after it.
		if(totalBean != null)
		   totalPrice = totalBean.getFormated_goods_price();
   	    
   	    order_total_price.setText("合计：" + totalPrice);
	}
	
	/**
	 * 加载收货人信息
	 */
	protected void initConsigneeInfo(ConfirmationOrderBean.ConfirmationOrderDataBean.ComfirmationOrderConsigneeBean consigneeBean)
	{
		if(consigneeBean != null)
		{
			// Marks that an address exists, so tapping the address row opens the selection screen
			// instead of the add screen.
			isNullAddress = true;
			
	   	    String consignee = consigneeBean.getConsignee();
	   	    String mobile = consigneeBean.getMobile();
	   	    
	   	    order_person.setText("收货人：" + consignee + " " + mobile);
	   	    
	   	    String province = consigneeBean.getProvince();
	   	    String city = consigneeBean.getCity();
	   	    String district = consigneeBean.getDistrict();
	   	    String address = consigneeBean.getAddress();
	   	    
	   	    order_adress.setText("收货地址：" + province + city + district + address);
	   	    
	   	    // This id is what submission sends.
	   	    addressId = consigneeBean.getAddress_id();
		}
		else
		{
			isNullAddress = false;
			
			order_person.setText("您还没有收货地址");
			order_adress.setText("请点击添加");
			// Cleared so that the submit button shows the "no address" toast instead of sending an
			// order.
			addressId = "";
		}
	   	
	   	// The payment mode text is set to online payment whether or not a consignee exists.
	   	gold_recharge_mode_text.setText("在线支付");
	}
	
	/**
	 * 初始化获取传递过来的值
	 */
	private void initGetIntentData()
	{
		Map<String, Object> getMap = xinerWindowManager.getIntentParam(this);
   	    // The value is a comma-separated list of cart ids. OnSuccessResponse splits it to count
   	    // how many items left the cart.
   	    recId = (String) getMap.get("shoppingCartId");
	}
	
	/**
	 * 点击事件
	 * @param v
	 */
	public void confirmationOrderClick(View v)
	{
		// Taps arriving too quickly after the previous one are dropped, so a double tap cannot
		// open two screens or submit twice.
		if (!Utils.isFastDoubleClick()) 
		{
			switch (v.getId()) 
			{
			case R.id.confirmation_order_shipping_address_layout:	
				// The selection screen receives the current addressId. The add screen is told it
				// was opened from an order.
				if(isNullAddress) //选择收货地址
				{
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("addressId",addressId);
					// The request code is set before forwarding so the result is routed to the
					// matching branch in onActivityResult.
					xinerWindowManager.setRequestCode(CONFIRMATIONORDER_ACTIVITY_SELECT_ADDRESS_CODE);
	            	xinerWindowManager.WindowIntentForWard(this, SelectShippingAddressActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,map);
				}
				else   //创建新地址
				{
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("sourceFunc","order");
					xinerWindowManager.setRequestCode(CONFIRMATIONORDER_ACTIVITY_ADD_ADDRESS_CODE);
	            	xinerWindowManager.WindowIntentForWard(this, AddAddressActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,map);
				}
				break;
			case R.id.title_left_imageButton:
				backToParent();
				break;
			case R.id.confirmation_order_settlement:
				// Submission needs a known address. An empty or null addressId only shows a toast.
				if(TextUtils.isEmpty(addressId))
					Utils.showToast(this, R.string.confirmationOrder_isNull_address_textStr);
				else
					submitOrderData();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 提交订单
	 */
	private void submitOrderData()
	{
		// The dialog covers the screen until either submit callback dismisses it.
		startProgressDialog();
		
		Map<String,Object> map = new HashMap<String, Object>();
		
		map.put("addressId",addressId);
		// The per-item leave messages are serialised to JSON and sent alongside the address.
		map.put("message", getJsonByGson());
		
		submitOrderModel.addResponseListener(this);
		submitOrderModel.StartRequest(map);
	}
	
	/**
	 * 挂起对话框
	 */
    private void startProgressDialog()
	{
		// One dialog instance is reused for every submit.
		if(myProgressDialog == null)
		{
		    myProgressDialog = new MyProgressDialog(this, true);
		}
		myProgressDialog.show();
	}
	/**
	 * 销毁对话框
	 */
	private void stopProgressDialog()
	{
		// Dismisses only a dialog that exists and is showing, so a failure arriving before any
		// dialog was created does nothing.
		if(myProgressDialog != null 
				&& myProgressDialog.isShowing())
		{
			myProgressDialog.dismiss();
		}
	}
	
	/**
	 * 返回到父activity
	 */
	private void backToParent()
	{
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}
	
	/**
	 * 按键事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		
		// The hardware back key goes through the same animated exit as the title back button and
		// is reported as consumed. Other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backToParent();
			result = true;
		}
		else
			result = super.onKeyDown(keyCode, event);
		
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
		case CONFIRMATIONORDER_ACTIVITY_ADD_ADDRESS_CODE: //创建新地址
			// Cancelled results or results without data leave the displayed address unchanged.
			if(resultCode == Activity.RESULT_OK && data != null)
			{
				Map<String, Object> getMap = xinerWindowManager.getIntentParam(data);
				
				String consignee = (String) getMap.get("consignee");
				String mobile = (String) getMap.get("mobile");
				
				order_person.setText("收货人：" + consignee + " " + mobile);
				
				String province = (String) getMap.get("province");
				String city = (String) getMap.get("city");
				String district = (String) getMap.get("district");
				String address = (String) getMap.get("address");
				
				order_adress.setText("收货地址：" + province + city + district + address);
				
				// A newly created address becomes the submit target straight away.
				addressId = (String) getMap.get("addressId");
			}
			break;
		case CONFIRMATIONORDER_ACTIVITY_SELECT_ADDRESS_CODE: //选择收货地址
			if(resultCode == Activity.RESULT_OK && data != null)
			{
				Map<String, Object> getMap = xinerWindowManager.getIntentParam(data);
				
				// Only the presence of "isRefresh" matters, not its value. When present, the whole
				// confirmation is reloaded instead of copying fields.
				Object obj = getMap.get("isRefresh");
				if(obj != null)
				{
					// A full reload also refreshes consignee, total and list from the server.
					initComfirmationOrderData(true);
				}
				else
				{
					String consignee = (String) getMap.get("consignee");
					String mobile = (String) getMap.get("mobile");
					
					order_person.setText("收货人：" + consignee + " " + mobile);
					
					String province = (String) getMap.get("province");
					String city = (String) getMap.get("city");
					String district = (String) getMap.get("district");
					String address = (String) getMap.get("address");
					
					order_adress.setText("收货地址：" + province + city + district + address);
					
					// The chosen address replaces the current one for submission.
					addressId = (String) getMap.get("addressId");
				}
				
			}
			break;

		default:
			break;
		}
	}
	
	private String getJsonByGson()
	{
		List<Map<String,Object>> confirmationOrderList = comfirmationOrderModel.getConfirmationOrderList();
		
		ConfirmationOrderMessageBean confirmationOrderMessageBean = new ConfirmationOrderMessageBean();
		List<ConfirmationOrderMessageDataBean> listBean = confirmationOrderMessageBean.getMessage();
		
		// Builds one message entry per goods item, copying its group's leave message (key index 4)
		// to each rec id (goodsKey index 7) in the group's goods list (key index 3). For example,
		// groups holding 3 and 1 goods yield 4 entries, and the first three share one text.
		for (int index = 0; index < confirmationOrderList.size(); index++) 
		{
			String leaveMessage = (String) confirmationOrderList.get(index).get(
					comfirmationOrderModel.confirmationOrderKey[4]);
			
			List<Map<String, Object>> goodsListItem = (List<Map<String, Object>>) confirmationOrderList.get(index).get(
					comfirmationOrderModel.confirmationOrderKey[3]);
			
			for (int j = 0; j < goodsListItem.size(); j++)
			{
				String recid = (String) goodsListItem.get(j).get(
						comfirmationOrderModel.goodsKey[7]);
				
				ConfirmationOrderMessageDataBean confirmationOrderMessageDataBean = new ConfirmationOrderMessageDataBean();
				
				confirmationOrderMessageDataBean.setRec_id(recid);
				confirmationOrderMessageDataBean.setContent(leaveMessage);
				
				listBean.add(confirmationOrderMessageDataBean);
			}
		}
		
		// The filled list is set back on the bean before Gson serialises the bean.
		confirmationOrderMessageBean.setMessage(listBean);
		Gson gson = new Gson();
		String backResult = gson.toJson(confirmationOrderMessageBean);
		return backResult;
	}
	
	/**
	 * 提交订单成功后更新购物车数量数据
	 * 
	 * @param reduceValue
	 */
	private void setAcount(int reduceValue)
	{
		SharedPreferences goodsCartNum = getSharedPreferences("goodsCartNum", MODE_PRIVATE);

		// The count is stored as a string, defaulting to "0" when absent.
		String existValue = goodsCartNum.getString("acount", "0");

		int iExistValue = 0;
		try
		{
			// Example: stored "5" minus 2 gives 3. If parsing fails, the exception is printed and
			// the value stays 0.
			iExistValue = Integer.parseInt(existValue)
					- reduceValue;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Clamped so the count never goes below zero, e.g. 2 minus 5 is stored as 0.
		if(iExistValue < 0)
			iExistValue = 0;
		
		SharedPreferences.Editor editor = goodsCartNum.edit();
		editor.putString("acount", iExistValue + "");
		// commit writes the preference synchronously before returning.
		editor.commit();
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException
	{
		//提交订单请求
		if("submitOrder".equals(code))
		{
			// Submit failures leave the confirmation layout as it is and only close the dialog and
			// show the server message.
			stopProgressDialog();
			Utils.requestFailedToast(ConfirmationOrderActivity.this, strMsg);
		}
		else
		{
			// Confirmation-load failures switch the load layer, with a separate state when the
			// message reports no network connection.
			if("NetworkNotConnect".equals(strMsg))
			{
				loadControlUtil.loadLayer(2);
			}
			else
			{
				loadControlUtil.loadLayer(4);
			}
		}
	}

	/**
	 * The "confirmationOrder" reply fills the consignee, then the total, then the list. The list
	 * step is the one that can switch to the no-data layer.
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException
	{
		//确认订单返回数据
		if("confirmationOrder".equals(code))
		{
			//收货人信息
			initConsigneeInfo(comfirmationOrderModel.getConsigneeBean());
			
			//合计
			initTotalInfo(comfirmationOrderModel.getTotalBean());
			
			//加载listview数据
			initListView();
		}
		else if("submitOrder".equals(code)) //提交订单返回信息
		{
			// Closed before navigating so the dialog does not outlive the screen change.
			stopProgressDialog();
			
			// The number of ids is the amount removed from the stored cart count. For example,
			// "12,15,20" removes 3, and a value without commas counts as 1.
			String[] idArray = recId.split(",");
			setAcount(idArray.length);   
			
			SubmitOrderSuccessBean.SubmitOrderSuccessDataBean dataBean = submitOrderModel.getDataBean();
			// The order number and price returned by the submit model are passed on to the payment
			// screen.
			String orderSn = dataBean.getOrder_number();
			String orderPrice = dataBean.getPrice();
			
			Map<String, Object> map = new HashMap<String, Object>();
   	    	map.put("isShowOrderNum", true);
   	    	map.put("orderSn", orderSn);
   	    	map.put("orderPrice", orderPrice);
   	    	// Opens payment with a flag asking it to show the order number.
   	    	xinerWindowManager.WindowIntentForWard(this, OrderPaymentActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,map);
		}
	}
}
