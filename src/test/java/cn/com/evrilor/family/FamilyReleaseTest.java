/*
 * Publishes family updates from the text and photo release screens against a stub server. setUp
 * logs in, stores families 5001 and 5002 locally, and answers trends/add with success. Tests type
 * text, pick families or pictures, and may record voice through synthetic touch events. They then
 * check the oss upload and the trends/add form. The photo screen opens with a picture list built
 * by pictures(), and its send popup must be confirmed before anything goes out. Retry tests
 * re-register answers mid-test and count requests in the server log.
 */
package cn.com.evrilor.family;

import static cn.com.evrilor.family.FamilyScreens.picture;
import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.quiet;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import cn.com.evrilor.R;
import cn.com.evrilor.family.activity.FamilyListActivity;
import cn.com.evrilor.family.activity.ReleaseeFamilyAlbumDynamicActivity;
import cn.com.evrilor.family.activity.ReleaseeFamilyTextDynamicActivity;
import cn.com.evrilor.utils.Constant;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** 发家人动态：文字（7）和照片（8） */
@RunWith(RobolectricTestRunner.class)
public class FamilyReleaseTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		FamilyScreens.login();
		// Two local families give the picker grid two entries; login has already made 5001 the
		// current family.
		FamilyScreens.family("5001", "朵朵一家");
		FamilyScreens.family("5002", "外婆家");
		// Default success reply for publishing; tests that need a failure register a new answer
		// for the same key.
		server.answer("api/trends/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
	}

	@Test
	public void textPostGoesToTheChosenFamilies() {
		ReleaseeFamilyTextDynamicActivity release = open(ReleaseeFamilyTextDynamicActivity.class);
		type(release, R.id.release_family_edit, "今天包了饺子");
		((CheckBox) release.findViewById(R.id.choose_ync_CheckBox)).setChecked(true);

		// Family picker round trip: the started intent's extras open the picker, and tapping grid
		// item 1 then confirming sets its result. receiveResult delivers that result back under
		// the same intent.
		tap(release, R.id.release_to_RelativeLayout);
		Intent toList = started(FamilyListActivity.class);
		FamilyListActivity picker = open(FamilyListActivity.class, params(toList));
		tapItem((GridView) picker.findViewById(R.id.family_list_gridview), 1);
		tap(picker, R.id.determine_button);
		shadowOf(release).receiveResult(toList, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		tap(release, R.id.release_family_dynamic_btn);
		// The post must go to both families, joined as "5001,5002". For a text-only post,
		// attachment and voice are empty strings, not absent.
		StubServer.Request post = request(server, "api/trends/add");
		assertEquals("5001,5002", post.form.get("id"));
		assertEquals("今天包了饺子", post.form.get("content"));
		assertEquals("1", post.form.get("sync"));
		assertEquals("", post.form.get("attachment"));
		assertEquals("", post.form.get("voice"));
	}

	/** 文字和照片动态：录好一段，再录一段上滑取消，先前的录音照样随动态发出 */
	@Test
	public void aCancelledTakeKeepsTheEarlierRecording() throws Exception {
		// Voice files are uploaded under key oss, and the returned path must end up in the post's
		// voice field.
		server.answer("oss", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"url\":\"voice/2024/v1.amr\"}}");
		ReleaseeFamilyTextDynamicActivity release = open(ReleaseeFamilyTextDynamicActivity.class);
		View voice = release.findViewById(R.id.release_family_dynamic_voice);
		// A 1700 ms take is kept. A following 100 ms take released above the key is cancelled and
		// must not replace it, so exactly one file is uploaded.
		take(release, voice, 1700, false);
		take(release, voice, 100, true);
		tap(release, R.id.release_family_dynamic_btn);
		assertEquals(1, request(server, "oss").files.size());
		assertEquals("voice/2024/v1.amr", request(server, "api/trends/add").form.get("voice"));

		// The same check on the photo screen. The second trends/add is awaited by count, then read
		// with server.last.
		ReleaseeFamilyAlbumDynamicActivity album = open(ReleaseeFamilyAlbumDynamicActivity.class, pictures(picture("walk.jpg")));
		View sound = album.findViewById(R.id.releasee_family_album_dynamic_sound_layout);
		take(album, sound, 1700, false);
		take(album, sound, 100, true);
		tap(album, R.id.releasee_family_album_dynamic_send_layout);
		tap(popup().findViewById(R.id.send_window_send_click));
		until(() -> server.requests().stream().filter(r -> "api/trends/add".equals(r.key)).count() == 2);
		assertEquals("voice/2024/v1.amr", server.last("api/trends/add").form.get("voice"));
	}

	/**
	 * 按住录音键 millis 毫秒再松开（cancel 时上滑到键的上方松开）：按下先到键的触摸监听，再如它所留交给界面的触摸处理。
	 * 设备的麦克风写下录音文件（以按下的那一秒命名）。
	 */
	private static void take(Activity screen, View key, long millis, boolean cancel) throws Exception {
		int[] at = new int[2];
		key.getLocationInWindow(at);
		// The centre of the key in window coordinates. The up event reuses x and, when cancelling,
		// moves y to 50 px above the key's top edge.
		float x = at[0] + key.getWidth() / 2f, y = at[1] + key.getHeight() / 2f;
		// down is the uptime base for both events; from is wall-clock seconds, used to name the
		// recording files.
		long down = SystemClock.uptimeMillis(), from = System.currentTimeMillis() / 1000;
		MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
		// The same press object goes first to the key's listener and then to the screen's own
		// onTouchEvent.
		key.dispatchTouchEvent(press);
		screen.onTouchEvent(press);
		// Creates an empty .amr file for every whole second from the press up to now, named
		// yyyyMMddHHmmss. For example, a press at 12:00:00.9 checked at 12:00:01.1 makes files for
		// both …120000 and …120001, so the file exists whichever second names it.
		for (long second = from; second <= System.currentTimeMillis() / 1000; second++) {
			String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(second * 1000));
			new File(Constant.STORAGE_RECORD_PATH_SRT + name + ".amr").createNewFile();
		}
		// Both idle(millis) and a real Thread.sleep(millis) pass before release, so the hold
		// length is covered on the scheduler and on the wall clock.
		idle(millis);
		Thread.sleep(millis);
		// Only the screen gets the up event, which keeps the original down time; idle(1000)
		// follows before returning.
		screen.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x,
				cancel ? at[1] - 50 : y, 0));
		idle(1000);
	}

	@Test
	public void photoPostUploadsThePictureFirst() throws IOException {
		// The upload must carry uid 501 and one file. The post then goes to family 5001 with the
		// returned path in attachment.
		server.answer("oss", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"url\":\"trends/2024/a1.jpg\"}}");
		ReleaseeFamilyAlbumDynamicActivity release = open(ReleaseeFamilyAlbumDynamicActivity.class, pictures(picture("walk.jpg")));

		// Sending opens a popup that must be confirmed before any request goes out.
		tap(release, R.id.releasee_family_album_dynamic_send_layout);
		tap(popup().findViewById(R.id.send_window_send_click));
		StubServer.Request upload = request(server, "oss");
		assertEquals(FamilyScreens.UID, upload.form.get("uid"));
		assertEquals(1, upload.files.size());
		StubServer.Request post = request(server, "api/trends/add");
		assertEquals(FamilyScreens.FID, post.form.get("id"));
		assertTrue(post.form.get("attachment").contains("trends/2024/a1.jpg"));
	}

	/** 发布失败后再发：照片重新上传，发布照样发出，发往的家族不重复 */
	@Test
	public void photoPostIsSentAgainAfterAFailedPublish() throws IOException {
		server.answer("oss", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"url\":\"trends/2024/a1.jpg\"}}");
		// Publishing fails first. After the failed add, the success answer replaces it and the
		// send is confirmed again.
		server.answer("api/trends/add", "{\"status\":\"0\",\"msg\":\"发布失败\"}");
		ReleaseeFamilyAlbumDynamicActivity release = open(ReleaseeFamilyAlbumDynamicActivity.class, pictures(picture("walk.jpg")));

		tap(release, R.id.releasee_family_album_dynamic_send_layout);
		tap(popup().findViewById(R.id.send_window_send_click));
		request(server, "api/trends/add");
		quiet();
		server.answer("api/trends/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		tap(release, R.id.releasee_family_album_dynamic_send_layout);
		tap(popup().findViewById(R.id.send_window_send_click));
		// Two adds in the log show the retry was sent. Its id must still be just 5001, with the
		// family not repeated.
		until(() -> server.requests().stream().filter(r -> "api/trends/add".equals(r.key)).count() == 2);
		assertEquals(FamilyScreens.FID, request(server, "api/trends/add").form.get("id"));
	}

	/** 有一张照片的文件已不在：其余照片上传后照样发布 */
	@Test
	public void photoPostSkipsAPictureWhoseFileIsGone() throws IOException {
		server.answer("oss", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"url\":\"trends/2024/a1.jpg\"}}");
		// A cache path with no file written, listed before a real picture. The post must still go
		// out with the real picture's uploaded path.
		String gone = new File(app().getCacheDir(), "gone.jpg").getPath();
		ReleaseeFamilyAlbumDynamicActivity release = open(ReleaseeFamilyAlbumDynamicActivity.class, pictures(gone, picture("walk.jpg")));

		tap(release, R.id.releasee_family_album_dynamic_send_layout);
		tap(popup().findViewById(R.id.send_window_send_click));
		assertTrue(request(server, "api/trends/add").form.get("attachment").contains("trends/2024/a1.jpg"));
	}

	private static Map<String, Object> pictures(String... paths) {
		// Each path becomes a map under key image. The list goes under imgList, and
		// imageDefinition is the int 1, not a string.
		List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		for (String path : paths) {
			Map<String, Object> image = new HashMap<String, Object>();
			image.put("image", path);
			images.add(image);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("imgList", (Serializable) images);
		map.put("imageDefinition", 1);
		return map;
	}
}
