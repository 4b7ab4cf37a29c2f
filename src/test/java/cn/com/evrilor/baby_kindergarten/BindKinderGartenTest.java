/*
 * Walks the kindergarten binding flow under Robolectric with a stub server. Location permissions
 * and a last known GPS fix are faked so the chooser requests nearby kindergartens. The chosen one
 * goes to the submit screen, which loads the baby's details by box number and posts the bind.
 * After success, the test reads the local baby cache to check the nursery status and id, then
 * confirms the dialog leads to the main screen. A second test checks that a birth date cancelled
 * in the picker leaves the shown and sent date in agreement.
 */
package cn.com.evrilor.baby_kindergarten;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.dialogText;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.row;
import static cn.com.evrilor.testing.Screens.rows;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapInDialog;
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
import android.widget.AdapterView;

import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.ChooseKinderGartenActivity;
import cn.com.evrilor.baby_kindergarten.activity.SubmitBindingKindergartenActivity;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Utils;
import cn.com.selsabex.custom_dateandtime.DatePicker;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** 绑定幼儿园：按位置选园，补全宝宝资料提交，园所认出宝宝即绑定成功 */
@RunWith(RobolectricTestRunner.class)
public class BindKinderGartenTest {

	@Test
	public void aChosenKindergartenIsBoundWithTheBabysDetails() {
		// Each test builds its own server and login because this class has no setUp.
		StubServer server = server();
		login("501", "at-501");
		baby("51", "小米");
		server.answer("api/nursery/nearList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
				+ "{\"id\":\"9\",\"name\":\"月亮幼儿园\",\"provincename\":\"山东\",\"cityname\":\"济南\",\"distname\":\"天桥\","
				+ "\"address\":\"北园大街\",\"lat\":\"36.68\",\"lng\":\"117.00\",\"status\":\"1\",\"distance\":\"800\","
				+ "\"url\":\"http://garden1.service.example\",\"logo\":\"\",\"opennum\":\"3\",\"isvote\":\"0\"}]}");
		server.answer("api/baby/getBabyBoxnum", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"uid\":\"51\",\"username\":\"小米\","
				+ "\"sex\":\"2\",\"year\":\"2014\",\"month\":\"1\",\"day\":\"1\",\"telephone\":\"13800000000\"}}");
		server.answer("api/nursery/bind", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// The baby row is cached with nurserystatus 0 first, so the later cache read shows the
		// bind changed it to 1 and set nurseryid 9.
		BabyListDataBaseBean baby = new BabyListDataBaseBean();
		baby.setBid("51");
		baby.setBname("小米");
		baby.setNurserystatus("0");
		new CacheUtil(0, 0, app()).saveCache(baby, 0);
		// Both location permissions are granted and GPS is enabled with a last known fix at 36.66,
		// 117.10. The nearList request must then carry lat 36.66.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(36.66);
		here.setLongitude(117.10);
		here.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		// 宝宝页“绑定幼儿园”这样打开它
		ChooseKinderGartenActivity choose = open(ChooseKinderGartenActivity.class, "relation", "妈妈", "boxnum", "100051",
				"bname", "小米", "nurseryid", "", "source", "");
		// One nearby kindergarten gives one row.
		AdapterView<?> list = rows(choose, R.id.choose_kindergarden_listView, 1);
		assertEquals("36.66", server.last("api/nursery/nearList").form.get("lat"));
		// Each row has its own bind button. Tapping it in row 0 starts the submit screen with that
		// kindergarten's id 9 and name.
		tap(row(list, 0).findViewById(R.id.kindergarten_binding_btn));
		Intent submitIntent = started(SubmitBindingKindergartenActivity.class);
		Map<String, Object> sent = params(submitIntent);
		assertEquals("9", sent.get("nid"));
		assertEquals("月亮幼儿园", sent.get("name"));

		// The submit screen looks the baby up by the boxnum extra and fills the name field from
		// the answer. The phone in the bind request matches that answer.
		SubmitBindingKindergartenActivity submit = open(submitIntent);
		waitText(submit, "月亮幼儿园");
		until(() -> "小米".equals(text(submit, R.id.binding_nameEditText)));
		assertEquals("100051", server.last("api/baby/getBabyBoxnum").form.get("boxnum"));
		type(submit, R.id.the_class_editText, "小一班");
		tap(submit, R.id.submit_binding_btn);
		// The bind carries the nursery id, the baby id and name, the typed class and the phone.
		Map<String, String> bind = form(server, "api/nursery/bind");
		assertEquals("9", bind.get("nurseryid"));
		assertEquals("51", bind.get("bid"));
		assertEquals("小米", bind.get("babyname"));
		assertEquals("小一班", bind.get("applyclass"));
		assertEquals("13800000000", bind.get("phone"));

		// Polls, calling idle(100) on every pass, until the dialog text reports success.
		until(() -> {
			idle(100);
			return dialogText().contains("绑定成功");
		});
		// The bid is quoted with Utils.quote for the where clause. The first matching row must now
		// show status 1 and nursery 9.
		@SuppressWarnings("unchecked")
		List<BabyListDataBaseBean> rowsNow = (List<BabyListDataBaseBean>) new CacheUtil(0, 0, app())
				.getCacheForWhere(BabyListDataBaseBean.class, new BabyListDataBaseBean(), "bid=" + Utils.quote("51"));
		assertEquals("1", rowsNow.get(0).getNurserystatus());
		assertEquals("9", rowsNow.get(0).getNurseryid());
		// “进入幼儿园”是对话框唯一的按钮
		tapInDialog(R.id.confirm);
		// Confirming the dialog starts the main screen with haveBabyStatus "1".
		Map<String, Object> home = params(started(MainActivity.class));
		assertTrue("1".equals(home.get("haveBabyStatus")));
	}

	@Test
	public void aBirthDateCancelledInThePickerIsNotSent() {
		StubServer server = server();
		login("501", "at-501");
		baby("51", "小米");
		server.answer("api/baby/getBabyBoxnum", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"uid\":\"51\",\"username\":\"小米\","
				+ "\"sex\":\"2\",\"year\":\"2014\",\"month\":\"1\",\"day\":\"1\",\"telephone\":\"13800000000\"}}");
		SubmitBindingKindergartenActivity submit = open(SubmitBindingKindergartenActivity.class, "nid", "9",
				"name", "月亮幼儿园", "boxnum", "100051", "bname", "小米");
		// Waiting for the name means the baby details, which include the birth date, have been
		// applied before the picker is opened.
		until(() -> "小米".equals(text(submit, R.id.binding_nameEditText)));
		tap(submit, R.id.binding_date);
		((DatePicker) popup().findViewById(R.id.date_datePicker)).setYear(2010);
		// The year is changed in the picker and then cancelled. The sent year, month and day must
		// rebuild exactly the text still shown in the date field.
		tap(popup().findViewById(R.id.date_cancle));
		type(submit, R.id.the_class_editText, "小一班");
		tap(submit, R.id.submit_binding_btn);
		Map<String, String> bind = form(server, "api/nursery/bind");
		assertEquals(text(submit, R.id.binding_date), bind.get("year") + "年" + bind.get("month") + "月" + bind.get("day") + "日");
	}
}
