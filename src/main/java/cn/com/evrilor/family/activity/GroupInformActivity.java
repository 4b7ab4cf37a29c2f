/*
 * Shows a family group's detail screen, with its name, an uploaded or composite avatar and a
 * member grid, and lets the user rename the group, add or mark members, change the avatar, or
 * leave the group. Start-up parameters come from the window manager's "groupMap" in getIntentData.
 * Member loading, icon submission and group exit go through three models that all report to
 * OnSuccessResponse or OnFailedResponse, told apart by a code string. The main-thread handler
 * routes dialog confirmations, retry requests, crop intents and upload results. The flags
 * isSetIcon, isSetName, isAddMember and isDelete decide in backToParent whether changes are saved
 * to local tables and returned to the caller, or the screen just closes.
 */
package cn.com.evrilor.family.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.com.selsabex.custom_photo_album.BucketListActivity;
import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.FamilyGroupTable;
import cn.com.evrilor.family.adapter.GroupMemberAdapter;
import cn.com.evrilor.family.model.GroupInformModel;
import cn.com.evrilor.family.model.GroupSetIconModel;
import cn.com.evrilor.family.model.SubmitExitGroupModel;
import cn.com.evrilor.family.protocol.GroupInformAdapterBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyGridView;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 *　群列表信息类
 */
