/*
 * Second step of password recovery: takes the phone number and verification code passed on by
 * RetrievePasswordActivity, checks the new password against its confirmation, and asks
 * RetrievePasswordNextPageModel to reset it. The model reports back through OnSuccessResponse or
 * OnFailedResponse. Like the input check, these only post message ids to a Handler, which shows
 * toasts and the progress dialog and, on success, returns to LoginXinerActivity. A layout listener
 * also shows or hides a bottom layout depending on how much of the window the content view fills.
 */
package cn.com.evrilor.login_register.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.login_register.model.RetrievePasswordNextPageModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RetrievePasswordNextPageActivity extends Activity implements
ActivityInterface, View.OnFocusChangeListener, ServerResponse {
	private static final int SHOW_DIALOG_MSG = 0;
	private static final int FINISH_DIALOG_MSG = 1;
	private static final int ISNULL_PASSWORD_MSG = 2;
	private static final int ISNULL_PASSWORD2_MSG = 3;
	private static final int SINULL_SET_PASSWORD_MSG = 4;
	private static final int ISOK_SET_PASSWORD_MSG = 5;

	/**
	 * Created lazily on the first SHOW_DIALOG_MSG and reused after that.
	 */
	private MyProgressDialog myProgressDialog;
	@ViewInject(click = "retrievePasswordNextPageClick", id=R.id.title_left_imageButton)
	private ImageButton title_left_imageButton;
	@ViewInject(id=R.id.title_main_textView)
	private TextView title_main_textView;
	@ViewInject(id=R.id.input_news_password)
	private EditText input_news_password;
	@ViewInject(id=R.id.confirm_password)
	private EditText confirm_password;
	@ViewInject(click = "retrievePasswordNextPageClick", id=R.id.confirm_button)
	private MyTextView confirm_button;
	@ViewInject(id=R.id.registration_prompt_text)
	private MyTextView registration_prompt_text;

	@ViewInject(id=R.id.reset_password_layout)
	private View mainView;
	@ViewInject(id=R.id.bottom_layout)
	private RelativeLayout bottom_layout;


	private RetrievePasswordNextPageModel passwordNextPageModel;
	private String returnMsgStr;
	/**
	 * Read once in initView from the parameter map and sent unchanged with the reset request.
	 */
	private String name;
	private String code;

	XinerWindowManager xinerWindowManager;
	XinerHttp xinerHttp=new XinerHttp(RetrievePasswordNextPageActivity.this);

	private String server_status="2";

	/**
	 * Built during activity construction on the main thread, so every case below runs on that
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							RetrievePasswordNextPageActivity.this, true);
				}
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
			case ISNULL_PASSWORD_MSG:
				Toast.makeText(RetrievePasswordNextPageActivity.this,
						"请输入正确的密码", Constant.TOAST_TIME)
						.show();
				break;

			case ISNULL_PASSWORD2_MSG:
				Toast.makeText(RetrievePasswordNextPageActivity.this,
						"密码与确认密码不一致", Constant.TOAST_TIME)
						.show();

				break;

			// Shows returnMsgStr when it holds text, and a generic failure message otherwise.
			case SINULL_SET_PASSWORD_MSG:

				if(!TextUtils.isEmpty(returnMsgStr)){
					Toast.makeText(RetrievePasswordNextPageActivity.this,
							returnMsgStr, Constant.TOAST_TIME).show();
				}else{
					Toast.makeText(RetrievePasswordNextPageActivity.this,
							"重置密码失败", Constant.TOAST_TIME).show();
				}
				break;

			case ISOK_SET_PASSWORD_MSG:// 密码重置成功
				Toast.makeText(RetrievePasswordNextPageActivity.this,
						"密码已重置，请重新登录", Constant.TOAST_TIME).show();
				initSetPassword();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password_nextpage);
		XinerActivity.initInjectedView(this);
		xinerWindowManager=XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		passwordNextPageModel = new RetrievePasswordNextPageModel(this);
		passwordNextPageModel.addResponseListener(this);
		// The values come from the map built by RetrievePasswordActivity.initVerifyPhone. A
		// missing key leaves name or code null, and that null is sent with the request.
		Map<String, Object> map= xinerWindowManager.getIntentParam(RetrievePasswordNextPageActivity.this);
		name=(String) map.get("name");
		code=(String) map.get("code");

		title_left_imageButton
				.setBackgroundResource(R.drawable.back_xiner_click_file);
		title_left_imageButton.setVisibility(View.VISIBLE);
		title_main_textView.setText("找回密码");
		title_main_textView.setVisibility(View.VISIBLE);

		// Runs on every layout pass and is never removed. The value checked is root height minus
		// content height: a 1920 px root and 1100 px content give 820, which is above 300, so the
		// bottom layout shows.
		mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int heightDiff = mainView.getRootView().getHeight()
						- mainView.getHeight();
				if (heightDiff > 300) {// 高度差超过300时，一般为显示虚拟键盘事件
					bottom_layout.setVisibility(View.VISIBLE);
				} else {
					bottom_layout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void initData() {

	}

	/**
	 * Checks run in order. First, an empty password or a length outside 8 to 24 inclusive shows
	 * the same toast: 7 or 25 characters fail, 8 passes. Next, a mismatch with the confirmation
	 * shows its own toast. Only when every check passes is the dialog shown and the request sent
	 * with both passwords.
	 */
	private void Registered() {	//重置密码
		String password = input_news_password.getText().toString();
		String password2 = confirm_password.getText().toString();
		if (TextUtils.isEmpty(password)) {
			handler.sendEmptyMessage(ISNULL_PASSWORD_MSG);
		} else {
			if ((password.length() < 8) || (password.length() > 24)) {
				handler.sendEmptyMessage(ISNULL_PASSWORD_MSG);
			} else {
				if(!password.equals(password2)){				
					handler.sendEmptyMessage(ISNULL_PASSWORD2_MSG);
				}else{	
					handler.sendEmptyMessage(SHOW_DIALOG_MSG);
					Map<String, Object> param = new HashMap<String, Object>();// 重置密码请求参数
					param.put("name", name);
					param.put("code", code);
					param.put("password", password);
					param.put("password2", password2);
					passwordNextPageModel.StartRequest(param);
				}
			}
		}
	}

	/**
	 * Click target named in the ViewInject annotations.
	 */
	public void retrievePasswordNextPageClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_button:
			Registered();
			break;

		case R.id.title_left_imageButton:
			//返回
			xinerWindowManager.WindowBack(RetrievePasswordNextPageActivity.this,
					XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
					XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
			break;
		}
	}

	/**
	 * Unlike the title button, the back key does not use WindowBack. It starts a new
	 * RetrievePasswordActivity and finishes this one, so the user returns to a fresh first step
	 * and must request a new code.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
			//返回
			Intent intent = new Intent(RetrievePasswordNextPageActivity.this,
					RetrievePasswordActivity.class);
			startActivity(intent);	
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void initSetPassword() {// 设置密码
		xinerWindowManager.WindowIntentBack(RetrievePasswordNextPageActivity.this,
				LoginXinerActivity.class,XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	/**
	 * Both password fields show the same length hint when they gain focus; losing focus leaves the
	 * hint text as it is.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String showContent1 = null;
		switch (v.getId()) {
		case R.id.input_news_password:
			if (hasFocus) {
				showContent1 = "密码8-24位，建议字母、数字、符号组合";
				registration_prompt_text.setText(showContent1);
			}
			break;
		case R.id.confirm_password:
			if (hasFocus) {
				showContent1 = "密码8-24位，建议字母、数字、符号组合";
				registration_prompt_text.setText(showContent1);
			}
			break;
		}
	}

	/**
	 * Checks the network sentinel first, then any server message, and otherwise shows a generic
	 * reset-failure text. The dialog is dismissed on every path.
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		if ("NetworkNotConnect".equals(strMsg)) {
			Utils.showToast(this, R.string.no_net_connection);
		}
		else {
				if (!TextUtils.isEmpty(strMsg)) {
					Utils.showToast(this, strMsg);
				} else {
					Utils.showToast(this, "重置密码失败");
				}
		}
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

	/**
	 * The response code is ignored, so any success counts as a completed reset. The reset message
	 * is queued before the dismiss message, so the handler processes them in that order.
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		handler.sendEmptyMessage(ISOK_SET_PASSWORD_MSG);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}
}
