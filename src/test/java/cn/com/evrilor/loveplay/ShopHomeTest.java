/*
 * Drives the shop tab and the screens it opens, under Robolectric, with a StubServer that answers
 * each mall path with the reply last registered for it. setUp logs in as 501 and registers the
 * home payload. Every test that opens MainActivity and taps the shop button therefore gets four
 * categories, two found tiles and two topics. Each test then checks the request a screen sent, the
 * rows it shows and the extras of the activity a tap starts. The topic and found-tile tests reuse
 * the goods page built by goods, and each reply is registered before the screen that fetches it is
 * opened.
 */
package cn.com.evrilor.loveplay;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.row;
import static cn.com.evrilor.testing.Screens.rowText;
import static cn.com.evrilor.testing.Screens.rows;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.SuperiorProductTable;
import cn.com.evrilor.loveplay.activity.BrandShopDetailActivity;
import cn.com.evrilor.loveplay.activity.GiftPrivilegeActivity;
import cn.com.evrilor.loveplay.activity.GoodsDetailsActivity;
import cn.com.evrilor.loveplay.activity.ProgramActivity;
import cn.com.evrilor.loveplay.activity.WhereToDetailActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** 精品专场（优品生活标签页）（1）、分类专场（2）、专场商品（3）、益智街和礼品惠（4） */
@RunWith(RobolectricTestRunner.class)
public class ShopHomeTest {

