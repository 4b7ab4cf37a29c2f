/*
 * Drives the expert subscription screens under Robolectric against a stub server, logged in as the
 * same user before every test. Besides the screens and the requests they send, the tests read the
 * locally stored subscription rows, saved through CacheUtil(0, 1, app()) as MySubscibeTable
 * objects. Subscribing is checked both in the posted form and in that table. Network loss is
 * simulated by clearing the active network info on the shadow ConnectivityManager, and paging is
 * driven by calling onFooterRefresh directly.
 */
package cn.com.evrilor.happy;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.dialog;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.login;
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
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.happy.activity.LightGlanceActivity;
import cn.com.evrilor.happy.activity.MySubscibeActivity;
import cn.com.evrilor.happy.activity.PersonalArticleActivity;
import cn.com.evrilor.happy.activity.ReadDetailActivity;
import cn.com.evrilor.happy.activity.SubscibeNumActivity;
import cn.com.evrilor.happy.activity.SubscibeNumDetailActivity;
import cn.com.evrilor.happy.protocol.MySubscibeTable;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** Light reading, my subscriptions, find experts and subscribe, an expert's detail, an expert's articles. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		// Every test here runs logged in as user 501 before any screen is opened.
		login("501", "at-501");
	}

	/** The subscription table the happy screens share. */
	@SuppressWarnings("unchecked")
	private static List<MySubscibeTable> subscriptions() {
		// Reads the stored rows with the same CacheUtil arguments the tests use to save them; a
		// null result becomes an empty list so callers can take size() at once.
		List<MySubscibeTable> rows = (List<MySubscibeTable>) new CacheUtil(0, 1, app()).getCache(MySubscibeTable.class,
				new MySubscibeTable());
		return rows == null ? new ArrayList<MySubscibeTable>() : rows;
	}

	/** The feed of subscribed experts is listed, the subscriptions refreshed and counted; a post opens as category 2. */
	@Test
	public void lightReadingListsFeedAndCountsSubscriptions() {
		// The feed holds one post by expert 701. The subscription list holds two experts, which
		// should become both the stored table and the count shown.
		server.answer("api/knowledge/getSubsWriting", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"41\",\"uid\":\"701\",\"title\":\"宝宝发烧怎么办\",\"time\":\"1400000000\",\"uname\":\"王医生\"}]}}");
		server.answer("api/knowledge/getSubList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
				+ "{\"uid\":\"701\",\"title\":\"儿科医生\",\"uname\":\"王医生\",\"intro\":\"儿科二十年\",\"subs\":\"120\"},"
				+ "{\"uid\":\"702\",\"title\":\"幼教专家\",\"uname\":\"李老师\",\"intro\":\"\",\"subs\":\"80\"}]}");
		LightGlanceActivity glance = open(LightGlanceActivity.class);
		ListView feed = (ListView) glance.findViewById(R.id.light_glance_listview);
		until(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 1);
		// The count label reads 2 only once the subscription list answer has been applied.
		until(() -> "2".equals(text(glance, R.id.light_glance_subscibe_num)));
		assertEquals(2, subscriptions().size());
		assertEquals("宝宝发烧怎么办", text(feed.getAdapter().getView(0, null, feed), R.id.light_glance_title));
		tapItem(feed, 0);
		Map<String, Object> extras = params(started(ReadDetailActivity.class));
		assertEquals("41", extras.get("id"));
		// Feed posts open as category 2 and carry their author's uid.
		assertEquals("2", extras.get("cateid"));
		assertEquals("701", extras.get("uid"));
	}

	/** A next page that fails with no network, retried from the error layer, adds to the posts already shown. */
	@Test
	public void lightReadingNextPageRetriedAddsToThePostsShown() {
		// nextDataList 1 marks a further page, so a pull-up will ask for one.
		server.answer("api/knowledge/getSubsWriting", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"1\",\"datalist\":["
				+ "{\"id\":\"41\",\"uid\":\"701\",\"title\":\"宝宝发烧怎么办\",\"time\":\"1400000000\",\"uname\":\"王医生\"}]}}");
		LightGlanceActivity glance = open(LightGlanceActivity.class);
		ListView feed = (ListView) glance.findViewById(R.id.light_glance_listview);
		until(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 1);

		// The network info is removed only around the pull-up, so only that request is made
		// offline; it is put back before the retry.
		ConnectivityManager network = app().getSystemService(ConnectivityManager.class);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		glance.onFooterRefresh(null);
		shadowOf(network).setActiveNetworkInfo(online);
		// The second page holds post id 40, with an earlier time than the first page's post.
		server.answer("api/knowledge/getSubsWriting", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"40\",\"uid\":\"701\",\"title\":\"湿疹护理\",\"time\":\"1300000000\",\"uname\":\"王医生\"}]}}");
		// Tapping the no-network layer retries the failed page.
		tap(glance, R.id.nonetwork_layer);
		// The retry asks from the last shown post, id 41, so it is a next page and not a reload.
		until(() -> server.last("api/knowledge/getSubsWriting").query.contains("startID=41"));
		// The second post is added after the first rather than replacing it, giving 2.
		until(() -> feed.getAdapter().getCount() == 2);
	}

	/** My subscriptions come from the table; one opens its expert's detail. */
	@Test
	public void mySubscriptionsComeFromTheTable() {
		// A row is stored directly with the shared expiry, so the screen reads it from the table
		// without any server answer.
		MySubscibeTable row = new MySubscibeTable();
		row.setUid("701");
		row.setUname("王医生");
		row.setTitle("儿科医生");
		row.setSubs("120");
		row.setIntro("儿科二十年");
		new CacheUtil(0, 1, app()).saveCache(row, Constant.EXPIRATION_TIME);
		MySubscibeActivity mine = open(MySubscibeActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.my_subscibe_listview);
		// Checked without waiting, since the rows come from the local table and not the server.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("王医生", text(list.getAdapter().getView(0, null, list), R.id.my_subscibe_name));
		tapItem(list, 0);
		Map<String, Object> extras = params(started(SubscibeNumDetailActivity.class));
		assertEquals("701", extras.get("uid"));
		// source mySubscibe tells the detail screen it was opened from this list.
		assertEquals("mySubscibe", extras.get("source"));
	}

	/** Experts are searched by name; subscribing one is sent and stored. */
	@Test
	public void expertIsSearchedAndSubscribed() {
		// issub 0, so the row starts unsubscribed.
		server.answer("api/knowledge/getExpertList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"uid\":\"703\",\"title\":\"营养师\",\"intro\":\"吃得好\",\"uname\":\"张营养\",\"issub\":\"0\",\"subs\":\"9\"}]}}");
		server.answer("api/knowledge/subExpertChannel", "{\"status\":\"1\",\"msg\":\"订阅成功\"}");
		SubscibeNumActivity experts = open(SubscibeNumActivity.class);
		ListView list = (ListView) experts.findViewById(R.id.my_subscibe_listview);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The title's right image button opens the search bar.
		tap(experts, R.id.title_right_imageButton);
		type(experts, R.id.search_editText, "张");
		tap(experts, R.id.search_button);
		// Accepts the search word either as typed or percent-encoded in the recorded query.
		until(() -> server.last("api/knowledge/getExpertList").query.contains("wd=张")
				|| server.last("api/knowledge/getExpertList").query.contains("wd=%E5%BC%A0"));

		// The search gets the same answer, so the list holds one row again.
		until(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("张营养", text(row, R.id.my_subscibe_name));
		tap(row.findViewById(R.id.subscibe_add_layout));
		assertEquals("703", form(server, "api/knowledge/subExpertChannel").get("uid"));
		// The table gains the expert once the subscribe answer is handled.
		until(() -> subscriptions().size() == 1);
		assertEquals("张营养", subscriptions().get(0).getUname());
		// A freshly built row view shows the subscribed button, so the adapter's data changed and
		// not only the tapped view.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.have_subscibed_button).getVisibility());
	}

	/** After paging down, opening the search bar and cancelling it lists the experts from the first page again. */
	@Test
	public void searchCancelledAfterPagingListsTheFirstPageAgain() {
		// The item has an id and a time and nextDataList is 1, so the pull-up has a point to page
		// from.
		server.answer("api/knowledge/getExpertList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"1\",\"datalist\":["
				+ "{\"id\":\"31\",\"time\":\"1400000000\",\"uid\":\"703\",\"title\":\"营养师\",\"intro\":\"吃得好\",\"uname\":\"张营养\",\"issub\":\"0\",\"subs\":\"9\"}]}}");
		SubscibeNumActivity experts = open(SubscibeNumActivity.class);
		ListView list = (ListView) experts.findViewById(R.id.my_subscibe_listview);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		experts.onFooterRefresh(null);
		until(() -> server.last("api/knowledge/getExpertList").query.contains("op=old"));

		tap(experts, R.id.title_right_imageButton);
		// The text button on the open search bar cancels the search and reloads.
		tap(experts, R.id.title_right_textButton);
		until(() -> server.last("api/knowledge/getExpertList").query.contains("op=new"));
		// The reload must clear the paging point: startTime and startID both end the query empty.
		assertTrue(server.last("api/knowledge/getExpertList").query.endsWith("startTime=&startID="));
	}

	/** Two experts subscribed one right after the other are both marked and stored. */
	@Test
	public void twoExpertsSubscribedInARowAreBothMarked() {
		server.answer("api/knowledge/getExpertList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"uid\":\"703\",\"title\":\"营养师\",\"intro\":\"吃得好\",\"uname\":\"张营养\",\"issub\":\"0\",\"subs\":\"9\"},"
				+ "{\"uid\":\"704\",\"title\":\"心理师\",\"intro\":\"睡得好\",\"uname\":\"李心理\",\"issub\":\"0\",\"subs\":\"5\"}]}}");
		server.answer("api/knowledge/subExpertChannel", "{\"status\":\"1\",\"msg\":\"订阅成功\"}");
		SubscibeNumActivity experts = open(SubscibeNumActivity.class);
		ListView list = (ListView) experts.findViewById(R.id.my_subscibe_listview);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Both subscriptions are fired back to back, without waiting between them.
		list.getAdapter().getView(0, null, list).findViewById(R.id.subscibe_add_layout).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.subscibe_add_layout).performClick();
		// Both experts must be stored and both rows marked; neither subscription may be lost to
		// the other.
		until(() -> subscriptions().size() == 2);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.have_subscibed_button).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.have_subscibed_button).getVisibility());
	}

	/** An article's expert is loaded; subscribing is sent and stored; all their articles open. */
	@Test
	public void expertDetailSubscribesAndOpensArticles() {
		// issub 0 and subs 120, so the subscribe action and a count of 121 are expected after it.
		server.answer("api/knowledge/getExpertInfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"uid\":\"701\",\"uname\":\"王医生\","
				+ "\"title\":\"儿科医生\",\"subs\":\"120\",\"intro\":\"儿科二十年\",\"issub\":\"0\"}}");
		server.answer("api/knowledge/subExpertChannel", "{\"status\":\"1\",\"msg\":\"ok\"}");
		SubscibeNumDetailActivity expert = open(SubscibeNumDetailActivity.class, "uid", "701", "source", "HappyActivity");
		until(() -> "王医生".equals(text(expert, R.id.num_detail_name)));
		assertTrue(server.last("api/knowledge/getExpertInfo").query.contains("uid=701"));
		// The label joins the count with a fixed suffix.
		assertEquals("120 人已订阅", text(expert, R.id.num_detail_subscibe_count));
		tap(expert, R.id.num_detail_subscibe_layout);
		assertEquals("701", form(server, "api/knowledge/subExpertChannel").get("uid"));
		// After subscribing, the count rises by one to 121 and the button text changes to the
		// cancel wording.
		until(() -> "121 人已订阅".equals(text(expert, R.id.num_detail_subscibe_count)));
		assertEquals("取消订阅", text(expert, R.id.subscibe_button));
		// The subscribed expert is also stored in the table.
		assertEquals("王医生", subscriptions().get(0).getUname());

		tap(expert, R.id.num_detail_look_all_btn);
		Map<String, Object> extras = params(started(PersonalArticleActivity.class));
		assertEquals("701", extras.get("uid"));
		// The articles screen gets both uid and name; the articles test shows the name building
		// its title.
		assertEquals("王医生", extras.get("name"));
	}

	/** Subscribing with no network closes the progress dialog. */
	@Test
	public void expertSubscribedWithNoNetworkClosesTheProgressDialog() {
		server.answer("api/knowledge/getExpertInfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"uid\":\"701\",\"uname\":\"王医生\","
				+ "\"title\":\"儿科医生\",\"subs\":\"120\",\"intro\":\"儿科二十年\",\"issub\":\"0\"}}");
		SubscibeNumDetailActivity expert = open(SubscibeNumDetailActivity.class, "uid", "701", "source", "HappyActivity");
		until(() -> "王医生".equals(text(expert, R.id.num_detail_name)));
		// Only the network is removed here, and no subExpertChannel answer is registered.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		tap(expert, R.id.num_detail_subscibe_layout);
		// A progress dialog must exist but no longer be showing.
		assertTrue(dialog() != null && !dialog().isShowing());
	}

	/** An expert's articles are listed; one opens as category 2. */
	@Test
	public void expertArticlesAreListedAndOpened() {
		server.answer("api/knowledge/getExpertWriting", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"42\",\"uname\":\"王医生\",\"title\":\"夏季腹泻\",\"time\":\"1400000000\",\"intro\":\"注意补水\",\"attachment\":\"a/42.jpg\"}]}}");
		PersonalArticleActivity articles = open(PersonalArticleActivity.class, "uid", "701", "name", "王医生", "source", "HappyActivity");
		ListView list = (ListView) articles.findViewById(R.id.my_subscibe_listview);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The articles request is made for the uid extra.
		assertTrue(server.last("api/knowledge/getExpertWriting").query.contains("uid=701"));
		// The title is the name extra followed by a fixed suffix.
		assertEquals("王医生的文章", text(articles, R.id.title_main_textView));
		assertEquals("夏季腹泻", text(list.getAdapter().getView(0, null, list), R.id.personal_article_title));
		tapItem(list, 0);
		Map<String, Object> extras = params(started(ReadDetailActivity.class));
		assertEquals("42", extras.get("id"));
		// Expert articles open as category 2, like the feed posts.
		assertEquals("2", extras.get("cateid"));
	}
}
