/*
 * Robolectric tests for the family-people screens: group info, the address book with its contacts
 * and groups, choosing contacts to make a group, a member's profile, setting a note name, a
 * member's posts and a member's archive. Each test puts canned JSON on a StubServer per API key,
 * opens the activity with a parameter map where needed, and checks the request fields, the adapter
 * rows and the activities started next. Some tests also read the local database to check that a
 * server reply was stored or removed. Others turn off the network through the ConnectivityManager
 * shadow to check what the screen shows when it has none.
 */
package cn.com.evrilor.family;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.db;
import static cn.com.evrilor.testing.Screens.dialog;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.quiet;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static cn.com.evrilor.testing.Screens.quiet;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.AddressContactsTable;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.FamilyGroupTable;
import cn.com.evrilor.family.activity.AddressBookActivity;
import cn.com.evrilor.family.activity.ChooseContactsActivity;
import cn.com.evrilor.family.activity.FamilyGroupChatDialogActivity;
import cn.com.evrilor.family.activity.GroupInformActivity;
import cn.com.evrilor.family.activity.InformArchivesActivity;
import cn.com.evrilor.family.activity.PersonDynamicActivity;
import cn.com.evrilor.family.activity.PersonalDetailInformActivity;
import cn.com.evrilor.family.activity.SetNameActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.net.ConnectivityManager;
import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** 家人与群：群信息（12）、通讯录（13）、选联系人建群（14）、家人资料（15）、改备注名（16）、家人的动态（17）、档案（18） */
@RunWith(RobolectricTestRunner.class)
public class FamilyPeopleTest {

	/**
	 * A new stub is made for every test; unlike the housework tests, each test adds the contacts
	 * it needs itself.
	 */
	private StubServer server;

	/**
	 * Only the login is shared here; contacts are made inside the tests that need names for uids.
	 */
	@Before
	public void setUp() {
		server = server();
		FamilyScreens.login();
	}

	/**
	 * Builds the parameters for group info: group 88, made by the logged-in user, with members 501
	 * and 502, nested under the groupMap key. The cast changes only the static type to
	 * Serializable.
	 */
	private static Map<String, Object> group() {
		Map<String, Object> group = new HashMap<String, Object>();
		group.put("gid", "88");
		group.put("gname", "一家人");
		group.put("gicon", "");
		group.put("createid", FamilyScreens.UID);
		group.put("uidarr", "501,502");
		group.put("issetname", "1");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("groupMap", (Serializable) group);
		return map;
	}

	@Test
	public void groupInfoListsMembersRenamesAndQuits() {
		FamilyScreens.contact("502", "朵朵爸爸");
		server.answer("api/group/getMembers", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
				+ "{\"uid\":\"501\",\"uname\":\"lily_mom\"},{\"uid\":\"502\",\"uname\":\"朵朵爸爸\"}]}");
		server.answer("api/group/quit", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"88\"}}");
		// A local row for group 88 gives the quit path something to delete, and the last assertion
		// checks that it is gone.
		FamilyGroupTable row = new FamilyGroupTable();
		row.setGid("88");
		row.setName("一家人");
		row.setUidcode(FamilyScreens.UID);
		db().save(row);
		GroupInformActivity info = open(GroupInformActivity.class, group());

		// The member request uses the gid taken from the groupMap parameter.
		assertEquals("88", request(server, "api/group/getMembers").form.get("gid"));
		AdapterView<?> grid = (AdapterView<?>) info.findViewById(R.id.group_inform_member_grid);
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
		// Position 1 is uid 502, which must be shown under the contact name given to that uid in
		// this test.
		assertTrue(text(grid.getAdapter().getView(1, null, grid)).contains("朵朵爸爸"));
		assertTrue(text(info).contains("一家人"));

		tap(info, R.id.group_infrom_name_text_layout);
		Map<String, Object> rename = params(started(SetNameActivity.class));
		assertEquals("groupInform", rename.get("source"));
		assertEquals("88", rename.get("setId"));

		// Quitting asks for confirmation first. Only after confirm is the quit request sent, the
		// screen finished and the local row deleted.
		tap(info, R.id.group_inform_quit_group_layout);
		tapInDialog(R.id.confirm);
		assertEquals("88", request(server, "api/group/quit").form.get("gid"));
		until(info::isFinishing);
		assertTrue(db().findAllByWhere(FamilyGroupTable.class, "gid='88'").isEmpty());
	}

