/*
 * Builds the private-message conversation list, one PrivateMessageAdapterBean per chat partner.
 * The list comes either from the local PrivateListTable cache (StartRequest via getCache) or from
 * a server POST whose JSON reply releaseJson parses and writes back into that cache. For each
 * partner, both paths set argRid, argUid and argGroupid, then call getMsgNum and readLastMsg,
 * which read those fields through whereSql, so the fields must be set before each pair of calls.
 * Rows with a non-zero unread count come first in source order, then zero-count rows sorted newest
 * first by listSort. The result is held in privateList and reported through BaseModel's success
 * and failure callbacks.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.protocol.PrivateMessageBean;
import cn.com.evrilor.data_base.PrivateListTable;
import cn.com.evrilor.data_base.PrivateMsgNumDelTable;
import cn.com.evrilor.data_base.PrivateMsgTable;
import cn.com.evrilor.family.protocol.PrivateMessageAdapterBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PrivateMessageModel extends BaseModel implements DataParseInterface{

	private XinerHttp xinerHttp;
	/**
	 * Used only for the PrivateListTable rows (the partner list); its constructor arguments differ
	 * from unDelcacheUtil's.
	 */
	private CacheUtil cacheUtil;
	/**
	 * Used for the message table (readLastMsg) and the unread-count table (getMsgNum).
	 */
	private CacheUtil unDelcacheUtil;

	private Context context;
	/**
	 * Set by getCache: true only when the cache query returned at least one row; read back through
	 * getHaveCache.
	 */
	private boolean isHaveCache = false;
	/**
	 * Seconds in a day (86400), because every time value here is in epoch seconds.
	 */
	private int oneDay = 24*60*60;
	/**
	 * Rebuilt by each whereSql call as the quoted argUid, argRid, argGroupid and "10", in that
	 * order.
	 */
	private String[] args = {};
	/**
	 * Mode values for whereSql: chatBoth matches messages in either direction, checkNum matches
	 * the unread-count row.
	 */
	private final int chatBoth = 1;
	private final int checkNum = 2;
	/**
	 * Shared inputs for whereSql, overwritten per partner before getMsgNum and readLastMsg run;
	 * argRid is always Constant.UID.
	 */
	private String argRid = "";
	private String argGroupid = "";
	private String argUid = "";
	/**
	 * When true, releaseJson empties privateList and the cached partner rows before adding the
	 * server's rows; when false, new rows are appended to what privateList already holds.
	 */
	private boolean isDownRefresh = false;

	/**
	 * The list handed out by getList; callers receive this same object, which later loads clear
	 * and refill in place.
	 */
	private List<PrivateMessageAdapterBean> privateList = new ArrayList<>();

	public PrivateMessageModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(0, 1, context);
		unDelcacheUtil = new CacheUtil(0, 0, context);
	}

	@Override
	public void StartRequest(Map<String,Object> data) {
		// Only reads the cache; the request parameters are ignored and no network call is made
		// here.
		getCache();
	}

	/**
	 * 获取缓存
	 * */
	private void getCache() {
		List<PrivateListTable> cacheList = new ArrayList<PrivateListTable> ();
		try {
			PrivateListTable privateTable = new PrivateListTable();
			// Rows are keyed by the concatenation Constant.UID + Constant.BID, the same code
			// releaseJson stores them under.
			cacheList = (List<PrivateListTable>) cacheUtil.getCacheForWhere(
					PrivateListTable.class, privateTable," code ="
					+ Utils.quote(Constant.UID+ Constant.BID));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null or empty result leaves privateList untouched and only clears isHaveCache.
		if(cacheList!=null&&cacheList.size()>0){
			isHaveCache = true;
			List<PrivateMessageAdapterBean> msgList = new ArrayList<> ();
			List<PrivateMessageAdapterBean> tempListItem = new ArrayList<> ();
			Map<String,Object> idMap = new HashMap<> ();
			for(int i=0;i<cacheList.size();i++){
				String cuid = cacheList.get(i).getCuid();
				String uid = cacheList.get(i).getUid();
				String uname = cacheList.get(i).getUname();
				String position = cacheList.get(i).getPosition();
				String groupid = cacheList.get(i).getGroupid();

				Map<String,Object> lastMsgMap = new HashMap<> ();

				// These three fields must be set before getMsgNum and readLastMsg, which build
				// their queries from them.
				argRid = Constant.UID;
				argUid = cuid;
				argGroupid = groupid;

				String num = getMsgNum();
				lastMsgMap = readLastMsg();

				String headUrl = Utils.getAvatarUrl(context, cuid,70,70);

				String content = (String) lastMsgMap.get("content");
				String type = (String) lastMsgMap.get("type");
				String contentStr = "";
				// nullProtect turns a missing type into "0", which matches no case and leaves
				// contentStr empty. For example, type "2" gives "[图片]", and type "1" with content
				// "hi" gives "hi".
				switch (Integer.parseInt(nullProtect(type))){
					case 1:
						if(!TextUtils.isEmpty(content))
							contentStr = content;
						break;
					case 2:
						contentStr = "[图片]";
						break;
					case 3:
						contentStr = "[语音]";
						break;
				}
				PrivateMessageAdapterBean adapterBean = new PrivateMessageAdapterBean();
				adapterBean.setUid(uid);
				adapterBean.setUname(uname);
				adapterBean.setPosition(position);
				adapterBean.setDistime((String) lastMsgMap.get("time"));
				adapterBean.setHeadimg(headUrl);
				adapterBean.setContent(contentStr);
				adapterBean.setContenttype((String) lastMsgMap.get("type"));
				adapterBean.setNum(num);
				adapterBean.setCuid(cuid);
				adapterBean.setSectime((String) lastMsgMap.get("chatTime"));
				adapterBean.setGroupid(groupid);
				// Keeps only the first row per cuid, so a partner cached twice appears once;
				// releaseJson has no such check.
				if(!idMap.containsKey(cuid)){
					if(num.equals("0")){
						tempListItem.add(adapterBean);
					}else{
						msgList.add(adapterBean);
					}
					idMap.put(cuid, uname);
				}
			}
			// privateList is rebuilt only when the cache has rows, so an empty cache keeps the
			// previous contents.
			if(privateList.size()>0){
				privateList.clear();
			}
			if(msgList.size()>0){
				privateList.addAll(msgList);
			}
			if (tempListItem.size()>0){
				// Rows with unread messages keep cache order; only the zero-count rows are sorted
				// by their last chat time.
				tempListItem = listSort(tempListItem, Constant.LIST_SORT_DESC);
				privateList.addAll(tempListItem);
			}
		}else{
			isHaveCache = false;
		}

	}

	public void getPrivateListData(){
		AjaxParams params = new AjaxParams();
		// The server's "bid" parameter is Constant.MID, while the cache code uses Constant.BID.
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("bid", Constant.MID);
		String url= Utils.getActualUrl(Constant.PRIVATE_MESSAGE_LIST);
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			/**
			 * 服务器错误
			 *
			 * */
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				failedResponse(errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Both outcomes of the request end in exactly one BaseModel callback, through
				// releaseJson or failedResponse.
				releaseJson(t);
			}

		});
	}

	@Override
	public void releaseJson(String json) {
		try{
			List<PrivateMessageAdapterBean> tempListItem = new ArrayList<>();
			List<PrivateMessageAdapterBean> msgList = new ArrayList<>();
			Gson gson = new Gson();
			PrivateMessageBean msgBean = gson.fromJson(json,PrivateMessageBean.class);
			// When filterStatus returns true, this method makes no callback of its own.
			boolean filterResult = filterStatus(msgBean.getStatus(), msgBean.getMsg());
			if (!filterResult) {
				if ("1".equals(msgBean.getStatus())) {
					if(msgBean.getData()!=null){
						List<PrivateMessageBean.PrivateMessageDataListBean> privateDataBean = msgBean.getData().getDatalist();
						if (privateDataBean != null&&privateDataBean.size() > 0) {
							// The cache rows are deleted only when the reply has a non-empty list,
							// so an empty reply on refresh keeps the old cache and list.
							if(isDownRefresh){
								privateList.clear();
								try {
									cacheUtil.dalateCacheForWhere(PrivateListTable.class, " code="
											+ Utils.quote(Constant.UID + Constant.BID));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							for (int i = 0; i < privateDataBean.size(); i++) {
								Map<String,Object> lastMsgMap = new HashMap<> ();

								String uid = privateDataBean.get(i).getUid();
								String groupid = privateDataBean.get(i).getGroupid();
								String uname = privateDataBean.get(i).getUname();
								String position = privateDataBean.get(i).getPosition();
								String cuid = privateDataBean.get(i).getCuid();
								argRid = Constant.UID;
								argUid = cuid;
								argGroupid = groupid;

								String num = getMsgNum();
								lastMsgMap = readLastMsg();

								String headUrl = Utils.getAvatarUrl(context, cuid,70,70);

								String content = (String) lastMsgMap.get("content");
								String type = (String) lastMsgMap.get("type");
								String contentStr = "";
								switch (Integer.parseInt(nullProtect(type))){
									case 1:
										if(!TextUtils.isEmpty(content))
											contentStr = content;
										break;
									case 2:
										contentStr = "[图片]";
										break;
									case 3:
										contentStr = "[语音]";
										break;
								}

								PrivateListTable listTable = new PrivateListTable();
								listTable.setUid(uid);
								listTable.setCuid(cuid);
								listTable.setUname(uname);
								listTable.setPosition(position);
								listTable.setGroupid(groupid);
								listTable.setCode(Constant.UID+Constant.BID);
								try {
									// Each server row is saved under the user's code, so the next
									// getCache can rebuild the list offline.
									cacheUtil.saveCache(listTable, Constant.EXPIRATION_TIME);
								} catch (Exception e) {
									e.printStackTrace();
								}
								PrivateMessageAdapterBean adapterBean = new PrivateMessageAdapterBean();
								adapterBean.setUid(uid);
								adapterBean.setUname(uname);
								adapterBean.setPosition(position);
								adapterBean.setDistime((String) lastMsgMap.get("time"));
								adapterBean.setHeadimg(headUrl);
								adapterBean.setContent(contentStr);
								adapterBean.setContenttype((String) lastMsgMap.get("type"));
								adapterBean.setNum(num);
								adapterBean.setCuid(cuid);
								adapterBean.setSectime((String) lastMsgMap.get("chatTime"));
								adapterBean.setGroupid(groupid);
								// Unlike getCache, no de-duplication by cuid happens here; every
								// server row is added.
								if(num.equals("0")){
									tempListItem.add(adapterBean);
								}else{
									msgList.add(adapterBean);
								}
							}
							if(msgList.size()>0){
								privateList.addAll(msgList);
							}
							if (tempListItem.size()>0){
								tempListItem = listSort(tempListItem, Constant.LIST_SORT_DESC);
								privateList.addAll(tempListItem);
							}
						}
					}
					// Reached for any status "1" reply, including one with no data, so listeners
					// are notified even when privateList did not change.
					successResponse();
				} else if ("0".equals(msgBean.getStatus())) {
					try {
						String msg = msgBean.getMsg();
						// This path tags the failure "0" instead of the "privateMessage" tag that
						// failedResponse uses.
						OnFailedResponse(0, msg, "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					String msg;
					if (TextUtils.isEmpty(msgBean.getMsg())) {
						msg = context.getString(R.string.data_load_failed_warning);
					} else {
						msg = msgBean.getMsg();
					}
					failedResponse(0, msg);
				}
			}
		}catch (Exception e){
			// Any parse error or exception in the steps above ends here with the generic
			// load-failed message.
			failedResponse(0, context.getString(R.string.data_load_failed_warning));
			e.printStackTrace();
		}
	}

	/*
	 * 消息聊天列表结合排序规则
	 * */
	public static List<PrivateMessageAdapterBean> listSort(List<PrivateMessageAdapterBean> list,final String order)
	{
		// Sorts the given list in place and returns the same object. Empty sectime counts as 0, so
		// such rows sort last in descending order. A compare that throws while parsing returns 0,
		// treating the pair as equal.
		Collections.sort(list, new Comparator<PrivateMessageAdapterBean>() {
			@Override
			public int compare(PrivateMessageAdapterBean o1, PrivateMessageAdapterBean o2) {
				int i = 0;
				try {
					String listTime1 = o1.getSectime();
					String listTime2 = o2.getSectime();
					if (TextUtils.isEmpty(listTime1))listTime1 = "0";
					if (TextUtils.isEmpty(listTime2)) listTime2 = "0";
					int topTime1 = Integer.parseInt(listTime1);
					int topTime2 = Integer.parseInt(listTime2);
					// Example: sectimes 100 and 200 in DESC order give 1 for (100, 200), putting
					// 200 first. Any order value other than DESC or ASCE falls back to descending.
					if (Constant.LIST_SORT_DESC.equals(order)) {
						if (topTime1 < topTime2) {
							i = 1;
						}else if(topTime1 == topTime2){
							i = 0;
						}else {
							i= -1;
						}
					}else if (Constant.LIST_SORT_ASCE.equals(order)) {
						if (topTime1 > topTime2) {
							i = 1;
						}else if(topTime1 == topTime2){
							i = 0;
						}else {
							i= -1;
						}
					}else{
						if (topTime1 < topTime2) {
							i = 1;
						}else if(topTime1 == topTime2){
							i = 0;
						}else {
							i= -1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return i;
			}
		});
		return list;
	}

	/**
	 * 获取最新一条消息
	 * */
	protected Map<String,Object> readLastMsg(){
		Map<String,Object> singleMap = new HashMap<> ();
		List<PrivateMsgTable> msgList = new ArrayList<> ();
		try {
			PrivateMsgTable msgTable = new PrivateMsgTable();
			String where = whereSql(chatBoth);
			// Sorted by time descending, so row 0 is the newest message between the two parties.
			msgList = (List<PrivateMsgTable>) unDelcacheUtil.getForWhereOrder(PrivateMsgTable.class, msgTable, where, " time desc");
			if(msgList!=null && msgList.size() > 0){
				String time = msgList.get(0).getTime();
				String content = msgList.get(0).getContent();
				String type = msgList.get(0).getType();
				// A message with no time is shown as if sent now.
				if(TextUtils.isEmpty(time))time = String.valueOf(System.currentTimeMillis()/1000);
				String dateTime = convertTime(time);
				// "time" holds the display text from convertTime, while "chatTime" keeps the raw
				// seconds that listSort compares.
				singleMap.put("time", dateTime);
				singleMap.put("type", type);
				singleMap.put("content", content);
				singleMap.put("chatTime", time);
			}else{
				// With no messages, all four keys hold "". If the query throws, the map stays
				// empty and callers read nulls.
				singleMap.put("time", "");
				singleMap.put("type", "");
				singleMap.put("content", "");
				singleMap.put("chatTime", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return singleMap;
	}

	/**
	 * Turns epoch seconds into a label: "HH:mm" for today, "昨天" when the date matches the day one
	 * day back, a weekday label from getWeekDate for times strictly between 7 days and 1 day ago,
	 * otherwise "yyyy-MM-dd". Example: with now = 1,000,000, a time of 740,800 (3 days back) lies
	 * between 395,200 and 913,600, so the weekday branch runs. A sectime that does not parse as an
	 * int returns "".
	 */
	private String convertTime(String sectime){
		String dateTime = "";
		try {
			String curTime = String.valueOf(System.currentTimeMillis()/1000);
			String curDate = Utils.formatTime(curTime, "yyyy-MM-dd");
			String secDate = Utils.formatTime(sectime,"yyyy-MM-dd");
			int secIntTime = Integer.parseInt(sectime);
			int curIntTime = Integer.parseInt(curTime);
			String yesterday = Utils.formatTime(Integer.parseInt(curTime)-oneDay,"yyyy-MM-dd");
			if(curDate.equals(secDate)){
				dateTime = Utils.formatTime(sectime, "HH:mm");
			}else if(yesterday.equals(secDate)){
				dateTime = "昨天";
			}else if(secIntTime>curIntTime-oneDay*7&&secIntTime<curIntTime-oneDay) {
				dateTime = getWeekDate(curTime, sectime);
			}else{
				dateTime = Utils.formatTime(sectime, "yyyy-MM-dd");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateTime;
	}
	/**
	 * Reports success for whatever privateList currently holds, without any request or reload.
	 */
	public void setListData(){
		successResponse();
	}
	public boolean getHaveCache(){
		return isHaveCache;
	}
	/**
	 * When the current week number is 1, the result is always a full date. For a current number n
	 * from 2 to 6, only sec numbers 1 to n-2 and 7 get a label. For n = 7, only 1 to 5 get a
	 * label. Example: current 5 with sec 3 gives "周三", and sec 4 gives the date.
	 */
	private String getWeekDate(String curTime,String sectime){
		int intCurWeek = Utils.getWeekNumber(context, curTime);
		int intSecWeek = Utils.getWeekNumber(context, sectime);
		String returnDate = "";
		switch (intCurWeek) {
			case 1:
				returnDate = Utils.formatTime(sectime, "yyyy-MM-dd");
				break;
			case 2:
				if(intSecWeek==7){
					returnDate = "周日";
				}else {
					returnDate = Utils.formatTime(sectime, "yyyy-MM-dd");
				}
				break;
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
			case 7:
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
					case 5:
						returnDate = "周五";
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
	 * Maps null or empty to "0" so the Integer.parseInt calls that follow do not fail on missing
	 * values.
	 */
	private String nullProtect(String str){
		return TextUtils.isEmpty(str)? "0":str;
	}
	/**
	 * Returns the stored unread count for the current arg fields, or "0" when no row exists,
	 * capped so a stored "150" is returned as "99".
	 */
	private String getMsgNum() {
		String msgNum = "0";
		List<PrivateMsgNumDelTable> numList = new ArrayList<> ();
		String where = whereSql(checkNum);
		try {
			PrivateMsgNumDelTable numTab = new PrivateMsgNumDelTable();
			numList = (List<PrivateMsgNumDelTable>) unDelcacheUtil.getCacheForWhere(PrivateMsgNumDelTable.class, numTab, where);
			if(numList!=null&&numList.size()>0){
				msgNum = nullProtect(numList.get(0).getMsgnum());
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(Integer.parseInt(msgNum)>99){
			msgNum = "99";
		}
		return msgNum;
	}
	/**
	 * chatBoth builds two bracketed alternatives joined by "or": one with uid=argUid and
	 * rid=argRid, the other with the two ids swapped and the groupid and rgroupid values also
	 * swapped, both limited to uidcode Constant.UID. checkNum matches only the argUid-to-argRid
	 * direction and uses uidcode Constant.UID + Constant.BID. Any other mode returns "".
	 */
	private String whereSql(int mode){
		String dbUid = "uid=";
		String dbRid = " and rid=";
		String dbRgroupid = " and rgroupid=";
		String dbGroupid = " and groupid=";
		String orStr = " or ";
		String uidcode = " and uidcode=";
		StringBuffer lastStrBuf = new StringBuffer();
		args = null;
		args = new String[]{Utils.quote(argUid), Utils.quote(argRid), Utils.quote(argGroupid),Utils.quote("10")};
		switch (mode) {
			case chatBoth:
				lastStrBuf
						.append("(").append(dbUid).append(args[0]).append(dbRid).append(args[1]).append(dbGroupid).append(args[2]).append(dbRgroupid).append(args[3]).append(uidcode)
						.append(Utils.quote(Constant.UID)).append(")")
						.append(orStr)
						.append("(").append(dbUid).append(args[1]).append(dbRid).append(args[0]).append(dbGroupid).append(args[3]).append(dbRgroupid).append(args[2]).append(uidcode)
						.append(Utils.quote(Constant.UID)).append(")");
				break;
			case checkNum:
				lastStrBuf
						.append(dbUid).append(args[0]).append(dbRid).append(args[1]).append(dbGroupid).append(args[2]).append(uidcode)
						.append(Utils.quote(Constant.UID + Constant.BID));
				break;
		}
		return lastStrBuf.toString();
	}

	/**
	 * Every failure path here uses the "privateMessage" tag, and exceptions thrown by the callback
	 * are caught so they never reach the HTTP callback.
	 */
	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo, msg, "privateMessage");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successResponse() {
		try {
			OnSuccessResponse("privateMessage");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setIsDownRefresh(boolean downRefresh) {
		isDownRefresh = downRefresh;
	}

	public List<PrivateMessageAdapterBean> getList() {
		// Guards against a null field, though the field is initialized and never set to null
		// elsewhere in this class.
		if (privateList == null){
			privateList = new ArrayList<>();
		}
		return privateList;
	}
}
