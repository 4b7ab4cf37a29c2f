/*
 * Loads the one-to-one family chat history with one partner, first from the local message cache
 * and, when paging past its end, from the server, and turns each row into adapter beans kept in
 * one shared list. StartRequest stores the partner id, name, op and start time, then reads a page
 * of cached rows. setListData builds beans from that page, drops repeated rows and reports through
 * OnSuccessResponse with the tag "dialogList". When a load-more page finds no cached rows and
 * nextDataList is "1", getFamilyDialogData posts a request; releaseJson parses the reply, writes
 * each row back to the cache and prepends it. The fields flag, isMore and nextDataList carry state
 * between these steps and decide the paging offset and whether the network is used.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.FamilyMsgTable;
import cn.com.evrilor.family.protocol.FamilyChatDialogAdapterBean;
import cn.com.evrilor.family.protocol.FamilyChatDialogBean;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FamilyChatDialogModel extends BaseModel implements
		DataParseInterface {
	/**
	 * Modes passed to whereSql: mode 1 selects the cached messages of this conversation, mode 2
	 * selects its row in the chat list table.
	 */
	private final int checkFamilySingleMsg = 1;
	private final int familySingleChatList = 2;
	/**
	 * Row offset for the next load-more page. It grows by one for each cached row read (shown or
	 * dropped), for each server row, and on each addFlag call.
	 */
	private int flag = 0;
	private boolean isFirst = true;
	/**
	 * When false, readFamilyMsg reads the newest 10 rows and ignores flag; when true it pages from
	 * flag onward and may fall back to the server.
	 */
	private boolean isMore = false;

	private XinerHttp xinerHttp;

	/**
	 * The leading space separates the clause from what precedes it, and the limit text is appended
	 * directly after it.
	 */
	private String orderBy = " time desc";

	/**
	 * "1" means more data may exist. It is set to "0" when a reply carries no rows, and
	 * setListData sets it back to "1" at its end.
	 */
	private String nextDataList;
	/**
	 * Time of the last server row processed, in seconds as a string.
	 */
	private String dbTime;
	private String rid;
	private String uname;
	private String op;
	private String startTime;
	/**
	 * Seconds in one day, used by convertTime to find yesterday's date.
	 */
	private int oneDay = 24 * 3600;

	private Context context;
	private CacheUtil cacheUtil;
	private List<FamilyChatDialogAdapterBean> familyChatList;

	/**
	 * The partner fields start as empty strings, so any query built before StartRequest uses an
	 * empty partner id.
	 */
	public FamilyChatDialogModel(Context context) {
		super(context);
		familyChatList = new ArrayList<FamilyChatDialogAdapterBean>();
		this.nextDataList = "1";
		this.dbTime = "0";
		this.rid = "";
		this.uname = "";
		this.op = "";
		this.startTime = "";
		this.xinerHttp = new XinerHttp(context);
		this.cacheUtil = new CacheUtil(0, 0, context);
		this.context = context;

	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		rid = (String) param.get("rid");
		uname = (String) param.get("uname");
		op = (String) param.get("op");
		startTime = (String) param.get("startTime");
		readFamilyMsg();
	}

	@Override
	public void releaseJson(String json) {
		List<FamilyChatDialogBean.FamilyChatDialogDataListBean> chatListDatalist;
		try {
			Gson gson = new Gson();
			FamilyChatDialogBean chatListBean = null;
			try {
				// A JSON that Gson cannot map leaves the bean null, which the else branch below
				// treats as an empty result.
				chatListBean = gson
						.fromJson(json, FamilyChatDialogBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (chatListBean != null) {
				// filterStatus comes from BaseModel; when it returns true, nothing more is done or
				// reported here.
				boolean filterResult = filterStatus(
						chatListBean.getStatus(), chatListBean.getMsg());
				if (!filterResult) {
					if ("1".equals(chatListBean.getStatus())) {
						String msgId;
						String contentType;
						String content = "";
						String isDisplay;
						if (chatListBean.getData() != null) {
							chatListDatalist = chatListBean.getData()
									.getDatalist();
							nextDataList = chatListBean.getData()
									.getNextDataList();
							if (chatListDatalist != null
									&& chatListDatalist.size() > 0) {
								// Each server row adds to flag, so the rows it writes to the cache
								// are skipped by the next cached page.
								for (int i = 0; i < chatListDatalist.size(); i++) {
									isFirst = false;
									flag++;
									String uid = chatListDatalist.get(i)
											.getUid();
									String rid = chatListDatalist.get(i)
											.getRid();
									contentType = chatListDatalist.get(i)
											.getType();
									String second = chatListDatalist.get(i)
											.getSecond();
									String time = chatListDatalist.get(i)
											.getTime();
									String prevContent = chatListDatalist
											.get(i).getContent();
									msgId = chatListDatalist.get(i).getId();
									dbTime = time;
									String curTime = String
											.valueOf(((System.currentTimeMillis() / 1000)));
									FamilyChatDialogAdapterBean adapterBean = new FamilyChatDialogAdapterBean();

									// A null or non-numeric type throws NumberFormatException,
									// which the outer catch turns into failedResponse.
									switch (Integer.parseInt(contentType)) {
									case 1:
										content = prevContent;
										break;
									case 2:
										// Pictures get a resolved path sized 150 by 150 and are
										// marked as having no local file.
										content = Utils.getWholeResourcePath(
												context, prevContent, 150, 150);
										adapterBean.setLocalexit("0");
										if (Constant.PICTURE_TYPE
												.equals(contentType)) {
											adapterBean.setWidth(Utils
													.getNetWH(context,
															prevContent, "w"));
											adapterBean.setHeight(Utils
													.getNetWH(context,
															prevContent, "h"));
										}
										break;
									case 3:
										// Voice rows arrive marked unread and are resolved with no
										// size.
										adapterBean.setIsread("0");
										content = Utils.getWholeResourcePath(
												context, prevContent, 0, 0);
										break;
									default:
										content = prevContent;
										break;

									}

									if (Constant.UID.equals(uid)) { // own message
										isDisplay = "0";

									} else {
										// Another user's message is compared with the oldest
										// cached time. getModeTime runs once per row, after the
										// earlier rows of this loop were written, so it sees them.
										isDisplay = Utils
												.compareTime(Integer
														.parseInt(nullProtect(dbTime)),
														getModeTime(2));
									}
									adapterBean.setUid(uid);
									adapterBean.setRid(rid);
									adapterBean.setContent(content);
									adapterBean.setContenttype(contentType);
									adapterBean.setSecond(second);
									adapterBean
											.setFormattime(convertTime(nullProtect(dbTime)));
									adapterBean.setPrevUrl(prevContent);
									adapterBean.setIsdisplay(isDisplay);
									adapterBean.setSectime(dbTime);
									adapterBean.setMsgid(msgId);
									/*
									 * 添加到适配器
									 */

									familyChatList.add(0, adapterBean);
									/*
									 * 存储到数据库
									 */
									writeToSqlite(adapterBean);
								}
								 // Rows of this reply went in at the front, so when the list
								 // already held beans, the bean saved here is the newest older
								 // bean, not one from this reply.
								 saveToChatList(familyChatList
								 .get(familyChatList.size() - 1));
							} else { // no data returned
								nextDataList = "0";
							}
						} else { // no data returned
							nextDataList = "0";
						}
						// Success is reported even when the reply had no rows; callers can tell
						// from getNextList, which is then "0".
						successResponse();
					} else {
						String msg = "";
						// The server's message is preferred; an empty one falls back to the
						// generic load-failed string.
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
				// An unparseable reply is treated as no more data and still reported as success.
				nextDataList = "0";
				successResponse();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any other exception while processing, such as a non-numeric time, reports the
			// generic load-failed message.
			failedResponse(0,
					context.getString(R.string.data_load_failed_warning));

		}
	}

	/**
	 * Sends the failure with the "dialogList" tag and only prints exceptions thrown by the
	 * callback.
	 */
	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo, msg, "dialogList");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends success with the "dialogList" tag; a JSONException from the callback is printed, not
	 * passed on.
	 */
	private void successResponse() {
		try {
			OnSuccessResponse("dialogList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the "limit offset,count" form for paging. For example, after a first page of 10 rows
	 * flag is 10, giving " time desc limit 10,10", which returns rows 11 to 20. If the query
	 * throws, msgList stays empty and setListData takes its empty path.
	 */
	private void readFamilyMsg() {
		String where;
		List<FamilyMsgTable> msgList = new ArrayList<FamilyMsgTable>();
		where = whereSql(1);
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
		} catch (Exception e) {
			e.printStackTrace();
		}

		setListData(msgList);

	}

	private void setListData(List<FamilyMsgTable> msgList) {
		if (msgList != null && msgList.size() > 0) {
			isFirst = false;
			String uid;
			String rid;
			String type;
			String second;
			String sectime = "";
			String content;
			String msgId;
			String displaytime;
			String uidcode;
			String isread;
			String localUrl;
			String lastTime = "";
			String lastUid = "";
			String lastContent = "";
			boolean isShowTo = true;

			for (int i = 0; i < msgList.size(); i++) {
				// flag counts every row read, including duplicates dropped below, so the next page
				// starts after them.
				flag++;
				HashMap<String, String> map = new HashMap<String, String>();
				uid = msgList.get(i).getUid();
				sectime = msgList.get(i).getTime();
				content = msgList.get(i).getContent();

				// The first row is always shown because lastTime starts empty. A row is dropped
				// only when its time, uid and content all equal those of the last shown row.
				if (TextUtils.isEmpty(lastTime) || !lastTime.equals(sectime)) {
					isShowTo = true;
				} else {
					if (TextUtils.isEmpty(uid) || !lastUid.equals(uid)) {
						isShowTo = true;
					} else {
						if (TextUtils.isEmpty(lastContent)
								|| !lastContent.equals(content)) {
							isShowTo = true;
						} else {
							// duplicate of the previous message: drop it from the cache
							isShowTo = false;
							try {
								// Deletes cached rows with gid "0" whose rid is this row's uid,
								// whose content matches, and whose uidcode is the current user.
								String where = " gid=" + Utils.quote("0")
										+ " and rid =" + Utils.quote(uid)
										+ " and content="
										+ Utils.quote(content) + " and "
										+ "uidcode=" + Utils.quote(Constant.UID);
								cacheUtil.dalateCacheForWhere(
										FamilyMsgTable.class, where);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				if (isShowTo) {
					msgId = msgList.get(i).getMsgid();
					rid = msgList.get(i).getRid();
					type = msgList.get(i).getType();
					second = msgList.get(i).getSecond();
					displaytime = msgList.get(i).getDisplaytime();
					uidcode = msgList.get(i).getBid();
					isread = msgList.get(i).getIsread();
					localUrl = msgList.get(i).getLocalurl();
					String prevContent = msgList.get(i).getContent();
					content = "";
					FamilyChatDialogAdapterBean adapterBean = new FamilyChatDialogAdapterBean();
					// Unlike releaseJson, this parse has no catch around it, so a non-numeric type
					// throws out of readFamilyMsg and StartRequest.
					switch (Integer.parseInt(type)) {
					case 1:
						content = prevContent;
						break;
					case 2:
						content = Utils.getWholeResourcePath(context,
								prevContent, 150, 150);
						break;
					case 3:
						adapterBean.setIsread(isread);
						content = Utils
								.getWholeResourcePath(context, prevContent, 0,
										0);
						break;
					// For types other than 1 to 3, content stays the empty string set above, and
					// the text is kept only as prevUrl.
					default:
						break;
					}
					// For own messages, an isread of "-1" keeps the raw content. Whether the local
					// file exists decides localexit and whether the picture size is measured from
					// the local file or the network path.
					if (Constant.UID.equals(uid)) {
						if ("-1".equals(isread)) {
							content = prevContent;
						}
						adapterBean.setLocalurl(localUrl);
						if (TextUtils.isEmpty(localUrl)
								|| !new File(localUrl).exists()) {
							adapterBean.setLocalexit("0");
							if (Constant.PICTURE_TYPE.equals(type)) {
								adapterBean.setWidth(Utils.getNetWH(context,
										prevContent, "w"));
								adapterBean.setHeight(Utils.getNetWH(context,
										prevContent, "h"));
							}

						} else {
							adapterBean.setLocalexit("1");
							if (Constant.PICTURE_TYPE.equals(type)) {
								adapterBean.setWidth(Utils.getWH(context,
										localUrl, "w"));
								adapterBean.setHeight(Utils.getWH(context,
										localUrl, "h"));
							}
						}
						// For own messages the progress field carries isread; writeToSqlite reads
						// it back and skips the write when it is "1".
						adapterBean.setProgress(isread);
					} else {
						if (Constant.PICTURE_TYPE.equals(type)) {
							adapterBean.setWidth(Utils.getNetWH(context,
									prevContent, "w"));
							adapterBean.setHeight(Utils.getNetWH(context,
									prevContent, "h"));
						}
					}

					adapterBean.setUid(uid);
					adapterBean.setRid(rid);
					adapterBean.setContent(content);
					adapterBean.setContenttype(type);
					adapterBean.setSecond(second);
					adapterBean.setFormattime(convertTime(nullProtect(sectime)));
					adapterBean.setMsgid(msgId);
					adapterBean.setPrevUrl(prevContent);
					adapterBean.setIsdisplay(displaytime);
					adapterBean.setSectime(sectime);

					// Rows arrive newest first, so prepending leaves this page ordered oldest to
					// newest, and each older page lands before the ones already loaded.
					familyChatList.add(0, adapterBean);

					// These are updated only for shown rows, so a run of repeats is compared with
					// its first shown copy.
					lastTime = sectime;
					lastContent = prevContent;
					lastUid = uid;

				}

			}
			// Success is reported before the summary row is saved, and the last bean in the list
			// is the newest one held.
			successResponse();
			saveToChatList(familyChatList.get(familyChatList.size() - 1));
		} else {
			// An empty page goes to the network only when loading more and the server last
			// reported more data. Loading more with "0" reports nothing at all.
			if (isMore) {
				if ("1".equals(nextDataList)) {
					getFamilyDialogData();
				}
			} else {
				successResponse();
			}

		}
		// This reset runs on every call, including just after getFamilyDialogData has started a
		// request.
		nextDataList = "1";
	}

	/**
	 * Formats a seconds timestamp as "HH:mm" for today, "昨天 HH:mm" for yesterday, or
	 * Utils.formatTime's default format otherwise.
	 */
	private String convertTime(String sectime) {
		String dateTime;
		String curTime = String.valueOf(((System.currentTimeMillis() / 1000)));
		String curDate = Utils.formatTime(curTime, "yyyy-MM-dd");

		if (!"0".equals(sectime) && !TextUtils.isEmpty(sectime)) {
			try {
				String secDate = Utils.formatTime(sectime, "yyyy-MM-dd");
				// Yesterday's date is the current time minus 86400 seconds, formatted as a date.
				String yesterday = Utils.formatTime(
						Integer.parseInt(curTime) - oneDay, "yyyy-MM-dd");
				String time = Utils.formatTime(sectime, "HH:mm");
				if (curDate.equals(secDate)) {
					dateTime = time;
				} else {
					if (yesterday.equals(secDate)) {
						dateTime = "昨天" + " " + time;
					} else {
						dateTime = Utils.formatTime(sectime);
					}
				}

			} catch (Exception e) {
				// If parsing fails, it falls back to the full default format.
				dateTime = Utils.formatTime(sectime);
				e.printStackTrace();
			}
		} else {
			// A "0" or empty time, which nullProtect produces from missing values, shows the
			// current time.
			dateTime = Utils.formatTime(curTime);
		}
		return dateTime;
	}

	/**
	 * Mode 1 gives "(uid=partner and rid=me …) or (uid=me and rid=partner …)", each group also
	 * requiring gid "0" and uidcode me. The parentheses keep each AND group whole, since AND binds
	 * tighter than OR. Any other mode returns an empty string.
	 */
	private String whereSql(int mode) {
		String dbUid = "uid=";
		String dbGid = " and gid=";
		String dbRid = " and rid=";
		String orStr = " or ";
		String dbUidcode = " and uidcode=";
		StringBuffer lastStrBuf = new StringBuffer();
		String[] args = { Utils.quote(rid), Utils.quote(Constant.UID),
				Utils.quote("0") };
		switch (mode) {
		case checkFamilySingleMsg:
			lastStrBuf.append("(").append(dbUid).append(args[0]).append(dbRid)
					.append(args[1]).append(dbGid).append(args[2])
					.append(dbUidcode).append(args[1]).append(")").append(orStr)
					.append("(").append(dbUid).append(args[1]).append(dbRid)
					.append(args[0]).append(dbGid).append(args[2])
					.append(dbUidcode).append(args[1]).append(")");
			break;
		case familySingleChatList:
			lastStrBuf.append("chatid=").append(args[0]).append(" and myuid=")
					.append(args[1]).append(dbGid).append(args[2])
					.append(dbUidcode).append(args[1]);
			break;
		default:
			break;
		}

		return lastStrBuf.toString();
	}

	/**
	 * Maps null or empty to "0", so Integer.parseInt and convertTime get a number instead of
	 * failing on an empty string.
	 */
	private String nullProtect(String str) {
		String result = "0";
		if (!TextUtils.isEmpty(str)) {
			result = str;
		}
		return result;
	}

	/**
	 * 通过传递不同入参获得聊天记录time（记录按time降序排列）
	 * 
	 * @param mode
	 *            1为第二条记录的time，2为最旧记录的time，3为最新记录的time
	 * @return 对应的time，无记录或出错时为0
	 */
	public int getModeTime(int mode) {
		// Loads every cached row of the conversation on each call. Mode 1 needs at least two rows;
		// with one row, get(1) throws and the catch returns 0.
		int modeTime = 0;
		try {
			List<FamilyMsgTable> msgList = new ArrayList<FamilyMsgTable>();
			String where = whereSql(1);
			msgList = new ArrayList<FamilyMsgTable>();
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		return modeTime;
	}

	/**
	 * Writes the summary row of this conversation: unread count "0", the bean's resolved content
	 * and type, and the partner name. It looks the row up by whereSql(2), updates it if found, and
	 * inserts it otherwise.
	 */
	public void saveToChatList(FamilyChatDialogAdapterBean adapterBean) {
		List<FamilyChatListTable> chatList = new ArrayList<FamilyChatListTable>();
		String bid = Constant.BID;
		// Uses the rid field set by StartRequest, not the bean's rid.
		String chatid = rid;
		String myuid = Constant.UID;
		String msgnum = "0";
		String type = adapterBean.getContenttype();
		String gid = "0";
		String uidcode = Constant.UID;
		String second = adapterBean.getSecond();
		String content = adapterBean.getContent();
		String ausername = uname;
		String time;
		String sectime = adapterBean.getSectime();
		if (TextUtils.isEmpty(sectime) || "0".equals(sectime)) {
			// A missing or "0" time is replaced by the current time in seconds.
			sectime = String.valueOf(((System.currentTimeMillis() / 1000)));
		}
		time = sectime;

		FamilyChatListTable chatListTable = new FamilyChatListTable();
		chatListTable.setBid(bid);
		chatListTable.setChatid(chatid);
		chatListTable.setMyuid(myuid);
		chatListTable.setMsgnum(msgnum);
		chatListTable.setContent(content);
		chatListTable.setType(type);
		chatListTable.setGid(gid);
		chatListTable.setUidcode(uidcode);
		chatListTable.setSecond(second);
		chatListTable.setUname(ausername);
		chatListTable.setTime(time);

		String where = whereSql(2);
		try {
			chatList = (List<FamilyChatListTable>) cacheUtil.getCacheForWhere(
					FamilyChatListTable.class, chatListTable, where);
			if (chatList != null && chatList.size() > 0) {
				/*
				 * 如果存在对应的记录就执行更新
				 */
				cacheUtil.updataCache(chatListTable, where);
			} else {
				/*
				 * 不存在对应的记录就执行插入
				 */
				cacheUtil.saveCache(chatListTable, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts with the access token as a form parameter, and appends rid, op and startTime to the
	 * URL as they are. The reply goes to releaseJson, and a failure goes to failedResponse.
	 */
	private void getFamilyDialogData() {
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String ridKey = "rid=";
		String url = Constant.HEADQUARTERS_INTERFACE
				+ Constant.FAMILY_GET_SHOW_DIALOG + ridKey + rid + "&op=" + op
				+ "&startTime=" + startTime;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			};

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
	 * Stores the raw content from prevUrl, not the resolved path. For own messages, isread is
	 * taken from progress, and a progress of "1" skips the write entirely.
	 */
	public void writeToSqlite(FamilyChatDialogAdapterBean adapterBean) {
		String uid = adapterBean.getUid();
		String rid = adapterBean.getRid();
		String type = adapterBean.getContenttype();
		String second = adapterBean.getSecond();
		String content = adapterBean.getPrevUrl();
		String displaytime = adapterBean.getIsdisplay();
		String sectime = adapterBean.getSectime();
		String time = adapterBean.getSectime();
		String msgid = adapterBean.getMsgid();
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
		msgTabl.setRid(rid);
		msgTabl.setBid(Constant.BID);
		msgTabl.setGid("0");
		msgTabl.setContent(content);
		msgTabl.setType(type);
		msgTabl.setSecond(second);
		msgTabl.setLocalurl(localUrl);
		msgTabl.setTime(time);
		msgTabl.setDisplaytime(displaytime);
		msgTabl.setMsgid(msgid);
		msgTabl.setUidcode(Constant.UID);
		msgTabl.setIsread(isread);

		List<FamilyMsgTable> msgList = new ArrayList<FamilyMsgTable>();
		// The row is identified by msgid, type, content and time together, each value passed
		// through Utils.quote.
		String where = "msgid =" + Utils.quote(msgid) + "  and uidcode = "
				+ Utils.quote(Constant.UID) + "  and type=" + Utils.quote(type)
				+ " and content = " + Utils.quote(content) + " and time = "
				+ Utils.quote(time) + " and uid = " + Utils.quote(Constant.UID);
		try {
			msgList = (List<FamilyMsgTable>) cacheUtil.getForWhereOrder(
					FamilyMsgTable.class, msgTabl, where, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (msgList != null && msgList.size() > 0) {
			/*
			 * 如果存在对应的记录就执行更新
			 */
			try {
				cacheUtil.updataCache(msgTabl, where);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			/*
			 * 不存在对应的记录就执行插入
			 */
			try {
				cacheUtil.saveCache(msgTabl, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns the same list the model keeps prepending to, so callers see later pages without
	 * asking again.
	 */
	public List<FamilyChatDialogAdapterBean> getList() {
		if (familyChatList == null) {
			familyChatList = new ArrayList<FamilyChatDialogAdapterBean>();
		}
		return familyChatList;
	}

	/**
	 * 设置是否为加载更多
	 * 
	 * @param isMore
	 */
	public void setIsMore(boolean isMore) {
		// Must be set before StartRequest, because readFamilyMsg and setListData read it during
		// that call.
		this.isMore = isMore;
	}

	/**
	 * 获得是否还有下一个数据
	 * 
	 * @return 0 or 1
	 */
	public String getNextList() {
		// After a reply with no rows this is "0", until the next setListData sets it back.
		return nextDataList;
	}

	/**
	 * 计数加1
	 */
	public void addFlag() {
		// Moves the start of the next load-more page down by one row.
		flag++;
	}

}
