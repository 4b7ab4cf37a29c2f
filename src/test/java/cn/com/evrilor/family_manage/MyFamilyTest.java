/*
 * Robolectric tests for the screens of one family: the creator's information screen (member grid,
 * icon, name, join requests, dissolving), the screen listing applicants, and a joined family's
 * screen with leaving. Before each test the StubServer answers the member list with MEMBERS, user
 * 501 is logged in, and family 5001 (number 200861, creator 501, status "1") is saved. Tests open
 * screens with the extras the family list would pass and answer the endpoints they use. They check
 * form fields, local rows and shown text. Results between screens are delivered by hand through
 * Robolectric's receiveResult.
 */
package cn.com.evrilor.family_manage;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.dialog;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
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
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.AddressContactsTable;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.family_manage.activity.FamilyCreateInforActivity;
import cn.com.evrilor.family_manage.activity.FamilyInformationActivity;
import cn.com.evrilor.family_manage.activity.FamilyManageActivity;
import cn.com.evrilor.family_manage.activity.ModifyFamilyNameActivity;
import cn.com.evrilor.family_manage.activity.NewMemberApplyActivity;
import cn.com.selsabex.custom_photo_album.BucketListActivity;

import com.minerix.xiner.album.multiplechoice.Images;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** My own family (members, icon, name, join requests, dissolve) and a joined family. */
@RunWith(RobolectricTestRunner.class)
public class MyFamilyTest {

