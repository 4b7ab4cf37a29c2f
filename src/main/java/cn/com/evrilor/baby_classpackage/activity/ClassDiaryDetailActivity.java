/*
 * Shows one class diary entry and its comment thread, and lets the user add a text or voice
 * comment. onCreate binds views, builds the handler and data models, then requests the entry by
 * the id and status it received. Each model reports back through OnSuccessResponse or
 * OnFailedResponse, which dispatch on a response code to fill the entry's header, load comments or
 * insert a just-sent comment. UI steps such as the progress dialog, sending, validating uploads
 * and starting voice playback all go through one Handler keyed by the message constants. The entry
 * sits in a ListView header view, so the comments scroll beneath it, and footer pulls page older
 * comments in.
 */
package cn.com.evrilor.baby_classpackage.activity;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.selsabex.custom_smile.ExpressionConstant;
import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.apater.CommentAdapter;
import cn.com.evrilor.baby_classpackage.model.ClassDiaryDetailModel;
import cn.com.evrilor.baby_kindergarten.activity.PrivateChatDialogActivity;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.model.CommonGetCommentDataModel;
import cn.com.evrilor.model.CommonSendCommentsModel;
import cn.com.evrilor.protocol.AttachBean;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommentUtils;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.DetailsScrollLayout;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements ServerResponse so the detail, comment-list and comment-send models can all call back
 * into this activity, and both pull listeners so the PullToRefreshView drives comment paging.
 */
