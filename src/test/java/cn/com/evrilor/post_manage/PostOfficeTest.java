/*
 * Exercises creating, joining, viewing, unlinking and editing a post office, plus changing its
 * password, as user 501 against a stub server. Each test scripts replies first, opens the screen
 * with the extras it reads, and acts through taps and typing. It then checks the form posted to
 * each endpoint, the rows saved locally, the activities started and any toasts. Offices a screen
 * expects to find are seeded with Fampost.baby beforehand, and Constant.BID is set where the code
 * works on the current baby.
 */
package cn.com.evrilor.post_manage;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.dialog;
import static cn.com.evrilor.testing.Screens.form;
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
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.family_manage.Fampost;
import cn.com.evrilor.post_manage.activity.CreatePostOfficeActivity;
import cn.com.evrilor.post_manage.activity.CreatePostOfficeSuccessPage;
import cn.com.evrilor.post_manage.activity.ModifyNameActivity;
import cn.com.evrilor.post_manage.activity.PostDetailsActivity;
import cn.com.evrilor.post_manage.activity.PostInformationActivity;
import cn.com.evrilor.post_manage.activity.RelatePostOfficeActivity;
import cn.com.evrilor.post_manage.activity.UpdatePostPassActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyAes;
import cn.com.evrilor.utils.Utils;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** P2 create a post office, P3 join one, P4 office info and unlink, P5 the baby's profile, P6 the office password. */
@RunWith(RobolectricTestRunner.class)
public class PostOfficeTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		login("501", "at-501");
	}

	/** P2: located city, the baby's details and my relation are sent; the office is stored and its number shared. */
	@Test
	public void createPostOfficeSendsDetailsAndStoresIt() {
		// Province 15 and city 1501 in this reply are the ids expected later in the addInfo form.
		server.answer("api/area/getList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"province\":{\"id\":\"15\",\"name\":\"山东\"},"
				+ "\"city\":{\"id\":\"1501\",\"name\":\"济南\"}}}");
		server.answer("api/baby/addInfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"bid\":\"80\",\"boxnum\":\"100080\"}}");
		// Granting permissions and enabling GPS lets the screen ask for a location at all.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		CreatePostOfficeActivity create = open(CreatePostOfficeActivity.class, "ActivityStr", "PostManageActivity");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(36.66);
		here.setLongitude(117.1);
		here.setTime(System.currentTimeMillis());
		// The fix is simulated after the screen opens, so the screen has already subscribed to
		// location updates when it arrives.
		shadowOf(manager).simulateLocation(here);
		// The address field joins the province name and the city name.
		until(() -> "山东济南".equals(text(create, R.id.register_addressEideText)));
		assertTrue(server.last("api/area/getList").query.contains("lat=36.66&lng=117.1"));

		type(create, R.id.register_nameEditText, "豆豆");
		// Choosing the female option sends sex 2, and choosing the mother sends the relation 妈妈.
		tap(create, R.id.register_text_woman);
		tap(create, R.id.register_text_mother);
		tap(create, R.id.submit_create_button);
		Map<String, String> form = form(server, "api/baby/addInfo");
		assertEquals("豆豆", form.get("babyname"));
		assertEquals("2", form.get("sex"));
		assertEquals("妈妈", form.get("relation"));
		assertEquals("15", form.get("proid"));
		assertEquals("1501", form.get("cityid"));
		// The bid and boxnum saved locally come from the addInfo reply, not from the form.
		Intent success = started(CreatePostOfficeSuccessPage.class);
		BabyListDataBaseBean row = saved(BabyListDataBaseBean.class).get(0);
		assertEquals("80", row.getBid());
		assertEquals("100080", row.getBoxnum());

		CreatePostOfficeSuccessPage page = open(success);
		assertEquals("邮局编号:100080", text(page, R.id.post_office_number));
		assertEquals("恭喜您，豆豆邮局创建成功！", text(page, R.id.create_success_hint));
		// The share button sends an ACTION_SEND intent whose subject contains the baby's name.
		tap(page, R.id.koukou_img);
		assertTrue(startedAction(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_SUBJECT).contains("豆豆"));
	}

	/** P2: a typed relation is kept when the other-relation dialog is opened again and confirmed. */
	@Test
	public void aTypedRelationIsKeptWhenItsDialogIsConfirmedAgain() {
		server.answer("api/baby/addInfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"bid\":\"80\",\"boxnum\":\"100080\"}}");
		CreatePostOfficeActivity create = open(CreatePostOfficeActivity.class, "ActivityStr", "PostManageActivity");
		type(create, R.id.register_nameEditText, "豆豆");
		tap(create, R.id.other_textviewBtn);
		tapInDialog(R.id.other_btn_layout);
		((TextView) dialog().findViewById(R.id.other_btn_text)).setText("舅舅");
		tapInDialog(R.id.preference_relation_ok_btn);
		// Reopening the dialog and confirming it without changes must keep 舅舅 rather than reset
		// the relation.
		tap(create, R.id.other_textviewBtn);
		tapInDialog(R.id.preference_relation_ok_btn);
		assertEquals("舅舅", text(create, R.id.other_textviewBtn));
		tap(create, R.id.submit_create_button);
		assertEquals("舅舅", form(server, "api/baby/addInfo").get("relation"));
	}

	/** P3: the number is checked, the masked name confirmed, and the request stored as pending. */
	@Test
	public void relatePostOfficeSendsRequestAndStoresItPending() {
		// For this three-character username, the confirmation should show the first character
		// followed by two asterisks.
		server.answer("api/baby/getBabyBoxnum", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"uid\":\"81\",\"username\":\"李小宝\","
				+ "\"cid\":\"602\",\"sex\":\"1\",\"year\":\"2014\",\"month\":\"5\",\"day\":\"20\",\"nurseryid\":\"\",\"nurserystatus\":\"\"}}");
		server.answer("api/mailbox/mbBindApply", "{\"status\":\"1\",\"msg\":\"ok\"}");
		RelatePostOfficeActivity relate = open(RelatePostOfficeActivity.class, "ActivityStr", "PostManageActivity");
		// Picking grandma gives the relation 奶奶 sent in the bind request.
		tap(relate, R.id.relation_grandma_radio_tv);
		type(relate, R.id.input_postcode_edit, "100081");
		type(relate, R.id.input_other_msg_edit, "我是奶奶");
		tap(relate, R.id.relate_post_office_submit);
		// The entered number is looked up first; the bind request only follows confirmation.
		assertEquals("100081", form(server, "api/baby/getBabyBoxnum").get("boxnum"));
		// The confirmation popup appears after the lookup reply, so the test waits for it.
		until(() -> shadowOf(app()).getLatestPopupWindow() != null);
		PopupWindow confirm = shadowOf(app()).getLatestPopupWindow();
		assertEquals("李**的邮局", text(confirm.getContentView(), R.id.confirm_office_baby_name));
		tap(confirm.getContentView().findViewById(R.id.confirm_office_ensure_btn));

		Map<String, String> form = form(server, "api/mailbox/mbBindApply");
		assertEquals("100081", form.get("boxnum"));
		// The uid from the lookup reply, 81, is sent as id.
		assertEquals("81", form.get("id"));
		assertEquals("奶奶", form.get("relation"));
		assertEquals("我是奶奶", form.get("explain"));
		until(() -> saved(BabyListDataBaseBean.class).size() == 1);
		BabyListDataBaseBean row = saved(BabyListDataBaseBean.class).get(0);
		// The joined office is stored with status -1 (pending) and the name from the lookup.
		assertEquals("-1", row.getStatus());
		assertEquals("李小宝", row.getBname());
	}

	/** P4: a managed office shows its admin count; unlinking the current baby drops it and picks another. */
	@Test
	public void officeInfoUnlinksTheOffice() {
		server.answer("api/mailbox/mbAdminNum", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":\"2\"}");
		server.answer("api/mailbox/mbOffline", "{\"status\":\"1\",\"msg\":\"ok\"}");
		Fampost.baby("77", "朵朵", "100077", "1", "501", "0");
		Fampost.baby("78", "乐乐", "100078", "1", "601", "1");
		// Office 78 is current, so unlinking it must move Constant.BID to 77, the only row left.
		Constant.BID = "78";
		PostInformationActivity info = open(PostInformationActivity.class, "bid", "78", "cid", "601", "bname", "乐乐",
				"boxnum", "100078", "nurserystatus", "0", "identity", "1", "newNum", "0");
		assertEquals("100078", form(server, "api/mailbox/mbAdminNum").get("boxnum"));
		assertEquals("乐乐邮局", text(info, R.id.baby_post_name));
		assertEquals("邮局编号:100078", text(info, R.id.baby_post_num));
		assertEquals("未绑定", text(info, R.id.post_bound_text));

		tap(info, R.id.logout_post_btn);
		tapInDialog(R.id.confirm);
		Map<String, String> form = form(server, "api/mailbox/mbOffline");
		assertEquals("100078", form.get("boxnum"));
		assertEquals("78", form.get("id"));
		until(() -> info.isFinishing());
		List<BabyListDataBaseBean> rows = saved(BabyListDataBaseBean.class);
		assertEquals(1, rows.size());
		// The current baby switched to the one remaining office.
		assertEquals("77", Constant.BID);
	}

	/** P5: the profile is loaded; a new name is sent, stored and shown; a new sex is sent. */
	@Test
	public void profileRenamesTheBabyAndChangesSex() {
		// In this reply, sex 2, the year, month and day parts, and the empty telephone drive the
		// female label, the formatted birth date and the unbound label checked below.
		server.answer("api/baby/getBabyBoxnum", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"uid\":\"77\",\"username\":\"朵朵\","
				+ "\"sex\":\"2\",\"year\":\"2013\",\"month\":\"3\",\"day\":\"8\",\"cityname\":\"济南\",\"telephone\":\"\"}}");
		server.answer("api/baby/edit", "{\"status\":\"1\",\"msg\":\"ok\"}");
		Fampost.baby("77", "朵朵", "100077", "1", "501", "0");
		PostDetailsActivity details = open(PostDetailsActivity.class, "boxnum", "100077", "bid", "77", "code", "0");
		until(() -> "朵朵".equals(text(details, R.id.post_name_text)));
		assertEquals("女", text(details, R.id.post_sex_text));
		assertEquals("2013年3月8日", text(details, R.id.updata_birth_date_text));
		assertEquals("未绑定", text(details, R.id.binding_phonenum_text));

		tap(details, R.id.post_name_RelativeLayout);
		Intent rename = started(ModifyNameActivity.class);
		// The rename screen receives the current name so it can prefill it.
		assertEquals("朵朵", params(rename).get("name"));
		ModifyNameActivity name = open(rename);
		type(name, R.id.baby_name, "朵儿");
		tap(name, R.id.confirm_button);
		Map<String, String> form = form(server, "api/baby/edit");
		assertEquals("77", form.get("bid"));
		assertEquals("朵儿", form.get("babyname"));
		until(() -> name.isFinishing());
		// The rename result is fed to the details screen by hand, because Robolectric does not
		// deliver it between the two activities.
		shadowOf(details).receiveResult(rename, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		assertEquals("朵儿", text(details, R.id.post_name_text));
		assertEquals("朵儿", saved(BabyListDataBaseBean.class).get(0).getBname());

		tap(details, R.id.updata_post_sex_RelativeLayout);
		tap(popup().findViewById(R.id.baby_sex_man_text));
		// Choosing male in the popup posts sex 1; the test waits on the last edit request because
		// it is sent asynchronously.
		until(() -> "1".equals(server.last("api/baby/edit").form.get("sex")));
		assertEquals("男", text(details, R.id.post_sex_text));
	}

	/** P6: the three passwords go to the server only in the encrypted field. */
	@Test
	public void officePasswordIsSentEncrypted() throws Exception {
		server.answer("api/users/editPass", "{\"status\":\"1\",\"msg\":\"ok\"}");
		UpdatePostPassActivity pass = open(UpdatePostPassActivity.class);
		type(pass, R.id.init_old_pass_editview, "oldpass12");
		type(pass, R.id.enter_new_pass_edit, "newpass34");
		type(pass, R.id.confirm_new_pass_edit, "newpass34");
		tap(pass, R.id.updata_login_pass_btn);
		Map<String, String> form = form(server, "api/users/editPass");
		String sent = form.get("encryptStr");
		// The field is the uid and the three passwords joined with double quotes, encrypted with
		// MyAes, then passed through replaceNamePass. The equality only holds if MyAes gives the
		// same output for the same input.
		assertEquals(Utils.replaceNamePass(new MyAes().encrypt("501\"oldpass12\"newpass34\"newpass34")), sent);
		assertFalse(sent.contains("newpass34"));
	}

	/** P6 rule: a new password under 8 characters, or a confirmation that differs, sends nothing. */
	@Test
	public void badOfficePasswordsAreNotSent() {
		UpdatePostPassActivity pass = open(UpdatePostPassActivity.class);
		type(pass, R.id.init_old_pass_editview, "oldpass12");
		type(pass, R.id.enter_new_pass_edit, "short1");
		// "short1" has 6 characters, below the 8 required.
		type(pass, R.id.confirm_new_pass_edit, "short1");
		tap(pass, R.id.updata_login_pass_btn);
		assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
		// The new password is now valid but the confirmation still holds "short1", so the mismatch
		// rule fires next.
		type(pass, R.id.enter_new_pass_edit, "newpass34");
		tap(pass, R.id.updata_login_pass_btn);
		assertEquals("密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
		// Neither rejected tap reached the server.
		assertEquals(null, server.last("api/users/editPass"));
	}

	/** P4 error path: a refused unlink shows the server's message and keeps the office. */
	@Test
	public void refusedUnlinkShowsTheMessageAndKeepsTheOffice() {
		// A status of 0 marks a refusal, and its msg is what the toast must show.
		server.answer("api/mailbox/mbOffline", "{\"status\":\"0\",\"msg\":\"创建人不能解除关联\"}");
		Fampost.baby("78", "乐乐", "100078", "1", "601", "1");
		PostInformationActivity info = open(PostInformationActivity.class, "bid", "78", "cid", "601", "bname", "乐乐",
				"boxnum", "100078", "nurserystatus", "0", "identity", "1", "newNum", "0");
		tap(info, R.id.logout_post_btn);
		tapInDialog(R.id.confirm);
		until(() -> "创建人不能解除关联".equals(ShadowToast.getTextOfLatestToast()));
		// On refusal the screen stays open and the local row is kept.
		assertFalse(info.isFinishing());
		assertEquals(1, saved(BabyListDataBaseBean.class).size());
	}
}
