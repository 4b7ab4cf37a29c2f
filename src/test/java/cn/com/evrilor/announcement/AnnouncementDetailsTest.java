/*
 * Tests the notice details screen and the question and comment screen it leads to, against a stub
 * server, signed in as user 301 with child 31. The details screen is opened with the same string
 * extras the board sends, and must load the notice, report the read status, and return the row
 * position and source on back. The question and comment screen is opened directly with its extras.
 * It is checked for the module and pid it sends when listing and adding entries, and for showing a
 * newly sent entry at the top.
 */
package cn.com.evrilor.announcement;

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
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.untilDrawn;
import static cn.com.evrilor.testing.Screens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.announcement.activity.AnnouncementDetailsActivity;
import cn.com.evrilor.announcement.activity.AnnouncementQuestionAndCommentActivity;
import cn.com.evrilor.utils.Constant;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** Read a notice (the read mark goes to the server and back to the list), ask about or comment on it. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementDetailsTest {

	/**
	 * A fresh stub for each test. Replies are registered per endpoint path, and sent forms are
	 * read back from it.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		login("301", "at-301");
		baby("31", "朵朵");
	}

	@Test
	public void readingANoticeMarksItReadAndReturnsItsPosition() {
		server.answer("garden/announce/getinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"title\":\"六一儿童节放假通知\","
				+ "\"content\":\"6月1日全园放假一天，2日照常入园\",\"time\":\"1401000000\",\"pic\":[]}}");
		// 园所公告列表点第 3 行（未读）时传的参数
		AnnouncementDetailsActivity detail = open(AnnouncementDetailsActivity.class, "source", "garden", "id", "11",
				"position", "2", "status", "0");
		waitText(detail, "6月1日全园放假一天，2日照常入园");
		assertEquals("11", server.last("garden/announce/getinfo").form.get("id"));
		// tosubmitread is expected to echo the status "0" that was passed in.
		assertEquals("0", server.last("garden/announce/getinfo").form.get("tosubmitread"));
		assertEquals("31", server.last("garden/announce/getinfo").form.get("bid"));
		assertEquals("六一儿童节放假通知", text(detail, R.id.title_main_textView));
		// A garden source selects the school notice heading shown under the title.
		assertEquals("园所公告", text(detail, R.id.myAnnouncement_noticeTitle));

		// The back button sets the result before finishing. The result carries the same position
		// and the source as isWho, which the board uses to update the read marker.
		tap(detail, R.id.title_left_imageButton);
		Map<String, Object> back = params(shadowOf(detail).getResultIntent());
		assertEquals("2", back.get("position"));
		assertEquals("garden", back.get("isWho"));
	}

	@Test
	public void aNoticeOpenedWithoutASourceGoesBack() {
		// 挂号信里其他模块的信打开详情时不传 source
		AnnouncementDetailsActivity detail = open(AnnouncementDetailsActivity.class, "id", "11", "position", "0", "status", "0");
		tap(detail, R.id.title_left_imageButton);
		assertEquals("0", params(shadowOf(detail).getResultIntent()).get("position"));
	}

	@Test
	public void aQuestionIsListedWithTheTeachersReplyAndANewOneIsSent() {
		server.answer("garden/classannounce/getinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"title\":\"春游通知\","
				+ "\"content\":\"周五去植物园\",\"time\":\"1401000000\",\"pic\":[]}}");
		AnnouncementDetailsActivity detail = open(AnnouncementDetailsActivity.class, "source", "class", "id", "15",
				"position", "0", "status", "1");
		waitText(detail, "周五去植物园");
		tap(detail, R.id.myAnnouncement_question_button);
		// The question button hands the notice id and source on to the question screen, with do
		// set to "question".
		Map<String, Object> opened = params(started(AnnouncementQuestionAndCommentActivity.class));
		assertEquals("question", opened.get("do"));
		assertEquals("15", opened.get("id"));
		assertEquals("class", opened.get("source"));

		// The question's teacher reply is nested in its extenddata array and must appear inside
		// the same row.
		server.answer("garden/comment/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"71\",\"cuid\":\"301\",\"content\":\"需要带午饭吗？\",\"contenttype\":\"1\",\"second\":\"0\",\"uname\":\"妈妈\","
				+ "\"sname\":\"朵朵\",\"time\":\"1401000100\",\"extenddata\":[{\"id\":\"72\",\"cuid\":\"901\",\"content\":\"不用带，园里准备\","
				+ "\"contenttype\":\"1\",\"second\":\"0\",\"uname\":\"李老师\",\"time\":\"1401000200\"}]}]}}");
		server.answer("garden/comment/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// Opened directly with the extras the details screen would pass, plus dateStr and theme.
		// theme is the title checked at the end.
		AnnouncementQuestionAndCommentActivity questions = open(AnnouncementQuestionAndCommentActivity.class,
				"source", "class", "do", "question", "dateStr", "1401000000", "id", "15", "theme", "春游通知");
		AdapterView<?> list = rows(questions, R.id.questionAndComment_listView, 1);
		// A class notice question is listed under module "53". Compare module "10" for garden
		// notice comments in the last test.
		assertEquals("53", server.last("garden/comment/getlist").form.get("module"));
		assertEquals("15", server.last("garden/comment/getlist").form.get("pid"));
		assertTrue(rowText(list, 0).contains("需要带午饭吗？"));
		// The reply is rendered by a ListView nested in the question row, built here with getView
		// on a null convertView.
		ListView answers = (ListView) list.getAdapter().getView(0, null, list).findViewById(R.id.answer_listview);
		assertTrue(rowText(answers, 0).contains("不用带，园里准备"));

		type(questions, R.id.comment_editText, "几点集合？");
		tap(questions, R.id.comment_send_textView);
		// form(server, path) gives the fields sent to the add endpoint. contenttype must be
		// Constant.TEXT_TYPE for typed text.
		Map<String, String> sent = form(server, "garden/comment/add");
		assertEquals("15", sent.get("pid"));
		assertEquals("53", sent.get("module"));
		assertEquals("几点集合？", sent.get("content"));
		assertEquals(Constant.TEXT_TYPE, sent.get("contenttype"));
		// After sending, the new question must appear as row 0 above the existing one.
		untilDrawn(() -> rowText(list, 0).contains("几点集合？"));
		assertTrue(text(questions).contains("春游通知"));
	}

	@Test
	public void commentsOnAGardenNoticeUseTheCommentModule() {
		server.answer("garden/comment/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"81\",\"cuid\":\"302\",\"content\":\"谢谢老师\",\"contenttype\":\"1\",\"second\":\"0\",\"uname\":\"爸爸\","
				+ "\"sname\":\"豆豆\",\"time\":\"1401000100\"}]}}");
		AnnouncementQuestionAndCommentActivity comments = open(AnnouncementQuestionAndCommentActivity.class,
				"source", "garden", "do", "comment", "dateStr", "1401000000", "id", "11", "theme", "六一儿童节放假通知");
		AdapterView<?> list = rows(comments, R.id.questionAndComment_listView, 1);
		// Garden notice comments use module "10", unlike class notice questions.
		assertEquals("10", server.last("garden/comment/getlist").form.get("module"));
		assertTrue(rowText(list, 0).contains("谢谢老师"));
	}
}
