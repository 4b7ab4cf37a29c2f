/*
 * Runs a screen for writing a short text message, choosing one of six pin styles and one of six
 * note backgrounds, and posting it through SendMessageModel. Layout views are bound to the
 * annotated fields, and their clicks are routed to SendMessageClick. The pin choice and the note
 * choice are kept in signStr and labelStr, and randomInit picks a starting value for each.
 * postMessage checks the text and hands a parameter map to the model, which reports back through
 * OnSuccessResponse or OnFailedResponse. Both callbacks only post codes to the handler, which
 * shows or hides the progress dialog, shows toasts, and navigates back after success.
 */
package cn.com.evrilor.announcement.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.announcement.model.SendMessageModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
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
 * 发表信息
 */
public class SendMessageActivity extends BaseActivity implements ActivityInterface,ServerResponse {

	/**
	 * Each annotated field is filled with the view of the given id by
	 * XinerActivity.initInjectedView in onCreate, so all of them are null before that call; fields
	 * whose annotation carries click="SendMessageClick" are dispatched to that method by id.
	 */
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title_main_textView;
	@ViewInject(id = R.id.title_left_imageButton, click = "SendMessageClick")
	private ImageButton title_left_imageButton;
	
	@ViewInject(id=R.id.releaseleavemessage_boundary)
	private ImageView boundaryImageView;
	@ViewInject(id=R.id.releaseleavemessage_tumbtack_layout)
	private LinearLayout tumbtackLayout;
	@ViewInject(id=R.id.releaseleavemessage_note_layout)
	private LinearLayout noteLayout;
	/**
	 * The two tab labels switch between the pin-style panel (tumbtackLayout) and the
	 * note-background panel (noteLayout).
	 */
	@ViewInject(id=R.id.releaseleavemessage_tumbtack_text,click="SendMessageClick")
	private MyTextView tumbtackButton;
	@ViewInject(id=R.id.releaseleavemessage_note_text,click="SendMessageClick")
	private MyTextView noteButton;
	/**
	 * Six pin-style options; each id maps to one cilck*Tag method in SendMessageClick.
	 */
	@ViewInject(id=R.id.releaseleavemessasge_first_layout,click="SendMessageClick")
	private RelativeLayout firstTumbtackLayout;
	@ViewInject(id=R.id.releaseleavemessage_second_layout,click="SendMessageClick")
	private RelativeLayout secondTumbtackLayout;
	@ViewInject(id=R.id.releaseleavemessage_thrid_layout,click="SendMessageClick")
	private RelativeLayout thirdTumbtackLayout;
	@ViewInject(id=R.id.releaseleavemessage_fourth_layout,click="SendMessageClick")
	private RelativeLayout fourthTumbtackLayout;
	@ViewInject(id=R.id.releaseleavemessage_five_layout,click="SendMessageClick")
	private RelativeLayout fiveTumbtackLayout;
	@ViewInject(id=R.id.releaseleavemessage_six_layout,click="SendMessageClick")
	private RelativeLayout sixTumbtackLayout;
	/**
	 * Highlight images; exactly one of these six shows the check drawable, marking the selected
	 * pin style.
	 */
	@ViewInject(id=R.id.releaseleavemessage_first_background)
	private ImageView firstTumbTackBg;
	@ViewInject(id=R.id.releaseleavemessage_second_background)
	private ImageView secondTumbTackBg;
	@ViewInject(id=R.id.releaseleavemessage_third_background)
	private ImageView thirdTumbTackBg;
	@ViewInject(id=R.id.releaseleavemessage_fourth_background)
	private ImageView fourthTumbTackBg;
	@ViewInject(id=R.id.releaseleavemessage_five_background)
	private ImageView fiveTumbTackBg;
	@ViewInject(id=R.id.releaseleavemessage_six_background)
	private ImageView sixTumbTackBg;
	/**
	 * Preview image whose background shows the color of the selected pin style.
	 */
	@ViewInject(id=R.id.releaseleavemessage_edittext_tumbtack)
	private ImageView contentTubmtack;
	/**
	 * Message input; its text is what gets posted, and its background shows the selected note
	 * style.
	 */
	@ViewInject(id=R.id.releaseleavemessage_edittext)
	private EditText noteCotent;
	/**
	 * Six note-background options; each id maps to one cilck*Label method.
	 */
	@ViewInject(id=R.id.releaseleavemessage_first_noteLayout,click="SendMessageClick")
	private RelativeLayout firstNoteLayout;
	@ViewInject(id=R.id.releaseleavemessage_sceond_noteLayout,click="SendMessageClick")
	private RelativeLayout secondNoteLayout;
	@ViewInject(id=R.id.releaseleavemessage_third_noteLayout,click="SendMessageClick")
	private RelativeLayout thirdNoteLayout;
	@ViewInject(id=R.id.releaseleavemessage_fourth_noteLayout,click="SendMessageClick")
	private RelativeLayout fourthNoteLayout;
	@ViewInject(id=R.id.releaseleavemessage_five_noteLayout,click="SendMessageClick")
	private RelativeLayout fiveNoteLayout;
	@ViewInject(id=R.id.releaseleavemessage_six_noteLayout,click="SendMessageClick")
	private RelativeLayout sixNoteLayout;
	@ViewInject(id=R.id.releaseleavemessage_first_noteBackground)
	private ImageView firstNoteBg;
	@ViewInject(id=R.id.releaseleavemessage_second_noteBackground)
	private ImageView secondNoteBg;
	@ViewInject(id=R.id.releaseleavemessage_third_noteBackground)
	private ImageView thirdNoteBg;
	@ViewInject(id=R.id.releaseleavemessage_fourth_noteBackground)
	private ImageView fourthNoteBg;
	@ViewInject(id=R.id.releaseleavemessage_five_noteBackground)
	private ImageView fiveNoteBg;
	@ViewInject(id=R.id.releaseleavemessage_six_noteBackground)
	private ImageView sixNoteBg;
	@ViewInject(id=R.id.releaseleavemessage_submit_text,click="SendMessageClick")
	private MyTextView submitText;
	/**
	 * Both submit controls run the same path, postMessage.
	 */
	@ViewInject(id=R.id.releaseleavemessage_submit_button,click="SendMessageClick")
	private ImageButton submitButton;
		