	/**
	 * Home payload: categories 11 to 14 in tile order, found entries 24 (street) and 23 (gift
	 * deals), and topics 302 and 301. Topic 302 has keywords and 301 has none, and the row text
	 * checks depend on that difference.
	 */
	static final String HOME = "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{"
			+ "\"cates\":[{\"id\":\"11\",\"catname\":\"益智玩具\"},{\"id\":\"12\",\"catname\":\"绘本读物\"},"
			+ "{\"id\":\"13\",\"catname\":\"节日礼品\"},{\"id\":\"14\",\"catname\":\"生活用品\"}],"
			+ "\"found\":[{\"topic_id\":\"24\",\"title\":\"益智街\",\"title_pic\":\"\",\"topic_img\":\"\"},"
			+ "{\"topic_id\":\"23\",\"title\":\"礼品惠\",\"title_pic\":\"\",\"topic_img\":\"\"}],"
			+ "\"topics\":{\"nextDataList\":\"0\",\"datalist\":["
			+ "{\"topic_id\":\"302\",\"title\":\"夏日戏水专场\",\"title_pic\":\"\",\"keywords\":\"满99减20\",\"topic_img\":\"\"},"
			+ "{\"topic_id\":\"301\",\"title\":\"积木拼搭专场\",\"title_pic\":\"\",\"keywords\":\"\",\"topic_img\":\"\"}]}}}";

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		// The uid given to login is the code the cached topics are saved under, which the database
		// check below counts.
		login("501", "at-501");
		server.answer("mall/topic/index", HOME);
	}

	@Test
	public void theShopTabShowsCategoriesAndTopicsAndOpensThem() {
		MainActivity main = open(MainActivity.class);
		tap(main, R.id.love_play_button);

		// A recorded request for the home path shows that tapping the shop button fetched it, and
		// that the form field v was sent with it.
		assertEquals("3.1", request(server, "mall/topic/index").form.get("v"));
		ListView topics = (ListView) main.findViewById(R.id.program_list_view);
		// The topic adapter is filled only after the reply is parsed, so the text checks below run
		// once both topics are bound.
		until(() -> topics.getAdapter() != null && topics.getAdapter().getCount() == 2);
		assertTrue(text(main).contains("益智玩具|"));
		assertTrue(text(main).contains("礼品惠|"));
		// Row 0 is topic 302, the first entry in datalist, so list order follows the reply; the
		// keywords text follows the title.
		assertTrue(text(topics.getAdapter().getView(0, null, topics)).contains("夏日戏水专场|满99减20|"));
		// Each topic is cached as one SuperiorProductTable row under the logged-in code, so two
		// topics give two rows.
		assertEquals(2, new DatabaseManager(app()).getListDBObj().findAllByWhere(SuperiorProductTable.class, "code='501'").size());

		// Position 1 is topic 301; the topic page receives its id and title as sessionId and
		// sessionTitle.
		tapItem(topics, 1);
		Map<String, Object> topic = params(started(BrandShopDetailActivity.class));
		assertEquals("301", topic.get("sessionId"));
		assertEquals("积木拼搭专场", topic.get("sessionTitle"));

		// The reading tile opens the second category in the reply, id 12, and passes its name as
		// the list title.
		tap(main, R.id.love_play_reading_matter_layout);
		Map<String, Object> category = params(started(ProgramActivity.class));
		assertEquals("12", category.get("categoryId"));
		assertEquals("绘本读物", category.get("title"));
	}

	@Test
	public void aCategoryTileWithNoCategoryDoesNothing() {
		// Cutting categories 13 and 14 leaves only 11 and 12, so a tile past the second has no
		// category behind it; the gift tile is tapped to exercise that case.
		server.answer("mall/topic/index", HOME.replace(",{\"id\":\"13\",\"catname\":\"节日礼品\"},"
				+ "{\"id\":\"14\",\"catname\":\"生活用品\"}", ""));
		MainActivity main = open(MainActivity.class);
		tap(main, R.id.love_play_button);
		// The topic count confirms the trimmed reply was bound before any tile is tapped.
		rows((ListView) main.findViewById(R.id.program_list_view), 2);

		tap(main, R.id.love_play_gift_layout);
		tap(main, R.id.love_play_reading_matter_layout);
		// The gift tap must neither throw nor disturb the reading tile, which still opens
		// ProgramActivity with categoryId 12.
		assertEquals("12", params(started(ProgramActivity.class)).get("categoryId"));
	}

	/** 专场的商品（专场商品、益智街、礼品惠共用的格式） */
	static String goods(String id, String name, String price) {
		// Builds a one-item goods page shared by topic goods, the street and the gift deals. tg_id
		// is 9 followed by the goods id, so goods("7001", ...) gives tg_id 97001, the value paging
		// later sends as startID. Brief, market price and discount are fixed, and nextDataList is
		// 0.
		return "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":[{\"tg_id\":\"9" + id
				+ "\",\"goods_id\":\"" + id + "\",\"goods_name\":\"" + name + "\",\"goods_brief\":\"适合3岁以上\",\"goods_thumb\":\"\","
				+ "\"market_price\":\"￥99.00\",\"shop_price\":\"" + price + "\",\"discount\":\"8折\",\"is_hot\":\"1\"}]}}";
	}

	@Test
	public void aCategoryListsItsTopics() {
		// One topic with keywords is enough to check both the row text and the tap.
		server.answer("mall/topic/showlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"topic_id\":\"401\",\"title\":\"亲子共读\",\"title_pic\":\"\",\"keywords\":\"全场包邮\",\"topic_img\":\"\"}]}}");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "绘本读物");
		map.put("categoryId", "12");
		// The extras carry the title shown in the header and the category id used for the request.
		ProgramActivity program = open(ProgramActivity.class, map);

		// The category id is sent under the field name topic_id.
		assertEquals("12", request(server, "mall/topic/showlist").form.get("topic_id"));
		ListView list = (ListView) program.findViewById(R.id.program_list_view);
		rows(list, 1);
		assertTrue(text(program).contains("绘本读物|"));
		assertTrue(rowText(list, 0).contains("亲子共读|全场包邮|"));
		tapItem(list, 0);
		Map<String, Object> topic = params(started(BrandShopDetailActivity.class));
		assertEquals("401", topic.get("sessionId"));
		// source names the opening screen; the topic goods test below opens with SpecialSale
		// instead.
		assertEquals("ProgramActivity", topic.get("source"));
	}

	@Test
	public void aTopicShowsItsGoodsAndOpensThem() {
		server.answer("mall/goods_list/showlist", goods("7001", "木质拼图", "￥59.00"));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("source", "SpecialSale");
		map.put("sessionId", "301");
		map.put("sessionTitle", "积木拼搭专场");
		map.put("sessionTitlePic", "");
		// These extras mirror what a topic row passes; an empty title picture is allowed.
		BrandShopDetailActivity topic = open(BrandShopDetailActivity.class, map);

		assertEquals("301", request(server, "mall/goods_list/showlist").form.get("topic_id"));
		ListView list = (ListView) topic.findViewById(R.id.brand_show_detail_listView);
		rows(list, 1);
		// Each list row holds a grid of goods, so a goods cell is reached through row 0's grid,
		// not through the list adapter.
		AdapterView<?> grid = (AdapterView<?>) row(list, 0).findViewById(R.id.brand_shop_detail_girdview);
		// A grid cell shows the name, then the shop price, then the discount.
		assertTrue(text(grid.getAdapter().getView(0, null, grid)).contains("木质拼图|￥59.00|8折|"));
		tapItem(grid, 0);
		assertEquals("7001", params(started(GoodsDetailsActivity.class)).get("goodsId"));

		// Row -1 is the list header; its ad image opens the topic article with the session id as
		// adId.
		tap(row(list, -1).findViewById(R.id.brandshop_details_adImage)); // 表头
		Map<String, Object> article = params(started(WhereToDetailActivity.class));
		assertEquals("301", article.get("adId"));
		assertEquals("BrandShopDetail", article.get("sourcePage"));
	}

	@Test
	public void aRetryAfterAFailedNextPageOfATopicLoadsTheFirstPage() {
		// nextDataList 1 on the first page is what lets a footer refresh ask for a next page.
		server.answer("mall/goods_list/showlist", goods("7001", "木质拼图", "￥59.00").replace("\"nextDataList\":\"0\"", "\"nextDataList\":\"1\""));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("source", "SpecialSale");
		map.put("sessionId", "301");
		map.put("sessionTitle", "积木拼搭专场");
		map.put("sessionTitlePic", "");
		BrandShopDetailActivity topic = open(BrandShopDetailActivity.class, map);
		ListView list = (ListView) topic.findViewById(R.id.brand_show_detail_listView);
		rows(list, 1);

		// Status 0 makes the next-page load fail.
		server.answer("mall/goods_list/showlist", "{\"status\":\"0\",\"msg\":\"busy\"}");
		// Calling the footer callback directly with null starts a next-page load without a pull
		// gesture.
		topic.onFooterRefresh(null);
		until(() -> topic.findViewById(R.id.loading_failure_layer).isShown());
		// The next-page query sends op=old with startID 97001, the tg_id of the loaded goods, not
		// its goods id 7001.
		assertTrue(server.last("mall/goods_list/showlist").query.endsWith("&op=old&startID=97001"));
		server.answer("mall/goods_list/showlist", goods("7001", "木质拼图", "￥59.00"));
		// After the failed next page, a tap on the failure layer reloads from the start: both op
		// and startID are empty, and the list shows the single first-page row again.
		tap(topic, R.id.loading_failure_layer);
		until(() -> server.last("mall/goods_list/showlist").query.endsWith("&op=&startID="));
		rows(list, 1);
	}

	@Test
	public void theFoundTilesOpenTheStreetAndTheGiftDeals() {
		MainActivity main = open(MainActivity.class);
		tap(main, R.id.love_play_button);
		ListView topics = (ListView) main.findViewById(R.id.program_list_view);
		// Waiting for the topics ensures the found tiles are bound before the street tile is
		// tapped.
		rows(topics, 2);
		tap(main, R.id.love_play_educational_street_layout);
		// The street reply is registered after the tap but before open, because the goods request
		// goes out when the started activity is opened.
		server.answer("mall/goods_list/showlist", goods("7101", "磁力片", "￥129.00"));
		GiftPrivilegeActivity deals = open(started(GiftPrivilegeActivity.class));

		// The street tile opens the deals screen on found entry 24.
		assertEquals("24", request(server, "mall/goods_list/showlist").form.get("topic_id"));
		ListView street = (ListView) deals.findViewById(R.id.educational_street_list);
		rows(street, 1);
		assertTrue(rowText(street, 0).contains("磁力片|"));
		tapItem(street, 0);
		assertEquals("7101", params(started(GoodsDetailsActivity.class)).get("goodsId"));

		server.answer("mall/goods_list/showlist", goods("7201", "生日蛋糕玩具", "￥39.00"));
		// The right title tab switches to gift deals, which fetches entry 23. The wait checks the
		// last request because the street request for 24 is recorded first.
		tap(deals, R.id.title_select_right_layout);
		until(() -> "23".equals(server.last("mall/goods_list/showlist").form.get("topic_id")));
		ListView gifts = (ListView) deals.findViewById(R.id.gift_list);
		rows(gifts, 1);
		assertTrue(rowText(gifts, 0).contains("生日蛋糕玩具|￥39.00|"));
		// Position -1 is the gift list header, which opens an article with the gift entry's id and
		// title.
		tapItem(gifts, -1); // 表头
		Map<String, Object> header = params(started(WhereToDetailActivity.class));
		assertEquals("23", header.get("adId"));
		assertEquals("礼品惠", header.get("adName"));
	}
}
