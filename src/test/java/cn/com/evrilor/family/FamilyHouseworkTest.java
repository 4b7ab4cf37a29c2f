/*
 * Robolectric tests for three family screens: saved articles, family events with their local
 * alarms, and members' birthdays. Each test first registers canned JSON on a StubServer for each
 * API key it needs, then opens the activity and drives it. The tests check the form fields of the
 * recorded requests, the rows the list adapters return, which activity was started and with which
 * parameters, and what the AlarmManager shadow holds. Two tests page with onFooterRefresh and then
 * trigger a reload, expecting op=new with an empty startID. Every test starts from the login and
 * the two contacts made in setUp.
 */
package cn.com.evrilor.family;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.longPressItem;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.until;
import static cn.com.evrilor.testing.Screens.asked;
import static cn.com.evrilor.testing.Screens.quiet;
import static cn.com.evrilor.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.family.activity.BirthdayActivity;
import cn.com.evrilor.family.activity.FamilyChatDialogActivity;
import cn.com.evrilor.family.activity.GoodArticleActivity;
import cn.com.evrilor.family.activity.PersonalDetailInformActivity;
import cn.com.evrilor.family.activity.ToPlayActivity;
import cn.com.evrilor.family.activity.ToPlayDetailActivity;
import cn.com.evrilor.happy.activity.ReadDetailActivity;

import java.util.Map;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import android.app.Activity;
import android.content.Intent;
import cn.com.evrilor.family.activity.AddEventRemindActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** 家事里的几个列表：收藏的好文（25）、家庭活动与本地提醒（26）、家人生日（29） */
@RunWith(RobolectricTestRunner.class)
public class FamilyHouseworkTest {

	/** 两天后（取整分钟）开始、再过两小时结束的活动（服务器的时间以秒计） */
	private static final long START = (System.currentTimeMillis() / 1000 + 2 * 86400) / 60 * 60;

	/**
	 * A new stub is made for every test in setUp, so answers registered by one test never reach
	 * another.
	 */
	private StubServer server;

	/**
	 * Contacts 502 and 503 give those uids display names, which the article and birthday lists are
	 * expected to show in place of bare uids.
	 */
	@Before
	public void setUp() {
		server = server();
		FamilyScreens.login();
		FamilyScreens.contact("502", "朵朵爸爸");
		FamilyScreens.contact("503", "外婆");
	}

