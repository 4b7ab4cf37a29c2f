/*
 * Exercises the diary screens under Robolectric: writing and editing a diary, the picture gallery
 * and camera, voice takes over a draft, choosing and listing the babies a diary is published to,
 * the detail with its comments, and the personal list of the user's own diaries. setUp gives each
 * test a stub server and a logged-in session whose current baby is 77. Tests that need local
 * babies add rows with BabyScreens.baby. Each test queues server answers, opens a screen with its
 * intent extras, drives taps and confirm dialogs, and then checks the recorded request's query,
 * form fields or uploaded file names. takePhoto is shared by the gallery tests: it follows the
 * camera path and writes a real JPEG where the camera intent asks.
 */
package cn.com.evrilor.baby;

import static cn.com.evrilor.testing.Screens.GARDEN;
import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.db;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.intent;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.quiet;
import static cn.com.evrilor.testing.Screens.request;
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.GrowDiaryDetailActivity;
import cn.com.evrilor.baby.activity.MyOtherDiaryActivity;
import cn.com.evrilor.baby.activity.PublishToActivity;
import cn.com.evrilor.baby.activity.PublishedNameActivity;
import cn.com.evrilor.baby.activity.WriteDiaryActivity;
import cn.com.evrilor.baseui.EScrollView;
import cn.com.evrilor.data_base.DiaryDraftTable;
import cn.com.evrilor.utils.Constant;
import cn.com.selsabex.view_larger_image.MultipointMultiImageViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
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

