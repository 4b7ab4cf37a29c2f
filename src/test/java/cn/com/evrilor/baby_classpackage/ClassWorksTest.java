/*
 * Covers the class exhibition screen and a single work's detail screen under Robolectric with a
 * stub server. setUp only logs in and selects a baby. Each test registers its own endpoint answers
 * before opening a screen, then checks rendered text, request form fields, and the extras or
 * result intents passed between screens. Two tests store a push message through NewMsgUtil to
 * check that new works are fetched from the server: one on reopening the screen, one on a
 * broadcast while it is open. Comment paging is driven by calling onFooterRefresh directly.
 */
package cn.com.evrilor.baby_classpackage;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.form;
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.activity.ClassClassShowActivity;
import cn.com.evrilor.baby_classpackage.activity.ClassWorkShowDetailActivity;
import cn.com.evrilor.utils.NewMsgUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** The class exhibition (class picker and keyword), a work's detail, comment and share. */
@RunWith(RobolectricTestRunner.class)
public class ClassWorksTest {

	/**
	 * Stub server from setUp, holding per-endpoint answers and the requests made to each.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		login("301", "at-301");
		baby("31", "朵朵");
	}

	@Test
	public void theClassShowListsWorksPicksAClassAndSearches() {
		// The class list answer names selfid 5. Class 5 is the one the works request carries once
		// the picker is confirmed.
		server.answer("garden/works/getclasslist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"classname\":\"大一班\",\"datalist\":["
				+ "{\"id\":\"55\",\"sid\":\"33\",\"sname\":\"乐乐\",\"uname\":\"李老师\",\"title\":\"彩虹\",\"content\":\"水彩\",\"time\":\"1401000000\",\"pic\":[]}]}}");
		server.answer("garden/class/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"selfid\":\"5\",\"classlist\":["
				+ "{\"classid\":\"5\",\"classname\":\"大一班\"},{\"classid\":\"6\",\"classname\":\"大二班\"}]}}");
		ClassClassShowActivity show = open(ClassClassShowActivity.class);
		AdapterView<?> grid = rows(show, R.id.person_show_gridView, 1);
		assertTrue(rowText(grid, 0).contains("彩虹"));
		assertTrue(rowText(grid, 0).contains("乐乐"));
		// Works are requested six per page.
		assertEquals("6", server.last("garden/works/getclasslist").form.get("perpage"));
		// Waits until the class list has been requested before the grid is tapped and the picker
		// is used.
		until(() -> server.last("garden/class/getlist") != null);
		// Here mPosition is passed as the int 0, not a string as in the photo viewer, so the
		// assertion compares with an int.
		tapItem(grid, 0);
		Map<String, Object> opened = params(started(ClassWorkShowDetailActivity.class));
		assertEquals("55", opened.get("id"));
		assertEquals(0, opened.get("mPosition"));

		// 换班级：点标题，在选择框里确定
		tap(show, R.id.title_main_textView);
		// Confirming the picker without moving it keeps class 5, which is selfid in the class list
		// answer. The next works request therefore carries classid 5, and the title keeps that
		// class's name.
		PopupWindow picker = shadowOf(app()).getLatestPopupWindow();
		tap(picker.getContentView().findViewById(R.id.activity_class_person_show_poupwindow_confirm));
		until(() -> "5".equals(server.last("garden/works/getclasslist").form.get("classid")));
		assertEquals("大一班", text(show, R.id.title_main_textView));

		// Keyword search uses a different endpoint, works/getlist, with the typed text sent as wd.
		type(show, R.id.search_editText, "乐乐");
		tap(show, R.id.search_button);
		assertEquals("乐乐", form(server, "garden/works/getlist").get("wd"));
	}

	/** 推送记下了班级展的新作品：再进班级展时向服务器取，而不是只显示缓存 */
	@Test
	public void newClassShowWorksAreFetchedNotTakenFromTheCache() {
		// The first answer shows work 55. The second swaps in id 56 and a new title, so seeing
		// that title proves a new request was made.
		String works = "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"classname\":\"大一班\",\"datalist\":["
				+ "{\"id\":\"55\",\"sid\":\"33\",\"sname\":\"乐乐\",\"uname\":\"李老师\",\"title\":\"彩虹\",\"content\":\"水彩\",\"time\":\"1401000000\",\"pic\":[]}]}}";
		server.answer("garden/works/getclasslist", works);
		ClassClassShowActivity show = open(ClassClassShowActivity.class);
		assertTrue(rowText(rows(show, R.id.person_show_gridView, 1), 0).contains("彩虹"));

		server.answer("garden/works/getclasslist", works.replace("\"55\"", "\"56\"").replace("彩虹", "小船"));
		// The message is addressed to rid 301 and bid 31, the user and baby from setUp. Its body
		// module 6 and type 1 are the values these tests use for new class-show works.
		new NewMsgUtil(app()).saveMsgNum("{\"uid\":\"9\",\"rid\":\"301\",\"bid\":\"31\",\"notify\":\"0\","
				+ "\"data\":{\"identy\":\"1\",\"title\":\"t\",\"body\":{\"module\":\"6\",\"type\":\"1\"}}}");
		// Reopening must show the new title, not the cached first answer.
		ClassClassShowActivity again = open(ClassClassShowActivity.class);
		until(() -> text(again).contains("小船"));
	}

