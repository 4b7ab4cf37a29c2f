/*
 * Shows a bottom popup for picking a date, a time, or only a year and month, and reports the
 * choice to the caller's Handler. show() or onlyShowYearAndMonth() inflates a layout, wires the
 * picker change listeners and seeds the pickers from the incoming "yyyy-MM-dd" and "HH:mm"
 * strings. The listeners copy each change into the out* fields. onClick switches between the date
 * and time panels. On confirm it dismisses the popup, formats the out* fields and sends a Message
 * whose what is CONFIRM_MSG and whose obj is a map keyed by bResultArray. The dismiss callback
 * hides the background layout and clears popupWindow.
 */
package cn.com.evrilor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.selsabex.custom_dateandtime.DatePicker;
import cn.com.selsabex.custom_dateandtime.OnlyYearMonthDatePicker;
import cn.com.selsabex.custom_dateandtime.TimePicker;
import cn.com.evrilor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * SimpleDateFormat is built here without an explicit Locale, which Android lint flags; this
 * annotation silences that warning for the whole class.
 */
@SuppressLint("SimpleDateFormat")
public class CommonDateAndTimePopupwindow implements View.OnClickListener{
	private Context mContext;
	private LayoutInflater mInflater;
	private PopupWindow popupWindow;
	private View mMainView;
	private LinearLayout mBackGroundLayout;
	/**
	 * 1 shows only time, 2 only date, 3 both; show() leaves any other value to the layout's own
	 * visibilities.
	 */
	private int mShowType = 0;
	/**
	 * Becomes Message.what on confirm, so the caller's Handler can tell this popup's result from
	 * other messages.
	 */
	private int CONFIRM_MSG = 0;
	private TextView dateTextView,timeTextView;
	private LinearLayout dateShowLinearLayout,timeShowLinearLayout;
	/**
	 * An empty string means show() leaves the date picker at its own starting values.
	 */
	private String mInDate = "";
	private String mInTime = "";
	/**
	 * Hold the last values reported by the picker listeners and start at 0 until a listener fires;
	 * confirm formats whatever is stored here.
	 */
	private int outYear = 0,outMonth = 0,outDay = 0,outHour = 0,outMinute = 0;
	private TextView weekTextView;
	private Handler mHandler;
	/**
	 * Once the time listener fires it stays true for this instance, so confirm uses outHour and
	 * outMinute instead of the current clock.
	 */
	private boolean isClickTimePicker = false;
	/**
	 * Keys of the result map sent on confirm; receivers must read the map with these same strings.
	 */
	public String[] bResultArray = new String[]{"date","time"};
	private boolean isMorning = true;
	private boolean isAfternoon = false;
	/**
	 * Set by show() and onlyShowYearAndMonth(); when true, confirm drops the day and a tap on the
	 * date tab does nothing.
	 */
	private boolean isOnlyYearMonth = false;//是否只显示年月
	
	public boolean isMorning() {
		return isMorning;
	}

	public void setMorning(boolean isMorning) {
		this.isMorning = isMorning;
	}

	public boolean isAfternoon() {
		return isAfternoon;
	}

	public void setAfternoon(boolean isAfternoon) {
		this.isAfternoon = isAfternoon;
	}

	//时间选择的构造方法
	public CommonDateAndTimePopupwindow(Context mContext,View mMainView,LinearLayout mBackGroundLayout,Handler mHandler,int CONFIRM_MSG){
		this.mContext = mContext;
		this.mInflater	= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This constructor leaves mInDate and mInTime empty, so the pickers are not seeded and
		// both tabs are shown.
		this.mShowType 	= 3;//默认都显示
		this.mMainView 	= mMainView;
		this.mBackGroundLayout = mBackGroundLayout;
		this.mHandler 	= mHandler;
		this.CONFIRM_MSG= CONFIRM_MSG;
	}
	
