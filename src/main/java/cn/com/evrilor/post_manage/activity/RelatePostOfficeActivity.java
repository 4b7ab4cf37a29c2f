/*
 * Runs the screen where a user links to a baby's post office in two server round trips. Submit
 * checks the chosen relation and the typed office number, then a DetectionPostOfficeModel lookup
 * fills bid, bname, realbname, cid, sex and the bean. A confirm popup shows the masked name and
 * the avatar, and its confirm button sends all of these, with the relation and an extra message,
 * through AssociatedPostOfficeModel. Both models report to this activity's OnSuccessResponse and
 * OnFailedResponse, and the resulting UI changes go through the handler's message codes. The
 * association step relies on fields the lookup sets, so it must run second.
 */
package cn.com.evrilor.post_manage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.protocol.DetectionPostOfficeBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.post_manage.model.AssociatedPostOfficeModel;
import cn.com.evrilor.post_manage.model.DetectionPostOfficeModel;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyRadioGroup;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * @Description:关联邮局
 * @FileName:RelatePostOfficeActivity
 */
public class RelatePostOfficeActivity extends BaseActivity implements ActivityInterface,MyRadioGroup.OnCheckedChangeListener, ServerResponse {
	
	@ViewInject(id=R.id.title_main_textView)
	MyTextView title;
	@ViewInject(click = "RelatePostOfficeClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	@ViewInject(click = "RelatePostOfficeClick", id = R.id.relation_father_radio_tv)
	private MyTextView fatherRadioStr;
	@ViewInject(click = "RelatePostOfficeClick", id = R.id.relation_mother_radio_tv)
	private MyTextView motherRadioStr;
	@ViewInject(click = "RelatePostOfficeClick", id = R.id.relation_grandpa_radio_tv)
	private MyTextView grandPaRadioStr;
	@ViewInject(click = "RelatePostOfficeClick", id = R.id.relation_grandma_radio_tv)
	private MyTextView grandMaRadioStr;
	@ViewInject(click = "RelatePostOfficeClick", id = R.id.relation_grandfather_radio_tv)
	private MyTextView grandFatherRadioStr;
	@ViewInject(click = "RelatePostOfficeClick", id = R.id.relation_grandmother_radio_tv)
	private MyTextView grandMotherRadioStr;
	@ViewInject(click = "RelatePostOfficeClick", id = R.id.relation_other_radio_tv)
	private MyTextView otherRadioStr;
	@ViewInject(click = "RelatePostOfficeClick", id = R.id.relation_otehr_radio_edit)
	private EditText otherRadioEdit;
	@ViewInject(id = R.id.relation_father_radio_btn)
	private RadioButton fatherRadioBtn;
	@ViewInject(id = R.id.relation_mother_radio_btn)
	private RadioButton motherRadioBtn;
	@ViewInject(id = R.id.relation_grandpa_radio_btn)
	private RadioButton grandPaRadioBtn;
	@ViewInject(id = R.id.relation_grandma_radio_btn)
	private RadioButton grandMaRadioBtn;
	@ViewInject(id = R.id.relation_grandfather_radio_btn)
	private RadioButton grandFatherRadioBtn;
	@ViewInject(id = R.id.relation_grandmother_radio_btn)
	private RadioButton grandMotherRadioBtn;
	@ViewInject(id = R.id.relation_other_radio_btn)
	private RadioButton otherRadioBtn;
	@ViewInject(id = R.id.relation_radio_btn_layout)
	private LinearLayout radioBtnLayout;
	@ViewInject(id = R.id.input_content_layout)
	private LinearLayout inputContentLayout;
	@ViewInject(id = R.id.relation_radio_group)
	private MyRadioGroup relationRadioGroup;
	@ViewInject(id = R.id.input_postcode_edit)
	private EditText inputPostCodeEdit;
	@ViewInject(id = R.id.input_other_msg_edit)
	private EditText inputOtherMsgEdit;
	@ViewInject(id = R.id.relate_office_popu_background)
	private LinearLayout relatePopuBackground;
	@ViewInject(id = R.id.relate_post_office)
	private RelativeLayout relatePostOffice;
	/**
	 * Filled only in OnSuccessResponse from the detection model and sent unchanged in the
	 * association request; null until a lookup succeeds.
	 */
	private String bid;
	private String bname;
	private String cid;
	private String sex;
	//和宝宝的关系
	private String relationStr = "爸爸";
	/**
	 * When true, DetectionPostOfficeThread replaces relationStr with the text of otherRadioEdit at
	 * submit time, so an empty "other" box gives the relation-is-null toast. Otherwise relationStr
	 * keeps the value set by onCheckedChanged, which starts as "爸爸" if the selection never
	 * changes.
	 */
	private boolean isOther = false;
	/**
	 * Byte limit for the extra message box, as counted by Utils.getByteLength; the "other"
	 * relation box uses a fixed limit of 4 instead.
	 */
	private int msgEditMaxLength = 10;
	/**
	 * Height in pixels of the confirm popup, chosen in initView from the screen's pixel count.
	 */
	private int confirmRelatePopHeight = 0;
	/**
	 * Set true after an association succeeds and false on a code "1" failure; backParentChoose
	 * goes to MainActivity only when it is true.
	 */
	private boolean isHaveRelate = false;
	/**
	 * Name of the calling screen from the intent params, or empty; it is compared with
	 * "NobabyTipsActivity" to choose where leaving goes.
	 */
	private String ActivityStr = "";
	private AssociatedPostOfficeModel associatedPostOfficeModel;
	@ViewInject(click = "RelatePostOfficeClick", id = R.id.relate_post_office_submit)
	private MyTextView relateSubmit;
	private DetectionPostOfficeBean detectionPostOfficeBean;
	private LayoutInflater mInflater;
	private DetectionPostOfficeModel detectionPostOfficeModel;
	private PopupWindow confirmRelatePopup;
	/**
	 * Office number read at submit and kept, so the later association request sends the same
	 * number that was looked up.
	 */
	private String OfficeNum;
	private XinerWindowManager xinerWindowManager;
	private int resultResolution;
	private DisplayImageOptions headOptions;
	// handler消息
	private static final int SHOW_DIALOG_MSG = 0;
	private static final int FINISH_DIALOG_MSG = 1;
	private static final int RELATE_POST_OFFICE_ABSENT_MSG = 2;
	private static final int RELATION_IS_NULL_MSG = 3;
	private static final int OFFICENUM_IS_NULL_MSG = 4;
	private static final int ISOK_DETECTION_POSTOFFICE = 7;
	private static final int ISOK_ASSOCIATED_POSTOFFICE_MSG = 9;
	MyProgressDialog myProgressDialog;
	/**
	 * "1" after a successful association and "2" after a code "2" failure; it picks the dialog
	 * layout in showRelateDialog and lets RELATE_POST_OFFICE_ABSENT_MSG navigate away only in the
	 * "1" case.
	 */
	private String dialog;
	//真实姓名
	private String realbname;
	// 头像加载工具
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();

	/**
	 * Runs on the main thread, so model callbacks and dialog buttons post codes here instead of
	 * changing views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> map;
			switch (msg.what) {
			// 显示进度条
			case SHOW_DIALOG_MSG:
				// Created once, on first use, and reused for every later request.
				if (myProgressDialog == null)
					myProgressDialog = new MyProgressDialog(
							RelatePostOfficeActivity.this, true);
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			// Code handed to CommonDialog, together with this handler, in showRelateDialog; after
			// a failure dialog it does nothing.
			case RELATE_POST_OFFICE_ABSENT_MSG:
				if ("1".equals(dialog)) {
					map = new HashMap<String, Object>();
					// When opened from the no-baby tip screen, the new baby status and name are
					// stored in Constant and the app returns to MainActivity; otherwise the caller
					// gets a result holding "ok".
					if (ActivityStr.equals("NobabyTipsActivity")) {
						Constant.ISHAVEBABY = "-1";
						Constant.RELAVANCE_BABYNAME = realbname;
						map.put("haveBabyStatus", "-1");
						xinerWindowManager.WindowIntentBack(
								RelatePostOfficeActivity.this,
								MainActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
					} else {
						map.put("ok", "ok");
						xinerWindowManager.WindowBackResult(
								RelatePostOfficeActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
					}
				}
				break;
			case RELATION_IS_NULL_MSG:
				Utils.showToast(RelatePostOfficeActivity.this, "请输入正确的关系");
				break;
			case OFFICENUM_IS_NULL_MSG:
				Utils.showToast(RelatePostOfficeActivity.this, "请输入邮局编号");
				break;
			// Marks the dialog as a success dialog before showing it, so
			// RELATE_POST_OFFICE_ABSENT_MSG will navigate afterwards. By this point bname already
			// holds the masked form set by the popup.
			case ISOK_ASSOCIATED_POSTOFFICE_MSG:
				dialog = "1";
				showRelateDialog(getString(R.string.confirm_succeed_title_Str), bname+getString(R.string.account_center_confirm_succeed_Str));
				Constant.RELAVANCE_BABYNAME = realbname;
				// Broadcast with type "post" so that registered receivers learn a post office was
				// linked.
				Intent intent = new Intent();
				intent.putExtra("type", "post");
				intent.setAction("cn.com.whtxiner.relate_first_post_family");
				sendBroadcast(intent);
				break;
			// Posted after a successful lookup, once the baby fields have been copied.
			case ISOK_DETECTION_POSTOFFICE:
				showConfirmRemaindPopupWindow();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relate_post_office);
		// The window manager must exist before initView, which reads intent params through it, and
		// injection must run before initView uses any injected view.
		xinerWindowManager = XinerWindowManager.create(this);
		XinerActivity.initInjectedView(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		// map.get returns null when the key is absent; TextUtils.isEmpty treats that as empty, so
		// ActivityStr falls back to "".
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		if(!TextUtils.isEmpty((String) map.get("ActivityStr"))){
			ActivityStr = (String) map.get("ActivityStr");
		}else{
			ActivityStr = "";
		}
		relationRadioGroup.setOnCheckedChangeListener(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headOptions = circleImageViewOptions.getOptionsClickHead(false);
		//分辨率
		Utils.getResolution(this);
		// The product of width and height is the switch key; for example, 1080*1920 gives 2073600
		// and a 1250 pixel popup. Two screen shapes with the same product would share a height.
		resultResolution = Constant.WIDTH * Constant.HEIGHT;
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setText(R.string.relate_post_office_Str);
		title.setVisibility(View.VISIBLE);
		//根据不同的手机分辨率做相应的适配
		switch (resultResolution) {
		//480*800
		case 384000:
			// 480*800 screens also get a smaller left padding on every relation label.
			confirmRelatePopHeight = 600;
			fatherRadioStr.setPadding(8, 0, 0, 0);
			motherRadioStr.setPadding(8, 0, 0, 0);
			grandPaRadioStr.setPadding(8, 0, 0, 0);
			grandMaRadioStr.setPadding(8, 0, 0, 0);
			grandFatherRadioStr.setPadding(8, 0, 0, 0);
			grandMotherRadioStr.setPadding(8, 0, 0, 0);
			otherRadioStr.setPadding(8, 0, 0, 0);
			break;
			//480*854
		case 409920:
			confirmRelatePopHeight = 600;
			break;
			//540*960
		case 518400:
			confirmRelatePopHeight = 635;
			break;
			//800*1280
		case 1024000:
			confirmRelatePopHeight = 835;
			break;
			//1080*1920
		case 2073600:
			confirmRelatePopHeight = 1250;
			break;
		//其他
		default:
			// Any resolution not listed, such as 720*1280 (921600), uses 835.
			confirmRelatePopHeight = 835;
			break;
		}
		//编辑框字数控制
		otherRadioEdit = (EditText) findViewById(R.id.relation_otehr_radio_edit);
		otherRadioEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text over 4 bytes is cut to 4 and put back. The setText fires this watcher
				// again, but the shortened text passes the check, so it does not loop. The cursor
				// is then moved to the end of the cut text.
				if (Utils.getByteLength(s.toString()) > 4) {
					String textContent = Utils.getCutString(s.toString(), 4);
					otherRadioEdit.setText(textContent);
					otherRadioEdit.setSelection(textContent.length());
					Utils.showToast(RelatePostOfficeActivity.this,
							R.string.edit_content_outOfLength);
				}
			}
		});
		inputPostCodeEdit = (EditText) findViewById(R.id.input_postcode_edit);
		inputOtherMsgEdit = (EditText) findViewById(R.id.input_other_msg_edit);
		// Fills in "我是" when an empty message box is touched; returning false lets the EditText
		// still handle the touch for focus and cursor placement.
		inputOtherMsgEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (TextUtils.isEmpty(inputOtherMsgEdit.getText())) {
					inputOtherMsgEdit.setText("我是");
				}
				return false;
			}
		});
		inputOtherMsgEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same cutting rule as the relation box, with a limit of msgEditMaxLength (10)
				// bytes.
				if (Utils.getByteLength(s.toString()) > msgEditMaxLength) {
					String textContent = Utils.getCutString(s.toString(), msgEditMaxLength);
					inputOtherMsgEdit.setText(textContent);
					inputOtherMsgEdit.setSelection(textContent.length());
					Utils.showToast(RelatePostOfficeActivity.this,
							R.string.edit_content_outOfLength);
				}
			}
		});
		relateSubmit = (MyTextView) findViewById(R.id.relate_post_office_submit);
		relatePopuBackground = (LinearLayout) findViewById(R.id.relate_office_popu_background);
	}

	@Override
	public void initData() {
	}

	
	/**
	 * @Description 检测邮局号
	 */
	private void DetectionPostOfficeThread(){
		// Typed relation text replaces any earlier radio value. The checks run in order, relation
		// and then office number, so each submit shows at most one toast.
		if(isOther){
			relationStr = otherRadioEdit.getText().toString();
		}
		if(TextUtils.isEmpty(relationStr)){
			handler.sendEmptyMessage(RELATION_IS_NULL_MSG);
		}else{
			OfficeNum = inputPostCodeEdit.getText().toString();
			if(TextUtils.isEmpty(OfficeNum)){
				handler.sendEmptyMessage(OFFICENUM_IS_NULL_MSG);
			}else{
				// The progress dialog is shown before the request, and both response callbacks
				// post FINISH_DIALOG_MSG to hide it.
				handler.sendEmptyMessage(SHOW_DIALOG_MSG);
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("OfficeNum",OfficeNum);
				//检测邮局号是否存在
				detectionPostOfficeModel = new DetectionPostOfficeModel(this);
				detectionPostOfficeModel.addResponseListener(this);
				detectionPostOfficeModel.StartRequest(param);
			}
		}
	}

	
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		//请求失败的回调
	    if(code.equals("1")){
			// Code "1" clears isHaveRelate, so a failure after an earlier success makes the back
			// path return "ok" instead of going to MainActivity.
			isHaveRelate = false;
		    Utils.requestFailedToast(RelatePostOfficeActivity.this,strMsg);
	    }else if(Constant.DNF_CODE.equals(code)){
	    	// DNF_CODE不做提示
		}else if(code.equals("2")){
			if(!TextUtils.isEmpty(strMsg)){
				dialog = "2";
				showRelateDialog(strMsg, getString(R.string.confirm_name));
			}else{
				Utils.showToast(RelatePostOfficeActivity.this, "关联失败");
			}
		}else{
			Utils.requestFailedToast(RelatePostOfficeActivity.this,strMsg);
		}
		// Hides the progress dialog after every failure branch, including the silent DNF_CODE one.
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Both models call back here: code "1" is taken as association success, and any other
		// success code as a finished lookup whose results are read from detectionPostOfficeModel.
		if(code.equals("1")){
			isHaveRelate = true;
			handler.sendEmptyMessage(ISOK_ASSOCIATED_POSTOFFICE_MSG);
		}else{
			bid = detectionPostOfficeModel.bid;
			bname = detectionPostOfficeModel.bname;
			realbname = detectionPostOfficeModel.realbname;
			cid = detectionPostOfficeModel.cid;
			sex = detectionPostOfficeModel.sex;
			detectionPostOfficeBean = detectionPostOfficeModel.detectionPostOfficeBean;
			handler.sendEmptyMessage(ISOK_DETECTION_POSTOFFICE);
		}
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}
	
