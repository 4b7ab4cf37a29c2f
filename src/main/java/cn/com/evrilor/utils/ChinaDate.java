/*
 * Converts between Gregorian and Chinese lunar dates with the ICU ChineseCalendar, and turns lunar
 * month and day numbers into Chinese words and back. A private helper builds a lunar calendar from
 * a lunar year, month, leap flag and day. Conversion, month length and leap lookups go through
 * that helper or through time in milliseconds. Months are 1-based in the public methods and become
 * 0-based for the calendar.
 */
package cn.com.evrilor.utils;

import android.icu.util.Calendar;
import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;

/**
 * 类说明：农历与公历的换算，农历月、日的中文写法
 */
public class ChinaDate {

	/** 农历年份与 ChineseCalendar 的 EXTENDED_YEAR 之差 */
	private static final int EXTENDED_YEAR_OFFSET = 2637;

	private static final String[] MONTH_NAMES = { "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
			"十月", "冬月", "腊月" };
	private static final String DIGITS = "〇一二三四五六七八九";

	private ChineseCalendar lunar(int year, int month, boolean leap, int day) {
		ChineseCalendar calendar = new ChineseCalendar();
		// Clearing first drops every field of the current time, so the result is midnight of the
		// given lunar day.
		calendar.clear();
		// For example, lunar year 2024 is set as extended year 2024 + 2637 = 4661.
		calendar.set(Calendar.EXTENDED_YEAR, year + EXTENDED_YEAR_OFFSET);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.IS_LEAP_MONTH, leap ? 1 : 0);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return calendar;
	}

	/** 公历转农历：{农历年, 农历月, 农历日, 是否闰月(1/0)} */
	public long[] getLunarDate(int year, int month, int day) {
		GregorianCalendar solar = new GregorianCalendar(year, month - 1, day);
		ChineseCalendar calendar = new ChineseCalendar();
		calendar.setTimeInMillis(solar.getTimeInMillis());
		// For example, (2024, 2, 10), the 2024 Lunar New Year, gives {2024, 1, 1, 0}: the extended
		// year 4661 minus 2637, and month 0 plus 1.
		return new long[] { calendar.get(Calendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET,
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.IS_LEAP_MONTH) };
	}

	/** 农历（非闰月）转公历：{年, 月, 日} */
	public int[] getSolarDate(int lunarYear, int lunarMonth, int lunarDay) {
		// The leap flag is always false, so dates inside a leap month cannot be given to this
		// method.
		ChineseCalendar calendar = lunar(lunarYear, lunarMonth, false, lunarDay);
		GregorianCalendar solar = new GregorianCalendar();
		solar.setTimeInMillis(calendar.getTimeInMillis());
		return new int[] { solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1,
				solar.get(Calendar.DAY_OF_MONTH) };
	}

	/** 农历某月（非闰月）的天数 */
	public int getMonthDays(int lunarYear, int lunarMonth) {
		// getActualMaximum on day 1 gives that lunar month's length, 29 or 30.
		return lunar(lunarYear, lunarMonth, false, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 农历某年的闰月，没有闰月为 0 */
	public int getLeapMonth(int lunarYear) {
		for (int month = 1; month <= 12; month++) {
			ChineseCalendar calendar = lunar(lunarYear, month, true, 1);
			// Reading fields back makes the calendar resolve the date. The month counts only if
			// the resolved date still has the leap flag, the same month and the same year; the
			// first month that passes is returned.
			if (calendar.get(Calendar.IS_LEAP_MONTH) == 1 && calendar.get(Calendar.MONTH) == month - 1
					&& calendar.get(Calendar.EXTENDED_YEAR) == lunarYear + EXTENDED_YEAR_OFFSET) {
				return month;
			}
		}
		return 0;
	}

	/** 农历某年闰月的天数，没有闰月为 0 */
	public int getLeapDays(int lunarYear) {
		int leapMonth = getLeapMonth(lunarYear);
		if (leapMonth == 0) {
			return 0;
		}
		return lunar(lunarYear, leapMonth, true, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 农历月或日的中文写法：mode 1 月（正月…腊月），mode 2 日（初一…三十） */
	public String getLunarChainDate(int num, int mode) {
		if (mode == 1) {
			if (num >= 1 && num <= 12) {
				return MONTH_NAMES[num - 1];
			}
			return "";
		}
		if (num < 1 || num > 30) {
			return "";
		}
		if (num <= 10) {
			// Day 5 gives "初" plus DIGITS[5], which is "初五". Day 10 is written as "初十" because
			// DIGITS has no index 10.
			return "初" + (num == 10 ? "十" : String.valueOf(DIGITS.charAt(num)));
		}
		if (num < 20) {
			// For example, 15 gives "十" plus DIGITS[5], which is "十五".
			return "十" + DIGITS.charAt(num - 10);
		}
		if (num == 30) {
			return "三十";
		}
		// Any mode other than 1 formats a day. Days 20 to 29 take the prefix "廿十", so 23 gives
		// "廿十三".
		return num == 20 ? "廿十" : "廿十" + DIGITS.charAt(num - 20);
	}

	/** 农历月或日的中文写法（正月、冬月、闰四月、初五、十一、廿十三、三十 等）转为数字；不能识别为 0 */
	public int getLunarNum(String text, int mode) {
		if (text == null) {
			return 0;
		}
		// Dropping "闰" lets leap months parse like normal ones: "闰四月" becomes "四月", and then "四"
		// once "月" is cut.
		String str = text.trim().replace("闰", "");
		if (str.endsWith("月")) {
			str = str.substring(0, str.length() - 1);
			if ("正".equals(str)) {
				return 1;
			} else if ("冬".equals(str)) {
				return 11;
			} else if ("腊".equals(str)) {
				return 12;
			}
		}
		if (str.startsWith("初")) {
			str = str.substring(1);
		}
		try {
			// Arabic digits parse directly, so "12" gives 12.
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			// 中文数字
		}
		int value = 0;
		if (str.startsWith("廿")) {
			value = 20;
			str = str.substring(1);
			// For example, "廿十三" strips both prefix characters to leave "三", which gives 20 + 3 =
			// 23, and "廿十" alone returns 20.
			if (str.startsWith("十")) {
				str = str.substring(1);
			}
			if (str.length() == 0) {
				return value;
			}
		}
		int tenPos = str.indexOf('十');
		if (tenPos >= 0) {
			// "十五" gives tens 1 and ones 5, so 15; "二十" gives 2 and 0, so 20. A character outside
			// DIGITS yields -1 and the result is 0.
			int tens = tenPos == 0 ? 1 : DIGITS.indexOf(str.charAt(0));
			int ones = tenPos == str.length() - 1 ? 0 : DIGITS.indexOf(str.charAt(tenPos + 1));
			if (tens < 0 || ones < 0) {
				return 0;
			}
			return value + tens * 10 + ones;
		}
		// A lone digit character such as "五" gives 5; "〇" at index 0 is rejected.
		if (str.length() == 1 && DIGITS.indexOf(str.charAt(0)) > 0) {
			return value + DIGITS.indexOf(str.charAt(0));
		}
		return 0;
	}
}
