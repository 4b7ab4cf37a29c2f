/*
 * Runs the first step of password recovery: the user enters a mobile number, asks the server for a
 * verification code, types it in, and once the server accepts it the user is sent to
 * RetrievePasswordNextPageActivity with the number and code. Two models send the requests and both
 * report back through OnSuccessResponse and OnFailedResponse. Those callbacks and the input checks
 * only post message ids to a Handler, which shows dialogs and toasts, starts the timer and
 * navigates. The fields name and code carry state from the first request to the second and then on
 * to the next screen.
 */
package cn.com.evrilor.login_register.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.login_register.model.GetVerificationCodeModel;
import cn.com.evrilor.login_register.model.VerifyMobilePhoneModel;
import cn.com.evrilor.utils.CommonDialog;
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

public class RetrievePasswordActivity extends Activity implements
		ActivityInterface, ServerResponse {
	/**
	 * Message ids understood by handler; senders post them with sendEmptyMessage and attach no
	 * payload, so each case reads any data it needs from fields or views.
	 */
	private static final int SHOW_DIALOG_MSG = 0;
	private static final int FINISH_DIALOG_MSG = 1;
	private static final int ISOK_GET_JSON_PHONE_CODE_MSG = 2;
	private static final int ISNULL_GET_EIDT_TEXT_MSG = 3;
	private static final int ISOK_VERIFY_MOBILE_PHONE_MSG = 4;
	private static final int ISNULL_GET_VERIFICATION_CODE_MSG = 5;
	private static final int CUSTOMER_SERVICE_COMPLAIN_MSG = 6;

	/**
	 * Created lazily on the first SHOW_DIALOG_MSG and reused for every later request.
	 */
	MyProgressDialog myProgressDialog;
	@ViewInject(click = "retrievePasswordClick", id = R.id.title_left_imageButton)
	private ImageButton title_left_imageButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title_main_textView;
	@ViewInject(id = R.id.init_phone_editview)
	private EditText init_phone_editview;
	@ViewInject(id = R.id.six_verification_editview)
	private EditText six_verification_editview;
	@ViewInject(id = R.id.sixty_seconds)
	private MyTextView sixty_seconds;
	@ViewInject(click = "retrievePasswordClick", id = R.id.get_verification_code_btn)
	private MyTextView get_verification_code_btn;
	@ViewInject(click = "retrievePasswordClick", id = R.id.the_next_btn)
	private MyTextView the_next_btn;
	@ViewInject(click = "retrievePasswordClick", id = R.id.customer_service_complain_num)
	private MyTextView complainNum;

	private GetVerificationCodeModel getVerificationCodeModel;
	private VerifyMobilePhoneModel verifyMobilePhoneModel;
	/**
	 * getSixtySeconds replaces this timer on every code-button click, but it is started only when
	 * the server accepts the code request, so a failed request leaves the button usable.
	 */
	private CountDownTimer run_second;
	private String returnMsgStr;
	/**
	 * Number the code was requested for. It is assigned only when the code request succeeds or
	 * fails with a server message, and is null before that. VerifyMobilePhone sends this value
	 * rather than the current text, so edits made after requesting are ignored.
	 */
	private String name;
	/**
	 * Code that passed the server check; initVerifyPhone reads it.
	 */
	private String code;

	private XinerWindowManager xinerWindowManager;
	/**
	 * Created while the activity is being constructed on the main thread, so every case below runs
	 * on that thread whichever thread the models call back on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							RetrievePasswordActivity.this, true);
				}
				// Any exception from show() is dropped; with no dialog showing, FINISH_DIALOG_MSG
				// then does nothing.
				try {
					myProgressDialog.show();
				} catch (Exception e) {

				}
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;

			// Code request accepted: start the countdown built by getSixtySeconds and record which
			// number the code was sent to.
			case ISOK_GET_JSON_PHONE_CODE_MSG:
				run_second.start();
				name = init_phone_editview.getText().toString();
				break;

			case ISNULL_GET_EIDT_TEXT_MSG:
				Toast.makeText(RetrievePasswordActivity.this, "验证码有误，请重新输入",
						Constant.TOAST_TIME).show();
				break;

			case ISOK_VERIFY_MOBILE_PHONE_MSG:// 验证码验证成功
				// The field must be set before initVerifyPhone, which reads it instead of the
				// view.
				code = six_verification_editview.getText().toString();
				initVerifyPhone();
				break;

			case ISNULL_GET_VERIFICATION_CODE_MSG:// 手机号码不正确
				Toast.makeText(RetrievePasswordActivity.this, "请输入正确的手机号",
						Constant.TOAST_TIME).show();
				break;

			case CUSTOMER_SERVICE_COMPLAIN_MSG:
				//拨打投诉热线
				Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" +  getString(R.string.customer_service_complain_num)));
				// ACTION_CALL dials at once instead of opening the dialer, which needs the
				// CALL_PHONE permission.
				startActivity(phoneIntent);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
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

		title_left_imageButton
				.setBackgroundResource(R.drawable.back_xiner_click_file);
		title_left_imageButton.setVisibility(View.VISIBLE);
		title_main_textView.setText("找回密码");
		title_main_textView.setVisibility(View.VISIBLE);

	}

	@Override
	public void initData() {

	}

	/**
	 * An empty entry and any length other than 11 characters (for example, a 10-character entry)
	 * show the same toast and send nothing. Otherwise the progress dialog is shown and the number
	 * is sent with code "1".
	 */
	private void GetVerificationCode() {// 获取验证码
		String name = init_phone_editview.getText().toString();
		if (TextUtils.isEmpty(name)) {
			handler.sendEmptyMessage(ISNULL_GET_VERIFICATION_CODE_MSG);
		} else {
			if (11 != name.length()) {
				handler.sendEmptyMessage(ISNULL_GET_VERIFICATION_CODE_MSG);
			} else {
				handler.sendEmptyMessage(SHOW_DIALOG_MSG);
				Map<String, Object> param = new HashMap<String, Object>();// 获取验证码请求参数
				param.put("name", name);
				param.put("code", "1");
				getVerificationCodeModel.StartRequest(param);
			}
		}
	}

	/**
	 * Relies on an earlier code request having set name. An empty code field only shows a toast
	 * and sends nothing.
	 */
	private void VerifyMobilePhone() {// 验证手机
		String verification_registeredStr = six_verification_editview.getText()
				.toString();
		if (TextUtils.isEmpty(verification_registeredStr)) {
			handler.sendEmptyMessage(ISNULL_GET_EIDT_TEXT_MSG);
		} else {
			handler.sendEmptyMessage(SHOW_DIALOG_MSG);
			Map<String, Object> param = new HashMap<String, Object>();// 验证手机请求参数
			param.put("name", name);
			param.put("verification_registeredStr", verification_registeredStr);
			param.put("code", "1");
			verifyMobilePhoneModel.StartRequest(param);
		}
	}

	/**
	 * Builds a 60-second timer that ticks once a second. Each tick locks and greys the code button
	 * and shows the remaining whole seconds, truncated by integer division, so 59400 ms shows
	 * "(59s)". onFinish unlocks the button, relabels it for a retry and hides the counter.
	 */
	private void getSixtySeconds() {// 60秒倒计时
		run_second = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				get_verification_code_btn.setClickable(false);
				get_verification_code_btn.setTextColor(getResources().getColor(
						R.color.gray_background_c2));
				sixty_seconds.setVisibility(View.VISIBLE);
				sixty_seconds.setText("(" + millisUntilFinished / 1000 + "s)");
			}

			@Override
			public void onFinish() {
				get_verification_code_btn.setClickable(true);
				get_verification_code_btn.setText("重新获取");
				get_verification_code_btn.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));
				sixty_seconds.setVisibility(View.INVISIBLE);

			}
		};
	}

	/**
	 * Click target named in the ViewInject annotations. The timer must be built before
	 * GetVerificationCode, because a successful reply starts run_second.
	 */
	public void retrievePasswordClick(View v) {
		switch (v.getId()) {
		case R.id.get_verification_code_btn:
			getSixtySeconds();
			GetVerificationCode();
			break;
		case R.id.the_next_btn:
			VerifyMobilePhone();
			break;
		// The dialog is given the handler and CUSTOMER_SERVICE_COMPLAIN_MSG, and the handler case
		// with that id places the call.
		case R.id.customer_service_complain_num:
			//投诉电话按钮
			CommonDialog commonDialog = new CommonDialog(RetrievePasswordActivity.this, handler, CUSTOMER_SERVICE_COMPLAIN_MSG, "", getString(R.string.customer_service_complain_num), 3, getString(R.string.call_up), getString(R.string.cancel_name)); 
			commonDialog.show();
			break;

		case R.id.title_left_imageButton:
			// 返回
			xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
			break;

		}
	}

	/**
	 * Passes name and code under these keys; RetrievePasswordNextPageActivity.initView reads them
	 * back by the same keys.
	 */
	protected void initVerifyPhone() {// 验证下一步
		// 跳转执行下一步操作
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("code", code);
		xinerWindowManager.WindowIntentForWard(RetrievePasswordActivity.this,
				RetrievePasswordNextPageActivity.class,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
				XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,map);
	}

	/**
	 * Consumes the back key and leaves with the same animation as the title button, so the default
	 * back handling never runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
			// 返回
			xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * "NetworkNotConnect" is matched as a sentinel message. A non-empty server message is shown as
	 * is and also stores the typed number in name. With no message, code "1" selects the
	 * code-request text and any other value the binding-failure text. The dialog is dismissed on
	 * every path.
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		if ("NetworkNotConnect".equals(strMsg)) {
			Utils.showToast(this, R.string.no_net_connection);
		} else {
			if (!TextUtils.isEmpty(strMsg)) {
				Utils.showToast(this, strMsg);
				name = init_phone_editview.getText().toString();
			} else {
				if ("1".equals(code))
					Utils.showToast(this, "验证码获取失败");
				else
					Utils.showToast(this, "绑定失败");
			}
		}
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

	/**
	 * Both models report here. Code "1" is treated as the code-request reply and any other value
	 * as the phone-check reply. The result message is queued before FINISH_DIALOG_MSG, so the
	 * handler acts on the result first and then dismisses the dialog.
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if ("1".equals(code))
			handler.sendEmptyMessage(ISOK_GET_JSON_PHONE_CODE_MSG);
		else
			handler.sendEmptyMessage(ISOK_VERIFY_MOBILE_PHONE_MSG);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}
}
