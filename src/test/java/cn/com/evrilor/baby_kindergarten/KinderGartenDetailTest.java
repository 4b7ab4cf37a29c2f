/*
 * Drives the kindergarten detail screen and the screens it leads to. setUp writes kindergarten 7
 * into kinder_data and sets Constant.YELLOW_PAGE_PUBLIC, as the brand square does before starting
 * the detail, because the detail reads the id, name, phone and coordinates from those preferences.
 * Tabs are reached by setting the ViewPager item: 1 announcements, 2 baby feed, 3 menu, 4 works
 * and 5 reviews, and each tab's list request carries nurseryid 7. Further tests cover the address
 * map, paging retries, row reuse, the open-day registration form and its date picker; static
 * Constant profile fields are set where the form reads them.
 */
package cn.com.evrilor.baby_kindergarten;

import static cn.com.evrilor.testing.Screens.GARDEN;
import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.asked;
import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.dialogText;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.intent;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.rows;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static cn.com.evrilor.testing.Screens.untilDrawn;
import static cn.com.evrilor.testing.Screens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.DynamicKinderGartenDetailedActivity;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenDetailActivity;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenEventRegistrationActivity;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenHaveXinerDialogueActivity;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenWorkShowDetailActivity;
import cn.com.evrilor.baby_kindergarten.activity.KindergartenAddressActivity;
import cn.com.evrilor.baby_kindergarten.activity.SignUpActivity;
import cn.com.evrilor.baby_kindergarten.activity.YellowPageOpenDayActivity;
import cn.com.evrilor.baby_kindergarten.activity.YellowPageOpenDayDetailActivity;
import cn.com.evrilor.baby_kindergarten.fragment.DynamicKinderGartenFragment;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyAes;
import cn.com.evrilor.utils.MyScrollLayout;
import cn.com.selsabex.custom_dateandtime.DatePicker;
import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;

