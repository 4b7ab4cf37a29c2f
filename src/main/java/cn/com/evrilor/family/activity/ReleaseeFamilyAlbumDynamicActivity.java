/*
 * Publishes a set of chosen local images to one or more families as an album post, with an
 * optional text description and an optional voice clip. The intent parameters supply the image
 * list and quality level, and the cached family list fills the family picker. A long press on the
 * sound area records an AMR file. Sending first uploads the voice clip if there is one; that
 * upload's callback starts image compression on a worker thread, then one upload per image, and
 * the last image callback sends everything through the model. The handler carries every step back
 * onto the main thread, and a success reply closes the screen with a result map.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baseui.EScrollView;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.family.adapter.ImageAdapter;
import cn.com.evrilor.family.model.ReleaseeFamilyAlbumDynamicModel;
import cn.com.evrilor.family.protocol.SendFamilyBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.FamilyDynamicScrollLayout;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyScrollView;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.RecorderUtil;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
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

/***
 * 发布家园相册动态
 */
public class ReleaseeFamilyAlbumDynamicActivity extends BaseActivity implements ActivityInterface,ServerResponse{
	
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	/**
	 * Every injected view that declares a click attribute sends its clicks to
	 * releaseeFamilyAlbumDynamicClick, which dispatches on the view id.
	 */
	@ViewInject(click="releaseeFamilyAlbumDynamicClick",id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(id=R.id.releasee_family_album_dynamic_image_layout)
	private FamilyDynamicScrollLayout image_layout;
	@ViewInject(id = R.id.releasee_family_album_dynamic_describe)
	private EditText describeEdit;
	@ViewInject(click="releaseeFamilyAlbumDynamicClick",id=R.id.releasee_family_album_dynamic_text_layout)
	private LinearLayout text_layout;
	@ViewInject(id=R.id.releasee_family_album_dynamic_bottom_layout)
	private LinearLayout bottom_layout;
	@ViewInject(id = R.id.releasee_family_album_dynamic_bg_layout)
	private MyScrollView image_layout_bg;
	@ViewInject(id=R.id.releasee_family_album_dynamic_text)
	private View text;
	@ViewInject(id=R.id.releasee_family_album_dynamic_sound)
	private View sound;
	@ViewInject(click="releaseeFamilyAlbumDynamicClick",id=R.id.releasee_family_album_dynamic_record_layout)
	private RelativeLayout finish_record_layout;
	@ViewInject(id = R.id.releaseRecordUILayout_warningContent)
	private MyTextView cancleRecordText;
	@ViewInject(id = R.id.releaseRecordUILayout_linearLayout_bg)
	private RelativeLayout volumeLayout;
	@ViewInject(id = R.id.releaseRecordUILayout_content)
	private ImageView volumeImageView;
	@ViewInject(id=R.id.releasee_family_album_dynamic_send)
	private View send;
	@ViewInject(click="releaseeFamilyAlbumDynamicClick",id = R.id.send_window_cancel_click)
	private MyTextView cancel_click;
	@ViewInject(click="releaseeFamilyAlbumDynamicClick",id=R.id.send_window_send_click)
	private MyTextView send_click;
	@ViewInject(click="releaseeFamilyAlbumDynamicClick",id=R.id.send_window_select_all)
	private MyTextView select_all;
	@ViewInject(id=R.id.releasee_family_album_dynamic_sound_layout)
	private LinearLayout sound_layout;
	@ViewInject(id=R.id.releasee_family_album_dynamic_have_record_layout)
	private FrameLayout haveRecordLayout;
	@ViewInject(click="releaseeFamilyAlbumDynamicClick",id=R.id.releasee_family_album_dynamic_playRecord_second_textView)
	private MyTextView playRecordSecondTextView;
	@ViewInject(click="releaseeFamilyAlbumDynamicClick",id=R.id.releasee_family_album_dynamic_send_layout)
	private LinearLayout send_layout;
	@ViewInject(id=R.id.releasee_family_album_dynamic_main_layout)
	private RelativeLayout release_family_layout;
	@ViewInject(click="releaseeFamilyAlbumDynamicClick",id = R.id.releasee_family_album_dynamic_playRecord_imageView)
	private ImageView playRecordImageView;
	@ViewInject(click="releaseeFamilyAlbumDynamicClick",id = R.id.send_window_choose_ync_layout)
	private RelativeLayout choose_ync_layout;
	@ViewInject(click="releaseeFamilyAlbumDynamicClick",id = R.id.send_window_choose_ync_CheckBox)
	private CheckBox choose_ync_CheckBox;
	@ViewInject(id=R.id.releasee_family_album_dynamic_main_background)
	private LinearLayout family_main_background;
	@ViewInject(id = R.id.releasee_family_album_dynamic_ui_linearLayout)
	private View UIView;
	@ViewInject(id = R.id.brandsquare_title_layout)
	private RelativeLayout title_layout;
	@ViewInject(click="releaseeFamilyAlbumDynamicClick",id = R.id.click_record_play_btn)
	private TextView click_record_play_btn;
	@ViewInject(click="releaseeFamilyAlbumDynamicClick",id = R.id.play_record_cancle_btn)
	private TextView play_record_cancle_btn;
	@ViewInject(click="releaseeFamilyAlbumDynamicClick",id = R.id.delete_record_play_btn)
	private TextView delete_record_play_btn;
	@ViewInject(id = R.id.releaseRecordUILayout_linearLayout)
	private LinearLayout releaseUILayout;
	@ViewInject(id=R.id.releasee_family_album_dynamic_top_describe)
	private MyTextView top_describe;
	@ViewInject(id = R.id.send_window_gallery)
	private EScrollView all_family_list;//家园列表
	
	private CacheUtil cacheUtil;
	private ReleaseeFamilyAlbumDynamicModel releaseeFamilyAlbumDynamicModel;//发布家园相册动态Model类
	private LayoutInflater mInflater;
	/**
	 * Both popup layouts are inflated once and then injected, which binds popup controls such as
	 * send_click and click_record_play_btn to this activity's fields.
	 */
	private View sendLayout,recordLayout;
	private PopupWindow sendPopupWindow;
	private PopupWindow playPopupWindow;//录音播放
	private ImageAdapter adapter;
	private XinerWindowManager xinerWindowManager;//MVC框架Controller层管理类
	/**
	 * Each entry maps "image" to a local file path String. The last entry may hold an Integer
	 * instead, and the upload code leaves that entry out of its count. Compression later
	 * overwrites these paths in place with compressed paths.
	 */
	private List<Map<String,Object>> albumDynamicList = new ArrayList<Map<String,Object>>();
	private String[] albumDynamicKey = {"image"};
	private List<SendFamilyBean> familyBeans = new ArrayList<SendFamilyBean>();//家园实体列表
	/**
	 * Recording state: 1 means idle and 2 means a take is in progress. A touch down only starts a
	 * take at 1, and a touch up only finishes one at 2.
	 */
	private int flag = 1;
	/**
	 * Wall-clock milliseconds at the start and end of a take, used to work out its whole-second
	 * length.
	 */
	private long startVoiceT,endVoiceT;
	private Handler recordHandler = new Handler();
	/**
	 * Stops the 300 ms delayed runnable from showing the volume panel after a too-short take; it
	 * is cleared again TOAST_SHOW_TIME later.
	 */
	private boolean isShort = false;//录音时间短
	private RecorderUtil recorderUtil;//录音工具实体
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case SHOW_DIALOG_MSG:				
					// The progress dialog is created lazily and reused by every later show and
					// dismiss.
					if(myProgressDialog == null){
						myProgressDialog = new MyProgressDialog(ReleaseeFamilyAlbumDynamicActivity.this, true);
					}
					// Any exception thrown by show is swallowed, so a failed dialog never breaks
					// the message flow.
					try {
						myProgressDialog.show();
					} catch (Exception e) {
					}
					break;
				case FINISH_DIALOG_MSG:
					if(myProgressDialog != null && myProgressDialog.isShowing()){
						myProgressDialog.dismiss();
					}
					break;
				case JSON_FAILED_MSG:				
					Utils.showToast(ReleaseeFamilyAlbumDynamicActivity.this,(String) msg.obj) ;
					break;
				case WRITE_GROW_DIARY_ACTIVITY_UPDATE_PLAYTIME_MSG:
					// The play animation and the completion hook are set up only when Utils
					// reports a live media handle.
					if(!Utils.mediaHandleIsNull()) {
						playRecordImageView.setImageResource(R.drawable.record_anim_left_orange);
						animationDrawable = (AnimationDrawable) playRecordImageView.getDrawable();
						// The new drawable is set first, and starting the animation through post
						// runs it on a later pass of the UI queue.
						finish_record_layout.post(new Runnable() {
							@Override
							public void run() {
								animationDrawable.start();
							}
						});

						// On completion the media is released and the icon goes back to the still
						// play image, which matches what the broadcast receiver does.
						Utils.setCompletionListener(new Utils.CompletionListener(){
							@Override
							public void completed() {
								Utils.destoryMedia();
								animationDrawable.stop() ;
								playRecordImageView.setImageResource(R.drawable.play_left_white_02); 
							}
						});
						Utils.start();
					}
					break;
			case WRITE_GROW_DIARY_ACTIVITY_FAILED_WARNING_MSG:
				Toast.makeText(ReleaseeFamilyAlbumDynamicActivity.this, (String)msg.obj,Constant.TOAST_TIME).show() ;
				break;
			case UPLOAD_CONTENT_MSG:
				// The voice upload callback stores the returned URL here. A value longer than
				// eight characters counts as success and goes on to the image step; for example,
				// an empty return of length 0 shows the send-failed toast.
				if(mReocrdPath.length() > 8){
					//录音上传成功，发布相册
					releasePhotoAlbum();
				}else{
					//录音上传失败，发布失败。
					Utils.showToast(ReleaseeFamilyAlbumDynamicActivity.this, R.string.send_failedStr);
				}
				break;
			// CommonDialog is given this handler and this code in showQuitDialog, so confirming
			// the quit prompt lands here.
			case RELEASEEFAMILYALBUMDYNAMIC_CONFIRM_BTN:
				backToUpLevel();
				break;
			// Posted by the compression worker in initUploadListItem, so the image uploads start
			// on the main thread only after every path has been replaced.
			case RELEASEEFAMILYALBUMDYNAMIC_ACTIVITY_START_UPLOADPIC_MSG:
				startUploadPicture();
				break;
			}	
		}			
	};
	/**
	 * Whole seconds of the last kept take, as a string; it is sent with the post and shown on the
	 * play bar.
	 */
	private String mReocrdSecond ="";//录音时长
	/**
	 * Sentinel that showOrHideRecord compares against; any other argument hides the play bar.
	 */
	private String showRecord = "show";//显示录播
	/**
	 * Set to true by the sound area's touch listener and reset on ACTION_UP in onTouchEvent;
	 * touchEventResponse ignores events while it is false.
	 */
	private boolean isRecordLeave = false;//是否可录制音频
	/**
	 * Remote URL of the uploaded voice clip. It stays empty when no clip was recorded and is sent
	 * as-is.
	 */
	private String mReocrdPath = "";//录音路径地址
	private int imageDefinition = 1;//图片质量 1-普通清晰质量；2-高清质量
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private int currentPos = 0;//当前屏幕滚动的位置
	/**
	 * True while the description is shown as a label, and false while the edit box is open.
	 */
	private boolean isClick = true;//判断输入文字控件的是否被点击了
	private boolean isSelected = true;//判断全部选择控件是否被点击了
	/**
	 * "1" or "0", taken from the sync checkbox at send time.
	 */
	private String syncStr = "1";//是否同步至邦孩子
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();//工具类单例
	private String idStr = "";//家园列表
	private String describeText = "";//文字描述
	/**
	 * Local path of the current take. It is empty or null when there is none, and cleared by the
	 * delete button.
	 */
	private String mFileName;
	/** The recording before the take in progress, put back when the take is cancelled or too short. */
	private String lastFileName;
	/**
	 * One map per finished image upload: "id" is the image's original list index as a string, and
	 * "pic" is the returned URL.
	 */
	private List<Map<String,Object>> uploadPicListItem = new ArrayList<Map<String,Object>>();
	private String[] uploadPicItems = {"id","pic"};//上传图片返回的参数名称--ID：图片排序，pic：返回图片地址
	private UploadContentUtil uploadContentUtil;
	/**
	 * Number of upload callbacks to wait for before the post request is sent. Both
	 * initUploadListItem and startUploadPicture recompute it.
	 */
	int imageCount = 0;//需要上传的图片数量
	private AnimationDrawable animationDrawable;
	private MyProgressDialog myProgressDialog;
	private final int TOAST_SHOW_TIME = 500;//设置提示信息框显示的产寿命
	private final int POLL_INTERVAL = 300;
	private final int SHOW_DIALOG_MSG = 1;//显示进度对话框
	private final int FINISH_DIALOG_MSG = 2;//取消显示进度对话框
	private final int JSON_FAILED_MSG = 3;//获取json出错
	private final int WRITE_GROW_DIARY_ACTIVITY_UPDATE_PLAYTIME_MSG = 4;//更新播放时间
	private final int WRITE_GROW_DIARY_ACTIVITY_FAILED_WARNING_MSG = 5;//播放失败警告
	private final int UPLOAD_CONTENT_MSG = 6;//上传音频文件
	private final int RELEASEEFAMILYALBUMDYNAMIC_CONFIRM_BTN = 7;//提示对话框点击确定按钮
	private final int RELEASEEFAMILYALBUMDYNAMIC_ACTIVITY_START_UPLOADPIC_MSG = 8;//开始上传图片
	
	/**
	 * Reads the recorder amplitude, updates the volume image, and reposts itself every
	 * POLL_INTERVAL ms until stopRecord removes it.
	 */
	private Runnable mPollTask = new Runnable(){
			@Override
			public void run() {
				double amp = recorderUtil.getAmplitude();
				recorderUtil.updateDisplay(volumeImageView,amp);
				handler.postDelayed(mPollTask,POLL_INTERVAL);
			}
	};
	
	/**
	 * Ends the take when it runs; stopRecord removes any pending post of it.
	 */
	private Runnable mSleepTask = new Runnable(){
		@Override
		public void run() {
			stopRecord();
		}
	};
	
	
	/**
	 * Resets the play animation and icon when the stop-animation action is broadcast. It is
	 * registered in initView and unregistered in onDestroy.
	 */
	private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && !TextUtils.isEmpty(intent.getAction())) {
				String action = intent.getAction();

				if("cn.com.whtxiner.stop_record_anima".equals(action)) {
					if(animationDrawable != null) {
						animationDrawable.stop();
					}
					if(playRecordImageView != null) {
						playRecordImageView.setImageResource(R.drawable.play_left_white_02);
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before injection so the ids resolve. initView must run before
		// initData, because initData uses the window manager and inflater that initView creates.
		setContentView(R.layout.activity_releasee_family_album_dynamic);
		XinerActivity.initInjectedView(this);
		// Backs the cached family list that getFamilyData reads.
		cacheUtil=new CacheUtil(0, 0, this);
		initView();
		initData();
	}
	
	@Override
	public void initView() {
		xinerWindowManager = XinerWindowManager.create(this);
		//发布家园相册动态
		releaseeFamilyAlbumDynamicModel= new ReleaseeFamilyAlbumDynamicModel(this);
	    releaseeFamilyAlbumDynamicModel.addResponseListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Both scroll areas get the full screen width and the height minus 50 dp. For example, a
		// 1080×1920 screen at density 2 gives 1080×1820.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		int marginPx = Utils.DisplayUtil.dip2px(50.0F, dm.density);//控件隔边框的间隔
		//设置图片显示窗口的长宽
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width,height-marginPx);
		image_layout.setLayoutParams(params);
		RelativeLayout.LayoutParams layoutparams=new RelativeLayout.LayoutParams(width,height-marginPx);
		image_layout_bg.setLayoutParams(layoutparams);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title_layout.setBackgroundResource(R.drawable.darkening_background);
		if(Constant.CHINESESIMPLIFIED != null){
			describeEdit.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		recorderUtil = new RecorderUtil();
		uploadContentUtil = new UploadContentUtil();
		// Touching the sound area hides the keyboard and turns on recording for this gesture. It
		// also stops the parent from stealing the touch, and returns false so the event still
		// reaches the activity's touch handling.
		sound_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utils.hideKeyboard(ReleaseeFamilyAlbumDynamicActivity.this);
				isRecordLeave = true;
				 v.getParent().requestDisallowInterceptTouchEvent(true);
				 return false;
			}
		});
		
		// Black is used for loading, empty and failed images. RGB_565 stores two bytes per pixel
		// instead of ARGB_8888's four, and memory and disk caching are both on.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.black_color)
		.showImageForEmptyUri(R.color.black_color)
		.showImageOnFail(R.color.black_color)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// The send popup content is inflated and injected here so its controls are bound before
		// the first show.
		if(sendLayout == null){
			sendLayout = mInflater.inflate(R.layout.send_poupwindow, null);
			XinerActivity.initInjectedView(this,sendLayout);
		}
		registerReceiver();
		getFamilyData();
	}
	
	/**
	 * 获取本地数据库家园信息
	 */
	private void getFamilyData(){
		FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
		// Reads every cached family row. When the cache is empty or null, no adapter is created.
		List<FamilyListDataBaseBean> list = (List<FamilyListDataBaseBean>) cacheUtil.getCache(FamilyListDataBaseBean.class, familyListDataBaseBean);
		if(list!=null && list.size()>0){
			for(int i=0;i<list.size();i++){
				// Only families with status "1" are offered. The one whose id equals
				// Constant.FAMILYID starts selected and all others start unselected.
				if("1".equals(list.get(i).getStatus())){
					SendFamilyBean familyBean = new SendFamilyBean();
					String fid = list.get(i).getFid();
					familyBean.setId(fid);
					familyBean.setImgUrl(list.get(i).getIcon());
					if(Constant.FAMILYID.equals(fid)){
						familyBean.setIsSelect("1");
					}else{
						familyBean.setIsSelect("0");
					}
					familyBean.setName(list.get(i).getName());
					familyBeans.add(familyBean);
				}
			}
			chooseAdapter();
		}
	  
	}
	
	@Override
	public void initData() {
		
		// Expects "imgList" and "imageDefinition" in the window parameters. The title starts at
		// page 1 of the list size; for example, "1/4" for four images.
		Map<String, Object> intentMap = xinerWindowManager.getIntentParam(this);
		albumDynamicList = (List<Map<String, Object>>) intentMap.get("imgList");
		title.setText("1/"+albumDynamicList.size());
	    setContent(albumDynamicList);
	    imageDefinition = (Integer) intentMap.get("imageDefinition");
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The recording handler sees every activity touch first. ACTION_UP then ends the gesture's
		// recording permission, whatever the handler returned.
		boolean handled = touchEventResponse(event);
		if(event.getAction() == MotionEvent.ACTION_UP){
			isRecordLeave = false;
		}
		return handled ? false : super.onTouchEvent(event);
	}
	
	private void setContent(List<Map<String, Object>> list){
		// Loop and scroll are switched on only below when there is more than one image, so a
		// single image stays fixed.
		image_layout.setParentUnableScroll(true);//保存图文详情图片某一页面的左右滑动，其它页面是禁止滑动的
	    if(image_layout != null){
	    	image_layout.removeAllViews();
	    }
	    if(list.size() > 1){
	    	image_layout.setIsLoop(true);
	    	image_layout.setIsScroll(true);
	    }
		int length = list.size();
		for(int i = 0; i < length; i++) {
			String imgStr = String.valueOf(list.get(i).get(albumDynamicKey[0]));
			imgStr = "file://"+imgStr;
		    View view = mInflater.inflate(R.layout.inflater_image_view, null);
		    ImageView view_img = (ImageView) view.findViewById(R.id.inflater_image_view_img);
		    imageLoader.displayImage(imgStr, view_img,options);
		    image_layout.addView(view);
		}
		// Returns to the remembered page. The page listener keeps currentPos and the "n/total"
		// title in step as the user swipes.
		image_layout.setToScreen(currentPos);
		initsSrollLayoutIdentifier(length,image_layout);
	}
	
	/**
	 * 滚动布局的翻页监听
	 */
	private void initsSrollLayoutIdentifier(final int length,FamilyDynamicScrollLayout carsl) {
		carsl.setPageListener(new FamilyDynamicScrollLayout.PageListener() {
			@Override
			public void page(int page) {
				// Pages are zero-based, so page 2 of 5 shows "3/5".
				title.setText((page+1)+"/"+length);
				//记录滚动的位置
				currentPos = page;
			}
		});
	}
	
	public void releaseeFamilyAlbumDynamicClick(View v){
		// Clicks that Utils treats as a fast double click are dropped completely.
		if(!Utils.isFastDoubleClick()){
			switch(v.getId()){
				case R.id.title_left_imageButton:
					backToParent();
					break;
				case R.id.releasee_family_album_dynamic_text_layout://输入文本框
					// The first tap opens the edit box with the current label text and blocks the
					// send button. The next tap closes it, copies the text back to the label and
					// re-enables send.
					if(isClick){
						text.setBackgroundResource(R.drawable.text_click_bg_white);
						isClick = false;
						String contentStr = String.valueOf(top_describe.getText()).trim();
						describeEdit.setVisibility(View.VISIBLE);
						describeEdit.setText(contentStr);
						describeEdit.requestFocus();
						send_layout.setClickable(false);
						top_describe.setVisibility(View.GONE);
						Utils.showKeyboard(this);
					}else{
						Utils.hideKeyboard(this);
						text.setBackgroundResource(R.drawable.text_bg_white);
						bottom_layout.requestFocus();
						isClick = true;
						describeEdit.setVisibility(View.GONE);
						String describeContent = String.valueOf(describeEdit.getText());
						// isDigitsOnly is also true for an empty string, so empty or all-digit
						// text hides the label instead of showing it.
						if(TextUtils.isDigitsOnly(describeContent)){
							top_describe.setVisibility(View.GONE);
						}else{
							top_describe.setVisibility(View.VISIBLE);
							top_describe.setText(describeContent);
						}
						send_layout.setClickable(true);
						describeEdit.setText("");
					}
					break;
				case R.id.releasee_family_album_dynamic_record_layout:
				case R.id.releasee_family_album_dynamic_playRecord_imageView:
				case R.id.releasee_family_album_dynamic_playRecord_second_textView:
					// The dim background is shown under the record popup, and the popup's dismiss
					// listener hides it again.
					family_main_background.setVisibility(View.VISIBLE);
					showRecordPopupWindow();
					break;
				case R.id.releasee_family_album_dynamic_send_layout:
					Utils.hideKeyboard(this);
					showSendPopupWindow();
					break;
				case R.id.click_record_play_btn:
					//点击播放录音
					if(playPopupWindow.isShowing()){
						playPopupWindow.dismiss();
					}
					playVoice(mFileName);
					break;
				case R.id.delete_record_play_btn:
					//点击删除录音
					if(playPopupWindow.isShowing()){
						playPopupWindow.dismiss();
					}
					// Only the reference is cleared, so sending skips the voice upload and the
					// play bar is hidden.
					mFileName = "";
					showOrHideRecord("");
					break;
				case R.id.play_record_cancle_btn://点击取消录音播放
					if(playPopupWindow.isShowing()){
						playPopupWindow.dismiss();
					}
					break;
				case R.id.send_window_select_all://发布框点击全选按钮
					// isSelected true means the next tap selects every family; each tap flips it.
					if(isSelected){
						allSelectClick(true);
						isSelected = false;
					}else{
						allSelectClick(false);
						isSelected = true;
					}
					break;
				case R.id.send_window_choose_ync_layout://点击选择同步至邦孩子控件 
				case R.id.send_window_choose_ync_CheckBox:
					// Tapping the row or the box itself flips the checked state once.
					if(choose_ync_CheckBox.isChecked()){
						choose_ync_CheckBox.setChecked(false);
					}else{
						choose_ync_CheckBox.setChecked(true);
					}
					break;
				case R.id.send_window_cancel_click://点击取消发布框
					if(sendPopupWindow.isShowing()){
						sendPopupWindow.dismiss();
					}
					break;
				case R.id.send_window_send_click://点击确定发布按钮
					if(sendPopupWindow.isShowing()){
						sendPopupWindow.dismiss();
					}
					Utils.hideKeyboard(ReleaseeFamilyAlbumDynamicActivity.this);
					// Sending needs at least one image and at least one selected family, and the
					// popup is closed before either check.
					if(albumDynamicList.size() <= 0){
						Toast.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show();
						return;
					}
					describeText = String.valueOf(top_describe.getText());
					idStr = "";
					// The selected ids are joined with commas and the trailing comma is removed;
					// for example, ids 12 and 34 give "12,34," and then "12,34".
					for(int i=0;i<familyBeans.size();i++){
						if("1".equals(familyBeans.get(i).getIsSelect())){
							idStr  = idStr+familyBeans.get(i).getId()+",";
						}	
					}
					if(idStr.length() > 0){
						idStr = idStr.substring(0, idStr.length() - 1);
					}
					if(idStr.length() <= 0){
						Utils.showToast(this, "请选择发布家族");
						return;
					}
					if(choose_ync_CheckBox.isChecked()){
						syncStr = "1";
					}else{
						syncStr = "0";
					}
					// With a take, the voice is uploaded first and its callback continues with the
					// images. Without one, the image step starts at once.
					if(TextUtils.isEmpty(mFileName)){
						//没有录音，直接发布相册
						releasePhotoAlbum();
					}else{
						//上传语音
						voiceToSb(mFileName);
					}
					break;
				}
		}
	}
	
	/**
	 * @param isClearAll true--全选；false---全不选
	 */
	private void allSelectClick(boolean isClearAll){
		// Sets every family's flag, then refreshes the picker list.
		for(int i=0;i<familyBeans.size();i++){
			if(isClearAll){
				familyBeans.get(i).setIsSelect("1");
			}else{
				familyBeans.get(i).setIsSelect("0");
			}
		}
		chooseAdapter();
	}
	
	/**
	 * 发布相册动态
	 */
	private void releasePhotoAlbum(){
		// Shows the progress dialog, then hands compression to a worker thread.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		//初始化需要上传的照片列表
		initUploadListItem(albumDynamicList);
	}
	
	private void voiceToSb(String reocrdPath){
		// The callback has to be registered before the upload starts so the result is caught; the
		// 3 passed to contentUpload selects the voice upload.
		uploadContent();
		uploadContentUtil.contentUpload(this,reocrdPath,3);
		
	}
	
	private void uploadContent(){
		UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {
			
			@Override
			public void myCallBack(String backUrl, int backModeCode) {
				// Stores the URL and moves the outcome check onto the main thread.
				mReocrdPath = backUrl;
				handler.sendEmptyMessage(UPLOAD_CONTENT_MSG);
			}
		});
	}
	
	/**
	 * 上传图片到服务器--多张
	 */
	private void startUploadPicture(){
		// Counts the images to wait for, without the trailing Integer entry. For example, with
		// four entries whose last is an Integer and one missing file, imageCount goes 3 then 2,
		// two uploads start, and the second callback sends the post.
		uploadPicListItem.clear();
		if(albumDynamicList.size()>0){
			Map<String,Object> listItem = albumDynamicList.get(albumDynamicList.size()-1);
			Object oldObject = listItem.get(albumDynamicKey[0]);
			if(oldObject instanceof String){
				imageCount = albumDynamicList.size();
			}else if(oldObject instanceof Integer){
				imageCount = albumDynamicList.size()-1;
			}
			int total = imageCount;
			for(int index=0;index<total;index++){
				// A missing file lowers the expected callback count, because no upload is started
				// for it.
				if(!new File((String) albumDynamicList.get(index).get(albumDynamicKey[0])).exists()){
					imageCount--;
				}
			}
			for(int index=0;index<total;index++){
				//得到图片的地址
				String imageUrl = (String) albumDynamicList.get(index).get(albumDynamicKey[0]);
				File f = new File(imageUrl);
				if(f.exists()){
					uploadPictures(imageUrl,index+"");
				}else{
					// A missing file gets no upload callback, so it is left out of imageCount;
					// when every image is missing the content request is started from here.
					if(imageCount==0 && index==total-1){
						startUploadContent();
					}
				}
			}
		}else{
			startUploadContent();
		}
	}
	
	private void uploadPictures(String imageUrl,String index){
		// The multi-upload callback is registered before each upload, and the index string lets
		// results be matched back to image order.
		uploadPicContent();
		uploadContentUtil.contentUpload(this,imageUrl,2,index);
	}
	
	/**
	 * 上传图片成功的结果（Activity类）的回调函数
	 */
	private void uploadPicContent(){
		UploadContentUtil.setCallBackUploadMore(new UploadContentUtil.CallBackUploadMore() {
			@Override
			public void myCallBack(String backUrl, int backModeCode,String index) {
				// Each result is recorded as id = original index and pic = URL. The post request
				// is sent once the number of results equals imageCount.
				Map<String,Object> item = new HashMap<String, Object>();
				item.put(uploadPicItems[0], index);
				item.put(uploadPicItems[1], backUrl);
				uploadPicListItem.add(item);
				int picArrLength = uploadPicListItem.size();
				if(picArrLength==imageCount){
					startUploadContent();
				}
			}
		});
	}
	
	/**
	 * 开始上传信息到服务器
	 */
	protected void startUploadContent(){
		// The results go to Utils.sortListByWhere on the "id" key, and their positions then become
		// the keys; for example, URLs a and b give {"0":"a","1":"b"}.
		Utils.sortListByWhere(uploadPicListItem, uploadPicItems[0]);
		String picResultStr = "";
		for(int index=0;index<uploadPicListItem.size();index++){
			picResultStr = picResultStr+"\""+index+"\""+":"+"\""+uploadPicListItem.get(index).get(uploadPicItems[1])+"\""+",";
		}
		// When no image produced a URL, the dialog is closed and no request is sent.
		if(!TextUtils.isEmpty(picResultStr)){
			picResultStr = "{"+picResultStr.substring(0,picResultStr.length()-1)+"}";
			handler.sendEmptyMessage(SHOW_DIALOG_MSG);
			Map<String, Object> param = new HashMap<String, Object>();                      	
		 	param.put("idStr", idStr);
		 	param.put("picResultStr", picResultStr);
		 	param.put("mReocrdPath", mReocrdPath);
			param.put("mReocrdSecond",mReocrdSecond);
			param.put("describeText", describeText);
			param.put("syncStr", syncStr);
			releaseeFamilyAlbumDynamicModel.StartRequest(param);
		}else{
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}
	}
	
	
	 /**
	  * With Constant.DNF_CODE the dialog closes with no toast. Any other failure code shows the
	  * server message first.
	  */
	 @Override
	 public void OnFailedResponse(int errorNo, String strMsg, String code)throws JSONException {
	     //发布家园相册动态失败处理
		 if(Constant.DNF_CODE.equals(code)){
		     handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		 }else{
			Utils.requestFailedToast(this, strMsg);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		 }
	 }

	 /**
	  * On success the dialog closes and the screen returns with the "ok" result.
	  */
	 @Override
	 public void OnSuccessResponse(String code) throws JSONException {
		//发布家园相册动态成功后处理
		 handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		 backToUpLevel();
	 }
	 
	 /**
		 * 选择发布列表的弹框--发布家园
		 */
	 private void showSendPopupWindow(){
		    // The dialog is sized 20 px narrower than the screen and given 320 for its height. Its
		    // dismiss listener, re-registered on every show, hides the dim background and clears
		    // the field.
		    family_main_background.setVisibility(View.VISIBLE);
			int screeWidth = getWindowManager().getDefaultDisplay().getWidth();
			sendPopupWindow = Utils.ShowBottomPopupWindow(this, sendPopupWindow,sendLayout, screeWidth-20,320,release_family_layout);
			Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
				
				@Override
				public void myDissmiss() {//发布框隐藏的时候的回调函数
					family_main_background.setVisibility(View.GONE);
					sendPopupWindow = null;
				}
			});
	 }
	 
		/**
		 * 适配器
		 */
     private void chooseAdapter(){
    	// The adapter is created and attached on the first call; later calls pass the same list
    	// back through updateData.
    	if(adapter == null){
 					adapter = new ImageAdapter(this,familyBeans);
 					all_family_list.setAdapter(adapter);
 				}else{
 					adapter.updateData(familyBeans);
 		}
    }
	 
	/**
	 * 播放、删除录音操作
	 */
	private void showRecordPopupWindow(){
		// The record popup content is inflated and injected only once. The Chinese typeface is
		// applied on every show when it is available.
		if(recordLayout == null){
			recordLayout = mInflater.inflate(R.layout.record_popewindow, null);
			XinerActivity.initInjectedView(this,recordLayout);
		}
		if(Constant.CHINESESIMPLIFIED != null){
			click_record_play_btn.setTypeface(Constant.CHINESESIMPLIFIED);
			delete_record_play_btn.setTypeface(Constant.CHINESESIMPLIFIED);
			play_record_cancle_btn.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		int screeWidth = getWindowManager().getDefaultDisplay().getWidth();
		playPopupWindow = Utils.ShowBottomPopupWindow(this, playPopupWindow,recordLayout, screeWidth,release_family_layout);
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				family_main_background.setVisibility(View.GONE);
				playPopupWindow = null;
			}
		});
	}
	
	 public boolean touchEventResponse(MotionEvent event) {
			// Nothing is handled without an SD card or outside a gesture that began on the sound
			// area. Returning false here lets the event pass on to super.
			if(!Utils.DetectionSDCardExists(this)||isRecordLeave==false){
				return false;
			}
			//长按控件区域
			int[] location = new int[2] ;   
			// The window coordinates of the sound area and the recording panel are captured on
			// each event. Only the sound area's top-left corner is used below.
			sound_layout.getLocationInWindow(location);//获取在当前窗口内的绝对坐标  
			//x,y就是我们想要的绝对坐标
			int longClick_X = location[0];  
			//控件x 坐标
			int longClick_Y = location[1];
			//控件y 坐标
			int[] location2 = new int[2] ;   
			releaseUILayout.getLocationInWindow(location2);//获取在当前窗口内的绝对坐标  
			// Every handled event first resets the panel to the normal volume look and warning
			// text.
			volumeLayout.setBackgroundResource(R.drawable.amp1);
			volumeImageView.setVisibility(View.VISIBLE);
			cancleRecordText.setText(R.string.silp_cancle_record_warning_cancel);
			
			// A take starts only when idle and when the press lies below and to the right of the
			// sound area's top-left corner.
			if(event.getAction() == MotionEvent.ACTION_DOWN && flag==1){
				if (!Utils.DetectionSDCardExists(this)) {
					return false; //如果sd卡未插入 则直接返回
				}
				//判断长按区域
				if(event.getY() > longClick_Y && event.getX()>longClick_X){
					sound.setBackgroundResource(R.drawable.sound_bg_white);
					UIView.setVisibility(View.VISIBLE);
					if(myProgressDialog == null){
						myProgressDialog = new MyProgressDialog(this, true);
					}
					myProgressDialog.show();
					 // The progress dialog covers the first 300 ms. After that the volume panel
					 // replaces it, unless the take has already been judged too short.
					 recordHandler.postDelayed(new Runnable() {
						 @Override
						public void run() {
							if(!isShort){
								if(myProgressDialog != null){
									myProgressDialog.dismiss();
								}
								releaseUILayout.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					startVoiceT = System.currentTimeMillis();
					startRecording();
					flag = 2;
				}
			}else if(event.getAction() == MotionEvent.ACTION_UP && flag==2){
				// Releasing above the sound area's top edge cancels the take: its file is deleted
				// and the previous take is restored. Releasing anywhere else keeps it.
				sound.setBackgroundResource(R.drawable.sound_bg_white);
				volumeImageView.setImageResource(R.drawable.amp2);
				if(event.getY()<longClick_Y ){
					//放弃录音
					releaseUILayout.setVisibility(View.GONE);
					UIView.setVisibility(View.GONE);
					stopRecord();
					flag = 1;
					File file = new File(mFileName);
					if(file.exists()){
						file.delete();
					}
					// lastFileName was saved in startRecording, so a cancelled take puts back the
					// earlier recording, if there was one, instead of losing it.
					mFileName = lastFileName;
				}else{
					//录制成功播放按钮显示
					stopRecord();
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					// Integer division drops part-seconds, so a 900 ms hold gives 0 and is
					// rejected, while a 2500 ms hold is kept as "2".
					int time=(int) ((endVoiceT-startVoiceT)/1000);
					mReocrdSecond = String.valueOf(time);
					if(time<1){
						isShort = true;
						File file = new File(mFileName);
						if(file.exists()){
							file.delete();
						}
						mFileName = lastFileName;
						if(myProgressDialog != null){
							myProgressDialog.dismiss();
						}
						releaseUILayout.setVisibility(View.GONE);
						Toast toast = Toast.makeText(ReleaseeFamilyAlbumDynamicActivity.this, R.string.record_time_isShort_textStr,Constant.TOAST_TIME);
						toast.show();
						// Keeps the overlay up until the short-take toast has been visible for
						// TOAST_SHOW_TIME, then clears the short-take flag.
						recordHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								UIView.setVisibility(View.GONE);
								isShort = false;
							}
						}, TOAST_SHOW_TIME);
						return false;
					}
					// A kept take shows the play bar with its length.
					showOrHideRecord(showRecord);
					releaseUILayout.setVisibility(View.GONE);
					UIView.setVisibility(View.GONE);
				}
			}else{
				//取消录音操作
				if(event.getY()<longClick_Y){
					// While the finger is above the sound area, a slide-up delete cue replaces the
					// volume meter.
					volumeLayout.setBackgroundResource(R.drawable.up_slip_delete);
					volumeImageView.setVisibility(View.GONE);
					cancleRecordText.setText(R.string.silp_cancle_record_warning_cancel);
				}
			}
			// Any event that gets past the guard is reported as handled.
			return true;
		}
	 
	 /**
		 * 播放语音
		 */
		private void playVoice(String inVoiceAddress){
			// Only the file name is kept, and it is looked up in the record directory; for
			// example, "dir/take.amr" becomes record directory + "take.amr".
			final String voiceFileName = inVoiceAddress.substring(inVoiceAddress.lastIndexOf("/") + 1);
			if(!Utils.DetectionSDCardExists(this)) {
				return;
			}
			final String voicePath = Constant.STORAGE_RECORD_PATH_SRT;
			File voiceFile = new File(voicePath + voiceFileName);
			// A local file is played directly, and the prepared callback posts the animation
			// message to the main thread.
			if(voiceFile.exists()) {
				Utils.playVoice(voicePath + voiceFileName);
				Utils.setPreparedListener(new Utils.PreparedListener(){
					@Override
					public void prepared() {
						handler.sendEmptyMessage(WRITE_GROW_DIARY_ACTIVITY_UPDATE_PLAYTIME_MSG);
					}
				});

			} else {
				// Otherwise the progress dialog is shown and the playback start is moved to a
				// worker thread, which dismisses the dialog again.
				handler.sendEmptyMessage(SHOW_DIALOG_MSG);
				new Thread(new Runnable(){
					@Override
					public void run() {
						String result = "";
						
						if("NetworkNotConnect"==result){
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
							Message msg = new Message();
							msg.obj = getString(R.string.record_down_lode_not);
							msg.what=WRITE_GROW_DIARY_ACTIVITY_FAILED_WARNING_MSG;
							handler.sendMessage(msg );
						}else{
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
							//播放音频
							Utils.playVoice(voicePath + voiceFileName);
							Utils.setPreparedListener(new Utils.PreparedListener() {
								@Override
								public void prepared() {
									handler.sendEmptyMessage(WRITE_GROW_DIARY_ACTIVITY_UPDATE_PLAYTIME_MSG);
								}
							});
						}
					}
				}).start();
			}
		}

	 /**
		 * 开始录音
		 */
		@SuppressLint("SimpleDateFormat")
		private void startRecording(){
			 // Names the take with a timestamp to the second and an .amr suffix in the record
			 // directory, which is created first if it does not exist.
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		     Date curDate = new Date(System.currentTimeMillis());
		     String str = sdf.format(curDate);
		     String fileName=str.concat(".amr");
			 String fileDir = Constant.STORAGE_RECORD_PATH_SRT;       
		     File file=new File(fileDir);
			 if(!file.exists()) {
			     file.mkdirs();
		     }
		     // The previous take is kept so that a cancelled or too-short take can put it back.
		     lastFileName = mFileName;
		     mFileName = Constant.STORAGE_RECORD_PATH_SRT+fileName;
			 recorderUtil.start(mFileName);
			 // Starts the amplitude polling loop, which stopRecord ends.
			 handler.postDelayed(mPollTask, POLL_INTERVAL);
		}
		
		
		/**
		 * 停止录音
		 */
		private void stopRecord() {
			// Pending poll and sleep posts are removed before the recorder stops, so no amplitude
			// read runs against a stopped recorder. The panel then goes back to its normal look.
			handler.removeCallbacks(mSleepTask);
			handler.removeCallbacks(mPollTask);
			recorderUtil.stop();
			volumeLayout.setBackgroundResource(R.drawable.amp1);
			volumeImageView.setVisibility(View.VISIBLE);
	   }
		
/**
 * 显示或隐藏录音播放条
 * @param isShow
 */
private void showOrHideRecord(String isShow){
	    // An empty length is shown as "1". The label adds two quote marks, so "3" is shown as 3''.
	    if(showRecord.equals(isShow)){
	    	if(TextUtils.isEmpty(mReocrdSecond)){
	    		mReocrdSecond = "1";
	    	}
	    	playRecordSecondTextView.setText(mReocrdSecond+"''");
	    	haveRecordLayout.setVisibility(View.VISIBLE);
	    }else{
	    	haveRecordLayout.setVisibility(View.GONE);
	    }
}

/**
 * 监听键盘返回键
 */
 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
 	// Back always returns true. While the progress dialog is showing, it is dismissed and the quit
 	// prompt appears; otherwise back follows the same path as the title back button.
 	boolean bool=true;
 	if(keyCode==KeyEvent.KEYCODE_BACK){
 		if(myProgressDialog != null && myProgressDialog.isShowing()){
			myProgressDialog.dismiss();
			showQuitDialog();
 		}else{
 			backToParent();
 		}
		
 	}else{
 		bool= super.onKeyDown(keyCode, event);
 	}
 	return bool;
 }
 
 /**
	 * 返回上级页面
	 */
 private void backToParent(){
	 // With images present, the user must confirm leaving through the quit dialog; with none, the
	 // screen closes directly.
	 if(albumDynamicList != null && albumDynamicList.size() > 0){
		 showQuitDialog();
	 }else{
	 	backToUpLevel();
	 }
 }
 
 /**
	 * 返回上级页面
	 */
 private void backToUpLevel(){
		// Returns to the previous window with an "ok" result, sliding out to the right.
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("ok", "ok");
		xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
	}
 
 /**
	 * 提示是否退出编辑
	 */
 private void showQuitDialog(){
	 // The confirm choice comes back as a RELEASEEFAMILYALBUMDYNAMIC_CONFIRM_BTN message on this
	 // handler.
	 CommonDialog commonDialog=new CommonDialog(ReleaseeFamilyAlbumDynamicActivity.this,handler,RELEASEEFAMILYALBUMDYNAMIC_CONFIRM_BTN,"","放弃此次编辑吗？",3);
	 commonDialog.show();
 }
	
 /**
  * 注册广播接受者
  */
 private void registerReceiver() {
 	// Listens only for the action that stops the play animation.
 	IntentFilter intentFilter = new IntentFilter();
 	intentFilter.addAction("cn.com.whtxiner.stop_record_anima");
 	registerReceiver(commentReceiver, intentFilter);
 }
 
 @Override
 protected void onDestroy() {
 	super.onDestroy();
 	// Stops playback and any running take before unregistering the receiver.
 	Utils.stop();
 	stopRecord();
 	unregisterReceiver(commentReceiver);
 	isRecordLeave = false;
 }
 
 /**
  * 开启线程初始化需要上传的照片列表
  */
 private void initUploadListItem(final List<Map<String,Object>> listItem){
		// Runs off the main thread because compression works on the image files. The list must not
		// be empty, which the send click guarantees.
		new Thread(new Runnable(){
			@Override
			public void run() {
				Map<String,Object> listItemMap = listItem.get(listItem.size()-1);
				//得到集合中最后一条数据
				Object oldObject = listItemMap.get(albumDynamicKey[0]);
				// A String last entry means every entry is an image. An Integer last entry is left
				// out of the count, and any other type leaves imageCount as it was.
				if(oldObject instanceof String){
					imageCount = listItem.size();
				}else if(oldObject instanceof Integer){
					//可能是添加图片入口
					imageCount = listItem.size()-1;
				}
				// Entries with an empty path or a missing file keep their original value.
				for(int index=0;index<imageCount;index++){
					Map<String,Object> map = listItem.get(index);
					String picStr = (String) map.get(albumDynamicKey[0]);
					if(!TextUtils.isEmpty(picStr)){
						File f = new File(picStr);
						if(f.exists()){
							//得到本地图片的压缩地址
							String compressImagePath = Utils.compressImagePath(picStr, imageDefinition);
							//压缩数据保持进数据源集合里
							albumDynamicList.get(index).put(albumDynamicKey[0], compressImagePath);
						}
					}
				}
				// Moves on to the per-image uploads on the main thread.
				handler.sendEmptyMessage(RELEASEEFAMILYALBUMDYNAMIC_ACTIVITY_START_UPLOADPIC_MSG);
			}
		}).start();
	}
	
	
}