	/** 
	 * 此构造方法可以让弹出窗体显示从上个页面中读取到的日期和时间,
	 * 并通过最后一个参数指定所需要显示的状态
	 * @param mContext 上下文对象
	 * @param mInDate 默认显示的日期
	 * @param mInTime 默认显示的时间
	 * @param mMainView 关联的对象
	 * @param mBackGroundLayout 窗体背景对象
	 * @param CONFIRM_MSG 确定按钮的标识对象
	 * @param show_type <ul>
	 *  <li>1=显示时间不显示日期,</li>
	 *  <li>2=显示日期不显示时间,</li>
	 *  <li>3=显示日期和时间</li></ul>
	 */
	public CommonDateAndTimePopupwindow(Context mContext,String mInDate,String mInTime,View mMainView,LinearLayout mBackGroundLayout,Handler mHandler,int CONFIRM_MSG,int show_type){
		this.mContext 	 = mContext;
		this.mInflater 	 = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mShowType 	 = show_type;
		this.mInDate 	 = mInDate;//初始化引用
		this.mInTime 	 = mInTime;//初始化引用
		this.mMainView 	 = mMainView;
		this.mBackGroundLayout = mBackGroundLayout;
		this.mHandler 	 = mHandler;
		this.CONFIRM_MSG = CONFIRM_MSG;
	}
	
