/*
 * Shows another user's profile: at creation it reads the launch parameters to choose which action
 * rows appear, fills the displayed name from the local contact store and loads the avatar, then
 * requests profile data for the uid from the server. The success callback stores bidStr and fidStr
 * and sets isHavePost and isHaveFamily, which addressBookClick checks before opening the diary,
 * micro-record or trends screens. One shared intentMap carries the parameters for each outgoing
 * request or navigation and is cleared after the call that consumes it. When the note-name editor
 * returns OK, the new name is kept and handed back to the caller on back navigation.
 */
package cn.com.evrilor.family.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.MyOtherDiaryActivity;
import cn.com.evrilor.family.model.PersonalDetailInformModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 个人资料
 *
 */

public class PersonalDetailInformActivity extends BaseActivity implements ActivityInterface, ServerResponse {



	@ViewInject(id=R.id.detail_inform_scrollview )
	private ScrollView detailInformScrollview;
	@ViewInject(id=R.id.inform_loading_layout)
	private RelativeLayout informLoadingLayout;
	@ViewInject(id=R.id.title_main_textView)
	private MyTextView title;
	/**
	 * The click value names addressBookClick, the handler below that switches on the view id, so
	 * these annotations and that method's cases must stay in step.
	 */
	@ViewInject(click="addressBookClick",id=R.id.title_left_imageButton)
	private ImageButton backBtn;
	@ViewInject(click="addressBookClick",id=R.id.detail_inform_head_image)
	private ImageView informHeadImage;
	@ViewInject(id=R.id.detail_inform_name)
	private MyTextView detailInformNoteName;
	@ViewInject(id=R.id.detail_inform_user_name)
	private MyTextView informUname;
	@ViewInject(id=R.id.detail_inform_nick_name)
	private MyTextView informNickname;
	@ViewInject(id=R.id.detail_inform_relate_post_layout)
	private RelativeLayout relatePostLayout;
	@ViewInject(id=R.id.detail_inform_relate_post)
	private MyTextView informRelatePost;
	@ViewInject(id=R.id.detail_inform_relate_family_layout)
	private RelativeLayout relateFamilyLayout;
	@ViewInject(id=R.id.detail_inform_relate_family)
	private MyTextView informRelateFamily;

	
	@ViewInject(click="addressBookClick",id=R.id.detail_inform_set_note_name)
	private MyTextView setNoteName;
	@ViewInject(click="addressBookClick",id=R.id.detail_inform_micro_records_layout)
	private RelativeLayout informMicroRecordsLayout;
	@ViewInject(click="addressBookClick",id=R.id.detail_inform_baby_diary_layout)
	private RelativeLayout InformbabyDiaryLayout;
	@ViewInject(click="addressBookClick",id=R.id.detail_inform_archives_layout)
	private RelativeLayout informArchivesLayout;
	@ViewInject(click="addressBookClick",id=R.id.detail_inform_trends_layout)
	private RelativeLayout informTrendsLayout;
	@ViewInject(click="addressBookClick",id=R.id.detail_inform_bottom_btn_layout)
	private RelativeLayout informBottomBtnLayout;
	
	private  XinerWindowManager xinerWindowManager;
	/**
	 * Scratch map for request and navigation parameters. getIntentData and onActivityResult
	 * reassign it to the map returned by the window manager, so after those calls it is no longer
	 * this initial HashMap.
	 */
	private Map<String, Object> intentMap=new HashMap<String, Object>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private PersonalDetailInformModel informModel;
	private LoadControlUtil loadControlUtil;
	
	private String uname="";
	private String uid="";
	private String newNoteName="";
	private boolean isSetNoteName=false;
	private String bidStr="";
	private String fidStr="";
	/**
	 * Both relation flags start false, so the diary, micro-record and trends rows only show a
	 * toast until a success response with a non-empty bidStr or fidStr sets them.
	 */
	private boolean isHavePost=false;
	private boolean isHaveFamily=false;
	/**
	 * Starts true, so tapping the avatar does nothing until the image loader reports completion
	 * and clears it.
	 */
	private boolean isFailed=true;

	
	
