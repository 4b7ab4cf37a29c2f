/*
 * Four settings-screen tests that share only a reset server. Clearing the cache deletes a
 * recording file and shows 0.0 MB. The sound slide switch stores off or on in the IMbutton_state
 * preferences, and a newly opened screen starts from the stored state. Recommending opens a popup
 * whose share row starts an ACTION_SEND intent, and about shows "V" plus the version name. Each
 * test opens AccountSettingActivity itself and drives it with the Screens helpers.
 */
package cn.com.evrilor.set_up;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.set_up.activity.AboutActivity;
import cn.com.evrilor.set_up.activity.AccountSettingActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings (clear cache, sound switch, recommend to friends) and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		// The returned server is unused; the call is made for its reset of static state between
		// tests.
		server();
	}

	@Test
	public void clearingTheCacheDeletesTheRecordings() throws Exception {
		// The file is written before the screen opens, because the screen reads the size label
		// when it is created.
		File recording = new File(Constant.STORAGE_RECORD_PATH_SRT, "voice-1.amr");
		recording.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(recording)) {
			// 300 × 1024 = 307200 bytes, about 0.3 MB at one decimal, so the label cannot read 0.0
			// MB before clearing.
			out.write(new byte[300 * 1024]);
		}
		AccountSettingActivity settings = open(AccountSettingActivity.class);
		TextView size = (TextView) settings.findViewById(R.id.clear_cache__text);
		assertNotEquals("0.0 MB", size.getText().toString());

		tap(settings, R.id.clear_cache_layout);
		assertEquals("0.0 MB", size.getText().toString());
		// ShadowToast records the text of the latest toast without any window being drawn.
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertFalse(recording.exists());
	}

	@Test
	public void theSoundSwitchIsRemembered() {
		AccountSettingActivity settings = open(AccountSettingActivity.class);
		// The switch is the first child of the slide layout and is driven by raw touch events: a
		// down and an up at (5, 5), 50 ms apart, make one tap.
		View slide = ((ViewGroup) settings.findViewById(R.id.group_chat_stick_slideLinearLayout)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// With nothing stored yet, one tap stores "off".
		assertEquals("off", settings.getSharedPreferences("IMbutton_state", 0).getString("button_state", ""));

		// 再次打开设置页，开关按保存的状态关着：点一下又打开
		AccountSettingActivity again = open(AccountSettingActivity.class);
		View slideAgain = ((ViewGroup) again.findViewById(R.id.group_chat_stick_slideLinearLayout)).getChildAt(0);
		slideAgain.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		slideAgain.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("on", again.getSharedPreferences("IMbutton_state", 0).getString("button_state", ""));
	}

	@Test
	public void recommendingSharesTheAppToWechat() {
		AccountSettingActivity settings = open(AccountSettingActivity.class);
		tap(settings, R.id.recommend_to_friends_layout);
		// The popup is not looked up by id; Robolectric keeps the latest popup window shown in the
		// app.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		tap(popup.getContentView().findViewById(R.id.share_to_micro_letter_layout));

		// started() with no class takes the next started intent whatever its target; an
		// action-only share intent has no component, so started(Class) would skip it.
		Intent send = started();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("给你推荐一个超好的应用--儿童邮局", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("一个育儿购物的全能神器"));
		// Choosing the share row must also dismiss the popup.
		assertFalse(popup.isShowing());
	}

	@Test
	public void aboutShowsTheVersion() {
		AccountSettingActivity settings = open(AccountSettingActivity.class);
		tap(settings, R.id.account_setting_about_layout);
		Intent about = started(AboutActivity.class);
		AboutActivity page = open(about);
		// The expected text is built from Utils.versionName, so the test holds for any version.
		assertEquals("V" + Utils.versionName(page),
				text(page, R.id.about_version));
	}
}
