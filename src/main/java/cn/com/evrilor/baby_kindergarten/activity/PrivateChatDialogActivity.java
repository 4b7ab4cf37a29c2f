/*
 * Displays and sends a one-to-one private conversation: the peer (cuid, rid, rgroupid) comes from
 * the window manager's intent parameters, PrivateMessageDialogModel loads history into its list,
 * and PrivateChatDialogAdapter renders that list. An outgoing message is first appended as a row
 * with progress "1"; pictures and voice are uploaded through UploadContentUtil, whose callback
 * posts to the handler, which then calls talkToSbThread to send through PrivateDialgoSendModel.
 * The send result arrives in OnSuccessResponse or OnFailedResponse, which swap the pending row for
 * one marked "0" or "-1" and write it to SQLite. Broadcasts deliver pushed messages from the peer
 * and resend requests for failed rows. State is shared through static Constant fields (CONTENT,
 * CONTENT_TYPE, IS_CHAT_PAGE) and the reused intentMap, and the peer's cuid is kept in the "imUid"
 * preference from initView until onDestroy.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;

import cn.com.selsabex.custom_photo_album.BucketListActivity;
import cn.com.selsabex.pull_to_refresh.OnListViewBottomListener;
import cn.com.selsabex.pull_to_refresh.OnListViewTopListener;
import cn.com.selsabex.pull_to_refresh.OnRefreshAdapterDataListener;
import cn.com.selsabex.pull_to_refresh.PullDownLoadedView;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.adapter.PrivateChatDialogAdapter;
import cn.com.evrilor.baby_kindergarten.model.PrivateDialgoSendModel;
import cn.com.evrilor.baby_kindergarten.model.PrivateMessageDialogModel;
import cn.com.evrilor.baby_kindergarten.protocol.PrivateMsgDialogAdapterBean;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.MessagePromptTable;
import cn.com.evrilor.data_base.PrivateListTable;
import cn.com.evrilor.data_base.PrivateMsgNumDelTable;
import cn.com.evrilor.data_base.PrivateMsgTable;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.protocol.PushMessageBean;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CommentUtils;
import cn.com.evrilor.utils.Constant;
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

/**
 * 私信会话界面
 */
public class PrivateChatDialogActivity extends AbsListViewBaseActivity implements ActivityInterface, ServerResponse {

	/**
	 * The click attribute routes taps to chatDialogClick by name, so that method's name and
	 * signature must stay as they are.
	 */
	@ViewInject(click = "chatDialogClick", id = R.id.title_left_imageButton)
	private ImageButton backButton;
	@ViewInject(id = R.id.chat_dialog_first_chat_str)
	private MyTextView chatDialogfirstChatStr;
	@ViewInject(id = R.id.chat_dialog_listview)
	private ListView chatDialogListview;
	@ViewInject(id = R.id.chat_dialog_pullDownLoadedView)
	private PullDownLoadedView chatDialogLoadedView;
	@ViewInject(id = R.id.chat_dialog_linearLayout)
	private LinearLayout chatDialogLinearLayout;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	private PrivateChatDialogAdapter chatAdapter;
	private XinerWindowManager xinerWindowManager;
	private PrivateDialgoSendModel sendModel;

	/**
	 * Becomes true once the user pulls for older messages; adapterChoose then stops jumping to the
	 * last row, so the loaded older rows stay in view.
	 */
	private boolean isMore = false;
	private PrivateMessageDialogModel dialogModel;
	/**
	 * startTime, startID and op form the paging cursor: empty on the first load, then taken from
	 * the oldest row (index 0) together with OP_OLD in refreshData.
	 */
	private String startTime = "";
	private String startID = "";
	private String op = "";
	/**
	 * Holds the value from dialogModel.getNextList(); "1" keeps top pull-to-refresh open, and an
	 * empty list with "1" counts as being at the top.
	 */
	private String nextDataList = "1";
	/**
	 * Path of the photo being taken or sent; it is saved in onSaveInstanceState so it survives if
	 * the activity is recreated while the camera is open.
	 */
	private String imagePath = "";
	/**
	 * The three progress markers stored on each row: "0" sent, "1" sending and "-1" failed;
	 * insertJustNowContent branches on them.
	 */
	private String removeProgress = "0";
	private String showProgress = "1";
	private String failProgress = "-1";
	/**
	 * Local text or local file path of the outgoing message, stored as localurl so that a failed
	 * row can later be matched, deleted and resent.
	 */
	private String localPath = "";
	/**
	 * Makes the text branch of talkToSbThread send localPath instead of the edit box content; it
	 * is cleared there after one use.
	 */
	private boolean isResend = false;

	private MyProgressDialog myProgressDialog;

	/**
	 * Modes for whereSql: chatBoth selects messages in both directions, checkNum selects this
	 * peer's unread-count row.
	 */
	private final int chatBoth = 1;
	private final int checkNum = 2;
	/**
	 * Request codes that onActivityResult switches on.
	 */
	private static final int CHAT_DIALOG_PHOTOGRAPH_CODE = 0;
	private static final int CHAT_DIALOG_PHOTOALBUM_CODE = 3;
	private DatabaseManager chatDb = null;
	/**
	 * Seconds in a day; convertTime subtracts it from the current time to get yesterday's date.
	 */
	private int oneDay = 86400;
	private String orderBy = " time desc";

	/**
	 * Reused map: it first holds the incoming intent parameters, then the request parameters of
	 * each model call, and it is cleared after every StartRequest.
	 */
	private Map<String, Object> intentMap = new HashMap<String, Object>();
	/**
	 * Read by index in getAndSetIntentData, so the order of these keys must not change.
	 */
	private String[] intentkey = { "source", "rid", "uPosition", "cuid", "uname", "groupid" };

	private RelativeLayout private_chat_dialog_layout;