	/**
	 * The scheduled alarms are read through Robolectric's shadowOf on this service, not through
	 * the platform API.
	 */
	private AlarmManager alarms() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void savedArticlesOpenAndOwnOnesCanBeUnsaved() {
		// Only the first item's uid matches neither contact; the second item has uid 503, which is
		// the contact 外婆.
		server.answer("api/favorite/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"21\",\"title\":\"怎样给孩子讲睡前故事\",\"time\":\"1700000000\",\"attachment\":\"\",\"pid\":\"11\",\"uid\":\"501\",\"module\":\"36\"},"
				+ "{\"id\":\"22\",\"title\":\"冬天的辅食\",\"time\":\"1690000000\",\"attachment\":\"\",\"pid\":\"12\",\"uid\":\"503\",\"module\":\"38\"}]}}");
		server.answer("api/favorite/remove", "{\"status\":\"1\",\"msg\":\"ok\"}");
		GoodArticleActivity articles = open(GoodArticleActivity.class);

		request(server, "api/favorite/showList");
		ListView list = (ListView) articles.findViewById(R.id.good_article_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Row 1 is the item with uid 503, so its view must carry the contact name registered in
		// setUp.
		assertTrue(text(list.getAdapter().getView(1, null, list)).contains("外婆"));

		tapItem(list, 0);
		// Opening an article passes the item's pid (11), not its own id (21).
		Map<String, Object> read = params(started(ReadDetailActivity.class));
		assertEquals("11", read.get("id"));
		assertEquals("4", read.get("cateid"));

		// Long-pressing opens a popup whose cancel entry sends remove with the first item's pid
		// and module; the list must then drop to one row.
		longPressItem(list, 0);
		tap(popup().findViewById(R.id.cancel_enshrine_str));
		StubServer.Request removed = request(server, "api/favorite/remove");
		assertEquals("11", removed.form.get("pid"));
		assertEquals("36", removed.form.get("module"));
		until(() -> list.getAdapter().getCount() == 1);
	}

	/** 搜索、翻到下一页后取消搜索：从最新的一条重新加载全部收藏 */
	@Test
	public void cancellingASearchAfterPagingReloadsFromTheNewest() {
		// The same one-item answer serves every showList call in this test: the first load, the
		// search, the next page and the reload.
		server.answer("api/favorite/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"1\",\"datalist\":["
				+ "{\"id\":\"21\",\"title\":\"怎样给孩子讲睡前故事\",\"time\":\"1700000000\",\"attachment\":\"\",\"pid\":\"11\",\"uid\":\"501\",\"module\":\"36\"}]}}");
		GoodArticleActivity articles = open(GoodArticleActivity.class);
		ListView list = (ListView) articles.findViewById(R.id.good_article_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		tap(articles, R.id.title_right_imageButton);
		type(articles, R.id.search_editText, "故事");
		tap(articles, R.id.search_button);
		// The search request is told apart from the first load by its wd= field.
		until(() -> asked(server, "api/favorite/showList", "wd="));
		quiet();
		// Calling onFooterRefresh directly does what pulling up the footer would do; the request
		// it sends must carry op=old.
		articles.onFooterRefresh((PullToRefreshView) articles.findViewById(R.id.good_article_pulltorefreshview));
		until(() -> "old".equals(request(server, "api/favorite/showList").form.get("op")));
		quiet();

		tap(articles, R.id.title_right_textButton);
		// Four showList requests are expected: the first load, the search, the older page and the
		// reload after the search is cancelled. Waiting for the fourth ensures that the reload was
		// sent before its fields are read.
		until(() -> server.requests().stream().filter(r -> "api/favorite/showList".equals(r.key)).count() == 4);
		StubServer.Request reload = request(server, "api/favorite/showList");
		assertEquals("new", reload.form.get("op"));
		// With op=new, an empty startID asks for the list from the newest item, not from where
		// paging stopped.
		assertEquals("", reload.form.get("startID"));
	}

	@Test
	public void eventsAreListedRemindedOpenedAndDeleted() {
		// START is the time two days from now in seconds, cut down to a whole minute. For example,
		// if now is 1,700,000,030, adding 172,800 gives 1,700,172,830, and dividing by 60 and then
		// multiplying by 60 gives 1,700,172,780. The end time is START plus two hours.
		server.answer("api/activity/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"301\",\"uid\":\"501\",\"title\":\"去动物园\",\"starttime\":\"" + START + "\",\"endtime\":\"" + (START + 7200)
				+ "\",\"remind\":\"6\",\"repeat\":\"0\",\"expire\":\"0\",\"time\":\"1700000000\"}]}}");
		server.answer("api/activity/remove", "{\"status\":\"1\",\"msg\":\"ok\"}");
		ToPlayActivity events = open(ToPlayActivity.class);

		request(server, "api/activity/showList");
		ListView list = (ListView) events.findViewById(R.id.to_paly_listView);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(text(list.getAdapter().getView(0, null, list)).contains("去动物园"));
		// With remind set to 6, the expected alarm is exactly one day (86400 s) before START,
		// multiplied by 1000 because AlarmManager trigger times are in milliseconds.
		assertEquals((START - 86400) * 1000, shadowOf(alarms()).peekNextScheduledAlarm().getTriggerAtMs());

		tapItem(list, 0);
		assertEquals("301", params(started(ToPlayDetailActivity.class)).get("id"));

		longPressItem(list, 0);
		tap(popup().findViewById(R.id.dialog_delete_text));
		assertEquals("301", request(server, "api/activity/remove").form.get("id"));
		until(() -> list.getAdapter().getCount() == 0);
		// Deleting the only event must also cancel its alarm, leaving nothing scheduled.
		assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
	}

	/** 上个月开始、每月重复的活动：列表照常显示，提醒排在今后的第一次 */
	@Test
	public void aMonthlyEventStartedBeforeIsListedAndRemindedForItsNextTime() {
		// This builds the first start in the past, then moves it forward a month at a time. For
		// example, on 15 March, going back 40 days gives 4 February and setting day 10 gives 10
		// February. The loop then passes 10 March, which is still before now, and stops at 10
		// April. Only seconds and milliseconds are zeroed, so the time of day stays as now.
		java.util.Calendar start = java.util.Calendar.getInstance();
		start.add(java.util.Calendar.DAY_OF_MONTH, -40);
		start.set(java.util.Calendar.DAY_OF_MONTH, 10);
		start.set(java.util.Calendar.SECOND, 0);
		start.set(java.util.Calendar.MILLISECOND, 0);
		// startSec is taken before the loop, so the server reports the original past start while
		// the start variable moves on to the next occurrence.
		long startSec = start.getTimeInMillis() / 1000;
		while (start.getTimeInMillis() < System.currentTimeMillis()) {
			start.add(java.util.Calendar.MONTH, 1);
		}
		// The end time lies 400 days after the first start, so the series is still running at its
		// next occurrence.
		server.answer("api/activity/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"302\",\"uid\":\"501\",\"title\":\"月度亲子会\",\"starttime\":\"" + startSec + "\",\"endtime\":\"" + (startSec + 400 * 86400)
				+ "\",\"remind\":\"1\",\"repeat\":\"3\",\"expire\":\"0\",\"time\":\"1700000000\"}]}}");
		ToPlayActivity events = open(ToPlayActivity.class);

		ListView list = (ListView) events.findViewById(R.id.to_paly_listView);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// With remind set to 1, the expected alarm is at the next occurrence itself, not at the
		// past start sent by the server.
		assertEquals(start.getTimeInMillis(), shadowOf(alarms()).peekNextScheduledAlarm().getTriggerAtMs());
	}

	/** 翻到下一页后新加了活动回来：从第一页重新加载 */
	@Test
	public void aNewEventAfterPagingReloadsTheFirstPage() {
		server.answer("api/activity/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"1\",\"datalist\":["
				+ "{\"id\":\"301\",\"uid\":\"501\",\"title\":\"去动物园\",\"starttime\":\"" + START + "\",\"endtime\":\"" + (START + 7200)
				+ "\",\"remind\":\"6\",\"repeat\":\"0\",\"expire\":\"0\",\"time\":\"1700000000\"}]}}");
		ToPlayActivity events = open(ToPlayActivity.class);
		ListView list = (ListView) events.findViewById(R.id.to_paly_listView);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// This loads the older page first, so that the reload below has to go back to the newest
		// item.
		events.onFooterRefresh((PullToRefreshView) events.findViewById(R.id.to_paly_pulltorefreshview));
		until(() -> "old".equals(request(server, "api/activity/showList").form.get("op")));
		quiet();

		tap(events, R.id.add_remind_button);
		// receiveResult delivers RESULT_OK from the started AddEventRemindActivity to the events
		// screen, which is what happens when a new event has been saved there.
		shadowOf(events).receiveResult(started(AddEventRemindActivity.class), Activity.RESULT_OK, new Intent());
		// Three requests are expected: the first load, the older page, and the reload after the
		// new event.
		until(() -> server.requests().stream().filter(r -> "api/activity/showList".equals(r.key)).count() == 3);
		StubServer.Request reload = request(server, "api/activity/showList");
		assertEquals("new", reload.form.get("op"));
		assertEquals("", reload.form.get("startID"));
	}

	@Test
	public void birthdaysPutTheNearestFirst() {
		// The server's time field is set to now, so days left are counted from today.
		long now = System.currentTimeMillis() / 1000;
		java.util.Calendar soon = java.util.Calendar.getInstance();
		soon.add(java.util.Calendar.DAY_OF_MONTH, 3);
		java.util.Calendar later = java.util.Calendar.getInstance();
		later.add(java.util.Calendar.DAY_OF_MONTH, 40);
		// The reply lists the farther birthday (40 days) before the nearer one (3 days); the
		// screen must still put the nearer one first.
		server.answer("api/family/getMemberBirth", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"time\":\"" + now + "\",\"data\":["
				+ "{\"uid\":\"503\",\"year\":\"1950\",\"month\":\"" + (later.get(java.util.Calendar.MONTH) + 1) + "\",\"day\":\"" + later.get(java.util.Calendar.DAY_OF_MONTH) + "\"},"
				+ "{\"uid\":\"502\",\"year\":\"1985\",\"month\":\"" + (soon.get(java.util.Calendar.MONTH) + 1) + "\",\"day\":\"" + soon.get(java.util.Calendar.DAY_OF_MONTH) + "\"},"
				+ "{\"uid\":\"501\",\"year\":\"1988\",\"month\":\"1\",\"day\":\"1\"}]}}");
		BirthdayActivity birthdays = open(BirthdayActivity.class);

		request(server, "api/family/getMemberBirth");
		until(() -> text(birthdays).contains("朵朵爸爸"));
		// The nearest birthday is 3 days away, and this count is expected to appear on the screen.
		assertTrue(text(birthdays).contains("3|"));
		ListView others = (ListView) birthdays.findViewById(R.id.blessed_people_list);
		// The list of others holds only 外婆: 朵朵爸爸 is shown as the nearest outside it, and the item
		// with uid 501 is not a row.
		assertEquals(1, others.getAdapter().getCount());
		assertTrue(text(others.getAdapter().getView(0, null, others)).contains("外婆"));

		// Sending wishes opens a chat with the nearest member, uid 502, as rid. Tapping the other
		// list opens that member's profile.
		tap(birthdays, R.id.send_best_wishes);
		assertEquals("502", params(started(FamilyChatDialogActivity.class)).get("rid"));
		tapItem(others, 0);
		assertEquals("503", params(started(PersonalDetailInformActivity.class)).get("uid"));
	}
}