	public void show(){
		// Reset because the same instance may have been shown in year-month mode earlier, which
		// would otherwise drop the day from the result.
		isOnlyYearMonth = false;
		
		View dateAndTimeView = mInflater.inflate(R.layout.dateandtime_popupwindow,null);
		dateTextView = (TextView) dateAndTimeView.findViewById(R.id.dateandtime_date_textView);
		dateTextView.setOnClickListener(this);
		timeTextView = (TextView) dateAndTimeView.findViewById(R.id.dateandtime_time_textView);
		timeTextView.setOnClickListener(this);
		
		TextView cancleButton = (TextView) dateAndTimeView.findViewById(R.id.dateandtime_cancle);
		cancleButton.setOnClickListener(this);
		TextView confirmButton = (TextView) dateAndTimeView.findViewById(R.id.dateandtime_sure);
		confirmButton.setOnClickListener(this);
		
		dateShowLinearLayout = (LinearLayout) dateAndTimeView.findViewById(R.id.dateandtime_dateContent_linearLayout);
		weekTextView 		 = (TextView) dateAndTimeView.findViewById(R.id.dateandtime_week_textView);
		
		if(Constant.CHINESESIMPLIFIED!=null){
			weekTextView.setTypeface(Constant.CHINESESIMPLIFIED);
			confirmButton.setTypeface(Constant.CHINESESIMPLIFIED);
			cancleButton.setTypeface(Constant.CHINESESIMPLIFIED);
			timeTextView.setTypeface(Constant.CHINESESIMPLIFIED);
			dateTextView.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		
		DatePicker datePicker = (DatePicker) dateAndTimeView.findViewById(R.id.dateandtime_date_datePicker);
		datePicker.setOnChangeListener(datePickerChangeListener);
		// A string that fails to parse is only logged, and the picker keeps its own values.
		if (!TextUtils.isEmpty(mInDate)) {
			SimpleDateFormat dateSDF =new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = dateSDF.parse(mInDate);
				// Date.getYear counts from 1900 and getMonth from zero, so 1900 and 1 are added to
				// give the calendar year and a 1-based month.
				datePicker.setYear(date.getYear() + 1900);
				datePicker.setMonth(date.getMonth() + 1);
				datePicker.setDay(date.getDate());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		timeShowLinearLayout = (LinearLayout) dateAndTimeView.findViewById(R.id.dateandtime_timeContent_linearLayout);
		TimePicker timePicker = (TimePicker) dateAndTimeView.findViewById(R.id.dateandtime_time_timePicker);
		timePicker.setOnChangeListener(timePickerChangeListener);
		if (!TextUtils.isEmpty(mInTime)) {
			SimpleDateFormat timeSDF =new SimpleDateFormat("HH:mm");
			try {
				Date date = timeSDF.parse(mInTime);
				// getHours returns the 24-hour value, matching the "HH" pattern used to parse.
				timePicker.setHourOfDay(date.getHours());
	        	timePicker.setMinute(date.getMinutes());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		switch (mShowType) {
		case 1:{//显示时间不显示日期
			dateTextView.setVisibility(View.GONE);
			timeTextView.setVisibility(View.VISIBLE);
			
			dateShowLinearLayout.setVisibility(View.GONE);
			timeShowLinearLayout.setVisibility(View.VISIBLE);
			break;
		}
		case 2:{//显示日期不显示时间
			dateTextView.setVisibility(View.VISIBLE);
			timeTextView.setVisibility(View.GONE);
			
			dateShowLinearLayout.setVisibility(View.VISIBLE);
			timeShowLinearLayout.setVisibility(View.GONE);
			break;
		}
		// Mode 3 opens on the date panel; the time panel appears only after the time tab is tapped
		// in onClick.
		case 3:{//显示日期和时间
			dateTextView.setVisibility(View.VISIBLE);
			timeTextView.setVisibility(View.VISIBLE);
			
			dateShowLinearLayout.setVisibility(View.VISIBLE);
			timeShowLinearLayout.setVisibility(View.GONE);
			break;
		}
		default:
			break;
		}
		
		Utils.getResolution(mContext);
		int pWidth = Constant.WIDTH;//获取屏幕的宽度
		int pHeight= 260;
		
		// The previous popupWindow, which is null after a dismissal, is handed to Utils, and the
		// returned window is kept for dismissal in onClick.
		popupWindow = Utils.ShowBottomNoPaddingPopupWindow(mContext, popupWindow, dateAndTimeView, pWidth, pHeight, mMainView);
		// The dismiss callback is registered through Utils, not on the PopupWindow; it hides the
		// dimmed background and clears the reference so the next show starts from null.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				CommonDateAndTimePopupwindow.this.mBackGroundLayout.setVisibility(View.GONE);
				CommonDateAndTimePopupwindow.this.popupWindow = null;
			}
		});
	}
	
	
	/** 只显示年和月 */
	public void onlyShowYearAndMonth(){
		isOnlyYearMonth = true;
		View dateAndTimeView = mInflater.inflate(R.layout.popupwindow_onlyyearandmonth_view,null);
		dateTextView = (TextView) dateAndTimeView.findViewById(R.id.dateandtime_date_textView);
		dateTextView.setOnClickListener(this);
		
		TextView cancleButton = (TextView) dateAndTimeView.findViewById(R.id.dateandtime_cancle);
		cancleButton.setOnClickListener(this);
		TextView confirmButton = (TextView) dateAndTimeView.findViewById(R.id.dateandtime_sure);
		confirmButton.setOnClickListener(this);

		if(Constant.CHINESESIMPLIFIED!=null){
			//weekTextView只在show()中初始化
			if(weekTextView!=null){
				weekTextView.setTypeface(Constant.CHINESESIMPLIFIED);
			}
			confirmButton.setTypeface(Constant.CHINESESIMPLIFIED);
			cancleButton.setTypeface(Constant.CHINESESIMPLIFIED);
			dateTextView.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		
		OnlyYearMonthDatePicker onlyYearMonthDatePicker = (OnlyYearMonthDatePicker)dateAndTimeView.findViewById(R.id.yearMonth_datePicker);
		onlyYearMonthDatePicker.setOnChangeListener(yeanMonthDatePickerChangeListener);
		
		if (!TextUtils.isEmpty(mInDate)) {
			SimpleDateFormat dateSDF =new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = dateSDF.parse(mInDate);
				onlyYearMonthDatePicker.setYear(date.getYear() + 1900);
				// Only year and month are seeded; the day is left out because the result in this
				// mode has no day.
				onlyYearMonthDatePicker.setMonth(date.getMonth() + 1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Width comes from Constant.screenWidth here, while show() reads Constant.WIDTH after
		// calling Utils.getResolution.
		int pWidth = Constant.screenWidth;//获取屏幕的宽度
		int pHeight= 260;
		
		popupWindow = Utils.ShowBottomNoPaddingPopupWindow(mContext, popupWindow, dateAndTimeView, pWidth, pHeight, mMainView);
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				CommonDateAndTimePopupwindow.this.mBackGroundLayout.setVisibility(View.GONE);
				CommonDateAndTimePopupwindow.this.popupWindow = null;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dateandtime_date_textView:{
			// The time tab and time panel are assigned only in show(), so in year-month mode this
			// branch must not touch them.
			if(!isOnlyYearMonth){
				dateTextView.setBackgroundColor(mContext.getResources().getColor(R.color.orange_backgroup_ff));
				dateTextView.setTextColor(mContext.getResources().getColor(R.color.light_white));
				
				timeTextView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_background_f7));
				timeTextView.setTextColor(mContext.getResources().getColor(R.color.orange_backgroup_ff));
				
				timeShowLinearLayout.setVisibility(View.GONE);
				dateShowLinearLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
		case R.id.dateandtime_time_textView:{
			timeTextView.setBackgroundColor(mContext.getResources().getColor(R.color.orange_backgroup_ff));
			timeTextView.setTextColor(mContext.getResources().getColor(R.color.light_white));
			
			dateTextView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_background_f7));
			dateTextView.setTextColor(mContext.getResources().getColor(R.color.orange_backgroup_ff));
			
			dateShowLinearLayout.setVisibility(View.GONE);
			timeShowLinearLayout.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.dateandtime_cancle:{
			// Cancel only dismisses; no message is sent, so the caller gets nothing.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		}
		case R.id.dateandtime_sure:{
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Built from the listener fields, which still hold their 0 defaults if no picker has
			// reported a change.
			String outYearStr  = String.valueOf(outYear);//year
			String outMonthStr = Utils.getActualString(outMonth);//Month
			String outDayStr   = Utils.getActualString(outDay);//day
			String outHourStr = "",outMinuteStr = "";//hour//分钟
			// If the time picker was never moved, the current hour and minute are used instead of
			// the seeded mInTime.
			if(isClickTimePicker){
				outHourStr = Utils.getActualString(outHour);//hour
				outMinuteStr = Utils.getActualString(outMinute);//分钟
			}else{
				Calendar c = Calendar.getInstance(); 
				outHourStr = Utils.getActualString(c.get(Calendar.HOUR_OF_DAY));//hour
				outMinuteStr = Utils.getActualString(c.get(Calendar.MINUTE));//分钟
			}
			
			String dateContent = "";//得到日期
			if (!TextUtils.isEmpty(outYearStr) && !TextUtils.isEmpty(outMonthStr) && !TextUtils.isEmpty(outDayStr)) {
				dateContent += outYearStr;
				dateContent += "-";
				dateContent += outMonthStr;
				// In year-month mode the date is only year, "-", month; otherwise the day is added
				// after a second "-".
				if(!isOnlyYearMonth){
					dateContent += "-";
					dateContent += outDayStr;
				}
			}
			String timeContent = "";
			if (!TextUtils.isEmpty(outHourStr) && !TextUtils.isEmpty(outMinuteStr)) {
				timeContent  = outHourStr;//得到小时,即24小时
				timeContent += ":";
				timeContent += outMinuteStr;
			}
			
			// Both keys are always put, so a date-only popup still carries a time string.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(bResultArray[0], dateContent);
			map.put(bResultArray[1], timeContent);
			Message msg = new Message();
			msg.what 	= CONFIRM_MSG;
			msg.obj 	= map;
			mHandler.sendMessage(msg);

			break;
		}
		default:
			break;
		}
	}

	
	/**
	 * 日期选择器的监听响应事件
	 */
	DatePicker.OnChangeListener datePickerChangeListener= new DatePicker.OnChangeListener(){
		@Override
		public void onChange(int year, int month, int day, int day_of_week) {
			CommonDateAndTimePopupwindow.this.outYear 	= year;
			CommonDateAndTimePopupwindow.this.outMonth  = month;
			CommonDateAndTimePopupwindow.this.outDay 	= day;
			
			// The weekday label is a string resource prefix followed by DatePicker.getDayOfWeekCN
			// of the reported weekday index.
			CommonDateAndTimePopupwindow.this.weekTextView.setText(new StringBuilder(mContext.getString(R.string.dateandtime_week_mode1_textStr)).append(DatePicker.getDayOfWeekCN(day_of_week)).toString());
		}
	};
	
	/**
	 * 年月选择器的监听响应事件
	 */
	OnlyYearMonthDatePicker.OnChangeListener yeanMonthDatePickerChangeListener= new OnlyYearMonthDatePicker.OnChangeListener(){
		@Override
		public void onChange(int year, int month, int day, int day_of_week) {
			// Same field updates as the full date picker, but no weekday label, since weekTextView
			// belongs to show()'s layout.
			CommonDateAndTimePopupwindow.this.outYear 	= year;
			CommonDateAndTimePopupwindow.this.outMonth  = month;
			CommonDateAndTimePopupwindow.this.outDay 	= day;
		}
	};
	
	TimePicker.OnChangeListener timePickerChangeListener = new TimePicker.OnChangeListener(){
		@Override
		public void onChange(int hour, int minute) {
			// Marks that the user picked a time, which switches confirm from the current clock to
			// these fields.
			isClickTimePicker  = true;//已经点击滑动过时间选择器
			CommonDateAndTimePopupwindow.this.outHour 	= hour;
			CommonDateAndTimePopupwindow.this.outMinute = minute;
		}
	};
}