	/** A push for new class-show works while the show is open brings them in. */
	@Test
	public void aPushWhileTheClassShowIsOpenFetchesTheNewWorks() {
		String works = "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"classname\":\"大一班\",\"datalist\":["
				+ "{\"id\":\"55\",\"sid\":\"33\",\"sname\":\"乐乐\",\"uname\":\"李老师\",\"title\":\"彩虹\",\"content\":\"水彩\",\"time\":\"1401000000\",\"pic\":[]}]}}";
		server.answer("garden/works/getclasslist", works);
		ClassClassShowActivity show = open(ClassClassShowActivity.class);
		assertTrue(rowText(rows(show, R.id.person_show_gridView, 1), 0).contains("彩虹"));

		server.answer("garden/works/getclasslist", works.replace("\"55\"", "\"56\"").replace("彩虹", "小船"));
		new NewMsgUtil(app()).saveMsgNum("{\"uid\":\"9\",\"rid\":\"301\",\"bid\":\"31\",\"notify\":\"0\","
				+ "\"data\":{\"identy\":\"1\",\"title\":\"t\",\"body\":{\"module\":\"6\",\"type\":\"1\"}}}");
		// The message is stored first; this broadcast, sent while the screen is open, is what the
		// test relies on to bring in the new title.
		app().sendBroadcast(new Intent("cn.com.whtxiner.prompt"));
		until(() -> text(show).contains("小船"));
	}

