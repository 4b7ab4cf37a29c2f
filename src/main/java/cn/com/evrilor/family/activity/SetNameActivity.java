/*
 * Edits one of three names chosen by the "source" launch parameter: a group name, the user's own
 * nickname or a contact's note name. getIntentData sets the mode flags, setId and the starting
 * text, and the confirm button sends the input to the matching method, which validates it, shows
 * the progress dialog and starts a model request with this activity as the listener. On success
 * the response code decides which entries go into intentMap, and windowBackResult hands them to
 * the caller; a failure shows a toast and dismisses the dialog. A text watcher trims input whose
 * Utils.getByteLength value goes above 6.
 */
package cn.com.evrilor.family.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.family.model.SetGroupNameModel;
import cn.com.evrilor.family.model.SetNickNameModel;
import cn.com.evrilor.family.model.SetNoteNameModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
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

/**
 * 设置备注名
**/
public class SetNameActivity extends BaseActivity implements
		ActivityInterface, ServerResponse{
	
	@ViewInject(click="setNoteNameClick",id=R.id.title_left_imageButton)
	private ImageButton backBtn;
	@ViewInject(id=R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(click="setNoteNameClick",id=R.id.set_note_name_edit)
	private EditText noteNameEdit;
	@ViewInject(click="setNoteNameClick" , id = R.id.set_note_name_bottom_btn_layout)
	private RelativeLayout bottomBtnLayout;
	
	private Map<String, Object> intentMap=new HashMap<String, Object>();
	private XinerWindowManager xinerWindowManager;
	
	private XinerHttp xinerHttp;
	private MyProgressDialog myProgressDialog;
	private boolean isEditGetFocus=false;
	private String newName;
	private boolean isGroupInform=false;
	private boolean isSelfInform = false;
	private String setId;
	private String setName;
	private ContastUtil contastUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_note_name);
		XinerActivity.initInjectedView(this);
		xinerWindowManager=XinerWindowManager.create(this);
				initView();
		initData();
	}

	@Override
	public void initView() {
		// Must be created before getIntentData, which reads the contact store in two of its
		// branches.
		contastUtil = new ContastUtil(SetNameActivity.this);
				getIntentData();
		title.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
		backBtn.setVisibility(View.VISIBLE);
		if(Constant.CHINESESIMPLIFIED!=null){
			noteNameEdit.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		
		// setName comes from getIntentData, so the field opens with the current name.
		noteNameEdit.setText(setName);
		// Not focusable by touch at first, so the first tap reaches setNoteNameClick, which then
		// enables focus and opens the keyboard.
		noteNameEdit.setFocusableInTouchMode(false);
		
		xinerHttp=new XinerHttp(SetNameActivity.this);
		
		noteNameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {//控制输入的长度
				int editLength=Utils.getByteLength(s.toString());
				int selectionStart = noteNameEdit.getSelectionStart();
				int selectionEnd = noteNameEdit.getSelectionEnd();
				if (editLength > 6) {
					// This removes the character just before the cursor. For example, with the
					// cursor at 7, delete(6,7) drops the new character and the cursor is moved to
					// 6. setText fires this watcher again, and the loop stops once the length is 6
					// or less. With the cursor at 0, the last character is removed instead.
					if (selectionStart > 0) {
						s.delete(selectionStart - 1, selectionEnd);
					} else {
						s.delete(s.length() - 1, s.length());
					}
					// When selectionStart was 0, tempSelection - 1 is -1; setSelection rejects
					// that with an exception, which the catch logs.
					int tempSelection = selectionStart;
					noteNameEdit.setText(s);
					try {
						noteNameEdit.setSelection(tempSelection - 1);
					} catch (Exception e) {
						e.printStackTrace();
					}			
				}	
			}
		});
	}

	@Override
	public void initData() {

	}


	/**
	 * 获取intent数据
	 */
	private void getIntentData(){
		// For note names, the setName passed in the intent is not used; the starting text is read
		// from the contact store using setId.
		intentMap=xinerWindowManager.getIntentParam(SetNameActivity.this);
		//source -->判断来自哪个页面1.selfInform--昵称    2.备注名     3.groupInform---群名称
		String source=(String)intentMap.get("source");
		if("groupInform".equals(source)){
			noteNameEdit.setHint(R.string.groupNameStr);
			title.setText(R.string.groupNameStr);
			isGroupInform=true;
			isSelfInform=false;
			setId=(String) intentMap.get("setId");
			setName=(String) intentMap.get("setName");
		}else if("selfInform".equals(source)){
			noteNameEdit.setHint("昵称");
			isSelfInform = true;
			isGroupInform=false;
			setId = Constant.UID;
			setName = contastUtil.getContastInfo(Constant.UID, 3);
			if(TextUtils.isEmpty(setName)){
				setName = contastUtil.getContastInfo(Constant.UID, 4);
				title.setText(setName);
			}else{
				title.setText(setName);
			}
		}else{
			noteNameEdit.setHint("备注名");
			isSelfInform = false;
			isGroupInform=false;
			title.setText(R.string.note_nameStr);
			setId=(String) intentMap.get("setId");
			setName= contastUtil.getContastInfo(setId,1);
		}
	}
	

	
	/**
	 * 点击事件
	 */
	public void setNoteNameClick(View v) {
		switch (v.getId()) {
		case R.id.set_note_name_edit://输入编辑框
			// The flag makes only the first tap enable focus and show the keyboard; later taps are
			// ignored here.
			if(!isEditGetFocus){
				noteNameEdit.setFocusableInTouchMode(true);
				noteNameEdit.requestFocus();
				isEditGetFocus=true;		
				Utils.showKeyboard(SetNameActivity.this);
			}
			
			break;
		case R.id.set_note_name_bottom_btn_layout://确定按钮
			// Exactly one mode flag can be true, and when neither is set the input is treated as a
			// note name.
			if(isGroupInform){
				//群名称
				setGroupName();
			}else if(isSelfInform){
				//昵称
				setNickName();
			}else {
				//备注名
				setNoteName();
			}
			
			break;
		case R.id.title_left_imageButton://返回按钮
			backToParent();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 设置群名称
	 */
	private void setGroupName(){
		newName=noteNameEdit.getText().toString();
		// Group names and nicknames must be non-empty and pass checkString; note names are only
		// checked for emptiness and change.
		if(TextUtils.isEmpty(newName)){
			Utils.showToast(SetNameActivity.this, R.string.please_input_groupnameStr);
		}else{
			boolean isRight=checkString(newName);
			if(!isRight){
				Utils.showToast(SetNameActivity.this, "请勿输入特殊字符");
			}else{
				showProgressDialog();
				SetGroupNameModel groupModel=new SetGroupNameModel(SetNameActivity.this);
				groupModel.addResponseListener(this);
				intentMap.put("setId", setId);
				intentMap.put("newName", newName);
				groupModel.StartRequest(intentMap);
				intentMap.clear();
			}
		}
	}
	
	
	
	/**
	 * form检验输入的字符是否正确
	 */
	private boolean checkString(String string){
		// Accepts 1 to 100 characters drawn only from the CJK range 一 to 龥 plus ASCII letters and
		// digits. For example "Tom 2" fails because of the space, and so does any punctuation.
		String mobile="^[一-龥A-Za-z0-9]{1,100}$"; 
		boolean isRight=string.matches(mobile);
		return isRight;
	}
	
	
	/**
	 * 设置备注名
	 */
	private void setNoteName(){
		newName=noteNameEdit.getText().toString();
		if(TextUtils.isEmpty(newName)){
			Utils.showToast(SetNameActivity.this, "请输入备注名");
		}else{
			// Compared with the name loaded in getIntentData, so resubmitting the unchanged text
			// sends no request.
			if(newName.equals(setName)){
				Utils.showToast(SetNameActivity.this, "备注名无变化");
			}else{
				showProgressDialog();
				SetNoteNameModel noteModel=new SetNoteNameModel(SetNameActivity.this);
				noteModel.addResponseListener(this);
				intentMap.put("setId", setId);
				intentMap.put("newName", newName);
				noteModel.StartRequest(intentMap);
				intentMap.clear();
			}
			
		}
		
	}
	
	
	/**
	 * 设置返回参数
	 */
	private void windowBackResult(){
		// Returns whatever OnSuccessResponse put in intentMap, then clears the map.
		xinerWindowManager.WindowBackResult(SetNameActivity.this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT,
				false, intentMap);
		intentMap.clear();
	}
	
	
	
	/**
	 * 显示加载动画
	 */
	private void showProgressDialog(){
		// Created once and reused, so repeated submissions show the same dialog.
		if (myProgressDialog ==null) {
			myProgressDialog=new MyProgressDialog(SetNameActivity.this, true);
		}
		myProgressDialog.show();
	}
	
	/**
	 * 关闭加载动画dialog
	 */
	private void finishProgressDialog(){
		// The isShowing check lets this run on both the success and the failure path without
		// error.
		if(myProgressDialog!=null && myProgressDialog.isShowing()){
			myProgressDialog.dismiss();
		}
	}

	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and handled like the title back button, so the screen closes
		// without a result map.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backToParent();
			
			return true;	
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 回到父Activity
	 */
	private void backToParent(){
		xinerWindowManager.WindowBack(SetNameActivity.this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}
	//设置昵称
	private void setNickName(){

		newName = noteNameEdit.getText().toString();
		// Only the nickname path checks connectivity before validating the input.
		if(!xinerHttp.isOnline(SetNameActivity.this)){
			Utils.showToast(SetNameActivity.this, R.string.no_net_connection);
		}else{
			if(TextUtils.isEmpty(newName)){
				Utils.showToast(SetNameActivity.this, "昵称不能为空");
			}else{
				boolean isRight=checkString(newName);
				if(!isRight){
					Utils.showToast(SetNameActivity.this, "请勿输入特殊字符");
				}else{
					showProgressDialog();
					SetNickNameModel nickModel = new SetNickNameModel(SetNameActivity.this);
					nickModel.addResponseListener(this);
					intentMap.put("setId", setId);
					intentMap.put("newName", newName);
					nickModel.StartRequest(intentMap);
					intentMap.clear();
				}
			}
		}
	}
	

	
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
	   
		// The dialog is dismissed and the screen stays open, so the user can edit and submit
		// again.
		Utils.requestFailedToast(SetNameActivity.this, strMsg);
		finishProgressDialog();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The dialog is closed before branching, so it disappears even when the code matches no
		// case.
		finishProgressDialog();
		// The code names the request that succeeded. For a note name, the caller receives
		// "newname", which PersonalDetailInformActivity reads, and a broadcast carries the new
		// name and uid to any registered receivers.
		if("noteName".equals(code)){
			intentMap.put("newname", newName);
			intentMap.put("source", "setName");
			Intent intent=new Intent();
			intent.putExtra("uname", newName);//备注名
			intent.putExtra("uid", setId);//备注名对应用户的uid
			intent.setAction("cn.com.whtxiner.note_name");
			sendBroadcast(intent);//广播备注名的修改
		}else if("nickName".equals(code)){//setId为自己的id
			// The nickname result uses the key "personalName" and adds no source entry.
			intentMap.put("personalName", newName);//允许设置的一样
		}else if("groupName".equals(code)){
			intentMap.put("source", "setName");
			intentMap.put("newname", newName);
		}
		// Runs for every success code, so an unmatched code still closes the screen, only with an
		// empty result map.
		windowBackResult();
	}

}