import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** 幼儿园详情：概况、六个标签、关注、报名、有信儿、电话、公告里的开放日、宝宝动态、食谱、作品、评价、开放日报名；幼儿园地址地图 */
@RunWith(RobolectricTestRunner.class)
public class KinderGartenDetailTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		login("501", "at-501");
		baby("51", "小米");
		// Intro reply for the first tab; its content is the text the first test waits for.
		server.answer("garden/intro/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[{\"id\":\"1\",\"title\":\"办园理念\","
				+ "\"content\":\"快乐成长，自主探索\",\"pic\":\"\",\"time\":\"1401000000\",\"nurseryid\":\"7\"}]}");
		// 品牌园广场点开一所已开通的园：先写下 kinder_data
		app().getSharedPreferences("kinder_data", 0).edit().putString("nid", "7").putString("nname", "阳光幼儿园")
				.putString("telephone", "053188886666").putString("lat", "36.65").putString("lng", "117.12")
				.putString("logo", "").commit();
		// The field is static, so it is reset before every test; the brand square and sign-up
		// tests overwrite it with a kindergarten's url.
		Constant.YELLOW_PAGE_PUBLIC = GARDEN;
	}

	@Test
	public void detailShowsTheOverviewAndItsTabsAndOffersFollowApplyMessageAndCall() {
		server.answer("api/praise/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// BrandKinderGarten is the source the square sends; the myAttention source hides the
		// follow button, as the review test checks.
		KinderGartenDetailActivity detail = open(KinderGartenDetailActivity.class, "source", "BrandKinderGarten");
		waitText(detail, "快乐成长，自主探索");
		// The intro request uses the nid 7 taken from kinder_data.
		assertEquals("7", server.last("garden/intro/getlist").form.get("nurseryid"));
		String text = text(detail);
		// All six tab titles must appear in the screen text.
		for (String tab : new String[] { "概况", "公告", "宝宝动态", "食谱", "作品", "评价" }) {
			assertTrue(tab, text.contains(tab));
		}
		assertTrue(text.contains("阳光幼儿园"));

		tap(detail, R.id.kinder_garten_detail_attention_text);
		Map<String, String> follow = form(server, "api/praise/add");
		assertEquals("7", follow.get("pid"));
		// type 2 marks a follow; the vote screen uses type 3 on the same endpoint, and both use
		// module 34.
		assertEquals("2", follow.get("type"));
		assertEquals("34", follow.get("module"));
		// After the reply the button reads 已关注 and the latest toast is 关注成功.
		waitText(detail, "已关注");
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

		tap(detail, R.id.kinder_garten_detail_signup_text);
		Map<String, Object> apply = params(started(SignUpActivity.class));
		assertEquals("7", apply.get("nid"));
		assertEquals("阳光幼儿园", apply.get("name"));
		// The detail screen names itself in activityStr and sends position as the Integer 0.
		assertEquals("KinderGartenDetailActivity", apply.get("activityStr"));
		assertEquals(0, apply.get("position"));

		tap(detail, R.id.kinder_garten_detail_xiner_text);
		Map<String, Object> office = params(started(KinderGartenHaveXinerDialogueActivity.class));
		assertEquals("7", office.get("nid"));
		assertEquals("阳光幼儿园", office.get("name"));

		tap(detail, R.id.kinder_garten_detail_call_text);
		// The intent must be ACTION_DIAL with a tel: URI built from kinder_data's phone, which
		// opens the dialer rather than placing a call.
		Intent call = started();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:053188886666", call.getDataString());
	}

	@Test
	public void theBabyFeedMenuAndWorksTabsShowTheirItems() {
		server.answer("garden/trends/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"81\",\"uname\":\"李老师\",\"content\":\"今天学包饺子\",\"time\":\"1401000000\",\"pic\":[],\"voice\":[]},"
				+ "{\"id\":\"82\",\"uname\":\"王老师\",\"content\":\"户外写生\",\"time\":\"1400000000\",\"pic\":[],\"voice\":[]}]}}");
		server.answer("garden/works/getshowlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"91\",\"sname\":\"乐乐\",\"title\":\"我的家\",\"time\":\"1401000000\",\"pic\":[]},"
				+ "{\"id\":\"92\",\"sname\":\"朵朵\",\"title\":\"大树\",\"time\":\"1400000000\",\"pic\":[]}]}}");
		server.answer("garden/recipe/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{"
				+ "\"extenddata\":{\"weektime\":\"1401033600\",\"weekday\":\"2\",\"showweek\":\"22\"},"
				+ "\"list\":{\"w2\":[{\"meal\":\"鸡蛋面\",\"dessert\":\"苹果\",\"pic\":[]},{\"meal\":\"米饭 红烧鱼\",\"dessert\":\"酸奶\",\"pic\":[]}]}}}");
		KinderGartenDetailActivity detail = open(KinderGartenDetailActivity.class, "source", "BrandKinderGarten");
		ViewPager pager = (ViewPager) detail.findViewById(R.id.kinder_garten_detail_viewpager);
		// Index 2 is the baby feed tab, and idle(0) lets its first request run before the rows are
		// checked.
		pager.setCurrentItem(2);
		idle(0);
		AdapterView<?> feed = rows(detail, R.id.fragment_kinder_garten_dynamic_list, 1);
		// The feed request carries nurseryid 7 from kinder_data.
		assertTrue(asked(server, "garden/trends/getlist", "nurseryid=7&"));
		assertTrue(text(detail).contains("户外写生"));
		// Item 0 of this list opens post 82, the second entry of the reply, and the assertions
		// below pin that mapping.
		tapItem(feed, 0);
		Map<String, Object> post = params(started(DynamicKinderGartenDetailedActivity.class));
		assertEquals("82", post.get("id"));
		assertEquals("7", post.get("nid"));

		pager.setCurrentItem(3);
		idle(0);
		// The menu reply lists meals under w2, matching weekday 2 in extenddata, and the test
		// waits for the second meal.
		waitText(detail, "米饭 红烧鱼");
		assertTrue(asked(server, "garden/recipe/getlist", "nurseryid=7&"));

		pager.setCurrentItem(4);
		idle(0);
		AdapterView<?> works = rows(detail, R.id.kindergarten_detail_works_gridView, 2);
		assertTrue(asked(server, "garden/works/getshowlist", "nurseryid=7&"));
		tapItem(works, 1);
		Map<String, Object> work = params(started(KinderGartenWorkShowDetailActivity.class));
		assertEquals("92", work.get("id"));
		// mPosition is the tapped index as an Integer, and idList carries both works so the detail
		// screen can page between them.
		assertEquals(1, work.get("mPosition"));
		assertEquals(2, ((List<?>) work.get("idList")).size());
	}

	@Test
	public void aFeedPostWithoutPicturesShowsItsDetail() {
		server.answer("garden/trends/getinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"83\","
				+ "\"content\":\"今天学唱歌\",\"time\":\"1401000000\",\"voice\":[]}}");
		// This post's reply has no pic array at all, only an empty voice array.
		DynamicKinderGartenDetailedActivity post = open(DynamicKinderGartenDetailedActivity.class, "id", "83", "nid", "7");
		waitText(post, "今天学唱歌");
		// 没有图：不显示图片区，也不盖上“加载失败”层
		assertEquals(View.GONE, post.findViewById(R.id.yellowpage_DynamicDetails_iamgelayout).getVisibility());
		assertEquals(View.GONE, post.findViewById(R.id.yellowpage_DynamicDetails_loading_layout).getVisibility());
	}

	@Test
	public void aWorkWithoutPicturesDoesNotOpenThePreviousWorksPicture() {
		server.answer("garden/works/getshowinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"title\":\"我的家\",\"sname\":\"乐乐\","
				+ "\"content\":\"蜡笔画\",\"time\":\"1401000000\",\"pic\":[{\"attachment\":\"works/91.jpg\"}]}}");
		// Each idList entry is a mutable map holding only an id.
		List<Map<String, Object>> works = new ArrayList<Map<String, Object>>();
		works.add(new HashMap<String, Object>(Collections.singletonMap("id", "91")));
		works.add(new HashMap<String, Object>(Collections.singletonMap("id", "92")));
		KinderGartenWorkShowDetailActivity work = open(KinderGartenWorkShowDetailActivity.class, "id", "91", "nid", "7",
				"mPosition", 0, "idList", works);
		waitText(work, "我的家");
		// This second reply replaces the first, so work 92, reached by paging, comes back without
		// pictures.
		server.answer("garden/works/getshowinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"title\":\"大树\",\"sname\":\"朵朵\","
				+ "\"content\":\"水彩\",\"time\":\"1400000000\",\"pic\":[]}}");
		MyScrollLayout pages = (MyScrollLayout) work.findViewById(R.id.yellowpages_work_show_image_scrollLayout);
		// Snapping to page 1 makes the screen load work 92.
		pages.snapToScreen(1);
		waitText(work, "大树");
		tap(pages.getChildAt(1).findViewById(R.id.details_scrollContent));
		// Tapping the picture area of a work without pictures must start the viewer with an empty
		// imageURL, not the picture of work 91 from page 0.
		assertEquals("", started(MultipointImageViewActivity.class).getStringExtra("imageURL"));
	}

	@Test
	public void retryingAFailedNextPageOfTheBabyFeedReloadsTheNewestPage() {
		// nextDataList 1 says another page exists, so a footer refresh asks for older posts.
		server.answer("garden/trends/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"1\",\"datalist\":["
				+ "{\"id\":\"81\",\"uname\":\"李老师\",\"content\":\"今天学包饺子\",\"time\":\"1401000000\",\"pic\":[],\"voice\":[]},"
				+ "{\"id\":\"82\",\"uname\":\"王老师\",\"content\":\"户外写生\",\"time\":\"1400000000\",\"pic\":[],\"voice\":[]}]}}");
		KinderGartenDetailActivity detail = open(KinderGartenDetailActivity.class, "source", "BrandKinderGarten");
		ViewPager pager = (ViewPager) detail.findViewById(R.id.kinder_garten_detail_viewpager);
		pager.setCurrentItem(2);
		idle(0);
		rows(detail, R.id.fragment_kinder_garten_dynamic_list, 1);
		// idle(500) lets the first page settle before the failing reply is installed.
		idle(500);
		// 上拉取下一页失败，点失败页重新加载
		server.answer("garden/trends/getlist", "{\"status\":\"0\",\"msg\":\"加载失败\"}");
		// The feed fragment is taken from the pager adapter at position 2, so its footer refresh
		// can be called directly.
		DynamicKinderGartenFragment feed = (DynamicKinderGartenFragment) pager.getAdapter().instantiateItem(pager, 2);
		feed.onFooterRefresh(null);
		// op old marks the request for the next, older page.
		until(() -> "old".equals(server.last("garden/trends/getlist").form.get("op")));
		View failed = feed.getView().findViewById(R.id.loading_failure_layer);
		until(() -> failed.getVisibility() == View.VISIBLE);
		tap(failed);
		// After the retry, op is no longer old and startID is empty, so the reload asks for the
		// newest page instead of repeating the failed older one.
		until(() -> !"old".equals(server.last("garden/trends/getlist").form.get("op")));
		assertEquals("", server.last("garden/trends/getlist").form.get("startID"));
	}

	@Test
	public void aSocialReviewIsPostedFromTheReviewsTab() {
		server.answer("garden/evaluate/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		app().getSharedPreferences("user_data", 0).edit().putString("username", "小米妈妈").commit();
		// With source myAttention the follow button must be hidden.
		KinderGartenDetailActivity detail = open(KinderGartenDetailActivity.class, "source", "myAttention");
		assertEquals(View.GONE, detail.findViewById(R.id.kinder_garten_detail_attention_text).getVisibility());
		((ViewPager) detail.findViewById(R.id.kinder_garten_detail_viewpager)).setCurrentItem(5);
		// idle(1500) gives the reviews tab time to be created before its button is tapped.
		idle(1500);
		tap(detail, R.id.evaluate_kindergarten_social_assessment);
		// Tapping the social-assessment button loads garden/evaluate/getlist for nurseryid 7.
		assertEquals("7", form(server, "garden/evaluate/getlist").get("nurseryid"));
		type(detail, R.id.evaluate_kindergarten_social_assessment_send_editText, "老师很有耐心");
		tap(detail, R.id.evaluate_kindergarten_social_assessment_send_button);
		Map<String, String> review = form(server, "garden/evaluate/add");
		assertEquals("老师很有耐心", review.get("content"));
		assertEquals("7", review.get("nurseryid"));
		assertEquals("501", review.get("uid"));
		// uid comes from the login (501), and uname from the user_data username written above.
		assertEquals("小米妈妈", review.get("uname"));
	}

	@Test
	public void aReviewWithoutNoteColoursIsListed() {
		server.answer("garden/evaluate/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"41\",\"uid\":\"502\",\"uname\":\"小雨妈妈\",\"content\":\"伙食很好\",\"contenttype\":\"1\",\"time\":\"1401000000\"}]}}");
		KinderGartenDetailActivity detail = open(KinderGartenDetailActivity.class, "source", "myAttention");
		((ViewPager) detail.findViewById(R.id.kinder_garten_detail_viewpager)).setCurrentItem(5);
		idle(1500);
		tap(detail, R.id.evaluate_kindergarten_social_assessment);
		waitText(detail, "伙食很好");
	}

	@Test
	public void theReviewsTabComesBackWhenTheScreenIsRecreated() {
		// An empty wish list makes the tab show its empty-state text after recreation.
		server.answer("garden/wish/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":[]}}");
		ActivityController<KinderGartenDetailActivity> detail = Robolectric.buildActivity(KinderGartenDetailActivity.class,
				intent(KinderGartenDetailActivity.class, "source", "BrandKinderGarten")).setup();
		((ViewPager) detail.get().findViewById(R.id.kinder_garten_detail_viewpager)).setCurrentItem(5);
		idle(1500);
		// 转屏或进程被回收后，系统用无参构造重建各标签页
		detail.recreate();
		idle(1500);
		// The empty-state text proves that the reviews tab was rebuilt and loaded again after
		// recreate.
		waitText(detail.get(), "还没有家长留言");
	}

	@Test
	public void addressMapCentresOnTheKindergartenOnceLocated() {
		KinderGartenDetailActivity detail = open(KinderGartenDetailActivity.class, "source", "NearFragment");
		tap(detail, R.id.kinder_garten_detail_address_text);
		// Tapping the address text starts the address map screen for the kindergarten in
		// kinder_data.
		Intent addressIntent = started(KindergartenAddressActivity.class);

		// The permission is granted before the address screen opens, so its location request can
		// run.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		KindergartenAddressActivity address = open(addressIntent);
		assertTrue(text(address).contains("阳光幼儿园"));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(36.70);
		here.setLongitude(117.00);
		here.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation delivers a new position to registered listeners, unlike the last known
		// position set in ChooseSignUpTest.
		shadowOf(manager).simulateLocation(here);
		MapView map = (MapView) address.findViewById(R.id.location_bmapView);
		// 定位后地图以园所为中心，显示“我的位置”和园名信息窗
		until(() -> map.getChildCount() == 2);
		// At a width of 720 the centre is at 360; both child views must have their horizontal
		// midpoint there, within 2 pixels.
		map.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 720, 1000);
		for (int i = 0; i < 2; i++) {
			View child = map.getChildAt(i);
			assertEquals(360, (child.getLeft() + child.getRight()) / 2, 2);
		}
	}

	@Test
	public void theAddressMapOfAKindergartenWithoutCoordinatesSurvivesALocationFix() {
		// Empty coordinates are the case under test: after a position arrives, the screen must
		// still be up and showing the kindergarten name.
		app().getSharedPreferences("kinder_data", 0).edit().putString("lat", "").putString("lng", "").commit();
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		KindergartenAddressActivity address = open(KindergartenAddressActivity.class);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(36.70);
		here.setLongitude(117.00);
		here.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(here);
		idle(0);
		assertTrue(text(address).contains("阳光幼儿园"));
	}
	@Test
	public void anOpenDayInTheAnnouncementsTabOpensItsDetailAndItsSignUpForm() {
		server.answer("garden/announce/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"65\",\"title\":\"新学期开学典礼\",\"content\":\"九月一日开学\",\"type\":\"1\",\"time\":\"1401000000\",\"pic\":[]},"
				+ "{\"id\":\"66\",\"title\":\"六一开放日\",\"content\":\"欢迎带孩子来园参观\",\"type\":\"3\",\"category\":\"0\","
				+ "\"applynum\":\"3\",\"time\":\"1400000000\",\"pic\":[]}]}}");
		server.answer("garden/announce/getinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"66\",\"title\":\"六一开放日\","
				+ "\"content\":\"上午九点在操场集合\",\"time\":\"1400000000\",\"category\":\"0\",\"applynum\":\"3\",\"pic\":[]}}");
		KinderGartenDetailActivity detail = open(KinderGartenDetailActivity.class, "source", "BrandKinderGarten");
		((ViewPager) detail.findViewById(R.id.kinder_garten_detail_viewpager)).setCurrentItem(1);
		idle(0);
		AdapterView<?> list = rows(detail, R.id.kindergarten_detail_announcement_list, 1);
		assertTrue(asked(server, "garden/announce/getlist", "nurseryid=7&"));
		assertTrue(text(detail).contains("六一开放日"));

		// Item 0 must open entry 66, not entry 65.
		tapItem(list, 0);
		Intent openDay = started(YellowPageOpenDayDetailActivity.class);
		assertEquals("66", params(openDay).get("id"));
		assertEquals("7", params(openDay).get("nid"));
		YellowPageOpenDayDetailActivity day = open(openDay);
		waitText(day, "上午九点在操场集合");
		// The detail request carries both the nursery id and the announcement id.
		assertTrue(asked(server, "garden/announce/getinfo", "nurseryid=7&id=66"));
		tap(day, R.id.openday_registration_btn_layout);
		// The registration form gets the announcement id as oid and the kindergarten name from
		// kinder_data.
		Map<String, Object> form = params(started(KinderGartenEventRegistrationActivity.class));
		assertEquals("66", form.get("oid"));
		assertEquals("7", form.get("nid"));
		assertEquals("阳光幼儿园", form.get("kindergarten_name"));
	}

	@Test
	public void aReloadAfterAFailedNextPageStartsFromTheFirstPage() {
		// nextDataList 1 lets a pull-up ask for an older page.
		String firstPage = "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"1\",\"datalist\":["
				+ "{\"id\":\"66\",\"title\":\"六一开放日\",\"content\":\"欢迎\",\"type\":\"3\",\"category\":\"0\","
				+ "\"applynum\":\"3\",\"time\":\"1400000000\",\"pic\":[]}]}}";
		server.answer("garden/announce/getlist", firstPage);
		YellowPageOpenDayActivity days = open(YellowPageOpenDayActivity.class, "nid", "7", "logo", "", "kindergarten_name", "阳光幼儿园");
		rows(days, R.id.openday_listview, 1);
		server.answer("garden/announce/getlist", "{\"status\":\"0\",\"msg\":\"\"}");
		// 上拉加载下一页，失败
		View pull = days.findViewById(R.id.open_day_pulltorefreshview);
		// A drag on the pull view from y 600 up to 200 in 20-pixel steps acts as a pull-up that
		// loads the next page; all the events share one timestamp.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 600, 0));
		for (int y = 580; y >= 200; y -= 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 200, 0));
		// The older-page request names 66, the last id shown, as its startID.
		until(() -> asked(server, "garden/announce/getlist", "op=old&startID=66"));
		untilDrawn(() -> days.findViewById(R.id.loading_failure_layer).getVisibility() == View.VISIBLE);

		// The first page is restored so that the reload succeeds.
		server.answer("garden/announce/getlist", firstPage);
		tap(days, R.id.loading_failure_layer);
		rows(days, R.id.openday_listview, 1);
		// The reload query has empty op, startID and startTime, so it starts again from the first
		// page rather than retrying from 66.
		assertTrue(server.last("garden/announce/getlist").query.contains("&op=&startID=&startTime="));
	}

	@Test
	public void anOpenDayRowReusedFromAnEndedOneOffersSignUp() {
		server.answer("garden/announce/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"61\",\"title\":\"春季开放日\",\"type\":\"3\",\"category\":\"1\",\"applynum\":\"9\",\"time\":\"1390000000\",\"pic\":[]},"
				+ "{\"id\":\"66\",\"title\":\"六一开放日\",\"type\":\"3\",\"category\":\"0\",\"applynum\":\"0\",\"time\":\"1400000000\",\"pic\":[]}]}}");
		YellowPageOpenDayActivity days = open(YellowPageOpenDayActivity.class, "nid", "7", "logo", "", "kindergarten_name", "阳光幼儿园");
		AdapterView<?> list = rows(days, R.id.openday_listview, 2);
		// Row 0 is the ended open day (category 1) and reads 已结束.
		View ended = list.getAdapter().getView(0, null, list);
		assertEquals("已结束", text(ended, R.id.openday_activity_sinup_text));
		// 滚动时已结束那一行的视图被复用给进行中的一行
		View open = list.getAdapter().getView(1, ended, list);
		assertEquals(days.getString(R.string.kinder_signed_up_num_str), text(open, R.id.openday_activity_sinup_text));
	}

	@Test
	public void openDayRegistrationIsSentAndLeadsBackToTheAnnouncements() throws Exception {
		server.answer("garden/openday/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// The form reads the parent's phone, sex, relation and birthday from these static fields,
		// which stay set for later tests in the same run.
		Constant.PHONE = "13800000000";
		Constant.SEX = "1";
		Constant.RELATIONNAME = "爸爸";
		Constant.BIRTHDAY = "1388534400";
		// 开放日详情的“报名”按钮这样打开它
		KinderGartenEventRegistrationActivity form = open(KinderGartenEventRegistrationActivity.class, "oid", "66",
				"nid", "7", "logo", "", "title", "六一开放日", "mPosition", 0, "kindergarten_name", "阳光幼儿园", "num", "3");
		assertTrue(text(form).contains("六一开放日"));
		type(form, R.id.event_registration_nameEditText, "米粒");
		tap(form, R.id.event_registration_submit_btn);
		// Submitting first shows a confirmation dialog, and the request is checked only after its
		// confirm button is tapped.
		tapInDialog(R.id.confirm);
		Map<String, String> sent = form(server, "garden/openday/add");
		assertEquals("66", sent.get("pid"));
		assertEquals("7", sent.get("nurseryid"));
		assertEquals("米粒", sent.get("sname"));
		assertEquals("爸爸", sent.get("relation"));
		assertEquals("1", sent.get("gender"));
		// The mobile number is sent encrypted with MyAes, so the expected value is computed the
		// same way.
		assertEquals(new MyAes().encrypt("13800000000"), sent.get("mobile"));

		// The success dialog appears after the reply, and each poll idles 100 ms before reading
		// the dialog text.
		until(() -> {
			idle(100);
			return dialogText().contains("知道了");
		});
		tapInDialog(R.id.dialog_signup_back);
		Intent back = started(KinderGartenDetailActivity.class);
		// Source KindergartenEventRegistration makes the detail screen open on tab 1, the
		// announcements.
		assertEquals("KindergartenEventRegistration", params(back).get("source"));
		KinderGartenDetailActivity detail = open(back);
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.kinder_garten_detail_viewpager)).getCurrentItem());
	}

	@Test
	public void aBirthDateCancelledInThePickerIsNotSent() {
		server.answer("garden/openday/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		Constant.PHONE = "13800000000";
		Constant.BIRTHDAY = "1388534400";
		KinderGartenEventRegistrationActivity form = open(KinderGartenEventRegistrationActivity.class, "oid", "66",
				"nid", "7", "logo", "", "title", "六一开放日", "mPosition", 0, "kindergarten_name", "阳光幼儿园", "num", "3");
		tap(form, R.id.event_registration_date);
		((DatePicker) popup().findViewById(R.id.date_datePicker)).setYear(2010);
		tap(popup().findViewById(R.id.date_cancle));
		type(form, R.id.event_registration_nameEditText, "米粒");
		tap(form, R.id.event_registration_submit_btn);
		tapInDialog(R.id.confirm);
		Map<String, String> sent = form(server, "garden/openday/add");
		// The sent birthyear, birthmonth and birthday, formatted as year 年 month 月 day 日, must
		// equal the date field's text, so the cancelled year 2010 was not applied.
		assertEquals(text(form, R.id.event_registration_date),
				sent.get("birthyear") + "年" + sent.get("birthmonth") + "月" + sent.get("birthday") + "日");
	}
}
