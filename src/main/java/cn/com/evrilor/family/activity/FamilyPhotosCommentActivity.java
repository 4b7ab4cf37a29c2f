/*
 * Shows the comments on one family photo under a header describing the post, loads older comments
 * when the list footer is pulled, and sends new text or voice comments. onCreate must point
 * mainListView at the list before initView adds the header. initView must create the window
 * manager before initData reads the launch parameters and asks CommonGetCommentDataModel for the
 * first page. That model and every CommonSendCommentsModel report back to OnSuccessResponse and
 * OnFailedResponse, where a code of "1" is handled as a sent comment and any other code as a
 * loaded page. The paging cursor (op, startID, startTime) and the voice fields (mReocrdPath,
 * mReocrdSecond, uploadMode) are shared by the handler, the callbacks and the request builders.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.apater.CommentAdapter;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.model.CommonGetCommentDataModel;
import cn.com.evrilor.model.CommonSendCommentsModel;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommentUtils;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FamilyPhotosCommentActivity extends AbsListViewBaseActivity
		implements ActivityInterface,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener,ServerResponse{
	//消息集合	
	private static final int SEND_CONTEN_MSG = 4;
	/**
	 * Posted by the upload callback once the recorded voice has been uploaded, so the comment is
	 * sent from the main thread.
	 */
	private static final int UPLOAD_CONTENT_MSG = 5;
	/**
	 * Given to LoadControlUtil as the message to post when the page must be reloaded; the handler
	 * then clears the list and requests the first page again.
	 */
	private static final int LOAD_MSG = 6;
	/**
	 * Both progress-dialog messages are routed through the handler, so the dialog is shown and
	 * dismissed on the main thread.
	 */
	private final int FAMILYPHOTOSCOMMENT_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;
	private final int FAMILYPHOTOSCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;
	@ViewInject(id = R.id.classPhoneCommentLayout)
	private View mainView;
	@ViewInject(id = R.id.activityphoto_comment_loading_layout)
	private RelativeLayout loadingLayout;
	@ViewInject(id = R.id.activityphoto_comment_content_layout)
	private RelativeLayout contentLayout;

	@ViewInject(id = R.id.activity_photo_commtent_pullToRefreshView)
	private PullToRefreshView commtentPullToRefreshView; // 刷新组件
	@ViewInject(id = R.id.activity_photo_commtent_list)
	private ListView commentListview; // 评论区域listview
	@ViewInject(id = R.id.title_left_imageButton, click = "classPhotoCommentClick")
	private ImageButton backBtn;
	@ViewInject(id = R.id.name_title_main_textView)
	private MyTextView title;
	private CommentUtils commentUtils;
    private UploadContentUtil uploadContentUtil;
	private LoadControlUtil loadControlUtil;
	private MyProgressDialog myProgressDialog;
	private CommentAdapter adapter;
	private XinerWindowManager xinerWindowManager;
	/**
	 * Set from the upload callback and sent as the voice comment's path; UPLOAD_CONTENT_MSG sends
	 * only when it is longer than 8 characters.
	 */
	private String mReocrdPath = "";
	/**
	 * Filled in asynchronously by the media prepared listener with the clip length in seconds;
	 * sent with the comment and stored in the locally inserted entry.
	 */
	private String mReocrdSecond = "";
	// 上传方式，文字评论为1
	private int uploadMode = 1;

	@ViewInject(id = R.id.activity_photo_commtent_headImage)
	private ImageView headImage; // 头像
	@ViewInject(id = R.id.activity_photo_commtent_baby_name)
	private MyTextView commtent_Name; // 用户名
	@ViewInject(id = R.id.activity_photo_commtent_time)
	private MyTextView commtent_time; // 上传时间
	@ViewInject(id = R.id.activity_photo_commtent_content)
	private MyTextView commtent_Connent; // 评论内容

	private CommonGetCommentDataModel familyPhotosCommentModel;
	private CommonSendCommentsModel commonSendCommentsModel;
	/**
	 * Set once the server reports no next page ("0"); while true, footer pulls send no request.
	 */
	private boolean isComplete = false; // 没有评论了
	/**
	 * Becomes true after the first footer pull and stays true unless a header refresh resets it,
	 * so finishRefresh keeps completing the footer animation.
	 */
	private boolean isUpRefresh = false;// 点击刷新或底部刷新
	/**
	 * The cursor for the next page is taken from the last loaded comment, using its keys
	 * commentKey[0] and commentKey[8].
	 */
	private String startID = ""; // 下一页图片评论id
	private String startTime = ""; // 下一页图片评论的时间
	/**
	 * Empty for the first page and Constant.OP_OLD when asking for older comments.
	 */
	private String op = ""; // 下一页为old

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private String id = "";
	private String uid = "";
	private String headUrl = "", titleName = "", titleTime = "",titleContent = "";
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	private DisplayImageOptions headOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_comments);
		XinerActivity.initInjectedView(this);
		// Must come before initView, which casts mainListView to add the header view.
		mainListView = commentListview;
		initView();
		initData();
	}

	@Override
	public void initView() {
		Utils.initStart(this);
		// 设置标题
		title.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
		// 网络状态
		loadControlUtil = new LoadControlUtil(this, contentLayout,
				loadingLayout, handler, LOAD_MSG);
        //进度条
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(this, true);
        }
		// 数据
		familyPhotosCommentModel = new CommonGetCommentDataModel(this);
		familyPhotosCommentModel.addResponseListener(this);
		headOptions = circleImageViewOptions.getOptionsClickHead(true);

		View headView = LayoutInflater.from(this).inflate(
				R.layout.activity_class_photo_comment_header, null);
		// Injects fields again against the inflated header, so views that exist only in the header
		// can be bound. The header is added here, before adapterChose first calls setAdapter.
		XinerActivity.initInjectedView(this, headView);
		((ListView) mainListView).addHeaderView(headView);
		// Created here because getIntentData, called from initData, reads the launch parameters
		// through it.
		xinerWindowManager = XinerWindowManager.create(this);
		
		uploadContentUtil = new UploadContentUtil();
		
		
		commtentPullToRefreshView.setOnHeaderRefreshListener(this);
		commtentPullToRefreshView.setOnFooterRefreshListener(this);
		// The pull-down header is hidden, so only footer pulls trigger loading; onHeaderRefresh
		// just ends its animation.
		commtentPullToRefreshView.removeHeaderView();
	}

	@Override
	public void initData() {
		getIntentData();
		initRecordFunc();
		// isUpRefresh is false at startup, so the first load shows loading layer 0.
		if (!isUpRefresh)
			loadControlUtil.loadLayer(0);
		Map<String, Object> param = addMap();
		familyPhotosCommentModel.StartRequest(param);
	}

	/**
	 * Builds the comment-list request from the current cursor. For a first page this is op "",
	 * startID "", startTime "", with the photo id as pid and module "4".
	 */
	private Map<String, Object> addMap() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("pid", id); // 图片id
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("module", "4");
		return param;
	}

	/**
	 * String.valueOf turns an absent key into the text "null", not an empty string, so such a
	 * value is shown as is.
	 */
	private void getIntentData() {
		Map<String, Object> intentMap = xinerWindowManager
				.getIntentParam(this);
		id = String.valueOf(intentMap.get("id"));
		headUrl = String.valueOf(intentMap.get("headUrl"));
		uid = String.valueOf(intentMap.get("uid"));
		titleName = String.valueOf(intentMap.get("titleName"));
		titleTime = String.valueOf(intentMap.get("titleTime"));
		titleContent = String.valueOf(intentMap.get("titleContent"));
	}

	/**
	 * 录音必需的一些功能生成方法
	 */
	private void initRecordFunc() {
		View titleView = findViewById(R.id.activity_photo_comment_title);
		View bottomView = findViewById(R.id.activity_photo_comment_footer);
		View contentView = findViewById(R.id.activity_photo_commtent_linearLayout);
		View UIVIew = findViewById(R.id.activity_photo_commtent_ui_linearLayout);
		// CommentUtils receives the handler and SEND_CONTEN_MSG, so its send action arrives in the
		// handler's SEND_CONTEN_MSG case.
		commentUtils = new CommentUtils(this, titleView, bottomView,
				contentView, UIVIew, handler, SEND_CONTEN_MSG);
		commentUtils.init();
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// For code "1" a toast is shown and the sending dialog is closed. For DNF_CODE only the
		// dialog is closed. Any other failure switches to layer 2 when the network is down, or
		// layer 4 otherwise, and stops a running footer refresh.
		if (code.equals("1")) {
			Utils.requestFailedToast(this, strMsg);
            handler.sendEmptyMessage(FAMILYPHOTOSCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		}else if (Constant.DNF_CODE.equals(code)) {		
            handler.sendEmptyMessage(FAMILYPHOTOSCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
        }else {
			if ("NetworkNotConnect".equals(strMsg)){
				loadControlUtil.loadLayer(2);
			}else{
				loadControlUtil.loadLayer(4);
			}
			finishRefresh();
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Code "1" means a comment was sent, so the new comment is added locally and no reload is
		// requested.
		if (code.equals("1")) {
			insertComment();
		} else {
			setContentData(familyPhotosCommentModel.commentList);
			loadControlUtil.loadLayer(1);
			finishRefresh();
		}
	}

	/**
	 * 为HEAD添加数据
	 * @param list
	 */
	private void setContentData(List<Map<String, Object>> list) {
		// Runs on every loaded page and refills the header from the launch parameters.
		commtent_time.setText(titleTime);
		commtent_Name.setText(titleName);
		if(TextUtils.isEmpty(titleContent)){
			commtent_Connent.setVisibility(View.GONE);
		}else{
			commtent_Connent.setVisibility(View.VISIBLE);
			commtent_Connent.setText(titleContent);
		}
		imageLoader.displayImage(headUrl, headImage, headOptions);
		headImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the avatar opens a chat with the poster, except when the poster is the
				// current user.
				if(!Constant.UID.equals(uid)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("rid", uid);
					map.put("uname", titleName);
					Utils.justPage(FamilyPhotosCommentActivity.this, FamilyChatDialogActivity.class,map);
				}
			}
		});
		
		// Counts the comments currently held in the model's list. insertComment later parses this
		// text back, so it must keep the form "<number>条评论".
		title.setText(familyPhotosCommentModel.commentList.size() + "条评论");
		refreshAdapter(list);
	}

	/**
	 * The next-page flag "0" ends paging and removes the footer, and "1" shows it. Any other value
	 * leaves isComplete and the footer as they were.
	 */
	private void refreshAdapter(List<Map<String, Object>> list) {
		// 下页请求标签(0：没有 1：有)
		if ("0".equals(familyPhotosCommentModel.nextDataList)) {
			isComplete = true;
			commtentPullToRefreshView.removeFooterView();
		} else if ("1".equals(familyPhotosCommentModel.nextDataList)) {
			isComplete = false;
			commtentPullToRefreshView.showFooterView();
		}
		adapterChose();
		loadControlUtil.loadLayer(1);
	}

	private void adapterChose() {
		// 是否需要封号聊天功能的开关
		Constant.NEED_CHAT = true;
		// The adapter is created once around the model's list, and later pages only call
		// updateList.
		if (adapter == null) {
			adapter = new CommentAdapter(this,
					familyPhotosCommentModel.commentList,
					familyPhotosCommentModel.commentKey, headOptions,
					animateFirstListener, imageLoader,mainView);
			((ListView) mainListView).setAdapter(adapter);
		} else {
			adapter.updateList(familyPhotosCommentModel.commentList);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event reaches the default handling only when CommentUtils returns true; otherwise
		// false is returned.
		return commentUtils.touchEventResponse(event) ? super
				.onTouchEvent(event) : false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Restores the image-loading pause flags, with scrolling not paused and flinging paused by
		// default. The keys match those written in onSaveInstanceState.
		pauseOnScroll = state.getBoolean("STATE_PAUSE_ON_SCROLL", false);
		pauseOnFling = state.getBoolean("STATE_PAUSE_ON_FLING", true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The scroll listener is set again on each resume, so the restored pause flags take
		// effect.
		applyScrollListener();
	}

	private void applyScrollListener() {
		commentListview.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, pauseOnScroll, pauseOnFling));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("STATE_PAUSE_ON_SCROLL", pauseOnScroll);
		outState.putBoolean("STATE_PAUSE_ON_FLING", pauseOnFling);
	}

	public void classPhotoCommentClick(View v) {
		// Fast repeated taps are ignored. The loading-layout case clears the list and cursor and
		// requests the first page, as LOAD_MSG does.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				backToParent();
				break;
			case R.id.activityphoto_comment_loading_layout:
				if (familyPhotosCommentModel.commentList.size() > 0)
					familyPhotosCommentModel.commentList.clear();
				op = "";
				startID = "";
				startTime = "";
				Map<String, Object> param = addMap();
				familyPhotosCommentModel.StartRequest(param);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			// Back leaves the screen only when neither the "more" panel nor the expression panel
			// is open; otherwise it just closes the open panel.
			if (!commentUtils.showMoreLeave() && !commentUtils.showExpressionLeave()) {
				backToParent();
				return true;
			} else {
				commentUtils.backButtonResponse();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backToParent() {		
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Needs at least one loaded comment, because the cursor is read from the last list entry.
		// Example: with 20 comments, entry 19 gives startID and startTime for the older page.
		if (!isComplete) {
			op = Constant.OP_OLD;
			isUpRefresh = true;
			startID = familyPhotosCommentModel.commentList
					.get(familyPhotosCommentModel.commentList.size() - 1)
					.get(familyPhotosCommentModel.commentKey[0]).toString();
			startTime = familyPhotosCommentModel.commentList
					.get(familyPhotosCommentModel.commentList.size() - 1)
					.get(familyPhotosCommentModel.commentKey[8]).toString();
			Map<String, Object> param = addMap();
			familyPhotosCommentModel.StartRequest(param);
		}
	}

	/**
	 * Ends the footer animation only once a footer pull has happened.
	 */
	private void finishRefresh() {
		if (isUpRefresh) {
			commtentPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isUpRefresh = false;
		commtentPullToRefreshView.onHeaderRefreshComplete();
	}

	/**
	 * Shows the progress dialog, then sends the comment through a new CommonSendCommentsModel that
	 * reports back to this activity. uploadMode is 1 for text or the code returned by the voice
	 * upload.
	 */
	protected void classPhotoCommentThread() {
        handler.sendEmptyMessage(FAMILYPHOTOSCOMMENT_ACTIVITY_START_PROGRESSDIALOG_MSG);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("uploadMode", uploadMode + "");
		param.put("id", id);
		param.put("mReocrdPath", mReocrdPath);
		param.put("mReocrdSecond", mReocrdSecond);
		param.put("module", "4");
		commonSendCommentsModel = new CommonSendCommentsModel(
				this, commentUtils);
		commonSendCommentsModel.addResponseListener(this);
		commonSendCommentsModel.StartRequest(param);
	}

	/**
	 * 评论成功后，将新评论插入列表顶部并更新标题中的评论数
	 */
	private void insertComment() {		
		// Builds a local entry from the current user's values, so the new comment appears without
		// reloading the list.
		commentUtils.cleanEditText();
		if(commentUtils.showExpressionLeave()){//评论后隐藏表情页
			commentUtils.backButtonResponse();
		}
		String headImgUrl = Utils.getAvatarUrl(this, Constant.UID, 120, 120);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(familyPhotosCommentModel.commentKey[1], Constant.CONTENT);
		map.put(familyPhotosCommentModel.commentKey[2],
				Constant.CONTENT_TYPE);
		map.put(familyPhotosCommentModel.commentKey[3], mReocrdSecond);
		map.put(familyPhotosCommentModel.commentKey[4], headImgUrl);
		map.put(familyPhotosCommentModel.commentKey[5],
				Constant.RELATIONNAME);
		map.put(familyPhotosCommentModel.commentKey[6], Constant.ME);
		map.put(familyPhotosCommentModel.commentKey[7], getString(R.string.just_now));
		// Inserted at index 0, so it becomes the first comment. The following setSelection(1)
		// targets it, because position 0 of the list is the header view.
		familyPhotosCommentModel.commentList.add(0, map);
		adapterChose();
		((ListView) mainListView).requestFocusFromTouch();
		((ListView) mainListView).setSelection(1);
		String titleNum = String.valueOf(title.getText());
		// Strips the 3-character suffix "条评论" and adds one. Example: "12条评论" has 5 characters, so
		// substring(0, 2) gives "12" and the title becomes "13条评论".
		int num = Integer.parseInt(titleNum.substring(0,titleNum.length()-3));
		title.setText(++num +"条评论");
		handler.sendEmptyMessage(FAMILYPHOTOSCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FAMILYPHOTOSCOMMENT_ACTIVITY_START_PROGRESSDIALOG_MSG:
				myProgressDialog.show();
				break;
			case FAMILYPHOTOSCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case SEND_CONTEN_MSG:
				// Typed text has priority: any non-empty text is sent as a text comment. With no
				// text, a recorded file is uploaded as voice, and with neither the message is
				// dropped.
				if (TextUtils.isEmpty(commentUtils.getSendContent())) {
					if (!TextUtils.isEmpty(commentUtils.getReocrdPath())) {
						String path = commentUtils.getReocrdPath();
						File file = new File(path);
						// Playing the file is how its length is found. When the player is
						// prepared, the total seconds go into mReocrdSecond and the media is
						// released.
						if (file.exists()) {
							Utils.playVoice(path);
							Utils.setPreparedListener(new Utils.PreparedListener() {
								@Override
								public void prepared() {
									String second = String.valueOf(Utils.getTotalSeconds());
									mReocrdSecond = second;
									Utils.destoryMedia();
								}
							});
						}
						// Uploads the recording even if the file does not exist; the upload
						// callback then decides through UPLOAD_CONTENT_MSG.
						voiceToSb(path);
					} else {
						return;
					}
				} else {
					uploadMode = 1;
					classPhotoCommentThread();
				}
				break;
			case UPLOAD_CONTENT_MSG:
				// An uploaded path of 8 characters or fewer, including an empty one, is handled as
				// a failed upload and only a toast is shown.
				if (mReocrdPath.length() > 8) {
					classPhotoCommentThread();
				} else {
					Utils.showToast(FamilyPhotosCommentActivity.this,
							R.string.send_failedStr);
				}
				break;
			case LOAD_MSG:
				// The list and the paging cursor are cleared before reloading, so the first page
				// is loaded again.
				familyPhotosCommentModel.commentList.clear();
				op = "";
				startID = "";
				startTime = "";
				// 根据网络加载
				Map<String, Object> param = addMap();
				familyPhotosCommentModel.StartRequest(param);
				break;
			default:
				break;
			}
		}
	};

    /**
     * 语音转sb
     * 
     * @param url
     */
    protected void voiceToSb(String url) {
        // The callback is registered before the upload starts, so its result is not missed; 3 is
        // passed as the upload mode.
        uploadContent();
        uploadContentUtil.contentUpload(this, url, 3);
    }

    /*
     * 录音文件转码成sb
     */
    private void uploadContent() {
        // Registered through UploadContentUtil's static setter, not on the instance used in
        // voiceToSb. The callback stores the returned path and mode, then hands off to the
        // handler.
        UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {
            @Override
            public void myCallBack(String backUrl, int backModeCode) {
                mReocrdPath = backUrl;
                uploadMode = backModeCode;
                handler.sendEmptyMessage(UPLOAD_CONTENT_MSG);
            }
        });
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the adapter's receiver if it was ever created.
		if (adapter != null)
			adapter.unRegistReceiver();
		// 是否需要封号聊天功能的开关(否为默认)
		Constant.NEED_CHAT = false;
	}
}
