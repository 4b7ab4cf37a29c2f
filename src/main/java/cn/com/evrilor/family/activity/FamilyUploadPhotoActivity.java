/*
 * Screen that collects up to ten photos from the camera or a multi-select album, a target album
 * and a description, then uploads them and submits the album entry. allImageListViewItem backs the
 * gallery; each entry holds a file path String under the key "image", and while fewer than ten
 * photos are held a last entry holding an Integer drawable id acts as the "add" tile. Upload runs
 * in order: upLoadPic shows the progress dialog, a background thread compresses every existing
 * file and posts a message, startUploadPicture uploads each file, the shared callback gathers
 * index/URL pairs and, once imageCount pairs exist, startUploadContent builds the request for the
 * content model. The model's success reply reaches the handler, which navigates back and clears
 * the "FamilyUploadPhoto" and "Content" caches that the "next" button fills for initGetIntentData
 * to restore.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.selsabex.custom_photo_album.BucketListActivity;
import cn.com.selsabex.view_larger_image.MultipointMultiImageViewActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baseui.EScrollView;
import cn.com.evrilor.family.adapter.FamilyUpPhotoAdapter;
import cn.com.evrilor.family.model.FamilyUploadPhotoContentModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 家园相片上传页
 * @ClassName: FamilyUploadPhotoActivity.java
 */
