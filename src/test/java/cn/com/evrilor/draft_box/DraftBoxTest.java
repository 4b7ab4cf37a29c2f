/*
 * Robolectric tests of the draft box, which reads drafts from the local database instead of the
 * server. setUp stores user id 501 both in shared preferences and in Constant.UID, then saves
 * three drafts for that user: two of kind 1 and one of kind 2. The list under test is expected to
 * show only the two kind-1 drafts, newest first. The tests check that a tap starts the diary
 * editor with the draft's database id, that a confirmed long press deletes that row, and that a
 * result coming back from the editor reloads the list.
 */
package cn.com.evrilor.draft_box;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.WriteDiaryActivity;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.DiaryDraftTable;
import cn.com.evrilor.draft_box.activity.DraftBoxActivtiy;
import cn.com.evrilor.utils.Constant;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Draft box: local drafts by kind; a tap edits one, a long press deletes one. */
@RunWith(RobolectricTestRunner.class)
public class DraftBoxTest {

	/**
	 * Database handle shared by the draft helper and the deletion check.
	 */
	private DatabaseManager database;

	@Before
	public void setUp() {
		server();
		// The uid goes both to preferences and to Constant.UID, so any code reading either place
		// sees user 501.
		app().getSharedPreferences("user_data", 0).edit().putString("uid", "501").commit();
		Constant.UID = "501";
		database = new DatabaseManager(app());
		// The times fall from the first draft to the last, so the first kind-1 draft is the newest
		// and is expected at position 0.
		draft("1", "今天去公园放风筝", "1718000000");
		draft("1", "第一次自己吃饭", "1717000000");
		draft("2", "爷爷七十大寿", "1716000000");
	}

	/**
	 * Saves one draft row for user 501; the database assigns its _id, which the list later reports
	 * through get_id.
	 */
	private void draft(String cateid, String content, String time) {
		DiaryDraftTable row = new DiaryDraftTable();
		row.setUid("501");
		row.setCateid(cateid);
		row.setContent(content);
		row.setTime(time);
		database.getDBObj().save(row);
	}

	@Test
	public void babyDraftsAreEditedAndDeleted() {
		DraftBoxActivtiy box = open(DraftBoxActivtiy.class);
		ListView list = (ListView) box.findViewById(R.id.babydiary_draft_list);
		// A count of 2 means the kind-2 draft is left out of this list.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The newest draft's database id, which the editor must receive as draftid.
		int newest = ((DiaryDraftTable) list.getAdapter().getItem(0)).get_id();

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent write = started(WriteDiaryActivity.class);
		Map<String, Object> map = params(write);
		assertEquals("diaryDraft", map.get("source"));
		// The expected value is an int, which assertEquals boxes to an Integer, so the extra must
		// hold an Integer, not a String.
		assertEquals(newest, map.get("draftid"));

		// The long-click listener is called directly, and the confirm button of the dialog it
		// shows is tapped next.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		tapInDialog("确定");
		until(() -> list.getAdapter().getCount() == 1);
		// The one kind-1 row left must be the older draft, which proves the newest one was
		// deleted.
		List<DiaryDraftTable> left = database.getDBObj().findAllByWhere(DiaryDraftTable.class, "cateid = '1'");
		assertEquals(1, left.size());
		assertEquals("第一次自己吃饭", left.get(0).getContent());
	}

	/** After the screen is rebuilt (a rotation), the drafts show again and an edit's return reloads them. */
	@Test
	public void draftsComeBackAfterTheScreenIsRebuilt() {
		ActivityController<DraftBoxActivtiy> screen = Robolectric.buildActivity(DraftBoxActivtiy.class).setup();
		screen.recreate();
		DraftBoxActivtiy box = screen.get();
		ListView list = (ListView) box.findViewById(R.id.babydiary_draft_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		tapItem(list, 0);
		// A new kind-1 draft is saved before the editor's result arrives, so a count of 3 appears
		// only if the result makes the list reload.
		draft("1", "学会了骑车", "1719000000");
		shadowOf(box).receiveResult(started(WriteDiaryActivity.class), Activity.RESULT_OK, new Intent());
		until(() -> list.getAdapter().getCount() == 3);
	}
}
