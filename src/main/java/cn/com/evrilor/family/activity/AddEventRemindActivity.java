/*
 * Screen for creating a new activity reminder or editing an existing one, chosen by the "source"
 * intent parameter. On open it either fills the form with the current date and time or asks
 * AddEventRemindModel for the stored activity and fills the form from its reply. Date, time,
 * remind-offset and repeat choices come from bottom popup windows, and members come back from
 * AddNewFamilyMemberActivity through onActivityResult. Submitting validates the form and sends it
 * through AddEventRemindSendModel to the add or edit endpoint; both models report to the same
 * response callbacks. After a successful edit, the local reminder row and alarm are replaced using
 * the time computed by setRemind and getFirstStrTime.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.selsabex.custom_dateandtime.DatePicker;
import cn.com.selsabex.custom_dateandtime.TimePicker;
import cn.com.selsabex.custom_remind_business.RemindBusiness;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baseui.EScrollView;
import cn.com.evrilor.family.adapter.RemindPicker;
import cn.com.evrilor.family.model.AddEventRemindModel;
import cn.com.evrilor.family.model.AddEventRemindSendModel;
import cn.com.evrilor.family.protocol.RemindTable;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/*
 * 添加活动提醒
 */
@SuppressLint("HandlerLeak")
public class AddEventRemindActivity extends BaseActivity implements ActivityInterface,ServerResponse {
	
