/*
 * Shows the comment list for one item whose id, title and time arrive as intent parameters, and
 * lets the user post text or voice comments to it. Comments load a page at a time through
 * CommonGetCommentDataModel, with op, startID and startTime as the paging cursor; pulling the
 * footer fetches older entries. Voice comments go through several steps: the recording is played
 * to read its length, uploaded, and then the returned path is sent. Every success and failure
 * comes back through the ServerResponse callbacks, and UI work is moved onto the main thread by
 * posting messages to a Handler.
 */
package cn.com.evrilor.baby_classpackage.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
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
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ParentsAccompanyCommentActivity extends AbsListViewBaseActivity implements
		ActivityInterface, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener, ServerResponse {

	@ViewInject(click = "parentsAccompanyCommentClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	@ViewInject(id = R.id.name_title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.activity_photo_commtent_title)
	private MyTextView commtent_title;

	@ViewInject(id = R.id.activity_photo_commtent_list)
	private ListView commtentListview;
	@ViewInject(id = R.id.activity_photo_commtent_pullToRefreshView)
	private PullToRefreshView commtentPullToRefreshView;

	@ViewInject(id = R.id.activityphoto_comment_content_layout)
	private RelativeLayout contentLayout;

	@ViewInject(id = R.id.activityphoto_comment_loading_layout)
	private RelativeLayout loadingLayout;

	@ViewInject(id = R.id.parnts_accompany_detail_layout)
	private View mainView;
	/**
	 * Holds the upload result for a voice comment; the upload callback sets it, and
	 * UPLOAD_CONTENT_MSG then checks it before sending.
	 */
	private String mReocrdPath = "";
	/**
	 * Duration of the recording, filled in when playback is prepared.
	 */
	private String mReocrdSecond = "";
	private LoadControlUtil loadControlUtil; // 加载逻辑处理类
	private MyProgressDialog myProgressDialog; // 进度框
	private CommonGetCommentDataModel commenGetCommentDataModel;
	private CommonSendCommentsModel commonSendCommentsModel;
	private CommentAdapter adapterActivityPhotoComments;

	private UploadContentUtil uploadContentUtil;
	private XinerWindowManager xinerWindowManager;

	/**
	 * Sent as "uploadMode": set to 1 for a text comment, or to the mode code the upload callback
	 * returns for a voice comment.
	 */
	private int uploadMode = 0;
	/**
	 * Set when the server reports that no further page exists, which blocks later footer
	 * refreshes.
	 */
	private boolean isComplete = false;
	/**
	 * True while a footer load is running; it stops the loading layer from covering the list and
	 * tells finishRefresh to close the footer.
	 */
	private boolean isUpRefresh = false;
	private String startID = "";
	private String startTime = "";
	private String op = "";
	/**
	 * 模块编号
	 */
	private String moduleCode = "";

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private String id = "";
	private String titleName = "";

	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();

	private final int CLASSPHOTOCOMMENT_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;
	private final int CLASSPHOTOCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;
	private final int CLASSPHOTOCOMMENT_ACTIVITY_JSON_FAILED_MSG = 3;
	private static final int SEND_CONTEN_MSG = 4;
	private static final int UPLOAD_CONTENT_MSG = 5;
	private static final int LOAD_MSG = 6;
	private CommentUtils commentUtils;

	/**
	 * Runs on the main thread and serves as the meeting point for requests from CommentUtils
	 * (send), LoadControlUtil (reload) and the upload callback.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case CLASSPHOTOCOMMENT_ACTIVITY_START_PROGRESSDIALOG_MSG:
				myProgressDialog.show();
				break;

			case CLASSPHOTOCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;

			case CLASSPHOTOCOMMENT_ACTIVITY_JSON_FAILED_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				Utils.showToast(ParentsAccompanyCommentActivity.this, (String) msg.obj);
				break;

			case SEND_CONTEN_MSG:
				// An empty text field means the user is sending a voice comment, if a recording
				// path exists; a message with neither text nor recording does nothing.
				if (TextUtils.isEmpty(commentUtils.getSendContent())) {
					if (!TextUtils.isEmpty(commentUtils.getReocrdPath())) {
						String ReocrdPath = commentUtils.getReocrdPath();
						File file = new File(ReocrdPath);
						if (file.exists()) {
							Utils.playVoice(ReocrdPath);
							// The prepared callback runs asynchronously, so mReocrdSecond may be
							// set only after the upload below has started.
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
						voiceToSb(ReocrdPath);
					}
				} else {
					// Text comments need no upload, so they are sent right away with mode 1.
					uploadMode = 1;
					classPhotoCommentThread();
				}
				break;
			case UPLOAD_CONTENT_MSG:
				// A returned path of 8 characters or fewer is taken as a failed upload, and a
				// toast is shown.
				if (mReocrdPath.length() > 8) {
					classPhotoCommentThread();
				} else {
					Utils.showToast(ParentsAccompanyCommentActivity.this,
							R.string.send_failedStr);
				}
				break;
			case LOAD_MSG:
				// A reload begins again from the first page: the list is cleared and the paging
				// cursor reset.
				if (commenGetCommentDataModel.commentList.size() > 0) {
					commenGetCommentDataModel.commentList.clear();
				}
				op = "";
				startID = "";
				startTime = "";

				getActivityPhotoCommentThread();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_parents_comments);

		XinerActivity.initInjectedView(this);
		// The base class works through mainListView, so it must be assigned after injection and
		// before initView or any adapter code runs.
		mainListView = commtentListview;

		initView();
		initData();
	}

	@Override
	public void initView() {
		// Creates the dialog, loader and model that initData later uses, so it must run first.
		Utils.initStart(this);
		title.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);

		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true);
		}
		loadControlUtil = new LoadControlUtil(this, contentLayout,
				loadingLayout, handler, LOAD_MSG);
		commenGetCommentDataModel = new CommonGetCommentDataModel(this);
		commenGetCommentDataModel.addResponseListener(this);

		options = circleImageViewOptions.getOptionsClickHead(true);

		xinerWindowManager = XinerWindowManager.create(this);
		uploadContentUtil = new UploadContentUtil();

		commtentPullToRefreshView.setOnHeaderRefreshListener(this);
		commtentPullToRefreshView.setOnFooterRefreshListener(this);
		// Only footer (load-older) paging is supported; the header is removed.
		commtentPullToRefreshView.removeHeaderView();
	}

	@Override
	public void initData() {
		getIntentData();
		initRecordFunc();
		getActivityPhotoCommentThread();
	}

	private void getIntentData() {
		Map<String, Object> intentMap = xinerWindowManager
				.getIntentParam(this);
		// The module code is fixed here, not read from the intent.
		moduleCode = "9";
		// String.valueOf turns a missing key into the text "null", so the default title below is
		// used only when the value is an empty string.
		id = String.valueOf(intentMap.get("id"));
		titleName = String.valueOf(intentMap.get("titleName"));
		String titleTime = String.valueOf(intentMap.get("time"));
		commtent_title.setText("评论  " + Utils.formatTime(titleTime, "yyyy-MM-dd HH:mm"));
		if (TextUtils.isEmpty(titleName)) {
			title.setText(R.string.parents_accompany_comment_str);
		} else {
			title.setText(titleName);
		}

	}

	private void initRecordFunc() {
		View titleView = findViewById(R.id.activity_photo_comment_title);
		View bottomView = findViewById(R.id.activity_photo_comment_footer);
		View contentView = findViewById(R.id.activity_photo_commtent_linearLayout);
		View UIVIew = findViewById(R.id.activity_photo_commtent_ui_linearLayout);
		// CommentUtils owns the input bar and posts SEND_CONTEN_MSG to the handler when the user
		// sends.
		commentUtils = new CommentUtils(this, titleView, bottomView, contentView,
				UIVIew, handler, SEND_CONTEN_MSG);
		commentUtils.init();

	}

	// 获取评论内容
	private void getActivityPhotoCommentThread() {

		// Footer loads keep the list visible; only a first load or a reload shows loading layer 0.
		if (!isUpRefresh) {
			loadControlUtil.loadLayer(0);
		}

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("pid", id);
		param.put("module", moduleCode);
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("code", "1");
		param.put("category", "class");
		commenGetCommentDataModel.StartRequest(param);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A failure with code "1" shows a toast and closes the progress dialog. DNF_CODE only
		// closes the dialog. Any other code shows layer 2 when the network is down, or layer 4
		// otherwise, and ends a pending footer refresh.
		if (code.equals("1")) {
			Utils.requestFailedToast(this, strMsg);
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
		// A success with code "1" adds the posted comment locally; any other code redraws the list
		// from the model.
		if (code.equals("1")) {
			insertComment();
		} else {
			refreshAdapter();
			loadControlUtil.loadLayer(1);
			finishRefresh();
		}

	}

	private void refreshAdapter() {

		if (commenGetCommentDataModel.commentList.size() > 0) {
			((ListView) mainListView).setVisibility(View.VISIBLE);
		} else {
			((ListView) mainListView).setVisibility(View.GONE);
		}

		// Any value other than "0" or "1" leaves isComplete and the footer unchanged.
		if ("0".equals(commenGetCommentDataModel.nextDataList)) { // 0表示已经是最底层数据了
			isComplete = true;
			commtentPullToRefreshView.removeFooterView();
		} else if ("1".equals(commenGetCommentDataModel.nextDataList)) { // 1表示还有下一页数据
			isComplete = false;
			commtentPullToRefreshView.showFooterView();
		}

		chooseAdapter();

		loadControlUtil.loadLayer(1);
	}

	private void chooseAdapter() {

		// The adapter is created once and bound to the model's list; later calls only pass it the
		// updated list.
		if (adapterActivityPhotoComments == null) {
			adapterActivityPhotoComments = new CommentAdapter(
					this,
					commenGetCommentDataModel.commentList,
					commenGetCommentDataModel.commentKey,
					options,
					animateFirstListener,
					imageLoader,
					mainView);
			((ListView) mainListView).setAdapter(adapterActivityPhotoComments);
		} else {
			adapterActivityPhotoComments
					.updateList(commenGetCommentDataModel.commentList);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// CommentUtils handles the touch first; when it returns false, the event counts as not
		// handled and the activity does not process it.
		if (!commentUtils.touchEventResponse(event)) {
			return false;
		} else {
			return super.onTouchEvent(event);
		}
	}

	public void parentsAccompanyCommentClick(View v) {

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

			// Back first closes the open "more" or expression panel and returns false; it leaves
			// the screen only when no panel is open.
			if (!commentUtils.showMoreLeave()
					&& !commentUtils.showExpressionLeave()) {
				backToParent();
			} else {
				commentUtils.backButtonResponse();
				return false;
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The next page is keyed by the last comment's fields at commentKey[0] and [8], so this
		// expects at least one comment to be loaded.
		if (!isComplete) {
			op = Constant.OP_OLD;
			isUpRefresh = true;
			startID = commenGetCommentDataModel.commentList
					.get(commenGetCommentDataModel.commentList.size() - 1)
					.get(commenGetCommentDataModel.commentKey[0]).toString();
			startTime = commenGetCommentDataModel.commentList
					.get(commenGetCommentDataModel.commentList.size() - 1)
					.get(commenGetCommentDataModel.commentKey[8]).toString();
			getActivityPhotoCommentThread();
		}

	}

	/**
	 * 上传评论内容
	 */
	protected void classPhotoCommentThread() {

		handler.sendEmptyMessage(CLASSPHOTOCOMMENT_ACTIVITY_START_PROGRESSDIALOG_MSG);

		Map<String, Object> param = new HashMap<String, Object>();

		param.put("id", id);
		param.put("mReocrdPath", mReocrdPath);
		param.put("mReocrdSecond", mReocrdSecond);
		param.put("module", moduleCode);
		param.put("uploadMode", uploadMode + "");
		param.put("code", "1");

		// A new send model is created for every comment and registered with this activity as its
		// response listener.
		commonSendCommentsModel = new CommonSendCommentsModel(this, commentUtils);
		commonSendCommentsModel.addResponseListener(this);
		commonSendCommentsModel.StartRequest(param);
	}

	/**
	 * Puts a local copy of the new comment at the top of the list instead of reloading: it uses
	 * the user's 120x120 avatar and "just now" as its time, then scrolls to position 0 and closes
	 * the progress dialog.
	 */
	private void insertComment() {
		commentUtils.cleanEditText();

		if (commentUtils.showExpressionLeave()) {
			commentUtils.backButtonResponse();
		}
		String headImgUrl = Utils.getAvatarUrl(
				this, Constant.UID, 120, 120);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(commenGetCommentDataModel.commentKey[1], Constant.CONTENT);
		map.put(commenGetCommentDataModel.commentKey[2],
				Constant.CONTENT_TYPE);
		map.put(commenGetCommentDataModel.commentKey[3],
				commentUtils.getVoiceTime());
		map.put(commenGetCommentDataModel.commentKey[4], headImgUrl);
		map.put(commenGetCommentDataModel.commentKey[5],
				Constant.RELATIONNAME);
		map.put(commenGetCommentDataModel.commentKey[6], Constant.ME);
		map.put(commenGetCommentDataModel.commentKey[7],
				getString(R.string.just_now));

		commenGetCommentDataModel.commentList.add(0, map);

		((ListView) mainListView).setVisibility(View.VISIBLE);
		chooseAdapter();
		((ListView) mainListView).requestFocusFromTouch();
		((ListView) mainListView).setSelection(0);

		loadControlUtil.loadLayer(1);

		handler.sendEmptyMessage(CLASSPHOTOCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}

	protected void voiceToSb(String reocrdPath) {
		// The callback is registered before the upload starts, so its result is not lost.
		uploadContent();
		uploadContentUtil.contentUpload(this, reocrdPath, 3);
	}

	private void uploadContent() {
		// The callback is stored statically on UploadContentUtil; each voice send replaces the
		// previous one.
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
	public void onHeaderRefresh(PullToRefreshView view) {
		// The header is removed, so this only resets the footer state.
		isUpRefresh = false;
		commtentPullToRefreshView.onFooterRefreshComplete();
	}

	private void finishRefresh() {
		// The footer spinner is closed only when a footer load is pending.
		if (isUpRefresh) {
			commtentPullToRefreshView.onFooterRefreshComplete();
			isUpRefresh = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter exists only after the first successful load, hence the null check before
		// unregistering its receiver.
		if(adapterActivityPhotoComments!=null){
			adapterActivityPhotoComments.unRegistReceiver();
		}
	}
}
