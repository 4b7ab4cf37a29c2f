/*
 * Builds the chat list from the local cache only. It reads the stored chat rows for the current
 * user and looks up each conversation's newest stored message. Each row becomes an adapter bean
 * with a preview text, a display time and an avatar. Group rows are filled from local group info
 * and written back to the cache when their member field is empty. Person rows take their name from
 * the contact lookup. Rows are deduplicated and sorted newest first, then the listener is told
 * through the "chatList" tag and callers read the result with getList.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.FamilyGroupTable;
import cn.com.evrilor.data_base.FamilyMsgTable;
import cn.com.evrilor.family.protocol.FamilyChatListAdapterBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/********************************************************************
 * <p>
 * 沟通热线列表
 *
 ********************************************************************/
public class FamilyChatListModel extends BaseModel implements DataParseInterface {

	/**
	 * SQL fragment with a leading " and ", appended to where clauses so cache queries only match
	 * rows stored under the current user's uid.
	 */
	private String uidcode = " and uidcode=" + Utils.quote(Constant.UID);
	/** 私信列表 */
	private List<FamilyChatListAdapterBean> familyChatList = new ArrayList<FamilyChatListAdapterBean>();
	/**
	 * Seconds in one day; every timestamp here is a Unix time in seconds held as a string.
	 */
	private int oneDay = 60 * 60 * 24;
	/**
	 * Chat id and group id of the row being processed. The loop in readChatList sets them and
	 * whereSql reads them, so they must be set before readLastContent runs or the query uses the
	 * previous row's ids.
	 */
	private String listUid, listGid;
	private Context context;
	private CacheUtil cacheUtil;