	/**
	 * Created in onCreate and used both for plain back navigation and for returning a result map
	 * after a successful post.
	 */
	private XinerWindowManager xinerWindowManager;
	
	/**
	 * Sends the post request; this activity is registered as its response listener in initView.
	 */
	private SendMessageModel sendMessageModel;
	
	/**
	 * True while the pin panel is visible; the tab handlers read it so panel visibility is only
	 * swapped when the other tab was active.
	 */
	private boolean isTumbtackClick = true;
	/**
	 * Zero-based index (0 to 5) of the chosen pin style, sent as the "color_nail" parameter.
	 */
	private int signStr = 0;
	/**
	 * Zero-based index (0 to 5) of the chosen note background, sent as the "color_wall" parameter.
	 */
	private int labelStr = 0;
	
	/**
	 * Created lazily on the first SHOW_DIALOG_MSG and reused for later requests.
	 */
	private MyProgressDialog myProgressDialog;
	
	/**
	 * Message codes for the handler below; the response callbacks send these instead of touching
	 * views directly.
	 */
	private static final int SHOW_DIALOG_MSG = 0;
	private static final int FINISH_DIALOG_MSG = 1;
	private static final int IS_NULL_MSG = 2;
	private static final int ISNOT_POST_MASSAGE_MSG = 3;
	private static final int ISOK_POST_MASSAGE_MSG = 4;
	
