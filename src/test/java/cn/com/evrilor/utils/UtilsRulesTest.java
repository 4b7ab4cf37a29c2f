/*
 * Checks rules held in Utils, Constant and MyAes: URL building for the headquarters, garden,
 * yellow-page and resource servers, SQL quoting, time and text conversion, smiley spans,
 * credential encryption, list sorting and upload JSON. setUp pins the default time zone to
 * Asia/Shanghai so epoch-second conversions give fixed local times, and tearDown restores the
 * previous zone. setUp also calls NetSwitch before each test, and the host assertions expect the
 * values Constant holds after that call.
 */
package cn.com.evrilor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import android.content.Context;
import android.net.Uri;

import cn.com.evrilor.protocol.AttachBean;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 接口地址的拼接、SQL 的 quote、时间与文字的换算规则 */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

	private Context context;
	private TimeZone zone;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		NetWorkURL.getInstance().NetSwitch();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** 正式外网的地址；每个接口片段都是服务器认的 m=X&a=Y / mod=X&act=Y 形式 */
	@Test
	public void hostsAreExternalAndFragmentsHaveTheServersForm() throws Exception {
		assertEquals("http://api1.service.example/api.php?", Constant.HEADQUARTERS_INTERFACE);
		assertEquals("im.service.example", Constant.MQTT_HOST);
		// Walks Constant's public fields by reflection and checks only final String fields. Only
		// values starting with m= or mod= must match the fragment pattern; for example
		// m=user&a=login& passes, while m=user&a=login&x fails.
		for (Field field : Constant.class.getFields()) {
			if (!Modifier.isFinal(field.getModifiers()) || field.getType() != String.class) {
				continue;
			}
			String value = (String) field.get(null);
			if (value.startsWith("m=")) {
				assertTrue(field.getName() + " " + value, value.matches("m=\\w+&a=\\w+&?"));
			} else if (value.startsWith("mod=")) {
				assertTrue(field.getName() + " " + value, value.matches("mod=\\w+&act=\\w+"));
			}
		}
		// 调用者在这些片段后直接接参数（不带 &）
		for (String fragment : Arrays.asList(Constant.GROW_DIARY_LIST, Constant.FAMILY_GET_UNKNOWN_CONTACTS,
				Constant.FAMILY_GROUP_MEMBER_LIST, Constant.CITY_LIST, Constant.GET_CHECK_LIST)) {
			assertTrue(fragment, fragment.endsWith("&"));
		}
	}

	/** 正式外网的邮局号服务器是替身服务器所代的主机名，不是内网 IP */
	@Test
	public void thePostNumberServerIsAnExternalHost() throws Exception {
		String host = Uri.parse(Constant.POSTNUMBER).getHost();
		assertTrue(Constant.POSTNUMBER, InetAddress.getByName(host).isLoopbackAddress());
	}

	/** 幼儿园、黄页与全部宝宝的地址：服务器地址 + index.php? + 片段，其后可直接接参数 */
	@Test
	public void gardenUrlsJoinTheGivenServerAndFragment() {
		// GARDENURL is set directly so the test controls the host. getActualUrl is expected to
		// join it with /index.php? and the fragment, so parameters the caller appends land in the
		// query.
		Constant.GARDENURL = "http://garden7.service.example";
		Uri uri = Uri.parse(Utils.getActualUrl(Constant.CLASS_DIARY_DETAIL) + "id=9&tosubmitread=0");
		assertEquals("garden7.service.example", uri.getHost());
		assertEquals("/index.php", uri.getPath());
		assertEquals("classdiary", uri.getQueryParameter("mod"));
		assertEquals("getinfo", uri.getQueryParameter("act"));
		assertEquals("9", uri.getQueryParameter("id"));

		Constant.YELLOW_PAGE_PUBLIC = "http://yellow.service.example/";
		assertEquals("http://yellow.service.example/index.php?mod=intro&act=getlist&nurseryid=3",
				Utils.YellowPagesgetActualUrl(Constant.YELLOW_PAGES_SYNOPSIS) + "nurseryid=3");
		// allBabyGetActualUrl takes the server as an argument rather than from a Constant field,
		// and the fragment keeps its trailing &.
		assertEquals("http://b.example/api.php?mod=redflower&act=getlist&",
				Utils.allBabyGetActualUrl(Constant.RED_LIST_LIST, "http://b.example/api.php?"));
	}

	/** 资源地址：相对路径接在图片服务器后；有宽高为缩略图；附件列表带原路径与语音秒数 */
	@Test
	public void resourcePathsAndAttachments() {
		// An empty path gives an empty string and a leading slash is not doubled. A nonzero width
		// and height go through the thumb endpoint with w and h, while an absolute http path comes
		// back unchanged.
		assertEquals("", Utils.getWholeResourcePath(context, "", 80, 80));
		assertEquals("http://oss.service.example/voice/a.amr", Utils.getWholeResourcePath(context, "/voice/a.amr", 0, 0));
		assertEquals("http://oss.service.example/thumb?path=pic/b_640x480.jpg&w=80&h=60",
				Utils.getWholeResourcePath(context, "pic/b_640x480.jpg", 80, 60));
		assertEquals("http://x.example/c.jpg", Utils.getWholeResourcePath("http://x.example/c.jpg"));
		assertTrue(Utils.getAvatarUrl(context, "77", 120, 120)
				.startsWith("http://oss.service.example/avatar?uid=77&w=120&h=120&t="));

		List<AttachBean> beans = Arrays.asList(new Gson().fromJson(
				"[{\"attachment\":\"v/1.amr\",\"extend\":\"12\"},{\"attachment\":\"v/2.amr\",\"extend\":\"3\"}]",
				AttachBean[].class));
		// Each map carries the full URL under attachment, the relative path under prevPath, and
		// extend exactly as given.
		List<Map<String, Object>> list = Utils.getAttachList(context, beans, 0, 0);
		assertEquals(2, list.size());
		assertEquals("http://oss.service.example/v/1.amr", list.get(0).get("attachment"));
		assertEquals("12", list.get(0).get("extend"));
		assertEquals("v/1.amr", list.get(0).get("prevPath"));
		// With two attachments, getAttachString is expected to return only the first one's full
		// URL.
		assertEquals("http://oss.service.example/v/1.amr", Utils.getAttachString(context, beans, 0, 0));
	}

	/** 条件语句中的值：加引号、单引号双写，null 为 NULL */
	@Test
	public void quoteEscapesForSqlWhereClauses() {
		assertEquals("'u7'", Utils.quote("u7"));
		assertEquals("'O''Brien'", Utils.quote("O'Brien"));
		// Each of the five single quotes is doubled before the whole is wrapped, so the injected
		// text stays inside one literal.
		assertEquals("''''' or ''1''=''1'", Utils.quote("'' or '1'='1"));
		assertEquals("NULL", Utils.quote(null));
		// Non-string values are quoted through their string form, so 12 becomes '12'.
		assertEquals("'12'", Utils.quote(12));
	}

	/** 秒与文字的时间互转、秒数显示、星期、显示间隔与年龄 */
	@Test
	public void timeHelpers() {
		long t = 1426219500L; // 2015-03-13 12:05（北京时间），星期五
		assertEquals("2015-03-13 12:05", Utils.formatTime(String.valueOf(t)));
		assertEquals("03-13 12:05", Utils.formatTime(t, "MM-dd HH:mm"));
		assertEquals("03月13日", Utils.formatMDay(String.valueOf(t)));
		// The literal string null gives empty output rather than an exception.
		assertEquals("", Utils.formatTime("null", "yyyy"));
		assertEquals(t, Utils.dateToS("2015-03-13 12:05"));
		// Unparseable text gives 0.
		assertEquals(0, Utils.dateToS("昨天"));
		// The two-argument dateToS returns a String and accepts the unpadded 2015-3-13 under
		// yyyy-MM-dd. Midnight Shanghai time is 1426176000, which is 43500 seconds (12:05) before
		// t.
		assertEquals("1426176000", Utils.dateToS("2015-3-13", "yyyy-MM-dd"));
		// 75 seconds formats as minutes and seconds, 01:15.
		assertEquals("01:15", Utils.formatSecond("75"));
		// Friday gives 5, two days later (Sunday) gives 7, and three days later (Monday) gives 1,
		// so the week runs from Monday = 1 to Sunday = 7.
		assertEquals(5, Utils.getWeekNumber(context, String.valueOf(t)));
		assertEquals(7, Utils.getWeekNumber(context, t + 2 * 24 * 3600));
		assertEquals(1, Utils.getWeekNumber(context, t + 3 * 24 * 3600));
		assertEquals(11, Utils.getWeekOfYear(Utils.fromatTime(String.valueOf(t))));
		// A gap of exactly 300 seconds gives "0" and 301 gives "1", so the five-minute boundary is
		// inclusive.
		assertEquals("0", Utils.compareTime((int) t, (int) t - 300));
		assertEquals("1", Utils.compareTime((int) t, (int) t - 301));
		long birth = Utils.dateToS("2013-01-20 00:00");
		// From 2013-01-20 to 2015-03-13 is 2 years to 2015-01-20, 1 month to 02-20, then 8 days to
		// the end of February 2015 plus 13 days, which is 21.
		assertEquals("2岁1个月21天", Utils.ComputingTime(birth, t));
		assertEquals("今天出生", Utils.ComputingTime(birth, birth));
		// An end before the start gives 还未出生, and equal times give 今天出生.
		assertEquals("还未出生", Utils.ComputingTime(t, birth));
	}

	/** 字节长度（汉字算 2）、按字节截取、补零、手机号、数字相加 */
	@Test
	public void textHelpers() {
		assertEquals(7, Utils.getByteLength("宝宝abc"));
		// Byte cutting never splits a Chinese character. A limit of 5 keeps 宝宝a (2+2+1), a limit
		// of 4 keeps 宝宝, and 宝宝宝 at 5 drops the third character rather than half of it.
		assertEquals("宝宝a", Utils.getCutString("宝宝abc", 5));
		assertEquals("宝宝", Utils.getCutString("宝宝abc", 4));
		assertEquals("宝宝", Utils.getCutString("宝宝宝", 5));
		// The ellipsis is added only when the text exceeds the byte limit: 王小明同学 is 10 bytes, more
		// than 7, while 王小明 is 6.
		assertEquals("王小明...", Utils.cutOutString("王小明同学", 7));
		assertEquals("王小明", Utils.cutOutString("王小明", 7));
		assertEquals("05", Utils.getNumber(5));
		assertEquals("12", Utils.getActualString(12));
		assertEquals("", Utils.stringIsEmpty(null));
		assertTrue(Utils.isPhoneNum("13812345678"));
		// The accepted number is eleven digits starting with 1; the rejected ones start with 2 or
		// end in a letter.
		assertFalse(Utils.isPhoneNum("2381234567"));
		assertFalse(Utils.isPhoneNum("1381234567x"));
		// numAdd adds numerically, so 5 + 7 gives 12, not 57.
		assertEquals("12", Utils.numAdd("5", "7"));
		// Both \n and \r\n are removed outright, not replaced by spaces.
		assertEquals("abc", Utils.replaceNamePass("a\nb\r\nc"));
	}

	/** 表情代码显示为图片，复制时去掉；不认识的代码原样保留 */
	@Test
	public void smileCodes() {
		// Only the known code becomes an ImageSpan, covering indices 1 to 12, the 11 characters of
		// [@smile001]; [@smile999] stays as text.
		CharSequence text = Constant.formatSmiles("好[@smile001]的[@smile999]", context);
		android.text.Spanned spanned = (android.text.Spanned) text;
		android.text.style.ImageSpan[] spans = spanned.getSpans(0, text.length(), android.text.style.ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(1, spanned.getSpanStart(spans[0]));
		assertEquals(12, spanned.getSpanEnd(spans[0]));
		// formatSmilesReturnNull drops known codes and keeps unknown ones verbatim.
		assertEquals("好的[@smile999]", Constant.formatSmilesReturnNull("好[@smile001]的[@smile999]", context));
	}

	/** 随协议发送的账号密码：AES 加密为一个字段（无换行、不含明文，长度为分组的整数倍） */
	@Test
	public void credentialsAreEncryptedIntoOneField() throws Exception {
		String plain = "tom_1\"secret-pass\"" + Constant.APPKEY;
		// After replaceNamePass the ciphertext must contain no whitespace at all, so it fits in
		// one form field.
		String field = Utils.replaceNamePass(new MyAes().encrypt(plain));
		assertFalse(field.matches("(?s).*\\s.*"));
		assertFalse(field.contains("secret-pass"));
		// A decoded length that is a multiple of 16, the AES block size, and no shorter than the
		// plain text fits padded block encryption.
		byte[] bytes = android.util.Base64.decode(field, android.util.Base64.DEFAULT);
		assertEquals(0, bytes.length % 16);
		assertTrue(bytes.length >= plain.length());
		// Encrypting the same text twice gives the same field, and one extra character changes it.
		assertEquals(field, Utils.replaceNamePass(new MyAes().encrypt(plain)));
		assertFalse(field.equals(Utils.replaceNamePass(new MyAes().encrypt(plain + "x"))));
	}

	/** 列表按数值排序（不是按字符串），上传图片的 JSON 按序号排列 */
	@Test
	public void sortingAndUploadJson() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Object days : new Object[] { 10, "9", 100 }) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("days", days);
			list.add(map);
		}
		// The values mix Integer and String ("9", 10, 100) and are expected to sort numerically; a
		// string sort would put "100" before "9".
		Utils.listSort(list, "days", Constant.LIST_SORT_ASCE);
		assertEquals("9", list.get(0).get("days"));
		assertEquals(100, list.get(2).get("days"));
		Utils.listSort(list, "days", Constant.LIST_SORT_DESC);
		assertEquals(100, list.get(0).get("days"));

		Map<String, Object> pics = new LinkedHashMap<String, Object>();
		pics.put("10", "k.jpg");
		pics.put("2", "c.jpg");
		pics.put("0", "a.jpg");
		// Keys inserted as 10, 2, 0 come out as 0, 2, 10, which is numeric order, not insertion or
		// string order (string order would put 10 before 2).
		assertEquals("{\"0\":\"a.jpg\",\"2\":\"c.jpg\",\"10\":\"k.jpg\"}", Utils.uploadJsonUtil(pics));
		// An empty map gives an empty string, not {}.
		assertEquals("", Utils.uploadJsonUtil(new HashMap<String, Object>()));
	}
}
