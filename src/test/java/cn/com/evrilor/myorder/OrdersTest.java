/*
 * Robolectric tests that drive the order screens against a StubServer. Each test registers canned
 * JSON replies by endpoint path, opens a screen, waits for rows or text, and taps buttons and
 * dialogs. It then checks the form fields of the recorded requests and the intents or results the
 * screen produces. setUp creates a new server and calls login with uid 501 and token at-501 before
 * any screen opens. The order and orders helpers build the list replies, and tab and tapGoods
 * reach into the ViewPager pages and their nested goods lists.
 */
package cn.com.evrilor.myorder;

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
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.myorder.activity.DeletedOrderActivity;
import cn.com.evrilor.myorder.activity.EvaluateGoodsActivity;
import cn.com.evrilor.myorder.activity.LogisticsDetailActivity;
import cn.com.evrilor.myorder.activity.MyAllOrderActivity;
import cn.com.evrilor.myorder.activity.OrderDetailActivity;
import cn.com.evrilor.myorder.activity.OrderPaymentActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** 按状态的订单（17）、订单详情（18）、订单回收站（19）、物流（20）、评价晒单（21） */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Minimal success envelope with status "1", used as the reply for the cancel, confirm, delete
	 * and rating-insert endpoints, whose bodies the tests read no further.
	 */
	static final String OK = "{\"status\":\"1\",\"msg\":\"ok\"}";

	/** 一个订单：订单号、商家、金额、支付/配送/订单状态、一件商品 */
	static String order(String id, String sn, String shop, String fee, String pay, String ship, String state, String goods) {
		// Every order carries exactly one goods entry with goods_id 7001, priced at the order
		// total, so goods row 0 is always that item. pay, ship and state go in as raw codes, and
		// the tests pick combinations such as 0/0/0 or 2/1/1 to choose which buttons a row shows.
		return "{\"order_id\":\"" + id + "\",\"order_sn\":\"" + sn + "\",\"provider_name\":\"" + shop + "\",\"goods_number\":\"1\","
				+ "\"total_fee\":\"" + fee + "\",\"pay_status\":\"" + pay + "\",\"shipping_status\":\"" + ship + "\",\"order_status\":\"" + state
				+ "\",\"goods\":[{\"goods_id\":\"7001\",\"goods_thumb\":\"\",\"goods_name\":\"" + goods + "\",\"shop_price\":\"" + fee
				+ "\",\"goods_number\":\"1\"}]}";
	}

	static String orders(String... rows) {
		// nextDataList "0" is the default. aRetryAfterAFailedNextPageAsksForTheFirstPage changes
		// it to "1" by string replace so that another page is expected. With no rows this yields
		// an empty datalist.
		return "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":[" + String.join(",", rows) + "]}}";
	}

	private StubServer server;

	@Before
	public void setUp() {
		// Reassigned before every test. Tests register replies on it before opening the screen
		// that sends the matching request.
		server = server();
		login("501", "at-501");
	}

	/** 订单页某个标签页的列表 */
	private static ListView tab(MyAllOrderActivity orders, int position) {
		ViewPager pager = (ViewPager) orders.findViewById(R.id.all_order_content_viewpager);
		// Asks the pager's adapter for the page at this position and casts it to a support
		// Fragment, whose view holds the order list.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
		return (ListView) page.getView().findViewById(R.id.order_common_list_view);
	}

	private static void tapGoods(View orderRow) {
		// Each order row holds a nested goods AdapterView, and tapping its first item opens the
		// order detail, as the first test checks through the started intent.
		tapItem((AdapterView<?>) orderRow.findViewById(R.id.myAllOrder_goods_listView), 0);
	}

	@Test
	public void allOrdersShowTheirStateAndAreCancelledOrConfirmed() {
		// Four orders with different pay/ship/state codes, one for each button set asserted below.
		// This tab loads from showlist, while the to-pay tab and the recycle bin use getCateList.
		server.answer("mall/order/showlist", orders(order("601", "2024061800012", "童趣玩具店", "￥177.00", "0", "0", "0", "木质拼图"),
				order("602", "2024061700008", "绘本馆", "￥45.00", "2", "1", "1", "猜猜我有多爱你"),
				order("605", "2024060900005", "绘本馆", "￥30.00", "0", "0", "2", "小熊很忙"),
				order("606", "2024060500001", "童趣玩具店", "￥88.00", "2", "2", "5", "磁力片")));
		server.answer("mall/receipt/cancel", OK);
		server.answer("mall/receipt/confirm", OK);
		MyAllOrderActivity orders = open(MyAllOrderActivity.class);
		ListView all = tab(orders, 0);
		rows(all, 4);
		assertTrue(rowText(all, 0).contains("童趣玩具店|"));
		AdapterView<?> goods = (AdapterView<?>) row(all, 0).findViewById(R.id.myAllOrder_goods_listView);
		// The goods list is nested inside the order row, so its first item view is built directly
		// from its own adapter.
		assertTrue(text(goods.getAdapter().getView(0, null, goods)).contains("木质拼图|"));
		// Row 0 (codes 0/0/0) offers pay and cancel, row 1 (2/1/1) offers confirm receipt and
		// logistics, row 2 (0/0/2) offers delete, and row 3 (2/2/5) offers rating.
		assertTrue(rowText(all, 0).contains("付款|取消订单|"));
		assertTrue(rowText(all, 1).contains("确认收货|查看物流|"));
		assertTrue(rowText(all, 2).contains("删除订单|"));
		assertTrue(rowText(all, 3).contains("评价晒单|"));

		// Cancel asks for confirmation first. The request is checked only after the dialog's
		// confirm button, and its order_id must be the tapped row's 601.
		tap(row(all, 0).findViewById(R.id.cancel_order_text));
		tapInDialog(R.id.confirm);
		assertEquals("601", request(server, "mall/receipt/cancel").form.get("order_id"));
		// On the shipped row the payment_text view carries confirm receipt, so the same view id
		// leads to mall/receipt/confirm for order 602.
		tap(row(all, 1).findViewById(R.id.payment_text));
		tapInDialog(R.id.confirm);
		assertEquals("602", request(server, "mall/receipt/confirm").form.get("order_id"));

		// The goods of order 601 open the detail with showState "4".
		// theDetailCancelsTheOrderAndTellsTheListToRefresh builds the same extras by hand.
		tapGoods(row(all, 0));
		Intent detail = started(OrderDetailActivity.class);
		assertEquals("601", detail.getStringExtra("orderId"));
		assertEquals("4", detail.getStringExtra("showState"));
	}

	@Test
	public void theToPayTabAsksForItsOrdersAndPaysOne() {
		// The to-pay tab loads from getCateList rather than showlist, and its request is told
		// apart by ordertype "1".
		server.answer("mall/order/getCateList", orders(order("603", "2024061800020", "童趣玩具店", "￥59.00", "0", "0", "0", "木质拼图")));
		Map<String, Object> map = new HashMap<String, Object>();
		// The position entry in the map passed to open selects the second tab, which tab(orders,
		// 1) then reads.
		map.put("position", 1);
		MyAllOrderActivity orders = open(MyAllOrderActivity.class, map);
		ListView toPay = tab(orders, 1);
		rows(toPay, 1);
		// Searches every recorded request for ordertype "1" instead of taking only the last one.
		assertTrue(server.requests().stream().anyMatch(r -> "1".equals(r.form.get("ordertype"))));
		tap(row(toPay, 0).findViewById(R.id.payment_text));
		// Here payment_text starts the payment screen directly with no dialog, passing the order
		// number and the price text unchanged in its params.
		Map<String, Object> pay = params(started(OrderPaymentActivity.class));
		assertEquals("2024061800020", pay.get("orderSn"));
		assertEquals("￥59.00", pay.get("orderPrice"));
	}

	/** 没有订单的标签页回来重新载入失败时，只显示载入失败层，“没有订单”的提示不留在上面 */
	@Test
	public void anEmptyTabThatFailsToReloadShowsOnlyTheFailureLayer() {
		// An empty datalist makes the all tab show its no-orders prompt, which is awaited before
		// the reload.
		server.answer("mall/order/showlist", orders());
		MyAllOrderActivity orders = open(MyAllOrderActivity.class);
		ViewPager pager = (ViewPager) orders.findViewById(R.id.all_order_content_viewpager);
		View all = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
		until(() -> text(all).contains("您还没有相关的订单|"));

		// Status "0" is a failure reply. It replaces the earlier answer for this path, so the next
		// showlist call fails.
		server.answer("mall/order/showlist", "{\"status\":\"0\",\"msg\":\"busy\"}");
		// Leaving tab 0 and coming back is what reloads it.
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		until(() -> all.findViewById(R.id.loading_failure_layer).getVisibility() == View.VISIBLE);
		// The page text is passed as the assertion message, so a failure shows what was left on
		// screen.
		assertFalse(text(all), text(all).contains("您还没有相关的订单"));
	}

	@Test
	public void theDetailCancelsTheOrderAndTellsTheListToRefresh() {
		// Detail reply with Unix-second time strings and one goods line with an attribute. The
		// address parts are shown joined without separators, as the address assertion below
		// expects.
		server.answer("mall/order/view", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"order_sn\":\"2024061800012\",\"total_fee\":\"￥177.00\","
				+ "\"shipping_fee\":\"￥0.00\",\"consignee\":\"李丽\",\"mobile\":\"13800000000\",\"province\":\"湖北\",\"city\":\"武汉\","
				+ "\"district\":\"洪山区\",\"address\":\"珞喻路1号\",\"order_time\":\"1718668800\",\"provider_name\":\"童趣玩具店\",\"pay_time\":\"\","
				+ "\"payment\":\"\",\"log_time\":\"1718672400\",\"action_note\":\"不想要了\",\"goods\":[{\"goods_id\":\"7001\",\"goods_thumb\":\"\","
				+ "\"goods_name\":\"木质拼图\",\"shop_price\":\"￥64.00\",\"goods_number\":\"1\",\"goods_attr\":\"颜色:蓝色\"}]}}");
		server.answer("mall/receipt/cancel", OK);
		// These extras match what the all-orders list sends for order 601.
		Intent intent = new Intent(app(), OrderDetailActivity.class);
		intent.putExtra("orderId", "601");
		intent.putExtra("showState", "4");
		intent.putExtra("showContent", "待付款");
		OrderDetailActivity detail = open(intent);

		// The view request carries the orderId extra as order_id.
		assertEquals("601", request(server, "mall/order/view").form.get("order_id"));
		until(() -> text(detail).contains("收货地址：湖北武汉洪山区珞喻路1号|"));
		assertTrue(text(detail).contains("订单号：2024061800012|"));
		tap(detail, R.id.cancel_order_text);
		tapInDialog(R.id.confirm);
		assertEquals("601", request(server, "mall/receipt/cancel").form.get("order_id"));
		// Waits for the cancelled label to appear after the cancel reply.
		until(() -> text(detail).contains("已取消|"));
		// Leaving through the title's back button must give RESULT_OK with refresh set to true in
		// the result params.
		tap(detail, R.id.title_left_imageButton);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals(true, params(shadowOf(detail).getResultIntent()).get("refresh"));
	}

	@Test
	public void theRecycleBinDeletesForGood() {
		// A single deleted order. The bin also uses getCateList and is told apart by ordertype
		// "5".
		server.answer("mall/order/getCateList", orders(order("604", "2024060100003", "绘本馆", "￥45.00", "0", "0", "2", "好饿的毛毛虫")));
		server.answer("mall/receipt/del", OK);
		DeletedOrderActivity bin = open(DeletedOrderActivity.class);
		assertEquals("5", request(server, "mall/order/getCateList").form.get("ordertype"));
		ListView list = (ListView) bin.findViewById(R.id.deleted_order_listView);
		rows(list, 1);
		// In the bin, payment_text deletes with no confirm dialog, and the row must then vanish
		// from the adapter.
		tap(row(list, 0).findViewById(R.id.payment_text));
		assertEquals("604", request(server, "mall/receipt/del").form.get("order_id"));
		until(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void aRetryAfterAFailedNextPageAsksForTheFirstPage() {
		// This first page reports nextDataList "1", so a further page is expected.
		server.answer("mall/order/getCateList", orders(order("604", "2024060100003", "绘本馆", "￥45.00", "0", "0", "2", "好饿的毛毛虫"))
				.replace("\"nextDataList\":\"0\"", "\"nextDataList\":\"1\""));
		DeletedOrderActivity bin = open(DeletedOrderActivity.class);
		ListView list = (ListView) bin.findViewById(R.id.deleted_order_listView);
		rows(list, 1);
		server.answer("mall/order/getCateList", "{\"status\":\"0\",\"msg\":\"busy\"}");
		// Called directly with a null argument to request the next page, and that request gets the
		// failure reply set just above.
		bin.onFooterRefresh(null);
		View retry = bin.findViewById(R.id.loading_failure_layer);
		until(() -> retry.getVisibility() == View.VISIBLE);
		// The retry reply is a full first page, with new order 607 ahead of 604. Two rows
		// therefore means a reload, not 604 appended twice.
		server.answer("mall/order/getCateList", orders(order("607", "2024062000001", "绘本馆", "￥45.00", "0", "0", "2", "小熊很忙"),
				order("604", "2024060100003", "绘本馆", "￥45.00", "0", "0", "2", "好饿的毛毛虫")));
		tap(retry);
		rows(list, 2);
		// Empty op and startID show that the retry asked for the first page instead of repeating
		// the failed next-page request.
		Map<String, String> sent = server.last("mall/order/getCateList").form;
		assertEquals("", sent.get("op"));
		assertEquals("", sent.get("startID"));
	}

	@Test
	public void logisticsShowTheCarrierAndTheTrack() {
		// Two track entries with Unix-second time strings, newest first. The list keeps this order
		// as rows 0 and 1.
		server.answer("mall/order/delivery", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"consignee\":\"李丽\",\"mobile\":\"13800000000\","
				+ "\"province\":\"湖北\",\"city\":\"武汉\",\"district\":\"洪山区\",\"address\":\"珞喻路1号\",\"shipping_name\":\"顺丰速运\","
				+ "\"invoice_no\":\"SF1001\",\"delv\":[{\"time\":\"1718755200\",\"context\":\"已签收\"},"
				+ "{\"time\":\"1718712000\",\"context\":\"到达武汉转运中心\"}]}}");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", "602");
		LogisticsDetailActivity logistics = open(LogisticsDetailActivity.class, map);
		assertEquals("602", request(server, "mall/order/delivery").form.get("order_id"));
		ListView track = (ListView) logistics.findViewById(R.id.deliver_goods_detail_list);
		rows(track, 2);
		// Text of the whole screen, searched for the carrier and waybill and reused as the failure
		// message.
		String shown = text(logistics);
		assertTrue(shown, shown.contains("顺丰速运"));
		assertTrue(shown, shown.contains("SF1001"));
		assertTrue(rowText(track, 0).startsWith("已签收|"));
		assertTrue(rowText(track, 1).startsWith("到达武汉转运中心|"));
	}

	@Test
	public void goodsAreRatedAnonymouslyAndTheOrderListRefreshes() {
		// Two goods to rate, whose rec_id and goods_id are echoed into the json form field of the
		// insert request.
		server.answer("mall/comes/add", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"datalist\":["
				+ "{\"rec_id\":\"911\",\"goods_id\":\"7001\",\"goods_name\":\"木质拼图\",\"goods_thumb\":\"\"},"
				+ "{\"rec_id\":\"912\",\"goods_id\":\"7101\",\"goods_name\":\"磁力片\",\"goods_thumb\":\"\"}]}}");
		server.answer("mall/comes/insert", OK);
		Intent intent = new Intent(app(), EvaluateGoodsActivity.class);
		intent.putExtra("orderId", "602");
		EvaluateGoodsActivity rate = open(intent);
		assertEquals("602", request(server, "mall/comes/add").form.get("order_id"));
		ListView list = (ListView) rate.findViewById(R.id.evaluate_detail_list);
		rows(list, 2);

		// The fourth reputation level on row 0 gives rank "4". Row 1 is not touched and is sent
		// with rank "5", so 5 is the starting rank.
		tap(row(list, 0).findViewById(R.id.evaluateGoods_reputation4_layout));
		((EditText) row(list, 1).findViewById(R.id.evaluateGoods_editText)).setText("很好玩");
		// The anonymity switch's second child gets a raw down/up pair at (5, 5), which makes the
		// insert request carry status "1".
		View anonymous = ((ViewGroup) rate.findViewById(R.id.anonymity_evaluate_slideLinearLayout)).getChildAt(1);
		// Both events share one uptimeMillis timestamp, the clock MotionEvent.obtain takes for its
		// down and event times.
		long now = SystemClock.uptimeMillis();
		anonymous.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		anonymous.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		tap(rate, R.id.submit_ImageButton);

		StubServer.Request sent = request(server, "mall/comes/insert");
		assertEquals("602", sent.form.get("order_id"));
		assertEquals("1", sent.form.get("status"));
		// Rows are sent in list order: row 0 with empty content and rank 4, row 1 with the typed
		// comment and the starting rank 5.
		assertEquals("{\"data\":[{\"rec_id\":\"911\",\"goods_id\":\"7001\",\"content\":\"\",\"rank\":\"4\"},"
				+ "{\"rec_id\":\"912\",\"goods_id\":\"7101\",\"content\":\"很好玩\",\"rank\":\"5\"}]}", sent.form.get("json"));
		// The screen finishes after the insert succeeds, and its result carries refresh set to
		// true.
		until(() -> rate.isFinishing());
		assertEquals(true, params(shadowOf(rate).getResultIntent()).get("refresh"));
	}

	@Test
	public void aRecycledRatingRowShowsAndSendsItsOwnComment() {
		server.answer("mall/comes/add", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"datalist\":["
				+ "{\"rec_id\":\"911\",\"goods_id\":\"7001\",\"goods_name\":\"木质拼图\",\"goods_thumb\":\"\"},"
				+ "{\"rec_id\":\"912\",\"goods_id\":\"7101\",\"goods_name\":\"磁力片\",\"goods_thumb\":\"\"}]}}");
		server.answer("mall/comes/insert", OK);
		EvaluateGoodsActivity rate = open(new Intent(app(), EvaluateGoodsActivity.class).putExtra("orderId", "602"));
		ListView list = (ListView) rate.findViewById(R.id.evaluate_detail_list);
		rows(list, 2);
		// Row 0's view is kept so it can be handed back to the adapter as a recycled convertView.
		View view = row(list, 0);
		((EditText) view.findViewById(R.id.evaluateGoods_editText)).setText("有点小");
		list.getAdapter().getView(1, view, list); // 滚动时列表把这一行的视图给了第二件商品
		EditText comment = (EditText) view.findViewById(R.id.evaluateGoods_editText);
		// After rebinding, the comment box must show goods 912's own text, which is empty, not the
		// text typed for 911.
		assertEquals("", comment.getText().toString());
		comment.setText("很好玩");
		tap(rate, R.id.submit_ImageButton);
		// Typing into the rebound view edits goods 912 only, and 911 keeps its earlier text. Both
		// are sent at the starting rank 5.
		assertEquals("{\"data\":[{\"rec_id\":\"911\",\"goods_id\":\"7001\",\"content\":\"有点小\",\"rank\":\"5\"},"
				+ "{\"rec_id\":\"912\",\"goods_id\":\"7101\",\"content\":\"很好玩\",\"rank\":\"5\"}]}", request(server, "mall/comes/insert").form.get("json"));
	}
}
