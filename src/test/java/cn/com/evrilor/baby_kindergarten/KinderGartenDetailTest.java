package cn.com.evrilor.baby_kindergarten;

import static cn.com.evrilor.RootScreens.params;
import static cn.com.evrilor.RootScreens.started;
import static cn.com.evrilor.RootScreens.tap;
import static cn.com.evrilor.baby_kindergarten.KinderScreens.open;
import static cn.com.evrilor.baby_kindergarten.KinderScreens.screenText;
import static cn.com.evrilor.baby_kindergarten.KinderScreens.waitText;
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
import android.widget.EditText;

import cn.com.evrilor.R;
import cn.com.evrilor.RootScreens;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenDetailActivity;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenEventRegistrationActivity;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenHaveXinerDialogueActivity;
import cn.com.evrilor.baby_kindergarten.activity.KindergartenAddressActivity;
import cn.com.evrilor.baby_kindergarten.activity.SignUpActivity;
import cn.com.evrilor.testing.Wait;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyAes;

import com.baidu.mapapi.map.MapView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** J6 幼儿园详情：概况、六个标签、关注、报名、有信儿、电话、评价、开放日报名；J4 幼儿园地址地图 */
@RunWith(RobolectricTestRunner.class)
public class KinderGartenDetailTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = KinderScreens.loggedIn();
		server.answer("garden/intro/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[{\"id\":\"1\",\"title\":\"办园理念\","
				+ "\"content\":\"快乐成长，自主探索\",\"pic\":\"\",\"time\":\"1401000000\",\"nurseryid\":\"7\"}]}");
		// 品牌园广场点开一所已开通的园：先写下 kinder_data
		KinderScreens.chosen("7", "阳光幼儿园", "053188886666", "36.65", "117.12");
	}

	@Test
	public void detailShowsTheOverviewAndItsTabsAndOffersFollowApplyMessageAndCall() {
		server.answer("api/praise/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		KinderGartenDetailActivity detail = open(KinderGartenDetailActivity.class, "source", "BrandKinderGarten");
		waitText(detail, "快乐成长，自主探索");
		assertEquals("7", server.last("garden/intro/getlist").form.get("nurseryid"));
		String text = screenText(detail);
		for (String tab : new String[] { "概况", "公告", "宝宝动态", "食谱", "作品", "评价" }) {
			assertTrue(tab, text.contains(tab));
		}
		assertTrue(text.contains("阳光幼儿园"));

		tap(detail, R.id.kinder_garten_detail_attention_text);
		Wait.until(() -> server.last("api/praise/add") != null);
		Map<String, String> follow = server.last("api/praise/add").form;
		assertEquals("7", follow.get("pid"));
		assertEquals("2", follow.get("type"));
		assertEquals("34", follow.get("module"));
		waitText(detail, "已关注");
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

		tap(detail, R.id.kinder_garten_detail_signup_text);
		Map<String, Object> apply = params(started(SignUpActivity.class.getName()));
		assertEquals("7", apply.get("nid"));
		assertEquals("阳光幼儿园", apply.get("name"));
		assertEquals("KinderGartenDetailActivity", apply.get("activityStr"));
		assertEquals(0, apply.get("position"));

		tap(detail, R.id.kinder_garten_detail_xiner_text);
		Map<String, Object> office = params(started(KinderGartenHaveXinerDialogueActivity.class.getName()));
		assertEquals("7", office.get("nid"));
		assertEquals("阳光幼儿园", office.get("name"));

		tap(detail, R.id.kinder_garten_detail_call_text);
		Intent call = started();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:053188886666", call.getDataString());
	}

	@Test
	public void aSocialReviewIsPostedFromTheReviewsTab() {
		server.answer("garden/evaluate/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		RootScreens.app().getSharedPreferences("user_data", 0).edit().putString("username", "小米妈妈").commit();
		KinderGartenDetailActivity detail = open(KinderGartenDetailActivity.class, "source", "myAttention");
		assertEquals(View.GONE, detail.findViewById(R.id.kinder_garten_detail_attention_text).getVisibility());
		((ViewPager) detail.findViewById(R.id.kinder_garten_detail_viewpager)).setCurrentItem(5);
		RootScreens.idle(1500);
		tap(detail, R.id.evaluate_kindergarten_social_assessment);
		Wait.until(() -> server.last("garden/evaluate/getlist") != null);
		assertEquals("7", server.last("garden/evaluate/getlist").form.get("nurseryid"));
		((EditText) detail.findViewById(R.id.evaluate_kindergarten_social_assessment_send_editText)).setText("老师很有耐心");
		tap(detail, R.id.evaluate_kindergarten_social_assessment_send_button);
		Wait.until(() -> server.last("garden/evaluate/add") != null);
		Map<String, String> review = server.last("garden/evaluate/add").form;
		assertEquals("老师很有耐心", review.get("content"));
		assertEquals("7", review.get("nurseryid"));
		assertEquals("501", review.get("uid"));
		assertEquals("小米妈妈", review.get("uname"));
	}

	@Test
	public void addressMapCentresOnTheKindergartenOnceLocated() {
		KinderGartenDetailActivity detail = open(KinderGartenDetailActivity.class, "source", "NearFragment");
		tap(detail, R.id.kinder_garten_detail_address_text);
		Intent addressIntent = started(KindergartenAddressActivity.class.getName());

		shadowOf(RootScreens.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		KindergartenAddressActivity address = KinderScreens.open(KindergartenAddressActivity.class, addressIntent);
		assertTrue(screenText(address).contains("阳光幼儿园"));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(36.70);
		here.setLongitude(117.00);
		here.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RootScreens.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(here);
		MapView map = (MapView) address.findViewById(R.id.location_bmapView);
		// 定位后地图以园所为中心，显示“我的位置”和园名信息窗
		Wait.until(() -> map.getChildCount() == 2);
		map.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 720, 1000);
		for (int i = 0; i < 2; i++) {
			View child = map.getChildAt(i);
			assertEquals(360, (child.getLeft() + child.getRight()) / 2, 2);
		}
	}
	@Test
	public void openDayRegistrationIsSentAndLeadsBackToTheAnnouncements() throws Exception {
		server.answer("garden/openday/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		Constant.PHONE = "13800000000";
		Constant.SEX = "1";
		Constant.RELATIONNAME = "爸爸";
		Constant.BIRTHDAY = "1388534400";
		// 开放日详情的“报名”按钮这样打开它
		KinderGartenEventRegistrationActivity form = open(KinderGartenEventRegistrationActivity.class, "oid", "66",
				"nid", "7", "logo", "", "title", "六一开放日", "mPosition", 0, "kindergarten_name", "阳光幼儿园", "num", "3");
		assertTrue(screenText(form).contains("六一开放日"));
		((EditText) form.findViewById(R.id.event_registration_nameEditText)).setText("米粒");
		tap(form, R.id.event_registration_submit_btn);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
		Wait.until(() -> server.last("garden/openday/add") != null);
		Map<String, String> sent = server.last("garden/openday/add").form;
		assertEquals("66", sent.get("pid"));
		assertEquals("7", sent.get("nurseryid"));
		assertEquals("米粒", sent.get("sname"));
		assertEquals("爸爸", sent.get("relation"));
		assertEquals("1", sent.get("gender"));
		assertEquals(new MyAes().encrypt("13800000000"), sent.get("mobile"));

		Wait.until(() -> {
			RootScreens.idle(100);
			return RootScreens.dialogText().contains("知道了");
		});
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_signup_back));
		Intent back = started(KinderGartenDetailActivity.class.getName());
		assertEquals("KindergartenEventRegistration", params(back).get("source"));
		KinderGartenDetailActivity detail = KinderScreens.open(KinderGartenDetailActivity.class, back);
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.kinder_garten_detail_viewpager)).getCurrentItem());
	}
}
