/*
 * Loads one private conversation into an adapter list. It reads pages of ten messages from local
 * SQLite through CacheUtil, and falls back to a server request when a history page comes back
 * empty. StartRequest stores the conversation keys and readPrivateMsg queries the table newest
 * first. setListData (local rows) or releaseJson (server items) then turns each entry into a
 * PrivateMsgDialogAdapterBean and inserts it at the front of privateChatList. Server items are
 * also written to the table by writeToSqlite, so later local pages find them. The fields flag,
 * isMore and nextDataList persist across calls, outcomes go to the base class callbacks tagged
 * "dialogList", and getList exposes the live list.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.protocol.PrivateChatListBean;
import cn.com.evrilor.baby_kindergarten.protocol.PrivateMsgDialogAdapterBean;
import cn.com.evrilor.data_base.PrivateMsgTable;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 私信内容(对话框)（美儿聊天）
 */
public class PrivateMessageDialogModel extends BaseModel implements
		DataParseInterface {

	/** 查询条件模式：聊天双方的消息 **/
	private final int chatBoth = 1;
	/** 查询模式2 **/
	private final int checkNum = 2;

	/** 排序规则 ，此处是降序排列 **/
	private String orderBy = " time desc";

	/**
	 * Count of messages already put into the list, both local and server. readPrivateMsg uses it
	 * as the row offset for the next history page.
	 */
	private int flag = 0;

	/**
	 * Seconds in one day, used to find yesterday's date from a timestamp in seconds.
	 */
	private int oneDay = 24 * 60 * 60;

	/** 第一次进来的时候为false，需要获取十条最新的消息并加入到列表，加载更多的时候为true，加载10条历史信息并加入到列表 **/
	private boolean isMore = false;

	// 私信对话框列表适配
	private List<PrivateMsgDialogAdapterBean> privateChatList = new ArrayList<PrivateMsgDialogAdapterBean>();

	// 私信对话加载更多
	private String nextDataList = "1";

	/**
	 * Time of the server item currently being converted in releaseJson; kept in a field and
	 * overwritten by each item.
	 */
	private String dbTime = "";

	// 接收方id
	private String cuid = "";
	// 发送方id
	private String rid = "";

	/**
	 * op, startTime and startID are only sent as query parameters of the server request; rgroupid
	 * is sent too and also feeds the local where clause.
	 */
	private String op = "";
	private String startTime = "";
	private String startID = "";
	private String rgroupid = "";

	private Context context;
	private XinerHttp xinerHttp;

	private CacheUtil cacheUtil;

	/**
	 * The HTTP client and cache helper are created once per model, and every query and write in
	 * this class goes through them.
	 */
	public PrivateMessageDialogModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(0, 0, context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// Every call overwrites the conversation keys. Map values must be Strings or null, since
		// each is cast to String.
		rid = (String) param.get("rid");
		op = (String) param.get("op");
		startTime = (String) param.get("startTime");
		startID = (String) param.get("startID");
		cuid = (String) param.get("cuid");
		rgroupid = (String) param.get("rgroupid");

		/** 读取数据库的数据方法 **/
		readPrivateMsg();
	}

	/**
	 * 读取消息
	 */
	private void readPrivateMsg() {

		List<PrivateMsgTable> msgList = new ArrayList<PrivateMsgTable>();
		String where = whereSql(chatBoth);
		try {
			PrivateMsgTable msgTab = new PrivateMsgTable();
			// The first load takes the newest ten rows. A history load skips the flag rows already
			// shown: with flag 10 the order becomes " time desc limit 10,10", which returns rows
			// 11 to 20.
			if (!isMore) {
				msgList = cacheUtil.getForWhereOrder(PrivateMsgTable.class,
						msgTab, where, orderBy + " limit 10");

			} else {

				msgList = cacheUtil.getForWhereOrder(PrivateMsgTable.class,
						msgTab, where, orderBy + " limit " + flag + ",10");
			}

		} catch (Exception e) {
			// If the query throws, msgList stays the empty list created above, so setListData
			// takes its empty-result path.
			e.printStackTrace();
		}
		setListData(msgList);
	}

	/**
	 * Raises the row offset by one, so the next history query skips one more stored row.
	 */
	public void addFlag() {
		flag = flag + 1;
	}

	/**
	 * @param msgList
	 *            从SQL里读出来的消息
	 */
	private void setListData(List<PrivateMsgTable> msgList) {

		// Rows arrive newest first. Each row bumps flag so the next page starts after it.
		if (msgList != null && msgList.size() > 0) {
			for (int i = 0; i < msgList.size(); i++) {
				flag = flag + 1;
				String uid = msgList.get(i).getUid();
				String rid = msgList.get(i).getRid();
				String groupid = msgList.get(i).getGroupid();
				String rgroupid = msgList.get(i).getRgroupid();
				String type = msgList.get(i).getType();
				String prevContent = msgList.get(i).getContent();
				String second = msgList.get(i).getSecond();
				String displaytime = msgList.get(i).getDisplaytime();
				String time = msgList.get(i).getTime();
				String msgId = msgList.get(i).getMsgid();
				String isread = msgList.get(i).getIsread();
				String localUrl = msgList.get(i).getLocalurl();
				String content = "";
				// type must parse as an integer, or parseInt throws out of this method. Values
				// other than 1, 2 and 3 leave content empty.
				PrivateMsgDialogAdapterBean adapterBean = new PrivateMsgDialogAdapterBean();
				// tyepe值得含义1：文字 2：图片 3：语音
				switch (Integer.parseInt(type)) {
				case 1:
					content = prevContent;
					break;
				case 2:
					content = Utils.getWholeResourcePath(context, prevContent,
							150, 150);
					break;
				case 3:
					adapterBean.setIsread(isread);
					content = Utils.getWholeResourcePath(context, prevContent,
							0, 0);
					break;
				}

				// For the user's own messages, an isread of "-1" keeps the raw stored content
				// instead of the resolved path. Picture size comes from the local file when it
				// exists, otherwise from the network copy.
				if (Constant.UID.equals(uid)) {
					if ("-1".equals(isread)) {
						content = prevContent;
					}

					adapterBean.setLocalurl(localUrl);
					if (!TextUtils.isEmpty(localUrl)
							&& new File(localUrl).exists()) {
						adapterBean.setLocalexit("1");
						if (Constant.PICTURE_TYPE.equals(type)) {
							adapterBean.setWidth(Utils
									.getWH(context, localUrl, "w"));
							adapterBean.setHeight(Utils
									.getWH(context, localUrl, "h"));

						}
					} else {
						adapterBean.setLocalexit("0");
						if (Constant.PICTURE_TYPE.equals(type)) {
							// 网络图片的宽高
							adapterBean.setWidth(Utils.getNetWH(context,
									prevContent, "w"));
							adapterBean.setHeight(Utils.getNetWH(context,
									prevContent, "h"));
						}
					}
					adapterBean.setProgress(isread);
				} else {
					if (Constant.PICTURE_TYPE.equals(type)) {
						adapterBean.setWidth(Utils.getNetWH(context,
								prevContent, "w"));
						adapterBean.setHeight(Utils.getNetWH(context,
								prevContent, "h"));
					}

				}
				adapterBean.setMsgid(msgId);
				adapterBean.setContent(content);
				adapterBean.setContentType(type);
				adapterBean.setGroupid(groupid);
				adapterBean.setSecond(second);
				adapterBean.setFormattime(convertTime(nullProtect(time)));
				adapterBean.setPreUrl(prevContent);
				adapterBean.setRid(rid);
				adapterBean.setUid(uid);
				adapterBean.setIsdisplay(displaytime);
				adapterBean.setSectime(time);
				adapterBean.setRgroupid(rgroupid);
				adapterBean.setProgress(isread);
				// Inserting at index 0 reverses the descending query, so the list reads oldest to
				// newest. Each history page also lands above the rows already shown.
				privateChatList.add(0, adapterBean);
			}
			successResponse();
		} else if (isMore) {
			if ("1".equals(nextDataList)) {
				getPrivateDialogData();
			}
		} else {
			// An empty first load still reports success, so the caller can show an empty list.
			successResponse();
		}
		// Reset after every local read. releaseJson sets the value again when a server reply is
		// parsed.
		nextDataList = "1";
	}

	// SQL没有剩余数据时，加载服务器的数据
	private void getPrivateDialogData() {
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("bid", Constant.MID);
		// Conversation keys are appended to the URL as they are, without encoding here. The token
		// and bid travel as POST parameters.
		String url = Utils.getActualUrl(Constant.PRIVATE_MESSAGE_CONTENT_LIST)
				+ "rid=" + rid + "&rcuid=" + cuid + "&rgroupid=" + rgroupid
				+ "&op=" + op + "&startTime=" + startTime + "&startID="
				+ startID;

		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A transport failure goes straight to the failure callback with the library's
				// error number and message.
				failedResponse(errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				releaseJson(t);
			}
		});

	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			PrivateChatListBean chatListBean = null;
			try {
				// A parse failure leaves chatListBean null, which is handled below as "no more
				// data".
				chatListBean = gson.fromJson(json, PrivateChatListBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (chatListBean != null) {
				// When filterStatus returns true, this method does nothing further with the reply.
				boolean filterResult = filterStatus(chatListBean.getStatus(),
						chatListBean.getMsg());
				if (!filterResult) {
					if ("1".equals(chatListBean.getStatus())) {
						if (chatListBean.getData() != null) {
							List<PrivateChatListBean.PrivateChatListDataItemBean> chatListDatalist = chatListBean
									.getData().getDatalist();
							// The server's flag is provisional. After a non-empty batch it is
							// recomputed from the list size below.
							nextDataList = chatListBean.getData()
									.getNextDataList();
							if (chatListDatalist != null
									&& chatListDatalist.size() > 0) {
								for (int i = 0; i < chatListDatalist.size(); i++) {
									flag = flag + 1;
									PrivateMsgDialogAdapterBean adapterBean = new PrivateMsgDialogAdapterBean();
									String id = chatListDatalist.get(i).getId();
									String contentType = chatListDatalist
											.get(i).getContenttype();
									String groupid = chatListDatalist.get(i)
											.getGroupid();
									String second = chatListDatalist.get(i)
											.getSecond();
									String prevContent = chatListDatalist
											.get(i).getContent();
									dbTime = chatListDatalist.get(i).getTime();
									String rid = chatListDatalist.get(i)
											.getRid();
									String uid = chatListDatalist.get(i)
											.getUid();
									String rgroupid = chatListDatalist.get(i)
											.getRgroupid();
									String bid = chatListDatalist.get(i)
											.getBid();
									// As in setListData, 1 is text, 2 is a picture sized 150 by
									// 150 with network dimensions, and 3 is voice marked unread.
									// Any other type keeps the raw content.
									String content = "";
									// tyepe值得含义1：文字 2：图片 3：语音
									switch (Integer.parseInt(contentType)) {
									case 1:
										content = prevContent;
										break;
									case 2:
										String Url = Utils
												.getWholeResourcePath(context,
														prevContent, 150, 150);
										content = Url;
										adapterBean.setWidth(Utils.getNetWH(
												context, prevContent, "w"));
										adapterBean.setHeight(Utils.getNetWH(
												context, prevContent, "h"));
										break;
									case 3:
										String Url2 = Utils
												.getWholeResourcePath(context,
														prevContent, 0, 0);
										content = Url2;
										adapterBean.setIsread("0");
										break;
									default:
										content = prevContent;

									}
									String isDisplay = "0";

									// For the user's own message, rid is replaced by cuid. For an
									// incoming one, uid becomes cuid and isDisplay compares the
									// message time with the oldest stored time (mode 2 of
									// getModeTime).
									if (Constant.UID.equals(uid)) {
										rid = cuid;
									} else {
										isDisplay = Utils
												.compareTime(
														Integer.parseInt(nullProtect(dbTime)),
														getModeTime(checkNum));
										uid = cuid;
									}

									adapterBean.setMsgid(id);
									adapterBean.setContentType(contentType);
									adapterBean.setContent(content);
									adapterBean.setGroupid(groupid);
									adapterBean.setRgroupid(rgroupid);
									adapterBean.setPreUrl(prevContent);
									adapterBean
											.setFormattime(convertTime(nullProtect(dbTime)));
									adapterBean.setRid(rid);
									adapterBean.setUid(uid);
									adapterBean.setIsdisplay(isDisplay);
									adapterBean.setSecond(second);
									adapterBean.setBid(bid);
									adapterBean.setSectime(dbTime);

									privateChatList.add(0, adapterBean);
									// Each item is saved before the next one is read. A later
									// getModeTime call in this loop therefore sees the items saved
									// before it.
									writeToSqlite(adapterBean);
								}
								// This checks the total list size, not the batch size. For
								// example, a first server batch of 7 items into an empty list
								// gives 7, so nextDataList becomes "0".
								if (privateChatList.size() < 10) {
									nextDataList = "0";
								} else {
									nextDataList = "1";
								}
							} else {
								nextDataList = "0";
							}
						} else {
							nextDataList = "0";
						}
						// Success is reported even when the server returned no items.
						successResponse();
					} else {
						// 获取数据失败时处理方法
						String msg = "";
						// The server's message is preferred; the app's generic load-failure string
						// is used when it is empty.
						if (!TextUtils.isEmpty(chatListBean.getMsg())) {
							msg = chatListBean.getMsg();
						} else {
							msg = context
									.getString(R.string.data_load_failed_warning);
						}
						failedResponse(0, msg);
					}
				}
			} else {
				// An unparseable or null reply is treated as an empty last page, not as an error.
				nextDataList = "0";
				successResponse();
			}
		} catch (Exception e) {
			// Any exception while building beans or saving them reports the generic load-failure
			// message.
			e.printStackTrace();
			failedResponse(0,
					context.getString(R.string.data_load_failed_warning));

		}

	}

	/**
	 * @param adapterBean
	 *            把数据写入到数据庫
	 */
	public void writeToSqlite(PrivateMsgDialogAdapterBean adapterBean) {
		// Stores the bean's raw content (preUrl), not the resolved display path. Rows are tagged
		// with uidcode so queries stay per logged-in user.
		PrivateMsgTable msgTabl = new PrivateMsgTable();
		String msgId = adapterBean.getMsgid();
		String type = adapterBean.getContentType();
		String groupid = adapterBean.getGroupid();
		String second = adapterBean.getSecond();
		String content = adapterBean.getPreUrl();
		String rid = adapterBean.getRid();
		String displaytime = adapterBean.getIsdisplay();
		String uid = adapterBean.getUid();
		String time = adapterBean.getSectime();
		String rgroupid = adapterBean.getRgroupid();
		String bid = adapterBean.getBid();
		String isread = adapterBean.getIsread();
		String localUrl = adapterBean.getLocalurl();

		// The user's own messages whose progress is "1" are not written at all.
		if (Constant.UID.equals(uid)) {
			isread = adapterBean.getProgress();
			if ("1".equals(isread)) {
				return;
			}
		}

		msgTabl.setUid(uid);
		msgTabl.setRid(rid);
		msgTabl.setBid(bid);
		// The same groupid goes into both gid and groupid.
		msgTabl.setGid(groupid);
		msgTabl.setContent(content);
		msgTabl.setType(type);
		msgTabl.setSecond(second);
		msgTabl.setTime(time);
		msgTabl.setGroupid(groupid);
		msgTabl.setRgroupid(rgroupid);
		msgTabl.setDisplaytime(displaytime);
		msgTabl.setMsgid(msgId);
		msgTabl.setIsread(isread);
		msgTabl.setUidcode(Constant.UID);
		msgTabl.setLocalurl(localUrl);

		List<PrivateMsgTable> msgList = new ArrayList<PrivateMsgTable>();
		// A row counts as a duplicate only when msgid, uidcode, type, content, time and uid all
		// match. A match is updated; otherwise a new row is saved.
		String where = "msgid =" + Utils.quote(msgId) + "  and uidcode = "
				+ Utils.quote(Constant.UID) + "  and type=" + Utils.quote(type)
				+ " and content = " + Utils.quote(content) + " and time = "
				+ Utils.quote(time) + " and uid = " + Utils.quote(uid);

		try {
			msgList = cacheUtil.getForWhereOrder(PrivateMsgTable.class, msgTabl,
					where, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (msgList != null && msgList.size() > 0) {

			try {
				cacheUtil.updataCache(msgTabl, where);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				cacheUtil.saveCache(msgTabl, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * @param mode
	 *            3最近的消息的时间 ，2最远消息的时间 ，1倒数第二条消息的时间
	 * 
	 * @return 消息时间
	 */
	private int getModeTime(int mode) {
		// Returns 0 when the query throws or the list is too short. For example, mode 2 on an
		// empty conversation returns 0.
		int modeTime = 0;
		try {
			String where = whereSql(chatBoth);
			List<PrivateMsgTable> msgList = new ArrayList<PrivateMsgTable>();
			PrivateMsgTable msgTab = new PrivateMsgTable();
			msgList = cacheUtil.getForWhereOrder(PrivateMsgTable.class, msgTab,
					where, orderBy);
			switch (mode) {
			case 1:
				// Mode 1 reads the second-newest row, so it needs at least two stored messages.
				modeTime = Integer.parseInt(msgList.get(1).getTime());
				break;
			case 2:
				modeTime = Integer.parseInt(msgList.get(msgList.size() - 1)
						.getTime());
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

	/**
	 * @param mode
	 *            查询条件模式
	 * @return 查询的where条件
	 */
	private String whereSql(int mode) {
		// Values are passed through Utils.quote before being appended.
		String dbUid = "uid=";
		String dbRid = " and rid=";
		String dbRgroupid = " and rgroupid=";
		String dbGroupid = " and groupid=";
		String orStr = " or ";
		String dbUidcode = " and uidcode=";

		StringBuffer lastStrBuf = new StringBuffer();
		String[] args = new String[] { Utils.quote(cuid),
				Utils.quote(Constant.UID), Utils.quote(rgroupid),
				Utils.quote("10") };
		switch (mode) {
		case chatBoth:

			// Builds two groups joined by OR: messages from cuid to the user, and from the user to
			// cuid, with the rgroupid and groupid columns crossed against the literal '10'. SQL
			// AND binds tighter than OR, so the trailing uidcode test applies only to the second
			// group. Both groups already contain that test.
			lastStrBuf.append("(").append(dbUid).append(args[0]).append(dbRid)
					.append(args[1]).append(dbGroupid).append(args[2])
					.append(dbRgroupid).append(args[3]).append(dbUidcode)
					.append(args[1]).append(")").append(orStr).append("(")
					.append(dbUid).append(args[1]).append(dbRid)
					.append(args[0]).append(dbGroupid).append(args[3])
					.append(dbRgroupid).append(args[2]).append(dbUidcode)
					.append(args[1]).append(")").append(dbUidcode)
					.append(args[1]);

			break;

		case checkNum:

			// Matches only cuid-to-user messages in rgroupid, with uidcode compared to UID and BID
			// concatenated.
			lastStrBuf.append(dbUid).append(args[0]).append(dbRid)
					.append(args[1]).append(dbGroupid).append(args[2])
					.append(dbUidcode)
					.append(Utils.quote(Constant.UID + Constant.BID));
			break;
		}
		return lastStrBuf.toString();
	}

	/**
	 * Null or empty becomes "0", which parseInt and convertTime both accept.
	 */
	private String nullProtect(String str) {
		if (TextUtils.isEmpty(str)) {
			return "0";
		}
		return str;
	}

	/**
	 * @param sectime
	 *            时间转化 今天时间 昨天 5/8这样形式过渡
	 * @return
	 */
	private String convertTime(String sectime) {
		// Timestamps are in seconds, so the current time is divided down from milliseconds.
		String curTime = String.valueOf(System.currentTimeMillis() / 1000);
		String curDate = Utils.formatTime(curTime, "yyyy-MM-dd");
		String dateTime = null;

		// A missing time ("0") is displayed as the current time.
		if ("0".equals(sectime)) {
			dateTime = Utils.formatTime(curTime);
		} else {
			try {
				String secDate = Utils.formatTime(sectime, "yyyy-MM-dd");
				// If the current time is 09:00 and a message was sent at 23:30 the previous day,
				// secDate equals yesterday and the label is "昨天 23:30". Older messages fall
				// through to the default format.
				String yesterday = Utils.formatTime(
						Integer.parseInt(curTime) - oneDay, "yyyy-MM-dd");
				String time = Utils.formatTime(sectime, "HH:mm");
				if (curDate.equals(secDate)) {
					dateTime = time;
				} else if (yesterday.equals(secDate)) {
					dateTime = "昨天 " + time;
				} else {
					dateTime = Utils.formatTime(sectime);
				}
			} catch (Exception e) {
				// If the timestamp cannot be handled above, the default full format is used.
				dateTime = Utils.formatTime(sectime);
				e.printStackTrace();
			}
		}
		return dateTime;
	}

	/**
	 * Chooses which query the next StartRequest runs: false for the newest ten, true for the next
	 * older page.
	 */
	public void setIsMore(boolean isMore) {
		this.isMore = isMore;
	}

	/**
	 * "1" means the server may hold more history; "0" means no further pages are expected.
	 */
	public String getNextList() {
		return nextDataList;
	}

	/**
	 * Reports a failure under the "dialogList" tag; exceptions raised by the callback are only
	 * printed.
	 */
	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo, msg, "dialogList");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports success under the "dialogList" tag; a JSONException from the callback is only
	 * printed.
	 */
	private void successResponse() {
		try {
			OnSuccessResponse("dialogList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the same list instance the model keeps filling, so later loads show up in it.
	 */
	public List<PrivateMsgDialogAdapterBean> getList() {
		if (privateChatList == null) {
			privateChatList = new ArrayList<PrivateMsgDialogAdapterBean>();
		}
		return privateChatList;
	}
}
