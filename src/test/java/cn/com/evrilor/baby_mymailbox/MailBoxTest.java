/*
 * Robolectric tests drive the mailbox, postcard-detail and good-news screens against a stub
 * server. Each test registers canned answers by request key before the screen opens, opens the
 * screen with intent extras, and waits with until for the asynchronous load to reach the views. It
 * then checks what the views show and what the screen sent, in the form body and in the query
 * string. setUp gets the stub server and sets up the baby session before any test runs, and tests
 * about another baby add that baby with BabyScreens.baby first.
 */
package cn.com.evrilor.baby_mymailbox;

import static cn.com.evrilor.testing.Screens.GARDEN;
import static cn.com.evrilor.testing.Screens.asked;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.intent;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.announcement.activity.AnnouncementDetailsActivity;
import cn.com.evrilor.baby.BabyScreens;
import cn.com.evrilor.baby_mymailbox.activity.GoodNewsActivity;
import cn.com.evrilor.baby_mymailbox.activity.MyMailBoxActivity;
import cn.com.evrilor.baby_mymailbox.activity.PostCardDetailActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

/** My mailbox, a postcard, another baby's good news. */
@RunWith(RobolectricTestRunner.class)
public class MailBoxTest {

	/**
	 * Stub server for the current test; tests register answers on it and read back the requests it
	 * recorded.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		BabyScreens.session();
	}

	/** The quick entry's 挂号信 opens the registered letters; a letter opens its notice; the postcards load too. */
	@Test
	public void mailboxShowsLettersAndPostcards() {
		// One registered letter; its pid 7701 is what a tap must pass on, and its content is the
		// theme the first data row must show.
		server.answer("garden/mail/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"servertime\":\"1700100000\","
				+ "\"datalist\":[{\"id\":\"6601\",\"pid\":\"7701\",\"module\":\"3\",\"showindextype\":\"2\",\"sid\":\"77\",\"uid\":\"801\","
				+ "\"cuid\":\"801\",\"groupid\":\"3\",\"uname\":\"王\",\"sname\":\"朵朵\",\"classid\":\"12\",\"content\":\"春游通知\","
				+ "\"time\":\"1700000000\",\"readstatus\":\"0\"}]}}");
		// One postcard; its content is what the postcard list's first data row must show.
		server.answer("garden/babytrends/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"5501\",\"cuid\":\"801\",\"uid\":\"801\",\"uname\":\"王\",\"content\":\"朵朵今天很乖\",\"time\":\"1700000000\","
				+ "\"readstatus\":\"0\",\"pic\":[],\"voice\":[]}]}}");
		// The source extra RegisteredMail is expected to select the pager's second page, index 1.
		MyMailBoxActivity mailbox = open(MyMailBoxActivity.class, "source", "RegisteredMail");
		assertEquals(1, ((ViewPager) mailbox.findViewById(R.id.my_mailbox_content_viewpager)).getCurrentItem());

		ListView letters = (ListView) mailbox.findViewById(R.id.registered_letter_listView);
		// The count must exceed the header views, so the wait ends only once at least one data row
		// follows the headers, not when the adapter holds headers alone.
		until(() -> letters.getAdapter() != null && letters.getAdapter().getCount() > letters.getHeaderViewsCount());
		// The list request must carry bid 77 in its form body and toshowindextype=2 in its query
		// string, matching the showindextype of the answered letter.
		assertEquals("77", form(server, "garden/mail/getlist").get("bid"));
		assertTrue(server.last("garden/mail/getlist").query.contains("toshowindextype=2"));
		// Data rows start after the headers; with one header view, the first letter sits at
		// position 1.
		int first = letters.getHeaderViewsCount();
		assertEquals("春游通知", text(letters.getAdapter().getView(first, null, letters), R.id.registered_letter_notice_theme));
		tapItem(letters, first);
		// The tapped letter must open the announcement details with its pid 7701, not its own id
		// 6601.
		assertEquals("7701", params(started(AnnouncementDetailsActivity.class)).get("id"));

		ListView postcards = (ListView) mailbox.findViewById(R.id.post_card_ListView);
		// The postcards load on their own page, so they get the same header-aware wait.
		until(() -> postcards.getAdapter() != null && postcards.getAdapter().getCount() > postcards.getHeaderViewsCount());
		assertEquals("朵朵今天很乖", text(postcards.getAdapter().getView(postcards.getHeaderViewsCount(), null, postcards),
				R.id.post_card_content));
	}

	/** After the screen is rebuilt (a rotation), the postcards show again and a search asks for the word. */
	@Test
	public void mailboxComesBackAfterTheScreenIsRebuilt() {
		// Only the postcard list is answered here, because only that list is checked.
		server.answer("garden/babytrends/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"5501\",\"cuid\":\"801\",\"uid\":\"801\",\"uname\":\"王\",\"content\":\"朵朵今天很乖\",\"time\":\"1700000000\","
				+ "\"readstatus\":\"0\",\"pic\":[],\"voice\":[]}]}}");
		// setup() takes the activity through create, start and resume, and recreate() then
		// destroys and rebuilds it as a rotation would.
		ActivityController<MyMailBoxActivity> screen = Robolectric.buildActivity(MyMailBoxActivity.class,
				intent(MyMailBoxActivity.class)).setup();
		screen.recreate();
		// get() after recreate returns the rebuilt instance, so views are looked up on it rather
		// than on the first one.
		MyMailBoxActivity mailbox = screen.get();
		ListView postcards = (ListView) mailbox.findViewById(R.id.post_card_ListView);
		until(() -> postcards.getAdapter() != null && postcards.getAdapter().getCount() > postcards.getHeaderViewsCount());

		// The search word typed here is expected in the postcard-list request as wd=park.
		type(mailbox, R.id.search_editText, "park");
		tap(mailbox, R.id.search_button);
		// The search request is sent asynchronously, so the test polls until a request with that
		// word has been recorded.
		until(() -> asked(server, "garden/babytrends/getlist", "wd=park"));
	}

