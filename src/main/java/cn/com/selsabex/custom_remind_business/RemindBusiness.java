/*
 * Schedules local reminders for activities. A RemindBusiness built with full details calls
 * schedule, which packs every field into a broadcast Intent and sets a wake-up alarm. When the
 * alarm fires, AlarmReceiver reads the extras back and posts a notification. For a repeating
 * reminder it then computes the next time with nextTime and schedules again while that time does
 * not pass the end time. The activity code is the PendingIntent request code and the notification
 * id, so a new alarm for the same code replaces the pending one, and cancelAlarm finds it by that
 * code. The one-argument constructor leaves the reminder fields unset and is only for cancelAlarm.
 */
package cn.com.selsabex.custom_remind_business;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.evrilor.R;

import java.util.Calendar;

/**
 * 具体描述：活动的本地提醒。用AlarmManager在提醒时间发出广播，由AlarmReceiver弹出通知；
 * 重复的提醒在每次提醒后排下一次（每天、每周、每月、每年），超过结束时间不再排。
 * 闹钟以活动id（code）区分，同一id再次设置会替换原来的闹钟。
 */
public class RemindBusiness {

	/** 不重复 */
	public static final String NO_REPEAT = "0";
	/** 每天 */
	public static final String DAY_REPEAT = "1";
	/** 每周 */
	public static final String WEEK_REPEAT = "2";
	/** 每月 */
	public static final String MONTH_REPEAT = "3";
	/** 每年 */
	public static final String YEAR_REPEAT = "4";

	/**
	 * The receiver never sees this object, so these extra keys carry everything it needs to notify
	 * and reschedule.
	 */
	private static final String EXTRA_TITLE = "remind_title";
	private static final String EXTRA_TIME = "remind_time";
	private static final String EXTRA_REPEAT = "remind_repeat";
	private static final String EXTRA_CONTENT = "remind_content";
	private static final String EXTRA_CODE = "remind_code";
	private static final String EXTRA_END_TIME = "remind_end_time";

	/** 通知渠道 */
	private static final String CHANNEL_ID = "remind_business";

	private Context context;
	private String title;
	private long remindTime;
	private String repeat;
	private String content;
	private int code;
	/**
	 * Upper bound for repeats: a next time later than this is not scheduled.
	 */
	private long endTime;

	/**
	 * 只用于取消提醒
	 */
	public RemindBusiness(Context context) {
		this.context = context;
	}

	/**
	 * @param context 上下文
	 * @param title 活动标题，作为通知标题
	 * @param remindTime 第一次提醒的时间（毫秒）
	 * @param repeat 重复方式：NO_REPEAT、DAY_REPEAT、WEEK_REPEAT、MONTH_REPEAT、YEAR_REPEAT
	 * @param content 通知内容，为空时显示默认文字
	 * @param code 活动id，区分不同的提醒
	 * @param endTime 活动结束时间（毫秒），重复提醒不超过此时间
	 */
	public RemindBusiness(Context context, String title, long remindTime, String repeat, String content, int code,
			long endTime) {
		this.context = context;
		this.title = title;
		this.remindTime = remindTime;
		this.repeat = repeat;
		this.content = content;
		this.code = code;
		this.endTime = endTime;
	}

	/**
	 * 设置提醒；提醒时间已过时不设置
	 */
	public void remindBusiness() {
		// Passes the fields to schedule, which silently drops a time already in the past.
		schedule(context, title, remindTime, repeat, content, code, endTime);
	}

	/**
	 * 取消某个活动的提醒
	 *
	 * @param id 活动id
	 */
	public void cancelAlarm(String id) {
		int requestCode;
		try {
			// Request codes are ints, so the id must parse. A non-numeric id returns without
			// cancelling anything.
			requestCode = Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return;
		}
		// With FLAG_NO_CREATE this returns the existing PendingIntent or null. Intent matching
		// ignores extras, so this bare Intent for AlarmReceiver still finds the alarm scheduled
		// with extras. Both the alarm and the PendingIntent are cancelled.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, new Intent(context,
				AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (pendingIntent != null) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		}
	}

	/** 排一次闹钟 */
	private static void schedule(Context context, String title, long time, String repeat, String content, int code,
			long endTime) {
		// Past times are dropped. If an alarm is delivered so late that the computed next time has
		// already passed, the repeat chain ends here.
		if (time < System.currentTimeMillis()) {
			return;
		}
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_TIME, time);
		intent.putExtra(EXTRA_REPEAT, repeat);
		intent.putExtra(EXTRA_CONTENT, content);
		intent.putExtra(EXTRA_CODE, code);
		intent.putExtra(EXTRA_END_TIME, endTime);
		// FLAG_UPDATE_CURRENT puts the new extras into any existing PendingIntent for the same
		// code. FLAG_IMMUTABLE stops the holder from changing them.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, code, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
	}

	/**
	 * 重复提醒的下一次时间，不重复时返回0
	 */
	private static long nextTime(long time, String repeat) {
		// Uses the default time zone, so day and week steps keep the local clock time. A month
		// step clamps the day: January 31 plus one month gives February 28 in a non-leap year, and
		// later steps stay on the 28th.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		if (DAY_REPEAT.equals(repeat)) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		} else if (WEEK_REPEAT.equals(repeat)) {
			calendar.add(Calendar.DAY_OF_MONTH, 7);
		} else if (MONTH_REPEAT.equals(repeat)) {
			calendar.add(Calendar.MONTH, 1);
		} else if (YEAR_REPEAT.equals(repeat)) {
			calendar.add(Calendar.YEAR, 1);
		} else {
			// NO_REPEAT, null or any unknown value returns 0, which the receiver reads as "stop
			// repeating". Calling equals on the constants keeps null from throwing.
			return 0;
		}
		return calendar.getTimeInMillis();
	}

	/**
	 * 提醒到时：弹出通知，重复的提醒排下一次
	 */
	public static class AlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String title = intent.getStringExtra(EXTRA_TITLE);
			String content = intent.getStringExtra(EXTRA_CONTENT);
			String repeat = intent.getStringExtra(EXTRA_REPEAT);
			long time = intent.getLongExtra(EXTRA_TIME, 0);
			int code = intent.getIntExtra(EXTRA_CODE, 0);
			// Missing extras default to 0. An endTime of 0 means no next time can pass the next <=
			// endTime check, so nothing is rescheduled.
			long endTime = intent.getLongExtra(EXTRA_END_TIME, 0);

			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating a channel that already exists keeps the user's settings for it, so it can
			// be created on every alarm.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.remind_business_channel_name), NotificationManager.IMPORTANCE_HIGH));
			Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
					.setSmallIcon(R.drawable.alarm)
					.setContentTitle(title)
					.setContentText(TextUtils.isEmpty(content) ? context.getString(R.string.remind_business_notify_text)
							: content)
					.setWhen(time)
					.setAutoCancel(true);
			// Tapping the notification opens the app's launch activity. If the package has none,
			// the notification gets no tap action.
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (launchIntent != null) {
				builder.setContentIntent(PendingIntent.getActivity(context, code, launchIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			}
			// Using code as the notification id means a later alarm for the same activity replaces
			// its earlier notification.
			manager.notify(code, builder.build());

			// The next time is computed from the scheduled time, not the current time, so repeats
			// keep the original clock time. A daily 09:00 reminder whose endTime is 09:00 three
			// days later fires four times, because the equal time still passes the check.
			long next = nextTime(time, repeat);
			if (next > 0 && next <= endTime) {
				schedule(context, title, next, repeat, content, code, endTime);
			}
		}
	}
}
