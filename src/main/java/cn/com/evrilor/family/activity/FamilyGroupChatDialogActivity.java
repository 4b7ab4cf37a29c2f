/*
 * Android chat screen for one family group: it loads stored and older messages through
 * groupChatModel, sends text, voice and pictures through sendModel, and appends pushed messages
 * that arrive by local broadcast. Both models report back through OnSuccessResponse and
 * OnFailedResponse, and the code value "dialogSend" separates send results from list loads. A sent
 * message first appears as a pending bubble, then is swapped for a final or failed bubble that is
 * written to the database. Voice and picture sends first upload the file; the upload callback
 * posts message 8 to the handler, which calls talkToSbThread with the returned URL. The shared
 * intentMap, the static Constant.CONTENT fields and upLoadMode carry state between these steps, so
 * their order matters.
 */
package cn.com.evrilor.family.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.selsabex.custom_photo_album.BucketListActivity;
import cn.com.selsabex.pull_to_refresh.OnListViewBottomListener;
import cn.com.selsabex.pull_to_refresh.OnListViewTopListener;
import cn.com.selsabex.pull_to_refresh.OnRefreshAdapterDataListener;
import cn.com.selsabex.pull_to_refresh.PullDownLoadedView;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.FamilyMsgTable;
import cn.com.evrilor.family.adapter.FamilyChatDialogAdapter;
import cn.com.evrilor.family.model.FamilyChatGroupDialogModel;
import cn.com.evrilor.family.model.FamilyChatSendModel;
import cn.com.evrilor.family.protocol.FamilyChatDialogAdapterBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.protocol.PushMessageBean;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CommentUtils;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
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