	/**
	 * @Description 关联邮局
	 */
	protected void AssociatedPostOfficeThread(){
		// Reads the extra message when confirm is tapped and sends the fields from the last
		// lookup; realbname is sent, but bname is not.
		String additionMsg = inputOtherMsgEdit.getText().toString();
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		Map<String, Object> param = new HashMap<String, Object>();
        param.put("bid", bid);
        param.put("relationStr", relationStr);
        param.put("OfficeNum", OfficeNum);
        param.put("realbname", realbname);
        param.put("cid", cid);
        param.put("sex", sex);
        param.put("additionMsg", additionMsg);
        param.put("detectionPostOfficeBean", detectionPostOfficeBean);
        // A separate model from the one used for the lookup, again with this activity as listener.
        associatedPostOfficeModel = new AssociatedPostOfficeModel(this);
        associatedPostOfficeModel.addResponseListener(this);
        associatedPostOfficeModel.StartRequest(param);
	}
	
	/**
	 * @Description 点击事件
	 * @param v
	 * void
	 */
	public void RelatePostOfficeClick(View v){
		// Tapping a label selects its radio button through the group, which then calls
		// onCheckedChanged to set relationStr.
		switch (v.getId()) {
		// 与宝宝关系
		case R.id.relation_father_radio_tv:
			relationRadioGroup.setRadioChecked(fatherRadioBtn);
			break;
		case R.id.relation_mother_radio_tv:
			relationRadioGroup.setRadioChecked(motherRadioBtn);
			break;
		case R.id.relation_grandpa_radio_tv:
			relationRadioGroup.setRadioChecked(grandPaRadioBtn);
			break;
		case R.id.relation_grandma_radio_tv:
			relationRadioGroup.setRadioChecked(grandMaRadioBtn);
			break;
		case R.id.relation_grandfather_radio_tv:
			relationRadioGroup.setRadioChecked(grandFatherRadioBtn);
			break;
		case R.id.relation_grandmother_radio_tv:
			relationRadioGroup.setRadioChecked(grandMotherRadioBtn);
			break;
		case R.id.relation_other_radio_tv:
		// Tapping the "other" edit box also selects the "other" option.
		case R.id.relation_otehr_radio_edit:
			relationRadioGroup.setRadioChecked(otherRadioBtn);
			break;
		//返回事件
		case R.id.title_left_imageButton:
			backParentChoose();
			break;
		//提交
		case R.id.relate_post_office_submit:
			DetectionPostOfficeThread();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(MyRadioGroup group,
			int checkedId) {
		// Each fixed option sets isOther to false, stores its relation word, puts back the "其他"
		// label and hides the edit box. The "other" option leaves relationStr to be read at
		// submit.
		switch(checkedId){
		case R.id.relation_father_radio_btn:
			isOther = false;
			relationStr = "爸爸";
			otherRadioStr.setText("其他");
			otherRadioEdit.setVisibility(View.GONE);
			break;
		case R.id.relation_mother_radio_btn:
			isOther = false;
			relationStr = "妈妈";
			otherRadioStr.setText("其他");
			otherRadioEdit.setVisibility(View.GONE);
			break;
		case R.id.relation_grandpa_radio_btn:
			isOther = false;
			relationStr = "爷爷";
			otherRadioStr.setText("其他");
			otherRadioEdit.setVisibility(View.GONE);
			break;
		case R.id.relation_grandma_radio_btn:
			isOther = false;
			relationStr = "奶奶";
			otherRadioStr.setText("其他");
			otherRadioEdit.setVisibility(View.GONE);
			break;
		case R.id.relation_grandfather_radio_btn:
			isOther = false;
			relationStr = "外公";
			otherRadioStr.setText("其他");
			otherRadioEdit.setVisibility(View.GONE);
			break;
		case R.id.relation_grandmother_radio_btn:
			isOther = false;
			relationStr = "外婆";
			otherRadioStr.setText("其他");
			otherRadioEdit.setVisibility(View.GONE);
			break;
		case R.id.relation_other_radio_btn:
			isOther = true;
			otherEditTextMatch();
			break;
		default:
			break;
		}
	}
	
	/**
	 * @Description 选择"其他"时调整布局并显示输入框
	 */
	private void otherEditTextMatch(){
		((LinearLayout.LayoutParams) radioBtnLayout.getLayoutParams()).topMargin = 20;
		((LinearLayout.LayoutParams) inputContentLayout.getLayoutParams()).topMargin = 28;
		// The label is emptied so the visible edit box takes its place.
		otherRadioStr.setText("");
		otherRadioEdit.setVisibility(View.VISIBLE);
	}
	
	/**
	 * @Description 关联结果弹出框
	 */
	private void showRelateDialog(String content, String confirm) {
		// The success dialog takes content as its heading and confirm as its body, with a "知道了"
		// button. The failure dialog passes content as its body and confirm as its last button
		// label. Both post RELATE_POST_OFFICE_ABSENT_MSG to the handler.
		if("1".equals(dialog)){
			CommonDialog commonDialog = new CommonDialog(
					this, handler, RELATE_POST_OFFICE_ABSENT_MSG, content, confirm,
					5, "知道了", "");
			commonDialog.show();
		}else{
			CommonDialog commonDialog = new CommonDialog(
					this, handler, RELATE_POST_OFFICE_ABSENT_MSG, "", content,
					2, "", confirm);
			commonDialog.show();
		}
	}
	
	/**
	 * <b>function:</b> 邮局确认弹出框 <br/>
	 */
	private void showConfirmRemaindPopupWindow() {
		// Shows the dim background behind the popup; the dismiss listener below hides it again.
		relatePopuBackground.setVisibility(View.VISIBLE);
		View remaindConfirm = mInflater.inflate(
				R.layout.relate_post_office_confirm_pop, null);
		// 宝宝姓名
		MyTextView confirm_office_baby_name = (MyTextView) remaindConfirm
				.findViewById(R.id.confirm_office_baby_name);
		// 宝宝头像
		ImageView confirm_office_baby_headImg = (ImageView) remaindConfirm
				.findViewById(R.id.confirm_office_baby_headImg);
		// 确定
		MyTextView confirmEnsureBtn = (MyTextView) remaindConfirm
				.findViewById(R.id.confirm_office_ensure_btn);
		confirmEnsureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the association request starts, so its dismiss
				// listener hides the background.
				if (confirmRelatePopup != null && confirmRelatePopup.isShowing()) {
					confirmRelatePopup.dismiss();
				}
				AssociatedPostOfficeThread();
			}
		});
		// 重新关联
		MyTextView confirmRelateAgainBtn = (MyTextView) remaindConfirm
				.findViewById(R.id.confirm_office_relate_again_btn);
		confirmRelateAgainBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only closes the popup, so the user can change the office number and submit
				// again.
				if (confirmRelatePopup != null && confirmRelatePopup.isShowing()) {
					confirmRelatePopup.dismiss();
				}
			}
		});
		// The avatar URL is built from bid at 120 by 120.
		String hanimg = Utils.getAvatarUrl(RelatePostOfficeActivity.this, bid,
				120, 120);
		imageLoader.displayImage(hanimg, confirm_office_baby_headImg,
				headOptions);
		// 只显示姓名首字，其余用*代替
		String starStr = "";
		// One star for each character after the first: "ABC" gives "**" and the label "A**的邮局".
		for(int i = 0; i < bname.length() - 1; i++){
			starStr = starStr + "*";
		}
		// From here on bname keeps the masked form, so later texts built from bname show it masked
		// too.
		bname = bname.substring(0, 1) + starStr;
		confirm_office_baby_name.setText(bname+"的邮局");
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Width is the screen width minus 70 pixels; height comes from the resolution table in
		// initView.
		confirmRelatePopup = new PopupWindow(remaindConfirm, screenWidth - 70,
				confirmRelatePopHeight, true);
		confirmRelatePopup.setOutsideTouchable(true);
		confirmRelatePopup.setFocusable(true);
		confirmRelatePopup.showAtLocation(relatePostOffice, Gravity.CENTER, 0, 0);
		// Whichever way the popup closes, this listener hides the dim background shown at the
		// start of this method.
		confirmRelatePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				relatePopuBackground.setVisibility(View.GONE);
			}
		});
		confirmRelatePopup.update();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the default handling does not finish the
		// activity; backParentChoose picks the exit instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backParentChoose();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void backParentChoose(){
		Map<String, Object> map = new HashMap<String, Object>();
		// Goes to MainActivity with the new status and real name only when the screen was opened
		// from the no-baby tip screen and an association succeeded; in every other case the caller
		// gets "ok".
		if(ActivityStr.equals("NobabyTipsActivity") && isHaveRelate){
			map.put("haveBabyStatus", "-1");
			map.put("nameStr", realbname);
			xinerWindowManager.WindowIntentBack(RelatePostOfficeActivity.this,
					MainActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
		}else{
			map.put("ok", "ok");
			xinerWindowManager.WindowBackResult(
					RelatePostOfficeActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
		}
	}
	
}