	/**
	 * A Handler built with the no-argument constructor is bound to the looper of the thread that
	 * creates the activity. Whatever thread the model calls back on, the UI work below therefore
	 * runs on that thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SHOW_DIALOG_MSG:
				// The dialog is created only once; later submits show the same instance again.
				if(myProgressDialog == null){
					myProgressDialog = new MyProgressDialog(SendMessageActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				// Dismissing only while showing makes an extra finish message harmless.
				if(myProgressDialog.isShowing()){
					myProgressDialog.dismiss();
				}
				break;
			case IS_NULL_MSG:
				Toast.makeText(SendMessageActivity.this, "请输入留言内容", Constant.TOAST_TIME).show();
				break;
			case ISNOT_POST_MASSAGE_MSG:
				Toast.makeText(SendMessageActivity.this, "留言失败！", Constant.TOAST_TIME).show();
				break;
			case ISOK_POST_MASSAGE_MSG:
				// Clears the input, then leaves the screen through WindowBackResult with a result
				// map whose "isWho" entry is "sendMsg", then shows the success toast.
				noteCotent.setText("");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("isWho", "sendMsg");
				xinerWindowManager.WindowBackResult(SendMessageActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
				Toast.makeText(SendMessageActivity.this, "留言成功！", Constant.TOAST_TIME).show();
				break;
			default:
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initInjectedView because injection looks the ids up in
		// this layout; initView reads injected fields, so it must come after injection.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_releaseleavemessage);	
		xinerWindowManager = XinerWindowManager.create(this);
		XinerActivity.initInjectedView(this);
		initView();
		initData();
	}
	@Override
	public void initView() {
		// The model and its listener are set up here, before any submit can call StartRequest.
		sendMessageModel = new SendMessageModel(this);
		sendMessageModel.addResponseListener(this);
		title_main_textView.setVisibility(View.VISIBLE);
		title_main_textView.setText(R.string.send_wall_Str);
		title_left_imageButton.setVisibility(View.VISIBLE);
		title_left_imageButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		// The shared typeface and the initial focus are applied only when
		// Constant.CHINESESIMPLIFIED has been set.
		if(Constant.CHINESESIMPLIFIED != null){
			noteCotent.setTypeface(Constant.CHINESESIMPLIFIED);
			noteCotent.requestFocus();
		}
		// Picks a random starting pin style and note background, so signStr and labelStr always
		// hold an index from 0 to 5 before any submit.
		randomInit();
	}
	/**
	 * 标签和颜色随机样式处理
	 */
	private void randomInit(){
		// Math.random() lies in [0,1), so multiplying by 6 and truncating gives 0 to 5; for
		// example 0.73*6 = 4.38 becomes 4 and selects cilckFiveTag. The two draws are independent.
		int rCilckTag=(int) (Math.random()*6);
		int rCilckLabel=(int) (Math.random()*6);
		switch(rCilckTag){
		case 0:
			cilckOneTag();
			break;
		case 1:
			cilckTwoTag();
			break;
		case 2:
			cilckThreeTag();
			break;
		case 3:
			cilckFourTag();
			break;
		case 4:
			cilckFiveTag();
			break;
		case 5:
			cilckSixTag();
			break;
		}
		switch(rCilckLabel){
		case 0:
			cilckOneLabel();
			break;
		case 1:
			cilckTwoLabel();
			break;
		case 2:
			cilckThreeLabel();
			break;
		case 3:
			cilckFourLabel();
			break;
		case 4:
			cilckFiveLabel();
			break;
		case 5:
			cilckSixLabel();
			break;
		}
	}
	@Override
	public void initData() {
		
	}
	