	/** A postcard from the list is read, which marks it read on the server. */
	@Test
	public void postcardIsShownAndMarkedRead() {
		// The detail answer has empty pic and voice arrays, so the test reads the no-image
		// layout's views.
		server.answer("garden/babytrends/getinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"5501\",\"cuid\":\"801\","
				+ "\"uid\":\"801\",\"uname\":\"王\",\"groupid\":\"3\",\"content\":\"朵朵今天很乖\",\"time\":\"1700000000\","
				+ "\"pic\":[],\"voice\":[]}}");
		// The extras status 0 and bid 77 are expected to come back in the request as
		// tosubmitread=0 in the query and bid in the form.
		PostCardDetailActivity card = open(PostCardDetailActivity.class, "id", "5501", "status", "0", "bid", "77",
				"position", "0");
		until(() -> "朵朵今天很乖".equals(text(card, R.id.postcarddetail_noimg_dynamicContent)));
		String query = server.last("garden/babytrends/getinfo").query;
		// The query is passed as the failure message, so a failed check shows what was actually
		// sent.
		assertTrue(query, query.contains("id=5501") && query.contains("tosubmitread=0"));
		assertEquals("77", server.last("garden/babytrends/getinfo").form.get("bid"));
		assertEquals("王", text(card, R.id.babydynamic_noimg_issueName_textView));
	}

	/** Another baby's good news, from all babies' timeline, asks that baby's kindergarten. */
	@Test
	public void otherBabysGoodNews() {
		// Baby 78 is registered before the screen opens, since its good news is what the screen
		// asks for.
		BabyScreens.baby("78", "豆豆", GARDEN);
		// The answer's sid 3078 differs from bid 78, so the later checks can tell which request
		// field takes which id.
		server.answer("garden/redflower/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"classname\":\"小一班\","
				+ "\"mybabyred\":{\"sid\":\"3078\",\"bid\":\"78\",\"sname\":\"豆豆\",\"rednum\":\"3\",\"allrednum\":\"12\"}}}");
		server.answer("garden/redflower/getrecord", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"1\",\"uid\":\"801\",\"cuid\":\"801\",\"uname\":\"王\",\"rednum\":\"1\",\"reason\":\"认真吃饭\","
				+ "\"time\":\"1700000000\"}]}}");
		GoodNewsActivity news = open(GoodNewsActivity.class, "bid", "78", "id", "78");
		until(() -> "豆豆".equals(text(news, R.id.good_news_name_textView)));
		assertEquals("78", form(server, "garden/redflower/getlist").get("bid"));
		assertEquals("小一班", text(news, R.id.good_news_class_textView));
		// The total shown is allrednum 12, not rednum 3.
		assertEquals("12", text(news, R.id.good_news_redflower_totalCount));

		// The record request takes bid 78 in its form, and sid 3078 from the first answer in its
		// query, so it is expected only after the first answer is read.
		Map<String, String> record = form(server, "garden/redflower/getrecord");
		assertEquals("78", record.get("bid"));
		assertTrue(server.last("garden/redflower/getrecord").query.contains("sid=3078"));
	}

	/** A pull-up while the good news has no records yet (their request failed) sends nothing and does not crash. */
	@Test
	public void goodNewsPullUpWithoutRecords() {
		BabyScreens.baby("78", "豆豆", GARDEN);
		// No answer is registered for the record request, so that request fails.
		server.answer("garden/redflower/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"classname\":\"小一班\","
				+ "\"mybabyred\":{\"sid\":\"3078\",\"bid\":\"78\",\"sname\":\"豆豆\",\"rednum\":\"3\",\"allrednum\":\"12\"}}}");
		GoodNewsActivity news = open(GoodNewsActivity.class, "bid", "78", "id", "78");
		// The test waits until the record request has gone out, then idles so its failure settles
		// before the gesture starts.
		until(() -> server.last("garden/redflower/getrecord") != null);
		idle(500);
		View pull = news.findViewById(R.id.good_news_pulltorefreshview);
		long t = SystemClock.uptimeMillis();
		// A synthetic pull-up: down at y 400, ten moves 40 px higher every 20 ms reaching y 0,
		// then up at 300 ms.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 200, 400 - 40 * i, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 200, 0, 0));
		idle(500);
		// Exactly one record request must exist, the first one, so the pull-up sent nothing.
		assertEquals(1, server.requests().stream().filter(r -> "garden/redflower/getrecord".equals(r.key)).count());
	}

	/** An answer that is not JSON shows the failure layer instead of crashing. */
	@Test
	public void goodNewsWithABrokenAnswerShowsTheFailure() {
		BabyScreens.baby("78", "豆豆", GARDEN);
		// An HTML body stands in place of JSON for the class list request.
		server.answer("garden/redflower/getlist", "<html>502 Bad Gateway</html>");
		GoodNewsActivity news = open(GoodNewsActivity.class, "bid", "78", "id", "78");
		until(() -> news.findViewById(R.id.loading_failure_layer).getVisibility() == View.VISIBLE);
	}
}
