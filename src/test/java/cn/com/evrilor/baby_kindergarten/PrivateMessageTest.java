/*
 * Drives the private-message screens under Robolectric, with a fresh StubServer and user 501 with
 * baby 51 set up before every test. The first test checks that the teacher list request carries
 * the baby id, and that a tapped teacher starts PrivateChatDialogActivity with that teacher's
 * fields as extras. The chat tests open the dialog with the same extras the list passes, pull the
 * history down from the server, send a text, and check ordering and storage. They cover a reply
 * pushed by broadcast while a send is still pending, and a history message that must be saved once
 * when it is fetched in two openings.
 */
package cn.com.evrilor.baby_kindergarten;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.intent;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.quiet;
import static cn.com.evrilor.testing.Screens.rows;
import static cn.com.evrilor.testing.Screens.saved;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static cn.com.evrilor.testing.Screens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.PrivateChatDialogActivity;
import cn.com.evrilor.baby_kindergarten.activity.PrivateMessageActivity;
import cn.com.evrilor.data_base.PrivateMsgTable;
import cn.com.selsabex.pull_to_refresh.PullDownLoadedView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import stubs.StubServer;

/** 私信列表：园所老师列表，点一位进私信；私信对话：看往来消息并发一条文字 */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageTest {

	/**
	 * Replaced in setUp before each test; it records the requests the screens make.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		// The server, login and baby must exist before any activity opens, because the list
		// request reads bid "51" from the current baby.
		server = server();
		login("501", "at-501");
		baby("51", "小米");
	}

	@Test
	public void theTeacherListOpensAPrivateChat() {
		// One teacher: uid 901, cuid 9001, group 2, position 班主任.
		server.answer("garden/message/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"datalist\":["
				+ "{\"uid\":\"901\",\"cuid\":\"9001\",\"groupid\":\"2\",\"uname\":\"李老师\",\"position\":\"班主任\"}]}}");
		// 首页快捷入口第一格打开它时不带参数
		PrivateMessageActivity list = open(PrivateMessageActivity.class);
		AdapterView<?> teachers = rows(list, R.id.private_list_view, 1);
		assertEquals("51", server.last("garden/message/getlist").form.get("bid"));
		assertTrue(text(list).contains("李老师"));

		tapItem(teachers, 0);
		Map<String, Object> chat = params(started(PrivateChatDialogActivity.class));
		// The teacher's uid becomes the chat's "rid" and "position" becomes "uPosition"; cuid,
		// groupid and uname are passed under their own names.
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
		// Extras identical to those the teacher list produces, so the chat is opened as if from
		// that list.
		Intent opened = intent(PrivateChatDialogActivity.class, "rid", "901", "uname", "李老师",
				"uPosition", "班主任", "cuid", "9001", "groupid", "2", "source", "privateMessage");
		PrivateChatDialogActivity chat = open(opened);
		// 本机还没有收到过消息：下拉取服务器上的往来消息
		((PullDownLoadedView) chat.findViewById(R.id.chat_dialog_pullDownLoadedView)).startTopScroll();
		// Waits until the fetched message (id 77) is on screen before inspecting the request.
		waitText(chat, "明天记得带水杯");
		Map<String, String> history = server.last("garden/message/getdialog").form;
		// The history request takes "rid" from the rid extra, and "rcuid" from the cuid extra.
		assertEquals("901", history.get("rid"));
		assertEquals("9001", history.get("rcuid"));

		type(chat, R.id.comment_editText, "好的，谢谢老师");
		tap(chat, R.id.comment_send_textView);
		// Blocks until the send request reaches the server; contenttype "1" marks a text message.
		Map<String, String> sent = form(server, "garden/message/send");
		assertEquals("好的，谢谢老师", sent.get("content"));
		assertEquals("901", sent.get("rid"));
		assertEquals("9001", sent.get("cuid"));
		assertEquals("1", sent.get("contenttype"));
		// Checks that the sent text stays on screen after the send answer (id 78) is handled.
		waitText(chat, "好的，谢谢老师");
	}

	@Test
	public void aReplyPushedWhileSendingStaysAfterTheSendCompletes() {
		// Only the send call is answered; there is no history pull in this test.
		server.answer("garden/message/send", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"78\",\"time\":\"1401000100\"}}");
		PrivateChatDialogActivity chat = open(intent(PrivateChatDialogActivity.class, "rid", "901", "uname", "李老师",
				"uPosition", "班主任", "cuid", "9001", "groupid", "2", "source", "privateMessage"));
		type(chat, R.id.comment_editText, "好的，谢谢老师");
		idle(600);
		// performClick rather than tap, so that no queued main-looper work runs automatically
		// after the click.
		chat.findViewById(R.id.comment_send_textView).performClick();
		// 只处理到“正在发送”的一行出现；发送的应答还没处理，老师的回复就推送到了
		ListView list = (ListView) chat.findViewById(R.id.chat_dialog_listview);
		// Runs main-looper tasks one at a time, only until the pending outgoing row appears, so
		// the send answer is still unhandled.
		while (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The push is addressed to rid 501 (the logged-in user) from fcuid 9001 (this chat's
		// teacher). Its time 1401000090 is earlier than the send answer's 1401000100.
		Intent push = new Intent("cn.com.whtxiner.private.message").putExtra("pushMessage", "{\"rid\":\"501\",\"gid\":\"2\","
				+ "\"data\":{\"id\":\"79\",\"type\":\"1\",\"body\":\"不客气\",\"second\":\"0\",\"time\":\"1401000090\",\"fcuid\":\"9001\"}}");
		// Hands the push straight to every registered receiver whose filter has this action, with
		// the chat as the context.
		for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
			if (receiver.getIntentFilter().hasAction(push.getAction())) {
				receiver.getBroadcastReceiver().onReceive(chat, push);
			}
		}
		// Waits for the send request, then drains the queues so that the send answer is processed
		// after the push.
		form(server, "garden/message/send");
		quiet();
		// The reply must survive the send completing, rather than being replaced when the pending
		// row is updated.
		assertTrue(text(chat).contains("不客气"));
	}

	@Test
	public void aTeachersMessageIsStoredOnceWhenTheChatIsOpenedAgain() {
		// Both openings get this same answer, so message 77 arrives twice.
		server.answer("garden/message/getdialog", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"77\",\"uid\":\"901\",\"rid\":\"501\",\"rcuid\":\"501\",\"groupid\":\"2\",\"rgroupid\":\"1\",\"bid\":\"51\","
				+ "\"contenttype\":\"1\",\"content\":\"明天记得带水杯\",\"second\":\"0\",\"time\":\"1401000000\"}]}}");
		// 打开两次，每次都下拉向服务器取往来消息，答复里是同一条
		for (int i = 1; i <= 2; i++) {
			PrivateChatDialogActivity chat = open(PrivateChatDialogActivity.class, "rid", "901", "uname", "李老师",
					"uPosition", "班主任", "cuid", "9001", "groupid", "2", "source", "privateMessage");
			((PullDownLoadedView) chat.findViewById(R.id.chat_dialog_pullDownLoadedView)).startTopScroll();
			waitText(chat, "明天记得带水杯");
			// A final copy of i for the lambda.
			long n = i;
			// Waits until the i-th history request has been recorded, so the second opening really
			// fetched again before the count check.
			until(() -> server.requests().stream().filter(r -> "garden/message/getdialog".equals(r.key)).count() == n);
			idle(500);
		}
		// Only one stored row is allowed, even though message 77 was fetched and shown in both
		// openings.
		assertEquals(1, saved(PrivateMsgTable.class).size());
	}
}
