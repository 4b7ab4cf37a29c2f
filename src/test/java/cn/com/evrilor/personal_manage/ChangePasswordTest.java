/*
 * Robolectric tests of the login password change screen against a StubServer. setUp writes a
 * session with token at-501 and uid 501 into the user_data preferences before any screen opens.
 * One test shows that the five-letter new password "short" is refused with a toast and no request,
 * and that a valid pair is then sent encrypted together with the old password. The other shows
 * that a status 101 reply starts the login screen and empties the stored token.
 */
package cn.com.evrilor.personal_manage;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.com.evrilor.R;
import cn.com.evrilor.personal_manage.activity.PersonalDataActivity;
import cn.com.evrilor.personal_manage.activity.UpdataLonginPassActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyAes;
import cn.com.evrilor.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Change the login password from personal data. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		// commit writes synchronously, so the values are stored before the screen is opened and
		// reads them.
		app().getSharedPreferences("user_data", 0).edit().putString("accesstoken", "at-501")
				.putString("expires", "2000000000").putString("uid", "501").commit();
	}

	@Test
	public void theNewPasswordIsSentWithTheOldOne() throws Exception {
		server.answer("api/users/editPass", "{\"status\":\"1\",\"msg\":\"ok\"}");
		PersonalDataActivity data = open(PersonalDataActivity.class);
		tap(data, R.id.updata_login_pass_RelativeLayout);
		// The intent started from personal data is passed to open, so the change screen gets the
		// same extras.
		UpdataLonginPassActivity change = open(started(UpdataLonginPassActivity.class));

		type(change, R.id.init_old_pass_editview, "oldpass11");
		type(change, R.id.enter_new_pass_edit, "short");
		type(change, R.id.confirm_new_pass_edit, "short");
		// New and confirm match, but the check fails on the screen itself: the toast appears and
		// editPass is never requested.
		tap(change, R.id.updata_login_pass_btn);
		assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("api/users/editPass"));

		type(change, R.id.enter_new_pass_edit, "newpass22");
		type(change, R.id.confirm_new_pass_edit, "newpass22");
		tap(change, R.id.updata_login_pass_btn);
		until(change::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		StubServer.Request request = server.last("api/users/editPass");
		assertEquals("at-501", request.form.get(Constant.ACCESSTOKEN));
		// The expected value is built the same way: uid, old, new and confirm joined by double
		// quotes, encrypted with MyAes, then passed through Utils.replaceNamePass. The token
		// travels as a separate plain form field.
		assertEquals(Utils.replaceNamePass(new MyAes().encrypt("501\"oldpass11\"newpass22\"newpass22")),
				request.form.get("encryptStr"));
	}

	@Test
	public void anExpiredSessionGoesBackToLogin() {
		server.answer("api/users/editPass", "{\"status\":\"101\",\"msg\":\"登录已过期，请重新登录\"}");
		UpdataLonginPassActivity change = open(UpdataLonginPassActivity.class);
		type(change, R.id.init_old_pass_editview, "oldpass11");
		type(change, R.id.enter_new_pass_edit, "newpass22");
		type(change, R.id.confirm_new_pass_edit, "newpass22");
		tap(change, R.id.updata_login_pass_btn);

		assertEquals("cn.com.evrilor.login_register.activity.LoginXinerActivity",
				started().getComponent().getClassName());
		// Reading back the default empty string covers both an emptied and a removed token.
		assertEquals("", change.getSharedPreferences("user_data", 0).getString("accesstoken", ""));
	}
}
