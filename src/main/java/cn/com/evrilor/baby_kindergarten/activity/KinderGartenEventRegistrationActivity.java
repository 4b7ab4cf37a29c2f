/*
 * Runs the kindergarten event registration form: it prefills name, phone, sex, relation and birth
 * date from Constant, then lets the user change them through radio buttons, an other-relationship
 * dialog and a bottom date popup. Every choice is written into shared fields (manSex, relationStr,
 * relationDl, isChecked, outyearStr/outMonthStr/outDayStr), and submit reads those fields. Submit
 * validates the inputs and shows a confirmation CommonDialog that is given the handler and the
 * SUBMIT code. The handler's SUBMIT case builds the parameter map and starts the model request.
 * The model then calls back OnSuccessResponse, which shows the reply dialog that goes back to the
 * detail screen, or OnFailedResponse. The commonDialog field is shared by the other-relationship
 * dialog and the success dialog, so the handler's FINISH case must clear it between uses.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selsabex.custom_dateandtime.DatePicker;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.model.KinderGartenEventRegistrationModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Serves as its own listener for both radio groups and as the response listener of the
 * registration model; clicks on the injected views are routed by method name to
 * kindergartenEventRegistrationClick.
 */
public class KinderGartenEventRegistrationActivity extends BaseActivity
		implements ActivityInterface, RadioGroup.OnCheckedChangeListener, ServerResponse {
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;

	@ViewInject(click = "kindergartenEventRegistrationClick", id = R.id.title_left_imageButton)
	private ImageView backButton;

	@ViewInject(id = R.id.event_registration_image)
	private ImageView event_registration_image;

	@ViewInject(id = R.id.event_registration_nameEditText)
	private EditText nameEditText;

	@ViewInject(id = R.id.event_registration_manRadio)
	private RadioButton manRadio;

	@ViewInject(id = R.id.event_registration_womanRadio)
	private RadioButton womanRadio;

	@ViewInject(id = R.id.event_registration_phoneEditText)
	private EditText phoneEditText;

	@ViewInject(click = "kindergartenEventRegistrationClick", id = R.id.open_text_man)
	private MyTextView textMan;

	@ViewInject(click = "kindergartenEventRegistrationClick", id = R.id.open_text_woman)
	private MyTextView textwoMan;

	/**
	 * Shows the birth date as yyyy年MM月dd日; the date popup and its cancel button parse this text
	 * back with the same pattern, so any change to the format must be made in all three places.
	 */
	@ViewInject(click = "kindergartenEventRegistrationClick", id = R.id.event_registration_date)
	private MyTextView registration_date;

	@ViewInject(id = R.id.event_registration_dadRadio)
	private RadioButton dadRadio;

	@ViewInject(id = R.id.event_registration_motherRadio)
	private RadioButton motherRadio;

	@ViewInject(id = R.id.event_registration_otherRadio)
	private RadioButton otherRadio;

	@ViewInject(click = "kindergartenEventRegistrationClick", id = R.id.open_text_dad)
	private MyTextView textDad;

	@ViewInject(click = "kindergartenEventRegistrationClick", id = R.id.open_text_mother)
	private MyTextView textMother;

	@ViewInject(click = "kindergartenEventRegistrationClick", id = R.id.event_other_textviewBtn)
	private MyTextView textOther;

	@ViewInject(click = "kindergartenEventRegistrationClick", id = R.id.event_registration_submit_btn)
	private LinearLayout submitBtn;


	@ViewInject(id = R.id.event_registration_group)
	private RadioGroup registrationGroup;

	@ViewInject(id = R.id.event_registration_relationRadioGroup)
	private RadioGroup relationRadioGroup;
	
	/**
	 * Dimmed background made visible when the date popup opens and hidden again by the popup's
	 * dismiss listener.
	 */
	@ViewInject(id = R.id.openday_time_popwindow_bg)
	private LinearLayout popwindowBg;

	@ViewInject(id = R.id.open_day_linderlayout)
	private RelativeLayout mainLayout;// 主布局

	/**
	 * Date popup; it is set to null on dismiss, and Utils.ShowBottomPopupWindow receives the
	 * current value so it can reuse it.
	 */
	private PopupWindow popupWindow;

	private XinerWindowManager xinerWindowManager;

	/**
	 * Created in initView; the START message shows it without a null check, so initView must run
	 * before any submit.
	 */
	private MyProgressDialog myProgressDialog = null;// 提示请等待

	protected ImageLoader imageLoader = ImageLoader.getInstance();// 初始化Logo图片

	/**
	 * Built in initView and read in initData, which is why initView runs first.
	 */
	private DisplayImageOptions options;// 设置图片下载期间显示的图片

	private KinderGartenEventRegistrationModel kinderGartenEventRegistrationModel;

	/**
	 * Holds "1" for the man radio and "2" for the woman radio; it starts from Constant.SEX, and
	 * any value other than "1" checks the woman radio but is sent unchanged until the user picks a
	 * sex.
	 */
	private String manSex = "";// 男或 女

	/**
	 * Shared by the other-relationship dialog and the success dialog; see the FINISH case for why
	 * it is reset to null.
	 */
	private CommonDialog commonDialog;

	/**
	 * Relation value sent as the "relationStr" parameter; the radios, the label clicks and the
	 * other-relationship dialog all overwrite it.
	 */
	private String relationStr = "";
	/**
	 * Label text of the grandparent row last tapped in the other-relationship dialog; the OK
	 * button copies it into relationStr.
	 */
	private String relationDl = "";// 选择关系记录
	
	/**
	 * When false, the free-text row was chosen in the other-relationship dialog, and OK reads
	 * other_btn_edit instead of relationDl.
	 */
	private boolean isChecked = true;// 是否按钮或者editText

	// 请求参数
	private String nid = "";
	/**
	 * Filled from the intent in initData and sent unchanged as request parameters.
	 */
	private String oid = "";
	private String logo = "";
	/**
	 * Birth date parts; they are sent as separate request parameters, rebuilt into the display
	 * text on confirm, and reset from the display text on cancel.
	 */
	private String outyearStr = "";
	private String outMonthStr = "";
	private String outDayStr = "";
	
	/**
	 * Records which trigger last opened the bottom popup; a different trigger forces a new popup
	 * instead of reusing the old one.
	 */
	private String whoClickShowPopupWindow = "";
	private String CLICKDATEOFBIRTH = "dateofbirth";
	
	private LayoutInflater mInflater;// 创建LayoutInflater对象

	/**
	 * These views belong to the other-relationship dialog and are re-bound each time it is
	 * inflated, so the listener's relation cases only work after showOtherRelationshipsPopwindow
	 * has run.
	 */
	private MyTextView grandpa_btn,grandma_btn,grandfather_btn,grandmother_btn,other_btn;
	
	private LinearLayout grandpa_btn_layout,grandma_btn_layout,grandfather_btn_layout,grandmother_btn_layout;
	
	private LinearLayout other_btn_layout;

	private EditText other_btn_edit;

	private MyTextView grandpa_text,grandma_text,grandfather_text,grandmother_text;

	/**
	 * One click listener shared by the date popup buttons and every row and button of the
	 * other-relationship dialog, dispatched by view id.
	 */
	View.OnClickListener listener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Drops taps that Utils.isFastDoubleClick counts as too close to the previous one.
			if (!Utils.isFastDoubleClick()) {
				switch(v.getId()){
				// Cancel throws away picker scrolls by re-parsing the shown text into the three
				// parts. Example: shown 2015年03月08日 and the picker scrolled to 2016 gives
				// outyearStr back as "2015".
				case R.id.date_cancle:
					if(popupWindow.isShowing()){
						popupWindow.dismiss();
					}
					// If parsing fails, the parts keep whatever the picker last set.
					try {
						Date shown=new SimpleDateFormat("yyyy年MM月dd日").parse(registration_date.getText().toString());
						outyearStr=new SimpleDateFormat("yyyy").format(shown);
						outMonthStr=new SimpleDateFormat("MM").format(shown);
						outDayStr=new SimpleDateFormat("dd").format(shown);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					break;
				// Confirm writes the picked parts into the date text; if any part is empty, the
				// old text stays.
				case R.id.date_sure:
					if(popupWindow.isShowing()){
						popupWindow.dismiss();
					}
					String dateOfBith="";
					if(!TextUtils.isEmpty(outyearStr)&&!TextUtils.isEmpty(outMonthStr)&&!TextUtils.isEmpty(outDayStr)){
						dateOfBith=outyearStr+"年"+outMonthStr+"月"+outDayStr+"日";
					}
					if(!TextUtils.isEmpty(dateOfBith))
						registration_date.setText(dateOfBith);
					
					break;
				// Each grandparent case highlights only its own row, stores a fixed value in
				// relationStr and the row's label in relationDl, and switches back to list mode.
				case R.id.grandpa_btn_layout:
				case R.id.grandpa_btn:
					grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
					grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					
					relationStr="爷爷";
					relationDl=grandpa_text.getText().toString();
					isChecked=true;
					break;
				case R.id.grandma_btn_layout:
				case R.id.grandma_btn:
					grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
					grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					
					relationStr="奶奶";
					relationDl=grandma_text.getText().toString();
					isChecked=true;
					break;
				case R.id.grandfather_btn_layout:
				case R.id.grandfather_btn:
					grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
					grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					
					relationStr="外公";
					relationDl=grandfather_text.getText().toString();
					isChecked=true;
					break;
				case R.id.grandmother_btn_layout:
				case R.id.grandmother_btn:
					grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
					other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					
					relationDl=grandmother_text.getText().toString();
					relationStr="外婆";
					isChecked=true;
					break;
				// Tapping the free-text row or its edit box switches to free-text mode, so OK will
				// read the typed value.
				case R.id.other_btn_layout:
				case R.id.other_btn_text:
					grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
					other_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
					
					isChecked=false;
					break;
				// Closes the dialog and re-checks the radio that matches relationStr; any value
				// other than the dad and mother values checks the other radio.
				case R.id.preference_relation_net_btn:
					handler.sendEmptyMessage(FINISH_PROGREASS_DIALOG_MSG);
					if("爸爸".equals(relationStr)){
						dadRadio.setChecked(true);
					}else if("妈妈".equals(relationStr)){
						motherRadio.setChecked(true);
					}else{
						otherRadio.setChecked(true);
						
					}					
					break;
				// In free-text mode relationStr takes the typed text even when it is empty; the
				// toast only warns, and the dialog closes either way.
				case R.id.preference_relation_ok_btn:
					if(!isChecked){
						relationStr=other_btn_edit.getText().toString();
						if(TextUtils.isEmpty(relationStr)){
							Toast.makeText(KinderGartenEventRegistrationActivity.this, "其他关系不得为空", Constant.TOAST_TIME).show();
						}else{
							textOther.setText(relationStr);
						}
						handler.sendEmptyMessage(FINISH_PROGREASS_DIALOG_MSG);
						break;
					}
					// With no grandparent row tapped, OK falls back to the first grandparent
					// value.
					if(TextUtils.isEmpty(relationDl)){
						relationDl="爷爷";
					}
					relationStr=relationDl;
					handler.sendEmptyMessage(FINISH_PROGREASS_DIALOG_MSG);
					textOther.setText(relationStr);
					break;
				
			}
			}
		}
	};

	/**
	 * Updates only the three date parts on every scroll; the shown text changes only when the user
	 * presses confirm.
	 */
	DatePicker.OnChangeListener datePickerChangeListener =new DatePicker.OnChangeListener() {
		
		@Override
		public void onChange(int year, int month, int day, int day_of_week) {
			outyearStr = String.valueOf(year);
			outMonthStr =Utils.getNumber(month);
			outDayStr =Utils.getNumber(day);
		}
	};
	// Handler编号
	private final int KINDERGARTENEVENTREGISTRATION_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;
	private final int KINDERGARTENEVENTREGISTRATION_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;
	private final int KINDERGARTENEVENTREGISTRATION_ACTIVITY_JSON_FAILED_MSG = 3;
	private final int FINISH_PROGREASS_DIALOG_MSG=4;
	private final int KINDERGARTENEVENTREGISTRATION_SUBMIT=5;

	/**
	 * Runs dialog show/dismiss and submit on the main thread; the confirmation CommonDialog posts
	 * the SUBMIT code here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case KINDERGARTENEVENTREGISTRATION_ACTIVITY_START_PROGRESSDIALOG_MSG:
				myProgressDialog.show();
				break;
			case KINDERGARTENEVENTREGISTRATION_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			// msg.obj must be a String, because it is cast before it is shown.
			case KINDERGARTENEVENTREGISTRATION_ACTIVITY_JSON_FAILED_MSG:
				Utils.showToast(KinderGartenEventRegistrationActivity.this,
						(String) msg.obj);
				break;
			// commonDialog must be set to null here. showReplyDialog builds a new CommonDialog only
			// when the field is null, so a stale instance would reappear with its old content.
			case FINISH_PROGREASS_DIALOG_MSG:
				// Clears the free-text box and hides the keyboard, so the next other-relationship
				// dialog starts empty.
				other_btn_edit.setText("");
				Utils.hideKeyboard(KinderGartenEventRegistrationActivity.this);
				if(commonDialog!=null&&commonDialog.isShowing())commonDialog.dismiss();
				commonDialog=null;
				break;
			// Checks name and phone again, because their fields can be edited while the
			// confirmation dialog is open; only if they pass are the parameters built and the
			// request started.
			case KINDERGARTENEVENTREGISTRATION_SUBMIT:
				String name=String.valueOf(nameEditText.getText());
				String  phone=String.valueOf(phoneEditText.getText());
				if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(phone)){
					if(!Utils.isPhoneNum(phone)){
						Utils.showToast(KinderGartenEventRegistrationActivity.this, "请确认电话号码是否正确");
						return ;
					}
					Map<String , Object> param =addMap(name, phone);
					kinderGartenEventRegistrationModel.StartRequest(param);
				}else{
					Toast.makeText(KinderGartenEventRegistrationActivity.this, "对不起，您的信息填写不完整!", Toast.LENGTH_LONG).show();
				}
				
				break;
			default:
				break;
			}
		}

		// Collects the current field state into request keys; it also posts START so the progress
		// dialog shows before the request goes out.
		private Map<String, Object> addMap(String name,String phone) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("oid", oid);
			param.put("name", name);
			param.put("nid", nid);
			param.put("manSex", manSex);
			param.put("phone", phone);
			param.put("relationStr",relationStr);
			param.put("outyearStr", outyearStr);
			param.put("outMonthStr", outMonthStr);
			param.put("outDayStr", outDayStr);
			handler.sendEmptyMessage(KINDERGARTENEVENTREGISTRATION_ACTIVITY_START_PROGRESSDIALOG_MSG);
			return param;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kindergarten_eventregistration);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);

		// The custom typeface is optional and applied only when it has been loaded.
		if(Constant.CHINESESIMPLIFIED!=null){
			nameEditText.setTypeface(Constant.CHINESESIMPLIFIED);
			phoneEditText.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(
					KinderGartenEventRegistrationActivity.this, true);
		}
		// Prefills from Constant and puts the cursor at the end of the text.
		nameEditText.setText(Constant.BABYNAME);
		nameEditText.setSelection(nameEditText.getText().length());
		phoneEditText.setText(Constant.PHONE);
		phoneEditText.setSelection(phoneEditText.getText().length());
		
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); //LayoutInflater调用
		
		manSex = Constant.SEX;
		if("1".equals(manSex)) {
			manRadio.setChecked(true);
		}else{
			womanRadio.setChecked(true);
		}
		// A stored relation that is neither the dad nor the mother value is shown on the other
		// label.
		relationStr = Constant.RELATIONNAME;
		if("爸爸".equals(relationStr)){
			dadRadio.setChecked(true);
		}else if("妈妈".equals(relationStr)){
			motherRadio.setChecked(true);
		}else{
			otherRadio.setChecked(true);
			textOther.setText(relationStr);
		}
		
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.list_default_diagram2)
		.showImageForEmptyUri(R.drawable.list_default_diagram2)
		.showImageOnFail(R.drawable.list_default_diagram2)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		registrationGroup.setOnCheckedChangeListener(this);
		relationRadioGroup.setOnCheckedChangeListener(this);
		// Splits Constant.BIRTHDAY into the three request parts and the display text with
		// Utils.formatTime.
		String brithDay = Constant.BIRTHDAY;
		outyearStr=Utils.formatTime(brithDay, "yyyy");
		outMonthStr=Utils.formatTime(brithDay, "MM");
		outDayStr=Utils.formatTime(brithDay, "dd");
		String mdate=Utils.formatTime(brithDay, "yyyy年MM月dd日");
		
		registration_date.setText(mdate);

		// The model reports back through OnSuccessResponse or OnFailedResponse.
		kinderGartenEventRegistrationModel = new KinderGartenEventRegistrationModel(
				this);
		kinderGartenEventRegistrationModel.addResponseListener(this);

	}

	@Override
	public void initData() {
		// String.valueOf turns a missing key into the text "null", so nid, oid and the title never
		// end up as null references.
		Map<String, Object> intentMap = xinerWindowManager
				.getIntentParam(KinderGartenEventRegistrationActivity.this);
		nid = String.valueOf(intentMap.get("nid"));
		oid = String.valueOf(intentMap.get("oid"));
		// Logo URL saved under "kinder_data"; an empty value makes the loader show the placeholder
		// set in options.
		logo=getSharedPreferences("kinder_data", MODE_PRIVATE).getString(
				"logo", "");

		String titleName=String.valueOf(intentMap.get("title"));
		

		imageLoader.displayImage(logo, event_registration_image, options);
		title.setText(titleName);
	}

	public void kindergartenEventRegistrationClick(View view) {
		if (!Utils.isFastDoubleClick()) {
			switch (view.getId()) {
			case R.id.open_text_man:
				manSex = "1";
				manRadio.setChecked(true);
				break;
			case R.id.open_text_woman:
				manSex = "2";
				womanRadio.setChecked(true);
				break;
				
			case R.id.event_registration_date://出生日期
				Utils.hideKeyboard(KinderGartenEventRegistrationActivity.this);
				showDatePopupWindow();
				break;
				
			case R.id.open_text_dad:
				relationStr = "爸爸";
				dadRadio.setChecked(true);
				break;
			case R.id.open_text_mother:
				relationStr = "妈妈";
				motherRadio.setChecked(true);
				break;
			// Checks the other radio only if it is not already checked; the change then opens the
			// relationship dialog through onCheckedChanged, and a tap while it is already checked
			// does nothing.
			case R.id.event_other_textviewBtn://其他
				if(!otherRadio.isChecked()){
					otherRadio.setChecked(true);
					relationStr = "其他";
				}
				break;
				
			// Checks in this order: name, then phone presence, then phone format; the first
			// failure shows a toast and stops.
			case R.id.event_registration_submit_btn:
				String nameString=String.valueOf(nameEditText.getText());
				String phoneString=String.valueOf(phoneEditText.getText());
				if(TextUtils.isEmpty(nameString)){
					Utils.showToast(KinderGartenEventRegistrationActivity.this, "请输入宝宝姓名");
					return ;
				}
				if(TextUtils.isEmpty(phoneString)){
					Utils.showToast(KinderGartenEventRegistrationActivity.this, "请输入联系电话");
					return ;
				}
				if(!Utils.isPhoneNum(phoneString)){
					Utils.showToast(KinderGartenEventRegistrationActivity.this, R.string.are_you_sure_this_phone_str);
					return ;
				}
				// Asks for confirmation before submitting; the dialog gets the handler and the
				// SUBMIT code, which the handler's SUBMIT case processes.
				CommonDialog dialog = new CommonDialog(KinderGartenEventRegistrationActivity.this, handler,
						KINDERGARTENEVENTREGISTRATION_SUBMIT, "", getResources().getString(R.string.are_you_sure_submit_str),
						3);
				dialog.show();
				break;
				
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			}
		}
	}
	
	/**
	 * Inflates a fresh date view each time, seeds the picker from the shown text, and shows it as
	 * a bottom popup over mainLayout.
	 */
	@SuppressLint("SimpleDateFormat")
	private void showDatePopupWindow() {
		
			popwindowBg.setVisibility(View.VISIBLE);
			View dateView=mInflater.inflate(R.layout.date_popupwindow, null);
			TextView date_textView=(TextView)dateView.findViewById(R.id.date_textView);
			TextView date_sure=(TextView)dateView.findViewById(R.id.date_sure);
			date_sure.setOnClickListener(listener);

			TextView date_cancle=(TextView)dateView.findViewById(R.id.date_cancle);
			date_cancle.setOnClickListener(listener);
			
			DatePicker date_datePicker=(DatePicker)dateView.findViewById(R.id.date_datePicker);
			date_datePicker.setOnChangeListener(datePickerChangeListener);
			
			// 与日期文本的显示格式一致
			SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy年MM月dd日");
			// Date.getYear counts from 1900 and getMonth from 0. Example: 2015年03月08日 gives
			// 115+1900 = 2015, month 2+1 = 3 and day 8; if parsing fails, the picker keeps its
			// defaults.
			try {
				Date date=dataFormat.parse(registration_date.getText().toString());
				
				date_datePicker.setYear(date.getYear()+1900);
				date_datePicker.setMonth(date.getMonth() + 1 );
				date_datePicker.setDay(date.getDate());
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(Constant.CHINESESIMPLIFIED!=null){
				date_textView.setTypeface(Constant.CHINESESIMPLIFIED);
			}
			
			int screeWidth=KinderGartenEventRegistrationActivity.this.getWindowManager().getDefaultDisplay().getWidth();
			// A popup left by a different trigger is dropped so its content is not reused.
			if(!TextUtils.isEmpty(whoClickShowPopupWindow)&&!whoClickShowPopupWindow.equals(CLICKDATEOFBIRTH)){
				popupWindow=null;
			}
			whoClickShowPopupWindow=CLICKDATEOFBIRTH;
			// Full screen width and a height of 260 are passed to the popup helper.
			popupWindow = Utils.ShowBottomPopupWindow(KinderGartenEventRegistrationActivity.this, popupWindow, dateView, screeWidth, 260, mainLayout);
			
			// On dismiss, the dimmed background is hidden and the popup reference cleared, so the
			// next opening builds it again.
			Utils.setPopupWindowListener(new Utils.PopupWindowListener(){

				@Override
				public void myDissmiss() {
					popwindowBg.setVisibility(View.GONE);
					popupWindow = null;
				}
				
			});
			
	}
	/**
	 * 报名成功弹窗
	 */
	private void showReplyDialog() {

		// Shown after a successful registration; it reuses commonDialog only if the field is
		// non-null.
		View draftView = mInflater.inflate(
				R.layout.dialog_openday_signup, null);
		MyTextView saveView = (MyTextView) draftView
				.findViewById(R.id.dialog_signup_back);
		Utils.getResolution(KinderGartenEventRegistrationActivity.this);
		if (commonDialog == null) {
			commonDialog = new CommonDialog(KinderGartenEventRegistrationActivity.this, draftView, Constant.WIDTH-90);
		}
		commonDialog.show();
		// The back button on the success dialog returns to KinderGartenDetailActivity with a
		// "source" tag naming this screen.
		saveView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("source", "KindergartenEventRegistration");
				xinerWindowManager.WindowIntentBack(
						KinderGartenEventRegistrationActivity.this, KinderGartenDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT,
						true, map);
			}
		});

	}

	private void BackParentDir() {
		xinerWindowManager.WindowBack(KinderGartenEventRegistrationActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	/**
	 * The back key is consumed here: it hides the keyboard and plays the same push-right animation
	 * as the title back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean Keyback;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.hideKeyboard(KinderGartenEventRegistrationActivity.this);
			BackParentDir();
			Keyback = true;
		} else {
			Keyback = super.onKeyDown(keyCode, event);
		}
		return Keyback;
	}

	/**
	 * Both radio groups share this callback; their radio ids differ, so one switch covers sex and
	 * relation.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
			case R.id.event_registration_manRadio:
				manSex = "1";
				break;
			case R.id.event_registration_womanRadio:
				manSex = "2";
				break;
			case R.id.event_registration_dadRadio:
				isChecked=true;
				relationStr = "爸爸";				
				break;
			case R.id.event_registration_motherRadio:
				isChecked=true;
				relationStr = "妈妈";
				break;
			// Choosing other sets a placeholder value and opens the dialog where the real relation
			// is picked.
			case R.id.event_registration_otherRadio:
				isChecked=false;
				relationStr = "其他";
				showOtherRelationshipsPopwindow();
				break;
		}
		
	}

	
	/**
	 * Builds a new other-relationship dialog view, re-binds the row fields that the listener uses,
	 * and highlights the row matching relationStr.
	 */
	private void showOtherRelationshipsPopwindow() {
		// Each opening starts in list mode, so OK uses relationDl unless the free-text row is
		// tapped.
		isChecked=true;
		View otherView = mInflater.inflate(R.layout.other_relationships_popwindow,null);
		
		grandpa_btn_layout = (LinearLayout) otherView.findViewById(R.id.grandpa_btn_layout);
		grandpa_btn_layout.setOnClickListener(listener);
		grandpa_btn=(MyTextView) otherView.findViewById(R.id.grandpa_btn);
		grandpa_text = (MyTextView) otherView.findViewById(R.id.grandpa_btn_text);
		
		grandma_btn_layout = (LinearLayout) otherView.findViewById(R.id.grandma_btn_layout);
		grandma_btn_layout.setOnClickListener(listener);
		grandma_btn=(MyTextView) otherView.findViewById(R.id.grandma_btn);
		grandma_text = (MyTextView) otherView.findViewById(R.id.grandma_btn_text);
		
		grandfather_btn_layout = (LinearLayout) otherView.findViewById(R.id.grandfather_btn_layout);
		grandfather_btn_layout.setOnClickListener(listener);
		grandfather_btn=(MyTextView) otherView.findViewById(R.id.grandfather_btn);
		grandfather_text = (MyTextView) otherView.findViewById(R.id.grandfather_btn_text);
		
		grandmother_btn_layout = (LinearLayout) otherView.findViewById(R.id.grandmother_btn_layout);
		grandmother_btn_layout.setOnClickListener(listener);
		grandmother_btn=(MyTextView) otherView.findViewById(R.id.grandmother_btn);
		grandmother_text=(MyTextView)otherView.findViewById(R.id.grandmother_btn_text);
		
		other_btn_layout=(LinearLayout) otherView.findViewById(R.id.other_btn_layout);
		other_btn_layout.setOnClickListener(listener);
		other_btn=(MyTextView) otherView.findViewById(R.id.other_btn);
		other_btn_edit=(EditText) otherView.findViewById(R.id.other_btn_text);	
		other_btn_edit.setOnClickListener(listener);

		other_btn_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Text longer than 4 by Utils.getByteLength is cut with Utils.getCutString, the
				// cursor is moved to the end, and a toast is shown.
				if (Utils.getByteLength(s.toString()) > 4) {
					String textContent = Utils.getCutString(
							s.toString(), 4);
					other_btn_edit.setText(textContent);
					other_btn_edit.setSelection(textContent
							.length());
					Utils.showToast(
							KinderGartenEventRegistrationActivity.this,
							R.string.edit_content_outOfLength);
				}
				
			}
		});
		
		MyTextView preference_relation_ok_btn=(MyTextView) otherView.findViewById(R.id.preference_relation_ok_btn);
		preference_relation_ok_btn.setOnClickListener(listener);
		MyTextView preference_relation_net_btn=(MyTextView) otherView.findViewById(R.id.preference_relation_net_btn);
		preference_relation_net_btn.setOnClickListener(listener);
		
		// Highlights the row that matches the current relation; any other value, including the
		// placeholder, highlights the free-text row.
		if("爷爷".equals(relationStr)){
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
		}else if("奶奶".equals(relationStr)){
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
		}else if("外公".equals(relationStr)){
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
		}else if("外婆".equals(relationStr)) {
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
		}else{
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
		}
		
	    int popwindowWidth = getWindowManager().getDefaultDisplay().getWidth(); 
		// A showing dialog is reused as is. Otherwise a new one is built around the fresh view,
		// also after a close by the back key, which does not clear the field.
		if (commonDialog == null || !commonDialog.isShowing()) {
		commonDialog = new CommonDialog(KinderGartenEventRegistrationActivity.this, otherView, popwindowWidth-110);	
		}
	    commonDialog.show();
	}

	/**
	 * Shows the failure message and then removes the progress dialog.
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		Utils.requestFailedToast(this, strMsg);
		handler.sendEmptyMessage(KINDERGARTENEVENTREGISTRATION_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}

	/**
	 * Shows the success dialog before the progress dialog is removed.
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		showReplyDialog();
		handler.sendEmptyMessage(KINDERGARTENEVENTREGISTRATION_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}
	
}
