/*
 * Checks the personal centre and the post-office list with user 501 logged in against a stub
 * server. Offices are seeded through Fampost.baby before the list opens. The list count is read
 * right after opening, with no reply scripted for it, so the list comes from the seeded rows
 * rather than the network. Only the delete call goes to the server.
 */
package cn.com.evrilor.post_manage;

import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.saved;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.family_manage.Fampost;
import cn.com.evrilor.post_manage.activity.PersonalCenterActivity;
import cn.com.evrilor.post_manage.activity.PostInformationActivity;
import cn.com.evrilor.post_manage.activity.PostManageActivity;
import cn.com.evrilor.utils.Constant;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** P0 the personal centre and P1 the post-office list. */
@RunWith(RobolectricTestRunner.class)
public class PostOfficeListTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		login("501", "at-501");
	}

	/** P0: the centre shows the user and the pending-review badge, and opens the post-office list. */
	@Test
	public void personalCentreShowsBadgeAndOpensPostOffices() {
		// The badges read these static counts; "0" is expected to hide the family badge entirely.
		Constant.MAIL_MANAGER_NUM = "2";
		Constant.FAMILY_MANAGER_NUM = "0";
		PersonalCenterActivity centre = open(PersonalCenterActivity.class);
		// The shown name user501 follows from the uid given to login.
		assertEquals("user501", text(centre, R.id.account_name));
		assertEquals("2", text(centre, R.id.post_manage_num));
		assertEquals(View.GONE, centre.findViewById(R.id.family_management_num).getVisibility());
		tap(centre, R.id.post_manage_RelativeLayout);
		started(PostManageActivity.class);
	}

	/** P1: offices are grouped (mine, managed, joined); a refused one is deleted; a linked one opens its info. */
	@Test
	public void listGroupsDeletesRefusedAndOpensInfo() {
		server.answer("api/mailbox/mbOffline", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// The rows are seeded in the reverse of display order: the list shows 77 first (creator
		// 501, the logged-in user), then 78, then 79 at index 2.
		Fampost.baby("79", "豆豆", "100079", "0", "602", "0");
		Fampost.baby("78", "乐乐", "100078", "1", "601", "1");
		Fampost.baby("77", "朵朵", "100077", "1", "501", "0");
		PostManageActivity list = open(PostManageActivity.class);
		ListView offices = (ListView) list.findViewById(R.id.manage_list);
		// No wait is needed because the rows come from local data.
		assertEquals(3, offices.getAdapter().getCount());
		assertEquals("朵朵邮局", text(offices.getAdapter().getView(0, null, offices), R.id.baby_post_name));
		assertEquals("乐乐邮局", text(offices.getAdapter().getView(1, null, offices), R.id.baby_post_name));

		// Index 2 is office 79, and tapping it asks for confirmation before deleting.
		tapItem(offices, 2);
		tapInDialog(R.id.confirm);
		Map<String, String> form = form(server, "api/mailbox/mbOffline");
		assertEquals("100079", form.get("boxnum"));
		assertEquals("79", form.get("id"));
		// The row leaves the adapter only after the mbOffline reply, and the store drops from
		// three rows to two.
		until(() -> offices.getAdapter().getCount() == 2);
		assertEquals(2, saved(BabyListDataBaseBean.class).size());

		// After the deletion, index 0 is still office 77; it opens with identity 0 because user
		// 501 created it.
		tapItem(offices, 0);
		Map<String, Object> extras = params(started(PostInformationActivity.class));
		assertEquals("77", extras.get("bid"));
		assertEquals("0", extras.get("identity"));
		assertEquals("100077", extras.get("boxnum"));
	}
}