public class FamilyUploadPhotoActivity extends BaseActivity implements ActivityInterface, ServerResponse{

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView		title;
	@ViewInject(id = R.id.family_upload_photo_background)
	private LinearLayout background;
	@ViewInject(click = "familyUploadPhotoClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(click = "familyUploadPhotoClick", id = R.id.family_upload_photo_uploading_layout)
	private RelativeLayout	upLoadingLayout;

	@ViewInject(click = "familyUploadPhotoClick", id = R.id.family_upload_photo_uploading)
	private MyTextView upLoading;
	@ViewInject(id = R.id.family_upload_photo_gallery)
	private EScrollView gallery;
	private FamilyUpPhotoAdapter adapter;
	/**
	 * Gallery data shared by the adapter, the click handlers, the upload thread and the result
	 * handling; photo paths come first and the Integer "add" tile, when present, is always last.
	 */
	private List<Map<String, Object>> allImageListViewItem = new ArrayList<Map<String, Object>>();
	
	@ViewInject(click = "familyUploadPhotoClick", id = R.id.family_upload_photo_next)
	private ImageButton nextButton;
	@ViewInject(click = "familyUploadPhotoClick", id = R.id.family_upload_photo_next_layout)
	private RelativeLayout nextLayout;
	
	private XinerWindowManager xinerWindowManager;
	/**
	 * Its single key "image" is used for every gallery entry and for the maps returned by the
	 * image viewer.
	 */
	private String[] imageInfoArray = {"image"};
	private LayoutInflater mInflater;
	private FamilyUploadPhotoContentModel familyUploadPhotoContentModel;
	/**
	 * An Integer under "image" marks the add tile; every type check in this class tells the tile
	 * from a photo path by instanceof Integer versus String.
	 */
	private Integer[] mImageIds = {R.drawable.add_photo_file};
	@ViewInject(id = R.id.family_upload_photo_name)
	private MyTextView photoNameView;
	private PopupWindow popupWindow;
	
	//popupWindow--Layout
	private View saveView;
	@ViewInject(click = "familyUploadPhotoClick",id=R.id.babyRunwayHead_photoGraph)
	private MyTextView photoGraphView;
	@ViewInject(click = "familyUploadPhotoClick",id=R.id.setBabyRunwayHeadImg_photoAlbum)
	private MyTextView photoAlbumView;
	@ViewInject(click = "familyUploadPhotoClick",id=R.id.setBabyRunwayHead_cancle)
	private MyTextView cancleView;
	
	/**
	 * Output path for the camera capture; it is kept in saved instance state so the result handler
	 * can still find the file after the activity is recreated.
	 */
	private String imagePath = "";
	/**
	 * Target album id sent as "photoID"; it is empty when no album id was given.
	 */
	private String photoID = "";
	private String sourse = "";
	/**
	 * Compression quality passed to Utils.compressImagePath: the album result sets 1 for
	 * "standard" and 2 for "high", and a camera shot resets it to 1.
	 */
	private int imageDefinition = 1;
	@ViewInject(id = R.id.family_upload_photo_editText_describe)
	private EditText describeText;
	private MyProgressDialog dialog;
	private UploadContentUtil uploadContentUtil;
	/**
	 * Number of real photos, excluding the add tile; it is set by the upload thread and by
	 * startUploadPicture and compared against by the upload callback to decide when every picture
	 * has returned.
	 */
	private int imageCount = 0;
	/**
	 * One map per uploaded picture, "id" holding its list index as a String and "pic" the URL
	 * returned for it.
	 */
	private List<Map<String, Object>> uploadPicListItem = new ArrayList<Map<String,Object>>();
	private String[] uploadPicItems = {"id","pic"};
	private CommonDialog commonDialog;
	private List<Map<String,Object>> contentItem = new ArrayList<Map<String,Object>>();
	private CacheUtil cacheUtil;
	
	/**
	 * Request codes for onActivityResult: camera, album picker, image viewer (deletion) and album
	 * list.
	 */
	private final int BACKGROUND_ACTIVITY_PHOTOGRAPH_RES = 1;
	private final int BACKGROUND_ACTIVITY_PHOTIALBUM_RES = 2;
	private final int FAMILYUPLOADPHOTO_ACTIVITY_DELETEPIC_CODE = 3;
	private final int FAMILYUPLOADPHOTO_ACTIVITY_SELECTPHOTOALBUM_CODE = 4;
	
	/**
	 * Message codes handled by handler; 3 is not used here, and 4 is the code handed to the quit
	 * dialog.
	 */
	private final int FAMILYUPLOADPHOTO_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;
	private final int FAMILYUPLOADPHOTO_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;
	private final int FAMILYUPLOADPHOTO_CONFIRM_BTN = 4;
	private final int FAMILYUPLOADPHOTO_ACTIVITY_RELEASE_SUCCESS_MSG = 5;
	private final int FAMILYUPLOADPHOTO_ACTIVITY_START_UPLOADPIC_MSG = 6;
	/**
	 * Runs every UI step of the upload on the main thread, whichever thread sent the message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FAMILYUPLOADPHOTO_ACTIVITY_START_PROGRESSDIALOG_MSG:
				// The dialog is created on the first upload and reused afterwards.
				if(dialog == null)
				{
					dialog = new MyProgressDialog(FamilyUploadPhotoActivity.this, true);
				}
				dialog.show();
				break;
			case FAMILYUPLOADPHOTO_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				// Relies on the START message having created the dialog; upLoadPic sends START
				// before any request can answer.
				if(dialog.isShowing())
				{
					dialog.dismiss();
				}
				break;
			case FAMILYUPLOADPHOTO_CONFIRM_BTN:
				backToUpLevel();
				break;
			case FAMILYUPLOADPHOTO_ACTIVITY_RELEASE_SUCCESS_MSG:
				// With neither a saved family id nor an album id, the screen goes to
				// FamilyPhotosActivity; otherwise it shows the save or upload toast and returns a
				// result to the caller, both carrying "ok".
				if(TextUtils.isEmpty(Constant.SAVE_FAMILYID) && TextUtils.isEmpty(photoID))
				{
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ok", "ok");
					xinerWindowManager.WindowIntentBack(FamilyUploadPhotoActivity.this, FamilyPhotosActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
							XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
				}else
				{
					if(!TextUtils.isEmpty(Constant.SAVE_FAMILYID))
					{
						Utils.showToast(FamilyUploadPhotoActivity.this, "保存成功");
					}else
					{
						Utils.showToast(FamilyUploadPhotoActivity.this, "上传成功");
					}
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ok", "ok");
					xinerWindowManager.WindowBackResult(FamilyUploadPhotoActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
				}
				// Clearing the caches and the family id makes the next opening of this screen
				// start empty.
				cacheUtil.dalateCacheForlist("FamilyUploadPhoto");
				cacheUtil.dalateCacheForlist("Content");
				Constant.SAVE_FAMILYID = "";
				break;
			case FAMILYUPLOADPHOTO_ACTIVITY_START_UPLOADPIC_MSG:
				startUploadPicture();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Restores the camera path before the views are built, so a capture result that
			// arrives after recreation still finds its file.
			imagePath = savedInstanceState.getString("imagePath");
		}
		setContentView(R.layout.activity_family_upload_photo);
		// Injection must run before initView, which uses the injected views.
		XinerActivity.initInjectedView(this);
		// initView creates the window manager and the cache that initData reads, so the two calls
		// must keep this order.
		this.initView();
		this.initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}
	
	@Override
	public void initView() {
		this.title.setVisibility(View.VISIBLE);
		this.title.setText("上传照片");
		this.backButton.setVisibility(View.VISIBLE);
		this.backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		this.xinerWindowManager = XinerWindowManager.create(this);
		this.mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.familyUploadPhotoContentModel = new FamilyUploadPhotoContentModel(this);
		this.familyUploadPhotoContentModel.addResponseListener(this);
		if(Constant.CHINESESIMPLIFIED != null)
		{
			describeText.setTypeface(Constant.CHINESESIMPLIFIED);
			describeText.requestFocus();
		}
		this.uploadContentUtil = new UploadContentUtil();
		this.cacheUtil = new CacheUtil(1,0,this);
		
	}

	@Override
	public void initData() {
		Utils.hideKeyboard(this);
		this.initGetIntentData();
		this.initAllImageFunc();
	}
	
	private void initAllImageFunc()
	{
		// Reuses an existing adapter so a redraw after adding or deleting photos only swaps the
		// data.
		this.adapter = (FamilyUpPhotoAdapter) this.gallery.getAdapter();
		if(this.adapter == null)
		{
			this.adapter = new FamilyUpPhotoAdapter(this, allImageListViewItem, imageInfoArray);
			this.gallery.setAdapter(adapter);
		}else
		{
			this.adapter.updateData(allImageListViewItem);
		}
		// Scrolling to the end keeps the add tile or the newest photo visible.
		this.gallery.scrollToEnd();
		this.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object object = allImageListViewItem.get(position).get(imageInfoArray[0]);
				// The add tile opens the camera/album chooser; a photo opens the viewer.
				if(object instanceof Integer)
				{
					choiceAddPicture();
				}else
				{
					// The viewer gets a copy without the add tile; because the tile is always
					// last, position still points at the same photo.
					List<Map<String, Object>> tempListItem = new ArrayList<Map<String,Object>>();
					tempListItem.addAll(allImageListViewItem);
					Object lastObject = tempListItem.get(tempListItem.size() - 1).get(imageInfoArray[0]);
					if(lastObject instanceof Integer)
					{
						tempListItem.remove(tempListItem.size() - 1);
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("picListItem", tempListItem);
					map.put("imageInfoArray", imageInfoArray);
					map.put("position", position);
					map.put("source", "FamilyUploadPhoto");
					xinerWindowManager.setRequestCode(FAMILYUPLOADPHOTO_ACTIVITY_DELETEPIC_CODE);
					xinerWindowManager.WindowIntentForWard(FamilyUploadPhotoActivity.this, MultipointMultiImageViewActivity.class,
							XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				}
				
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void initGetIntentData()
	{
		// A cached list exists when the "next" button saved one before this screen was recreated.
		List<Map<String, Object>> cacheList = cacheUtil.getCache("FamilyUploadPhoto");
		if(cacheList != null && cacheList.size() > 0)
		{
			allImageListViewItem = cacheUtil.getCache("FamilyUploadPhoto");
			contentItem = cacheUtil.getCache("Content");
			// The description was cached together with the list, so index 0 of "Content" is read
			// directly.
			String content = String.valueOf(contentItem.get(0).get("content"));
			if(!TextUtils.isEmpty(content))
			{
				this.describeText.setText(content);
				this.describeText.setSelection(describeText.getText().length());
			}
		}
		Map<String, Object> intentMap = this.xinerWindowManager.getIntentParam(this);
		String photoWorkName = String.valueOf(intentMap.get("familyPhotoName"));
		this.sourse = String.valueOf(intentMap.get("sourse"));
		// When opened from the multipoint viewer, the intent's list replaces any cached one and
		// its family id is stored globally, which later chooses the album-list id and the "saved"
		// branch of the success message.
		if("Multipoint".equals(sourse))
		{
			this.allImageListViewItem = (List<Map<String, Object>>) intentMap.get("list");
			String familyID = String.valueOf(intentMap.get("FamilyID"));
			Constant.SAVE_FAMILYID = familyID;
		}
		// Normalises the add tile: it is stripped, then re-added only below ten photos. Example: a
		// cached list of 3 photos plus tile becomes 3 photos, then 4 entries again; 10 photos get
		// no tile.
		if(this.allImageListViewItem.size() > 0)
		{
			Object lastObject = this.allImageListViewItem.get(this.allImageListViewItem.size() - 1).get(imageInfoArray[0]);
			if(lastObject instanceof Integer)
			{
				this.allImageListViewItem.remove(this.allImageListViewItem.size() - 1);
			}
		}
		if(this.allImageListViewItem.size() < 10)
		{
			Map<String, Object> m = new HashMap<String, Object>();
			m.put(imageInfoArray[0], mImageIds[0]);
			this.allImageListViewItem.add(m);
		}
		this.photoNameView.setText(photoWorkName);
		// With no album id the id stays empty, as for a new album.
		this.photoID = intentMap.get("familyPhotoID") == null ? "" : String.valueOf(intentMap.get("familyPhotoID"));
	}
	
	@SuppressLint("SimpleDateFormat")
	public void familyUploadPhotoClick(View v) {
		// Ignores a click that follows the previous one too quickly.
		if(!Utils.isFastDoubleClick())
		{
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			case R.id.family_upload_photo_next:
			case R.id.family_upload_photo_next_layout:
				// Before leaving to pick an album, the photo list and description are cached so
				// initGetIntentData can restore them if this screen is created again.
				this.contentItem.clear();
				this.cacheUtil.saveCache(allImageListViewItem, "FamilyUploadPhoto");
				String content = String.valueOf(this.describeText.getText());
				Map<String,Object> contentmap = new HashMap<String, Object>();
				contentmap.put("content", content);
				this.contentItem.add(contentmap);
				this.cacheUtil.saveCache(contentItem, "Content");
				this.xinerWindowManager.setRequestCode(FAMILYUPLOADPHOTO_ACTIVITY_SELECTPHOTOALBUM_CODE);
				Map<String, Object> map = new HashMap<String, Object>();
				// The album list is opened for the saved family id when one is set, else for
				// Constant.FAMILYID.
				if(TextUtils.isEmpty(Constant.SAVE_FAMILYID))
				{
					map.put("id", Constant.FAMILYID);
				}else
				{
					map.put("id", Constant.SAVE_FAMILYID);
				}
				this.xinerWindowManager.WindowIntentForWard(this, FamilyPhotosListActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				break;
			case R.id.family_upload_photo_uploading:
			case R.id.family_upload_photo_uploading_layout:
				Utils.hideKeyboard(this);
				// One entry or fewer means only the add tile, i.e. no photo chosen.
				if(allImageListViewItem.size() <= 1)
				{
					Toast.makeText(this, R.string.please_select_upload_pic_str, Toast.LENGTH_SHORT).show();
					return;
				}
				else if(TextUtils.isEmpty(String.valueOf(this.photoNameView.getText())))
				{
					Toast.makeText(this, R.string.please_select_photos_str, Toast.LENGTH_SHORT).show();
					return;
				}
				else if(describeText.getText().toString().length()>240) {
					Toast.makeText(this,"照片描述过长",Toast.LENGTH_SHORT).show();
					return;
				}
				upLoadPic();
				break;
			case R.id.babyRunwayHead_photoGraph:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (Utils.DetectionSDCardExists(this)) {
					// The file name is the capture time as fourteen digits plus ".jpg".
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					String fileName = simpleDateFormat.format(new Date()).concat(".jpg");
					String fileDir = Constant.STORAGE_IMAGE_PATH_STR;
					File dir = new File(fileDir);
					if (!dir.exists())
					{
						dir.mkdirs();
					}
					// The path is kept in the field because with EXTRA_OUTPUT the camera writes to
					// this file and the result handler checks the file rather than the returned
					// Intent.
					imagePath = Constant.STORAGE_IMAGE_PATH_STR + fileName;
					File file = new File(imagePath);
					Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, BACKGROUND_ACTIVITY_PHOTOGRAPH_RES);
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
			default:
				break;
			}
		}
	}
	
	private void upLoadPic()
	{
		// The dialog is requested first, earlier results are cleared, and compression then runs
		// off the main thread.
		handler.sendEmptyMessage(FAMILYUPLOADPHOTO_ACTIVITY_START_PROGRESSDIALOG_MSG);
		this.uploadPicListItem.clear();
		this.initUploadListItem(this.allImageListViewItem);
	}
	
	private void startUploadPicture() {
		// More than one entry means at least one photo; otherwise the content request is attempted
		// with no pictures, which only dismisses the dialog.
		if(this.allImageListViewItem.size() > 1)
		{
			Object lastObject = this.allImageListViewItem.get(this.allImageListViewItem.size() - 1).get(imageInfoArray[0]);
			// The count excludes the add tile when it is the last entry; a full list of 10 photos
			// has no tile and counts all 10.
			if(lastObject instanceof String)
			{
				this.imageCount = this.allImageListViewItem.size();
			}else if(lastObject instanceof Integer)
			{
				this.imageCount = this.allImageListViewItem.size() - 1;
			}
			// Every existing file is uploaded with its list index as tag; a missing file is
			// skipped, and when the skipped one is the last index the content step runs directly.
			for(int index = 0; index < imageCount; index ++)
			{
				String picPath = (String) this.allImageListViewItem.get(index).get(imageInfoArray[0]);
				File file2 = new File(picPath);
				if(file2.exists())
				{
					uploadPictures(picPath, String.valueOf(index));
				}else if(index == (imageCount - 1)){
					startUploadContent();
				}
			}
		}else
		{
			startUploadContent();
		}
	}
	
	private void uploadPictures(String picPath,String index)
	{
		// The callback is set through a static setter before each upload, so one shared callback
		// is in place when the result arrives.
		uploadPicContent();
		this.uploadContentUtil.contentUpload(this, picPath, 
				2, index);
	}
	
	private void uploadPicContent()
	{
		UploadContentUtil.setCallBackUploadMore(new UploadContentUtil.CallBackUploadMore() {
			
			@Override
			public void myCallBack(String backUrl, int backModeCode,
					String index) {
				// Results may come back in any order; the index tag lets startUploadContent
				// restore list order.
				Map<String, Object> backPicMap = new HashMap<String, Object>();
				backPicMap.put(uploadPicItems[0], index);
				backPicMap.put(uploadPicItems[1], backUrl);
				uploadPicListItem.add(backPicMap);
				int picArrLength = uploadPicListItem.size();
				// Only when the number of returned pictures equals imageCount is the album entry
				// submitted.
				if(picArrLength == imageCount)
				{
					startUploadContent();
				}
			}
		});
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// For Constant.DNF_CODE the dialog is closed without the failure toast.
		if(Constant.DNF_CODE.equals(code)) 
		{
			handler.sendEmptyMessage(FAMILYUPLOADPHOTO_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		} 
		else 
		{
			Utils.requestFailedToast(this, strMsg);
			handler.sendEmptyMessage(FAMILYUPLOADPHOTO_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The success message is queued before the dismiss message, and the handler processes them
		// in that order.
		handler.sendEmptyMessage(FAMILYUPLOADPHOTO_ACTIVITY_RELEASE_SUCCESS_MSG);
		handler.sendEmptyMessage(FAMILYUPLOADPHOTO_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}
	
	private void startUploadContent()
	{
		// Sorting by the "id" index restores the gallery order before keys are assigned.
		Utils.sortListByWhere(uploadPicListItem, uploadPicItems[0]);
		String picResultStr = "";
		for(int index = 0; index < uploadPicListItem.size(); index ++)
		{
			// Keys are the positions after sorting. Example: URLs u0 and u1 give
			// "0":"u0","1":"u1", with a trailing comma that the next step drops, producing
			// {"0":"u0","1":"u1"}.
			picResultStr += "\"" + index + "\":\"" + uploadPicListItem.get(index).get(uploadPicItems[1]) +"\"" + ",";
		}
		// An empty string means no picture URL came back, so nothing is sent and only the dialog
		// is closed.
		if(!TextUtils.isEmpty(picResultStr))
		{
			picResultStr = "{" + picResultStr.substring(0, picResultStr.length() - 1) + "}";
			String albumname = String.valueOf(this.photoNameView.getText());
			String explain = String.valueOf(this.describeText.getText());
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("photoID", this.photoID);
			param.put("albumname", albumname);
			param.put("picResultStr", picResultStr);
			param.put("explain", explain);
			this.familyUploadPhotoContentModel.StartRequest(param);
		}else
		{
			handler.sendEmptyMessage(FAMILYUPLOADPHOTO_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case BACKGROUND_ACTIVITY_PHOTOGRAPH_RES:
			// The camera result code is not checked; whether the file exists decides if a shot was
			// taken, and a missing file clears the path.
			if (!TextUtils.isEmpty(imagePath))
			{
				File file = new File(imagePath);
				if (!file.exists())
				{
					imagePath = "";
				}
				if (! TextUtils.isEmpty(imagePath)) 
				{
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put(imageInfoArray[0], imagePath);
					imageDefinition = 1;
					// The photo goes in just before the add tile. Example: 9 photos plus tile is
					// 10 entries; inserting makes 11, so the tile is removed, leaving 10 photos.
					this.allImageListViewItem.add(allImageListViewItem.size() - 1, hashMap);
					if(allImageListViewItem.size() > 10)
					{
						allImageListViewItem.remove(allImageListViewItem.size() - 1);
					}
					this.initAllImageFunc();
				}
			}
			break;
		case BACKGROUND_ACTIVITY_PHOTIALBUM_RES:
			if(resultCode == RESULT_OK && data != null)
			{
				List<Images> imageChose = (List<Images>) data.getSerializableExtra("backResult");
				// This local count shadows the field and leaves the upload count untouched.
				int imageCount = imageChose.size();
				String definition = data.getStringExtra("definition");
				// Any other definition value keeps the current quality.
				if("standard".equals(definition))
				{
					this.imageDefinition = 1;
				}else if("high".equals(definition))
				{
					this.imageDefinition = 2;
				}
				for(int index = 0; index < imageCount; index ++)
				{
					Images blockImage = imageChose.get(index);
					if( blockImage != null)
					{
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put(imageInfoArray[0], blockImage.get_data());
						// Each picked image is inserted before the add tile; null entries are
						// skipped.
						this.allImageListViewItem.add(allImageListViewItem.size() - 1, hashMap);
					}
				}
				// One removal is enough because startPhotoAlbum limits the pick. Example: 3 photos
				// plus tile allow 7 more, giving 11 entries, and the tile is dropped.
				if(allImageListViewItem.size() > 10)
				{
					allImageListViewItem.remove(allImageListViewItem.size() - 1);
				}
				this.initAllImageFunc();
			}
			break;
		case FAMILYUPLOADPHOTO_ACTIVITY_DELETEPIC_CODE:
			if(resultCode == RESULT_OK && data != null)
			{
				Map<String, Object> getMap = this.xinerWindowManager.getIntentParam(data);
				boolean isDeleted = (Boolean) getMap.get("isDeleted");
				if(isDeleted)
				{
					List<Map<String, Object>> backListItem = (List<Map<String, Object>>) getMap.get("backListItem");
					// A full list has no tile; since photos were deleted, the tile is added back
					// before filtering.
					Object lastObject = allImageListViewItem.get(allImageListViewItem.size() - 1).get(imageInfoArray[0]);
					if(lastObject instanceof String)
					{
						Map<String, Object> m = new HashMap<String, Object>();
						m.put(imageInfoArray[0], mImageIds[0]);
						allImageListViewItem.add(m);
					}
					// 删除后从头重新检查
					for (int whileNum = 0; whileNum < allImageListViewItem.size(); whileNum ++) {
						Object object = allImageListViewItem.get(whileNum).get(imageInfoArray[0]);
						if(!(object instanceof Integer))
						{
							String imageUrl = String.valueOf(object);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(imageInfoArray[0], imageUrl);
							// Maps compare by content, so a photo matches a kept entry by its path
							// alone.
							if(!backListItem.contains(map))
							{
								allImageListViewItem.remove(whileNum);
								whileNum = -1;
							}
						}
					}
					this.adapter.updateData(this.allImageListViewItem);
				}
			}
			break;
		case FAMILYUPLOADPHOTO_ACTIVITY_SELECTPHOTOALBUM_CODE:
			if(data != null)
			{
				Map<String, Object> intentMap = this.xinerWindowManager.getIntentParam(data);
				String photoName = String.valueOf(intentMap.get("familyPhotoName"));
				// The chosen album replaces the target id and the shown name.
				this.photoID = String.valueOf(intentMap.get("familyPhotoID"));
				this.photoNameView.setText(photoName);
			}
		// The album-list case falls through here, where it only breaks.
		default:
			break;
		}
	}
	
	private void BackParentDir()
	{
		String describContent = String.valueOf(this.describeText.getText());
		// With no description and only the add tile, the screen closes at once; otherwise the user
		// must confirm discarding.
		if(TextUtils.isEmpty(describContent) && allImageListViewItem.size() <= 1)
		{
			backToUpLevel();
		}else
		{
			showQuitDialog();
		}
	}
	
	private void backToUpLevel()
	{
		// Leaving clears the global family id and both caches so nothing carries into the next
		// visit.
		Constant.SAVE_FAMILYID = "";
		this.cacheUtil.dalateCacheForlist("FamilyUploadPhoto");
		this.cacheUtil.dalateCacheForlist("Content");
		this.xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}
	
	private void showQuitDialog() {
		// The handler and code 4 are passed to CommonDialog, and handleMessage maps code 4 to
		// backToUpLevel.
		commonDialog = new CommonDialog(this, handler, FAMILYUPLOADPHOTO_CONFIRM_BTN,"","放弃此次编辑吗？",3);
		commonDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
	    	BackParentDir();
	    	return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 弹出拍照/相册选择窗口
	 */
	protected void choiceAddPicture(){
		// The background view is shown while the chooser is open and hidden again by the dismiss
		// listener.
		this.background.setVisibility(View.VISIBLE);
		// The popup layout is inflated once, and its click handlers are injected into this
		// activity's fields.
		if (saveView == null) {
			saveView = mInflater.inflate(R.layout.popupwindow_photo_two_view, null);
			XinerActivity.initInjectedView(this, this.saveView);
		}
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, saveView,
				width, 170, this.findViewById(R.id.family_upload_photo_main_layout));
		// On dismiss the background is hidden and the window reference cleared.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			
			@Override
			public void myDissmiss() {
				background.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}
	
	/**
	 *@Description 打开相册
	 */
	protected void startPhotoAlbum(){
		Utils.initImageManager(this);
		// The list size includes the add tile, so this is 10 minus the photo count. Example: 3
		// photos plus tile gives 4 entries and allows 7.
		int pictureCount = 11 - allImageListViewItem.size();
		final Intent intent = new Intent();
		intent.setClass(this, BucketListActivity.class);
		intent.putExtra("selectcondition", "multipleselect");
		intent.putExtra("picturecount", pictureCount);
		intent.putExtra("ispreview", true);
		startActivityForResult(intent,BACKGROUND_ACTIVITY_PHOTIALBUM_RES);
	    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	private void initUploadListItem(final List<Map<String, Object>> listItem)
	{
		// Compression runs on a worker thread, and the upload itself starts only after the handler
		// gets START_UPLOADPIC.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Same count rule as startUploadPicture: the add tile is excluded.
				Object lastObject = listItem.get(listItem.size() - 1).get(imageInfoArray[0]);
				if(lastObject instanceof String)
				{
					imageCount = listItem.size();
				}else if(lastObject instanceof Integer)
				{
					imageCount = listItem.size() - 1;
				}
				for(int index = 0; index < imageCount; index ++)
				{
					String picPath = (String) listItem.get(index).get(imageInfoArray[0]);
					if(!TextUtils.isEmpty(picPath))
					{
						File file2 = new File(picPath);
						if(file2.exists())
						{
							// Each existing file is replaced in the list by its compressed copy,
							// so the later upload sends the compressed path; listItem is the same
							// list as allImageListViewItem when called from upLoadPic.
							String backPath = Utils.compressImagePath(picPath, imageDefinition);
							allImageListViewItem.get(index).put(imageInfoArray[0],backPath);
						}
					}
				}
				// Posted after every photo has been handled, so uploading starts only when all
				// compression is finished.
				handler.sendEmptyMessage(FAMILYUPLOADPHOTO_ACTIVITY_START_UPLOADPIC_MSG);
			}
		}).start();
		
	}


}
