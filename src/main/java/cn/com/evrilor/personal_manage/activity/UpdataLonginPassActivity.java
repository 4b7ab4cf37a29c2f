/*
 * Lets a signed-in user change the login password. It reads the old, new and confirmation fields,
 * checks their lengths and that they match, then encrypts the values into one string and sends it
 * through ModifyPassModel. Failed validation and the server callbacks only post message codes to
 * the handler. The handler shows toasts, toggles the progress dialog or navigates back. The
 * activity registers itself as the model's response listener, so OnSuccessResponse and
 * OnFailedResponse arrive here after StartRequest. A layout listener also shows or hides the
 * bottom bar by comparing the root and content heights.
 */
package cn.com.evrilor.personal_manage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import cn.com.evrilor.personal_manage.model.ModifyPassModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyAes;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/** 修改登录密码页面 **/
public class UpdataLonginPassActivity extends Activity implements ActivityInterface, View.OnFocusChangeListener, ServerResponse {
	/**
	 * Message codes for the handler below. Each what value selects one switch case, so any new
	 * code must differ from the others.
	 */
	private final static int FINISH_DIALOG_MSG = 1;
	private final static int SHOW_DIALOG_MSG = 0;
	private final static int CERTIFICATION_OVERDUE = 2;

	private final static int ISNULL_PASSWORD_MSG = 3;
	private final static int ISNULL_PASSWORD2_MSG = 4;
	private final static int ISNOT_UPDATA_PASS_MSG = 5;
	private final static int ISOK_UPDATA_PASS_MSG = 6;
	private final static int MAIN_ACTIVITY_LOGINED_MSG = 8;
	
	
	@ViewInject(id = R.id.updata_login_pass_layout)
	private View mainView;
	@ViewInject(id = R.id.bottom_layout)
	private RelativeLayout bottom_layout;

	@ViewInject(click = "updataLonginPassClick", id = R.id.updata_login_pass_btn)
	private MyTextView updata_login_pass_btn;
	@ViewInject(click = "updataLonginPassClick", id = R.id.title_left_imageButton)
	private ImageButton title_left_imageButton;

	@ViewInject(id = R.id.init_old_pass_editview)
	private EditText init_old_pass_editview;
	@ViewInject(id = R.id.enter_new_pass_edit)
	private EditText enter_new_pass_edit;
	@ViewInject(id = R.id.confirm_new_pass_edit)
	private EditText confirm_new_pass_edit;

	@ViewInject(id = R.id.registration_prompt_text)
	private MyTextView registration_prompt_text;
	@ViewInject(id = R.id.title_main_textView)
	private TextView title_main_textView;

	/**
	 * Created on the first SHOW_DIALOG_MSG and reused for every later request on this page.
	 */
	private MyProgressDialog myProgressDialog;
	/**
	 * Server error text stored by OnFailedResponse before it posts ISNOT_UPDATA_PASS_MSG. The
	 * handler shows a fixed message instead when this is null or empty.
	 */
	private String returnMsgStr;
	XinerWindowManager xinerWindowManager;