	/**
	 * Dispatches every injected click by view id; ids not listed are ignored.
	 */
	public void SendMessageClick(View view){
		switch(view.getId()){
		case R.id.title_left_imageButton:
			justBack();
			break;
		case R.id.releaseleavemessage_tumbtack_text:
			// If the note panel was active, the panels swap; tapping the already active tab only
			// reapplies the colors.
			if(!isTumbtackClick){
				noteLayout.setVisibility(View.GONE);
				tumbtackLayout.setVisibility(View.VISIBLE);
			}
			tumbtackButton.setTextColor(getResources().getColor(R.color.orange_backgroup_ff));
			noteButton.setTextColor(getResources().getColor(R.color.gray_background_61));
			isTumbtackClick = true;
			break;
		case R.id.releaseleavemessage_note_text:
			// Mirror of the pin tab: the panels swap only when the pin panel was showing.
			if(isTumbtackClick){
				tumbtackLayout.setVisibility(View.GONE);
				noteLayout.setVisibility(View.VISIBLE);
			}
			tumbtackButton.setTextColor(getResources().getColor(R.color.gray_background_61));
			noteButton.setTextColor(getResources().getColor(R.color.orange_backgroup_ff));
			isTumbtackClick = false;
			break;
		// Each option id calls the matching style method, which updates the highlights, the
		// preview and the stored index.
		case R.id.releaseleavemessasge_first_layout:
			cilckOneTag();
			break;
		case R.id.releaseleavemessage_second_layout:
			cilckTwoTag();
			break;
		case R.id.releaseleavemessage_thrid_layout:
			cilckThreeTag();
			break;
		case R.id.releaseleavemessage_fourth_layout:
			cilckFourTag();
			break;
		case R.id.releaseleavemessage_five_layout:
			cilckFiveTag();
			break;
		case R.id.releaseleavemessage_six_layout:
			cilckSixTag();
			break;
		case R.id.releaseleavemessage_first_noteLayout:
			cilckOneLabel();
			break;
		case R.id.releaseleavemessage_sceond_noteLayout:
			cilckTwoLabel();
			break;			
		case R.id.releaseleavemessage_third_noteLayout:
			cilckThreeLabel();
			break;
		case R.id.releaseleavemessage_fourth_noteLayout:
			cilckFourLabel();
			break;
		case R.id.releaseleavemessage_five_noteLayout:
			cilckFiveLabel();
			break;
		case R.id.releaseleavemessage_six_noteLayout:
			cilckSixLabel();
			break;
		// The text and the button fall through to the same submit.
		case R.id.releaseleavemessage_submit_text:
		case R.id.releaseleavemessage_submit_button:
			postMessage();
			break;
		}
	}
	/**
	 * 标签样式1
	 */
	private void cilckOneTag(){
		 // Each Tag method sets the check drawable on its own option and makes the other five
		 // transparent, so exactly one is highlighted. It then sets the preview color and signStr;
		 // the method names count from one while the stored value counts from zero.
		 firstTumbTackBg.setBackgroundResource(R.drawable.btn_sort_check_off);
		 secondTumbTackBg.setBackgroundResource(R.color.transparent);
		 thirdTumbTackBg.setBackgroundResource(R.color.transparent);
		 fourthTumbTackBg.setBackgroundResource(R.color.transparent);
		 fiveTumbTackBg.setBackgroundResource(R.color.transparent);
		 sixTumbTackBg.setBackgroundResource(R.color.transparent);
		 contentTubmtack.setBackgroundResource(R.drawable.color_0);
		 // signStr is read only in postMessage, so the last selection made before submit is the
		 // one posted.
		 signStr = 0;
	}
	/**
	 * 标签样式2
	 */
	private void cilckTwoTag(){
		 firstTumbTackBg.setBackgroundResource(R.color.transparent);
		 secondTumbTackBg.setBackgroundResource(R.drawable.btn_sort_check_off);
		 thirdTumbTackBg.setBackgroundResource(R.color.transparent);
		 fourthTumbTackBg.setBackgroundResource(R.color.transparent);
		 fiveTumbTackBg.setBackgroundResource(R.color.transparent);
		 sixTumbTackBg.setBackgroundResource(R.color.transparent);
		 contentTubmtack.setBackgroundResource(R.drawable.color_1);
		 signStr = 1;
	}
	/**
	 * 标签样式3
	 */
	private void cilckThreeTag(){
		 firstTumbTackBg.setBackgroundResource(R.color.transparent);
		 secondTumbTackBg.setBackgroundResource(R.color.transparent);
		 thirdTumbTackBg.setBackgroundResource(R.drawable.btn_sort_check_off);
		 fourthTumbTackBg.setBackgroundResource(R.color.transparent);
		 fiveTumbTackBg.setBackgroundResource(R.color.transparent);
		 sixTumbTackBg.setBackgroundResource(R.color.transparent);
		 contentTubmtack.setBackgroundResource(R.drawable.color_2);
		 signStr = 2;
	}
	/**
	 * 标签样式4
	 */
	private void cilckFourTag(){
		 firstTumbTackBg.setBackgroundResource(R.color.transparent);
		 secondTumbTackBg.setBackgroundResource(R.color.transparent);
		 thirdTumbTackBg.setBackgroundResource(R.color.transparent);
		 fourthTumbTackBg.setBackgroundResource(R.drawable.btn_sort_check_off);
		 fiveTumbTackBg.setBackgroundResource(R.color.transparent);
		 sixTumbTackBg.setBackgroundResource(R.color.transparent);
		 contentTubmtack.setBackgroundResource(R.drawable.color_3);
		 signStr = 3;
	}
	/**
	 * 标签样式5
	 */
	private void cilckFiveTag(){
		 firstTumbTackBg.setBackgroundResource(R.color.transparent);
		 secondTumbTackBg.setBackgroundResource(R.color.transparent);
		 thirdTumbTackBg.setBackgroundResource(R.color.transparent);
		 fourthTumbTackBg.setBackgroundResource(R.color.transparent);
		 fiveTumbTackBg.setBackgroundResource(R.drawable.btn_sort_check_off);
		 sixTumbTackBg.setBackgroundResource(R.color.transparent);
		 contentTubmtack.setBackgroundResource(R.drawable.color_4);
		 signStr = 4;
	}
	/**
	 * 标签样式6
	 */
	private void cilckSixTag(){
		 firstTumbTackBg.setBackgroundResource(R.color.transparent);
		 secondTumbTackBg.setBackgroundResource(R.color.transparent);
		 thirdTumbTackBg.setBackgroundResource(R.color.transparent);
		 fourthTumbTackBg.setBackgroundResource(R.color.transparent);
		 fiveTumbTackBg.setBackgroundResource(R.color.transparent);
		 sixTumbTackBg.setBackgroundResource(R.drawable.btn_sort_check_off);
		 contentTubmtack.setBackgroundResource(R.drawable.color_5);
		 signStr = 5;
	}
	
