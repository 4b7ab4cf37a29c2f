/*
 * Builds the message list for one family group chat, reading the local message cache first and
 * asking the server only when a load-more pass finds no more cached rows. StartRequest stores the
 * request values and calls readFamilyMsg, which hands the rows to setListData; an empty load-more
 * read there calls getFamilyDialogData, whose HTTP callback feeds releaseJson. Both paths insert
 * items at the front of familyChatList, report to the caller through OnSuccessResponse or
 * OnFailedResponse tagged "dialogList", and refresh the group's conversation-list row through
 * saveToChatList. Server items are also written into the message cache by writeToSqlite. Paging
 * depends on shared state: flag is the row offset, isMore selects paging, and nextDataList gates
 * the server fallback.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.FamilyGroupTable;
import cn.com.evrilor.data_base.FamilyMsgTable;
import cn.com.evrilor.family.protocol.FamilyChatDialogAdapterBean;
import cn.com.evrilor.family.protocol.FamilyChatDialogBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implementing DataParseInterface makes releaseJson the entry point for server responses, next to
 * the cache path that StartRequest starts.
 */
public class FamilyChatGroupDialogModel extends BaseModel implements
		DataParseInterface {

	private XinerHttp xinerHttp;

	private CacheUtil cacheUtil;

	private Context context;

	private ContastUtil contastUtil;

	/**
	 * Every cache query sorts newest first; readFamilyMsg appends " limit ..." directly, so the
	 * leading space in that suffix is needed.
	 */
	private String orderBy = " time desc";

	/**
	 * Mode values for whereSql: this one selects the group's messages and the other selects its
	 * conversation-list row.
	 */
	private final int checkFamilyGroupMsg = 1;

	private final int familyGroupChatList = 2;

	/**
	 * Counts every row consumed, cached or from the server, and serves as the SQL offset for
	 * load-more. For example, after two pages of 10 the next query ends in "limit 20,10".
	 */
	private int flag = 0;

	private boolean isFirst = true;

	private boolean isMore = false;

	/**
	 * Seconds in a day (86400), subtracted from the current epoch seconds to find yesterday's date
	 * in convertTime.
	 */
	private int oneDay = 60 * 60 * 24;

	/**
	 * Each new item is inserted at index 0, so the item added first ends up at the end of the
	 * list.
	 */
	private List<FamilyChatDialogAdapterBean> familyChatList = new ArrayList<FamilyChatDialogAdapterBean>();

	/**
	 * "1" lets an empty load-more read fall through to the server. releaseJson replaces it with
	 * the server's value, or with "0" when a response carries no items.
	 */
	private String nextDataList = "1";

	/**
	 * Time of the server item currently being processed, used for its display flag and formatted
	 * time.
	 */
	private String dbTime = "0";

	private String gid = "";

	private String uname = "";

	private String op = "";

	private String startTime = "";

	private String gname = "";

	/**
	 * Group attributes from the caller: "gid" and "gname" are read in StartRequest, "uidarr" and
	 * "createid" in saveToChatList.
	 */
	private Map<String, Object> groupMap = new HashMap<String, Object>();

	public FamilyChatGroupDialogModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(0, 0, context);
		contastUtil = new ContastUtil(context);
		this.context = context;
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		op = (String) param.get("op");
		groupMap = (Map<String, Object>) param.get("groupMap");
		startTime = (String) param.get("startTime");
		if (groupMap != null) {
			gid = (String) groupMap.get("gid");
			gname = (String) groupMap.get("gname");
		}
		readFamilyMsg();
	}

	@Override
	public void releaseJson(String json) {
		boolean filterResult = true;
		try {
			Gson gson = new Gson();
			FamilyChatDialogBean chatListBean = null;
			try {
				chatListBean = gson.fromJson(json,
						FamilyChatDialogBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (chatListBean != null) {
				// Items are processed, or a failure is reported, only when filterStatus returns
				// false.
				filterResult = filterStatus(chatListBean.getStatus(), chatListBean.getMsg());
				if (!filterResult) {
					if ("1".equals(chatListBean.getStatus())) {
						if (chatListBean.getData() != null) {
							List<FamilyChatDialogBean.FamilyChatDialogDataListBean> chatListDatalist = chatListBean
									.getData().getDatalist();
							nextDataList = chatListBean.getData().getNextDataList();
							if (chatListDatalist != null
									&& chatListDatalist.size() > 0) {
								String senderid = null;
								String gid = null;
								String contentType = null;
								String second = null;
								String prevContent = null;
								String content = null;
								String msgid = null;
								String peername = null;
								String isDisplay = null;
								String headUrl = null;
								String time = null;
								for (int i = 0; i < chatListDatalist.size(); i++) {
									// Server items are also written to the cache. Counting them in
									// flag makes the next local page skip past them.
									isFirst = false;
									flag++;
									senderid = chatListDatalist.get(i).getRid();
									gid = chatListDatalist.get(i).getGid();
									contentType = chatListDatalist.get(i).getType();
									second = chatListDatalist.get(i).getSecond();
									time = chatListDatalist.get(i).getTime();
									prevContent = chatListDatalist.get(i)
											.getContent();
									dbTime = time;
									FamilyChatDialogAdapterBean adapterBean = new FamilyChatDialogAdapterBean();
									// A missing or non-numeric type throws here and reaches the
									// outer catch, which reports failure. Items added before it
									// stay in the list.
									switch (Integer.parseInt(contentType)) {
									case 1:
										content = prevContent;
										break;
									case 2:
										content = Utils.getWholeResourcePath(context,
												prevContent, 150, 150);
										adapterBean.setWidth(Utils.getNetWH(context,prevContent,"w"));
										adapterBean.setHeight(Utils.getNetWH(context, prevContent, "h"));
										break;
									case 3:
										content = Utils.getWholeResourcePath(context,
												prevContent, 0, 0);
										break;
									default:
										content = prevContent;
										break;
									}
									adapterBean.setLocalexit("0");
									headUrl = Utils.getAvatarUrl(context,senderid,120,120);
									peername = contastUtil.getContastInfo(senderid, 1);
									if (TextUtils.isEmpty(peername)) {
										peername = chatListDatalist.get(i)
												.getUname();
									}
									// For other senders, the time is compared with getModeTime(2).
									// That call re-queries the cache for every item and returns
									// the oldest cached time, or 0. Own messages always get "0".
									if (!Constant.UID.equals(senderid)) {
										isDisplay = Utils.compareTime(Integer
												.parseInt(nullProtect(dbTime)),
												getModeTime(2));
									} else {
										isDisplay = "0";
									}
									msgid = chatListDatalist.get(i).getId();
									adapterBean.setUid(senderid);
									adapterBean.setRid(gid);
									adapterBean.setGid(gid);
									adapterBean.setContent(content);
									adapterBean.setContenttype(contentType);
									adapterBean.setSecond(second);
									adapterBean.setFormattime(convertTime(nullProtect(dbTime)));
									adapterBean.setPrevUrl(prevContent);
									adapterBean.setIsdisplay(isDisplay);
									adapterBean.setIsread("0");
									adapterBean.setSectime(dbTime);
									adapterBean.setMsgid(msgid);
									adapterBean.setlHeadUrl(headUrl);
									adapterBean.setUname(peername);
									// Every item goes both to the front of the display list and
									// into the message cache.
									familyChatList.add(0, adapterBean);
									writeToSqlite(adapterBean);
								}
								// The last element of the accumulated list becomes the
								// conversation summary, and it may come from an earlier pass
								// rather than this response.
								saveToChatList(familyChatList.get(familyChatList.size() - 1));
							} else {
								nextDataList = "0";
							}
						} else {
							nextDataList = "0";
						}
						successResponse();
					} else {
						String msg = "";
						if (!TextUtils.isEmpty(chatListBean.getMsg())) {
							msg = chatListBean.getMsg();
						} else {
							msg = context
									.getString(R.string.data_load_failed_warning);
						}
						try {
							OnFailedResponse(0, msg, "dialogList");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				nextDataList = "0";
				successResponse();
			}
		} catch (Exception e) {
			e.printStackTrace();
			failedResponse(0, context.getString(R.string.data_load_failed_warning));
		}
	}

	/**
	 * Wraps OnFailedResponse with the "dialogList" tag and swallows its exceptions, so the HTTP
	 * failure callback and releaseJson can call it directly.
	 */
	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo, msg, "dialogList");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void successResponse() {
		try {
			OnSuccessResponse("dialogList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first read takes the 10 newest cached rows. A load-more read skips flag rows, so flag 10
	 * gives "limit 10,10", which is rows 11 to 20. A query exception leaves the list empty, and
	 * setListData treats that as no rows.
	 */
	private void readFamilyMsg() {
		List<FamilyMsgTable> msgList = new ArrayList<FamilyMsgTable>();
		String where = whereSql(checkFamilyGroupMsg);
		try {
			FamilyMsgTable msgTab = new FamilyMsgTable();
			if (!isMore) {
				msgList = (List<FamilyMsgTable>) cacheUtil.getForWhereOrder(
						FamilyMsgTable.class, msgTab, where, orderBy
								+ " limit 10");
			} else {
				msgList = (List<FamilyMsgTable>) cacheUtil.getForWhereOrder(
						FamilyMsgTable.class, msgTab, where, orderBy
								+ " limit " + flag + ",10");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		setListData(msgList);
	}

	private void setListData(List<FamilyMsgTable> msgList) {
		if (msgList != null && msgList.size() > 0) {
			isFirst = false;
			String senderid = null;
			String rid = null;
			String gid = null;
			String type = null;
			String second = null;
			String prevContent = null;
			String content = null;
			String msgid = null;
			String peername = null;
			String displaytime = null;
			String headUrl = null;
			String time = "";
			String localUrl = null;
			String isread = null;
			String lastTime = "";
			String lastUid = "";
			String lastContent = "";
			String lastMsgId = "";
			boolean isShowTo = true;
			for (int i = 0; i < msgList.size(); i++) {
				// flag grows before the duplicate check, so hidden rows still move the offset,
				// matching the rows the SQL offset skips.
				flag++;
				senderid = msgList.get(i).getUid();
				gid = msgList.get(i).getGid();
				time = msgList.get(i).getTime();
				prevContent = msgList.get(i).getContent();
				msgid = msgList.get(i).getMsgid();
				// A row repeating the previous one is hidden and its cached copies are deleted
				if (!TextUtils.isEmpty(lastMsgId) && lastMsgId.equals(msgid)) {
					if (!TextUtils.isEmpty(lastTime) && lastTime.equals(time)) {
						if (!TextUtils.isEmpty(senderid)
								&& lastUid.equals(senderid)) {
							if (!TextUtils.isEmpty(lastContent)
									&& lastContent.equals(prevContent)) {
								isShowTo = false;
								try {
									String where = " gid="
											+ Utils.quote(gid) + " and rid ="
											+ Utils.quote(senderid)
											+ " and content="
											+ Utils.quote(prevContent)
											+ " and uidcode="
											+ Utils.quote(Constant.UID);
									cacheUtil.dalateCacheForWhere(
											FamilyMsgTable.class, where);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								isShowTo = true;
							}
						} else {
							isShowTo = true;
						}
					} else {
						isShowTo = true;
					}
				} else {
					isShowTo = true;
				}
				if (isShowTo) {
					rid = msgList.get(i).getRid();
					type = msgList.get(i).getType();
					second = msgList.get(i).getSecond();
					displaytime = msgList.get(i).getDisplaytime();
					isread = msgList.get(i).getIsread();
					msgList.get(i).getBid();
					headUrl = Utils.getAvatarUrl(context,senderid,120,120);
					localUrl = msgList.get(i).getLocalurl();
					peername = contastUtil.getContastInfo(senderid, 1);
					content = "";

					// Unlike releaseJson, types other than 1, 2 or 3 leave content empty instead
					// of keeping the raw value.
					switch (Integer.parseInt(type)) {
					case 1:
						content = prevContent;
						break;
					case 2:
						content = Utils.getWholeResourcePath(context,
								prevContent, 150, 150);
						break;
					case 3:
						content = Utils.getWholeResourcePath(context,
								prevContent, 0, 0);
						break;
					default:
						break;
					}
					FamilyChatDialogAdapterBean adapterBean = new FamilyChatDialogAdapterBean();
					// For the user's own messages, isread "-1" shows the raw stored content.
					// Whether the local file exists sets localexit and decides whether picture
					// size is read from that file or from the network path.
					if (Constant.UID.equals(senderid)) {
						if ("-1".equals(isread)) {
							content = prevContent;
						}
						adapterBean.setLocalurl(localUrl);
						if (!TextUtils.isEmpty(localUrl) && new File(localUrl).exists()) {
							adapterBean.setLocalexit("1");
							if (Constant.PICTURE_TYPE.equals(type)) {
								adapterBean.setWidth(Utils.getWH(context,
										localUrl, "w"));
								adapterBean.setHeight(Utils.getWH(context,
										localUrl, "h"));
							}
						} else {
							adapterBean.setLocalexit("0");
							if (Constant.PICTURE_TYPE.equals(type)) {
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

					if (TextUtils.isEmpty(peername)) {
						peername = msgList.get(i).getUname();
					}

					adapterBean.setUid(senderid);
					adapterBean.setRid(rid);
					adapterBean.setContent(content);
					adapterBean.setContenttype(type);
					adapterBean.setlHeadUrl(headUrl);
					adapterBean.setSecond(second);
					adapterBean.setFormattime(convertTime(nullProtect(time)));
					adapterBean.setMsgid(msgid);
					adapterBean.setPrevUrl(prevContent);
					adapterBean.setIsdisplay(displaytime);
					adapterBean.setUname(peername);
					adapterBean.setSectime(time);
					adapterBean.setIsread(isread);
					adapterBean.setProgress(isread);
					familyChatList.add(0, adapterBean);
					// Only shown rows update these comparison keys. In a run of three equal rows,
					// the second and third are both compared with the first and both hidden.
					lastTime = time;
					lastContent = prevContent;
					lastUid = senderid;
					lastMsgId = msgid;
				}
			}
			// Success is reported before the summary row is saved. The summary again uses the last
			// element of the list.
			successResponse();
			saveToChatList(familyChatList.get(familyChatList.size() - 1));
		} else {
			// With no rows: a first load reports success with nothing added, a load-more pass goes
			// to the server only while nextDataList is "1", and otherwise no callback is sent.
			if (isMore) {
				if ("1".equals(nextDataList)) {
					getFamilyDialogData();
				}
			} else {
				successResponse();
			}
		}
		// getFamilyDialogData only posts the request, so this reset runs before the response
		// arrives; releaseJson then sets the server's value.
		nextDataList = "1";
	}

	/**
	 * Formats epoch seconds for display. A time on today's date gives "HH:mm", e.g. "14:05". A
	 * time on yesterday's date gives the yesterday label plus "14:05". Older times, "0", empty
	 * input and parse failures use Utils.formatTime's full form; "0" and empty input format the
	 * current time instead.
	 */
	private String convertTime(String time) {
		String formatTime = "";
		String curTime = String.valueOf((System.currentTimeMillis() / 1000));
		String curDate = Utils.formatTime(curTime, "yyyy-MM-dd");
		String dateTime = "";
		if ("0".equals(time) || TextUtils.isEmpty(time)) {
			formatTime = Utils.formatTime(curTime);
		} else {
			try {
				dateTime = Utils.formatTime(time, "yyyy-MM-dd");
				// Parsing the current epoch seconds as an int needs them to fit in an int.
				String yesterday = Utils.formatTime(Integer.parseInt(curTime)
						- oneDay, "yyyy-MM-dd");
				String timeForDay = Utils.formatTime(time, "HH:mm");
				if (curDate.equals(dateTime)) {
					formatTime = timeForDay;
				} else if (yesterday.equals(dateTime)) {
					formatTime = "昨天" + " " + timeForDay;
				} else {
					formatTime = Utils.formatTime(time);
				}
			} catch (Exception e) {
				formatTime = Utils.formatTime(time);
				e.printStackTrace();
			}
		}
		return formatTime;
	}

	/**
	 * Mode 1 gives "gid=<gid> and uidcode=<uid>" and mode 2 gives "myuid=<uid> and gid = <gid> and
	 * uidcode=<uid>", with both values passed through Utils.quote. Any other mode gives an empty
	 * string.
	 */
	private String whereSql(int mode) {
		StringBuffer whereStrBuf = new StringBuffer();
		String dbUidcode = " and uidcode=";
		String dbGid = " and gid = ";
		String[] args = {Utils.quote(Constant.UID),Utils.quote(gid)};
		StringBuffer lastStrBuf = new StringBuffer();
		switch (mode) {
		case checkFamilyGroupMsg:
			whereStrBuf.append("gid=").append(args[1])
					.append(dbUidcode).append(args[0]);
			lastStrBuf = whereStrBuf;
			break;
		case familyGroupChatList:
			whereStrBuf.append("myuid=").append(args[0])
					.append(dbGid).append(args[1])
					.append(dbUidcode).append(args[0]);
			lastStrBuf = whereStrBuf;
			break;
		default:
			break;
		}
		return lastStrBuf.toString();
	}

	private String nullProtect(String time) {
		return TextUtils.isEmpty(time) ? "0" : time;
	}

	/**
	 * Loads all of the group's cached messages, newest first. Mode 1 takes the second row, mode 2
	 * the oldest and mode 3 the newest. No rows, an unknown mode or any exception returns 0; for
	 * example, mode 1 with a single row throws an index error that is caught and gives 0.
	 */
	public int getModeTime(int mode) {
		int modeTime = 0;
		try {
			String where  = whereSql(checkFamilyGroupMsg);
			List<FamilyMsgTable> msgList = new ArrayList<FamilyMsgTable>();
			FamilyMsgTable msgTab = new FamilyMsgTable();
			msgList = (List<FamilyMsgTable>) cacheUtil.getForWhereOrder(
					FamilyMsgTable.class, msgTab, where, orderBy);
			if (msgList != null && msgList.size() > 0) {
				switch (mode) {
				case 1:
					modeTime = Integer.parseInt(msgList.get(1).getTime());
					break;
				case 2:
					modeTime = Integer.parseInt(msgList.get(msgList.size() - 1)
							.getTime());
					break;
				case 3:
					modeTime = Integer.parseInt(msgList.get(0).getTime());
					break;
				default:
					break;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return modeTime;
	}

	/**
	 * Adds or updates the group's conversation-list row, keyed by myuid, gid and uidcode. An empty
	 * or "0" time becomes the current epoch seconds. Values from groupMap are overwritten when
	 * contastUtil finds the group record.
	 */
	public void saveToChatList(FamilyChatDialogAdapterBean adapterBean) {
		List<FamilyChatListTable> chatList = new ArrayList<FamilyChatListTable>();
		String chatTime = adapterBean.getSectime();
		if (TextUtils.isEmpty(chatTime) || "0".equals(chatTime)) {
			chatTime = String
					.valueOf(System.currentTimeMillis() / 1000);
		}
		FamilyChatListTable chatListTable = new FamilyChatListTable();
		chatListTable.setBid(Constant.BID);
		chatListTable.setMyuid(Constant.UID);
		chatListTable.setMsgnum("0");
		chatListTable.setContent(adapterBean.getContent());
		chatListTable.setType(adapterBean.getContenttype());
		chatListTable.setGid(gid);
		chatListTable.setUidcode(Constant.UID);
		chatListTable.setSecond(adapterBean.getSecond());
		chatListTable.setGuidArr((String)groupMap.get("uidarr"));
		chatListTable.setGcuid((String)groupMap.get("createid"));
		chatListTable.setUname(uname);
		chatListTable.setGname(gname);
		chatListTable.setTime(chatTime);
		String where = whereSql(familyGroupChatList);
		FamilyGroupTable groupTab = contastUtil
				.getGroupInfo(gid);
		if (groupTab != null) {
			chatListTable.setGuidArr(groupTab.getExtend());
			chatListTable.setGcuid(groupTab.getUid());
			chatListTable.setGsetname(groupTab.getIssetname());
			chatListTable.setGicon(groupTab.getIcon());
			chatListTable.setGname(groupTab.getName());
		}
		try {
			chatList = (List<FamilyChatListTable>) cacheUtil.getCacheForWhere(
					FamilyChatListTable.class, chatListTable, where);
			if (chatList != null && chatList.size() > 0) {
				cacheUtil.updataCache(chatListTable, where);
			} else {
				cacheUtil.saveCache(chatListTable, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * gid, op and startTime are joined into the query string as they are, while the access token
	 * goes in the POST parameters. Success passes the body to releaseJson; failure passes the
	 * library's error number and message to failedResponse.
	 */
	private void getFamilyDialogData() {
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.HEADQUARTERS_INTERFACE
				+ Constant.FAMILY_GROUP_SHOW_DIALOG + "gid=" + gid + "&op="
				+ op + "&startTime=" + startTime;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				failedResponse(errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				releaseJson(t);
			}

		});
	}

	/**
	 * Stores the raw content (prevUrl), not the resolved path, and prefers the contact's name over
	 * the bean's. For own messages, progress replaces isread, and a progress of "1" skips the
	 * write. An existing row with the same msgid, uidcode, type and content is updated; otherwise
	 * a new row is saved.
	 */
	public void writeToSqlite(FamilyChatDialogAdapterBean adapterBean) {
		String uid = adapterBean.getUid();
		String type = adapterBean.getContenttype();
		String second = adapterBean.getSecond();
		String content = adapterBean.getPrevUrl();
		String displaytime = adapterBean.getIsdisplay();
		String time;
		time = adapterBean.getSectime();
		String msgid = adapterBean.getMsgid();
		String gid = adapterBean.getGid();
		String peername = adapterBean.getUname();
		
		if (!TextUtils.isEmpty(contastUtil.getContastInfo(uid, 1))) {
			peername = contastUtil.getContastInfo(uid, 1);
		}
		String isread = adapterBean.getIsread();
		String localUrl = adapterBean.getLocalurl();
		if (Constant.UID.equals(uid)) {
			isread = adapterBean.getProgress();
			if ("1".equals(isread)) {
				return;
			}
		}

		FamilyMsgTable msgTabl = new FamilyMsgTable();
		msgTabl.setUid(uid);
		msgTabl.setRid(gid);
		msgTabl.setGid(gid);
		msgTabl.setContent(content);
		msgTabl.setType(type);
		msgTabl.setSecond(second);
		msgTabl.setUname(peername);
		msgTabl.setIsread(isread);
		msgTabl.setTime(time);
		msgTabl.setLocalurl(localUrl);
		msgTabl.setDisplaytime(displaytime);
		msgTabl.setMsgid(msgid);
		msgTabl.setUidcode(Constant.UID);

		List<FamilyMsgTable> msgList = new ArrayList<FamilyMsgTable>();
		String where = "msgid =" + Utils.quote(msgid) + "  and uidcode = "
				+ Utils.quote(Constant.UID) + "  and type=" + Utils.quote(type) + " and content = " + Utils.quote(content);

		try {
			msgList = (List<FamilyMsgTable>) cacheUtil.getForWhereOrder(
					FamilyMsgTable.class, msgTabl, where, orderBy);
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
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the model's own list, so the caller sees later insertions made by this model.
	 */
	public List<FamilyChatDialogAdapterBean> getList() {
		if (familyChatList == null) {
			familyChatList = new ArrayList<FamilyChatDialogAdapterBean>();
		}
		return familyChatList;
	}
	
	/**
	 * Set before StartRequest so that readFamilyMsg pages with the flag offset instead of reading
	 * the first 10 rows again.
	 */
	public void setIsMore(boolean isMore) {
		this.isMore = isMore;
	}
	
	/**
	 * Returns "0" after a response with no items; after every local read it is reset to "1".
	 */
	public String getNextList() {
		return nextDataList;
	}
	
	/**
	 * Moves the offset of the next load-more query forward by one row.
	 */
	public void addFlag() {
		flag++;
	}
}
