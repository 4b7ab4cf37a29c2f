/*
 * Shows one class photo post with its comment thread and lets the user add text or voice comments
 * to it. onCreate injects views, then initView builds the helpers and list header, and initData
 * reads the intent, sets up CommentUtils and requests the first page. Server results come back
 * through OnSuccessResponse and OnFailedResponse; when these report code "1" they are handled as a
 * comment send, otherwise as a page load. Send, upload, reload and dialog steps run as messages on
 * one Handler. The title holds the comment count followed by the three-character suffix "条评论", and
 * that count is parsed back out when a comment is added and when leaving.
 */
package cn.com.evrilor.baby_classpackage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import cn.com.evrilor.baby_kindergarten.activity.PrivateChatDialogActivity;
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
import java.util.Map;

import org.json.JSONException;

/**
 * mainListView, pauseOnScroll, pauseOnFling and animateFirstListener come from
 * AbsListViewBaseActivity; this class listens for both pull directions and for responses from both
 * the load model and the send model.
 */
public class ClassPhotoCommentActivity extends AbsListViewBaseActivity
		implements ActivityInterface, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener, ServerResponse {

	@ViewInject(id = R.id.activity_photo_commtent_pullToRefreshView)
	private PullToRefreshView commtentPullToRefreshView;
	@ViewInject(id = R.id.activity_photo_commtent_list)
	private ListView commtentListview;
	@ViewInject(id = R.id.title_left_imageButton, click = "classPhotoCommentClick")
	private ImageButton backBtn;
	@ViewInject(id = R.id.activityphoto_comment_loading_layout)
	private RelativeLayout loadingLayout;
	@ViewInject(id = R.id.activityphoto_comment_content_layout)
	private RelativeLayout contentLayout;
	@ViewInject(id = R.id.name_title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.classPhoneCommentLayout)
	private View classPhoneCommentLayout;

	/**
	 * It is handed the handler and LOAD_MSG, and the handler answers that message by resetting
	 * paging and reloading from the first page.
	 */
	private LoadControlUtil loadControlUtil;;
	private static final int LOAD_MSG = 6;
	private XinerWindowManager xinerWindowManager;
	private UploadContentUtil uploadContentUtil;
	private CommentUtils commentUtils;
	private MyProgressDialog myProgressDialog;
	private final int CLASSPHOTOCOMMENT_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;
	private final int CLASSPHOTOCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;
	private static final int UPLOAD_CONTENT_MSG = 5;
	/**
	 * After a voice upload this holds the backUrl from the upload callback, not the local file
	 * path.
	 */
	private String mReocrdPath = "";// 录音文件地址
	private String mReocrdSecond = "";// 录音长度
	/**
	 * Set to 1 for text comments; for voice it takes the backModeCode from the upload callback. It
	 * is sent as a string.
	 */
	private int uploadMode = 0;
	private final static int SEND_CONTEN_MSG = 4;
	private boolean isComplete = false;
	/**
	 * True while a footer (older page) load runs: it hides the full-screen loading layer and makes
	 * finishRefresh close the footer spinner.
	 */
	private boolean isUpRefresh = false;
	/**
	 * An empty op, startID and startTime request the newest page; op "old" with the last row's id
	 * and time requests the page before it.
	 */
	private String startID = "";
	private String startTime = "";
	private String op = "";
	/**
	 * "0" means no more pages and "1" means more exist; refreshAdapter reads it after each load.
	 */
	private String nextDataList = "0";
	private String moduleCode = "";
	private CommonSendCommentsModel commonSendCommentsModel;
	@ViewInject(id = R.id.activity_photo_commtent_time)
	private MyTextView commtent_time;
	@ViewInject(id = R.id.activity_photo_commtent_baby_name)
	private MyTextView commtent_Name;
	@ViewInject(id = R.id.activity_photo_commtent_content)
	private MyTextView commtent_Connent;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	@ViewInject(id = R.id.activity_photo_commtent_headImage)
	private ImageView headImage;
	private String titleTime = "";
	private String titleContent = "";
	private String headUrl = "";
	private String titleName = "";
	private String muid = "";
	private String cuid = "";
	private String mPosition = "";
	private String id = "";
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	private DisplayImageOptions options;
	private CommentAdapter adapterActivityPhotoComments;
	private CommonGetCommentDataModel commentDataModel;
	private LayoutInflater mInflater;
	private View headView;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			/** 开始Dialog **/
			case CLASSPHOTOCOMMENT_ACTIVITY_START_PROGRESSDIALOG_MSG:
				myProgressDialog.show();
				break;
			/** 关闭Dialog **/
			case CLASSPHOTOCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case SEND_CONTEN_MSG:
				// An empty text field means the comment is a voice recording.
				if (TextUtils.isEmpty(commentUtils.getSendContent())) {// 语音
					if (!(TextUtils.isEmpty(commentUtils.getReocrdPath()))) {
						String ReocrdPath = commentUtils.getReocrdPath();
						File file = new File(ReocrdPath);
						if (file.exists()) {
							Utils.playVoice(ReocrdPath);
							// The prepared callback stores the clip length in mReocrdSecond and
							// then releases the player, so the duration is filled in
							// asynchronously.
							Utils.setPreparedListener(new Utils.PreparedListener() {

								@Override
								public void prepared() {
									String totalSeconds = String
											.valueOf(Utils.getTotalSeconds());
									mReocrdSecond = totalSeconds;
									Utils.destoryMedia();
								}
							});
						}
						// The upload starts whether or not the file exists.
						voiceToSb(ReocrdPath);
					}
				} else {// 文本
					uploadMode = 1;
					classPhotoCommentThread();
				}
				break;
			case UPLOAD_CONTENT_MSG:
				// A returned URL of 8 characters or fewer is treated as a failed upload.
				if (mReocrdPath.length() > 8) {
					classPhotoCommentThread();
				} else {
					Utils.showToast(ClassPhotoCommentActivity.this,
							R.string.send_failedStr);
				}
				break;
			case LOAD_MSG:
				// Clearing the list and the paging keys makes the next request fetch the first
				// page again.
				if (commentDataModel.commentList.size() > 0) {
					commentDataModel.commentList.clear();
				}
				op = "";
				startID = "";
				startTime = "";
				getActivityPhotoCommentThread();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_comments);
		// Injection must run before the assignment below and initView, because annotated fields
		// are null until it runs.
		XinerActivity.initInjectedView(this);
		// The base class's scroll and pause handling works on mainListView.
		mainListView = commtentListview;
		initView();
		initData();
	}

	@Override
	public void initView() {
		Utils.initStart(this);
		title.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		xinerWindowManager = XinerWindowManager.create(this);
		uploadContentUtil = new UploadContentUtil();
		// LOAD_MSG is the message the handler uses to reset paging and reload.
		loadControlUtil = new LoadControlUtil(this, contentLayout,
				loadingLayout, handler, LOAD_MSG);
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true);
		}
		commentDataModel = new CommonGetCommentDataModel(this);
		commentDataModel.addResponseListener(this);
		options = circleImageViewOptions.getOptionsClickHead(true);
		// The second injection pass binds annotated fields against headView, so ids that exist
		// only in the header layout resolve.
		headView = mInflater.inflate(
				R.layout.activity_class_photo_comment_header, null);
		XinerActivity.initInjectedView(this, headView);
		((ListView) mainListView).addHeaderView(headView);
		commtentPullToRefreshView.setOnHeaderRefreshListener(this);
		commtentPullToRefreshView.setOnFooterRefreshListener(this);
		// The pull-down header is removed; onHeaderRefresh only completes and never reloads.
		commtentPullToRefreshView.removeHeaderView();
	}

	@Override
	public void initData() {
		// The intent must be read first because the request uses id, and initRecordFunc creates
		// the commentUtils that the handler's send path reads.
		getIntentData();
		initRecordFunc();
		getActivityPhotoCommentThread();
	}

	private void getIntentData() {
		Map<String, Object> intentMap = xinerWindowManager
				.getIntentParam(ClassPhotoCommentActivity.this);
		moduleCode = "4";
		// A missing key becomes the string "null", because String.valueOf(null) returns it.
		id = String.valueOf(intentMap.get("id"));
		muid = String.valueOf(intentMap.get("uid"));
		cuid = String.valueOf(intentMap.get("cuid"));
		headUrl = String.valueOf(intentMap.get("headUrl"));
		titleName = String.valueOf(intentMap.get("titleName"));
		titleTime = String.valueOf(intentMap.get("titleTime"));
		titleContent = String.valueOf(intentMap.get("titleContent"));
		mPosition = String.valueOf(intentMap.get("position"));
		String comnum = String.valueOf(intentMap.get("comnum"));
		// For example, comnum "5" makes the title "5条评论".
		title.setText(new StringBuilder(String.valueOf(comnum)).append("条评论")
				.toString());
	}

	private void initRecordFunc() {
		View titleView = findViewById(R.id.activity_photo_comment_title);
		View bottomView = findViewById(R.id.activity_photo_comment_footer);
		View contentView = findViewById(R.id.activity_photo_commtent_linearLayout);
		View UIVIew = findViewById(R.id.activity_photo_commtent_ui_linearLayout);
		commentUtils = new CommentUtils(ClassPhotoCommentActivity.this,
				titleView, bottomView, contentView, UIVIew, handler,
				SEND_CONTEN_MSG);
		commentUtils.init();
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Code "1" is a failed send, so the progress dialog is closed; otherwise the list load
		// failed and loadLayer shows 2 for no network or 4 for other errors.
		if (code.equals("1")) {
			Utils.requestFailedToast(ClassPhotoCommentActivity.this, strMsg);
			handler.sendEmptyMessage(CLASSPHOTOCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		} else if (Constant.DNF_CODE.equals(code)) {
			handler.sendEmptyMessage(CLASSPHOTOCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		} else {
			if ("NetworkNotConnect".equals(strMsg)) {
				loadControlUtil.loadLayer(2);
			} else {
				loadControlUtil.loadLayer(4);
			}
			finishRefresh();
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if (code.equals("1")) {
			insertComment();
		} else {
			// Copied before initContentData because refreshAdapter decides footer visibility from
			// it.
			nextDataList = commentDataModel.nextDataList;
			initContentData();
			finishRefresh();
		}
	}

	private void getActivityPhotoCommentThread() {
		// Only first or reset loads cover the screen with the loading layer; footer loads keep the
		// list visible.
		if (!isUpRefresh)
			loadControlUtil.loadLayer(0);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("pid", id);
		param.put("module", moduleCode);
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("code", "1");
		param.put("category", "class");
		commentDataModel.StartRequest(param);
	}

	private void initContentData() {
		commtent_time.setText(titleTime);
		commtent_Name.setText(titleName);
		commtent_Connent.setText(titleContent);
		imageLoader.displayImage(headUrl, headImage, options);
		// Tapping the poster's avatar opens a private chat with muid, with the position fixed to
		// the teacher label and groupid "3".
		headImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("rid", muid);
				map.put("uname", titleName);
				map.put("uPosition", "老师");
				map.put("cuid", cuid);
				map.put("groupid", "3");
				Utils.justPage(ClassPhotoCommentActivity.this,
						PrivateChatDialogActivity.class, map);
			}
		});
		refreshAdapter();
		// Layer 1 shows the content layout once data is bound.
		loadControlUtil.loadLayer(1);
	}

	private void refreshAdapter() {
		// Any value other than "0" or "1" leaves isComplete and the footer unchanged.
		if ("0".equals(nextDataList)) {
			isComplete = true;
			commtentPullToRefreshView.removeFooterView();
		} else if ("1".equals(nextDataList)) {
			isComplete = false;
			commtentPullToRefreshView.showFooterView();
		}
		adapterChoose();
	}

	private void adapterChoose() {
		// The adapter is built once over the model's commentList; later loads pass the same list
		// to updateList.
		if (adapterActivityPhotoComments == null) {
			adapterActivityPhotoComments = new CommentAdapter(
					ClassPhotoCommentActivity.this,
					commentDataModel.commentList, commentDataModel.commentKey,
					options, animateFirstListener, imageLoader,
					classPhoneCommentLayout);
			((ListView) mainListView)
					.setAdapter(adapterActivityPhotoComments);
		} else {
			adapterActivityPhotoComments.updateList(commentDataModel.commentList);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When commentUtils consumes the touch, the event is not passed on to the activity.
		if (!commentUtils.touchEventResponse(event)) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Defaults are false for scroll and true for fling when no state was saved.
		pauseOnScroll = savedInstanceState.getBoolean("STATE_PAUSE_ON_SCROLL",
				false);
		pauseOnFling = savedInstanceState
				.getBoolean("STATE_PAUSE_ON_FLING", true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is re-created on each resume so that restored pause flags take effect.
		applyScrollListener();
	}

	private void applyScrollListener() {
		commtentListview.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, pauseOnScroll, pauseOnFling));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("STATE_PAUSE_ON_SCROLL", pauseOnScroll);
		outState.putBoolean("STATE_PAUSE_ON_FLING", pauseOnFling);
	}

	public void classPhotoCommentClick(View v) {
		// Taps that come too fast after the last one are ignored.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				backToParent();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If the more panel or the expression panel is open, back closes it and stays on this
			// screen.
			if (commentUtils.showMoreLeave() || commentUtils.showExpressionLeave()) {
				commentUtils.backButtonResponse();
				return false;
			}
			backToParent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backToParent() {
		String titleNum = String.valueOf(title.getText());
		// The last three characters of the title are the suffix, so "12条评论" (5 characters) gives
		// substring "12". A title such as "null条评论" fails to parse.
		int num = Integer.parseInt(titleNum.substring(0, titleNum.length() - 3));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("position", mPosition);
		// The parent gets back the list position and the current count so it can update that row.
		map.put("comnum", new StringBuilder(String.valueOf(num)).toString());
		xinerWindowManager.WindowBackResult(ClassPhotoCommentActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The older-page request is built from the current last row; it needs a non-empty list,
		// and isComplete stops it once the server has reported no more pages.
		if (!isComplete) {
			op = "old";
			isUpRefresh = true;
			// commentKey[0] is read as the row id and commentKey[8] as its time.
			startID = commentDataModel.commentList
					.get(commentDataModel.commentList.size() - 1)
					.get(commentDataModel.commentKey[0]).toString();
			startTime = commentDataModel.commentList
					.get(commentDataModel.commentList.size() - 1)
					.get(commentDataModel.commentKey[8]).toString();
			getActivityPhotoCommentThread();
		}
	}

	/**
	 * A new send model is made for each send, and the progress dialog is shown through the handler
	 * before the request.
	 */
	protected void classPhotoCommentThread() {
		handler.sendEmptyMessage(CLASSPHOTOCOMMENT_ACTIVITY_START_PROGRESSDIALOG_MSG);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("uploadMode", new StringBuilder().append(uploadMode)
				.toString());
		param.put("id", id);
		param.put("module", moduleCode);
		param.put("mReocrdPath", mReocrdPath);
		param.put("mReocrdSecond", mReocrdSecond);
		param.put("code", "1");
		// commentUtils is passed into the send model alongside the parameters.
		commonSendCommentsModel = new CommonSendCommentsModel(
				ClassPhotoCommentActivity.this, commentUtils);
		commonSendCommentsModel.addResponseListener(this);
		commonSendCommentsModel.StartRequest(param);
	}

	private void insertComment() {
		// The comment was accepted, so the input is cleared and an open expression panel is
		// closed.
		commentUtils.cleanEditText();
		if (commentUtils.showExpressionLeave()) {
			commentUtils.backButtonResponse();
		}
		// The sender's own avatar is requested at 120 by 120.
		String headImgUrl = Utils.getAvatarUrl(
				ClassPhotoCommentActivity.this, Constant.UID, 120, 120);
		Map<String, Object> map;
		map = new HashMap<String, Object>();
		// The local row fills keys 1 to 7 from the current user's globals; keys 0 and 8 are not
		// set on it.
		map.put(commentDataModel.commentKey[1], Constant.CONTENT);
		map.put(commentDataModel.commentKey[2], Constant.CONTENT_TYPE);
		map.put(commentDataModel.commentKey[3], mReocrdSecond);
		map.put(commentDataModel.commentKey[4], headImgUrl);
		map.put(commentDataModel.commentKey[5], Constant.RELATIONNAME);
		map.put(commentDataModel.commentKey[6], Constant.ME);
		map.put(commentDataModel.commentKey[7],
				getString(R.string.just_now));
		// The row is inserted at index 0 so that it appears first.
		commentDataModel.commentList.add(0, map);
		adapterChoose();
		((ListView) mainListView).requestFocusFromTouch();
		((ListView) mainListView).setSelection(1);
		String titleNum = String.valueOf(title.getText());
		// The count is raised by one, so "12条评论" becomes "13条评论".
		int num = Integer.parseInt(titleNum.substring(0, titleNum.length() - 3));
		title.setText(new StringBuilder(String.valueOf(num + 1)).append("条评论")
				.toString());
		handler.sendEmptyMessage(CLASSPHOTOCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}

	protected void voiceToSb(String reocrdPath) {
		// The callback is registered before contentUpload starts, so the result reaches this
		// activity. Mode 3 is passed for the recording.
		uploadContent();
		uploadContentUtil.contentUpload(ClassPhotoCommentActivity.this,
				reocrdPath, 3);
	}

	private void uploadContent() {
		UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {

			@Override
			public void myCallBack(String backUrl, int backModeCode) {
				mReocrdPath = backUrl;
				uploadMode = backModeCode;
				// The result is handled on the handler, which sends the comment only if the
				// returned URL looks valid.
				handler.sendEmptyMessage(UPLOAD_CONTENT_MSG);
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulling down only resets the footer flag and closes the header; it does not reload.
		isUpRefresh = false;
		commtentPullToRefreshView.onHeaderRefreshComplete();
	}

	private void finishRefresh() {
		// The footer spinner is closed only for footer loads, since first loads use the loading
		// layer instead.
		if (isUpRefresh) {
			commtentPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter exists only after a successful load, so its receiver is unregistered only
		// then.
		if (adapterActivityPhotoComments != null) {
			adapterActivityPhotoComments.unRegistReceiver();
		}
	}
}
