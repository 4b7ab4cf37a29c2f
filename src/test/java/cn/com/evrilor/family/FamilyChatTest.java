package cn.com.evrilor.family;

import static cn.com.evrilor.testing.Screens.db;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.family.activity.FamilyChatDialogActivity;
import cn.com.evrilor.family.activity.FamilyGroupChatDialogActivity;
import cn.com.evrilor.family.activity.GroupInformActivity;
import cn.com.evrilor.family.activity.PersonalDetailInformActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** 聊天：单聊（10）、群聊（11） */
@RunWith(RobolectricTestRunner.class)
public class FamilyChatTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		FamilyScreens.login();
		FamilyScreens.contact("502", "朵朵爸爸");
		server.answer("api/chat/send", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"7001\",\"time\":\"1700000500\"}}");
		server.answer("api/group/send", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"7002\",\"time\":\"1700000600\"}}");
	}

	@Test
	public void oneToOneChatSendsTextAndOpensTheProfile() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rid", "502");
		map.put("uname", "朵朵爸爸");
		FamilyChatDialogActivity chat = open(FamilyChatDialogActivity.class, map);
		assertTrue(text(chat).contains("朵朵爸爸"));

		type(chat, R.id.comment_editText, "马上到家");
		tap(chat, R.id.comment_send_textView);
		StubServer.Request sent = request(server, "api/chat/send");
		assertEquals("502", sent.form.get("rid"));
		assertEquals("马上到家", sent.form.get("content"));
		assertEquals("1", sent.form.get("type"));
		until(() -> !db().findAllByWhere(FamilyChatListTable.class, "chatid='502' and content='马上到家'").isEmpty());
		ListView bubbles = (ListView) chat.findViewById(R.id.chat_dialog_listview);
		assertTrue(text(bubbles.getAdapter().getView(bubbles.getAdapter().getCount() - 1, null, bubbles)).contains("马上到家"));

		tap(chat, R.id.title_right_imageButton);
		assertEquals("502", params(started(PersonalDetailInformActivity.class)).get("uid"));
	}

	@Test
	public void groupChatSendsToTheGroupAndOpensItsInfo() {
		Map<String, Object> group = new HashMap<String, Object>();
		group.put("gid", "88");
		group.put("gname", "一家人");
		group.put("gicon", "");
		group.put("createid", FamilyScreens.UID);
		group.put("uidarr", "501,502");
		group.put("issetname", "1");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("groupMap", (Serializable) group);
		FamilyGroupChatDialogActivity chat = open(FamilyGroupChatDialogActivity.class, map);
		assertTrue(text(chat).contains("一家人"));

		type(chat, R.id.comment_editText, "周日一起吃饭");
		tap(chat, R.id.comment_send_textView);
		StubServer.Request sent = request(server, "api/group/send");
		assertEquals("88", sent.form.get("gid"));
		assertEquals("周日一起吃饭", sent.form.get("content"));

		tap(chat, R.id.title_right_imageButton);
		@SuppressWarnings("unchecked")
		Map<String, Object> info = (Map<String, Object>) params(started(GroupInformActivity.class)).get("groupMap");
		assertEquals("88", info.get("gid"));
	}
}
