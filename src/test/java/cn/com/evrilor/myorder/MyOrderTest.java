/*
 * Covers the my-shop summary, the cart, order confirmation and web payment, under Robolectric with
 * a StubServer. setUp logs in as 501, and each test registers the mall replies its screen fetches
 * before opening it. The payment tests share payOnTheWeb. It walks from the payment page through
 * the token and form requests to the web page and the return URL, then leaves the result page
 * started for the caller to check. Order numbers and prices pass between screens as intent extras,
 * read back with params.
 */
package cn.com.evrilor.myorder;

import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.quiet;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.row;
import static cn.com.evrilor.testing.Screens.rowText;
import static cn.com.evrilor.testing.Screens.rows;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.startedAction;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.myorder.activity.ConfirmationOrderActivity;
import cn.com.evrilor.myorder.activity.MyAllOrderActivity;
import cn.com.evrilor.myorder.activity.MyOrderActivity;
import cn.com.evrilor.myorder.activity.OrderPaymentActivity;
import cn.com.evrilor.myorder.activity.PaymentActivity;
import cn.com.evrilor.myorder.activity.ShoppingCartActivity;
import cn.com.evrilor.myorder.activity.WebViewPaymentAcitity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** 我的商城（13）、购物车（14）、确认订单（15）、支付（16） */
@RunWith(RobolectricTestRunner.class)
public class MyOrderTest {

