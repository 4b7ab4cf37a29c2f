/*
 * Tests the message wall screens against a stub server, signed in as user 301 with child 31.
 * WallPageDetailsActivity is opened with only a note id. It must load the note, list its comments
 * under module "13", add a typed comment at the top, and hide the footer spinner after a failed
 * load of older comments. SendMessageActivity must send the typed text with the selected pin and
 * paper colours and the current child's bid, then set a sendMsg result, and must send nothing when
 * the note is empty.
 */
package cn.com.evrilor.announcement;

import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.rowText;
import static cn.com.evrilor.testing.Screens.rows;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static cn.com.evrilor.testing.Screens.untilDrawn;
import static cn.com.evrilor.testing.Screens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;

import cn.com.evrilor.R;
import cn.com.evrilor.announcement.activity.SendMessageActivity;
import cn.com.evrilor.announcement.activity.WallPageDetailsActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.selsabex.pull_to_refresh.PullToRefreshView;

import java.lang.reflect.Method;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** Read a note on the message wall and comment on it, post a note with a pin and paper colour. */
@RunWith(RobolectricTestRunner.class)
public class MessageWallTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		login("301", "at-301");
		baby("31", "朵朵");
	}

	@Test
	public void aNoteShowsWithItsCommentsAndTakesANewComment() {
		// The note reply carries sname, uname, content and the two colour fields. The comment
		// reply below has a single comment.
		server.answer("garden/leaveword/getinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"sname\":\"朵朵\",\"uname\":\"妈妈\","
				+ "\"time\":\"1401000000\",\"content\":\"老师辛苦了\",\"color_nail\":\"2\",\"color_wall\":\"3\"}}");
		server.answer("garden/comment/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"91\",\"cuid\":\"901\",\"content\":\"不辛苦，应该的\",\"contenttype\":\"1\",\"second\":\"0\",\"uname\":\"李老师\","
				+ "\"time\":\"1401000100\"}]}}");
		server.answer("garden/comment/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// 留言墙点一张便签时只传 id
		WallPageDetailsActivity note = open(WallPageDetailsActivity.class, "id", "21");
		// The author line joins sname and uname inside square brackets.
		waitText(note, "[朵朵妈妈]");
		final AdapterView<?> comments = rows(note, R.id.leavemessagewalldetails_commentList, 1);
		// The note's own content sits in the list's header row, so the comments start at index 0.
		assertTrue(rowText(comments, -1).contains("老师辛苦了")); // 表头
		assertEquals("21", server.last("garden/leaveword/getinfo").form.get("id"));
		assertEquals("[朵朵妈妈]", text(note, R.id.leavemessagewalldetails_name));
		assertTrue(rowText(comments, 0).contains("不辛苦，应该的"));
		// Wall note comments are listed under module "13" with the note id as pid. Adding a
		// comment uses the same pair.
		assertEquals("13", server.last("garden/comment/getlist").form.get("module"));
		assertEquals("21", server.last("garden/comment/getlist").form.get("pid"));

		type(note, R.id.comment_editText, "谢谢李老师");
		tap(note, R.id.comment_send_textView);
		Map<String, String> sent = form(server, "garden/comment/add");
		assertEquals("21", sent.get("pid"));
		assertEquals("13", sent.get("module"));
		assertEquals("谢谢李老师", sent.get("content"));
		// A newly sent comment is expected to appear as row 0.
		untilDrawn(() -> rowText(comments, 0).contains("谢谢李老师"));
	}

	@Test
	public void aFailedLoadOfOlderCommentsEndsTheFooterSpinner() throws Exception {
		server.answer("garden/leaveword/getinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"sname\":\"朵朵\",\"uname\":\"妈妈\","
				+ "\"time\":\"1401000000\",\"content\":\"老师辛苦了\",\"color_nail\":\"2\",\"color_wall\":\"3\"}}");
		// nextDataList "1" says older comments exist, so a footer load is allowed.
		server.answer("garden/comment/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"1\",\"datalist\":["
				+ "{\"id\":\"91\",\"cuid\":\"901\",\"content\":\"不辛苦，应该的\",\"contenttype\":\"1\",\"second\":\"0\",\"uname\":\"李老师\","
				+ "\"time\":\"1401000100\"}]}}");
		WallPageDetailsActivity note = open(WallPageDetailsActivity.class, "id", "21");
		rows(note, R.id.leavemessagewalldetails_commentList, 1);

		// 上拉加载更早的评论，请求失败
		server.answer("garden/comment/getlist", "{\"status\":\"0\",\"msg\":\"服务器忙\"}");
		View pull = note.findViewById(R.id.details_pullToRefreshView);
		// footerRefreshing is private and is called by reflection to start a pull-up load without
		// a drag gesture.
		Method footerRefreshing = PullToRefreshView.class.getDeclaredMethod("footerRefreshing");
		footerRefreshing.setAccessible(true);
		footerRefreshing.invoke(pull);
		// Waiting for op "old" confirms that the failing request was actually sent before the
		// spinner is checked.
		until(() -> "old".equals(server.last("garden/comment/getlist").form.get("op")));
		// The footer progress view must be hidden again after the failed reply.
		untilDrawn(() -> pull.findViewById(R.id.pull_to_load_progress).getVisibility() == View.GONE);
	}

	@Test
	public void postingANoteSendsItsTextAndColours() {
		server.answer("garden/leaveword/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		SendMessageActivity editor = open(SendMessageActivity.class);
		assertTrue(text(editor).contains("发布留言"));
		type(editor, R.id.releaseleavemessage_edittext, "明天我来接孩子");
		// These taps pick a pin colour, switch to the paper choices, then pick a paper colour.
		// With them the form is expected to carry color_nail "2" and color_wall "5".
		tap(editor, R.id.releaseleavemessage_thrid_layout);
		tap(editor, R.id.releaseleavemessage_note_text);
		tap(editor, R.id.releaseleavemessage_six_noteLayout);
		tap(editor, R.id.releaseleavemessage_submit_button);

		Map<String, String> sent = form(server, "garden/leaveword/add");
		assertEquals("明天我来接孩子", sent.get("content"));
		assertEquals("2", sent.get("color_nail"));
		assertEquals("5", sent.get("color_wall"));
		assertEquals(Constant.TEXT_TYPE, sent.get("contenttype"));
		// bid comes from the current child set in setUp.
		assertEquals("31", sent.get("bid"));
		// The result is set only after the add reply is handled, so the test waits for it.
		until(() -> shadowOf(editor).getResultIntent() != null);
		assertEquals("sendMsg", params(shadowOf(editor).getResultIntent()).get("isWho"));
	}

	@Test
	public void anEmptyNoteIsNotSent() {
		SendMessageActivity editor = open(SendMessageActivity.class);
		// Submit is tapped with no text typed.
		tap(editor, R.id.releaseleavemessage_submit_text);
		idle(500);
		// last returns null here because no add request was recorded after waiting 500 ms.
		assertEquals(null, server.last("garden/leaveword/add"));
	}
}
