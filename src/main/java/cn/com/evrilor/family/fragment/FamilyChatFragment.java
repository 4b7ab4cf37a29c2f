/*
 * Shows the logged-in user's family chat list and opens the matching one-to-one or group dialog
 * when a row is tapped. Loading is lazy: the first time the fragment becomes visible, a 600 ms
 * timer posts to the handler, which either binds the list the model already holds or asks
 * listModel to fetch it. A fetch comes back through OnSuccessResponse("chatList") and is bound by
 * adapterChoose. Broadcasts registered in initView trigger reloads or push handling; a push for a
 * group whose local row is missing, or lacks a name or member list, is fetched by unKonwGroupModel
 * first. A long press opens a bottom popup whose delete button removes that conversation's
 * chat-list and message rows. intentMap is shared by model requests and navigation extras, and is
 * cleared after each navigation and each unknown-group request.
 */
package cn.com.evrilor.family.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.evrilor.FragmentDatapost;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.FamilyMsgTable;
import cn.com.evrilor.family.activity.FamilyChatDialogActivity;
import cn.com.evrilor.family.activity.FamilyGroupChatDialogActivity;
import cn.com.evrilor.family.adapter.FamilyChatAdapter;
import cn.com.evrilor.family.model.FamilyChatGetUnKonwGroupModel;
import cn.com.evrilor.family.model.FamilyChatListModel;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.protocol.PushMessageBean;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 家庭圈聊天页面
 */
@SuppressLint("ValidFragment")
public class FamilyChatFragment extends FragmentDatapost implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener, ServerResponse {
	/**
	 * Bundle keys under which onSaveInstanceState stores the two pause flags and onActivityCreated
	 * reads them back.
	 */
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	/**
	 * One loader shared by every instance, handed both to the adapter and to
	 * PauseOnScrollListener.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * With these defaults, images keep loading while the user drags the list but pause during a
	 * fling.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	/**
	 * 定时任务
	 */
	private Timer timer;
	/**
	 * Once setUserVisibleHint has created the timer, it is never reset in this class, so the lazy
	 * load is scheduled only once per instance.
	 */
	private TimerTask doing;
	/**
	 * View
	 */
	private View view;
	private RelativeLayout familyChatContentLayout, familyChatLoadingLayout;
	private ListView familyChatListView;
	private FamilyChatAdapter chatAdapter;
	/**
	 * 数据库操作
	 */
	private DatabaseManager chatListDb = null;
	private CacheUtil cacheUtil;
	private Context context;
	/**
	 * 页面跳转参数
	 */
	private Map<String, Object> intentMap = new HashMap<String, Object>();
	private XinerWindowManager xinerWindowManager;
	/**
	 * 事件处理
	 */
	private LayoutInflater mInflater;
	private PopupWindow delePopup;
	private View deleView;

	/**
	 * model
	 */
	private FamilyChatListModel listModel;
	private FamilyChatGetUnKonwGroupModel unKonwGroupModel;

	/**
	 * 参数
	 */
	private String listUid, listGid;
	/**
	 * Filled in initView with " and uidcode=" plus the quoted current uid, and appended to WHERE
	 * clauses so that queries match only the logged-in user's rows.
	 */
	private String uidcode = "";
	/**
	 * 加载控制
	 */
	private LoadControlUtil loadControlUtil;
	/**
	 * The only message code; the timer task posts it, and the handler turns it into initData on
	 * the handler's thread.
	 */
	private final int LAZY_LOADING_MSG = 1;

	/**
	 * Both models register this fragment as their listener, so their results arrive in
	 * OnSuccessResponse tagged by a code string. The stored context is also used for the database,
	 * broadcasts, navigation and registering the receiver.
	 */
	public FamilyChatFragment(Context context) {
		this.context = context;
		listModel = new FamilyChatListModel(context);
		unKonwGroupModel = new FamilyChatGetUnKonwGroupModel(context);
		listModel.addResponseListener(this);
		unKonwGroupModel.addResponseListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves through the inherited writeData only when the current fragment id is
		// "FamilyChatList".
		chatUpdata();
	}

	/**
	 * 对FamilyFirstPage提供的接口调用
	 */
	public void upData() {
		// Unlike chatUpdata, this writes for any non-empty fragment id.
		if (!TextUtils.isEmpty(Constant.FRAGMENT_VIEWID)) {
			writeData();
		}
	}

	public void chatUpdata() {
		if ("FamilyChatList".equals(Constant.FRAGMENT_VIEWID)) {
			writeData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_family_chat, null);
		// Binds injected view fields of this fragment to the inflated layout.
		XinerActivity.initInjectedView(this, view);
		// Used by windowIntent to start the dialog activities.
		xinerWindowManager = XinerWindowManager.create(context);
		initView(view);
		return view;
	}

