/*
 * Runs the profile settings screen: it shows the stored account name, bound phone, nickname and
 * round avatar, and opens sub-screens to change the nickname, phone or login password. Avatar
 * changes take one path: a bottom popup, then camera or single-pick album, then a crop screen
 * started through the handler, then compression and upload, and a callback that redraws the avatar
 * from the local file. Logout also runs through the handler: a confirm dialog posts a message, a
 * LogoutModel request reports back through the ServerResponse methods, and success clears local
 * data, stops the push service and returns to login.
 */
package cn.com.evrilor.personal_manage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.selsabex.custom_photo_album.BucketListActivity;
import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.family.activity.SetNameActivity;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.login_register.activity.BindingPhoneRegisterActivity;
import cn.com.evrilor.login_register.activity.LoginXinerActivity;
import cn.com.evrilor.personal_manage.model.LogoutModel;
import cn.com.evrilor.post_manage.activity.PersonalCenterActivity;
import cn.com.evrilor.service.PushService;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The private Handler is the meeting point for the confirm dialog, the crop helper and the network
 * callbacks, so the UI work they trigger runs on the main thread.
 */
public class PersonalDataActivity extends BaseActivity implements
		ActivityInterface, ServerResponse{
	
	/**
	 * Handler message codes. They share one switch, so every value must stay distinct from the
	 * other message constants below (0, 1, 3, 4, 5, 6, 7).
	 */
	private static final int SHOW_DIALOG_MSG = 0;
	private static final int FINISH_DIALOG_MSG = 1;
	@ViewInject(click = "personalDataClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	private XinerWindowManager xinerWindowManager;
	@ViewInject(click = "personalDataClick", id = R.id.logout_btn)
	MyTextView logout_btn;
	@ViewInject(click = "personalDataClick", id = R.id.updata_login_pass_RelativeLayout)
	RelativeLayout updata_login_passBtn;
	@ViewInject(click = "personalDataClick", id = R.id.updata_nickname_RelativeLayout)
	RelativeLayout nicknameBtn;
	@ViewInject(click = "personalDataClick", id = R.id.updata_user_head_RelativeLayout)
	RelativeLayout user_head;
	@ViewInject(click = "personalDataClick", id = R.id.binding_phopne_RelativeLayout)
	RelativeLayout binding_phopneBtn;
	@ViewInject(id = R.id.updata_account_name)
	MyTextView updata_account_name;
	@ViewInject(id = R.id.nickname_name)
	MyTextView nickname_name;
	@ViewInject(id = R.id.binding_phopne_num)
	MyTextView binding_phopne_num;
	@ViewInject(id = R.id.updata_user_head)
	ImageView updata_user_head;
	//popwindow背景
	@ViewInject(id = R.id.popwindow_background)
	LinearLayout popwindow_background;
	private String user_uid = "";
	private String username = "";
	private String user_phone = "";
	/**
	 * Request codes for startActivityForResult. Together with the album, camera and crop codes
	 * they take the values 0 to 4, and each must differ so onActivityResult can tell the results
	 * apart.
	 */
	private static final int UPDATA_NICKNAME_PERSONAL = 0;
	private static final int UPDATA_PHONE_PERSONAL = 1;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	private String headUploadUrl;
	private String getBackUrl = "";
	private static final int LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG = 3;
	private static final int ISNOT_LOGOUT_DATA_MSG = 4;
	private static final int ISOK_LOGOUT_DATA_MSG = 5;
	private static final int MAIN_ACTIVITY_LOGINED_MSG = 6;
	private String returnMsgStr;
	private static final int UPLOAD_HEADIMG_MSG = 7;
	/**
	 * Request code for the crop screen. Its value matches ISNOT_LOGOUT_DATA_MSG, which does no
	 * harm because message codes and request codes are checked in different switches.
	 */
	private static final int UPLOAD_IMAGE_CODE_TORESULE = 4;
	// 相册
	private final int WRITE_GROW_DIARY_ACTIVITY_PHOTIALBUM_RES = 2;
	/**
	 * Static and shared with the upload callback, which reuses these round-avatar options to
	 * redraw the new picture.
	 */
	private static DisplayImageOptions options;
	// 照相标记变量
	private static final int FAMILYHEADIMG_PHOTOGRAPH_CODE = 3;
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	// 上传图片
	private UploadContentUtil uploadContentUtil;
	private ContastUtil contastUtil;
	/**
	 * True only after the avatar image has loaded. showImagePopupWindow reads it to decide whether
	 * to offer the large-image row.
	 */
	private boolean isFailed;
	/**
	 * Full path of the file the camera writes into. It is created just before the camera starts
	 * and read again when the result arrives.
	 */
	private String user_img_path;
	private MyProgressDialog myProgressDialog;
	// camera
	private PopupWindow popupWindow;
	@ViewInject(id = R.id.personal_account_LinearLayout)
	private RelativeLayout personal_account_LinearLayout;
	@ViewInject(click = "personalDataClick", id = R.id.large_imge_textView)
	private MyTextView largeImgeTextView;
	@ViewInject(click = "personalDataClick", id = R.id.photoGraph_textView)
	private MyTextView photoGraphTextView;
	@ViewInject(click = "personalDataClick", id = R.id.photoAlbum_textView)
	private MyTextView photoAlbumTextView;
	@ViewInject(click = "personalDataClick", id = R.id.cancel_textView)
	private MyTextView cancelTextView;
	private LayoutInflater inflater;
	private RelativeLayout large_imge_layout;
	private View selete_img_view;
	/**
	 * Popup height passed to the helper: 220 with the large-image row shown and 170 without it.
	 */
	private int popwindowHeoight = 220;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path, because the activity may be recreated while the camera
		// app is in front.
		if (savedInstanceState != null) {
			user_img_path = savedInstanceState.getString("user_img_path");
		}
		setContentView(R.layout.activity_personal_data);
		// Binds the @ViewInject fields and their click handlers. It must come after setContentView
		// so the ids can be found.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);

		initView();
		initData();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path across recreation, so the FAMILYHEADIMG_PHOTOGRAPH_CODE
		// result can still find the file.
		outState.putString("user_img_path", user_img_path);
	}

	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);
		title.setText("\u4e2a\u4eba\u8d44\u6599");
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		//popupwindow
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selete_img_view = inflater.inflate(R.layout.popupwindow_photo_three_view, null);
		large_imge_layout = (RelativeLayout) selete_img_view.findViewById(R.id.large_imge_layout);
		
		
		// 上传头像
		uploadContentUtil = new UploadContentUtil();
		contastUtil = new ContastUtil(this);
		// A second injection pass over the inflated popup view. It binds the four popup rows
		// (large image, camera, album, cancel) to personalDataClick.
		XinerActivity.initInjectedView(this, selete_img_view);
		
		// 获取sharedPreferences存储的个人信息
		SharedPreferences userInfoShare = getSharedPreferences("user_data",
				Context.MODE_PRIVATE);
		// Each value falls back to an empty string when it has not been stored, so the text views
		// show blank rather than failing.
		user_uid = userInfoShare.getString("uid", "");
		username = userInfoShare.getString("username", "");
		user_phone = userInfoShare.getString("user_phone", "");
		updata_account_name.setText(username);
		binding_phopne_num.setText(user_phone);

		nickname_name.setText(contastUtil.getContastInfo(Constant.UID, 3));
		Constant.UID = user_uid;
		// Avatar URL at 120x120 for the small header image; the large-image viewer asks for 0x0
		// instead.
		options = circleImageViewOptions.getOptionsHead(true);
		String photoGraphUrl = Utils.getAvatarUrl(this, Constant.UID, 120,
				120);
		// The load result sets isFailed. A completed load sets it to true and a failed one sets it
		// to false, so it reads as "avatar available".
		imageLoader.displayImage(photoGraphUrl, updata_user_head, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						isFailed = false;
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						isFailed = true;
					}
				});
	}

	@Override
	public void initData() {

	}

	/**
	 * Single click target for every injected view, both on the screen and in the photo popup,
	 * chosen by view id. Nickname and phone edits start through xinerWindowManager with their
	 * request code, so the result comes back to onActivityResult.
	 */
	public void personalDataClick(View v) {
		Map<String, Object> map;
		switch (v.getId()) {
		// The dialog gets the handler and LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG, so
		// confirming it posts that message and handleMessage calls logout().
		case R.id.logout_btn:// 退出登录
			// 构造一个退出对话框
			CommonDialog commonDialog = new CommonDialog(this,
					handler, LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG,
					"", getString(R.string.logout_message), 3);
			commonDialog.show();
			break;
		case R.id.updata_user_head_RelativeLayout://修改头像
			// Shows the dimmed backdrop before the popup. The popup's dismiss listener hides it
			// again.
			popwindow_background.setVisibility(View.VISIBLE);
			showImagePopupWindow();
			break;
		case R.id.updata_nickname_RelativeLayout:
			map = new HashMap<String, Object>();
			map.put("source", "selfInform");
			// The request code must be set before the forward call, so the returned "personalName"
			// is routed to the nickname case.
			xinerWindowManager.setRequestCode(UPDATA_NICKNAME_PERSONAL);
			xinerWindowManager.WindowIntentForWard(this, SetNameActivity.class,
					XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			break;
		case R.id.binding_phopne_RelativeLayout:
			map = new HashMap<String, Object>();
			map.put("activityStr", "PersonalDataActivity");
			xinerWindowManager.setRequestCode(UPDATA_PHONE_PERSONAL);
			xinerWindowManager.WindowIntentForWard(this,
					BindingPhoneRegisterActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			break;
		case R.id.updata_login_pass_RelativeLayout:
			xinerWindowManager.WindowIntentForWard(this,
					UpdataLonginPassActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
			break;
		case R.id.title_left_imageButton:// 页面返回按钮
			backJustActivity();
			break;
			//照片三个
		case R.id.large_imge_textView://查看大图
			if (popupWindow != null) {
				popupWindow.dismiss();
			}				
			Intent intent = new Intent(this, MultipointImageViewActivity.class);

			// Asks for the full-size avatar. If the helper returns an empty URL, the viewer is
			// given an empty string.
			String headUrl = Utils.getAvatarUrl(this, Constant.UID, 0, 0);
			String bigHeadUrl = "";
			if (!TextUtils.isEmpty(headUrl)) {
				bigHeadUrl = headUrl;
			}
			intent.putExtra("imageFlag", "imageurl");
			intent.putExtra("imageURL", bigHeadUrl);
			intent.putExtra("isShare", "false");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
			break;
		case R.id.photoGraph_textView:// 拍照按钮
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		// Camera capture only goes ahead when both Utils checks pass. The image folder is created
		// on demand before the file path is built.
		if (Utils.experienceAccountcommon(this)) {
				if (Utils.DetectionSDCardExists(this)) {
					String imageDirectory = Constant.STORAGE_IMAGE_PATH_STR;
					File mImageDirectory = new File(imageDirectory);
					if (!mImageDirectory.exists()) {
						mImageDirectory.mkdirs();
					}
					// A timestamped name such as <image dir>1700000000000.png gives each capture
					// its own file, and the camera writes straight to it through EXTRA_OUTPUT.
					user_img_path = imageDirectory + System.currentTimeMillis()
							+ ".png";
					Uri photo = Uri.fromFile(new File(user_img_path));
					Intent intentPhoto = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, photo);
					startActivityForResult(intentPhoto,
							FAMILYHEADIMG_PHOTOGRAPH_CODE);
				}
			}
			break;
		case R.id.photoAlbum_textView:// 相册按钮
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// The album opens only when the same account check used for the camera passes.
			if (Utils.experienceAccountcommon(this)) {
				startPhotoAlbum();
			}			
			break;
		case R.id.cancel_textView:// 取消按钮
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 打开照相册
	 */
	private void startPhotoAlbum() {
		// Prepares the image manager before BucketListActivity lists the albums. The
		// "singleselect" extra limits the pick to one image, which onActivityResult reads as item
		// 0.
		Utils.initImageManager(this);
		final Intent intent = new Intent();
		intent.setClass(this, BucketListActivity.class);
		// 单选
		intent.putExtra("selectcondition", "singleselect");
		startActivityForResult(intent,
				WRITE_GROW_DIARY_ACTIVITY_PHOTIALBUM_RES);
		// 跳转动画
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void backJustActivity() {
		// Leaves by going back to PersonalCenterActivity with a right-slide animation. The
		// hardware back key does the same.
		xinerWindowManager.WindowIntentBack(this, PersonalCenterActivity.class,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the back key through the same path as the title back button. Returning true stops
		// the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backJustActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 清除全部数据
	protected void clearData() {
		// Wipes the stored user data first, then returns to the login screen.
		Utils.ClearAllData(this);
		xinerWindowManager.WindowIntentBack(this, LoginXinerActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	/**
	 * Runs on the main thread. Progress dialog, toasts, logout steps and starting the crop screen
	 * all pass through here, whichever thread sent the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The progress dialog is created lazily on first use and reused after that.
			case SHOW_DIALOG_MSG:
				if (myProgressDialog == null) { // 初始化dialog
					myProgressDialog = new MyProgressDialog(
							PersonalDataActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;

			case LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG:
				logout();
				break;
			// Logout succeeded: the cache and all stored data are cleared, which also navigates to
			// login, and then the push service is stopped.
			case ISOK_LOGOUT_DATA_MSG:
				Utils.clearCache(PersonalDataActivity.this);
				clearData();
				PushService.actionStop(PersonalDataActivity.this);
				break;
			case ISNOT_LOGOUT_DATA_MSG:
				// Shows the server's message if one arrived in OnFailedResponse, otherwise a fixed
				// fallback text.
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Utils.showToast(PersonalDataActivity.this, returnMsgStr);
				} else {
					Utils.showToast(PersonalDataActivity.this,
							"\u6ce8\u9500\u5931\u8d25");
				}
				break;
			case MAIN_ACTIVITY_LOGINED_MSG:
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Utils.showToast(PersonalDataActivity.this, returnMsgStr);
				} else {
					Utils.showToast(PersonalDataActivity.this,
							R.string.logindateStr);
				}
				break;
			// Utils.CropHeadImage posts a map holding the crop output Uri and the crop Intent
			// under the keys in Utils.cropArray. The crop screen's result comes back as
			// UPLOAD_IMAGE_CODE_TORESULE.
			case UPLOAD_HEADIMG_MSG:
				@SuppressWarnings("unchecked")
				Map<String, Object> corpMap = (Map<String, Object>) msg.obj;
				mUri = (Uri) corpMap.get(Utils.cropArray[0]);
				Intent intent = (Intent) corpMap.get(Utils.cropArray[1]);
				startActivityForResult(intent, UPLOAD_IMAGE_CODE_TORESULE);
				break;
			}

		}
	};

	/**
	 * 注销方法
	 */
	protected void logout() {
		// Shows the progress dialog, then sends the logout request with no parameters. This
		// activity is registered as listener, so the answer arrives in OnSuccessResponse or
		// OnFailedResponse.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		LogoutModel logoutModel = new LogoutModel(PersonalDataActivity.this);
		logoutModel.addResponseListener(this);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		logoutModel.StartRequest(paramsMap);
	}

	/**
	 * Output Uri of the crop step, taken from the handler's UPLOAD_HEADIMG_MSG map.
	 */
	private Uri mUri = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The early returns for a missing Intent skip super.onActivityResult, while every other
		// path reaches it at the end.
		switch (requestCode) {
		case UPDATA_NICKNAME_PERSONAL:
			// The nickname and phone cases update the view only on RESULT_OK with data. They read
			// "personalName" or "phoneNum" from the map that xinerWindowManager unpacks.
			if (RESULT_OK == resultCode) {
				if (data != null) {
					Map<String, Object> intentResultMap = xinerWindowManager
							.getIntentParam(data);
					String personalName = (String) intentResultMap
							.get("personalName");
					nickname_name.setText(personalName);
				} else {
					return;
				}
			}		
			
			break;
		case UPDATA_PHONE_PERSONAL:
			if (RESULT_OK == resultCode) {
				if (data != null) {
					Map<String, Object> intentResultMap = xinerWindowManager
							.getIntentParam(data);
					String phoneNum = (String) intentResultMap.get("phoneNum");
					binding_phopne_num.setText(phoneNum);
				} else {
					return;
				}
			}
			break;

		case WRITE_GROW_DIARY_ACTIVITY_PHOTIALBUM_RES:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					List<Images> imageChose = (List<Images>) data
							.getSerializableExtra("backResult");
					String definition = data.getStringExtra("definition");
					if ("standard".equals(definition)) {// 标清

					} else if ("high".equals(definition)) {// 高清
					}
					// Single select means the chosen image is item 0. Its file path becomes the
					// crop source, and the path CropHeadImage returns replaces it as the file to
					// upload later.
					Images images = imageChose.get(0);
					if (images != null) {
						headUploadUrl = images.get_data();
					}
					headUploadUrl = Utils.CropHeadImage(headUploadUrl,
							handler, UPLOAD_HEADIMG_MSG, this);
				} else {
					return;
				}
			}

			break;
		case FAMILYHEADIMG_PHOTOGRAPH_CODE:
			// Checks on the file instead of resultCode: if the camera wrote nothing to
			// user_img_path, nothing is cropped.
			File headFile = new File(user_img_path);
			if (headFile.exists()) {
				headUploadUrl = Utils.CropHeadImage(user_img_path, handler,
						UPLOAD_HEADIMG_MSG, this);
			} else {
				return;
			}
			break;

		// The crop finished. Any non-null Intent starts the upload of headUploadUrl.
		case UPLOAD_IMAGE_CODE_TORESULE:
			if (data != null) {
				headUpload();
			} else {
				return;
			}

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Registers the upload callback before compressing, saving and uploading. headUploadUrl is
	 * replaced by the saved compressed file's path, and the callback later displays that same
	 * file.
	 */
	private void headUpload() {
		if (!TextUtils.isEmpty(headUploadUrl)) {
			uploadContent();
			headUploadUrl = Utils
					.saveBitmap(Utils.compressImageFromFile(headUploadUrl));
			uploadContentUtil.contentUpload(PersonalDataActivity.this,
					headUploadUrl, UPLOAD_IMAGE_CODE_TORESULE);
		}
	}

	/**
	 * The callback is set through a static setter on UploadContentUtil, so it must be registered
	 * before each contentUpload call to route the result here.
	 */
	private void uploadContent() {
		/**
		 * 上传回调
		 */
		UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {
			@Override
			public void myCallBack(String backUrl, int backModeCode) {
				getBackUrl = backUrl;
				// The upload helper reports failure with a fixed marker string instead of a URL.
				// Failure clears getBackUrl; any other value counts as success.
				if ("上传失败".equals(getBackUrl)) {
					Toast.makeText(PersonalDataActivity.this, "上传头像失败",
							Constant.TOAST_TIME).show();
					getBackUrl = "";
				} else {
					Toast.makeText(PersonalDataActivity.this, "上传头像成功",
							Constant.TOAST_TIME).show();
					Utils.upDataHeadImageCacheTime(PersonalDataActivity.this);
					imageLoader.displayImage("file://" + headUploadUrl,
							updata_user_head, options);
					isFailed = true;
				}
			}
		});
	}
	/**
	 * 构造Popupwindow
	 */
	private void showImagePopupWindow() {
		int width = getWindowManager().getDefaultDisplay().getWidth();// 获取屏幕宽度
		// With no loaded avatar the large-image row is hidden, the popup shrinks to 170, and the
		// camera row takes the rounded top background because it is now the first row.
		if (!isFailed) {
			large_imge_layout.setVisibility(View.GONE);
			popwindowHeoight = 170;
			photoGraphTextView
					.setBackgroundResource(R.drawable.shape_corner_top_selector);
		} else {
			large_imge_layout.setVisibility(View.VISIBLE);
			popwindowHeoight = 220;
			photoGraphTextView
					.setBackgroundResource(R.drawable.list_item_f7_selector);
		}
		// The helper returns the popup it shows, which may be a new instance, so the field is
		// reassigned.
		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow,
				selete_img_view, width, popwindowHeoight,
				personal_account_LinearLayout);
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				// On dismiss the backdrop is hidden and the field is cleared to null, so the next
				// tap on the head row builds the popup fresh.
				popwindow_background.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Keeps the server message for the handler's toast. The failure toast and the dialog close
		// are queued in that order.
		returnMsgStr = strMsg;
		handler.sendEmptyMessage(ISNOT_LOGOUT_DATA_MSG);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Queues the cleanup and navigation first, then closes the progress dialog.
		handler.sendEmptyMessage(ISOK_LOGOUT_DATA_MSG);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);

	}
}
