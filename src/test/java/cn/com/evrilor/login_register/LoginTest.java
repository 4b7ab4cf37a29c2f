/*
 * Drives the login screen against a stub server and checks the request chain: authorize, then
 * accessToken, then the baby list. It then checks what lands in the intent for the main screen, in
 * the user_data preferences and in the baby cache. setUp answers authorize and getList for every
 * test, and tests that need an accessToken reply set their own, because the uid and username in
 * that reply decide what is stored. The failure cases prove the chain stopped early by asserting
 * that a later endpoint never received a request.
 */
package cn.com.evrilor.login_register;

import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.login_register.activity.LoginXinerActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyAes;
import cn.com.evrilor.utils.Utils;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Log in, trial login: LoginXinerActivity's three chained requests up to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Recreated in setUp for each test, so replies and recorded requests do not carry over between
	 * tests.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		// The token returned here must be forwarded as the token field of the accessToken request,
		// as the first test asserts.
		server.answer("api/users/authorize", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"token\":\"tk-501\"}}");
		// A single baby with bid 77. Its bid must reach the main screen's params and its bname the
		// baby cache.
		server.answer("api/baby/getList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"baby\":[{\"bid\":\"77\","
				+ "\"uid\":\"501\",\"bname\":\"朵朵\",\"status\":\"1\",\"nurseryid\":\"9\",\"nurserystatus\":\"1\","
				+ "\"year\":\"2013\",\"month\":\"3\",\"day\":\"8\"}],\"family\":[]}}");
	}

	/**
	 * Builds an accessToken reply whose access token is "at-" plus the uid, so uid 501 gives
	 * at-501, with an empty telephone.
	 */
	private void accessToken(String uid, String username) {
		server.answer("api/users/accessToken", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"accesstoken\":\"at-" + uid
				+ "\",\"expires\":\"2000000000\",\"uid\":\"" + uid + "\",\"username\":\"" + username
				+ "\",\"telephone\":\"\"}}");
	}

	@Test
	public void loginOpensTheMainScreenWithTheBaby() {
		accessToken("501", "lily_mom");
		LoginXinerActivity login = open(LoginXinerActivity.class);
		type(login, R.id.login_account, "lily_mom");
		type(login, R.id.login_PSword, "secret123");
		tap(login, R.id.login_button);

		// Reaching MainActivity means all three requests succeeded in order.
		Intent main = started(MainActivity.class);
		Map<String, Object> map = params(main);
		assertEquals("77", map.get("bid"));
		// With the one baby from the getList reply, the main screen gets that baby's bid and a
		// haveBabyStatus of "1".
		assertEquals("1", map.get("haveBabyStatus"));
		assertEquals("tk-501", server.last("api/users/accessToken").form.get("token"));
		assertEquals(Utils.getSoftTokenStr(login), server.last("api/users/accessToken").form.get("stoken"));
		StubServer.Request list = server.last("api/baby/getList");
		assertEquals("at-501", list.form.get(Constant.ACCESSTOKEN));
		// The baby list request carries type=-1 in its query string, while the access token
		// travels in the form body.
		assertTrue(list.query, list.query.contains("type=-1"));
		SharedPreferences user = login.getSharedPreferences("user_data", 0);
		assertEquals("at-501", user.getString("accesstoken", ""));
		assertEquals("501", user.getString("uid", ""));
		// An empty telephone in the reply is stored as the unbound placeholder text rather than as
		// an empty string.
		assertEquals("未绑定", user.getString("user_phone", ""));
		@SuppressWarnings("unchecked")
		List<BabyListDataBaseBean> babies = (List<BabyListDataBaseBean>) new CacheUtil(0, 0, login)
				.getCache(BabyListDataBaseBean.class, new BabyListDataBaseBean());
		assertEquals("朵朵", babies.get(0).getBname());
	}

	@Test
	public void anEmptyAccessTokenReplyEndsTheLoginWithAMessage() {
		// An empty body for the second request must show connection_fail and stop before getList
		// is called.
		server.answer("api/users/accessToken", "");
		LoginXinerActivity login = open(LoginXinerActivity.class);
		type(login, R.id.login_account, "lily_mom");
		type(login, R.id.login_PSword, "secret123");
		tap(login, R.id.login_button);

		until(() -> login.getString(R.string.connection_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.last("api/baby/getList"));
	}

	@Test
	public void anAccountWithOtherCharactersIsRefused() {
		LoginXinerActivity login = open(LoginXinerActivity.class);
		// An account containing '@' is rejected on the device with a toast, before authorize is
		// requested at all.
		type(login, R.id.login_account, "lily@mom");
		type(login, R.id.login_PSword, "secret123");
		tap(login, R.id.login_button);

		assertEquals("请输入正确的账号", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("api/users/authorize"));
	}

	@Test
	public void trialLoginUsesTheTrialAccountAndIsNotRemembered() throws Exception {
		// The trial account comes back with uid "1", which the re-open check below depends on.
		accessToken("1", Constant.EXPERIENCE_ACCOUNT);
		LoginXinerActivity login = open(LoginXinerActivity.class);
		tap(login, R.id.experience_text);

		started(MainActivity.class);
		// The expected encryptStr is account, password and app key joined by double quotes,
		// AES-encrypted, then passed through replaceNamePass.
		String trial = Utils.replaceNamePass(new MyAes().encrypt(Constant.EXPERIENCE_ACCOUNT + '"'
				+ Constant.EXPERIENCE_PASS + '"' + Constant.APPKEY));
		assertEquals(trial, server.last("api/users/authorize").form.get("encryptStr"));

		// 再次打开登录页：uid 为 "1" 的体验账号不自动登录，也不预填账号
		LoginXinerActivity again = open(LoginXinerActivity.class);
		// No activity is started on reopening, so the trial login was not remembered for automatic
		// login.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals("", text(again, R.id.login_account));
	}
}