	@Test
	public void aWorkShowsItsDetailTakesACommentAndIsShared() {
		// The work's own content lands in the list header, which rowText reads at index -1.
		server.answer("garden/works/getinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"bid\":\"31\",\"sname\":\"朵朵\","
				+ "\"classname\":\"大一班\",\"uname\":\"李老师\",\"title\":\"小树\",\"content\":\"用树叶贴的小树\",\"time\":\"1401000000\",\"pic\":[]}}");
		server.answer("garden/comment/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"601\",\"cuid\":\"901\",\"content\":\"做得真好\",\"contenttype\":\"1\",\"second\":\"0\",\"uname\":\"李老师\","
				+ "\"time\":\"1401000100\"}]}}");
		server.answer("garden/comment/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// 我的作品点第 2 项时传的参数
		List<Map<String, Object>> idList = new ArrayList<Map<String, Object>>();
		for (String id : new String[] { "51", "52" }) {
			Map<String, Object> one = new HashMap<String, Object>();
			one.put("id", id);
			idList.add(one);
		}
		ClassWorkShowDetailActivity work = open(ClassWorkShowDetailActivity.class, "id", "52", "title", "小树",
				"mPosition", 1, "idList", idList);
		// Waits until the comment list has been requested before counting rows.
		untilDrawn(() -> server.last("garden/comment/getlist") != null);
		AdapterView<?> comments = rows(work, R.id.class_workshow_detail_ListView, 1);
		assertTrue(rowText(comments, -1).contains("用树叶贴的小树")); // 表头
		assertEquals("52", server.last("garden/works/getinfo").form.get("id"));
		assertEquals("朵朵", text(work, R.id.work_show_baby_name));
		assertEquals("李老师", text(work, R.id.work_show_teacher_name));
		assertTrue(rowText(comments, 0).contains("做得真好"));
		// Work comments use module 8, whereas photo comments use 4.
		assertEquals("8", server.last("garden/comment/getlist").form.get("module"));

		type(work, R.id.comment_editText, "宝贝真棒");
		tap(work, R.id.comment_send_textView);
		// The comment is posted with module 8, pid 52 and the typed text.
		assertEquals("8", form(server, "garden/comment/add").get("module"));
		assertEquals("52", server.last("garden/comment/add").form.get("pid"));
		assertEquals("宝贝真棒", server.last("garden/comment/add").form.get("content"));

		// The share popup's messaging entry may start a chooser that wraps the send intent. The
		// inner intent is then unwrapped before its action and text are checked.
		tap(work, R.id.title_right_imageButton);
		PopupWindow share = shadowOf(app()).getLatestPopupWindow();
		tap(share.getContentView().findViewById(R.id.share_to_three_micro_letter_layout));
		Intent sent = started();
		Intent send = Intent.ACTION_CHOOSER.equals(sent.getAction()) ? (Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text must include the work's content.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("用树叶贴的小树"));
	}

	/** A work with more comments than one page loads the older ones from its oldest comment on. */
	@Test
	public void olderCommentsOfAWorkAreLoaded() {
		server.answer("garden/works/getinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"bid\":\"31\",\"sname\":\"朵朵\","
				+ "\"classname\":\"大一班\",\"uname\":\"李老师\",\"title\":\"小树\",\"content\":\"用树叶贴的小树\",\"time\":\"1401000000\",\"pic\":[]}}");
		// The first page has nextDataList 1 and a single comment 602. The footer refresh must then
		// request op=old from 602, and the older comment is appended at index 1.
		server.answer("garden/comment/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"1\",\"datalist\":["
				+ "{\"id\":\"602\",\"cuid\":\"901\",\"content\":\"做得真好\",\"contenttype\":\"1\",\"second\":\"0\",\"uname\":\"李老师\","
				+ "\"time\":\"1401000200\"}]}}");
		List<Map<String, Object>> idList = new ArrayList<Map<String, Object>>();
		Map<String, Object> one = new HashMap<String, Object>();
		one.put("id", "52");
		idList.add(one);
		ClassWorkShowDetailActivity work = open(ClassWorkShowDetailActivity.class, "id", "52", "title", "小树",
				"mPosition", 0, "idList", idList);
		AdapterView<?> comments = rows(work, R.id.class_workshow_detail_ListView, 1);

		server.answer("garden/comment/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"601\",\"cuid\":\"902\",\"content\":\"颜色很好看\",\"contenttype\":\"1\",\"second\":\"0\",\"uname\":\"王老师\","
				+ "\"time\":\"1401000100\"}]}}");
		work.onFooterRefresh(null);
		until(() -> server.last("garden/comment/getlist").query.contains("op=old&startID=602"));
		rows(comments, 2);
		assertTrue(rowText(comments, 1).contains("颜色很好看"));
	}

	@Test
	public void aDeletedWorkGoesBackWithItsId() {
		// Status -1 with a message is the answer for a removed work.
		server.answer("garden/works/getinfo", "{\"status\":\"-1\",\"msg\":\"该作品已删除\"}");
		List<Map<String, Object>> idList = new ArrayList<Map<String, Object>>();
		Map<String, Object> one = new HashMap<String, Object>();
		one.put("id", "53");
		idList.add(one);
		ClassWorkShowDetailActivity work = open(ClassWorkShowDetailActivity.class, "id", "53", "title", "旧作品",
				"mPosition", 0, "idList", idList);
		// Polls until the screen has set its result. That result must carry delete and the work id
		// 53, so the caller can tell which item went away.
		until(() -> shadowOf(work).getResultIntent() != null);
		Map<String, Object> back = params(shadowOf(work).getResultIntent());
		assertEquals("delete", back.get("delete"));
		assertEquals("53", back.get("id"));
	}
}
