/*
 * Lists the stored shipping addresses and opens AddAddressActivity either to add a new one,
 * blocked once ten exist, or to edit a tapped row. Both paths use the same request code, and any
 * RESULT_OK coming back reloads the list. onCreate runs initView, which builds the window manager,
 * the load-state helper and the model, and then initData, which sends the first request. The
 * success callback fills the list and the failure callback picks an error layer. Leaving the
 * screen passes isRefresh back whenever at least one add or edit succeeded, so the caller can
 * reload its own copy.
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
 * Describe:收货地址界面
 */
public class ShippingAddressActivity extends BaseActivity implements ActivityInterface, ServerResponse {
	
	private XinerWindowManager xinerWindowManager;
	
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;
	@ViewInject(click = "shippingAddressClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	@ViewInject(click = "shippingAddressClick", id = R.id.title_right_textButton)
	private MyTextView addBtn;
	
	@ViewInject(id = R.id.shipping_address_listview, itemClick = "shippingAddressItemClick")
	private ListView contentListView;
	
	@ViewInject(id = R.id.shipping_address_loading_layout)
	private RelativeLayout loadingLayout;
	
	private LoadControlUtil loadControlUtil;
	
	private ShippingAddressContentModel shippingAddressContentModel;
	
	/**
	 * Built once with an empty selected id, so no row starts out marked; later loads only swap its
	 * rows.
	 */
	private SelectShippingAddressAdapter adapter;
	
	/**
	 * Set once any add or edit returns RESULT_OK and never cleared again. backToParent then gives
	 * isRefresh true to the caller; SelectShippingAddressActivity reads this to clear its choice
	 * and reload.
	 */
	private boolean isRefresh = false;
	
	private final int SHIPPINGADDRESS_ACTIVITY_RELOAD_DATA_MSG = 1;
	
	/**
	 * LoadControlUtil gets this handler and message code, so a message with what equal to 1 sent
	 * here runs the address request again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHIPPINGADDRESS_ACTIVITY_RELOAD_DATA_MSG:
				initShippingAddressContent();
				break;

			default:
				break;
			}
			
		}
		
	};
	
	/**
	 * Shared by add and edit, so onActivityResult cannot tell them apart and reloads in both
	 * cases.
	 */
	private final int SHIPPINGADDRESS_ACTIVITY_ADD_BACK_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipping_address);
		XinerActivity.initInjectedView(this);
		initView();
		initData();
	}
	
	@Override
	public void initView() {
		title.setText(R.string.shippingAddress_title_textStr);
		title.setVisibility(View.VISIBLE);
		
		titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);
		
		addBtn.setText(R.string.shippingAddress_add_textStr);
		addBtn.setVisibility(View.VISIBLE);
		
		// Created before initData runs and before any click can arrive, since every handler below
		// navigates through it.
		xinerWindowManager = XinerWindowManager.create(this);
		
		loadControlUtil = new LoadControlUtil(this, contentListView, loadingLayout, handler, SHIPPINGADDRESS_ACTIVITY_RELOAD_DATA_MSG);
		shippingAddressContentModel = new ShippingAddressContentModel(this);
	}

	@Override
	public void initData() {
		initShippingAddressContent();
	}
	
	/**
	 * Runs at start, after each successful add or edit, and when the handler gets the reload
	 * message; each run sets load state 0 and sends the request with no parameters.
	 */
	private void initShippingAddressContent() {
		loadControlUtil.loadLayer(0);
		shippingAddressContentModel.addResponseListener(this);
		shippingAddressContentModel.StartRequest(null);
	}
	
	/**
	 * A null or empty response shows the empty-data layer and keeps any existing adapter.
	 * Otherwise, the first non-empty result builds the adapter and later results only update its
	 * rows before state 1 is set.
	 */
	protected void initListView() {
		List<Map<String, Object>> dataList = shippingAddressContentModel.getShippingAddressList();
		if(dataList == null || dataList.size() == 0) {
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
			return;
		}
		
		if(adapter == null) {
			adapter = new SelectShippingAddressAdapter(this, dataList, shippingAddressContentModel.shippingAddressKey, "");
			contentListView.setAdapter(adapter);
		} else {
			adapter.updateList(dataList);
		}
		loadControlUtil.loadLayer(1);
	}
	
	public void shippingAddressClick(View v) {
		// A press too soon after the last one is ignored, so a double tap cannot open
		// AddAddressActivity twice.
		if(Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			backToParent();
			break;
			
		case R.id.title_right_textButton:
			// Reads the list from the last successful load; if none has arrived yet, the list may
			// be null and adding goes ahead. For example, with 10 rows the toast shows and nothing
			// opens, while with 9 rows the add screen opens.
			List<Map<String, Object>> dataList = shippingAddressContentModel.getShippingAddressList();
			// at most 10 addresses may be stored
			if(dataList != null && dataList.size() != 0 && dataList.size() >= 10) {
				Utils.showToast(this, getString(R.string.shippingAddress_not_add_warning));
				return;
			}
			Map<String, Object> paramMap = new HashMap<String, Object>();
			// sourceFunc marks this as an add; the item click sends editAddress together with the
			// row's fields.
			paramMap.put("sourceFunc", "addAddress");
			xinerWindowManager.setRequestCode(SHIPPINGADDRESS_ACTIVITY_ADD_BACK_CODE);
			xinerWindowManager.WindowIntentForWard(this, AddAddressActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, paramMap);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Copies all eleven keyed fields of the tapped row, indices 0 to 10, so the edit screen gets
	 * the region ids as well as their names, plus the selected flag and the address id. The
	 * position indexes straight into the model's current list.
	 */
	public void shippingAddressItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		List<Map<String, Object>> dataList = shippingAddressContentModel.getShippingAddressList();
		String provinceId = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[0]);
		String province = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[1]);
		String cityId = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[2]);
		String city = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[3]);
		String districtId = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[4]);
		String district = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[5]);
		String address = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[6]);
		String mobile = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[7]);
		String consignee = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[8]);
		String selected = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[9]);
		String selectedAddressId = (String)dataList.get(position).get(shippingAddressContentModel.shippingAddressKey[10]);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("sourceFunc", "editAddress");
		paramMap.put("provinceId", provinceId);
		paramMap.put("provinceName", province);
		paramMap.put("cityId", cityId);
		paramMap.put("cityName", city);
		paramMap.put("districtId", districtId);
		paramMap.put("districtName", district);
		paramMap.put("address", address);
		paramMap.put("mobile", mobile);
		paramMap.put("consignee", consignee);
		paramMap.put("selected", selected);
		paramMap.put("addressId", selectedAddressId);
		xinerWindowManager.setRequestCode(SHIPPINGADDRESS_ACTIVITY_ADD_BACK_CODE);
		xinerWindowManager.WindowIntentForWard(this, AddAddressActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, paramMap);
	}
	
	/**
	 * Sends a result map only after a change; otherwise it goes back with no result data.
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
		// The hardware back key follows the same path as the title back button, so the change flag
		// still reaches the caller.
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
		case SHIPPINGADDRESS_ACTIVITY_ADD_BACK_CODE:
			// Any RESULT_OK triggers a reload, whatever data comes with it; other result codes,
			// such as a cancel, leave the list and the flag unchanged.
			if(resultCode == Activity.RESULT_OK) {
				isRefresh = true;
				initShippingAddressContent();
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// Only the exact message NetworkNotConnect gets layer 2; every other failure gets layer 4.
		if("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Every successful response goes through initListView, which also handles the case where
		// no addresses are left after an edit.
		initListView();
	}
	
}
