/*
 * Checks the shipping address book, the add and edit form, and address choice at checkout, under
 * Robolectric with a StubServer. setUp logs in as 501 and answers the address list with two
 * entries: 66 selected and 67 not. Screens hand data forward in intent extras, read back with
 * params. They return results with RESULT_OK, which the tests deliver by hand through
 * receiveResult. Requests are checked by their form fields, mostly region ids and address ids.
 */
package cn.com.evrilor.myorder;

import static cn.com.evrilor.testing.Screens.app;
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
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.myorder.activity.AddAddressActivity;
import cn.com.evrilor.myorder.activity.ConfirmationOrderActivity;
import cn.com.evrilor.myorder.activity.SelectShippingAddressActivity;
import cn.com.evrilor.myorder.activity.ShippingAddressActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** 收货地址管理（24）、结算时选地址（25） */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	static final String OK = "{\"status\":\"1\",\"msg\":\"ok\"}";
	/**
	 * Each entry carries both region ids and region names. The book row joins the names without
	 * spaces, while the form joins them with spaces.
	 */
	static final String ADDRESSES = "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
			+ "{\"address_id\":\"66\",\"username\":\"李丽\",\"mobile\":\"13800000000\",\"province\":\"17\",\"province_name\":\"湖北\","
			+ "\"city\":\"1701\",\"city_name\":\"武汉\",\"district\":\"170101\",\"district_name\":\"洪山区\",\"address\":\"珞喻路1号\",\"selected\":\"1\"},"
			+ "{\"address_id\":\"67\",\"username\":\"王芳\",\"mobile\":\"13900000000\",\"province\":\"18\",\"province_name\":\"湖南\","
			+ "\"city\":\"1801\",\"city_name\":\"长沙\",\"district\":\"180102\",\"district_name\":\"岳麓区\",\"address\":\"麓山南路2号\",\"selected\":\"0\"}]}";

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		login("501", "at-501");
		server.answer("mall/address/showlist", ADDRESSES);
	}

	@Test
	public void aNewAddressIsSavedWithTheChosenRegion() {
		// Each region level answers with one entry, so confirming the picker without scrolling
		// selects 17, 1701 and 170106.
		server.answer("mall/place/index", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[{\"region_id\":\"17\",\"region_name\":\"湖北\"}]}");
		server.answer("mall/place/city", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[{\"region_id\":\"1701\",\"region_name\":\"武汉\"}]}");
		server.answer("mall/place/district", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[{\"region_id\":\"170106\",\"region_name\":\"武昌区\"}]}");
		server.answer("mall/address/add", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"url\":\"68\"}}");
		ShippingAddressActivity book = open(ShippingAddressActivity.class);
		ListView list = (ListView) book.findViewById(R.id.shipping_address_listview);
		rows(list, 2);
		// A row shows the name and mobile under one label, and the joined region names and street
		// under another.
		assertTrue(rowText(list, 1).contains("收货人：王芳 13900000000|收货地址：湖南长沙岳麓区麓山南路2号|"));

		tap(book, R.id.title_right_textButton);
		Intent add = started(AddAddressActivity.class);
		// sourceFunc tells the form to add rather than edit.
		assertEquals("addAddress", params(add).get("sourceFunc"));
		AddAddressActivity form = open(add);
		type(form, R.id.add_address_consigneename_right, "张伟");
		type(form, R.id.add_address_consigneename_photonum, "13700000000");
		type(form, R.id.add_address_street_address_right, "中南路3号");
		tap(form, R.id.add_address_consigneeaddress_right);
		// Tapping the region field loads provinces, then the cities of the first province with pid
		// 17, then the districts of that city with pid 1701.
		assertEquals("17", request(server, "mall/place/city").form.get("pid"));
		assertEquals("1701", request(server, "mall/place/district").form.get("pid"));
		// The picker is a popup window; its confirm button writes the chosen names into the field.
		until(() -> shadowOf(app()).getLatestPopupWindow() != null);
		tap(popup().findViewById(R.id.selectCity_sure));
		assertEquals("湖北 武汉 武昌区", text(form, R.id.add_address_consigneeaddress_right));
		tap(form, R.id.title_right_textButton);

		// The save request carries region ids, not the names shown in the field.
		StubServer.Request sent = request(server, "mall/address/add");
		assertEquals("张伟", sent.form.get("consignee"));
		assertEquals("13700000000", sent.form.get("mobile"));
		assertEquals("17", sent.form.get("province"));
		assertEquals("1701", sent.form.get("city"));
		assertEquals("170106", sent.form.get("district"));
		assertEquals("中南路3号", sent.form.get("address"));
		// On success the form finishes with RESULT_OK, which is what makes the book reload.
		until(() -> form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
	}

	@Test
	public void anAddressIsEditedOrDeletedFromTheBook() {
		server.answer("mall/address/remove", OK);
		ShippingAddressActivity book = open(ShippingAddressActivity.class);
		ListView list = (ListView) book.findViewById(R.id.shipping_address_listview);
		rows(list, 2);
		// Tapping a row opens the form in edit mode with that entry's address id and region ids,
		// here 67 and district 180102.
		tapItem(list, 1);
		Intent edit = started(AddAddressActivity.class);
		Map<String, Object> values = params(edit);
		assertEquals("editAddress", values.get("sourceFunc"));
		assertEquals("67", values.get("addressId"));
		assertEquals("180102", values.get("districtId"));
		AddAddressActivity form = open(edit);
		// The form fills the region field from the passed names, joined with spaces.
		assertTrue(text(form).contains("湖南 长沙 岳麓区|"));
		// Delete opens a confirmation dialog, and the remove request carrying the address id goes
		// out after the confirm tap.
		tap(form, R.id.add_address_detele);
		tapInDialog(R.id.confirm);
		assertEquals("67", request(server, "mall/address/remove").form.get("address_id"));
	}

	/** 编辑地址时点了所在地区，地区却没取到：保存时仍按原来的省市区提交 */
	@Test
	public void anEditKeepsItsRegionWhenTheRegionListFailedToLoad() {
		// The province path gets no reply in this test, which is the failed region load the
		// comment above describes.
		server.answer("mall/address/edit", OK);
		ShippingAddressActivity book = open(ShippingAddressActivity.class);
		ListView list = (ListView) book.findViewById(R.id.shipping_address_listview);
		rows(list, 2);
		tapItem(list, 1);
		AddAddressActivity form = open(started(AddAddressActivity.class));
		tap(form, R.id.add_address_consigneeaddress_right);
		// Waiting for the province request ensures the failed load has happened before saving.
		request(server, "mall/place/index");
		tap(form, R.id.title_right_textButton);
		StubServer.Request sent = request(server, "mall/address/edit");
		// The edit still sends the entry's original ids 18, 1801 and 180102.
		assertEquals("18", sent.form.get("province"));
		assertEquals("1801", sent.form.get("city"));
		assertEquals("180102", sent.form.get("district"));
	}

	/** 删掉最后一个地址后，服务器回空列表，地址簿显示暂无数据 */
	@Test
	public void theBookShowsNoDataOnceTheLastAddressIsGone() {
		ShippingAddressActivity book = open(ShippingAddressActivity.class);
		ListView list = (ListView) book.findViewById(R.id.shipping_address_listview);
		rows(list, 2);
		tapItem(list, 1);
		Intent edit = started(AddAddressActivity.class);
		// The reply is swapped before the result is delivered, because RESULT_OK makes the book
		// fetch the list again.
		server.answer("mall/address/showlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[]}");
		// The form is never opened; the result goes to the book directly, as if an edit had
		// finished.
		shadowOf(book).receiveResult(edit, Activity.RESULT_OK, new Intent());
		until(() -> text(book).contains("暂无数据"));
	}

	@Test
	public void checkoutTakesTheAddressPickedFromTheList() {
		// Checkout returns a consignee with address_id 66 and one shop holding one item.
		server.answer("mall/flow/checkout", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{"
				+ "\"consignee\":{\"address_id\":\"66\",\"consignee\":\"李丽\",\"mobile\":\"13800000000\",\"province\":\"湖北\",\"city\":\"武汉\",\"district\":\"洪山区\",\"address\":\"珞喻路1号\"},"
				+ "\"total\":{\"formated_goods_price\":\"￥59.00\"},\"datalist\":[{\"suppliers_name\":\"童趣玩具店\",\"goods_count\":\"1\","
				+ "\"formated_goods_count_price\":\"￥59.00\",\"postage\":\"￥10.00\",\"freepostage\":\"满99包邮\",\"postagestatus\":\"1\",\"goods\":["
				+ "{\"rec_id\":\"901\",\"goods_id\":\"7001\",\"goods_thumb\":\"\",\"goods_name\":\"木质拼图\",\"goods_attr\":\"\",\"goods_number\":\"1\",\"formated_goods_price\":\"￥59.00\",\"subtotal\":\"￥59.00\"}]}]}}");
		server.answer("mall/flow/adddone", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"order_number\":\"2024061800030\",\"price\":\"￥69.00\"}}");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shoppingCartId", "901");
		ConfirmationOrderActivity order = open(ConfirmationOrderActivity.class, map);
		until(() -> text(order).contains("收货人：李丽 13800000000|"));

		tap(order, R.id.confirmation_order_shipping_address_layout);
		Intent pick = started(SelectShippingAddressActivity.class);
		// The picker receives the checkout's current address id, 66, as addressId.
		assertEquals("66", params(pick).get("addressId"));
		SelectShippingAddressActivity select = open(pick);
		ListView list = (ListView) select.findViewById(R.id.select_shipping_address_listview);
		rows(list, 2);
		tapItem(list, 1);
		// Picking a row sets RESULT_OK with an intent for that entry, and that intent is passed
		// back to the order screen as it is.
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		until(() -> text(order).contains("收货人：王芳 13900000000|收货地址：湖南长沙岳麓区麓山南路2号|"));

		tap(order, R.id.confirmation_order_settlement);
		// Settlement sends the picked address 67, not the 66 that checkout first returned.
		assertEquals("67", request(server, "mall/flow/adddone").form.get("address_id"));
	}
}