	@Test
	public void addressBookListsContactsAndGroups() {
		// 502 has a nickname but no note name, while 503 has only the note name 外婆; the page text
		// must show that note name.
		server.answer("api/mailbox/getAddrList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
				+ "{\"uid\":\"502\",\"username\":\"duoduo_dad\",\"nickname\":\"朵朵爸爸\",\"fnotename\":\"\",\"year\":\"0\",\"month\":\"0\",\"day\":\"0\",\"telephone\":\"\"},"
				+ "{\"uid\":\"503\",\"username\":\"grandma\",\"nickname\":\"\",\"fnotename\":\"外婆\",\"year\":\"0\",\"month\":\"0\",\"day\":\"0\",\"telephone\":\"\"}]}");
		server.answer("api/group/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
				+ "{\"id\":\"88\",\"name\":\"一家人\",\"icon\":\"\",\"uid\":\"501\",\"extend\":\"501,502,503\"}]}");
		AddressBookActivity book = open(AddressBookActivity.class);

		ListView contacts = (ListView) book.findViewById(R.id.common_contacts_listView);
		until(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);
		assertTrue(text(book).contains("外婆"));
		tapItem(contacts, 0);
		assertEquals("502", params(started(PersonalDetailInformActivity.class)).get("uid"));

		// Switching to the groups tab is what sends the group list request.
		tap(book, R.id.title_select_groups_layout);
		request(server, "api/group/showList");
		ListView groups = (ListView) book.findViewById(R.id.address_group_listView);
		until(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
		tapItem(groups, 0);
		@SuppressWarnings("unchecked")
		Map<String, Object> group = (Map<String, Object>) params(started(FamilyGroupChatDialogActivity.class)).get("groupMap");
		assertEquals("88", group.get("gid"));

		// The image button to the left of the right edge is expected to open the contact chooser.
		tap(book, R.id.title_right_before_imageButton);
		started(ChooseContactsActivity.class);
	}

	/** 群在服务器上没了：再同步一次群列表，本地也删去这个群 */
	@Test
	public void aGroupGoneFromTheServerIsDroppedOnTheNextSync() {
		// The same string for group 99 goes into both replies, so only group 88 differs between
		// the two syncs.
		String group99 = "{\"id\":\"99\",\"name\":\"周末聚餐\",\"icon\":\"\",\"uid\":\"501\",\"extend\":\"501,502\"}";
		server.answer("api/group/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
				+ "{\"id\":\"88\",\"name\":\"一家人\",\"icon\":\"\",\"uid\":\"501\",\"extend\":\"501,502,503\"}," + group99 + "]}");
		AddressBookActivity book = open(AddressBookActivity.class);
		tap(book, R.id.title_select_groups_layout);
		// After the first sync, group 88 must be stored locally.
		until(() -> db().findAllByWhere(FamilyGroupTable.class, "gid='88'").size() == 1);

		server.answer("api/group/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[" + group99 + "]}");
		// A new address book screen syncs again when its groups tab is tapped, and group 88 is now
		// missing from the reply.
		tap(open(AddressBookActivity.class), R.id.title_select_groups_layout);
		until(() -> db().findAllByWhere(FamilyGroupTable.class, "gid='88'").isEmpty());
	}

	/** 没有网络时打开群组页：显示没有网络的那一层 */
	@Test
	public void groupsWithoutANetworkShowTheNoNetworkLayer() {
		AddressBookActivity book = open(AddressBookActivity.class);
		// The screen settles first with the network up; the network is then removed, so only the
		// group tab load sees no connection.
		quiet();
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		tap(book, R.id.title_select_groups_layout);
		quiet();
		View groups = book.findViewById(R.id.address_group_loading_layout);
		assertEquals(View.VISIBLE, groups.findViewById(R.id.nonetwork_layer).getVisibility());
	}

	/** 群组页搜索后点搜到的群：打开的是这个群的聊天 */
	@Test
	public void aGroupFoundBySearchOpensItsChat() {
		server.answer("api/group/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
				+ "{\"id\":\"88\",\"name\":\"一家人\",\"icon\":\"\",\"uid\":\"501\",\"extend\":\"501,502\"},"
				+ "{\"id\":\"89\",\"name\":\"外婆家\",\"icon\":\"\",\"uid\":\"501\",\"extend\":\"501,503\"}]}");
		AddressBookActivity book = open(AddressBookActivity.class);
		tap(book, R.id.title_select_groups_layout);
		ListView groups = (ListView) book.findViewById(R.id.address_group_listView);
		until(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);

		type(book, R.id.search_editText, "外婆");
		((EditText) book.findViewById(R.id.search_editText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Only 外婆家 matches the search term, so one row is left.
		until(() -> groups.getAdapter().getCount() == 1);
		tapItem(groups, 0);
		@SuppressWarnings("unchecked")
		Map<String, Object> group = (Map<String, Object>) params(started(FamilyGroupChatDialogActivity.class)).get("groupMap");
		// Getting gid 89 and not 88 shows that position 0 is looked up in the filtered list, not
		// in the full one.
		assertEquals("89", group.get("gid"));
	}

	@Test
	public void chosenContactsMakeANewGroup() {
		FamilyScreens.contact("502", "朵朵爸爸");
		FamilyScreens.contact("503", "外婆");
		server.answer("api/group/add", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"gid\":\"89\"}}");
		ChooseContactsActivity choose = open(ChooseContactsActivity.class);

		ListView list = (ListView) choose.findViewById(R.id.common_contacts_listView);
		// The two rows are the contacts made at the start of this test; tapping each one selects
		// it before the bottom button confirms.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		tapItem(list, 0);
		tapItem(list, 1);
		tap(choose, R.id.choose_contacts_bottom_btn_layout);
		String rid = request(server, "api/group/add").form.get("rid");
		// Checking with contains leaves the order and separator of the uids in rid open.
		assertTrue(rid.contains("502") && rid.contains("503"));
		@SuppressWarnings("unchecked")
		Map<String, Object> group = (Map<String, Object>) params(started(FamilyGroupChatDialogActivity.class)).get("groupMap");
		assertEquals("89", group.get("gid"));
	}

	/** 建群失败后再点确定：第二次请求的成员、群名不重复 */
	@Test
	public void confirmingAgainAfterAFailedGroupSendsTheMembersOnce() {
		FamilyScreens.contact("502", "朵朵爸爸");
		FamilyScreens.contact("503", "外婆");
		// The first add fails with status 0, so no chat is opened and the choice stays on screen.
		server.answer("api/group/add", "{\"status\":\"0\",\"msg\":\"服务器忙\"}");
		ChooseContactsActivity choose = open(ChooseContactsActivity.class);
		ListView list = (ListView) choose.findViewById(R.id.common_contacts_listView);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		tapItem(list, 0);
		tapItem(list, 1);
		tap(choose, R.id.choose_contacts_bottom_btn_layout);
		// The rid of the failed attempt is kept to compare with the retry.
		String rid = request(server, "api/group/add").form.get("rid");
		quiet();

		server.answer("api/group/add", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"gid\":\"89\"}}");
		tap(choose, R.id.choose_contacts_bottom_btn_layout);
		@SuppressWarnings("unchecked")
		Map<String, Object> group = (Map<String, Object>) params(started(FamilyGroupChatDialogActivity.class)).get("groupMap");
		// The retry sends the same rid, so members already added by the first attempt are not
		// added a second time.
		assertEquals(rid, server.last("api/group/add").form.get("rid"));
		String gname = (String) group.get("gname");
		// When the first and last index of 外婆 are equal, the name appears at most once in the
		// group name made on the retry.
		assertEquals(gname.indexOf("外婆"), gname.lastIndexOf("外婆"));
	}

	@Test
	public void profileShowsTheMemberAndLeadsOn() {
		FamilyScreens.contact("502", "朵朵爸爸");
		// The reply gives the username duoduo_dad, the nickname 大熊, one baby and one family with
		// id 5001.
		server.answer("api/users/getInfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"self\":{\"username\":\"duoduo_dad\",\"nickname\":\"大熊\"},"
				+ "\"baby\":[{\"bid\":\"77\",\"bname\":\"朵朵\",\"relation\":\"爸爸\"}],\"family\":[{\"id\":\"5001\",\"name\":\"朵朵一家\"}]}}");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", "502");
		map.put("uname", "朵朵爸爸");
		PersonalDetailInformActivity profile = open(PersonalDetailInformActivity.class, map);

		assertEquals("502", request(server, "api/users/getInfo").form.get("uid"));
		until(() -> text(profile).contains("duoduo_dad"));
		assertTrue(text(profile).contains("朵朵一家"));

		tap(profile, R.id.detail_inform_trends_layout);
		Map<String, Object> posts = params(started(PersonDynamicActivity.class));
		assertEquals("502", posts.get("uid"));
		// The posts screen gets the uid of the member and, as rid, the id of the family from the
		// profile reply.
		assertEquals("5001", posts.get("rid"));
		tap(profile, R.id.detail_inform_archives_layout);
		assertEquals("502", params(started(InformArchivesActivity.class)).get("uid"));
		tap(profile, R.id.detail_inform_set_note_name);
		assertEquals("502", params(started(SetNameActivity.class)).get("setId"));
	}

	/** 资料加载后，改备注名和看动态拿到的仍是备注名，不是账号名 */
	@Test
	public void profileHandsOnTheNoteNameAfterLoading() {
		FamilyScreens.contact("502", "朵朵爸爸");
		// The reply's username and nickname differ from the contact's note name 朵朵爸爸, which is
		// what the next screens must receive.
		server.answer("api/users/getInfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"self\":{\"username\":\"duoduo_dad\",\"nickname\":\"大熊\"},"
				+ "\"baby\":[],\"family\":[{\"id\":\"5001\",\"name\":\"朵朵一家\"}]}}");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", "502");
		PersonalDetailInformActivity profile = open(PersonalDetailInformActivity.class, map);
		until(() -> text(profile).contains("duoduo_dad"));

		tap(profile, R.id.detail_inform_trends_layout);
		// The posts screen gets the note name as showname, although the loaded profile holds
		// duoduo_dad and 大熊.
		assertEquals("朵朵爸爸", params(started(PersonDynamicActivity.class)).get("showname"));
		tap(profile, R.id.detail_inform_set_note_name);
		assertEquals("朵朵爸爸", params(started(SetNameActivity.class)).get("setName"));
	}

	@Test
	public void noteNameIsSavedOnTheServerAndInTheContacts() {
		FamilyScreens.contact("502", "朵朵爸爸");
		server.answer("api/family/setNoteName", "{\"status\":\"1\",\"msg\":\"ok\"}");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("setId", "502");
		map.put("setName", "朵朵爸爸");
		SetNameActivity rename = open(SetNameActivity.class, map);

		// Saving sends the new name with the contact's uid as id, then updates the local contact
		// row.
		type(rename, R.id.set_note_name_edit, "老公");
		tap(rename, R.id.set_note_name_bottom_btn_layout);
		StubServer.Request sent = request(server, "api/family/setNoteName");
		assertEquals("502", sent.form.get("id"));
		assertEquals("老公", sent.form.get("name"));
		// The check opens a new DatabaseManager and holds once the first contact row for uid 502
		// has the note name 老公.
		until(() -> {
			List<AddressContactsTable> rows = new DatabaseManager(app()).getDBObj()
					.findAllByWhere(AddressContactsTable.class, "uid='502'");
			return !rows.isEmpty() && "老公".equals(rows.get(0).getFnotename());
		});
	}

	/** 没有网络时改群名：进度框关上，界面留着可以再试 */
	@Test
	public void groupRenamedWithNoNetworkClosesTheProgressDialog() {
		// Here the parameters are given as key/value pairs instead of a map; source groupInform
		// makes this a group rename.
		SetNameActivity rename = open(SetNameActivity.class, "source", "groupInform", "setId", "88", "setName", "一家人");
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		type(rename, R.id.set_note_name_edit, "周末聚餐");
		tap(rename, R.id.set_note_name_bottom_btn_layout);
		// A dialog must exist but must no longer be showing once the rename fails without a
		// network.
		assertTrue(dialog() != null && !dialog().isShowing());
	}

	@Test
	public void membersPostsAreListed() {
		// One post by uid 502 with the text 出差到北京 is returned for the list.
		server.answer("api/trends/commTrendsList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"41\",\"uid\":\"502\",\"uname\":\"朵朵爸爸\",\"content\":\"出差到北京\",\"time\":\"1700000000\","
				+ "\"praise\":\"1\",\"comments\":\"0\",\"ispraise\":\"0\",\"attachment\":\"\",\"second\":\"0\",\"voice\":\"\"}]}}");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("source", "detailInform");
		map.put("uid", "502");
		map.put("rid", "5001");
		map.put("showname", "朵朵爸爸");
		PersonDynamicActivity posts = open(PersonDynamicActivity.class, map);

		StubServer.Request list = request(server, "api/trends/commTrendsList");
		assertEquals("502", list.form.get("uid"));
		assertEquals("5001", list.form.get("rid"));
		ListView view = (ListView) posts.findViewById(R.id.baby_dynamic_list);
		until(() -> view.getAdapter() != null && view.getAdapter().getCount() == 1);
		assertTrue(text(view.getAdapter().getView(0, null, view)).contains("出差到北京"));
		// The title is built from showname followed by 的动态.
		assertTrue(text(posts).contains("朵朵爸爸的动态"));
	}

	/** 没有网络时下拉：提示后收起下拉头，不一直转 */
	@Test
	public void pullingDownWithoutANetworkStopsTheHeader() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("source", "detailInform");
		map.put("uid", "502");
		map.put("rid", "5001");
		map.put("showname", "朵朵爸爸");
		PersonDynamicActivity posts = open(PersonDynamicActivity.class, map);
		// The first load runs with the network up; the network is removed only before the pull.
		request(server, "api/trends/commTrendsList");
		quiet();

		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PullToRefreshView pull = (PullToRefreshView) posts.findViewById(R.id.baby_dynamic_pullToRefreshView);
		// setDown starts a refresh from the header. Without a network, the header must go back to
		// its pull label and not stay in the loading state.
		pull.setDown();
		assertEquals(posts.getString(R.string.pull_to_refresh_pull_label), text(pull, R.id.pull_to_refresh_text));
	}

	@Test
	public void archiveShowsTheFilledItems() {
		// Motto is empty while height, occupation and shoe size are filled.
		server.answer("api/users/archives", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"uid\":\"502\",\"height\":\"178\","
				+ "\"occupation\":\"工程师\",\"motto\":\"\",\"shoescode\":\"42\"}}");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", "502");
		InformArchivesActivity archive = open(InformArchivesActivity.class, map);

		assertEquals("502", request(server, "api/users/archives").form.get("uid"));
		// Height is shown with the suffix cm and shoe size with 码.
		until(() -> text(archive).contains("178cm"));
		assertTrue(text(archive).contains("工程师"));
		assertTrue(text(archive).contains("42码"));
	}
}
