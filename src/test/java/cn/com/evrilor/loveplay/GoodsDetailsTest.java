/*
 * Drives the goods detail screen for goods 7001 and the screens it opens. setUp logs in and
 * answers the goods and comment endpoints with the GOODS and COMMENTS fixtures for every test.
 * openGoods opens the screen and waits for the goods name, so later steps run with the details
 * loaded. Tests that reach the cart popup answer mall/flow/getproducts themselves, because the
 * popup asks for stock for each chosen attribute value by spec_strid. Favourite and cart replies
 * are added after the screen opens, as those requests only follow taps.
 */
package cn.com.evrilor.loveplay;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.request;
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
import static org.robolectric.Shadows.shadowOf;

import cn.com.evrilor.R;
import cn.com.evrilor.loveplay.activity.ExpertsSaidActivity;
import cn.com.evrilor.loveplay.activity.GoodsDetailsActivity;
import cn.com.evrilor.loveplay.activity.QualityReportActivity;
import cn.com.evrilor.myorder.activity.AllGoodsCommentActivity;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** 商品详情（7）、收藏（8）、加入购物车（9）、全部评价（10）、质检报告（11） */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailsTest {

	/**
	 * One colour group with two values: 101 at no extra price and 102 at 5 more. The screen starts
	 * unfavourited, with isfav "0" and an empty rec_id. goods_genuine is the report picture, and
	 * expert id 71 becomes the catId for ExpertsSaidActivity.
	 */
	static final String GOODS = "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"isfav\":\"0\",\"rec_id\":\"\","
			+ "\"goods_name\":\"木质拼图\",\"goods_number\":\"5\",\"shop_price\":\"￥59.00\",\"market_price\":\"￥99.00\","
			+ "\"is_shipping\":\"1\",\"goods_genuine\":\"http://mall.service.example/report/7001.jpg\",\"provider_name\":\"童趣玩具店\","
			+ "\"goods_desc\":[{\"contype\":\"1\",\"details\":\"榉木材质，边角圆润\"}],\"goods_img\":[{\"thumb_url\":\"\"}],"
			+ "\"experience\":[{\"id\":\"61\",\"uid\":\"601\",\"author\":\"豆豆妈\",\"intro\":\"孩子玩了一下午\"}],"
			+ "\"expert\":{\"id\":\"71\",\"file_url\":\"\",\"intro\":\"锻炼手眼协调\",\"cat_id\":\"9\"},"
			+ "\"attribute\":[{\"attr_id\":\"1\",\"attr_name\":\"颜色\",\"goods_attr_id\":\"101\",\"attr_value\":\"红色\",\"attr_price\":\"0\",\"cat_id\":\"5\"},"
			+ "{\"attr_id\":\"1\",\"attr_name\":\"颜色\",\"goods_attr_id\":\"102\",\"attr_value\":\"蓝色\",\"attr_price\":\"5\",\"cat_id\":\"5\"}]}}";
	/**
	 * One comment with an average of 4.5, shown on the detail screen and passed on as
	 * commentScoreStr.
	 */
	static final String COMMENTS = "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"average\":\"4.5\",\"nextDataList\":\"0\",\"datalist\":["
			+ "{\"comment_id\":\"81\",\"user_name\":\"lily_mom\",\"comment_rank\":\"5\",\"add_time\":\"1700000000\",\"content\":\"质量很好\"}]}}";
	/**
	 * A bare success reply for endpoints whose data the screens do not read.
	 */
	static final String OK = "{\"status\":\"1\",\"msg\":\"ok\"}";

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		login("501", "at-501");
		server.answer("mall/goods/view", GOODS);
		server.answer("mall/comment/showlist", COMMENTS);
	}

	private GoodsDetailsActivity openGoods() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodsId", "7001");
		GoodsDetailsActivity goods = open(GoodsDetailsActivity.class, map);
		// Waiting for the goods name ensures the mall/goods/view reply has been applied before any
		// tap.
		until(() -> text(goods).contains("木质拼图|"));
		return goods;
	}

	/** 加入购物车弹窗里一个属性组的格子 */
	private static AdapterView<?> attrGrid(View popup) {
		// The grid is taken as child 1 of the group container, which with GOODS' single colour
		// group is that group's grid.
		ViewGroup groups = (ViewGroup) popup.findViewById(R.id.add_goods_groupContent);
		return (AdapterView<?>) groups.getChildAt(1);
	}

	@Test
	public void detailsShowTheGoodsAndLeadToReportExpertsAndComments() {
		GoodsDetailsActivity goods = openGoods();

		assertEquals("7001", request(server, "mall/goods/view").form.get("goods_id"));
		// The detail screen requests only three comments, while the all-comments screen asks for
		// ten.
		assertEquals("3", request(server, "mall/comment/showlist").form.get("perpage"));
		until(() -> text(goods).contains("质量很好|"));
		String shown = text(goods);
		assertTrue(shown.contains("￥59.00|"));
		assertTrue(shown.contains("童趣玩具店|"));
		assertTrue(shown.contains("锻炼手眼协调|"));
		// The average is shown with its unit after a space.
		assertTrue(shown.contains("4.5 分|"));

		tap(goods, R.id.quality_report_text);
		assertEquals("http://mall.service.example/report/7001.jpg",
				params(started(QualityReportActivity.class)).get("QualityReportImgUrl"));
		tap(goods, R.id.experts_say_layout);
		assertEquals("71", params(started(ExpertsSaidActivity.class)).get("catId"));
		tap(goods, R.id.user_evaluation_layout);
		Map<String, Object> comments = params(started(AllGoodsCommentActivity.class));
		assertEquals("7001", comments.get("goodsId"));
		// The average is passed on as the same string the server sent.
		assertEquals("4.5", comments.get("commentScoreStr"));
	}

	@Test
	public void theHeartAddsAndRemovesTheFavourite() {
		GoodsDetailsActivity goods = openGoods();
		// The add reply's data, "91", must become the rec_id used to remove the favourite.
		server.answer("mall/goods/add", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":\"91\"}");
		tap(goods, R.id.title_right_imageButton);
		assertEquals("7001", request(server, "mall/goods/add").form.get("goods_id"));
		until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		server.answer("mall/collect/remove", OK);
		tap(goods, R.id.title_right_imageButton);
		// Removal uses the rec_id from the add reply, not the empty one in GOODS.
		assertEquals("91", request(server, "mall/collect/remove").form.get("rec_id"));
		until(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theChosenColourAndQuantityGoIntoTheCart() {
		GoodsDetailsActivity goods = openGoods();
		server.answer("mall/flow/getproducts", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"goods_number\":\"3\"}}");
		server.answer("mall/flow/add", OK);
		tap(goods, R.id.add_to_shopping_cart);
		View popup = popup();
		// Opening the popup asks for the stock of the first value, 101, before anything is chosen.
		assertEquals("101", request(server, "mall/flow/getproducts").form.get("spec_strid"));

		tapItem(attrGrid(popup), 1);
		until(() -> "102".equals(server.last("mall/flow/getproducts").form.get("spec_strid")));
		// Choosing blue adds its attr_price to the shop price: 59.00 plus 5 gives ￥64.00.
		assertEquals("￥64.00", text(popup, R.id.add_goods_price));
		until(() -> "3".equals(text(popup, R.id.add_goods_inventoryTextView)));
		// Four taps on plus against a stock of 3 must stop the count at 3.
		for (int i = 0; i < 4; i++) {
			tap(popup.findViewById(R.id.add_goods_addImage));
		}
		assertEquals("3", text(popup, R.id.add_goods_numberTextview));
		tap(popup.findViewById(R.id.add_goods_affirmButton));

		StubServer.Request add = request(server, "mall/flow/add");
		assertEquals("7001", add.form.get("goods_id"));
		assertEquals("3", add.form.get("buy_number"));
		assertEquals("102", add.form.get("spec_strid"));
		TextView badge = (TextView) goods.findViewById(R.id.goodsDetails_shoppingCart_num);
		// The cart badge on the detail screen shows 1 after the add succeeds.
		until(() -> "1".equals(badge.getText().toString()));
	}

	@Test
	public void aStockLookupWithNoNetworkSaysSo() {
		GoodsDetailsActivity goods = openGoods();
		server.answer("mall/flow/getproducts", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"goods_number\":\"3\"}}");
		tap(goods, R.id.add_to_shopping_cart);
		View popup = popup();
		request(server, "mall/flow/getproducts");

		// With no active network the next stock lookup must show no_net_connection instead of
		// sending a request.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		tapItem(attrGrid(popup), 1);
		until(() -> app().getString(R.string.no_net_connection).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void allCommentsAreListedAndTheGoodsCanBeAddedThere() {
		GoodsDetailsActivity goods = openGoods();
		tap(goods, R.id.user_evaluation_layout);
		// Replaced before the all-comments screen opens, so that screen lists two comments, newest
		// first.
		server.answer("mall/comment/showlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"average\":\"4.5\",\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"comment_id\":\"82\",\"user_name\":\"dd_dad\",\"comment_rank\":\"4\",\"add_time\":\"1700000100\",\"content\":\"颜色很正\"},"
				+ "{\"comment_id\":\"81\",\"user_name\":\"lily_mom\",\"comment_rank\":\"5\",\"add_time\":\"1700000000\",\"content\":\"质量很好\"}]}}");
		AllGoodsCommentActivity all = open(started(AllGoodsCommentActivity.class));

		// The all-comments screen sends perpage 10 with the same goods_id.
		until(() -> "10".equals(server.last("mall/comment/showlist").form.get("perpage")));
		assertEquals("7001", server.last("mall/comment/showlist").form.get("goods_id"));
		ListView list = (ListView) all.findViewById(R.id.allGoodsComment_comment_list);
		rows(list, 2);
		assertTrue(rowText(list, 0).contains("dd_dad|"));
		assertTrue(text(all).contains("木质拼图|"));

		server.answer("mall/flow/getproducts", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"goods_number\":\"5\"}}");
		server.answer("mall/flow/add", OK);
		tap(all, R.id.allGoodsComadd_addShoppingCart);
		tap(popup().findViewById(R.id.add_goods_affirmButton));
		StubServer.Request add = request(server, "mall/flow/add");
		// Confirming without any choice buys one of the default value 101.
		assertEquals("1", add.form.get("buy_number"));
		assertEquals("101", add.form.get("spec_strid"));
		// The all-comments screen has its own cart badge, which must update after the add.
		until(() -> "1".equals(text(all, R.id.allGoodsComadd_shoppingCart_num)));
	}

	@Test
	public void theQualityReportLoadsItsPicture() {
		GoodsDetailsActivity goods = openGoods();
		tap(goods, R.id.quality_report_text);
		QualityReportActivity report = open(started(QualityReportActivity.class));
		// The report screen fetches the goods_genuine picture through the stub server.
		request(server, "report/7001.jpg");
		assertTrue(text(report).contains("质检报告|"));
	}

	@Test
	public void aTrialAccountCannotFavouriteOrBuy() {
		GoodsDetailsActivity goods = openGoods();
		// With the global trial flag set, the favourite, cart and cart-badge taps must neither
		// send requests nor open a screen.
		cn.com.evrilor.utils.Constant.ISEXPERIENCE = true;
		tap(goods, R.id.title_right_imageButton);
		tap(goods, R.id.add_to_shopping_cart);
		tap(goods, R.id.goodsDetails_shoppingCart_layout);
		// Lets any pending work run before asserting that nothing happened.
		idle(1000);
		assertEquals(null, server.last("mall/goods/add"));
		assertEquals(null, server.last("mall/flow/getproducts"));
		assertEquals(null, org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity());
	}
}
