/*
 * Follows one path from the teachers page into a teacher's profile and on to a phone call, against
 * a stub server. The grid's second entry is tapped on board page 4. The intent started by that tap
 * is used to open the profile screen, which must show the entry's education, motto and
 * introduction. The call button then opens a popup, and tapping the view in it with id
 * babyRunwayHead_photoGraph starts an ACTION_CALL to the entry's mobile number.
 */
package cn.com.evrilor.announcement;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.rows;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.waitText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import cn.com.evrilor.R;
import cn.com.evrilor.announcement.activity.AnnouncementActivity;
import cn.com.evrilor.announcement.activity.TeachersListDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** A teacher's profile, opened from the teachers page, with a phone call. */
@RunWith(RobolectricTestRunner.class)
public class TeacherProfileTest {

	@Test
	public void aTeacherFromTheGridShowsTheProfileAndCanBeCalled() {
		StubServer server = server();
		login("301", "at-301");
		baby("31", "朵朵");
		// The nurserylist entry has the profile fields checked below (motto, education, intro) and
		// the mobile number that is dialled.
		server.answer("garden/member/getlistTeacherList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{"
				+ "\"principallist\":[{\"cuid\":\"900\",\"uid\":\"90\",\"uname\":\"王园长\",\"positionname\":\"园长\",\"mobile\":\"13800000001\"}],"
				+ "\"classlist\":[{\"cuid\":\"901\",\"uid\":\"91\",\"uname\":\"李老师\",\"positionname\":\"班主任\",\"motto\":\"爱每一个孩子\","
				+ "\"mobile\":\"13800000002\"}],"
				+ "\"nurserylist\":[{\"cuid\":\"902\",\"uid\":\"92\",\"uname\":\"张老师\",\"positionname\":\"保育员\",\"motto\":\"细心照顾\","
				+ "\"education\":\"大专\",\"intro\":\"从事保育工作八年\",\"mobile\":\"13800000003\"}]}}");
		AnnouncementActivity board = open(AnnouncementActivity.class);
		((ViewPager) board.findViewById(R.id.announcement_content_viewpager)).setCurrentItem(4);
		AdapterView<?> grid = rows(board, R.id.teacherlist_teacherGridView, 2);
		tapItem(grid, 1);
		// The captured intent is reused so the profile opens with exactly the extras the grid
		// sent.
		Intent opened = started(TeachersListDetailsActivity.class);

		TeachersListDetailsActivity profile = open(opened);
		// The intro text is waited for because the profile fields are filled asynchronously.
		waitText(profile, "从事保育工作八年");
		assertEquals("张老师", text(profile, R.id.teacherlist_detail_name));
		assertEquals("大专", text(profile, R.id.teacherlist_detail_educationbackground));
		assertEquals("细心照顾", text(profile, R.id.teacherlist_detail_aphorism));

		tap(profile, R.id.dialog_call_button);
		// The call button shows a PopupWindow rather than starting the call straight away. The
		// latest popup known to the app is taken as that menu.
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		tap(menu.getContentView().findViewById(R.id.babyRunwayHead_photoGraph));
		Intent call = shadowOf(profile).getNextStartedActivity();
		// The call targets the mobile number of the tapped nurserylist entry, prefixed with tel:.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());
	}
}
