/*
 * Exercises the parent collaboration task detail, its comment screen and its playback settings
 * screen against a stub server. setUp stubs the task info with 3 likes and likestatus 0. The task
 * helper opens the detail with the list's extras and waits for the content to render. Tests follow
 * the extras each screen passes on: the task id goes to comments and to settings. Settings return
 * play mode and minutes by starting a new ParentsAccompanyDetailActivity intent rather than
 * setting a result.
 */
package cn.com.evrilor.baby_classpackage;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.rowText;
import static cn.com.evrilor.testing.Screens.rows;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static cn.com.evrilor.testing.Screens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.activity.ParentsAccompanyCommentActivity;
import cn.com.evrilor.baby_classpackage.activity.ParentsAccompanyDetailActivity;
import cn.com.evrilor.baby_classpackage.activity.ParentsAccompanyDetailSettingActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** A collaboration task (read, like once), its comments, the playback settings going back to the task. */
@RunWith(RobolectricTestRunner.class)
public class ParentsAccompanyTest {

	/**
	 * Stub server from setUp, holding per-endpoint answers and the requests made to each.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		login("301", "at-301");
		baby("31", "朵朵");
		// likenum 3 with likestatus 0 lets one tap raise the shown count to 4.
		server.answer("garden/synergy/getinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"title\":\"读一本绘本\","
				+ "\"content\":\"睡前和孩子读《好饿的毛毛虫》\",\"time\":\"1401000000\",\"likenum\":\"3\",\"likestatus\":\"0\",\"pic\":[],"
				+ "\"voice\":[{\"attachment\":\"voice/81.amr\",\"extend\":\"45\"}]}}");
	}

	/** 家长协同列表点第 1 行时传的参数 */
	private ParentsAccompanyDetailActivity task() {
		// waitText blocks until the stubbed task content is drawn, so every test starts from a
		// loaded screen.
		ParentsAccompanyDetailActivity task = open(ParentsAccompanyDetailActivity.class, "source", "parentSynergy",
				"backPosition", 0, "id", "81", "readstatus", "0");
		waitText(task, "睡前和孩子读《好饿的毛毛虫》");
		return task;
	}

	@Test
	public void aTaskIsReadAndLikedOnce() {
		server.answer("garden/synergy/like", "{\"status\":\"1\",\"msg\":\"ok\"}");
		ParentsAccompanyDetailActivity task = task();
		assertEquals("81", server.last("garden/synergy/getinfo").form.get("id"));
		assertEquals("0", server.last("garden/synergy/getinfo").form.get("tosubmitread"));
		assertEquals("赞3", text(task, R.id.like_text_number));

		// The first tap posts a like with the task id as pid and module 9, and raises the shown
		// count.
		tap(task, R.id.like_btn);
		until(() -> "赞4".equals(text(task, R.id.like_text_number)));
		assertEquals("81", server.last("garden/synergy/like").form.get("pid"));
		assertEquals("9", server.last("garden/synergy/like").form.get("module"));
		// A second tap only shows a toast. Counting the recorded requests proves no second like
		// was posted.
		tap(task, R.id.like_btn);
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.requests().stream().filter(r -> "garden/synergy/like".equals(r.key)).count());

