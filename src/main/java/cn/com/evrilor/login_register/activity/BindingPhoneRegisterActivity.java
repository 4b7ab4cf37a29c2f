/*
 * Runs a two-step phone-binding screen: the user enters an 11-digit number to request a
 * verification code, then submits that code to verify the number. Both requests go through model
 * objects that answer through OnSuccessResponse and OnFailedResponse, and those callbacks only
 * post message codes to the handler, which does the dialog, timer and navigation work. The access
 * token and expiry are read from the "user_data" preferences when a code is requested and checked
 * again before verifying. The activityStr intent parameter picks between the post-registration
 * flow, which goes on to MainActivity, and every other caller, which gets the masked number back
 * as a result.
 */
package cn.com.evrilor.login_register.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.login_register.model.GetVerificationCodeModel;
import cn.com.evrilor.login_register.model.VerifyMobilePhoneModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class BindingPhoneRegisterActivity extends Activity implements
		ActivityInterface, ServerResponse {

	@ViewInject(id = R.id.init_phone_registered_editview)
	private EditText init_phone_registered_editview;
	@ViewInject(id = R.id.verification_registered_editview)
	private EditText verification_registered_editview;
	@ViewInject(id = R.id.get_verification_registered_btn, click = "bindingPhoneRegisterClick")
	private MyTextView get_verification_registered_btn;
	@ViewInject(id = R.id.sixty_seconds_registered)
	private MyTextView sixty_seconds_registered;
	@ViewInject(id = R.id.the_next_registered_btn, click = "bindingPhoneRegisterClick")
	private MyTextView the_next_registered_btn;
	@ViewInject(id = R.id.successful_tip_text)
	private MyTextView successful_tip_text;
	@ViewInject(id = R.id.successful_tip_text2)
	private MyTextView successful_tip_text2;
	@ViewInject(click = "bindingPhoneRegisterClick", id = R.id.just_btn)
	MyTextView just_btn;

	@ViewInject(click = "bindingPhoneRegisterClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(id = R.id.title_main_textView)
	private TextView title_main_textView;

	/**
	 * Built again by getSixtySeconds on each click of the code button, but only started once the
	 * server confirms the code request.
	 */
	private CountDownTimer run_second;

	private GetVerificationCodeModel getVerificationCodeModel;
	private VerifyMobilePhoneModel verifyMobilePhoneModel;

	private SharedPreferences userInfoShare;
	/**
	 * Filled only in GetVerificationCode, so verifying before any code request finds accesstoken
	 * still null and takes the expired-login branch.
	 */
	private String accesstoken, expires;
	private XinerWindowManager xinerWindowManager;
	private String nameStr, haveBabyStatus;
	private String activityStr;
	private MyProgressDialog myProgressDialog;
	private static final int SHOW_DIALOG_MSG = 0x0, FINISH_DIALOG_MSG = 0x1,
			ISOK_GET_JSON_PHONE_CODE_MSG = 0x2,
			ISNULL_GET_EIDT_TEXT_MSG = 0x3,
			ISOK_VERIFY_MOBILE_PHONE_MSG = 0x4,
			ISNULL_GET_VERIFICATION_CODE_MSG = 0x5,
			CUSTOMER_SERVICE_COMPLAIN_MSG = 0x6, CERTIFICATION_OVERDUE = 0x7;

	/**
	 * Created while the activity is constructed, so it uses that thread's looper and each case
	 * below runs on the UI thread whichever thread the model callbacks arrive on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG: {
				if (myProgressDialog == null) {
					// The dialog is created once and reused for every later request.
					myProgressDialog = new MyProgressDialog(
							BindingPhoneRegisterActivity.this, true);
				}
				// Any exception from show() is caught and ignored, so the flow goes on without a
				// dialog.
				try {
					myProgressDialog.show();
				} catch (Exception e) {

				}
				break;
			}
			case FINISH_DIALOG_MSG: {
				if (myProgressDialog != null && myProgressDialog.isShowing())
					myProgressDialog.dismiss();
			}
				break;
			case ISOK_GET_JSON_PHONE_CODE_MSG: {
				// Records the number from the input box in the field name, which VerifyMobilePhone
				// sends and initVerifyPhone masks.
				run_second.start();
				name = init_phone_registered_editview.getText().toString();
				break;
			}
			case ISNULL_GET_EIDT_TEXT_MSG: {
				Toast.makeText(BindingPhoneRegisterActivity.this,
						"验证码有误，请重新输入", Constant.TOAST_TIME).show();
				break;
			}
			case ISOK_VERIFY_MOBILE_PHONE_MSG: {
				initVerifyPhone();
				break;
			}
			case ISNULL_GET_VERIFICATION_CODE_MSG: {
				Toast.makeText(BindingPhoneRegisterActivity.this,
						"请输入正确的手机号", Constant.TOAST_TIME).show();
				break;
			}
			case CUSTOMER_SERVICE_COMPLAIN_MSG: {

				// ACTION_CALL places the call at once instead of opening the dialer, and Android
				// requires the CALL_PHONE permission for it.
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:"
								+ getString(R.string.customer_service_complain_num)));
				startActivity(phoneIntent);
				break;
			}
			case CERTIFICATION_OVERDUE:
				Toast.makeText(BindingPhoneRegisterActivity.this,
						"认证身份过期，请重新登录", Constant.TOAST_TIME).show();
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bindingnew_user_registration);
		// Injection looks views up by id, so it has to follow setContentView, and initView then
		// relies on both the injected views and the window manager.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		getVerificationCodeModel = new GetVerificationCodeModel(this);
		getVerificationCodeModel.addResponseListener(this);
		verifyMobilePhoneModel = new VerifyMobilePhoneModel(this);
		verifyMobilePhoneModel.addResponseListener(this);

		title_main_textView.setText("绑定手机号");
		title_main_textView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);

		// These intent extras decide the rest of the screen's behaviour: activityStr selects the
		// flow and nameStr and haveBabyStatus are passed on to MainActivity.
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		nameStr = (String) map.get("nameStr");
		haveBabyStatus = (String) map.get("haveBabyStatus");
		activityStr = (String) map.get("activityStr");
		successful_tip_text.setText(nameStr + "，恭喜您，注册成功！");
		// Other callers hide the success banner and the skip button; the registration flow hides
		// the back button instead, and onKeyDown also ignores Back there.
		if (!"NewUserRegistrationActivity".equals(activityStr)) {
			successful_tip_text.setVisibility(View.GONE);
			successful_tip_text2.setVisibility(View.GONE);
			just_btn.setVisibility(View.GONE);
		} else {
			backButton.setVisibility(View.GONE);
		}

	}

	@Override
	public void initData() {

	}

	/**
	 * Holds the number the code was requested for; it is set only by the handler and the failure
	 * callback, never by GetVerificationCode itself.
	 */
	private String name;

	/**
	 * 获验证码
	 */
	private void GetVerificationCode() {
		String name = init_phone_registered_editview.getText().toString();
		// An empty input and any length other than 11 produce the same toast; only the length is
		// checked, not whether the characters are digits.
		if (TextUtils.isEmpty(name)) {
			handler.sendEmptyMessage(ISNULL_GET_VERIFICATION_CODE_MSG);
		} else if (name.length() != 11) {
			handler.sendEmptyMessage(ISNULL_GET_VERIFICATION_CODE_MSG);
		} else {
			userInfoShare = getSharedPreferences("user_data",
					Context.MODE_PRIVATE);
			accesstoken = userInfoShare.getString("accesstoken", "");
			expires = userInfoShare.getString("expires", "");
			// With no stored token the saved token and expiry are cleared and the user is sent
			// back to LoginXinerActivity, passing false as the last flag.
			if (TextUtils.isEmpty(accesstoken)) {
				handler.sendEmptyMessage(CERTIFICATION_OVERDUE);
				Editor editor = userInfoShare.edit();
				editor.putString("accesstoken", "");
				editor.putString("expires", "");
				editor.commit();
				xinerWindowManager.WindowIntentBack(
						BindingPhoneRegisterActivity.this,
						LoginXinerActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, false);
			} else {
				handler.sendEmptyMessage(SHOW_DIALOG_MSG);
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("name", name);
				param.put("accesstoken", accesstoken);
				// Both requests send code "0"; OnSuccessResponse treats a returned code "1" as the
				// code-request reply and any other code as the verification reply.
				param.put("code", "0");
				getVerificationCodeModel.StartRequest(param);
			}
		}
	}

	/**
	 * 验证手机号
	 */
	private void VerifyMobilePhone() {
		String verification_registeredStr = verification_registered_editview
				.getText().toString();
		if (TextUtils.isEmpty(verification_registeredStr)) {
			handler.sendEmptyMessage(ISNULL_GET_EIDT_TEXT_MSG);
		} else {
			// Both times are parsed with Long.parseLong, so a non-numeric stored expiry throws
			// NumberFormatException; for example now 1700000000 against expires 1700003600 passes
			// and the request is sent.
			if ((!TextUtils.isEmpty(accesstoken) && (Long
					.parseLong(Utils.getNowTime()) <= Long.parseLong(expires)))) {
				handler.sendEmptyMessage(SHOW_DIALOG_MSG);
				Map<String, Object> param = new HashMap<String, Object>();
				// Sends the stored field name, not whatever is in the phone box now.
				param.put("name", name);
				param.put("verification_registeredStr",
						verification_registeredStr);
				param.put("accesstoken", accesstoken);
				param.put("code", "0");
				verifyMobilePhoneModel.StartRequest(param);
			} else {
				handler.sendEmptyMessage(CERTIFICATION_OVERDUE);
				// Preferences are only loaded once a code was requested
				if (userInfoShare == null) {
					userInfoShare = getSharedPreferences("user_data",
							Context.MODE_PRIVATE);
				}
				Editor editor = userInfoShare.edit();
				editor.putString("accesstoken", "");
				editor.putString("expires", "");
				editor.commit();
				// Unlike the branch in GetVerificationCode, this return to login passes true as
				// the last flag.
				xinerWindowManager.WindowIntentBack(
						BindingPhoneRegisterActivity.this,
						LoginXinerActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
			}
		}
	}

	/**
	 * 60秒
	 */
	private void getSixtySeconds() {
		// Sixty seconds with a one-second tick; the label shows millisUntilFinished / 1000 with
		// integer division, so 59999 ms reads "(59s)".
		run_second = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Each tick keeps the button unclickable and grey; onFinish makes it clickable
				// again and relabels it for a fresh request.
				get_verification_registered_btn.setClickable(false);
				get_verification_registered_btn
						.setTextColor(getResources().getColor(
								R.color.gray_background_c2));
				sixty_seconds_registered.setVisibility(View.VISIBLE);
				sixty_seconds_registered.setText("(" + millisUntilFinished
						/ 1000 + "s)");
			}

			@Override
			public void onFinish() {
				get_verification_registered_btn.setClickable(true);
				get_verification_registered_btn.setText("重新获取");
				get_verification_registered_btn
						.setTextColor(getResources().getColor(
								R.color.orange_backgroup_ff));
				sixty_seconds_registered.setVisibility(View.INVISIBLE);
			}
		};
	}

	public void bindingPhoneRegisterClick(View v) {
		switch (v.getId()) {
		case R.id.get_verification_registered_btn:
			// The timer is built before the request so that run_second already exists when the
			// success message calls start(); if the request fails, the timer is never started.
			getSixtySeconds();
			GetVerificationCode();
			break;
		case R.id.the_next_registered_btn:
			VerifyMobilePhone();
			break;
		case R.id.just_btn:
			justActivity();
			break;
		case R.id.title_left_imageButton:
			xinerWindowManager.WindowBack(BindingPhoneRegisterActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
					XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
		default:
			break;
		}
	}

	/**
	 * Other callers get an empty result map; the registration flow moves on to MainActivity with
	 * the registered name and baby status.
	 */
	private void justActivity() {
		Map<String, Object> map = new HashMap<String, Object>();
		if (!"NewUserRegistrationActivity".equals(activityStr)) {
			xinerWindowManager.WindowBackResult(
					BindingPhoneRegisterActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
		} else {
			map.put("nameStr", nameStr);
			map.put("haveBabyStatus", haveBabyStatus);
			xinerWindowManager.WindowIntentForWard(
					BindingPhoneRegisterActivity.this, MainActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
					false, map);
		}
	}

	/**
	 * Runs on the handler after a successful verification; substring(8, 11) needs name to hold at
	 * least 11 characters.
	 */
	protected void initVerifyPhone() {

		String user_phone = name;
		String starStr = "*****";
		// Keeps the first three and last three digits and masks the middle five, e.g. 13812345678
		// becomes 138*****678; uses the verified number sent in VerifyMobilePhone.
		user_phone = user_phone.substring(0, 3) + starStr
				+ user_phone.substring(8, 11);
		SharedPreferences userInfoShare = getSharedPreferences("user_data",
				Context.MODE_PRIVATE);
		Editor editor = userInfoShare.edit();
		editor.putString("user_phone", user_phone);
		editor.commit();
		Map<String, Object> map = new HashMap<String, Object>();
		// Non-registration callers receive the masked number as phoneNum, and the registration
		// flow moves on to MainActivity as the skip button does.
		if (!"NewUserRegistrationActivity".equals(activityStr)) {
			map.put("phoneNum", user_phone);
			xinerWindowManager.WindowBackResult(
					BindingPhoneRegisterActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, false, map);
		} else {
			map.put("nameStr", nameStr);
			map.put("haveBabyStatus", haveBabyStatus);
			xinerWindowManager.WindowIntentForWard(
					BindingPhoneRegisterActivity.this, MainActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
					false, map);
		}
		Utils.showToast(BindingPhoneRegisterActivity.this, "绑定成功！");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: it closes the window for other callers and does nothing in the
		// registration flow, while every other key goes to the default handling.
		boolean Yes = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!"NewUserRegistrationActivity".equals(activityStr))
				xinerWindowManager.WindowBack(BindingPhoneRegisterActivity.this,
						XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
		} else {
			Yes = super.onKeyDown(keyCode, event);
		}
		return Yes;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A network failure, a server message and an empty message each get their own toast; with
		// no message, code "1" marks a failed code request and anything else a failed binding.
		if ("NetworkNotConnect".equals(strMsg)) {
			Utils.showToast(BindingPhoneRegisterActivity.this,
					R.string.no_net_connection);
		} else if (!TextUtils.isEmpty(strMsg)) {
			Utils.showToast(BindingPhoneRegisterActivity.this, strMsg);
			// On a server message the current input is stored as name, so a later verification
			// sends that number.
			name = init_phone_registered_editview.getText().toString();

		} else {
			if ("1".equals(code)) {
				Utils.showToast(BindingPhoneRegisterActivity.this, "验证码获取失败");

			} else {
				Utils.showToast(BindingPhoneRegisterActivity.this, "绑定失败");
			}
		}
		// The dialog is dismissed after every failure, whichever toast was shown.
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {

		if ("1".equals(code)) {
			handler.sendEmptyMessage(ISOK_GET_JSON_PHONE_CODE_MSG);
		} else {
			handler.sendEmptyMessage(ISOK_VERIFY_MOBILE_PHONE_MSG);
		}
		// The dismiss is queued after the routing message, so the handler handles the result first
		// and then dismisses the dialog.
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}
}