	// 加载界面中的控件
	private void initView(View view) {
		familyChatContentLayout = (RelativeLayout) view.findViewById(R.id.family_chat_content_layout);
		familyChatListView = (ListView) view.findViewById(R.id.family_chat_list_view);
		familyChatListView.setOnItemClickListener(this);
		familyChatListView.setOnItemLongClickListener(this);
		familyChatLoadingLayout = (RelativeLayout) view.findViewById(R.id.family_chat_loading_layout);

		cacheUtil = new CacheUtil(0, 0, context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Switches between the content and loading layouts. Layer 0 is shown before any data
		// arrives; adapterChoose later picks layer 1 or layer 5.
		loadControlUtil = new LoadControlUtil(context, familyChatContentLayout, familyChatLoadingLayout, handler, 2);
		loadControlUtil.loadLayer(0);

		// 按当前用户的uidcode过滤
		uidcode = " and uidcode=" + Utils.quote(Constant.UID);

		// Read by releasePushMessage to look up the pushed group in the local chat-list table.
		chatListDb = new DatabaseManager(context);

		// Paired with unregisterReceiver in onDestroy on the same context.
		registerBoradcastReceiver();// 广播接收的注册
	}

	// 数据加载
	private void initData() {
		// Reuses rows the model already holds instead of requesting again; a request ends in
		// OnSuccessResponse("chatList"), which binds the result.
		if (listModel.getList() != null && listModel.getList().size() > 0) {
			adapterChoose();
		} else {
			listModel.StartRequest(intentMap);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A ListView keeps one scroll listener, so whichever of this call and adapterChoose's
		// setOnScrollListener(this) runs last is the one in effect.
		applyScrollListener();
	}

	// 数据设置
	private void adapterChoose() {
		// The adapter is created on first bind only; later binds pass the model's current list to
		// updateList.
		if (chatAdapter == null) {
			chatAdapter = new FamilyChatAdapter(context, listModel.getList());
			chatAdapter.setImageLoader(imageLoader);
			familyChatListView.setAdapter(chatAdapter);
		} else {
			chatAdapter.updateList(listModel.getList());
		}

		familyChatListView.setOnScrollListener(this);
		// For example, after the last row is deleted the size is 0, so layer 5 shows the prompt to
		// open the contacts at top right.
		if (listModel.getList() != null && listModel.getList().size() > 0) {
			loadControlUtil.loadLayer(1);
		} else {
			loadControlUtil.loadLayer(5, 0, "点击右上角通讯录", "拉个好友来聊聊天");
		}
	}

	/**
	 * 延时初始化数据加载
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only the first visible hint schedules work; later ones return early. The TimerTask runs
		// on the timer's thread, so it posts to the handler rather than calling initData directly.
		if (isVisibleToUser) {
			if (timer != null) {
				return;
			}
			timer = new Timer();
			doing = new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(LAZY_LOADING_MSG);
				}
			};
			timer.schedule(doing, 600);
		}

		// The superclass gets every hint, visible or not.
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 唯一的Handler
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LAZY_LOADING_MSG:
				initData();
				break;
			}
		};
	};

	/**
	 * 根据goalClass不同进入不同的activity
	 * 
	 * @param goalClass
	 */
	private void windowIntent(Class<?> goalClass) {
		// intentMap supplies the extras and is emptied right after, so the next request or
		// navigation starts from an empty map.
		xinerWindowManager.WindowIntentForWard((Activity) context, goalClass, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
		intentMap.clear();
	}

	// 广播接收
	private BroadcastReceiver chatListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents with no action are ignored.
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				return;
			}
			// Every registered action except the group dialog one simply reloads the chat list;
			// the group dialog action carries a JSON push in the "pushMessage" extra.
			if (!"cn.com.whtxiner.family.group.show.dialog".equals(intent.getAction())) {
				listModel.StartRequest(intentMap);// 有聊天数据的请求
			} else {
				String msg = intent.getStringExtra("pushMessage");
				releasePushMessage(msg);
			}
		}
	};
	/**
	 * gid of the most recently parsed push, read by getUnkonwnGroupData.
	 */
	private String pushGid = ""; // 推送的gid

