/*
 * Drives AnnouncementActivity against a stub server and checks both the requests it sends and the
 * rows it shows. Each test registers a canned reply for one endpoint, opens the board, and moves
 * the ViewPager to the page under test with the page helper. Page 0 is school notices, 1 class
 * notices, 2 the message wall, 3 the introduction, 4 teachers, 5 the weekly menu and 6 the daily
 * routine. Screens started from the board are checked through the extras map in their intent.
 * Results coming back from the details screen are fed in with receiveResult, and private refresh
 * callbacks are reached by reflection.
 */
package cn.com.evrilor.announcement;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.find;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.intent;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.rowText;
import static cn.com.evrilor.testing.Screens.rows;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static cn.com.evrilor.testing.Screens.untilDrawn;
import static cn.com.evrilor.testing.Screens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.evrilor.R;
import cn.com.evrilor.announcement.activity.AnnouncementActivity;
import cn.com.evrilor.announcement.activity.AnnouncementDetailsActivity;
import cn.com.evrilor.announcement.activity.SendMessageActivity;
import cn.com.evrilor.announcement.activity.TeachersListDetailsActivity;
import cn.com.evrilor.announcement.activity.WallPageDetailsActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.NewMsgUtil;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;

import com.minerix.xiner.serializable.SerializableMap;
import com.minerix.xiner.window.XinerWindowManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

