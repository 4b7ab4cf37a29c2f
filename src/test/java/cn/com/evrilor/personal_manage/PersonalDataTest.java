/*
 * Robolectric tests of the personal data screen: its shown values, the nickname round trip through
 * the name screen, the avatar flows through album or camera to crop and upload, the refusal for
 * uid 1, and logging out. setUp stores a session and display fields in user_data preferences and
 * saves a contact row for uid 501 in the local database. Results of started screens are fed back
 * with receiveResult. picture writes small JPEG files at the paths the album, camera and crop
 * intents name.
 */
package cn.com.evrilor.personal_manage;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.dialogText;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.intent;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.AddressContactsTable;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.family.activity.SetNameActivity;
import cn.com.evrilor.personal_manage.activity.PersonalDataActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.selsabex.custom_photo_album.BucketListActivity;

import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.serializable.SerializableMap;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Personal data, avatar, nickname, log out. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		app().getSharedPreferences("user_data", 0).edit().putString("accesstoken", "at-501")
				.putString("expires", "2000000000").putString("uid", "501").putString("username", "lily_mom")
				.putString("user_phone", "138*****678").commit();
		// The nickname the screen shows comes from this database row. uid and uidcode are both
		// 501, matching the session uid.
		AddressContactsTable me = new AddressContactsTable();
		me.setUid("501");
		me.setUidcode("501");
		me.setNickname("朵朵妈");
		new DatabaseManager(app()).getDBObj().save(me);
	}

	@Test
	public void showsTheAccountPhoneAndNickname() {
		PersonalDataActivity data = open(PersonalDataActivity.class);
		assertEquals("lily_mom", text(data, R.id.updata_account_name));
		// The phone number is stored already masked and is shown as stored.
		assertEquals("138*****678", text(data, R.id.binding_phopne_num));
		assertEquals("朵朵妈", text(data, R.id.nickname_name));
	}

	@Test
	public void aNewNicknameFromTheNameScreenIsShown() {
		PersonalDataActivity data = open(PersonalDataActivity.class);
		tap(data, R.id.updata_nickname_RelativeLayout);
		Intent setName = started(SetNameActivity.class);
		// The name screen is started with source "selfInform" in its params map.
		assertEquals("selfInform", params(setName).get("source"));

		Map<String, Object> back = new HashMap<String, Object>();
		back.put("personalName", "朵朵的妈妈");
		// The result travels as a SerializableMap under XinerWindowManager.IntentMapKey holding
		// personalName, and the screen shows it at once.
		SerializableMap extra = new SerializableMap();
		extra.setMap(back);
		shadowOf(data).receiveResult(setName, Activity.RESULT_OK,
				new Intent().putExtra(XinerWindowManager.IntentMapKey, extra));
		assertEquals("朵朵的妈妈", text(data, R.id.nickname_name));
	}

	@Test
	public void anAvatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
		server.answer("oss", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"url\":\"avatar/501.jpg\"}}");
		File photo = picture(new File(app().getCacheDir(), "album-1.jpg"));
		PersonalDataActivity data = open(PersonalDataActivity.class);
		tap(data, R.id.updata_user_head_RelativeLayout);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		tap(popup.getContentView().findViewById(R.id.photoAlbum_textView));

		Intent album = started(BucketListActivity.class);
		// singleselect asks the album for one picture, which comes back as a list of Images under
		// backResult.
		assertEquals("singleselect", album.getStringExtra("selectcondition"));
		ArrayList<Images> chosen = new ArrayList<Images>(Collections.singletonList(new Images(photo.getPath())));
		shadowOf(data).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("backResult", chosen));
		// Run between the album result and reading the crop intent, as in the camera test.
		idle(0);

		Intent crop = started();
		// The crop reads the chosen file itself and writes to its EXTRA_OUTPUT path. A real JPEG
		// is put there before the crop result arrives, so the upload has a file to send.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(photo), crop.getData());
		picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(data).receiveResult(crop, Activity.RESULT_OK, new Intent());

		until(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
		StubServer.Request upload = server.last("oss");
		assertEquals("501", upload.form.get("uid"));
		assertEquals("avatar", upload.form.get("type"));
		// Exactly one file part is sent, alongside uid 501 and type avatar as form fields.
		assertEquals(1, upload.files.size());
	}

	@Test
	public void aPhotoTakenWhileTheScreenIsRebuiltIsCropped() throws Exception {
		// Built with a controller instead of open so that recreate can rebuild the activity while
		// the camera is out.
		ActivityController<PersonalDataActivity> screen = Robolectric.buildActivity(PersonalDataActivity.class,
				intent(PersonalDataActivity.class)).setup();
		tap(screen.get(), R.id.updata_user_head_RelativeLayout);
		tap(popup().findViewById(R.id.photoGraph_textView));
		Intent camera = started();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));

		// The camera result reaches the rebuilt instance, yet the crop must still point at the
		// photo path chosen before the rebuild.
		screen.recreate();
		// The camera result has no data intent, so the photo is known only through the
		// EXTRA_OUTPUT path.
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
		idle(0);
		Intent crop = started();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(photo), crop.getData());
	}

	@Test
	public void aTrialAccountCannotChangeTheAvatar() {
		// Overriding the session uid with "1" makes the album choice start no screen and show a
		// dialog with some text instead.
		app().getSharedPreferences("user_data", 0).edit().putString("uid", "1").commit();
		PersonalDataActivity data = open(PersonalDataActivity.class);
		tap(data, R.id.updata_user_head_RelativeLayout);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		tap(popup.getContentView().findViewById(R.id.photoAlbum_textView));

		assertNull(shadowOf(app()).getNextStartedActivity());
		assertTrue(dialogText().length() > 0);
	}

	@Test
	public void loggingOutClearsTheSessionAndReturnsToLogin() {
		server.answer("api/users/logout", "{\"status\":\"1\",\"msg\":\"ok\"}");
		PersonalDataActivity data = open(PersonalDataActivity.class);
		tap(data, R.id.logout_btn);
		assertTrue(dialogText().contains("确定退出当前账号吗？"));
		// The confirmation dialog is answered by its button label.
		tapInDialog("确定");

		assertEquals("cn.com.evrilor.login_register.activity.LoginXinerActivity",
				started().getComponent().getClassName());
		StubServer.Request logout = server.last("api/users/logout");
		assertEquals("501", logout.form.get("uid"));
		assertEquals("at-501", logout.form.get(Constant.ACCESSTOKEN));
		// The token key is removed outright, not just emptied.
		assertFalse(data.getSharedPreferences("user_data", 0).contains("accesstoken"));
	}

	/** 一张小图片 */
	private static File picture(File file) throws Exception {
		// Parent folders are created first, because camera and crop output paths can point into
		// folders that don't exist yet.
		file.getParentFile().mkdirs();
		// A 40x40 ARGB bitmap, written as JPEG at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// try-with-resources closes the stream even if compress throws.
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
