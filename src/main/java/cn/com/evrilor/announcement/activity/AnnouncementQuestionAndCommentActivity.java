/*
 * Shows one announcement's questions or comments, picked by the intent's "do" value, and lets the
 * user post a new text or voice entry to that list. onCreate runs initView, which reads the intent
 * and builds the widgets and models, and then initData, which builds CommentUtils and sends the
 * first page request. The list is fetched through AnnouncementQuestionsModel or
 * CommonGetCommentDataModel, and posts go through a new CommonSendCommentsModel each time. All of
 * these report back through the ServerResponse callbacks, which only post codes to the shared
 * handler; the handler makes every view change. The paging cursor (op, startID, startTime) and the
 * mode strings doing and source are fields shared by the request builders, the refresh callbacks
 * and the handler.
 */
package cn.com.evrilor.announcement.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.announcement.adapter.AdapterQuestion;
import cn.com.evrilor.announcement.model.AnnouncementQuestionsModel;
import cn.com.evrilor.apater.CommentAdapter;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.model.CommonGetCommentDataModel;
import cn.com.evrilor.model.CommonSendCommentsModel;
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
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The activity is its own click, pull-to-refresh and server-response listener, so every model and
 * widget reports back to this single instance.
 */
public class AnnouncementQuestionAndCommentActivity extends BaseActivity implements
		ActivityInterface, View.OnClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener, ServerResponse {

	/**
	 * Message codes that handleMessage switches on; all the codes in this class, including those
	 * declared further down, must stay distinct.
	 */
	private static final int FINISH_DIALOG_MSG = 6;
	private static final int START_DIALOG_MSG = 5;
	private static final int QUESTIONANDCOMMENT_ACTIVITY_SEND_MESSAGEORRECORD_MSG = 1;
	private static final int QUESTIONANDCOMMENT_ACTIVITY_PHOTOALBUM_CLICK_MSG = 2;
	private static final int QUESTIONANDCOMMENT_ACTIVITY_VIDEO_CLICK_MSG = 3;
	private static final int QUESTIONANDCOMMENT_ACTIVITY_PHOTOGRAPH_CLICK_MSG = 4;
	private static final int ISOK_ANNOUNCEMENT_QUESTIONS_MSG = 8;
	private static final int ISNOT_ANNOUNCEMENT_QUESTIONS_MSG = 7;
	private static final int LOAD_MSG = 22;
	private static final int REMOVE_PULLUPREFRESH_MSG = 20;
	private static final int REMOVE_PULLDOWNREFRESH_MSG = 21;
	/**
	 * Set from the "do" intent value; only "question" and "comment" trigger a request, pick an
	 * adapter or allow a post, so any other value leaves the list empty.
	 */
	private String doing = "";
	/**
	 * Either "class" or "garden"; with any other value the requests carry an empty module string.
	 */
	private String source = "";
	private LoadControlUtil loadControlUtil;
	private ListView questionAndComment_listView;
	private PullToRefreshView questionAndCommentRefreshView;
	private AdapterQuestion adapterQuestion;
	private AnnouncementQuestionsModel announcementQuestionsModel;
	private String id = "";
	private CommonGetCommentDataModel commonGetCommentDataModel;
	private CommonSendCommentsModel commonSendCommentsModel;
	private CommentAdapter adapterComment;
	private MyProgressDialog myProgressDialog;
	private RelativeLayout loading_layout;
	private RelativeLayout content_layout;
	/**
	 * True once the server reports no further page ("0"); while it is true, onFooterRefresh does
	 * nothing.
	 */
	private boolean isComplete;
	/**
	 * isMore and isDownRefresh tell finishRefresh which refresh indicator to close; both are false
	 * on the first load, so nothing is closed then.
	 */
	private boolean isMore = false;
	private boolean isDownRefresh = false;
	/**
	 * Paging cursor sent with every fetch; all three are empty on the first load, and
	 * onFooterRefresh fills them from the last list item.
	 */
	private String op = "";
	private String startID = "";
	private String startTime = "";
	private String returnMsgStr;
	private static final int ISOK_ISSUE_ANNOUNCEMENT_COMMENTS_MSG = 12;
	/**
	 * Holds the upload callback's message, which is either the uploaded voice location or the
	 * failure text checked in UPLOAD_CONTENT_MSG; it is sent with the post as mReocrdPath.
	 */
	private String mReocrdPath = "";
	/**
	 * Voice length in seconds as a string, filled when the played recording reports prepared; it
	 * is also copied into entries inserted locally.
	 */
	private String mReocrdSecond = "";
	private static final int QUESTIONANDCOMMENT_ACTIVITY_PREPARE_UPDATE_MSG = 13;
	private static final int QUESTIONANDCOMMENT_ACTIVITY_UPDATE_RECRODPLAY_TIME_MSG = 14;
	private static final int BABYDYNAMICDETAILS_ACTIVITY_SETBYNAMICIMG_FALIED_MSG = 15;
	private static final int QUESTIONANDCOMMENT_ACTIVITY_PLAYRECORD_MSG = 16;
	private static final int ISNULL_LIST_MSG = 17;
	private XinerWindowManager xinerWindowManager;
	private UploadContentUtil uploadContentUtil;
	private static final int UPLOAD_CONTENT_MSG = 18;
	/**
	 * Sent only with comment fetches; onFooterRefresh sets it back to Constant.unClear before
	 * loading older items.
	 */
	private String isClear = Constant.unClear;
	private View mainView;
	private CommentUtils commentUtils;
	/**
	 * Sent as a string with each post: 1 for a text post, or the backModeCode that the upload
	 * callback returns for a voice post.
	 */
	private int uploadMode = 0;
	/**
	 * The image loader, options and listener are handed to CommentAdapter so that it can load
	 * avatars.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();

	/**
	 * Bundle keys used to save the two pause-on-scroll flags across recreation.
	 */
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	private boolean isShowLoding = false;
	/**
	 * XinerWindowManager has to exist before initView, which reads the intent parameters through
	 * it, and initView has to run before initData, which uses the models and loadControlUtil that
	 * initView builds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionandcomment);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	/**
	 * Each intent value replaces its default only when it is non-empty, so a missing "id" or
	 * "source" stays an empty string in every request.
	 */
	@Override
	public void initView() {
		String dateStr = "";
		String theme = "";
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		if (!TextUtils.isEmpty((String) map.get("source"))) {
			source = (String) map.get("source");
		}

		if (!TextUtils.isEmpty((String) map.get("dateStr"))) {
			dateStr = (String) map.get("dateStr");
		}

		if (!TextUtils.isEmpty((String) map.get("theme"))) {
			theme = (String) map.get("theme");
		}

		if (!TextUtils.isEmpty((String) map.get("do"))) {
			doing = (String) map.get("do");
		}

		if (!TextUtils.isEmpty((String) map.get("id"))) {
			id = (String) map.get("id");
		}

		// mainView is passed to both adapters.
		mainView = findViewById(R.id.qcview);
		MyTextView questionAndCommtent_noticeTitle = (MyTextView) findViewById(R.id.questionAndCommtent_noticeTitle);
		// Shows "提问" (question) when doing is "question" and "评论" (comment) for any other value.
		if (doing.equals("question")) {
			questionAndCommtent_noticeTitle.setText("提问");
		} else {
			questionAndCommtent_noticeTitle.setText("评论");
		}
		MyTextView questionAndComment_noticeDate = (MyTextView) findViewById(R.id.questionAndComment_noticeDate);
		// When no dateStr was passed, Utils.formatTime receives an empty string.
		questionAndComment_noticeDate.setText(Utils.formatTime(dateStr,
				"yyyy-MM-dd HH:mm"));

		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		uploadContentUtil = new UploadContentUtil();
		questionAndCommentRefreshView = (PullToRefreshView) findViewById(R.id.questionAndComment_refreshView);
		questionAndCommentRefreshView.setOnFooterRefreshListener(this);
		questionAndCommentRefreshView.setOnHeaderRefreshListener(this);
		// Pull-down starts with its header removed; only the footer is shown, and only when the
		// server reports more pages.
		questionAndCommentRefreshView.removeHeaderView();
		questionAndComment_listView = (ListView) findViewById(R.id.questionAndComment_listView);
		TextView title = (TextView) findViewById(R.id.title_main_textView);
		title.setVisibility(View.VISIBLE);
		title.setText(theme);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 50 dp to pixels for the title bar height; for example, a density of 2.0 gives
		// 100 px.
		int height = (int) (50 * dm.density);

		RelativeLayout titleRelativeLayout = (RelativeLayout) findViewById(R.id.questionAndComment_title_relativeLayout);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				height);
		titleRelativeLayout.setLayoutParams(layoutParams);

		content_layout = (RelativeLayout) findViewById(R.id.questionAndComment_content_layout);
		loading_layout = (RelativeLayout) findViewById(R.id.questionAndComment_loading_layout);
		loading_layout.setOnClickListener(this);
		// LoadControlUtil receives the handler and LOAD_MSG, so its retry tap comes back to the
		// handler as a reload of the current cursor.
		loadControlUtil = new LoadControlUtil(
				AnnouncementQuestionAndCommentActivity.this, content_layout,
				loading_layout, handler, LOAD_MSG);
		announcementQuestionsModel = new AnnouncementQuestionsModel(
				AnnouncementQuestionAndCommentActivity.this);
		// Both fetch models report to this activity, and OnSuccessResponse and OnFailedResponse
		// tell their results apart from a post's only by the type string.
		announcementQuestionsModel.addResponseListener(this);
		commonGetCommentDataModel = new CommonGetCommentDataModel(
				AnnouncementQuestionAndCommentActivity.this);
		commonGetCommentDataModel.addResponseListener(this);
		options = circleImageViewOptions.getOptionsHead(true);
	}

	/**
	 * initRecrodFunc must run first: the success message calls commentUtils, so commentUtils has
	 * to exist before any response can arrive. loadLayer(0) is applied before the request goes
	 * out.
	 */
	@Override
	public void initData() {
		initRecrodFunc();
		isShowLoding = true;
		loadControlUtil.loadLayer(0);
		if (doing.equals("question")) {
			announcementQuestionsThread();
		} else if (doing.equals("comment")) {
			announcementCommentsThread();
		}
	}

	/**
	 * Builds the comment page request from the current cursor. The module is "11" for class and
	 * "10" for garden, and category is always "class" whatever the source.
	 */
	private void announcementCommentsThread() {
		String moduleString = "";
		if (source.equals("class")) {
			moduleString = "11";
		} else if (source.equals("garden")) {
			moduleString = "10";
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", "1");
		map.put("pid", id);
		map.put("module", moduleString);
		map.put("op", op);
		map.put("startID", startID);
		map.put("startTime", startTime);
		map.put("isClear", isClear);
		map.put("category", "class");
		commonGetCommentDataModel.StartRequest(map);
	}

	/**
	 * The question request uses module "51" for garden and "53" for class, the same values that
	 * issueAnnouncementCommentsThread uses, and it carries no code, isClear or category keys.
	 */
	private void announcementQuestionsThread() {
		String moduleString = "";
		if (source.equals("garden")) {
			moduleString = "51";
		} else if (source.equals("class")) {
			moduleString = "53";
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pid", id);
		map.put("module", moduleString);
		map.put("op", op);
		map.put("startID", startID);
		map.put("startTime", startTime);
		announcementQuestionsModel.StartRequest(map);
	}

	/**
	 * Built while the activity is constructed, so it runs on the thread that created the activity.
	 * The server and upload callbacks post here instead of touching views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case REMOVE_PULLDOWNREFRESH_MSG:
				questionAndCommentRefreshView.onHeaderRefreshComplete();
				break;
			case REMOVE_PULLUPREFRESH_MSG:
				questionAndCommentRefreshView.onFooterRefreshComplete();
				break;
			// The toast text is read from the message's Bundle under "msg".
			case BABYDYNAMICDETAILS_ACTIVITY_SETBYNAMICIMG_FALIED_MSG:
				Toast.makeText(AnnouncementQuestionAndCommentActivity.this, msg
						.getData().getString("msg"), Constant.TOAST_TIME)
						.show();
				break;
			// Shows returnMsgStr when it is non-empty and a generic load-failure string otherwise,
			// then applies loadLayer(1).
			case ISNOT_ANNOUNCEMENT_QUESTIONS_MSG:
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Utils.showToast(AnnouncementQuestionAndCommentActivity.this,
							returnMsgStr);
				} else {
					Utils.showToast(AnnouncementQuestionAndCommentActivity.this,
							R.string.data_load_failed_warning);
				}

				loadControlUtil.loadLayer(1);
				break;

			// Photo, album and video picks are only answered with a toast, so only text and voice
			// entries are ever posted.
			case QUESTIONANDCOMMENT_ACTIVITY_PHOTOGRAPH_CLICK_MSG:
				Toast.makeText(AnnouncementQuestionAndCommentActivity.this,
						"不支持图片评论！", Constant.TOAST_TIME).show();
				break;
			case ISNULL_LIST_MSG:
				loadControlUtil.loadLayer(1);
				break;
			case QUESTIONANDCOMMENT_ACTIVITY_VIDEO_CLICK_MSG:
				Toast.makeText(AnnouncementQuestionAndCommentActivity.this,
						"不支持食视频评论！", Constant.TOAST_TIME).show();
				break;
			case QUESTIONANDCOMMENT_ACTIVITY_PHOTOALBUM_CLICK_MSG:
				Toast.makeText(AnnouncementQuestionAndCommentActivity.this,
						"不支持图片评论！", Constant.TOAST_TIME).show();
				break;

			case QUESTIONANDCOMMENT_ACTIVITY_PREPARE_UPDATE_MSG:
				Utils.getTotalSeconds();
				Utils.getCurrentSeconds();
				break;
			// Polls the player once per second: if current and total seconds are 3 and 5 it
			// reschedules, and when both are 5 it stops. If the media handle is null, the loop
			// ends at once.
			case QUESTIONANDCOMMENT_ACTIVITY_UPDATE_RECRODPLAY_TIME_MSG:
				if (Utils.mediaHandleIsNull()) {
				} else {
					int currentLong = Utils.getCurrentSeconds();
					int totalLong = Utils.getTotalSeconds();
					Utils.start();
					if (totalLong - currentLong == 0) {

					} else {
						handler.sendEmptyMessageDelayed(
								QUESTIONANDCOMMENT_ACTIVITY_UPDATE_RECRODPLAY_TIME_MSG,
								1000);
					}

				}
				break;
			// msg.obj must be a String path. Playback starts only if the file exists, and the
			// once-per-second tick loop starts when the player reports prepared.
			case QUESTIONANDCOMMENT_ACTIVITY_PLAYRECORD_MSG:
				String path = (String) msg.obj;
				File file = new File(path);
				if (file.exists()) {
					Utils.playVoice(path);
					Utils.setPreparedListener(new Utils.PreparedListener() {

						@Override
						public void prepared() {
							handler.sendEmptyMessage(QUESTIONANDCOMMENT_ACTIVITY_PREPARE_UPDATE_MSG);
							handler.sendEmptyMessage(QUESTIONANDCOMMENT_ACTIVITY_UPDATE_RECRODPLAY_TIME_MSG);
						}
					});
				}
				break;
			// Non-empty text is posted at once with uploadMode 1. With no text but a record path,
			// the recording is played only to read its length into mReocrdSecond and then
			// released, while voiceToSb uploads the file. With neither, nothing happens.
			case QUESTIONANDCOMMENT_ACTIVITY_SEND_MESSAGEORRECORD_MSG:
				if (TextUtils.isEmpty(commentUtils.getSendContent())) {
					if (!TextUtils.isEmpty(commentUtils.getReocrdPath())) {
						String recordPath = commentUtils.getReocrdPath();
						File filex = new File(recordPath);
						if (filex.exists()) {
							Utils.playVoice(recordPath);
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
						voiceToSb(recordPath);
					}
				} else {
					uploadMode = 1;
					issueAnnouncementCommentsThread();
				}

				break;

			// A post succeeded, so the new entry is added locally instead of refetching the page.
			case ISOK_ISSUE_ANNOUNCEMENT_COMMENTS_MSG:
				insertCAndQContent();
				break;
			// The dialog is created on first use and reused for every later post.
			case START_DIALOG_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							AnnouncementQuestionAndCommentActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (null != myProgressDialog && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case LOAD_MSG:

				if (doing.equals("question")) {
					announcementQuestionsThread();
				} else if(doing.equals("comment")){
					announcementCommentsThread();
				}
				break;
			// A page arrived: the input is cleared, any open expression panel is closed, and the
			// list is rebuilt for the current mode before loadLayer(1) is applied.
			case ISOK_ANNOUNCEMENT_QUESTIONS_MSG:
				commentUtils.cleanEditText();
				if (doing.equals("question")) {
					if (commentUtils.showExpressionLeave()) {
						commentUtils.backButtonResponse();
					}
					init_announcement_questions();
				} else if (doing.equals("comment")) {
					if (commentUtils.showExpressionLeave()) {
						commentUtils.backButtonResponse();
					}

					init_announcement_comments();
				}
				loadControlUtil.loadLayer(1);
				break;

			// The string "上传失败" (upload failed) in mReocrdPath means the voice upload failed. Any
			// other value is taken as the uploaded location, and the post is sent with it.
			case UPLOAD_CONTENT_MSG:
				if ("上传失败".equals(mReocrdPath)) {
					Toast.makeText(
							AnnouncementQuestionAndCommentActivity.this,
							getString(R.string.upload_data_failed),
							Constant.TOAST_TIME).show();
				} else {
					issueAnnouncementCommentsThread();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts the close through the handler because it is called from the server callbacks. A
	 * pull-down takes precedence over a pull-up.
	 */
	private void finishRefresh() {
		if (isDownRefresh) {
			handler.sendEmptyMessage(REMOVE_PULLDOWNREFRESH_MSG);
		} else if (isMore) {
			handler.sendEmptyMessage(REMOVE_PULLUPREFRESH_MSG);
		}
	}

	/**
	 * Shows the progress dialog first; the dialog is dismissed by either the success or the
	 * failure path for type "1". The module code is chosen from doing and source with the same
	 * values the fetches use, and the model is given commentUtils along with the request map.
	 */
	protected void issueAnnouncementCommentsThread() {
		handler.sendEmptyMessage(START_DIALOG_MSG);
		String moduleString = "";
		if (doing.equals("question")) {
			if (source.equals("class")) {
				moduleString = "53";
			} else if (source.equals("garden")) {
				moduleString = "51";
			}
		} else if (doing.equals("comment")) {
			if (source.equals("class")) {
				moduleString = "11";
			} else if (source.equals("garden")) {
				moduleString = "10";
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("uploadMode", new StringBuilder(String.valueOf(uploadMode))
				.toString());
		map.put("module", moduleString);
		map.put("mReocrdPath", mReocrdPath);
		map.put("mReocrdSecond", mReocrdSecond);
		map.put("code", "1");
		commonSendCommentsModel = new CommonSendCommentsModel(
				AnnouncementQuestionAndCommentActivity.this, commentUtils);
		commonSendCommentsModel.addResponseListener(this);
		commonSendCommentsModel.StartRequest(map);
	}

	/**
	 * Type "1" is handled as a finished post: the entry is inserted and the dialog closed. Any
	 * other type is treated as a loaded page, and the refresh indicator is closed.
	 */
	@Override
	public void OnSuccessResponse(String type) throws JSONException {
		if (type.equals("1")) {
			handler.sendEmptyMessage(ISOK_ISSUE_ANNOUNCEMENT_COMMENTS_MSG);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else {
			handler.sendEmptyMessage(ISOK_ANNOUNCEMENT_QUESTIONS_MSG);
			finishRefresh();
		}
	}

	/**
	 * Type must be non-null. For "1" a toast is shown and the dialog closed; for DNF_CODE only the
	 * dialog is closed. Other types apply loadLayer(2) when descrip is "NetworkNotConnect" and
	 * loadLayer(4) otherwise, then show a toast and close the refresh indicator.
	 */
	@Override
	public void OnFailedResponse(int error, String descrip, String type)
			throws JSONException {
		if (type.equals("1")) {
			Utils.requestFailedToast(
					AnnouncementQuestionAndCommentActivity.this, descrip);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else if (Constant.DNF_CODE.equals(type)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else {
			if ("NetworkNotConnect".equals(descrip)) {
				loadControlUtil.loadLayer(2);
			} else {
				loadControlUtil.loadLayer(4);
			}
			Utils.requestFailedToast(
					AnnouncementQuestionAndCommentActivity.this, descrip);

			finishRefresh();
		}
	}

	/**
	 * Registers the upload callback before the upload starts, so its result reaches
	 * UPLOAD_CONTENT_MSG; the path is uploaded with mode 3.
	 */
	protected void voiceToSb(String path) {
		uploadContent();
		uploadContentUtil.contentUpload(
				AnnouncementQuestionAndCommentActivity.this, path,
				3);
	}

	/**
	 * CommentUtils gets the four layout sections, the handler and the send code, and its send
	 * action arrives in handleMessage as QUESTIONANDCOMMENT_ACTIVITY_SEND_MESSAGEORRECORD_MSG.
	 */
	private void initRecrodFunc() {
		View titleView = findViewById(R.id.questionAndComment_title_relativeLayout);
		View bottomView = findViewById(R.id.questionAndComment_bottom_relativeLayout);
		View contentView = findViewById(R.id.questionAndComment_content_linearLayout);
		View UIView = findViewById(R.id.questionAndComment_ui_linearLayout);
		commentUtils = new CommentUtils(this, titleView, bottomView,
				contentView, UIView, handler, QUESTIONANDCOMMENT_ACTIVITY_SEND_MESSAGEORRECORD_MSG);
		commentUtils.init();
	}

	/**
	 * Clears the record of already faded-in images, so avatars fade in again on the next visit,
	 * then closes the window with a push-right animation.
	 */
	private void justBack() {
		if(null != AnimateFirstDisplayListener.displayedImages){
			AnimateFirstDisplayListener.displayedImages.clear();
		}
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			justBack();
			break;

		default:
			break;
		}
	}

	/**
	 * Back closes the activity only when neither the more panel nor the expression panel is
	 * showing. Otherwise it closes the panel and returns false, so the event is not consumed. All
	 * other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			AnimateFirstDisplayListener.displayedImages.clear();
			if (!commentUtils.showMoreLeave()
					&& !commentUtils.showExpressionLeave()) {
				res = true;
				justBack();
			} else {
				commentUtils.backButtonResponse();
				res = false;
			}
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * The null checks are needed because the adapters exist only after the first page or post has
	 * arrived, and commentUtils only after initData.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null != commentUtils){
			commentUtils.destroy();
		}
		
		if(null != adapterComment){
			adapterComment.unRegistReceiver();
		}
		
		if(null != adapterQuestion){
			adapterQuestion.unRegisterReceiver();
		}
	}

	/**
	 * Builds the user's own entry from Constant values, the current avatar (120×120) and
	 * mReocrdSecond, and places it at index 0 of the model's list. Key index 0 and the time key
	 * read by onFooterRefresh are not filled here. The adapter is created if no page has been
	 * shown yet and updated otherwise, then the list scrolls to the top.
	 */
	protected void insertCAndQContent() {
		commentUtils.cleanEditText();
		if (commentUtils.showExpressionLeave()) {
			commentUtils.backButtonResponse();
		}
		if (doing.equals("question")) {
			List<Map<String, Object>> answerlist = new ArrayList<Map<String, Object>>();
			Map<String, Object> temp = new HashMap<String, Object>();
			String headImgUrl = Utils.getAvatarUrl(
					AnnouncementQuestionAndCommentActivity.this, Constant.UID,
					120, 120);
			temp.put(announcementQuestionsModel.questionKey[1], Constant.CONTENT);
			temp.put(announcementQuestionsModel.questionKey[2], Constant.CONTENT_TYPE);
			temp.put(announcementQuestionsModel.questionKey[3], mReocrdSecond);
			temp.put(announcementQuestionsModel.questionKey[4], Constant.RELATIONNAME);
			temp.put(announcementQuestionsModel.questionKey[5], Constant.ME);
			temp.put(announcementQuestionsModel.questionKey[6],
					Utils.getJustNowDate(AnnouncementQuestionAndCommentActivity.this));
			temp.put(announcementQuestionsModel.questionKey[7], answerlist);
			temp.put(announcementQuestionsModel.questionKey[8], headImgUrl);
			announcementQuestionsModel.questionList.add(0, temp);
			if (null == adapterQuestion) {
				adapterQuestion = new AdapterQuestion(
						AnnouncementQuestionAndCommentActivity.this,
						announcementQuestionsModel.questionList,
						announcementQuestionsModel.questionKey,
						announcementQuestionsModel.answerKey, mainView, source);
				questionAndComment_listView.setAdapter(adapterQuestion);
			} else {
				adapterQuestion
						.updateList(announcementQuestionsModel.questionList);
			}

		} else if (doing.equals("comment")) {
			String headImgUrl = Utils.getAvatarUrl(
					AnnouncementQuestionAndCommentActivity.this, Constant.UID,
					120, 120);
			Map<String, Object> temp = new HashMap<String, Object>();
			temp.put(commonGetCommentDataModel.commentKey[1], Constant.CONTENT);
			temp.put(commonGetCommentDataModel.commentKey[2],
					Constant.CONTENT_TYPE);
			temp.put(commonGetCommentDataModel.commentKey[3], mReocrdSecond);
			temp.put(commonGetCommentDataModel.commentKey[4], headImgUrl);
			temp.put(commonGetCommentDataModel.commentKey[5], Constant.RELATIONNAME);
			temp.put(commonGetCommentDataModel.commentKey[6], Constant.ME);
			temp.put(commonGetCommentDataModel.commentKey[7],
					Utils.getJustNowDate(AnnouncementQuestionAndCommentActivity.this));
			commonGetCommentDataModel.commentList.add(0, temp);
			if (null == adapterComment) {
				adapterComment = new CommentAdapter(
						AnnouncementQuestionAndCommentActivity.this,
						commonGetCommentDataModel.commentList,
						commonGetCommentDataModel.commentKey, options,
						animateFirstListener, imageLoader,mainView);
				questionAndComment_listView.setAdapter(adapterComment);
			} else {
				adapterComment
						.updateList(commonGetCommentDataModel.commentList);
			}
		}
		questionAndComment_listView.requestFocusFromTouch();
		questionAndComment_listView.setSelection(0);

		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

	/**
	 * nextDataList "0" removes the footer and marks the list complete, and "1" shows the footer
	 * again; any other value leaves both unchanged. The adapter is built once and then fed the
	 * same model list.
	 */
	protected void init_announcement_comments() {

		if ("0".equals(commonGetCommentDataModel.nextDataList)) {
			questionAndCommentRefreshView.removeFooterView();
			isComplete = true;
		} else if ("1".equals(commonGetCommentDataModel.nextDataList)) {
			questionAndCommentRefreshView.showFooterView();
			isComplete = false;
		}

		if (null == adapterComment) {
			adapterComment = new CommentAdapter(
					AnnouncementQuestionAndCommentActivity.this,
					commonGetCommentDataModel.commentList,
					commonGetCommentDataModel.commentKey, options,
					animateFirstListener, imageLoader, mainView);
			questionAndComment_listView.setAdapter(adapterComment);
		} else {
			adapterComment.updateList(commonGetCommentDataModel.commentList);
		}
	}

	/**
	 * Same paging rule as the comment variant, applied to the question model and AdapterQuestion.
	 */
	protected void init_announcement_questions() {

		if ("0".equals(announcementQuestionsModel.nextDataList)) {
			isComplete = true;
			questionAndCommentRefreshView.removeFooterView();
		} else if ("1".equals(announcementQuestionsModel.nextDataList)) {
			questionAndCommentRefreshView.showFooterView();
			isComplete = false;
		}

		if (null == adapterQuestion) {
			adapterQuestion = new AdapterQuestion(
					AnnouncementQuestionAndCommentActivity.this,
					announcementQuestionsModel.questionList,
					announcementQuestionsModel.questionKey,
					announcementQuestionsModel.answerKey, mainView, source);
			questionAndComment_listView.setAdapter(adapterQuestion);
		} else {
			adapterQuestion.updateList(announcementQuestionsModel.questionList);
		}
	}

	/**
	 * CommentUtils sees the touch first; when it returns false, the event is reported as unhandled
	 * and the default handling is skipped.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!commentUtils.touchEventResponse(event)) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Reads strDate as seconds and multiplies by 1000; for example, "60" gives a Date 60000 ms
	 * after the epoch. Non-numeric input throws NumberFormatException.
	 */
	public static Date strToDateLong(String strDate) {
		long longs = Long.parseLong(strDate);
		Date dates = new Date(longs * 1000);
		return dates;
	}

	/**
	 * The callback only stores the result in fields and posts UPLOAD_CONTENT_MSG, leaving the view
	 * work and the post to the handler.
	 */
	private void uploadContent() {
		UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {

			@Override
			public void myCallBack(String message, int backModeCode) {
				mReocrdPath = message;
				uploadMode = backModeCode;
				handler.sendEmptyMessage(UPLOAD_CONTENT_MSG);
			}
		});
	}

	/**
	 * Loads older items after the last one shown, using key 0 as startID and the question key 9 or
	 * comment key 8 as startTime. The list must hold at least one item, since get(size() - 1)
	 * would otherwise throw.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isComplete) {
			isMore = true;
			isDownRefresh = false;
			op = Constant.OP_OLD;
			isClear = Constant.unClear;

			if (doing.equals("question")) {
				startID = String
						.valueOf(announcementQuestionsModel.questionList.get(
								announcementQuestionsModel.questionList.size() - 1)
								.get(announcementQuestionsModel.questionKey[0]));
				startTime = String
						.valueOf(announcementQuestionsModel.questionList.get(
								announcementQuestionsModel.questionList.size() - 1)
								.get(announcementQuestionsModel.questionKey[9]));
				announcementQuestionsThread();
			} else if (doing.equals("comment")) {
				startID = String
						.valueOf(commonGetCommentDataModel.commentList
								.get(
										commonGetCommentDataModel.commentList.size() - 1)
								.get(commonGetCommentDataModel.commentKey[0]));
				startTime = String
						.valueOf(commonGetCommentDataModel.commentList
								.get(
										commonGetCommentDataModel.commentList.size() - 1)
								.get(commonGetCommentDataModel.commentKey[8]));
				announcementCommentsThread();
			}
		}
	}

	/**
	 * No request is sent here: the flags are set and the header is closed at once.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isMore = false;
		isDownRefresh = true;
		questionAndCommentRefreshView.onHeaderRefreshComplete();
	}
	/**
	 * The defaults of false and true match the fields' initial values.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL,
				false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}

	/**
	 * Reinstalls the scroll listener on every resume, so restored flags take effect.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		applyScrollListener();
	}
	/**
	 * PauseOnScrollListener pauses image loading while the list scrolls or flings, as the two
	 * flags allow.
	 */
	private void applyScrollListener() {
		questionAndComment_listView
				.setOnScrollListener(new PauseOnScrollListener(imageLoader,
						pauseOnScroll, pauseOnFling));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The static
	 * synchronized list is shared by every instance and cleared when the user leaves the activity.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped and not recorded, so a later successful load of that URI
			// still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
