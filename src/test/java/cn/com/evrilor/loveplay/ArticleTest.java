/*
 * Covers the article screens of the play section, with user 501 logged in. WhereToDetailActivity
 * picks its request by sourcePage. A topic id goes to mall/topic/view as topic_id, and a place
 * article goes to mall/article/view as ad_link. ExpertsSaidActivity sends its catId to
 * mall/article/view. Screens are checked through the text helpers, where each shown piece is
 * followed by '|'. Sharing is checked through the ACTION_SEND text, whose module number is 102 for
 * a topic and 101 for an expert article.
 */
package cn.com.evrilor.loveplay;

import static cn.com.evrilor.testing.Screens.dialog;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.rowText;
import static cn.com.evrilor.testing.Screens.rows;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.startedAction;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.loveplay.activity.ExpertsSaidActivity;
import cn.com.evrilor.loveplay.activity.WhereToDetailActivity;
import cn.com.evrilor.loveplay.activity.WhereToPlayActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** 专场或文章详情与分享（5）、去哪让孩子玩（6）、专家说（12） */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		// Stores uid 501 with its access token before each test, so every screen runs as a
		// logged-in user.
		login("501", "at-501");
	}

	/**
	 * Builds the params the detail screen reads. adName may be null, as it is for a place article.
	 */
	private static Map<String, Object> article(String sourcePage, String adId, String adName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sourcePage", sourcePage);
		map.put("adId", adId);
		map.put("adName", adName);
		return map;
	}

	@Test
	public void aTopicArticleIsShownAndSharedToWeChat() {
		server.answer("mall/topic/view", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"title\":\"积木的十种玩法\","
				+ "\"intro\":[{\"contype\":\"1\",\"details\":\"先从搭高塔开始\"},{\"contype\":\"2\",\"details\":\"\"}]}}");
		WhereToDetailActivity detail = open(WhereToDetailActivity.class, article("BrandShopDetail", "301", "积木拼搭专场"));

		assertEquals("301", request(server, "mall/topic/view").form.get("topic_id"));
		ListView list = (ListView) detail.findViewById(R.id.to_where_detail_list);
		rows(list, 2);
		// Row -1 is the list header carrying the title; rows from 0 are the intro parts.
		assertTrue(rowText(list, -1).contains("积木的十种玩法|")); // 表头
		assertTrue(rowText(list, 0).contains("先从搭高塔开始|"));

		tap(detail, R.id.title_right_imageButton);
		tap(popup().findViewById(R.id.share_to_micro_letter_layout));
		String shared = startedAction(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("积木拼搭专场"));
		// The shared text carries the adName and ends with source 0, module 102 and the adId 301
		// as id.
		assertTrue(shared, shared.contains("&source=0&module=102&id=301"));
	}

	@Test
	public void aPlaceArticleOffersACallToItsNumber() {
		server.answer("mall/article/view", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"title\":\"森林公园亲子乐园\","
				+ "\"telephone\":\"02788886666\",\"content\":[{\"contype\":\"1\",\"details\":\"周末有亲子手工课\"}]}}");
		WhereToDetailActivity detail = open(WhereToDetailActivity.class, article("WhereToDetail", "55", null));

		// A place article sends its adId as ad_link, not topic_id.
		assertEquals("55", request(server, "mall/article/view").form.get("ad_link"));
		// The article's telephone appears in the header, prefixed with its label.
		until(() -> text(detail).contains("联系电话：02788886666|"));
		ListView list = (ListView) detail.findViewById(R.id.to_where_detail_list);
		rows(list, 1);
		assertTrue(rowText(list, 0).contains("周末有亲子手工课|"));
		tap(detail, R.id.phone_call_btn);
		// The call is only placed after confirming in the dialog, and it uses a tel: URI with the
		// number unchanged.
		tapInDialog(R.id.confirm);
		Intent call = startedAction(Intent.ACTION_CALL);
		assertEquals("tel:02788886666", call.getDataString());
	}

	@Test
	public void theChosenCityListsItsPlacesAndIsRemembered() {
		// Two cities; tapping item 1 picks the second, cat_id 32.
		server.answer("mall/article/article_cat", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
				+ "{\"cat_id\":\"31\",\"cat_name\":\"武汉\"},{\"cat_id\":\"32\",\"cat_name\":\"北京\"}]}");
		server.answer("mall/article/showlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"article_id\":\"55\",\"title\":\"森林公园亲子乐园\",\"file_url\":\"\",\"readnum\":\"128\"}]}}");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("resource", "toWhere");
		WhereToPlayActivity play = open(WhereToPlayActivity.class, map);

		request(server, "mall/article/article_cat");
		// The city picker dialog appears once the categories have arrived.
		until(() -> dialog() != null && dialog().isShowing());
		ListView cities = (ListView) dialog().findViewById(R.id.cityCategory_listView);
		tapItem(cities, 1);
		assertEquals("32", request(server, "mall/article/showlist").form.get("cat_id"));
		// The chosen city is saved as cityId in the wheretoCity preferences, so it can be reused
		// later.
		assertEquals("32", play.getSharedPreferences("wheretoCity", 0).getString("cityId", ""));
		ListView list = (ListView) play.findViewById(R.id.where_to_play_listview);
		rows(list, 1);
		assertTrue(text(play).contains("北京|"));
		// A row shows title, reading label and readnum, in that order.
		assertTrue(rowText(list, 0).contains("森林公园亲子乐园|阅读|128|"));

		tapItem(list, 0);
		Map<String, Object> detail = params(started(WhereToDetailActivity.class));
		assertEquals("55", detail.get("adId"));
		// A place opens the detail screen with its article_id as adId and sourcePage
		// WhereToDetail, which takes the mall/article/view path.
		assertEquals("WhereToDetail", detail.get("sourcePage"));
	}

	@Test
	public void expertsSaidShowsTheArticleAndSharesIt() {
		server.answer("mall/article/view", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"title\":\"拼图与专注力\","
				+ "\"telephone\":\"\",\"content\":[{\"contype\":\"1\",\"details\":\"三岁起可以玩二十片的拼图\"}]}}");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("catId", "71");
		ExpertsSaidActivity experts = open(ExpertsSaidActivity.class, map);

		// Expert articles reuse the place-article endpoint, sending catId as ad_link.
		assertEquals("71", request(server, "mall/article/view").form.get("ad_link"));
		until(() -> text(experts).contains("拼图与专注力|"));
		ListView list = (ListView) experts.findViewById(R.id.expertSaid_detail_list);
		rows(list, 1);
		assertTrue(rowText(list, 0).contains("三岁起可以玩二十片的拼图|"));

		tap(experts, R.id.title_right_imageButton);
		tap(popup().findViewById(R.id.share_to_qq_layout));
		String shared = startedAction(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT);
		// Expert articles share with module 101 and the catId as id.
		assertTrue(shared, shared.contains("&source=0&module=101&id=71"));
	}
}