	/**
	 * Two members in status "1" (502 listed before 501) and one applicant 601 in status "-1" with
	 * a relation note. The grid shows only the two members, and the applicant screen only 601.
	 */
	private static final String MEMBERS = "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
			+ "{\"uid\":\"502\",\"username\":\"朵朵爸爸\",\"status\":\"1\",\"operatorid\":\"501\"},"
			+ "{\"uid\":\"501\",\"username\":\"朵朵妈妈\",\"status\":\"1\",\"operatorid\":\"501\"},"
			+ "{\"uid\":\"601\",\"username\":\"外婆\",\"status\":\"-1\",\"relation\":\"我是外婆\",\"operatorid\":\"601\"}]}";

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		login("501", "at-501");
		// Answered for every test, since each family screen here asks for its member list.
		server.answer("api/mailbox/mbMemberList", MEMBERS);
		Fampost.family("5001", "200861", "朵朵一家", "501", "1");
	}

	/** The family screen is opened by the family list with the tapped family's row. */
	private FamilyCreateInforActivity myFamily() {
		// newNum "1" is the count of new requests the screen shows as given.
		FamilyCreateInforActivity family = open(FamilyCreateInforActivity.class, "name", "朵朵一家", "headUrl", "",
				"id", "5001", "boxnum", "200861", "newNum", "1");
		GridView grid = (GridView) family.findViewById(R.id.group_inform_member_gridview);
		// The grid has no adapter until the member list is handled, so callers get a screen whose
		// grid is filled.
		until(() -> grid.getAdapter() != null);
		return family;
	}

	/** Members (me first, then the add and remove tiles); remove mode removes one on the server. */
	@Test
	public void membersAreListedAndOneIsRemoved() {
		server.answer("api/mailbox/mbDelMember", "{\"status\":\"1\",\"msg\":\"ok\"}");
		FamilyCreateInforActivity family = myFamily();
		// The member list is requested with the family number and id in the query.
		assertTrue(server.last("api/mailbox/mbMemberList").query.contains("boxnum=200861&id=5001"));
		GridView grid = (GridView) family.findViewById(R.id.group_inform_member_gridview);
		// Four tiles: the two members, with 501 moved ahead of 502, then the add tile and the
		// remove tile. The pending applicant is left out.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("朵朵妈妈", text(grid.getAdapter().getView(0, null, grid), R.id.member_head_text));
		assertEquals("1", text(family, R.id.apply_family_new_num));

		// Index 3 is the remove tile, after the two members and the add tile at index 2.
		tapItem(grid, 3);
		// Remove mode shows a delete mark on member 502, now at index 1.
		View second = grid.getAdapter().getView(1, null, grid);
		assertEquals(View.VISIBLE, second.findViewById(R.id.member_head_delete).getVisibility());
		tap(second.findViewById(R.id.member_head_delete));
		tapInDialog(R.id.confirm);
		Map<String, String> form = form(server, "api/mailbox/mbDelMember");
		assertEquals("200861", form.get("boxnum"));
		// Removal sends the family number and the removed uid 502.
		assertEquals("502", form.get("uid"));
		// The grid drops from four tiles to three.
		until(() -> grid.getAdapter().getCount() == 3);
	}

	/** A picture from the album is cropped, uploaded and set as the family icon. */
	@Test
	public void iconFromAlbumIsUploadedAndSaved() throws Exception {
		server.answer("oss", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"url\":\"family/icon-5001.jpg\"}}");
		server.answer("api/family/edit", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// The album picture must exist before the flow starts, since the album's answer only names
		// its path.
		File photo = picture(new File(app().getCacheDir(), "album-7.png"));
		FamilyCreateInforActivity family = myFamily();
		tap(family, R.id.group_infrom_avatar_layout);
		tap(popup().findViewById(R.id.photoAlbum_textView));
		Intent album = started(BucketListActivity.class);
		shadowOf(family).receiveResult(album, Activity.RESULT_OK,
				new Intent().putExtra("backResult", new ArrayList<Images>(Collections.singletonList(new Images(photo.getPath())))));
		// The crop intent names its output file. The test writes a picture there as the cropper
		// would, then answers RESULT_OK.
		Intent crop = startedAction("com.android.camera.action.CROP");
		picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(family).receiveResult(crop, Activity.RESULT_OK, new Intent());

		// The edit sends the icon path from the oss answer, along with the family number and id.
		Map<String, String> form = form(server, "api/family/edit");
		assertEquals("family/icon-5001.jpg", form.get("icon"));
		assertEquals("200861", form.get("boxnum"));
		assertEquals("5001", form.get("id"));
		// Exactly one file is uploaded.
		assertEquals(1, server.last("oss").files.size());
		// The check uses contains, so the stored icon may hold more text around the path.
		until(() -> saved(FamilyListDataBaseBean.class).get(0).getIcon().contains("family/icon-5001.jpg"));
	}

	/** The new name goes to the server and, back on the family screen, into the family table. */
	@Test
	public void renameIsSentAndStored() {
		server.answer("api/family/edit", "{\"status\":\"1\",\"msg\":\"ok\"}");
		FamilyCreateInforActivity family = myFamily();
		tap(family, R.id.group_infrom_name_layout);
		Intent open = started(ModifyFamilyNameActivity.class);
		ModifyFamilyNameActivity rename = open(open);
		type(rename, R.id.updata_family_name_editview, "朵朵家");
		tap(rename, R.id.updata_family_name_btn);
		Map<String, String> form = form(server, "api/family/edit");
		assertEquals("朵朵家", form.get("name"));
		assertEquals("5001", form.get("id"));
		// The rename screen finishes once the edit is answered. Its result code and intent are
		// then passed back to the family screen by hand.
		until(() -> rename.isFinishing());
		shadowOf(family).receiveResult(open, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		// The family screen shows the new name and writes it to the family table.
		assertEquals("朵朵家", text(family, R.id.group_inform_name));
		assertEquals("朵朵家", saved(FamilyListDataBaseBean.class).get(0).getName());
	}

	/** The family screen hands its pending list to the review screen; agreeing is sent and the applicant saved as a contact. */
	@Test
	public void joinRequestIsAgreed() {
		server.answer("api/mailbox/mbCheck", "{\"status\":\"1\",\"msg\":\"ok\"}");
		FamilyCreateInforActivity family = myFamily();
		// The requests header opens the applicant screen with the pending part of the member list.
		tap(family, R.id.apply_family_head_RelativeLayout);
		NewMemberApplyActivity review = open(started(NewMemberApplyActivity.class));
		ListView list = (ListView) review.findViewById(R.id.new_member_apply_list);
		// Only the one pending applicant, 601, is listed.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("外婆", text(row, R.id.new_member_name));
		assertEquals("我是外婆", text(row, R.id.new_member_relation));
		tap(row.findViewById(R.id.agree_text_button));

		Map<String, String> form = form(server, "api/mailbox/mbCheck");
		assertEquals("601", form.get("uid"));
		assertEquals("200861", form.get("boxnum"));
		// Agreeing sends the applicant's uid, the family number and type "1".
		assertEquals("1", form.get("type"));
		until(() -> review.isFinishing());
		// After agreeing, the applicant is stored as a contact whose showname is the user name.
		AddressContactsTable contact = saved(AddressContactsTable.class).get(0);
		assertEquals("601", contact.getUid());
		assertEquals("外婆", contact.getShowname());
	}

	/** An applicant the push named but the pending list lacks is looked up and listed beside the pending one. */
	@Test
	public void pushedApplicantIsListedBesideThePendingOne() {
		// getUser answers the name of an applicant the list does not hold.
		server.answer("api/chat/getUser", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"username\":\"小明爸爸\"}}");
		HashMap<String, Object> pending = new HashMap<String, Object>();
		pending.put("uid", "601");
		pending.put("uname", "外婆");
		pending.put("status", "-1");
		pending.put("relation", "我是外婆");
		// applayUid names 601 and 701. Since 601 is already in managedMemberList, 701 is the one
		// looked up, and it is listed ahead of the pending one.
		NewMemberApplyActivity review = open(NewMemberApplyActivity.class, "managedMemberList",
				new ArrayList<Object>(Collections.singletonList(pending)), "boxnum", "200861", "applayUid", "601,701");
		ListView list = (ListView) review.findViewById(R.id.new_member_apply_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("小明爸爸", text(list.getAdapter().getView(0, null, list), R.id.new_member_name));
		assertEquals("外婆", text(list.getAdapter().getView(1, null, list), R.id.new_member_name));
	}

	/** The menu dissolves the family, drops it locally and goes back to the family list. */
	@Test
	public void dissolveRemovesFamilyAndReturnsToList() {
		server.answer("api/family/dismiss", "{\"status\":\"1\",\"msg\":\"ok\"}");
		FamilyCreateInforActivity family = myFamily();
		tap(family, R.id.title_right_imageButton);
		// The title menu's dissolve entry asks for confirmation before the request is sent.
		tap(popup().findViewById(R.id.dissolve_str));
		tapInDialog(R.id.confirm);
		Map<String, String> form = form(server, "api/family/dismiss");
		assertEquals("200861", form.get("boxnum"));
		assertEquals("5001", form.get("id"));
		// After dissolving, the family list screen is started and the family table is empty.
		started(FamilyManageActivity.class);
		assertEquals(0, saved(FamilyListDataBaseBean.class).size());
	}

	/** A joined family shows its members (not pending ones); leaving is sent and drops it locally. */
	@Test
	public void joinedFamilyShowsMembersAndIsLeft() {
		server.answer("api/mailbox/mbCancel", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// A family created by 601 that the user has joined, saved beside the own family 5001.
		Fampost.family("5002", "200862", "外婆家", "601", "1");
		FamilyInformationActivity joined = open(FamilyInformationActivity.class, "name", "外婆家", "headUrl", "",
				"id", "5002", "boxnum", "200862");
		GridView grid = (GridView) joined.findViewById(R.id.family_member_header);
		// Two tiles, the two MEMBERS in status "1"; the pending applicant is not shown.
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		assertEquals("外婆家", text(joined, R.id.family_name));
		tap(joined, R.id.logout_btn);
		tapInDialog(R.id.confirm);
		// Leaving sends the number, the family id and the user's uid.
		Map<String, String> form = form(server, "api/mailbox/mbCancel");
		assertEquals("200862", form.get("boxnum"));
		assertEquals("5002", form.get("id"));
		assertEquals("501", form.get("uid"));
		until(() -> joined.isFinishing());
		// Only the joined family's row is removed; the own family 5001 stays.
		assertEquals(1, saved(FamilyListDataBaseBean.class).size());
	}

	/** A joined family whose member list comes back empty does not stay behind the progress dialog. */
	@Test
	public void joinedFamilyWithNoMembersEndsTheProgress() {
		// An empty member list must still close the progress dialog once the request is answered.
		server.answer("api/mailbox/mbMemberList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[]}");
		Fampost.family("5002", "200862", "外婆家", "601", "1");
		open(FamilyInformationActivity.class, "name", "外婆家", "headUrl", "", "id", "5002", "boxnum", "200862");
		until(() -> server.last("api/mailbox/mbMemberList") != null && !dialog().isShowing());
	}

	/**
	 * Writes a 40 by 40 PNG, first creating any missing parent directories.
	 */
	private static File picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}
}
