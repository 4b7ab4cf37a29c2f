/*
 * Robolectric tests of the family event detail, event editing with local reminders, and the micro
 * diary list. DETAIL is one canned event that several tests reuse, some swapping its remind or
 * repeat code with String.replace. START puts the event two days ahead, so a one-day reminder
 * falls in the future. The edit tests check the edit request's fields, the RemindTable row stored
 * for event 301, and the next alarm set with AlarmManager, read through Robolectric's shadow. The
 * diary tests check requests for category 2, the screens started from the list, and the reload
 * after a prompt broadcast.
 */
package cn.com.evrilor.family;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static cn.com.evrilor.testing.Screens.quiet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.GrowDiaryDetailActivity;
import cn.com.evrilor.baby.activity.WriteDiaryActivity;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.family.activity.AddEventRemindActivity;
import cn.com.evrilor.family.activity.MicroDiaryActivity;
import cn.com.evrilor.family.activity.ToPlayDetailActivity;
import cn.com.evrilor.family.protocol.RemindTable;
import cn.com.evrilor.utils.NewMsgUtil;

import java.util.HashMap;
import java.util.Map;

import android.content.Intent;
import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** 家庭活动：活动详情（27）、修改活动提醒（28）；微记（30） */
@RunWith(RobolectricTestRunner.class)
public class FamilyEventsTest {

