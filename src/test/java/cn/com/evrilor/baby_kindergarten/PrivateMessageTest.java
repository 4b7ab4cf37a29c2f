package cn.com.evrilor.baby_kindergarten;

import static cn.com.evrilor.RootScreens.params;
import static cn.com.evrilor.RootScreens.started;
import static cn.com.evrilor.RootScreens.tap;
import static cn.com.evrilor.baby_kindergarten.KinderScreens.open;
import static cn.com.evrilor.baby_kindergarten.KinderScreens.rows;
import static cn.com.evrilor.baby_kindergarten.KinderScreens.screenText;
import static cn.com.evrilor.baby_kindergarten.KinderScreens.tapRow;
import static cn.com.evrilor.baby_kindergarten.KinderScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.PrivateChatDialogActivity;
import cn.com.evrilor.baby_kindergarten.activity.PrivateMessageActivity;
import cn.com.evrilor.testing.Wait;
import cn.com.selsabex.pull_to_refresh.PullDownLoadedView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** J12 私信列表：园所老师列表，点一位进私信；J13 私信对话：看往来消息并发一条文字 */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = KinderScreens.loggedIn();
	}

	@Test
	public void theTeacherListOpensAPrivateChat() {
		server.answer("garden/message/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"datalist\":["
				+ "{\"uid\":\"901\",\"cuid\":\"9001\",\"groupid\":\"2\",\"uname\":\"李老师\",\"position\":\"班主任\"}]}}");
		// 首页快捷入口第一格打开它时不带参数
		PrivateMessageActivity list = open(PrivateMessageActivity.class);
		AdapterView<?> teachers = rows(list, R.id.private_list_view, 1);
		assertEquals("51", server.last("garden/message/getlist").form.get("bid"));
		assertTrue(screenText(list).contains("李老师"));

		tapRow(teachers, 0);
		Map<String, Object> chat = params(started(PrivateChatDialogActivity.class.getName()));
		assertEquals("901", chat.get("rid"));
		assertEquals("9001", chat.get("cuid"));
		assertEquals("2", chat.get("groupid"));
		assertEquals("李老师", chat.get("uname"));
		assertEquals("班主任", chat.get("uPosition"));
		assertEquals("privateMessage", chat.get("source"));
	}

	@Test
	public void aChatShowsItsHistoryAndSendsText() {
		server.answer("garden/message/getdialog", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"77\",\"uid\":\"901\",\"rid\":\"501\",\"rcuid\":\"501\",\"groupid\":\"2\",\"rgroupid\":\"1\",\"bid\":\"51\","
				+ "\"contenttype\":\"1\",\"content\":\"明天记得带水杯\",\"second\":\"0\",\"time\":\"1401000000\"}]}}");
		server.answer("garden/message/send", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"78\",\"time\":\"1401000100\"}}");
		Intent opened = KinderScreens.intent(PrivateChatDialogActivity.class, "rid", "901", "uname", "李老师",
				"uPosition", "班主任", "cuid", "9001", "groupid", "2", "source", "privateMessage");
		PrivateChatDialogActivity chat = open(PrivateChatDialogActivity.class, opened);
		// 本机还没有收到过消息：下拉取服务器上的往来消息
		((PullDownLoadedView) chat.findViewById(R.id.chat_dialog_pullDownLoadedView)).startTopScroll();
		waitText(chat, "明天记得带水杯");
		Map<String, String> history = server.last("garden/message/getdialog").form;
		assertEquals("901", history.get("rid"));
		assertEquals("9001", history.get("rcuid"));

		((TextView) chat.findViewById(R.id.comment_editText)).setText("好的，谢谢老师");
		tap(chat, R.id.comment_send_textView);
		Wait.until(() -> server.last("garden/message/send") != null);
		Map<String, String> sent = server.last("garden/message/send").form;
		assertEquals("好的，谢谢老师", sent.get("content"));
		assertEquals("901", sent.get("rid"));
		assertEquals("9001", sent.get("cuid"));
		assertEquals("1", sent.get("contenttype"));
		waitText(chat, "好的，谢谢老师");
	}
}
