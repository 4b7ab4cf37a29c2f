/*
 * Shows the list of private-message conversations kept by PrivateMessageModel, which reports each
 * load back through OnSuccessResponse or OnFailedResponse. setListData fills the list from the
 * model's cache when it has one, and otherwise shows a loading layer and requests the server. It
 * runs at creation, on a reset broadcast and on restart after a row was opened. A push broadcast
 * is parsed, and when its sender already has a row, that row gets the newest text, time and unread
 * count from the local database and moves to the top. Opening a row adjusts the cached prompt
 * count and forwards to PrivateChatDialogActivity with the row's fields.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.adapter.PrivateListAdapter;
import cn.com.evrilor.baby_kindergarten.model.PrivateMessageModel;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.MessagePromptTable;
import cn.com.evrilor.data_base.PrivateMsgNumDelTable;
import cn.com.evrilor.data_base.PrivateMsgTable;
import cn.com.evrilor.family.protocol.PrivateMessageAdapterBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.protocol.PushMessageBean;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PrivateMessageActivity extends AbsListViewBaseActivity implements
		ActivityInterface, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ServerResponse {
	private XinerWindowManager xinerWindowManager;
	@ViewInject(click = "privateMessageClick", id = R.id.title_left_imageButton)
	private ImageButton backButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	/**
	 * Shared map: every setListData passes it to StartRequest, and a row click fills it before
	 * forwarding, so later requests carry the keys of the last opened conversation.
	 */
	private Map<String, Object> intentMap = new HashMap<String, Object>();
	@ViewInject(id = R.id.private_loading_layout)
	private RelativeLayout privateLoadingLayout;
	private LoadControlUtil loadControlUtil;
	@ViewInject(id = R.id.private_list_view, itemClick = "privateMessageItemClick")
	private ListView privateListView;
	@ViewInject(id = R.id.private_list_pullToRefreshView)
	private PullToRefreshView privatePullToRefreshView;
	private PrivateListAdapter privateAdapter;
	private PrivateMessageModel privateModel;
	/**
	 * Rebuilt from the arg fields on every whereSql call.
	 */
	private String[] args = new String[] {};
	private DatabaseManager privateDb = null;
	/**
	 * The three arg fields are set by a row click or by a push message, whichever ran last, and
	 * whereSql builds its clause from them.
	 */
	private String argRid = "";
	private String argGroupid = "";
	private String argUid = "";
	/**
	 * Seconds in one day (86400), matching the epoch-second strings compared in convertTime.
	 */
	private int oneDay = 60 * 60 * 24;
	/**
	 * Non-empty only after a row click; onRestart reloads the list only then.
	 */
	private String itemUid;
	private boolean isHaveCache = false;
	private boolean isDownRefresh = false;
	private final int PRIVATE_MESSAGE_LOAD_MSG = 0;
	/**
	 * LoadControlUtil is given this handler and PRIVATE_MESSAGE_LOAD_MSG in initView; when that
	 * message arrives, loading layer 0 is shown and the list is requested again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PRIVATE_MESSAGE_LOAD_MSG:
				loadControlUtil.loadLayer(0);
				privateModel.getPrivateListData();
				break;
			}
		}
	};
	private int mPosition = 0;
	private BroadcastReceiver privateListReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = "";
			// With a null intent the action stays empty, so neither branch below matches.
			if (intent != null) {
				action = intent.getAction();
			}
			if ("cn.com.whtxiner.private.message".equals(action)) {
				String pushMessage = intent.getStringExtra("pushMessage");
				releasePushMessage(pushMessage);
			} else if ("cn.com.whtxiner.private_msg_reset".equals(action)) {
				setListData();
			}
		}
	};
	/**
	 * Mode codes for whereSql: chatBoth selects chat rows in both directions, and checkNum selects
	 * the unread-count row.
	 */
	private final int chatBoth = 1;
	private final int checkNum = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_message);
		xinerWindowManager = XinerWindowManager.create(this);
		XinerActivity.initInjectedView(this);
		// The base class's list reference must point at this ListView before chooseAdapter casts
		// it and sets the adapter.
		mainListView = privateListView;
		privateDb = new DatabaseManager(this);
		initView();
		// initView must run first, because setListData inside initData may call loadControlUtil,
		// which initView creates.
		initData();
	}

	@Override
	public void initView() {
		title.setText(R.string.direct_messagesStr);
		title.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		backButton.setVisibility(View.VISIBLE);
		// Paired with the unregisterReceiver call in onDestroy.
		registerBoradcastReceiver();
		privatePullToRefreshView.setOnHeaderRefreshListener(this);
		privatePullToRefreshView.setOnFooterRefreshListener(this);
		// With the footer removed, onFooterRefresh only ends the footer state.
		privatePullToRefreshView.removeFooterView();
		loadControlUtil = new LoadControlUtil(this, privatePullToRefreshView,
				privateLoadingLayout, handler, PRIVATE_MESSAGE_LOAD_MSG);
	}

	@Override
	public void initData() {
		privateModel = new PrivateMessageModel(this);
		privateModel.addResponseListener(this);
		setListData();
	}

	private void setListData() {
		privateModel.StartRequest(intentMap);
		// The cache flag is read after StartRequest has received intentMap.
		isHaveCache = privateModel.getHaveCache();
		if (isHaveCache) {
			privateModel.setListData();
		} else {
			loadControlUtil.loadLayer(0);
			privateModel.getPrivateListData();
		}
	}

	private void chooseAdapter() {
		// The first call builds the adapter and attaches it; later calls hand the model's current
		// list to updateList.
		if (privateAdapter == null) {
			privateAdapter = new PrivateListAdapter(this,
					privateModel.getList());
			privateAdapter.setImageLoader(imageLoader, animateFirstListener);
			((ListView) mainListView).setAdapter(privateAdapter);
		} else {
			privateAdapter.updateList(privateModel.getList());
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Picks the load layer: a "NetworkNotConnect" message gives layer 2, code "0" gives layer
		// 5 showing strMsg, and anything else gives layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else if (code.equals("0")) {
			loadControlUtil.loadLayer(5, 0, strMsg, "");
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A non-empty list shows the content layer and binds the adapter. A null or empty list
		// shows layer 5 with the no-data text.
		if (privateModel.getList() != null && privateModel.getList().size() > 0) {
			loadControlUtil.loadLayer(1);
			chooseAdapter();
		} else {
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		}
		// Ends the header's refreshing state once a pull-down refresh has been started.
		if (isDownRefresh) {
			privatePullToRefreshView.onHeaderRefreshComplete();
		}
	}

	public void privateMessageClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			backToParent();
			break;
		default:
			break;
		}
	}

	public void privateMessageItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Stored before resetPromptNum, which reads the count of the row at mPosition.
		mPosition = position;
		String rid = privateModel.getList().get(position).getUid();
		itemUid = rid;
		String uname = privateModel.getList().get(position).getUname();
		String uPosition = privateModel.getList().get(position).getPosition();
		String cuid = privateModel.getList().get(position).getCuid();
		String groupid = privateModel.getList().get(position).getGroupid();
		// For a clicked row the receiver id is the current user and the uid is the row's cuid, the
		// reverse of the fields taken from a push.
		argRid = Constant.UID;
		argUid = cuid;
		argGroupid = groupid;
		resetPromptNum();
		intentMap.put("rid", rid);
		intentMap.put("uname", uname);
		intentMap.put("uPosition", uPosition);
		intentMap.put("cuid", cuid);
		intentMap.put("groupid", groupid);
		intentMap.put("source", "privateMessage");
		xinerWindowManager.WindowIntentForWard(this,
				PrivateChatDialogActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
	}

	/**
	 * reset pormpt message
	 */
	private void resetPromptNum() {
		// Reads the MessagePromptTable row where code is the user, bfid is BID and bfmode is '1'.
		// When its baby count is set and not "0", the count becomes |baby − row num| and is
		// written back under the same clause. For example, baby "5" and row num "3" give "2". Any
		// exception is printed and the cache is left as it was.
		CacheUtil cacheUtil = new CacheUtil(0, 0, this);
		MessagePromptTable msgPrompt = new MessagePromptTable();
		try {
			List<MessagePromptTable> numList = (List<MessagePromptTable>) cacheUtil
					.getCacheForWhere(
							MessagePromptTable.class,
							msgPrompt,
							"code = " + Utils.quote(Constant.UID)
									+ " and bfid=" + Utils.quote(Constant.BID)
									+ " and bfmode="
									+ Utils.quote("1"));
			String listNum = privateModel.getList().get(mPosition).getNum();
			if (numList != null && numList.size() > 0) {
				String babyNum = numList.get(0).getBaby();
				if (!TextUtils.isEmpty(babyNum) && !"0".equals(babyNum)) {
					String num = numCut(babyNum, listNum);
					msgPrompt.setBaby(num);
					cacheUtil.updataCache(msgPrompt, "code = "
							+ Utils.quote(Constant.UID) + " and bfid="
							+ Utils.quote(Constant.BID) + " and bfmode="
							+ Utils.quote("1"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数字相减取绝对值 |num1-num2|
	 * 
	 * @param num1
	 * @param num2
	 * @return
	 */
	private String numCut(String num1, String num2) {
		int intNum1 = 0;
		int intNum2 = 0;
		// Empty strings count as zero, and an unparsable value leaves its int at 0, so "7" and
		// "abc" give "7".
		if (TextUtils.isEmpty(num1)) {
			num1 = "0";
		}
		if (TextUtils.isEmpty(num2)) {
			num2 = "0";
		}
		try {
			intNum1 = Integer.parseInt(num1);
		} catch (Exception e) {
		}
		try {
			intNum2 = Integer.parseInt(num2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The order of the arguments does not matter: "3" and "5" give "2", as do "5" and "3".
		int sum = Math.abs(intNum1 - intNum2);
		return String.valueOf(sum);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads only after a conversation has been opened from this list.
		if (!TextUtils.isEmpty(itemUid)) {
			setListData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flg = false;
		// The back key is consumed, so only backToParent handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
			flg = true;
		} else {
			flg = super.onKeyDown(keyCode, event);
		}
		return flg;
	}

	/**
	 * 返回上个窗口
	 */
	private void backToParent() {
		// Broadcasts the toast-messages action with the current BID before the window is closed.
		Intent intent = new Intent();
		intent.putExtra("bid", Constant.BID);
		intent.setAction("cn.com.whtxiner.toast.messages");
		sendBroadcast(intent);
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(privateListReceiver);
	}

	/**
	 * 注册广播
	 * 
	 */
	private void registerBoradcastReceiver() {
		IntentFilter privateFilter = new IntentFilter();
		privateFilter.addAction("cn.com.whtxiner.private.message");
		privateFilter.addAction("cn.com.whtxiner.private_msg_reset");
		registerReceiver(privateListReceiver, privateFilter);
	}

	/**
	 * 接收到推送的消息登记到私信列表
	 * 
	 * @param pushMessage
	 */
	protected void releasePushMessage(String pushMessage) {
		try {
			// The arg fields are overwritten from the push, so the getMsgNum lookup below uses
			// this sender's ids.
			Gson gson = new Gson();
			PushMessageBean pushBean = gson.fromJson(pushMessage,
					PushMessageBean.class);
			String uid = pushBean.getUid();
			String body = pushBean.getData().getBody();
			String gid = pushBean.getGid();
			String rid = pushBean.getRid();
			String type = pushBean.getData().getType();
			String cuid = pushBean.getData().getFcuid();
			String msgTime = pushBean.getData().getTime();
			argRid = rid;
			argUid = cuid;
			argGroupid = gid;
			// A missing time becomes the current epoch seconds before it is formatted as HH:mm.
			if (TextUtils.isEmpty(msgTime)) {
				msgTime = String.valueOf(System.currentTimeMillis() / 1000);
			}
			String time = Utils.formatTime(msgTime, "HH:mm");
			List<PrivateMessageAdapterBean> pushList = new ArrayList<PrivateMessageAdapterBean>();
			String contentStr = "";

			// An empty type becomes 0 and hits the default branch, leaving the content empty. Type
			// 1 uses the body, and types 2 and 3 use the image and voice placeholders. A
			// non-numeric type throws, which the catch below absorbs, so no row is updated.
			switch (Integer.parseInt(nullProtect(type))) {
			case 1:
				if (!TextUtils.isEmpty(body)) {
					contentStr = body;
				}
				break;
			case 2:
				contentStr = "[图片]";
				break;
			case 3:
				contentStr = "[语音]";
				break;
			default:
				break;
			}
			// A matching row is updated, removed and reinserted at index 0. A sender with no row
			// adds nothing, but the adapter is still refreshed.
			for (int i = 0; i < privateModel.getList().size(); i++) {
				String listUid = privateModel.getList().get(i).getUid();
				if (uid.equals(listUid)) {// 已存在(更新最新的私信内容)
					String num = getMsgNum();
					privateModel.getList().get(i).setDistime(time);
					privateModel.getList().get(i).setContent(contentStr);
					privateModel.getList().get(i).setContenttype(type);
					privateModel.getList().get(i).setNum(num);
					pushList.add(privateModel.getList().get(i));
					privateModel.getList().remove(i);
					privateModel.getList().addAll(0, pushList);
				}
			}
			chooseAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取消息未阅数
	 * 
	 * @return
	 */
	private String getMsgNum() {
		// Takes msgnum from the first PrivateMsgNumDelTable row matching the checkNum clause, with
		// empty read as "0". With no row it stays "0".
		String msgNum = "0";
		String where = whereSql(checkNum);
		try {
			List<PrivateMsgNumDelTable> numList = privateDb.getDBObj()
					.findAllByWhere(PrivateMsgNumDelTable.class, where);
			if (numList != null && numList.size() > 0) {
				msgNum = nullProtect(numList.get(0).getMsgnum());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Caps the badge, so "150" becomes "99". This parse is outside the try, so a non-numeric
		// msgnum throws to the caller.
		if (Integer.parseInt(msgNum) > 99) {
			msgNum = "99";
		}
		return msgNum;
	}

	/**
	 * 空字段判断处理转换为0
	 * 
	 * @param str
	 * @return
	 */
	private String nullProtect(String str) {
		if (TextUtils.isEmpty(str)) {
			str = "0";
		}
		return str;
	}

	/**
	 * 聊天消息时间显示格式转换 判断条件如下: 今天显示时间(hh:mm) 昨天显示昨天 近七天显示日期(周一、周二...周日)
	 * 超过七天按常规格式显示(yyyy-MM-dd)
	 * 
	 * @param sectime
	 */
	private String convertTime(String sectime) {
		// sectime is epoch seconds as a string. A date equal to today's gives HH:mm, and one equal
		// to the date 86400 s ago gives the yesterday label. A time strictly between now−7 days
		// and now−1 day goes to getWeekDate, and anything else gives yyyy-MM-dd. Any exception
		// returns "".
		String curTime = String.valueOf(System.currentTimeMillis() / 1000);
		String dateTime = "";
		try {
			String curDate = Utils.formatTime(curTime, "yyyy-MM-dd");
			String secDate = Utils.formatTime(sectime, "yyyy-MM-dd");

			int secIntTime = Integer.parseInt(sectime);
			int curIntTime = Integer.parseInt(curTime);
			String yesterday = Utils.formatTime(
					Integer.parseInt(curTime) - oneDay, "yyyy-MM-dd");
			if (curDate.equals(secDate)) {// 今天
				dateTime = Utils.formatTime(sectime, "HH:mm");
			} else if (yesterday.equals(secDate)) {// 昨天
				dateTime = "昨天";
			} else if (secIntTime > (curIntTime - (oneDay * 7))
					&& secIntTime < (curIntTime - oneDay)) {// 七天内
				dateTime = getWeekDate(curTime, sectime);
			} else {
				dateTime = Utils.formatTime(sectime, "yyyy-MM-dd");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateTime;
	}

	/**
	 * 获取星期时间格式
	 * 
	 * @param curTime
	 *            当前时间
	 * @param sectime
	 *            传入指定时间
	 * @return
	 */
	private String getWeekDate(String curTime, String sectime) {
		// For current weekday n from 2 to 6, a sectime whose number is 7 or 1..n−2 gets a weekday
		// label, and every other case falls back to yyyy-MM-dd. For example, current 5 with sec 3
		// gives the Wednesday label, while sec 4 gives the date. Current 1 or 7 always gives the
		// date.
		int intCurWeek = Utils.getWeekNumber(this, curTime);
		int intSecWeek = Utils.getWeekNumber(this, sectime);
		String returnDate = "";
		switch (intCurWeek) {
		case 1:
		case 7:
			returnDate = Utils.formatTime(sectime, "yyyy-MM-dd");
			break;

		case 2:
			switch (intSecWeek) {
			case 7:
				returnDate = "周日";
				break;
			default:
				returnDate = Utils.formatTime(sectime, "yyyy-MM-dd");
				break;
			}
			break;
		case 3:
			switch (intSecWeek) {
			case 7:
				returnDate = "周日";
				break;
			case 1:
				returnDate = "周一";
				break;
			default:
				returnDate = Utils.formatTime(sectime, "yyyy-MM-dd");
				break;
			}
			break;
		case 4:
			switch (intSecWeek) {
			case 7:
				returnDate = "周日";
				break;
			case 1:
				returnDate = "周一";
				break;
			case 2:
				returnDate = "周二";
				break;
			default:
				returnDate = Utils.formatTime(sectime, "yyyy-MM-dd");
				break;
			}
			break;
		case 5:
			switch (intSecWeek) {
			case 7:
				returnDate = "周日";
				break;
			case 1:
				returnDate = "周一";
				break;
			case 2:
				returnDate = "周二";
				break;
			case 3:
				returnDate = "周三";
				break;
			default:
				returnDate = Utils.formatTime(sectime, "yyyy-MM-dd");
				break;
			}
			break;
		case 6:
			switch (intSecWeek) {
			case 7:
				returnDate = "周日";
				break;
			case 1:
				returnDate = "周一";
				break;
			case 2:
				returnDate = "周二";
				break;
			case 3:
				returnDate = "周三";
				break;
			case 4:
				returnDate = "周四";
				break;
			default:
				returnDate = Utils.formatTime(sectime, "yyyy-MM-dd");
				break;
			}
			break;
		default:
			returnDate = Utils.formatTime(sectime, "yyyy-MM-dd");
			break;
		}
		return returnDate;
	}

	/**
	 * 读取最新的私聊消息记录及发送时间
	 * 
	 * @return
	 */
	protected Map<String, Object> readLastMsg() {
		// Takes the newest PrivateMsgTable row matching the chatBoth clause. "time" holds the
		// label from convertTime and "chatTime" the raw seconds, with an empty time replaced by
		// now. With no rows, all four keys map to "". After an exception some keys may be absent.
		Map<String, Object> singleMap = new HashMap<String, Object>();
		String time = "";
		String type = "";
		String content = "";
		String chatTime = "";
		List<PrivateMsgTable> msgList = new ArrayList<PrivateMsgTable>();
		try {
			String where = whereSql(chatBoth);
			msgList = privateDb.getDBObj().findAllByWhere(
					PrivateMsgTable.class, where, " time desc");
			if (msgList != null && msgList.size() > 0) {
				time = msgList.get(0).getTime();
				content = msgList.get(0).getContent();
				type = msgList.get(0).getType();
				if (TextUtils.isEmpty(time)) {
					time = String.valueOf(System.currentTimeMillis() / 1000);
				}
				String dateTime = convertTime(time);
				singleMap.put("time", dateTime);
				singleMap.put("type", type);
				singleMap.put("content", content);
				singleMap.put("chatTime", time);
			} else {
				singleMap.put("time", time);
				singleMap.put("type", type);
				singleMap.put("content", content);
				singleMap.put("chatTime", chatTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return singleMap;
	}

	/**
	 * 根据条件生成where语句
	 * 
	 * @param mode
	 *            查询类型(1:查询私聊消息表;2：查询未阅数)
	 * @return
	 */
	private String whereSql(int mode) {
		String dbUid = "uid=";
		String dbRid = " and rid=";
		String dbRgroupid = " and rgroupid=";
		String dbGroupid = " and groupid=";
		String orStr = " or ";
		String uidcode = " and uidcode=";
		String lastStr = "";
		StringBuffer lastStrBuf = new StringBuffer();
		args = null;
		// Index order is uid, rid, groupid and the literal "10", and all four are quoted for SQL.
		args = new String[] { Utils.quote(argUid), Utils.quote(argRid),
				Utils.quote(argGroupid), Utils.quote("10") };
		switch (mode) {
		// Matches rows sent from argUid to argRid, or from argRid to argUid with groupid and
		// rgroupid swapped, then appends the uidcode condition for the current user.
		case chatBoth:
			lastStrBuf.append("(").append(dbUid).append(args[0])
					.append(dbRid).append(args[1]).append(dbGroupid)
					.append(args[2]).append(dbRgroupid).append(args[3])
					.append(")").append(orStr).append("(").append(dbUid)
					.append(args[1]).append(dbRid).append(args[0])
					.append(dbGroupid).append(args[3]).append(dbRgroupid)
					.append(args[2]).append(")").append(uidcode)
					.append(Utils.quote(Constant.UID));
			break;
		case checkNum:
			// Matches the count row for this uid, rid and groupid, where uidcode is UID
			// concatenated with BID.
			lastStrBuf.append(dbUid).append(args[0]).append(dbRid)
					.append(args[1]).append(dbGroupid).append(args[2])
					.append(uidcode)
					.append(Utils.quote(Constant.UID + Constant.BID));
			break;
		}
		lastStr = lastStrBuf.toString();
		return lastStr;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Nothing is loaded on pull-up; the footer is only marked complete.
		privatePullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Tells the model this is a pull-down, so OnSuccessResponse ends the header refresh when
		// the data arrives.
		isDownRefresh = true;
		privateModel.setIsDownRefresh(isDownRefresh);
		privateModel.getPrivateListData();
	}

}
