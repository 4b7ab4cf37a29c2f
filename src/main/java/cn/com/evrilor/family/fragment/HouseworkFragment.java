package cn.com.evrilor.family.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.selsabex.custom_photo_album.BucketListActivity;
import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.FragmentDatapost;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.family.activity.BirthdayActivity;
import cn.com.evrilor.family.activity.FamilyMVActivity;
import cn.com.evrilor.family.activity.FamilyPhotosActivity;
import cn.com.evrilor.family.activity.GoodArticleActivity;
import cn.com.evrilor.family.activity.MicroDiaryActivity;
import cn.com.evrilor.family.activity.ToPlayActivity;
import cn.com.evrilor.family.model.HouseWorkModel;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * The lint check is suppressed because this fragment takes its Context through a constructor
 * argument instead of a no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class HouseworkFragment extends FragmentDatapost implements View.OnClickListener,ServerResponse {
	private RelativeLayout to_paly_layout,good_article_layout;
	private RelativeLayout brithday_layout,photo_album_layout,micro_records_layout;
	private RelativeLayout mv_layout;
	private ImageView photoPromptImage,brithdayPromptImage,microPromptImage,articlePromptImage;
	private ImageView toPlayPromptImg;
	private Context context;
	private NewMsgUtil newMsgUtil;
	private LayoutInflater mInflater;
	private Map<String, Object> intentMap = new HashMap<String, Object>();// Intent传递的数据放入map中
	private String imagePath = "";
	private ImageView groupAvatar;
	private ProgressBar Details_bar;
	private DisplayImageOptions options;
	protected ImageLoader groupImageLoader = ImageLoader.getInstance();
	private CacheUtil cacheUtil;
	private XinerWindowManager xinerWindowManager;
	private View view;
	private RelativeLayout fragment_housework_layout;
	private PopupWindow popupWindow;
	private MyTextView register_photoGraph;
	private MyTextView register_photoAlbum;
	private MyTextView register_cancle;
	private LinearLayout uploading_picture_background;
	private UploadContentUtil uploadContentUtil;
	private String uploadBackUrl="";
	private MyProgressDialog myProgressDialog=null;
	private HouseWorkModel houseWorkModel;
	private String returnMsgStr;
	private String tempImageUrl="";
	private boolean isNull;
	private final int GROUP_INFORM_ACTIVITY_PHOTOGRAPH_RES = 1;
	private final int GROUP_INFORM_ACTIVITY_PHOTIALBUM_RES = 2;
	private final int SHOW_DIALOG_MSG =  0 ;
	private final int FINISH_DIALOG_MSG =  1 ;
	private final int FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG = 2;
	private final static int ISNOT_UPFATA_MSG = 3;
	private final static int ISOK_UPFATA_MSG = 4;
	private final int MAIN_ACTIVITY_LOGINED_MSG = 5;
	private final int ISOK_DELETE_FAMILY_MEMBER_MSG = 6;
	private final int ISNOT_DELETE_FAMILY_MEMBER_MSG = 7;
	private RelativeLayout static_figure_layout;
	/**
	 * All toasts and dialog changes go through this handler, so response callbacks only post a
	 * message and the UI work runs on the handler's looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
    {
        @SuppressLint("HandlerLeak")
		@Override
        public void handleMessage(Message msg)
        {
    		// The delete and update failure cases show the server's returnMsgStr when it is
    		// non-empty, and a fixed fallback text otherwise.
    		switch (msg.what) {
    		case ISNOT_DELETE_FAMILY_MEMBER_MSG:
    			if (!TextUtils.isEmpty(returnMsgStr)) {
    				Utils.showToast(context, returnMsgStr);
    			}else {
    				Utils.showToast(context, "删除失败");
    			}
    			break;
    		case ISOK_DELETE_FAMILY_MEMBER_MSG:
    			Utils.showToast(context, "删除成功");
    			break;
    		case ISOK_UPFATA_MSG:
    			Utils.showToast(context, "修改成功");
    			// A successful change also redraws the header from the new picture.
    			displayImage();
    			break;
    		case ISNOT_UPFATA_MSG:
    			if (!TextUtils.isEmpty(returnMsgStr)) {
    				Utils.showToast(context, returnMsgStr);
    			}else {
    				Utils.showToast(context, "修改失败");
    			}
    			break;
    		case FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG:	
      		  Utils.showToast(context, (String)msg.obj);
 				break;
    		case SHOW_DIALOG_MSG:
         	   // The dialog is created on first use and then reused. The context must be an
         	   // Activity for this cast.
         	   if (myProgressDialog == null) {
     		     	myProgressDialog = new MyProgressDialog((Activity) context, true);
     				
     			}
                myProgressDialog.show();
    			break;
    		case FINISH_DIALOG_MSG:
    			// This only dismisses when the dialog is showing, so a finish message without an
    			// earlier show is harmless.
    			if (myProgressDialog!=null&&myProgressDialog.isShowing()) {
                	myProgressDialog.dismiss();
                }
    			break;
    		case MAIN_ACTIVITY_LOGINED_MSG:
    			if (!TextUtils.isEmpty(returnMsgStr)) {
    				Utils.showToast(context, returnMsgStr);
    			}else {
                Utils.showToast(context,R.string.logindateStr);
    			}
    			break;
    		default:
    			break;
    		}
        }
    };
	/**
	 * The context is kept for the whole fragment life. It is cast to Activity for navigation, the
	 * dialog and the screen width, so it has to be an Activity.
	 */
	public HouseworkFragment(Context context) {
		super();
		this.context=context;
		mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		houseWorkModel = new HouseWorkModel(context);
		houseWorkModel.addResponseListener(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		// On pause, data is written only while the current view id is "FamilyMatter". upData
		// instead writes for any non-empty id.
		houseworkUpdata();
	}
	public void upData() {
		if(!TextUtils.isEmpty(Constant.FRAGMENT_VIEWID)){
			writeData();
		}
	}
	public void houseworkUpdata(){
		if("FamilyMatter".equals(Constant.FRAGMENT_VIEWID)){
			writeData();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_housework, null);
		xinerWindowManager = XinerWindowManager.create(context);
		// cacheUtil must exist before initView, because setFamilyPic reads the cached family row
		// through it.
		cacheUtil = new CacheUtil(0, 0, context);
		initView(view);
		return view;
	}
	private void initView(View view) {
		fragment_housework_layout = (RelativeLayout) view.findViewById(R.id.fragment_housework_layout);
		groupAvatar = (ImageView) view.findViewById(R.id.details_scrollContent);
		Details_bar = (ProgressBar) view.findViewById(R.id.details_bar);
		static_figure_layout = (RelativeLayout) view.findViewById(R.id.static_figure_layout);
		// setFamilyPic needs groupAvatar, Details_bar and static_figure_layout, so those three
		// views are looked up first.
		setFamilyPic();
		registHouseReceiver();
		groupAvatar.setOnClickListener(this);
		groupAvatar.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only the family creator, whose FAMILY_CREATE_ID equals the UID, may replace the
				// picture. Everyone else gets a toast.
				if (Constant.FAMILY_CREATE_ID.equals(Constant.UID)) {
					uploading_picture_background.setVisibility(View.VISIBLE);
					showPopupWindow();
				}else {
					Utils.showToast(context, "您没有权限修改");
				}
				// Returning true consumes the long press, so the click listener does not also run
				// when the finger is lifted.
				return true;
			}
		});
		static_figure_layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (Constant.FAMILY_CREATE_ID.equals(Constant.UID)) {
					uploading_picture_background.setVisibility(View.VISIBLE);
					showPopupWindow();
				}else {
					Utils.showToast(context, "您没有权限修改");
				}
				return false;
			}
		});
		to_paly_layout = (RelativeLayout) view.findViewById(R.id.to_paly_layout);
		to_paly_layout.setOnClickListener(this);
		good_article_layout = (RelativeLayout) view.findViewById(R.id.good_article_layout);
		good_article_layout.setOnClickListener(this);
		brithday_layout = (RelativeLayout) view.findViewById(R.id.brithday_layout);
		brithday_layout.setOnClickListener(this);
		photo_album_layout = (RelativeLayout) view.findViewById(R.id.photo_album_layout);
		photo_album_layout.setOnClickListener(this);
		mv_layout = (RelativeLayout) view.findViewById(R.id.mv_layout);
		mv_layout.setOnClickListener(this);
		
		uploadContentUtil =new UploadContentUtil();
		newMsgUtil = new NewMsgUtil(context);
		micro_records_layout = (RelativeLayout) view.findViewById(R.id.micro_records_layout);
		micro_records_layout.setOnClickListener(this);
		photoPromptImage = (ImageView) view.findViewById(R.id.photo_album_prompt_image);
		brithdayPromptImage = (ImageView) view.findViewById(R.id.brithday_prompt_image);
		toPlayPromptImg = (ImageView) view.findViewById(R.id.to_play_prompt_image);
		microPromptImage = (ImageView) view.findViewById(R.id.micro_records_prompt_image);
		articlePromptImage = (ImageView) view.findViewById(R.id.good_article_prompt_image);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.gray_background_f2)
		.showImageForEmptyUri(R.color.gray_background_f2)
		.showImageOnFail(R.color.gray_background_f2)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// This must stay last: it needs newMsgUtil and all five prompt image views set above.
		getInitPrompt();
	}
	public void setFamilyPic() {
		List<NameValuePair> familyDbList = new ArrayList<NameValuePair>();
		familyDbList.add(new BasicNameValuePair("fid", Constant.FAMILYID));
		// The family row is looked up by fid in the local cache, and only the first match is used.
		String where = "fid=" + Utils.quote(Constant.FAMILYID);
		FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
		List<FamilyListDataBaseBean> list = (List<FamilyListDataBaseBean>) cacheUtil.getCacheForWhere(FamilyListDataBaseBean.class, familyListDataBaseBean, where);
		String imageUrl="";
		if (list!=null&&list.size()>0) {
			// The raw attachment is kept so that a tap can open the full-size image.
			tempImageUrl = list.get(0).getAttachment();
			imageUrl=Utils.getWholeResourcePath(context,tempImageUrl,0,0);
		}
		// With no cached picture, isNull blocks the full-size viewer and a default background is
		// shown instead.
		if (TextUtils.isEmpty(imageUrl)) {
			isNull=true;
			Details_bar.setVisibility(View.GONE);
			static_figure_layout.setVisibility(View.GONE);
			groupAvatar.setBackgroundResource(R.drawable.housework_background);
		}else {
			isNull=false;
			groupImageLoader.displayImage(imageUrl, groupAvatar, options, new SimpleImageLoadingListener() {
				public void onLoadingStarted(String imageUri, View view) {
					Details_bar.setProgress(0);
					Details_bar.setVisibility(View.VISIBLE);
				};
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					Details_bar.setVisibility(View.GONE);
					// On a failed load, the static placeholder layout is shown over the header.
					static_figure_layout.setVisibility(View.VISIBLE);
				};
				public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
					Details_bar.setVisibility(View.GONE);
					static_figure_layout.setVisibility(View.GONE);
				}
			});
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This shade belongs to the host activity. It is shown while the picture popup is open and
		// hidden when the popup closes.
		uploading_picture_background=(LinearLayout)activity.findViewById(R.id.bottom_shadow_bottom);
	}
	protected void showPopupWindow() {
		View set_picture_view = mInflater.inflate(R.layout.popupwindow_photo_two_view, null);
		register_photoGraph=(MyTextView) set_picture_view.findViewById(R.id.babyRunwayHead_photoGraph);
		register_photoGraph.setOnClickListener(this);
		register_photoAlbum=(MyTextView) set_picture_view.findViewById(R.id.setBabyRunwayHeadImg_photoAlbum);
		register_photoAlbum.setOnClickListener(this);
		register_cancle=(MyTextView) set_picture_view.findViewById(R.id.setBabyRunwayHead_cancle);
		register_cancle.setOnClickListener(this);
		int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		// The popup spans the full screen width, is 170 high and sits at the bottom of this
		// fragment's layout.
		popupWindow = Utils.ShowBottomPopupWindow(context, popupWindow, set_picture_view, screenWidth,170,fragment_housework_layout);
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				uploading_picture_background.setVisibility(View.GONE);
				// Clearing the reference means every long press builds a fresh popup.
				popupWindow=null;
			}
		});
	}
	@Override
	public void onClick(View v) {
		// A click that counts as a fast double click is ignored.
		if (Utils.isFastDoubleClick()) {
		}else {
			switch (v.getId()) {
			case R.id.details_scrollContent:
				if (!isNull) {
					Intent intent = new Intent(context, MultipointImageViewActivity.class);
					String imageUrlStr = Utils.getWholeResourcePath(context,tempImageUrl,0,0);
					intent.putExtra("imageFlag", "imageurl");
					intent.putExtra("imageURL", imageUrlStr);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
				break;
			case R.id.good_article_layout:
				articlePromptImage.setVisibility(View.GONE);
				xinerWindowManager.WindowIntentForWard((Activity) context,GoodArticleActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				break;
			// The next three ids exist only inside the popup view, so popupWindow is set when they
			// are clicked.
			case R.id.babyRunwayHead_photoGraph:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				startPhotoGraph();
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
			case R.id.to_paly_layout:
                toPlayPromptImg.setVisibility(View.GONE);
				xinerWindowManager.WindowIntentForWard((Activity) context,ToPlayActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				break;
			case R.id.brithday_layout:
				xinerWindowManager.WindowIntentForWard((Activity) context,BirthdayActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				// Type 13 is the same type getInitPrompt reads for the birthday badge, so the
				// badge stays cleared.
				newMsgUtil.ClearMessage(13,Constant.FAMILYID,"2");
				brithdayPromptImage.setVisibility(View.GONE);
				break;
			case R.id.photo_album_layout:
				photoPromptImage.setVisibility(View.GONE);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ok", "flase");
				xinerWindowManager.WindowIntentForWard((Activity) context,FamilyPhotosActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,map);
				break;
			case R.id.mv_layout:
				// This local map shadows the intentMap field, so windowIntent's map is left
				// untouched.
				Map<String, Object> intentMap = new HashMap<String, Object>();
				intentMap.put("source", "MV");
				xinerWindowManager.WindowIntentForWard((Activity) context,FamilyMVActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,intentMap);
				break;
			case R.id.micro_records_layout:
				microPromptImage.setVisibility(View.GONE);
				windowIntent(MicroDiaryActivity.class);
				break;
			default:
				break;
			}
		}
	}
	private void startPhotoAlbum() {
    	Utils.initImageManager(context);
		Intent intent = new Intent();
	  	intent.setClass(context, BucketListActivity.class);
	  	// The album is opened in single-select mode, and onActivityResult reads only the first
	  	// returned image.
	  	intent.putExtra("selectcondition", "singleselect");
	  	startActivityForResult(intent, GROUP_INFORM_ACTIVITY_PHOTIALBUM_RES);
	  	getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	private void startPhotoGraph() {
		// Without an SD card the request is silently dropped.
		if (Utils.DetectionSDCardExists(context)) {
  		       String fileDir = Constant.STORAGE_IMAGE_PATH_STR;
  		       File dir = new File(fileDir);
	  	        if (!dir.exists()){
	  	        	dir.mkdirs();
	  	        }
  		        // The file is named by the current time in milliseconds, for example
  		        // 1400000000000.png. The path is kept in imagePath because the camera writes to
  		        // EXTRA_OUTPUT and returns no data for onActivityResult.
  		        imagePath = fileDir + System.currentTimeMillis() + ".png";
  		        Uri uri = Uri.fromFile(new File(imagePath));
  		        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
  		        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
  		        startActivityForResult(intent, GROUP_INFORM_ACTIVITY_PHOTOGRAPH_RES);
  		        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. For the camera, the existence of the output file decides
		// whether a photo was taken.
		switch (requestCode) {
		case GROUP_INFORM_ACTIVITY_PHOTOGRAPH_RES:
			if (!TextUtils.isEmpty(imagePath)) {
				File file = new File(imagePath);
				if (file.exists()) {
					uploadPictures();
				}else {
					// A missing file means nothing was captured, so the stale path is cleared.
					imagePath="";
				}
			}
			break;
		case GROUP_INFORM_ACTIVITY_PHOTIALBUM_RES:
			if (data != null) {
				List<Images> resultImages = (List<Images>) data.getSerializableExtra("backResult");
				Images blockImage = resultImages.get(0);
				// If the first entry is null, the previous imagePath is uploaded.
				if (blockImage != null) {
					imagePath = blockImage.get_data();
				}
				uploadPictures();
			}
			break;
		default:
			break;
		}
	}
	private void uploadPictures() {
		// The upload callback is registered before the upload starts so its result is caught. The
		// setter is static, so the callback replaces any earlier one.
		uploadContent();
		uploadContentUtil.contentUpload(context,imagePath,5);
	}
	private void uploadContent() {
		UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {
			@Override
			public void myCallBack(String backUrl, int backModeCode) {
				uploadBackUrl=backUrl;
				modifyFamilyPicture();
			}
		});
	}
	protected void modifyFamilyPicture() {
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		Map<String, Object> param = new HashMap<String, Object>();
		// The address returned by the upload becomes the new family picture on the server.
		param.put("uploadBackUrl", uploadBackUrl);
		houseWorkModel.StartRequest(param);
	}
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// The failure toast is shown directly from this callback, while the dialog is closed
		// through the handler.
		Utils.requestFailedToast(context, strMsg);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		handler.sendEmptyMessage(ISOK_UPFATA_MSG);
		// tempImageUrl is updated so a tap opens the new picture, and the cache is updated so
		// setFamilyPic shows it next time.
		tempImageUrl=uploadBackUrl;
		updateFamilyPic();
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}
    private void updateFamilyPic() {
		List<NameValuePair> familyPic = new ArrayList<NameValuePair>();
		familyPic.add(new BasicNameValuePair("fid", Constant.FAMILYID));
		FamilyListDataBaseBean familyList = new FamilyListDataBaseBean();
		familyList.setAttachment(uploadBackUrl);
		cacheUtil.updataCache(familyList,familyPic);
	}
    protected void displayImage() {
  	    // The local file is shown when it still exists, which avoids downloading the upload again.
  	    // Otherwise the server copy is loaded from uploadBackUrl.
  	    File file = new File(imagePath);
  		if (file.exists()) {
  			groupImageLoader.displayImage("file://"+imagePath, groupAvatar, options, new SimpleImageLoadingListener() {
				public void onLoadingStarted(String imageUri, View view) {
					Details_bar.setProgress(0);
					Details_bar.setVisibility(View.VISIBLE);
				};
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					Details_bar.setVisibility(View.GONE);
					static_figure_layout.setVisibility(View.VISIBLE);
				};
				public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
					Details_bar.setVisibility(View.GONE);
					static_figure_layout.setVisibility(View.GONE);
				}
			});
  		}else{
  			String imageUrl=Utils.getWholeResourcePath(context,uploadBackUrl,0,0);
  			groupImageLoader.displayImage(imageUrl, groupAvatar, options, new SimpleImageLoadingListener() {
				public void onLoadingStarted(String imageUri, View view) {
					Details_bar.setProgress(0);
					Details_bar.setVisibility(View.VISIBLE);
				};
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					Details_bar.setVisibility(View.GONE);
					static_figure_layout.setVisibility(View.VISIBLE);
				};
				public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
					Details_bar.setVisibility(View.GONE);
					static_figure_layout.setVisibility(View.GONE);
				}
			});
  		}
	}
	private void windowIntent(Class<?> goalClass) {
		xinerWindowManager.WindowIntentForWard((Activity) context,goalClass, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,intentMap);
		// The map is cleared after each navigation so its extras do not carry over to the next
		// one.
		intentMap.clear();// 清空数据
	}
	private void registHouseReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.whtxiner.prompt");
		// Registered on the fragment's context and released in onDestroy. Each prompt broadcast
		// refreshes the badges.
		context.registerReceiver(houseReceiver, intentFilter);
	}
	private BroadcastReceiver houseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent!=null && !TextUtils.isEmpty(intent.getAction())) {
				if ("cn.com.whtxiner.prompt".equals(intent.getAction())) {
					getInitPrompt();
				}
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(houseReceiver);
	}
	/**
	 * Types 11, 12, 10, 13 and 21 feed the photo, micro-diary, to-play, birthday and article
	 * badges respectively.
	 */
	private void getInitPrompt() {
		String photoPrompt=newMsgUtil.getNewMsg(11,Constant.FAMILYID,"2");
		String microPrompt=newMsgUtil.getNewMsg(12,Constant.FAMILYID,"2");
		String toPlayPrompt=newMsgUtil.getNewMsg(10,Constant.FAMILYID,"2");
		String birthPrompt=newMsgUtil.getNewMsg(13,Constant.FAMILYID,"2");
		String articlPrompt=newMsgUtil.getNewMsg(21,Constant.FAMILYID,"2");
		// A badge is visible only when its count is non-empty and not "0". Both null and "0" hide
		// it.
		if (!TextUtils.isEmpty(photoPrompt) && !"0".equals(photoPrompt)) {
			photoPromptImage.setVisibility(View.VISIBLE);
        }else {
            photoPromptImage.setVisibility(View.GONE);
        }
		if ( !TextUtils.isEmpty(toPlayPrompt)&&!"0".equals(toPlayPrompt)) {
			toPlayPromptImg.setVisibility(View.VISIBLE);
        }else {
        	toPlayPromptImg.setVisibility(View.GONE);
        }
		if (!TextUtils.isEmpty(birthPrompt)&&!"0".equals(birthPrompt)) {
			brithdayPromptImage.setVisibility(View.VISIBLE);
        }else {
        	brithdayPromptImage.setVisibility(View.GONE);
        }
		if ( !TextUtils.isEmpty(microPrompt)&&!"0".equals(microPrompt)) {
			microPromptImage.setVisibility(View.VISIBLE);
        }else {
			microPromptImage.setVisibility(View.GONE);
        }
		if (!TextUtils.isEmpty(articlPrompt) && !"0".equals(articlPrompt)) {
			articlePromptImage.setVisibility(View.VISIBLE);
		}else {
			articlePromptImage.setVisibility(View.GONE);
		}
	}
}
