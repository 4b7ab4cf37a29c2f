/*
 * Checks the my-evaluations and my-favourites lists under Robolectric with a StubServer. Each list
 * loads from its showlist path, and tapping a row opens the goods page. A long press leads through
 * dialogs to a remove request and a toast. setUp only logs in as 501, and each test registers its
 * own list and remove replies before opening the screen.
 */
package cn.com.evrilor.myorder;

import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.longPressItem;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.rowText;
import static cn.com.evrilor.testing.Screens.rows;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.loveplay.activity.GoodsDetailsActivity;
import cn.com.evrilor.myorder.activity.MyAllOrderActivity;
import cn.com.evrilor.myorder.activity.MyCollectionActivity;
import cn.com.evrilor.myorder.activity.MyEvaluationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** 我的评价（22）、我的收藏（23） */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	static final String OK = "{\"status\":\"1\",\"msg\":\"ok\"}";

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		login("501", "at-501");
	}

	@Test
	public void myEvaluationsAreListedDeletedAndOpenTheirGoods() {
		server.answer("mall/comes/showlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"comment_id\":\"81\",\"cmt_thumb\":\"\",\"cmt_name\":\"木质拼图\",\"goods_attr\":\"颜色:蓝色\",\"content\":\"质量很好\","
				+ "\"add_time\":\"1700000000\",\"comment_rank\":\"5\",\"id_value\":\"7001\"}]}}");
		server.answer("mall/comes/remove", OK);
		MyEvaluationActivity mine = open(MyEvaluationActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.play_my_evaluation_listview);
		rows(list, 1);
		String shown = rowText(list, 0);
		assertTrue(shown, shown.contains("木质拼图|颜色:蓝色|"));
		assertTrue(shown, shown.contains("质量很好|"));

		tapItem(list, 0);
		assertEquals("7001", params(started(GoodsDetailsActivity.class)).get("goodsId"));
		// A long press opens a menu dialog whose delete entry opens a confirm dialog, so two
		// dialog taps are needed.
		longPressItem(list, 0);
		tapInDialog(R.id.delete_dailog_call_relativeLayout);
		tapInDialog(R.id.confirm);
		assertEquals("81", request(server, "mall/comes/remove").form.get("comment_id"));
		// The toast follows the remove reply, so the check waits for it.
		until(() -> "评价已删除".equals(ShadowToast.getTextOfLatestToast()));

		tap(mine, R.id.title_right_textButton);
		// The title button opens all orders at tab position 4.
		assertEquals(4, params(started(MyAllOrderActivity.class)).get("position"));
	}

	@Test
	public void myFavouritesAreListedRemovedAndOpenTheirGoods() {
		server.answer("mall/collect/showlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"rec_id\":\"91\",\"goods_id\":\"7001\",\"goods_name\":\"木质拼图\",\"goods_thumb\":\"\",\"shop_price\":\"￥59.00\"},"
				+ "{\"rec_id\":\"92\",\"goods_id\":\"7101\",\"goods_name\":\"磁力片\",\"goods_thumb\":\"\",\"shop_price\":\"￥129.00\"}]}}");
		server.answer("mall/collect/remove", OK);
		MyCollectionActivity mine = open(MyCollectionActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.play_my_collection_listview);
		rows(list, 2);
		assertTrue(rowText(list, 1).contains("磁力片|￥129.00|"));

		tapItem(list, 1);
		assertEquals("7101", params(started(GoodsDetailsActivity.class)).get("goodsId"));
		// In favourites, a long press goes straight to the confirm dialog, with no menu step.
		longPressItem(list, 1);
		tapInDialog(R.id.confirm);
		// The remove request sends the record id 92, not the goods id 7101.
		assertEquals("92", request(server, "mall/collect/remove").form.get("rec_id"));
		until(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
	}
}
