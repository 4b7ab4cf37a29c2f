/*
 * Runs the screen where a user creates a post office for a baby by entering a name, sex, birth
 * date, city and relation, with an optional head image. On start it gets a position from a
 * LocationClient and sends it through GetNearCityModel, then fills the city field from the reply,
 * while LoadControlUtil switches between the loading and content layers. Submitting checks the
 * name and sends the form through SubmitCreatePostModel. A reply code of "1" stores the returned
 * bid, uploads the cropped head image if one was picked, and then opens
 * CreatePostOfficeSuccessPage. Both models report to the same OnSuccessResponse and
 * OnFailedResponse, and dialog, popup and follow-up steps are passed to one Handler by message
 * code.
 */
package cn.com.evrilor.post_manage.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selsabex.custom_dateandtime.DatePicker;
import cn.com.selsabex.custom_photo_album.BucketListActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.post_manage.model.GetNearCityModel;
import cn.com.evrilor.post_manage.model.SubmitCreatePostModel;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CitySelected;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.display.CircleDrawable;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 创建邮局页面
 * 
 */
public class CreatePostOfficeActivity extends BaseActivity implements View.OnClickListener, ActivityInterface,
		RadioGroup.OnCheckedChangeListener, ServerResponse {

	/** popwindow消失时所带的消息码 */
	private static final int POPWINDOW_DISIMISS_MSG = 0x04;
	/** CreatePostOfficeActivity页面刷新数据传递的消息码 */
	private static final int CREATEPOSTOFFICE_ACTIVITY_RELOAD_DATA_MSG = 0x14;
	/** 选择的城市表示 */
	private String CLICKSELETECITY = "city";
	/** 出生日期 */
	private String CLICKDATEOFBIRTH = "dateofbirth";
	/**
	 * The three CLICK* strings are the keys stored in whoClickShowPopupWindow, which records which
	 * bottom popup the shared popupWindow last held.
	 */
	private String CLICKBABYHEADIMG = "babyheadimg";
	/** 谁点击弹出popupWindow */
	private String whoClickShowPopupWindow = "";
	/** 拍照标示 */
	private static final int BABYHEADIMG_PHOTOGRAPH_CODE = 0;
	/** 裁剪照片返回 */
	private static final int UPLOAD_IMAGE_CODE_TORESULE = 2;
	/** 从相册选择照片 */
	private static final int BACKGROUND_PHOTOALBUM_CODE = 3;

	// 用于页面加载的类
	private LoadControlUtil loadControlUtil;
	// 父级布局
	@ViewInject(id = R.id.register_baby_content_layout)
	private RelativeLayout contentLayout;
	// 加载页面布局
	@ViewInject(id = R.id.register_baby_loading_layout)
	private RelativeLayout loadingLayout;
	/**
	 * START_PROHTRSS_MSG shows the progress dialog only while the activity is not finishing.
	 * ISOK_DIALOG_MSG shows it too, but inside a try block that discards any exception.
	 */
	private static final int START_PROHTRSS_MSG = 1;
	private static final int ISOK_DIALOG_MSG = 0;
	@ViewInject(id = R.id.title_main_textView)
	private TextView title_main_textView;
	@ViewInject(id = R.id.register_otherRadio)
	private RadioButton register_otherRadio;
	@ViewInject(click = "createPostOfficeClick", id = R.id.title_left_imageButton)
	private ImageButton title_left_imageButton;
	@ViewInject(id = R.id.register_nameEditText)
	private EditText register_nameEditText;
	/**
	 * FINISH_DIALOG_MSG dismisses the progress dialog. FINISH_PROGREASS_DIALOG_MSG dismisses the
	 * relation CommonDialog and clears it.
	 */
	private static final int FINISH_DIALOG_MSG = 10;
	private static final int FINISH_PROGREASS_DIALOG_MSG = 15;
	/**
	 * UPLOAD_HEADIMG_MSG carries the crop map built by Utils.CropHeadImage.
	 * ISOK_UPLOAD_HEADIMAGE_MSG follows the upload callback.
	 */
	private static final int UPLOAD_HEADIMG_MSG = 0x09;
	private static final int ISOK_UPLOAD_HEADIMAGE_MSG = 0x13;

	/**
	 * Sent by OnSuccessResponse once the create request returns code "1". Its case starts the head
	 * upload or goes straight to the success page.
	 */
	private static final int ISOK_SET_PASSWORD_MSG = 0x12;
	private static final int ISOK_GET_NEAR_CITY_MSG = 0x07;
	/**
	 * Posting this code shows a "数据加载失败" toast.
	 */
	private static final int CHOCIEKINDERGARTEN_ACTIVITY_NO_NET_MSG = 0x03;

	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	@ViewInject(click = "createPostOfficeClick", id = R.id.register_titleImg)
	private ImageView register_titleImg;
	/** 性别 */
	private String sex = "1";
	/**
	 * Replaced by getPresentLocationManager on each call, after the old client is stopped.
	 * onDestroy stops it as well.
	 */
	private LocationClient locationClient = null;
	/**
	 * Read from the name box at submit time and copied into Constant.NAME by justPage.
	 */
	private String name;
	/**
	 * cityid and proid are filled by the near-city reply or by the city picker's confirm button,
	 * whichever comes last. Both go into the submit parameters and stay null if neither has
	 * happened.
	 */
	private String cityid;
	private String proid;
	/**
	 * The relation value sent with the form. Radios, dialog rows, typed text and OK all overwrite
	 * it, and it starts as "爸爸".
	 */
	private String relationStr = "爸爸";
	/**
	 * Holds the last choice inside the relation dialog: a preset name, "其他" after the Other row is
	 * tapped in onClick, or the typed text after OK. Reopening the dialog reads it to restore the
	 * highlight.
	 */
	private String otherData = "";
	/** 设置宝宝的跑道头像 */
	private View register_setBabyView;

	/**
	 * File path that the camera is told to write to. It is set before the capture intent starts
	 * and checked in onActivityResult.
	 */
	private String babyHeadrPath;
	/** 从相册选取照片返回的图片路径 */
	private String upLoadHeadrPath;
	/** 拍照选择照片 */
	@ViewInject(click = "createPostOfficeClick", id = R.id.babyRunwayHead_photoGraph)
	private MyTextView register_photoGraph;
	@ViewInject(click = "createPostOfficeClick", id = R.id.setBabyRunwayHeadImg_photoAlbum)
	private MyTextView register_photoAlbum;
	@ViewInject(click = "createPostOfficeClick", id = R.id.setBabyRunwayHead_cancle)
	private MyTextView register_cancle;
	@ViewInject(click = "createPostOfficeClick", id = R.id.submit_create_button)
	private MyTextView register_submit_text;

	/**
	 * The string handed back by the upload callback. The value "上传失败" is treated as a failed
	 * upload.
	 */
	private String getBackUrl;
	/**
	 * Kept as a field so that OnSuccessResponse can read the bid from the same model instance that
	 * sent the request.
	 */
	private SubmitCreatePostModel submitCreatePostModel;
	/**
	 * Server id of the new office, copied to Constant.BID before the head upload and passed on to
	 * the success page.
	 */
	private String bid;
	private UploadContentUtil uploadContentUtil;
	/**
	 * Created on first use by either show case and then reused.
	 */
	private MyProgressDialog myProgressDialog;

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it runs on the
	 * main looper. Callbacks from the models, the upload and the cropper hand UI work over here by
	 * message code.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// isFinishing is checked because showing a dialog over an activity that is closing can
			// throw.
			case START_PROHTRSS_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(CreatePostOfficeActivity.this,
							true);
				}
				if (!CreatePostOfficeActivity.this.isFinishing()) {
					myProgressDialog.show();
				}
				break;
			case ISOK_DIALOG_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(CreatePostOfficeActivity.this,
							true);
				}
				try {
					myProgressDialog.show();
				} catch (Exception e) {
				}

				break;

			// commonDialog is set to null here, so the next showOtherRelationshipsPopwindow builds
			// a new dialog around a fresh view.
			case FINISH_PROGREASS_DIALOG_MSG:
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.dismiss();
				}
				commonDialog = null;
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			// Has the same effect as FINISH_DIALOG_MSG: the progress dialog is dismissed if it is
			// showing.
			case ISOK_GET_NEAR_CITY_MSG:

				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;

			case CHOCIEKINDERGARTEN_ACTIVITY_NO_NET_MSG:

				Toast.makeText(CreatePostOfficeActivity.this, "数据加载失败", Constant.TOAST_TIME).show();

				break;
			case POPWINDOW_DISIMISS_MSG:
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			// Key cropArray[0] holds the Uri the cropper writes to, and key cropArray[1] holds the
			// crop Intent. mUri must be stored before the crop starts, because the
			// UPLOAD_IMAGE_CODE_TORESULE result decodes the picture from it.
			case UPLOAD_HEADIMG_MSG:
				// 截取照片
				@SuppressWarnings("unchecked")
				Map<String, Object> corpMap = (Map<String, Object>) msg.obj;
				mUri = (Uri) corpMap.get(Utils.cropArray[0]);
				Intent intent = (Intent) corpMap.get(Utils.cropArray[1]);
				startActivityForResult(intent, UPLOAD_IMAGE_CODE_TORESULE);
				break;
			case ISOK_SET_PASSWORD_MSG:
				// isCreateBbay is set first, so a later tap on submit only shows a toast. When a
				// head image was picked, the bid is published and the upload runs, and justPage
				// waits for the upload callback. Otherwise the success page opens at once.
				isCreateBbay = true;
				if (!TextUtils.isEmpty(upLoadHeadrPath)) {
					Constant.BID = bid;
					upLoadHeadImage();
				} else {
					justPage();
				}
				break;
			case ISOK_UPLOAD_HEADIMAGE_MSG:
				// A failed upload only shows a warning, and the success page opens either way.
				if ("上传失败".equals(getBackUrl)) {
					Toast.makeText(CreatePostOfficeActivity.this, "上传头像失败！",
							Constant.TOAST_TIME).show();
				}
				justPage();
				break;
			case CREATEPOSTOFFICE_ACTIVITY_RELOAD_DATA_MSG:
				// LoadControlUtil is given this code in initView. When the message arrives,
				// locating and the near-city lookup start again.
				getPresentLocationManager();
				break;
			}
		}
	};

	protected void getNearCityThread() {
		// A new GetNearCityModel is built for each location fix, with lat and lng in bd09ll form.
		// Its reply comes back to this activity's response methods, which tell the two requests
		// apart only by code.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("lat", lat);
		param.put("lng", lng);
		getNearCityModel = new GetNearCityModel(this);
		getNearCityModel.addResponseListener(this);
		getNearCityModel.StartRequest(param);
	}

	private GetNearCityModel getNearCityModel;

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// Branches are tested in order. Code "1" shows the server message and dismisses the
		// progress dialog. DNF_CODE only dismisses it. A "NetworkNotConnect" message switches to
		// load layer 2, and every other failure switches to layer 4. A network message with code
		// "1" therefore still gets the toast.
		if (code.equals("1")) {
			Utils.requestFailedToast(this, strMsg);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else if (Constant.DNF_CODE.equals(code)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else if ("NetworkNotConnect".equals(strMsg)) {// 表示没有联网
			loadControlUtil.loadLayer(2);
		} else {// 失败了
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Code "1" is handled as the create reply: it reads the bid and queues the follow-up. Any
		// other code is handled as the near-city reply: it fills the city text and ids and shows
		// content layer 1.
		if (code.equals("1")) {
			bid = submitCreatePostModel.getBid();
			// Both messages go to the same queue and are handled in this order, so the upload or
			// page change starts before the progress dialog is dismissed.
			handler.sendEmptyMessage(ISOK_SET_PASSWORD_MSG);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else {
			register_addressEideText.setText(getNearCityModel.cityName);
			cityid = getNearCityModel.cityid;
			proid = getNearCityModel.proid;
			loadControlUtil.loadLayer(1);
		}
	}

	/**
	 * 创建成功后跳转到创建成功页
	 */
	private void justPage() {
		// The map goes to the success page with the new bid and haveBabyStatus "1".
		// Constant.ISHAVEBABY is set to the same "1".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("bid", bid);
		map.put("haveBabyStatus", "1");// 1代表有宝宝
		Constant.ISHAVEBABY = "1";
		// The success page shows and shares the new office under Constant.NAME.
		Constant.NAME = name;
		// PopActivity is called for PostManageActivity before the forward push to the success
		// page.
		xinerWindowManager.PopActivity(PostManageActivity.class);
		xinerWindowManager.WindowIntentForWard(CreatePostOfficeActivity.this,
				CreatePostOfficeSuccessPage.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
				XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, false, map);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initInjectedView so the annotated ids resolve. initView
		// must run before initData, because getPresentLocationManager uses the loadControlUtil
		// that initView builds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered_newuser_data);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}


	@SuppressLint("SimpleDateFormat")
	@Override
	public void initView() {
		// The handler and the reload code are passed in, so a reload request from this helper
		// comes back as CREATEPOSTOFFICE_ACTIVITY_RELOAD_DATA_MSG.
		loadControlUtil = new LoadControlUtil(this, contentLayout, loadingLayout,
				handler, CREATEPOSTOFFICE_ACTIVITY_RELOAD_DATA_MSG);
		uploadContentUtil = new UploadContentUtil();
		title_left_imageButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title_left_imageButton.setVisibility(View.VISIBLE);
		title_main_textView.setText("创建邮局");
		title_main_textView.setVisibility(View.VISIBLE);
		register_nameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the name measures more than maxLength (6) by Utils.getByteLength, it is
				// replaced by Utils.getCutString at 6 and the cursor moves to the end. setText
				// runs this watcher again on the shortened text.
				if (Utils.getByteLength(s.toString()) > maxLength) {
					String textContent = Utils.getCutString(s.toString(), maxLength);
					register_nameEditText.setText(textContent);
					register_nameEditText.setSelection(textContent.length());
					Utils.showToast(CreatePostOfficeActivity.this, R.string.edit_content_outOfLength);
				}
			}
		});
		// One listener serves both the sex group and the relation group. onCheckedChanged tells
		// them apart by button id.
		register_group.setOnCheckedChangeListener(this);
		// 获取当前年月日
		Date date = new Date();
		// Date counts years from 1900 and months from 0, hence the +1900 and +1. For example,
		// getMonth() 0 gives month 1. The out* fields start as today, so a submit without opening
		// the date picker sends today's date.
		outyearStr = String.valueOf(date.getYear() + 1900);
		outMonthStr = Utils.getNumber(date.getMonth() + 1);
		outDayStr = Utils.getNumber(date.getDate());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		// The label uses the same pattern that showDatePopupwindow parses back into the picker.
		register_date.setText(dateFormat.format(date));
		register_relationRadioGroup.setOnCheckedChangeListener(this);
		// Each popup layout is inflated once and injected, so that the annotated fields whose ids
		// live there are bound. These include date_datePicker, date_sure and the photo buttons.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dateView = mInflater.inflate(R.layout.date_popupwindow, null);
		XinerActivity.initInjectedView(this, dateView);
		// The field otherView is filled here, but the relation dialog inflates its own copy each
		// time it opens.
		otherView = mInflater.inflate(R.layout.other_relationships_popwindow, null);
		XinerActivity.initInjectedView(this, otherView);
		register_setBabyView = mInflater.inflate(R.layout.popupwindow_photo_two_view, null);
		XinerActivity.initInjectedView(this, register_setBabyView);
	}

	@Override
	public void initData() {
		// Locating starts first. Then the receiver that finishes this screen on its broadcast is
		// registered.
		getPresentLocationManager();
		finishRegister();
	}

	// *** 设置宝宝的跑道头像 *** //
	private void showBabyImagePopupWindow() {
		// Opens the head-image popup (camera, album, cancel), 170 high and as wide as the screen,
		// anchored on registerredLinearLayout.
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// When the last popup was a different one, popupWindow is cleared, so
		// Utils.ShowBottomPopupWindow gets null instead of the window holding the other content.
		// With the same key, the existing window is passed back in. For example, after the city
		// popup, opening this one passes null.
		if (!TextUtils.isEmpty(whoClickShowPopupWindow)
				&& !whoClickShowPopupWindow.equals(CLICKBABYHEADIMG)) {
			popupWindow = null;
		}
		whoClickShowPopupWindow = CLICKBABYHEADIMG;
		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, register_setBabyView, screenWidth, 170, findViewById(
				R.id.registerredLinearLayout));
		// Registered again on each open. On dismiss it hides the dim background that the caller
		// made visible and clears popupWindow.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				register_time_popwindow_bg.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}

	/**
	 * 弹出日期递进浮层
	 */
	@SuppressLint("SimpleDateFormat")
	private void showDatePopupwindow() {
		// The listener only updates the week label while the wheels move.
		date_datePicker.setOnChangeListener(datePickerChangeListener);
		// 解析当前显示的日期
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		try {
			// The picker starts from the date shown in the label. On a ParseException it keeps its
			// previous values and the trace is printed.
			Date date = dateFormat.parse(register_date.getText().toString());
			date_datePicker.setYear(date.getYear() + 1900);
			date_datePicker.setMonth(date.getMonth() + 1);
			date_datePicker.setDay(date.getDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The font is applied only when Constant.CHINESESIMPLIFIED has been loaded.
		if (Constant.CHINESESIMPLIFIED != null) {
			date_textView.setTypeface(Constant.CHINESESIMPLIFIED);
			weekTextView.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		int screeWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		if (!TextUtils.isEmpty(whoClickShowPopupWindow)
				&& !whoClickShowPopupWindow.equals(CLICKDATEOFBIRTH)) {
			popupWindow = null;
		}
		whoClickShowPopupWindow = CLICKDATEOFBIRTH;
		// Same reuse rule as the other popups, with a height of 260 for the date wheels.
		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, dateView, screeWidth, 260, findViewById(
				R.id.registerredLinearLayout));
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				register_time_popwindow_bg.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}

	/**
	 * 显示选择其他关系popwindow
	 */
	private void showOtherRelationshipsPopwindow() {
		// isChecked is reset to true. A new view is inflated on each open, and the row fields are
		// reassigned to its views, so onClick and the highlight code act on this dialog instance.
		// The local otherView hides the field of the same name.
		isChecked = true;
		View otherView = mInflater.inflate(R.layout.other_relationships_popwindow, null);
		grandpa_btn_layout = (LinearLayout) otherView.findViewById(R.id.grandpa_btn_layout);
		grandpa_btn_layout.setOnClickListener(this);
		grandpa_btn = (MyTextView) otherView.findViewById(R.id.grandpa_btn);
		grandpa_text = (MyTextView) otherView.findViewById(R.id.grandpa_btn_text);
		grandma_btn_layout = (LinearLayout) otherView.findViewById(R.id.grandma_btn_layout);
		grandma_btn_layout.setOnClickListener(this);
		grandma_btn = (MyTextView) otherView.findViewById(R.id.grandma_btn);
		grandma_text = (MyTextView) otherView.findViewById(R.id.grandma_btn_text);
		grandfather_btn_layout = (LinearLayout) otherView.findViewById(R.id.grandfather_btn_layout);
		grandfather_btn_layout.setOnClickListener(this);
		grandfather_btn = (MyTextView) otherView.findViewById(R.id.grandfather_btn);
		grandfather_text = (MyTextView) otherView.findViewById(R.id.grandfather_btn_text);
		grandmother_btn_layout = (LinearLayout) otherView.findViewById(R.id.grandmother_btn_layout);
		grandmother_btn_layout.setOnClickListener(this);
		grandmother_btn = (MyTextView) otherView.findViewById(R.id.grandmother_btn);
		grandmother_text = (MyTextView) otherView.findViewById(R.id.grandmother_btn_text);
		other_btn_layout = (LinearLayout) otherView.findViewById(R.id.other_btn_layout);
		other_btn_layout.setOnClickListener(this);
		other_btn = (MyTextView) otherView.findViewById(R.id.other_btn);
		other_btn_edit = (EditText) otherView.findViewById(R.id.other_btn_text);
		other_btn_edit.setOnClickListener(this);
		// Typed relations are cut to 4 by Utils.getByteLength and getCutString, with the same
		// toast as the name box.
		other_btn_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (Utils.getByteLength(s.toString()) > 4) {
					String textContent = Utils.getCutString(s.toString(), 4);
					other_btn_edit.setText(textContent);
					other_btn_edit.setSelection(textContent.length());
					Utils.showToast(CreatePostOfficeActivity.this,R.string.edit_content_outOfLength);
				}
			}
		});
		// The OK and cancel buttons both use onClick, where OK writes the relation and cancel
		// closes the dialog.
		MyTextView preference_relation_ok_btn = (MyTextView) otherView.findViewById(R.id.preference_relation_ok_btn);
		preference_relation_ok_btn.setOnClickListener(this);
		MyTextView preference_relation_net_btn = (MyTextView) otherView.findViewById(R.id.preference_relation_net_btn);
		preference_relation_net_btn.setOnClickListener(this);
		// After the Other row was tapped in onClick without confirming, otherData is "其他".
		// Reopening then maps it to "爷爷", so grandpa is highlighted and becomes relationStr.
		if ("其他".equals(otherData)) {
			otherData = "爷爷";
		}
		// OK keeps what the dialog opens with: a highlighted preset is the relation, and typed
		// text shown in the edit box is read again from it.
		if ("爷爷".equals(otherData) || "奶奶".equals(otherData) || "外公".equals(otherData)
				|| "外婆".equals(otherData)) {
			relationStr = otherData;
		} else if (!TextUtils.isEmpty(otherData)) {
			isChecked = false;
		}
		if ("爷爷".equals(otherData)) {
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
		} else if ("奶奶".equals(otherData)) {
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
		} else if ("外公".equals(otherData)) {
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
		} else if ("外婆".equals(otherData)) {
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
		} else {
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			other_btn_edit.setText(otherData);
		}
		// The width is read on each open, and the dialog is built a little narrower than this
		// width.
		int popwindowWidth = getWindowManager().getDefaultDisplay().getWidth();
		try {
			if (commonDialog == null || !commonDialog.isShowing()) {
				// The dialog width is the screen width less 110. A new dialog is built around the
				// fresh view whenever none is showing, also after a close by the back key.
				commonDialog = new CommonDialog(this, otherView, popwindowWidth - 110);
			}
			// Any exception from building or showing the dialog is caught, and the dialog is
			// simply not shown.
			commonDialog.show();
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * These are set by showOtherRelationshipsPopwindow. grandmother_btn and the four *_text fields
	 * are also injected from the view inflated in initView, until the first open reassigns them.
	 */
	private MyTextView other_btn;
	private MyTextView grandma_btn;
	private MyTextView grandfather_btn;
	@ViewInject(id = R.id.grandmother_btn)
	private MyTextView grandmother_btn;
	private MyTextView grandpa_btn;
	@ViewInject(id = R.id.grandma_btn_text)
	private MyTextView grandma_text;
	@ViewInject(id = R.id.grandfather_btn_text)
	private MyTextView grandfather_text;
	@ViewInject(id = R.id.grandmother_btn_text)
	private MyTextView grandmother_text;
	@ViewInject(id = R.id.grandpa_btn_text)
	private MyTextView grandpa_text;
	private EditText other_btn_edit;
	// 地址选择框
	@ViewInject(click = "createPostOfficeClick", id  = R.id.register_addressEideText)
	private MyTextView register_addressEideText;
	/**
	 * A new CitySelected is built with each city popup. The confirm button reads the province and
	 * city ids from it.
	 */
	private CitySelected citySelected;
	private CommonDialog commonDialog;
	/**
	 * True means a preset relation is the choice. False means the OK button must read the typed
	 * text from other_btn_edit.
	 */
	private boolean isChecked = true;
	/**
	 * Limit for the name box, measured by Utils.getByteLength.
	 */
	private int maxLength = 6;
	/**
	 * Becomes true once the create request succeeds, and from then on the submit button only shows
	 * a toast.
	 */
	private boolean isCreateBbay;
	private LinearLayout grandpa_btn_layout;
	private LinearLayout grandma_btn_layout;
	private LinearLayout grandfather_btn_layout;
	private LinearLayout grandmother_btn_layout;
	private LinearLayout other_btn_layout;

	/**
	 * 显示选择城市的popwindow
	 */
	private void showCityListPopupwindow() {
		// The city list is inflated anew on each open, so the picker starts again from what
		// CitySelected.init sets up.
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		if (!TextUtils.isEmpty(whoClickShowPopupWindow)
				&& !whoClickShowPopupWindow.equals(CLICKSELETECITY)) {
			popupWindow = null;
		}
		whoClickShowPopupWindow = CLICKSELETECITY;
		View cityView = LayoutInflater.from(this).inflate(
				R.layout.select_city_show_class_poupwindow, null);
		citySelected = new CitySelected(this, cityView);
		citySelected.init();
		MyTextView cancel = (MyTextView) cityView.findViewById(R.id.city_show_poupwindow_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

			}
		});
		MyTextView confirm = (MyTextView) cityView.findViewById(R.id.city_show_poupwindow_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Confirm copies the picked city and province ids and the city text over any
				// values filled in from location.
				cityid = citySelected.getCityID();
				proid = citySelected.getProvinceId();
				String cityStr = citySelected.getCityStr();
				register_addressEideText.setText(cityStr);
			}
		});
		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, cityView, screenWidth, 170, findViewById(
				R.id.registerredLinearLayout));
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				register_time_popwindow_bg.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}

	/** popwindow */
	private PopupWindow popupWindow;

	/**
	 * Handles three results: the camera photo, the cropped image and the album pick. The photo and
	 * album results both go through Utils.CropHeadImage, and the crop result puts the round image
	 * on screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回result
		switch (requestCode) {
		case BABYHEADIMG_PHOTOGRAPH_CODE:
			// resultCode is not read here. Whether the camera wrote the file at babyHeadrPath
			// decides the case. CropHeadImage is given the handler and UPLOAD_HEADIMG_MSG, and
			// that handler case starts the crop intent.
			File babyHeadFile = new File(babyHeadrPath);
			if (babyHeadFile.exists()) {
				upLoadHeadrPath = Utils.CropHeadImage(babyHeadrPath, handler,
						UPLOAD_HEADIMG_MSG, this);
			} else {
				// These early returns also skip super.onActivityResult.
				return;
			}
			break;
		case UPLOAD_IMAGE_CODE_TORESULE:
			// A non-null intent is taken as a finished crop, and the bitmap is read back from
			// mUri, which was stored when the crop started.
			if (data != null) {
				Bitmap bitmap = decodeUriAsBitmap(mUri);// 解码返回图像
				register_titleImg.setImageDrawable(new CircleDrawable(bitmap));
			} else {
				return;
			}
			break;
		case BACKGROUND_PHOTOALBUM_CODE:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					@SuppressWarnings("unchecked")
					List<Images> backResult = (List<Images>) data.getSerializableExtra("backResult");
					// The album is started in single-select mode, and the first entry of
					// backResult is the chosen image.
					Images blockImage = backResult.get(0);
					if (blockImage != null) {
						upLoadHeadrPath = blockImage.get_data();
					}
					upLoadHeadrPath = Utils.CropHeadImage(upLoadHeadrPath, handler,
							UPLOAD_HEADIMG_MSG, this);
				} else {
					return;
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void upLoadHeadImage() {
		// The callback must be registered before the upload starts, so that its result reaches
		// ISOK_UPLOAD_HEADIMAGE_MSG.
		uploadContent();
		// The cropped file is compressed and saved again, and upLoadHeadrPath now points at the
		// saved copy. That copy is uploaded with mode 1.
		upLoadHeadrPath = Utils.saveBitmap(Utils.compressImageFromFile(upLoadHeadrPath));
		uploadContentUtil.contentUpload(this, upLoadHeadrPath, 1);
	}

	private void uploadContent() {
		UploadContentUtil.CallBackUpload callBack = new UploadContentUtil.CallBackUpload() {
			@Override
			public void myCallBack(String backUrl, int backModeCode) {
				// Only stores the returned url and posts a message, leaving the toast and page
				// change to the handler.
				getBackUrl = backUrl;
				handler.sendEmptyMessage(ISOK_UPLOAD_HEADIMAGE_MSG);
			}
		};
		UploadContentUtil.setCallBackUpload(callBack);
	}

	// 性别 - 男
	@ViewInject(click = "createPostOfficeClick", id = R.id.register_text_man)
	private MyTextView register_text_man;
	@ViewInject(id = R.id.register_manRadio)
	private RadioButton register_manRadio;
	// 性别 -女
	@ViewInject(click = "createPostOfficeClick", id = R.id.register_text_woman)
	private MyTextView register_text_woman;
	@ViewInject(id = R.id.register_womanRadio)
	private RadioButton register_womanRadio;
	// 生日
	@ViewInject(click = "createPostOfficeClick", id  = R.id.register_date)
	private MyTextView register_date;
	/** 日期浮层布局View */
	private View dateView;
	@ViewInject(id = R.id.register_group)
	private RadioGroup register_group;
	@ViewInject(id = R.id.register_relationRadioGroup)
	private RadioGroup register_relationRadioGroup;
	// 与宝宝关系选择爸爸
	@ViewInject(id = R.id.register_dadRadio)
	private RadioButton register_dadRadio;
	// 与宝宝关系选择妈妈
	@ViewInject(id = R.id.register_motherRadio)
	private RadioButton register_motherRadio;
	// 与宝宝关系选择其他
	@ViewInject(click = "createPostOfficeClick", id = R.id.other_textviewBtn)
	private MyTextView other_textviewBtn;
	@ViewInject(click = "createPostOfficeClick", id = R.id.register_text_dad)
	private MyTextView register_text_dad;
	@ViewInject(click = "createPostOfficeClick", id = R.id.register_text_mother)
	private MyTextView register_text_mother;
	// 弹出浮层时显示的背景
	@ViewInject(id = R.id.register_time_popwindow_bg)
	private LinearLayout register_time_popwindow_bg;
	/** 其他关系浮层布局View */
	private View otherView;
	private LayoutInflater mInflater;

	// 日期改变后的字符串
	private String outyearStr, outMonthStr, outDayStr;
	@ViewInject(click = "createPostOfficeClick", id = R.id.date_sure)
	private MyTextView date_sure;
	// 取消按钮
	@ViewInject(click = "createPostOfficeClick", id = R.id.date_cancle)
	private MyTextView date_cancle;
	@ViewInject(id = R.id.date_textView)
	private TextView date_textView;
	@ViewInject(id = R.id.date_datePicker)
	private DatePicker date_datePicker;
	@ViewInject(id = R.id.date_week_textView)
	private TextView weekTextView;

	/**
	 * Target Uri of the current crop. It is set by the UPLOAD_HEADIMG_MSG case and read when the
	 * crop returns.
	 */
	Uri mUri = null;

	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null when the Uri cannot be opened, after printing the trace.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 单选框选择性别及与宝宝的关系
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Sex is sent as "1" for man and "2" for woman. The relation cases also set isChecked,
		// which the dialog's OK button reads.
		switch (checkedId) {
		case R.id.register_manRadio:
			sex = "1";
			break;
		case R.id.register_womanRadio:
			sex = "2";
			break;
		// 与宝宝的关系
		case R.id.register_dadRadio:
			isChecked = true;
			relationStr = "爸爸";
			break;
		case R.id.register_motherRadio:
			isChecked = true;
			relationStr = "妈妈";
			break;
		// Checking Other sets relationStr to "其他" and opens the relation dialog unless it is
		// already showing.
		case R.id.register_otherRadio:
			isChecked = false;
			relationStr = "其他";
			if (commonDialog == null || !commonDialog.isShowing()) {

				showOtherRelationshipsPopwindow();
			}
			break;
		// These ids carry the same four preset relations as the dialog rows.
		case R.id.grandpa_btn:
			isChecked = true;
			relationStr = "爷爷";
			break;
		case R.id.grandma_btn:
			isChecked = true;
			relationStr = "奶奶";
			break;
		case R.id.grandfather_btn:
			isChecked = true;
			relationStr = "外公";
			break;
		case R.id.grandmother_btn:
			isChecked = true;
			relationStr = "外婆";
			break;

		}
	}

	/**
	 * Target of the click attribute on the injected fields. Its cases cover the form labels, the
	 * popups' buttons and submit.
	 */
	public void createPostOfficeClick(View v) {
		// 点击跳转
		switch (v.getId()) {
		/** 性别选着 "男" */
		case R.id.register_text_man:
			// Checking the radio also triggers onCheckedChanged, which sets the same sex value
			// again.
			sex = "1";
			register_manRadio.setChecked(true);
			break;
		/** 性别选着 "女" */
		case R.id.register_text_woman:
			sex = "2";
			register_womanRadio.setChecked(true);
			break;
		case R.id.register_date:
			// The keyboard is hidden and the dim background shown before the popup opens. The
			// popup's dismiss listener hides the background again.
			Utils.hideKeyboard(CreatePostOfficeActivity.this);
			register_time_popwindow_bg.setVisibility(View.VISIBLE);
			showDatePopupwindow();
			break;
		case R.id.register_addressEideText:
			Utils.hideKeyboard(CreatePostOfficeActivity.this);
			register_time_popwindow_bg.setVisibility(View.VISIBLE);
			showCityListPopupwindow();
			break;
		case R.id.register_text_dad:
			relationStr = "爸爸";
			register_dadRadio.setChecked(true);
			break;
		case R.id.register_text_mother:
			relationStr = "妈妈";
			register_motherRadio.setChecked(true);
			break;
		case R.id.other_textviewBtn:
			// setChecked opens the dialog through onCheckedChanged when the radio was not yet
			// checked. The guard here then sees it showing and skips a second dialog. If the radio
			// was already checked, this branch opens the dialog instead.
			register_otherRadio.setChecked(true);
			if (commonDialog == null || !commonDialog.isShowing()) {
				relationStr = "其他";
				isChecked = false;
				showOtherRelationshipsPopwindow();
			}
			break;
		case R.id.register_titleImg:
			register_time_popwindow_bg.setVisibility(View.VISIBLE);
			showBabyImagePopupWindow();
			break;
		case R.id.submit_create_button:
			// Once the office has been created, further taps only show a toast, so the request is
			// not sent twice.
			if (!isCreateBbay) {
				submitCreatePost();
			} else {
				Utils.showToast(this, "已提交成功");
			}
			break;
		case R.id.babyRunwayHead_photoGraph:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// 自定义使用拍照系统默认的应用程序
			boolean isSdcardExists = Utils.DetectionSDCardExists(this);
			if (isSdcardExists) {
				String imageDir = Constant.STORAGE_IMAGE_PATH_STR;
				File imageDirFile = new File(imageDir);
				if (!imageDirFile.exists()) {
					imageDirFile.mkdirs();
				}
				// The file name is built from the current milliseconds, so each photo goes to a
				// new file.
				babyHeadrPath = imageDir + System.currentTimeMillis() + ".png";
				Uri uri = Uri.fromFile(new File(babyHeadrPath));
				// The action string is the standard camera capture action, and "output" is the
				// standard extra that names the file the camera writes to.
				Intent backgroundIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				backgroundIntent.putExtra("output", uri);
				startActivityForResult(backgroundIntent, BABYHEADIMG_PHOTOGRAPH_CODE);
			}
			break;
		case R.id.setBabyRunwayHeadImg_photoAlbum:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			startPhotoAlbum();
			break;
		case R.id.setBabyRunwayHead_cancle:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.title_left_imageButton:
			xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
			break;
		case R.id.date_cancle:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.date_sure:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// The out* fields take the picker's values even when the label is not updated, and
			// submitCreatePost sends these fields.
			outyearStr = String.valueOf(date_datePicker.getYear());
			outMonthStr = Utils.getNumber(date_datePicker.getMonth());
			outDayStr = Utils.getNumber(date_datePicker.getDay());

			String dateContent = "";

			// The label is rewritten only when year, month and day are all non-empty.
			if (!TextUtils.isEmpty(outyearStr) && !TextUtils.isEmpty(outMonthStr)
					&& !TextUtils.isEmpty(outDayStr)) {
				dateContent = outyearStr + "年" + outMonthStr + "月" + outDayStr + "日";
			}

			if (!TextUtils.isEmpty(dateContent)) {
				register_date.setText(dateContent);
			}
			break;

		// These rows mirror onClick. They set otherData, the highlight, relationStr from the row's
		// label and isChecked.
		case R.id.grandpa_btn_layout:
		case R.id.grandpa_btn:
			otherData = "爷爷";
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			relationStr = grandpa_text.getText().toString();
			isChecked = true;
			break;
		case R.id.grandma_btn_layout:
		case R.id.grandma_btn:
			otherData = "奶奶";
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			relationStr = grandma_text.getText().toString();
			isChecked = true;
			break;
		case R.id.grandfather_btn_layout:
		case R.id.grandfather_btn:
			otherData = "外公";
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			relationStr = grandfather_text.getText().toString();
			isChecked = true;
			break;
		case R.id.grandmother_btn_layout:
		case R.id.grandmother_btn:
			otherData = "外婆";
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			relationStr = grandmother_text.getText().toString();
			isChecked = true;
			break;
		// Unlike onClick, this case leaves otherData unchanged when the Other row is picked.
		case R.id.other_btn_layout:
		case R.id.other_btn_text:
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			isChecked = false;
			break;
		// Unlike onClick, cancelling here also sets isChecked to false before the dialog closes.
		case R.id.preference_relation_net_btn:
			isChecked = false;
			handler.sendEmptyMessage(FINISH_PROGREASS_DIALOG_MSG);
			break;
		case R.id.preference_relation_ok_btn:
			// With typed text, an empty box shows a toast and leaves the dialog open. Otherwise
			// the text becomes the relation and its label. With a preset, an empty relationStr
			// falls back to "爷爷".
			if (!isChecked) {
				relationStr = other_btn_edit.getText().toString();
				if (TextUtils.isEmpty(relationStr)) {
					Toast.makeText(this, "其他关系不得为空", Constant.TOAST_TIME).show();
					break;
				}
				handler.sendEmptyMessage(FINISH_PROGREASS_DIALOG_MSG);
				other_textviewBtn.setText(relationStr);
				otherData = other_btn_edit.getText().toString();
			} else {
				if (TextUtils.isEmpty(relationStr)) {
					relationStr = "爷爷";
					otherData = relationStr;
				}
				handler.sendEmptyMessage(FINISH_PROGREASS_DIALOG_MSG);
				other_textviewBtn.setText(relationStr);
			}
			break;
		}

	};

	private void startPhotoAlbum() {
		// The album screen is asked for a single image. Its list comes back as "backResult" under
		// BACKGROUND_PHOTOALBUM_CODE.
		Utils.initImageManager(this);
		Intent intent = new Intent();
		intent.setClass(this, BucketListActivity.class);
		intent.putExtra("selectcondition", "singleselect");
		startActivityForResult(intent, BACKGROUND_PHOTOALBUM_CODE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** 校验宝宝姓名并提交创建邮局 */
	private void submitCreatePost() {
		// An empty name and a name that fails checkString each stop at a toast. Otherwise the
		// progress dialog is shown and the form is sent with the current sex, date, place ids and
		// relation.
		name = register_nameEditText.getText().toString();
		if (!TextUtils.isEmpty(name)) {
			if (!checkString(name)) {
				Utils.showToast(this, "请勿输入特殊字符");
			} else {
				handler.sendEmptyMessage(ISOK_DIALOG_MSG);
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("name", name);
				param.put("sex", sex);
				param.put("outyearStr", outyearStr);
				param.put("outMonthStr", outMonthStr);
				param.put("outDayStr", outDayStr);
				param.put("proid", proid);
				param.put("cityid", cityid);
				param.put("relationStr", relationStr);
				submitCreatePostModel = new SubmitCreatePostModel(this);
				// The listener is added before StartRequest, so the reply reaches
				// OnSuccessResponse or OnFailedResponse.
				submitCreatePostModel.addResponseListener(this);
				submitCreatePostModel.StartRequest(param);
			}

		} else {
			Utils.showToast(this, "请输入正确的宝宝姓名");
		}
	}

	private boolean checkString(String s) {
		// Accepts 1 to 100 characters from the CJK ideograph range 一 to 龥, ASCII letters and
		// digits. For example, "小明2" passes, while "Tom_1" fails on the underscore, as does any
		// space.
		boolean regular = s.matches("^[一-龥A-Za-z0-9]{1,100}$");
		return regular;
	}

	/**
	 * 获取当前地点的定位
	 */
	private void getPresentLocationManager() {
		// Loading layer 0 is shown before locating starts. OnSuccessResponse later switches to
		// layer 1.
		loadControlUtil.loadLayer(0);
		// A new LocationClient is built on every call, including each reload, after the previous
		// one is stopped. A null location is ignored, so the loading layer stays until a fix
		// arrives. "bd09ll" is Baidu's latitude/longitude coordinate type, and lat/lng go in that
		// form to GetNearCityModel.
		if (locationClient != null) {
			locationClient.stop();
		}
		locationClient = new LocationClient(this); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(2);
		option.setProdName("LocationDemo");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					lat = location.getLatitude();
					lng = location.getLongitude();
					getNearCityThread();
				}
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * Boxed values that stay null until the first location fix.
	 */
	private Double lat, lng;
	private XinerWindowManager xinerWindowManager;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		// The back key goes through the window manager's back animation and returns true, so the
		// default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * Set on the picker each time the date popup opens.
	 */
	DatePicker.OnChangeListener datePickerChangeListener = new DatePicker.OnChangeListener() {
		@Override
		public void onChange(int year, int month, int day, int day_of_week) {
			// Only the week label follows the picker; date_sure copies the picked date into the
			// fields that submitCreatePost sends.
			weekTextView.setText(getString(R.string.dateandtime_week_mode1_textStr)
					+ DatePicker.getDayOfWeekCN(day_of_week));
		}
	};

	BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes this screen when the "Finish_RegisteredNewUserDataActivity" broadcast
			// arrives.
			if (intent != null) {
				if ("Finish_RegisteredNewUserDataActivity".equals(intent.getAction())) {
					finish();
				}
			}
		}
	};

	private void finishRegister() {
		// Registered from initData. It must be paired with the unregister call in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Finish_RegisteredNewUserDataActivity");
		registerReceiver(finishReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered and location is stopped before the superclass tears down.
		unregisterReceiver(finishReceiver);
		if (locationClient != null) {
			locationClient.stop();
		}
		super.onDestroy();
	}

	/*************************** 点击事件 **************************/
	@Override
	public void onClick(View v) {
		// Listener set on the relation dialog's rows and buttons. A preset row highlights itself,
		// takes relationStr from its label, sets isChecked and records its name in otherData.
		switch (v.getId()) {
		case R.id.grandpa_btn_layout:
		case R.id.grandpa_btn:
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			relationStr = grandpa_text.getText().toString();
			isChecked = true;
			otherData = "爷爷";
			break;
		case R.id.grandma_btn_layout:
		case R.id.grandma_btn:
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			relationStr = grandma_text.getText().toString();
			isChecked = true;
			otherData = "奶奶";
			break;
		case R.id.grandfather_btn_layout:
		case R.id.grandfather_btn:
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			relationStr = grandfather_text.getText().toString();
			isChecked = true;
			otherData = "外公";
			break;
		case R.id.grandmother_btn_layout:
		case R.id.grandmother_btn:
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			relationStr = grandmother_text.getText().toString();
			isChecked = true;
			otherData = "外婆";
			break;
		case R.id.other_btn_layout:
		case R.id.other_btn_text:
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			// otherData becomes "其他" and isChecked becomes false, so OK reads the typed text
			// instead of a preset.
			otherData = "其他";
			isChecked = false;
			break;
		case R.id.preference_relation_net_btn:
			// Cancel only closes the dialog. relationStr keeps what the last row tap set; for
			// example, after tapping grandma it holds grandma's label while other_textviewBtn
			// still shows its old text.
			handler.sendEmptyMessage(FINISH_PROGREASS_DIALOG_MSG);
			break;
		case R.id.preference_relation_ok_btn:
			// The typed path needs non-empty text and keeps the dialog open with a toast when it
			// is empty. On success, both relationStr and otherData take the typed text.
			if (!isChecked) {
				relationStr = other_btn_edit.getText().toString();
				if (TextUtils.isEmpty(relationStr)) {
					Toast.makeText(this, "其他关系不得为空", Constant.TOAST_TIME).show();
					break;
				}
				handler.sendEmptyMessage(FINISH_PROGREASS_DIALOG_MSG);
				other_textviewBtn.setText(relationStr);
				otherData = other_btn_edit.getText().toString();
			} else {
				if (TextUtils.isEmpty(relationStr)) {
					relationStr = "爷爷";
					otherData = "爷爷";
				}
				handler.sendEmptyMessage(FINISH_PROGREASS_DIALOG_MSG);
				other_textviewBtn.setText(relationStr);
			}
			break;
		}
	}
}
