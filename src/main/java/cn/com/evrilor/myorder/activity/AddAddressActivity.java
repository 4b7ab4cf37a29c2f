/*
 * Collects a consignee name, mobile number, province/city/district region and street address, then
 * submits them to add or edit a shipping address. The intent parameter sourceFunc chooses add,
 * edit or order mode and, in edit mode, pre-fills the fields. Tapping the region field starts a
 * chained request: the province list response requests cities, the city response requests
 * districts, and the district response either opens the picker popup or refills the open pickers.
 * The three list models hold the current picker positions, which are read by the pickers, the
 * popup's confirm button, submission and the order-mode result. Every model reports back through
 * OnSuccessResponse, which branches on the response code string.
 */
package cn.com.evrilor.myorder.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.myorder.model.CityListModel;
import cn.com.evrilor.myorder.model.DeleteAddressModel;
import cn.com.evrilor.myorder.model.DistrictListModel;
import cn.com.evrilor.myorder.model.ProvinceListModel;
import cn.com.evrilor.myorder.model.SubmitAddressModel;
import cn.com.evrilor.utils.AddressCityPicker;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.DistrictPicker;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.ProvincePicker;
import cn.com.evrilor.utils.SlideSwitchButton;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 添加收货地址
 * 
 */

public class AddAddressActivity extends BaseActivity implements
		ActivityInterface, View.OnClickListener, ServerResponse {

	// 标题按钮
	@ViewInject(click = "addAddressClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	/**
	 * Text is set in initGetIntentData according to sourceFunc, so it stays at the layout default
	 * when sourceFunc matches none of the three known modes.
	 */
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;

	/**
	 * The click attribute routes taps to addAddressClick, which validates every field before
	 * submitting.
	 */
	@ViewInject(click = "addAddressClick", id = R.id.title_right_textButton)
	// 确认按钮
	private MyTextView sureBtn;

	@ViewInject(id = R.id.add_address_consigneename_right)
	// 购买者名字
	private EditText consigneeNameEdit;
	@ViewInject(id = R.id.add_address_consigneename_photonum)
	// 手机号码
	private EditText photoNumEdit;
	/**
	 * Shows the region as "province city district" separated by spaces; tapping it calls
	 * initProvinceList to start the request chain.
	 */
	@ViewInject(click = "addAddressClick", id = R.id.add_address_consigneeaddress_right)
	// 选择城市
	private MyTextView consigneeAddressEdit;
	@ViewInject(id = R.id.add_address_street_address_right)
	// 选择街道
	private EditText streetAddressEdit;
	/**
	 * Starts empty; initSwitchButton adds the slide switch into it at runtime.
	 */
	@ViewInject(id = R.id.add_address_slideLinearLayout)
	// 滑结处的layout
	private LinearLayout slideLinearLayout;
	/**
	 * Visible only in edit mode; a tap opens a confirmation dialog, and deletion runs only after
	 * the dialog posts its message to handler.
	 */
	@ViewInject(click = "addAddressClick", id = R.id.add_address_detele)
	// 删除地址
	private MyTextView deteleView;

	// 选择城市的弹窗
	private PopupWindow popupWindow;
	/**
	 * The three pickers are looked up from the inflated popup layout in ShowCityListPopupWindow
	 * and stay null until the popup is first shown; initChangetContent later refills the city and
	 * district pickers in place.
	 */
	private ProvincePicker provincePicker;
	private AddressCityPicker addressCityPicker;
	private DistrictPicker districtPicker;

	// 弹出选择后的背影layout
	@ViewInject(id = R.id.addAddress_popwindow_bg)
	private LinearLayout backGroundLayout;

	/**
	 * Created in initView, which must run before initGetIntentData reads the intent parameters
	 * through it.
	 */
	private XinerWindowManager xinerWindowManager;
	private MyProgressDialog myProgressDialog = null;
	/**
	 * Seeded from the "selected" parameter in edit mode before the switch is built, then kept in
	 * step with the switch and sent as "defaultChecked" on submit.
	 */
	private boolean defaultChecked = false;

	// 从地址列表或订单列表传递过来的省市区ID
	private String editProvinceId = "";
	/**
	 * These stay empty in add and order mode; in edit mode they are sent with each list request
	 * and used on submit until the user confirms a new region.
	 */
	private String editCityId = "";
	private String editDistrictId = "";

	// 数据模块
	private ProvinceListModel provinceListModel;
	private CityListModel cityListModel;
	private DistrictListModel districtListModel;
	private SubmitAddressModel submitAddressModel;
	/**
	 * Each model gets this activity as its response listener just before its request, and its
	 * result is told apart by the code string passed to OnSuccessResponse.
	 */
	private DeleteAddressModel deleteAddressModel;

	private boolean isChangeAddress = false;

	// 数据模块参数
	private String sourceFunc = "";
	/**
	 * Set only in edit mode; it is sent with both the submit and the delete request, and is empty
	 * in the other modes.
	 */
	private String addressId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before the annotated views are bound, and initView must run
		// before initData because initData uses xinerWindowManager and the bound views.
		setContentView(R.layout.activity_add_address);
		XinerActivity.initInjectedView(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);
		titleLine
				.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);
		sureBtn.setText(R.string.addAddress_affirm_textStr);
		sureBtn.setVisibility(View.VISIBLE);

		// 设置监听器以验证文本字数
		consigneeNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Once the name's length from Utils.getByteLength exceeds 8, the text is replaced
				// with the cut string and the cursor is moved to its end; setText fires this
				// watcher again with the shortened text.
				int sLength = Utils.getByteLength(s.toString());
				if (sLength > 8) {
					String resultStr = Utils.getCutString(s.toString(), 8);
					consigneeNameEdit.setText(resultStr);
					consigneeNameEdit.setSelection(resultStr.length());
				}
			}
		});

		streetAddressEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int sLength = Utils.getByteLength(s.toString());
				// Same trimming as the name field, with a limit of 30 for the street address.
				if (sLength > 30) {
					String resultStr = Utils.getCutString(s.toString(), 30);
					streetAddressEdit.setText(resultStr);
					streetAddressEdit.setSelection(resultStr.length());
				}
			}
		});

		// The custom typeface is applied only when the shared constant has been loaded.
		if(Constant.CHINESESIMPLIFIED != null){
			consigneeNameEdit.setTypeface(Constant.CHINESESIMPLIFIED);
			photoNumEdit.setTypeface(Constant.CHINESESIMPLIFIED);
			streetAddressEdit.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		
		// All five models are built here and reused for every later request in this screen.
		xinerWindowManager = XinerWindowManager.create(this);
		provinceListModel = new ProvinceListModel(this);
		cityListModel = new CityListModel(this);
		districtListModel = new DistrictListModel(this);
		submitAddressModel = new SubmitAddressModel(this);
		deleteAddressModel = new DeleteAddressModel(this);
	}

	@Override
	public void initData() {
		initGetIntentData();
		initSwitchButton();
	}

	/**
	 * 方法说明:初始化switch button
	 **/
	private void initSwitchButton() {
		// The switch starts in the defaultChecked state, so initData must call initGetIntentData
		// first for an edited address to show its saved default flag.
		SlideSwitchButton sliderBtn = new SlideSwitchButton(this,
				defaultChecked);
		sliderBtn
				.setOnCheckedChangeListener(new SlideSwitchButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(boolean isChecked) {
						if (isChecked) {
							defaultChecked = true;
							// The field is set directly, and the posted message sets the same
							// value again when handler processes it.
							handler.sendEmptyMessage(SLIDE_OPEN_DEFAULT_ADDRESS_MSG);
						} else {
							defaultChecked = false;
							handler.sendEmptyMessage(SLIDE_CLOSE_DEFAULT_ADDRESS_MSG);
						}
					}
				});
		slideLinearLayout.addView(sliderBtn);
	}

	/**
	 * 方法说明:初始化传递过来的数据
	 **/
	private void initGetIntentData() {
		// Each value is cast to String; a key the caller did not pass yields null.
		Map<String, Object> getMap = xinerWindowManager.getIntentParam(this);
		sourceFunc = (String) getMap.get("sourceFunc");
		if ("addAddress".equals(sourceFunc)) {
			title.setText(R.string.addAddress_title_textStr);
			deteleView.setVisibility(View.GONE);
		} else if ("editAddress".equals(sourceFunc)) {
			title.setText(R.string.editAddress_title_textStr);
			deteleView.setVisibility(View.VISIBLE);
			addressId = (String) getMap.get("addressId");
			editProvinceId = (String) getMap.get("provinceId");
			String provinceName = (String) getMap.get("provinceName");
			editCityId = (String) getMap.get("cityId");
			String cityName = (String) getMap.get("cityName");
			editDistrictId = (String) getMap.get("districtId");
			String districtName = (String) getMap.get("districtName");

			// For example, the names "A", "B" and "C" appear as "A B C".
			consigneeAddressEdit.setText(provinceName + " " + cityName + " "
					+ districtName);
			String address = (String) getMap.get("address");
			streetAddressEdit.setText(address);
			String mobile = (String) getMap.get("mobile");
			photoNumEdit.setText(mobile);
			String consignee = (String) getMap.get("consignee");
			consigneeNameEdit.setText(consignee);

			String selected = (String) getMap.get("selected");

			// Only the exact string "1" marks the address as default; any other value, including
			// null, leaves it off.
			if ("1".equals(selected)) {
				defaultChecked = true;
			} else {
				defaultChecked = false;
			}

		} else if ("order".equals(sourceFunc)) {
			title.setText(R.string.addAddress_title_textStr);
			deteleView.setVisibility(View.GONE);
		}
	}

	/**
	 * 方法说明:全局点击方法
	 * 
	 * @param v
	 **/
	public void addAddressClick(View v) {
		// A fast repeated tap is dropped before any branch runs, so this guard covers every button
		// handled here.
		if(Utils.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.title_left_imageButton:// 返回按钮
			backToParent();
			break;
		case R.id.title_right_textButton:
			String consignee = consigneeNameEdit.getText().toString();// 收货人
			// The province list is read before validation, because the region check below needs
			// it.
			List<Map<String, Object>> provinceListItem = provinceListModel
					.getProvinceListItem();
			if (TextUtils.isEmpty(consignee)) {
				Utils.showToast(this,
						getString(R.string.addAddress_consignee_isNull_warning));
				return;
			} else {
				int nameLength = Utils.getByteLength(consignee);
				// A name shorter than 2 by Utils.getByteLength, such as a single "a", is rejected
				// with the same warning used for an empty name.
				if (nameLength < 2) {
					Utils.showToast(
							this,
							getString(R.string.addAddress_consignee_isNull_warning));
					return;
				}
			}

			String mobile = photoNumEdit.getText().toString();// 手机号码
			if (TextUtils.isEmpty(mobile)) {
				Utils.showToast(this,
						getString(R.string.addAddress_mobile_isNull_warning));
				return;
			}
			boolean isPhone = Utils.isPhoneNum(mobile);
			if (!isPhone) {
				Utils.showToast(this,
						getString(R.string.addAddress_mobile_error_warning));
				return;
			}

			// The region counts as present when edit-mode IDs were passed in or the province list
			// has been loaded at least once.
			if (TextUtils.isEmpty(editProvinceId)
					&& (provinceListItem == null || provinceListItem.size() == 0)) {
				Utils.showToast(this, getString(R.string.addAddress_cityAddress_isNull_warning));
				return;
			}

			// 街道地址
			String address = streetAddressEdit.getText().toString();
			if (TextUtils.isEmpty(address)) {
				Utils.showToast(this,
						getString(R.string.addAddress_address_isNull_warning));
				return;
			} else {
				int adressLength = Utils.getByteLength(address);
				// Applies the same minimum length of 2 to the street address as to the name.
				if (adressLength < 2) {
					Utils.showToast(
							this,
							getString(R.string.addAddress_address_isNull_warning));
					return;
				}
			}

			// 判断是编辑还是添加收获信息，并提交数据
			submitGoodsInfo(consignee, mobile, address);
			break;
		case R.id.add_address_detele:
			// The dialog receives handler and the message code, and confirmation reaches
			// handleMessage, which calls deleteAddress.
			CommonDialog commonDialog = new CommonDialog(this, handler,
					ADDADDRESS_ACTIVITY_DELETE_AFFIRM_MSG, "",
					getString(R.string.editAddress_delete_arrirm_textStr), 3);
			commonDialog.show();
			break;
		case R.id.add_address_consigneeaddress_right:
			// Shows the progress dialog and starts the province, city and district request chain
			// that ends with the picker popup.
			initProvinceList();
			break;
		}
	}

	/**
	* 方法说明:判断是编辑地址还是添加地址，并提交
	* @param consignee
	* @param mobile
	* @param address
	**/
	private void submitGoodsInfo(String consignee, String mobile, String address){
		String provinceId;
		String cityId;
		String districtId;
		
		// The dialog is closed by the submitAddress branch of OnSuccessResponse or by
		// OnFailedResponse.
		startProgressDialog();
		// Editing keeps the region IDs handed in by the caller until the user confirms a region in
		// the picker. Once isChangeAddress is set, the IDs are read from the current picker
		// positions in the three list models.
		if("editAddress".equals(sourceFunc)&& !isChangeAddress){
			provinceId = editProvinceId;
			cityId = editCityId;
			districtId = editDistrictId;
		}else{
			List<Map<String, Object>> provinceListItem = provinceListModel.getProvinceListItem();
			List<Map<String, Object>> cityListItem = cityListModel.getCityListItem();
			List<Map<String, Object>> districtListItem = districtListModel.getDistrictListItem();
			// regionItems[0] is the key for a region ID in each list item, and regionItems[1] is
			// the key for its display name; each ID is taken at the model's current position.
			provinceId = (String) provinceListItem.get(provinceListModel.getProvincePos()).get(provinceListModel.regionItems[0]);
			cityId = (String) cityListItem.get(cityListModel.getCityPos()).get(cityListModel.regionItems[0]);
			districtId = (String) districtListItem.get(districtListModel.getDistrictPos()).get(districtListModel.regionItems[0]);
		}
		
		// defaultChecked is stored as a Boolean, while the other values are Strings.
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("sourceFunc", sourceFunc);
		map.put("addressId", addressId);
		map.put("consignee", consignee);
		map.put("mobile", mobile);
		map.put("provinceId", provinceId);
		map.put("cityId", cityId);
		map.put("districtId", districtId);
		map.put("address", address);
		map.put("defaultChecked", defaultChecked);
		submitAddressModel.addResponseListener(this);
		submitAddressModel.StartRequest(map);
	}
	/**
	 * 方法说明:获得省
	 */
	private void initProvinceList() {
		// The dialog stays up through the province and city responses and closes only at the
		// district response or on failure.
		startProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		// Empty in add mode; in edit mode it is the province ID passed in by the caller.
		map.put("editProvinceId", editProvinceId);
		provinceListModel.addResponseListener(this);
		provinceListModel.StartRequest(map);
	}

	/**
	 * 方法说明:获得市
	 * 
	 * @param regionId
	 * @param isChange
	 */
	protected void initCityList(String regionId, boolean isChange) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("regionId", regionId);
		map.put("editCityId", editCityId);
		// isChange is false for the initial chain and true when a picker change triggers the
		// reload; the district response uses it to choose between showing the popup and refreshing
		// it.
		map.put("isChange", isChange);
		cityListModel.addResponseListener(this);
		cityListModel.StartRequest(map);
	}

	/**
	 * 方法说明:获得区
	 * 
	 * @param cityId
	 * @param isChange
	 */
	protected void initDistrictList(String cityId, boolean isChange) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cityId", cityId);
		map.put("isChange", isChange);
		// The district model receives the edit-mode district ID next to the city to load.
		map.put("editDistrictId", editDistrictId);
		districtListModel.addResponseListener(this);
		districtListModel.StartRequest(map);

	}

	/**
	 * 方法说明:地址栏即时变化
	 */
	protected void initChangetContent() {
		// Refills the city and district pickers from the models after a province or city change,
		// while the popup stays open; positions come from the models so the pickers match what was
		// loaded.
		if (addressCityPicker != null) {
			addressCityPicker.removeAllViews();
		}

		List<Map<String, Object>> cityListItem = cityListModel
				.getCityListItem();
		addressCityPicker.setOnChangeListener(cityPickerChangeListener);
		addressCityPicker.init(cityListItem, cityListModel.regionItems);
		addressCityPicker.setCityPos(cityListModel.getCityPos());

		if (districtPicker != null) {
			districtPicker.removeAllViews();
		}
		List<Map<String, Object>> districtListItem = districtListModel
				.getDistrictListItem();
		districtPicker.setOnChangeListener(districtPickerChangeListener);
		districtPicker.init(districtListItem, districtListModel.regionItems);
		districtPicker.setDistrictPos(districtListModel.getDistrictPos());

	}

	/**
	 * 方法说明:初始化底部弹窗
	 */
	protected void ShowCityListPopupWindow() {
		List<Map<String, Object>> provinceListItem = provinceListModel
				.getProvinceListItem();
		List<Map<String, Object>> cityListItem = cityListModel
				.getCityListItem();
		List<Map<String, Object>> districtListItem = districtListModel
				.getDistrictListItem();
		View regionView = LayoutInflater.from(this).inflate(
				R.layout.add_address_citylist_popupwindow, null);
		provincePicker = (ProvincePicker) regionView
				.findViewById(R.id.selectWeek_provincePicker);
		provincePicker.setOnChangeListener(provincePickerChangeListener);
		provincePicker.init(provinceListItem, provinceListModel.regionItems);
		provincePicker.setProvincePos(provinceListModel.getProvincePos());

		addressCityPicker = (AddressCityPicker) regionView
				.findViewById(R.id.selectWeek_cityPicker);
		addressCityPicker.setOnChangeListener(cityPickerChangeListener);
		addressCityPicker.init(cityListItem, cityListModel.regionItems);
		addressCityPicker.setCityPos(cityListModel.getCityPos());

		districtPicker = (DistrictPicker) regionView
				.findViewById(R.id.selectWeek_destrictPicker);
		districtPicker.setOnChangeListener(districtPickerChangeListener);
		districtPicker.init(districtListItem, districtListModel.regionItems);
		districtPicker.setDistrictPos(districtListModel.getDistrictPos());

		MyTextView cancel = (MyTextView) regionView
				.findViewById(R.id.selectCity_cancle);
		// Cancel and confirm are handled by onClick, not by addAddressClick, because the listener
		// set here is this activity.
		cancel.setOnClickListener(this);
		MyTextView confirm = (MyTextView) regionView
				.findViewById(R.id.selectCity_sure);
		confirm.setOnClickListener(this);

		// The popup spans the screen width with a height of 200 and is anchored to the main
		// layout; the previous popupWindow reference is passed in.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow,
				regionView, screenWidth, 200,
				findViewById(R.id.addAddress_main_relativeLayout));
		// On dismiss, the dim background shown by the districtList branch is hidden again and
		// popupWindow is cleared.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				backGroundLayout.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}

	// Handler消息类型
	private final int SLIDE_OPEN_DEFAULT_ADDRESS_MSG = 0;
	/**
	 * These codes are shared by the switch listener, CommonDialog and handler; CommonDialog is
	 * given code 2 so its confirmation triggers deletion.
	 */
	private final int SLIDE_CLOSE_DEFAULT_ADDRESS_MSG = 1;
	private final int ADDADDRESS_ACTIVITY_DELETE_AFFIRM_MSG = 2;

	/**
	 * Messages reach this handler from the slide switch and from the delete confirmation dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SLIDE_OPEN_DEFAULT_ADDRESS_MSG:
				defaultChecked = true;
				break;
			case SLIDE_CLOSE_DEFAULT_ADDRESS_MSG:
				defaultChecked = false;
				break;
			case ADDADDRESS_ACTIVITY_DELETE_AFFIRM_MSG:
				deleteAddress();
				break;
			default:
				break;
			}
		}
	};

	private void backToParent() {
		// Shared by the title back button and the hardware back key, so both leave with the same
		// push-right animations.
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so that leaving always goes through backToParent and its
		// animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 方法说明:启动进度条
	 **/
	private void startProgressDialog() {
		// The dialog is created on first use and reused after that.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true);
		}
		myProgressDialog.show();
	}

	/**
	 * 方法说明:删除收货地址
	 **/
	protected void deleteAddress() {
		startProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("addressId", addressId);
		deleteAddressModel.addResponseListener(this);
		deleteAddressModel.StartRequest(map);
	}

	/**
	 * 方法说明:关闭进度条
	 **/
	private void stopProgressDialog() {
		// Does nothing when no dialog was created or it is already hidden, so calling it from any
		// response branch is harmless.
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	ProvincePicker.OnChangeListener provincePickerChangeListener = new ProvincePicker.OnChangeListener() {
		@Override
		public void onChange(int position) {
			// Only a real change of position counts: the new position is stored, then the cities
			// of that province are loaded with isChange true, so the district list follows and the
			// pickers are refilled.
			if (provinceListModel.getProvincePos() != position) {
				provinceListModel.setProvincePos(position);
				List<Map<String, Object>> provinceListItem = provinceListModel
						.getProvinceListItem();
				String regionId = (String) provinceListItem.get(
						provinceListModel.getProvincePos()).get(
						provinceListModel.regionItems[0]);
				initCityList(regionId, true);// false下面不改变
			}
		}
	};

	AddressCityPicker.OnChangeListener cityPickerChangeListener = new AddressCityPicker.OnChangeListener() {
		@Override
		public void onChange(int position) {
			if (cityListModel.getCityPos() != position) {
				// A changed city reloads its districts with isChange true; the district response
				// then refreshes the open pickers.
				cityListModel.setCityPos(position);
				List<Map<String, Object>> cityListItem = cityListModel
						.getCityListItem();
				String cityId = (String) cityListItem.get(
						cityListModel.getCityPos()).get(
						cityListModel.regionItems[0]);
				initDistrictList(cityId, true);
			}
		}
	};

	DistrictPicker.OnChangeListener districtPickerChangeListener = new DistrictPicker.OnChangeListener() {
		@Override
		public void onChange(int position) {
			// A district change only records the position; no request is made because nothing
			// depends on it.
			districtListModel.setDistrictPos(position);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectCity_cancle:
			// Cancel only closes the popup; the positions stored in the models stay as the user
			// left them.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.selectCity_sure:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			List<Map<String, Object>> provinceListItem = provinceListModel
					.getProvinceListItem();
			List<Map<String, Object>> cityListItem = cityListModel
					.getCityListItem();
			List<Map<String, Object>> districtListItem = districtListModel
					.getDistrictListItem();
			// Names are read with regionItems[1] at the models' current positions, the same
			// positions submitGoodsInfo later uses for IDs.
			String provinceName = (String) provinceListItem.get(
					provinceListModel.getProvincePos()).get(
					provinceListModel.regionItems[1]);
			String cityName = (String) cityListItem.get(
					cityListModel.getCityPos()).get(
					cityListModel.regionItems[1]);
			String districtName = (String) districtListItem.get(
					districtListModel.getDistrictPos()).get(
					districtListModel.regionItems[1]);
			consigneeAddressEdit.setText(provinceName + " " + cityName + " "
					+ districtName);
			// Marks that the region now comes from the pickers instead of the passed-in IDs;
			// submitGoodsInfo reads this flag.
			isChangeAddress = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Any failed request, whether list, submit or delete, closes the dialog and shows the
		// server message.
		stopProgressDialog();
		Utils.requestFailedToast(this, strMsg);

	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// First step of the chain: the province at the model's position selects which cities are
		// requested, with isChange false so the popup opens at the end.
		if ("provinceList".equals(code)) {
			List<Map<String, Object>> provinceListItem = provinceListModel
					.getProvinceListItem();
			// An empty or null province list ends the chain here, before any city request or
			// popup.
			if (provinceListItem == null || provinceListItem.size() == 0) {
				return;
			}
			String regionId = (String) provinceListItem.get(
					provinceListModel.getProvincePos()).get(
					provinceListModel.regionItems[0]);
			initCityList(regionId, false);
		} else if ("cityList".equals(code)) {
			List<Map<String, Object>> cityListItem = cityListModel
					.getCityListItem();
			if (cityListItem == null || cityListItem.size() == 0) {
				return;
			}
			String cityId = (String) cityListItem.get(
					cityListModel.getCityPos()).get(
					cityListModel.regionItems[0]);
			// The city model's own isChange flag is forwarded, so the district response knows
			// whether this chain came from opening the popup or from a province change.
			initDistrictList(cityId, cityListModel.isChange());
		} else if ("districtList".equals(code)) {
			stopProgressDialog();
			// true means a picker changed while the popup was open, so the pickers are refilled;
			// false means the chain started from the region field, so the background and popup are
			// shown.
			if (districtListModel.isChange()) {
				initChangetContent();

			} else {
				backGroundLayout.setVisibility(View.VISIBLE);
				ShowCityListPopupWindow();
			}
		} else if ("submitAddress".equals(code)) {
			stopProgressDialog();
			//addAddress  editAddress  order
			if ("editAddress".equals(sourceFunc)) {
				// Edit and add modes both go back with a true result after a confirmation toast.
				Utils.showToast(this,getString(R.string.addAddress_edit_success_warning));
				xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
			} else if ("addAddress".equals(sourceFunc)) {
				Utils.showToast(this,getString(R.string.addAddress_save_success_warning));
				xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
			} else if ("order".equals(sourceFunc)) {
				// 返回订单
				List<Map<String, Object>> provinceListItem = provinceListModel
						.getProvinceListItem();
				List<Map<String, Object>> cityListItem = cityListModel
						.getCityListItem();
				List<Map<String, Object>> districtListItem = districtListModel
						.getDistrictListItem();
				String province = (String) provinceListItem.get(
						provinceListModel.getProvincePos()).get(
						provinceListModel.regionItems[1]);
				String city = (String) cityListItem.get(
						cityListModel.getCityPos()).get(
						cityListModel.regionItems[1]);
				String district = (String) districtListItem.get(
						districtListModel.getDistrictPos()).get(
						districtListModel.regionItems[1]);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("consignee", submitAddressModel.getConsignee());
				map.put("mobile", submitAddressModel.getMobile());
				map.put("province", province);
				map.put("city", city);
				map.put("district", district);
				map.put("address", submitAddressModel.getAddress());
				map.put("addressId", submitAddressModel.getResultDataBean()
						.getData().getUrl());
				xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
			}
		} else if ("deleteAddress".equals(code)) {
			stopProgressDialog();
			// After a successful delete, the screen shows a toast and goes back with a true
			// result.
			Utils.showToast(this,getString(R.string.editAddress_delete_success_warning));
			xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
		}

	}

}
