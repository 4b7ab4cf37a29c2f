/*
 * Checks that RemindBusiness sets an AlarmManager alarm at the reminder time, cancels it by its
 * id, skips a first time already in the past, and on firing posts a notification and sets the next
 * repeat until the end time. Robolectric's ShadowAlarmManager keeps the list of set alarms. fire()
 * takes the next alarm and hands its intent straight to AlarmReceiver, so each test moves the
 * chain forward one alarm at a time.
 */
package cn.com.selsabex.custom_remind_business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Local reminders: the alarm set, cancelled, and what happens when it goes off. */
@RunWith(RobolectricTestRunner.class)
public class RemindBusinessTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	/**
	 * Returns a local-time timestamp for 9:30 on the given day. clear() zeroes seconds and
	 * milliseconds, so two calls for the same date give equal values. The month is 1-based here
	 * and shifted down for Calendar.
	 */
	private static long time(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day, 9, 30);
		return calendar.getTimeInMillis();
	}

	/** Fires the scheduled alarm: takes it off the list and hands its intent to the receiver. */
	private void fire() {
		// getNextScheduledAlarm removes the alarm from the shadow list, so after onReceive a peek
		// sees only the alarm the receiver set next, or null.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		new RemindBusiness.AlarmReceiver().onReceive(context, intent);
	}

	@Test
	public void aReminderIsSetForItsTimeAndCanBeCancelled() {
		// One hour ahead, so the time is still in the future and the alarm is set.
		long remindTime = System.currentTimeMillis() + 60 * 60 * 1000L;
		// The reminder id is 12, and the cancel below names it by the string "12".
		new RemindBusiness(context, "亲子游", remindTime, RemindBusiness.NO_REPEAT, "", 12, remindTime + 1000).remindBusiness();

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(remindTime, alarm.getTriggerAtMs());
		assertEquals(RemindBusiness.AlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		new RemindBusiness(context).cancelAlarm("12");
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void aReminderInThePastIsNotSet() {
		// The reminder repeats daily and its end is ten days off, yet no alarm is set because the
		// first time has already passed.
		new RemindBusiness(context, "亲子游", System.currentTimeMillis() - 1000, RemindBusiness.DAY_REPEAT, "", 3,
				System.currentTimeMillis() + 10 * 24 * 60 * 60 * 1000L).remindBusiness();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void aMonthlyReminderNotifiesAndComesBackNextMonthUntilTheEnd() {
		// Starts on 31 January 2100 with a monthly repeat and ends on 1 March. The next alarm
		// lands on 28 February, and the one after that would come after 1 March, so none is set.
		new RemindBusiness(context, "亲子游", time(2100, 1, 31), RemindBusiness.MONTH_REPEAT, "", 7,
				time(2100, 3, 1)).remindBusiness();

		fire();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(7);
		assertEquals("亲子游", shadowOf(notification).getContentTitle().toString());
		assertEquals("您设置的活动提醒时间到了", shadowOf(notification).getContentText().toString());
		// 2100年不是闰年：1月31日之后是2月28日
		assertEquals(time(2100, 2, 28), alarms.peekNextScheduledAlarm().getTriggerAtMs());

		fire();
		assertNull("the next one would be after the end", alarms.peekNextScheduledAlarm());
	}

	@Test
	public void weeklyAndYearlyRemindersMoveByAWeekAndAYear() {
		// A week after 28 December 2100 crosses into the next year, giving 4 January 2101. The
		// note text is passed here and shows as the content text.
		new RemindBusiness(context, "生日", time(2100, 12, 28), RemindBusiness.WEEK_REPEAT, "带蛋糕", 8,
				time(2101, 12, 28)).remindBusiness();
		fire();
		assertEquals(time(2101, 1, 4), alarms.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals("带蛋糕", shadowOf(shadowOf((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8)).getContentText().toString());
		// Cancels the weekly alarm first, so the peek after the yearly fire sees only the yearly
		// alarm.
		new RemindBusiness(context).cancelAlarm("8");

		new RemindBusiness(context, "生日", time(2100, 12, 28), RemindBusiness.YEAR_REPEAT, "", 9,
				time(2102, 1, 1)).remindBusiness();
		fire();
		assertEquals(time(2101, 12, 28), alarms.peekNextScheduledAlarm().getTriggerAtMs());
	}
}
