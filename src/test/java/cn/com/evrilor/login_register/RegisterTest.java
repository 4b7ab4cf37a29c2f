/*
 * Checks registration and phone binding against the stub server. The first test walks the whole
 * path. The register button is refused until the terms box is checked. Registration then stores
 * the access token and username and opens the binding screen with its params, and binding with an
 * SMS code reaches the main screen. The other two tests open the binding screen as the
 * personal-data page does. They check that the result handed back, and the saved user_phone, hold
 * the number masked, even when the phone box is edited after the code was sent.
 */
package cn.com.evrilor.login_register;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.login_register.activity.BindingPhoneRegisterActivity;
import cn.com.evrilor.login_register.activity.NewUserRegistrationActivity;
import cn.com.evrilor.login_register.activity.UseClauseActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyAes;
import cn.com.evrilor.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.minerix.xiner.serializable.SerializableMap;
import com.minerix.xiner.window.XinerWindowManager;

import stubs.StubServer;

/** Register with the terms page; bind a phone. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
	}

	@Test
	public void registeringAfterAgreeingToTheTermsGoesOnToBindThePhone() throws Exception {
		// The access token in this reply is the one later asserted in user_data.
		server.answer("api/users/register", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"accesstoken\":\"at-620\","
				+ "\"expires\":\"4102444800\",\"uid\":\"620\"}}");
		server.answer("api/users/bindPhoneCode", "{\"status\":\"1\",\"msg\":\"ok\"}");
		server.answer("api/users/bindPhone", "{\"status\":\"1\",\"msg\":\"ok\"}");
		NewUserRegistrationActivity register = open(NewUserRegistrationActivity.class);
		type(register, R.id.init_phone_registered_user_editview, "tom_dad1");
		type(register, R.id.enter_password_editview, "pass12345");
		type(register, R.id.confirm_passwordeditview, "pass12345");
		// The first tap comes before agreeing to the terms, so it must give a toast and send no
		// register request.
		tap(register, R.id.next_registered_btn);
		assertEquals("未同意使用条款与隐私政策", ShadowToast.getTextOfLatestToast());
		assertNull(server.last("api/users/register"));

		// Tapping this button opens the terms page instead of ticking the box, so the box is
		// checked directly on the next line.
		tap(register, R.id.registered_CheckBoxBtn);
		assertEquals(UseClauseActivity.class.getName(), started().getComponent().getClassName());
		((CheckBox) register.findViewById(R.id.registered_CheckBox)).setChecked(true);
		tap(register, R.id.next_registered_btn);

		Intent bindIntent = started(BindingPhoneRegisterActivity.class);
		Map<String, Object> bind = params(bindIntent);
		assertEquals("tom_dad1", bind.get("nameStr"));
		// A freshly registered account goes to binding with haveBabyStatus "0", and activityStr
		// names the screen it came from.
		assertEquals("0", bind.get("haveBabyStatus"));
		assertEquals("NewUserRegistrationActivity", bind.get("activityStr"));
		StubServer.Request request = server.last("api/users/register");
		assertEquals("1", request.form.get("policy"));
		// The expected encryptStr is username, password, confirm password and app key joined by
		// double quotes, then encrypted and passed through replaceNamePass.
		assertEquals(Utils.replaceNamePass(new MyAes().encrypt("tom_dad1\"pass12345\"pass12345\"" + Constant.APPKEY)),
				request.form.get("encryptStr"));
		SharedPreferences user = register.getSharedPreferences("user_data", 0);
		assertEquals("at-620", user.getString("accesstoken", ""));
		assertEquals("tom_dad1", user.getString("username", ""));

		// 注册后绑定手机（有效期在 2038 年之后）进入主界面
		BindingPhoneRegisterActivity binding = open(bindIntent);
		type(binding, R.id.init_phone_registered_editview, "13812345678");
		tap(binding, R.id.get_verification_registered_btn);
		// The countdown view becoming visible is the sign that the code request succeeded.
		until(() -> binding.findViewById(R.id.sixty_seconds_registered).getVisibility() == View.VISIBLE);
		type(binding, R.id.verification_registered_editview, "246810");
		tap(binding, R.id.the_next_registered_btn);
		// The username typed at registration travels through binding to the main screen as
		// nameStr.
		assertEquals("tom_dad1", params(started(MainActivity.class)).get("nameStr"));
	}

	@Test
	public void aPhoneBoundFromPersonalDataIsReturnedMasked() {
		server.answer("api/users/bindPhoneCode", "{\"status\":\"1\",\"msg\":\"ok\"}");
		server.answer("api/users/bindPhone", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// Seeds the stored access token and expiry, because the binding screen opened this way
		// sends the stored token with the code request, as checked below.
		app().getSharedPreferences("user_data", 0).edit().putString("accesstoken", "at-620")
				.putString("expires", "2000000000").commit();
		// 个人资料页打开绑定手机页时传的参数
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("activityStr", "PersonalDataActivity");
		SerializableMap extra = new SerializableMap();
		extra.setMap(map);
		Intent intent = new Intent(app(), BindingPhoneRegisterActivity.class)
				.putExtra(XinerWindowManager.IntentMapKey, extra);
		BindingPhoneRegisterActivity bind = open(intent);

		type(bind, R.id.init_phone_registered_editview, "13812345678");
		tap(bind, R.id.get_verification_registered_btn);
		until(() -> bind.findViewById(R.id.sixty_seconds_registered).getVisibility() == View.VISIBLE);
		assertEquals("at-620", server.last("api/users/bindPhoneCode").form.get(Constant.ACCESSTOKEN));
		type(bind, R.id.verification_registered_editview, "246810");
		tap(bind, R.id.the_next_registered_btn);

		until(bind::isFinishing);
		Map<String, Object> result = params(shadowOf(bind).getResultIntent());
		// The mask keeps the first three and last three digits and replaces the middle five:
		// 13812345678 becomes 138*****678.
		assertEquals("138*****678", result.get("phoneNum"));
		assertEquals("138*****678", bind.getSharedPreferences("user_data", 0).getString("user_phone", ""));
		// Only the presence of an encrypted payload is checked here, not its content.
		assertTrue(server.last("api/users/bindPhone").form.get("encryptStr").length() > 0);
	}

	@Test
	public void theVerifiedPhoneIsSavedWhenTheBoxIsEditedAfterTheCode() {
		server.answer("api/users/bindPhoneCode", "{\"status\":\"1\",\"msg\":\"ok\"}");
		server.answer("api/users/bindPhone", "{\"status\":\"1\",\"msg\":\"ok\"}");
		app().getSharedPreferences("user_data", 0).edit().putString("accesstoken", "at-620")
				.putString("expires", "2000000000").commit();
		BindingPhoneRegisterActivity bind = open(BindingPhoneRegisterActivity.class, "activityStr", "PersonalDataActivity");
		type(bind, R.id.init_phone_registered_editview, "13812345678");
		tap(bind, R.id.get_verification_registered_btn);
		until(() -> bind.findViewById(R.id.sixty_seconds_registered).getVisibility() == View.VISIBLE);
		// The phone box is changed after the code was sent. The result below must still hold the
		// number the code went to, not the box's new text.
		type(bind, R.id.init_phone_registered_editview, "139");
		type(bind, R.id.verification_registered_editview, "246810");
		tap(bind, R.id.the_next_registered_btn);

		until(bind::isFinishing);
		assertEquals("138*****678", params(shadowOf(bind).getResultIntent()).get("phoneNum"));
	}
}
