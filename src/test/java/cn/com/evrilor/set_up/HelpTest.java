/*
 * Walks the help screens three levels deep, with all three endpoints answered up front: the
 * category list, the questions of the first category, and the answer to the first question. At
 * each level it waits for the list adapter to fill, taps the first row, and checks two things: the
 * id in the next screen's parameter map and the query string of the next request. The detail
 * screen is built with Robolectric directly from the captured intent.
 */
package cn.com.evrilor.set_up;

import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.set_up.activity.AccountSettingActivity;
import cn.com.evrilor.set_up.activity.HelpDetailActivity;
import cn.com.evrilor.set_up.activity.UsingHelpActivity;
import cn.com.evrilor.set_up.activity.UsingHelpItemActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** Help: categories, the questions of one, the answer. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	private StubServer server;

	@Before
	public void setUp() {
		// Only the reset matters here; no user is logged in, so these screens run without a
		// session.
		server = server();
	}

	@Test
	public void aQuestionIsAnsweredFromItsCategory() throws Exception {
		// Two categories let the wait below tell a filled list (count 2) apart from an empty one.
		server.answer("api/explain/getCateList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[{\"id\":\"3\",\"name\":\"账号与登录\"},"
				+ "{\"id\":\"4\",\"name\":\"宝宝邮局\"}]}");
		server.answer("api/explain/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[{\"id\":\"31\",\"title\":\"忘记密码怎么办？\"}]}");
		server.answer("api/explain/view", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"title\":\"忘记密码怎么办？\","
				+ "\"details\":[{\"contype\":\"1\",\"detail\":\"在登录页点“忘记密码”，用手机验证码重设。\"}]}}");
		AccountSettingActivity settings = open(AccountSettingActivity.class);
		tap(settings, R.id.account_setting_use_help_layout);
		UsingHelpActivity help = open(started(UsingHelpActivity.class));
		ListView categories = (ListView) help.findViewById(R.id.use_help_list);
		// The adapter appears only after the reply is delivered on the main looper, hence the null
		// check before reading the count.
		until(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 2);
		click(categories, 0);

		Intent itemIntent = started(UsingHelpItemActivity.class);
		// Row 0 is category "3", so the item screen must receive id "3"; the same id shows up
		// later as catid=3 in the question request.
		assertEquals("3", params(itemIntent).get("id"));
		UsingHelpItemActivity item = open(itemIntent);
		assertEquals("账号与登录", text(item, R.id.title_main_textView));
		ListView questions = (ListView) item.findViewById(R.id.baby_use_help_list);
		until(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 1);
		// The check runs after the list filled, so last returns the request that produced these
		// rows.
		assertTrue(server.last("api/explain/showList").query.contains("catid=3"));
		click(questions, 0);

		Intent detailIntent = started(HelpDetailActivity.class);
		Map<String, Object> map = params(detailIntent);
		assertEquals("31", map.get("id"));
		// Built from the captured intent without the idle(0) that open() adds; the until below
		// runs the looper until the title arrives.
		Activity detail = Robolectric
				.buildActivity(Class.forName("cn.com.evrilor.set_up.activity.HelpDetailActivity").asSubclass(Activity.class),
						detailIntent)
				.setup().get();
		TextView title = (TextView) detail.findViewById(R.id.item_content_title);
		until(() -> "忘记密码怎么办？".equals(title.getText().toString()));
		assertTrue(server.last("api/explain/view").query.contains("id=31"));
		// The answer reply has one detail entry, so the detail list has one row.
		assertEquals(1, ((ListView) detail.findViewById(R.id.use_help_detail_list)).getAdapter().getCount());
	}

	/** 点列表的第几项 */
	private static void click(ListView list, int position) {
		// Moving the clock 600 ms first gets past the double-click guard, the same interval tap()
		// uses.
		idle(600);
		// A fresh row view is built for the position, and the position also serves as the id;
		// header views are not counted, unlike Screens.tapItem.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle(0);
	}
}
