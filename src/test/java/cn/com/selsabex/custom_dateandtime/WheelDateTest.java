/*
 * Tests the wheel and date-picker widgets: NumericWheelAdapter formatting, WheelView dragging
 * reported through its changing listener, and the change callbacks and limits of DatePicker,
 * OnlyYearMonthDatePicker, RecordDatePicker and TimePicker. Views are built inside one Robolectric
 * Activity. Wheel tests lay the view out at its own size, drive it with synthetic touches, then
 * advance the main looper so the snap finishes before reading the changes list of old>new strings.
 */
package cn.com.selsabex.custom_dateandtime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Wheel values, dragging, and the date pickers' limits. */
@RunWith(RobolectricTestRunner.class)
public class WheelDateTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> changes = new ArrayList<String>();

	/**
	 * UNSPECIFIED specs let the wheel choose its own size, and layout then applies that size so
	 * getHeight is nonzero.
	 */
	private void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	/** A slow drag (no fling) by dy pixels, then the snap animation. */
	private void drag(View view, int dy) {
		// Moves in ten steps 300 ms apart, holds at the end until 4000 ms and lifts at 4100 ms, so
		// the release speed is near zero and no fling starts. The 2-second idle lets the snap to a
		// whole item finish.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 4100, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void numericItemsAreFormattedAndCounted() {
		NumericWheelAdapter months = new NumericWheelAdapter(1, 12, "%02d");
		assertEquals(12, months.getItemsCount());
		assertEquals("01", months.getItem(0));
		assertEquals("12", months.getItem(11));
		// Index 12 is past the last item and gives null rather than an exception.
		assertEquals(null, months.getItem(12));
		assertEquals("1900", new NumericWheelAdapter(1900, 2100).getItem(0));
		// Without a format the values print plain, so 1900 to 2100 needs at most 4 characters.
		assertEquals(4, new NumericWheelAdapter(1900, 2100).getMaximumLength());
	}

	@Test
	public void draggingMovesByWholeItemsAndStopsAtTheEnds() {
		WheelView wheel = new WheelView(activity);
		wheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wheel.setVisibleItems(3);
		wheel.addChangingListener((w, oldValue, newValue) -> changes.add(oldValue + ">" + newValue));
		layout(wheel);
		// Three visible items fill the measured height, so a third of it is one item.
		int itemHeight = wheel.getHeight() / 3;

		// Dragging two and a quarter items up reports each whole step, 0>1 then 1>2.
		drag(wheel, -2 * itemHeight - itemHeight / 4);
		assertEquals(Arrays.asList("0>1", "1>2"), changes);

		// 不循环：拖过最后一项停在最后一项，再拖也不动
		changes.clear();
		// Twenty items is far more than the 12 on the wheel, so it stops at index 11, with 10>11
		// as the last step reported.
		drag(wheel, -20 * itemHeight);
		assertEquals("10>11", last(changes));
		changes.clear();
		drag(wheel, -2 * itemHeight);
		assertEquals(0, changes.size());

		// 往回拖一项
		drag(wheel, itemHeight);
		assertEquals(Arrays.asList("11>10"), changes);
		changes.clear();

		// 越界的下标：不循环时不处理，循环时取模
		changes.clear();
		// Non-cyclic, index 13 is out of range and ignored. Cyclic, 13 wraps to 13 mod 12 = 1 and
		// is reported from the current index 10.
		wheel.setCurrentItem(13);
		assertEquals(0, changes.size());
		wheel.setCyclic(true);
		wheel.setCurrentItem(13);
		assertEquals(Arrays.asList("10>1"), changes);
	}

	@Test
	public void yearMonthPickerReportsTheWheelsPosition() {
		OnlyYearMonthDatePicker picker = new OnlyYearMonthDatePicker(activity);
		List<String> reported = new ArrayList<String>();
		picker.setOnChangeListener((year, month, day, dayOfWeek) -> reported.add(year + "-" + month));
		picker.setYear(2020);
		picker.setMonth(2);
		// Month 2 is reported as 2, so months here are numbered from 1.
		assertEquals("2020-2", reported.get(reported.size() - 1));
		assertEquals(2020, picker.getYear());
	}

	@Test
	public void datePickerKeepsTheDayWithinTheMonth() {
		DatePicker picker = new DatePicker(activity, null);
		List<String> reported = new ArrayList<String>();
		picker.setOnChangeListener((year, month, day, dayOfWeek) -> reported.add(year + "-" + month + "-" + day + "/" + dayOfWeek));
		picker.setYear(2024);
		picker.setMonth(1);
		picker.setDay(31);
		// 2024-01-31 is a Wednesday.
		assertEquals("2024-1-31/" + Calendar.WEDNESDAY, last(reported));

		picker.setMonth(2);
		// Moving from 31 January to February clamps the day to 29 because 2024 is a leap year;
		// switching to 2023 clamps it again to 28.
		assertEquals("2024-2-29/" + Calendar.THURSDAY, last(reported));
		picker.setYear(2023);
		assertEquals("2023-2-28/" + Calendar.TUESDAY, last(reported));
		assertEquals("二", DatePicker.getDayOfWeekCN(Calendar.TUESDAY));

		// 二月没有30日，年份超出1900～2100：都不处理
		int count = reported.size();
		// Day 30 in February and year 2101, outside 1900 to 2100, add no report.
		picker.setDay(30);
		picker.setYear(2101);
		assertEquals(count, reported.size());
	}

	@Test
	public void recordPickerKeepsTheChosenMonth() {
		RecordDatePicker picker = new RecordDatePicker(activity);
		List<String> reported = new ArrayList<String>();
		picker.setOnChangeListener((year, month, day, dayOfWeek) -> reported.add(year + "-" + month + "-" + day));
		picker.setYear(2024);
		picker.setMonth(1);
		picker.setDay(31);
		assertEquals("2024-1-31", last(reported));

		// 31日换到二月、闰年换到平年：日落到当月最后一天，月份不变
		picker.setMonth(2);
		assertEquals("2024-2-29", last(reported));
		picker.setYear(2023);
		assertEquals("2023-2-28", last(reported));
	}

	@Test
	public void timePickerReportsHourAndMinute() {
		TimePicker picker = new TimePicker(activity, null);
		List<String> reported = new ArrayList<String>();
		picker.setOnChangeListener((hour, minute) -> reported.add(hour + ":" + minute));
		picker.setHourOfDay(24);
		// Hour 24 is out of range and reports nothing.
		assertEquals(0, reported.size());
		int hour = 4;
		// Setting 3 then 4 guarantees at least one hour report, so last(reported) has an entry
		// even if the hour started at 3 or 4.
		picker.setHourOfDay(3);
		picker.setHourOfDay(hour);
		// The new minute is the current one plus 1, wrapping 59 to 0, so it always differs and
		// setMinute has a change to report.
		int minute = (Integer.parseInt(last(reported).split(":")[1]) + 1) % 60;
		picker.setMinute(minute);
		assertEquals(hour + ":" + minute, last(reported));
	}

	private static String last(List<String> list) {
		return list.get(list.size() - 1);
	}
}