	static final String OK = "{\"status\":\"1\",\"msg\":\"ok\"}";
	/**
	 * Both the token and the payment form come from this one path, so its reply is swapped between
	 * the two calls.
	 */
	static final String PAY_TOKEN = "rpc/alipay/payment.php";

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		login("501", "at-501");
	}

	@Test
	public void myShopShowsTheCountsAndLeadsToOrdersAndTheHotline() {
		server.answer("mall/order/index", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"uid\":\"501\",\"uname\":\"lily_mom\","
				+ "\"cart\":\"2\",\"pay\":\"1\",\"ship\":\"0\",\"receipt\":\"150\",\"evaluation\":\"3\",\"telephone\":\"4008001234\"}}");
		MainActivity main = open(MainActivity.class);
		tap(main, R.id.love_play_button);
		tap(main, R.id.title_right_textButton);
		MyOrderActivity mine = open(started(MyOrderActivity.class));

		request(server, "mall/order/index");
		until(() -> text(mine).contains("lily_mom|"));
		// The badge shows 99, while the only count above 99 in the reply is receipt 150.
		assertEquals("99", ((android.widget.TextView) mine.findViewById(R.id.my_order_for_goods_num)).getText().toString());
		// A badge whose count is zero is hidden rather than showing 0; ship is the only zero in
		// the reply.
		assertEquals(View.GONE, mine.findViewById(R.id.my_order_send_goods_num).getVisibility());
		assertEquals("2", mine.getSharedPreferences("goodsCartNum", 0).getString("acount", ""));

		tap(mine, R.id.my_order_for_payment_layout);
		// The pending-payment tile opens all orders at position 1.
		assertEquals(1, params(started(MyAllOrderActivity.class)).get("position"));
		tap(mine, R.id.my_order_complaints_layout);
		tapInDialog(R.id.confirm);
		// The hotline tile asks for confirmation, then dials the telephone number from the reply.
		assertEquals("tel:4008001234", startedAction(Intent.ACTION_CALL).getDataString());
	}

	@Test
	public void theCartEditsQuantitiesAndChecksOutTheChosenRows() {
		// Row 901 has stock 3 and row 902 has stock 9, each with quantity 1.
		server.answer("mall/flow/showlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"total\":{\"goods_price\":\"￥177.00\",\"goods_amount\":\"177\"},"
				+ "\"datalist\":[{\"rec_id\":\"901\",\"goods_id\":\"7001\",\"goods_name\":\"木质拼图\",\"goods_thumb\":\"\",\"goods_attr\":\"颜色:蓝色\","
				+ "\"goods_price\":\"￥64.00\",\"cart_num\":\"1\",\"goods_num\":\"3\",\"original_goods_price\":\"64\",\"original_price\":\"64\"},"
				+ "{\"rec_id\":\"902\",\"goods_id\":\"7101\",\"goods_name\":\"磁力片\",\"goods_thumb\":\"\",\"goods_attr\":\"\","
				+ "\"goods_price\":\"￥113.00\",\"cart_num\":\"1\",\"goods_num\":\"9\",\"original_goods_price\":\"113\",\"original_price\":\"113\"}]}}");
		server.answer("mall/flow/edit", OK);
		ShoppingCartActivity cart = open(ShoppingCartActivity.class);
		ListView list = (ListView) cart.findViewById(R.id.shopping_cart_listview);
		rows(list, 2);
		// The attribute text runs straight into the quantity label.
		assertTrue(rowText(list, 0).contains("木质拼图|颜色:蓝色数量 1|￥64.00|"));

		// The title button toggles edit mode; the second tap submits the edited quantities.
		tap(cart, R.id.title_right_textButton);
		View second = row(list, 1);
		// Two add taps raise row 902 from 1 to 3, within its stock of 9.
		tap(second.findViewById(R.id.listitem_shopping_cart_num_add));
		tap(second.findViewById(R.id.listitem_shopping_cart_num_add));
		tap(cart, R.id.title_right_textButton);
		StubServer.Request edit = request(server, "mall/flow/edit");
		// Every row is submitted whether changed or not: ids and quantities are comma-joined in
		// list order, giving 901,902 and 1,3.
		assertEquals("901,902", edit.form.get("rec_id"));
		assertEquals("1,3", edit.form.get("goods_number"));
		quiet(); // 提交后购物车重新载入，载完再选

		// After the reload, row 902 has the server's quantity 1 again, so selecting it alone
		// totals 113.00, not 339.00.
		tap(row(list, 1).findViewById(R.id.listitem_shopping_cart_selectLayout));
		until(() -> text(cart).contains("合计：￥113.00|"));
		tap(cart, R.id.shopping_cart_settlement);
		// Only the selected row's id goes to checkout.
		assertEquals("902", params(started(ConfirmationOrderActivity.class)).get("shoppingCartId"));

		server.answer("mall/flow/remove", OK);
		tap(cart, R.id.title_right_textButton);
		tap(cart, R.id.shopping_cart_settlement); // 编辑时为“删除”
		// The selected row 902 is removed, the list shrinks to one row, and the stored cart count
		// drops to 1.
		assertEquals("902", request(server, "mall/flow/remove").form.get("rec_id"));
		rows(list, 1);
		assertEquals("1", cart.getSharedPreferences("goodsCartNum", 0).getString("acount", ""));
	}

	@Test
	public void theOrderIsPlacedWithTheNotesAndGoesToPayment() {
		// One shop holds both cart rows; the consignee's address id 66 is what the order is placed
		// with.
		server.answer("mall/flow/checkout", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{"
				+ "\"consignee\":{\"address_id\":\"66\",\"consignee\":\"李丽\",\"mobile\":\"13800000000\",\"province\":\"湖北\",\"city\":\"武汉\",\"district\":\"洪山区\",\"address\":\"珞喻路1号\"},"
				+ "\"total\":{\"formated_goods_price\":\"￥177.00\"},\"datalist\":[{\"suppliers_name\":\"童趣玩具店\",\"goods_count\":\"2\","
				+ "\"formated_goods_count_price\":\"￥177.00\",\"postage\":\"￥0.00\",\"freepostage\":\"满99包邮\",\"postagestatus\":\"0\",\"goods\":["
				+ "{\"rec_id\":\"901\",\"goods_id\":\"7001\",\"goods_thumb\":\"\",\"goods_name\":\"木质拼图\",\"goods_attr\":\"颜色:蓝色\",\"goods_number\":\"1\",\"formated_goods_price\":\"￥64.00\",\"subtotal\":\"￥64.00\"},"
				+ "{\"rec_id\":\"902\",\"goods_id\":\"7101\",\"goods_thumb\":\"\",\"goods_name\":\"磁力片\",\"goods_attr\":\"\",\"goods_number\":\"1\",\"formated_goods_price\":\"￥113.00\",\"subtotal\":\"￥113.00\"}]}]}}");
		server.answer("mall/flow/adddone", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"order_number\":\"2024061800012\",\"price\":\"￥177.00\"}}");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shoppingCartId", "901,902");
		ConfirmationOrderActivity order = open(ConfirmationOrderActivity.class, map);

		// The cart ids arrive as one comma-joined extra and are sent unchanged as rec_id.
		assertEquals("901,902", request(server, "mall/flow/checkout").form.get("rec_id"));
		until(() -> text(order).contains("收货人：李丽 13800000000|"));
		assertTrue(text(order).contains("合计：￥177.00|"));
		ListView shops = (ListView) order.findViewById(R.id.confirmation_order_listview);
		rows(shops, 1);
		((EditText) row(shops, 0).findViewById(R.id.listitem_confirmation_seller_message)).setText("请尽快发货");
		// A shop's note is copied to each of its goods, so one note yields two message entries
		// keyed by rec_id.
		tap(order, R.id.confirmation_order_settlement);

		StubServer.Request sent = request(server, "mall/flow/adddone");
		assertEquals("66", sent.form.get("address_id"));
		assertEquals("{\"message\":[{\"rec_id\":\"901\",\"content\":\"请尽快发货\"},{\"rec_id\":\"902\",\"content\":\"请尽快发货\"}]}",
				sent.form.get("message"));
		// The payment screen takes the order number and price from the adddone reply.
		Map<String, Object> pay = params(started(OrderPaymentActivity.class));
		assertEquals("2024061800012", pay.get("orderSn"));
		assertEquals("￥177.00", pay.get("orderPrice"));
	}

	@Test
	public void aCartTotalIsShownOnACommaDecimalLocale() {
		server.answer("mall/flow/showlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"total\":{\"goods_price\":\"￥64.00\",\"goods_amount\":\"64\"},"
				+ "\"datalist\":[{\"rec_id\":\"901\",\"goods_id\":\"7001\",\"goods_name\":\"木质拼图\",\"goods_thumb\":\"\",\"goods_attr\":\"\","
				+ "\"goods_price\":\"￥64.50\",\"cart_num\":\"1\",\"goods_num\":\"3\",\"original_goods_price\":\"64.5\",\"original_price\":\"64.5\"}]}}");
		// The default locale is saved here and restored in finally, so later tests keep their own.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			ShoppingCartActivity cart = open(ShoppingCartActivity.class);
			ListView list = (ListView) cart.findViewById(R.id.shopping_cart_listview);
			rows(list, 1);
			tap(row(list, 0).findViewById(R.id.listitem_shopping_cart_selectLayout));
			// The total comes from the row's 64.5 and is formatted with the locale's decimal
			// comma, giving 64,50 rather than the header total of 64.00.
			until(() -> text(cart).contains("合计：￥64,50|"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void aRecycledShopRowKeepsItsOwnNote() {
		// Shared tail of a shop entry; rec_id is left open so each shop appends its own id.
		String goods = "\"freepostage\":\"\",\"postage\":\"￥0.00\",\"postagestatus\":\"0\",\"goods_count\":\"1\",\"formated_goods_count_price\":\"￥64.00\",\"goods\":[{\"goods_id\":\"7001\","
				+ "\"goods_thumb\":\"\",\"goods_name\":\"木质拼图\",\"goods_attr\":\"\",\"goods_number\":\"1\",\"formated_goods_price\":\"￥64.00\",\"subtotal\":\"￥64.00\",\"rec_id\":";
		server.answer("mall/flow/checkout", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"consignee\":{\"address_id\":\"66\",\"consignee\":\"李丽\","
				+ "\"mobile\":\"13800000000\",\"province\":\"湖北\",\"city\":\"武汉\",\"district\":\"洪山区\",\"address\":\"珞喻路1号\"},\"total\":{\"formated_goods_price\":\"￥128.00\"},"
				+ "\"datalist\":[{\"suppliers_name\":\"童趣玩具店\"," + goods + "\"901\"}]},{\"suppliers_name\":\"绘本馆\"," + goods + "\"902\"}]}]}}");
		server.answer("mall/flow/adddone", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"order_number\":\"2024061800012\",\"price\":\"￥128.00\"}}");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shoppingCartId", "901,902");
		ConfirmationOrderActivity order = open(ConfirmationOrderActivity.class, map);
		ListView shops = (ListView) order.findViewById(R.id.confirmation_order_listview);
		rows(shops, 2);
		View view = row(shops, 0);
		((EditText) view.findViewById(R.id.listitem_confirmation_seller_message)).setText("请尽快发货");
		shops.getAdapter().getView(1, view, shops); // 滚动时列表把这一行的视图给了第二家店
		// The reused view must show the second shop's empty note, not the text typed for the first
		// shop.
		EditText note = (EditText) view.findViewById(R.id.listitem_confirmation_seller_message);
		assertEquals("", note.getText().toString());
		note.setText("周末送");
		tap(order, R.id.confirmation_order_settlement);
		// Each note goes to its own rec_id: 901 keeps the text typed before its view was reused.
		assertEquals("{\"message\":[{\"rec_id\":\"901\",\"content\":\"请尽快发货\"},{\"rec_id\":\"902\",\"content\":\"周末送\"}]}",
				request(server, "mall/flow/adddone").form.get("message"));
	}

	/** 订单支付页点付款：取令牌、生成支付请求后打开支付宝网页；两步同一路径，令牌取到后再换答复 */
	private WebViewPaymentAcitity payOnTheWeb(String orderSn) throws InterruptedException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderSn", orderSn);
		map.put("orderPrice", "￥177.00");
		OrderPaymentActivity payment = open(OrderPaymentActivity.class, map);
		assertTrue(text(payment).contains("订单号：" + orderSn + "|"));
		server.answer(PAY_TOKEN, "{\"status\":\"1\",\"msg\":\"ok\",\"data\":\"tk-88\"}");
		idle(600);
		payment.findViewById(R.id.order_payment_payment_button).performClick();
		// The token request is not yet recorded when the click returns, so the loop polls for it
		// in 20 ms steps with a 10-second deadline.
		for (long end = System.currentTimeMillis() + 10000; server.last(PAY_TOKEN) == null; Thread.sleep(20)) {
			assertTrue("no token request", System.currentTimeMillis() < end);
		}
		// The pause lets the token reply be read before the shared path's reply is replaced;
		// swapping too soon would hand the form payload to the token call.
		Thread.sleep(300);
		assertEquals(orderSn, server.last(PAY_TOKEN).form.get("trade_no"));
		// The second reply holds the gateway address and the form fields under the key fieid.
		server.answer(PAY_TOKEN, "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"action\":\"http://pay.service.example/gateway.do?_input_charset=utf-8\","
				+ "\"fieid\":{\"format\":\"xml\",\"partner\":\"2088\",\"req_data\":\"<token>a+b=</token>\",\"req_id\":\"r1\","
				+ "\"sec_id\":\"MD5\",\"service\":\"alipay.wap.auth.authAndExecute\",\"v\":\"2.0\",\"sign\":\"s&1\"}}}");
		Intent web = started(WebViewPaymentAcitity.class);
		// The form request carries the token from the first reply, tk-88, as request_token.
		assertEquals("tk-88", server.last(PAY_TOKEN).form.get("request_token"));
		String url = (String) params(web).get("requestUrl");
		// Field values are URL-encoded in the order given: the brackets, plus, slash and equals in
		// req_data are escaped, and so is the ampersand in sign, so s&1 becomes s%261.
		assertTrue(url, url.endsWith("&req_data=%3Ctoken%3Ea%2Bb%3D%3C%2Ftoken%3E&req_id=r1&sec_id=MD5"
				+ "&service=alipay.wap.auth.authAndExecute&v=2.0&sign=s%261"));
		WebViewPaymentAcitity page = open(web);
		WebView view = (WebView) page.findViewById(R.id.webviewPayment_web_view);
		// The web page loads exactly the URL passed in the extra.
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// 支付宝付完后跳回商城的返回页
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
				"http://mall.service.example/rpc/alipay/payreturn.php?out_trade_no=" + orderSn + "&result=success");
		// Catching the return URL makes the app confirm the payment, sending the order number as
		// out_trade_no.
		assertEquals(orderSn, request(server, "rpc/alipay/syncpayment.php").form.get("out_trade_no"));
		return page;
	}

	@Test
	public void anUnpaidOrderEndsOnTheFailurePageWhichPaysAgain() throws InterruptedException {
		payOnTheWeb("2024061800012");
		// syncpayment gets no reply in this test, which leads to the failure page.
		PaymentActivity result = open(started(PaymentActivity.class));
		assertTrue(text(result).contains("支付失败|"));
		// From the failure page, the button goes back to paying the same order.
		tap(result, R.id.payment_shopping);
		assertEquals("2024061800012", params(started(OrderPaymentActivity.class)).get("orderSn"));
	}

	@Test
	public void aPaidOrderEndsOnTheSuccessPageWhichReturnsToTheShop() throws InterruptedException {
		// An OK reply from syncpayment is what leads to the success page.
		server.answer("rpc/alipay/syncpayment.php", OK);
		payOnTheWeb("2024061800013");
		PaymentActivity result = open(started(PaymentActivity.class));
		assertTrue(text(result).contains("支付成功|"));
		// The amount shown is the price given in payOnTheWeb, carried through the payment flow.
		assertTrue(text(result).contains("金额：￥177.00|"));
		tap(result, R.id.payment_shopping);
		// From the success page, the button returns to the main screen with fromPayment set.
		assertEquals("payment", params(started(MainActivity.class)).get("fromPayment"));
	}
}