	/**
	 * 底色样式1
	 */
	private void cilckOneLabel(){
		 // The Label methods follow the same pattern: one circle highlight, five transparent, the
		 // matching note_N drawable on the input, and labelStr set to N.
		 firstNoteBg.setBackgroundResource(R.drawable.msg_circle_background);
		 secondNoteBg.setBackgroundResource(R.color.transparent);
		 thirdNoteBg.setBackgroundResource(R.color.transparent);
		 fourthNoteBg.setBackgroundResource(R.color.transparent);
		 fiveNoteBg.setBackgroundResource(R.color.transparent);
		 sixNoteBg.setBackgroundResource(R.color.transparent);
		 noteCotent.setBackgroundResource(R.drawable.note_0);
		 // labelStr becomes the "color_wall" value at submit time.
		 labelStr = 0;
	}
	/**
	 * 底色样式2
	 */
	private void cilckTwoLabel(){
		 firstNoteBg.setBackgroundResource(R.color.transparent);
		 secondNoteBg.setBackgroundResource(R.drawable.msg_circle_background);
		 thirdNoteBg.setBackgroundResource(R.color.transparent);
		 fourthNoteBg.setBackgroundResource(R.color.transparent);
		 fiveNoteBg.setBackgroundResource(R.color.transparent);
		 sixNoteBg.setBackgroundResource(R.color.transparent);
		 noteCotent.setBackgroundResource(R.drawable.note_1);
		 labelStr = 1;
	}
	/**
	 * 底色样式3
	 */
	private void cilckThreeLabel(){
		 firstNoteBg.setBackgroundResource(R.color.transparent);
		 secondNoteBg.setBackgroundResource(R.color.transparent);
		 thirdNoteBg.setBackgroundResource(R.drawable.msg_circle_background);
		 fourthNoteBg.setBackgroundResource(R.color.transparent);
		 fiveNoteBg.setBackgroundResource(R.color.transparent);
		 sixNoteBg.setBackgroundResource(R.color.transparent);
		 noteCotent.setBackgroundResource(R.drawable.note_2);
		 labelStr = 2;
	}
	/**
	 * 底色样式4
	 */
	private void cilckFourLabel(){
		 firstNoteBg.setBackgroundResource(R.color.transparent);
		 secondNoteBg.setBackgroundResource(R.color.transparent);
		 thirdNoteBg.setBackgroundResource(R.color.transparent);
		 fourthNoteBg.setBackgroundResource(R.drawable.msg_circle_background);
		 fiveNoteBg.setBackgroundResource(R.color.transparent);
		 sixNoteBg.setBackgroundResource(R.color.transparent);
		 noteCotent.setBackgroundResource(R.drawable.note_3);
		 labelStr = 3;
	}
	/**
	 * 底色样式5
	 */
	private void cilckFiveLabel(){
		 firstNoteBg.setBackgroundResource(R.color.transparent);
		 secondNoteBg.setBackgroundResource(R.color.transparent);
		 thirdNoteBg.setBackgroundResource(R.color.transparent);
		 fourthNoteBg.setBackgroundResource(R.color.transparent);
		 fiveNoteBg.setBackgroundResource(R.drawable.msg_circle_background);
		 sixNoteBg.setBackgroundResource(R.color.transparent);
		 noteCotent.setBackgroundResource(R.drawable.note_4);
		 labelStr = 4;
	}
	/**
	 * 底色样式6
	 */
	private void cilckSixLabel(){
		 firstNoteBg.setBackgroundResource(R.color.transparent);
		 secondNoteBg.setBackgroundResource(R.color.transparent);
		 thirdNoteBg.setBackgroundResource(R.color.transparent);
		 fourthNoteBg.setBackgroundResource(R.color.transparent);
		 fiveNoteBg.setBackgroundResource(R.color.transparent);
		 sixNoteBg.setBackgroundResource(R.drawable.msg_circle_background);
		 noteCotent.setBackgroundResource(R.drawable.note_5);
		 labelStr = 5;
	}
	private void postMessage(){
		// Trimming makes whitespace-only input count as empty; for example "   " becomes "" and
		// leads to the IS_NULL_MSG toast with no request sent.
		String content=noteCotent.getText().toString().trim();
		if(TextUtils.isEmpty(noteCotent.getText()) || "".equals(content)){
			handler.sendEmptyMessage(IS_NULL_MSG);
		}else{
			// The dialog is queued to show before the request starts and is closed by whichever
			// response callback fires.
			handler.sendEmptyMessage(SHOW_DIALOG_MSG);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("content", content);
			// The indices are sent as strings; for example signStr 3 becomes "3".
			param.put("color_nail", signStr+"");
			param.put("color_wall", labelStr+"");
			// Marks the content as plain text, using the shared Constant.TEXT_TYPE value.
			param.put("contenttype", Constant.TEXT_TYPE);
			sendMessageModel.StartRequest(param);
		}
	}
	/**
	 * Leaves without a result, using the same push-right animations as the success path.
	 */
	private void justBack(){//监测返回按钮
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (returns true) and routed through justBack, so the window
		// manager's animated back is used instead of the default handling; all other keys go to
		// the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			justBack();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void OnFailedResponse(int failedType, String msg, String errorCode) throws JSONException {
		// Both branches close the progress dialog; only errors other than Constant.DNF_CODE also
		// show a failure toast with the server message.
		if(Constant.DNF_CODE.equals(errorCode)){
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}else{
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			Utils.requestFailedToast(this, msg);
		}
	}

	@Override
	public void OnSuccessResponse(String msg) throws JSONException {
		// Both codes are queued in order, so the success handling (clearing, navigating back,
		// toast) runs before the dialog is dismissed.
		handler.sendEmptyMessage(ISOK_POST_MASSAGE_MSG);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}
}