	public FamilyChatListModel(Context context) {
		super(context);
		this.context = context;
		cacheUtil = new CacheUtil(0, 0, context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// The parameter map is ignored; the whole list is rebuilt synchronously from cache and
		// success is signalled before this method returns.
		readChatList();
	}

	@Override
	public void releaseJson(String json) {

	}

	/**
	 * 读取聊天列表数据回填聊天列表适配器
	 */
	private void readChatList() {
		// Stays empty when the cache read throws, so the loop adds nothing and an empty list is
		// still reported as success.
		List<FamilyChatListTable> msgChatList = new ArrayList<FamilyChatListTable>();
		String whereList = "myuid=" + Utils.quote(Constant.UID) + uidcode;
		try {
			FamilyChatListTable listTab = new FamilyChatListTable();
			msgChatList = (List<FamilyChatListTable>) cacheUtil.getCacheForWhere(FamilyChatListTable.class,
					listTab, whereList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared before refilling so a repeated request does not append duplicates to the list
		// instance callers already hold.
		if (familyChatList.size() > 0) {
			familyChatList.clear();
		}
		// 展示聊天列表
		String chatuid, uname, gname, gid, guidArr, createid, gicon, content = "", msgNum, time = "", headUrl, setgname;
		Map<String, Object> lastMap;
		String type;
		String gidStr = "", uidExtent;
		String getTime;
		ContastUtil contastUtil = new ContastUtil(context);
		FamilyChatListAdapterBean adapterBean;
		Map<String, Object> idMap = new HashMap<String, Object>();
		for (int i = 0; i < msgChatList.size(); i++) {
			Map<String, String> nameMap = new HashMap<String, String>();
			content = "";
			time = "";
			chatuid = msgChatList.get(i).getChatid();
			uname = msgChatList.get(i).getUname();
			gname = msgChatList.get(i).getGname();
			gid = msgChatList.get(i).getGid();
			msgNum = msgChatList.get(i).getMsgnum();
			listGid = gid;
			listUid = chatuid;
			// Newest stored message for this row. The map is empty when none is found or the query
			// fails, and then type, time and content fall back to the values saved on the chat row
			// itself.
			lastMap = readLastContent();
			type = (String) lastMap.get("type");
			getTime = (String) lastMap.get("time");
			if (TextUtils.isEmpty(getTime)) {
				getTime = msgChatList.get(i).getTime();
			}
			if (TextUtils.isEmpty(type)) {
				type = msgChatList.get(i).getType();
			}
			if (!TextUtils.isEmpty(getTime)) {
				// Display form only; the raw seconds value is kept separately as sectime because
				// listSort orders by it.
				time = convertTime(getTime);
			}
			headUrl = Utils.getAvatarUrl(context, chatuid, 120, 120);
			// 判断文本图片 语音
			if (Constant.TEXT_TYPE.equals(type)) {
				// Text shows the newest message body, or the row's stored content when that is
				// empty; voice and picture get a fixed tag, and any other type leaves the preview
				// empty.
				content = (String) lastMap.get("content");
				if (TextUtils.isEmpty(content)) {
					content = msgChatList.get(i).getContent();
				}
			} else if (Constant.VOICE_TYPE.equals(type)) {
				content = "[语音]";
			} else if (Constant.PICTURE_TYPE.equals(type)) {
				content = "[图片]";
			}
			adapterBean = new FamilyChatListAdapterBean();
			adapterBean.setChatid(chatuid);
			adapterBean.setContent(content);
			adapterBean.setNum(msgNum);
			adapterBean.setFormattime(time);
			adapterBean.setSectime(getTime);
			adapterBean.setHeadurl(headUrl);
			adapterBean.setGid(gid);

			// A gid other than empty or "0" marks a group conversation; everything else is handled
			// as a one-to-one chat.
			if (!TextUtils.isEmpty(gid) && !("0".equals(gid))) { // 群组值
				FamilyGroupTable familyGroupTable = contastUtil
						.getGroupInfo(gid);
				// gidStr is a comma-separated list of groups already added, and the test matches a
				// whole entry of that list. Group rows with no local group info are not shown
				// at all.
				if ((TextUtils.isEmpty(gidStr) || !("," + gidStr).contains("," + gid + ","))
						&& familyGroupTable != null) {
					uidExtent = familyGroupTable.getExtend();
					createid = familyGroupTable.getUid();
					gicon = familyGroupTable.getIcon();
					setgname = familyGroupTable.getIssetname();
					gname = familyGroupTable.getName();
					guidArr = msgChatList.get(i).getGuidArr();
					// A cached row without member ids is refreshed from the group info so later
					// reads find them; the bean itself is filled from the group info either way.
					if (TextUtils.isEmpty(guidArr)) {
						updateChatList(familyGroupTable);
					}
					if (!TextUtils.isEmpty(gicon)) {
						gicon = Utils.getWholeResourcePath(context, gicon, 60,
								60);
					} else {
						gicon = "";
					}
					// Unless the group name was set by hand ("1"), the title is built from the
					// member field instead of the stored name.
					if (!"1".equals(setgname)) {
						gname = Utils.getGroupName(context, uidExtent);
					}
					adapterBean.setUname(gname);
					adapterBean.setGicon(gicon);
					adapterBean.setPregicon(familyGroupTable.getIcon());
					adapterBean.setIsgsetname(setgname);
					adapterBean.setCreateid(createid);
					adapterBean.setGuidArr(uidExtent);
					familyChatList.add(adapterBean);
					// Prepending keeps the trailing comma the test above needs: after groups 5 and
					// 9 the string is "9,5,", and ",9,5," contains ",5," but not ",59,".
					gidStr = gid + "," + gidStr;
				}
			} else { // uid
				// Only the first row per chat id is shown; later rows for the same person are
				// skipped.
				if (!idMap.containsKey(chatuid)) {
					// The contact name wins; the name stored on the chat row is used when the
					// lookup returns empty.
					uname = contastUtil.getContastInfo(chatuid, 1);
					if (TextUtils.isEmpty(uname)) {
						uname = msgChatList.get(i).getUname();
					}
					adapterBean.setUname(uname);
					familyChatList.add(adapterBean);
					idMap.put(chatuid, uname);
				}
			}
		}
		// 对数据进行排序
		if (msgChatList.size() > 1) {
			// Orders by the raw sectime, newest first; entries with equal times keep their cache
			// order because Collections.sort is stable.
			familyChatList = listSort(familyChatList, Constant.LIST_SORT_DESC);
		}
		successResponse();
	}

	/**
	 * Writes the group's name, icon, creator, member field and name flag into every cached chat
	 * row with this gid for the current user. It uses the same icon-path and name rules as
	 * readChatList, and a failed write is printed and ignored.
	 */
	private void updateChatList(FamilyGroupTable familyGroupTable) {
		// 本地数据
		String uidExtent = familyGroupTable.getExtend();
		String createid = familyGroupTable.getUid();
		String gicon = familyGroupTable.getIcon();
		String setgname = familyGroupTable.getIssetname();
		String gname = familyGroupTable.getName();
		String gid = familyGroupTable.getGid();
		if (!TextUtils.isEmpty(gicon)) {
			gicon = Utils.getWholeResourcePath(context, gicon, 60,
					60);
		} else {
			gicon = "";
		}
		if (!"1".equals(setgname)) {
			gname = Utils.getGroupName(context, uidExtent);
		}
		String where = " gid = " + Utils.quote(gid) + uidcode;

		FamilyChatListTable chatListTable = new FamilyChatListTable();
		chatListTable.setGcuid(createid);
		chatListTable.setGuidArr(uidExtent);
		chatListTable.setGicon(gicon);
		chatListTable.setGname(gname);
		chatListTable.setGid(gid);
		chatListTable.setGsetname(setgname);
		try {
			cacheUtil.updataCache(chatListTable, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取最后一条消息和时间
	 */
	private Map<String, Object> readLastContent() {
		Map<String, Object> lastMap = new HashMap<String, Object>();
		List<FamilyMsgTable> msgList = new ArrayList<FamilyMsgTable>();
		String where;
		// A gid of "0" selects the two-way person query; any other value, including null or empty,
		// selects the group query.
		if ("0".equals(listGid)) {
			where = whereSql(1);
		} else {
			where = whereSql(2);
		}
		try {
			FamilyMsgTable msgTab = new FamilyMsgTable();
			// Sorted by time descending, so element 0 is the newest message.
			msgList = (List<FamilyMsgTable>) cacheUtil.getForWhereOrder(FamilyMsgTable.class, msgTab,
					where, " time desc ");
			if (msgList != null && msgList.size() > 0) {
				lastMap.put("content", msgList.get(0).getContent());
				lastMap.put("type", msgList.get(0).getType());
				lastMap.put("time", msgList.get(0).getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastMap;
	}

	/**
	 * 转换发送时间
	 * 
	 * @param sectime
	 * @return
	 */
	private String convertTime(String sectime) {
		// Returns HH:mm for today, 昨天 for the previous calendar day, a weekday label for other
		// times within the last seven days, and the full date otherwise; any parse or format error
		// gives an empty string. Example: a message sent 259200 seconds ago falls between now -
		// 604800 and now - 86400, so it goes to getWeekDate.
		String dateTime = "", curTime, curDate, secDate, yesterday;
		int secIntTime, curIntTime;
		try {
			curTime = String.valueOf(System.currentTimeMillis() / 1000);
			curDate = Utils.formatTime(curTime, "yyyy-MM-dd");
			secDate = Utils.formatTime(sectime, "yyyy-MM-dd");
			secIntTime = Integer.parseInt(sectime);
			curIntTime = Integer.parseInt(curTime);
			// Yesterday is found by stepping back 86400 seconds and formatting, so the test
			// compares calendar dates, not a 24-hour window.
			yesterday = Utils.formatTime(Integer.parseInt(curTime) - oneDay,
					"yyyy-MM-dd");
			if (curDate.equals(secDate)) {
				dateTime = Utils.formatTime(sectime, "HH:mm");
			} else if (yesterday.equals(secDate)) {
				dateTime = "昨天";
			} else if (secIntTime > curIntTime - oneDay * 7
					&& secIntTime < curIntTime - oneDay) {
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
	 * 转换星期几
	 */
	private String getWeekDate(String curTime, String sectime) {
		int intCurWeek, intSecWeek;
		String returnDate = "";
		intCurWeek = Utils.getWeekNumber(context, curTime);
		intSecWeek = Utils.getWeekNumber(context, sectime);
		// Only the listed pairs of current and sent day get a label; any other pair falls back to
		// the full date, including every pair where the current day number is 1 or 7.
		switch (intCurWeek) {
		case 1:
			// 周日
		case 7:
			// 周六
			returnDate = Utils.formatTime(sectime, "yyyy-MM-dd");
			break;
		case 2:
			if (intSecWeek == 7) {
				returnDate = "周日";
			} else {
				returnDate = Utils.formatTime(sectime, "yyyy-MM-dd");
			}
			break;
		// Each inner switch labels only sent-day numbers below the current one, plus 7; any other
		// value falls back to the full date.
		case 3:
			switch (intSecWeek) {
			case 1:
				returnDate = "周一";
				break;
			case 7:
				returnDate = "周日";
				break;
			default:
				returnDate = Utils.formatTime(sectime, "yyyy-MM-dd");
				break;
			}
			break;
		case 4:
			switch (intSecWeek) {
			case 1:
				returnDate = "周一";
				break;
			case 2:
				returnDate = "周二";
				break;
			case 7:
				returnDate = "周日";
				break;
			default:
				returnDate = Utils.formatTime(sectime, "yyyy-MM-dd");
				break;
			}
			break;
		case 5:
			switch (intSecWeek) {
			case 1:
				returnDate = "周一";
				break;
			case 2:
				returnDate = "周二";
				break;
			case 3:
				returnDate = "周三";
				break;
			case 7:
				returnDate = "周日";
				break;
			default:
				returnDate = Utils.formatTime(sectime, "yyyy-MM-dd");
				break;
			}
			break;
		case 6:
			switch (intSecWeek) {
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
			case 7:
				returnDate = "周日";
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
	 * SQL拼接
	 * 
	 * @param mode
	 * @return 返回sql语句
	 */
	private String whereSql(int mode) {
		// Builds the message-table where clause from listUid, listGid and Constant.UID, each
		// passed through Utils.quote. Mode 1 matches messages in either direction between the
		// current user and listUid within that gid, and mode 2 matches every message with that
		// gid. Any other mode returns an empty string.
		String dbUid = "uid=";
		String dbGid = " and gid=";
		String dbRid = " and rid=";
		String orStr = " or ";
		String dbUidcode = " and uidcode=";
		StringBuffer lastStrBuf = new StringBuffer();

		String[] args = { Utils.quote(listUid), Utils.quote(Constant.UID),
				Utils.quote(listGid) };
		switch (mode) {
		case 1: /** uid的sql拼接 (uid=123 and rid=345) or (uid=345 and rid=123)*/
			lastStrBuf.append("(").append(dbUid).append(args[0]).append(dbRid)
					.append(args[1]).append(dbGid).append(args[2])
					.append(dbUidcode).append(args[1]).append(")").append(orStr)
					.append("(").append(dbUid).append(args[1]).append(dbRid)
					.append(args[0]).append(dbGid).append(args[2])
					.append(dbUidcode).append(args[1]).append(")");
			break;
		case 2: /**gid的sql拼接 gid=000   */
			lastStrBuf.append("gid=").append(args[2]).append(dbUidcode)
					.append(args[1]);
			break;
		}
		return lastStrBuf.toString();
	}

	/**
	 * 排序
	 * 
	 * @param list
	 * @param order
	 * @return 排序后的list
	 */
	private List<FamilyChatListAdapterBean> listSort(
			List<FamilyChatListAdapterBean> list, final String order) {
		// Sorts in place and returns the same list. An empty sectime counts as 0, so such entries
		// go last when descending, and a non-numeric time makes the pair compare equal. Example,
		// descending with 100 and 200: compare(100, 200) keeps i = 1, so 200 comes first.
		Collections.sort(list, new Comparator<FamilyChatListAdapterBean>() {
			@Override
			public int compare(FamilyChatListAdapterBean o1,
					FamilyChatListAdapterBean o2) {
				int i = 1;
				try {

					int topTime1, topTime2;
					String listTime1 = o1.getSectime(), listTime2 = o2
							.getSectime();
					// 如果数据为空, 赋值为0
					if (TextUtils.isEmpty(listTime1)) {
						listTime1 = "0";
					}
					if (TextUtils.isEmpty(listTime2)) {
						listTime2 = "0";
					}

					topTime1 = Integer.parseInt(listTime1);
					topTime2 = Integer.parseInt(listTime2);
					if (Constant.LIST_SORT_DESC.equals(order)) {
						if (topTime1 >= topTime2) {
							i = (topTime1 == topTime2) ? 0 : -1;
						}
					}

					else if (Constant.LIST_SORT_ASCE.equals(order)) {
						// Ascending flips the test, so the smaller time gets -1 and comes first.
						if (topTime1 <= topTime2) {
							i = (topTime1 == topTime2) ? 0 : -1;
						}
					} else {
						// Any other order value sorts descending.
						if (topTime1 >= topTime2) {
							i = (topTime1 == topTime2) ? 0 : -1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					i = 0;
				}
				return i;
			}

		});
		return list;
	}

	/**
	 * 异常响应处理
	 * 
	 * @param errorno
	 * @param strMsg
	 */
	private void failedResponse(int errorno, String strMsg) {
		// Reports under the same "chatList" tag as successResponse; an exception from the listener
		// is printed, not rethrown.
		try {
			OnFailedResponse(errorno, strMsg, "chatList");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 成功相应返回
	 */
	private void successResponse() {
		try {
			OnSuccessResponse("chatList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取FamilyChatListAdapterBean
	 * 
	 * @return FamilyChatListAdapterBean
	 */
	public List<FamilyChatListAdapterBean> getList() {
		// Never returns null; the next request clears and refills this same instance.
		if (familyChatList == null) {
			familyChatList = new ArrayList<FamilyChatListAdapterBean>();
		}
		return familyChatList;
	}

}
