/*
 * Shows the message thread for one contact, whose nid comes from the launch parameters, and lets
 * the user send a line into it. Loading and sending go through two models that report back on the
 * ServerResponse callbacks. Those callbacks only store the message text and post message codes,
 * and the Handler makes every view change. The response code "xinerSend" marks a send result. A
 * successful send appends the line locally instead of re-fetching. A prompt broadcast re-fetches
 * the thread with the clear flag set when the new-message count for this nid is nonzero.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.adapter.HaveXinerDialogAdapter;
import cn.com.evrilor.baby_kindergarten.model.HaveXinerDialogModel;
import cn.com.evrilor.baby_kindergarten.model.HaveXinerSendModel;
import cn.com.evrilor.baby_kindergarten.protocol.HaveXinerDialogAdapterBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class KinderGartenHaveXinerDialogueActivity extends AbsListViewBaseActivity implements ActivityInterface, ServerResponse {
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(click = "gartenHaveXinerClick", id = R.id.show_dialog_xiner_loading_layout)
	private RelativeLayout loading_layout;
	@ViewInject(id = R.id.show_dialog_xiner_content_layout)
	private RelativeLayout content_layout;
	@ViewInject(id = R.id.xiner_dialogue_send_edit)
	private EditText xinerDialogueSendEdit;
	@ViewInject(click = "gartenHaveXinerClick", id = R.id.details_loading_text)
	private MyTextView details_loading_text;
	@ViewInject(click = "gartenHaveXinerClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(click = "gartenHaveXinerItemClick", id = R.id.show_dialog_xiner_listview)
	private ListView showDialogXinerListview;
	@ViewInject(click = "gartenHaveXinerClick", id = R.id.xiner_dialogue_send_btn)
	private MyTextView xiner_dialogue_send_btn;
	private XinerWindowManager xinerWindowManager;
	private HaveXinerDialogAdapter adapterShowDialog;
	private HaveXinerDialogModel dialogModel;
	private HaveXinerSendModel sendModel;
	private MyProgressDialog myProgressDialog = null;
	/**
	 * When true, the next getDialogueThread passes it to the model as its clear flag.
	 * getDialogueThread then resets it, so only the re-fetch started from getPrompt carries it.
	 */
	private boolean isClear = false;
	/**
	 * Picks the toast for NET_NO_CONNECTION_MSG. OnFailedResponse sets it to "1" before posting
	 * that code, and the "2" default selects connection_fail.
	 */
	private String server_status = "2"; // 判断网络连接正常/不正常状态
	/**
	 * returnMsgStr is written by OnFailedResponse and read by the handler for the failure toasts.
	 * dialogueStr holds the trimmed text that sendDialogueThread posts.
	 */
	private String returnMsgStr, dialogueStr;
	private String nid, name,leftHead = "";
	/**
	 * Codes switched on in handleMessage, so each value must stay distinct.
	 */
	private final int CLASSWORKSHOW_ACTIVITY_SEARCH_MSG = 0;
	private final int SHOW_DIALOG_MSG = 1;
	private final int FINISH_DIALOG_MSG = 2;
	private final int NET_NO_CONNECTION_MSG = 3;// 连接失败消息
	private final int ISNOT_GET_DATA_MSG = 4;// 获取数据失败
	private final int ISOK_GET_DATA_MSG = 5;// 获取数据成功
	private final int MAIN_ACTIVITY_LOGINED_MSG = 6;// 没有登陆
	private final int ISNULL_DATA_MSG = 7;// 加载出来数据是空的
	private final int ISNOT_SEND_DIALOGUE_MSG = 8;// 发送失败
	private final int ISOK_SEND_DIALOGUE_MSG = 9;// 发送成功
	// 收到新消息提醒时重新加载对话
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				getPrompt();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_dialogue_havexiner);
		// Binds the @ViewInject fields and their click methods. initView dereferences those
		// fields, so this must run first.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		// mainListView, imageLoader and animateFirstListener are inherited. initDialogueData works
		// through mainListView, so it must be set before initData starts the first load.
		mainListView = showDialogXinerListview;
		 initView();
		 initData();
	}

	@Override
	public void initView() {
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		// String.valueOf on a missing key returns the text "null", not null, so nid would then be
		// sent as "null".
		nid = String.valueOf(map.get("nid"));
		leftHead = String.valueOf(map.get("logo"));
		name = String.valueOf(map.get("name"));
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText(name);
		// Registered here and unregistered in onDestroy; each prompt broadcast in between calls
		// getPrompt.
		registReceiver();
	}

	@Override
	public void initData() {
		dialogModel = new HaveXinerDialogModel(this);
		dialogModel.addResponseListener(this);
		sendModel = new HaveXinerSendModel(this);
		sendModel.addResponseListener(this);
		// First load; its result arrives through OnSuccessResponse or OnFailedResponse.
		getDialogueThread();
	}
	/************************** 函数 ***********************************************************/
	private void getDialogueThread() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("nid", nid);
		dialogModel.setIsClear(isClear);
		dialogModel.StartRequest(map);
		isClear = false;
	}

	private void initDialogueData() {
		// The adapter is built once, on the first successful load, with the model's list and the
		// avatar leftHead. Later calls hand it the current list.
		if (adapterShowDialog == null) {
			adapterShowDialog = new HaveXinerDialogAdapter(KinderGartenHaveXinerDialogueActivity.this,dialogModel.getList(), leftHead);
			adapterShowDialog.setImageLoader(imageLoader, animateFirstListener);
			((ListView) mainListView).setAdapter(adapterShowDialog);
		} else {
			adapterShowDialog.upDateList(dialogModel.getList());
		}
		// Selecting position getCount() scrolls to the last row, so the newest message is visible.
		mainListView.setSelection(mainListView.getCount());
		// Runs after every load and every successful send, so a re-fetch from a prompt broadcast
		// also empties the input box.
		xinerDialogueSendEdit.setText("");
	}

	/**
	 * Runs on send success. It appends the sent line to the end of the model's list as the user's
	 * own message (Constant.UID) and redraws without a re-fetch.
	 */
	protected void insertJsutNowContent() {
		HaveXinerDialogAdapterBean adapterBean = new HaveXinerDialogAdapterBean();
		// Unix time in seconds, for example 1700000000123 ms becomes "1700000000".
		String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
		// Read from the box when the send succeeds, and untrimmed, so "  hi " is posted as "hi"
		// but shown as "  hi ".
		String content = xinerDialogueSendEdit.getText().toString();
		adapterBean.setUid(Constant.UID);
		adapterBean.setContent(content);
		adapterBean.setTime(currentTime);
		dialogModel.getList().add(dialogModel.getList().size(), adapterBean);
		initDialogueData();
	}

	private void reload() {
		// The reload text doubles as the state that gartenHaveXinerClick checks before
		// re-fetching.
		details_loading_text.setText(R.string.details_reload_textStr);
	}

	private void loaded() {
		content_layout.setVisibility(View.VISIBLE);
		loading_layout.setVisibility(View.GONE);
	}

	public void gartenHaveXinerClick(View v) {
		// Taps that Utils.isFastDoubleClick flags are dropped.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				this.BackParentDir();
				break;
			case R.id.xiner_dialogue_send_btn:
				dialogueStr = xinerDialogueSendEdit.getText().toString().trim();
				// Because dialogueStr is trimmed, whitespace-only input is refused here with a
				// toast.
				if (!TextUtils.isEmpty(dialogueStr)) {
					sendDialogueThread();
				} else {
					Utils.showToast(this, "发送内容不得为空");
				}
				break;
			case R.id.show_dialog_xiner_loading_layout:
				// Re-fetches only when the label shows the reload text, which happens after a
				// failure. Resetting it to the loading text makes further taps do nothing until
				// the next failure.
				if (getString(R.string.details_reload_textStr).equals(
						details_loading_text.getText().toString())) {
					details_loading_text.setText(R.string.details_loading_textStr);
					getDialogueThread();
				}
				break;
			}
		}
	}

	private void sendDialogueThread() {
		// Shows the progress dialog before the request starts; both send callbacks post
		// FINISH_DIALOG_MSG to close it.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dialogueStr", dialogueStr);
		map.put("nid", nid);
		sendModel.StartRequest(map);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is routed to BackParentDir and the method returns false; other keys go to the
			// superclass.
			flag = false;
			this.BackParentDir();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		// Only this action is delivered, and onReceive also ignores null intents and empty
		// actions.
		filter.addAction("cn.com.whtxiner.prompt");
		registerReceiver(receiver, filter);
	}

	protected void getPrompt() {
		NewMsgUtil newMsgUtil = new NewMsgUtil(this);
		// Reads the count NewMsgUtil keeps for this nid.
		String num = newMsgUtil.getNewMsg(8, nid, "3");
		// Re-fetches with the clear flag only for a non-empty count other than "0".
		if (!TextUtils.isEmpty(num)) {
			if (!"0".equals(num)) {
				isClear = true;
				getDialogueThread();
			}
		}
		// The count is cleared in every case, even when no re-fetch was started.
		newMsgUtil.ClearMessage(8, nid, "3");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs on the main looper. The
	 * response callbacks only post codes here.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLASSWORKSHOW_ACTIVITY_SEARCH_MSG:// 搜索
				Toast.makeText(
						KinderGartenHaveXinerDialogueActivity.this,
						"搜索:" + (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case SHOW_DIALOG_MSG:// 显示等待动画
				// The dialog is created lazily once and reused for each later send.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(KinderGartenHaveXinerDialogueActivity.this,
							true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:// 完成显示等待动画
				// Dismisses only when showing, so a FINISH_DIALOG_MSG with no visible dialog does
				// nothing.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case NET_NO_CONNECTION_MSG:// 连接服务器失败
				if ("1".equals(server_status)) {
					Toast.makeText(KinderGartenHaveXinerDialogueActivity.this, R.string.no_net_connection,
							Constant.TOAST_TIME).show();
				} else {
					Toast.makeText(KinderGartenHaveXinerDialogueActivity.this, R.string.connection_fail,
							Constant.TOAST_TIME).show();
				}
				// Switches the loading label to its reload text so a tap retries.
				reload();
				break;
			case ISNOT_GET_DATA_MSG:// 获取数据失败
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Utils.showToast(KinderGartenHaveXinerDialogueActivity.this, returnMsgStr);
				} else {
					Utils.showToast(KinderGartenHaveXinerDialogueActivity.this, R.string.data_load_failed_warning);
				}
				reload();
				break;
			case ISOK_GET_DATA_MSG:// 收集成功
				initDialogueData();
				// The content is shown only after a successful load; load failures keep the
				// loading layout up.
				loaded();
				break;
			case MAIN_ACTIVITY_LOGINED_MSG:
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Utils.showToast(KinderGartenHaveXinerDialogueActivity.this, returnMsgStr);
				} else {
					Utils.showToast(KinderGartenHaveXinerDialogueActivity.this, R.string.logindateStr);
				}

				break;
			case ISNULL_DATA_MSG:
				loaded();
				Utils.showToast(KinderGartenHaveXinerDialogueActivity.this,
						R.string.null_data_str);
				break;
			case ISNOT_SEND_DIALOGUE_MSG:
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Utils.showToast(KinderGartenHaveXinerDialogueActivity.this, returnMsgStr);
				} else {
					Utils.showToast(KinderGartenHaveXinerDialogueActivity.this,"发送失败");
				}
				break;
			case ISOK_SEND_DIALOGUE_MSG:
				// Adds the sent line locally; the FINISH_DIALOG_MSG posted right after closes the
				// dialog.
				insertJsutNowContent();
				break;
			default:
				break;
			}
		}
		
	};
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// This path does not change returnMsgStr; it shows the no-network toast and the reload
		// prompt, and dismisses the dialog.
		if("NetworkNotConnect".equals(strMsg)){
			server_status = "1";
			handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}else{
		// Stored for the handler, which shows it as the toast text, or a default message when it
		// is empty.
		returnMsgStr = strMsg;
		// The code tells which request failed: "xinerSend" for a send, anything else for a load.
		if("xinerSend".equals(code)){
			// A failed load (ISNOT_GET_DATA_MSG) has no dialog to dismiss.
			handler.sendEmptyMessage(ISNOT_SEND_DIALOGUE_MSG);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}else{
		handler.sendEmptyMessage(ISNOT_GET_DATA_MSG);
		}
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if("xinerSend".equals(code)){
			// Any other code is a finished load (ISOK_GET_DATA_MSG).
			handler.sendEmptyMessage(ISOK_SEND_DIALOGUE_MSG);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}else{
		handler.sendEmptyMessage(ISOK_GET_DATA_MSG);
		}
	}
}
