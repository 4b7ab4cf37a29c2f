/*
 * Follows one class diary entry through its detail screen against a stub server: the screen loads
 * the entry and its comments, posts a new comment and, on the title's back button, returns the
 * list position it was opened with. The intent extras stand for a tap on the fourth, unread row of
 * the diary list. The test checks they reach the requests: id as both the entry id and the
 * comments' pid, status as tosubmitread, and position back in the result.
 */
package cn.com.evrilor.baby_classpackage;

import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.rowText;
import static cn.com.evrilor.testing.Screens.rows;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.untilDrawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.activity.ClassDiaryDetailActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** A class diary entry: read (marked read on the server), its comments, a new comment, back with its position. */
@RunWith(RobolectricTestRunner.class)
public class ClassDiaryDetailTest {

	@Test
	public void anEntryIsReadCommentedAndReturnsItsPosition() {
		StubServer server = server();
		// Login and a current baby are set before opening, because the screen is opened directly
		// rather than from the diary list.
		login("301", "at-301");
		baby("31", "朵朵");
		server.answer("garden/classdiary/getinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"uid\":\"91\",\"cuid\":\"901\","
				+ "\"uname\":\"李老师\",\"weather\":\"1\",\"content\":\"今天我们学习了认识颜色\",\"time\":\"1401000000\",\"pic\":[],\"voice\":[]}}");
		server.answer("garden/comment/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"701\",\"cuid\":\"302\",\"content\":\"孩子回家说了红色\",\"contenttype\":\"1\",\"second\":\"0\",\"uname\":\"爸爸\","
				+ "\"time\":\"1401000100\"}]}}");
		server.answer("garden/comment/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// 班级日记列表点第 4 行（未读）时传的参数
		ClassDiaryDetailActivity diary = open(ClassDiaryDetailActivity.class, "position", "3", "activityStr", "ClassDiary",
				"id", "61", "status", "0");
		// The comment list request is awaited together with a redraw, so the entry and its
		// comments have both been drawn before rows are read.
		untilDrawn(() -> server.last("garden/comment/getlist") != null);
		// One comment row is expected; the header holding the entry body sits before it, read at
		// index -1.
		final AdapterView<?> comments = rows(diary, R.id.grow_diary_detail_ListView, 1);
		assertTrue(rowText(comments, -1).contains("今天我们学习了认识颜色")); // 表头
		assertEquals("61", server.last("garden/classdiary/getinfo").form.get("id"));
		assertEquals("0", server.last("garden/classdiary/getinfo").form.get("tosubmitread"));
		assertTrue(rowText(comments, 0).contains("孩子回家说了红色"));
		// Class diary comments are listed with module 12, and the same module is sent when a
		// comment is added below.
		assertEquals("12", server.last("garden/comment/getlist").form.get("module"));
		assertEquals("61", server.last("garden/comment/getlist").form.get("pid"));

		type(diary, R.id.comment_editText, "谢谢老师的记录");
		tap(diary, R.id.comment_send_textView);
		assertEquals("12", form(server, "garden/comment/add").get("module"));
		assertEquals("61", server.last("garden/comment/add").form.get("pid"));
		assertEquals("谢谢老师的记录", server.last("garden/comment/add").form.get("content"));
		// The new comment is expected as row 0, ahead of the earlier one, once the list is redrawn
		// after the add reply.
		untilDrawn(() -> rowText(comments, 0).contains("谢谢老师的记录"));

		tap(diary, R.id.title_left_imageButton);
		Map<String, Object> back = params(shadowOf(diary).getResultIntent());
		// The position comes back as the string "3" it was passed as.
		assertEquals("3", back.get("position"));
	}
}
