/*
 * Exercises SignUpActivity and ObligateDegreeBybyChoosedActivity under Robolectric, using a
 * StubServer and the static Constant fields that seed the form. The screen is opened with the
 * extras its callers pass: nid, name, activityStr and position. Those extras decide the request
 * parameters and which activity starts when the screen is done. The tests cover the application
 * form, the area picker and the brochure page. They also cover reserving a place for a baby
 * enrolled at this kindergarten, and reloading a page after recreation. Each page of the ViewPager
 * fetches garden/enroll/getinfo with its own module number: 17 for the notice, 18 for the brochure
 * and 19 for the reservation page.
 */
package cn.com.evrilor.baby_kindergarten;

import static cn.com.evrilor.testing.Screens.GARDEN;
import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.asked;
import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.db;
import static cn.com.evrilor.testing.Screens.dialogText;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.intent;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.quiet;
import static cn.com.evrilor.testing.Screens.rows;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.ChooseSignUpActivity;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenDetailActivity;
import cn.com.evrilor.baby_kindergarten.activity.ObligateDegreeBybyChoosedActivity;
import cn.com.evrilor.baby_kindergarten.activity.SignUpActivity;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyAes;
import cn.com.selsabex.custom_dateandtime.WheelView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

/** 报名：入园须知、按定位填好城市的新生申请表，提交后回到择园报名；招生简章；给在此园就读的宝宝预留学位 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	@Test
	public void theApplicationFormIsSubmittedAndLeadsBackToTheList() throws Exception {
		StubServer server = server();
		login("501", "at-501");
		baby("51", "小米");
		// The form is prefilled from these static fields. SEX "2" becomes gender "2", RELATIONNAME
		// becomes relation, and the expected birthyear "2014" is the year of the BIRTHDAY seconds
		// timestamp.
		Constant.PHONE = "13800000000";
		Constant.SEX = "2";
		Constant.RELATIONNAME = "妈妈";
		Constant.BIRTHDAY = "1388534400";
		Constant.YELLOW_PAGE_PUBLIC = GARDEN;
		server.answer("garden/enroll/getinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"3\","
				+ "\"content\":\"入园需年满三周岁\",\"time\":\"1401000000\"}}");
		// Area answer for the current location: province 15 and city 37 become province_id,
		// city_id and the shown text 山东济南.
		server.answer("api/area/getList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"province\":{\"id\":\"15\",\"name\":\"山东\"},"
				+ "\"city\":{\"id\":\"37\",\"name\":\"济南\"}}}");
		server.answer("garden/enroll/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// Stored as the last known network location rather than simulated later, so it is
		// available as soon as the screen opens.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(36.66);
		here.setLongitude(117.10);
		here.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		// 择园报名列表里一行的“报名”按钮这样打开它
		SignUpActivity signUp = open(SignUpActivity.class, "nid", "7", "name", "阳光幼儿园",
				"activityStr", "ZeParkRegistrationActivity", "position", "2");
		waitText(signUp, "山东济南");
		// The area lookup sends the latitude from that last known location.
		assertEquals("36.66", server.last("api/area/getList").form.get("lat"));
		waitText(signUp, "入园需年满三周岁");
		assertEquals("17", server.last("garden/enroll/getinfo").form.get("module"));
		// nurseryid comes from the "nid" extra; module 17 is the admission-notice page.
		assertEquals("7", server.last("garden/enroll/getinfo").form.get("nurseryid"));

		// The typed number replaces the prefilled Constant.PHONE.
		type(signUp, R.id.sign_up_phoneEditText, "13912345678");
		type(signUp, R.id.sign_up_dadNameEditText, "米爸爸");
		tap(signUp, R.id.registration_submit_text);
		// The submit button asks for confirmation first; the request goes out only after 确定.
		tapInDialog("确定");
		Map<String, String> form = form(server, "garden/enroll/add");
		// sname is the current baby's name from baby("51", "小米"); dad is the typed father's name.
		assertEquals("小米", form.get("sname"));
		assertEquals("7", form.get("nurseryid"));
		assertEquals("2", form.get("gender"));
		assertEquals("妈妈", form.get("relation"));
		assertEquals("2014", form.get("birthyear"));
		assertEquals("米爸爸", form.get("dad"));
		assertEquals("37", form.get("city_id"));
		assertEquals("15", form.get("province_id"));
		// The mobile is sent encrypted. Comparing against a fresh MyAes encryption of the same
		// number holds only if encryption gives the same output for the same input.
		assertEquals(new MyAes().encrypt("13912345678"), form.get("mobile"));

		until(() -> dialogText().contains("知道了"));
		tapInDialog("知道了");
		// Because activityStr was ZeParkRegistrationActivity, dismissing the success dialog
		// returns to ChooseSignUpActivity with source "InformationSubmit" and a position.
		Map<String, Object> back = params(started(ChooseSignUpActivity.class));
		assertEquals("InformationSubmit", back.get("source"));
		assertTrue(back.containsKey("position"));
	}

	@Test
	public void aGrandparentRelationConfirmedAsItsDialogOpensIsSubmitted() throws Exception {
		StubServer server = server();
		login("501", "at-501");
		baby("51", "小米");
		Constant.PHONE = "13800000000";
		// RELATIONNAME "爷爷" must already be selected when the relation dialog opens.
		Constant.SEX = "1";
		Constant.RELATIONNAME = "爷爷";
		Constant.BIRTHDAY = "1388534400";
		Constant.YELLOW_PAGE_PUBLIC = GARDEN;
		server.answer("garden/enroll/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		SignUpActivity signUp = open(SignUpActivity.class, "nid", "7", "name", "阳光幼儿园",
				"activityStr", "ZeParkRegistrationActivity", "position", "2");
		// 关系弹框打开时已选中“爷爷”，直接点确定
		tap(signUp, R.id.other_textview);
		// Confirms the dialog by its OK button id without touching any choice, so the preselected
		// relation must be what is submitted.
		tapInDialog(R.id.preference_relation_ok_btn);
		type(signUp, R.id.sign_up_phoneEditText, "13912345678");
		tap(signUp, R.id.registration_submit_text);
		tapInDialog("确定");
		assertEquals("爷爷", form(server, "garden/enroll/add").get("relation"));
	}

	/** 城市弹框：选了靠后的城市，再换到城市少的省，确定时填的是新省的城市；列表请求带着令牌 */
	@Test
	public void aProvinceWithFewerCitiesChosenAfterALaterCityGivesACityOfThatProvince() {
		StubServer server = server();
		login("501", "at-501");
		baby("51", "小米");
		Constant.YELLOW_PAGE_PUBLIC = GARDEN;
		// This one answer serves both lists, so the province wheel and the first city wheel each
		// get the same three entries.
		server.answer("api/area/getList", areas(area("11", "北京"), area("15", "山东"), area("44", "广东")));
		SignUpActivity signUp = open(SignUpActivity.class, "nid", "7", "name", "阳光幼儿园",
				"activityStr", "ZeParkRegistrationActivity", "position", "2");
		tap(signUp, R.id.sign_up_addressEideText);
		View cities = popup();
		// Opening the picker asks for the cities of the first province, id 11.
		until(() -> asked(server, "api/area/getList", "id=11"));
		quiet();
		// The area list request also carries the access token set by login.
		assertEquals("at-501", server.last("api/area/getList").form.get(Constant.ACCESSTOKEN));

		// Picks the third city (index 2), which exists only because the first city list has three
		// entries.
		wheel(cities, R.id.city_right_layout).setCurrentItem(2);
		// Re-answers before switching province, so that 山东 (id 15) has a single city, 1501 济南.
		server.answer("api/area/getList", areas(area("1501", "济南")));
		// Index 1 on the province wheel is 山东, which triggers the id=15 request.
		wheel(cities, R.id.city_left_layout).setCurrentItem(1);
		until(() -> asked(server, "api/area/getList", "id=15"));
		quiet();
		tap(cities.findViewById(R.id.city_show_poupwindow_confirm));
		// The old city index 2 is out of range for the one-city list, yet the confirmed text must
		// be 山东 plus its only city.
		assertEquals("山东济南", text(signUp, R.id.sign_up_addressEideText));
	}

	private static String area(String id, String name) {
		return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"areacode\":\"\"}";
	}

	/**
	 * Joins the given rows into a successful area-list answer; with no rows it gives an empty data
	 * array.
	 */
	private static String areas(String... rows) {
		return "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[" + String.join(",", rows) + "]}";
	}

	/** 城市弹框左（省）或右（市）栏里的滚轮 */
	private static WheelView wheel(View cities, int column) {
		// Relies on the picker layout: the WheelView is the first child of the first child of the
		// column container.
		return (WheelView) ((ViewGroup) ((ViewGroup) cities.findViewById(column)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void theBrochureIsShownAndAPlaceIsReservedForABabyOfThisKindergarten() {
		StubServer server = server();
		login("501", "at-501");
		// The current baby is 52, which the next rows place at kindergarten 8.
		baby("52", "小豆");
		Constant.YELLOW_PAGE_PUBLIC = GARDEN;
		// 本园录取的宝宝可以预留学位，别的园的宝宝（当前宝宝小豆）不在选择之列
		db().save(babyAt("51", "小米", "7"));
		db().save(babyAt("52", "小豆", "8"));
		server.answer("garden/degree/add", "{\"status\":\"1\",\"msg\":\"ok\"}");

		// 幼儿园详情的“报名”这样打开它
		SignUpActivity signUp = open(SignUpActivity.class, "nid", "7", "name", "阳光幼儿园",
				"activityStr", "KinderGartenDetailActivity", "position", 0);
		// Answered after opening, because the brochure request is sent only when page 2 is shown.
		server.answer("garden/enroll/getinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"4\","
				+ "\"content\":\"今秋招收小班两个\",\"time\":\"1401000000\"}}");
		((ViewPager) signUp.findViewById(R.id.sign_up_content_viewpager)).setCurrentItem(2);
		// Runs the queued work so that the page change starts its request.
		idle(0);
		until(() -> "今秋招收小班两个".equals(text(signUp, R.id.admissionsprofileContent)));
		assertTrue(asked(server, "garden/enroll/getinfo", "nurseryid=7&module=18"));

		((ViewPager) signUp.findViewById(R.id.sign_up_content_viewpager)).setCurrentItem(3);
		idle(0);
		// Showing page 3 asks with module 19 for the same kindergarten.
		assertTrue(asked(server, "garden/enroll/getinfo", "nurseryid=7&module=19"));
		tap(signUp, R.id.obligateDegree_submit_text);
		Intent choose = started(ObligateDegreeBybyChoosedActivity.class);
		// The choose screen receives the kindergarten as "nurseryId" and the caller name as
		// "source".
		assertEquals("7", params(choose).get("nurseryId"));
		assertEquals("KinderGartenDetailActivity", params(choose).get("source"));

		ObligateDegreeBybyChoosedActivity babies = open(choose);
		AdapterView<?> grid = rows(babies, R.id.obligate_degree_baby_choosed_gridview, 1);
		// Renders row 0 directly through the adapter to read its text; the only row must be 小米.
		assertTrue(text(grid.getAdapter().getView(0, null, grid)).contains("小米"));
		tapItem(grid, 0);
		tap(babies, R.id.baby_choosed_submit_text);
		// The submit asks for confirmation; the dialog's confirm id sends garden/degree/add.
		tapInDialog(R.id.confirm);
		Map<String, String> reserve = form(server, "garden/degree/add");
		// bid is the chosen baby 51, not the current baby 52, and uid is the logged-in user.
		assertEquals("51", reserve.get("bid"));
		assertEquals("501", reserve.get("uid"));
		assertEquals("7", reserve.get("nurseryid"));

		until(() -> dialogText().contains("恭喜,提交成功"));
		tapInDialog("知道了");
		// Because the source was KinderGartenDetailActivity, dismissing the success dialog starts
		// the detail screen.
		started(KinderGartenDetailActivity.class);
	}

	/** 转屏或进程被回收后系统重建报名页：入园须知按原园所重新加载 */
	@Test
	public void theNoticeComesBackForTheSameKindergartenWhenTheScreenIsRecreated() {
		StubServer server = server();
		ActivityController<SignUpActivity> signUp = signUpOnPage(server, 1);
		until(() -> "入园需年满三周岁".equals(text(signUp.get(), R.id.noticeInParkContent)));
		// Clears the requests recorded so far and changes the answer, so both the new text and the
		// request below can only come from the recreated screen.
		answerAfterRecreation(server, "入园需带疫苗本");
		signUp.recreate();
		// The recreated screen must request nurseryid 7 again, although no new intent was given.
		until(() -> "入园需带疫苗本".equals(text(signUp.get(), R.id.noticeInParkContent)));
		assertTrue(asked(server, "garden/enroll/getinfo", "nurseryid=7&module=17"));
	}

	/** 转屏或进程被回收后系统重建报名页：招生简章按原园所重新加载 */
	@Test
	public void theBrochureComesBackForTheSameKindergartenWhenTheScreenIsRecreated() {
		StubServer server = server();
		ActivityController<SignUpActivity> signUp = signUpOnPage(server, 2);
		// Page 2 first shows the same canned text as the notice, because a single answer serves
		// every module.
		until(() -> "入园需年满三周岁".equals(text(signUp.get(), R.id.admissionsprofileContent)));
		answerAfterRecreation(server, "今秋招收小班两个");
		signUp.recreate();
		until(() -> "今秋招收小班两个".equals(text(signUp.get(), R.id.admissionsprofileContent)));
		assertTrue(asked(server, "garden/enroll/getinfo", "nurseryid=7&module=18"));
	}

	/**
	 * Built through an ActivityController so the caller can recreate the screen. setup() takes it
	 * to resumed, then the pager moves to page (1 for the notice, 2 for the brochure).
	 */
	private static ActivityController<SignUpActivity> signUpOnPage(StubServer server, int page) {
		login("501", "at-501");
		baby("51", "小米");
		Constant.YELLOW_PAGE_PUBLIC = GARDEN;
		server.answer("garden/enroll/getinfo", info("入园需年满三周岁"));
		ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class,
				intent(SignUpActivity.class, "nid", "7", "name", "阳光幼儿园",
						"activityStr", "KinderGartenDetailActivity", "position", 0)).setup();
		((ViewPager) signUp.get().findViewById(R.id.sign_up_content_viewpager)).setCurrentItem(page);
		idle(0);
		return signUp;
	}

	/** 清空服务器收到的请求，只留重建后的；各页此后读到 content */
	private static void answerAfterRecreation(StubServer server, String content) {
		// Reset before the new answer is registered, so the answer is not lost by the reset.
		server.reset(new File("target/no-data"));
		server.answer("garden/enroll/getinfo", info(content));
	}

	/**
	 * A successful getinfo answer whose content is the given text.
	 */
	private static String info(String content) {
		return "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"4\",\"content\":\"" + content
				+ "\",\"time\":\"1401000000\"}}";
	}

	/**
	 * A stored baby record for user 501, with status and nursery status both "1" and the given
	 * nursery id; the reservation grid filters these by nurseryid.
	 */
	private static BabyListDataBaseBean babyAt(String bid, String name, String nurseryid) {
		BabyListDataBaseBean baby = new BabyListDataBaseBean();
		baby.setBid(bid);
		baby.setBname(name);
		baby.setUid("501");
		baby.setStatus("1");
		baby.setNurseryid(nurseryid);
		baby.setNurserystatus("1");
		return baby;
	}
}