	private CommentUtils commentUtils;
	/**
	 * URL returned by the upload callback, for pictures as well as voice; talkToSbThread sends it
	 * as preContent.
	 */
	private String mReocrdPath = "";
	private String mReocrdSecond = "";
	/**
	 * Content kind for talkToSbThread: 1 text, 2 picture, 3 voice; the upload callback sets it and
	 * each media send resets it to 1.
	 */
	private int upLoadMode = 1;
	private String preContent = "";
	private String cuid = "";
	/**
	 * Unix time in seconds as a string: the server's value after a successful send, the local
	 * clock after a failure.
	 */
	private String dbTime = "";
	private String rid = "";
	private String rgroupid = "";
	/**
	 * Message id returned by the server; it is stamped on the next row that insertJustNowContent
	 * builds.
	 */
	private String sendMsgID = "";
	private UploadContentUtil uploadContentUtil;
	/**
	 * False while a voice upload or send is in progress; onTouchEvent ignores recording touches
	 * until a send result sets it back to true.
	 */
	private boolean isJustRecord = true;
	/**
	 * The row currently shown as sending; replacePending finds it by identity in the list to swap
	 * in the result row.
	 */
	private PrivateMsgDialogAdapterBean pendingBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera photo path before anything else, so onActivityResult still finds the
		// file after recreation.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}
		setContentView(R.layout.activity_chat_dialogue);
		// Views must be injected before initView touches any of them.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		chatDb = new DatabaseManager(this);
		mainListView = chatDialogListview;
		// initView must run first: it fills cuid, rid and rgroupid from the intent, and
		// readPrivateMsg in initData sends them.
		this.initView();
		this.initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}

	/**
	 * 初始化所有view控件
	 */
	@Override
	public void initView() {
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		backButton.setVisibility(View.VISIBLE);
		// Sets up the pull-down container; the top refresh loads older messages through
		// mOnRefreshAdapterDataListener.
		chatDialogLoadedView.setTopViewInitialize(true);
		chatDialogLoadedView.setIsCloseTopAllowRefersh(false);
		chatDialogLoadedView.setHasbottomViewWithoutscroll(false);
		chatDialogLoadedView.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
		// 设置是否为最顶监听器
		chatDialogLoadedView.setOnListViewTopListener(mOnListViewTopListener);
		// 设置是否为最底监听器
		chatDialogLoadedView.setOnListViewBottomListener(mOnListViewBottomListener);

		private_chat_dialog_layout = (RelativeLayout) this.findViewById(R.id.private_chat_dialog_layout);
		/**
		 * 设置是否为聊天页面（收到新消息提醒）
		 */
		Constant.IS_CHAT_PAGE = true;
		// Runs before the receiver, resetMsgNum and writeUid, all of which depend on cuid and
		// rgroupid being set.
		getAndSetIntentData();
		uploadContentUtil = new UploadContentUtil();
		registerBoradcastReceiver();
		initRecordFunc();
		resetMsgNum();
		// Stores the peer's cuid under "imUid" while this page is open; onDestroy clears it.
		writeUid("in");
	}

	@Override
	public void initData() {
		dialogModel = new PrivateMessageDialogModel(this);
		dialogModel.addResponseListener(this);

		sendModel = new PrivateDialgoSendModel(this);
		sendModel.addResponseListener(this);

		readPrivateMsg();
	}

	/**
	 * 获取私信会话页显示的消息内容
	 */
	private void readPrivateMsg() {
		// rid, cuid and rgroupid identify the conversation; op, startTime and startID carry the
		// paging cursor, which is empty on the first load.
		intentMap.put("rid", rid);
		intentMap.put("op", op);
		intentMap.put("startTime", startTime);
		intentMap.put("startID", startID);
		intentMap.put("cuid", cuid);
		intentMap.put("rgroupid", rgroupid);
		dialogModel.StartRequest(intentMap);
		// Cleared so these keys do not leak into the next request that talkToSbThread builds in
		// the same map.
		intentMap.clear();
	}

	/**
	 * 作用：获取消息提醒页穿过来的数据并设置显示
	 */
	private void getAndSetIntentData() {
		// Replaces the field's map with the window manager's parameter map, from which the six
		// intentkey values are read.
		intentMap = xinerWindowManager.getIntentParam(this);
		String source = (String) intentMap.get(intentkey[0]);
		rid = (String) intentMap.get(intentkey[1]);
		String uPosition = (String) intentMap.get(intentkey[2]);
		cuid = (String) intentMap.get(intentkey[3]);
		// 如果是从消息提醒（陌生人）页跳转过来的,需要转化
		if (!"privateMessage".equals(source)) {
			getCacheUid();
		} // 否则直接获取cuid值
		String uname = (String) intentMap.get(intentkey[4]);
		rgroupid = (String) intentMap.get(intentkey[5]);

		// Position is appended directly to the name, so name "A" with position "B" gives the title
		// "AB"; an empty name gives an empty title whatever the position.
		uPosition = (TextUtils.isEmpty(uPosition)) ? "" : uPosition;
		uname = (TextUtils.isEmpty(uname)) ? "" : uname + uPosition;
		title.setText(uname);
		title.setVisibility(View.VISIBLE);
	}

	/**
	 * 用cuid换取rid值
	 */
	private void getCacheUid() {
		CacheUtil cUtil = new CacheUtil(0, 1, this);
		Class<PrivateListTable> c = PrivateListTable.class;
		// Selects the cached conversation row whose code is UID and BID joined together and whose
		// cuid is the peer; the first match's uid becomes rid, and with no match rid keeps its
		// intent value.
		String where = " code = " + Utils.quote(Constant.UID + Constant.BID) + " and cuid="
				+ Utils.quote(cuid);
		List<PrivateListTable> list = (List<PrivateListTable>) cUtil.getCacheForWhere(c, new PrivateListTable(), where);
		if (list != null && list.size() > 0) {
			rid = list.get(0).getUid();
		}
	}

	private void initRecordFunc() {
		View commonTitleTextView = findViewById(R.id.chat_dialog_common_title);
		View titleFromPushLLView = findViewById(R.id.chat_dialog_footer);
		View linearLayout = findViewById(R.id.chat_dialog_linearLayout);
		View contentLLView = findViewById(R.id.chat_dialog_ui_linearLayout);
		// The numbers 3, 4, 5 and 6 equal the handler's send, album, video and photograph message
		// codes, so they must stay in step with those constants.
		commentUtils = new CommentUtils(this, commonTitleTextView, titleFromPushLLView, linearLayout, contentLLView,
				handler, 3, 4, 5, 6);
		commentUtils.init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While an upload is in progress (isJustRecord false) the event goes neither to
		// commentUtils nor to super and false is returned.
		if (isJustRecord && commentUtils.touchEventResponse(event)) {
			return super.onTouchEvent(event);
		}
		return false;
	}

	/**
	 * 注册广播
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("cn.com.whtxiner.private.message");
		myIntentFilter.addAction("cn.com.whtxiner.resend_this_msg");
		// From Android 13 the flag form is used, marking the receiver not exported so it only
		// takes this app's broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(chatDialogReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(chatDialogReceiver, myIntentFilter);
		}
	}

	/**
	 * 接收推送消息
	 */
	private BroadcastReceiver chatDialogReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// With a null intent the action stays empty, so neither branch runs.
			String action = "";
			if (intent != null) {
				action = intent.getAction();
			}
			if ("cn.com.whtxiner.private.message".equals(action)) {
				/**
				 * 用于标识 正处于聊天页面时，有新消息不进行提示音提醒
				 */
				Constant.RECEIVERNUM = 0;
				// Only pushes whose sender is the open peer get appended; releasePushMessage drops
				// the others.
				if (!TextUtils.isEmpty(action)) {
					String pushMessage = intent.getStringExtra("pushMessage");
					releasePushMessage(pushMessage);
				}
				dialogModel.addFlag();
				// The new message is already on screen, so its unread count is cleared at once.
				resetMsgNum();
			} else if ("cn.com.whtxiner.resend_this_msg".equals(action)) {
				// A missing extra defaults to position 0, that is the oldest loaded row.
				int mPosition = intent.getIntExtra("mPosition", 0);
				reSendMsg(mPosition);
			}
			mainListView.setSelection(mainListView.getBottom());
		}
	};

	/**
	 * 作用：处理推送过来的消息
	 * 
	 * @param pushMessage
	 */
	protected void releasePushMessage(String pushMessage) {
		try {
			Gson gson = new Gson();
			PushMessageBean messagebean = gson.fromJson(pushMessage, PushMessageBean.class);
			String content = "";
			String rid = messagebean.getRid();
			String fromCuid = messagebean.getData().getFcuid();
			// Messages from any other sender are ignored by this page.
			if (fromCuid.equals(cuid)) {
				String preContent = messagebean.getData().getBody();
				String type = messagebean.getData().getType();

				// An empty time becomes "0" so the parseInt calls below get a number.
				String sectime = nullProtect(messagebean.getData().getTime());
				String second = messagebean.getData().getSecond();
				String groupid = messagebean.getGid();
				String msgid = messagebean.getData().getId();
				PrivateMsgDialogAdapterBean adapterBean = new PrivateMsgDialogAdapterBean();
				// The display flag comes from comparing this message's time with getModeTime(1), a
				// time taken from the stored conversation.
				String isdisplay = Utils.compareTime(Integer.parseInt(sectime), getModeTime(1));
				// Type 1 keeps the raw body; type 2 becomes a full resource path sized 150 by 150
				// and gets width and height; type 3 becomes a full path and is marked read; any
				// other type leaves the content empty.
				switch (Integer.parseInt(type)) {
				case 1:
					content = preContent;
					break;
				case 2:
					content = Utils.getWholeResourcePath(this, preContent, 150, 150);
					adapterBean.setWidth(Utils.getNetWH(this, preContent, "w"));
					adapterBean.setHeight(Utils.getNetWH(this, preContent, "h"));
					break;
				case 3:
					adapterBean.setIsread("1");
					content = Utils.getWholeResourcePath(this, preContent, 0, 0);
					break;
				}
				adapterBean.setMsgid(msgid);
				adapterBean.setContent(content);
				adapterBean.setContentType(type);
				adapterBean.setGroupid(groupid);
				adapterBean.setSecond(second);
				adapterBean.setFormattime(convertTime(sectime));
				adapterBean.setPreUrl(preContent);
				adapterBean.setRid(rid);
				adapterBean.setUid(cuid);
				adapterBean.setIsdisplay(isdisplay);
				adapterBean.setSectime(sectime);
				// Appended at the end, which is the newest position in the list.
				dialogModel.getList().add(dialogModel.getList().size(), adapterBean);
				adapterChoose();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 作用：重新发送（发送未成功的）
	 * 
	 * @param mPosition
	 */
	protected void reSendMsg(int mPosition) {
		// Out-of-range positions from the broadcast are ignored.
		if (dialogModel.getList() == null || mPosition < 0 || mPosition >= dialogModel.getList().size()) {
			return;
		}
		PrivateMsgDialogAdapterBean faileContent = dialogModel.getList().get(mPosition);
		// The stored failed row is removed first, so that only the outcome of this retry is
		// written back.
		deleteFailContent(faileContent);
		isResend = true;
		String type = faileContent.getContentType();
		localPath = faileContent.getLocalurl();
		switch (Integer.parseInt(type)) {
		case 1:
			// Text rows without a localurl fall back to their displayed content as the text to
			// send.
			localPath = (TextUtils.isEmpty(localPath)) ? faileContent.getContent() : localPath;
			talkToSbThread();
			break;
		case 2:
			// Pictures are uploaded again from the local file; the upload callback then drives the
			// send.
			imagePath = faileContent.getLocalurl();
			uploadPictures();
			break;
		case 3:
			// Voice keeps the original duration, because talkToSbThread sends mReocrdSecond.
			mReocrdSecond = faileContent.getSecond();
			uploadVoice(faileContent.getLocalurl());
			break;
		}
		faileContent.setProgress(showProgress);
		// Marked sending and made pending, so the next send result replaces this very row.
		pendingBean = faileContent;
		// Moves the row to the end among the newest messages: with 5 rows and position 2, it is
		// removed and appended at index 4.
		if (mPosition != (dialogModel.getList().size() - 1)) {
			dialogModel.getList().remove(mPosition);
			dialogModel.getList().add(faileContent);
		}
		adapterChoose();
	}

	/**
	 * 删除发送失败的表数据
	 * 
	 * @param faileContent
	 */
	protected void deleteFailContent(PrivateMsgDialogAdapterBean faileContent) {
		CacheUtil cu = new CacheUtil(0, 0, this);
		// Matches the stored row by owner, type, local path, time and peer, the same values
		// insertJustNowContent wrote.
		String where = "uidcode = " + Utils.quote(Constant.UID) + "  and type"
				+ "=" + Utils.quote(faileContent.getContentType()) + " and localurl = "
				+ Utils.quote(faileContent.getLocalurl()) + " and time = "
				+ Utils.quote(faileContent.getSectime()) + " and uid = "
				+ Utils.quote(Constant.UID) + " and rid = " + Utils.quote(cuid);
		try {
			cu.dalateCacheForWhere(PrivateMsgTable.class, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 作用：清除被选对象消息的未读记录
	 */
	protected void resetMsgNum() {
		// Selects this peer's unread-count row: uid is the peer, rid the user, groupid the
		// rgroupid, and uidcode UID and BID joined.
		String where = whereSql(checkNum);
		PrivateMsgNumDelTable pmndTable = new PrivateMsgNumDelTable();
		try {
			List<PrivateMsgNumDelTable> list = chatDb.getDBObj().findAllByWhere(PrivateMsgNumDelTable.class, where);
			// This conversation's unread count is subtracted from the overall prompt count before
			// it is zeroed below.
			if (list != null && list.size() > 0) {
				String num = list.get(0).getMsgnum();
				resetPromptNum(num);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 将被查看的人的消息置为已读
		try {
			// The count is zeroed with an update even when no row was found above.
			pmndTable.setMsgnum("0");
			chatDb.getDBObj().update(pmndTable, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 私信提醒数字减除手动点击数字
	 * 
	 * @param listnum
	 */
	private void resetPromptNum(String listnum) {
		CacheUtil cu = new CacheUtil(0, 0, this);
		MessagePromptTable mpTable = new MessagePromptTable();
		try {
			Class<MessagePromptTable> c = MessagePromptTable.class;
			// Selects the prompt row for this user and BID whose bfmode is "1".
			String where = "code = " + Utils.quote(Constant.UID) + " and bfid"
					+ "=" + Utils.quote(Constant.BID) + " and bfmode"
					+ "=" + Utils.quote("1");
			List<MessagePromptTable> list = (List<MessagePromptTable>) cu.getCacheForWhere(c, mpTable, where);
			if (list != null && list.size() > 0) {
				String babynum = list.get(0).getBaby();
				// Skipped when the stored count is empty or already "0".
				if (!TextUtils.isEmpty(babynum) && !"0".equals(babynum)) {
					// For a stored count of "5" and a list count of "2" the new count is "3".
					String curNum = numCut(list.get(0).getBaby(), listnum);
					mpTable.setBaby(curNum);
					cu.updataCache(mpTable, where);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 作用：做减法运算
	 * 
	 * @param s1
	 * @param s2
	 * @return
	 */
	private String numCut(String s1, String s2) {
		int n1 = 0;
		int n2 = 0;
		s1 = TextUtils.isEmpty(s1) ? "0" : s1;
		s2 = TextUtils.isEmpty(s2) ? "0" : s2;
		try {
			n1 = Integer.parseInt(s1);
		} catch (Exception e) {
		}
		try {
			n2 = Integer.parseInt(s2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unparseable or empty inputs count as 0; "2" minus "5" gives "3" because the absolute
		// difference is returned, and "x" minus "4" gives "4".
		return Math.abs(n1 - n2) + "";
	}

	protected void sendButtonClicked() {
		// Any open more-panel or expression panel is closed before sending.
		if (commentUtils.showMoreLeave() || commentUtils.showExpressionLeave()) {
			commentUtils.backButtonResponse();
		}
		Utils.hideKeyboard(PrivateChatDialogActivity.this);
		// With no text the send is treated as voice, and with no recording path either, nothing is
		// sent.
		if (TextUtils.isEmpty(commentUtils.getSendContent())) {
			if (!TextUtils.isEmpty(commentUtils.getReocrdPath())) {
				final String ReocrdPath = commentUtils.getReocrdPath();
				File file = new File(ReocrdPath);
				if (file.exists()) {
					// The prepared callback reads the player's total seconds into mReocrdSecond
					// and then destroys the media, so the recording's length is taken from the
					// player.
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
				// 是发送语音
				insertJustNowContent(Constant.VOICE_TYPE, showProgress);
				uploadVoice(ReocrdPath);
			}
		} else {
			// Constant.CONTENT is set before the row is built, because the pending row shows that
			// value.
			Constant.CONTENT = commentUtils.getSendContent();
			localPath = commentUtils.getSendContent();
			preContent = localPath;
			insertJustNowContent(Constant.TEXT_TYPE, showProgress);
			talkToSbThread();
			commentUtils.cleanEditText();
		}
	}

	/**
	 * 作用：与服务器交互发送消息
	 */
	protected void talkToSbThread() {
		// upLoadMode decides which content goes out; media sends reset it to 1 so the next send
		// defaults to text.
		switch (upLoadMode) {
		case 1: // 文字
			Constant.CONTENT_TYPE = Constant.TEXT_TYPE;
			preContent = Constant.CONTENT = commentUtils.getSendContent();
			// A resend replaces the edit box content with the saved localPath and clears the flag.
			if (isResend) {
				isResend = false;
				preContent = Constant.CONTENT = localPath;
			}
			break;
		case 2: // 图片
			Constant.CONTENT_TYPE = Constant.PICTURE_TYPE;
			// For media, preContent is the uploaded URL while Constant.CONTENT holds the full
			// resource path for display.
			preContent = mReocrdPath;
			Constant.CONTENT = Utils.getWholeResourcePath(this, mReocrdPath, 150, 150);
			upLoadMode = 1;
			break;
		case 3: // 语音
			Constant.CONTENT_TYPE = Constant.VOICE_TYPE;
			preContent = mReocrdPath;
			Constant.CONTENT = Utils.getWholeResourcePath(this, mReocrdPath, 0, 0);
			upLoadMode = 1;
			break;
		default:
			try {
				if (!TextUtils.isEmpty(preContent)) {
					// Values containing "/" are classed by extension: audio endings make voice,
					// image endings make picture, and any other ending leaves CONTENT_TYPE as it
					// was; values without "/" are text.
					if (preContent.contains("/")) {
						// 根据文件后缀判断内容类型
						if (preContent.endsWith(".amr") || preContent.endsWith(".mp3") || preContent.endsWith(".wma")
								|| preContent.endsWith(".wav")) {
							Constant.CONTENT_TYPE = Constant.VOICE_TYPE;
						} else if (preContent.endsWith(".jpg") || preContent.endsWith(".png")
								|| preContent.endsWith(".jpeg") || preContent.endsWith(".gif")) {
							Constant.CONTENT_TYPE = Constant.PICTURE_TYPE;
						}
					} else {
						Constant.CONTENT_TYPE = Constant.TEXT_TYPE;
						preContent = Constant.CONTENT = commentUtils.getSendContent();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Request parameters for the send model; the map is cleared right after the request
		// starts.
		intentMap.put("preContent", preContent);
		intentMap.put("mReocrdSecond", mReocrdSecond);
		intentMap.put("rgroupid", rgroupid);
		intentMap.put("cuid", cuid);
		intentMap.put("rid", rid);
		sendModel.StartRequest(intentMap);
		intentMap.clear();
	}

	/**
	 * 向数据库插入即将发送的最后一条数据
	 * 
	 * @param type
	 * @param progressType
	 */
	protected void insertJustNowContent(String type, String progressType) {
		// Nothing is inserted when Constant.UID equals "1".
		if (!Constant.UID.equals("1")) {
			// Type "5" is stored as picture type.
			if ("5".equals(type)) {
				type = Constant.PICTURE_TYPE;
			}
			if (commentUtils.showExpressionLeave()) {
				commentUtils.backButtonResponse();
			}
			commentUtils.cleanEditText();
			// A negative recorded time is clamped to "0".
			String second = commentUtils.getVoiceTime();
			if (Integer.parseInt(second) < 0) {
				second = "0";
			}
			// A voice row with zero duration falls back to mReocrdSecond, and when that is empty
			// or "0" no row is added at all.
			if (Constant.VOICE_TYPE.equals(type) && "0".equals(second)) {
				if (!TextUtils.isEmpty(mReocrdSecond) && !"0".equals(mReocrdSecond)) {
					second = mReocrdSecond;
				} else {
					return;
				}
			}
			// Outgoing rows always carry groupid "10", the same literal whereSql uses for the
			// user's side of the conversation.
			String groupid = "10";
			PrivateMsgDialogAdapterBean pdla = new PrivateMsgDialogAdapterBean();
			pdla.setMsgid(sendMsgID);
			pdla.setContent(Constant.CONTENT);
			pdla.setContentType(type);
			pdla.setGroupid(groupid);
			pdla.setSecond(second);
			pdla.setFormattime(convertTime(dbTime));
			pdla.setPreUrl(preContent);
			pdla.setRid(cuid);
			pdla.setUid(Constant.UID);
			pdla.setIsdisplay("0");
			pdla.setProgress(progressType);
			pdla.setSectime(dbTime);
			pdla.setRgroupid(rgroupid);
			pdla.setBid(Constant.BID);
			pdla.setIsread("0");
			pdla.setLocalurl(localPath);
			pdla.setLocalexit("1");
			if (Constant.PICTURE_TYPE.equals(type)) {
				pdla.setWidth(Utils.getWH(this, localPath, "w"));
				pdla.setHeight(Utils.getWH(this, localPath, "h"));
			}
			// "1" (sending) only appends and remembers the row, without writing it to the
			// database; "0" (sent) clears the draft, replaces the pending row and persists it; any
			// other marker, that is failure, replaces and persists.
			if ("1".equals(progressType)) {
				dialogModel.getList().add(dialogModel.getList().size(), pdla);
				pendingBean = pdla;
			} else if ("0".equals(progressType)) {
				preContent = "";
				Constant.CONTENT = "";
				replacePending(pdla);
				dialogModel.writeToSqlite(pdla);
			} else {
				replacePending(pdla);
				dialogModel.writeToSqlite(pdla);
			}
			adapterChoose();
			mainListView.setSelection(mainListView.getBottom());
		}
	}

	/**
	 * 用结果替换正在发送的那一条
	 * 
	 * @param pdla
	 */
	private void replacePending(PrivateMsgDialogAdapterBean pdla) {
		int index = dialogModel.getList().indexOf(pendingBean);
		// When the pending row is not in the list, the last row is replaced instead: with 4 rows,
		// index 3.
		if (index < 0) {
			index = dialogModel.getList().size() - 1;
		}
		dialogModel.getList().remove(index);
		dialogModel.getList().add(index, pdla);
		pendingBean = null;
	}

	/**
	 * 作用：得到每个模式下的时间
	 * 
	 * @param mode
	 * @return
	 */
	private int getModeTime(int mode) {
		int modeTime = 0;
		try {
			String where = whereSql(chatBoth);
			List<PrivateMsgTable> list = new ArrayList<PrivateMsgTable>();
			// Rows of both directions, newest first, because orderBy is " time desc".
			list = chatDb.getDBObj().findAllByWhere(PrivateMsgTable.class, where, orderBy);
			// Mode 1 takes the second-newest time, 2 the oldest and 3 the newest; for times 300,
			// 200, 100 that gives 200, 100 and 300. Too few rows or an unparseable time returns 0.
			switch (mode) {
			case 1:
				modeTime = Integer.parseInt(list.get(1).getTime());
				break;
			case 2:
				modeTime = Integer.parseInt(list.get(list.size() - 1).getTime());
				break;
			case 3:
				modeTime = Integer.parseInt(list.get(0).getTime());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return modeTime;
	}

	/**
	 * 适配器集合方法
	 */
	private void adapterChoose() {
		// The first call builds and wires the adapter and list; later calls only hand the current
		// list to the adapter.
		if (chatAdapter == null) {
			chatAdapter = new PrivateChatDialogAdapter(this, dialogModel.getList());
			chatAdapter.setParams(cuid, private_chat_dialog_layout);
			chatAdapter.setImageLoader(imageLoader);
			((ListView) mainListView).setAdapter(chatAdapter);
			mainListView.setOnScrollListener(mOnScrollListener);
			mainListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			mainListView.setOnTouchListener(mOnTouchListener);
			mainListView.setKeepScreenOn(true);
			// Posted so the jump to the last row runs after the list has laid out its new items.
			mainListView.post(new Runnable() {
				public void run() {
					mainListView.setSelection(mainListView.getCount());
				}
			});
			registerForContextMenu(mainListView);
		} else {
			chatAdapter.updateList(dialogModel.getList());
			// After older messages load the position is kept; otherwise the list jumps to the
			// newest row.
			if (!isMore) {
				mainListView.setSelection(mainListView.getCount());
			}
		}
	}

	/**
	 * 作用：获取系统图片相冊图片
	 */
	protected void startPhotoAlbum() {
		Utils.initImageManager(PrivateChatDialogActivity.this);
		Intent intent = new Intent();
		intent.setClass(PrivateChatDialogActivity.this, BucketListActivity.class);
		// Single selection; the chosen images return to onActivityResult under request code 3 as a
		// list in "backResult".
		intent.putExtra("selectcondition", "singleselect");
		startActivityForResult(intent, CHAT_DIALOG_PHOTOALBUM_CODE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private final int CHAT_DIALOG_ACTIVITY_SHOW_PROGRESS = 1;
	private final int CHAT_DIALOG_ACTIVITY_REMOVE_PROGRESS = 2;
	private final int CHAT_DIALOG_ACTIVITY_SEND_MSG = 3;
	private final int CHAT_DIALOG_ACTIVITY_PHOTOALBUM_MSG = 4;
	private final int CHAT_DIALOG_ACTIVITY_VIDEO_MSG = 5;
	private final int CHAT_DIALOG_ACTIVITY_PHOTOGRAPH_MSG = 6;
	private final int CHAT_DIALOG_ACTIVITY_THIS_PHOTO_ISNOT = 7;
	private final int CHAT_DIALOG_ACTIVITY_UPLOAD_CONTENT_MSG = 8;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The progress dialog is created on first use and reused after that.
			case CHAT_DIALOG_ACTIVITY_SHOW_PROGRESS:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(PrivateChatDialogActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case CHAT_DIALOG_ACTIVITY_REMOVE_PROGRESS:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case CHAT_DIALOG_ACTIVITY_SEND_MSG:
				sendButtonClicked();
				break;
			case CHAT_DIALOG_ACTIVITY_PHOTOALBUM_MSG:
				// 表情处理
				if (commentUtils.showExpressionLeave()) {
					commentUtils.backButtonResponse();
				}
				Utils.hideKeyboard(PrivateChatDialogActivity.this);
				startPhotoAlbum();
				break;
			case CHAT_DIALOG_ACTIVITY_PHOTOGRAPH_MSG:
				if (Utils.DetectionSDCardExists(PrivateChatDialogActivity.this)) {
					// 使用时间值将要拍摄的相片命名
					String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).concat(".jpg");
					// 将照片保存至特定位置,照片路径为图片命名（带后缀）
					File pDir = new File(Constant.STORAGE_IMAGE_PATH_STR);
					if (!pDir.exists()) {
						pDir.mkdirs();
					}
					// Kept in the field so that onActivityResult and the saved instance state can
					// find the photo.
					imagePath = Constant.STORAGE_IMAGE_PATH_STR + fileName;
					// 新创建一个文件对象用于存放照片
					File f = new File(imagePath);
					Intent cIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(f));
					startActivityForResult(cIntent, CHAT_DIALOG_PHOTOGRAPH_CODE);
				}
				break;
			case CHAT_DIALOG_ACTIVITY_THIS_PHOTO_ISNOT:
				Utils.showToast(PrivateChatDialogActivity.this, "此图库不可用");
				break;
			case CHAT_DIALOG_ACTIVITY_UPLOAD_CONTENT_MSG:
				// An empty URL, or one of 7 characters or fewer, counts as a failed upload: a
				// failed row is added with upLoadMode as its type and the send state is reset;
				// otherwise the message is sent.
				if (TextUtils.isEmpty(mReocrdPath) || mReocrdPath.length() <= 7) {
					dbTime = System.currentTimeMillis() / 1000 + "";
					insertJustNowContent(upLoadMode + "", failProgress);
					preContent = "";
					Constant.CONTENT = "";
					Constant.CONTENT_TYPE = "1";
					upLoadMode = 1;
					isJustRecord = true;
				} else {
					talkToSbThread();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 作用：获取相机返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CHAT_DIALOG_PHOTOGRAPH_CODE: // 照相
			// Success is judged by the photo file existing; if there is no file the path is
			// cleared and nothing is sent.
			if (!TextUtils.isEmpty(imagePath)) {
				File f = new File(imagePath);
				if (!f.exists()) {
					imagePath = "";
					break;
				}
				localPath = imagePath;
				insertJustNowContent(Constant.PICTURE_TYPE, showProgress);
				uploadPictures();
			}
			break;

		case CHAT_DIALOG_PHOTOALBUM_CODE: // 相册
			// The first chosen image is sent, since the album was opened for single selection.
			if (data != null) {
				@SuppressWarnings("unchecked")
				List<Images> imagechose = (List<Images>) data.getSerializableExtra("backResult");
				imagechose.size();
				Images blockImages = imagechose.get(0);
				imagePath = blockImages.get_data();
				localPath = imagePath;
				insertJustNowContent(Constant.PICTURE_TYPE, showProgress);
				uploadPictures();
			}
			break;

		}
	}

	private void writeUid(String inOut) {
		// Only "in" and "out" change the value; any other argument still commits with nothing
		// changed.
		SharedPreferences userInfoShare = getSharedPreferences("im_notifi_id", MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfoShare.edit();
		if ("in".equals(inOut)) {
			editor.putString("imUid", cuid);
		} else if ("out".equals(inOut)) {
			editor.putString("imUid", "");
		}
		editor.commit();
	}

	/**
	 * 界面按钮响应时间方法
	 * 
	 * @param v
	 */
	public void chatDialogClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			// The back button first closes an open panel, and leaves the page only when no panel
			// is open.
			if (commentUtils.showMoreLeave() || commentUtils.showExpressionLeave()) {
				commentUtils.backButtonResponse();
			} else {
				backToParent();
			}
			break;
		}
	}

	/**
	 * 作用：返回到上一页面
	 */
	private void backToParent() {
		// Clears unread counts and broadcasts a reset before leaving, so the page behind can
		// refresh its counts.
		resetMsgNum();
		Intent intent = new Intent();
		intent.setAction("cn.com.whtxiner.private_msg_reset");
		sendBroadcast(intent);
		xinerWindowManager.WindowBack(PrivateChatDialogActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key behaves like the title back button and is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (commentUtils.showMoreLeave() || commentUtils.showExpressionLeave()) {
				commentUtils.backButtonResponse();
			} else {
				backToParent();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 界面销毁时调用
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes what initView set up: the "imUid" marker, the chat-page flag and the receiver
		// registration.
		writeUid("out");
		Constant.IS_CHAT_PAGE = false;
		unregisterReceiver(chatDialogReceiver);
		if (chatAdapter != null) {
			chatAdapter.unRegistReceiver();
		}
		Utils.stop();
		if (commentUtils != null) {
			commentUtils.destroy();
		}
	}

	/**
	 * 根据不同的情况返回相应的sql语句 有的候选项修改本方法
	 * 
	 * @param mode
	 * @return
	 */
	private String whereSql(int mode) {
		String uid = "uid=";
		String rid = " and rid=";
		String rgroupid = " and rgroupid=";
		String groupid = " and groupid=";
		String or = " or ";
		String uidcode = " and uidcode=";
		StringBuffer sBuffer = new StringBuffer();
		String[] strs = { Utils.quote(cuid), Utils.quote(Constant.UID), Utils.quote(this.rgroupid),
				Utils.quote("10") };
		// chatBoth matches messages the peer sent to the user (groupid rgroupid, rgroupid "10") or
		// the user sent to the peer (groupid "10", rgroupid rgroupid), followed by a uidcode
		// clause; checkNum matches the peer's unread-count row. Every value goes through
		// Utils.quote.
		switch (mode) {
		case chatBoth:
			sBuffer.append("(").append(uid).append(strs[0]).append(rid).append(strs[1]).append(groupid).append(strs[2])
					.append(rgroupid).append(strs[3]).append(")").append(or).append("(").append(uid).append(strs[1])
					.append(rid).append(strs[0]).append(groupid).append(strs[3]).append(rgroupid).append(strs[2])
					.append(")").append(uidcode).append(strs[1]);
			break;
		case checkNum:
			sBuffer.append(uid).append(strs[0]).append(rid).append(strs[1]).append(groupid).append(strs[2])
					.append(uidcode).append(Utils.quote(Constant.UID + Constant.BID));
			break;
		}
		return sBuffer.toString();
	}

	/**
	 * 空余
	 * 
	 * @param str
	 * @return
	 */
	private String nullProtect(String str) {
		// Empty or null becomes "0", which the parseInt calls accept.
		return TextUtils.isEmpty(str) ? "0" : str;
	}

	/**
	 * 根据间隔时间 转化时间
	 * 
	 * @param sectime
	 * @return
	 */
	private String convertTime(String sectime) {
		String date = "";
		String curTime = System.currentTimeMillis() / 1000 + "";
		String curDate = Utils.formatTime(curTime, "yyyy-MM-dd");
		// A zero or empty time shows the current time in full format; today's times show HH:mm,
		// yesterday's show "昨天 HH:mm", older ones the full format.
		if ("0".equals(sectime) || TextUtils.isEmpty(sectime)) {
			date = Utils.formatTime(curTime);
		} else {
			try {
				String secDate = Utils.formatTime(sectime, "yyyy-MM-dd");
				String yeterDay = Utils.formatTime(Integer.parseInt(curTime) - oneDay, "yyyy-MM-dd");
				String time = Utils.formatTime(sectime, "HH:mm");
				if (curDate.equals(secDate)) {
					date = time;
				} else if (yeterDay.equals(secDate)) {
					date = "昨天" + " " + time;
				} else {
					date = Utils.formatTime(sectime);
				}
			} catch (Exception e) {
				// Any parse failure also falls back to the full format.
				date = Utils.formatTime(sectime);
				e.printStackTrace();
			}
		}
		return date;
	}

	/**
	 * 上传多媒体
	 * 
	 * @param ReocrdPath
	 */
	protected void uploadVoice(String ReocrdPath) {
		// Recording touches stay blocked until a send result comes back.
		isJustRecord = false;
		uploadContent();
		uploadContentUtil.contentUpload(PrivateChatDialogActivity.this, ReocrdPath, 3);
	}

	/**
	 * 上传图片
	 */
	private void uploadPictures() {
		// The callback is registered before the upload starts, and mode 2 marks it as a picture.
		uploadContent();
		uploadContentUtil.contentUpload(PrivateChatDialogActivity.this, imagePath, 2);
	}

	/**
	 * 上传文件之后更新ui
	 */
	private void uploadContent() {
		// The callback is set statically on UploadContentUtil, and the result goes through the
		// handler so the list and UI change on the thread that owns the handler.
		UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {

			@Override
			public void myCallBack(String url, int mode) {
				mReocrdPath = url;
				upLoadMode = mode;
				handler.sendEmptyMessage(CHAT_DIALOG_ACTIVITY_UPLOAD_CONTENT_MSG);
			}
		});
	}

	/**
	 * 作用：数据出现错误，或查询出错调用此方法
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// A send that fails while offline becomes a failed row without a toast; other errors show
		// their message, and a failed send is handled the same way. Failures of the history load
		// only show the toast.
		if ("NetworkNotConnect".equals(strMsg)) {
			if ("dialogSend".equals(code)) { // 发送出错
				dialogModel.addFlag();
				dbTime = System.currentTimeMillis() / 1000 + "";
				insertJustNowContent(Constant.CONTENT_TYPE, failProgress);
				preContent = "";
				Constant.CONTENT = "";
				isJustRecord = true;
			}
		} else {
			if (!TextUtils.isEmpty(strMsg)) {
				Utils.showToast(this, strMsg);
			}
			if ("dialogSend".equals(code)) { // 发送出错
				dbTime = System.currentTimeMillis() / 1000 + "";
				dialogModel.addFlag();
				insertJustNowContent(Constant.CONTENT_TYPE, failProgress);
				preContent = "";
				Constant.CONTENT = "";
				isJustRecord = true;
			}
		}
	}

	/**
	 * 对服务器返回数据经行sqlite写入 以及页面展示
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if ("dialogSend".equals(code)) {// 发送后返回数据
			// The server's id and time are stamped on the row that replaces the pending one with
			// progress "0".
			sendMsgID = (String) sendModel.getBackData().get("sendMsgID");
			dbTime = (String) sendModel.getBackData().get("dbTime");
			dialogModel.addFlag();
			insertJustNowContent(Constant.CONTENT_TYPE, removeProgress);
			isJustRecord = true;
		} else { // 初始时显示页面
			// Any other code is a history load: the next-page flag is stored and the list redrawn.
			nextDataList = dialogModel.getNextList();
			adapterChoose();
		}
	}

	/**
	 * 刷新消息监听器
	 */
	private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {

		@Override
		public void refreshData() {
			isMore = true;
			// The cursor comes from the oldest loaded row; with an empty list the previous cursor
			// is reused.
			if (dialogModel.getList() != null && dialogModel.getList().size() > 0) {
				startID = dialogModel.getList().get(0).getMsgid();
				startTime = dialogModel.getList().get(0).getSectime();
				op = Constant.OP_OLD;
			}
			dialogModel.setIsMore(isMore);
			// 读取聊天消息内容
			readPrivateMsg();
			if (chatDialogLoadedView != null) {
				// Top refresh stays open while nextDataList is "1" and closes otherwise.
				if ("1".equals(nextDataList)) {
					chatDialogLoadedView.setIsCloseTopAllowRefersh(false);
				} else {
					chatDialogLoadedView.setIsCloseTopAllowRefersh(true);
				}
			}
		}
	};

	/**
	 * 底部监听器
	 */
	private OnListViewBottomListener mOnListViewBottomListener = new OnListViewBottomListener() {

		@Override
		public boolean getIsListViewToBottom() {
			// With no children the list counts as at the bottom; otherwise the last child must end
			// within the list's height and the last visible position must be the adapter's final
			// item.
			return mainListView.getChildAt(mainListView.getChildCount() - 1) == null ? true
					: mainListView.getChildAt(mainListView.getChildCount() - 1).getBottom() <= mainListView
							.getHeight()
							&& mainListView.getLastVisiblePosition() == mainListView.getAdapter()
									.getCount() - 1;
		}
	};

	/**
	 * 滑动到顶部监听器
	 */
	private OnListViewTopListener mOnListViewTopListener = new OnListViewTopListener() {

		@Override
		public boolean getIsListViewToTop() {
			boolean isListViewToTop = false;
			// With rows, the list counts as at the top when the child read here starts at 0; with
			// no rows, only while more history remains.
			if (dialogModel.getList().size() > 0) {
				View firstChildView = mainListView.getChildAt(mainListView.getFirstVisiblePosition());
				isListViewToTop = firstChildView != null && firstChildView.getTop() == 0;
			} else {
				isListViewToTop = "1".equals(nextDataList) ? true : false;
			}
			return isListViewToTop;
		}
	};

	/**
	 * 滚动监听器
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops at the top, a top refresh starts, which loads older messages;
			// an empty list starts one only while more history remains.
			if (scrollState == SCROLL_STATE_IDLE) {
				if (dialogModel.getList().size() > 0) {
					View firstChildView = mainListView.getChildAt(mainListView.getFirstVisiblePosition());
					if (firstChildView != null && firstChildView.getTop() == 0) {
						// 滚动到头从新读取信息
						chatDialogLoadedView.startTopScroll();
					}
				} else {
					if ("1".equals(nextDataList)) {
						chatDialogLoadedView.startTopScroll();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// Keeps the close-refresh setting in step with nextDataList on every scroll.
			if (chatDialogLoadedView != null) {
				if ("1".equals(nextDataList)) {
					chatDialogLoadedView.setIsCloseTopAllowRefersh(false);
				} else {
					chatDialogLoadedView.setIsCloseTopAllowRefersh(true);
				}
			}
		}
	};

	/**
	 * 触摸监听（不拦截）
	 */
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves every touch to the list's own handling.
			return false;
		}
	};

}