	/** 两天后（取整分钟）开始、再过两小时结束的活动（服务器的时间以秒计） */
	private static final long START = (System.currentTimeMillis() / 1000 + 2 * 86400) / 60 * 60;
	/**
	 * One event lasting two hours with remind code 6 and repeat 0. Code 6 is expected to show as
	 * 提前1天,不重复 and to set the alarm one day before START.
	 */
	private static final String DETAIL = "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"title\":\"去动物园\",\"place\":\"市动物园\","
			+ "\"starttime\":\"" + START + "\",\"endtime\":\"" + (START + 7200) + "\",\"extend\":\"带上水壶\",\"remind\":\"6\","
			+ "\"repeat\":\"0\",\"actor\":[{\"rid\":\"501\"},{\"rid\":\"502\"}]}}";

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		FamilyScreens.login();
		FamilyScreens.contact("502", "朵朵爸爸");
	}

	/**
	 * The alarm service that Robolectric's shadow inspects for scheduled alarms.
	 */
	private AlarmManager alarms() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void eventDetailShowsTheEvent() {
		server.answer("api/activity/view", DETAIL);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", "301");
		ToPlayDetailActivity detail = open(ToPlayDetailActivity.class, map);

		// The id extra must reach the view request's form.
		assertEquals("301", request(server, "api/activity/view").form.get("id"));
		until(() -> text(detail).contains("去动物园"));
		assertTrue(text(detail).contains("市动物园"));
		assertTrue(text(detail).contains("带上水壶"));
	}

	@Test
	public void editedEventIsSavedAndRemindedLocally() {
		server.answer("api/activity/view", DETAIL);
		server.answer("api/activity/edit", "{\"status\":\"1\",\"msg\":\"ok\"}");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("source", "PlayModify");
		map.put("id", "301");
		// With source PlayModify, the screen loads event 301 through the view request before
		// editing.
		AddEventRemindActivity edit = open(AddEventRemindActivity.class, map);

		request(server, "api/activity/view");
		// The test waits for the loaded title first, so the typed title replaces it instead of
		// being overwritten by the load.
		until(() -> "去动物园".contentEquals(((android.widget.TextView) edit.findViewById(R.id.remind_title_account)).getText()));
		type(edit, R.id.remind_title_account, "去植物园");
		tap(edit, R.id.remind_submit_text);
		StubServer.Request sent = request(server, "api/activity/edit");
		assertEquals("301", sent.form.get("id"));
		assertEquals("去植物园", sent.form.get("title"));
		assertEquals("市动物园", sent.form.get("place"));
		assertEquals(String.valueOf(START), sent.form.get("starttime"));
		// The actor field is expected to carry 502 alone, though the event's actor list holds 501
		// and 502.
		assertEquals("502", sent.form.get("actor"));
		until(() -> !new DatabaseManager(app()).getDBObj()
				.findAllByWhere(RemindTable.class, "tid='301'").isEmpty());
		// Code 6 is one day ahead: (START − 86400) seconds × 1000 gives the trigger in
		// milliseconds, one day from now.
		assertEquals((START - 86400) * 1000, shadowOf(alarms()).peekNextScheduledAlarm().getTriggerAtMs());
	}

	/** 修改活动时显示活动原来的提醒（代码 2：提前5分钟），与选择器、活动详情的对照一致；不改提醒就保存时仍发原来的提醒 */
	@Test
	public void editScreenShowsTheEventsReminder() {
		// Code 2 is expected to show as 提前5分钟 and to be sent back unchanged.
		server.answer("api/activity/view", DETAIL.replace("\"remind\":\"6\"", "\"remind\":\"2\""));
		server.answer("api/activity/edit", "{\"status\":\"1\",\"msg\":\"ok\"}");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("source", "PlayModify");
		map.put("id", "301");
		AddEventRemindActivity edit = open(AddEventRemindActivity.class, map);

		until(() -> "提前5分钟,不重复".equals(text(edit, R.id.remind_time)));
		tap(edit, R.id.remind_submit_text);
		assertEquals("2", request(server, "api/activity/edit").form.get("remind"));
	}

	/** 打开提醒设置、不改就确定：保存时仍发原来的提醒和重复，本地提醒照常设好 */
	@Test
	public void confirmingTheReminderSettingsUnchangedKeepsThem() {
		server.answer("api/activity/view", DETAIL);
		server.answer("api/activity/edit", "{\"status\":\"1\",\"msg\":\"ok\"}");
		AddEventRemindActivity edit = open(AddEventRemindActivity.class, "source", "PlayModify", "id", "301");

		until(() -> "提前1天,不重复".equals(text(edit, R.id.remind_time)));
		// The reminder popup is opened and confirmed without any change.
		tap(edit, R.id.remind_RelativeLayout);
		tap(popup().findViewById(R.id.remind_sure));
		assertEquals("提前1天,不重复", text(edit, R.id.remind_time));
		tap(edit, R.id.remind_submit_text);
		StubServer.Request sent = request(server, "api/activity/edit");
		assertEquals("6", sent.form.get("remind"));
		assertEquals("0", sent.form.get("repeat"));
		until(() -> shadowOf(alarms()).peekNextScheduledAlarm() != null);
		assertEquals((START - 86400) * 1000, shadowOf(alarms()).peekNextScheduledAlarm().getTriggerAtMs());
	}

	/** 每月重复、第一次提醒已过（两天后的活动提前3天提醒）：保存后界面不卡住，本地提醒存下 */
	@Test
	public void aMonthlyEventWhoseFirstReminderIsPastIsSaved() {
		// Code 7 (three days ahead) with repeat 3 (monthly) on an event two days ahead, so the
		// first reminder time is already a day in the past.
		server.answer("api/activity/view", DETAIL.replace("\"remind\":\"6\"", "\"remind\":\"7\"")
				.replace("\"repeat\":\"0\"", "\"repeat\":\"3\""));
		server.answer("api/activity/edit", "{\"status\":\"1\",\"msg\":\"ok\"}");
		AddEventRemindActivity edit = open(AddEventRemindActivity.class, "source", "PlayModify", "id", "301");

		until(() -> "提前3天,每月".equals(text(edit, R.id.remind_time)));
		tap(edit, R.id.remind_submit_text);
		assertEquals("3", request(server, "api/activity/edit").form.get("repeat"));
		// A stored RemindTable row for event 301 shows that the save ran to its end.
		until(() -> !new DatabaseManager(app()).getDBObj()
				.findAllByWhere(RemindTable.class, "tid='301'").isEmpty());
	}

	@Test
	public void microDiaryListsTheFamilysNotesAndOpensOne() {
		// Family 5001 matches the rid on the answered note.
		FamilyScreens.family("5001", "朵朵一家");
		server.answer("api/diary/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"801\",\"uid\":\"502\",\"content\":\"今天朵朵会叫爸爸了\",\"time\":\"1700000000\",\"mytime\":\"1700000000\","
				+ "\"voice\":\"\",\"attachment\":\"\",\"rids\":[{\"rid\":\"5001\"}]}]}}");
		MicroDiaryActivity diary = open(MicroDiaryActivity.class);

		// The micro diary asks for category 2, and the screens it starts receive the same cateid.
		assertEquals("2", request(server, "api/diary/showList").form.get("cateid"));
		ListView list = (ListView) diary.findViewById(R.id.baby_diary_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(text(list.getAdapter().getView(0, null, list)).contains("今天朵朵会叫爸爸了"));

		tapItem(list, 0);
		Map<String, Object> detail = params(started(GrowDiaryDetailActivity.class));
		assertEquals("801", detail.get("id"));
		assertEquals("2", detail.get("cateid"));
		tap(diary, R.id.baby_diary_send_button);
		assertEquals("2", params(started(WriteDiaryActivity.class)).get("cateid"));
	}

	/** 翻到下一页后收到新消息提示：从最新的一条重新加载 */
	@Test
	public void microDiaryReloadsFromTheNewestOnAPromptAfterPaging() {
		FamilyScreens.family("5001", "朵朵一家");
		StringBuilder page = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			// Ten notes with ids 810 down to 801 and falling times, so the list holds them newest
			// first.
			page.append(i == 0 ? "" : ",").append("{\"id\":\"" + (810 - i) + "\",\"uid\":\"502\",\"content\":\"第" + i + "条\",\"time\":\"" + (1700000000 - i)
					+ "\",\"mytime\":\"" + (1700000000 - i) + "\",\"voice\":\"\",\"attachment\":\"\",\"rids\":[{\"rid\":\"5001\"}]}");
		}
		// nextDataList 1 marks that more pages exist, which the footer refresh relies on.
		server.answer("api/diary/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"1\",\"datalist\":[" + page + "]}}");
		MicroDiaryActivity diary = open(MicroDiaryActivity.class);
		ListView list = (ListView) diary.findViewById(R.id.baby_diary_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		// The footer refresh is called directly instead of through a drag gesture.
		diary.onFooterRefresh((PullToRefreshView) diary.findViewById(R.id.diary_pulltorefreshview));
		// Paging asks with op old.
		until(() -> "old".equals(request(server, "api/diary/showList").form.get("op")));
		quiet();

		// A new-message entry for module 12 and family 5001 is stored before the prompt is
		// broadcast.
		new NewMsgUtil(app()).saveMsgNum("{\"uid\":\"502\",\"rid\":\"501\",\"bid\":\"\",\"notify\":\"0\",\"data\":{\"identy\":\"1\",\"title\":\"t\","
				+ "\"body\":{\"module\":\"12\",\"type\":\"2\",\"id\":\"5001\"}}}");
		// The request count before the broadcast, so the wait below notices the first request that
		// follows it.
		int asked = server.requests().size();
		app().sendBroadcast(new Intent("cn.com.whtxiner.prompt"));
		until(() -> server.requests().size() > asked);
		StubServer.Request reload = request(server, "api/diary/showList");
		assertEquals("new", reload.form.get("op"));
		// op new with an empty startID reloads from the newest note rather than continuing from
		// the last paged id.
		assertEquals("", reload.form.get("startID"));
	}
}