	/**
	 * Loads an existing activity's details. Its detailList and detailKey are read by setData and
	 * by submitThread.
	 */
	private AddEventRemindModel addEventRemindModel;
	private AddEventRemindSendModel addEventRemindSendModel;//接口直接引用
	private LayoutInflater mInflater;
	private MyProgressDialog myProgressDialog = null;
	/**
	 * Handles navigation, intent parameters and result codes for this screen. It is created in
	 * onCreate before initView reads from it.
	 */
	private XinerWindowManager xinerWindowManager;
	/*start 添加活动提醒页面的变量 **/
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.add_event_scrollview)
	private ScrollView addEventScrollview;
	
	/**
	 * Dimmed background shown behind each popup and hidden again by the popup dismiss listeners.
	 */
	@ViewInject(click = "addEventRemindClick", id = R.id.addEventRemindActivity_main_background)
	private LinearLayout backGroundLinearLayout;
	/** 活动标题 **/
	@ViewInject(id = R.id.remind_title_account)
	private EditText remind_title;
	/**
	 * Row that opens the remind offset and repeat popup.
	 */
	@ViewInject(click = "addEventRemindClick", id = R.id.remind_RelativeLayout)
	private RelativeLayout remind_RelativeLayout;
	/**
	 * Shows the chosen remind label and repeat label joined by a comma.
	 */
	@ViewInject(id = R.id.remind_time)
	private MyTextView remind_time;
	/** 开始时间 结束时间 地点 备注 **/
	@ViewInject(click = "addEventRemindClick", id = R.id.remind_time_start_date)
	private MyTextView startDate;
	@ViewInject(click = "addEventRemindClick", id = R.id.remind_time_end_date)
	private MyTextView endDate;
	@ViewInject(click = "addEventRemindClick", id = R.id.remind_time_start_time)
	private MyTextView startTime;
	@ViewInject(click = "addEventRemindClick", id = R.id.remind_time_end_time)
	private MyTextView endTime;
	@ViewInject(id = R.id.remind_route)
	private EditText remind_route;
	@ViewInject(id = R.id.remind_remark)
	private EditText remind_remark;
	/** 选择人员 **/
	@ViewInject(click = "addEventRemindClick", id = R.id.remind_people_RelativeLayout)
	private RelativeLayout remind_people_RelativeLayout;
	@ViewInject(click = "addEventRemindClick", id = R.id.remind_submit_text)
	private MyTextView remind_submit_text;
	/**
	 * Horizontal list of member avatars, fed by ImageAdapter.
	 */
	@ViewInject(id = R.id.remind_people_list)
	private EScrollView remind_people_gallery;
	/** 返回按钮 **/
	@ViewInject(click = "addEventRemindClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	/** 日期时间选择弹窗及提醒设置弹窗中的控件 **/
	@ViewInject(click = "addEventRemindClick", id = R.id.remind_cancle)
	private MyTextView cancleBtn;
	/**
	 * This and the following controls live in the two inflated popup layouts. They are bound by
	 * the initInjectedView calls in initView, so they stay null until that runs.
	 */
	@ViewInject(click = "addEventRemindClick", id = R.id.dateandtime_cancle)
	private MyTextView cancleButton;
	@ViewInject(click = "addEventRemindClick", id = R.id.remind_sure)
	private MyTextView confirmBtn;
	@ViewInject(click = "addEventRemindClick", id = R.id.dateandtime_sure)
	private MyTextView confirmButton;
	@ViewInject(id = R.id.dateandtime_dateContent_linearLayout)
	private LinearLayout dateShowLinearLayout;
	@ViewInject(click = "addEventRemindClick", id = R.id.dateandtime_date_textView)
	private TextView dateTextView;
	@ViewInject(id = R.id.remind_date_weekpicker_layout)
	private LinearLayout dateView;
	@ViewInject(click = "addEventRemindClick", id = R.id.remind_frequency_textView)
	private MyTextView frequencyBtn;
	@ViewInject(id = R.id.remind_frequency_weekpicker_layout)
	private LinearLayout frequencyView;
	@ViewInject(click = "addEventRemindClick", id = R.id.remind_date_textView)
	private MyTextView remindateBtn;
	@ViewInject(id = R.id.dateandtime_timeContent_linearLayout)
	private LinearLayout timeShowLinearLayout;
	@ViewInject(click = "addEventRemindClick", id = R.id.dateandtime_time_textView)
	private TextView timeTextView;
	/**
	 * Date and time popup. Its dismiss listener sets this reference back to null.
	 */
	private PopupWindow popupWindow;
	
	/**
	 * Remind offset and repeat popup, also reset to null on dismiss.
	 */
	private PopupWindow setPopupWindow;
	private View dateAndTimeView;
	private View remindTypeView;
	/**
	 * Holds "&start" or "end", which tells the date and time confirm button which pair of fields
	 * to write.
	 */
	private String startOrEndTimeisClick="";
	/**
	 * Last values reported by the date and time pickers. They are only turned into text when the
	 * confirm button is pressed.
	 */
	private int outYear = 0;
	private int outMonth = 0;
	private int outDay = 0;
	private int outHour = 0;
	private int outMinute = 0;
	
	/**
	 * Committed remind offset code sent to the server. "6" is the code that remindCodeToStr maps
	 * to Constant.REMIND_DATE[0], matching the default of remindTimeItem.
	 */
	private String remindTime = "6";
	/**
	 * Committed repeat code; "0" maps to Constant.FREQUENCY[0].
	 */
	private String frequency = "0";
	/**
	 * Pending codes while the remind popup is open. Only the confirm button copies them into
	 * remindTime and frequency, so cancelling discards them.
	 */
	private String temRemindTime;
	private String temFrequency;
	/**
	 * Labels last chosen in the remind popup, used to build the remind_time text.
	 */
	private String remindTimeItem = Constant.REMIND_DATE[0];
	private String remindFreItem = Constant.FREQUENCY[0];
	/* end添加活动提醒页面的变量 **/
	
	private String source;//页面来源
	/**
	 * Start and end as the string form of Utils.dateToS, which the code treats as seconds. They
	 * are set by submitThread and later read by setNewRemind.
	 */
	private String startTimes;//开始时间
	private String endtimes;//结束时间
	private String titles;//标题
	/**
	 * Activity id from the intent. It is sent with every submit and, after an edit, is the key for
	 * the alarm and the cache row.
	 */
	private String playId;//活动Id
	
	private CacheUtil cacheUtil;//缓存工具
	private ContastUtil contastUtil;//联系人查询工具
	/**用户ID**/
	private String uid;
	
	/** 图片缓存控件 **/
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/** 图片设置参数 **/
	private DisplayImageOptions options;
	/** 传递的参数 **/
	private Map<String,Object> dataMap = new HashMap<String, Object>();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	
	/**
	 * Message codes for handler. The save and not-save codes are also handed to CommonDialog in
	 * BackParentDir.
	 */
	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;
	private final int SAVE_ACTIVITY_MODIFY = 2;
	private final int NOT_SAVE_ACTIVITY_MODIFY = -1;
	/**
	 * Shows or hides the progress dialog, which is created on first use and then reused. It also
	 * carries out the save or discard choice from the exit dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case SHOW_DIALOG_MSG:
				if(myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							AddEventRemindActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if(myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case SAVE_ACTIVITY_MODIFY:
				submitThread();
				break;
			case NOT_SAVE_ACTIVITY_MODIFY:
				// Leaves without submitting.
				xinerWindowManager.WindowBack(AddEventRemindActivity.this , XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);	
				break;
			}
		}
	};
	// 日期更改
		DatePicker.OnChangeListener datePickerChangeListener = new DatePicker.OnChangeListener() {

			// Only stores the picked date; the form changes when the confirm button is pressed.
			@Override
			public void onChange(int year, int month, int day, int day_of_week) {
				outYear = year;// 当前选择的年
				outMonth = month;// 当前选择的月
				outDay = day;// 当前选择的日
			}

		};
		// 时间更改
		TimePicker.OnChangeListener timePickerChangeListener = new TimePicker.OnChangeListener() {

			@Override
			public void onChange(int hour, int minute) {
				outHour = hour;// 当前选择的时
				outMinute = minute;// 当前选择的分
			}

		};
		
		private final int ADD_REMIND_MEMBER_BACK_CODE = 0;//家庭成员返回
		private Map<String,Object> intentMap = new HashMap<String, Object>();
		private List<String> uidList = new ArrayList<String>();
		/**
		 * Members picked on this screen, without the current user, each followed by a comma (for
		 * example "a,c,"). It stays empty until the picker returns.
		 */
		private String postUid = "";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be injected and the window manager created before initView, which reads both.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_event_remind);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		initData();
	}

	@Override
	public void initView() {
		//返回按钮
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText("添加活动提醒");
		
		// source decides between add and edit mode everywhere below; id is the activity being
		// edited.
		dataMap = xinerWindowManager.getIntentParam(this);
		source = (String)dataMap.get("source");
		playId = (String)dataMap.get("id");
		
		contastUtil = new ContastUtil(this);
		// Injecting into the inflated popup views binds the popup controls declared as fields.
		// Without it, their click handlers never reach addEventRemindClick and the fields stay
		// null.
		dateAndTimeView = mInflater.inflate(R.layout.dateandtime_popupwindow, null);
		XinerActivity.initInjectedView(this,dateAndTimeView);
		remindTypeView = mInflater.inflate(R.layout.remind_type_popupwindow, null);
		XinerActivity.initInjectedView(this,remindTypeView);
		// Shows the default labels that match the default codes in remindTime and frequency.
		remind_time.setText(remindTimeItem+","+remindFreItem);
		
		addEventRemindModel = new AddEventRemindModel(AddEventRemindActivity.this);
		// Both models report back to this activity, so OnSuccessResponse and OnFailedResponse
		// handle both requests.
		addEventRemindModel.addResponseListener(AddEventRemindActivity.this);
		
		addEventRemindSendModel = new AddEventRemindSendModel(AddEventRemindActivity.this);
		addEventRemindSendModel.addResponseListener(AddEventRemindActivity.this);
		
		//字体
		if(Constant.CHINESESIMPLIFIED != null) {
			remind_title.setTypeface(Constant.CHINESESIMPLIFIED);
			remind_route.setTypeface(Constant.CHINESESIMPLIFIED);
			remind_remark.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		
		cacheUtil = new CacheUtil(0, 0, this);
		options = circleImageViewOptions.getOptionsClickHead(true);
	}

	@Override
	public void initData() {
		if("PlayModify".equals(source)){//如果是修改活动
			getDetailData();
		}else{//新加页面加载当前日期
			initDate();
		}
	}
	
	private void getDetailData(){
		// The reply arrives in OnSuccessResponse with a code other than "1", which routes it to
		// setData.
		Map<String,Object> param = new HashMap<String, Object>();
		param.put("playId", playId);
		addEventRemindModel.StartRequest(param);
	}
	
	@Override
	public void OnFailedResponse(int errorNo,String strMsg,String code) throws JSONException {
		// Also hides the progress dialog, which only a submit shows.
		Utils.requestFailedToast(this, strMsg);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A code of "1" is handled as a finished submit. In edit mode the local reminder is
		// rebuilt first, then the screen closes with a result. Any other code is handled as the
		// reply to the detail load.
		if(code.equals("1")) {
			if("PlayModify".equals(source)){//如果是修改修改提醒本地数据
				setNewRemind();
			}
			succeedBack();
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else {
				if(null != addEventRemindModel.detailList && addEventRemindModel.detailList.size() > 0){
					setData();
				}else{
					Utils.showToast(this, R.string.null_data_str);
				}
		}	
	}
	
	/**
	 * 设置数据
	 */
	private void setData(){
		// Fills the form from the first detail record. detailKey positions 0 to 7 hold actors,
		// title, remind code, start, end, place, remark and repeat code. The two codes go through
		// Integer.parseInt, so a non-numeric value throws NumberFormatException.
		if(null != addEventRemindModel.detailList && addEventRemindModel.detailList.size() > 0){
			List<String> actorList = (List<String>) addEventRemindModel.detailList.get(0).get(addEventRemindModel.detailKey[0]);
			String title = (String)addEventRemindModel.detailList.get(0).get(addEventRemindModel.detailKey[1]);
			int remind = Integer.parseInt((String)addEventRemindModel.detailList.get(0).get(addEventRemindModel.detailKey[2]));
			String starttime = (String)addEventRemindModel.detailList.get(0).get(addEventRemindModel.detailKey[3]);
			String endtime = (String)addEventRemindModel.detailList.get(0).get(addEventRemindModel.detailKey[4]);
			String place = (String)addEventRemindModel.detailList.get(0).get(addEventRemindModel.detailKey[5]);
			String extend = (String)addEventRemindModel.detailList.get(0).get(addEventRemindModel.detailKey[6]);
			int repeat = Integer.parseInt((String)addEventRemindModel.detailList.get(0).get(addEventRemindModel.detailKey[7]));
			
			remind_title.setText(title);
			// Puts the cursor at the end of the loaded title.
			remind_title.setSelection(title.length());
			// Keeps the loaded codes as the committed values, so a submit without opening the
			// popup resends them.
			remindTime = String.valueOf(remind);
			frequency = String.valueOf(repeat);
			String remindStr = remindCodeToStr(remind);
			String repeatStr = repeatCodeToStr(repeat);
			remind_time.setText(remindStr+","+repeatStr);
			
			// Utils.formatTime splits each timestamp into the yyyy-MM-dd and HH:mm texts that the
			// pickers and submitThread parse back.
			String strYearTime = Utils.formatTime(starttime, "yyyy-MM-dd");
			String strTime = Utils.formatTime(starttime, "HH:mm");
			startDate.setText(strYearTime);
			startTime.setText(strTime);
			
			String endYearTime = Utils.formatTime(endtime, "yyyy-MM-dd");
			String endTim = Utils.formatTime(endtime, "HH:mm");
			endDate.setText(endYearTime);
			endTime.setText(endTim);
			
			remind_route.setText(place);
			remind_remark.setText(extend);
			ImageAdapter adapter = (ImageAdapter)remind_people_gallery.getAdapter();
			// The loaded actor list becomes uidList, so the member picker starts from it.
			uidList = actorList;
			if(adapter == null) {
				remind_people_gallery.setAdapter(new ImageAdapter(this,actorList));
			} else {
				List<String> list = adapter.getDataList();
				adapter.updateList(list);
			}
		}
	}
	
	/**
	 * Maps repeat codes 0 to 4 to the label at the same index of Constant.FREQUENCY; any other
	 * code gives an empty string. frequencyCode is the reverse mapping.
	 */
	private String repeatCodeToStr(int repeat){
		String repeatStr = "";
		switch (repeat) {
		case 0:
			repeatStr = Constant.FREQUENCY[0];
			break;
		case 1:
			repeatStr = Constant.FREQUENCY[1];
			break;
		case 2:
			repeatStr = Constant.FREQUENCY[2];
			break;
		case 3:
			repeatStr = Constant.FREQUENCY[3];
			break;
		case 4:
			repeatStr = Constant.FREQUENCY[4];
			break;

		default:
			break;
		}
		return repeatStr;
	}
	
	/**
	 * Maps remind codes to labels with a shift: codes 0 to 5 use indexes 1 to 6, code 6 uses index
	 * 0 and code 7 uses index 7. Any other code gives an empty string. For example, the default
	 * code 6 gives Constant.REMIND_DATE[0]. remindTimeCode is the reverse mapping.
	 */
	private String remindCodeToStr(int remind){
		String remindStr = "";
		switch (remind) {
		case 0:
			remindStr = Constant.REMIND_DATE[1];
			break;
		case 1:
			remindStr = Constant.REMIND_DATE[2];
			break;
		case 2:
			remindStr = Constant.REMIND_DATE[3];
			break;
		case 3:
			remindStr = Constant.REMIND_DATE[4];
			break;
		case 4:
			remindStr = Constant.REMIND_DATE[5];
			break;
		case 5:
			remindStr = Constant.REMIND_DATE[6];
			break;
		case 6:
			remindStr = Constant.REMIND_DATE[0];
			break;
		case 7:
			remindStr = Constant.REMIND_DATE[7];
			break;
		default:
			break;
		}
		return remindStr;
	}

	//第一次初始化当前日期
	@SuppressLint("SimpleDateFormat")
	private void initDate() {
		//get your current date.
		Date date = new Date();
		// Start date and time are now. The end date is the same day, since setDate is given the
		// current day number.
		SimpleDateFormat  sDateFormat =  new  SimpleDateFormat ( "yyyy-MM-dd" );
		SimpleDateFormat  sTimeFormat =  new  SimpleDateFormat ( "HH:mm" );
		String startDateStr = sDateFormat.format(date);
		String timeStr = sTimeFormat.format(date);
		
		startDate.setText(startDateStr);
		startTime.setText(timeStr);
		
		int today = date.getDate();//当前的天数
		int endDay = today;
		date.setDate(endDay);
		String endDateStr = sDateFormat.format(date);
		endDate.setText(endDateStr);
		//结束时间初始化为当前时间加一小时
        Calendar c = Calendar.getInstance();
        // The end time text is built by hand as the next hour with the current minute, padded to
        // two digits; for 14:05 the text is 15:05.
        int hour = c.get(Calendar.HOUR_OF_DAY)+1;
        int minute = c.get(Calendar.MINUTE);
        String endTimeStr = "";
        if(minute<10){
        	endTimeStr = hour+":"+"0"+minute;
        }else{
        	endTimeStr = hour+":"+minute;
        }
		endTime.setText(endTimeStr);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyCodeBoolean;
		// Back goes through BackParentDir so edit mode can ask whether to save; false is returned
		// for this key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			BackParentDir();
			keyCodeBoolean = false;
		}else{
			keyCodeBoolean = super.onKeyDown(keyCode, event);
		}
        return keyCodeBoolean;
	}
	
	public void addEventRemindClick(View v) {
		// Taps that Utils.isFastDoubleClick reports as too quick are ignored, so a double tap does
		// not open a popup or submit twice.
		if(!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.remind_time_start_date:
			case R.id.remind_time_start_time://开始日期 时间
				Utils.hideKeyboard(AddEventRemindActivity.this);
				// Both start fields open the same popup. The flag tells the confirm branch to
				// write the start pair.
				startOrEndTimeisClick="&start";
				backGroundLinearLayout.setVisibility(View.VISIBLE);
				showDateAndTimePopupWindow(startOrEndTimeisClick);
				break;
			case R.id.remind_time_end_date:
			case R.id.remind_time_end_time://结束日期 时间
				Utils.hideKeyboard(AddEventRemindActivity.this);
				startOrEndTimeisClick="end";
				backGroundLinearLayout.setVisibility(View.VISIBLE);
				showDateAndTimePopupWindow(startOrEndTimeisClick);
				break;
			case R.id.remind_RelativeLayout://弹出提醒时间和重复频率
				backGroundLinearLayout.setVisibility(View.VISIBLE);
				Utils.hideKeyboard(AddEventRemindActivity.this);
				showRemindSetPopupWindow();
				
				break;
			case R.id.remind_people_RelativeLayout://进入选择人员页面
				// Passes the current uidList so the picker can show who is already chosen. The
				// result comes back in onActivityResult under ADD_REMIND_MEMBER_BACK_CODE.
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("idUidList", (Serializable)uidList);
				xinerWindowManager.setRequestCode(ADD_REMIND_MEMBER_BACK_CODE);
				xinerWindowManager.WindowIntentForWard(AddEventRemindActivity.this, AddNewFamilyMemberActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,map);
				break;
			case R.id.remind_submit_text://提交
				// The progress dialog is shown only once validation inside submitThread passes.
				submitThread();
				break;
			case R.id.title_left_imageButton://点击返回按钮进入活动列表
				BackParentDir();
				break;
			// The date and time tabs swap colours and show one panel of the shared popup.
			case R.id.dateandtime_date_textView://点击选择日期
				dateTextView.setBackgroundColor(getResources().getColor(R.color.orange_backgroup_ff));
				dateTextView.setTextColor(getResources().getColor(R.color.white_color));
				timeTextView.setBackgroundColor(getResources().getColor(R.color.comment_color));
				timeTextView.setTextColor(getResources().getColor(R.color.orange_backgroup_ff));
				timeShowLinearLayout.setVisibility(View.GONE);
				dateShowLinearLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.dateandtime_time_textView://点击选择时间
				timeTextView.setBackgroundColor(getResources().getColor(R.color.orange_backgroup_ff));
				timeTextView.setTextColor(getResources().getColor(R.color.white_color));
				dateTextView.setBackgroundColor(getResources().getColor(R.color.comment_color));
				dateTextView.setTextColor(getResources().getColor(R.color.orange_backgroup_ff));
				dateShowLinearLayout.setVisibility(View.GONE);
				timeShowLinearLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.dateandtime_cancle://点击取消 不修改，隐藏选择器
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			case R.id.dateandtime_sure:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Builds yyyy-MM-dd and HH:mm texts from the stored picker values; month 3, day 7,
				// hour 9 and minute 5 become 03, 07 and 09:05. The text goes to whichever pair the
				// popup was opened for.
				String outYearStr = String.valueOf(outYear);
				String outMonthStr = getActualString(outMonth);
				String outDayStr = getActualString(outDay);
				String outHourStr = getActualString(outHour);
				String outMinuteStr = getActualString(outMinute);

				String dateContent = "";
				if (!TextUtils.isEmpty(outYearStr)
						&& !TextUtils.isEmpty(outMonthStr)
						&& !TextUtils.isEmpty(outDayStr)) {
					dateContent += outYearStr;
					dateContent += "-";
					dateContent += outMonthStr;
					dateContent += "-";
					dateContent += outDayStr;
				} else {
					dateContent = "";
				}

				String timeContent = "";
				if (!TextUtils.isEmpty(outHourStr)
						&& !TextUtils.isEmpty(outMinuteStr)) {
					timeContent = outHourStr;
					timeContent += ":";
					timeContent += outMinuteStr;
				} else {
					timeContent = "";
				}
				if("&start".equals(startOrEndTimeisClick)){
					if(!TextUtils.isEmpty(dateContent)){
						startDate.setText(dateContent);
					}
					if(!TextUtils.isEmpty(timeContent)){
						startTime.setText(timeContent);
					}
				}else if("end".equals(startOrEndTimeisClick)){
					if(!TextUtils.isEmpty(dateContent)){
						endDate.setText(dateContent);
					}
					if(!TextUtils.isEmpty(timeContent)){
						endTime.setText(timeContent);
					}
				}

				break;
				
			case R.id.remind_date_textView://点击选择提醒时间 
				remindateBtn.setBackgroundColor(getResources().getColor(R.color.orange_backgroup_ff));
				remindateBtn.setTextColor(getResources().getColor(R.color.white_color));
				frequencyBtn.setBackgroundColor(getResources().getColor(R.color.comment_color));
				frequencyBtn.setTextColor(getResources().getColor(R.color.orange_backgroup_ff));
				dateView.setVisibility(View.VISIBLE);
				frequencyView.setVisibility(View.GONE);
				break;
			case R.id.remind_frequency_textView://点击选择提醒频率
				frequencyBtn.setBackgroundColor(getResources().getColor(R.color.orange_backgroup_ff));
				frequencyBtn.setTextColor(getResources().getColor(R.color.white_color));
				remindateBtn.setBackgroundColor(getResources().getColor(R.color.comment_color));
				remindateBtn.setTextColor(getResources().getColor(R.color.orange_backgroup_ff));
				frequencyView.setVisibility(View.VISIBLE);
				dateView.setVisibility(View.GONE);
				break;
			case R.id.remind_cancle:
				if (setPopupWindow.isShowing()) {
					setPopupWindow.dismiss();
				}
				break;
			case R.id.remind_sure:
				if (setPopupWindow.isShowing()) {
					setPopupWindow.dismiss();
				}
				
				// Commits the pending codes. The display text uses the labels picked in the popup.
				remindTime = temRemindTime;
				frequency = temFrequency;
				remind_time.setText(remindTimeItem+","+remindFreItem);
			default:
				break;
			}
		}
	}
	
	private void showRemindSetPopupWindow(){
		// Removes the pickers from the last opening and builds fresh ones. Each opening starts
		// from the committed values copied into the pending fields below.
		dateView.removeAllViews();
		frequencyView.removeAllViews();
		temRemindTime = remindTime;
		temFrequency = frequency;
		// Labels are reset from the committed codes, so label and code agree when the user
		// confirms without moving a picker.
		remindTimeItem = remindCodeToStr(Integer.parseInt(remindTime));
		remindFreItem = repeatCodeToStr(Integer.parseInt(frequency));
		RemindPicker timedatePicker = new RemindPicker(this, Constant.REMIND_DATE);
		RemindPicker freremindPicker = new RemindPicker(this, Constant.FREQUENCY);
		dateView.addView(timedatePicker);
		frequencyView.addView(freremindPicker);
		timedatePicker.setOnChangeListener(new RemindPicker.OnChangeListener() {
			
			@Override
			public void onChange(String time) {
				// Picker changes only touch the pending codes and labels.
				temRemindTime = remindTimeCode(time);
				remindTimeItem = time;
			}
		});
		freremindPicker.setOnChangeListener(new RemindPicker.OnChangeListener() {
			
			@Override
			public void onChange(String fre) {
				temFrequency = frequencyCode(fre);
				remindFreItem = fre;
			}
		});
		
		// The popup is full screen width and 260 high, anchored to remind_linearLayout. The
		// dismiss listener hides the dimmed background and clears the reference.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		setPopupWindow = Utils.ShowBottomPopupWindow(this, setPopupWindow, remindTypeView, screenWidth, 260,findViewById(R.id.remind_linearLayout));
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			
			@Override
			public void myDissmiss() {
				backGroundLinearLayout.setVisibility(View.GONE);
				setPopupWindow =null;
			}
		});	
	}
    /**
     * 将选择的提醒重复频率转换成指定的CODE类型
     * @param fre
     */
	protected String frequencyCode(String fre) {
		// Reverse of repeatCodeToStr: the label's index in Constant.FREQUENCY becomes the code,
		// and an unknown label gives "0".
		String setFre = "0";
		if(Constant.FREQUENCY[0].equals(fre)){
			setFre = "0";
		}else if(Constant.FREQUENCY[1].equals(fre)){
			setFre = "1";
		}else if(Constant.FREQUENCY[2].equals(fre)){
			setFre = "2";
		}else if(Constant.FREQUENCY[3].equals(fre)){
			setFre = "3";
		}else if(Constant.FREQUENCY[4].equals(fre)){
			setFre = "4";
		}
		return setFre;
	}
    /**
     * 将选择的提醒时间转换成指定的CODE类型
     * @param time
     */
	protected String remindTimeCode(String time) {
		// Reverse of remindCodeToStr: index 0 gives "6", indexes 1 to 6 give "0" to "5", and index
		// 7 gives "7". An unknown label gives the default "6".
		String setTime = "6";
		if(Constant.REMIND_DATE[0].equals(time)) {
			setTime = "6";
		} else if(Constant.REMIND_DATE[1].equals(time)) {
			setTime = "0";
		} else if(Constant.REMIND_DATE[2].equals(time)) {
			setTime = "1";
		} else if(Constant.REMIND_DATE[3].equals(time)) {
			setTime = "2";
		}else if(Constant.REMIND_DATE[4].equals(time)) {
			setTime = "3";
		}else if(Constant.REMIND_DATE[5].equals(time)) {
			setTime = "4";
		}else if(Constant.REMIND_DATE[6].equals(time)) {
			setTime = "5";
		}else if(Constant.REMIND_DATE[7].equals(time)) {
			setTime = "7";
		}
		return setTime;
	}
	
	private void submitThread(){
		// Checks run in this order: empty title, title longer than 20 bytes by
		// Utils.getByteLength, start more than five minutes in the past, then start after end.
		// Each failure shows a toast and sends nothing.
		titles = remind_title.getText().toString();
		if(TextUtils.isEmpty(titles)){
			Utils.showToast(this, getString(R.string.envent_title_str));
		}else if(Utils.getByteLength(titles)>20){
			Utils.showToast(this, getString(R.string.envent_title_text_lenght_str));
		}else{
			String place = remind_route.getText().toString();
			String remark = remind_remark.getText().toString();
			
			String strData = startDate.getText().toString();
			String strTime = startTime.getText().toString();
			String strDataTime = strData+" "+strTime;
			startTimes = String.valueOf(Utils.dateToS(strDataTime));
			
			String endData = endDate.getText().toString();
			String endTimes = endTime.getText().toString();
			String endDataTime = endData+" "+endTimes;
			endtimes = String.valueOf(Utils.dateToS(endDataTime));
			// 300000 ms is five minutes, so a start up to five minutes before now is still
			// accepted.
			long nowTime = System.currentTimeMillis()-300000;
			
			// dateToS values are multiplied by 1000 to compare against milliseconds.
			if(Long.parseLong(startTimes)*1000 < nowTime){
				Utils.showToast(this, getString(R.string.envent_starttime_str));
			}else if(Long.parseLong(startTimes)*1000 > Long.parseLong(endtimes)*1000){
				Utils.showToast(this, getString(R.string.envent_endtime_str));
			}else{
				String uid = "";
				String url;
				if("PlayModify".equals(source)){//如果是修改活动
					url = Constant.HEADQUARTERS_INTERFACE+"m=activity&a=edit";
					String rid = "";
					// When members were picked on this screen, postUid is sent unchanged. Otherwise
					// the loaded actor list, minus the current user, is joined with commas.
					if(!TextUtils.isEmpty(postUid)){
						uid = postUid;
					}else{
						if(null != addEventRemindModel.detailList && addEventRemindModel.detailList.size() > 0){
							List<String> actorList = (List<String>) addEventRemindModel.detailList.get(0).get(addEventRemindModel.detailKey[0]);
							for(int i = 0;i < actorList.size();i++){
								if(!Constant.UID.equals(actorList.get(i))){
									rid += actorList.get(i)+",";
								}
							}
							if(rid.length() > 0){
								uid = rid.substring(0,rid.length()-1);
							}
						}
					}
				}else{
					// In add mode the trailing comma of postUid is cut off, so "a,c," is sent as
					// "a,c". With no members picked, uid stays empty.
					if(null != postUid && postUid.length() > 0){
						uid = (String)postUid.subSequence(0, postUid.length()-1);
					}
					url = Constant.HEADQUARTERS_INTERFACE+"m=activity&a=add";
				}
				
				// The send model receives every field plus the chosen url; the same keys serve
				// both modes.
				Map<String,Object> param = new HashMap<String, Object>();
				param.put("source", source);
				param.put("playId", playId);
				param.put("titles", titles);
				param.put("place", place);
				param.put("endtimes", endtimes);
				param.put("startTimes", startTimes);
				param.put("remark", remark);
				param.put("remindTime", remindTime);
				param.put("frequency", frequency);
				param.put("uid", uid);
				param.put("url", url);
				// Either response callback hides the dialog again.
				handler.sendEmptyMessage(SHOW_DIALOG_MSG);
				addEventRemindSendModel.StartRequest(param);
			}
		}
	}
	
	/**
	 * Runs after an edit succeeds and depends on startTimes, endtimes and titles set by
	 * submitThread, plus frequency and remindTime. It deletes the cached reminder row for this
	 * user, family and activity and cancels the old alarm. It then schedules the new alarm and
	 * stores a fresh row with isremind "1".
	 */
	private void setNewRemind() {
		String where = "code="+Utils.quote(Constant.UID+Constant.FAMILYID)+" and tid="+Utils.quote(playId);
		cacheUtil.dalateCacheForWhere(RemindTable.class , where);
		RemindBusiness remindBusiness = new RemindBusiness(this);
		remindBusiness.cancelAlarm(playId);
		
		setRemind(startTimes,frequency,remindTime,playId,titles ,endtimes);
		RemindTable remindTable = new RemindTable();
		remindTable.setTid(playId);
		remindTable.setIsremind("1");
		remindTable.setCode(Constant.UID+Constant.FAMILYID);
		cacheUtil.saveCache(remindTable, 0);
	}
	
	private void succeedBack() {
		// Goes back through WindowBackResult, unlike BackParentDir, which uses WindowBack.
		xinerWindowManager.WindowBackResult(this , XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);	
	}
	
	/**
	 * 弹出底部选择窗口
	 */
	@SuppressLint("SimpleDateFormat")
	private void showDateAndTimePopupWindow(String which) {
		// Seeds both pickers from the text of the start or end pair. A text that fails to parse is
		// logged, and that picker is not set from it.
		DatePicker datePicker = (DatePicker) dateAndTimeView
				.findViewById(R.id.dateandtime_date_datePicker);
		datePicker.setOnChangeListener(datePickerChangeListener);

		SimpleDateFormat dateSDF = new SimpleDateFormat("yyyy-MM-dd");
		try {
			if("&start".equals(which)){
				Date date = dateSDF.parse(startDate.getText().toString());
				// Date.getYear counts from 1900 and getMonth from 0, hence the corrections before
				// handing a 1-based month to DatePicker.
				datePicker.setYear(date.getYear() + 1900); // 显示的初始时间
				datePicker.setMonth(date.getMonth() + 1);
				datePicker.setDay(date.getDate());
			}else if("end".equals(which)){
				Date date = dateSDF.parse(endDate.getText().toString());
				datePicker.setYear(date.getYear() + 1900); // 显示的初始时间
				datePicker.setMonth(date.getMonth() + 1);
				datePicker.setDay(date.getDate());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		TimePicker timePicker = (TimePicker) dateAndTimeView
				.findViewById(R.id.dateandtime_time_timePicker);
		timePicker.setOnChangeListener(timePickerChangeListener);

		SimpleDateFormat timeSDF = new SimpleDateFormat("HH:mm");
		try {
			if("&start".equals(which)){
				Date date = timeSDF.parse(startTime.getText().toString());
				timePicker.setHourOfDay(date.getHours()); // 当前小时
				timePicker.setMinute(date.getMinutes());// 当前分钟
			}else if("end".equals(which)){
				Date date = timeSDF.parse(endTime.getText().toString());
				timePicker.setHourOfDay(date.getHours()); // 当前小时
				timePicker.setMinute(date.getMinutes());// 当前分钟
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 字体
		if (Constant.CHINESESIMPLIFIED != null) {
			dateTextView.setTypeface(Constant.CHINESESIMPLIFIED);
			timeTextView.setTypeface(Constant.CHINESESIMPLIFIED);
		}

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, dateAndTimeView, screenWidth, 260,findViewById(R.id.remind_linearLayout));
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			
			@Override
			public void myDissmiss() {
				backGroundLinearLayout.setVisibility(View.GONE);
				popupWindow=null;
			}
		});
	}

	/**
	 * 返回实际的时间 如9 返回09
	 */
	private String getActualString(int inValue) {
		// Pads to two digits: 9 gives "09", 12 gives "12".
		return inValue < 10 ? "0" + String.valueOf(inValue) : String
				.valueOf(inValue);
	}

	//如果是修改活动返回，弹出对话框
    private void BackParentDir(){
    	// Edit mode asks through CommonDialog whether to save. The dialog gets the handler and the
    	// SAVE and NOT_SAVE codes for its two choices. Add mode leaves at once.
    	if("PlayModify".equals(source)){
        	CommonDialog commonDialog = new CommonDialog(this, handler, SAVE_ACTIVITY_MODIFY, "", getString(R.string.save_activity_textStr), NOT_SAVE_ACTIVITY_MODIFY,"保存","不保存");
        	commonDialog.show();
    	}else{
    		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
    	}
    }
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	  Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  switch (requestCode) {
	  
	  case ADD_REMIND_MEMBER_BACK_CODE://家庭成员
		  // A fresh selection replaces both lists: uidList keeps every returned uid for display,
		  // while postUid skips the current user. For "a,b,c" with current user b, uidList is [a,
		  // b, c] and postUid is "a,c,".
		  if(resultCode == RESULT_OK && data !=null){
			  if(uidList.size() > 0){
				  uidList.clear();
			  }
			  postUid = "";
			  
			  intentMap = xinerWindowManager.getIntentParam(data);
			  // Writes the class field uid.
			  uid = (String)intentMap.get("uid");
			  if(!TextUtils.isEmpty(uid)){
				  String[] uidStr = uid.split(",");
				  for(int i = 0;i < uidStr.length;i++){
					  if(!(Constant.UID).equals(uidStr[i])){
						  postUid += uidStr[i]+",";
					  }
					  uidList.add(uidStr[i]);
				  }
			  }
			  
			  // Creates the gallery adapter on first use; otherwise it swaps in the new list.
			  ImageAdapter adapter = (ImageAdapter)remind_people_gallery.getAdapter();
			if(adapter == null) {
				remind_people_gallery.setAdapter(new ImageAdapter(this,uidList));
			} else {
				adapter.updateList(uidList);
			}
		  }
		  
		  break;

	  default:
	   break;
	  }
	 }
	
	 /**
		 * 设置gallery控件适配器
		 */
		private class ImageAdapter extends BaseAdapter{
			private Context mContext;
			private List<String> dataList;
			
			public ImageAdapter(Context context , List<String> list) {
				this.mContext = context;
				this.dataList = list;
			}

			@Override
			public int getCount() {
				return dataList.size();
			}

			@Override
			public Object getItem(int position) {
				return dataList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			
			public List<String> getDataList() {
				return dataList;
			}
			
			/**
			 * Replaces the list reference and redraws.
			 */
			public void updateList(List<String> list){
				this.dataList = list;
				this.notifyDataSetChanged();
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				if(convertView == null) {
					convertView = mInflater.inflate(R.layout.gallery_personlist, null);
					holder = new Holder();
					holder.personHeadImage = (ImageView)convertView.findViewById(R.id.gallery_personlist_personHeadImage);
					holder.personName = (MyTextView)convertView.findViewById(R.id.gallery_personlist_personName);
					convertView.setTag(holder);
				} else {
					holder = (Holder)convertView.getTag();
				}
				String uid = dataList.get(position);
				String headUrl = Utils.getAvatarUrl(mContext, uid, 60, 60);//头像
				imageLoader.displayImage(headUrl, holder.personHeadImage, options);
				holder.personName.setText(contastUtil.getContastInfo(uid, 1));//姓名
				return convertView;
			}
			
			private class Holder{
				private ImageView personHeadImage;
				private MyTextView personName;
			}
		}
		
		 /**
		  * Milliseconds since the epoch; the time base for differSetTimeAndNowTime.
		  */
		 public long getNowTimeMinuties() {
				return System.currentTimeMillis();//系统当前时间到1970的毫秒数
			}

			/**
			 * 判断设置的时间是否在后来的时间
			 * 
			 */
			public boolean differSetTimeAndNowTime(long setTime , long endTime) {
				// True when setTime is not before now and not after endTime. For example, a time
				// one hour ahead passes only if the end is at least that far away.
				if(setTime >= getNowTimeMinuties() && setTime <= endTime) {//当前时间小于开始提醒时间
					return true;
				}
				return false;
			}
			/**
			 * 判断得到当前月份的天数
			 * @return
			 */
			private int getMonthDay(int dayDate){
				// Gives the number of days to add for a monthly repeat, based on the start's day
				// of month and on the current month and year. dayDate stays fixed, so
				// getFirstStrTime adds the same count on every loop.
				int monthDay = 0;
				Calendar cal = Calendar.getInstance();
				int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				// For day 31, the month after the current one is checked: 31 if it has 31 days, 59
				// or 60 if it is February in a leap or common year, otherwise 61. When the current
				// month is December the value is 31.
				if(31 == dayDate) {
					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH)+2;
					if(month < 13) {
						if(month == 1||month == 3||month == 5||month == 7||month == 8
								||month == 10||month==12){
							monthDay = 31;
						} else if(month == 2){
							if(isLeapYear(year)){
								monthDay = 59;
							} else {
								monthDay = 60;
							}
						} else {
							monthDay = 61;
						}
					} else {
						monthDay = 31;
					}
				} else if(30 == dayDate||29 == dayDate) {
					Calendar calendar = Calendar.getInstance();
					int month = calendar.get(Calendar.MONTH)+1;
					int year = calendar.get(Calendar.YEAR);
					if(month == 1) {
						if(isLeapYear(year)){
						  monthDay = 59;
						} else if(29 == dayDate) {
							monthDay = 31;
						} else {
							monthDay = 60;
						}
					} else if (month == 2) {
						monthDay = 29;
					} else if(maxDay == 30){
						  monthDay = 30;
					} else if(maxDay == 31){
						monthDay = 31;
					}
				} else {
					// Days 1 to 28 step by the length of the current month.
					monthDay = maxDay;
				}
				return monthDay;
			}
			
			/**
			 * Year step: 366 days if the current year is a leap year, else 365; dayDate is not
			 * used.
			 */
			private int getYearDay(int dayDate){
				int yearDay;
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				if(isLeapYear(year)) {
					yearDay =  366;
				} else {
					yearDay = 365;
				}
				return yearDay;
			}
			
			public boolean isLeapYear(int year){
				// Divisible by 4 but not by 100, or divisible by 400: 2000 is a leap year, 1900 is
				// not.
				return ((year%4 == 0 && year%100 != 0)||(year%400 == 0));
			}
			
			public long getDifferMillis(int differDays) {
				// 24L makes the product long, so large day counts do not overflow int; 7 days give
				// 604800000 ms.
				return differDays*24L*60*60*1000;
			}
	
	/**
	 * Schedules the alarm for an activity. Remind code 0 schedules nothing. Other codes give a
	 * lead time in minutes: 1 gives 0, 2 gives 5, 3 gives 10, 4 gives 30, 5 gives 60, 6 gives 1440
	 * and 7 gives 4320. Start and end arrive as seconds and become milliseconds, and tId must
	 * parse as an int.
	 */
	private void setRemind(String startTime,String repeat,String remind,String tId,String title, String endTime) {
		long remindTime = 0;
		long strTime = Long.parseLong(startTime)*1000;
		long endTimes = Long.parseLong(endTime)*1000;
		int code = Integer.parseInt(tId);
		int remindKey = Integer.parseInt(remind);//提醒时间CODE，对应提前提醒的分钟数
		int remindTimeKey = 0;
		// Day of month of the start, used by getMonthDay for monthly repeats.
		int dayDate = new Date(strTime).getDate();
		switch(remindKey) {
		case 0:
			remindTime = 0;
			break;
		case 1:
			remindTimeKey = 0;
			break;
		case 2:
			remindTimeKey = 5;
			break;
		case 3:
			remindTimeKey = 10;
			break;
		case 4:
			remindTimeKey = 30;
			break;
		case 5:
			remindTimeKey = 60;
			break;
		case 6:
			remindTimeKey = 24*60;
			break;
		case 7:
			remindTimeKey = 3*24*60;
			break;
		}
		if(remindKey != 0) {
		 remindTime = getFirstStrTime(repeat, remindTime, strTime,
					endTimes, remindTimeKey, dayDate);
		} 
		// Code 0 leaves remindTime at zero, so no RemindBusiness is created.
		if(0 != remindTime) {
			RemindBusiness remindBusiness = new RemindBusiness(this , title , remindTime , repeat , "" , code, endTimes);
			remindBusiness.remindBusiness();
		}
	}

	/**
	 * Finds the first alarm time that is not before now and not after the end. It steps the start
	 * forward by the repeat period and subtracts the lead time. For a daily repeat starting at
	 * 10:00 with a 60-minute lead, candidates are 09:00, then 09:00 the next day, and so on. For
	 * RemindBusiness.NO_REPEAT, or once a candidate passes the end, it falls back to the start
	 * minus the lead.
	 */
	private long getFirstStrTime(String repeat, long remindTime, long strTime,
			long endTimes, int remindTimeKey, int dayDate) {
		long repeatTimes;
		repeatTimes = 0;
		while(!RemindBusiness.NO_REPEAT.equals(repeat)) {
			if(RemindBusiness.DAY_REPEAT.equals(repeat)) {
				// remindTimeKey*60*1000 is int arithmetic; the largest lead, 4320 minutes, gives
				// 259200000, within int range.
				remindTime = repeatTimes+strTime-remindTimeKey*60*1000;
				repeatTimes += getDifferMillis(1);//加一天
			} else if(RemindBusiness.WEEK_REPEAT.equals(repeat)) {
				remindTime = repeatTimes+strTime-remindTimeKey*60*1000;
				repeatTimes += getDifferMillis(7);//加七天
			} else if(RemindBusiness.MONTH_REPEAT.equals(repeat)) {
				remindTime = repeatTimes+strTime-remindTimeKey*60*1000;
				repeatTimes += getDifferMillis(getMonthDay(dayDate));
			} else if(RemindBusiness.YEAR_REPEAT.equals(repeat)) {
				remindTime = repeatTimes+strTime-remindTimeKey*60*1000;
				repeatTimes += getDifferMillis(getYearDay(dayDate));
			}
			if(differSetTimeAndNowTime(remindTime , endTimes)) {
				return remindTime;
			}
			//已超过结束时间，不再继续查找
			if(remindTime > endTimes) {
				break;
			}
		}
		// Fallback, also used when nothing repeats: start minus the lead, even if that is already
		// in the past.
		remindTime = strTime-remindTimeKey*60*1000;
		return remindTime;
	}
}
