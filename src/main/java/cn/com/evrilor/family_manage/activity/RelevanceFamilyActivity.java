/*
 * Links the user to a family by its family number in two server round trips: the confirm button
 * checks the number, and a popup showing the found family's avatar and name sends the link request
 * with an optional note. Both requests report back through OnSuccessResponse or OnFailedResponse,
 * which tell them apart by the code "DetectionFamily" or "Relevance". Those callbacks only store
 * results in fields and post message codes to the handler, and the handler does all the dialogs,
 * toasts and navigation. The check must succeed before the link request, because it fills
 * familyNum, id, name and headUrl, which the link request and the local cache row then reuse.
 */
package cn.com.evrilor.family_manage.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.family_manage.model.DetectionFamilyModel;
import cn.com.evrilor.family_manage.model.RelevanceModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 功能:输入家族号关联家庭  Relevance
 */
public class RelevanceFamilyActivity extends BaseActivity implements ActivityInterface,ServerResponse {
	
	/**
	 * Anchor view the confirmation popup is centred on.
	 */
	@ViewInject(id = R.id.main_layout)
	private RelativeLayout main_layout;
	
	/**编辑组*/
	@ViewInject(id = R.id.family_number_editview)
	private EditText family_number_editview;//家族号编辑框
	/**
	 * Optional note sent with the link request; afterTextChanged caps it at msgEditMaxLength
	 * bytes.
	 */
	@ViewInject(id = R.id.append_information_editview)
	private EditText append_information_editview;//追加说明编辑框
	/** 浮动层背景色,其中控制软键盘时,透明度 */
	@ViewInject(id = R.id.relate_family_popu_background)
	private LinearLayout relatePopuBackground;
	