public class GroupInformActivity extends AbsListViewBaseActivity implements ActivityInterface,ServerResponse {
	private MyProgressDialog myProgressDialog;	//等待框
	private LoadControlUtil loadControlUtil;
	private DisplayImageOptions options;    
	/**
	 * Uids already in the group, used to skip duplicates when members are added and passed to the
	 * contact chooser as "idmap"; replaced by informModel's map on load and rebuilt with
	 * uid-to-uid entries by splitUidStr.
	 */
	private Map<String,Object> idMap = new HashMap<String, Object>();
	private View photoView;
	private LayoutInflater mInflater;
	private PopupWindow popupWindow;
	private UploadContentUtil uploadContentUtil;		//图片上传
	private String imagePath = "";		//用户保存拍完照后图片的路径
	/**
	 * Set by the upload callback; the handler treats an empty value or one shorter than 8
	 * characters as a failed upload.
	 */
	private String uploadBackUrl = "";		//取得返回的图片自定义路径
	/**
	 * Delete-mode toggle flipped by deleBtnClick; true means the member cells currently carry
	 * isCancel "1".
	 */
	private boolean isMarked = false;		//是否有标记的图片
	private	boolean isDelete = false;		//是否删除了用户
	private boolean isSetName = false;		//是否设定了群名
	private boolean isSetIcon = false;		//是否设置了群头像
	private	boolean isExitGorup = false;	//是否退出了群
	private	boolean isAddMember = false;	//是否增加群成员
	private	DatabaseManager informDb;		//数据保存数据库
	private ContastUtil contastUtil;		//通讯录数据转换
	private SubmitExitGroupModel exitGroupModel; 
	private GroupInformModel informModel;
	private GroupMemberAdapter memberAdapter;
	private XinerWindowManager xinerWindowManager;
	protected ImageLoader groupImageLoader = ImageLoader.getInstance();
	/**
	 * Shared scratch map: most users fill it, hand it to a request or navigation call, then clear
	 * it at once so stale keys don't leak into the next call.
	 */
	private Map<String,Object> intentMap = new HashMap<String, Object>();
	/**
	 * Request codes for startActivityForResult and the window manager; they share numbers with the
	 * handler codes below, but the two sets are never compared with each other.
	 */
	private final int GROUP_INFORM_ACTIVITY_PHOTOGRAPH_RES = 1;
	private final int GROUP_INFORM_ACTIVITY_PHOTIALBUM_RES = 2;
	private final int GROUP_INFORM_ADD_MEMBER_BACK_CODE = 3;
	private final int GROUP_INFORM_SET_NAME_BACK_CODE = 4;
	private final int UPLOAD_IMAGE_CODE_TORESULE = 5;
	/**
	 * Values for msg.what in the handler, separate from the request codes above.
	 */
	private final int GROUP_INFORM_UPLOAD_CONTENT_MSG = 1;
	private final int GROUP_INFORM_EXIT_GROUP_MSG = 2;
	private final int GROUP_INFORM_LOAD_MSG = 3;
	private final int UPLOAD_HEADIMG_MSG = 4;
 	/**
 	 * Replaced in getIntentData; compared with Constant.UID to tell whether the current user
 	 * created the group, which moves where added members are inserted.
 	 */
 	private String createid = "-1";
 	private String gid;
 	private String gicon;
 	private String uidStr ="";
 	private String gname ="";
 	private GroupSetIconModel iconModel;
	@ViewInject(id = R.id.title_main_textView) private MyTextView title;
	@ViewInject(id = R.id.large_imge_bottom_boundary) private View bottomBoundary;
	/** 返回键 **/
	@ViewInject(id = R.id.title_left_imageButton,click="groupInformClick") private ImageButton backBtn;
	/** 退出群 **/
	@ViewInject(id = R.id.group_inform_quit_group_layout,click="groupInformClick") private RelativeLayout groupQuitGroupLayout;
	/** 群名 **/
	@ViewInject(id = R.id.group_inform_name_text) private MyTextView groupNameText;
	/** 群头像 **/
	@ViewInject(id = R.id.family_group_img) private ImageView groupAvatar;
	@ViewInject(id = R.id.family_group_img_one_layout) private RelativeLayout groupImgOneLayout;
	@ViewInject(id = R.id.family_group_headimg_one) private ImageView groupHeadimgOne;
	@ViewInject(id = R.id.family_group_img_two_layout) private RelativeLayout groupImgTwoLayout;
	@ViewInject(id = R.id.family_group_headimg_two_left) private ImageView groupHeadimgTwoLeft;
	@ViewInject(id = R.id.family_group_headimg_two_right) private ImageView groupHeadimgTwoRight;
	@ViewInject(id = R.id.family_group_img_three_layout) private RelativeLayout groupImgThreeLayout;
	@ViewInject(id = R.id.family_group_headimg_three_centre) private ImageView groupHeadimgThreeCentre;
	@ViewInject(id = R.id.family_group_headimg_three_leftDown) private ImageView groupHeadimgThreeLeftDown;
	@ViewInject(id = R.id.family_group_headimg_three_rightDown) private ImageView groupHeadimgThreeRightDown;
	@ViewInject(id = R.id.family_group_img_four_layout) private RelativeLayout groupImgFourLayout;
	@ViewInject(id = R.id.family_group_headimg_four_leftUp) private ImageView groupHeadimgFourLeftUp;
	@ViewInject(id = R.id.family_group_headimg_four_rightUp) private ImageView groupHeadimgFourRightUp;
	@ViewInject(id = R.id.family_group_headimg_four_leftDown) private ImageView groupHeadimgFourLeftDown;
	@ViewInject(id = R.id.family_group_headimg_four_rightDown) private ImageView groupHeadimgFourRightDown;
	/** 群成员 **/
	@ViewInject(id = R.id.group_inform_member_grid,itemClick="groupInformItemClick") private MyGridView groupMemberGridView;
	/** 群名称控制 **/
	@ViewInject(id = R.id.group_infrom_name_text_layout,click="groupInformClick") private RelativeLayout groupNameLayout;
	/** 修改群头像 **/
	@ViewInject(id = R.id.group_infrom_img_layout,click="groupInformClick") private RelativeLayout groupAvatarLayout;
	@ViewInject(id = R.id.group_infrom_popwindow_background) private LinearLayout popwindowBackground;
	@ViewInject(id = R.id.photoGraph_bottom_boundary) private View photoGraph_bottom_boundary;
	/** 点击照相按钮 **/
	@ViewInject(id = R.id.photoGraph_textView,click="groupInformClick") private MyTextView photoGraphTextView;
	/** 点击从相册中选取图片按钮 **/
	@ViewInject(id = R.id.photoAlbum_textView,click="groupInformClick") private MyTextView photoAlbumTextView;
	/** 点击取消拍照按钮 **/
	@ViewInject(id = R.id.cancel_textView,click="groupInformClick") private MyTextView cancelTextView;
	@ViewInject(id = R.id.large_imge_textView,click="groupInformClick") private MyTextView largeImgeTextView;
	@ViewInject(id = R.id.group_inform_loading_layout) private RelativeLayout groupInformLoadingLayout;
	@ViewInject(id = R.id.group_infrom_scrollview) private ScrollView groupInfromScrollview;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path, because the camera activity may cause this one to be
		// recreated before onActivityResult reads the file.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}
		setContentView(R.layout.activity_group_inform);
		// Must follow setContentView so the annotated fields find their views, and must precede
		// initView, which uses them.
		XinerActivity.initInjectedView(this);
		mInflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		xinerWindowManager = XinerWindowManager.create(this);
		// The inherited list field now points at the member grid; adapterChoose casts it back to
		// GridView.
		mainListView = groupMemberGridView;
		// Registered before any data is loaded and released in onDestroy. initView then runs
		// before initData because getIntentData sets gid and createid, which resqustData sends.
		registerReceiver();
		// 初始化内容
		initView();
		// 初始化数据
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}

	/****
	 * 初始化变量内容
	 * 
	 */
	@Override
	public void initView() {
		// The handler's GROUP_INFORM_LOAD_MSG case calls resqustData again.
		loadControlUtil = new LoadControlUtil(this, groupInfromScrollview, groupInformLoadingLayout, handler, GROUP_INFORM_LOAD_MSG);
		// 数据正在载入
		loadControlUtil.loadLayer(0);
		// Resolves contact names for members added through the chooser.
		contastUtil = new ContastUtil(this);
		title.setText(R.string.groupInformStr);
		title.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
		backBtn.setVisibility(View.VISIBLE);
		//处理成圆形头像的imageView样式		
		options = circleImageViewOptions.getOptionsHead(false);
		//取得页面跳转参数
		getIntentData();
        //图片上传
		uploadContentUtil = new UploadContentUtil();
		// Local store written by setGroupDBData when the screen closes with changes.
		informDb = new DatabaseManager(this);
	}

	/**
	 * 初始化数据模型并请求数据
	 */
	@Override
	public void initData() {
		// All three models report to this activity; the callbacks tell them apart by the codes
		// "groupMember", "setIcon" and "exitGroup".
		informModel = new GroupInformModel(this);
		exitGroupModel = new SubmitExitGroupModel(this);
		iconModel = new GroupSetIconModel(this);
		informModel.addResponseListener(this);
		exitGroupModel.addResponseListener(this);
		iconModel.addResponseListener(this);
		// 数据请求
		resqustData();
	}

	/**
	 * Sends the member-list request; also called again by the handler's retry message from
	 * loadControlUtil.
	 */
	private void resqustData(){
		intentMap.put("createid", createid);
		intentMap.put("gid", gid);
		// 提交数据请求
		informModel.StartRequest(intentMap);
		intentMap.clear();
	}
	
	/**
	 *　取得参数
	 */
	private void getIntentData(){
		// Reads the "groupMap" passed by the opening screen. When "issetname" is not "1" the
		// placeholder "未命名" is shown and gname stays empty; for example {gid "12", issetname "0",
		// uidarr "5,8"} shows the placeholder and a two-head avatar.
		Map<String,Object> groupMap = new HashMap<String, Object>();
		intentMap = xinerWindowManager.getIntentParam(GroupInformActivity.this);
		groupMap = (Map<String, Object>) intentMap.get("groupMap");
		gid = (String) groupMap.get("gid");
		gicon = (String) groupMap.get("gicon");
		if(!"1".equals(groupMap.get("issetname"))){
			groupNameText.setText("未命名");
		}else{
			gname = (String) groupMap.get("gname");
			groupNameText.setText(gname);
		}
		String uidExtend = (String) groupMap.get("uidarr");
		setGroupImage(gicon, uidExtend);
		createid = (String) groupMap.get("createid");
		// An absent creator id becomes "0", which matches no user in the creator checks.
		if(TextUtils.isEmpty(createid)){
			createid = "0";
		}
		intentMap.clear();
	}
	
	/**
	 * With no icon and a non-empty uid list, builds a composite of up to four member heads taken
	 * from the end of the list; otherwise shows the single icon. For six uids a..f the length is
	 * capped at 4 and f, e, d, c are shown. A lone uid other than the current user gets the
	 * current user prepended, so "3" becomes "UID,3" and shows two heads. String.split drops
	 * trailing empty strings, so a trailing comma as in "5,8," still counts two.
	 */
	private void setGroupImage(String gicon,String uidExtend){
		if(TextUtils.isEmpty(gicon)&&!TextUtils.isEmpty(uidExtend)){
			groupAvatar.setVisibility(View.GONE);
			int length = 0;
			String []  uidArr = uidExtend.split(",");
			if(uidArr.length > 4){
				length = 4;
			}else if(uidArr.length == 1 && !Constant.UID.equals(uidArr[0])){
				uidExtend =  Constant.UID+","+uidExtend;
				uidArr = uidExtend.split(",");
				length = uidArr.length;
			}else{
				length = uidArr.length;
			}
			String path="";
			String path1="";
			String path2="";
			String path3="";
			switch (length) {
			case 1:
				path = Utils.getAvatarUrl(this, uidArr[uidArr.length - 1], 120, 120);
				changeHeadLayout(1);
				groupImageLoader.displayImage(path, groupHeadimgOne, options, animateFirstListener);
				break;
			case 2:
				path = Utils.getAvatarUrl(this, uidArr[uidArr.length - 1], 25, 25);
				path1 = Utils.getAvatarUrl(this, uidArr[uidArr.length - 2], 25, 25);
				changeHeadLayout(2);
				groupImageLoader.displayImage(path, groupHeadimgTwoLeft, options, animateFirstListener);
				groupImageLoader.displayImage(path1, groupHeadimgTwoRight, options);
				break;
			case 3:
				path = Utils.getAvatarUrl(this, uidArr[uidArr.length - 1], 25, 25);
				path1 = Utils.getAvatarUrl(this, uidArr[uidArr.length - 2], 25, 25);
				path2 = Utils.getAvatarUrl(this, uidArr[uidArr.length - 3], 25, 25);
				changeHeadLayout(3);
				groupImageLoader.displayImage(path, groupHeadimgThreeCentre, options, animateFirstListener);
				groupImageLoader.displayImage(path1, groupHeadimgThreeLeftDown, options, animateFirstListener);
				groupImageLoader.displayImage(path2, groupHeadimgThreeRightDown, options, animateFirstListener);
				break;
			case 4:
				path = Utils.getAvatarUrl(this, uidArr[uidArr.length - 1], 25, 25);
				path1 = Utils.getAvatarUrl(this, uidArr[uidArr.length - 2], 25, 25);
				path2 = Utils.getAvatarUrl(this, uidArr[uidArr.length - 3], 25, 25);
				String path4 = Utils.getAvatarUrl(this, uidArr[uidArr.length - 4], 25, 25);
				changeHeadLayout(4);
				groupImageLoader.displayImage(path, groupHeadimgFourLeftUp, options, animateFirstListener);
				groupImageLoader.displayImage(path1, groupHeadimgFourRightUp, options, animateFirstListener);
				groupImageLoader.displayImage(path2, groupHeadimgFourLeftDown, options, animateFirstListener);
				groupImageLoader.displayImage(path4, groupHeadimgFourRightDown, options, animateFirstListener);
				break;
			// Reached only when the list splits into nothing, such as a string of only commas; no
			// layout switch is made here.
			default:
				groupImageLoader.displayImage(gicon, groupHeadimgOne, options, animateFirstListener);
				break;
			}
		}else {
			groupAvatar.setVisibility(View.VISIBLE);		
			String icon ="";
			// 相对路径需要拼接成完整地址
			if (TextUtils.isEmpty(gicon) || gicon.contains("http:")) {
				icon = gicon;
			} else {
				icon = Utils.getWholeResourcePath(this, gicon, 120, 120);
			}
			groupImageLoader.displayImage(icon, groupAvatar, options, animateFirstListener);
		}
	}
	
	/**
	 * Shows exactly one of the four composite layouts for 1 to 4 heads. 0 instead reveals the
	 * single avatar and hides all four, and is used after a new icon is uploaded. Any other value
	 * acts like 1.
	 */
	private void changeHeadLayout(int num){
		switch (num) {
		case 0:
			groupAvatar.setVisibility(View.VISIBLE);
			groupImgOneLayout.setVisibility(View.GONE);
			groupImgTwoLayout.setVisibility(View.GONE);
			groupImgThreeLayout.setVisibility(View.GONE);
			groupImgFourLayout.setVisibility(View.GONE);
			break;
		case 1:
			groupImgOneLayout.setVisibility(View.VISIBLE);
			groupImgTwoLayout.setVisibility(View.GONE);
			groupImgThreeLayout.setVisibility(View.GONE);
			groupImgFourLayout.setVisibility(View.GONE);
			break;
		case 2:
			groupImgOneLayout.setVisibility(View.GONE);
			groupImgTwoLayout.setVisibility(View.VISIBLE);
			groupImgThreeLayout.setVisibility(View.GONE);
			groupImgFourLayout.setVisibility(View.GONE);
			break;
		case 3:
			groupImgOneLayout.setVisibility(View.GONE);
			groupImgTwoLayout.setVisibility(View.GONE);
			groupImgThreeLayout.setVisibility(View.VISIBLE);
			groupImgFourLayout.setVisibility(View.GONE);
			break;
		case 4:
			groupImgOneLayout.setVisibility(View.GONE);
			groupImgTwoLayout.setVisibility(View.GONE);
			groupImgThreeLayout.setVisibility(View.GONE);
			groupImgFourLayout.setVisibility(View.VISIBLE);
			break;

		default:
			groupImgOneLayout.setVisibility(View.VISIBLE);
			groupImgTwoLayout.setVisibility(View.GONE);
			groupImgThreeLayout.setVisibility(View.GONE);
			groupImgFourLayout.setVisibility(View.GONE);
			break;
		}
	}
	
	/** 处理点击操作 **/
	public void groupInformClick(View v) {
		// Ignores a second tap that comes too soon after the last one, so dialogs and screens are
		// not opened twice.
		if(Utils.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.group_inform_quit_group_layout: //点击退出群
	        // The handler and GROUP_INFORM_EXIT_GROUP_MSG are given to the dialog; that handler
	        // case calls submitExitGroup.
	        CommonDialog commonDialog = new CommonDialog(this, handler, GROUP_INFORM_EXIT_GROUP_MSG, "", getString(R.string.is_exit_this_groupStr), 3);
			commonDialog.show();
			break;
		case R.id.group_infrom_name_text_layout: //点击群名称
			intentMap.put("source", "groupInform");
			intentMap.put("setId", gid);
			intentMap.put("setName", gname);
			// The request code must be set before windowIntent so the rename result arrives as
			// GROUP_INFORM_SET_NAME_BACK_CODE.
			xinerWindowManager.setRequestCode(GROUP_INFORM_SET_NAME_BACK_CODE);
			windowIntent(SetNameActivity.class);
			break;
		case R.id.group_infrom_img_layout:
			showPhotoPopupWindow();
			break;
		case R.id.title_left_imageButton: //返回
			backToParent();
			break;
		case R.id.large_imge_textView://查看大图
			if(popupWindow != null){
				popupWindow.dismiss();
			}
			String sourceUrl = "";
			Intent intent = new Intent(this,MultipointImageViewActivity.class);
			if(TextUtils.isEmpty(gicon)||gicon.contains("http:")){
				sourceUrl = gicon;
			}else{
				// Sizes 0, 0 ask for the full image, unlike the 120 by 120 avatar in
				// setGroupImage.
				sourceUrl = Utils.getWholeResourcePath(this, gicon, 0, 0);
			}
			intent.putExtra("imageFlag", "imageurl");
			intent.putExtra("imageURL",sourceUrl);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			/** 点击拍照指令 **/
		case R.id.photoGraph_textView:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// 开始拍照
			startPhotoGraph();
			break;
		/** 选择相册指令 **/
		case R.id.photoAlbum_textView:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// 控制相册
			startPhotoAlbum();
			break;
		/** 运行窗口关闭指令 **/
		case R.id.cancel_textView:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		}
	}

	/** 开始控制相册 **/
	private void startPhotoAlbum(){
		// The picker is started in single-select mode, and its result comes back under
		// "backResult" as a list of Images, of which onActivityResult uses the first.
		Utils.initImageManager(this);	// 初始化图片库
		Intent intent = new Intent();
		intent.setClass(GroupInformActivity.this,BucketListActivity.class);
		intent.putExtra("selectcondition", "singleselect");	// 单选
		startActivityForResult(intent, GROUP_INFORM_ACTIVITY_PHOTIALBUM_RES);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/** 开始启动相机拍摄照片 **/
	private void startPhotoGraph(){
		// Without an SD card nothing is started and no message is shown.
		if (Utils.DetectionSDCardExists(GroupInformActivity.this)) { // 如果存在SD卡
			String fileDir = Constant.STORAGE_IMAGE_PATH_STR;
			File dir = new File(fileDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 以当前系统时间做文件名称
			imagePath = fileDir + System.currentTimeMillis() + ".png";
			// 把文件地址转换为URI地址
			Uri uri = Uri.fromFile(new File(imagePath));
			// 通过Intent传递参数进行拍照
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to this file and returns no data, so onActivityResult checks for
			// the file at imagePath instead.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, GROUP_INFORM_ACTIVITY_PHOTOGRAPH_RES);
		}
	}

	private void showPhotoPopupWindow() {
		// 显示背景
		popwindowBackground.setVisibility(View.VISIBLE);

		// 页面布局
		if (photoView == null) {
			photoView = mInflater.inflate(R.layout.popupwindow_photo_three_view, null);
			// The popup layout is inflated once and its views are injected into this activity's
			// fields, such as largeImgeTextView, bottomBoundary and the three option rows; later
			// shows reuse the cached view.
			XinerActivity.initInjectedView(this, photoView);
		}

		if(TextUtils.isEmpty(gicon)){
			largeImgeTextView.setVisibility(View.GONE);
			bottomBoundary.setVisibility(View.GONE);
			// Without an icon the "view large" row is hidden, so the camera row becomes the top
			// one and takes the rounded-top background.
			photoGraphTextView.setBackgroundResource(R.drawable.shape_corner_top_selector);
		}else{
			largeImgeTextView.setVisibility(View.VISIBLE);
			bottomBoundary.setVisibility(View.VISIBLE);
		}
		
		
		// 获取屏幕宽度
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// 显示底部弹出框
		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, photoView, screenWidth,findViewById(R.id.group_inform_main_relativelayout));
		// 使背景图消失的监听器
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			// 窗口关闭触发事件
			@Override
			public void myDissmiss() {
				// 在这里设置窗口关闭响应函数
				popwindowBackground.setVisibility(View.GONE);
				// Clearing the field makes the null checks in groupInformClick skip a window that
				// is already closed.
				popupWindow = null;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK){
			switch (requestCode) {
			case GROUP_INFORM_ACTIVITY_PHOTOGRAPH_RES:
				// An empty path or a missing file means nothing was shot, and the path is reset.
				if(!TextUtils.isEmpty(imagePath)){
					File file = new File(imagePath);
					if (!file.exists()){
						imagePath = "";
					}else{
						// The handler's UPLOAD_HEADIMG_MSG case starts the returned crop intent
						// under UPLOAD_IMAGE_CODE_TORESULE, and its result starts the upload.
						imagePath = Utils.CropHeadImage(imagePath, handler, UPLOAD_HEADIMG_MSG, this);	//对图片进行剪切
					}
				}
				break;
			case GROUP_INFORM_ACTIVITY_PHOTIALBUM_RES:
				// Only the first chosen image is used; if it is null, the earlier imagePath is
				// cropped.
				if (data != null){
					List<Images> imageChose = (List<Images>) data.getSerializableExtra("backResult");
					String  picNum = String.valueOf(imageChose.size());
					Images blockImage = imageChose.get(0);	// 取得图片
					if (blockImage != null) {
						imagePath = blockImage.get_data();
					}
					imagePath = Utils.CropHeadImage(imagePath, handler, UPLOAD_HEADIMG_MSG, this);
				}
				break;
			case GROUP_INFORM_ADD_MEMBER_BACK_CODE:
				if(data != null){
					intentMap = xinerWindowManager.getIntentParam(data);
					String uidstr = (String) intentMap.get("uidarr");
					if(!TextUtils.isEmpty(uidstr)){
						isAddMember = true;
						// Each uid not yet in idMap becomes a member bean with addDel "0" and
						// isCancel "0" and is inserted two places from the end when the user is
						// the creator, else one. So with [A,B,add,del] and a creator, C goes in at
						// index 2, giving [A,B,C,add,del].
						String [] uidArr = uidstr.split(",");
						for(int i = 0; i< uidArr.length;i++){
							if(!idMap.containsKey(uidArr[i])){
								String uhead = Utils.getAvatarUrl(this, uidArr[i], 120, 120);
								String uname = contastUtil.getContastInfo(uidArr[i], 1);
								idMap.put(uidArr[i], uname);
								GroupInformAdapterBean adapterBean = new GroupInformAdapterBean();
								adapterBean.setUhead(uhead);
								adapterBean.setUid(uidArr[i]);
								adapterBean.setUname(uname);
								adapterBean.setAddDel("0");
								adapterBean.setIsCancel("0");
								if(Constant.UID.equals(createid)){
									informModel.getList().add(informModel.getList().size()-2,adapterBean);
								}else{
									informModel.getList().add(informModel.getList().size() -1,adapterBean);
								}
								
							}
						}
						
						adapterChoose();
						// Rebuilds the uid list with a trailing comma, e.g. "A,B,C,", skipping
						// entries with an empty uid. While the name is still the placeholder and
						// was not set here, gname is rebuilt from member names.
						uidStr = "";
						gname = "";
						for(int i = 0;i <informModel.getList().size(); i++ ){
							String muid = informModel.getList().get(i).getUid();
							String name = informModel.getList().get(i).getUname();
							if(!TextUtils.isEmpty(muid)){
								uidStr=	uidStr+muid+",";
							}
							if(!isSetName&&"未命名".equals(groupNameText.getText().toString())){
								if(!TextUtils.isEmpty(name)){
									gname = gname+name+",";
								}
							}
						}
						// 去掉末尾的逗号
						if(!TextUtils.isEmpty(gname)){
							gname = gname.substring(0, gname.length()-1);
						}
						// The current uploadBackUrl, not gicon, decides between a single icon and
						// a redrawn composite.
						setGroupImage(uploadBackUrl, uidStr);
					}
				}
				break;
			case GROUP_INFORM_SET_NAME_BACK_CODE:
				if(data != null){
					intentMap = xinerWindowManager.getIntentParam(data);
					gname = (String) intentMap.get("newname");
					groupNameText.setText(gname);
					// Makes backToParent and setGroupDBData report and store the new name, with
					// isnoname "0".
					isSetName = true;
				}
				break;
			case UPLOAD_IMAGE_CODE_TORESULE:
				if(data !=null){
					// 上传
					uploadPictures();
				}
				break;
			}
		}
	}
	

	/***
	 * 上传图片
	 */
	private void uploadPictures() {
		// 出现进度条
		showProgressDialog();
		// 设置上传结果回调
		uploadContent();
		// 用户图片上传
		uploadContentUtil.contentUpload(GroupInformActivity.this, imagePath ,UPLOAD_IMAGE_CODE_TORESULE);
	}
	 
	/***
	 * 上传内容返回回调
	 */
	private void uploadContent() {
		// The callback is registered before the upload starts. It only stores the URL and messages
		// the handler, which then checks the URL and submits it.
		UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {
			/*****
			 * 将回调结果放在该处读取
			 * @param backUrl    返回的图片地址
			 */
			@Override
			public void myCallBack(String backUrl,int backModeCode) {
				uploadBackUrl = backUrl; 
				handler.sendEmptyMessage(GROUP_INFORM_UPLOAD_CONTENT_MSG);
			}
		});
	}
	
    // 处理各种消息
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case GROUP_INFORM_UPLOAD_CONTENT_MSG:
				// For example "" or "abc" counts as failed. A longer URL goes on to
				// submitGroupIcon while the progress dialog stays open until the setIcon response.
				if(TextUtils.isEmpty(uploadBackUrl)||uploadBackUrl.length()<8){
					finishProgressDialog();
					Utils.showToast(GroupInformActivity.this, "上传失败");
				}else{
					submitGroupIcon();
				}
				break;
			case GROUP_INFORM_EXIT_GROUP_MSG:
				submitExitGroup();
				break;
			case GROUP_INFORM_LOAD_MSG:
				resqustData();
				break;	
				// 图片裁剪
			case UPLOAD_HEADIMG_MSG:
			@SuppressWarnings("unchecked")
	    	Map<String, Object> cropMap = (Map<String, Object>) msg.obj;
			// The map comes from Utils.CropHeadImage; the entry under cropArray[1] is the crop
			// intent, started so its result arrives as UPLOAD_IMAGE_CODE_TORESULE.
			Uri  cropUri = (Uri) cropMap.get(Utils.cropArray[0]);
			
			Intent intent = (Intent) cropMap.get(Utils.cropArray[1]);
			startActivityForResult(intent, UPLOAD_IMAGE_CODE_TORESULE);	// 对图片进行裁剪
			break;
			}
    	}
};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is routed through backToParent so pending changes are saved and returned; other
		// keys keep the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backToParent();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * isSetIcon becomes true only in OnSuccessResponse for "setIcon".
	 */
	protected void submitGroupIcon(){
		intentMap.put("uploadBackUrl", uploadBackUrl);
		intentMap.put("gid", gid);
		iconModel.StartRequest(intentMap);
		intentMap.clear();
	}
	
	protected void submitExitGroup(){
		intentMap.put("gid", gid);
		exitGroupModel.StartRequest(intentMap);
		intentMap.clear();
	}
	
	/**
	 * 显示读取进度提示框
	 */
    private void showProgressDialog() {
    	// Created once and reused on later shows.
    	if(myProgressDialog == null){
    		myProgressDialog = new MyProgressDialog(GroupInformActivity.this,true);
    	}
        myProgressDialog.show();
    }
	
    private void finishProgressDialog() {
    	if ( myProgressDialog != null &&
    			myProgressDialog.isShowing()) {
    		myProgressDialog.dismiss();
        }
    }
    
	/**
	 * Called after the icon is accepted: switches to the single avatar and shows the local cropped
	 * file if it still exists, otherwise the server image at full size.
	 */
	protected void displayImage() {
		File file = new File(imagePath);
		changeHeadLayout(0);
		if (file.exists()) {
			groupImageLoader.displayImage("file://"+imagePath, groupAvatar, options);
		}else{
			String imageUrl = Utils.getWholeResourcePath(
					GroupInformActivity.this, uploadBackUrl, 0, 0);
			groupImageLoader.displayImage(imageUrl, groupAvatar, options);
		}
	}
	
	/**
	 * With any change flag set, builds the group summary, saves it locally and returns it to the
	 * caller; otherwise just goes back. isSetName is set only by a rename result, so a group not
	 * renamed on this visit is reported with isnoname "1".
	 */
	private void backToParent(){
		if(isSetIcon || isSetName || isAddMember || isDelete){
			Map<String,Object> groupMap = new HashMap<String, Object>();
			String nameText = groupNameText.getText().toString();
			// The "未命名" placeholder is never stored as a name. The same literal is compared in
			// onActivityResult and setGroupData, so all of these must change together.
			if(!"未命名".equals(nameText)){
				gname = nameText;
			}
			groupMap.put("uidarr", uidStr);
			groupMap.put("gname", gname);
			groupMap.put("gicon", uploadBackUrl);
			groupMap.put("gid", gid);
			groupMap.put("createid", createid);
			if(!isSetName){
				groupMap.put("isnoname", "1");
			}else{
				groupMap.put("isnoname", "0");
			}
			intentMap.put("groupMap", groupMap);
			setGroupDBData(groupMap);
			backResult();
		}else{
			xinerWindowManager.WindowBack(GroupInformActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
		}
	}
	
	/**
	 * Sends intentMap, holding "groupMap", back to the caller, then clears it.
	 */
	private void backResult(){
		xinerWindowManager.WindowBackResult(GroupInformActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, false, intentMap);
		intentMap.clear();
	}
    	
	/**
	 * Creates the adapter on the first call, bound to informModel's list, and later only refreshes
	 * it; each call scrolls back to the top.
	 */
	private void adapterChoose(){
		if(memberAdapter == null){
			memberAdapter = new GroupMemberAdapter(GroupInformActivity.this,informModel.getList(),gid);
		    memberAdapter.setImageLoader(imageLoader, animateFirstListener);
			((GridView)mainListView).setAdapter(memberAdapter);
		}else{
			memberAdapter.updateList(informModel.getList());
		}
		groupInfromScrollview.smoothScrollTo(0, 0);
	}
	
	public void groupInformItemClick(AdapterView<?> parent, View view,int position, long id) {
		// addDel must be a numeric string: "1" is the add cell, "-1" the delete cell, and anything
		// else is a member.
		String mark = informModel.getList().get(position).getAddDel();
		switch (Integer.parseInt(mark)) {
		case 1:  //添加人
			isMarked = true;
			// isMarked is forced true so deleBtnClick clears all marks and turns delete mode off
			// before the chooser opens.
			deleBtnClick();
			xinerWindowManager.setRequestCode(GROUP_INFORM_ADD_MEMBER_BACK_CODE);
			intentMap.put("source", "groupInform");
			intentMap.put("idmap", idMap);
			intentMap.put("gid", gid);
			windowIntent(ChooseContactsActivity.class);
			break;
		case -1:  //删除人
			deleBtnClick();
			break;
		default:
			String uid = informModel.getList().get(position).getUid();
			// Tapping your own cell does nothing.
			if(!Constant.UID.equals(uid)){
				String uname = informModel.getList().get(position).getUname();
				intentMap.put("uid", uid);
				intentMap.put("uname", uname);
				windowIntent(PersonalDetailInformActivity.class);
			}
			break;
		}
	}
	/**
	 * Flips delete mode: sets isCancel "1" on every member except index 0 and the add and delete
	 * cells, or sets it back to "0". With [A,B,C,add,del], B and C are marked.
	 */
	private void deleBtnClick(){
		if(!isMarked){
			for(int i = 0; i < informModel.getList().size(); i++){
				String addDelMark = informModel.getList().get(i).getAddDel();
				if(i == 0 || "1".equals(addDelMark) || "-1".equals(addDelMark)){
					continue;
				}
				informModel.getList().get(i).setIsCancel("1");
			}
			isMarked = true;
		}else{
			for(int i = 0; i < informModel.getList().size(); i++){
				String addDelMark = informModel.getList().get(i).getAddDel();
				if(i == 0 || "1".equals(addDelMark) || "-1".equals(addDelMark)){
					continue;
				}
				informModel.getList().get(i).setIsCancel("0");
			}
			isMarked = false;
		}
		adapterChoose();
	}
	
	/**
	 * Opens the target with intentMap as parameters, then clears the map.
	 */
	private void windowIntent(Class<?> goalClass){
		xinerWindowManager.WindowIntentForWard(GroupInformActivity.this, goalClass, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
		intentMap.clear();
	}
	
	private void setGroupDBData(Map<String,Object> groupMap){
		// Rows are matched by current user and group id, both passed through Utils.quote.
		String where = " uidcode = "+Utils.quote(Constant.UID)+" and gid = " + Utils.quote(gid);
		try {
		// On exit, the chat rows and group rows are deleted and the method returns without sending
		// the change broadcast.
		if(isExitGorup){
			// 如果用户退出群，同时删除该群聊天记录
			try { informDb.getDBObj().deleteByWhere(FamilyChatListTable.class, where); } catch (Exception e) { e.printStackTrace();}
			informDb.getDBObj().deleteByWhere(FamilyGroupTable.class, where);
			return;
		}else{
			List<FamilyChatListTable> informListList = new ArrayList<FamilyChatListTable>();	
			FamilyChatListTable informTab = new FamilyChatListTable();
			informListList = informDb.getDBObj().findAllByWhere(FamilyChatListTable.class, where);
			// Only changed fields are set on the chat row; the uid list is written only when
			// isDelete is set. With no matching row, a new one is saved with gid and uidcode.
			if(isSetIcon){
				informTab.setGicon(uploadBackUrl);
			}
			if(isDelete){
				informTab.setGuidArr(uidStr);
			}
			if(isSetName){
				informTab.setGname(gname);
			}
			if(informListList != null && informListList.size() > 0){
				informDb.getDBObj().update(informTab, where);
			}else{
				informTab.setGid(gid);
				informTab.setUidcode(Constant.UID);
				informDb.getDBObj().save(informTab);
			}
			
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	// The group table gets the same partial update or insert. Each table has its own try block, so
	// a failure in one does not stop the other or the broadcast.
	try {
		List<FamilyGroupTable> groupsList = new ArrayList<FamilyGroupTable>();	
		FamilyGroupTable groupTab = new FamilyGroupTable();
		groupsList = informDb.getDBObj().findAllByWhere(FamilyGroupTable.class, where);
		if(isSetIcon){
			groupTab.setIcon(uploadBackUrl);
		}
		if(isDelete){
			groupTab.setExtend(uidStr);
		}
		if(isSetName){
			groupTab.setName(gname);
		}
		if(groupsList != null && groupsList.size() >0){
			informDb.getDBObj().update(groupTab, where);
		}else{
			groupTab.setGid(gid);
			groupTab.setUidcode(Constant.UID);
			informDb.getDBObj().save(groupTab);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	Intent intent = new Intent();
	// Tells other screens that group chat data changed after the local writes.
	intent.setAction("cn.com.whtxiner.chat.modity");
	sendBroadcast(intent);
	}
	
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Without a network, a failed member load shows the retry layer and a failed icon submit
		// closes the dialog.
		if("NetworkNotConnect".equals(strMsg)){
			Utils.requestFailedToast(GroupInformActivity.this, strMsg);
			if("groupMember".equals(code)){
				loadControlUtil.loadLayer(2);
			}
			if("setIcon".equals(code)){
				finishProgressDialog();
			}
		}else if("exitGroup".equals(code)){
			finishProgressDialog();
			if(!TextUtils.isEmpty(strMsg)){
				Utils.showToast(GroupInformActivity.this, strMsg);
			}
		}else if("setIcon".equals(code)){
			// A rejected icon keeps isSetIcon false so the icon is not reported on return.
			isSetIcon = false;
			finishProgressDialog();
			Utils.showToast(GroupInformActivity.this, strMsg);
		}else{
			if(!TextUtils.isEmpty(strMsg)){
				Utils.showToast(GroupInformActivity.this, strMsg);
			}
			// Any other code, including member-list errors, shows the server message if there is
			// one and switches the loading layer.
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Leaving the group broadcasts its gid so listening screens can close, then goes back
		// without a result.
		if("exitGroup".equals(code)){
			finishProgressDialog();
			Utils.showToast(GroupInformActivity.this, R.string.exit_group_succeedStr);
			Intent intent = new Intent();
			intent.putExtra("gid",gid);
			intent.setAction("cn.com.whtxiner.finish.familygroup");
			sendBroadcast(intent);
			xinerWindowManager.WindowBack(GroupInformActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
		}else{
			if("setIcon".equals(code)){
				// gicon now holds the uploaded path, so "view large" and setGroupImage treat it as
				// the group's icon.
				gicon = uploadBackUrl;
				displayImage();
				finishProgressDialog();
				isSetIcon = true;
			}else{
				// The member list loaded: takes the model's uid map for duplicate checks, fills
				// the grid and shows the content layer.
				idMap = informModel.getIdMap();
				adapterChoose();
				loadControlUtil.loadLayer(1);
			}
			
		}
		
	}
	
	
	/** 广播返回结果的广播器 **/
	private BroadcastReceiver groupInformReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts with an action are handled; the filter admits just
			// "cn.com.whtxiner.init_group_data".
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				setGroupData(intent);
			}
		}
	};
	
	/**
	 * isDelete is overwritten by each broadcast, so a false extra clears an earlier deletion flag.
	 * With any change flag set, takes the new uid list and member names, rebuilds idMap, fills in
	 * the name while the placeholder shows, saves locally and redraws the avatar; the grid is
	 * refreshed in every case.
	 */
	private void setGroupData(Intent intent){
		isDelete = intent.getBooleanExtra("isDelete",false);
		if(isDelete || isSetName || isSetIcon || isAddMember){
			String gunameStr = intent.getStringExtra("gunameStr");
			uidStr = intent.getStringExtra("uidStr");
			splitUidStr();
			Map<String,Object> groupMap = new HashMap<String, Object>();
			if("未命名".equals(groupNameText.getText().toString())){
				gname = gunameStr;
			}
			groupMap.put("uidarr", uidStr);
			groupMap.put("gname", gname);
			groupMap.put("gicon", uploadBackUrl);
			groupMap.put("gid", gid);
			groupMap.put("createid", createid);
			if(!isSetName){
				groupMap.put("isnoname", "1");
			}else{
				groupMap.put("isnoname", "0");
			}
			intentMap.put("groupMap", groupMap);
			setGroupDBData(groupMap);
			setGroupImage(gicon, uidStr);
		}
			adapterChoose();
    }
    
	private void splitUidStr(){
		// An empty list leaves idMap as it is; otherwise it is replaced with uid-to-uid entries.
		if(!TextUtils.isEmpty(uidStr)){
			String[] uidArr = uidStr.split(",");
			idMap.clear();
			for(int i =0;i<uidArr.length;i++){
				idMap.put(uidArr[i], uidArr[i]);
			}
		}
	}
	
	/** 注册接收返回广播 **/
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.whtxiner.init_group_data");
		registerReceiver(groupInformReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(groupInformReceiver);
	}
	
}
