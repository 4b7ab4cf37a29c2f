/*
 * Screen where the user names a new family and may pick a head image before the server is asked to
 * create it. Tapping the image opens a bottom menu; the camera or album choice leads to a crop
 * step started from a Handler message, and the cropped result is shown as a circle. Tapping create
 * validates the name, shows a progress dialog, and either uploads the compressed image first and
 * creates the family from the upload callback, or creates it at once. The server reply arrives in
 * OnSuccessResponse or OnFailedResponse, which close the dialog and then move on or show the
 * error.
 */
package cn.com.evrilor.family_manage.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.selsabex.custom_photo_album.BucketListActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.family_manage.model.CreateFamilyModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.display.CircleDrawable;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 *创建家族
 */
public class CreateFamilyActivity extends BaseActivity implements ActivityInterface, ServerResponse {
	private LayoutInflater inflater;
	private View selete_img_view;
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	@ViewInject(id = R.id.name_title_main_textView)
	private MyTextView name_title_main_textView;//标题

	@ViewInject(id = R.id.family_name_edit)
	private EditText family_name_edit;//家族名字
	@ViewInject(click = "CreateFamilyClick", id = R.id.create_family_btn)
	private MyTextView create_family_btn;//上传名字和家族头像

	@ViewInject(click = "CreateFamilyClick", id = R.id.title_left_imageButton)
	private ImageButton title_left_imageButton;
	@ViewInject(click = "CreateFamilyClick", id = R.id.family_img)
	private ImageView family_img;//家族头像
	@ViewInject(id=R.id.create_family_popwindow_bg)
	private LinearLayout create_family_popwindow_bg;
	@ViewInject(click = "CreateFamilyClick", id = R.id.setBabyRunwayHead_cancle)
	private MyTextView register_cancle;
	@ViewInject(click = "CreateFamilyClick", id = R.id.setBabyRunwayHeadImg_photoAlbum)
	private MyTextView register_photoAlbum;
	@ViewInject(click = "CreateFamilyClick", id = R.id.babyRunwayHead_photoGraph)
	private MyTextView register_photoGraph;

	@ViewInject(id = R.id.create_family_layout)
	RelativeLayout create_family_layout;

	/**
	 * Target file for the camera shot; it is saved across recreation so the
	 * FAMILYHEADIMG_PHOTOGRAPH_CODE result can still find the photo.
	 */
	private String family_img_path;
	private static final int FAMILYHEADIMG_PHOTOGRAPH_CODE=0;
	/**
	 * BACKGROUND_PHOTOALBUM_CODE and UPLOAD_HEADIMG_MSG share the value 3 without clashing, since
	 * one is an activity request code and the other a Handler message what.
	 */
	private static final int BACKGROUND_PHOTOALBUM_CODE = 3;
	private static final int UPLOAD_IMAGE_CODE_TORESULE=2;
	private static final int UPLOAD_HEADIMG_MSG=3;

