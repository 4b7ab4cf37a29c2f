/*
 * Drives MyAttentionActivity under Robolectric against a StubServer, with user 501 and baby 51
 * logged in. The located helper builds the shared setup: canned answers for the attention list and
 * the unfollow call, location permissions, an enabled GPS provider, then a GPS fix at 36.66/117.10
 * delivered only after the screen is open. The tests follow one path: the fix triggers the list
 * request, a tapped row opens the kindergarten detail and records its id, and a confirmed long
 * press sends an unfollow and drops the row. One test instead leaves by the back button before the
 * fix arrives.
 */
package cn.com.evrilor.baby_kindergarten;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.longPressItem;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.quiet;
import static cn.com.evrilor.testing.Screens.row;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AdapterView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenDetailActivity;
import cn.com.evrilor.baby_kindergarten.activity.MyAttentionActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** 我的关注：按位置列出关注的园，点一行进详情，长按取消关注 */
@RunWith(RobolectricTestRunner.class)
public class MyAttentionTest {

	/**
	 * Set by located() or at the start of a test; the assertions read the requests recorded on it.
	 */
	private StubServer server;

	@Test
	public void followedKindergartensOpenTheirDetailAndALongPressUnfollows() {
		// Two followed kindergartens: id 7 at distance 1500 first, and id 8 at distance 300
		// second.
		MyAttentionActivity attention = located("{\"id\":\"7\",\"uid\":\"501\",\"name\":\"阳光幼儿园\",\"provincename\":\"山东\",\"cityname\":\"济南\",\"distname\":\"历下\","
				+ "\"urlnum\":\"http://garden1.service.example\",\"lat\":\"36.65\",\"lng\":\"117.12\",\"telephone\":\"053188886666\","
				+ "\"distance\":\"1500\",\"address\":\"文化东路\",\"logo\":\"\",\"time\":\"1401000000\",\"message\":\"\"},"
				+ "{\"id\":\"8\",\"uid\":\"501\",\"name\":\"星星幼儿园\",\"provincename\":\"山东\",\"cityname\":\"济南\",\"distname\":\"市中\","
				+ "\"urlnum\":\"http://garden1.service.example\",\"lat\":\"36.60\",\"lng\":\"117.00\",\"telephone\":\"\","
				+ "\"distance\":\"300\",\"address\":\"经十路\",\"logo\":\"\",\"time\":\"1400000000\",\"message\":\"\"}");
		// Fetches the attention list view, asking for two rows, one per entry in the canned
		// answer.
		AdapterView<?> list = rows(attention, R.id.my_attention_list_view, 2);
		Map<String, String> sent = server.last("api/nursery/attentionList").form;
		// The simulated fix is 36.66/117.10, and the request carries "117.1", so longitude is sent
		// in its shortest decimal form without the trailing zero.
		assertEquals("36.66", sent.get("lat"));
		assertEquals("117.1", sent.get("lng"));
		assertTrue(text(attention).contains("星星幼儿园"));

		// Row 0 is still kindergarten 7 even though it is the farther of the two, so the list
		// keeps the server's order and does not sort by distance.
		tapItem(list, 0);
		Map<String, Object> detail = params(started(KinderGartenDetailActivity.class));
		assertEquals("myAttention", detail.get("source"));
		// The tap also stores the kindergarten id as "nid" in the "kinder_data" preferences, which
		// is what the detail screen receives besides the "source" extra.
		assertEquals("7", attention.getSharedPreferences("kinder_data", 0).getString("nid", ""));

		idle(600);
		// Calls the long-click listener directly on row 1 (kindergarten 8), passing position 1 and
		// id 1.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		tapInDialog("确定");
		Map<String, String> cancel = form(server, "api/praise/cancel");
		// The unfollow form identifies the kindergarten by pid "8", with type "2" and module "34"
		// as fixed values.
		assertEquals("8", cancel.get("pid"));
		assertEquals("2", cancel.get("type"));
		assertEquals("34", cancel.get("module"));
		// The row is removed only after the unfollow answer is handled, so the test waits for the
		// count to fall from 2 to 1.
		until(() -> list.getAdapter().getCount() == 1);
		assertFalse(text(attention).contains("星星幼儿园"));
	}

	@Test
	public void leavingByTheTitleBackButtonStopsLocating() {
		// Same setup as located(), except that no attention-list answer is registered and the fix
		// is simulated only after the screen has been left.
		server = server();
		login("501", "at-501");
		baby("51", "小米");
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MyAttentionActivity attention = open(MyAttentionActivity.class);
		// Leaves by the title's back button before any location has arrived.
		tap(attention, R.id.title_left_imageButton);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(36.66);
		here.setLongitude(117.10);
		here.setTime(System.currentTimeMillis());
		// This fix arrives after the screen has closed. Once the queues are quiet, no list request
		// may have been made, because location updates must have stopped on leaving.
		shadowOf(manager).simulateLocation(here);
		quiet();
		assertNull(server.last("api/nursery/attentionList"));
	}

	@Test
	public void aKindergartenUnfollowedAmongSearchResultsLeavesThem() {
		// Two followed kindergartens with ids 21 and 22, built by the minimal garden() row.
		MyAttentionActivity attention = located(garden("21", "小树幼儿园") + "," + garden("22", "小草幼儿园"));
		rows(attention, R.id.my_attention_list_view, 2);
		// Re-answers the list endpoint with only kindergarten 22, so the search result differs
		// from the first list.
		server.answer("api/nursery/attentionList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[" + garden("22", "小草幼儿园") + "]}");
		// The right title button opens the search box, and the search button sends the typed words
		// as "wd".
		tap(attention, R.id.title_right_imageButton);
		type(attention, R.id.search_editText, "小草");
		tap(attention, R.id.search_button);
		AdapterView<?> list = rows(attention, R.id.my_attention_list_view, 1);
		assertEquals("小草", server.last("api/nursery/attentionList").form.get("wd"));
		tapItem(list, 0);
		// "22" rather than "21": the tapped row resolves against the search result, where row 0 is
		// kindergarten 22, not against the first list.
		assertEquals("22", attention.getSharedPreferences("kinder_data", 0).getString("nid", ""));

		longPressItem(list, 0);
		tapInDialog("确定");
		assertEquals("22", form(server, "api/praise/cancel").get("pid"));
		// Unfollowing the only search hit must empty the list (count 0), and no toast may appear.
		until(() -> list.getAdapter().getCount() == 0);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Holds only id, uid, name, distance and logo, so the list has to cope with a row that lacks
	 * the address, position and time fields.
	 */
	private static String garden(String id, String name) {
		return "{\"id\":\"" + id + "\",\"uid\":\"502\",\"name\":\"" + name + "\",\"distance\":\"900\",\"logo\":\"\"}";
	}

	/** 乐园页“我的关注”打开它时不带参数；定位后按位置取列表 */
	private MyAttentionActivity located(String gardens) {
		// Each call installs a new stub server in the field, which the calling test then queries.
		server = server();
		login("501", "at-501");
		baby("51", "小米");
		server.answer("api/nursery/attentionList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[" + gardens + "]}");
		server.answer("api/praise/cancel", "{\"status\":\"1\",\"msg\":\"ok\"}");
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The screen opens before the fix exists, so the list request can only be driven by the
		// location listener it registers.
		MyAttentionActivity attention = open(MyAttentionActivity.class);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(36.66);
		here.setLongitude(117.10);
		here.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(here);
		return attention;
	}
}
