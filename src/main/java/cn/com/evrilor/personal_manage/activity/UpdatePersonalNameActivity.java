/*
 * Lets the user edit a name. The current value arrives as the "personalName" intent parameter
 * through XinerWindowManager and is shown in an edit field whose byte length is capped while
 * typing. On confirm, a non-empty value is sent through ModifyNameModel, with this activity as the
 * response listener. The callbacks post message codes to a main-thread handler, which toggles the
 * progress dialog, toasts errors, or returns a result map to the previous window.
 */
package cn.com.evrilor.personal_manage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.personal_manage.model.ModifyNameModel;
import cn.com.evrilor.utils.ClearEditText;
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

/**
 * 修改用户姓名页面
 */
public class UpdatePersonalNameActivity extends Activity implements ActivityInterface, ServerResponse {
	/**
	 * Holds the incoming name at start, then the submitted text, then the value returned on
	 * success.
	 */
	private String personalName = "";
	private final static int SHOW_DIALOG_MSG = 0;
	private final static int FINISH_DIALOG_MSG = 1;
	private final static int ISNOT_UPFATA_MSG = 2;
	private final static int ISOK_UPFATA_MSG = 3;
	private final static int ISNULL_NAME_MSG = 4;
	private final static int MAIN_ACTIVITY_LOGINED_MSG = 6;

	@ViewInject(id = R.id.title_main_textView)
	TextView title;
	@ViewInject(click = "updatePersonalNameClick", id = R.id.title_left_imageButton)
	ImageButton backButton;
	@ViewInject(click = "updatePersonalNameClick", id = R.id.updata_babypost_name_btn)
	MyTextView updata_babypost_name_btn;
	@ViewInject(id = R.id.updata_babypost_name_editview)
	private ClearEditText updata_babypost_name_editview;
	private MyProgressDialog myProgressDialog;
	private String returnMsgStr;
	private XinerWindowManager xinerWindowManager;
	/**
	 * Compared against Utils.getByteLength, so the cap counts bytes as that method measures them,
	 * not characters.
	 */
	private int maxLength = 6;

	/**
	 * Created while the activity is constructed, so messages run on the main thread. The server
	 * callbacks post here instead of touching views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(UpdatePersonalNameActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case ISOK_UPFATA_MSG:
				updataOKBack();
				break;
			case ISNOT_UPFATA_MSG:
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Utils.showToast(UpdatePersonalNameActivity.this, returnMsgStr);
				}else{
					Utils.showToast(UpdatePersonalNameActivity.this, "修改失败");
				}
				break;
			case MAIN_ACTIVITY_LOGINED_MSG:
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Utils.showToast(UpdatePersonalNameActivity.this, returnMsgStr);
				}else{
					Utils.showToast(UpdatePersonalNameActivity.this, R.string.logindateStr);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updata_personal_name);
		XinerActivity.initInjectedView(this);
		xinerWindowManager=XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		// The cast requires the parameter to be a String or null; any other type throws
		// ClassCastException.
		personalName = (String) xinerWindowManager.getIntentParam(this).get("personalName");
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		backButton.setVisibility(View.VISIBLE);
		title.setText("修改宝宝姓名");
		title.setVisibility(View.VISIBLE);
		// The text is set before the watcher is attached, so an initial value longer than
		// maxLength is not cut.
		updata_babypost_name_editview.setText(personalName);
		updata_babypost_name_editview.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Over the limit, the text is cut with Utils.getCutString. Calling setText here
				// re-enters this watcher, and the cycle ends only once the cut text's byte length
				// is within maxLength.
				if (Utils.getByteLength(s.toString()) > maxLength) {
					String textContent = Utils.getCutString(s.toString(),
							maxLength);
					updata_babypost_name_editview.setText(textContent);
					// The caret moves to the end of the shortened text so typing continues there.
					updata_babypost_name_editview.setSelection(textContent.length());
					Utils.showToast(UpdatePersonalNameActivity.this,R.string.edit_content_outOfLength);
				}
			}
		});
	}

	@Override
	public void initData() {
		
	}
	
	public void updatePersonalNameClick(View v) {
		switch (v.getId()) {
		case R.id.updata_babypost_name_btn:
			upDataPostData();
			break;
		case R.id.title_left_imageButton:
			backJustActivity();
			break;
		default:
			break;
		}
	}

	private void upDataPostData(){
		personalName = updata_babypost_name_editview.getText().toString();
		// Empty input sends no request and shows no dialog.
		if (TextUtils.isEmpty(personalName)) {
			handler.sendEmptyMessage(ISNULL_NAME_MSG);
		}else{
			// The dialog is posted before the request; the response callbacks dismiss it.
			handler.sendEmptyMessage(SHOW_DIALOG_MSG);
			ModifyNameModel modifyNameModel = new ModifyNameModel(this);
			modifyNameModel.addResponseListener(this);
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("personalName", personalName);
			modifyNameModel.StartRequest(paramsMap);
		}
	}

	/**
	 * 修改成功后返回
	 */
	private void updataOKBack() {
		// The result map uses the same personalName key that initView reads from the incoming
		// parameters.
		personalName = "修改了";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("personalName", personalName);
		// Closes with a push-right animation and hands the map back to the previous window.
		xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true,map);
	}

	/**
	 * Closes with the same animation as a successful save but returns no result map.
	 */
	private void backJustActivity() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	/**
	 * Hardware back takes the same no-result path as the title button and consumes the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backJustActivity();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// DNF_CODE failures only dismiss the dialog. Other failures store strMsg first, so the
		// toast shows the server text when ISNOT_UPFATA_MSG runs.
		if (Constant.DNF_CODE.equals(code)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else {
			returnMsgStr = strMsg;
			handler.sendEmptyMessage(ISNOT_UPFATA_MSG);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The result navigation is posted before the dismissal, and the handler processes them in
		// posting order.
		handler.sendEmptyMessage(ISOK_UPFATA_MSG);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}
}
