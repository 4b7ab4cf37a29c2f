/*
 * Collects free-text feedback and submits it through FeedBackModel, routing every UI step through
 * one Handler keyed by the message constants below. A submit click opens a confirmation
 * CommonDialog that holds the handler and FEEDBACK_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG. When
 * that code reaches the handler, upLoadFeedBackThread validates the text, shows the progress
 * dialog and starts the request. The model reports back through OnSuccessResponse or
 * OnFailedResponse, which post messages that close the progress dialog and show either a success
 * dialog or an error toast. The success dialog holds FEED_BACK_TOAST_MSG, and the handler's case
 * for that code finishes the activity.
 */
package cn.com.evrilor.set_up.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.set_up.model.FeedBackModel;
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

// 意见反馈
public class FeedBackActivity extends Activity implements ActivityInterface,ServerResponse {

	@ViewInject(id = R.id.feed_back_editText)
	private EditText feed_back_editText;
	@ViewInject(click = "FeedBackClick", id = R.id.submit_feedback_button)
	private MyTextView submit_feedback_button;
	@ViewInject(id = R.id.title_main_textView)
	private TextView title_main_textView;
	@ViewInject(click = "FeedBackClick", id = R.id.title_left_imageButton)
	private ImageButton title_left_imageButton;
	private XinerWindowManager xinerWindowManager;
	/**
	 * Created lazily on the first SHOW_DIALOG_MSG and reused for later submissions; it stays null
	 * until then, which is why FINISH_DIALOG_MSG checks for null before dismissing.
	 */
	private MyProgressDialog myProgressDialog;
	private FeedBackModel feedBackModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);

		initView();
		initData();
	}

	@Override
	public void initView() {
		// The model is created and this activity is registered as its listener before any request
		// can be sent, because OnSuccessResponse and OnFailedResponse are the only way results
		// come back from StartRequest.
		feedBackModel = new FeedBackModel(this);
		feedBackModel.addResponseListener(this);

		title_main_textView.setText("意见反馈");
		title_main_textView.setVisibility(View.VISIBLE);
		title_left_imageButton
				.setBackgroundResource(R.drawable.back_xiner_click_file);
		title_left_imageButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
		Utils.initStart(this);
	}

	private static final int SHOW_DIALOG_MSG = 0; // 显示对话框
	private static final int FINISH_DIALOG_MSG = 1; // 关闭对话框
	private static final int FEEDBACK_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG = 2; // 提交反馈


	private static final int IS_NULL_CONTENT_MSG = 3; // 内容为空
	private static final int ISNOT_FEED_BACK_MSG = 4; // 提交反馈失败
	private static final int ISOK_FEED_BACK_MSG = 5; // 提交反馈成功
	private static final int FEED_BACK_TOAST_MSG = 6; // 提交反馈成功后，提示信息，最终结束activity

	/**
	 * The handler is created while the activity is being constructed, so it uses the main thread's
	 * looper. Dialogs, toasts and finish therefore run there no matter which thread posts the
	 * message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(FeedBackActivity.this,
							true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case FEEDBACK_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG: // 提交意见反馈
				// The upload starts only here, so it needs a
				// FEEDBACK_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG message to arrive; the submit
				// click by itself only opens the confirmation dialog.
				upLoadFeedBackThread();
				break;
			case IS_NULL_CONTENT_MSG: // 反馈内容不得为空
				Toast.makeText(FeedBackActivity.this, "反馈内容不得为空",
						Constant.TOAST_TIME).show();
				break;
			case ISNOT_FEED_BACK_MSG: // 提交失败！
				Toast.makeText(FeedBackActivity.this, "提交失败！",
						Constant.TOAST_TIME).show();
				break;
			case ISOK_FEED_BACK_MSG:
				// This second dialog carries FEED_BACK_TOAST_MSG and the same handler; the
				// activity closes only when that code arrives in this switch.
				CommonDialog commonDialog = new CommonDialog(
						FeedBackActivity.this, handler,
						FEED_BACK_TOAST_MSG, "", getString(R.string.feed_backStr),3);
				commonDialog.show();
				break;
			case FEED_BACK_TOAST_MSG:
				FeedBackActivity.this.finish();
				FeedBackActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			default:
				break;
			}
		}
	};

	/** 提交意见反馈 */
	protected void upLoadFeedBackThread() {
		String contentStr = feed_back_editText.getText().toString();

		// TextUtils.isEmpty treats null and "" as empty, but whitespace-only text such as "  "
		// passes this check and is sent as the content.
		if (TextUtils.isEmpty(contentStr)) {
			handler.sendEmptyMessage(IS_NULL_CONTENT_MSG);
		} else {
			// SHOW_DIALOG_MSG is queued before the request starts. The handler processes messages
			// in order, so the progress dialog is shown before any FINISH_DIALOG_MSG from the
			// response.
			handler.sendEmptyMessage(SHOW_DIALOG_MSG);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("content", contentStr);
			feedBackModel.StartRequest(param);
		}
	}

	public void FeedBackClick(View v) {
		switch (v.getId()) {
		case R.id.submit_feedback_button:// 提交反馈
			// Submitting is deferred: the dialog receives the handler and the confirm code rather
			// than calling upLoadFeedBackThread directly.
			CommonDialog commonDialog = new CommonDialog(FeedBackActivity.this,
					handler, FEEDBACK_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG, "",
					getString(R.string.is_set_feed_backStr),3);
			commonDialog.show();
			break;
		case R.id.title_left_imageButton: // 结束当前actvitiy
			justBack();
			break;
		default:
			break;
		}

	}

	private void justBack(){
		xinerWindowManager.WindowBack(FeedBackActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the default finish does not run and the exit goes
		// through WindowBack with the right-push animations, the same as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			justBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// Both branches dismiss the progress dialog. Only failures other than DNF_CODE show a
		// message: a network toast for "NetworkNotConnect", otherwise the failure toast.
		if(Constant.DNF_CODE.equals(code)){
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}else{
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			if("NetworkNotConnect".equals(strMsg)){
				Utils.showToast(this, R.string.no_net_connection);
			}else{
				handler.sendEmptyMessage(ISNOT_FEED_BACK_MSG);
			}
		}
		
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// ISOK_FEED_BACK_MSG is queued before FINISH_DIALOG_MSG, so the success dialog is built
		// first and the progress dialog is dismissed right after, both on the same handler.
		handler.sendEmptyMessage(ISOK_FEED_BACK_MSG);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

}
