/*
 * Robolectric tests for the family list, creating a family, asking to join one, and edge cases of
 * the create and join screens. Before each test the StubServer is created and user 501 logged in.
 * Tests seed family rows through Fampost, answer the endpoints they expect, then drive the
 * screens. They check the form fields sent, the rows in FamilyListDataBaseBean, Constant.FAMILYID,
 * the "user_data" preferences, and the screens or intents started. Popups from the title's "+"
 * button are reached through popup() or Robolectric's latest popup window.
 */
package cn.com.evrilor.family_manage;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.intent;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.saved;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.startedAction;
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
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.family_manage.activity.CreateFamilyActivity;
import cn.com.evrilor.family_manage.activity.CreateFamilyOfficeSuccessPage;
import cn.com.evrilor.family_manage.activity.FamilyCreateInforActivity;
import cn.com.evrilor.family_manage.activity.FamilyManageActivity;
import cn.com.evrilor.family_manage.activity.RelevanceFamilyActivity;
import cn.com.evrilor.utils.Constant;

import java.io.File;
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

/** The family list, create a family and share it, join a family. */
@RunWith(RobolectricTestRunner.class)
public class FamilyManageTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		// User 501 is the cid of the families these tests treat as the user's own.
		login("501", "at-501");
	}

	/** My family comes first; a pending request is deleted on the server and locally; my family opens its screen. */
	@Test
	public void listDeletesPendingRequestAndOpensMyFamily() {
		server.answer("api/mailbox/mbCancel", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// The pending family (creator 601, status "-1") is saved before the user's own (creator
		// 501, status "1"). The list still shows the own family first, so the order comes from the
		// screen, not from insertion.
		Fampost.family("5003", "200863", "外婆家", "601", "-1");
		Fampost.family("5001", "200861", "朵朵一家", "501", "1");
		FamilyManageActivity manage = open(FamilyManageActivity.class);
		ListView families = (ListView) manage.findViewById(R.id.create_manage_list);
		assertEquals(2, families.getAdapter().getCount());
		assertEquals("朵朵一家", text(families.getAdapter().getView(0, null, families), R.id.baby_post_name));
		// The second row is the pending request, marked by its status label.
		assertEquals("审核中", text(families.getAdapter().getView(1, null, families), R.id.relevance_sataus_text));

		// Tapping a pending row brings up a dialog whose cancel button withdraws the request.
		tapItem(families, 1);
		tapInDialog(R.id.cancel);
		// The withdrawal sends the family number as boxnum, the family id and the user's uid.
		Map<String, String> form = form(server, "api/mailbox/mbCancel");
		assertEquals("200863", form.get("boxnum"));
		assertEquals("5003", form.get("id"));
		assertEquals("501", form.get("uid"));
		// The row leaves both the list and the table, so only the own family remains.
		until(() -> families.getAdapter().getCount() == 1);
		assertEquals(1, saved(FamilyListDataBaseBean.class).size());

		tapItem(families, 0);
		// The own family opens its information screen with its id and number as extras.
		Map<String, Object> extras = params(started(FamilyCreateInforActivity.class));
		assertEquals("5001", extras.get("id"));
		assertEquals("200861", extras.get("boxnum"));
	}

	/** "+" → create; the new family is stored and becomes current; its number is shared to WeChat. */
	@Test
	public void createFamilyStoresItAndSharesItsNumber() {
		// The add answer gives id 5009 and number 200869. Both are checked below in the table, the
		// current-family constant and the "fnum" preference.
		server.answer("api/family/add", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"5009\",\"boxnum\":\"200869\"}}");
		FamilyManageActivity manage = open(FamilyManageActivity.class);
		tap(manage, R.id.title_right_imageButton);
		// In this test the "+" popup's babyRunwayHead_photoGraph entry leads to the create screen.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		tap(popup.getContentView().findViewById(R.id.babyRunwayHead_photoGraph));
		CreateFamilyActivity create = open(started(CreateFamilyActivity.class));
		type(create, R.id.family_name_edit, "张家");
		tap(create, R.id.create_family_btn);

		Map<String, String> form = form(server, "api/family/add");
		assertEquals("张家", form.get("familyname"));
		// No icon was chosen, so the icon field is sent empty.
		assertEquals("", form.get("icon"));
		Intent success = started(CreateFamilyOfficeSuccessPage.class);
		List<FamilyListDataBaseBean> rows = saved(FamilyListDataBaseBean.class);
		assertEquals("5009", rows.get(0).getFid());
		// The created family is stored with status "1", the same value the own family has in the
		// list test.
		assertEquals("1", rows.get(0).getStatus());
		assertEquals("5009", Constant.FAMILYID);
		assertEquals("200869", app().getSharedPreferences("user_data", 0).getString("fnum", ""));

		CreateFamilyOfficeSuccessPage page = open(success);
		// The success page builds its labels from the number, and from the name followed by 家族.
		assertEquals("家族编号:200869", text(page, R.id.family_serial_number));
		assertEquals("张家家族", text(page, R.id.family_name_text));
		tap(page, R.id.family_micro_letter_img);
		// Sharing goes out as an ACTION_SEND intent whose text holds the family number.
		assertTrue(startedAction(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT).contains("200869"));
	}

	/** "+" → join; the number is looked up, confirmed, and the request stored as pending. */
	@Test
	public void joinFamilySendsRequestAndStoresItPending() {
		server.answer("api/family/getFamBoxnum", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"5007\",\"name\":\"李家\",\"icon\":\"\"}}");
		server.answer("api/mailbox/mbBindApply", "{\"status\":\"1\",\"msg\":\"ok\"}");
		FamilyManageActivity manage = open(FamilyManageActivity.class);
		tap(manage, R.id.title_right_imageButton);
		// The popup's other entry leads to the join screen.
		tap(popup().findViewById(R.id.setBabyRunwayHeadImg_photoAlbum));
		RelevanceFamilyActivity join = open(started(RelevanceFamilyActivity.class));
		type(join, R.id.family_number_editview, "200867");
		type(join, R.id.append_information_editview, "我是外甥");
		// The "+" popup is kept so the wait below can tell when a different popup, the
		// confirmation, has appeared.
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		tap(join, R.id.affirm_button);
		// The typed number is first looked up through getFamBoxnum.
		assertEquals("200867", form(server, "api/family/getFamBoxnum").get("boxnum"));

		until(() -> shadowOf(app()).getLatestPopupWindow() != menu);
		PopupWindow confirm = shadowOf(app()).getLatestPopupWindow();
		// The confirmation shows the family name from the lookup answer.
		assertEquals("李家", text(confirm.getContentView(), R.id.confirm_office_baby_name));
		tap(confirm.getContentView().findViewById(R.id.confirm_office_ensure_btn));
		Map<String, String> form = form(server, "api/mailbox/mbBindApply");
		assertEquals("5007", form.get("id"));
		// Joining sends the looked-up id, type "2", the number, and the note as explain.
		assertEquals("2", form.get("type"));
		assertEquals("200867", form.get("boxnum"));
		assertEquals("我是外甥", form.get("explain"));
		until(() -> saved(FamilyListDataBaseBean.class).size() == 1);
		FamilyListDataBaseBean row = saved(FamilyListDataBaseBean.class).get(0);
		// The request is stored with status "-1", the pending value seen in the list test.
		assertEquals("-1", row.getStatus());
		assertEquals("李家", row.getName());
	}

	/** A touch on the note to move the cursor keeps what was typed. */
	@Test
	public void touchingTheNoteKeepsItsText() {
		RelevanceFamilyActivity join = open(RelevanceFamilyActivity.class);
		type(join, R.id.append_information_editview, "我是外甥");
		View note = join.findViewById(R.id.append_information_editview);
		long t = SystemClock.uptimeMillis();
		// A 50 ms down and up on the note is a plain tap.
		note.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		note.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("我是外甥", text(join, R.id.append_information_editview));
	}

	/** The icon photo is still taken up when the screen was rebuilt while the camera was open. */
	@Test
	public void iconPhotoIsUsedAfterTheScreenIsRebuilt() throws Exception {
		// Built through a controller so the same screen can be recreated later.
		ActivityController<CreateFamilyActivity> screen = Robolectric.buildActivity(CreateFamilyActivity.class,
				intent(CreateFamilyActivity.class)).setup();
		tap(screen.get(), R.id.family_img);
		tap(popup().findViewById(R.id.babyRunwayHead_photoGraph));
		// The camera intent names its output file in EXTRA_OUTPUT, and the test creates that file
		// as a camera would.
		Intent camera = startedAction(MediaStore.ACTION_IMAGE_CAPTURE);
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertTrue(photo.createNewFile());
		// The screen is rebuilt before the camera result arrives, so the output path must survive
		// the rebuild for the crop intent to get it.
		screen.recreate();
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(photo.getPath(), startedAction("com.android.camera.action.CROP").getData().getPath());
	}

	/** A family name with symbols is refused before any request. */
	@Test
	public void familyNameWithSymbolsIsRefused() {
		CreateFamilyActivity create = open(CreateFamilyActivity.class);
		// "#" must be refused with a toast, and no add request may be sent.
		type(create, R.id.family_name_edit, "张#");
		tap(create, R.id.create_family_btn);
		assertEquals("请勿输入特殊字符", ShadowToast.getTextOfLatestToast());
		assertEquals(null, server.last("api/family/add"));
	}
}
