/*
 * Shows the user's shipping addresses and returns the tapped one to the screen that opened it.
 * onCreate injects the views and then runs initView, which creates the window manager, the
 * load-state helper and the address model. After that, initData reads the caller's addressId and
 * sends the address request. A successful response fills the list through initListView, and a tap
 * on a row returns its fields as a result. The title's right button opens ShippingAddressActivity;
 * when that screen reports a change, the current choice is cleared, the list reloads, and the
 * change flag is passed back to this screen's own caller.
 */
package cn.com.evrilor.myorder.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.myorder.adapter.SelectShippingAddressAdapter;
import cn.com.evrilor.myorder.model.ShippingAddressContentModel;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Describe:选择收货地址界面
 */
public class SelectShippingAddressActivity extends BaseActivity implements ActivityInterface, ServerResponse {
	
	/**
	 * Created in initView. initGetIntentData and every navigation call use it, so initView must
	 * run before initData.
	 */
	private XinerWindowManager xinerWindowManager;
	
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;
	@ViewInject(click = "selectShippingAddressClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	@ViewInject(click = "selectShippingAddressClick", id = R.id.title_right_textButton)
	private MyTextView manageBtn;
	
	@ViewInject(id = R.id.select_shipping_address_listview, itemClick = "selectShippingAddressItemClick")
	private ListView contentListView;
	
	@ViewInject(id = R.id.select_shipping_address_loading_layout)
	private RelativeLayout loadingLayout;
	
	private LoadControlUtil loadControlUtil;
	
	/**
	 * Holds the fetched rows. Each row is a map read through shippingAddressKey, where the item
	 * click reads indices 1, 3, 5, 6, 7, 8 and 10 as province, city, district, address, mobile,
	 * consignee and address id.
	 */
	private ShippingAddressContentModel shippingAddressContentModel;
	
	/**
	 * Id of the address the caller has chosen. It is given to the adapter only when the adapter is
	 * built, and it is cleared when the manage screen reports a change.
	 */
	private String addressId = "";
	
	private SelectShippingAddressAdapter adapter;
	
	/**
	 * Becomes true only when the manage screen returns isRefresh true. backToParent then forwards
	 * the flag so the caller also learns that the addresses changed.
	 */
	private boolean isRefresh = false;
	
	private final int SELECTADDRESS_ACTIVITY_RELOAD_DATA_MSG = 1;
	
	/**
	 * LoadControlUtil is built with this handler and this message code, so a message with what
	 * equal to 1 sent here runs the address request again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SELECTADDRESS_ACTIVITY_RELOAD_DATA_MSG:
				initShippingAddressContent();
				break;

			default:
				break;
			}
			
		}
		
	};
	
	/**
	 * Request code for the manage screen; onActivityResult acts only on results that carry it.
	 */
	private final int SELECTADDRESS_ACTIVITY_ADDADDRESS_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_shipping_address);
		XinerActivity.initInjectedView(this);
		initView();
		initData();
	}
	
	@Override
	public void initView() {
		xinerWindowManager = XinerWindowManager.create(this);
		
		title.setText(R.string.selectAddress_title_textStr);
		title.setVisibility(View.VISIBLE);
		
		titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);
		
		manageBtn.setText(R.string.selectAddress_manager_textStr);
		manageBtn.setTextColor(getResources().getColor(R.color.orange_backgroup_ff));
		manageBtn.setVisibility(View.VISIBLE);
		
		loadControlUtil = new LoadControlUtil(this, contentListView, loadingLayout, handler, SELECTADDRESS_ACTIVITY_RELOAD_DATA_MSG);
		shippingAddressContentModel = new ShippingAddressContentModel(this);
	}

	@Override
	public void initData() {
		// The caller's addressId must be read before the request, because initListView gives it to
		// the adapter when the response arrives.
		initGetIntentData();
		initShippingAddressContent();
	}
	
	private void initGetIntentData() {
		Map<String, Object> intentMap = xinerWindowManager.getIntentParam(this);
		// If the key is missing, addressId becomes null instead of the empty default.
		addressId = (String) intentMap.get("addressId");
	}
	
	private void initShippingAddressContent() {
		// Sets load state 0 before every request; the success and failure callbacks then set the
		// next state.
		loadControlUtil.loadLayer(0);
		shippingAddressContentModel.addResponseListener(this);
		shippingAddressContentModel.StartRequest(null);
	}
	
	/**
	 * Runs on each successful response. A null or empty list shows the empty-data layer and leaves
	 * any existing adapter as it is. The first non-empty result builds the adapter with addressId,
	 * and later results only replace its rows, so a changed addressId reaches the adapter only
	 * when it is created.
	 */
	protected void initListView() {
		List<Map<String, Object>> dataList = shippingAddressContentModel.getShippingAddressList();
		if(dataList == null || dataList.size() == 0) {
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
			return;
		}
		
		if(adapter == null) {
			adapter = new SelectShippingAddressAdapter(this, dataList, shippingAddressContentModel.shippingAddressKey, addressId);
			contentListView.setAdapter(adapter);
		} else {
			adapter.updateList(dataList);
		}
		loadControlUtil.loadLayer(1);
	}
	
	/**
	 * The position indexes straight into the model's current list, so this relies on the adapter
	 * showing that list in the same order. Seven fields go back under fixed keys, and the screen
	 * closes.
	 */
	public void selectShippingAddressItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		List<Map<String, Object>> dataList = shippingAddressContentModel.getShippingAddressList();
		String province = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[1]);
		String city = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[3]);
		String district = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[5]);
		String address = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[6]);
		String mobile = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[7]);
		String consignee = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[8]);
		String selectedAddressId = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[10]);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("consignee", consignee);
		paramMap.put("mobile", mobile);
		paramMap.put("province", province);
		paramMap.put("city", city);
		paramMap.put("district", district);
		paramMap.put("address", address);
		paramMap.put("addressId", selectedAddressId);
		xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, paramMap);
	}
	
	public void selectShippingAddressClick(View v) {
		// A press that comes too soon after the last one is ignored, so a quick double tap cannot
		// open the manage screen twice.
		if(Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			backToParent();
			break;
			
		case R.id.title_right_textButton:
			// The request code is set before forwarding so that the result reaches
			// onActivityResult under case 1.
			xinerWindowManager.setRequestCode(SELECTADDRESS_ACTIVITY_ADDADDRESS_CODE);
			xinerWindowManager.WindowIntentForWard(this, ShippingAddressActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends a result map only after a reported change; otherwise it goes back with no result data.
	 */
	private void backToParent() {
		if(isRefresh) {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("isRefresh", isRefresh);
			xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, paramMap);
		} else {
			xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same path as the title back button, so the isRefresh
		// flag is still passed on.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECTADDRESS_ACTIVITY_ADDADDRESS_CODE:
			if(resultCode == Activity.RESULT_OK && data != null) {
				Map<String, Object> intentParamMap = xinerWindowManager.getIntentParam(data);
				// The manage screen is expected to put a Boolean under isRefresh. A true value
				// clears the choice both here and in the adapter before the reload, so no row
				// stays marked from the old id.
				isRefresh = (Boolean) intentParamMap.get("isRefresh");
				if(isRefresh) {
					addressId = "";
					// the list may have been empty, so no adapter exists yet
					if(adapter != null) {
						adapter.resetDefaultSelected();
					}
					initShippingAddressContent();
				}
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// Only the exact message NetworkNotConnect gets layer 2; every other failure, including a
		// null message, gets layer 4.
		if("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		initListView();
	}
	
}
