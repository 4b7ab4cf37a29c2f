/*
 * Shows one message-wall post in a list header with its comments below, and lets the user add text
 * or voice comments. onCreate injects views, then initView wires three request models (detail,
 * comment list, comment send) that all report back through OnSuccessResponse and OnFailedResponse,
 * and initData requests the post by the intent's "id". Responses post codes to the shared handler,
 * which loads comments after the detail arrives, fills the header, refreshes the adapter and
 * closes the progress dialog or the footer spinner. The paging cursor (op, startId, startTime) and
 * the voice upload state (mReocrdPath, uploadMode, mReocrdSecond) live in fields shared between
 * the pull-to-refresh callbacks, the upload callback and the handler.
 */
package cn.com.evrilor.announcement.activity;

import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.announcement.model.WallPageDetailsModel;
import cn.com.evrilor.announcement.protocol.MessageWallDetailBean;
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
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class WallPageDetailsActivity extends BaseActivity implements
		ActivityInterface, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		ServerResponse {
	/**
	 * Set from wallPageDetailsModel on a "detail" success and read only by initMessageWallDetail
	 * to draw the header text, pin and note colours.
	 */
	private MessageWallDetailBean.MessageWallDetailDataBean detailDataBean;
	private WallPageDetailsModel wallPageDetailsModel;
	private CommonGetCommentDataModel getCommentDataModel;
	private CommonSendCommentsModel sendCommentsModel;
	@ViewInject(id = R.id.leavemessagewalldetails_commentList)
	private ListView commentContent;
	private CommentAdapter adapter;
	@ViewInject(id = R.id.details_pullToRefreshView)
	private PullToRefreshView detailsPullToRefreshView;
	@ViewInject(id = R.id.wall_comment_layout)
	private LinearLayout comment_mark_layout;
	@ViewInject(id = R.id.leaveMessageWallDetails_bottom_relativeLayout)
	private View bottomView;
	/**
	 * Header inflated from message_details_head and added to the comment list, so list position 0
	 * is the post and comments start at position 1.
	 */
	private View view;
	private XinerWindowManager xinerWindowManager;
	/**
	 * Post id taken from the intent parameter "id"; it is sent as "myId" for the detail, "pid" for
	 * the comment list and "id" when sending a comment.
	 */
	private String myId = "";
	/**
	 * True after a footer pull starts; responses then also post FINISH_PULLUPREFRESH_PROGRESS_MSG,
	 * and a detail success skips redrawing the header.
	 */
	private boolean isUpRefresh = false;
	/**
	 * Paging cursor sent by initCommentThread; all three are empty on the first load and are set
	 * from the last list row in onFooterRefresh.
	 */
	private String op = "";
	private String startId = "";
	private String startTime = "";
	/**
	 * Server flag copied from getCommentDataModel: "0" marks the last page and hides the footer,
	 * "1" shows it, and any other value leaves isComplete and the footer as they were.
	 */
	private String nextDataList = "";
	/**
	 * Starts false, so footer pulls request older pages until a "0" flag arrives.
	 */
	private boolean isComplete;
	/**
	 * Sent with each comment: 1 for a text comment, otherwise the mode code returned by the upload
	 * callback.
	 */
	private int uploadMode = 0;
	/**
	 * Holds the URL returned by the upload callback, or its failure marker string; a text comment
	 * sends whatever value is left in it.
	 */
	private String mReocrdPath = "";
	/**
	 * Voice length in seconds, written by the prepared listener in the send case; it is sent with
	 * the comment and shown on the locally inserted row.
	 */
	private String mReocrdSecond = "";
	/**
	 * Posted by CommentUtils when the user presses send; the handler decides between a text and a
	 * voice comment.
	 */
	private static final int LEAVEMESSAGEWALLDETAILS_ACTIVITY_SEND_MESSAGEORRECORD_MSG = 1;
	private static final int SHOW_PROGRESS_DIALOG_MSG = 2;
	private static final int FINISH_PROGRESS_DIALOG_MSG = 3;
	private static final int LEAVEMESSAGEWALLDETAILS_ACTIVITY_INIT_COMMENTLIST_MSG = 5;
	private static final int ISOK_LEAVE_MESSAGE_WALL_COMMEMT_MSG = 7;
	private static final int BABYDYNAMICDETAILS_ACTIVITY_PREPARE_UPDATE_MSG = 8;
	private static final int BABYDYNAMICDETAILS_ACTIVITY_UPDATE_RECRODPLAY_TIME_MSG = 9;
	private static final int BABYDYNAMICDETAILS_ACTIVITY_PLAYRECORD_MSG = 11;
	private static final int UPLOAD_CONTENT_MSG = 14;
	private static final int ISOK_GET_MESSAGE_DETAIL_MSG = 16;
	private static final int FINISH_PULLUPREFRESH_PROGRESS_MSG = 17;
	/**
	 * Handed to LoadControlUtil so its loading-layer events return through this activity's
	 * handler.
	 */
	private static final int LOAD_MSG = 18;
	private MyProgressDialog myProgressDialog;
	private LayoutInflater inflater;
	private LoadControlUtil loadControlUtil;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title_main_textView;
	@ViewInject(id = R.id.leaveMessageWallDetails_content_layout)
	private RelativeLayout contentLayout;
	
	@ViewInject(id = R.id.wallPageDetailView)
	private View wallPageDetailView;
	@ViewInject(click = "WallPageDetailsClick", id = R.id.title_left_imageButton)
	private ImageButton title_left_imageButton;
	@ViewInject(click = "WallPageDetailsClick", id = R.id.leaveMessageWallDetails_loading_layout)
	private RelativeLayout loading_linearLayout;
	private UploadContentUtil uploadContentUtil;
	private String returnMsgStr;
	private CommentUtils commentUtils;
	/**
	 * Keys of each comment map, shared with CommentAdapter; index 0 (id) and index 8 (mtime) form
	 * the paging cursor, and insertJustNowComment fills indices 1 to 7.
	 */
	private String[] commentKey = { "id", "content", "contenttype", "second",
			"avatarUrl", "uname", "sname", "time", "mtime", "uid", "gid",
			"cuid" };
	/**
	 * Rows shown by the adapter; each comment-list success replaces this reference with
	 * getCommentDataModel.commentList rather than appending to it.
	 */
	private List<Map<String, Object>> listViewLeaveMessageDetailsListItem= new ArrayList<Map<String, Object>>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Pause flags handed to PauseOnScrollListener; saved in onSaveInstanceState and read back in
	 * onRestoreInstanceState, with the same defaults (false, true).
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	/**
	 * Fades an image in only the first time its URI completes loading.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	/**
	 * Order matters: the layout must be set before view injection, and injection plus the window
	 * manager must exist before initView reads views and the intent parameter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpage_details);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		xinerWindowManager = XinerWindowManager.create(this);
		XinerActivity.initInjectedView(this);
		initView();
		initData();
	}

	/**
	 * initRecordFunc runs first because sendCommentsModel is built with commentUtils, which would
	 * otherwise still be null. Every model registers this activity as its listener, so all results
	 * arrive through the two ServerResponse callbacks.
	 */
	@Override
	public void initView() {
		initRecordFunc();
		wallPageDetailsModel = new WallPageDetailsModel(this);
		wallPageDetailsModel.addResponseListener(this);
		getCommentDataModel = new CommonGetCommentDataModel(this);
		getCommentDataModel.addResponseListener(this);
		sendCommentsModel = new CommonSendCommentsModel(this,commentUtils);
		sendCommentsModel.addResponseListener(this);
		myId = (String) (xinerWindowManager.getIntentParam(this)).get("id");
		uploadContentUtil = new UploadContentUtil();
		// Switches between the content and loading layouts; this class uses layer 0 before the
		// detail request, 1 once the header is filled, 2 for NetworkNotConnect and 4 for other
		// detail failures.
		loadControlUtil = new LoadControlUtil(this, contentLayout, loading_linearLayout, handler, LOAD_MSG);
	    title_main_textView.setVisibility(View.VISIBLE);
		title_main_textView.setText(R.string.releaseLeaveMessage_Str);
		title_left_imageButton.setVisibility(View.VISIBLE);
		title_left_imageButton
				.setBackgroundResource(R.drawable.back_xiner_click_file);
		view = inflater.inflate(R.layout.message_details_head, null);
		// Injects the header's own view ids, which live outside the activity layout.
		XinerActivity.initInjectedView(this, view);
		commentContent.addHeaderView(view);
		detailsPullToRefreshView = (PullToRefreshView) findViewById(R.id.details_pullToRefreshView);
		detailsPullToRefreshView.setOnHeaderRefreshListener(this);
		detailsPullToRefreshView.setOnFooterRefreshListener(this);
		// Header pull is disabled; onHeaderRefresh only completes the gesture, so only footer
		// paging fetches data.
		detailsPullToRefreshView.removeHeaderView();
		options = circleImageViewOptions.getOptionsHead(true);
	}

	@Override
	public void initData() {
		getMessageWallDetail();
	}

	public void WallPageDetailsClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_imageButton:
			justBack();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the loading layer and requests the post; the answer arrives in OnSuccessResponse or
	 * OnFailedResponse with code "detail".
	 */
	private void getMessageWallDetail() {
		loadControlUtil.loadLayer(0);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("myId", myId);
		wallPageDetailsModel.StartRequest(param);
	}

	/**
	 * Refreshes the list after a comment page arrives. For example, a non-empty list with
	 * nextDataList "0" shows the list and the comment mark, sets isComplete and removes the
	 * footer. The adapter is created once and later only receives updateList.
	 */
	protected void initCommentListView() {
		if (listViewLeaveMessageDetailsListItem != null
				&& listViewLeaveMessageDetailsListItem.size() > 0) {
			commentContent.setVisibility(View.VISIBLE);
			comment_mark_layout.setVisibility(View.VISIBLE);
		} else {
			comment_mark_layout.setVisibility(View.GONE);
		}
		if ("0".equals(nextDataList)) {
			isComplete = true;
			detailsPullToRefreshView.removeFooterView();
		} else if ("1".equals(nextDataList)) {
			isComplete = false;
			detailsPullToRefreshView.showFooterView();
		}
		if (adapter == null) {
			adapter = new CommentAdapter(this,
					listViewLeaveMessageDetailsListItem, commentKey,options,animateFirstListener,imageLoader,wallPageDetailView);
			commentContent.setAdapter(adapter);
		} else {
			adapter.updateList(listViewLeaveMessageDetailsListItem);
		}
	}

	/**
	 * Registers the upload callback before starting the upload so the result is not lost; mode 3
	 * is passed to contentUpload for a voice file.
	 */
	protected void voiceToSb(String ReocrdPath) {
		uploadContent();
		uploadContentUtil.contentUpload(this, ReocrdPath,3);
	}

	/**
	 * The callback is set through a static method of UploadContentUtil, so the latest registration
	 * is the one used. It stores the returned URL and mode, then hands control to the handler
	 * through UPLOAD_CONTENT_MSG.
	 */
	private void uploadContent() {
		UploadContentUtil
				.setCallBackUpload(new UploadContentUtil.CallBackUpload() {

					@Override
					public void myCallBack(String backUrl, int backModeCode) {
						mReocrdPath = backUrl;
						uploadMode = backModeCode;
						handler.sendEmptyMessage(UPLOAD_CONTENT_MSG);
					}
				});
	}

	/**
	 * Shows the user's own comment at once after a send succeeds, without reloading the list. The
	 * new row is built from Constant values and has no id or mtime key. With rows [A, B] the list
	 * becomes [new, A, B], and setSelection(1) scrolls to it because position 0 is the header.
	 */
	protected void insertJustNowComment() {
		// An open expression panel is closed before the input box is cleared.
		if (commentUtils.showExpressionLeave()) {
			commentUtils.backButtonResponse();
		}
		commentUtils.cleanEditText();
		String headUrl = Utils.getAvatarUrl(this, Constant.UID, 120, 120);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(commentKey[1], Constant.CONTENT);
		map.put(commentKey[2], Constant.CONTENT_TYPE);
		map.put(commentKey[3], mReocrdSecond);
		map.put(commentKey[4], headUrl);
		map.put(commentKey[5], Constant.RELATIONNAME);
		map.put(commentKey[6], Constant.ME);
		map.put(commentKey[7], Utils.getJustNowDate(this));
		listViewLeaveMessageDetailsListItem.add(0, map);
		commentContent.setVisibility(View.VISIBLE);
		comment_mark_layout.setVisibility(View.VISIBLE);
		if (adapter == null) {
			adapter = new CommentAdapter(this,
					listViewLeaveMessageDetailsListItem, commentKey,options,animateFirstListener,imageLoader,wallPageDetailView);
			commentContent.setAdapter(adapter);
		} else {
			adapter.updateList(listViewLeaveMessageDetailsListItem);
		}
		commentContent.requestFocusFromTouch();
		commentContent.setSelection(1);
	}

	/**
	 * Shows the progress dialog through the handler, then sends the comment with the voice URL,
	 * its length and uploadMode turned into a string; module "13" is the same value the
	 * comment-list request sends.
	 */
	protected void LeaveMessageCommemtThread() {
		handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG_MSG);

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", myId);
		param.put("mReocrdPath", mReocrdPath);
		param.put("mReocrdSecond", mReocrdSecond);
		param.put("module", "13");
		param.put("uploadMode", uploadMode + "");
		param.put("code", "1");
		sendCommentsModel.StartRequest(param);
	}

	/**
	 * Requests a page of comments for this post; with an empty cursor this is the first page, and
	 * after onFooterRefresh it is the page older than the last row.
	 */
	private void initCommentThread() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("pid", myId);
		param.put("op", op);
		param.put("startID", startId);
		param.put("startTime", startTime);
		param.put("module", "13");
		param.put("code", "1");
		param.put("category", "class");
		getCommentDataModel.StartRequest(param);
	}

	/**
	 * Fills the header from detailDataBean, then shows the content layer. Both colour strings are
	 * parsed as ints, and values 0 to 5 pick the matching pin and note drawables while other
	 * values fall back to index 0. For example, color_wall "3" gives note_3 and "9" gives note_0.
	 * The name shows as "[" + sname + uname + "]", so "A" and "B" give "[AB]".
	 */
	private void initMessageWallDetail() {
		 MyTextView name = (MyTextView) findViewById(R.id.leavemessagewalldetails_name);
		 MyTextView time = (MyTextView) findViewById(R.id.leavemessagewalldetails_time);
		 MyTextView content = (MyTextView) view.findViewById(R.id.leavemessagewalldetails_content);
		 RelativeLayout leavemessagewalldetails_content_bg = (RelativeLayout) view.findViewById(R.id.leavemessagewalldetails_content_bg);
		ImageView leavemessagewalldetails_drawing_pin = (ImageView) view.findViewById(R.id.leavemessagewalldetails_drawing_pin);
		 
		 String sname = detailDataBean.getSname();
		 String times = detailDataBean.getTime();
		 String contents = detailDataBean.getContent();
		 String uname = detailDataBean.getUname();
		 detailDataBean.getColor_nail();
		 detailDataBean.getColor_wall();
		 int colorNail = Integer.parseInt(detailDataBean.getColor_nail());
		 int colorWall = Integer.parseInt(detailDataBean.getColor_wall());
		 
		 name.setText("[" + sname + uname + "]");
		 time.setText(Utils.formatTime(times,"yyyy-MM-dd HH:mm"));
		 content.setText(Constant.formatSmiles(contents, WallPageDetailsActivity.this));
		 
		 switch (colorNail){
		 case 0:
			 leavemessagewalldetails_drawing_pin.setBackgroundResource(R.drawable.color_0);
			 break;
		 case 1:
			 leavemessagewalldetails_drawing_pin.setBackgroundResource(R.drawable.color_1);
			 break;
		 case 2:
			 leavemessagewalldetails_drawing_pin.setBackgroundResource(R.drawable.color_2);
			 break;
		 case 3:
			 leavemessagewalldetails_drawing_pin.setBackgroundResource(R.drawable.color_3);
			 break;
		 case 4:
			 leavemessagewalldetails_drawing_pin.setBackgroundResource(R.drawable.color_4);
			 break;
		 case 5:
			 leavemessagewalldetails_drawing_pin.setBackgroundResource(R.drawable.color_5);
			 break;
		 default:
			 leavemessagewalldetails_drawing_pin.setBackgroundResource(R.drawable.color_0);
			 break;
		 }
		 
		 switch (colorWall){
		 case 0:
			 leavemessagewalldetails_content_bg.setBackgroundResource(R.drawable.note_0);
			 break;
		 case 1:
			 leavemessagewalldetails_content_bg.setBackgroundResource(R.drawable.note_1);
			 break;
		 case 2:
			 leavemessagewalldetails_content_bg.setBackgroundResource(R.drawable.note_2);
			 break;
		 case 3:
			 leavemessagewalldetails_content_bg.setBackgroundResource(R.drawable.note_3);
			 break;
		 case 4:
			 leavemessagewalldetails_content_bg.setBackgroundResource(R.drawable.note_4);
			 break;
		 case 5:
			 leavemessagewalldetails_content_bg.setBackgroundResource(R.drawable.note_5);
			 break;
		 default:
			 leavemessagewalldetails_content_bg.setBackgroundResource(R.drawable.note_0);
			 break;
		 }
		
		loadControlUtil.loadLayer(1);
	}

	/**
	 * When CommentUtils reports false for the touch, the event is not passed to the superclass.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (!commentUtils.touchEventResponse(event)) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Builds CommentUtils over the title, content, input and bottom views; it posts
	 * LEAVEMESSAGEWALLDETAILS_ACTIVITY_SEND_MESSAGEORRECORD_MSG to the handler when the user
	 * sends.
	 */
	private void initRecordFunc() {
		View titleView = findViewById(R.id.leaveMessageWallDetails_title_relativeLayout);
		View contentView = findViewById(R.id.leaveMessageWallDetails_content_linearLayout);
		View UIView = findViewById(R.id.leaveMessageWallDetails_ui_linearLayout);
		commentUtils = new CommentUtils(this, titleView, bottomView,
				contentView, UIView, handler,
				LEAVEMESSAGEWALLDETAILS_ACTIVITY_SEND_MESSAGEORRECORD_MSG);
		commentUtils.init();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		pauseOnScroll = savedInstanceState
				.getBoolean(STATE_PAUSE_ON_SCROLL, false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING,
				true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applied on every resume so the listener uses the current, possibly restored, pause
		// flags.
		applyScrollListener();
	}

	private void applyScrollListener() {
		commentContent.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, pauseOnScroll, pauseOnFling));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	/**
	 * Closes this window with the push-right animations.
	 */
	private void justBack() {
		xinerWindowManager.WindowBack(WallPageDetailsActivity.this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	/**
	 * Back first closes an open "more" or expression panel and returns false; only when neither is
	 * open does it leave the screen and return true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (commentUtils.showMoreLeave() || commentUtils.showExpressionLeave()) {
				commentUtils.backButtonResponse();
				bRet = false;
			}else{
				justBack();
				bRet = true;
			}
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	/**
	 * Loads older comments using the last row as the cursor. For example, a last row with id "57"
	 * sends op OP_OLD and startID "57" together with its mtime. When isComplete is true nothing is
	 * requested.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isUpRefresh = true;
		if (!isComplete) {
			op = Constant.OP_OLD;
			startId =(String) listViewLeaveMessageDetailsListItem.get(listViewLeaveMessageDetailsListItem.size()-1).get(
					commentKey[0]);
			startTime =(String) listViewLeaveMessageDetailsListItem.get(listViewLeaveMessageDetailsListItem.size()-1).get(
					commentKey[8]);
			initCommentThread();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isUpRefresh = false;
		detailsPullToRefreshView.onHeaderRefreshComplete();
	}

	/**
	 * A failed detail request only switches the load layer (2 for NetworkNotConnect, else 4). A
	 * DNF_CODE failure closes the spinners silently, and any other failure also shows a toast with
	 * strMsg.
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		if ("detail".equals(code)) {
			if ("NetworkNotConnect".equals(strMsg)) {
				loadControlUtil.loadLayer(2);
			} else {
				loadControlUtil.loadLayer(4);
			}
		} else if (Constant.DNF_CODE.equals(code)) {
			handler.sendEmptyMessage(FINISH_PROGRESS_DIALOG_MSG);
			if (isUpRefresh) {
				handler.sendEmptyMessage(FINISH_PULLUPREFRESH_PROGRESS_MSG);
			}
		} else {
			handler.sendEmptyMessage(FINISH_PROGRESS_DIALOG_MSG);
			if (isUpRefresh) {
				handler.sendEmptyMessage(FINISH_PULLUPREFRESH_PROGRESS_MSG);
			}
			Utils.requestFailedToast(this, strMsg);
		}
	}

	/**
	 * Routes by response code: "detail" carries the post, "1" a successful send, and any other
	 * code a comment page. UI work goes through the handler.
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if ("detail".equals(code)) {
			detailDataBean = wallPageDetailsModel.detailDataBean;
			// A success without a bean posts nothing, so the header is not filled and the loading
			// layer stays as it was.
			if (detailDataBean != null) {
				handler.sendEmptyMessage(ISOK_GET_MESSAGE_DETAIL_MSG);
			}
		} else if ("1".equals(code)) {
			handler.sendEmptyMessage(FINISH_PROGRESS_DIALOG_MSG);
			insertJustNowComment();
		} else {
			listViewLeaveMessageDetailsListItem = getCommentDataModel.commentList;
			nextDataList = getCommentDataModel.nextDataList;
			handler.sendEmptyMessage(LEAVEMESSAGEWALLDETAILS_ACTIVITY_INIT_COMMENTLIST_MSG);
			if (isUpRefresh) {
				handler.sendEmptyMessage(FINISH_PULLUPREFRESH_PROGRESS_MSG);
			}
		}
	}
	/**
	 * Runs every UI step posted by CommentUtils, LoadControlUtil, the upload callback and the
	 * response callbacks.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LEAVEMESSAGEWALLDETAILS_ACTIVITY_SEND_MESSAGEORRECORD_MSG:
				// Empty text means the send is a voice comment, taken from the recorded path; with
				// neither text nor a path nothing is sent.
				if (TextUtils.isEmpty(commentUtils.getSendContent())) {
					if (!TextUtils.isEmpty(commentUtils.getReocrdPath())) {
						String ReocrdPath = commentUtils.getReocrdPath();
						File file = new File(ReocrdPath);
						if (file.exists()) {							   
							Utils.playVoice(ReocrdPath);
							// The file is played only to learn its length: once prepared, the
							// total seconds go into mReocrdSecond and the player is released.
							Utils.setPreparedListener(new Utils.PreparedListener() {
								
								@Override
								public void prepared() {
									String sTime = Utils.getTotalSeconds()+"";
		            				mReocrdSecond = sTime;	
		            				Utils.destoryMedia();  						
								}
							});							
						}
						// The upload starts here whether or not the file exists.
						voiceToSb(ReocrdPath);
					}
				} else {
					uploadMode = 1;
					LeaveMessageCommemtThread();
				}
				break;
			case BABYDYNAMICDETAILS_ACTIVITY_PLAYRECORD_MSG:
				// msg.obj carries the path of the voice file to play.
				String voiceTimebtfile = (String) msg.obj;
				File voicefile = new File(voiceTimebtfile);
				if (voicefile.exists()) {
					Utils.playVoice(voiceTimebtfile);
					Utils.setPreparedListener(new Utils.PreparedListener() {
	            		@Override
						public void prepared() {
	            			handler.sendEmptyMessage(BABYDYNAMICDETAILS_ACTIVITY_PREPARE_UPDATE_MSG); 
	            			handler.sendEmptyMessage(BABYDYNAMICDETAILS_ACTIVITY_UPDATE_RECRODPLAY_TIME_MSG);
						}					
					});
				}
				break;
			case SHOW_PROGRESS_DIALOG_MSG:
				// The dialog is created once and reused for later sends.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							WallPageDetailsActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_PROGRESS_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case FINISH_PULLUPREFRESH_PROGRESS_MSG:
				detailsPullToRefreshView.onFooterRefreshComplete();
				break;
			case LEAVEMESSAGEWALLDETAILS_ACTIVITY_INIT_COMMENTLIST_MSG:
				initCommentListView();
				break;
			case ISOK_LEAVE_MESSAGE_WALL_COMMEMT_MSG:
				insertJustNowComment();
				break;
			case ISOK_GET_MESSAGE_DETAIL_MSG:
				// Comment loading always starts after a detail success; the header is drawn only
				// outside a footer refresh.
				initCommentThread();
				if (!isUpRefresh) {
					initMessageWallDetail();
				}
				if (isUpRefresh) {
					handler.sendEmptyMessage(FINISH_PULLUPREFRESH_PROGRESS_MSG);
				}
				break;
			case UPLOAD_CONTENT_MSG:
				// Compares against the failure marker string that UploadContentUtil returns in
				// place of a URL; any other value sends the comment, otherwise a toast is shown.
				if (!"上传失败".equals(mReocrdPath)) {
					LeaveMessageCommemtThread();
				} else {
					Toast.makeText(WallPageDetailsActivity.this, "发送失败",
							Constant.TOAST_TIME).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// Only an adapter that was created has a receiver to unregister.
		if(adapter!=null){
		adapter.unRegistReceiver();
		}
	}
	/**
	 * Static list, so URIs already shown stay recorded for the process and later screens do not
	 * fade them in again; synchronizedList guards concurrent adds and lookups.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 500 ms on the first completed load of each URI.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
