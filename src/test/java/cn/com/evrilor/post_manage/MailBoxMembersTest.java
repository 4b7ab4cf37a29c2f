/*
 * Drives the mailbox-member screens under Robolectric against a stub server. Each test logs in as
 * user 501, scripts the JSON reply for every endpoint the screen calls, and opens the activity
 * with the extras it reads. It then checks the request the screen sent, what it rendered, and what
 * it started, stored or finished. The mbCheckList reply set in setUp serves both the member list
 * and the administrator candidate list, so editing MEMBERS changes counts in several tests.
 * Replies arrive asynchronously, so every adapter or finishing check waits with until first.
 */
package cn.com.evrilor.post_manage;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.saved;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.AddressContactsTable;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.family_manage.Fampost;
import cn.com.evrilor.post_manage.activity.AddAdminListActivity;
import cn.com.evrilor.post_manage.activity.AdministratorListActivity;
import cn.com.evrilor.post_manage.activity.MailBoxDetailActivity;
import cn.com.evrilor.post_manage.activity.MailBoxManageActivity;
import cn.com.evrilor.post_manage.activity.ModifyRelationActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.NewMsgUtil;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** P7 mailbox members, P8 review one member, P9 change a relation, P10 administrators. */
@RunWith(RobolectricTestRunner.class)
public class MailBoxMembersTest {

	/**
	 * In list order the rows are 502 (status 1, admin 0), 503 (status 1, admin 1) and 601 (status
	 * -1). Only 502 is linked and not yet an admin, which is why the administrator test expects
	 * exactly one candidate with uid 502.
	 */
	private static final String MEMBERS = "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
			+ "{\"uid\":\"502\",\"username\":\"朵朵爸爸\",\"relation\":\"爸爸\",\"status\":\"1\",\"admin\":\"0\"},"
			+ "{\"uid\":\"503\",\"username\":\"朵朵奶奶\",\"relation\":\"奶奶\",\"status\":\"1\",\"admin\":\"1\"},"
			+ "{\"uid\":\"601\",\"username\":\"外婆\",\"relation\":\"外婆\",\"status\":\"-1\",\"admin\":\"0\"}]}";

	/**
	 * Replaced in each setUp, so replies scripted by one test never reach another.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		login("501", "at-501");
		// Registered for every test, so any screen that loads mbCheckList gets the three MEMBERS
		// rows unless a test answers it again.
		server.answer("api/mailbox/mbCheckList", MEMBERS);
	}

	/** P7: the office's members are listed; tapping a pending one opens its review with the row's data. */
	@Test
	public void membersAreListedAndOneIsOpened() {
		// The office id arrives as bid, but the query assertion below expects it as id=77 beside
		// boxnum=100077.
		MailBoxManageActivity box = open(MailBoxManageActivity.class, "bid", "77", "cid", "501", "bname", "朵朵",
				"boxnum", "100077", "code", "0");
		ListView list = (ListView) box.findViewById(R.id.mail_box_listView);
		// The adapter is only set once the asynchronous reply lands, so both the null check and
		// the count of 3 (one per MEMBERS row) are needed before any row is read.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertTrue(server.last("api/mailbox/mbCheckList").query.contains("id=77&boxnum=100077"));
		// The title is built from the bname extra plus a fixed suffix.
		assertEquals("朵朵的邮箱", text(box, R.id.title_main_textView));
		// Index 2 is the third MEMBERS row, uid 601, the only one with status -1.
		assertEquals("外婆", text(list.getAdapter().getView(2, null, list), R.id.mail_box_registrant_name));
		tapItem(list, 2);
		// The detail screen gets the row's uid together with this screen's own bid and boxnum.
		Map<String, Object> extras = params(started(MailBoxDetailActivity.class));
		assertEquals("601", extras.get("uid"));
		assertEquals("77", extras.get("bid"));
		assertEquals("100077", extras.get("boxnum"));
	}

	/** P7: a prompt reloads the members; when the reply holds none, the old rows go and no data is shown. */
	@Test
	public void aReloadThatFindsNoMembersShowsNoData() {
		MailBoxManageActivity box = open(MailBoxManageActivity.class, "bid", "77", "cid", "501", "bname", "朵朵",
				"boxnum", "100077", "code", "0");
		ListView list = (ListView) box.findViewById(R.id.mail_box_listView);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// The reply is swapped only after the first load has shown three rows, so the reload is
		// the only thing that can empty the list.
		server.answer("api/mailbox/mbCheckList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[]}");
		// The stored message names office 77 in both bid and body id and user 501 as rid, matching
		// the open screen.
		new NewMsgUtil(app()).saveMsgNum("{\"uid\":\"601\",\"rid\":\"501\",\"bid\":\"77\",\"notify\":\"0\",\"data\":{\"identy\":\"1\","
				+ "\"title\":\"t\",\"body\":{\"module\":\"30\",\"type\":\"1\",\"id\":\"77\"}}}");
		// This prompt broadcast is what triggers the reload here.
		app().sendBroadcast(new Intent("cn.com.whtxiner.prompt"));
		// The whole screen text is searched because the empty state replaces the rows with the
		// no-data text.
		until(() -> text(box).contains("暂无数据"));
	}

