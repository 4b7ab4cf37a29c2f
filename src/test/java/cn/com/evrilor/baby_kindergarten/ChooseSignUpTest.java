/*
 * Covers the choose-and-sign-up list and the nearby-kindergarten map overlay. setUp grants
 * location permissions and gives the GPS provider a last known position of 36.66, 117.10. The list
 * stores that position in the map_data preferences, and its map button passes it on to the
 * overlay. The overlay sends the position to api/nursery/nearList and draws one marker per result
 * plus one for the user. Tapping a marker adds a pop-up view, and tapping the pop-up opens the
 * detail screen for status 1 or the vote screen for status 0.
 */
package cn.com.evrilor.baby_kindergarten;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.intent;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.row;
import static cn.com.evrilor.testing.Screens.rows;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.ChooseSignUpActivity;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenDetailActivity;
import cn.com.evrilor.baby_kindergarten.activity.SignUpActivity;
import cn.com.evrilor.baby_kindergarten.activity.VoteActivity;
import cn.com.evrilor.baby_kindergarten.activity.XinerBaiduMapOverlayActivity;
import cn.com.evrilor.utils.Constant;

import com.baidu.mapapi.map.MapView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

/** 择园报名：列表、报名、地图按钮；地图上的幼儿园，点气泡进详情 */
@RunWith(RobolectricTestRunner.class)
public class ChooseSignUpTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		login("501", "at-501");
		baby("51", "小米");
		// Both location permissions are granted before any screen opens, because the screens ask
		// the shadow location manager for positions.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(36.66);
		here.setLongitude(117.10);
		here.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// This last known position is what the list later writes into map_data and hands to the
		// map.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@Test
	public void aRowOpensTheApplicationFormAndTheMapButtonTheMap() {
		server.answer("api/nursery/brandList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"7\",\"name\":\"阳光幼儿园\",\"provincename\":\"山东\",\"cityname\":\"济南\",\"distname\":\"历下\","
				+ "\"status\":\"1\",\"url\":\"http://garden1.service.example\",\"opennum\":\"0\",\"isvote\":\"0\",\"uptime\":\"1401000000\"}]}}");
		// 乐园页“择园报名”打开它时不带参数
		ChooseSignUpActivity choose = open(ChooseSignUpActivity.class);
		AdapterView<?> list = rows(choose, R.id.choose_signup_list, 1);
		// The list calls the same brandList endpoint as the square, but with isbrand set to 1.
		assertEquals("1", server.last("api/nursery/brandList").form.get("isbrand"));
		// The address column joins province, city and district: 山东济南历下.
		assertTrue(text(choose).contains("山东济南历下"));

		View row = row(list, 0);
		// The sign-up button sits inside the row view, so it is tapped directly instead of through
		// an item click.
		tap(row.findViewById(R.id.kindergarten_binding_btn));
		Map<String, Object> apply = params(started(SignUpActivity.class));
		assertEquals("7", apply.get("nid"));
		assertEquals("阳光幼儿园", apply.get("name"));
		// activityStr differs per caller: this list sends ZeParkRegistrationActivity, while the
		// detail screen sends KinderGartenDetailActivity.
		assertEquals("ZeParkRegistrationActivity", apply.get("activityStr"));
		assertEquals("http://garden1.service.example", Constant.YELLOW_PAGE_PUBLIC);

		// The map button needs the stored position, so the test waits until map_data holds the
		// string 36.66 before tapping it.
		until(() -> "36.66".equals(choose.getSharedPreferences("map_data", 0).getString("lat", "")));
		tap(choose, R.id.title_right_imageButton);
		Map<String, Object> map = params(started(XinerBaiduMapOverlayActivity.class));
		assertEquals("NearFragment", map.get("ActivityStr"));
		// lat and lng travel as Double extras, unlike the strings in map_data, so they are
		// compared with a small delta.
		assertEquals(36.66, (Double) map.get("lat"), 1e-6);
		assertEquals(117.10, (Double) map.get("lng"), 1e-6);
	}

	@Test
	public void closingTheListStopsLocating() {
		// setup takes the activity through create, start and resume, so location tracking is
		// running before the teardown on the next lines.
		ActivityController<ChooseSignUpActivity> choose = Robolectric.buildActivity(ChooseSignUpActivity.class,
				intent(ChooseSignUpActivity.class)).setup();
		idle(0);
		choose.pause().stop().destroy();
		// map_data is cleared after destroy, so any later write could only come from a listener
		// that was still registered.
		app().getSharedPreferences("map_data", 0).edit().clear().commit();
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLatitude(36.70);
		moved.setLongitude(117.00);
		moved.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
		idle(0);
		// An empty lat proves that nothing reacted to the simulated move to 36.70, 117.00.
		assertEquals("", app().getSharedPreferences("map_data", 0).getString("lat", ""));
	}

	@Test
	public void tappingAKindergartenOnTheMapOpensItsDetail() {
		server.answer("api/nursery/nearList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
				+ "{\"id\":\"9\",\"name\":\"月亮幼儿园\",\"provincename\":\"山东\",\"cityname\":\"济南\",\"distname\":\"天桥\","
				+ "\"lat\":\"36.68\",\"lng\":\"117.00\",\"status\":\"1\",\"distance\":\"800\",\"telephone\":\"053166667777\","
				+ "\"url\":\"http://garden1.service.example\",\"logo\":\"\",\"opennum\":\"3\",\"isvote\":\"0\"}]}");
		// The overlay is opened with the same extras the list's map button sends.
		XinerBaiduMapOverlayActivity overlay = open(XinerBaiduMapOverlayActivity.class, "ActivityStr", "NearFragment",
				"lat", 36.66, "lng", 117.10);
		MapView map = (MapView) overlay.findViewById(R.id.overlay_mapView);
		// 我的位置和一所幼儿园各一个标注
		until(() -> map.getChildCount() == 2);
		Map<String, String> near = server.last("api/nursery/nearList").form;
		assertEquals("36.66", near.get("lat"));
		// lat goes out as 36.66, but the double 117.10 is sent as 117.1, so the text drops the
		// trailing zero.
		assertEquals("117.1", near.get("lng"));
		// Child 0 is the user's marker and child 1 the kindergarten's; tapping it adds the pop-up
		// as child 2, which makes three children.
		tap(map.getChildAt(1));
		assertEquals(3, map.getChildCount());
		tap(map.getChildAt(2));
		// Kindergarten 9 has status 1, so its pop-up opens the detail screen, whose data is again
		// checked in kinder_data rather than in extras.
		Intent detail = started(KinderGartenDetailActivity.class);
		assertEquals(KinderGartenDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("9", overlay.getSharedPreferences("kinder_data", 0).getString("nid", ""));
		assertEquals("月亮幼儿园", overlay.getSharedPreferences("kinder_data", 0).getString("nname", ""));
		assertEquals("053166667777", overlay.getSharedPreferences("kinder_data", 0).getString("telephone", ""));
	}

	@Test
	public void aSecondMarkerOpensItsOwnPopUp() {
		server.answer("api/nursery/nearList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
				+ "{\"id\":\"31\",\"name\":\"青苗幼儿园\",\"lat\":\"36.70\",\"lng\":\"117.05\",\"status\":\"1\",\"distance\":\"900\",\"opennum\":\"0\"},"
				+ "{\"id\":\"32\",\"name\":\"白鸽幼儿园\",\"lat\":\"36.62\",\"lng\":\"117.15\",\"status\":\"0\",\"distance\":\"700\",\"opennum\":\"4\"}]}");
		XinerBaiduMapOverlayActivity overlay = open(XinerBaiduMapOverlayActivity.class, "ActivityStr", "NearFragment",
				"lat", 36.66, "lng", 117.10);
		MapView map = (MapView) overlay.findViewById(R.id.overlay_mapView);
		// Two results plus the user's marker give three children.
		until(() -> map.getChildCount() == 3);
		// After marker 1 and then marker 2 are tapped, index 3 must hold marker 2's pop-up; if
		// marker 1's pop-up stayed at index 3, the tap below would reach kindergarten 31.
		tap(map.getChildAt(1));
		tap(map.getChildAt(2));
		tap(map.getChildAt(3));
		// Kindergarten 32 has status 0, so its pop-up leads to the vote screen with its own id and
		// name.
		Map<String, Object> vote = params(started(VoteActivity.class));
		assertEquals("32", vote.get("nid"));
		assertEquals("白鸽幼儿园", vote.get("nname"));
	}
}
