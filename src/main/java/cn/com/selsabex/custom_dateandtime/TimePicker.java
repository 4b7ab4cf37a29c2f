/*
 * Keeps the selected hour and minute in two plain int fields rather than a Calendar. Each wheel
 * listener copies its new index into the matching field and reports both values. Both ranges start
 * at 0, so a wheel index equals the value it shows. The wheels and labels are built with the
 * static helpers from DatePicker.
 */
package cn.com.selsabex.custom_dateandtime;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.com.evrilor.R;

import java.util.Calendar;

/**
 * 具体描述：时（0～23）、分（0～59）两个滚轮组成的时间选择器，初始为当前时间
 */
public class TimePicker extends LinearLayout {

	private WheelView hours;
	private WheelView mins;

	private int hourOfDay;
	private int minute;

	private OnChangeListener onChangeListener;

	/**
	 * 时间改变的监听
	 */
	public interface OnChangeListener {

		/**
		 * 时间改变
		 *
		 * @param hour 时，0～23
		 * @param minute 分，0～59
		 */
		public void onChange(int hour, int minute);
	}

	/** 时滚轮改变 */
	private OnWheelChangedListener onHoursChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			hourOfDay = newValue;
			notifyChange();
		}
	};

	/** 分滚轮改变 */
	private OnWheelChangedListener onMinsChangedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			minute = newValue;
			notifyChange();
		}
	};

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化时、分滚轮及文字
	 */
	private void init(Context context) {
		Calendar calendar = Calendar.getInstance();
		hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		hours = DatePicker.addWheel(this, new NumericWheelAdapter(0, 23, "%02d"), onHoursChangedListener);
		// addWheel has already attached the listener, so this fires it whenever the hour is not 0.
		// The listener only rewrites the same value, and no outside listener exists yet.
		hours.setCurrentItem(hourOfDay);
		DatePicker.addLabel(this, R.string.dateandtime_hour_textStr);
		mins = DatePicker.addWheel(this, new NumericWheelAdapter(0, 59, "%02d"), onMinsChangedListener);
		mins.setCurrentItem(minute);
		DatePicker.addLabel(this, R.string.dateandtime_minute_textStr);
	}

	private void notifyChange() {
		if (onChangeListener != null) {
			onChangeListener.onChange(hourOfDay, minute);
		}
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/** 设置时，0～23，其它值不处理 */
	public void setHourOfDay(int hour) {
		if (hour >= 0 && hour <= 23) {
			// hourOfDay is updated by the wheel's listener, not here. When this hour is already
			// selected, the wheel does not fire, and the report below repeats the current time.
			hours.setCurrentItem(hour);
			notifyChange();
		}
	}

	/** 设置分，0～59，其它值不处理 */
	public void setMinute(int minute) {
		if (minute >= 0 && minute <= 59) {
			// As with the hour, the minute field changes only through the wheel's listener.
			mins.setCurrentItem(minute);
			notifyChange();
		}
	}
}