/** Write a diary, choose and see who it is for, its detail and comments, my diaries. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

	/**
	 * Set in setUp before the session. Answers are queued on it per endpoint path.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		// Every test starts as user 501 with baby 77 current. That is where the id 77 in the sent
		// diary forms comes from.
		BabyScreens.session();
	}

	/** A new diary (the title button's cateid 1) is sent for the current baby once confirmed. */
	@Test
	public void writeDiarySendsTheDiary() {
		server.answer("api/diary/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// cateid "1" is the category the diary tab's title button passes.
		WriteDiaryActivity write = open(WriteDiaryActivity.class, "cateid", "1");
		type(write, R.id.write_diary_editText, "今天学会了走路");
		// Sending asks for a confirmation first. Nothing is posted until 确定 is tapped.
		tap(write, R.id.write_diary_send_btn);
		tapInDialog("确定");

		Map<String, String> sent = form(server, "api/diary/add");
		assertEquals("今天学会了走路", sent.get("content"));
		assertEquals("1", sent.get("cateid"));
		// The diary goes to the session's current baby, sent as id.
		assertEquals("77", sent.get("id"));
		// A successful send closes the writer.
		until(write::isFinishing);
	}

	/** What is typed at the end of a full diary (1000 characters) is taken off again; the cursor stays at the end. */
	@Test
	public void textTypedPastTheLimitIsTakenOff() {
		WriteDiaryActivity write = open(WriteDiaryActivity.class, "cateid", "1");
		EditText edit = (EditText) write.findViewById(R.id.write_diary_editText);
		// The text is filled up to the 1000-character limit. Then an insert of one character and
		// an insert of two must both be taken off again.
		String full = "字".repeat(1000);
		edit.setText(full);
		edit.setSelection(1000);
		// Inserting straight into the Editable fires the text watchers the way typing would.
		edit.getText().insert(1000, "了");
		assertEquals(full, edit.getText().toString());
		// After the surplus is removed, the cursor must stay at the end of the text and not move.
		assertEquals(1000, edit.getSelectionStart());
		edit.getText().insert(1000, "公园");
		assertEquals(full, edit.getText().toString());
		assertEquals(1000, edit.getSelectionStart());
	}

	/** A photo taken while the screen is rebuilt (e.g. under memory pressure) joins the diary's pictures. */
	@Test
	@SuppressWarnings("unchecked")
	public void aPhotoTakenWhileTheScreenIsRebuiltIsAdded() throws Exception {
		// Built with an ActivityController instead of open, so recreate can tear the screen down
		// and build a new instance.
		ActivityController<WriteDiaryActivity> screen = Robolectric.buildActivity(WriteDiaryActivity.class,
				intent(WriteDiaryActivity.class, "cateid", "1")).setup();
		EScrollView gallery = (EScrollView) screen.get().findViewById(R.id.write_diary_gallery);
		Intent camera = takePhoto(gallery, 40, 40);
		// The output path is read from the camera intent before the rebuild, so it can be compared
		// with what the new instance adds.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());

		// The result reaches only the new instance. The photo's path must survive the rebuild for
		// the photo to be added.
		screen.recreate();
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
		gallery = (EScrollView) screen.get().findViewById(R.id.write_diary_gallery);
		// The count is one more than the pictures, as in the edit test below, where two pictures
		// give 3.
		assertEquals(2, gallery.getAdapter().getCount());
		// The new photo comes first, with its path stored under the key image.
		assertEquals(photo.getPath(), ((Map<String, Object>) gallery.getAdapter().getItem(0)).get("image"));
	}

	/** A diary opened for a change sends its own weather back, the later entries of the list too. */
	@Test
	public void aChangedDiaryKeepsItsWeather() {
		server.answer("api/diary/edit", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// Two passes edit the same diary with different weathers on one stub server. The second
		// pass checks that a later diary does not go out with the first one's weather.
		String[] weathers = { "小雪", "大风" };
		for (int i = 0; i < weathers.length; i++) {
			String weather = weathers[i];
			// The number of edit requests expected once this pass has sent: 1 after the first
			// pass, 2 after the second.
			long sent = i + 1;
			// Queued again on each pass, so the loaded diary carries that pass's weatherpic.
			server.answer("api/diary/mgView", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"3301\",\"uid\":\"501\","
					+ "\"content\":\"下雪了\",\"voice\":\"\",\"second\":\"0\",\"weatherpic\":\"" + weather + "\",\"piclist\":[]}}");
			// DiaryModify with updateId 3301 loads the diary through mgView for editing.
			WriteDiaryActivity write = open(WriteDiaryActivity.class, "source", "DiaryModify", "updateId", "3301", "mytime",
					"1700000000", "cateid", "1", "idArr", "77");
			// Waits until the loaded content is in the editor, so the diary, with its weather, has
			// arrived before sending.
			until(() -> "下雪了".equals(text(write, R.id.write_diary_editText)));
			tap(write, R.id.write_diary_send_btn);
			tapInDialog("确定");
			// Waiting for exactly i+1 edit requests ties the check below to this pass's request.
			until(() -> server.requests().stream().filter(r -> "api/diary/edit".equals(r.key)).count() == sent);
			// The weatherpic sent must be this pass's own.
			assertEquals(weather, server.last("api/diary/edit").form.get("weatherpic"));
		}
	}

	/** A photo is sent compressed, not as the camera wrote it. */
	@Test
	public void aPhotoIsSentCompressed() throws Exception {
		// The upload answer. Its url must then appear in the diary form.
		server.answer("oss", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"url\":\"diary/2024/p1.jpg\"}}");
		server.answer("api/diary/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		WriteDiaryActivity write = open(WriteDiaryActivity.class, "cateid", "1");
		EScrollView gallery = (EScrollView) write.findViewById(R.id.write_diary_gallery);
		// 400 by 300 pixels, so there is a real image to compress.
		Intent camera = takePhoto(gallery, 400, 300);
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Delivers the camera's result as if the photo had been taken.
		shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
		tap(write, R.id.write_diary_send_btn);
		tapInDialog("确定");

		// Exactly one file is uploaded. Its name differs from the camera's file, so a new
		// compressed file was sent instead.
		List<String> sent = request(server, "oss").files;
		assertEquals(1, sent.size());
		assertNotEquals(photo.getName(), sent.get(0));
		// The diary refers to the uploaded url.
		assertTrue(form(server, "api/diary/add").get("pic").contains("p1.jpg"));
	}

	/** A send that failed is sent again without the picture taken off in between. */
	@Test
	@SuppressWarnings("unchecked")
	public void aResendLeavesOutAPictureTakenOff() {
		// The diary being edited has two pictures, ids 1 and 2.
		server.answer("api/diary/mgView", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"3301\",\"uid\":\"501\","
				+ "\"content\":\"第一次去公园\",\"voice\":\"\",\"second\":\"0\",\"weatherpic\":\"晴\",\"piclist\":["
				+ "{\"id\":\"1\",\"pic\":\"diary/1.jpg\"},{\"id\":\"2\",\"pic\":\"diary/2.jpg\"}]}}");
		WriteDiaryActivity write = open(WriteDiaryActivity.class, "source", "DiaryModify", "updateId", "3301", "mytime",
				"1700000000", "cateid", "1", "idArr", "77");
		EScrollView gallery = (EScrollView) write.findViewById(R.id.write_diary_gallery);
		// Two pictures give an adapter count of 3.
		until(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 3);
		tap(write, R.id.write_diary_send_btn);
		tapInDialog("确定");
		// No answer is queued for api/diary/edit in this test, so this first send is the failed
		// one. request waits for it, and quiet lets the screen settle.
		request(server, "api/diary/edit");
		quiet();

		// Tapping the gallery row's second child opens the picture viewer with the current picture
		// list.
		tap(((ViewGroup) gallery.getChildAt(0)).getChildAt(1));
		Intent viewer = started(MultipointMultiImageViewActivity.class);
		// A copy of the list the viewer received. Index 1 is dropped, which the assertion below
		// expects to be the 2.jpg picture.
		List<Map<String, Object>> left = new ArrayList<Map<String, Object>>(
				(List<Map<String, Object>>) params(viewer).get("picListItem"));
		left.remove(1);
		// The viewer hands back isDeleted and the shortened backListItem. The screen must take
		// these as its new pictures.
		shadowOf(write).receiveResult(viewer, Activity.RESULT_OK,
				intent(MultipointMultiImageViewActivity.class, "isDeleted", true, "backListItem", left));
		tap(write, R.id.write_diary_send_btn);
		tapInDialog("确定");
		// Waits for the second edit request, the resend.
		until(() -> server.requests().stream().filter(r -> "api/diary/edit".equals(r.key)).count() == 2);
		String pics = server.last("api/diary/edit").form.get("pic");
		// The resend keeps 1.jpg and must not carry the removed 2.jpg.
		assertTrue(pics, pics.contains("1.jpg") && !pics.contains("2.jpg"));
	}

	/** A take over a draft's recording that is cancelled (slid up) or too short leaves the recording in the diary. */
	@Test
	public void aDroppedTakeKeepsTheEarlierRecording() throws Exception {
		// Adds baby 77 to the local table alongside the draft that is published to it.
		BabyScreens.baby("77", "朵朵", GARDEN);
		// An empty recording file in the record folder. Only its name is checked at the end.
		File voice = new File(Constant.STORAGE_RECORD_PATH_SRT, "20240501101010.amr");
		voice.createNewFile();
		DiaryDraftTable draft = new DiaryDraftTable();
		draft.setUid("501");
		draft.setCateid("1");
		draft.setContent("会唱歌了");
		draft.setDate("2024-05-01");
		draft.setVoice(voice.getPath());
		draft.setSecond("3");
		draft.setPubid("77");
		draft.setDraftid("1714529410");
		db().save(draft);
		server.answer("oss", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"url\":\"voice/2024/v1.amr\"}}");
		server.answer("api/diary/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// Opens the draft by its local row id, read back from the saved table.
		WriteDiaryActivity write = open(WriteDiaryActivity.class, "source", "diaryDraft", "draftid",
				saved(DiaryDraftTable.class).get(0).get_id());

		// The record button's listener marks the press and leaves it to the screen's touch handler.
		View record = write.findViewById(R.id.write_diary_record_voice_btn);
		// The centre of the record button in window coordinates, used as the press point for each
		// take.
		int[] at = new int[2];
		record.getLocationInWindow(at);
		float x = at[0] + record.getWidth() / 2f, y = at[1] + record.getHeight() / 2f;
		// Two takes. The first is released 50 pixels above the button's top, which is a slide-up
		// cancel. The second is released where it was pressed, 100 ms later, which is too short.
		for (float release : new float[] { at[1] - 50, y }) {
			long down = SystemClock.uptimeMillis();
			MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
			record.dispatchTouchEvent(press);
			// Both the down and the up event go to the screen's onTouchEvent; the button sees only
			// the down.
			write.onTouchEvent(press);
			write.onTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, release, 0));
			// Lets two seconds of scheduled work run after each take, before the next one starts.
			idle(2000);
		}
		tap(write, R.id.write_diary_send_btn);
		tapInDialog("确定");
		// The upload must be the draft's original file, and the diary must carry that file's
		// uploaded url as voice.
		assertEquals(voice.getName(), request(server, "oss").files.get(0));
		assertEquals("voice/2024/v1.amr", form(server, "api/diary/add").get("voice"));
	}

	/** Select-all marks every baby of the user and hands the list back. */
	@Test
	@SuppressWarnings("unchecked")
	public void publishToReturnsTheChosenBabies() {
		BabyScreens.baby("77", "朵朵", GARDEN);
		// Two local babies; only 77 has a kindergarten address.
		BabyScreens.baby("78", "豆豆", "");
		Map<String, Object> chosen = new HashMap<String, Object>();
		// idMap chooses baby 77 in advance.
		chosen.put("77", "77");
		PublishToActivity publish = open(PublishToActivity.class, "idMap", chosen, "cateid", "1");
		GridView grid = (GridView) publish.findViewById(R.id.baby_list_GridView);
		// The grid shows every local baby, both rows.
		assertEquals(2, grid.getAdapter().getCount());
		// The title's text button selects all, and the bottom layout confirms and hands back the
		// result.
		tap(publish, R.id.title_right_textButton);
		tap(publish, R.id.baby_list_bottom_confirm_layout);

		// The result intent's babyList must hold both babies, each with check "1".
		List<Map<String, Object>> babies = (List<Map<String, Object>>) params(shadowOf(publish).getResultIntent())
				.get("babyList");
		assertEquals(2, babies.size());
		for (Map<String, Object> baby : babies) {
			assertEquals("1", baby.get("check"));
		}
	}

	/** The names of the babies a diary is visible to. */
	@Test
	public void publishedNamesListsTheBabies() {
		BabyScreens.baby("77", "朵朵", GARDEN);
		BabyScreens.baby("78", "豆豆", "");
		BabyScreens.baby("79", "乐乐", "");
		// idArr lists bids separated by commas. Only 77 and 79 of the three local babies are
		// shown.
		PublishedNameActivity names = open(PublishedNameActivity.class, "idArr", "77,79", "cateid", "1");
		ListView list = (ListView) names.findViewById(R.id.puplished_name_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Both rows' names are joined, since the order of the two rows is not asserted.
		String shown = text(list.getAdapter().getView(0, null, list), R.id.puplished_name_text)
				+ text(list.getAdapter().getView(1, null, list), R.id.puplished_name_text);
		assertTrue(shown, shown.contains("朵朵") && shown.contains("乐乐"));
	}

	/** The detail shows the diary, and a text comment is sent for it. */
	@Test
	public void diaryDetailShowsAndTakesAComment() {
		// A detail answer without pictures, so the text appears in the no-image content view.
		server.answer("api/diary/view", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"3301\",\"uid\":\"601\","
				+ "\"uname\":\"朵朵爸爸\",\"content\":\"第一次去公园\",\"voice\":\"\",\"second\":\"0\",\"weatherpic\":\"\","
				+ "\"mytime\":\"1700000000\",\"piclist\":[]}}");
		server.answer("api/comment/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		GrowDiaryDetailActivity detail = open(GrowDiaryDetailActivity.class, "id", "3301", "uid", "601", "rid", "77",
				"cateid", "1", "mytime", "1700000000", "source", "GrowDiaryList");
		until(() -> "第一次去公园".equals(text(detail, R.id.diarydetails_noimg_diary_content)));
		String query = server.last("api/diary/view").query;
		// The view request carries the diary id, the baby as rid and the category.
		assertTrue(query, query.contains("id=3301") && query.contains("rid=77") && query.contains("cateid=1"));

		type(detail, R.id.comment_editText, "真棒");
		tap(detail, R.id.comment_send_textView);
		// The comment refers to the diary by pid with module "30" and carries the typed text.
		Map<String, String> sent = form(server, "api/comment/add");
		assertEquals("3301", sent.get("pid"));
		assertEquals("30", sent.get("module"));
		assertEquals("真棒", sent.get("content"));
	}

	/** Without a network the detail shows the no-network layer, and a comment sent offline says so. */
	@Test
	public void diaryDetailWithoutANetworkSaysSo() {
		server.answer("api/diary/view", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"3301\",\"uid\":\"601\","
				+ "\"uname\":\"朵朵爸爸\",\"content\":\"第一次去公园\",\"voice\":\"\",\"second\":\"0\",\"weatherpic\":\"\","
				+ "\"mytime\":\"1700000000\",\"piclist\":[]}}");
		ConnectivityManager network = app().getSystemService(ConnectivityManager.class);
		// The active network is kept so it can be restored, then cleared so the screen opens with
		// no connection.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		GrowDiaryDetailActivity detail = open(GrowDiaryDetailActivity.class, "id", "3301", "uid", "601", "rid", "77",
				"cateid", "1", "mytime", "1700000000", "source", "GrowDiaryList");
		quiet();
		// With no network, the layer is visible once the screen is quiet.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.nonetwork_layer).getVisibility());

		// With the network back, tapping the layer reloads the detail.
		shadowOf(network).setActiveNetworkInfo(online);
		tap(detail, R.id.nonetwork_layer);
		until(() -> "第一次去公园".equals(text(detail, R.id.diarydetails_noimg_diary_content)));
		// The network is dropped again after the load. The comment send finds no connection and
		// shows the no-connection toast.
		shadowOf(network).setActiveNetworkInfo(null);
		type(detail, R.id.comment_editText, "真棒");
		tap(detail, R.id.comment_send_textView);
		quiet();
		assertEquals(detail.getString(R.string.no_net_connection), ShadowToast.getTextOfLatestToast());
	}

	/** Loading older comments keeps one picture page per picture. */
	@Test
	public void olderCommentsKeepOnePicturePagePerPicture() {
		// Two pictures, which give two pages in the picture layout.
		server.answer("api/diary/view", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"3301\",\"uid\":\"601\","
				+ "\"uname\":\"朵朵爸爸\",\"content\":\"第一次去公园\",\"voice\":\"\",\"second\":\"0\",\"weatherpic\":\"\","
				+ "\"mytime\":\"1700000000\",\"piclist\":[{\"id\":\"1\",\"pic\":\"diary/1.jpg\"},{\"id\":\"2\",\"pic\":\"diary/2.jpg\"}]}}");
		// nextDataList "1" marks a further page of comments, which the footer refresh then
		// requests.
		server.answer("api/comment/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"1\",\"datalist\":["
				+ "{\"id\":\"801\",\"cuid\":\"303\",\"content\":\"真好看\",\"contenttype\":\"1\",\"second\":\"0\",\"uname\":\"妈妈\","
				+ "\"time\":\"1700000100\"}]}}");
		GrowDiaryDetailActivity detail = open(GrowDiaryDetailActivity.class, "id", "3301", "uid", "601", "rid", "77",
				"cateid", "1", "mytime", "1700000000", "source", "GrowDiaryList");
		ViewGroup pages = (ViewGroup) detail.findViewById(R.id.diary_details_content_scrollLayout);
		until(() -> pages.getChildCount() == 2);

		// Calls the footer refresh directly, with null for the view, as a pull at the bottom of
		// the list would.
		detail.onFooterRefresh(null);
		until(() -> server.requests().stream().filter(r -> "api/comment/showList".equals(r.key)).count() == 2);
		quiet();
		// After the second comments request settles, the picture layout must still hold two pages,
		// not four.
		assertEquals(2, pages.getChildCount());
	}

	/** My diaries from the personal centre; a long press deletes one. */
	@Test
	public void myDiariesDeleteOne() {
		// One diary of user 501 for baby 77.
		server.answer("api/diary/mgShowList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"3302\",\"uid\":\"501\",\"content\":\"会叫妈妈了\",\"time\":\"1700000000\",\"rids\":[{\"rid\":\"77\"}]}]}}");
		server.answer("api/diary/remove", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// personalCenter with cate grow shows the growth diaries under the title checked below.
		MyOtherDiaryActivity mine = open(MyOtherDiaryActivity.class, "source", "personalCenter", "cate", "grow");
		ListView list = (ListView) mine.findViewById(R.id.baby_diary_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("成长日记", text(mine, R.id.name_title_main_textView));

		// Calls the long-click listener directly with a freshly built view for row 0.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		// The long press shows a popup menu. Its delete entry is tapped and then confirmed.
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		tap((View) menu.getContentView().findViewById(R.id.popupWindow_delete_textView));
		tapInDialog("确定");
		// The remove request names the diary by its id.
		assertTrue(request(server, "api/diary/remove").query.contains("id=3302"));
	}

	/** After one of a full first page is deleted, the older diaries still load from the footer. */
	@Test
	public void myDiariesLoadOlderOnesAfterADelete() {
		StringBuilder page = new StringBuilder();
		// Ten diaries with ids 3310 to 3319, each one 86400 seconds, a day, older than the one
		// before.
		for (int i = 0; i < 10; i++) {
			page.append(i == 0 ? "" : ",").append("{\"id\":\"" + (3310 + i) + "\",\"uid\":\"501\",\"content\":\"日记" + i
					+ "\",\"time\":\"" + (1700000000 - i * 86400) + "\",\"rids\":[{\"rid\":\"77\"}]}");
		}
		// nextDataList "1" marks this full page as having older diaries behind it.
		server.answer("api/diary/mgShowList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"1\",\"datalist\":["
				+ page + "]}}");
		server.answer("api/diary/remove", "{\"status\":\"1\",\"msg\":\"ok\"}");
		MyOtherDiaryActivity mine = open(MyOtherDiaryActivity.class, "source", "personalCenter", "cate", "grow");
		ListView list = (ListView) mine.findViewById(R.id.baby_diary_list);
		// At least 10, which allows for adapter entries beyond the ten rows.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10);

		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		tap((View) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popupWindow_delete_textView));
		tapInDialog("确定");
		// request waits for the remove to be sent, and quiet lets its answer be applied before the
		// next page is requested.
		request(server, "api/diary/remove");
		quiet();
		mine.onFooterRefresh(null);
		until(() -> server.requests().stream().filter(r -> "api/diary/mgShowList".equals(r.key)).count() == 2);
		// The next page must start from 3319, the last id of the first page, even though one of
		// the page's diaries was deleted.
		assertTrue(server.last("api/diary/mgShowList").query.contains("startID=3319"));
	}

	/** Takes a width x height photo with the camera from the gallery's add tile: the camera's intent, its file written */
	private static Intent takePhoto(EScrollView gallery, int width, int height) throws IOException {
		// Child 0 of the gallery row is the tile whose photo item opens the source popup.
		tap(((ViewGroup) gallery.getChildAt(0)).getChildAt(0).findViewById(R.id.gallery_photoListItem));
		// The popup's photograph entry starts the camera capture intent.
		tap(popup().findViewById(R.id.babyRunwayHead_photoGraph));
		Intent camera = startedAction(MediaStore.ACTION_IMAGE_CAPTURE);
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The output file's folder is created in case it does not exist yet.
		photo.getParentFile().mkdirs();
		// Writes a real JPEG of the requested size at quality 90 to the path the screen gave the
		// camera.
		try (OutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Returned so the caller can deliver it back as the camera's result.
		return camera;
	}
}
