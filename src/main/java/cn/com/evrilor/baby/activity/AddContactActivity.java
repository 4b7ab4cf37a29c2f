/*
 * Lets the user add a new contact or edit an existing one, saving name, phone and picture path as
 * a LinkmanListDataBean through DatabaseManager. The intent parameter "from" picks the mode in
 * initView, and addContactClick handles every click, including those from the picture popup.
 * Pictures come from the camera (compressed, then cropped 1:1), from the album, or from a picked
 * phone contact, and each route ends in onActivityResult setting bitmapPath, which submit stores.
 * Picking a contact fills name and phone, and opens a chooser dialog when the contact has several
 * numbers.
 */
package cn.com.evrilor.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selsabex.custom_photo_album.BucketListActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.protocol.LinkmanListDataBean;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.display.CircleDrawable;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 添加联系人
public class AddContactActivity extends BaseActivity implements ActivityInterface {
	/**
	 * Request codes that onActivityResult uses to tell apart the four activities this screen
	 * starts for a result.
	 */
	private static final int ADDCONTACT_ACTIVITY_PHOTOGRAPH_CODE = 0x01;
	private static final int ADDCONTACT_ACTIVITY_PHOTOALBUM_CODE = 0x02;
	private static final int ADDCONTACT_ACTIVITY_SETBITMAP_CODE = 0x03;
	private static final int ADDCONTACT_ACTIVITY_SELECTCONTACT_CODE = 0x04;
	// 标题
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	// 提交
	@ViewInject(click = "addContactClick", id = R.id.addContact_submit_ImageButton)
	private MyTextView submitButtonText;
	// 提交按钮
	@ViewInject(click = "addContactClick", id = R.id.addContact_submit_layout)
	private LinearLayout submitButton;
	// 返回
	@ViewInject(click = "addContactClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	/**
	 * Name input; submit rejects values longer than 6 by Utils.getByteLength.
	 */
	@ViewInject(id = R.id.content_name)
	private EditText content_name;
	@ViewInject(id = R.id.content_phone)
	private EditText content_phone;
	/**
	 * Starts the system contact picker; hidden in edit mode.
	 */
	@ViewInject(click = "addContactClick", id = R.id.addContact_import_addressList)
	private TextView imporContact;
	// 头像
	@ViewInject(click = "addContactClick", id = R.id.content_img)
	private ImageView content_img;
	// 遮罩背景
	@ViewInject(id = R.id.addContact_backGround)
	private LinearLayout background;
	/**
	 * Anchor view for the bottom popup.
	 */
	@ViewInject(id = R.id.addContact_main_linearLayout)
	private LinearLayout addContact_main_linearLayout;
	// 引入数据库
	private DatabaseManager mdba;
	
	/**
	 * Set from the intent only in edit mode, and used as the update key.
	 */
	private String mPerson_id = "";
	/**
	 * Equals "update" in edit mode; any other value, including "null" when the parameter is
	 * absent, means add mode.
	 */
	private String from = "";
	/**
	 * Picture path passed in for edit mode; kept on update when no new picture was chosen.
	 */
	private String photo_img = "";
	
	/**
	 * Output file for the camera; saved in onSaveInstanceState so onActivityResult can still find
	 * it if the activity is recreated while the camera runs.
	 */
	private String imagePath;
	
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	/**
	 * Shared by all instances and reassigned in initView; used for album pictures.
	 */
	private static DisplayImageOptions options;
	private XinerWindowManager xinerWindowManager;
	// 选择图片的弹出窗口
	private PopupWindow popupWindow;
	// 选择电话号码对话框
	private CommonDialog commonDialog;
	// 列表数据
	private List<Map<String, Object>> contactsList = new ArrayList<Map<String,Object>>();
	// 转换的bitmap转路径
	private String bitmapPath = "";
	/**
	 * The saved imagePath is restored before the views are built, so a camera result can still be
	 * handled after recreation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}
		setContentView(R.layout.addcontact);
		XinerActivity.initInjectedView(this);
		mdba = new DatabaseManager(this);
		xinerWindowManager = XinerWindowManager.create(this);
		// Must be set before initView, which inflates the popup layout with it.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		initData();
	}

	/**
	 * Keeps the camera output path across recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}

	/**
	 * Target of every injected click, both on the main layout and in the popup view bound in
	 * initView.
	 */
	public void addContactClick(View v) {
		// Repeated taps close together are ignored, so submit cannot save twice.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.addContact_submit_layout: // 提交按钮
		case R.id.addContact_submit_ImageButton: // 提交文字
			String name = content_name.getText().toString();
			String phone = content_phone.getText().toString();
			// Checked before the empty test, so an over-long name is refused even when the phone
			// is empty.
			if(Utils.getByteLength(name)>6){
				Utils.showToast(AddContactActivity.this, getString(R.string.name_text_lenght_str));
				return;
			}
			// 向数据库中存放姓名和电话
			LinkmanListDataBean listBean = new LinkmanListDataBean();
			// Both fields must be non-empty; otherwise only a warning toast is shown and the
			// screen stays open.
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)) {
				// checkPhone returns true when the number is not a run of three or more digits, so
				// true means reject here.
				boolean phoneNum = checkPhone(phone);
				if (phoneNum == true) {
					Toast.makeText(getApplicationContext(), R.string.addcontact_phonenumber_error_warnint, Toast.LENGTH_LONG).show();
					return;
				}
				// Millisecond timestamp used as the new row's id; only the add branch uses it.
				String person_id = System.currentTimeMillis()+"";
				// In edit mode the row matched by person_id is updated; the picture is the newly
				// chosen bitmapPath if any, else the original photo_img.
				if ("update".equals(from)) {
					if (!TextUtils.isEmpty(bitmapPath)) { // 用户重新上传了头像
						// 执行修改
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("person_id", mPerson_id));
						listBean.setImg_url(bitmapPath);
						listBean.setName(name);
						listBean.setPhone(phone);
						listBean.setPerson_id(mPerson_id);
						mdba.getDBObj().update(listBean, list);
					} else {
						// 执行修改
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("person_id", mPerson_id));
						listBean.setImg_url(photo_img);
						listBean.setName(name);
						listBean.setPhone(phone);
						listBean.setPerson_id(mPerson_id);
						mdba.getDBObj().update(listBean, list);
					}
				}else{
					// 获取储存的用户账户
					SharedPreferences userInfoShare = getSharedPreferences("user_data", Context.MODE_PRIVATE);
					String username = userInfoShare.getString("username", "");
					// A save happens only when a username is stored under "user_data"; it is
					// recorded as the row's creator.
					if (!TextUtils.isEmpty(username)) {
						// 将username中的@字符转0
						username = username.replace("@", "0");
						listBean.setImg_url(bitmapPath);
						listBean.setName(name);
						listBean.setPhone(phone);
						listBean.setPerson_id(person_id);
						listBean.setCreate_username(username);
						mdba.getDBObj().save(listBean);
					}
				}
				if ("update".equals(from)) {
					Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();	
				}else{
					Toast.makeText(getApplicationContext(),	R.string.addcontact_add_success_warning, Toast.LENGTH_LONG).show();
				}
				// Both modes close the screen with push-right animations after the toast.
				xinerWindowManager.WindowBackResult(AddContactActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
			} else {
				Toast.makeText(getApplicationContext(),	R.string.addcontact_nameorphonenumber_null_warning,	Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.title_left_imageButton: // 返回按钮
			BackParentDir();
			break;
		case R.id.content_img: // 头像
			// 显示遮罩
			background.setVisibility(View.VISIBLE);
			// 隐藏软键盘
			Utils.hideKeyboard(this);
			// 设置自定义上传图片popupwindow
			showAddImgPopupWindow();
			break;
			// 导入联系人
		case R.id.addContact_import_addressList:
			Intent inten = new Intent();
			inten.setAction("android.intent.action.PICK");
			inten.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(inten, ADDCONTACT_ACTIVITY_SELECTCONTACT_CODE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			// 相册
		case R.id.setBabyRunwayHeadImg_photoAlbum:
			// These three cases come from buttons inside the popup, so the popup exists once they
			// arrive; it is dismissed before the next activity starts.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}			
			startPhotoAlbum();
			break;
			//拍照
		case R.id.babyRunwayHead_photoGraph:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// 执行拍照
			// 判断sdcard是否存在
			boolean isSdcardExists = Utils.DetectionSDCardExists(this);
			// Nothing happens when Utils reports no SD card.
			if (isSdcardExists) {// 存在为TRUE
				// 判断目录是否存在,如果不存在则创建
				String imageDir = Constant.STORAGE_IMAGE_PATH_SAVE;
				File imageDirFile = new File(imageDir);
				if (!imageDirFile.exists()) {
					imageDirFile.mkdirs();
				}
				// Name is the current time in milliseconds; passed as EXTRA_OUTPUT so the camera
				// writes the full image to this file.
				imagePath = imageDir + System.currentTimeMillis() + ".png";
				Uri uri = Uri.fromFile(new File(imagePath));
				Intent backgroundIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				backgroundIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(backgroundIntent,ADDCONTACT_ACTIVITY_PHOTOGRAPH_CODE);
			}
			break;
		case R.id.setBabyRunwayHead_cancle: //取消
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}
	/**
	 *  打开相册
	 */
	private void startPhotoAlbum() {
		// Prepares the image manager before the album screen opens; "singleselect" makes it return
		// one image.
		Utils.initImageManager(this);
		Intent intent = new Intent();
		intent.setClass(AddContactActivity.this, BucketListActivity.class); 
		intent.putExtra("selectcondition", "singleselect");
		startActivityForResult(intent, ADDCONTACT_ACTIVITY_PHOTOALBUM_CODE);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
	/**
	 * 正则表达式验证手机号码
	 */
	public boolean checkPhone(String phoneNumber) {
		// 至少有3个数字的正则表达式
		String PHS = "^\\d{3,}$";
		// Example: "123" matches and gives false (accepted); "12" or "138-0000" do not match and
		// give true (rejected).
		return (!phoneNumber.matches(PHS));
	}

	@Override
	public void initView() {
		// Intent parameters read through the window manager; values are turned into strings with
		// String.valueOf, so a missing key becomes "null".
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		from = String.valueOf(map.get("from"));
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if ("update".equals(from)) {
			mPerson_id = String.valueOf(map.get("person_id"));
			String phone = String.valueOf(map.get("phone"));
			String photo_name = String.valueOf(map.get("photo_name"));
			photo_img = String.valueOf(map.get("photo_img"));
			// A photo_img path that cannot be decoded falls back to the default header image.
			Bitmap bitmap = BitmapFactory.decodeFile(photo_img);
			if(bitmap==null){
				content_img.setImageResource(R.drawable.header_click_file);
			}else {
				content_img.setImageDrawable(new CircleDrawable(bitmap));
			}	
			content_name.setText(photo_name);
			content_phone.setText(phone);
			title.setText("修改联系人");
			imporContact.setVisibility(View.GONE);
			submitButtonText.setText("确认");
		}else{
			title.setText("添加联系人");
			submitButtonText.setText("添加");
		}
		// The popup layout is inflated once and its views injected here, so its three buttons call
		// addContactClick.
		register_setBabyView = inflater.inflate(R.layout.popupwindow_photo_two_view, null);
		// 绑定弹出窗口中的控件
		XinerActivity.initInjectedView(this, register_setBabyView);
		// Circle display options for album pictures shown through the image loader.
		options = circleImageViewOptions.getOptionsClickHead(true);
	}

	@Override
	public void initData() {

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case sets bitmapPath where it succeeds; submit saves that path.
		switch (requestCode) {
		case ADDCONTACT_ACTIVITY_PHOTOGRAPH_CODE: //拍照
			// If the camera was cancelled no file exists, and nothing happens.
			if (new File(imagePath).exists()) {
				// Scales the photo to about 240 px on its longer side, saves it as a new JPEG,
				// then crops that file to a square.
				String path = compressImage(imagePath, 240, 240);
				cropImage(new File(path), 1,1);
			}
			break;
		case ADDCONTACT_ACTIVITY_PHOTOALBUM_CODE: //相册
			if (data != null) {
				// Only the first selected image is used; a null entry leaves the path empty.
				List<Images> imageChose = (List<Images>) data.getSerializableExtra("backResult");
		        Images blockImage = imageChose.get(0);
		        String imagPath = "";
		        if (blockImage != null) {
		        	imagPath = blockImage.get_data();
				}
		        // The compressed image is written to a new file, and that file is shown with the
		        // circle options.
		        bitmapPath = Utils.saveBitmap(Utils.compressImageFromFile(imagPath),Constant.STORAGE_IMAGE_PATH_SAVE);
		        imageLoader.displayImage("file://"+bitmapPath, content_img, options);
			}
			break;
		case ADDCONTACT_ACTIVITY_SETBITMAP_CODE: //设置图片回调
			if (data != null) {
				// The crop wrote its result to myUri, so the image is read from there; data is
				// only checked for non-null.
				Bitmap bitmap = decodeUriAsBitmap(myUri);
				bitmapPath = saveBitmap(bitmap);
				content_img.setImageDrawable(new CircleDrawable(bitmap));
			}
			break;
		case ADDCONTACT_ACTIVITY_SELECTCONTACT_CODE: //选择联系人
			// A cancelled picker still plays the return animation.
			if (data == null) {
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				return;
			}
			// 导出通讯录之后
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			Uri contactUri = data.getData();
			// Cleared so numbers from an earlier pick are not mixed in.
			contactsList.clear();
			Cursor c = getContentResolver().query(contactUri, null, null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					// HAS_PHONE_NUMBER is read as text here and as an int below; "1" or a positive
					// value means the contact has numbers.
					String hasPhone = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
					String phoneNumber = null;
					if (hasPhone.equalsIgnoreCase("1")) {
						hasPhone = "true";
					} else {
						hasPhone = "false";
					}
					int hasphone = c.getInt(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					if (hasphone > 0) {
						// Every number of the contact is collected into contactsList for the
						// chooser dialog.
						Cursor mPhoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
						if (mPhoneCursor.moveToFirst()) {
							do {
								String mPhoneNumber = mPhoneCursor.getString(mPhoneCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("num", mPhoneNumber);
								contactsList.add(map);
							} while (mPhoneCursor.moveToNext());
						}
					}
					if (Boolean.parseBoolean(hasPhone)) {
						// Second pass over the same numbers; after the loop phoneNumber holds the
						// last one.
						Cursor phones = getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null,
								CommonDataKinds.Phone.CONTACT_ID + " = " + id,
								null, null);
						while (phones.moveToNext()) {
							phoneNumber = phones.getString(phones.getColumnIndex(CommonDataKinds.Phone.NUMBER));
						}

					}
					if (phoneNumber != null) {
						// Spaces are stripped, e.g. "138 0000 0000" becomes "13800000000".
						phoneNumber = phoneNumber.replace(" ", "");
					}
					String contactName = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
					// One number fills the field directly; several open the chooser; none sets the
					// field to the last number found, which may be null.
					if (contactsList.size()==1) {
						content_phone.setText(phoneNumber);
						contactsList.clear();
					}else if (contactsList.size()>1) {
						celectNumDialog();
					}else {
						content_phone.setText(phoneNumber);
						contactsList.clear();
					}
					content_name.setText(contactName);
					// 获取联系人头像相关
					String photo_id = null;
					// Photo lookup: the contact row gives PHOTO_ID, then the Data row with that id
					// gives the image blob; any exception leaves the current picture unchanged.
					try {
						String selection1 = ContactsContract.Contacts._ID + " = " + id;
						Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, selection1, null, null);
						if(cursor.getCount()>0){
							cursor.moveToFirst();
							photo_id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_ID));
						}
						String selection = ContactsContract.Data._ID + " = "	+ photo_id;
						String[] projection = {ContactsContract.CommonDataKinds.Photo.PHOTO};
						Cursor c2 = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, null, null);
						c2.moveToFirst();
						byte[] contactIcon = c2.getBlob(0);
						Bitmap contactPhoto = BitmapFactory.decodeStream(new ByteArrayInputStream(contactIcon));
						// An undecodable blob shows the default header; otherwise the photo is
						// saved and its path becomes bitmapPath.
						if(contactPhoto==null){
							content_img.setImageResource(R.drawable.header_click_file);
						}else{
							bitmapPath = saveBitmap(contactPhoto);
							content_img.setImageBitmap(contactPhoto);
						}
					} catch (Exception e) {
					}
				}
				c.close();
			}
			break;
		default:
			break;
		}
	}
	// 选择对话框
	protected void celectNumDialog() {
		// Builds the number chooser over contactsList; the adapter and click handler share that
		// same list, so positions match.
		View view = mInflater.inflate(
				R.layout.akeycommunication_numlist_dialog, null);
		ListView list = (ListView) view
				.findViewById(R.id.akeycommunication_numlist);
		// More than 4 numbers fixes the list height at 280 so the dialog stops growing; otherwise
		// it wraps its content.
		if (contactsList.size() > 4) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 280);
			list.setLayoutParams(layoutParams);
		} else {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			list.setLayoutParams(layoutParams);
		}
		celestNumAdapter numAdapter = new celestNumAdapter(this, contactsList);
		list.setAdapter(numAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Fills the phone field, closes the dialog, and empties the list for the next
				// pick.
				content_phone.setText((String) contactsList.get(position).get("num"));
				if(commonDialog!=null){
					if (commonDialog.isShowing()) {
						commonDialog.dismiss();
						commonDialog = null;
					}
				}
				contactsList.clear();
			}
		});
		// A dialog still showing is reused as is. Otherwise a new one is built around this list.
		if (commonDialog == null || !commonDialog.isShowing()) {
			commonDialog = new CommonDialog(this, view, Constant.WIDTH- 100);
		}
		commonDialog.show();
	}

	/**
	 * 读取URI中的图片
	 * @param uri
	 * @return
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			// Returns null when the stream cannot be opened or decoded.
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	// 压缩图片
	private String compressImage(String imagePath,int maxH,int maxW){
		BitmapFactory.Options options =new BitmapFactory.Options();
		// First pass only reads the size into outHeight and outWidth; no pixels are decoded.
		options.inJustDecodeBounds =true;
		Bitmap bitmap =BitmapFactory.decodeFile(imagePath, options);
		int be =1;//be=1表示不缩放
		// Sample size is the longer side divided by the limit, rounded up when the remainder is at
		// least half the limit. Example with maxH 240: height 1000 gives 4 with remainder 40
		// (0.17), so 4; height 1320 gives 5 with remainder 120 (0.5), so 6.
		if(options.outHeight>options.outWidth){//如果高度大，按照高度设置宽
			be =(int)(options.outHeight/(float)maxH);
			int ys = options.outHeight%maxH;// 计算余数
			float fe = ys/(float)maxH;
			if (fe >= 0.5) {
				be = be + 1;
			}
		}else{//按照宽度设置宽
			be =(int)(options.outWidth/(float)maxW);
			int ys = options.outWidth%maxW;// 计算余数
			float fe = ys/(float)maxW;
			if (fe >= 0.5) {
				be = be + 1;
			}
		}
		// Images smaller than half the limit give 0, e.g. width 100 with maxW 240 gives 0 plus
		// 0.42, so it is clamped to 1.
		if (be <= 0){
			be = 1;
		} 
		options.inSampleSize =be;//设置采样率
		options.inJustDecodeBounds =false;//该属性必须设置为false否则无图
		bitmap =BitmapFactory.decodeFile(imagePath, options);
		// The scaled bitmap is saved as a new JPEG, and its path is returned for cropping.
		String path = saveBitmap(bitmap);
		return path;
	}
	
	/**
	 * 将bitmap保存到本地
	 * @param mBitmap
	 */
	private String saveBitmap(Bitmap mBitmap) {
		FileOutputStream fos = null;
		String path = null;
		try {
			// File name is the current time in milliseconds under the image save directory; JPEG
			// at quality 100.
			path = Constant.STORAGE_IMAGE_PATH_SAVE+System.currentTimeMillis()+".jpg";
			fos = new FileOutputStream(new File(path));
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fos = null;
			}
		}
		// Null only if building the path itself threw.
		return path;
	}
	/**
	 * Set by cropImage and read when the crop result arrives, so both steps use the same file.
	 */
	private Uri myUri;
	private void cropImage(File file,int aspectX,int aspectY) {       
        // The crop reads from and writes back to this same file, and "return-data" false asks for
        // no bitmap in the result intent.
        myUri = Uri.fromFile(file);
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        cropIntent.setDataAndType(myUri, "image/*");
        cropIntent.putExtra("crop", "true");
         cropIntent.putExtra("aspectX", aspectX); // 这两项为
         cropIntent.putExtra("aspectY", aspectY); // 的是宽高比例
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, myUri);
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());//图片格式
        cropIntent.putExtra("noFaceDetection", false);
        // Its result arrives under the SETBITMAP code.
        startActivityForResult(cropIntent, ADDCONTACT_ACTIVITY_SETBITMAP_CODE);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same exit as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 *  返回上一层
	 */
	private void BackParentDir() {
		// Leaves with the push-right animations, without the result call submit uses.
		xinerWindowManager.WindowBack(AddContactActivity.this,XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT,true);
	}
	
	// 选择图片弹出窗口布局
	private LayoutInflater inflater;
	/**
	 * Popup content inflated in initView; the three popup buttons below are injected from it.
	 */
	private View register_setBabyView;
	@ViewInject(click = "addContactClick", id = R.id.setBabyRunwayHead_cancle)
	private MyTextView register_cancle;
	@ViewInject(click = "addContactClick", id = R.id.setBabyRunwayHeadImg_photoAlbum)
	private MyTextView register_photoAlbum;
	@ViewInject(click = "addContactClick", id = R.id.babyRunwayHead_photoGraph)
	private MyTextView register_photoGraph;
	/**
	 *	自定义点击上传图片popupwindow
	 * 
	 */
	private void showAddImgPopupWindow() {
		 // Popup spans the display width at height 170, at the bottom of the main layout.
		 int width = getWindowManager().getDefaultDisplay().getWidth();
		 popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow,
				 register_setBabyView, width, 170, addContact_main_linearLayout);
		 // When the popup is dismissed, the mask shown in addContactClick is hidden again.
		 Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				background.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Used by the chooser dialog and its rows; set in initView.
	 */
	private LayoutInflater mInflater;
	// --------------------- 联系人列表选择电话号码用--------------------------
	private class celestNumAdapter extends BaseAdapter {
		/**
		 * Same list instance as contactsList, so clearing that list also empties this adapter.
		 */
		private List<Map<String, Object>> list;

		public celestNumAdapter(Context context, List<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is a new inflated view showing the "num" value at that position.
			View view = mInflater.inflate(R.layout.listitem_akeycommunication_num, null);
			MyTextView numText = (MyTextView) view.findViewById(R.id.akeycommunication_item_text);
			String num = (String) list.get(position).get("num");
			numText.setText(num);
			return view;
		}
	}
}
