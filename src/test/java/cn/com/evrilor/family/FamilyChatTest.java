/*
 * Robolectric tests of the one-to-one and group chat screens against a stub server. setUp logs in,
 * adds contact 502, and answers the chat send, group send and upload keys, so any test may send
 * text or voice. holdToTalk drives the voice recorder with real touch events and creates the
 * recording file the screen is expected to read. The tests check the send request's form fields,
 * the bubbles in the list, the local chat tables, and which screen a title button starts. Two
 * tests broadcast a push message while a send is pending to check that both messages stay in the
 * list.
 */
package cn.com.evrilor.family;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.db;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.intent;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.quiet;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.FamilyMsgTable;
import cn.com.evrilor.family.activity.FamilyChatDialogActivity;
import cn.com.evrilor.family.activity.FamilyGroupChatDialogActivity;
import cn.com.evrilor.family.activity.GroupInformActivity;
import cn.com.evrilor.family.activity.PersonalDetailInformActivity;
import cn.com.evrilor.family.activity.SetNameActivity;
import cn.com.evrilor.utils.Constant;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.StubServer;

/** 聊天：单聊（10）、群聊（11） */
@RunWith(RobolectricTestRunner.class)
public class FamilyChatTest {

	/**
	 * Stub server for the current test; setUp registers the send and upload answers on it.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		FamilyScreens.login();
		FamilyScreens.contact("502", "朵朵爸爸");
		// The two send answers carry message ids 7001 and 7002 and the server times that sent
		// messages receive.
		server.answer("api/chat/send", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"7001\",\"time\":\"1700000500\"}}");
		server.answer("api/group/send", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"7002\",\"time\":\"1700000600\"}}");
		// The upload answer's url is what a voice message is expected to send as its content.
		server.answer("oss", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"url\":\"voice/2024/v1.amr\"}}");
	}

	/**
	 * 切到录音，按住「按住说话」近 2 秒再松开。设备的麦克风写下录音文件（以按下的那一秒命名），播放器读出它长 2 秒。
	 */
	private static void holdToTalk(Activity chat) throws Exception {
		tap(chat, R.id.comment_record_imageButton);
		idle(100);
		// Every media source now reports a duration of 2000 ms, which a voice send later carries
		// as second 2.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		View hold = chat.findViewById(R.id.comment_longClick_record);
		// The button's centre in window coordinates, because the touches go to the activity's
		// window rather than to the view.
		int[] at = new int[2];
		hold.getLocationInWindow(at);
		float x = at[0] + hold.getWidth() / 2f, y = at[1] + hold.getHeight() / 2f;
		// down gives the event times; from is the wall-clock second of the press, which names the
		// file.
		long down = SystemClock.uptimeMillis(), from = System.currentTimeMillis() / 1000;
		chat.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// One empty .amr file is created for each wall-clock second from the press to now. If a
		// second boundary passes between the press and the loop, both seconds get a file, so the
		// press second is covered either way.
		for (long second = from; second <= System.currentTimeMillis() / 1000; second++) {
			String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(second * 1000));
			new File(Constant.STORAGE_RECORD_PATH_SRT + name + ".amr").createNewFile();
		}
		// A real sleep so the wall clock moves on; the press lasts close to two seconds.
		Thread.sleep(1700);
		// The release keeps the press's downTime and uses the current uptime as its event time.
		chat.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle(0);
	}

	@Test
	public void oneToOneChatSendsTextAndOpensTheProfile() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rid", "502");
		map.put("uname", "朵朵爸爸");
		FamilyChatDialogActivity chat = open(FamilyChatDialogActivity.class, map);
		// The whole screen's text must contain the contact's name.
		assertTrue(text(chat).contains("朵朵爸爸"));

		type(chat, R.id.comment_editText, "马上到家");
		tap(chat, R.id.comment_send_textView);
		StubServer.Request sent = request(server, "api/chat/send");
		assertEquals("502", sent.form.get("rid"));
		assertEquals("马上到家", sent.form.get("content"));
		// Type 1 marks a text message.
		assertEquals("1", sent.form.get("type"));
		// The send finishes asynchronously; the wait ends once the local chat list table holds
		// this content for chat 502.
		until(() -> !db().findAllByWhere(FamilyChatListTable.class, "chatid='502' and content='马上到家'").isEmpty());
		ListView bubbles = (ListView) chat.findViewById(R.id.chat_dialog_listview);
		// The newest message is the last bubble in the list.
		assertTrue(text(bubbles.getAdapter().getView(bubbles.getAdapter().getCount() - 1, null, bubbles)).contains("马上到家"));

		tap(chat, R.id.title_right_imageButton);
		assertEquals("502", params(started(PersonalDetailInformActivity.class)).get("uid"));
	}

	/** 自己的消息还在发送时收到对方的消息：两条都留在列表里 */
	@Test
	public void aMessageArrivingWhileSendingStaysInTheList() {
		FamilyChatDialogActivity chat = open(FamilyChatDialogActivity.class, "rid", "502", "uname", "朵朵爸爸");
		type(chat, R.id.comment_editText, "马上到家");
		idle(600);
		// The click and the broadcast run back to back, so the push arrives while the send is
		// still pending.
		chat.findViewById(R.id.comment_send_textView).performClick();
		// A push from 502 to 501 with gid 0. Its time, 1700000400, is earlier than the time
		// 1700000500 in the send answer.
		app().sendBroadcast(new Intent("cn.com.whtxiner.family.show.dialog").putExtra("pushMessage", "{\"mod\":\"1\","
				+ "\"uid\":\"502\",\"rid\":\"501\",\"gid\":\"0\",\"data\":{\"id\":\"7000\",\"type\":\"1\",\"body\":\"路上小心\","
				+ "\"second\":\"0\",\"time\":\"1700000400\"}}"));
		until(() -> !db().findAllByWhere(FamilyChatListTable.class, "chatid='502' and content='马上到家'").isEmpty());
		ListView bubbles = (ListView) chat.findViewById(R.id.chat_dialog_listview);
		// Both messages stay: the incoming one first and the own one second, in the order of their
		// times.
		assertEquals(2, bubbles.getAdapter().getCount());
		assertTrue(text(bubbles.getAdapter().getView(0, null, bubbles)).contains("路上小心"));
		assertTrue(text(bubbles.getAdapter().getView(1, null, bubbles)).contains("马上到家"));
	}

	/** 在个人资料里给不在通讯录的人设了备注名，回到单聊：标题换成新备注名 */
	@Test
	public void aNoteNameSetInTheProfileBecomesTheTitle() {
		// rid 503 is not among the contacts, since setUp adds only 502.
		FamilyChatDialogActivity chat = open(FamilyChatDialogActivity.class, "rid", "503", "uname", "小王");
		tap(chat, R.id.title_right_imageButton);
		Intent toProfile = started(PersonalDetailInformActivity.class);
		// The profile is opened from the intent the chat started, so that intent can later receive
		// the profile's result.
		PersonalDetailInformActivity profile = open(toProfile);
		tap(profile, R.id.detail_inform_set_note_name);
		// SetNameActivity returns the new note name in its newname extra.
		shadowOf(profile).receiveResult(started(SetNameActivity.class), Activity.RESULT_OK,
				intent(SetNameActivity.class, "newname", "王叔叔"));
		tap(profile, R.id.title_left_imageButton);
		// Robolectric does not carry the profile's result back by itself, so the profile's result
		// code and intent are passed to the chat as the reply to the intent that opened it.
		shadowOf(chat).receiveResult(toProfile, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		assertEquals("王叔叔", text(chat, R.id.title_main_textView));
	}

	@Test
	public void aFaceFromThePanelStaysIsSentAndIsDeletedWhole() {
		FamilyChatDialogActivity chat = open(FamilyChatDialogActivity.class, "rid", "502", "uname", "朵朵爸爸");
		tap(chat, R.id.comment_expression_imageButton);
		// The first page of the face panel.
		GridView faces = (GridView) ((ViewGroup) chat.findViewById(R.id.expression_showContent)).getChildAt(0);
		// Three cells are tapped. The expected text holds only the first tag, so the third tap
		// must remove the whole second tag at once, not one character of it.
		tapItem(faces, 2);
		tapItem(faces, 3);
		tapItem(faces, 20);
		EditText box = (EditText) chat.findViewById(R.id.comment_editText);
		assertEquals("[@smile003]", box.getText().toString());
		// One ImageSpan must cover all 11 characters of the tag.
		assertEquals(1, ((Spanned) box.getText()).getSpans(0, 11, ImageSpan.class).length);

		tap(chat, R.id.comment_send_textView);
		// The face is sent as its tag text, not as an image.
		assertEquals("[@smile003]", request(server, "api/chat/send").form.get("content"));
	}

	@Test
	public void holdingToTalkSendsAVoiceMessage() throws Exception {
		FamilyChatDialogActivity chat = open(FamilyChatDialogActivity.class, "rid", "502", "uname", "朵朵爸爸");
		holdToTalk(chat);
		// Exactly one file is uploaded for the recording.
		assertEquals(1, request(server, "oss").files.size());
		StubServer.Request sent = request(server, "api/chat/send");
		// The content is the upload answer's url, type 3 marks voice, and second comes from the
		// 2000 ms media duration.
		assertEquals("voice/2024/v1.amr", sent.form.get("content"));
		assertEquals("3", sent.form.get("type"));
		assertEquals("2", sent.form.get("second"));
		ListView bubbles = (ListView) chat.findViewById(R.id.chat_dialog_listview);
		until(() -> bubbles.getAdapter() != null && bubbles.getAdapter().getCount() == 1);
		// The bubble is expected to read 1'' while the request carries 2; the test checks both
		// values as the code gives them.
		assertTrue(text(bubbles.getAdapter().getView(0, null, bubbles)).contains("1''"));
	}

	@Test
	public void groupChatSendsToTheGroupAndOpensItsInfo() throws Exception {
		Map<String, Object> group = new HashMap<String, Object>();
		group.put("gid", "88");
		group.put("gname", "一家人");
		group.put("gicon", "");
		group.put("createid", FamilyScreens.UID);
		group.put("uidarr", "501,502");
		group.put("issetname", "1");
		Map<String, Object> map = new HashMap<String, Object>();
		// The map is cast to Serializable so it travels as a single extra named groupMap.
		map.put("groupMap", (Serializable) group);
		FamilyGroupChatDialogActivity chat = open(FamilyGroupChatDialogActivity.class, map);
		assertTrue(text(chat).contains("一家人"));

		type(chat, R.id.comment_editText, "周日一起吃饭");
		tap(chat, R.id.comment_send_textView);
		StubServer.Request sent = request(server, "api/group/send");
		assertEquals("88", sent.form.get("gid"));
		assertEquals("周日一起吃饭", sent.form.get("content"));

		holdToTalk(chat);
		// The voice send is asynchronous, so the test polls until the last group send is type 3.
		until(() -> "3".equals(server.last("api/group/send").form.get("type")));
		assertEquals("2", server.last("api/group/send").form.get("second"));

		tap(chat, R.id.title_right_imageButton);
		@SuppressWarnings("unchecked")
		Map<String, Object> info = (Map<String, Object>) params(started(GroupInformActivity.class)).get("groupMap");
		assertEquals("88", info.get("gid"));
	}

	/** 同一条群消息在缓存里存了两份：群聊里只显示一条 */
	@Test
	public void aGroupMessageCachedTwiceShowsOnce() {
		// Two identical rows for the same message id 9001 are saved to the local cache.
		for (int i = 0; i < 2; i++) {
			FamilyMsgTable msg = new FamilyMsgTable();
			msg.setGid("88");
			msg.setRid("88");
			msg.setUid("502");
			msg.setMsgid("9001");
			msg.setTime("1700000000");
			msg.setContent("到家了");
			msg.setType("1");
			msg.setIsread("1");
			msg.setUidcode(FamilyScreens.UID);
			db().save(msg);
		}
		Map<String, Object> group = new HashMap<String, Object>();
		group.put("gid", "88");
		group.put("gname", "一家人");
		group.put("createid", FamilyScreens.UID);
		group.put("uidarr", "501,502");
		FamilyGroupChatDialogActivity chat = open(FamilyGroupChatDialogActivity.class, "groupMap", (Serializable) group);

		ListView bubbles = (ListView) chat.findViewById(R.id.chat_dialog_listview);
		until(() -> bubbles.getAdapter() != null && bubbles.getAdapter().getCount() > 0);
		// Two cached rows with the same message id must appear as one bubble.
		assertEquals(1, bubbles.getAdapter().getCount());
	}

	/** 群里自己的消息还在发送时收到别人的群消息：两条都留在列表里 */
	@Test
	public void aGroupMessageArrivingWhileSendingStaysInTheList() {
		Map<String, Object> group = new HashMap<String, Object>();
		group.put("gid", "88");
		group.put("gname", "一家人");
		group.put("gicon", "");
		group.put("createid", FamilyScreens.UID);
		group.put("uidarr", "501,502");
		group.put("issetname", "1");
		FamilyGroupChatDialogActivity chat = open(FamilyGroupChatDialogActivity.class, "groupMap", (Serializable) group);
		type(chat, R.id.comment_editText, "周日一起吃饭");
		idle(600);
		chat.findViewById(R.id.comment_send_textView).performClick();
		// The group push action, for gid 88, sent while the group send is still pending.
		app().sendBroadcast(new Intent("cn.com.whtxiner.family.group.show.dialog").putExtra("pushMessage", "{\"mod\":\"1\","
				+ "\"uid\":\"502\",\"rid\":\"501\",\"gid\":\"88\",\"data\":{\"id\":\"7000\",\"type\":\"1\",\"body\":\"好的\","
				+ "\"second\":\"0\",\"time\":\"1700000400\"}}"));
		// Before counting, the test waits for the group send request and then for pending work to
		// finish.
		request(server, "api/group/send");
		quiet();
		ListView bubbles = (ListView) chat.findViewById(R.id.chat_dialog_listview);
		// Both messages stay: the incoming one first, because of its earlier time, and the own one
		// second.
		assertEquals(2, bubbles.getAdapter().getCount());
		assertTrue(text(bubbles.getAdapter().getView(0, null, bubbles)).contains("好的"));
		assertTrue(text(bubbles.getAdapter().getView(1, null, bubbles)).contains("周日一起吃饭"));
	}
}
