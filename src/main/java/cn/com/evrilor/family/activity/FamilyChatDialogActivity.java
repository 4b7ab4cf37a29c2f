/*
 * Runs a one-to-one chat screen. History is loaded through FamilyChatDialogModel, and pushed, sent
 * and resent messages are appended to the model's list, which adapterChoose then redraws. Text is
 * sent straight through talkToSbThread. Images and voice are first uploaded by UploadContentUtil;
 * its callback stores the returned URL in mReocrdPath and the mode in upLoadMode, then posts a
 * handler message that triggers the send. An outgoing message is normally listed first with
 * progress "1" and later replaced, matched by localPath, by a stored copy with "0" on success or
 * "-1" on failure. Many steps share mutable fields and the static Constant.CONTENT and
 * CONTENT_TYPE, so one send's callbacks must finish before the next send changes them.
 */
package cn.com.evrilor.family.activity;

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
import cn.com.evrilor.data_base.AddressContactsTable;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.FamilyMsgTable;
import cn.com.evrilor.family.adapter.FamilyChatDialogAdapter;
import cn.com.evrilor.family.model.FamilyChatDialogModel;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FamilyChatDialogActivity extends AbsListViewBaseActivity implements ActivityInterface, ServerResponse {

	/**
	 * Set to true by the first pull-down refresh and never cleared here; once true, adapterChoose
	 * stops jumping to the end, so an older page loaded at the top stays in view.
	 */
	private boolean isMore = false;
	/**
	 * startTime and op go with every history request; both are empty on the first load, and
	 * refreshData then sets them to Constant.OP_OLD and the sectime of the earliest listed
	 * message.
	 */
	private String startTime = "";
	private String op = "";
	/**
	 * "1" means more history is available; replaced by chatModel.getNextList after each list
	 * response and used to allow or block pull-down refresh at the top.
	 */
	private String nextDataList = "1";

	/**
	 * Path of the photo being taken or sent; kept in the saved instance state so onActivityResult
	 * can still find the camera file if the activity was rebuilt meanwhile.
	 */
	private String imagePath = "";
	/**
	 * The three progress flags given to insertJustNowContent: "0" sent and stored, "1" still
	 * sending (memory only), "-1" failed and stored.
	 */
	private String removeProgress = "0";
	private String showProgress = "1";
	private String failProgress = "-1";
	/**
	 * Selectors for whereSql: 1 builds the message query, 2 builds the chat-list row query used by
	 * resetMsgNum.
	 */
	private final int checkFamilySingleMsg = 1;
	private final int familySingleChatList = 2;
	private DatabaseManager chatDb = null;
	/**
	 * Seconds in a day; convertTime subtracts it from now to get yesterday's date.
	 */
	private int oneDay = 24 * 60 * 60;

	@ViewInject(id = R.id.chat_dialog_linearLayout)
	private LinearLayout chatDialogLinearLayout;
	// topTitle
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	// topTitle left button
	@ViewInject(id = R.id.title_left_imageButton, click = "chatDialogClick")
	private ImageButton backButton;
	// topTitle right button
	@ViewInject(id = R.id.title_right_imageButton, click = "chatDialogClick")
	private ImageButton peronalInformBtn;
	// main content
	@ViewInject(id = R.id.chat_dialog_listview)
	private ListView chatDialogListview;
	@ViewInject(id = R.id.chat_dialog_first_chat_str)
	private MyTextView chatDialogfirstChatStr;

	private FamilyChatDialogModel chatModel;
	private FamilyChatDialogAdapter chatAdapter;
	private FamilyChatSendModel sendModel;

	/**
	 * Shared scratch map: filled, handed to a request or window call, then cleared, so each user
	 * starts from an empty map.
	 */
	private Map<String, Object> intentMap = new HashMap<String, Object>();
	/**
	 * Only indices 1 (rid) and 3 (uname) are read, in getAndSetIntentData.
	 */
	private String[] intentkey = { "source", "rid", "uPosition", "uname" };

	// 自定义下拉View
	@ViewInject(id = R.id.chat_dialog_pullDownLoadedView)
	private PullDownLoadedView chatDialogLoadedView;
	/**
	 * Id of the chat partner, taken from the opening parameters; it filters pushes and is put into
	 * every query, send and stored row.
	 */
	private String rid = "";
	private String uname;
	/**
	 * selfMsgId and dbTime come from the send response on success; on failure dbTime is set to the
	 * local time in seconds. insertJustNowContent reads both.
	 */
	private String selfMsgId = "";
	private String dbTime = "";

	/**
	 * The content handed to the server: text, or the uploaded file's URL; the default branch of
	 * talkToSbThread also infers the content type from it.
	 */
	private String preContent = "";
	/**
	 * Local identity of the pending message, either the text itself or the local file path;
	 * removePendingContent matches on it to swap the pending row for the final one.
	 */
	private String localPath = "";
	private BroadcastReceiver chatDialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				String action = intent.getAction();
				// Constant.RECEIVERNUM is reset to 0 for every non-empty action, before the action
				// is told apart.
				Constant.RECEIVERNUM = 0;
				if ("cn.com.whtxiner.family.show.dialog".equals(action)) {
					// 收到推送的聊天消息
					String pushMessage = intent.getStringExtra("pushMessage");
					releasePushMessage(pushMessage);
					// After the pushed message is appended, the model's flag is bumped and the
					// list scrolls to the end so the new message shows.
					chatModel.addFlag();
					mainListView.setSelection(mainListView.getBottom());
				} else if ("cn.com.whtxiner.note_name".equals(action)) {
					// 备注名修改
					setChatName(intent);
				} else if ("cn.com.whtxiner.resend_this_msg".equals(action)) {
					// 重新发送失败的消息
					int mPosition = intent.getIntExtra("mPosition", 0);
					// mPosition defaults to 0 when the extra is missing, so the first listed
					// message would be resent.
					reSendMsg(mPosition);
				}
				// Clearing the unread count after every broadcast keeps this conversation at zero
				// unread while it is open.
				resetMsgNum();
			}
		}
	};

	// the nessary parameters and functions of sending record voice
	private String mReocrdPath = "";
	/**
	 * Voice length in seconds as a string; set from the media prepared callback or taken from a
	 * failed message, and used when the recorder reports 0.
	 */
	private String mReocrdSecond = "";
	private CommentUtils commentUtils;
	/**
	 * Mode code for the next send: 1 text, 3 voice, 5 picture; the upload callback sets it, and
	 * talkToSbThread resets it to 1 after a voice or picture send.
	 */
	private int upLoadMode = 1;
	private UploadContentUtil uploadContentUtil;
	/**
	 * False while a voice upload and send are in flight; onTouchEvent ignores touches until a send
	 * result sets it back to true.
	 */
	private boolean isJustRecord = true;
	/**
	 * Makes the next text send use localPath instead of the edit box; talkToSbThread clears it
	 * after one use.
	 */
	private boolean isResend = false;

	private XinerWindowManager xinerWindowManager;
	private MyProgressDialog myProgressDialog;

	/**
	 * Handler message codes; codes 3 to 6 are handed to CommentUtils, which posts them when the
	 * send, album, video or camera controls are used.
	 */
	private final int CHAT_DIALOG_ACTIVITY_SHOW_PROGRESS = 1;
	private final int CHAT_DIALOG_ACTIVITY_REMOVE_PROGRESS = 2;
	private final int CHAT_DIALOG_ACTIVITY_SEND_MSG = 3;
	private final int CHAT_DIALOG_ACTIVITY_PHOTOALBUM_MSG = 4;
	private final int CHAT_DIALOG_ACTIVITY_VIDEO_MSG = 5;
	private final int CHAT_DIALOG_ACTIVITY_PHOTOGRAPH_MSG = 6;
	private final int CHAT_DIALOG_ACTIVITY_THIS_PHOTO_ISNOT = 7;
	private final int CHAT_DIALOG_ACTIVITY_UPLOAD_CONTENT_MSG = 8;

	/**
	 * Runs posted UI work from CommentUtils and from the upload callback on the looper of the
	 * thread that built the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHAT_DIALOG_ACTIVITY_SHOW_PROGRESS:
				// The progress dialog is created on first use and reused after that.
				if (myProgressDialog == null) {
					// 实例化一个装载进度条的动画Dialog
					myProgressDialog = new MyProgressDialog(
							FamilyChatDialogActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case CHAT_DIALOG_ACTIVITY_REMOVE_PROGRESS:
				if (null != myProgressDialog && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case CHAT_DIALOG_ACTIVITY_SEND_MSG:
				sendButtonClicked();
				break;
			case CHAT_DIALOG_ACTIVITY_PHOTOALBUM_MSG:
				if (commentUtils.showExpressionLeave()) {
					commentUtils.backButtonResponse();
				}
				Utils.hideKeyboard(FamilyChatDialogActivity.this);
				startPhotoAlbum();
				break;
			case CHAT_DIALOG_ACTIVITY_PHOTOGRAPH_MSG:
				// The camera is started only when Utils.DetectionSDCardExists passes; otherwise
				// the request is silently ignored.
				if (Utils.DetectionSDCardExists(FamilyChatDialogActivity.this)) {
					// 格式化当前时间
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					// The file name is the current time in yyyyMMddHHmmss form plus ".jpg".
					String fileName = format.format(new Date()).concat(".jpg");

					String fileDir = Constant.STORAGE_IMAGE_PATH_STR;
					File dir = new File(fileDir);
					// 如果该目录不存在，先创建目录
					if (!dir.exists()) {
						dir.mkdirs();
					}
					imagePath = Constant.STORAGE_IMAGE_PATH_STR + fileName;
					// 新建一个指定名称的文件
					File file = new File(imagePath);

					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 需要将URL路径所代表的文件转换为URI
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent,
							CHAT_DIALOG_PHOTOGRAPH_CODE);

				}
				break;
			case CHAT_DIALOG_ACTIVITY_THIS_PHOTO_ISNOT:
				Utils.showToast(FamilyChatDialogActivity.this, "此图库不可用");
				break;
			case CHAT_DIALOG_ACTIVITY_UPLOAD_CONTENT_MSG:
				// An empty upload result, or one of 7 characters or fewer, counts as a failed
				// upload. A failed row with the current time is stored, and the send state goes
				// back to text mode. Any longer result is sent as the message content.
				if (TextUtils.isEmpty(mReocrdPath)
						|| mReocrdPath.length() <= 7) {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the camera path before the layout is built, so a photo taken before
			// recreation can still be sent.
			imagePath = savedInstanceState.getString("imagePath");
		}
		setContentView(R.layout.activity_chat_dialogue);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		chatDb = new DatabaseManager(this);

		// Hands the injected list to the base class field, which the adapter, scroll and refresh
		// code below all use.
		mainListView = chatDialogListview;

		// 初始化view
		initView();
		// 初始化数据
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}

	/**
	 * 初始化View
	 */
	@Override
	public void initView() {

		// Both title buttons route clicks to chatDialogClick through the ViewInject click
		// attribute.
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		backButton.setVisibility(View.VISIBLE);

		peronalInformBtn
				.setBackgroundResource(R.drawable.one_person_selector);
		peronalInformBtn.setVisibility(View.VISIBLE);

		// Global flag that this chat screen is open; onDestroy sets it back to false.
		Constant.IS_CHAT_PAGE = true;

		// 1、 设置下拉刷新是否有TopView
		chatDialogLoadedView.setTopViewInitialize(true);
		// 2、 无数据初始状态，是否允许刷新 ; true 不允许; false 允许
		chatDialogLoadedView.setIsCloseTopAllowRefersh(false);
		// 3、 ListView中无论是否有ButtomView，都可上拉刷新
		chatDialogLoadedView.setHasbottomViewWithoutscroll(false);
		// 4、 下拉刷新逻辑实现
		chatDialogLoadedView
				.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
		// 5、 进行下拉刷新，listview到顶时的回调接口 ， 如果回调接口为空，默认ListView到顶
		chatDialogLoadedView.setOnListViewTopListener(mOnListViewTopListener);
		// 6、 进行上拉刷新，listview到底时的回调接口 ， 如果回调接口为空，默认ListView到底
		chatDialogLoadedView
				.setOnListViewBottomListener(mOnListViewBottomListener);
		// 获取上一页传递过来的数据
		getAndSetIntentData();
		// Must exist before any upload; uploadVoice and uploadPictures call it.
		uploadContentUtil = new UploadContentUtil();
		// 广播
		registerBoradcastReceiver();
		// 初始化一切和录音相关的
		initRecordFunc();
		resetMsgNum();

		// 记录当前聊天对象的uid
		writeUid("in");
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		// initData runs after initView because the first request needs rid and uname, which
		// getAndSetIntentData has set by then.
		chatModel = new FamilyChatDialogModel(this);
		sendModel = new FamilyChatSendModel(this);
		chatModel.addResponseListener(this);
		sendModel.addResponseListener(this);

		requestData();
	}

	private void requestData() {
		// Sends op, uname, rid and startTime, then clears the map because the send and profile
		// calls reuse it.
		intentMap.put("op", op);
		intentMap.put("uname", uname);
		intentMap.put("rid", rid);
		intentMap.put("startTime", startTime);
		chatModel.StartRequest(intentMap);
		intentMap.clear();
	}

	/**
	 * 获取上一页传递过来的数据
	 */
	private void getAndSetIntentData() {
		// The title prefers the partner's name from the contact store (ContastUtil with type 1)
		// and falls back to the passed uname.
		intentMap = xinerWindowManager.getIntentParam(this);
		rid = (String) intentMap.get(intentkey[1]);
		uname = (String) intentMap.get(intentkey[3]);

		String conName = "";
		ContastUtil contastUtil = new ContastUtil(this);
		conName = contastUtil.getContastInfo(rid, 1);

		String titleName = "";
		if (TextUtils.isEmpty(conName)) {
			titleName = uname;
		} else {
			titleName = conName;
		}

		title.setText(titleName);

		title.setVisibility(View.VISIBLE);
		intentMap.clear();
	}

	/**
	 * 初始化一切和录音相关的
	 */
	private void initRecordFunc() {
		View titleView = findViewById(R.id.chat_dialog_common_title);
		View bottomView = findViewById(R.id.chat_dialog_footer);
		View contentView = findViewById(R.id.chat_dialog_linearLayout);
		View UIView = findViewById(R.id.chat_dialog_ui_linearLayout);
		commentUtils = new CommentUtils(this, titleView, bottomView,
				contentView, UIView, handler,
				CHAT_DIALOG_ACTIVITY_SEND_MSG,
				CHAT_DIALOG_ACTIVITY_PHOTOALBUM_MSG,
				CHAT_DIALOG_ACTIVITY_VIDEO_MSG,
				CHAT_DIALOG_ACTIVITY_PHOTOGRAPH_MSG);
		commentUtils.init();
	}

	/**
	 * 重写onTouchEvent（），录音未结束时不响应touch事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent eventtouch) {
		// Touches reach the recorder controls only when no voice send is pending; then the event
		// goes to the base class only if CommentUtils lets it through.
		if (isJustRecord) {
			if (commentUtils.touchEventResponse(eventtouch)) {
				return super.onTouchEvent(eventtouch);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private void registerBoradcastReceiver() {
		IntentFilter chatDialogFilter = new IntentFilter();
		chatDialogFilter.addAction("cn.com.whtxiner.family.show.dialog");
		chatDialogFilter.addAction("cn.com.whtxiner.note_name");
		chatDialogFilter.addAction("cn.com.whtxiner.resend_this_msg");
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(chatDialogReceiver, chatDialogFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(chatDialogReceiver, chatDialogFilter);
		}
	}

	/**
	 * Parses the push JSON into PushMessageBean and appends an incoming row only when the sender
	 * uid equals rid. A missing time becomes "0" through nullProtect, so the time parse does not
	 * throw. Bad JSON or a non-numeric type is caught, and the message is dropped.
	 */
	protected void releasePushMessage(String pushMsgStr) {
		try {
			Gson mGson = new Gson();
			PushMessageBean mMessageBean = mGson.fromJson(pushMsgStr,
					PushMessageBean.class);

			String pushRid = mMessageBean.getRid();
			String pushUid = mMessageBean.getUid();
			if (!pushUid.equals(rid)) {
				// 如果push的信息不是当前正在聊天的对象，则不显示
				return;
			}
			String contentBody = "";
			String contentBodyPrevUrl = mMessageBean.getData().getBody();
			String msgId = mMessageBean.getData().getId();
			String sectime = nullProtect(mMessageBean.getData().getTime());
			String contentType = mMessageBean.getData().getType();
			String second = mMessageBean.getData().getSecond();

			// Whether a time stamp is shown above this message depends on Utils.compareTime
			// between its time and the model's time for key 1.
			String isDisplay = Utils.compareTime(Integer.parseInt(sectime),
					chatModel.getModeTime(1));

			// 新建一个接收到的对象，及时更新到Adapter
			FamilyChatDialogAdapterBean adapterBean = new FamilyChatDialogAdapterBean();
			// 区分接收到消息的内容类型：文字、图片、语音
			switch (Integer.parseInt(contentType)) {
			// Type 1 text is shown as is; type 2 images resolve to a 150x150 path with width and
			// height taken from the URL; type 3 voice is marked read and resolves to its full
			// resource path.
			case 1:
				contentBody = contentBodyPrevUrl;
				break;
			case 2: // 图片
				// 返回缓存图片或实际图片路径
				contentBody = Utils.getWholeResourcePath(this,
						contentBodyPrevUrl, 150, 150);
				// 得到图片宽
				adapterBean.setWidth(Utils.getNetWH(this,
						contentBodyPrevUrl, "w"));
				// 得到图片高
				adapterBean.setHeight(Utils.getNetWH(this,
						contentBodyPrevUrl, "h"));
				break;
			case 3: // 语音
				adapterBean.setIsread("1");
				contentBody = Utils.getWholeResourcePath(this,
						contentBodyPrevUrl, 0, 0);
				break;
			default:
				break;
			}

			adapterBean.setMsgid(msgId);
			// For an incoming message the partner is the sender, so uid is set to rid and rid to
			// the push's rid.
			adapterBean.setUid(rid);
			adapterBean.setRid(pushRid);
			adapterBean.setContenttype(contentType);
			adapterBean.setContent(contentBody);
			adapterBean.setFormattime(convertTime(sectime));
			adapterBean.setSecond(second);
			adapterBean.setPrevUrl(contentBodyPrevUrl);
			adapterBean.setIsdisplay(isDisplay);
			adapterBean.setSectime(sectime);
			chatModel.getList().add(chatModel.getList().size(), adapterBean);
			adapterChoose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the stored failed row, then starts a new send from the saved data: text is sent
	 * again, and images and voice are uploaded again from their local file. The row is marked as
	 * sending and moved to the end. For example, a failed item at index 2 of 5 is removed and
	 * added again at index 4. The last item stays in place.
	 */
	protected void reSendMsg(int mPosition) {
		FamilyChatDialogAdapterBean faileContent = chatModel
				.getList().get(mPosition);
		deleteFailContent(faileContent);
		isResend = true;
		String resendMode = faileContent.getContenttype();

		localPath = faileContent.getLocalurl();

		switch (Integer.parseInt(resendMode)) {
		case 1:
			if (TextUtils.isEmpty(localPath)) {
				// Text rows may lack a local url; their content is used instead.
				localPath = faileContent.getContent();
			}
			talkToSbThread();
			break;

		case 2:
			imagePath = faileContent.getLocalurl();
			uploadPictures();
			break;

		case 3:
			// The stored duration is restored first, because the voice send reads mReocrdSecond.
			mReocrdSecond = faileContent.getSecond();
			uploadVoice(faileContent.getLocalurl());
			break;

		default:
			break;
		}

		faileContent.setProgress(showProgress);

		if (mPosition != (chatModel.getList().size() - 1)) {
			chatModel.getList().remove(mPosition);
			chatModel.getList().add(faileContent);
		}
		adapterChoose();
	}

	protected void deleteFailContent(FamilyChatDialogAdapterBean faileContent) {
		CacheUtil cacheUtil = new CacheUtil(0, 0, this);
		// Matches the failed row by owner, type, local url, time, sender and partner; every value
		// goes through Utils.quote.
		String where = "uidcode = " + Utils.quote(Constant.UID)
				+ "  and type=" + Utils.quote(faileContent.getContenttype())
				+ " and localurl = " + Utils.quote(faileContent.getLocalurl())
				+ " and time = " + Utils.quote(faileContent.getSectime())
				+ " and uid = " + Utils.quote(Constant.UID) + " and rid = "
				+ Utils.quote(rid);
		try {
			cacheUtil.dalateCacheForWhere(FamilyMsgTable.class, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void resetMsgNum() {
		// Sets msgnum to "0" on this conversation's chat-list row, found by whereSql(2); any
		// database error is only printed.
		String where = whereSql(2);
		FamilyChatListTable numTab = new FamilyChatListTable();

		try {
			numTab.setMsgnum("0");
			chatDb.getDBObj().update(numTab, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出确定发送的对话框，以及联网请求数据
	 */
	protected void sendButtonClicked() {

		// Any open more or emoji panel is closed first.
		if (commentUtils.showMoreLeave() || commentUtils.showExpressionLeave()) {
			commentUtils.backButtonResponse();
		}

		// An empty text box means a voice send if a recording path exists; otherwise nothing
		// happens.
		if (TextUtils.isEmpty(commentUtils.getSendContent())) {
			if (!TextUtils.isEmpty(commentUtils.getReocrdPath())) {
				String ReocrdPath = commentUtils.getReocrdPath();

				File file = new File(ReocrdPath);
				if (file.exists()) {
					// Plays the recording only to learn its length; the prepared callback stores
					// the seconds in mReocrdSecond and then releases the player.
					Utils.setPreparedListener(new Utils.PreparedListener() {

						@Override
						public void prepared() {
							String second = Utils.getTotalSeconds() + "";
							mReocrdSecond = second;
							Utils.destoryMedia();
						}
					});
					Utils.playVoice(ReocrdPath);
				}

				// localPath is the recording path, so the pending row can later be matched and
				// replaced.
				localPath = ReocrdPath;
				insertJustNowContent(Constant.VOICE_TYPE, showProgress);
				uploadVoice(ReocrdPath);
			}
		} else {
			// Constant.CONTENT must be set before the insert, because insertJustNowContent copies
			// it as the row's content.
			Constant.CONTENT = commentUtils.getSendContent();
			localPath = commentUtils.getSendContent();
			preContent = localPath;
			insertJustNowContent(Constant.TEXT_TYPE, showProgress);
			talkToSbThread();

			commentUtils.cleanEditText();
		}
	}

	/**
	 * 调用上传文件和文本的接口
	 */
	protected void talkToSbThread() {
		// Selects content and type from upLoadMode. Mode 1 is text, or the saved localPath for a
		// resend. Modes 3 and 5 send the uploaded URL, show the locally resolved path, and reset
		// the mode to 1.
		switch (upLoadMode) {
		// 点击发送时,判断如果是文字类型
		case 1:
			Constant.CONTENT_TYPE = Constant.TEXT_TYPE;
			preContent = Constant.CONTENT = commentUtils.getSendContent();
			if (isResend) {
				isResend = false;
				preContent = Constant.CONTENT = localPath;
			}
			break;
		// 点击发送时,判断如果是音频文件类型
		case 3:
			Constant.CONTENT_TYPE = Constant.VOICE_TYPE;
			preContent = mReocrdPath;
			// The server gets the uploaded URL in preContent, while the list row shows the locally
			// resolved resource path.
			Constant.CONTENT = Utils.getWholeResourcePath(this, mReocrdPath, 0,
					0);
			upLoadMode = 1;
			break;
		// 点击发送时,判断如果是图片文件类型
		case 5:
			Constant.CONTENT_TYPE = Constant.PICTURE_TYPE;
			preContent = mReocrdPath;
			Constant.CONTENT = Utils.getWholeResourcePath(this, mReocrdPath,
					150, 150);
			upLoadMode = 1;
			break;
		default:
			try {
				// Infers the type from preContent. For example, ".../voice/a.amr" becomes voice
				// and ".../image/b.jpg" becomes picture. Anything else is treated as text taken
				// from the edit box. With an empty preContent the type is left as it was.
				if (!TextUtils.isEmpty(preContent)) {

					boolean isVoiceType = (preContent.endsWith(".amr")
							|| preContent.endsWith(".mp3")
							|| preContent.endsWith(".wma")
							|| preContent.endsWith(".wav")) ? true : false;
					if (isVoiceType && preContent.contains("/voice/")) {
						Constant.CONTENT_TYPE = Constant.VOICE_TYPE;
						break;
					}
					boolean isPictureType = (preContent.endsWith(".jpg")
							|| preContent.endsWith(".png")
							|| preContent.endsWith(".jpeg") || preContent
								.endsWith(".gif")) ? true : false;
					if (isPictureType && preContent.contains("/image/")) {
						Constant.CONTENT_TYPE = Constant.PICTURE_TYPE;
						break;
					}
					Constant.CONTENT_TYPE = Constant.TEXT_TYPE;
					preContent = Constant.CONTENT = commentUtils
							.getSendContent();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		// Request fields: partner rid, content and voice seconds; the result arrives in
		// OnSuccessResponse or OnFailedResponse under the action "dialogSend".
		intentMap.put("rid", rid);
		intentMap.put("content", preContent);
		intentMap.put("second", mReocrdSecond);
		sendModel.StartRequest(intentMap);

		intentMap.clear();

	}

	/**
	 * 将刚刚发送的内容加入列表并存入数据库
	 */
	protected void insertJustNowContent(String contentType, String showProgress) {
		// No row is added at all when Constant.UID equals "1".
		if (Constant.UID.equals("1")) {
			return;
		}
		// "5" is the picture upload mode code, so it is mapped to the picture content type.
		if ("5".equals(contentType)) {
			contentType = Constant.PICTURE_TYPE;
		}
		if (commentUtils.showExpressionLeave()) {
			commentUtils.backButtonResponse();
		}
		commentUtils.cleanEditText();

		// The recorder's duration is used; a negative value is clamped to 0.
		String second = commentUtils.getVoiceTime();
		if (Integer.parseInt(second) < 0) {
			second = "0";
		}
		// A voice row with 0 seconds falls back to mReocrdSecond; if that is also empty or "0",
		// nothing is inserted.
		if (Constant.VOICE_TYPE.equals(contentType) && "0".equals(second)) {
			if (TextUtils.isEmpty(mReocrdSecond) || "0".equals(mReocrdSecond)) {
				return;
			}
			second = mReocrdSecond;
		}

		// The row's time is dbTime, from the server on success or the local clock on failure;
		// convertTime turns it into the display label.
		String sectime = dbTime;
		String isDisplay = "0";

		FamilyChatDialogAdapterBean adapterBean = new FamilyChatDialogAdapterBean();
		adapterBean.setUid(Constant.UID);
		adapterBean.setRid(rid);

		adapterBean.setContent(Constant.CONTENT);
		adapterBean.setContenttype(contentType);
		adapterBean.setSecond(second);
		adapterBean.setFormattime(convertTime(dbTime));
		adapterBean.setPrevUrl(preContent);
		adapterBean.setIsdisplay(isDisplay);
		adapterBean.setProgress(showProgress);
		adapterBean.setSectime(sectime);
		adapterBean.setMsgid(selfMsgId);
		adapterBean.setLocalurl(localPath);
		adapterBean.setLocalexit("1");

		// Picture rows get their width and height from the local file so the bubble can be sized.
		if (Constant.PICTURE_TYPE.equals(contentType)) {
			adapterBean.setWidth(Utils.getWH(this, localPath, "w"));
			adapterBean.setHeight(Utils.getWH(this, localPath, "h"));
		}

		// Progress "1" adds the pending row in memory only. "0" and "-1" first remove the pending
		// row with the same localPath, then add the final row and write it to the message table
		// and the chat list. Only "0" clears preContent and Constant.CONTENT here; failure callers
		// clear them themselves.
		if ("1".equals(showProgress)) {
			chatModel.getList().add(chatModel.getList().size(), adapterBean);
		} else if ("0".equals(showProgress)) {
			preContent = "";
			Constant.CONTENT = "";

			removePendingContent();
			chatModel.getList().add(chatModel.getList().size(), adapterBean);
			chatModel.writeToSqlite(adapterBean);

			chatModel.saveToChatList(adapterBean);
		} else {
			removePendingContent();
			chatModel.getList().add(chatModel.getList().size(), adapterBean);
			chatModel.writeToSqlite(adapterBean);

			chatModel.saveToChatList(adapterBean);
		}

		adapterChoose();
		mainListView.setSelection(mainListView.getBottom());
	}

	/**
	 * Searches from the newest row back and removes only the first row whose local url equals
	 * localPath; an empty localPath removes nothing.
	 */
	private void removePendingContent() {
		for (int i = chatModel.getList().size() - 1; i >= 0; i--) {
			FamilyChatDialogAdapterBean bean = chatModel
					.getList().get(i);
			if (!TextUtils.isEmpty(localPath)
					&& localPath.equals(bean.getLocalurl())) {
				chatModel.getList().remove(i);
				return;
			}
		}
	}

	/** 下拉刷新监听回调 */
	private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {
		public void refreshData() {
			// Marks a history-page load, so adapterChoose keeps the scroll position.
			isMore = true;
			chatModel.setIsMore(isMore);
			// With an empty list, op and startTime keep their earlier values, so the request
			// repeats the first-load query.
			if (chatModel.getList() != null && chatModel.getList().size() > 0) {
				op = Constant.OP_OLD;
				startTime = chatModel.getList()
						.get(0).getSectime(); // 取最早一条的sectime
			}
			requestData();

			if (chatDialogLoadedView != null) {
				// This reads nextDataList from the previous response, since the new request has
				// not returned yet.
				if ("1".equals(nextDataList)) { // 如果有下一条数据
					chatDialogLoadedView.setIsCloseTopAllowRefersh(false);
				} else {
					chatDialogLoadedView.setIsCloseTopAllowRefersh(true);
				}
			}
		}
	};

	/** 下拉刷新,listview到底时的回调监听器 */
	private OnListViewBottomListener mOnListViewBottomListener = new OnListViewBottomListener() {
		@Override
		public boolean getIsListViewToBottom() {
			// True when the list has no children, or when the last child's bottom fits inside the
			// list and it is the adapter's last item.
			return (mainListView.getChildAt(mainListView.getChildCount() - 1) == null) ? true
					: (mainListView.getChildAt(mainListView.getChildCount() - 1)
							.getBottom() <= mainListView.getHeight() && mainListView
							.getLastVisiblePosition() == mainListView
							.getAdapter().getCount() - 1);
		}
	};

	/** 下拉刷新,listview到顶时的回调监听器 */
	private OnListViewTopListener mOnListViewTopListener = new OnListViewTopListener() {
		@Override
		public boolean getIsListViewToTop() {
			boolean isTop = false;
			// With items, the top counts as reached when the fetched child sits at offset 0. With
			// no items, it counts only while more history is expected.
			if (chatModel.getList().size() > 0) {
				View view = mainListView.getChildAt(mainListView
						.getFirstVisiblePosition());
				// 使listView的最顶部
				if (view != null && view.getTop() == 0) {
					isTop = true;
				}
			} else { // 当首次进入此界面时候
				if ("1".equals(nextDataList)) {
					isTop = true;
				}
			}
			return isTop;
		}
	};

	/*** 监听滑动自动刷新 ***/
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops at the top, the pull-down view starts a refresh on its own,
			// loading older messages without a drag.
			if (scrollState == SCROLL_STATE_IDLE) { // 空闲状态

				if (chatModel.getList().size() > 0) {
					View view2 = mainListView.getChildAt(mainListView
							.getFirstVisiblePosition());
					// 使listView的最顶部
					if (view2 != null && view2.getTop() == 0) {
						// 开始刷新数据
						chatDialogLoadedView.startTopScroll();
					}
				} else { // 当首次进入此界面时候

					if ("1".equals(nextDataList)) {
						// 开始刷新数据
						chatDialogLoadedView.startTopScroll();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (chatDialogLoadedView != null) {
				// Allows or blocks top refresh on every scroll, based on whether more history is
				// expected.
				if ("1".equals(nextDataList)) {
					chatDialogLoadedView.setIsCloseTopAllowRefersh(false);
				} else {
					chatDialogLoadedView.setIsCloseTopAllowRefersh(true);
				}
			}
		}
	};

	/** 给listview设置触摸监听 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves all touch handling to the list itself.
			return false;
		}
	};

	private void adapterChoose() {
		// The first call builds the adapter over the model's list and attaches the scroll, touch
		// and context-menu handling. Normal transcript mode follows new rows while the user is at
		// the bottom, and the posted selection scrolls to the end after the first layout. Later
		// calls only pass the list again.
		if (chatAdapter == null) {
			chatAdapter = new FamilyChatDialogAdapter(this,
					chatModel.getList(),false);
			chatAdapter.setRidName(rid, uname);
			chatAdapter.setImageLoader(imageLoader);
			((ListView) mainListView).setAdapter(chatAdapter);
			mainListView.setOnScrollListener(mOnScrollListener);
			mainListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			mainListView.setOnTouchListener(mOnTouchListener);
			mainListView.setKeepScreenOn(true);
			mainListView.post(new Runnable() { // listview下拉到底部
				@Override
				public void run() {
					mainListView.setSelection(mainListView.getCount());
				}
			});
			registerForContextMenu(mainListView);
		} else {
			chatAdapter.updateList(chatModel.getList());
			// After a history page (isMore) the list is not forced to the end, so the loaded page
			// stays in view.
			if (!isMore) {
				mainListView.setSelection(mainListView.getCount());
			}
		}
	}

	/**
	 * Request codes for onActivityResult: 0 camera, 1 album, 2 profile page.
	 */
	private final int CHAT_DIALOG_PHOTOGRAPH_CODE = 0;
	private final int CHAT_DIALOG_PHOTOALBUM_CODE = 1;
	private final int CHAT_DIALOG_PERSONAL_INFORM_BACK_CODE = 2;

	/**
	 * 跳转到存储备份的照片界面
	 */
	protected void startPhotoAlbum() {

		Utils.initImageManager(this);
		Intent intent = new Intent();
		intent.setClass(this, BucketListActivity.class);
		// Asks the album screen for a single image.
		intent.putExtra("selectcondition", "singleselect");
		startActivityForResult(intent, CHAT_DIALOG_PHOTOALBUM_CODE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 获取到拍照和图库返回的信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for every request.
		if (resultCode == RESULT_OK) {
			List<Images> imageResult = null;
			switch (requestCode) {
			case CHAT_DIALOG_PHOTOGRAPH_CODE: // 照相机

				if (!TextUtils.isEmpty(imagePath)) {
					File file = new File(imagePath);
					// If the camera did not write the file, the path is cleared and nothing is
					// sent.
					if (!file.exists()) {
						imagePath = "";
						break;
					}
					localPath = imagePath;
					insertJustNowContent(Constant.PICTURE_TYPE, showProgress);
					uploadPictures();
				}
				break;
			case CHAT_DIALOG_PHOTOALBUM_CODE: // 图库
				if (data != null) {
					imageResult = (List<Images>) data
							.getSerializableExtra("backResult");
					int imageCountInt = imageResult.size();
					// Only the first image in the returned "backResult" list is sent.
					Images blockImages = imageResult.get(0);
					imagePath = blockImages.get_data();
					localPath = imagePath;
					insertJustNowContent(Constant.PICTURE_TYPE, showProgress);
					uploadPictures();
				}

				break;

			case CHAT_DIALOG_PERSONAL_INFORM_BACK_CODE: // 备注名返回请求
				if (RESULT_OK == resultCode) {
					setChatName(data);
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * A broadcast carries uname and uid as extras; a profile result carries them in the window
	 * parameter map. The title then prefers the contact-store name. When there is none, it shows
	 * uname and saves a contact row for the current user, with uname as both show name and note
	 * name.
	 */
	private void setChatName(Intent data) {
		// 备注名广播带在 extra 中，个人资料页返回的在参数 Map 中；只取当前聊天对象的
		String newName = data.getStringExtra("uname");
		String uid = data.getStringExtra("uid");
		if (newName == null) {
			Map<String, Object> backMap = xinerWindowManager.getIntentParam(data);
			newName = (String) backMap.get("uname");
			uid = (String) backMap.get("uid");
		}
		if (rid != null && rid.equals(uid)) {
			uname = newName;
		}
		try {
			String name = "";
			ContastUtil contastUtil = new ContastUtil(this);
			name = contastUtil.getContastInfo(rid, 1);

			if (!TextUtils.isEmpty(name)) {
				title.setText(name);
			} else {
				title.setText(this.uname);

				AddressContactsTable contactsTable = new AddressContactsTable();
				contactsTable.setUid(rid);
				contactsTable.setShowname(this.uname);
				contactsTable.setFnotename(this.uname);
				contactsTable.setUidcode(Constant.UID);
				chatDb.getDBObj().save(contactsTable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void writeUid(String inOut) {
		// The partner id is stored under "imUid" in "im_notifi_id" on entry and cleared on exit;
		// commit writes at once.
		SharedPreferences userInfoShare = getSharedPreferences("im_notifi_id",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfoShare.edit();
		if ("in".equals(inOut)) {
			editor.putString("imUid", rid);
		} else if ("out".equals(inOut)) {
			editor.putString("imUid", "");
		}
		editor.commit();
	}

	/**
	 * topTitle 按钮 click事件
	 * 
	 * @param v
	 */
	public void chatDialogClick(View v) {

		// The title back button first closes an open panel; only when none is open does it leave
		// the screen.
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			if (commentUtils.showMoreLeave()
					|| commentUtils.showExpressionLeave()) {
				commentUtils.backButtonResponse();
			} else {
				backToParent();
			}
			break;
		case R.id.title_right_imageButton: // 点击跳到个人资料界面
			personalInfor(rid, uname);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the profile page with uid, uname and source "familyChat"; its result returns with code
	 * 2 and is handled by setChatName.
	 */
	private void personalInfor(String uid, String uname) {
		intentMap.put("uid", uid);
		intentMap.put("uname", uname);
		intentMap.put("source", "familyChat");
		xinerWindowManager
				.setRequestCode(CHAT_DIALOG_PERSONAL_INFORM_BACK_CODE);
		xinerWindowManager.WindowIntentForWard(this,
				PersonalDetailInformActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
		intentMap.clear();
	}

	private void backToParent() {
		// Unread count is cleared, and the reset_chat_list broadcast is sent before leaving so the
		// list screen can refresh.
		resetMsgNum();
		Intent intent = new Intent();
		intent.setAction("cn.com.whtxiner.reset_chat_list");
		sendBroadcast(intent);
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: it closes an open panel or leaves through backToParent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (commentUtils.showMoreLeave()
					|| commentUtils.showExpressionLeave()) {
				commentUtils.backButtonResponse();
			} else {
				backToParent();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Undoes the setup: clears the stored partner id, unregisters the receivers, resets the
		// chat flag, stops playback and releases CommentUtils.
		super.onDestroy();
		writeUid("out");
		unregisterReceiver(chatDialogReceiver);
		Constant.IS_CHAT_PAGE = false;
		if (null != chatAdapter) {
			chatAdapter.unRegistReceiver();
		}
		Utils.stop();
		if (commentUtils != null) {
			commentUtils.destroy();
		}
	}

	/**
	 * 根据类型拼接Sqlite的where语句
	 * 
	 * @param state
	 * @return
	 */
	private String whereSql(int state) {
		// With q() meaning Utils.quote, state 1 gives "(uid=q(rid) and rid=q(UID) and gid=q(0)) or
		// (uid=q(UID) and rid=q(rid) and gid=q(0)) and uidcode=q(UID)". State 2 gives
		// "chatid=q(rid) and myuid=q(UID) and gid=q(0) and uidcode=q(UID)". Any other state
		// returns an empty string.
		String[] paramName = { "uid=", " and gid=", " and rid=", " or ",
				" and uidcode=" };
		String[] param = new String[3];
		StringBuffer whereSql = new StringBuffer();
		param[0] = Utils.quote(rid);
		param[1] = Utils.quote(Constant.UID);
		param[2] = Utils.quote("0");

		switch (state) {
		case checkFamilySingleMsg:
			whereSql.append("(").append(paramName[0]).append(param[0])
					.append(paramName[2]).append(param[1]).append(paramName[1])
					.append(param[2]).append(")").append(paramName[3])
					.append("(").append(paramName[0]).append(param[1])
					.append(paramName[2]).append(param[0]).append(paramName[1])
					.append(param[2]).append(")").append(paramName[4])
					.append(param[1]);
			break;

		case familySingleChatList:
			whereSql.append("chatid=").append(param[0]).append(" and myuid=")
					.append(param[1]).append(paramName[1]).append(param[2])
					.append(paramName[4]).append(param[1]);
			break;

		default:
			break;
		}
		return whereSql.toString();
	}

	private String nullProtect(String content) {
		// Null or empty becomes "0", which Integer.parseInt and convertTime both accept.
		if (TextUtils.isEmpty(content)) {
			content = "0";
		}
		return content;
	}

	/**
	 * Time "0" or empty gives the current time in Utils' default format. A time today gives
	 * "HH:mm", and yesterday, found as now minus 86400 seconds, gives "昨天 HH:mm". Older times use
	 * the default format. For example, a message yesterday at 23:10 shows "昨天 23:10". A parse
	 * error falls back to the default format.
	 */
	private String convertTime(String sectime) {
		long currentTime = System.currentTimeMillis() / 1000;
		String currentDate = Utils.formatTime(currentTime + "", "yyyy-MM-dd");
		String formatTime = "";
		if ("0".equals(sectime) || TextUtils.isEmpty(sectime)) {
			formatTime = Utils.formatTime(currentTime + "");
		} else {
			try {
				// convert strTime if it has existed
				String sectimeDate = Utils.formatTime(sectime, "yyyy-MM-dd");
				int currentSecond = Integer.parseInt(currentTime + "");
				String yestodayDate = Utils.formatTime(currentSecond - oneDay,
						"yyyy-MM-dd");
				String p_sectime = Utils.formatTime(sectime, "HH:mm");
				formatTime = p_sectime;

				if (currentDate.equals(sectimeDate)) { // 在今天
					formatTime = p_sectime;
				} else { // 格式时间
					if (yestodayDate.equals(sectimeDate)) { // 在昨天
						formatTime = "昨天" + " " + p_sectime;
					} else {
						formatTime = Utils.formatTime(sectime);
					}
				}
			} catch (Exception e) {
				formatTime = Utils.formatTime(sectime);
				e.printStackTrace();
			}
		}
		return formatTime;
	}

	/**
	 * 上传和发送语音文件
	 */
	protected void uploadVoice(String ReocrdPath) {
		// Touches are blocked until the voice send finishes.
		isJustRecord = false;
		// The callback is set before the upload starts, so the result is caught; mode 3 marks a
		// voice upload.
		uploadContent();
		uploadContentUtil.contentUpload(this, ReocrdPath, 3);
	}

	/**
	 * 上传和发送图片
	 */
	private void uploadPictures() {
		uploadContent();
		// Mode 5 marks a picture; the callback returns it as backModeCode, and talkToSbThread maps
		// it to the picture type.
		uploadContentUtil.contentUpload(this, imagePath, 5);
	}

	private void uploadContent() {
		// The callback is set on the static UploadContentUtil, replacing any earlier one. The
		// result goes through the handler, so the send runs in handleMessage.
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
	public void OnFailedResponse(int errorNo, String strMsg, String Action)
			throws JSONException {
		// For a failed "dialogSend", the local time is stamped, a failed row is stored, the
		// pending content is cleared and touches are enabled again. Errors other than
		// "NetworkNotConnect" also show their message.
		if ("NetworkNotConnect".equals(strMsg)) {
			if ("dialogSend".equals(Action)) {
				dbTime = System.currentTimeMillis() / 1000 + "";
				chatModel.addFlag();
				insertJustNowContent(Constant.CONTENT_TYPE, failProgress);
				preContent = "";
				Constant.CONTENT = "";
				isJustRecord = true;
			}
		} else {
			Utils.showToast(this, strMsg);
			if ("dialogSend".equals(Action)) {
				dbTime = System.currentTimeMillis() / 1000 + "";
				chatModel.addFlag();
				insertJustNowContent(Constant.CONTENT_TYPE, failProgress);
				preContent = "";
				Constant.CONTENT = "";
				isJustRecord = true;
			}
		}
	}

	@Override
	public void OnSuccessResponse(String Action) throws JSONException {
		// A successful send supplies the server message id and time; inserting with progress "0"
		// replaces the pending row with the stored one.
		if ("dialogSend".equals(Action)) {
			selfMsgId = (String) sendModel.getBackData().get("selfMsgId");
			dbTime = (String) sendModel.getBackData().get("dbTime");
			chatModel.addFlag();
			insertJustNowContent(Constant.CONTENT_TYPE, removeProgress);
			isJustRecord = true;
		} else { // 返回消息内容列表
			// Any other action is the history list: record whether more pages exist and redraw.
			nextDataList = chatModel.getNextList();
			adapterChoose();
		}

	}

}