	private DisplayImageOptions options;
	protected CircleImageViewOptions circleImageViewOptions=CircleImageViewOptions.getInstance();
	

	
	/**
	 * The handler below answers this message code by sending the profile request again.
	 */
	private final int DETAIL_INFORM_LOAD_MSG=0x0000;
	
	/**
	 * Request code for the note-name editor; onActivityResult matches it to pick up the new name.
	 */
	private final int PERSONAL_INFORM_SET_NOTE_NAME=0x0001;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_detail_inform);
		XinerActivity.initInjectedView(this);
		xinerWindowManager=XinerWindowManager.create(this);
		initView();
		initData();
	}
	
	
	
	
	@Override
	public void initView() {
		
		// The loader receives the handler and DETAIL_INFORM_LOAD_MSG, so it can post that message
		// to trigger requestData. loadLayer is called with 0 here, with 1 after a response and
		// with 2 when the network is unavailable.
		loadControlUtil=new LoadControlUtil(PersonalDetailInformActivity.this, detailInformScrollview, informLoadingLayout, handler, DETAIL_INFORM_LOAD_MSG);
		loadControlUtil.loadLayer(0);
		title.setText(R.string.detail_informStr);
		title.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
		backBtn.setVisibility(View.VISIBLE);
		
		// options must exist before getIntentData runs, because that method passes them to
		// displayImage.
		options=circleImageViewOptions.getOptionsHead(true);
		
		
		// Called from initView, which runs before initData, so uid is set by the time requestData
		// sends it.
		getIntentData();
	}

	@Override
	public void initData() {
		informModel=new PersonalDetailInformModel(this);
		informModel.addResponseListener(this);
		requestData();
		
	}

	
	/**
	 * 请求数据
	 */
	private void requestData(){
		// The map is cleared straight after the request so the uid entry is not sent along with
		// the next navigation.
		intentMap.put("uid", uid);
		informModel.StartRequest(intentMap);
		intentMap.clear();
	}
	
	
	/**
	 * 获取intent传过来的数据
	 */
	private void getIntentData(){
		intentMap=xinerWindowManager.getIntentParam(PersonalDetailInformActivity.this);
		// The source only sets the first visibility choice; the uid checks below can override it.
		// For example, source "familyChat" with uid equal to Constant.UID ends with both the
		// note-name entry and the chat button hidden.
		String source=(String)intentMap.get("source");
		if("familyChat".equals(source)){
			informBottomBtnLayout.setVisibility(View.GONE);
			setNoteName.setVisibility(View.VISIBLE);
		}else if("NewMemberApplyActivity".equals(source)){
			informBottomBtnLayout.setVisibility(View.GONE);
			setNoteName.setVisibility(View.GONE);
		}else{
			informBottomBtnLayout.setVisibility(View.VISIBLE);
			setNoteName.setVisibility(View.VISIBLE);
		}
		uid=(String)intentMap.get("uid");
		//取出好友的备注名
		ContastUtil contastUtil=new ContastUtil(PersonalDetailInformActivity.this);
		// When the contact store returns nothing for index 1, the name passed in the intent is
		// shown instead and both the chat button and the note-name entry are hidden.
		uname=contastUtil.getContastInfo(uid, 1);
		//判断备注名是否为自己和空
		if(Constant.UID.equals(uid)){
		    setNoteName.setVisibility(View.GONE);
		    informBottomBtnLayout.setVisibility(View.GONE);
		}else if(TextUtils.isEmpty(uname)){
		    uname=(String)intentMap.get("uname");
		    informBottomBtnLayout.setVisibility(View.GONE);
		    setNoteName.setVisibility(View.GONE);
		}else{
		    setNoteName.setVisibility(View.VISIBLE);
		}
		
		detailInformNoteName.setText(uname);
		//获取头像
		String avatar=Utils.getAvatarUrl(PersonalDetailInformActivity.this, uid,120,120);		 
		// The listener only records whether the avatar loaded; addressBookClick reads isFailed
		// before opening the large-image viewer.
		imageLoader.displayImage(avatar,informHeadImage, options, new SimpleImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				isFailed=true;
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				isFailed=false;
			}
		});
		
		intentMap.clear();
	}
	
	
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case DETAIL_INFORM_LOAD_MSG:
				requestData();				
				break;

			default:
				break;
			}		
		};
	};
	
	
	
	/**
	 * Each case fills intentMap and navigates through windowIntent, which clears the map
	 * afterwards; the avatar case builds an Intent directly and the back case returns to the
	 * caller.
	 */
	public void addressBookClick(View v) {
		switch (v.getId()) {		
		case R.id.detail_inform_head_image:
		    if(!isFailed){
		        Intent intent=new Intent(PersonalDetailInformActivity.this,MultipointImageViewActivity.class);
	            
	            // Sizes 0,0 request the full avatar, whereas the header thumbnail uses 120,120.
	            String headUrl=Utils.getAvatarUrl(PersonalDetailInformActivity.this, uid,0,0);
	            
	            intent.putExtra("imageFlag", "imageurl");
	            intent.putExtra("imageURL", headUrl);
	            intent.putExtra("isShare", "false");
	            
	            startActivity(intent);
	            overridePendingTransition(R.anim.push_left_in,
	                    R.anim.push_left_out);
                    
		    }			
			break;
		case R.id.detail_inform_set_note_name://设置备注名
			intentMap.put("setId", uid);
			intentMap.put("setName",uname);
			// The request code must be set before windowIntent so that the editor's result reaches
			// onActivityResult under PERSONAL_INFORM_SET_NOTE_NAME.
			xinerWindowManager.setRequestCode(PERSONAL_INFORM_SET_NOTE_NAME);
			windowIntent(SetNameActivity.class);
			
			break;
		case R.id.detail_inform_baby_diary_layout://亲宝日记
			// isHavePost is true only after a success response carried a non-empty bidStr, which
			// is passed on as rid.
			if(isHavePost){
				intentMap.put("source", "detailInform");
				intentMap.put("cate", "grow");
				intentMap.put("rid", bidStr);
				intentMap.put("uid", uid);
				windowIntent(MyOtherDiaryActivity.class);
			}else{
				Utils.showToast(PersonalDetailInformActivity.this, "你们没有共同的邮局");
			}
			
			
			break;
		case R.id.detail_inform_trends_layout://动态
			// Uses fidStr from the last success response as rid; the micro-record case below
			// relies on the same flag.
			if(isHaveFamily){
				intentMap.put("source", "detailInform");
				intentMap.put("uid", uid);
				intentMap.put("rid", fidStr);
				intentMap.put("showname", uname);
				
				windowIntent(PersonDynamicActivity.class);
			}else{
				Utils.showToast(PersonalDetailInformActivity.this, "你们没有共同的家族");
			}
		
			break;
		case R.id.detail_inform_micro_records_layout://微记
			if(isHaveFamily){
				intentMap.put("source", "detailInform");
				intentMap.put("cate", "micro");
				intentMap.put("rid", fidStr);
				intentMap.put("uid", uid);
				windowIntent(MyOtherDiaryActivity.class);
			}else{
				Utils.showToast(PersonalDetailInformActivity.this, "你们没有共同的家族");
			}
			
			break;
		case R.id.detail_inform_archives_layout://个人档案
			intentMap.put("uid", uid);
			windowIntent(InformArchivesActivity.class);
			
			break;
		case R.id.detail_inform_bottom_btn_layout://进入对话框
			// Reads the displayed name rather than the uname field, so a note name just changed in
			// the editor is the one passed to the chat screen.
			String name=detailInformNoteName.getText().toString();
			intentMap.put("source", "personalDetailInform");
			intentMap.put("rid", uid);
			intentMap.put("uname", name);
			windowIntent(FamilyChatDialogActivity.class);
			break;
		case R.id.title_left_imageButton:
			//返回按钮
			backToParent();
			break;

		default:
			break;
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			backToParent();
			
			return true;	
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 回到父Activity
	 */
	private void backToParent(){
		// After a note name was changed, the new name and uid are returned through
		// WindowBackResult so the caller can refresh; otherwise the screen closes with no result
		// map.
		if(isSetNoteName){
			intentMap.put("uname", newNoteName);
			intentMap.put("uid", uid);
			xinerWindowManager.WindowBackResult(PersonalDetailInformActivity.this, 
					XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, 
					XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, 
					false, intentMap);
			
			intentMap.clear();
		}else{
			xinerWindowManager.WindowBack(PersonalDetailInformActivity.this,
					XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
					XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
		}
	}
	
	
	
	/**
	 * 界面跳转
	 */
	private void windowIntent(Class<?> goalClass){
		xinerWindowManager.WindowIntentForWard(PersonalDetailInformActivity.this, goalClass,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
				XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
				intentMap);
		intentMap.clear();
	}
	
	
	@Override
	/**
	 * 接受子Activity返回的消息
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so cancelling the editor leaves isSetNoteName
		// and the shown name unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PERSONAL_INFORM_SET_NOTE_NAME:
				isSetNoteName=true;
				// The editor puts the new name under "newname" when its note-name request
				// succeeds.
				intentMap=xinerWindowManager.getIntentParam(data);
				newNoteName=(String) intentMap.get("newname");
				detailInformNoteName.setText(newNoteName);
				intentMap.clear();
				break;		
			default:
				break;
			}
		}
		
	}
	
	
	

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Only this exact message shows the retry layer; any other failure falls back to the
		// locally stored contact values.
		if("NetworkNotConnect".equals(strMsg)){	
			Utils.requestFailedToast(PersonalDetailInformActivity.this, strMsg);
			loadControlUtil.loadLayer(2);	
		}else{
			// The contact store is read with indexes 4, 3 and 1 for the three text views, and both
			// relation rows are hidden. isHavePost and isHaveFamily keep whatever values they
			// already had.
			ContastUtil contastUtil=new ContastUtil(PersonalDetailInformActivity.this);
			String uname=contastUtil.getContastInfo(uid, 4);
			String nickname=contastUtil.getContastInfo(uid, 3);
			String showname=contastUtil.getContastInfo(uid, 1);	
			informUname.setText(uname);
			informNickname.setText(nickname);
			detailInformNoteName.setText(showname);
			
			relateFamilyLayout.setVisibility(View.GONE);
			relatePostLayout.setVisibility(View.GONE);
			
			loadControlUtil.loadLayer(1);			
		}
		
		
	}



	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		Map<String, Object> resultMap=new HashMap<String, Object>();
		resultMap=informModel.getDataMap();
		// When the model returns no map, neither the views nor loadLayer are updated.
		if(resultMap!=null){
			String baby=(String)resultMap.get("baby");
			String family=(String)resultMap.get("family");
			// This local uname shadows the field, so the field keeps the note name that the
			// note-name editor and the trends screen later receive.
			String uname = (String)resultMap.get("uname");
			String nickName=(String)resultMap.get("nickName");
			fidStr = (String)resultMap.get("fidStr");
			bidStr = (String)resultMap.get("bidStr");
			
			// An empty or missing bidStr hides the post row and keeps the diary entry disabled;
			// the family check below works the same way with fidStr.
			if(TextUtils.isEmpty(bidStr)){
			    isHavePost=false;
			    relatePostLayout.setVisibility(View.GONE);//若没有关联的邮局则隐藏邮局布局
			}else{
			    isHavePost=true;
			    relatePostLayout.setVisibility(View.VISIBLE);
			    informRelatePost.setText(baby);
			}
			
			if(TextUtils.isEmpty(fidStr)){
			    isHaveFamily=false;
			    relateFamilyLayout.setVisibility(View.GONE);//若没有关联的家族则隐藏家族布局
			}else{
			    isHaveFamily=true;
			    relateFamilyLayout.setVisibility(View.VISIBLE);
		            informRelateFamily.setText(family);
			}
			
			informUname.setText(uname);
			informNickname.setText(nickName);
			// Switches the loading state only after every view has been filled.
			loadControlUtil.loadLayer(1);
			
		}
		
	}

}
