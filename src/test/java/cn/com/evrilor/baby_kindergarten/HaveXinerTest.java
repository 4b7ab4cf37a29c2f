/*
 * Tests the letters list and the conversation with one kindergarten. The list loads
 * api/nursery/letterList with the access token. Tapping a row starts the conversation with the
 * row's nurseryid as nid and its name. The conversation loads api/nursery/dialogList for that id,
 * sends typed text through api/nursery/sendDialog, and then shows the sent text. The second test
 * opens the conversation offline, expects the retry message, restores the network and checks that
 * a tap reloads the thread.
 */
package cn.com.evrilor.baby_kindergarten;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.rows;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AdapterView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenHaveXinerActivity;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenHaveXinerDialogueActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** 园所有信儿：各园最新来信列表，点进对话并给园所写信儿 */
@RunWith(RobolectricTestRunner.class)
public class HaveXinerTest {

	@Test
	public void theLettersListOpensTheConversationWhereAMessageIsSent() {
		StubServer server = server();
		login("501", "at-501");
		baby("51", "小米");
		server.answer("api/nursery/letterList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[{\"nurseryid\":\"7\","
				+ "\"name\":\"阳光幼儿园\",\"logo\":\"logo/7.png\",\"content\":\"周五开放日欢迎参观\",\"time\":\"1401000000\"}]}");
		server.answer("api/nursery/dialogList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"datalist\":["
				+ "{\"id\":\"1\",\"uid\":\"900\",\"rid\":\"501\",\"content\":\"周五开放日欢迎参观\",\"time\":\"1401000000\"}]}}");
		server.answer("api/nursery/sendDialog", "{\"status\":\"1\",\"msg\":\"ok\"}");

		// 乐园页“园所有信儿”打开它时不带参数
		KinderGartenHaveXinerActivity letters = open(KinderGartenHaveXinerActivity.class);
		AdapterView<?> list = rows(letters, R.id.have_xiner_list_view, 1);
		assertTrue(text(letters).contains("阳光幼儿园"));
		assertTrue(text(letters).contains("周五开放日欢迎参观"));
		// Here the token field is read by the literal key accesstoken, while the brand square test
		// uses Constant.ACCESSTOKEN.
		assertEquals("at-501", server.last("api/nursery/letterList").form.get("accesstoken"));

		tapItem(list, 0);
		Intent opened = started(KinderGartenHaveXinerDialogueActivity.class);
		Map<String, Object> sent = params(opened);
		// nid is the row's nurseryid, 7.
		assertEquals("7", sent.get("nid"));
		assertEquals("阳光幼儿园", sent.get("name"));

		// Opening from the started intent keeps nid and name exactly as the list sent them.
		KinderGartenHaveXinerDialogueActivity dialogue = open(opened);
		waitText(dialogue, "周五开放日欢迎参观");
		// The thread is fetched by nurseryid, the same 7 that arrived as nid.
		assertEquals("7", server.last("api/nursery/dialogList").form.get("nurseryid"));
		type(dialogue, R.id.xiner_dialogue_send_edit, "我们想报名参加");
		tap(dialogue, R.id.xiner_dialogue_send_btn);
		Map<String, String> letter = form(server, "api/nursery/sendDialog");
		assertEquals("我们想报名参加", letter.get("content"));
		assertEquals("7", letter.get("nurseryid"));
		// The sent text must appear in the thread once the stub replies with status 1.
		waitText(dialogue, "我们想报名参加");
	}

	/** 没有网络时打开对话，显示点击重新加载；联网后点一下载入对话 */
	@Test
	public void aConversationOpenedWithoutNetworkLoadsOnATapOnceOnline() {
		StubServer server = server();
		login("501", "at-501");
		baby("51", "小米");
		server.answer("api/nursery/dialogList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"datalist\":["
				+ "{\"id\":\"1\",\"uid\":\"900\",\"rid\":\"501\",\"content\":\"周五开放日欢迎参观\",\"time\":\"1401000000\"}]}}");
		ConnectivityManager network = app().getSystemService(ConnectivityManager.class);
		// The current network info is saved so it can be restored later; setting null then makes
		// the screen see no connection.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		KinderGartenHaveXinerDialogueActivity dialogue = open(KinderGartenHaveXinerDialogueActivity.class,
				"nid", "7", "name", "阳光幼儿园", "logo", "logo/7.png");
		// The failure message is shown in details_loading_text, and until waits because it may
		// appear only after open returns.
		until(() -> "加载失败，点击重新加载".equals(text(dialogue, R.id.details_loading_text)));

		shadowOf(network).setActiveNetworkInfo(online);
		// The tap goes to the loading layout rather than the text view, so the whole layout must
		// trigger the reload.
		tap(dialogue, R.id.show_dialog_xiner_loading_layout);
		waitText(dialogue, "周五开放日欢迎参观");
		assertEquals("7", server.last("api/nursery/dialogList").form.get("nurseryid"));
	}
}
