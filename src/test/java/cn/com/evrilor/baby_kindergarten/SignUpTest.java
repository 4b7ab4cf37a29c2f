package cn.com.evrilor.baby_kindergarten;

import static cn.com.evrilor.testing.Screens.GARDEN;
import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.dialogText;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static cn.com.evrilor.testing.Screens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.ChooseSignUpActivity;
import cn.com.evrilor.baby_kindergarten.activity.SignUpActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyAes;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** J7 报名：入园须知、按定位填好城市的新生申请表，提交后回到择园报名 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	@Test
	public void theApplicationFormIsSubmittedAndLeadsBackToTheList() throws Exception {
		StubServer server = server();
		login("501", "at-501");
		baby("51", "小米");
		Constant.PHONE = "13800000000";
		Constant.SEX = "2";
		Constant.RELATIONNAME = "妈妈";
		Constant.BIRTHDAY = "1388534400";
		Constant.YELLOW_PAGE_PUBLIC = GARDEN;
		server.answer("garden/enroll/getinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"3\","
				+ "\"content\":\"入园需年满三周岁\",\"time\":\"1401000000\"}}");
		server.answer("api/area/getList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"province\":{\"id\":\"15\",\"name\":\"山东\"},"
				+ "\"city\":{\"id\":\"37\",\"name\":\"济南\"}}}");
		server.answer("garden/enroll/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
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
		assertEquals("36.66", server.last("api/area/getList").form.get("lat"));
		waitText(signUp, "入园需年满三周岁");
		assertEquals("17", server.last("garden/enroll/getinfo").form.get("module"));
		assertEquals("7", server.last("garden/enroll/getinfo").form.get("nurseryid"));

		type(signUp, R.id.sign_up_phoneEditText, "13912345678");
		type(signUp, R.id.sign_up_dadNameEditText, "米爸爸");
		tap(signUp, R.id.registration_submit_text);
		tapInDialog("确定");
		Map<String, String> form = form(server, "garden/enroll/add");
		assertEquals("小米", form.get("sname"));
		assertEquals("7", form.get("nurseryid"));
		assertEquals("2", form.get("gender"));
		assertEquals("妈妈", form.get("relation"));
		assertEquals("2014", form.get("birthyear"));
		assertEquals("米爸爸", form.get("dad"));
		assertEquals(new MyAes().encrypt("13912345678"), form.get("mobile"));

		until(() -> dialogText().contains("知道了"));
		tapInDialog("知道了");
		Map<String, Object> back = params(started(ChooseSignUpActivity.class));
		assertEquals("InformationSubmit", back.get("source"));
		assertTrue(back.containsKey("position"));
	}
}