	/** P8: a pending member's request is shown and passed; the member becomes a contact. */
	@Test
	public void pendingMemberIsPassed() {
		// The status of -1 in this reply is what the pending label below is checked against.
		server.answer("api/mailbox/mbCheckView", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"bid\":\"77\",\"relation\":\"外婆\","
				+ "\"explain\":\"我是朵朵外婆\",\"regdate\":\"1400000000\",\"status\":\"-1\"}}");
		server.answer("api/mailbox/mbAudit", "{\"status\":\"1\",\"msg\":\"ok\"}");
		MailBoxDetailActivity detail = open(MailBoxDetailActivity.class, "uid", "601", "bid", "77", "bname", "朵朵",
				"username", "外婆", "boxnum", "100077", "adminid", "0", "relation", "外婆");
		assertEquals("601", form(server, "api/mailbox/mbCheckView").get("uid"));
		// The fields fill in only after the asynchronous mbCheckView reply, so the test waits on
		// the state label before reading the others.
		until(() -> "审核中".equals(text(detail, R.id.mail_box_detail_state)));
		assertEquals("我是朵朵外婆", text(detail, R.id.mail_box_detail_overHead_content));
		assertEquals("通过", text(detail, R.id.mail_box_detail_right_btn));
		tap(detail, R.id.mail_box_detail_right_btn);
		Map<String, String> form = form(server, "api/mailbox/mbAudit");
		assertEquals("100077", form.get("boxnum"));
		assertEquals("601", form.get("uid"));
		// For the pass button the audit form carries type 1.
		assertEquals("1", form.get("type"));
		until(() -> detail.isFinishing());
		// Username and relation are both 外婆 here, so this check cannot tell which of the two
		// becomes the showname.
		AddressContactsTable contact = saved(AddressContactsTable.class).get(0);
		assertEquals("601", contact.getUid());
		assertEquals("外婆", contact.getShowname());
	}

	/** P9: taken relations are disabled; the new one is sent and stored for the current baby. */
	@Test
	public void relationIsChanged() {
		// Both returned relations have status 1 and count as taken, so their buttons should end up
		// disabled.
		server.answer("api/baby/getRelation", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
				+ "{\"status\":\"1\",\"relation\":\"爸爸\"},{\"status\":\"1\",\"relation\":\"妈妈\"}]}");
		server.answer("api/baby/setRelation", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// Seeds office 77 and makes it current, so the relation change below has a stored row to
		// update.
		Fampost.baby("77", "朵朵", "100077", "1", "501", "0");
		Constant.BID = "77";
		ModifyRelationActivity modify = open(ModifyRelationActivity.class, "bid", "77", "boxnum", "100077", "bname", "朵朵",
				"uid", "502", "username", "朵朵爸爸");
		// Disabling follows the asynchronous getRelation reply, so the test waits on the father
		// button before checking the others.
		until(() -> !modify.findViewById(R.id.modify_relation_father_radio_btn).isEnabled());
		assertFalse(modify.findViewById(R.id.modify_relation_mother_radio_tv).isEnabled());
		assertTrue(modify.findViewById(R.id.modify_relation_grandpa_radio_btn).isEnabled());
		// Tapping the grandpa label selects 爷爷, the value expected in the form.
		tap(modify, R.id.modify_relation_grandpa_radio_tv);
		tap(modify, R.id.modify_relation_confirm_btn);
		Map<String, String> form = form(server, "api/baby/setRelation");
		assertEquals("77", form.get("bid"));
		// The member being edited, uid 502, is sent as rid.
		assertEquals("502", form.get("rid"));
		assertEquals("爷爷", form.get("relation"));
		until(() -> modify.isFinishing());
		// The caller receives the new relation through the relationStr extra of the result.
		assertEquals("爷爷", shadowOf(modify).getResultIntent().getStringExtra("relationStr"));
		assertEquals("爷爷", saved(BabyListDataBaseBean.class).get(0).getRelation());
	}

	/** P10: the administrators are listed; a linked member (not me, not admin yet) is added. */
	@Test
	public void administratorIsAdded() {
		server.answer("api/mailbox/mbAdminList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
				+ "{\"uid\":\"503\",\"username\":\"朵朵奶奶\",\"relation\":\"奶奶\"}]}");
		server.answer("api/mailbox/mbSetAdmin", "{\"status\":\"1\",\"msg\":\"ok\"}");
		AdministratorListActivity admins = open(AdministratorListActivity.class, "bid", "77", "bname", "朵朵", "boxnum", "100077");
		ListView list = (ListView) admins.findViewById(R.id.administrator_listView);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// With one admin in the reply, the label shows the count out of 3.
		assertEquals("管理员   (1/3)", text(admins, R.id.administrator_num));

		// The title's right image button opens the candidate chooser.
		tap(admins, R.id.title_right_imageButton);
		Intent add = started(AddAdminListActivity.class);
		// Opening the started intent itself passes the administrator screen's extras through to
		// the chooser.
		AddAdminListActivity choose = open(add);
		ListView candidates = (ListView) choose.findViewById(R.id.add_administrator_listView);
		until(() -> candidates.getAdapter() != null);
		// The chooser reloads mbCheckList with type=1 and gets MEMBERS from setUp, which filters
		// down to the single candidate 502.
		assertTrue(server.last("api/mailbox/mbCheckList").query.contains("type=1"));
		assertEquals(1, candidates.getAdapter().getCount());
		tapItem(candidates, 0);
		Map<String, String> form = form(server, "api/mailbox/mbSetAdmin");
		assertEquals("502", form.get("uid"));
		assertEquals("100077", form.get("boxnum"));
		until(() -> choose.isFinishing());
	}
}
