/*
 * Edits the name of the mailbox identified by bid, starting from the name the caller passed in.
 * Input is capped by Utils.getByteLength at maxLength. The confirm button sends babyName and bid
 * through UpDataPostDataModel, which answers through OnSuccessResponse or OnFailedResponse. On
 * success the handler sets Constant flags, shows a toast and returns the new name to the caller
 * under "babyname". The progress dialog is shown and dismissed only through handler messages.
 */
package cn.com.evrilor.post_manage.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.post_manage.model.UpDataPostDataModel;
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
 * 此类用途：修改名字界面
 */
public class ModifyNameActivity extends BaseActivity implements
		ActivityInterface, ServerResponse {

	@ViewInject(id = R.id.title_left_imageButton, click = "modifyNameClick")
	private ImageView backButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	// 自定义输入框
	@ViewInject(id = R.id.baby_name)
	private ClearEditText babyNameEt;
	/**
	 * Injected from the same id as babyNameEt, so both fields refer to one input view.
	 */
	@ViewInject(id = R.id.baby_name)
	private ClearEditText updata_babypost_name_editview;
	// 提交按钮
	@ViewInject(id = R.id.confirm_button, click = "modifyNameClick")
	private MyTextView loginButton;
	// 显示进度条
	private MyProgressDialog myProgressDialog = null;
	// 屏幕操作类
	private XinerWindowManager xinerWindowManager;
	// 修改Model
	private UpDataPostDataModel upDataPostDataModel;
	// 昵称提示char长度
	private int maxLength = 6;
	// bid
	private String bid;
	// 昵称
	private String babyName;
	// 开始加载框
	private static final int SHOW_DIALOG_MSG = 0;
	// 结束加载框
	private static final int FINISH_DIALOG_MSG = 1;
	// 上传成功
	private static final int ISOK_UPFATA_MSG = 3;
	// 用户名空
	private static final int ISNULL_NAME_MSG = 4;

	/**
	 * Runs on the main thread, so the callbacks can post dialog and navigation work here in order.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				// A dialog is created and shown only when none exists yet.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							ModifyNameActivity.this, true);
					myProgressDialog.show();
				}
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;

			case ISOK_UPFATA_MSG:
				// Both flags are raised when the edited mailbox is the one in Constant.BID;
				// otherwise only IS_UPDATA_BABYNAME is raised.
				if (Constant.BID.equals(bid)) {
					Constant.IS_UPDATA_BABYNAME = true;
					Constant.IS_CURRENT_BABY = true;
				} else {
					Constant.IS_UPDATA_BABYNAME = true;
				}
				Utils.showToast(ModifyNameActivity.this, "修改成功");
				// The name is read again from the input so the value returned matches what was
				// sent.
				babyName = updata_babypost_name_editview.getText().toString();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("babyname", babyName);
				// Closes this screen and hands the map back to the caller as its result.
				xinerWindowManager.WindowBackResult(ModifyNameActivity.this,
						XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_name);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.modify_baby_nameStr);
		// The caller's "name" seeds the input and "bid" picks the mailbox to update.
		Map<String, Object> param = xinerWindowManager.getIntentParam(this);
		// 昵称
		babyName = (String) param.get("name");
		bid = (String) param.get("bid");
		babyNameEt.setText(babyName);
		babyNameEt.addTextChangedListener(new TextWatcher() {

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
				// When the byte length exceeds maxLength (6), the text is cut to that limit,
				// written back and a toast is shown.
				if (Utils.getByteLength(s.toString()) > maxLength) {
					String textContent = Utils.getCutString(s.toString(),
							maxLength);
					updata_babypost_name_editview.setText(textContent);
					// The cursor is moved to the end because setText resets the selection.
					updata_babypost_name_editview.setSelection(textContent
							.length());
					Utils.showToast(ModifyNameActivity.this,
							R.string.edit_content_outOfLength);
				}
			}
		});
	}

	@Override
	public void initData() {

	}

	/**
	 * Handles the confirm and back buttons, ignoring rapid repeat taps.
	 */
	public void modifyNameClick(View v) {
		if (Utils.isFastDoubleClick()) {
			return;
		} else {
			switch (v.getId()) {
			case R.id.confirm_button:
				upDataPostDataThread();
				break;
			case R.id.title_left_imageButton:
				BackParentDir();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 此方法用途：更改邮箱名字
	 */
	private void upDataPostDataThread() {
		babyName = updata_babypost_name_editview.getText().toString();
		// An empty name sends no request and shows no dialog.
		if (TextUtils.isEmpty(babyName)) {
			handler.sendEmptyMessage(ISNULL_NAME_MSG);
		} else {
			handler.sendEmptyMessage(SHOW_DIALOG_MSG);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("babyName", babyName);
			map.put("bid", bid);
			// Each submission builds a new model and attaches this activity as its listener before
			// starting the request.
			upDataPostDataModel = new UpDataPostDataModel(this);
			upDataPostDataModel.addResponseListener(this);
			upDataPostDataModel.StartRequest(map);
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// For Constant.DNF_CODE the dialog is only dismissed; for any other failure the message is
		// shown first.
		if (Constant.DNF_CODE.equals(code)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else {
			Utils.requestFailedToast(this, strMsg);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}

	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Posted in this order, so the result is returned and the window closed before the dialog
		// is dismissed.
		handler.sendEmptyMessage(ISOK_UPFATA_MSG);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key uses the same animated return as the title button, skipping the default
			// handling.
			BackParentDir();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 此方法用途：返回上一级界面
	 */
	private void BackParentDir() {
		xinerWindowManager
				.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}
}
