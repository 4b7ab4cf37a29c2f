/*
 * Follows password recovery from the login screen's forgot-password link. The phone number gets an
 * SMS code, the code is verified, and the next page sets a new password and returns to login. Each
 * step's encryptStr is checked against the same recipe: fields joined by double quotes,
 * AES-encrypted, then passed through replaceNamePass. The next page must receive the phone number
 * and the code as intent params.
 */
package cn.com.evrilor.login_register;

import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import cn.com.evrilor.R;
import cn.com.evrilor.login_register.activity.LoginXinerActivity;
import cn.com.evrilor.login_register.activity.RetrievePasswordActivity;
import cn.com.evrilor.login_register.activity.RetrievePasswordNextPageActivity;
import cn.com.evrilor.utils.MyAes;
import cn.com.evrilor.utils.Utils;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Recover a password: phone, SMS code, new password, back to login. */
@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
	}

	@Test
	public void aNewPasswordIsSetWithTheSmsCode() throws Exception {
		server.answer("api/users/passCode", "{\"status\":\"1\",\"msg\":\"ok\"}");
		server.answer("api/users/verifyCode", "{\"status\":\"1\",\"msg\":\"ok\"}");
		server.answer("api/users/resetPass", "{\"status\":\"1\",\"msg\":\"ok\"}");
		LoginXinerActivity login = open(LoginXinerActivity.class);
		tap(login, R.id.forgot_password);
		// Opens the exact intent the login screen started, so the retrieval screen gets whatever
		// login passed.
		RetrievePasswordActivity retrieve = open(started(RetrievePasswordActivity.class));

		type(retrieve, R.id.init_phone_editview, "13900001111");
		tap(retrieve, R.id.get_verification_code_btn);
		until(() -> retrieve.findViewById(R.id.sixty_seconds).getVisibility() == View.VISIBLE);
		// The code request carries no accesstoken field, as nobody is logged in on this path.
		assertNull(server.last("api/users/passCode").form.get("accesstoken"));
		type(retrieve, R.id.six_verification_editview, "135790");
		tap(retrieve, R.id.the_next_btn);

		Intent next = started(RetrievePasswordNextPageActivity.class);
		Map<String, Object> map = params(next);
		assertEquals("13900001111", map.get("name"));
		assertEquals("135790", map.get("code"));
		// verifyCode's payload is just the phone number and the code joined by a double quote,
		// with no app key.
		assertEquals(Utils.replaceNamePass(new MyAes().encrypt("13900001111\"135790")),
				server.last("api/users/verifyCode").form.get("encryptStr"));

		RetrievePasswordNextPageActivity reset = open(next);
		type(reset, R.id.input_news_password, "newpass99");
		// The confirmation differs in its last character, so the first confirm must be refused
		// with a toast and nothing sent. The correct value is typed next.
		type(reset, R.id.confirm_password, "newpass98");
		tap(reset, R.id.confirm_button);
		assertEquals("密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.confirm_password, "newpass99");
		tap(reset, R.id.confirm_button);

		assertEquals(LoginXinerActivity.class.getName(), started().getComponent().getClassName());
		// resetPass repeats the phone number and code, then the new password and its confirmation.
		assertEquals(Utils.replaceNamePass(new MyAes().encrypt("13900001111\"135790\"newpass99\"newpass99")),
				server.last("api/users/resetPass").form.get("encryptStr"));
	}
}