		// Back returns pathPosition 0, matching the backPosition 0 the task was opened with.
		tap(task, R.id.title_left_imageButton);
		assertEquals(0, params(shadowOf(task).getResultIntent()).get("pathPosition"));
	}

	@Test
	public void commentsOnATaskListAndSend() {
		ParentsAccompanyDetailActivity task = task();
		// Opening comments passes the task id 81.
		tap(task, R.id.comment_text);
		Intent toComments = started(ParentsAccompanyCommentActivity.class);
		assertEquals("81", params(toComments).get("id"));

		server.answer("garden/comment/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"801\",\"cuid\":\"303\",\"content\":\"已经读完了\",\"contenttype\":\"1\",\"second\":\"0\",\"uname\":\"妈妈\","
				+ "\"time\":\"1401000100\"}]}}");
		server.answer("garden/comment/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		ParentsAccompanyCommentActivity comments = open(toComments);
		AdapterView<?> list = rows(comments, R.id.activity_photo_commtent_list, 1);
		assertTrue(rowText(list, 0).contains("已经读完了"));
		assertEquals("9", server.last("garden/comment/getlist").form.get("module"));
		// This comment screen's title is the task title from the info stub, not a comment count as
		// on the photo comments screen.
		assertEquals("读一本绘本", text(comments, R.id.name_title_main_textView));

		type(comments, R.id.comment_editText, "孩子很喜欢");
		tap(comments, R.id.comment_send_textView);
		// Sending posts module 9, the task id as pid and the typed text.
		assertEquals("9", form(server, "garden/comment/add").get("module"));
		assertEquals("81", server.last("garden/comment/add").form.get("pid"));
		assertEquals("孩子很喜欢", server.last("garden/comment/add").form.get("content"));
	}

	@Test
	public void playbackSettingsGoBackToTheTaskWithRepeatAndMinutes() {
		ParentsAccompanyDetailActivity task = task();
		// For a task opened from parentSynergy, the right title button is visible and opens
		// settings with the task id.
		assertEquals(View.VISIBLE, task.findViewById(R.id.title_right_imageButton).getVisibility());
		tap(task, R.id.title_right_imageButton);
		Intent toSettings = started(ParentsAccompanyDetailSettingActivity.class);
		assertEquals("81", params(toSettings).get("id"));

		ParentsAccompanyDetailSettingActivity settings = open(toSettings);
		// The minutes row starts hidden and must appear once repeat is switched on.
		assertEquals(View.GONE, settings.findViewById(R.id.parent_accompany_setting_minnute_layout).getVisibility());
		// The repeat switch is the first child of the slide layout. It is toggled by a raw down/up
		// touch pair 50 ms apart rather than a click, and idle(0) then runs the posted work.
		View repeat = ((ViewGroup) settings.findViewById(R.id.parent_accompany_slideLinearLayout)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		repeat.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		repeat.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(0);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.parent_accompany_setting_minnute_layout).getVisibility());
		// Switching repeat on also stores "on" under default_status in the minuteset_status
		// preferences.
		assertEquals("on", settings.getSharedPreferences("minuteset_status", 0).getString("default_status", ""));

		// Confirming the minutes picker without moving it gives 10 minutes.
		tap(settings, R.id.parent_accompany_setting_minnute);
		PopupWindow minutes = shadowOf(app()).getLatestPopupWindow();
		tap(minutes.getContentView().findViewById(R.id.activity_class_person_show_poupwindow_confirm));
		assertEquals("10分钟", text(settings, R.id.parent_accompany_setting_minnute));

		// Back starts a new detail intent with source synergySetting and the task id, plus
		// play_mode "1" for repeat on and play_time "10" for the chosen minutes.
		tap(settings, R.id.title_left_imageButton);
		Map<String, Object> back = params(started(ParentsAccompanyDetailActivity.class));
		assertEquals("synergySetting", back.get("source"));
		assertEquals("81", back.get("id"));
		assertEquals("1", back.get("play_mode"));
		assertEquals("10", back.get("play_time"));
	}

	/** Settings opened with a play time already set go back with that time. */
	@Test
	public void playbackSettingsGoBackWithTheTimeAlreadySet() {
		// Opened with playMode as the int 1 and playTime "20", the screen returns them as the
		// strings "1" and "20" without any interaction.
		ParentsAccompanyDetailSettingActivity settings = open(ParentsAccompanyDetailSettingActivity.class,
				"playMode", 1, "playTime", "20", "id", "81");
		tap(settings, R.id.title_left_imageButton);
		Map<String, Object> back = params(started(ParentsAccompanyDetailActivity.class));
		assertEquals("1", back.get("play_mode"));
		assertEquals("20", back.get("play_time"));
	}
}
