/*
 * Checks ChinaDate's conversions between lunar and solar dates and its Chinese month and day names
 * against known dates. Lunar 2015-1-1 maps to solar 2015-02-19, the day before falls on lunar
 * 2014-12-30, and 2020 has a 29-day leap fourth month. getLunarDate returns {year, month, day,
 * leap flag}. The name checks test getLunarChainDate and getLunarNum in both directions.
 */
package cn.com.evrilor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 农历与公历互换、闰月，农历月日的中文写法（与添加记录页的选择器一致） */
@RunWith(RobolectricTestRunner.class)
public class ChinaDateTest {

	private final ChinaDate chinaDate = new ChinaDate();

	@Test
	public void lunarAndSolarConversion() {
		assertArrayEquals(new int[] { 2015, 2, 19 }, chinaDate.getSolarDate(2015, 1, 1));
		assertArrayEquals(new long[] { 2015, 1, 1, 0 }, chinaDate.getLunarDate(2015, 2, 19));
		assertArrayEquals(new long[] { 2014, 12, 30, 0 }, chinaDate.getLunarDate(2015, 2, 18));
		assertEquals(4, chinaDate.getLeapMonth(2020));
		assertEquals(0, chinaDate.getLeapMonth(2019));
		// Solar 2020-05-23 is day 1 of the leap fourth month, so the leap flag is 1.
		assertArrayEquals(new long[] { 2020, 4, 1, 1 }, chinaDate.getLunarDate(2020, 5, 23));
		assertEquals(29, chinaDate.getLeapDays(2020));
		assertEquals(0, chinaDate.getLeapDays(2019));
		assertEquals(30, chinaDate.getMonthDays(2014, 12));
	}

	@Test
	public void chineseNamesOfMonthsAndDays() {
		// As the cases show, a second argument of 1 yields month names and 2 yields day names.
		assertEquals("正月", chinaDate.getLunarChainDate(1, 1));
		assertEquals("冬月", chinaDate.getLunarChainDate(11, 1));
		assertEquals("初十", chinaDate.getLunarChainDate(10, 2));
		assertEquals("十九", chinaDate.getLunarChainDate(19, 2));
		assertEquals("廿十三", chinaDate.getLunarChainDate(23, 2));
		assertEquals("三十", chinaDate.getLunarChainDate(30, 2));
		// Every day name from 1 to 30 parses back to its own number.
		for (int day = 1; day <= 30; day++) {
			assertEquals(day, chinaDate.getLunarNum(chinaDate.getLunarChainDate(day, 2), 1));
		}
		assertEquals(12, chinaDate.getLunarNum("腊月", 1));
		assertEquals(4, chinaDate.getLunarNum("闰四月", 1));
		assertEquals(11, chinaDate.getLunarNum("十一月", 1));
		assertEquals(21, chinaDate.getLunarNum("廿一", 1));
		// Text that is not a month or day name parses to 0.
		assertEquals(0, chinaDate.getLunarNum("明天", 1));
	}
}