	/**标题布局相关控件*/
	@ViewInject(id = R.id.title_left_imageButton,click = "relevanceFamilyClick")
	private ImageView backButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.affirm_button,click = "relevanceFamilyClick")
	private MyTextView affirm_button;
	
	/**
	 * Used for every page change and to read the launching intent's parameters.
	 */
	private XinerWindowManager xinerWindowManager;
	private MyProgressDialog myProgressDialog = null;
	private String familyNum;//家族号
	private String explainMsg;//追加说明
	private DetectionFamilyModel detectionFamilyModel;//检测是否关联家族Model
	private String associatedSuccess="0";//成功关联家族时给赋值为1
	private String id;//家族id
	/**
	 * Failure text from the last callback, stored before ISNOT_DETECTION_FAMILY or
	 * ISNOT_ASSOCIATED_FAMILY_MSG is posted so the handler can show it.
	 */
	private String returnMsgStr;//接口随时返回msg
	/**
	 * Filled from the "ActivityStr" intent parameter in initView; "NoFamilyDynamicFragment" and
	 * "NobabyTipsActivity" pick how the page is left.
	 */
	private String ActivityStr = "";//判断从那个activity进入该activity
	/**
	 * Read by showRelateDialog to pick the dialog layout and by the RELATE_FAMILY_ABSENT_MSG
	 * branch to decide whether to leave the page.
	 */
	private String dialog;//判断是关联成功弹框 还是未关联成功弹框 1成功  2未关联成功
	
	/** 处理图片的图片加载 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/** 输入的最大字节数 */
	private int msgEditMaxLength = 10;
	/**头像布局*/
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	/**
	 * Built in initView and passed to the image loader for the popup avatar.
	 */
	private DisplayImageOptions headOptions;
	
	//关联家族成功後，保存家族数据库
	private CacheUtil cacheUtil;
	private LayoutInflater mInflater;
	private PopupWindow confirmRelatePopup;
	/**
	 * name and headUrl come from a successful check; familyHeadurl is the sized avatar path built
	 * in the popup and later saved in the cache row.
	 */
	private String headUrl,name,familyHeadurl;//关联的家族信息
	
	
	/**
	 * Message codes for the handler; each value from 0 to 8 selects one branch of handleMessage.
	 */
	private final int SHOW_DIALOG_MSG = 0;//显示加载框
	private final int FINISH_DIALOG_MSG = 1;//加载框消失
    private final int RELATE_FAMILY_ABSENT_MSG = 2;//未关联成功
    private final int FAMILY_NUMBER_IS_NULL_MSG = 3;//家族号为空
    private final int ISNOT_DETECTION_FAMILY = 4;//无此家族
    private final int ISOK_DETECTION_FAMILY = 5;//确认是否关联家族弹框
    private final int ISNOT_ASSOCIATED_FAMILY_MSG = 6;//未关联家族成功
    private final int ISOK_ASSOCIATED_FAMILY_MSG = 7;//关联家族成功
    private final int NET_NO_CONNECTION_MSG = 8;
    
    /**
     * Only "1" gives the no-network text for NET_NO_CONNECTION_MSG; the value "2" gives the
     * connection-failed text.
     */
    private String server_status = "2";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relevance_family);
		// Binds the annotated fields and their click handlers, so it must follow setContentView
		// and come before any view is used.
		XinerActivity.initInjectedView(this);
		
		// Created before initView because initView reads ActivityStr through it.
		xinerWindowManager = XinerWindowManager.create(this);
		cacheUtil = new CacheUtil(0,0,this);
		initView();
		initData();
	}
	
	public void relevanceFamilyClick(View in) {
		// Drops rapid repeat taps, so one tap starts at most one family-number check.
		if (!Utils.isFastDoubleClick()) {
			switch (in.getId()) {
			//确定按钮
			case R.id.affirm_button:
				DetectionFamilyThread();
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
	 * Dims the page with the background layer, then shows the found family. The ensure button
	 * closes the popup and sends the link request, and the other button only closes it. Every way
	 * of closing, including a touch outside, runs the dismiss listener that hides the dim layer
	 * again.
	 */
	private void showConfirmRemaindPopupWindow(){
		relatePopuBackground.setVisibility(View.VISIBLE);
		View remaindConfirm = mInflater.inflate(R.layout.relate_post_office_confirm_pop, null);
		MyTextView title = (MyTextView)remaindConfirm.findViewById(R.id.title_reminder);
		title.setText(R.string.relevance_family_reminder);
		MyTextView confirm_office_baby_name = (MyTextView)remaindConfirm.findViewById(R.id.confirm_office_baby_name);
		ImageView confirm_office_baby_headImg = (ImageView)remaindConfirm.findViewById(R.id.confirm_office_baby_headImg);
		
		MyTextView confirmEnsureBtn = (MyTextView)remaindConfirm.findViewById(R.id.confirm_office_ensure_btn);
		confirmEnsureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(confirmRelatePopup != null && confirmRelatePopup.isShowing())
					confirmRelatePopup.dismiss();
				relevanceFamily();
			}
		});
		MyTextView confirmRelateAgainBtn = (MyTextView)remaindConfirm.findViewById(R.id.confirm_office_relate_again_btn);
		confirmRelateAgainBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(confirmRelatePopup != null && confirmRelatePopup.isShowing())
					confirmRelatePopup.dismiss();
			}
		});
		// Asks for a 60 by 60 version of the icon; the result is kept in familyHeadurl so the
		// cache row stores the same path.
		familyHeadurl = Utils.getWholeResourcePath(this, headUrl, 60, 60);
		imageLoader.displayImage(familyHeadurl, confirm_office_baby_headImg, headOptions);
		
		String starStr = "";
		for(int i=0; i<name.length()-1; i++){
			starStr += "*";
		}
		confirm_office_baby_name.setText(name);
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();  
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();  
		// Popup is the screen width minus 70 pixels by two thirds of the height; on a 1080 by 1920
		// screen that is 1010 by 1280.
		confirmRelatePopup = new PopupWindow(remaindConfirm, screenWidth-70,screenHeight*2/3,true);
		confirmRelatePopup.setOutsideTouchable(true);//设置这个之后背景永远设为透明
		confirmRelatePopup.setFocusable(true);
		confirmRelatePopup.showAtLocation(main_layout, Gravity.CENTER, 0, 0);
		// Set after showing, but it still fires on the later dismiss.
		confirmRelatePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				relatePopuBackground.setVisibility(View.GONE);
			}
		});
		confirmRelatePopup.update(); 
		
	}
	
	/**
	 * 关联家族后更新本地家族数据库
	 */
	protected void getFamilyCount() {
		// Runs after a successful link, once the new row (status "-1") is already saved. With
		// exactly one cached family, the new one becomes the global family name and has-family is
		// set to "-1", then a broadcast is sent. With more rows, the name and broadcast follow
		// only if no row has status "1". For example, rows with status "1" and "-1" send nothing,
		// while rows with "-1" and "-1" send the broadcast.
		CacheUtil cacheUtil = new CacheUtil(0, 0, RelevanceFamilyActivity.this);
		List<FamilyListDataBaseBean> familyListDataBaseBeans = cacheUtil
				.getCache(FamilyListDataBaseBean.class,
						new FamilyListDataBaseBean());
		if(familyListDataBaseBeans != null && familyListDataBaseBeans.size()==1){
			Constant.FAMILY_NAME = name;
			Constant.ISHAVEFAMILY = "-1";
			Intent intent = new Intent();
			intent.putExtra("type", "family");
			intent.setAction("cn.com.whtxiner.relate_first_post_family");
			sendBroadcast(intent);
		}else{
			boolean haveDefaultFamily = true;
			for (int i = 0; i < familyListDataBaseBeans.size(); i++) {
				String status = familyListDataBaseBeans.get(i).getStatus();
				if("1".equals(status)){
					haveDefaultFamily = false;
					break;
				}
			}
			if(haveDefaultFamily){
				Constant.FAMILY_NAME = name;
				Intent intent = new Intent();
				intent.putExtra("type", "family");
				intent.setAction("cn.com.whtxiner.relate_first_post_family");
				sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * @Description: 关联结果提示弹窗
	 */
	private void showRelateDialog(String message, String confirm) {
		// Both layouts hand the handler and RELATE_FAMILY_ABSENT_MSG to the dialog; the success
		// layout puts the message as title and a fixed button label, and the failure layout puts
		// it as body.
		if("1".equals(dialog)){//关联成功
			CommonDialog dialog = new CommonDialog(RelevanceFamilyActivity.this, handler, RELATE_FAMILY_ABSENT_MSG, 
					message, confirm, 5, "知道了", "");
			dialog.show();
		}else{
			CommonDialog dialog = new CommonDialog(RelevanceFamilyActivity.this, handler, RELATE_FAMILY_ABSENT_MSG, 
					"", message, 2, "", confirm);
			dialog.show();
		}
	}
	
	// 接收子线程消息的更新
	private Handler handler = new Handler() {
		// Runs on the main thread, so the server callbacks post codes here instead of touching
		// views themselves.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_DIALOG_MSG:
					// Created on first use and reused, so repeat checks do not stack dialogs.
					if (myProgressDialog == null) {
						myProgressDialog = new MyProgressDialog(RelevanceFamilyActivity.this, true);
					}
					myProgressDialog.show();
					break;
				case FINISH_DIALOG_MSG://加载框消失
					if (myProgressDialog != null && myProgressDialog.isShowing()) {
						myProgressDialog.dismiss();
					}
					break;
				case RELATE_FAMILY_ABSENT_MSG://未关联成功
					associatedSuccess = "1";
					// Only the success dialog leaves the page. Coming from
					// "NoFamilyDynamicFragment", it sets the global family state and opens
					// MainActivity with those flags; from anywhere else it returns to the caller
					// with a result.
					if("1".equals(dialog)){//关联成功关闭当前页面
						Map<String, Object> paramsMap = new HashMap<String, Object>();
						if (ActivityStr.equals("NoFamilyDynamicFragment")) {//首页
							paramsMap.put("haveFamilyStatus", "-1");
							paramsMap.put("form", "0");
							paramsMap.put("haveBabyStatus", Constant.ISHAVEBABY);
							Constant.ISHAVEFAMILY = "-1";
							Constant.FAMILY_NAME = name;
							xinerWindowManager.WindowIntentBack(RelevanceFamilyActivity.this, MainActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, paramsMap);
						} else {//首页的功能菜单	
							xinerWindowManager.WindowBackResult(RelevanceFamilyActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
						}
					}
					break;
				case  FAMILY_NUMBER_IS_NULL_MSG ://家族号为空
					Utils.showToast(RelevanceFamilyActivity.this, "请输入家族号");
					break;
				case  ISNOT_DETECTION_FAMILY ://无此家族
					// A server message is shown in the failure dialog layout; with no message, a
					// plain toast says linking failed.
					if (!TextUtils.isEmpty(returnMsgStr)) {
						dialog = "2";
						showRelateDialog(returnMsgStr, getString(R.string.confirm_name));
					} else {
						Utils.showToast(RelevanceFamilyActivity.this, "关联失败");
					}
					break;
				case  ISOK_DETECTION_FAMILY ://确认是否关联家族弹框
					showConfirmRemaindPopupWindow();
					break;
				case NET_NO_CONNECTION_MSG:
					if("1".equals(server_status)){
						Toast.makeText(RelevanceFamilyActivity.this, R.string.no_net_connection, Constant.TOAST_TIME).show();
					}else{
						Toast.makeText(RelevanceFamilyActivity.this, R.string.connection_fail, Constant.TOAST_TIME).show();
					}
					break;
				case ISNOT_ASSOCIATED_FAMILY_MSG ://未关联家族成功
					if (!TextUtils.isEmpty(returnMsgStr)) {
						Utils.showToast(RelevanceFamilyActivity.this, returnMsgStr);
					} else {
						Utils.showToast(RelevanceFamilyActivity.this, "关联失败");
					}
					break;
				case ISOK_ASSOCIATED_FAMILY_MSG ://关联家族成功
					// dialog must be "1" before showRelateDialog runs, because that method and the
					// later close branch both read it.
					dialog = "1";
					showRelateDialog(getString(R.string.confirm_succeed_title_Str),name+getString(R.string.family_correlation_succeed_Str));
					getFamilyCount();
					break;
			}
		}
	};
	
	/**
	 * @Description: 检测家族号是否存在
	 */
	private void DetectionFamilyThread() {
		/**家族号*/
		familyNum = family_number_editview.getText().toString();
		// Empty number shows a toast and sends no request, so no progress dialog is left open.
		if (TextUtils.isEmpty(familyNum)) {
			handler.sendEmptyMessage(FAMILY_NUMBER_IS_NULL_MSG);
		} else {
			// The progress dialog opened here is closed by the FINISH_DIALOG_MSG that each
			// callback branch posts. A new model is built and given this listener on every check.
			handler.sendEmptyMessage(SHOW_DIALOG_MSG);
			detectionFamilyModel = new DetectionFamilyModel(this);
			detectionFamilyModel.addResponseListener(this);
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("familyNum", familyNum);
			detectionFamilyModel.StartRequest(paramsMap);
		}
	}
	/**
	 * @Description: 关联家族
	 */
	private void relevanceFamily() {
		// The touch listener may have pre-filled the note; an empty note is sent as an empty
		// string.
		if(!TextUtils.isEmpty(append_information_editview.getText().toString())){
			/**追加说明*/
			explainMsg= append_information_editview.getText().toString();
		}else{
			explainMsg = "";
		}
		RelevanceModel relevanceModel = new RelevanceModel(this);
		relevanceModel.addResponseListener(this);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// Same number and the id found by the last successful check; the text box is not read
		// again here.
		paramsMap.put("familyNum", familyNum);
		paramsMap.put("id", id);
		paramsMap.put("explainMsg", explainMsg);
		relevanceModel.StartRequest(paramsMap);
	}

	@Override
	public void initView() {
		// Read once here; later navigation decisions use this value.
		ActivityStr = (String)xinerWindowManager.getIntentParam(this).get("ActivityStr");
		/** 标题栏布局的相关初始化 */
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.family_relevanced_str);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//头像资源事例
		headOptions = circleImageViewOptions.getOptionsHead(true);
		
		// A touch on an empty note fills it with "我是"; existing text is kept. Returning false lets
		// the normal focus and cursor handling go on.
		append_information_editview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (TextUtils.isEmpty(append_information_editview.getText().toString())) {
					append_information_editview.setText("我是");
				}
				return false;
			}
		});
		append_information_editview.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the note is over the byte cap, the cut text replaces it. That setText runs
				// this method again, which passes the check if the cut text fits, so the loop
				// ends. The cursor is moved to the end because setText resets it.
				if(Utils.getByteLength(s.toString()) > msgEditMaxLength){
					String textContent = Utils.getCutString(s.toString(), msgEditMaxLength);
					append_information_editview.setText(textContent);
					append_information_editview.setSelection(textContent.length());
					Utils.showToast(RelevanceFamilyActivity.this, R.string.edit_content_outOfLength);
				}
			}
		});
		
	}

	@Override
	public void initData() {
		
	}
	
	/**
	 * Back from "NobabyTipsActivity" opens MainActivity with haveFamilyStatus "-1"; any other
	 * caller gets a plain return. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false; 
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			if (ActivityStr.equals("NobabyTipsActivity")) {
				paramsMap.put("haveFamilyStatus", "-1");
				xinerWindowManager.WindowIntentBack(this, MainActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, paramsMap);
			} else {
				BackParentDir();
			}
		}else{
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	
	/**
	 * 返回上一层
	 */
	private void BackParentDir() {
		// Closes this page with the push-right animations.
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// A lost connection closes the progress dialog and toasts the message at once. For the
		// check or link code, the failure text is stored first and the result message is posted
		// before FINISH_DIALOG_MSG, and the handler runs them in that order. The DNF_CODE only
		// closes the progress dialog.
		if("NetworkNotConnect".equals(strMsg)){
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			Utils.showToast(this,strMsg);
		}else{
			 if(Constant.DNF_CODE.equals(code)){
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			}else if ("DetectionFamily".equals(code)) {
				returnMsgStr = strMsg;
				handler.sendEmptyMessage(ISNOT_DETECTION_FAMILY);
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			}else if("Relevance".equals(code)){//未关联成功
				returnMsgStr = strMsg;
				handler.sendEmptyMessage(ISNOT_ASSOCIATED_FAMILY_MSG);
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			 }
		}
		
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// id, name and headUrl are stored before ISOK_DETECTION_FAMILY is posted, because the
		// popup and the later link request read them.
		if ("DetectionFamily".equals(code)) {//检测家族号存在
			id = detectionFamilyModel.detectionFamilyBean.getData().getId();
			name = detectionFamilyModel.detectionFamilyBean.getData().getName();
			headUrl = detectionFamilyModel.detectionFamilyBean.getData().getIcon();
			handler.sendEmptyMessage(ISOK_DETECTION_FAMILY);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}else if("Relevance".equals(code)){//关联成功
			// Saves the linked family as a cache row with status "-1" and the sized icon path
			// before posting ISOK_ASSOCIATED_FAMILY_MSG, so getFamilyCount counts the new row.
			Constant.IS_NEWS_FAMILY = true;
			//保存数据到本地数据库
			FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
			familyListDataBaseBean.setFid(id);
			familyListDataBaseBean.setFanilynum(familyNum);
			familyListDataBaseBean.setCid("");
			familyListDataBaseBean.setName(name);
			familyListDataBaseBean.setStatus("-1");
			familyListDataBaseBean.setIcon(familyHeadurl);
			familyListDataBaseBean.setAttachment("");
			cacheUtil.saveCache(familyListDataBaseBean, 0);
			
			handler.sendEmptyMessage(ISOK_ASSOCIATED_FAMILY_MSG);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}
	}
}