	// 注册广播
	private void registerBoradcastReceiver() {
		// Seven actions route into chatListReceiver.
		IntentFilter familyFilter = new IntentFilter();
		familyFilter.addAction("cn.com.whtxiner.family.show.dialog");
		familyFilter.addAction("cn.com.whtxiner.family.group.show.dialog");
		familyFilter.addAction("cn.com.whtxiner.chat.modity");
		familyFilter.addAction("cn.com.whtxiner.note_name");
		familyFilter.addAction("cn.com.whtxiner.reset_chat_list");
		familyFilter.addAction("cn.com.whtxiner.check_group");
		familyFilter.addAction("cn.com.whtxiner.finish.familygroup");
		// The export flag can be passed from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(chatListReceiver, familyFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(chatListReceiver, familyFilter);
		}
	}

	/**
	 * 通过本地表来判断推送的动态gid是否存在
	 */
	protected void releasePushMessage(String pushMessage) {
		// Parse or database failures, such as a null push that makes Gson return null, are caught
		// and printed, and nothing is reloaded.
		try {
			Gson gson = new Gson();
			PushMessageBean messageBean = gson.fromJson(pushMessage, PushMessageBean.class);
			pushGid = messageBean.getGid();
			List<FamilyChatListTable> chatListTables = new ArrayList<FamilyChatListTable>();
			// Matches rows of the pushed gid for the current uidcode, for example gid = quote(G)
			// and uidcode = quote(uid).
			chatListTables = chatListDb.getDBObj().findAllByWhere(FamilyChatListTable.class, "gid = " + Utils.quote(pushGid) + uidcode);
			if (chatListTables != null && chatListTables.size() > 0) { // 本地存在
				String gName = chatListTables.get(0).getGname();
				String guidarr = chatListTables.get(0).getGuidArr();
				// A local row with an empty name or member list is treated like a missing one and
				// fetched from the server; that request's success then reloads the list.
				if (TextUtils.isEmpty(gName) || TextUtils.isEmpty(guidarr)) { // 有缺省 一定要修改
					getUnkonwnGroupData(); // 向服务器发送去修改请求
				} else {
					listModel.StartRequest(intentMap);
				}
			} else { // 本地不存在
				getUnkonwnGroupData(); // 向服务器发送去修改请求
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getUnkonwnGroupData() {// 推送得到的gid不知道其gname

		// The pushed gid is sent to the server under the "pushGid" key.
		intentMap.put("pushGid", pushGid);
		unKonwGroupModel.StartRequest(intentMap);
		intentMap.clear();
	}

	/**
	 * Builds the message-table WHERE clause from listUid and listGid, which deleteChatRecord sets
	 * just before calling. Mode 1 with listUid A, current uid U and gid G gives (uid=A and rid=U
	 * and gid=G and uidcode=U) or (uid=U and rid=A and gid=G and uidcode=U), covering both
	 * directions of a one-to-one chat. Mode 2 gives gid=G and uidcode=U, and any other mode gives
	 * an empty string.
	 */
	private String whereSql(int mode) {
		String dbUid = "uid=";
		String dbGid = " and gid=";
		String dbRid = " and rid=";
		String orStr = " or ";
		String dbUidcode = " and uidcode=";
		StringBuffer lastStrBuf = new StringBuffer();
		String[] args = { Utils.quote(listUid), Utils.quote(Constant.UID), Utils.quote(listGid) };
		switch (mode) {
		case 1:// 两个表的删除（个人）
			lastStrBuf.append("(").append(dbUid).append(args[0]).append(dbRid).append(args[1]).append(dbGid).append(args[2]).append(dbUidcode).append(args[1]).append(")").append(orStr)
					.append("(").append(dbUid).append(args[1]).append(dbRid).append(args[0]).append(dbGid).append(args[2]).append(dbUidcode).append(args[1]).append(")");
			break;
		case 2:// 群组的删除 gid 删除
			lastStrBuf.append("gid=").append(args[2]).append(dbUidcode).append(args[1]);
			break;
		}
		return lastStrBuf.toString();
	}

	/**
	 * 恢复滚动时图片加载的暂停设置
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The restore defaults are the same as the field initializers.
		if (savedInstanceState != null) {
			pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
			pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
		}
	}

	private void applyScrollListener() {
		// Builds a new listener on each resume from the current pause flags.
		familyChatListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(chatListReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling);
	}

	/***************************************** 事件处理 *****************************************/
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The row index is kept for deleteChatRecord; returning true consumes the press.
		mPosition = position;
		showDelePopupWindow();
		return true;
	}

	private void showDelePopupWindow() {
		// Asks the main screen to show its dimmed background; the dismiss callback sends "hide".
		sendBackBroadcast("show");
		// The popup layout is inflated once and reused; the family option is hidden and the phone
		// option is relabeled as delete.
		if (deleView == null) {
			deleView = mInflater.inflate(R.layout.popupwindow_save_to, null);
		}
		LinearLayout save_to_family_layout = (LinearLayout) deleView.findViewById(R.id.save_to_family_layout);
		MyTextView saveToPhoneLayout = (MyTextView) deleView.findViewById(R.id.save_to_phone_text);
		MyTextView saveToCancelLayout = (MyTextView) deleView.findViewById(R.id.save_to_cancel_text);
		save_to_family_layout.setVisibility(View.GONE);
		saveToPhoneLayout.setBackgroundResource(R.drawable.shape_corner_all_selector);
		saveToPhoneLayout.setText(R.string.delete_textStr);
		int popwindowHeight = 120;
		saveToPhoneLayout.setOnClickListener(this);
		saveToCancelLayout.setOnClickListener(this);
		// Called right before Constant.WIDTH is read as the popup width.
		Utils.getResolution(context);
		int screenWidth = Constant.WIDTH;
		delePopup = Utils.ShowBottomPopupWindow(context, delePopup, deleView, screenWidth, popwindowHeight, view.findViewById(R.id.family_chat_main_layout));

		/*
		 * 黑色透明对话框的监听
		 */
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				sendBackBroadcast("hide");
				// Nulling the field means ShowBottomPopupWindow receives null on the next long
				// press.
				delePopup = null;
			}
		});
	}

	private void sendBackBroadcast(String showHide) {
		Intent intent = new Intent();
		intent.putExtra("showHide", showHide);
		intent.setAction("cn.com.whtxiner.show_hide_main_background");
		context.sendBroadcast(intent);
	}

	private int mPosition = 0;

	private void deleteChatRecord() {
		try {
			// Uses the row from the last long press; an index that is out of range is caught
			// below. An empty gid or "0" marks a one-to-one chat, keyed by chatid.
			String gid = listModel.getList().get(mPosition).getGid();
			String chatuid = listModel.getList().get(mPosition).getChatid();
			listUid = chatuid;
			listGid = gid;
			String where = null;
			String msgWhere = null;
			if (TextUtils.isEmpty(gid) || "0".equals(gid)) { // 一人一人的聊天
				where = " chatid = " + Utils.quote(chatuid);
				msgWhere = whereSql(1);
			} else { // 与群组的聊天
				where = " gid = " + Utils.quote(gid);
				msgWhere = whereSql(2);
			}
			where = where + " and myuid = " + Utils.quote(Constant.UID) + uidcode;
			// The chat-list row and its messages are removed from the cache before the in-memory
			// row, and the list is then rebound.
			cacheUtil.dalateCacheForWhere(FamilyChatListTable.class, where);
			cacheUtil.dalateCacheForWhere(FamilyMsgTable.class, msgWhere);
			listModel.getList().remove(mPosition);
			Intent intent = new Intent();
			intent.setAction("cn.com.whtxiner.mainbottom");
			// Notifies the main bottom bar after a chat row is deleted.
			context.sendBroadcast(intent);
			adapterChoose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A non-empty gid other than "0" opens the group dialog with a groupMap of the row's
		// fields; otherwise the one-to-one dialog gets rid and uname.
		String rid = listModel.getList().get(position).getChatid();
		String uname = listModel.getList().get(position).getUname();
		String gid = listModel.getList().get(position).getGid();
		intentMap.put("source", "FamilyChatFragement");
		if (!TextUtils.isEmpty(gid) && !"0".equals(gid)) {
			Map<String, Object> groupMap = new HashMap<String, Object>();
			String gicon = listModel.getList().get(position).getPregicon();
			String uidExtend = listModel.getList().get(position).getGuidArr();
			String createId = listModel.getList().get(position).getCreateid();
			String setgname = listModel.getList().get(position).getIsgsetname();
			groupMap.put("gid", gid);
			groupMap.put("gname", uname);
			groupMap.put("gicon", gicon);
			groupMap.put("createid", createId);
			groupMap.put("uidarr", uidExtend);
			groupMap.put("issetname", setgname);
			intentMap.put("groupMap", groupMap);
			windowIntent(FamilyGroupChatDialogActivity.class);
		} else {
			intentMap.put("rid", rid);
			intentMap.put("uname", uname);
			windowIntent(FamilyChatDialogActivity.class);
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons dismiss the popup if it is showing; only the delete button then removes the
		// record.
		switch (v.getId()) {
		case R.id.save_to_phone_text:
			if (delePopup != null && delePopup.isShowing()) {
				delePopup.dismiss();
			}
			deleteChatRecord();
			break;
		case R.id.save_to_cancel_text:
			if (delePopup != null && delePopup.isShowing()) {
				delePopup.dismiss();
			}
			break;
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// "chatList" means the list was fetched and can be bound.
		if ("chatList".equals(code)) {
			adapterChoose();
		} else if ("chatUnknownGroup".equals(code)) {
			// After the unknown group's data arrives, the chat list is requested again.
			listModel.StartRequest(intentMap);
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {

	}
}