@SuppressLint("NewApi") 
public class ClassDiaryDetailActivity extends AbsListViewBaseActivity implements ActivityInterface,PullToRefreshView.OnHeaderRefreshListener,
             PullToRefreshView.OnFooterRefreshListener, ServerResponse{
	@ViewInject(id = R.id.diary_detail_main_layout)
	private View diary_detail_main_layout;	
	private LayoutInflater mInflater;
	/**
	 * Filled by getIntentData; sent as "id" with every detail request, as "pid" when fetching
	 * comments, and as "id" when posting a comment.
	 */
	private String id ="";
	/**
	 * Not used for loading; it is only handed back to the previous screen by backToParent.
	 */
	private String position="";
	/**
	 * startTime, startID and op form the comment paging cursor: all empty for the first fetch,
	 * then set by onFooterRefresh from the last loaded comment.
	 */
	private String startTime="";
	private String startID="";
	private String op="";
	private String status = "";
	/**
	 * Index 1 ("extend") holds a voice clip's seconds and index 2 ("prevPath") a relative resource
	 * path, as read in initDetailContentAndComment and the picture click handler.
	 */
	private String[] attachKey={"attachment","extend","prevPath"};//Map<String,Object>中key元素中要解析的数组
	private CommonSendCommentsModel commonSendCommentsModel;//评论上传
	private List<Map<String,Object>> diaryDetailPiclist=new ArrayList<Map<String,Object>>();
	private String senderid="";
	private String sendername = "";
	private String cuid="";
	
	private CommonGetCommentDataModel commonGetCommentDataModel;//获取评论
	
	/**
	 * Despite the name, this holds the URL returned by the upload callback, not the local
	 * recording; it is sent as the voice comment's content.
	 */
	private String mReocrdPath = "";
	private String mReocrdSecond;
	/**
	 * Defaults to 1 for text comments; the upload callback overwrites it with the mode code it
	 * reports for a voice upload.
	 */
	private int uploadMode = 1;
	/**
	 * Index of the picture page currently shown, kept current by the scroll layout's page listener
	 * and used to choose which picture opens full-size.
	 */
	private int mPosition = 0;
	private MyProgressDialog myProgressDialog;
	@ViewInject(id=R.id.content_pullToRefreshView,click="")
	private PullToRefreshView contentPullToRefreshView;
	@ViewInject(id=R.id.diary_details_content_scrollLayout,click="")
	private DetailsScrollLayout contentScrollLayout;
	@ViewInject(id=R.id.grow_diary_detail_ListView,click="")
	private ListView growDiaryDetailListView;
	@ViewInject(id = R.id.diary_details_issue_head_imageView,click = "")
	private ImageView issueHeadImageView;
	@ViewInject(id = R.id.diary_details_issueName_textView,click = "")
	private MyTextView issueNameTextView;
	@ViewInject(id = R.id.diarydetails_noimg_issueName_textView,click = "")
	private MyTextView diarydetails_noimg_issueName_textView;
	@ViewInject(id = R.id.diary_details_viewIndentifier_linearLayout,click = "")
	private LinearLayout viewIndentifierLinearLayout;
	@ViewInject(id = R.id.diary_details_diary_content,click = "")
	private MyTextView diaryContent;
	@ViewInject(id = R.id.diarydetails_noimg_diary_content,click = "")
	private MyTextView noimg_diary_content;
	@ViewInject(id = R.id.comment_mark_layout)
	private LinearLayout commentMarkLayout;
	@ViewInject(id=R.id.title_down_imageButton,click="")
	private ImageButton rightWeather;
	@ViewInject(id = R.id.diary_havaimg_content_layout)
	RelativeLayout diary_havaimg_content_layout;
	@ViewInject(id = R.id.diary_noimg_content_layout)
	private RelativeLayout diary_noimg_content_layout;
	@ViewInject(id = R.id.diary_details_block_issueHeadBox,click = "growDiaryDetailClick")
	private ImageView issueHeadBox;
	@ViewInject(id = R.id.diarydetails_noimg_head_img,click = "")
	private ImageView diarydetails_noimg_head_img;
	@ViewInject(id = R.id.diarydetails_noimg_block_issueHeadBox,click = "growDiaryDetailClick")
	private ImageView diarydetails_noimg_block_issueHeadBox;
	@ViewInject(id = R.id.diary_details_playRecord_layout,click = "growDiaryDetailClick")
	private RelativeLayout playRecordLayout;
	@ViewInject(id = R.id.diary_details_playRecord_textView,click = "growDiaryDetailClick")
	private MyTextView playRecordTextView;
	@ViewInject(id = R.id.diary_details_playRecord_imageView,click = "growDiaryDetailClick")
	private ImageView playRecordImageView;
	@ViewInject(id = R.id.diarydetails_noimg_playRecord_layout,click = "growDiaryDetailClick")
	private RelativeLayout noimg_playRecord_layout;
	@ViewInject(id = R.id.diarydetails_noimg_playRecord_textView,click = "")
	private MyTextView noimg_playRecord_textView;
	@ViewInject(id = R.id.diarydetails_noimg_playRecord_imageView,click = "")
	private ImageView noimg_playRecord_imageView;
	@ViewInject(id = R.id.diary_detail_popup_background,click = "")
	private LinearLayout  diaryDetailPopupBg;
	@ViewInject(id = R.id.diary_details_loading_layout)
	private RelativeLayout loadingLayout;
	@ViewInject(id = R.id.diary_details_content)
	private RelativeLayout contentLayout;
	@ViewInject(id =R.id.details_loading_text)
	private MyTextView detailsLoadingText;
	@ViewInject(id =R.id.grow_diary_bottom_linearLayout)
	private LinearLayout growDiaryBottomLinearLayout;
	@ViewInject(click = "growDiaryDetailClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	@ViewInject(id = R.id.name_title_main_textView,click = "")
	private MyTextView title;
	/**
	 * True once the comment server reports no further page; onFooterRefresh then does nothing.
	 */
	private boolean isComplete = false;
	/**
	 * Set by a footer pull and cleared by a header pull; finishRefresh only ends the footer
	 * spinner while it is true.
	 */
	private boolean isUpRefresh = false;
	/**
	 * Static, so the value is shared by every instance of this activity; it picks which of the two
	 * layouts (with or without pictures) the playback code animates.
	 */
	private static boolean isHaveImg;
	/**
	 * Reassigned for every picture page in initScrollLayout, so after layout it refers to the last
	 * page's ImageView; it is passed as msg.obj to the playback messages.
	 */
	private ImageView imageView;//用于播放录音时放置ImageView动画
	/**
	 * Static and shared across instances; holds the animation of whichever play icon is currently
	 * running so stop paths can halt it.
	 */
	private static AnimationDrawable animationDrawable;
	private XinerWindowManager xinerWindowManager;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	private LoadControlUtil loadControlUtil;
	private ClassDiaryDetailModel classDiaryDetailModel;
	private CommentAdapter commentAdapter;
	/**
	 * Message codes understood by the handler built in initView; each value must stay distinct
	 * because handleMessage switches on them.
	 */
	private final int CLASSDIARYDETAIL_ADAPTER_UPDATE_PLAYTIME_MSG=5;
	private final int CLASSDIARYDETAIL_ACTIVITY_SEND_MSG=1;
	private final int CLASSDIARYDETAIL_ACTIVITY_UPLOAD_CONTENT_MSG=2;
	private final int  CLASSDIARYDETAIL_ACTIVITY_SHOW_PROGRESS=3;
	private final int  CLASSDIARYDETAIL_ACTIVITY_REMOVE_PROGRESS=4;
	private final int LOAD_MSG=6;
	private XinerHttp xinerHttp;
	private String voicePath = "";
	private UploadContentUtil uploadContentUtil;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private DisplayImageOptions options;// 图片显示
	private DisplayImageOptions headOptions;// 头像显示
	private CommentUtils commentUtils;
	// 收到停止录音动画的广播时停止播放动画
	private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				PlayStop();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grow_diary_detail);
		// Injection must follow setContentView so the annotated ids resolve; mainListView is then
		// pointed at the injected ListView before initView, which casts mainListView to ListView
		// to add the header.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 给mainListView赋值 
		mainListView = growDiaryDetailListView;
		// 初始化   
		initView();
		//添加数据
		initData();
	}

	/**
	 * 初始化
	 */
	 public void initView() {
		// 初始化控件造作
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
		// Reads the intent parameters first so id and status are set before initData issues the
		// detail request.
		getIntentData();
		// Every message below runs on the main thread, so network and media callbacks post here
		// instead of touching views directly.
		handler=new Handler(){
			
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case CLASSDIARYDETAIL_ACTIVITY_SEND_MSG:
					sendButtonClicked();//上传录音或者评论内容
					break;
				case CLASSDIARYDETAIL_ACTIVITY_UPLOAD_CONTENT_MSG:
					// Only an upload result longer than 8 characters is sent as a comment; a
					// shorter or empty path shows the send-failed toast and nothing is posted.
					if(mReocrdPath.length() > 8){//判断上传内容是否合法
						publishCommemtThread();//评论内容上传
					}else{
						Utils.showToast(ClassDiaryDetailActivity.this, R.string.send_failedStr);
					}	
					break;
				case CLASSDIARYDETAIL_ACTIVITY_SHOW_PROGRESS:
					// The dialog is created once on first use and reused afterwards, so show and
					// dismiss messages always act on the same instance.
					if (myProgressDialog == null) {
						myProgressDialog = new MyProgressDialog(ClassDiaryDetailActivity.this, true);
					}
					myProgressDialog.show();
					break;
				case CLASSDIARYDETAIL_ACTIVITY_REMOVE_PROGRESS:
					if (myProgressDialog!= null && myProgressDialog.isShowing()) {
						myProgressDialog.dismiss();
					}
					break;
				case CLASSDIARYDETAIL_ADAPTER_UPDATE_PLAYTIME_MSG:
					// 语音准备完成后开始播放并显示播放动画
					if (!Utils.mediaHandleIsNull()) {
						// Sent once the media player has prepared; the icon to animate depends on
						// whether the picture layout or the no-picture layout is visible.
						if (isHaveImg) {
							playRecordImageView.setImageResource(R.drawable.record_anim_left_white);
							playRecordImageView.setBackgroundColor(ClassDiaryDetailActivity.this.getResources().getColor(R.color.transparent));
							animationDrawable = (AnimationDrawable) playRecordImageView.getDrawable();
							// Starting the AnimationDrawable inside a posted Runnable defers it
							// until the view has been through layout, where start takes effect.
							playRecordLayout.post(new Runnable() {
								@Override
								public void run() {
									animationDrawable.start();
								}
							});
							// When the clip ends, the player is released, the animation stopped
							// and the static play icon restored, so the next tap starts a fresh
							// playback.
							Utils.setCompletionListener(new Utils.CompletionListener() {
								@Override
								public void completed() {
									Utils.destoryMedia();
									animationDrawable.stop();
									playRecordImageView.setImageResource(R.drawable.play_left_white_02);
								}
							});
							Utils.start();
						} else {
							noimg_playRecord_imageView.setImageResource(R.drawable.record_anim_left_white);
							animationDrawable = (AnimationDrawable) noimg_playRecord_imageView.getDrawable();
							noimg_playRecord_imageView.post(new Runnable() {
								@Override
								public void run() {
									animationDrawable.start();
								}
							});
							Utils.setCompletionListener(new Utils.CompletionListener() {
								@Override
								public void completed() {
									Utils.destoryMedia();
									animationDrawable.stop();
									noimg_playRecord_imageView.setImageResource(R.drawable.play_left_white_02);
								}
							});
							Utils.start();
						}
					}
					break;
				case LOAD_MSG:
					getClassDiaryDetailData();
					break;
				default:
					break;
				}
			}
		};
		
		
		//网络请求及加载时页面的控制
		loadControlUtil = new LoadControlUtil(ClassDiaryDetailActivity.this,contentLayout,loadingLayout,handler,LOAD_MSG);
		// The LoadControlUtil above gets the handler and LOAD_MSG; a LOAD_MSG arriving at the
		// handler re-runs getClassDiaryDetailData. Both models report to this activity through the
		// listener added here.
		classDiaryDetailModel = new ClassDiaryDetailModel(this);
		classDiaryDetailModel.addResponseListener(this);
		commonGetCommentDataModel = new CommonGetCommentDataModel(this);
		commonGetCommentDataModel.addResponseListener(this);
		// The inflated header holds the diary entry itself; it must be added before setAdapter is
		// first called in adaoterChoose.
		View contentView = mInflater.inflate(R.layout.diary_details_header, null);// 加载mainListView头文件
		// A second injection pass against the header view lets annotated fields whose views live
		// inside the header be bound, since they are not in the activity layout.
		XinerActivity.initInjectedView(this, contentView);
		((ListView) mainListView).addHeaderView(contentView);// 加载头文件
		
		// 监听下拉刷新控件的刷新
		contentPullToRefreshView.setOnHeaderRefreshListener(this);
		contentPullToRefreshView.setOnFooterRefreshListener(this);
		// The pull-down header is removed, so only the footer pull (older comments) is offered.
		contentPullToRefreshView.removeHeaderView();
		xinerHttp = new XinerHttp(this);
		uploadContentUtil = new UploadContentUtil();
		// Picture options show a plain gray placeholder while loading, for empty URLs and on
		// failure, cache in memory and on disk, and decode as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.gray_background_f2)
				.showImageForEmptyUri(R.color.gray_background_f2)
				.showImageOnFail(R.color.gray_background_f2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Avatar options come from the shared circle-image helper and are also given to
		// CommentAdapter for commenters' avatars.
		headOptions = circleImageViewOptions.getOptionsClickHead(true);
		//注册广播接收器
		registerReceiver();
	}

	/**
	 * 初始化数据
	 */
	 @SuppressLint("NewApi") public void initData() {
		/** 录音初始化 */
		initRecordFunc();
		// Runs after initView, so the handler passed into CommentUtils by initRecordFunc and the
		// models used by the request already exist.
		getClassDiaryDetailData();
	}

	/**
	 * 接收从上一个页面传过来的数据
	 */
	@SuppressWarnings("unchecked")
	private void getIntentData() {
		// String.valueOf on a missing key yields the text "null", so an absent id or status is
		// sent to the server as "null" rather than empty.
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		position = String.valueOf(map.get("position"));
		id = String.valueOf(map.get("id"));
		status = String.valueOf(map.get("status"));
	}

	/**
	 * 录音初始化
	 */
	private void initRecordFunc() {
		View titleLayout = this.findViewById(R.id.diary_detail_common_title);
		View bottom = this.findViewById(R.id.grow_diary_bottom_linearLayout);
		View content = this.findViewById(R.id.content_pullToRefreshView);
		View ui = this.findViewById(R.id.grow_diary_detail_ui_linearLayout);
		// CommentUtils is given the handler and CLASSDIARYDETAIL_ACTIVITY_SEND_MSG; that message
		// makes the handler call sendButtonClicked.
		commentUtils = new CommentUtils(this, titleLayout, bottom, content,ui,handler,CLASSDIARYDETAIL_ACTIVITY_SEND_MSG);
		commentUtils.init();

	}

	/**
	 * 获取日记详情
	 */
	private void getClassDiaryDetailData() {
		// Layer 0 is requested before loading; initComment later switches to layer 1, and failures
		// to layer 2 (no network) or 4 (other errors).
		loadControlUtil.loadLayer(0);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("status", status);
		classDiaryDetailModel.StartRequest(map);
	}
	
	/**
	 * XINER MODEL获取数据失败回调函数
	 * @throws JSONException
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Code "1" is the tag the comment-send request carries, so its failure shows the server
		// message and removes the progress dialog; other failures change the load layer instead.
		if (code.equals("1")) {	//判断是否上传成功
			Utils.requestFailedToast(ClassDiaryDetailActivity.this, strMsg);
			handler.sendEmptyMessage(CLASSDIARYDETAIL_ACTIVITY_REMOVE_PROGRESS);
		} else if(Constant.DNF_CODE.equals(code)){
			handler.sendEmptyMessage(CLASSDIARYDETAIL_ACTIVITY_REMOVE_PROGRESS);
		}else if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();
	}
	
	/**
	 * XINER MODEL获取数据成功回调函数
	 * @param code 判断不同接口的标志
	 * @throws JSONException
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Requests tag themselves with a code ("1" from publishCommemtThread, "3" from
		// getDiaryCommentsData); "2" triggers the comment fetch, "1" inserts the sent comment
		// locally, and any other code fills the entry and comment list.
		if(code.equals("2")){//判断是否是评论接口的返回值
			getDiaryCommentsData();
		}else if(code.equals("1")){
			insertJustNowComment();
		}else {
			initDetailContentAndComment();
		}
		finishRefresh();
	}
	
	/**
	 * 获取评论信息
	 */
	private void getDiaryCommentsData(){
		//map中种参数的准备
		Map<String, Object> map = new HashMap<String, Object>();
		// The pid is the diary id; op, startID and startTime are empty on the first fetch and
		// carry the paging cursor on later footer pulls.
		map.put("pid", id);
		map.put("module", "12");
		map.put("op", op);
		map.put("startID", startID);
		map.put("startTime", startTime);
		map.put("code", "3");
		map.put("category", "class");
		commonGetCommentDataModel.StartRequest(map); // 请求接口获取评论数据
	}
	/**
	 * 发送按钮被点击的响应函数
	 */
	protected void sendButtonClicked() {
		// 判断输入框是否为空
		if (TextUtils.isEmpty(commentUtils.getSendContent())) {
			// With no typed text, a non-empty recording path means a voice comment; with neither,
			// nothing is sent.
			if (!TextUtils.isEmpty(commentUtils.getReocrdPath())) {
				String ReocrdPath = commentUtils.getReocrdPath();
				File file = new File(ReocrdPath);
				if (file.exists()) {
					Utils.playVoice(ReocrdPath);// 播放刚录的语音
					// The recording is opened only to read its length: once prepared, the total
					// seconds are stored in mReocrdSecond and the player is released.
					Utils.setPreparedListener(new Utils.PreparedListener() {

						@Override
						public void prepared() {
							String totalSeconds = String.valueOf(Utils
									.getTotalSeconds());
							mReocrdSecond = totalSeconds;
							Utils.destoryMedia();
						}
					});
				}
				// The upload starts whether or not the local file was found; its callback later
				// posts CLASSDIARYDETAIL_ACTIVITY_UPLOAD_CONTENT_MSG for validation and sending.
				uploadVoice(ReocrdPath);// 上传录音文件
			}
		} else {
			// Text comments always use mode 1, replacing any mode left by an earlier voice upload.
			uploadMode = 1;
			publishCommemtThread();// 文字评论
		}
	}
	protected void publishCommemtThread() {
		// The progress dialog is removed either by insertJustNowComment on success or by
		// OnFailedResponse on failure.
		handler.sendEmptyMessage(CLASSDIARYDETAIL_ACTIVITY_SHOW_PROGRESS);
		Map<String, Object>map = new HashMap<String, Object>();
		map.put("code", "1");
		map.put("uploadMode", uploadMode+"");
		map.put("id", id);
		map.put("module", "12");
		map.put("mReocrdPath", mReocrdPath);
		map.put("mReocrdSecond", mReocrdSecond);
		// A new send model is built for every comment and registered with this activity, so its
		// response arrives through the same callbacks.
		commonSendCommentsModel =new CommonSendCommentsModel(ClassDiaryDetailActivity.this, commentUtils);
		commonSendCommentsModel.addResponseListener(this);
		commonSendCommentsModel.StartRequest(map);//发评论请求
	}
	
	/**
	 * Shows the just-sent comment at once instead of reloading the thread: clears the input,
	 * closes the expression panel if open, and builds a comment map from the Constant fields.
	 */
	private void insertJustNowComment() {
		commentUtils.cleanEditText();
		//判断是否切换表情状态
		if (commentUtils.showExpressionLeave()) {
			commentUtils.backButtonResponse();
		}
		String headImgUrl=Utils.getAvatarUrl(ClassDiaryDetailActivity.this, Constant.UID, 120, 120);
		Map<String,Object>map  = new HashMap<String, Object>();
		// 评论的内容
		map.put(commonGetCommentDataModel.commentKey[1], Constant.CONTENT);
		// 评论的类型
		map.put(commonGetCommentDataModel.commentKey[2], Constant.CONTENT_TYPE);
		// 评论语音的时长
		map.put(commonGetCommentDataModel.commentKey[3],mReocrdSecond);
		// 评论人的头像地址
		map.put(commonGetCommentDataModel.commentKey[4], headImgUrl);
		// 评论人的身份
		map.put(commonGetCommentDataModel.commentKey[5], Constant.RELATIONNAME);
		// 评论人的姓名
		map.put(commonGetCommentDataModel.commentKey[6], Constant.ME);
		// 评论的时间
		map.put(commonGetCommentDataModel.commentKey[7],getString(R.string.just_now));
		// Inserted at index 0 so the newest comment is first, ahead of any loaded pages.
		commonGetCommentDataModel.commentList.add(0, map);
		commentMarkLayout.setVisibility(View.VISIBLE);
		// After the adapter refresh, the list selects position 1, the first row after the header,
		// which is the comment just inserted at index 0.
		adaoterChoose();// 评论上传成功，选择adapter
		((ListView) mainListView).requestFocusFromTouch();
		((ListView) mainListView).setSelection(1);//设置listview非顶部刷新
		handler.sendEmptyMessage(CLASSDIARYDETAIL_ACTIVITY_REMOVE_PROGRESS);// 移除进度条
	}
	
	
	/**
	 *  评论选择适配器
	 */
	private void adaoterChoose() {
		// The adapter is built on the first load and afterwards only given the updated list, so
		// the header view added in initView stays in place.
		if (commentAdapter == null) {//判断adapter是否初始化
			commentAdapter = new CommentAdapter(ClassDiaryDetailActivity.this,commonGetCommentDataModel.commentList, commonGetCommentDataModel.commentKey,headOptions,animateFirstListener,imageLoader,diary_detail_main_layout);
			((ListView) mainListView).setAdapter(commentAdapter); // 加载评论adapter
		} else {
			commentAdapter.updateList(commonGetCommentDataModel.commentList);// 刷新界面
		}
	}

	/**
	 * 获取详情接口返回值后对各个控件的处理
	 */
	 private void initDetailContentAndComment() {
		 String issueImgUrl = "";
		 String sendTime="";
		String prevVoice = "";
		String second = "";
		// All fields here come from detailDataBean, which the detail model fills before reporting
		// success.
		senderid=classDiaryDetailModel.detailDataBean.getUid();
		cuid=classDiaryDetailModel.detailDataBean.getCuid();
		sendername=classDiaryDetailModel.detailDataBean.getUname();//发布人姓名
		//封装图片附件
		List<AttachBean> attachlist = new ArrayList<AttachBean>();
		attachlist = classDiaryDetailModel.detailDataBean.getPic();
		// Pictures are converted only when present; otherwise diaryDetailPiclist keeps its
		// previous contents, initially an empty list.
		if(attachlist != null && attachlist.size() != 0){
			diaryDetailPiclist = Utils.getAttachList(this, attachlist, Constant.WIDTH, 200);
		}
		//封装语音
		List<AttachBean> voiceBeanList = new ArrayList<AttachBean>();
		voiceBeanList = classDiaryDetailModel.detailDataBean.getVoice();
		if(voiceBeanList != null && voiceBeanList.size() != 0){
			// Only the first voice attachment is used: its "extend" value gives the seconds and
			// its "prevPath" the relative path.
			if(voiceBeanList != null && voiceBeanList.size() > 0){
				List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
				list = Utils.getAttachList(this, voiceBeanList, 0, 0);
				// 语音的时间
				second = (String) list.get(0).get(attachKey[1]);
				prevVoice =(String) list.get(0).get(attachKey[2]);
			}
		}
		// Without a time the title stays empty; otherwise it shows a date-only pattern.
		if(classDiaryDetailModel.detailDataBean.getTime() != null){
			sendTime=Utils.formatTime(classDiaryDetailModel.detailDataBean.getTime(),"yyyy年M月d日 ");
		}
		//文本内容
		String content = classDiaryDetailModel.detailDataBean.getContent();
		//天气状态
		String weather = classDiaryDetailModel.detailDataBean.getWeather();
		//发布人的cuid
		senderid = classDiaryDetailModel.detailDataBean.getCuid();
		cuid=senderid;
		// 设置天气图标
		setWeatherImg(weather);
		//发布人头像
		issueImgUrl = Utils.getAvatarUrl(ClassDiaryDetailActivity.this,cuid,120,120);
		// The picture layout and the no-picture layout are mutually exclusive; isHaveImg records
		// which one is shown so playback animates the right icon.
		if(diaryDetailPiclist!=null && diaryDetailPiclist.size()>0){//有图片
			isHaveImg = true;
			diary_havaimg_content_layout.setVisibility(View.VISIBLE);
			diary_noimg_content_layout.setVisibility(View.GONE);
			imageLoader.displayImage(issueImgUrl, issueHeadImageView, headOptions, animateFirstListener);
			//文本
				int strLength = Utils.getByteLength(sendername);
						// Names up to 6 bytes use the default size, exactly 7 bytes use size 12,
						// and longer ones use size 12 and are cut: a 10-byte name goes through
						// cutOutString with 7.
						if(strLength <= 6){
							issueNameTextView.setText(sendername);
						}else if(strLength<8  && strLength > 6){
							issueNameTextView.setText(sendername);
							issueNameTextView.setTextSize(12);
						}else if(strLength > 7){
							issueNameTextView.setTextSize(12);
							issueNameTextView.setText(Utils.cutOutString(sendername, 7));
						}
			// 设置文本可以操作
			diaryContent.setTextIsSelectable(true);
			diaryContent.setText(ExpressionConstant.formatSmiles(content, this));
			//图片
			initScrollLayout();//初始化图片
			//语音
			if (!TextUtils.isEmpty(prevVoice)) {
				playRecordLayout.setVisibility(View.VISIBLE);
				// A missing or zero duration is shown as "1''" so a clip never shows zero seconds.
				if (TextUtils.isEmpty(second)||"0".equals(second)) {
					second = "1";
				}
				playRecordTextView.setText(second + "''");
			}else {
				playRecordLayout.setVisibility(View.GONE);
			}
		}else{//无图片
			isHaveImg = false;
			diary_havaimg_content_layout.setVisibility(View.GONE);
			diary_noimg_content_layout.setVisibility(View.VISIBLE);				
			imageLoader.displayImage(issueImgUrl, diarydetails_noimg_head_img, headOptions, animateFirstListener);
			//文本
			diarydetails_noimg_issueName_textView.setText(sendername);
			// 设置文本可以操作
			noimg_diary_content.setTextIsSelectable(true);
			// In the no-picture layout empty text hides the content view; the picture layout
			// always shows it.
			if (TextUtils.isEmpty(content)) {
				noimg_diary_content.setVisibility(View.GONE);
			}else {
				noimg_diary_content.setVisibility(View.VISIBLE);
				noimg_diary_content.setText(ExpressionConstant.formatSmiles(content,
						this));
			}
			//语音
			if (!TextUtils.isEmpty(prevVoice)) {
				noimg_playRecord_layout.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(second)||"0".equals(second)) {
					second = "1";
				}
				noimg_playRecord_textView.setText(second+"''");					
			}else {
				noimg_playRecord_layout.setVisibility(View.GONE);
			}
		}
		
		// The title bar shows the formatted date and is made non-clickable.
		title.setText(sendTime);
		title.setClickable(false);
		title.setTextColor(getResources().getColor(R.color.white_color));
		title.setVisibility(View.VISIBLE);
		// 合成声音地址
		String voiceUrl;
		// With no voice attachment voicePath becomes empty; the play controls are hidden then, so
		// playRecordFunc is not reached from them.
		if (!TextUtils.isEmpty(prevVoice)) {
			voiceUrl = Utils.getWholeResourcePath(ClassDiaryDetailActivity.this, prevVoice,0,0);
		}else {
			voiceUrl = "";
		}
		voicePath = voiceUrl;
		
		//评论内容
		initComment();
		
	}
	
	 
	/**
	 * 播放录音
	 */
	private void playRecordFunc(String inPath) {
		// A tap toggles: while anything is playing, both this entry's animation and the adapter's
		// playback are stopped and the icon reset; otherwise this entry's clip starts.
		if (Utils.isPlaying()) {// 判断是否正在播放，若是，则停止。反之，播放
			if (null != animationDrawable) {
				animationDrawable.stop();
			}
			commentAdapter.stopPlay();
			Utils.stop();
			if (isHaveImg) {
				playRecordImageView.setImageResource(R.drawable.play_left_white_02);
			} else {
				noimg_playRecord_imageView.setImageResource(R.drawable.play_left_white_02);
			}
		} else {
			playVoiceFunc(inPath);// 播放录音
		}
		
	}

	private void playVoiceFunc(String inVoiceAddress) {
		// The name is taken from the last "/" inclusive and URL-encoded, so "a/b.amr" becomes
		// "%2Fb.amr", which is appended to the recording storage directory.
		String voiceFileName = URLEncoder.encode(inVoiceAddress.substring(inVoiceAddress.lastIndexOf("/")));
		// Without an SD card the method returns without playing or downloading anything.
		if(Utils.DetectionSDCardExists(ClassDiaryDetailActivity.this)){
			final String voicePath = Constant.STORAGE_RECORD_PATH_SRT;
			final String voiceAbsolutePath = voicePath + voiceFileName;
			File file = new File(voicePath + voiceFileName);
			// A cached copy plays immediately and the prepared callback posts the message that
			// starts the icon animation.
			if (file.exists()) {
				Utils.playVoice(voicePath + voiceFileName);
				Utils.setPreparedListener(new Utils.PreparedListener() {
					
					@Override
					public void prepared() {
						Message msg = new Message();
						msg.what = CLASSDIARYDETAIL_ADAPTER_UPDATE_PLAYTIME_MSG;
						msg.obj = imageView;
						handler.sendMessage(msg);
						
					}
				});
			} else {
				// 本地不存在录音文件，则下载
				handler.sendEmptyMessage(CLASSDIARYDETAIL_ACTIVITY_SHOW_PROGRESS);
				// A missing file is downloaded under a temporary name, which is renamed to the cache
				// path only when complete; a partial download is resumed on a later tap.
				xinerHttp.download(inVoiceAddress, voiceAbsolutePath + ".tmp", true,
						new AjaxCallBack<File>() {

							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
							}

							@Override
							public void onSuccess(File t) {
								// The finished temporary file is renamed to the cache name, so the
								// existence check above finds it on the next tap.
								t.renameTo(new File(voiceAbsolutePath));
								handler.sendEmptyMessage(CLASSDIARYDETAIL_ACTIVITY_REMOVE_PROGRESS);
								Utils.playVoice(voicePath+voiceFileName);
								// Registers the prepared listener and plays the final path so the
								// animation message is sent once the player is ready.
								playPreparedRecord(imageView, voiceAbsolutePath);
								super.onSuccess(t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// The progress dialog is removed and a non-empty server message is
								// shown; no file is renamed, so the next tap downloads again.
								handler.sendEmptyMessage(CLASSDIARYDETAIL_ACTIVITY_REMOVE_PROGRESS);
								if (!TextUtils.isEmpty(strMsg)) {
									Utils.showToast(ClassDiaryDetailActivity.this,strMsg);
								}
								super.onFailure(t, errorNo, strMsg);
							}
						});
			}
		}
	}
	/**
	 * 语音准备完成后的处理
	 */
	private void playPreparedRecord(final ImageView imageView,
			final String voiceAbsolutePath) {
		// The listener is set before playVoice so a prepared event cannot occur without it.
		Utils.setPreparedListener(new Utils.PreparedListener() {

			@Override
			public void prepared() {
				Message msg = new Message();
				msg.what = CLASSDIARYDETAIL_ADAPTER_UPDATE_PLAYTIME_MSG;
				msg.obj = imageView;
				handler.sendMessage(msg);
			}
		});
		Utils.playVoice(voiceAbsolutePath);
	}

	/**
	 * 评论内容
	 */
	 private void initComment() {
		// The "comments" marker is shown only when at least one comment exists.
		if (commonGetCommentDataModel.commentList.size() > 0) {
			 	 mainListView.setVisibility(View.VISIBLE);
			 	 commentMarkLayout.setVisibility(View.VISIBLE);
		}else{
			commentMarkLayout.setVisibility(View.GONE);
		}
		// "1" means the server has more pages: the footer is shown and paging enabled; any other
		// value removes the footer and blocks further pulls.
		if("1".equals(commonGetCommentDataModel.nextDataList)){
			isComplete = false;//还有下页数据            
			contentPullToRefreshView.showFooterView();
		} else{
			isComplete = true;
			contentPullToRefreshView.removeFooterView();
		}
		adaoterChoose();//加载ListView适配器
		// Switches the load layer to the content, completing the load started by loadLayer(0).
		loadControlUtil.loadLayer(1);
	}

	/**
	 * 关闭ListView的脚部view
	 */
	private void finishRefresh() {
		// Called after every response so a footer spinner started by a pull is always ended, on
		// success or failure.
		if (isUpRefresh) { // 判断是否是上拉控件刷新，如果是，则执行刷新完成
			contentPullToRefreshView.onFooterRefreshComplete();
		}

	}

	/**
	 * 设置天气图标
	 */
	private void setWeatherImg(String weather) {
		String[]Weatherstr=Constant.weatherStr;
		// The weather value's index in Constant.weatherStr picks the icon: index 0 gives
		// tianqi_icon1_white and index 15 tianqi_icon16_white; a value at a higher index or not in
		// the array leaves the background unchanged.
		for (int i = 0; i <Weatherstr.length; i++) {//按天气在数组中的位置选择图标
			if (weather.equals(Weatherstr[i])) {
				switch (i) {
				case 0:
					rightWeather.setBackgroundResource(R.drawable.tianqi_icon1_white);
					break;
				case 1:
					rightWeather.setBackgroundResource(R.drawable.tianqi_icon2_white);
					break;
				case 2:
					rightWeather.setBackgroundResource(R.drawable.tianqi_icon3_white);
					break;
				case 3:
					rightWeather.setBackgroundResource(R.drawable.tianqi_icon4_white);
					break;
				case 4:
					rightWeather.setBackgroundResource(R.drawable.tianqi_icon5_white);
					break;
				case 5:
					rightWeather.setBackgroundResource(R.drawable.tianqi_icon6_white);
					break;
				case 6:
					rightWeather.setBackgroundResource(R.drawable.tianqi_icon7_white);
					break;
				case 7:
					rightWeather.setBackgroundResource(R.drawable.tianqi_icon8_white);
					break;
				case 8:
					rightWeather.setBackgroundResource(R.drawable.tianqi_icon9_white);
					break;
				case 9:
					rightWeather.setBackgroundResource(R.drawable.tianqi_icon10_white);
					break;
				case 10:
					rightWeather.setBackgroundResource(R.drawable.tianqi_icon11_white);
					break;
				case 11:
					rightWeather.setBackgroundResource(R.drawable.tianqi_icon12_white);
					break;
				case 12:
					rightWeather.setBackgroundResource(R.drawable.tianqi_icon13_white);
					break;
				case 13:
					rightWeather.setBackgroundResource(R.drawable.tianqi_icon14_white);
					break;
				case 14:
					rightWeather.setBackgroundResource(R.drawable.tianqi_icon15_white);
					break;
				case 15:
					rightWeather.setBackgroundResource(R.drawable.tianqi_icon16_white);
					break;
				default:
					break;
				}
			}
		}
		// The weather button is made visible whether or not an icon was matched.
		rightWeather.setVisibility(View.VISIBLE);
	}
	
	 /**
	 * 多图的处理
	 */
	protected void initScrollLayout() {
		// The picture pager is a square as wide as Constant.WIDTH.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Constant.WIDTH, Constant.WIDTH);
		contentScrollLayout.setLayoutParams(params);
		// Looping is enabled only with two or more pictures; a single picture does not wrap.
		if (diaryDetailPiclist.size() > 1) {
			contentScrollLayout.setIsLoop(true);
		}
		int scrollLayoutAcount;
		// At least one page is built, so an empty picture list still gets one page showing the
		// static placeholder.
		if (diaryDetailPiclist.size() > 0) {
			scrollLayoutAcount = diaryDetailPiclist.size();
		} else {
			scrollLayoutAcount = 1;
		}
		contentScrollLayout.removeAllViews();
		for (int i = 0; i < scrollLayoutAcount; i++) {
			View view = mInflater.inflate(R.layout.activity_details_content,null);
			// Each page inflates its own view; the field is overwritten each time and ends up
			// pointing at the last page's ImageView.
			imageView = (ImageView) view.findViewById(R.id.details_scrollContent);
			final ProgressBar Details_bar = (ProgressBar) view.findViewById(R.id.details_bar);
			final RelativeLayout static_figure_layout=(RelativeLayout) view.findViewById(R.id.static_figure_layout);
			String Url;
			if (diaryDetailPiclist.size() > 0) {
				Url = (String) diaryDetailPiclist.get(i).get("attachment");
			} else {
				Url = "";
			}
			// A page without a URL skips loading and shows the static placeholder; with a URL the
			// spinner runs until the load completes or fails.
			if (!TextUtils.isEmpty(Url)) {
				imageLoader.displayImage(Url, imageView, options,new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								Details_bar.setProgress(0);
								Details_bar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
								Details_bar.setVisibility(View.GONE);
								static_figure_layout.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								Details_bar.setVisibility(View.GONE);
								static_figure_layout.setVisibility(View.GONE);
							}
						});
			} else {
				Details_bar.setVisibility(View.GONE);
				static_figure_layout.setVisibility(View.VISIBLE);
			}

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ignores rapid repeated taps so only one full-size viewer opens.
					if (!Utils.isFastDoubleClick()) {
						if (diaryDetailPiclist.size() > 0) {
							Intent toLarger = new Intent(ClassDiaryDetailActivity.this,MultipointImageViewActivity.class);
							// Uses mPosition, the page currently shown, rather than the loop
							// index, and converts the relative "prevPath" to a full URL for the
							// viewer.
							String picUrl = (String) diaryDetailPiclist.get(mPosition).get(attachKey[2]);
							picUrl = Utils.getWholeResourcePath(ClassDiaryDetailActivity.this, picUrl,0,0);
							toLarger.putExtra("source","ClassDiaryDetail");
							toLarger.putExtra("imageFlag", "imageurl");
							toLarger.putExtra("imageURL", picUrl);
							startActivity(toLarger);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}
					}
				}
			});
			contentScrollLayout.addView(view);
		}
		initScrollLayoutIdentifierLayout(scrollLayoutAcount,contentScrollLayout);
	}
	/**
	 * 滚动栏的指标栏
	 * @param length
	 * @param contentScrollLayout
	 */
	private void initScrollLayoutIdentifierLayout(int length,DetailsScrollLayout contentScrollLayout) {
		// Dots are shown only for more than one page; they are still built so the page listener
		// has an array to update.
		if (length > 1) {
			viewIndentifierLinearLayout.setVisibility(View.VISIBLE);
		} else {
			viewIndentifierLinearLayout.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// More than 5 pictures use a 10 px gap between dots, otherwise 20 px, so many dots still
		// fit on one line.
		if (diaryDetailPiclist.size() > 5) {
			params.rightMargin = 10;
		} else {
			params.rightMargin = 20;
		}
		final int i = length;
		final ImageView[] scrollLayoutPageIndex = new ImageView[length];
		viewIndentifierLinearLayout.removeAllViews();
		for (int j = 0; j < length; j++) {
			scrollLayoutPageIndex[j] = new ImageView(ClassDiaryDetailActivity.this);
			scrollLayoutPageIndex[j].setLayoutParams(params);
			if (j == 0) {
				scrollLayoutPageIndex[j].setBackgroundResource(R.drawable.indicator_pressed);
			} else {
				scrollLayoutPageIndex[j].setBackgroundResource(R.drawable.indicator_normal);
			}
			viewIndentifierLinearLayout.addView(scrollLayoutPageIndex[j]);
		}

		// On each page change the current page is saved to mPosition and only that dot is
		// highlighted: with three pictures on page 2, dot 2 is pressed and dots 0 and 1 normal.
		contentScrollLayout.setPageListener(new DetailsScrollLayout.PageListener() {
			@Override
			public void page(int page) {
				mPosition = page;
				for (int j = 0; j < i; j++) {
					if (j == page) {
						scrollLayoutPageIndex[j].setBackgroundResource(R.drawable.indicator_pressed);
					} else {
						scrollLayoutPageIndex[j].setBackgroundResource(R.drawable.indicator_normal);
					}
				}
			}
		});

	}
	
	/**响应函数
	 * @param v 被单击的按钮
	 */
	 public void growDiaryDetailClick(View v) {
		// Shared click handler named in the click attributes of the injected views; ids not listed
		// fall through without action.
		switch (v.getId()) {
		case R.id.title_left_imageButton:// 单击返回按钮
			backToParent();
			break;
		case R.id.diary_details_block_issueHeadBox:
		case R.id.diarydetails_noimg_block_issueHeadBox://点击头像，联系老师
			// Opens a private chat with the entry's author, passing their uid, name, cuid, the
			// fixed position label and groupid "3".
			Map<String,Object> chatParentsMap = new HashMap<String, Object>();
			chatParentsMap.put("rid", classDiaryDetailModel.detailDataBean.getUid());
			chatParentsMap.put("uname", classDiaryDetailModel.detailDataBean.getUname());
			chatParentsMap.put("uPosition", "老师");
			chatParentsMap.put("cuid", classDiaryDetailModel.detailDataBean.getCuid());
			chatParentsMap.put("groupid", "3");
			Utils.justPage(ClassDiaryDetailActivity.this,	PrivateChatDialogActivity.class, chatParentsMap);
			break;
		case R.id.diary_details_playRecord_layout:
		case R.id.diary_details_playRecord_imageView:
		case R.id.diary_details_playRecord_textView:
		case R.id.diarydetails_noimg_playRecord_layout:// 播放和暂停说说语音
			// All play controls in both layouts route to the same toggle with the voice URL built
			// in initDetailContentAndComment.
			playRecordFunc(voicePath);
			break;
		default:
			break;
		}
	}
	//回退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean param = false;
		// Back first closes an open "more" or expression panel; only when neither is showing does
		// it leave the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!commentUtils.showMoreLeave() && !commentUtils.showExpressionLeave()){
				backToParent();
			}else{
				commentUtils.backButtonResponse();
			}
		}else{
			param = super.onKeyDown(keyCode,event);
		}
		return param;
	}

	/**
	 * 点击返回按钮响应
	 */
	private void backToParent(){
		// Returns the position received from the caller along with the push-right animation pair.
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("position", position);
		xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pages only when more data exists; the cursor comes from the last comment in the list so
		// the next request returns older ones.
		if (!isComplete) {
			isUpRefresh = true;
			 op = Constant.OP_OLD;
		     // commentKey[0] gives the comment's id and commentKey[8] its time, both read from the
		     // oldest loaded comment.
		     startID = (String)commonGetCommentDataModel. commentList.get(commonGetCommentDataModel.commentList.size() - 1).get(commonGetCommentDataModel. commentKey[0]);
			startTime = (String) commonGetCommentDataModel.commentList.get(commonGetCommentDataModel.commentList.size() - 1).get(commonGetCommentDataModel.commentKey[8]);
			getDiaryCommentsData();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clears the footer flag and ends the header state at once, since no reload runs on a
		// header pull.
		isUpRefresh = false;
		contentPullToRefreshView.onHeaderRefreshComplete();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// CommentUtils can consume the touch; when it returns false the event is reported
		// unhandled and not passed to the superclass.
		if(!commentUtils.touchEventResponse(event)){
			return false;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 上传录音
	 */
	protected void uploadVoice(String ReocrdPath) {
		// The upload callback is registered before the upload starts so the result cannot arrive
		// without a handler for it.
		uploadContent();
		uploadContentUtil.contentUpload(this, ReocrdPath,3);
	}

	private void uploadContent() {
		UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {
			
			@Override
			public void myCallBack(String backUrl, int backModeCode) {
				// The callback stores the returned URL and mode and hands validation and sending
				// to the handler on the main thread.
				mReocrdPath = backUrl;
				uploadMode = backModeCode;
				handler.sendEmptyMessage(CLASSDIARYDETAIL_ACTIVITY_UPLOAD_CONTENT_MSG);
			}
		});
	}
	
	
	public void PlayStop(){
		// Stops only the animation and icon of the layout recorded by isHaveImg; the media player
		// itself is left alone.
		if (isHaveImg) {
			if (null != animationDrawable && null != playRecordImageView) {
				animationDrawable.stop();
				playRecordImageView.setImageResource(R.drawable.play_left_white_02);
			}
		} else {
			if (null != animationDrawable && null != noimg_playRecord_imageView) {
				animationDrawable.stop();
				noimg_playRecord_imageView.setImageResource(R.drawable.play_left_white_02);
			}
		}
	}
	
	private void registerReceiver(){
		IntentFilter intentFilter=new IntentFilter();
		// Only this action reaches commentReceiver; the same receiver object must be passed to
		// unregisterReceiver in onDestroy.
		intentFilter.addAction("cn.com.whtxiner.stop_record_anima");
		registerReceiver(commentReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the media player, the comment helper and the adapter's receiver, then removes
		// the receiver registered in initView.
		super.onDestroy();
		Utils.destoryMedia();
		if(commentUtils != null){
			commentUtils.destroy();
		}
		if(commentAdapter!=null){
			commentAdapter.unRegistReceiver();
		}
		unregisterReceiver(commentReceiver);
	}
}