public class FamilyGroupChatDialogActivity extends AbsListViewBaseActivity implements ActivityInterface,
		ServerResponse {

	@ViewInject(click = "familyGroupChatClick", id = R.id.title_left_imageButton)
	private ImageButton backButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(click = "familyGroupChatClick", id = R.id.title_right_imageButton)
	private ImageButton peronalInformBtn;

	@ViewInject(id = R.id.chat_dialog_linearLayout)
	private LinearLayout chatDialogLinearLayout;
	@ViewInject(id = R.id.chat_dialog_pullDownLoadedView)
	private PullDownLoadedView chatDialogLoadedView;
	@ViewInject(id = R.id.chat_dialog_listview)
	private ListView chatDialogListview;
	
	@ViewInject(id = R.id.chat_dialog_first_chat_str)
	private MyTextView chatDialogfirstChatStr;// 显示是否第一次聊天
	
	/**
	 * Its getList() is the one list the adapter shows; every insert, removal and move in this
	 * class edits that list directly before adapterChoose refreshes the view.
	 */
	private FamilyChatGroupDialogModel groupChatModel;
	private FamilyChatSendModel sendModel;

	private FamilyChatDialogAdapter chatAdapter;

	private ContastUtil contastUtil;

	/**
	 * Reads the parameters passed to this screen and performs navigation with result codes.
	 */
	private XinerWindowManager xinerWindowManager;
	/**
	 * isMore becomes true on the first pull for older messages and stops adapterChoose from
	 * jumping to the end; isResend makes the next text send reuse localPath instead of the edit
	 * box.
	 */
	private boolean isMore = false, isResend = false;
	/**
	 * op and startTime stay empty for the first load; refreshData sets them to request messages
	 * older than the first item. nextDataList comes from the last list response, and "1" keeps
	 * pull-to-refresh open at the top.
	 */
	private String startTime = "", op = "", nextDataList = "1", imagePath = "";

	/**
	 * Progress states stored on each bean: "1" is pending, "0" is sent, "-1" is failed.
	 * insertJustNowContent compares against the literals "1" and "0", so these values must not
	 * change.
	 */
	private String removeProgress = "0", showProgress = "1", failProgress = "-1";

	private final int checkFamilyGroupMsg = 1, familyGroupChatList = 2;
	private CommentUtils commentUtils;
	private UploadContentUtil uploadContentUtil;

	private DatabaseManager chatDb = null;
	/**
	 * Seconds in a day (86400); convertTime subtracts it from now to find yesterday's date.
	 */
	private int oneDay = 60 * 60 * 24;

	/**
	 * Newest rows first, so index 0 of a query result is the latest stored message.
	 */
	private String orderBy = " time desc";

	/**
	 * Scratch map shared by every request and navigation call; each user fills it, hands it over
	 * and clears it, so no keys leak into the next call.
	 */
	private Map<String, Object> intentMap = new HashMap<String, Object>();

	private String[] intentkey = { "source", "gid", "gname", "gicon", "uidArr", "createid" };

	/**
	 * mReocrdPath holds the URL returned by the last upload, not a local file; mReocrdSecond holds
	 * the last known voice length in seconds and is sent with every message.
	 */
	private String mReocrdPath = "", mReocrdSecond = "";

	/**
	 * 1 is text, 3 is voice, 5 is picture; the upload callback sets it and talkToSbThread puts it
	 * back to 1 after a media send.
	 */
	private int upLoadMode = 1;
	/**
	 * preContent is the value sent to the server; dbTime is the Unix time in seconds stamped on
	 * the next bubble.
	 */
	private String preContent = "", dbTime = "";
	/**
	 * False while a voice upload is under way, which makes onTouchEvent return false; send
	 * responses set it back to true.
	 */
	private boolean isJustRecord = true;
	private boolean isFirst = true;

	/**
	 * Group data from the launching screen; sent with every list request and passed to the group
	 * info page and back to the caller.
	 */
	private Map<String, Object> groupMap = new HashMap<String, Object>();

	private String gid = "", gname = "";

	private MyProgressDialog myProgressDialog;
	/**
	 * Server id of the last sent message, set in OnSuccessResponse just before the final bubble is
	 * built.
	 */
	private String msgid = "";

	/**
	 * Local text or file path of the message being sent; it is stored on the bean so a failed
	 * message can be sent again.
	 */
	private String localPath = "";

	/**
	 * Handles the four actions registered in registerBoradcastReceiver; for any non-empty action
	 * it also clears the unread count afterwards, even after finish().
	 */
	private BroadcastReceiver chatDialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				Constant.RECEIVERNUM = 0;
				String action = intent.getAction();
				// Push payloads for other groups are dropped inside releasePushMessage, so only
				// this group's messages are appended.
				if ("cn.com.whtxiner.family.group.show.dialog".equals(action)) {
					String pushMessage = intent.getStringExtra("pushMessage");
					releasePushMessage(pushMessage);
					groupChatModel.addFlag();
					mainListView.setSelection(mainListView.getBottom());
				} else if ("cn.com.whtxiner.finish.familygroup".equals(action))
					finish();
				else if ("cn.com.whtxiner.note_name".equals(action))
					resetNoteName(intent);
				else if ("cn.com.whtxiner.resend_this_msg".equals(action)) {
					// The failed bubble's list index, sent by the adapter's resend control; a
					// missing extra falls back to 0.
					int mPosition = intent.getIntExtra("mPosition", 0);
					reSendMsg(mPosition);
				}
				resetMsgNum();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path so a capture result can still be found if the activity
		// was recreated while the camera was open.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}
		setContentView(R.layout.activity_chat_dialogue);
		// Views are injected here; initView uses the injected fields, so it must come after this
		// call.
		XinerActivity.initInjectedView(FamilyGroupChatDialogActivity.this);

		xinerWindowManager = XinerWindowManager.create(this);
		chatDb = new DatabaseManager(FamilyGroupChatDialogActivity.this);
		// mainListView must be set before initView registers the receiver and before any
		// adapterChoose call, since both use it.
		mainListView = chatDialogListview;
		initView();
		// Runs after initView because requestData needs the groupMap read by getAndSetIntentData.
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}

	public void initView() {
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		backButton.setVisibility(View.VISIBLE);
		peronalInformBtn.setBackgroundResource(R.drawable.group_inform_selector);
		peronalInformBtn.setVisibility(View.VISIBLE);
		contastUtil = new ContastUtil(this);

		// Sets up the pull view so pulling at the top loads older messages and the bottom has no
		// extra view.
		chatDialogLoadedView.setTopViewInitialize(true);
		chatDialogLoadedView.setIsCloseTopAllowRefersh(false);
		chatDialogLoadedView.setHasbottomViewWithoutscroll(false);
		chatDialogLoadedView.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
		chatDialogLoadedView.setOnListViewTopListener(mOnListViewTopListener);
		chatDialogLoadedView.setOnListViewBottomListener(mOnListViewBottomListener);
		Constant.IS_CHAT_PAGE = true;
		// Must run before the receiver registration, resetMsgNum and writeUid, all of which use
		// gid.
		getAndSetIntentData();
		uploadContentUtil = new UploadContentUtil();
		registerBoradcastReceiver();
		initRecordFunc();
		resetMsgNum();
		// Stores this group's id as the open chat; onDestroy clears it.
		writeUid("in");
	}

	public void initData() {
		groupChatModel = new FamilyChatGroupDialogModel(FamilyGroupChatDialogActivity.this);
		sendModel = new FamilyChatSendModel(FamilyGroupChatDialogActivity.this);
		// Both models report to this activity; the response code tells a send result from a list
		// load.
		sendModel.addResponseListener(this);
		groupChatModel.addResponseListener(this);
		requestData();
	}

	/**
	 * 获取请求
	 */
	private void requestData() {
		intentMap.put("op", op);
		intentMap.put("startTime", startTime);
		intentMap.put("groupMap", groupMap);
		// The map is cleared right after the request is handed over, so callers must fill it again
		// for each request.
		groupChatModel.StartRequest(intentMap);
		intentMap.clear();
	}
	
	/**
	 * Shows the "first chat" hint only when state is empty and no messages are loaded; any
	 * non-empty state, such as "hide", hides it.
	 */
	private void showFirstChatText(String state){
		if(TextUtils.isEmpty(state) && groupChatModel.getList().size()==0){
			chatDialogfirstChatStr.setVisibility(View.VISIBLE);
		}else{
			chatDialogfirstChatStr.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	private void getAndSetIntentData() {
		intentMap = xinerWindowManager.getIntentParam(this);
		String source = (String) intentMap.get(intentkey[0]);
		// With no groupMap, gid and gname stay empty and the title is blank.
		groupMap = (Map<String, Object>) intentMap.get("groupMap");
		if (groupMap != null) {
			gid = (String) groupMap.get("gid");
			gname = (String) groupMap.get("gname");
		}
		String titleName = TextUtils.isEmpty(gname) ? "" : gname;
		title.setText(titleName);
		title.setVisibility(View.VISIBLE);
		intentMap.clear();
	}

	private void initRecordFunc() {
		View titleView = findViewById(R.id.chat_dialog_common_title);
		View bottomView = findViewById(R.id.chat_dialog_footer);
		View contentView = findViewById(R.id.chat_dialog_linearLayout);
		View UIView = findViewById(R.id.chat_dialog_ui_linearLayout);
		// CommentUtils posts the four given codes to handler; they match the send, album, video
		// and camera cases defined below.
		commentUtils = new CommentUtils(this, titleView, bottomView, contentView, UIView, handler,
				CHAT_DIALOG_ACTIVITY_SEND_MSG, CHAT_DIALOG_ACTIVITY_PHOTOALBUM_MSG,
				CHAT_DIALOG_ACTIVITY_VIDEO_MSG, CHAT_DIALOG_ACTIVITY_PHOTOGRAPH_MSG);
		commentUtils.init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When isJustRecord is true, the event reaches super only if CommentUtils reports it
		// handled; otherwise the touch is swallowed.
		if (isJustRecord) {
			if (commentUtils.touchEventResponse(event)) {
				return super.onTouchEvent(event);
			}
		}
		return false;
	}

	/**
	 * Pull at the top: requests messages older than the first loaded item's sectime; with an empty
	 * list op and startTime keep their previous values.
	 */
	private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {
		@Override
		public void refreshData() {
			isMore = true;
			groupChatModel.setIsMore(isMore);
			if (groupChatModel.getList() != null && groupChatModel.getList().size() > 0) {
				op = Constant.OP_OLD;
				startTime = groupChatModel.getList().get(0).getSectime();
			}
			requestData();

			// Uses nextDataList from the last completed list response to decide whether the top
			// may still refresh.
			if (chatDialogLoadedView != null) {
				// 控制顶部是否允许刷新
				if ("1".equals(nextDataList))
					chatDialogLoadedView.setIsCloseTopAllowRefersh(false);
				else
					chatDialogLoadedView.setIsCloseTopAllowRefersh(true);
			}
		}
	};

	private OnListViewBottomListener mOnListViewBottomListener = new OnListViewBottomListener() {
		@Override
		public boolean getIsListViewToBottom() {
			boolean isListViewAtBottom = false;
			// At the bottom when there are no child views, or when the last child fits inside the
			// list height and the last visible row is the adapter's last item.
			isListViewAtBottom = mainListView.getChildAt(mainListView.getChildCount() - 1) == null ? true
					: mainListView.getChildAt(mainListView.getChildCount() - 1).getBottom() <= mainListView
							.getHeight()
							&& mainListView.getLastVisiblePosition() == mainListView.getAdapter().getCount() - 1;

			return isListViewAtBottom;
		}
	};

	private OnListViewTopListener mOnListViewTopListener = new OnListViewTopListener() {

		@Override
		public boolean getIsListViewToTop() {
			boolean isListViewAtTop = false;
			// The child index used is the first visible adapter position; when that position is 0
			// it is the top child, and a top of 0 means the list is scrolled fully up.
			if (groupChatModel.getList().size() > 0) {
				View topListView = mainListView.getChildAt(mainListView.getFirstVisiblePosition());
				if (topListView == null || !(topListView.getTop() == 0))
					isListViewAtTop = false;
				else
					isListViewAtTop = true;
			} else {
				// With no messages, the top counts as reached only while nextDataList is "1".
				if ("1".equals(nextDataList))
					isListViewAtTop = true;
				else
					isListViewAtTop = false;
			}
			return isListViewAtTop;
		}

	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops at the very top, or on an empty list whose nextDataList is "1",
			// the pull view starts its top scroll so older messages can be requested.
			if (scrollState == SCROLL_STATE_IDLE) {
				if (groupChatModel.getList().size() > 0) {
					View topView = mainListView.getChildAt(mainListView.getFirstVisiblePosition());
					if (topView != null)
						if (topView.getTop() == 0) {
							chatDialogLoadedView.startTopScroll();
						}
				} else if ("1".equals(nextDataList)) {
					chatDialogLoadedView.startTopScroll();
				}

			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (chatDialogLoadedView != null) {
				// 控制顶部是否允许刷新
				if ("1".equals(nextDataList))
					chatDialogLoadedView.setIsCloseTopAllowRefersh(false);
				else
					chatDialogLoadedView.setIsCloseTopAllowRefersh(true);
			}
		}
	};

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves every touch to the list's own handling.
			return false;
		}
	};

	private void registerBoradcastReceiver() {
		IntentFilter chatDialogFilter = new IntentFilter();
		chatDialogFilter.addAction("cn.com.whtxiner.family.group.show.dialog");
		chatDialogFilter.addAction("cn.com.whtxiner.finish.familygroup");
		chatDialogFilter.addAction("cn.com.whtxiner.note_name");
		chatDialogFilter.addAction("cn.com.whtxiner.resend_this_msg");
		// From Android 13 the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it; older versions register without the flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(chatDialogReceiver, chatDialogFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(chatDialogReceiver, chatDialogFilter);
		}
	}

	/**
	 * 释放push推送的消息
	 */
	protected void releasePushMessage(String pushMessage) {
		// Any failure, such as bad JSON, a null gid or a non-numeric type or time, is caught and
		// the push is dropped without a bubble.
		try {
			String contentBody = "";
			Gson gson = new Gson();
			PushMessageBean messageBean = gson.fromJson(pushMessage, PushMessageBean.class);
			String pushGid = messageBean.getGid();
			String pushUid = messageBean.getUid();
			if (pushGid.equals(gid)) {
				String prevContent = messageBean.getData().getBody();
				String type = messageBean.getData().getType();
				// An empty time becomes "0", so the parseInt calls below do not fail on it.
				String time = nullProtect(messageBean.getData().getTime());
				String second = messageBean.getData().getSecond();
				String msgId = messageBean.getData().getId();
				// Compares the push time with the second-newest stored message time from
				// getModeTime(1), which is 0 when fewer than two rows exist.
				String displaytime = Utils.compareTime(Integer.parseInt(time), getModeTime(1));
				String peername = contastUtil.getContastInfo(pushUid, 1);

				FamilyChatDialogAdapterBean adapterBean = new FamilyChatDialogAdapterBean();
				// Type 1 keeps the body as text, 2 builds a 150x150 image path plus the remote
				// width and height, 3 marks voice as read; any other type leaves the content
				// empty.
				switch (Integer.parseInt(type)) {
				case 1:
					contentBody = prevContent;
					break;
				case 2:
					contentBody = Utils.getWholeResourcePath(FamilyGroupChatDialogActivity.this, prevContent, 150,
							150);
					adapterBean.setWidth(Utils.getNetWH(this, prevContent, "w"));
					adapterBean.setHeight(Utils.getNetWH(this, prevContent, "h"));
					break;
				case 3:
					adapterBean.setIsread("1");
					contentBody = Utils.getWholeResourcePath(this, prevContent,0,0);
					break;
				}

				String headUrl = Utils.getAvatarUrl(this, pushUid, 120, 120);
				// Falls back to the sender name in the push when no contact name is known for that
				// uid.
				peername = TextUtils.isEmpty(peername) ? messageBean.getUname() : peername;

				adapterBean.setUid(pushUid);
				adapterBean.setGid(gid);
				adapterBean.setContent(contentBody);
				adapterBean.setContenttype(type);
				adapterBean.setSecond(second);
				adapterBean.setFormattime(convertTime(time));
				adapterBean.setPrevUrl(prevContent);
				adapterBean.setSectime(time);
				adapterBean.setIsdisplay(displaytime);
				adapterBean.setlHeadUrl(headUrl);
				adapterBean.setUname(peername);
				adapterBean.setMsgid(msgId);

				groupChatModel.getList().add(groupChatModel.getList().size(), adapterBean);
				adapterChoose();
				if(isFirst){
					showFirstChatText("hide");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击发送失败按钮的响应事件
	 * 
	 * @param mPosition
	 */
	protected void reSendMsg(int mPosition) {
		// The bean at mPosition must be a failed own message; its stored failed row is deleted
		// first, so a new row is written when this send completes.
		FamilyChatDialogAdapterBean faileContent = groupChatModel.getList().get(mPosition);
		deleteFailContent(faileContent);

		isResend = true;// 是否重新发送
		String type = faileContent.getContenttype();
		localPath = faileContent.getLocalurl();
		switch (Integer.parseInt(type)) {
		case 1:
			// For text the local path is the text itself; when it is empty the displayed content
			// is resent instead.
			localPath = TextUtils.isEmpty(localPath) ? faileContent.getContent() : localPath;
			talkToSbThread();
			break;
		case 2:
			// A picture is uploaded again from its local file; the upload callback then continues
			// the send.
			imagePath = faileContent.getLocalurl();
			uploadPictures();
			break;
		case 3:
			// The stored length is restored before the upload, since the send request includes
			// mReocrdSecond.
			mReocrdSecond = faileContent.getSecond();
			uploadVoice(faileContent.getLocalurl());
			break;
		}

		// The bubble shows as pending again and moves to the end. Example: with 5 items, a failed
		// item at index 2 is removed and appended at index 4; an item already last stays in place.
		faileContent.setProgress(showProgress);
		if (mPosition != groupChatModel.getList().size() - 1) {
			groupChatModel.getList().remove(mPosition);
			groupChatModel.getList().add(faileContent);
		}

		adapterChoose();
	}

	/**
	 * 删除发送失败的历史记录
	 * 
	 * @param faileContent
	 */
	protected void deleteFailContent(FamilyChatDialogAdapterBean faileContent) {
		CacheUtil cacheUtil = new CacheUtil(0, 0, this);
		// Matches the failed row on owner, type, local path, send time and group; each value goes
		// through Utils.quote.
		String where = "uidcode = "
				+ Utils.quote(Constant.UID)
				+ "  and type="
				+ Utils.quote(faileContent.getContenttype())
				+ " and localurl = "
				+ Utils.quote(faileContent.getLocalurl())
				+ " and time = "
				+ Utils.quote(faileContent.getSectime())
				+ " and uid = "
				+ Utils.quote(Constant.UID) 
				+ " and gid = "
				+ Utils.quote(gid);

		try {
			cacheUtil.dalateCacheForWhere(FamilyMsgTable.class, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void resetMsgNum() {
		// Clears the unread count of this group's chat-list rows for the current user, using the
		// mode 2 filter.
		String where = whereSql(2);
		FamilyChatListTable numTab = new FamilyChatListTable();
		try {
			numTab.setMsgnum("0");
			chatDb.getDBObj().update(numTab, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void sendButtonClicked() {
		// Any open extra or emoji panel is closed before sending.
		if (commentUtils.showMoreLeave() || commentUtils.showExpressionLeave()) {
			commentUtils.backButtonResponse();
		}
		// Typed text takes priority; a recording is sent only when the edit box is empty.
		if (!TextUtils.isEmpty(commentUtils.getSendContent())) {
			Constant.CONTENT = commentUtils.getSendContent();
			localPath = Constant.CONTENT;
			preContent = localPath;
			insertJustNowContent(Constant.TEXT_TYPE, showProgress);
			talkToSbThread();
			commentUtils.cleanEditText();
		} else if (!TextUtils.isEmpty(commentUtils.getReocrdPath())) {
			final String ReocrdPath = commentUtils.getReocrdPath();
			File file = new File(ReocrdPath);
			if (file.exists()) {
				// Plays the recording only to learn its length; the callback stores the seconds in
				// mReocrdSecond and releases the player.
				Utils.setPreparedListener(new Utils.PreparedListener() {
					@Override
					public void prepared() {
						String totalSeconds = String.valueOf(Utils.getTotalSeconds());
						mReocrdSecond = totalSeconds;
						Utils.destoryMedia();
					}
				});
				Utils.playVoice(ReocrdPath);
			}
			localPath = ReocrdPath;
			// insertJustNowContent skips the bubble when the voice length is still 0 and
			// mReocrdSecond is empty or "0".
			insertJustNowContent(Constant.VOICE_TYPE, showProgress);
			uploadVoice(ReocrdPath);
		}
	}

	/**
	 * Handler message codes; 3 to 6 go to CommentUtils, 8 comes from the upload callback.
	 */
	private final int CHAT_DIALOG_ACTIVITY_SHOW_PROGRESS = 1, CHAT_DIALOG_ACTIVITY_REMOVE_PROGRESS = 2,
			CHAT_DIALOG_ACTIVITY_SEND_MSG = 3, CHAT_DIALOG_ACTIVITY_PHOTOALBUM_MSG = 4,
			CHAT_DIALOG_ACTIVITY_VIDEO_MSG = 5, CHAT_DIALOG_ACTIVITY_PHOTOGRAPH_MSG = 6,
			CHAT_DIALOG_ACTIVITY_THIS_PHOTO_ISNOT = 7, CHAT_DIALOG_ACTIVITY_UPLOAD_CONTENT_MSG = 8;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			/** 显示进度 */
			case CHAT_DIALOG_ACTIVITY_SHOW_PROGRESS:
				// The progress dialog is created once, on first use, and reused.
				if (myProgressDialog == null)
					myProgressDialog = new MyProgressDialog(FamilyGroupChatDialogActivity.this, true);
				myProgressDialog.show();
				break;
			/** 移除进度 */
			case CHAT_DIALOG_ACTIVITY_REMOVE_PROGRESS:
				if (myProgressDialog != null && myProgressDialog.isShowing())
					myProgressDialog.dismiss();
				break;
			/** 发送消息 */
			case CHAT_DIALOG_ACTIVITY_SEND_MSG:
				sendButtonClicked();
				break;
			/** 打开相册 */
			case CHAT_DIALOG_ACTIVITY_PHOTOALBUM_MSG:
				if (commentUtils.showExpressionLeave()) {
					commentUtils.backButtonResponse();
				}
				Utils.hideKeyboard(FamilyGroupChatDialogActivity.this);

				// 跳转至图片选择界面
				startPhotoAlbum();
				break;
			/** 拍照 */
			case CHAT_DIALOG_ACTIVITY_PHOTOGRAPH_MSG:
				// Without an SD card nothing happens. Otherwise the photo goes to a file named by
				// the current time as yyyyMMddHHmmss plus ".jpg" in the image folder, and
				// imagePath keeps that path for onActivityResult.
				if (Utils.DetectionSDCardExists(FamilyGroupChatDialogActivity.this)) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					String name = simpleDateFormat.format(new Date()).concat(".jpg");

					String fileDir = Constant.STORAGE_IMAGE_PATH_STR;
					File dir = new File(fileDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					imagePath = Constant.STORAGE_IMAGE_PATH_STR + name;

					File file = new File(imagePath);

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, CHAT_DIALOG_PHOTOGRAPH_CODE);
				}
				break;
			/** 所选图库不可用 */
			case CHAT_DIALOG_ACTIVITY_THIS_PHOTO_ISNOT:
				Utils.showToast(FamilyGroupChatDialogActivity.this, "此图库不可用");
				break;
			/** 上传内容 */
			case CHAT_DIALOG_ACTIVITY_UPLOAD_CONTENT_MSG:

				// An upload result that is empty or at most 7 characters counts as failed: a
				// failed bubble is stored with the current time, the shared send state goes back
				// to text mode and touches are allowed again.
				if (TextUtils.isEmpty(mReocrdPath) || mReocrdPath.length() <= 7) {
					dbTime = (System.currentTimeMillis() / 1000) + "";
					insertJustNowContent(upLoadMode + "", failProgress);
					preContent = "";
					Constant.CONTENT = "";
					Constant.CONTENT_TYPE = "1";
					upLoadMode = 1;
					isJustRecord = true;
				} else
					talkToSbThread();
				break;
			}
		}
	};

	protected void talkToSbThread() {
		// Maps upLoadMode to a content type. Text reads the edit box, or localPath when resending.
		// Voice and picture send the uploaded URL as preContent and keep a full resource path in
		// Constant.CONTENT for display.
		switch (upLoadMode) {
		// 文本
		case 1:
			Constant.CONTENT_TYPE = Constant.TEXT_TYPE;
			preContent = Constant.CONTENT = commentUtils.getSendContent();
			if (isResend) {
				isResend = false;
				preContent = Constant.CONTENT = localPath;
			}
			break;
		// 音频
		case 3:
			Constant.CONTENT_TYPE = Constant.VOICE_TYPE;
			preContent = mReocrdPath;
			Constant.CONTENT = Utils.getWholeResourcePath(this, mReocrdPath, 0, 0);
			upLoadMode = 1;
			break;
		// 图片
		case 5:
			Constant.CONTENT_TYPE = Constant.PICTURE_TYPE;
			preContent = mReocrdPath;
			Constant.CONTENT = Utils.getWholeResourcePath(this, mReocrdPath, 150, 150);
			upLoadMode = 1;
			break;
		default:
			Constant.CONTENT_TYPE = Constant.TEXT_TYPE;
			preContent = Constant.CONTENT = commentUtils.getSendContent();
		}
		// The group id, content and mReocrdSecond are sent; the result comes back with code
		// "dialogSend".
		intentMap.put("gid", gid);
		intentMap.put("content", preContent);
		intentMap.put("second", mReocrdSecond);
		sendModel.StartRequest(intentMap);
		intentMap.clear();
	}

	protected void insertJustNowContent(String type, String progressType) {

		// A user id of "1" adds no bubble at all.
		if (Constant.UID.equals("1")) {
			return;
		}

		// Mode 5, as passed from the handler's failure branch, becomes the picture type.
		type = "5".equals(type) ? Constant.PICTURE_TYPE : type;
		if (commentUtils.showExpressionLeave()) {
			commentUtils.backButtonResponse();
		}
		showFirstChatText("hide");
		commentUtils.cleanEditText();

		String second = commentUtils.getVoiceTime();
		if (Integer.parseInt(second) < 0)
			second = "0";

		if (Constant.VOICE_TYPE.equals(type) && "0".equals(second)) {
			if (!TextUtils.isEmpty(mReocrdSecond) && !"0".equals(mReocrdSecond)) {
				second = mReocrdSecond;
			} else {
				return;
			}
		}

		// A sent ("0") bubble keeps the dbTime the server returned; pending and failed bubbles get
		// the current time in seconds.
		if (!removeProgress.equals(progressType))
			dbTime = (System.currentTimeMillis() / 1000) + "";

		String displaytime = "0";

		Map<String, Object> newMap = new HashMap<String, Object>();
		FamilyChatDialogAdapterBean adapterBean = new FamilyChatDialogAdapterBean();
		adapterBean.setUid(Constant.UID);
		adapterBean.setGid(gid);
		adapterBean.setContent(Constant.CONTENT);
		adapterBean.setContenttype(type);
		adapterBean.setSecond(second);
		adapterBean.setFormattime(convertTime(dbTime));
		adapterBean.setPrevUrl(preContent);
		adapterBean.setIsdisplay(displaytime);
		adapterBean.setProgress(progressType);
		adapterBean.setSectime(dbTime);
		adapterBean.setMsgid(msgid);
		adapterBean.setLocalurl(localPath);
		adapterBean.setLocalexit("1");
		
		if(Constant.PICTURE_TYPE.equals(type)){
			adapterBean.setWidth(Utils.getWH(this, localPath, "w"));
			adapterBean.setHeight(Utils.getWH(this, localPath, "h"));
		}

		// A pending bubble is only shown. A sent or failed one replaces the newest pending bubble
		// and is stored in the message table and chat list; a sent one also clears the shared
		// content.
		if ("1".equals(progressType))
			groupChatModel.getList().add(groupChatModel.getList().size(), adapterBean);
		else if ("0".equals(progressType)) {
			preContent = "";
			Constant.CONTENT = "";
			removePendingContent();
			groupChatModel.getList().add(groupChatModel.getList().size(), adapterBean);
			groupChatModel.writeToSqlite(adapterBean);
			groupChatModel.saveToChatList(adapterBean);
		} else {
			removePendingContent();
			groupChatModel.getList().add(groupChatModel.getList().size(), adapterBean);
			groupChatModel.writeToSqlite(adapterBean);
			groupChatModel.saveToChatList(adapterBean);
		}
		adapterChoose();
		// Scrolls to the end so the new bubble is visible.
		mainListView.setSelection(mainListView.getBottom());
	}

	private void removePendingContent() {
		// Scans from the end and removes only the newest own bubble still pending. Example: with
		// own pending A, someone else's B and own pending C, only C is removed; with no pending
		// bubble the list is unchanged.
		List<FamilyChatDialogAdapterBean> list = groupChatModel.getList();
		for (int i = list.size() - 1; i >= 0; i--) {
			FamilyChatDialogAdapterBean bean = list.get(i);
			if (Constant.UID.equals(bean.getUid()) && showProgress.equals(bean.getProgress())) {
				list.remove(i);
				return;
			}
		}
	}

	/**
	 * 获取本地消息记录中的时间
	 * 
	 * @param mode
	 * @return
	 */
	private int getModeTime(int mode) {
		int modeTime = 0;
		try {
			// Rows for this group and user, newest first. Mode 1 reads the second row, 2 the
			// oldest, 3 the newest; any error, such as too few rows, returns 0.
			String where = whereSql(1);
			List<FamilyMsgTable> msgList = new ArrayList<FamilyMsgTable>();
			msgList = chatDb.getDBObj().findAllByWhere(FamilyMsgTable.class, where, orderBy);
			switch (mode) {
			case 1:
				modeTime = Integer.parseInt(msgList.get(1).getTime());
				break;
			case 2:
				modeTime = Integer.parseInt(msgList.get(msgList.size() - 1).getTime());
				break;
			case 3:
				modeTime = Integer.parseInt(msgList.get(0).getTime());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return modeTime;
	}

	private void adapterChoose() {
		// The first call creates the adapter over the model's list, configures the list and
		// scrolls to the end after layout. Later calls refresh the data and jump to the end unless
		// older messages are being loaded.
		if (chatAdapter == null) {
			chatAdapter = new FamilyChatDialogAdapter(FamilyGroupChatDialogActivity.this,
					groupChatModel.getList(), true);
			((ListView) mainListView).setAdapter(chatAdapter);
			chatAdapter.setImageLoader(imageLoader);
			mainListView.setOnScrollListener(mOnScrollListener);
			mainListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			mainListView.setOnTouchListener(mOnTouchListener);
			mainListView.setKeepScreenOn(true);
			mainListView.post(new Runnable() {
				@Override
				public void run() {
					mainListView.setSelection(mainListView.getCount());
				}
			});
			registerForContextMenu(mainListView);
		} else {
			chatAdapter.updateList(groupChatModel.getList());
			if (!isMore)
				mainListView.setSelection(mainListView.getCount());
		}
	}

	/** 打开图库 */
	protected void startPhotoAlbum() {
		// Opens the album for a single image; the choice returns with the album request code.
		Utils.initImageManager(this);
		Intent intent = new Intent();
		intent.setClass(FamilyGroupChatDialogActivity.this, BucketListActivity.class);
		intent.putExtra("selectcondition", "singleselect");
		startActivityForResult(intent, CHAT_DIALOG_PHOTOALBUM_CODE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are ignored for every request.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case CHAT_DIALOG_PHOTOGRAPH_CODE:
				if (!TextUtils.isEmpty(imagePath)) {
					File file = new File(imagePath);
					// If the camera produced no file, the stale path is cleared so it is not
					// reused.
					if (file.exists()) {
						localPath = imagePath;
						insertJustNowContent(Constant.PICTURE_TYPE, showProgress);
						uploadPictures();
					} else
						imagePath = "";
				}
				break;
			case CHAT_DIALOG_PHOTOALBUM_CODE:
				if (data != null) {
					List<Images> imagechose = (List<Images>) data.getSerializableExtra("backResult");
					int size = imagechose.size();
					// Only the first chosen image is sent.
					Images blockImages = imagechose.get(0);
					imagePath = blockImages.get_data();
					localPath = imagePath;
					insertJustNowContent(Constant.PICTURE_TYPE, showProgress);
					uploadPictures();
				}
				break;
			case CHAT_DIALOG_PERSONAL_INFORM_BACK_CODE:
				setChatName(data);
				break;
			}
	}

	@SuppressWarnings("unchecked")
	private void setChatName(Intent data) {
		// Marks that the group info page returned, so backToParent hands the updated groupMap back
		// to the caller.
		isInformBack = true;
		intentMap = xinerWindowManager.getIntentParam(data);
		groupMap = (Map<String, Object>) intentMap.get("groupMap");
		String groupName = (String) groupMap.get("gname");
		if (!TextUtils.isEmpty(groupName))
			title.setText(groupName);
		intentMap.clear();
	}

	private void resetNoteName(Intent data) {
		// Updates the shown name on every message from that uid; an empty uid changes nothing.
		String uid = data.getStringExtra("uid");
		String uname = data.getStringExtra("uname");
		for (FamilyChatDialogAdapterBean adapterBean : groupChatModel.getList()) {
			String listUid = adapterBean.getUid();
			if (!TextUtils.isEmpty(uid) && uid.equals(listUid)) {
				adapterBean.setUname(uname);
			}
		}
		adapterChoose();
	}

	private void writeUid(String inOut) {
		// Stores the open group id under imGid while this screen is alive, and an empty value once
		// it is destroyed.
		SharedPreferences userInfoShare = getSharedPreferences("im_notifi_id", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfoShare.edit();
		if ("in".equals(inOut)) {
			editor.putString("imGid", gid);
		} else if ("out".equals(inOut)) {
			editor.putString("imGid", "");
		}
		editor.commit();
	}

	private boolean isInformBack = false;

	public void familyGroupChatClick(View v) {
		// Rapid repeated taps are ignored.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				// Back first closes an open panel; only a second back leaves the screen.
				if (commentUtils.showMoreLeave() || commentUtils.showExpressionLeave()) {
					commentUtils.backButtonResponse();
				} else
					backToParent();
				break;
			case R.id.title_right_imageButton:// 群组信息
				intentMap.put("groupMap", groupMap);
				// The info page result returns through onActivityResult with request code 2.
				xinerWindowManager.setRequestCode(CHAT_DIALOG_PERSONAL_INFORM_BACK_CODE);
				xinerWindowManager.WindowIntentForWard(this, GroupInformActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
				intentMap.clear();
				break;
			}
		}
	}

	private void backToParent() {
		// Clears unread messages and broadcasts a chat-list reset before leaving.
		resetMsgNum();
		Intent intent = new Intent();
		intent.setAction("cn.com.whtxiner.reset_chat_list");
		sendBroadcast(intent);
		// After the info page has returned, the current groupMap is passed back as the result;
		// otherwise the screen just closes.
		if (isInformBack) {
			intentMap.put("groupMap", groupMap);
			xinerWindowManager.WindowBackResult(this,
					XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true,
					intentMap);
			intentMap.clear();
		} else
			xinerWindowManager.WindowBack(this,
					XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The hardware back key behaves like the title back button and is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (commentUtils.showMoreLeave() || commentUtils.showExpressionLeave()) {
				commentUtils.backButtonResponse();
			} else
				backToParent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the setup from initView: open group id, receiver, chat page flag, playback and
		// input helper.
		writeUid("out");
		unregisterReceiver(chatDialogReceiver);
		Constant.IS_CHAT_PAGE = false;
		Utils.stop();
		if (commentUtils != null)
			commentUtils.destroy();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	/**
	 * Request codes used by startActivityForResult and the window manager; onActivityResult
	 * matches them.
	 */
	private final int CHAT_DIALOG_PHOTOGRAPH_CODE = 0, CHAT_DIALOG_PHOTOALBUM_CODE = 1,
			CHAT_DIALOG_PERSONAL_INFORM_BACK_CODE = 2;

	/**
	 * 
	 * @param mode
	 *            1: 查询消息记录, 2: 更新聊天列表
	 * @return
	 */
	private String whereSql(int mode) {
		
		// Mode 1 gives gid=Q(gid) and uidcode=Q(uid); mode 2 gives myuid=Q(uid) and gid=Q(gid) and
		// uidcode=Q(uid), where Q is Utils.quote. Any other mode returns an empty string.
		String dbUidcode = " and uidcode=";
		String dbGid = " and gid = "; 
		String dbMyuid = "myuid" + "=";
		
		String[] args = { Utils.quote(Constant.UID), Utils.quote(gid) };
		StringBuffer lastStrBuf = new StringBuffer();
		switch (mode) {

		case 1:
			lastStrBuf.append("gid=").append(args[1])
					.append(dbUidcode).append(args[0]);
			break;

		case 2:
			// 更新chatlist列表的时候需要uid
			lastStrBuf.append(dbMyuid).append(args[0]).append(dbGid)
					.append(args[1]).append(dbUidcode).append(args[0]);
			break;
		}
		return lastStrBuf.toString();
	}

	private String nullProtect(String value) {
		// Maps null or empty to "0" so later parsing of a timestamp always gets a number.
		return TextUtils.isEmpty(value) ? "0" : value;
	}

	/** 转换时间均使用时间戳格式 */
	private String convertTime(String sectime) {
		// Takes Unix seconds. "0" or empty shows the current full time; the same day shows HH:mm;
		// the day before shows the "昨天" prefix plus HH:mm; older dates show the full format.
		// Example: a message sent at 20:15 the previous day, read the next morning, shows "昨天
		// 20:15". A parse error returns "".
		String dateTime = "";
		String curTime = String.valueOf(System.currentTimeMillis() / 1000);
		String curDate = Utils.formatTime(curTime, "yyyy-MM-dd");
		if ("0".equals(sectime) || TextUtils.isEmpty(sectime))
			dateTime = Utils.formatTime(curTime);
		else {
			try {
				String secDate = Utils.formatTime(sectime, "yyyy-MM-dd");
				String yesterday = Utils.formatTime(Integer.parseInt(curTime) - oneDay, "yyyy-MM-dd");
				String time = Utils.formatTime(sectime, "HH:mm");
				if (curDate.equals(secDate))
					dateTime = time;
				else if (yesterday.equals(secDate))
					dateTime = "昨天" + " " + time;
				else
					dateTime = Utils.formatTime(sectime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dateTime;
	}

	/** 上传语音 */
	protected void uploadVoice(String ReocrdPath) {
		// Blocks touch handling until the send response arrives, and registers the callback before
		// starting the upload; 3 is the voice mode.
		isJustRecord = false;
		uploadContent();
		uploadContentUtil.contentUpload(this, ReocrdPath, 3);
	}

	private void uploadPictures() {
		uploadContent();
		// Uploads the file at imagePath with mode 5, so the callback routes the send through
		// talkToSbThread's picture branch.
		uploadContentUtil.contentUpload(this, imagePath, 5);
	}

	/** 上传内容 */
	private void uploadContent() {
		// Registers the callback through a static setter, replacing any earlier one. The callback
		// stores the URL and mode, then posts message 8 so the send continues in the handler.
		UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {

			@Override
			public void myCallBack(String backUrl, int backModeCode) {
				mReocrdPath = backUrl;
				upLoadMode = backModeCode;
				handler.sendEmptyMessage(CHAT_DIALOG_ACTIVITY_UPLOAD_CONTENT_MSG);
			}
		});
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// A failed send becomes a stored failed bubble that can be resent, whether or not the
		// network was up; other errors are also shown as a toast. Failed list loads only show the
		// toast.
		if ("NetworkNotConnect".equals(strMsg)) {
			if ("dialogSend".equals(code)) {
				dbTime = (System.currentTimeMillis() / 1000) + "";
				groupChatModel.addFlag();
				insertJustNowContent(Constant.CONTENT_TYPE, failProgress);
				preContent = "";
				Constant.CONTENT = "";
				isJustRecord = true;
			}
		} else {
			Utils.showToast(this, strMsg);
			if ("dialogSend".equals(code)) {
				dbTime = (System.currentTimeMillis() / 1000) + "";
				groupChatModel.addFlag();
				insertJustNowContent(Constant.CONTENT_TYPE, failProgress);
				preContent = "";
				Constant.CONTENT = "";
				isJustRecord = true;
			}
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A send success uses the server's message id and time for the final bubble. Any other
		// success is a list load: it updates nextDataList and refreshes the list.
		if ("dialogSend".equals(code)) {
			msgid = (String) sendModel.getBackData().get("selfMsgId");
			dbTime = (String) sendModel.getBackData().get("dbTime");
			groupChatModel.addFlag();
			insertJustNowContent(Constant.CONTENT_TYPE, removeProgress);
			isJustRecord = true;
		} else {
			nextDataList = groupChatModel.getNextList();
			adapterChoose();
		}
	}

}
