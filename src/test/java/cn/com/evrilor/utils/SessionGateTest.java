/*
 * Covers the session rules in Utils: the trial-account gate experienceAccountcommon, the status
 * 101 path userLogined, a 102 reply surfacing in the trial dialog, and token expiry and restore
 * through LoginPastDue and initStart. Each test gets a fresh StubServer from server() and a plain
 * Activity to use as context, then calls login(...) before its scenario. Assertions read static
 * Constant fields and the user_data preferences, so they depend on the state those calls leave
 * behind.
 */
package cn.com.evrilor.utils;

import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.dialog;
import static cn.com.evrilor.testing.Screens.dialogText;
import static cn.com.evrilor.testing.Screens.find;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import cn.com.evrilor.announcement.activity.AnnouncementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** 体验账号的权限（experienceAccountcommon）、登录过期（101）与 accesstoken 的有效期 */
@RunWith(RobolectricTestRunner.class)
public class SessionGateTest {

	/**
	 * Compared as a class-name string, because nextActivity matches on the started intent's
	 * component class name.
	 */
	private static final String LOGIN = "cn.com.evrilor.login_register.activity.LoginXinerActivity";

	private StubServer server;
	private Activity activity;

	@Before
	public void setUp() {
		server = server();
		activity = open(Activity.class);
	}

	/** 普通用户：放行，不弹提示 */
	@Test
	public void normalUserPassesTheTrialGate() {
		login("501", "at-501");
		assertTrue(Utils.experienceAccountcommon(activity));
		assertNull(dialog());
	}

	/** 体验账号：uid 为 "1" 或刚以体验身份登录时拦下，放开权限（flag "1"）后放行 */
	@Test
	public void trialAccountIsBlocked() {
		login("1", "at-trial");
		assertFalse(Utils.experienceAccountcommon(activity));
		login("501", "at-501");
		// With a normal uid, the ISEXPERIENCE flag alone is enough to block. Writing flag "1" into
		// experience_account_data then lets the same user through.
		Constant.ISEXPERIENCE = true;
		assertFalse(Utils.experienceAccountcommon(activity));
		activity.getSharedPreferences("experience_account_data", 0).edit().putString("flag", "1").commit();
		assertTrue(Utils.experienceAccountcommon(activity));
	}

	/** 体验账号被拦下时弹出去注册的提示（ExperienceAccountUtil）；“去注册”注销后回到登录页 */
	@Test
	public void trialPromptGoesRegister() {
		login("1", "at-trial");
		// The answer is registered before the click, so the logout request fired by the dialog's
		// button gets a status 1 reply.
		server.answer("api/users/logout", "{\"status\":\"1\",\"msg\":\"ok\"}");

		assertFalse(Utils.experienceAccountcommon(activity));
		Dialog dialog = dialog();
		assertTrue(dialog.isShowing());
		View root = dialog.getWindow().getDecorView();
		assertTrue(text(root).contains(activity.getString(cn.com.evrilor.R.string.experience_hint)));
		find(root, "去注册").performClick();

		StubServer.Request logout = request(server, "api/users/logout");
		assertEquals("1", logout.form.get("uid"));
		assertEquals("at-trial", logout.form.get(Constant.ACCESSTOKEN));
		// The login screen is waited for with until rather than checked at once; the logout
		// request has already been recorded by then.
		until(() -> nextActivity(LOGIN));
		assertEquals("", activity.getSharedPreferences("user_data", 0).getString("accesstoken", ""));
		assertEquals("", Constant.KEY);
	}

	/** 状态 101：提示服务器消息，清除登录数据，回到登录页 */
	@Test
	public void status101ClearsTheSessionAndOpensLogin() {
		login("501", "at-501");
		// BID is set so the test can check that userLogined clears it as well.
		Constant.BID = "b9";
		Utils.userLogined(activity, "您的账号已在其他设备登录");

		assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
		SharedPreferences prefs = activity.getSharedPreferences("user_data", 0);
		assertFalse(prefs.contains("accesstoken"));
		assertFalse(prefs.contains("uid"));
		// Only the session keys are removed; username is still user501.
		assertEquals("user501", prefs.getString("username", ""));
		assertEquals("", Constant.KEY);
		assertEquals("", Constant.UID);
		assertEquals("", Constant.BID);
		assertTrue(nextActivity(LOGIN));
	}

	/** 状态 102（账号不可用）：模型拦下应答，服务器的消息显示在体验账号的对话框里 */
	@Test
	public void status102ShowsTheServersMessage() {
		login("501", "at-501");
		baby("31", "朵朵");
		// Every announcement list request gets status 102, and opening AnnouncementActivity issues
		// such a request.
		server.answer("garden/announce/getlist", "{\"status\":\"102\",\"msg\":\"该账号暂不可用\"}");
		open(AnnouncementActivity.class);
		until(() -> dialogText().contains("该账号暂不可用"));
		assertTrue(dialogText().contains("去注册"));
	}

	/** accesstoken 过期后不再使用；进程重启后从本地恢复登录信息 */
	@Test
	public void tokenExpiryAndRestore() {
		login("501", "at-501");
		assertEquals("at-501", Utils.LoginPastDue(activity));
		// An expires value one second in the past, in epoch seconds, makes LoginPastDue return an
		// empty token.
		activity.getSharedPreferences("user_data", 0).edit()
				.putString("expires", String.valueOf(System.currentTimeMillis() / 1000 - 1)).commit();
		assertEquals("", Utils.LoginPastDue(activity));

		// Clearing the statics simulates a process restart; initStart must refill KEY and UID from
		// user_data.
		Constant.KEY = "";
		Constant.UID = "";
		Utils.initStart(activity);
		assertEquals("at-501", Constant.KEY);
		assertEquals("501", Constant.UID);
	}

	/**
	 * Drains the application's queue of started intents and then the activity's, returning true at
	 * the first intent whose component class equals className. Intents taken before that match are
	 * consumed, so a later call will not see them.
	 */
	private boolean nextActivity(String className) {
		Intent intent;
		while ((intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
				return true;
			}
		}
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}
}
