package cn.com.selsabex.custom_dateandtime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import java.util.Calendar;

/**
 * The Class RecordDatePicker.
 */
public class RecordDatePicker extends LinearLayout {

	// Calendar
	private Calendar calendar = Calendar.getInstance();
	// Selectors
	private WheelView years;
	private WheelView months;
	private WheelView days;
	// OnChangeListener
	private OnChangeListener onChangeListener;
	private boolean isLunar = false;

	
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
			// This picker's year wheel starts at 1901, so index 0 is 1901. The offset must match
			// the adapter and setYear.
			int day = calendar.get(Calendar.DATE);
			calendar.set(Calendar.DATE, 1);
			calendar.set(Calendar.YEAR, newValue + 1901);
			calendar.set(Calendar.DATE, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
			// onChangeListener must be set before any wheel changes, or this throws.
			onChangeListener.onChange(
				getYear(),
				getMonth(),
				getDay(),
				getDayOfWeek()
			);
			// A day past the month's end is clamped, e.g. Feb 29 2024 set to 2023 becomes Feb 28.
			// The day range is rebuilt and the month and day wheels are re-synced.
			days.setAdapter(new NumericWheelAdapter(1, calendar
					.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
			setMonth(getMonth());
			setDay(getDay());
		}
	};

	/**
	 * Updates the calendar month when the month wheel changes.
	 */
	private OnWheelChangedListener onMonthsChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView mins, int oldValue, int newValue) {
			// Index 0 is January, which is Calendar.MONTH 0.
			int day = calendar.get(Calendar.DATE);
			calendar.set(Calendar.DATE, 1);
			calendar.set(Calendar.MONTH, newValue + 1 - 1);
			calendar.set(Calendar.DATE, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
			onChangeListener.onChange(
				getYear(),
				getMonth(),
				getDay(),
				getDayOfWeek()
			);
			// A day past the month's end is clamped to the last day, e.g. Jan 31 2023 set to
			// February becomes Feb 28. The day range is rebuilt for the new month.
			days.setAdapter(new NumericWheelAdapter(1, calendar
					.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
			setMonth(getMonth());
			setDay(getDay());
		}
	};

	/**
	 * Updates the calendar day when the day wheel changes and
	 * resets the day range to the current month's length.
	 */
	private OnWheelChangedListener onDaysChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView mins, int oldValue, int newValue) {
			// Index 0 is day 1.
			calendar.set(Calendar.DATE, newValue + 1);
			onChangeListener.onChange(
				getYear(),
				getMonth(),
				getDay(),
				getDayOfWeek()
			);
			
			// The day range is rebuilt here and on year and month changes, to 1 through the length
			// of the Calendar's current month, e.g. 28 for Feb 2023.
			days.setAdapter(new NumericWheelAdapter(1, calendar
					.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
		}
	};
	
	
	
	/**
	 * Instantiates a new record date picker.
	 *
	 * @param context the context
	 */
	public RecordDatePicker(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Instantiates a new record date picker.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public RecordDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Builds the year, month and day wheels with their labels.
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
		lparams_hours.setMargins(0, 0, 4, 0);
		years.setLayoutParams(lparams_hours);
		// The upper year bound is the year at construction time. Later years cannot be selected
		// until the view is rebuilt.
		int year=Integer.parseInt(Utils.formatTime(System.currentTimeMillis()/1000,"yyyy"));
		years.setAdapter(new NumericWheelAdapter(1901, year));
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
		
		// days
		days = new WheelView(context);
		LayoutParams lparams_day = new LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT
		);
		lparams_day.setMargins(0, 0, 0, 0);
		days.setLayoutParams(lparams_day);
		
		// The initial day range comes from the month the Calendar starts in, which is the current
		// month.
		int maxday_of_month = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		days.setAdapter(new NumericWheelAdapter(1, maxday_of_month, "%02d"));
		days.setVisibleItems(3);
		days.setCyclic(true);
		days.addChangingListener(onDaysChangedListener);
		addView(days);
		
		// day-label
		TextView dayTextView = new TextView(context);
		dayTextView.setText(R.string.dateandtime_day_textStr);
		dayTextView.setTextSize(20);
		
		if (Constant.CHINESESIMPLIFIED != null) {
			dayTextView.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		
		dayTextView.setTextColor(getResources().getColor(com.viewpagerindicator.R.color.orange_backgroup_ff));
		LayoutParams dayTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dayTextParams.gravity = Gravity.CENTER;
		dayTextParams.setMargins(0, 0, 10, 2);
		addView(dayTextView, dayTextParams);
	}
	
	/**
	 * Sets the on change listener.
	 *
	 * @param onChangeListener the new on change listener
	 */
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}
	
	
	public void setYear(int year) {
		// The offset 1901 must match the adapter minimum and the year listener.
		years.setCurrentItem(year - 1901);
	}
	
	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}
	
	public void setMonth(int month) {
		months.setCurrentItem(month - 1);
	}
	
	public int getMonth() {
		// Calendar.MONTH is zero-based, so 1 is added to return 1–12.
		return isLunar ? calendar.get(Calendar.MONTH) + 1 : calendar.get(Calendar.MONTH) + 1;
	}
	
	/**
	 * Sets the day.
	 *
	 * @param day the new day
	 */
	public void setDay(int day) {
		// Day 1 maps to index 0.
		days.setCurrentItem(day - 1);
	}
	
	/**
	 * Gets the day.
	 *
	 * @return the day
	 */
	public int getDay() {
		return calendar.get(Calendar.DATE);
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
	
	/**
	 * @param isLunar the isLunar to set
	 */
	public void setIsLunar(boolean isLunar) {
		this.isLunar = isLunar;
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Pushes the Calendar state onto the wheels, in the order year, month, day.
		setYear(getYear());
		setMonth(getMonth());
		setDay(getDay());
	}
}
