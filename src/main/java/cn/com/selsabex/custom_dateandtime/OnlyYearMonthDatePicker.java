package cn.com.selsabex.custom_dateandtime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.Constant;

import java.util.Calendar;

/**
 * Year and month wheels backed by one Calendar. The Calendar holds the value, and the wheels are
 * re-synced from it on every measure.
 */
public class OnlyYearMonthDatePicker extends LinearLayout {

	// Calendar
	private Calendar calendar = Calendar.getInstance();

	// Selectors
	private WheelView years;
	private WheelView months;

	// OnChangeListener
	private OnChangeListener onChangeListener;


	/**
	 * The Interface OnChangeListener.
	 */
	public interface OnChangeListener {
		
		/**
		 * On change.
		 *
		 * @param year the year
		 * @param month the month
		 * @param day the day
		 * @param day_of_week the day_of_week
		 */
		public void onChange(int year, int month, int day, int day_of_week);
	}

	/**
	 * Updates the calendar year when the year wheel changes.
	 */
	private OnWheelChangedListener onYearsChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView hours, int oldValue, int newValue) {
			// Wheel index 0 is 1900, so index 124 gives 2024. This must match the adapter minimum
			// and setYear.
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.YEAR, newValue + 1900);
			calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
			// onChangeListener must be set before the wheels can change, or this throws. Day is
			// always reported as 0.
			onChangeListener.onChange(
				getYear(),
				getMonth(),
				0,
				getDayOfWeek()
			);
			// The day is clamped to the month's end, e.g. Feb 29 2024 set to 2023 becomes Feb 28,
			// so the month stays as chosen.
			setMonth(getMonth());
		}
	};

	/**
	 * Updates the calendar month when the month wheel changes.
	 */
	private OnWheelChangedListener onMonthsChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView mins, int oldValue, int newValue) {
			// Index 0 is January, and Calendar.MONTH is zero-based, so the index is used directly.
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, newValue + 1 - 1);
			calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
			onChangeListener.onChange(
				getYear(),
				getMonth(),
				0,
				getDayOfWeek()
			);
			// The day is clamped to the new month's end, e.g. Jan 31 set to April becomes Apr
			// 30. This keeps the month wheel aligned.
			setMonth(getMonth());
		}
	};
	
	
	/**
	 * Instantiates a new only year month date picker.
	 *
	 * @param context the context
	 */
	public OnlyYearMonthDatePicker(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Instantiates a new only year month date picker.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public OnlyYearMonthDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Builds the year and month wheels with their labels.
	 *
	 * @param context the context
	 */
	private void init(Context context) {
		
		// years
		years = new WheelView(context);
		LayoutParams lparams_hours = new LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT
		);
		lparams_hours.setMargins(0, 0, 6, 0);
		years.setLayoutParams(lparams_hours);
		// Year range 1900–2100, with index = year - 1900.
		years.setAdapter(new NumericWheelAdapter(1900, 2100));
		years.setVisibleItems(3);
		years.setCyclic(true);
		years.addChangingListener(onYearsChangedListener);
		addView(years);
		
		// year-label
		TextView yearTextView = new TextView(context);
		yearTextView.setText(R.string.dateandtime_year_textStr);
		yearTextView.setTextSize(20);
		
		if (Constant.CHINESESIMPLIFIED != null) {
			yearTextView.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		
		yearTextView.setTextColor(getResources().getColor(com.viewpagerindicator.R.color.orange_backgroup_ff));
		LayoutParams yearTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		yearTextParams.gravity = Gravity.CENTER;
		yearTextParams.setMargins(0, 0, 10, 2);
		addView(yearTextView, yearTextParams);
		
		// months
		months = new WheelView(context);
		LayoutParams lparams_month = new LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT
		);
		lparams_month.setMargins(0, 0, 6, 0);
		months.setLayoutParams(lparams_month);
		months.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		months.setVisibleItems(3);
		months.setCyclic(true);
		months.addChangingListener(onMonthsChangedListener);
		addView(months);
		
		// month-label
		TextView monthTextView = new TextView(context);
		monthTextView.setText(R.string.dateandtime_month_textStr);
		monthTextView.setTextSize(20);
		
		if (Constant.CHINESESIMPLIFIED != null) {
			monthTextView.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		
		monthTextView.setTextColor(getResources().getColor(com.viewpagerindicator.R.color.orange_backgroup_ff));
		LayoutParams monthTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		monthTextParams.gravity = Gravity.CENTER;
		monthTextParams.setMargins(0, 0, 10, 2);
		addView(monthTextView, monthTextParams);
	}
	
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}
	
	public void setYear(int year) {
		years.setCurrentItem(year - 1900);
	}
	
	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}
	
	public void setMonth(int month) {
		// Month 1–12 maps to index 0–11.
		months.setCurrentItem(month - 1);
	}
	
	public int getMonth() {
		// Calendar.MONTH is zero-based, so 1 is added to return 1–12.
		return calendar.get(Calendar.MONTH) + 1;
	}
	
	/**
	 * Gets the day_of_week.
	 *
	 * @return the day_of_week
	 */
	public int getDayOfWeek() {
		return calendar.get(Calendar.DAY_OF_WEEK);
	}
    
    /**
     * Gets the day_of_week cn.
     *
     * @param day_of_week the day_of_week
     * @return the day_of_week cn
     */
    public static String getDayOfWeekCN(int day_of_week) {
    	
    	// Input 1 (Calendar.SUNDAY) through 7 maps to the weekday character. Any other value
    	// returns null.
    	String result = null;
    	
    	switch (day_of_week) {
		case Calendar.SUNDAY:
			result = "日";
			break;
		case Calendar.MONDAY:
			result = "一";
			break;
		case Calendar.TUESDAY:
			result = "二";
			break;
		case Calendar.WEDNESDAY:
			result = "三";
			break;
		case Calendar.THURSDAY:
			result = "四";
			break;
		case Calendar.FRIDAY:
			result = "五";
			break;
		case Calendar.SATURDAY:
			result = "六";
			break;
		default:
			break;
		}
    	
    	return result;
    }	
    
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Pushes the Calendar state onto the wheels. Since the Calendar starts at the current
		// time, the wheels first show the current year and month.
		setYear(getYear());
		setMonth(getMonth());
	}
}
