/*
 * Lets the user rename a family. It reads familyName, id and boxnum from the launching window
 * parameters, pre-fills the edit box and limits its length as the user types. On save it sends the
 * name, id and boxnum through ModifyFamilyNameModel. The server callbacks only post handler
 * messages, so toasts, the progress dialog and the return to the caller all run on the main
 * thread. On success it goes back with name and boxnum as the result map.
 */
package cn.com.evrilor.family_manage.activity;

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

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.family_manage.model.ModifyFamilyNameModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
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

public class ModifyFamilyNameActivity extends BaseActivity implements
		ActivityInterface, ServerResponse {

	@ViewInject(click = "modifyFamilyNameClick", id = R.id.title_left_imageButton)
	ImageButton backButton;
	@ViewInject(click = "modifyFamilyNameClick", id = R.id.updata_family_name_btn)
	MyTextView updata_family_name_btn; // 保存按钮
	@ViewInject(id = R.id.updata_family_name_editview)
	private ClearEditText updata_family_name_editview; // 编辑家族名称
	@ViewInject(id = R.id.title_main_textView)
	TextView title;

	/* 请求窗口的管理器 */
	private XinerWindowManager xinerWindowManager;
	private MyProgressDialog myProgressDialog;
	/**
	 * The limit is measured with Utils.getByteLength, not with the character count.
	 */
	private int maxLength = 6;
	private String familyName = "";
	private String familyId;
	private String boxnum;
	/**
	 * Set by OnFailedResponse before it posts ISNOT_UPFATA_MSG, so the handler sees the server's
	 * message.
	 */
	private String returnMsgStr;

	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;
	private final int ISNOT_UPFATA_MSG = 2;
	private final int ISOK_UPFATA_MSG = 3;
	private final int ISNULL_NAME_MSG = 4;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							ModifyFamilyNameActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case ISNOT_UPFATA_MSG: // 数据修改回调失败
				// If the server message is empty, the handler falls back to a fixed failure text.
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Utils.showToast(ModifyFamilyNameActivity.this, returnMsgStr);
				} else {
					Utils.showToast(ModifyFamilyNameActivity.this, "修改失败");
				}
				break;
			case ISOK_UPFATA_MSG: // 数据修改回调成功
				updataOKBack();

				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updata_family_name);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		Map<String, Object> map = xinerWindowManager
				.getIntentParam(ModifyFamilyNameActivity.this);
		// The caller must supply familyName, id and boxnum; a missing key leaves that field null.
		familyName = (String) map.get("familyName");
		familyId = (String) map.get("id");
		boxnum = (String) map.get("boxnum");
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		backButton.setVisibility(View.VISIBLE);
		title.setText("修改家族名称");
		title.setVisibility(View.VISIBLE);
		updata_family_name_editview.setText(familyName);
		updata_family_name_editview.addTextChangedListener(new TextWatcher() {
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
				// When the text measures over maxLength, Utils.getCutString shortens it and the
				// edit box is reset. That setText fires this watcher again, which cuts once more
				// only if the result still measures over the limit.
				int length = Utils.getByteLength(s.toString());
				if (length > maxLength) {
					String textContent = Utils.getCutString(s.toString(),
							maxLength);
					updata_family_name_editview.setText(textContent);

					// setText moves the cursor, so it is put back at the end of the cut text.
					updata_family_name_editview.setSelection(textContent
							.length());
					Utils.showToast(ModifyFamilyNameActivity.this,
							R.string.edit_content_outOfLength);
				}
			}
		});
	}

	@Override
	public void initData() {
	}

	public void modifyFamilyNameClick(View v) {
		if (Utils.isFastDoubleClick()) {
			// 如果是快速点击了则不做反应
		} else {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			case R.id.updata_family_name_btn:
				upDataPostData();
				break;
			}
		}
	}

	/**
	 * 提交修改的家族名称
	 */
	private void upDataPostData() {
		familyName = updata_family_name_editview.getText().toString();
		// An empty name is never sent to the server.
		if (TextUtils.isEmpty(familyName)) {
			handler.sendEmptyMessage(ISNULL_NAME_MSG);
		} else {
			// The progress dialog is shown before the request; either callback later posts
			// FINISH_DIALOG_MSG to hide it.
			handler.sendEmptyMessage(SHOW_DIALOG_MSG);
			ModifyFamilyNameModel modifyFamilyNameModel = new ModifyFamilyNameModel(
					ModifyFamilyNameActivity.this);
			modifyFamilyNameModel.addResponseListener(this);
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("familyName", familyName);
			paramsMap.put("familyId", familyId);
			paramsMap.put("boxnum", boxnum);
			modifyFamilyNameModel.StartRequest(paramsMap);
		}
	}

	/**
	 * 修改成功后返回
	 */
	private void updataOKBack() {
		Utils.showToast(this, "修改成功");
		// The name is read again from the edit box at the moment of return, not taken from the
		// value that was sent.
		familyName = updata_family_name_editview.getText().toString();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", familyName);
		map.put("boxnum", boxnum);
		// The result map with name and boxnum goes back to the screen that opened this one.
		xinerWindowManager.WindowBackResult(ModifyFamilyNameActivity.this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
	}

	private void BackParentDir() {
		xinerWindowManager.WindowBack(this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// For Constant.DNF_CODE only the progress dialog is closed, with no failure toast.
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
		// The success message is posted before the dismiss message, and the handler processes them
		// in that order.
		handler.sendEmptyMessage(ISOK_UPFATA_MSG);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}
}