/**
 * The notice board (opened by the kindergarten page's notice entry and by the quick entry "today's menu"):
 * school notices, class notices, the message wall, the school introduction, teachers,
 * the weekly menu, the daily routine; search and the read mark coming back from a notice.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementBoardTest {

	/**
	 * Two school notices, newest first. The first is unread (readstatus "0") and the second is
	 * read. nextDataList "0" means there is no further page. Several tests derive their replies
	 * from this string by text replacement.
	 */
	private static final String NOTICES = "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
			+ "{\"id\":\"11\",\"uid\":\"7\",\"title\":\"六一儿童节放假通知\",\"content\":\"6月1日放假一天\",\"time\":\"1401000000\",\"readstatus\":\"0\",\"pic\":[]},"
			+ "{\"id\":\"12\",\"uid\":\"7\",\"title\":\"体检通知\",\"content\":\"请带好体检表\",\"time\":\"1400000000\",\"readstatus\":\"1\",\"pic\":[]}]}}";

	/**
	 * A fresh stub for each test. Replies are registered with answer(path, body), and the last
	 * request to a path is read back through last(path).form.
	 */
	private StubServer server;

	/**
	 * Every test starts signed in as user 301 with token at-301 and current child 31. The
	 * assertions below expect the board to send these as accesstoken and bid.
	 */
	@Before
	public void setUp() {
		server = server();
		login("301", "at-301");
		baby("31", "朵朵");
	}

	/**
	 * Switches the board's ViewPager to the given page index, then calls idle(0) before the caller
	 * looks up views on that page.
	 */
	private static void page(AnnouncementActivity board, int page) {
		((ViewPager) board.findViewById(R.id.announcement_content_viewpager)).setCurrentItem(page);
		idle(0);
	}

	@Test
	public void schoolNoticesListAndOpenANotice() {
		server.answer("garden/announce/getlist", NOTICES);
		AnnouncementActivity board = open(AnnouncementActivity.class);
		AdapterView<?> list = rows(board, R.id.garden_announcement_ListView, 2);

		assertEquals("31", server.last("garden/announce/getlist").form.get("bid"));
		assertEquals("at-301", server.last("garden/announce/getlist").form.get(Constant.ACCESSTOKEN));
		assertTrue(rowText(list, 0).contains("六一儿童节放假通知"));
		assertTrue(rowText(list, 0).contains("6月1日放假一天"));
		// getView with a null convertView builds a new row from the adapter data, so this checks
		// the read marker of notice 11 rather than a recycled view. An unread notice shows the
		// marker.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.garden_announcement_read).getVisibility());

		tapItem(list, 0);
		// All values in the details extras are strings. The position is the tapped row index and
		// the status is the notice's readstatus.
		Map<String, Object> opened = params(started(AnnouncementDetailsActivity.class));
		assertEquals("garden", opened.get("source"));
		assertEquals("11", opened.get("id"));
		assertEquals("0", opened.get("position"));
		assertEquals("0", opened.get("status"));
	}

	@Test
	public void aNoticeComesBackReadAndSearchSendsTheKeyword() {
		server.answer("garden/announce/getlist", NOTICES);
		AnnouncementActivity board = open(AnnouncementActivity.class);
		final AdapterView<?> list = rows(board, R.id.garden_announcement_ListView, 2);
		tapItem(list, 0);
		started(AnnouncementDetailsActivity.class);

		// 公告详情返回时带回位置和来源
		Map<String, Object> back = new HashMap<String, Object>();
		back.put("position", "0");
		back.put("isWho", "garden");
		SerializableMap extra = new SerializableMap();
		extra.setMap(back);
		// receiveResult finds the request code from the intent that started
		// AnnouncementDetailsActivity, which is why the first argument targets that class. Without
		// the earlier tapItem there would be no matching start.
		shadowOf(board).receiveResult(new Intent(board, AnnouncementDetailsActivity.class), android.app.Activity.RESULT_OK,
				new Intent().putExtra(XinerWindowManager.IntentMapKey, extra));
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.garden_announcement_read).getVisibility());

		// 再进公告栏（显示缓存）仍是已读
		AdapterView<?> again = rows(open(AnnouncementActivity.class), R.id.garden_announcement_ListView, 2);
		assertEquals(View.GONE, again.getAdapter().getView(0, null, again).findViewById(R.id.garden_announcement_read).getVisibility());

		// The right title button reveals the search field. The keyword goes out in a new getlist
		// request with op "new".
		tap(board, R.id.title_right_imageButton);
		type(board, R.id.search_editText, "体检");
		tap(board, R.id.search_button);
		// The search request is asynchronous, so the test waits until a getlist request carrying
		// wd has been recorded.
		until(() -> server.last("garden/announce/getlist").form.containsKey("wd"));
		assertEquals("体检", server.last("garden/announce/getlist").form.get("wd"));
		assertEquals("new", server.last("garden/announce/getlist").form.get("op"));
	}

	@Test
	public void theReadMarkFollowsTheNoticeWhenTheListReloadsMeanwhile() {
		server.answer("garden/announce/getlist", NOTICES);
		AnnouncementActivity board = open(AnnouncementActivity.class);
		final AdapterView<?> list = rows(board, R.id.garden_announcement_ListView, 2);
		tapItem(list, 0);
		started(AnnouncementDetailsActivity.class);

		// 看公告时来了新公告的提示，列表重新加载，新公告排在最前
		server.answer("garden/announce/getlist", NOTICES.replace("[{", "[{\"id\":\"13\",\"uid\":\"7\",\"title\":\"新学期通知\","
				+ "\"content\":\"9月1日开学\",\"time\":\"1402000000\",\"readstatus\":\"0\",\"pic\":[]},{"));
		// This prompt broadcast makes the board reload the school notices. rows(list, 3) then
		// waits until the same list view shows the three-row reply.
		app().sendBroadcast(new Intent("cn.com.whtxiner.prompt"));
		rows(list, 3);

		Map<String, Object> back = new HashMap<String, Object>();
		back.put("position", "0");
		back.put("isWho", "garden");
		SerializableMap extra = new SerializableMap();
		extra.setMap(back);
		shadowOf(board).receiveResult(new Intent(board, AnnouncementDetailsActivity.class), android.app.Activity.RESULT_OK,
				new Intent().putExtra(XinerWindowManager.IntentMapKey, extra));
		// The result still says position "0", yet row 0 (the new notice 13) stays unread and row 1
		// (notice 11) turns read. So the read mark must be matched to the notice that was opened,
		// not to the stale row index.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.garden_announcement_read).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.garden_announcement_read).getVisibility());
	}

	@Test
	public void noSchoolNoticesYetShowsNoData() {
		// An empty datalist must lead to the no-data text rather than an empty list.
		server.answer("garden/announce/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":[]}}");
		AnnouncementActivity board = open(AnnouncementActivity.class);
		waitText(board, "暂无数据");
	}

	@Test
	public void aPullDownWithoutNetworkEndsTheHeaderSpinner() throws Exception {
		server.answer("garden/announce/getlist", NOTICES);
		AnnouncementActivity board = open(AnnouncementActivity.class);
		rows(board, R.id.garden_announcement_ListView, 2);
		// With no active network info, the connectivity manager reports no connection for the
		// following refresh.
		shadowOf(board.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

		View pull = board.findViewById(R.id.garden_announcement__pulltorefreshview);
		// headerRefreshing is private. Calling it by reflection starts a pull-down refresh without
		// simulating a drag gesture.
		Method headerRefreshing = PullToRefreshView.class.getDeclaredMethod("headerRefreshing");
		headerRefreshing.setAccessible(true);
		headerRefreshing.invoke(pull);
		// The header spinner must be hidden again even though no request could be sent.
		untilDrawn(() -> pull.findViewById(R.id.pull_to_refresh_roundness).getVisibility() == View.GONE);
	}

	@Test
	public void theBoardIsRecreatedAfterARotation() {
		server.answer("garden/announce/getlist", NOTICES);
		// A controller is kept instead of using open, because recreate() is only available on the
		// controller.
		ActivityController<AnnouncementActivity> board = Robolectric.buildActivity(AnnouncementActivity.class,
				intent(AnnouncementActivity.class)).setup();
		rows(board.get(), R.id.garden_announcement_ListView, 2);
		// recreate() destroys and rebuilds the activity the way a rotation does. The list is
		// waited for again on the new instance returned by board.get().
		board.recreate();
		AdapterView<?> list = rows(board.get(), R.id.garden_announcement_ListView, 2);
		assertTrue(rowText(list, 0).contains("六一儿童节放假通知"));

		// 重建后的搜索交给恢复的园所公告页
		tap(board.get(), R.id.title_right_imageButton);
		type(board.get(), R.id.search_editText, "体检");
		tap(board.get(), R.id.search_button);
		until(() -> "体检".equals(server.last("garden/announce/getlist").form.get("wd")));
	}

	@Test
	public void loadingMoreSchoolNoticesContinuesAfterTheLastOne() throws Exception {
		// nextDataList "1" marks that more notices exist, which allows loading more.
		StringBuilder page = new StringBuilder("{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"1\",\"datalist\":[");
		for (int i = 0; i < 10; i++) {
			// Notice i gets id 100 - i and time 1401000000 - i * 100. With i running 0 to 9, the
			// last row has id 91 and time 1400999100.
			page.append(i == 0 ? "" : ",").append("{\"id\":\"").append(100 - i).append("\",\"title\":\"通知").append(i)
					.append("\",\"content\":\"内容\",\"time\":\"").append(1401000000 - i * 100).append("\",\"readstatus\":\"1\",\"pic\":[]}");
		}
		server.answer("garden/announce/getlist", page.append("]}}").toString());
		AnnouncementActivity board = open(AnnouncementActivity.class);
		rows(board, R.id.garden_announcement_ListView, 10);

		// 上拉加载更多（列表底部的刷新控件回调）
		java.lang.reflect.Field garden = AnnouncementActivity.class.getDeclaredField("gardenFragment");
		garden.setAccessible(true);
		((cn.com.evrilor.announcement.fragment.GardenAnnouncementFragment) garden.get(board)).onFooterRefresh(null);
		// Loading more sends op "old". The wait ends only when such a request has been recorded.
		until(() -> "old".equals(server.last("garden/announce/getlist").form.get("op")));
		Map<String, String> more = server.last("garden/announce/getlist").form;
		// The next page starts after the last row: i = 9 gives startID 100 - 9 = 91 and startTime
		// 1401000000 - 900 = 1400999100.
		assertEquals("91", more.get("startID"));
		assertEquals("1400999100", more.get("startTime"));
	}

	@Test
	public void classNoticesOpenTheClassNotice() {
		// Class notices use their own endpoint. The reply reuses NOTICES with the first title
		// changed, so the row text shows this page was filled from it.
		server.answer("garden/classannounce/getlist", NOTICES.replace("六一儿童节放假通知", "大一班春游"));
		AnnouncementActivity board = open(AnnouncementActivity.class);
		page(board, 1);
		AdapterView<?> list = rows(board, R.id.class_announcement_ListView, 2);
		assertTrue(rowText(list, 0).contains("大一班春游"));

		// Tapping the second row opens notice 12 with source "class" and position "1".
		tapItem(list, 1);
		Map<String, Object> opened = params(started(AnnouncementDetailsActivity.class));
		assertEquals("class", opened.get("source"));
		assertEquals("12", opened.get("id"));
		assertEquals("1", opened.get("position"));
	}

	@Test
	public void theMessageWallShowsNotesAndOpensThemAndTheEditor() {
		// One wall note with its pin and paper colour fields. contenttype "1" is the text form the
		// list expects here.
		server.answer("garden/leaveword/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"21\",\"uid\":\"301\",\"sname\":\"朵朵\",\"uname\":\"妈妈\",\"content\":\"老师辛苦了\",\"contenttype\":\"1\","
				+ "\"time\":\"1401000000\",\"color_nail\":\"2\",\"color_wall\":\"3\"}]}}");
		AnnouncementActivity board = open(AnnouncementActivity.class);
		page(board, 2);
		waitText(board, "老师辛苦了");
		// The wall list is expected to request 12 notes per page.
		assertEquals("12", server.last("garden/leaveword/getlist").form.get("perpage"));

		View wall = board.findViewById(R.id.wall_list);
		// The note is located by its rendered text, which joins sname and uname before the
		// content.
		View note = find(wall, "朵朵妈妈: 老师辛苦了");
		// The tap goes through the wall view's own touch handling at the note's position (see
		// touch below).
		touch(wall, note);
		assertEquals("21", params(started(WallPageDetailsActivity.class)).get("id"));

		// send_wall_text opens the note editor.
		tap(board, R.id.send_wall_text);
		started(SendMessageActivity.class);
	}

	@Test
	public void aNewNotePromptBeforeTheWallIsShownLoadsItWhenShown() {
		server.answer("garden/leaveword/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"21\",\"uid\":\"301\",\"sname\":\"朵朵\",\"uname\":\"妈妈\",\"content\":\"老师辛苦了\",\"contenttype\":\"1\","
				+ "\"time\":\"1401000000\",\"color_nail\":\"2\",\"color_wall\":\"3\"}]}}");
		AnnouncementActivity board = open(AnnouncementActivity.class);
		// 还在园所公告页时推送来留言墙的新留言提示
		new NewMsgUtil(app()).saveMsgNum("{\"uid\":\"9\",\"rid\":\"301\",\"bid\":\"31\",\"notify\":\"0\","
				+ "\"data\":{\"identy\":\"1\",\"title\":\"t\",\"body\":{\"module\":\"17\",\"type\":\"1\"}}}");
		app().sendBroadcast(new Intent("cn.com.whtxiner.prompt"));
		idle(0);
		// The wall page is only shown after the prompt, and it must still load and show the note.
		page(board, 2);
		waitText(board, "老师辛苦了");
	}

	/** 在瀑布流上点一下某项所在的位置 */
	private static void touch(View list, View inner) {
		int[] at = new int[2];
		int[] origin = new int[2];
		inner.getLocationInWindow(at);
		list.getLocationInWindow(origin);
		float x = at[0] - origin[0] + inner.getWidth() / 2f;
		float y = at[1] - origin[1] + inner.getHeight() / 2f;
		// Both events share one down time, and the up comes 50 ms later. That is well under the
		// platform long-press timeout, so the gesture counts as a plain tap.
		long now = SystemClock.uptimeMillis();
		idle(600);
		// The events go to the list, not to the note, so the list decides from the coordinates
		// which item was hit.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(0);
	}

	@Test
	public void theSchoolIntroductionShowsItsPages() {
		// Unlike the paged lists, this reply's data is a plain array of introduction entries.
		server.answer("garden/intro/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
				+ "{\"id\":\"1\",\"uid\":\"7\",\"uname\":\"园长\",\"title\":\"阳光幼儿园简介\",\"pic\":\"\",\"content\":\"我园创办于2001年\","
				+ "\"time\":\"1401000000\",\"nurseryid\":\"9\",\"scopeid\":\"1\"}]}");
		AnnouncementActivity board = open(AnnouncementActivity.class);
		page(board, 3);
		waitText(board, "阳光幼儿园简介");
		assertTrue(text(board).contains("我园创办于2001年"));
		assertEquals("31", server.last("garden/intro/getlist").form.get("bid"));
	}

	@Test
	public void teachersShowTheClassTeacherAndOpenAProfile() {
		// The teachers reply carries three lists: principallist, classlist and nurserylist. Only
		// the classlist entry has a motto.
		server.answer("garden/member/getlistTeacherList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{"
				+ "\"principallist\":[{\"cuid\":\"900\",\"uid\":\"90\",\"uname\":\"王园长\",\"positionname\":\"园长\",\"mobile\":\"13800000001\"}],"
				+ "\"classlist\":[{\"cuid\":\"901\",\"uid\":\"91\",\"uname\":\"李老师\",\"positionname\":\"班主任\",\"motto\":\"爱每一个孩子\","
				+ "\"classname\":\"大一班\",\"mobile\":\"13800000002\",\"groupid\":\"3\"}],"
				+ "\"nurserylist\":[{\"cuid\":\"902\",\"uid\":\"92\",\"uname\":\"张老师\",\"positionname\":\"保育员\",\"mobile\":\"13800000003\"}]}}");
		AnnouncementActivity board = open(AnnouncementActivity.class);
		page(board, 4);
		// The class teacher's motto and name appear on the page outside the grid.
		waitText(board, "爱每一个孩子");
		assertTrue(text(board).contains("李老师"));

		// The grid is expected to hold two entries, and the second shows the nurserylist teacher.
		GridView grid = (GridView) rows(board, R.id.teacherlist_teacherGridView, 2);
		assertTrue(rowText(grid, 1).contains("张老师"));
		tapItem(grid, 1);
		Map<String, Object> opened = params(started(TeachersListDetailsActivity.class));
		// Opening from the grid marks the click source as allList.
		assertEquals("allList", opened.get("clickSource"));
	}

	@Test
	public void anEmptyTeacherListReplyEndsTheLoading() {
		// A reply with an empty body is not valid JSON. The teachers page must still leave its
		// loading state and show the failure layer.
		server.answer("garden/member/getlistTeacherList", "");
		AnnouncementActivity board = open(AnnouncementActivity.class);
		page(board, 4);
		View loading = board.findViewById(R.id.announcement_teacherList_loading_layout);
		untilDrawn(() -> loading.findViewById(R.id.loading_failure_layer).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theQuickEntryOpensTheWeeklyMenuOnItsDay() {
		server.answer("garden/recipe/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{"
				+ "\"extenddata\":{\"weektime\":\"1401033600\",\"weekday\":\"2\",\"showweek\":\"22\",\"showy\":\"2014\",\"semester\":\"1\"},"
				+ "\"list\":{\"w1\":[{\"meal\":\"小米粥\",\"dessert\":\"香蕉\",\"pic\":[]}],"
				+ "\"w2\":[{\"meal\":\"鸡蛋面\",\"dessert\":\"苹果\",\"pic\":[]},{\"meal\":\"米饭 红烧鱼\",\"dessert\":\"酸奶\",\"pic\":[]},"
				+ "{\"meal\":\"馄饨\",\"dessert\":\"梨\",\"pic\":[]}]}}}");
		// 快捷入口“今日食谱”传 source=TodayRecipe
		AnnouncementActivity board = open(AnnouncementActivity.class, "source", "TodayRecipe");
		assertEquals(5, ((ViewPager) board.findViewById(R.id.announcement_content_viewpager)).getCurrentItem());
		// The dishes checked here all come from w2, the list matching weekday "2" in the reply's
		// extenddata. The w1 dish is not checked.
		waitText(board, "米饭 红烧鱼");
		String shown = text(board);
		assertTrue(shown.contains("鸡蛋面"));
		assertTrue(shown.contains("酸奶"));
		assertTrue(shown.contains("馄饨"));
		assertEquals("31", server.last("garden/recipe/getlist").form.get("bid"));
	}

	@Test
	public void theDailyRoutineListsItsTimes() {
		server.answer("garden/daydoing/getinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
				+ "{\"showtime\":\"07:30-08:00\",\"content\":\"入园晨检\"},{\"showtime\":\"08:00-08:30\",\"content\":\"早餐\"}]}");
		AnnouncementActivity board = open(AnnouncementActivity.class);
		page(board, 6);
		// The list has three rows for two routine entries, because a header row comes first.
		AdapterView<?> list = rows(board, R.id.workrest_time_listView, 3);
		// 第一行是表头
		assertTrue(rowText(list, 0).contains("活动内容"));
		assertTrue(rowText(list, 1).contains("07:30-08:00"));
		assertTrue(rowText(list, 1).contains("入园晨检"));
		assertTrue(rowText(list, 2).contains("早餐"));
	}
}
