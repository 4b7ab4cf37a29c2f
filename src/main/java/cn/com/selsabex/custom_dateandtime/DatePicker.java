/*
 * The calendar field holds the selected date, and the three wheels only mirror it. A year or month
 * wheel change goes through setDate, which rebuilds the calendar, refreshes the day wheel through
 * syncWheels and then notifies the listener. A day wheel change writes the day directly. The
 * static addWheel and addLabel helpers are shared with TimePicker, so both pickers get the same
 * cyclic three-row wheels and labels.
 */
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
 * 具体描述：年、月、日三个滚轮组成的日期选择器，年份范围1900～2100；
 * 日的滚轮只列出当月的天数，换年、换月时日超出当月天数则落到当月最后一天
 */
public class DatePicker extends LinearLayout {

	/** 年滚轮下标0对应的年份 */
	private static final int MIN_YEAR = 1900;

	/** 最大年份 */
	private static final int MAX_YEAR = 2100;

	// Calendar
	private Calendar calendar = Calendar.getInstance();

	// Selectors
	private WheelView years;
	private WheelView months;
	private WheelView days;

	// OnChangeListener
	private OnChangeListener onChangeListener;

	/**
	 * 日期改变的监听
	 */
	public interface OnChangeListener {

		/**
		 * 日期改变
		 *
		 * @param year 年
		 * @param month 月，1～12
		 * @param day 日
		 * @param day_of_week 星期，1为星期日
		 */
		public void onChange(int year, int month, int day, int day_of_week);
	}

	/** 年滚轮改变 */
	private OnWheelChangedListener onYearsChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// newValue is a wheel index, so index 0 maps to 1900. The month comes from the
			// calendar, which still holds the current month.
			setDate(newValue + MIN_YEAR, getMonth());
		}
	};

	/** 月滚轮改变 */
	private OnWheelChangedListener onMonthsChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Month index 0..11 becomes 1..12 here, and setDate subtracts one again for Calendar's
			// zero-based MONTH.
			setDate(getYear(), newValue + 1);
		}
	};

	/** 日滚轮改变 */
	private OnWheelChangedListener onDaysChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Index 0 is the 1st. The day wheel only spans the current month, so the value needs
			// no clamping.
			calendar.set(Calendar.DAY_OF_MONTH, newValue + 1);
			notifyChange();
		}
	};

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化年、月、日滚轮及文字
	 */
	private void init(Context context) {
		years = addWheel(this, new NumericWheelAdapter(MIN_YEAR, MAX_YEAR), onYearsChangedListener);
		addLabel(this, R.string.dateandtime_year_textStr);
		months = addWheel(this, new NumericWheelAdapter(1, 12, "%02d"), onMonthsChangedListener);
		addLabel(this, R.string.dateandtime_month_textStr);
		// The initial range comes from today's month, and syncWheels replaces this adapter
		// straight away.
		days = addWheel(this, new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"),
				onDaysChangedListener);
		addLabel(this, R.string.dateandtime_day_textStr);
		// Moving the wheels off index 0 fires their listeners, which call setDate with the
		// calendar's own values, so the date stays today's. No outside listener is set yet, so
		// nothing is reported.
		syncWheels();
	}

	/** 在选择器中加一个循环滚轮（日期、时间选择器共用） */
	static WheelView addWheel(LinearLayout picker, WheelAdapter adapter, OnWheelChangedListener listener) {
		WheelView wheel = new WheelView(picker.getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The margins are in pixels and give a small gap between the wheel and the label after it.
		params.setMargins(0, 0, 4, 0);
		wheel.setLayoutParams(params);
		wheel.setAdapter(adapter);
		wheel.setVisibleItems(3);
		wheel.setCyclic(true);
		wheel.addChangingListener(listener);
		picker.addView(wheel);
		return wheel;
	}

	/** 在选择器中加一个单位文字（年、月、日、时、分） */
	static void addLabel(LinearLayout picker, int textRes) {
		TextView textView = new TextView(picker.getContext());
		textView.setText(textRes);
		textView.setTextSize(20);
		// The shared typeface is applied only when it is non-null; otherwise the default typeface
		// stays.
		if (Constant.CHINESESIMPLIFIED != null) {
			textView.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		textView.setTextColor(picker.getResources().getColor(R.color.orange_backgroup_ff));
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.setMargins(0, 0, 10, 2);
		picker.addView(textView, params);
	}

	/**
	 * 设置年月，日超过该月天数时取该月最后一天，并让日滚轮只列出该月的天数
	 */
	private void setDate(int year, int month) {
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Setting day 1 first stops the lenient calendar from rolling over. For example, from
		// January 31, setting February with day 31 still set would turn into early March. The
		// saved day is then capped at the new month's length, so 31 becomes 28 or 29 in February.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, maxDay));
		syncWheels();
		notifyChange();
	}

	/** 让三个滚轮显示calendar中的日期 */
	private void syncWheels() {
		// Wheel listeners fire only when the index differs, so setting the wheels to the
		// calendar's current values here does not re-enter setDate.
		years.setCurrentItem(getYear() - MIN_YEAR);
		months.setCurrentItem(getMonth() - 1);
		// A new adapter is built each time so the day wheel lists exactly this month's 28 to 31
		// days. setAdapter pulls the wheel's index back into range before the day is set.
		days.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
		days.setCurrentItem(getDay() - 1);
	}

	private void notifyChange() {
		if (onChangeListener != null) {
			onChangeListener.onChange(getYear(), getMonth(), getDay(), getDayOfWeek());
		}
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/** 设置年，超出1900～2100时不处理 */
	public void setYear(int year) {
		if (year >= MIN_YEAR && year <= MAX_YEAR) {
			// The calendar is updated only through the wheel's listener, which fires only when the
			// index actually changes.
			years.setCurrentItem(year - MIN_YEAR);
			notifyChange();
		}
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	/** 设置月，1～12，其它值不处理 */
	public void setMonth(int month) {
		if (month >= 1 && month <= 12) {
			months.setCurrentItem(month - 1);
			notifyChange();
		}
	}

	public int getMonth() {
		return calendar.get(Calendar.MONTH) + 1;
	}

	/** 设置日，超出当月天数时不处理 */
	public void setDay(int day) {
		// The check uses the currently selected month, so for example 30 is rejected while
		// February is shown.
		if (day >= 1 && day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			days.setCurrentItem(day - 1);
			notifyChange();
		}
	}

	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getDayOfWeek() {
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 获取星期的中文，1（星期日）～7（星期六），其它值返回null
	 */
	public static String getDayOfWeekCN(int day_of_week) {
		return RecordDatePicker.getDayOfWeekCN(day_of_week);
	}
}