	/**
	 * The no-argument Handler binds to the looper of the thread constructing the activity, the
	 * main thread. Messages posted from any thread therefore reach the views safely through this
	 * switch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case SHOW_DIALOG_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							UpdataLonginPassActivity.this, true);
				}
				// Any exception from show() is swallowed, so a dialog that cannot be displayed
				// does not stop the password request.
				try {
					myProgressDialog.show();
				} catch (Exception e) {
				}
				break;
			case CERTIFICATION_OVERDUE:
				Toast.makeText(UpdataLonginPassActivity.this, "认证身份过期，请重新登录",
						Constant.TOAST_TIME).show();
				break;
			case ISNULL_PASSWORD_MSG:
				Toast.makeText(UpdataLonginPassActivity.this, "请输入正确的密码",
						Constant.TOAST_TIME).show();
				break;
				
			case ISNULL_PASSWORD2_MSG:
				Toast.makeText(UpdataLonginPassActivity.this, "密码与确认密码不一致",Constant.TOAST_TIME).show();
				break;
				
			case ISNOT_UPDATA_PASS_MSG:
				if (!TextUtils.isEmpty(returnMsgStr)) { 
					Toast.makeText(UpdataLonginPassActivity.this, returnMsgStr,Constant.TOAST_TIME).show();
				}else{
					Toast.makeText(UpdataLonginPassActivity.this, "修改密码失败",Constant.TOAST_TIME).show();
				}
				break;
			case ISOK_UPDATA_PASS_MSG:
					Toast.makeText(UpdataLonginPassActivity.this, "修改密码成功",Constant.TOAST_TIME).show();
					// After success, the page closes through the window manager with the same
					// push-right animation used for going back.
					xinerWindowManager.WindowBack(UpdataLonginPassActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
				break;
			case MAIN_ACTIVITY_LOGINED_MSG:
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Utils.showToast(UpdataLonginPassActivity.this, returnMsgStr);
				}else{
					Utils.showToast(UpdataLonginPassActivity.this, R.string.logindateStr);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updata_longin_pass);
		XinerActivity.initInjectedView(this);
		xinerWindowManager=XinerWindowManager.create(this);
		initView();
	}

	@Override
	public void initView() {
		title_left_imageButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title_left_imageButton.setVisibility(View.VISIBLE);
		title_main_textView.setText("修改登录密码");
		title_main_textView.setVisibility(View.VISIBLE);
		
		// All three fields share this activity as their focus listener, so focusing any of them
		// shows the length hint.
		init_old_pass_editview.setOnFocusChangeListener(this);
		enter_new_pass_edit.setOnFocusChangeListener(this);
		confirm_new_pass_edit.setOnFocusChangeListener(this);
		// Replaces the injected registration_prompt_text reference with the updata_login_pass_text
		// view, so onFocusChange writes its hints there.
		registration_prompt_text = (MyTextView)findViewById(R.id.updata_login_pass_text);
		mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// show the bottom layout while the soft keyboard takes up the screen
						int diff = mainView.getRootView().getHeight() - mainView.getHeight();
						// The gap between root height and content height, in pixels, is taken as
						// the keyboard height. For example, root 1920 and content 1100 give 820,
						// which is above 300, so the bar shows. Root 1920 and content 1850 give
						// 70, so the bar is hidden.
						if (diff > 300) {
							bottom_layout.setVisibility(View.VISIBLE);
						} else {
							bottom_layout.setVisibility(View.GONE);
						}
					}
                });
	}

	@Override
	public void initData() {
		SharedPreferences userInfoShare = getSharedPreferences("user_data",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfoShare.edit();
		editor.putString("key", "");
		editor.commit();
	}

	/**
	 * Starts no thread; validation and StartRequest run on the caller's thread. The checks run in
	 * order, so only the first failing one posts a toast.
	 */
	private void updataPassThread() {
		final String oldpass = init_old_pass_editview.getText().toString();
		final String newpass = enter_new_pass_edit.getText().toString();
		final String newpasstwo = confirm_new_pass_edit.getText().toString();
		// The old password must be 8 to 24 characters inclusive. A 7- or 25-character value posts
		// ISNULL_PASSWORD_MSG and sends nothing.
		if (TextUtils.isEmpty (oldpass)||oldpass.length()<8||oldpass.length()>24) {
			handler.sendEmptyMessage(ISNULL_PASSWORD_MSG);
		}else if (TextUtils.isEmpty (newpass)||newpass.length()<8||newpass.length()>24) {
			handler.sendEmptyMessage(ISNULL_PASSWORD_MSG);
		}else if (!newpass.equals(newpasstwo)||TextUtils.isEmpty(newpass)||TextUtils.isEmpty(newpasstwo)) {
			handler.sendEmptyMessage(ISNULL_PASSWORD2_MSG);
		}else {
			try {
				// The dialog is posted before the request so it shows while waiting. The response
				// callbacks dismiss it, or the catch below does if setup throws.
				handler.sendEmptyMessage(SHOW_DIALOG_MSG);
				MyAes myAes = new MyAes();
				// Joins UID, old, new and confirmation passwords, in that order, with a
				// double-quote character between each.
				String jsonStrPostBefore = Constant.UID + "\"" + oldpass + "\"" + newpass + "\"" + newpasstwo;
				String encryptStr = myAes.encrypt(jsonStrPostBefore);
				// The encrypted text goes through Utils.replaceNamePass and is then sent as the
				// single encryptStr parameter.
				encryptStr = Utils.replaceNamePass(encryptStr);
				ModifyPassModel modifyPassModel = new ModifyPassModel(this);
				modifyPassModel.addResponseListener(this);
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("encryptStr", encryptStr);
				modifyPassModel.StartRequest(paramsMap);
			} catch (Exception e) {
				e.fillInStackTrace();
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			} 
		}
	}

	/**
	 * Bound through the ViewInject click attribute to both the confirm button and the title back
	 * button; it dispatches on the view id.
	 */
	public void updataLonginPassClick(View v) {
		switch (v.getId()) {
		case R.id.updata_login_pass_btn: //确定按钮
			updataPassThread();
			break;
		case R.id.title_left_imageButton: //返回按钮 
			finish();
			overridePendingTransition( R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Hardware back finishes with the same push-right animation as the title back button and
	 * consumes the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * A hint is set only when a field gains focus. Losing focus leaves the last hint on screen.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String showContent = "";
		switch (v.getId()) {
		case R.id.init_old_pass_editview:
			if(hasFocus){
				showContent = "密码8-24位，建议字母、数字、符号组合";
				registration_prompt_text.setText(showContent);
			}
			break;
		case R.id.enter_new_pass_edit:
			if(hasFocus){
				showContent = "密码8-24位，建议字母、数字、符号组合";
				registration_prompt_text.setText(showContent);
			}
			break;
		case R.id.confirm_new_pass_edit:
			if(hasFocus){
				showContent = "密码8-24位，建议字母、数字、符号组合";
				registration_prompt_text.setText(showContent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// For DNF_CODE the dialog is just dismissed with no toast. Other failures store strMsg
		// first, so the handler can read it when ISNOT_UPDATA_PASS_MSG runs before the dismissal.
		if (Constant.DNF_CODE.equals(code)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}else {
			returnMsgStr = strMsg;
			handler.sendEmptyMessage(ISNOT_UPDATA_PASS_MSG);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The success toast and navigation are posted before the dismissal, and the handler runs
		// them in posting order.
		handler.sendEmptyMessage(ISOK_UPDATA_PASS_MSG);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}
}