	private PopupWindow popupWindow;//选择头像pop
	/**
	 * The limit is in bytes as measured by Utils.getByteLength, not in characters.
	 */
	private int maxLength=6;
	private String name_edit;
	/**
	 * Image URL sent to the server; stays empty when no image was chosen or when the upload
	 * reported failure.
	 */
	private String getBackUrl="";//服务器返回头像URL
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	/**
	 * Local path of the chosen image; set from the crop step, then replaced by the compressed copy
	 * just before upload.
	 */
	private String upLoadHeadrPath;//头像上传路径
	private UploadContentUtil uploadContentUtil;
	/**
	 * Output location of the crop, set by the handler before the crop activity starts and decoded
	 * when it returns.
	 */
	private Uri mUri = null;
	/**
	 * Static, so each new instance's initView overwrites the options shared by all instances.
	 */
	private static DisplayImageOptions options;
	private  MyProgressDialog myProgressDialog;
	private XinerWindowManager xinerWindowManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target path when the activity is rebuilt, for example while the
		// camera app was in front.
		if (savedInstanceState != null) {
			family_img_path = savedInstanceState.getString("family_img_path");
		}
		setContentView(R.layout.activity_create_family);
		// Views must be injected before initView, which uses them immediately.
		XinerActivity.initInjectedView(this);
		xinerWindowManager= XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("family_img_path", family_img_path);
	}

	@Override
	public void initView() {
		name_title_main_textView.setVisibility(View.VISIBLE);
		name_title_main_textView.setText("创建家族");
		title_left_imageButton.setVisibility(View.VISIBLE);
		title_left_imageButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		// 获取布局文件的视图
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selete_img_view = inflater.inflate(R.layout.popupwindow_photo_two_view, null);
		// A second injection pass binds the menu views that live in the inflated popup layout
		// rather than in the activity layout.
		XinerActivity.initInjectedView(this, selete_img_view);
		//家族名称长度控制
		family_name_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Cuts the text once its byte length passes maxLength; setText fires this listener
				// again, and that repeat stops only when the cut text is within the limit. The
				// cursor is then moved to the end of the shortened text.
				if (Utils.getByteLength(s.toString())>maxLength) {
					String textContent=Utils.getCutString(s.toString(), maxLength);
					family_name_edit.setText(textContent);
					family_name_edit.setSelection(textContent.length());
					Utils.showToast(CreateFamilyActivity.this, R.string.edit_content_outOfLength);
				}
			}
		});
		uploadContentUtil=new UploadContentUtil();
		options= circleImageViewOptions.getOptionsClickHead(true);
	}

	@Override
	public void initData() {

	}

	/**
	 * 点击事件
	 * @param v view
	 */
	public void CreateFamilyClick(View v) {
		// Single handler for every view bound with click = "CreateFamilyClick"; the three menu
		// items each close the popup first.
		switch (v.getId()) {
			case R.id.family_img://头像上传选择菜单操作
				//隐藏键盘
				Utils.hideKeyboard(CreateFamilyActivity.this);
				create_family_popwindow_bg.setVisibility(View.VISIBLE);
				showFamilyImagePopupWindow();
				break;
			case R.id.create_family_btn://确认提交按钮
				UploadHeadImg();
				break;
			case R.id.babyRunwayHead_photoGraph:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				boolean isSdcardExists = Utils
						.DetectionSDCardExists(CreateFamilyActivity.this);
				if (isSdcardExists) {
					String imageDir = Constant.STORAGE_IMAGE_PATH_STR;
					File imageDirFile = new File(imageDir);
					if (!imageDirFile.exists())
						imageDirFile.mkdirs();
					// A millisecond timestamp gives each shot a new file name under the image
					// directory.
					family_img_path = imageDir + System.currentTimeMillis()
							+ ".png";
					Uri uri = Uri.fromFile(new File(family_img_path));
					Intent backgroundIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT makes the camera write the full image to that file, so the
					// result intent itself is not read afterwards.
					backgroundIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(backgroundIntent,
							FAMILYHEADIMG_PHOTOGRAPH_CODE);
				}
				break;
			case R.id.setBabyRunwayHeadImg_photoAlbum:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				startPhotoAlbum();
				break;
			case R.id.setBabyRunwayHead_cancle:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			case R.id.title_left_imageButton:
				backJust();
				break;
		}
	}

	/**
	 * 启动相册
	 */
	private void startPhotoAlbum() {
		Utils.initImageManager(CreateFamilyActivity.this);
		Intent intent = new Intent();
		intent.setClass(CreateFamilyActivity.this,
				BucketListActivity.class);
		intent.putExtra("selectcondition", "singleselect");
		startActivityForResult(intent, BACKGROUND_PHOTOALBUM_CODE);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * 上传名字和家族头像，等待服务器返回成功
	 */
	private void UploadHeadImg() {
		String familynameStr=family_name_edit.getText().toString();
		// Empty names are rejected before checkString; names that fail the character rule only get
		// a toast and send no request.
		if (!TextUtils.isEmpty(familynameStr)) {
			if (!checkString(familynameStr)) {
				Utils.showToast(CreateFamilyActivity.this, "请勿输入特殊字符");
			}else {
				name_edit=familynameStr;
				showDialog();
				if (!TextUtils.isEmpty(upLoadHeadrPath)) {
					// The callback is registered before the upload starts so it is in place when
					// the upload finishes and calls createFamily.
					uploadContent();
					//进行压缩上传服务器
					upLoadHeadrPath=Utils.saveBitmap(Utils
							.compressImageFromFile(upLoadHeadrPath));
					// The upload result arrives only through the callback set in uploadContent;
					// the progress dialog stays up until the server reply.
					uploadContentUtil.contentUpload(CreateFamilyActivity.this, upLoadHeadrPath,
							5);
				}else {//如果没选择头像则不需上传，直接发送访问服务器请求
					// No image chosen, so getBackUrl keeps its current value, empty unless set by
					// an earlier upload.
					createFamily();
				}
			}
		}else {
			Utils.showToast(CreateFamilyActivity.this, "请输入正确的家族名称");
		}
	}

	/**
	 * 设置头像上传回调
	 */
	private void uploadContent(){
		UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {
			@Override
			public void myCallBack(String backUrl,int backModeCode) {
				getBackUrl = backUrl;
				// A failed upload still goes on to create the family, just with an empty image
				// URL.
				if ("上传失败".equals(getBackUrl)) {
					Toast.makeText(
							CreateFamilyActivity.this,
							"上传头像失败！",
							Constant.TOAST_TIME).show();
					getBackUrl = "";
				}
				createFamily();
			}
		});
	}

	/**
	 * 创建家族
	 */
	private void createFamily() {
		//创建家族
		CreateFamilyModel createFamilyModel=new CreateFamilyModel(CreateFamilyActivity.this);
		// This activity receives the model's reply through the ServerResponse methods below.
		createFamilyModel.addResponseListener(this);
		Map<String, Object> paramsMap=new HashMap<>();
		paramsMap.put("name_edit",name_edit);
		paramsMap.put("getBackUrl",getBackUrl);
		createFamilyModel.StartRequest(paramsMap);
	}

	/**
	 * 验证字符只能是字母，数字和中文
	 * @param s 字符串
	 * @return true or false
	 */
	private boolean checkString(String s){
		// Accepts 1 to 100 characters, each a CJK ideograph from U+4E00 to U+9FA5, an ASCII letter
		// or a digit; for example "Li2" passes and "Li 2" fails on the space.
		boolean regular = s.matches("^[\u4E00-\u9FA5A-Za-z0-9]{1,100}$");
		return regular;
	}

	/**
	 * 跳转到创建成功页面
	 */
	private void justPage() {
		Map<String, Object> map = new HashMap<>();
		map.put("name_edit",name_edit);
		map.put("head_img",getBackUrl);
		// Sets the shared global flag before navigating, so other screens reading
		// Constant.ISHAVEFAMILY see it at once.
		Constant.ISHAVEFAMILY="1";//设置已经拥有家族
		map.put("haveBabyStatus",Constant.ISHAVEBABY);//是否拥有宝贝
		xinerWindowManager.WindowIntentForWard(this, CreateFamilyOfficeSuccessPage.class,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	/**
	 * 显示myProgressDialog
	 */
	private void showDialog(){
		// The dialog is created once and reused on later attempts.
		if(myProgressDialog==null){
			myProgressDialog=new MyProgressDialog(CreateFamilyActivity.this, true);
		}
		myProgressDialog.show();
	}

	/**
	 * 完成myProgressDialog显示
	 */
	private void finishDialog(){
		// Does nothing when the dialog was never created or is already hidden.
		if (myProgressDialog!=null&&myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * 创建家族头像操作
	 */
	private void showFamilyImagePopupWindow() {
		int Width = getWindowManager().getDefaultDisplay().getWidth();// 屏幕宽度（像素）
		// The menu height is a fixed 170 pixels, not scaled to screen density.
		int pxHeights = 170;
		popupWindow = Utils.ShowBottomPopupWindow(
				CreateFamilyActivity.this, popupWindow,
				selete_img_view, Width, pxHeights,
				create_family_layout);
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				create_family_popwindow_bg.setVisibility(View.GONE);
				// Dropping the reference lets the next tap on the image build the menu again
				// through ShowBottomPopupWindow.
				popupWindow=null;
			}
		});
	}

	/**
	 * 返回上一层
	 */
	private void backJust() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through backJust so it uses the same animation as the title
		// back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backJust();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case UPLOAD_IMAGE_CODE_TORESULE:
				// Only the presence of data is checked, not resultCode; the image is read from
				// mUri, which the handler set before launching the crop.
				if (data != null) {
					// 裁剪后的图片
					Bitmap bitmap = decodeUriAsBitmap(mUri);
					family_img.setImageDrawable(new CircleDrawable(bitmap));
				} else {
					return;
				}
				break;
			case BACKGROUND_PHOTOALBUM_CODE:
				if (resultCode == RESULT_OK) {
					if (data != null) {
						@SuppressWarnings("unchecked")
						List<Images> imagesTest = (List<Images>) data
								.getSerializableExtra("backResult");
						// 相册选择的图片
						Images blockImage = imagesTest.get(0);
						// With a null first entry, upLoadHeadrPath keeps its earlier value and
						// that path goes to the crop step.
						if (blockImage != null) {
							upLoadHeadrPath = blockImage.get_data();
						}
						// CropHeadImage is given handler and UPLOAD_HEADIMG_MSG; the handler case
						// for that message launches the crop activity.
						upLoadHeadrPath = Utils.CropHeadImage(upLoadHeadrPath,handler,UPLOAD_HEADIMG_MSG,
								CreateFamilyActivity.this);
					} else {
						return;
					}
				}
				break;
			case FAMILYHEADIMG_PHOTOGRAPH_CODE:
				// 照相机原图
				File babyHeadFile = new File(family_img_path);
				// The camera's resultCode is not checked; an existing file at the target path is
				// taken as the sign that a photo was taken.
				if (babyHeadFile.exists()) {
					upLoadHeadrPath = Utils.CropHeadImage(family_img_path,
							handler,UPLOAD_HEADIMG_MSG,CreateFamilyActivity.this);
				} else {
					return;
				}
				break;
		}
		// The early returns above skip this super call.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 把uri地址转换为bitmap
	 * @param uri 图片uri
	 * @return bitmap，读取失败时为null
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			// On a missing file the error is only printed and null is returned.
			e.printStackTrace();
		}
		return bitmap;
	}

	//消息机制
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Built with the no-argument Handler constructor, so messages run on the looper of the
			// thread that created the activity, which is the main thread.
			switch (msg.what) {

				//头像裁剪之后操作
				case UPLOAD_HEADIMG_MSG:
					@SuppressWarnings("unchecked")
					Map<String, Object> corpMap = (Map<String, Object>) msg.obj;
					//裁剪后图片的uri地址
					mUri = (Uri) corpMap.get(Utils.cropArray[0]);
					//裁剪intent
					Intent intent = (Intent) corpMap.get(Utils.cropArray[1]);
					// The crop intent and its output Uri arrive together in msg.obj under the keys
					// Utils.cropArray[0] and [1]; mUri must be stored before the crop returns.
					startActivityForResult(intent,UPLOAD_IMAGE_CODE_TORESULE);
					break;
			}
		}
	};

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// Both branches close the dialog; only codes other than Constant.DNF_CODE also show the
		// server message.
		if (Constant.DNF_CODE.equals(code)) {
			finishDialog();
		}else {
			finishDialog();
			Utils.showToast(CreateFamilyActivity.this, strMsg);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The dialog is closed before leaving for the success page.
		finishDialog();
		justPage();
	}
}
