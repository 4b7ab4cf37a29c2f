/*
 * Fetches one week of a class syllabus over HTTP and turns the JSON reply into list-of-map
 * structures for a view to read. StartRequest posts the request with the current week time, and
 * the success callback hands the raw text to releaseJson. releaseJson fills the public fields
 * (objectives, parent notes, week number, weekday and a seven-entry day list), caches them, and
 * then reports through OnSuccessResponse or OnFailedResponse. The next request reuses the week
 * time stored by the last parse, so fields carry over between calls on the same instance.
 */
package cn.com.evrilor.baby_classpackage.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.baby_classpackage.protocol.SyllabusBean;
import cn.com.evrilor.baby_classpackage.protocol.SyllabusDataBean;
import cn.com.evrilor.baby_classpackage.protocol.SyllabusListBean.SyllabusListDateBean;
import cn.com.evrilor.baby_classpackage.protocol.SyllabusListBean.SyllabusWeeKBean;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Parsed data is kept in public fields and not returned, so callers read those fields after a
 * success callback has fired. One instance keeps state across requests.
 */
public class ClassScheduleModel extends BaseModel implements DataParseInterface {

	private XinerHttp xinerHttp;
	private Context context;
	/**
	 * Receives the three saved lists after a parse with real schedule data.
	 */
	public CacheUtil cacheUtil;

	public ClassScheduleModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(1, -1, context);
	}

	/**
	 * Parent-communication text from the last parse; starts empty and can become null if the reply
	 * lacks it.
	 */
	public String parentsCommunication = "";
	public String onthers = "";
	/**
	 * Week time in seconds, kept as a string. It starts as "0", goes into the next request URL,
	 * and each parse replaces it with the server's weektime or the device clock.
	 */
	public String currentTime = "0";
	public int currentWeek = 0;
	/**
	 * Day within the week from the last parse; defaults to 1 when the reply gives no weekday.
	 */
	public int weekday = 1;
	public String target;
	/**
	 * One map per objective line, each holding the line under the key "mykey".
	 */
	public List<Map<String, Object>> teaching_objectives_list = new ArrayList<Map<String, Object>>();

	/**
	 * Seven day maps at indexes 0 to 6. Each filled day maps "morning" and "afternoon" to lists of
	 * key/value slot maps.
	 */
	public List<Map<String, Object>> syllabusList = new ArrayList<Map<String, Object>>();

	/**
	 * Keys for the two halves of a day inside each entry of syllabusList.
	 */
	public String[] tiamKey = new String[] { "morning", "afternoon" };

	/**
	 * Keys for the two fields of each slot map: index 0 names the slot and index 1 holds its
	 * content.
	 */
	public String[] weekContentKey = new String[] { "key", "value" };

	/**
	 * The map argument is only checked for null; the request itself is built from Constant values
	 * and currentTime. A null map reports failure at once and sends nothing.
	 */
	@Override
	public void StartRequest(Map<String, Object> map) {
		if (map == null) {
			failedResponse();
		} else {
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
			ajaxParams.put("bid", Constant.MID);
			// The week selector goes into the query string, while the token and bid go in the POST
			// body. Example: currentTime "0" on a first call adds "&weektime=0".
			String str_url = Utils.getActualUrl(Constant.WEEK_TEACHING_SYLLABUS);
			str_url += "&weektime=" + currentTime;
			// The reply arrives through this callback and not as a return value, so callers must
			// wait for OnSuccessResponse or OnFailedResponse before reading the fields.
			xinerHttp.post(str_url, ajaxParams, new AjaxCallBack<String>() {

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(String t) {
					// The raw body goes straight to the parser; releaseJson reports its own
					// success or failure.
					releaseJson(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					try {
						// Network errors pass the library's error number and message through with
						// an empty third argument. Only a status of "0" from the server uses "0"
						// there.
						OnFailedResponse(errorNo, strMsg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * Any exception thrown while parsing falls into the outer catch and becomes the generic
	 * failure. This covers malformed JSON, a null bean or a null getData(), and a non-numeric
	 * showweek or weekday. Status "1" fills the fields, "0" and other statuses report the server
	 * message, and a filterStatus result of true stops all further handling here.
	 */
	@Override
	public void releaseJson(String str) {
		try {
			Gson gson = new Gson();
			SyllabusBean bean = gson.fromJson(str, SyllabusBean.class);
			// When filterStatus returns true, this method fills no field, saves no cache and fires
			// no callback of its own.
			boolean filterResult = filterStatus(bean.getStatus(), bean.getMsg());
			if (!filterResult) {
				if ("1".equals(bean.getStatus())) {

					SyllabusDataBean.ExDataBean extenddata = bean.getData().getExtenddata();
					target = bean.getData().getTarget();
					// An empty or null target is swapped for a fixed placeholder text. The view
					// then always gets at least one objective line, and the null check below
					// always passes.
					if (TextUtils.isEmpty(target)) {
						target = "暂无教学目标";
					}
					parentsCommunication = bean.getData().getParentsjob();
					onthers = bean.getData().getOther();
					if (target != null) {
						teaching_objectives_list.clear();
						String[] temp;
						// The split uses only CRLF pairs. Example: "Read\r\nSing" gives two
						// entries, {"mykey":"Read"} and {"mykey":"Sing"}. A text that uses a bare
						// "\n" stays as one entry.
						temp = target.split("\r\n");
						for (int i = 0; i < temp.length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("mykey", temp[i]);
							// The list is cleared before this loop, so a second parse on the
							// same instance replaces the objectives already held.
							teaching_objectives_list.add(map);
						}
					}
					if (extenddata != null) {
						// The server's weektime replaces the request value, so the next
						// StartRequest asks for the week the server actually returned.
						currentTime = String.valueOf(extenddata.getWeektime());
						// An empty showweek makes the week number come from the timestamp as a
						// week of the year. Otherwise the server's number is parsed, and
						// non-numeric text throws into the outer catch.
						if (TextUtils.isEmpty(extenddata.getShowweek())) {
							Date date = Utils.fromatTime(currentTime);
							currentWeek = Utils.getWeekOfYear(date);
						} else{
							currentWeek = Integer.parseInt(extenddata.getShowweek());
						}
						// An empty weekday falls back to 1, and a numeric string is used as given.
						if(TextUtils.isEmpty(extenddata.getWeekday())){
							weekday = 1;
						}else{
							weekday = Integer.parseInt(extenddata.getWeekday());
						}
					} else {
						// With no extenddata, the device clock sets the week. Integer division
						// drops the milliseconds; for example, 5999 ms becomes 5 seconds, which is
						// stored as "5".
						long currentSecond = System.currentTimeMillis() / 1000;
						currentTime = String.valueOf(currentSecond);
						Date date = Utils.fromatTime(currentTime);
						currentWeek = Utils.getWeekOfYear(date);
						weekday = Utils.getWeekNumber(context, currentSecond);
					}
					// The day list is cleared once here, ahead of both branches, so each branch
					// can insert its seven days at fixed indexes 0 to 6.
					syllabusList.clear();
					// A reply with no schedule list still gives the view a full grid: seven days,
					// each with five empty morning slots and five empty afternoon slots.
					if (bean.getData().getList() == null) {
						/****************** 若无课程表 处理 *****************/
						Map<String,Object> w1map = new HashMap<String,Object>();
						//周一
						List<Map<String, Object>> w1morningList = new ArrayList<Map<String, Object>>();
						// Every placeholder slot holds empty strings for both key and value, so
						// the view reads "" and not null.
						for (int i = 0; i < 5; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(weekContentKey[0], "");
							map.put(weekContentKey[1], "");
							w1morningList.add(map);
						}
						List<Map<String, Object>> w1afternoonList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < 5; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(weekContentKey[0], "");
							map.put(weekContentKey[1], "");
							w1afternoonList.add(map);
						}
						w1map.put(tiamKey[0], w1morningList);
						w1map.put(tiamKey[1], w1afternoonList);
						
						//周二
						Map<String,Object> w2map = new HashMap<String,Object>();
						List<Map<String, Object>> w2morningList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < 5; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(weekContentKey[0], "");
							map.put(weekContentKey[1], "");
							w2morningList.add(map);
						}
						List<Map<String, Object>> w2afternoonList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < 5; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(weekContentKey[0], "");
							map.put(weekContentKey[1], "");
							w2afternoonList.add(map);
						}
						w2map.put(tiamKey[0], w2morningList);
						w2map.put(tiamKey[1], w2afternoonList);
						
						//周三
						Map<String,Object> w3map = new HashMap<String,Object>();
						List<Map<String, Object>> w3morningList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < 5; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(weekContentKey[0], "");
							map.put(weekContentKey[1], "");
							w3morningList.add(map);
						}
						List<Map<String, Object>> w3afternoonList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < 5; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(weekContentKey[0], "");
							map.put(weekContentKey[1], "");
							w3afternoonList.add(map);
						}
						w3map.put(tiamKey[0], w3morningList);
						w3map.put(tiamKey[1], w3afternoonList);
						
						//周四
						Map<String,Object> w4map = new HashMap<String,Object>();
						List<Map<String, Object>> w4morningList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < 5; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(weekContentKey[0], "");
							map.put(weekContentKey[1], "");
							w4morningList.add(map);
						}
						List<Map<String, Object>> w4afternoonList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < 5; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(weekContentKey[0], "");
							map.put(weekContentKey[1], "");
							w4afternoonList.add(map);
						}
						w4map.put(tiamKey[0], w4morningList);
						w4map.put(tiamKey[1], w4afternoonList);
						
						//周五
						Map<String,Object> w5map = new HashMap<String,Object>();
						List<Map<String, Object>> w5morningList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < 5; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(weekContentKey[0], "");
							map.put(weekContentKey[1], "");
							w5morningList.add(map);
						}
						List<Map<String, Object>> w5afternoonList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < 5; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(weekContentKey[0], "");
							map.put(weekContentKey[1], "");
							w5afternoonList.add(map);
						}
						w5map.put(tiamKey[0], w5morningList);
						w5map.put(tiamKey[1], w5afternoonList);
						
						//周六
						Map<String,Object> w6map = new HashMap<String,Object>();
						List<Map<String, Object>> w6morningList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < 5; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(weekContentKey[0], "");
							map.put(weekContentKey[1], "");
							w6morningList.add(map);
						}
						List<Map<String, Object>> w6afternoonList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < 5; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(weekContentKey[0], "");
							map.put(weekContentKey[1], "");
							w6afternoonList.add(map);
						}
						w6map.put(tiamKey[0], w6morningList);
						w6map.put(tiamKey[1], w6afternoonList);
						
						//周日
						Map<String,Object> w7map = new HashMap<String,Object>();
						List<Map<String, Object>> w7morningList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < 5; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(weekContentKey[0], "");
							map.put(weekContentKey[1], "");
							w7morningList.add(map);
						}
						List<Map<String, Object>> w7afternoonList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < 5; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(weekContentKey[0], "");
							map.put(weekContentKey[1], "");
							w7afternoonList.add(map);
						}
						w7map.put(tiamKey[0], w7morningList);
						w7map.put(tiamKey[1], w7afternoonList);
						
						// Index 0 is the first day block built above and index 6 the last,
						// matching the order of the filled branch.
						syllabusList.add(0, w1map);
						syllabusList.add(1, w2map);
						syllabusList.add(2, w3map);
						syllabusList.add(3, w4map);
						syllabusList.add(4, w5map);
						syllabusList.add(5, w6map);
						syllabusList.add(6, w7map);
						
						//通知解析成功
						try {
							// "2" tells the listener that the grid is a placeholder, unlike the
							// "1" sent for real data.
							OnSuccessResponse("2");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Returning here skips the cache saves, so the cache keeps the data from
						// the last real schedule.
						return;
					}
					
					/****************** 处理实际展示数据 *****************/
					Map<String,Object> w1map = new HashMap<String,Object>();
					//周一
					SyllabusWeeKBean w1Bean = bean.getData().getList().getW1();
					// A day missing from the reply leaves its map empty, with no "morning" or
					// "afternoon" key, so a lookup on that day returns null. The map is still
					// added, which keeps seven entries in the list.
					if(w1Bean != null){
						List<Map<String, Object>> w1morningList = new ArrayList<Map<String, Object>>();
						// A null half-day becomes an empty list and not a missing key. The number
						// of slots follows the server list and is not fixed at five.
						if (w1Bean.getMorning() != null) {
							List<SyllabusListDateBean> w1morning = w1Bean.getMorning();
							for (int i = 0; i < w1morning.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentKey[0], w1morning.get(i).getKey());
								map.put(weekContentKey[1], w1morning.get(i).getValue());
								w1morningList.add(map);
							}
						}
						List<Map<String, Object>> w1afternoonList = new ArrayList<Map<String, Object>>();
						if (w1Bean.getAfternoon() != null) {
							List<SyllabusListDateBean> w1afternoon = w1Bean.getAfternoon();
							for (int i = 0; i < w1afternoon.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentKey[0], w1afternoon.get(i).getKey());
								map.put(weekContentKey[1], w1afternoon.get(i).getValue());
								w1afternoonList.add(map);
							}
						}
						w1map.put(tiamKey[0], w1morningList);
						w1map.put(tiamKey[1], w1afternoonList);
					}
					
					//周二
					SyllabusWeeKBean w2Bean = bean.getData().getList().getW2();
					// Tuesday through Sunday repeat Monday's steps: missing day gives an empty
					// map, missing half gives an empty list, and each slot is copied in server
					// order.
					Map<String,Object> w2map = new HashMap<String,Object>();
					if(w2Bean != null){
						List<Map<String, Object>> w2morningList = new ArrayList<Map<String, Object>>();
						if (w2Bean.getMorning() != null) {
							List<SyllabusListDateBean> w2morning = w2Bean.getMorning();
							for (int i = 0; i < w2morning.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentKey[0], w2morning.get(i).getKey());
								map.put(weekContentKey[1], w2morning.get(i).getValue());
								w2morningList.add(map);
							}
						}
						List<Map<String, Object>> w2afternoonList = new ArrayList<Map<String, Object>>();
						if (w2Bean.getAfternoon() != null) {
							List<SyllabusListDateBean> w2afternoon = w2Bean.getAfternoon();
							for (int i = 0; i < w2afternoon.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentKey[0], w2afternoon.get(i).getKey());
								map.put(weekContentKey[1], w2afternoon.get(i).getValue());
								w2afternoonList.add(map);
							}
						}
						w2map.put(tiamKey[0], w2morningList);
						w2map.put(tiamKey[1], w2afternoonList);
					}
					
					//周三
					SyllabusWeeKBean w3Bean = bean.getData().getList().getW3();
					Map<String,Object> w3map = new HashMap<String,Object>();
					if(w3Bean != null){
						List<Map<String, Object>> w3morningList = new ArrayList<Map<String, Object>>();
						if (w3Bean.getMorning() != null) {
							List<SyllabusListDateBean> w3morning = w3Bean.getMorning();
							for (int i = 0; i < w3morning.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentKey[0], w3morning.get(i).getKey());
								map.put(weekContentKey[1], w3morning.get(i).getValue());
								w3morningList.add(map);
							}
						}
						List<Map<String, Object>> w3afternoonList = new ArrayList<Map<String, Object>>();
						if (w3Bean.getAfternoon() != null) {
							List<SyllabusListDateBean> w3afternoon = w3Bean.getAfternoon();
							for (int i = 0; i < w3afternoon.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentKey[0], w3afternoon.get(i).getKey());
								map.put(weekContentKey[1], w3afternoon.get(i).getValue());
								w3afternoonList.add(map);
							}
						}
						w3map.put(tiamKey[0], w3morningList);
						w3map.put(tiamKey[1], w3afternoonList);
					}
					
					//周四
					SyllabusWeeKBean w4Bean = bean.getData().getList().getW4();
					Map<String,Object> w4map = new HashMap<String,Object>();
					if(w4Bean != null){
						List<Map<String, Object>> w4morningList = new ArrayList<Map<String, Object>>();
						if (w4Bean.getMorning() != null) {
							List<SyllabusListDateBean> w4morning = w4Bean.getMorning();
							for (int i = 0; i < w4morning.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentKey[0], w4morning.get(i).getKey());
								map.put(weekContentKey[1], w4morning.get(i).getValue());
								w4morningList.add(map);
							}
						}
						List<Map<String, Object>> w4afternoonList = new ArrayList<Map<String, Object>>();
						if (w4Bean.getAfternoon() != null) {
							List<SyllabusListDateBean> w4afternoon = w4Bean.getAfternoon();
							for (int i = 0; i < w4afternoon.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentKey[0], w4afternoon.get(i).getKey());
								map.put(weekContentKey[1], w4afternoon.get(i).getValue());
								w4afternoonList.add(map);
							}
						}
						w4map.put(tiamKey[0], w4morningList);
						w4map.put(tiamKey[1], w4afternoonList);
					}
					
					//周五
					SyllabusWeeKBean w5Bean = bean.getData().getList().getW5();
					Map<String,Object> w5map = new HashMap<String,Object>();
					if(w5Bean != null){
						List<Map<String, Object>> w5morningList = new ArrayList<Map<String, Object>>();
						if (w5Bean.getMorning() != null) {
							List<SyllabusListDateBean> w5morning = w5Bean.getMorning();
							for (int i = 0; i < w5morning.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentKey[0], w5morning.get(i).getKey());
								map.put(weekContentKey[1], w5morning.get(i).getValue());
								w5morningList.add(map);
							}
						}
						List<Map<String, Object>> w5afternoonList = new ArrayList<Map<String, Object>>();
						if (w5Bean.getAfternoon() != null) {
							List<SyllabusListDateBean> w5afternoon = w5Bean.getAfternoon();
							for (int i = 0; i < w5afternoon.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentKey[0], w5afternoon.get(i).getKey());
								map.put(weekContentKey[1], w5afternoon.get(i).getValue());
								w5afternoonList.add(map);
							}
						}
						w5map.put(tiamKey[0], w5morningList);
						w5map.put(tiamKey[1], w5afternoonList);
					}
					
					//周六
					SyllabusWeeKBean w6Bean = bean.getData().getList().getW6();
					// The sixth entry (index 5) is built from getW6 by the same steps.
					Map<String,Object> w6map = new HashMap<String,Object>();
					if(w6Bean != null){
						List<Map<String, Object>> w6morningList = new ArrayList<Map<String, Object>>();
						if (w6Bean.getMorning() != null) {
							List<SyllabusListDateBean> w6morning = w6Bean.getMorning();
							for (int i = 0; i < w6morning.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentKey[0], w6morning.get(i).getKey());
								map.put(weekContentKey[1], w6morning.get(i).getValue());
								w6morningList.add(map);
							}
						}
						List<Map<String, Object>> w6afternoonList = new ArrayList<Map<String, Object>>();
						if (w6Bean.getAfternoon() != null) {
							List<SyllabusListDateBean> w6afternoon = w6Bean.getAfternoon();
							for (int i = 0; i < w6afternoon.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentKey[0], w6afternoon.get(i).getKey());
								map.put(weekContentKey[1], w6afternoon.get(i).getValue());
								w6afternoonList.add(map);
							}
						}
						w6map.put(tiamKey[0], w6morningList);
						w6map.put(tiamKey[1], w6afternoonList);
					}
					
					//周日
					SyllabusWeeKBean w7Bean = bean.getData().getList().getW7();
					// The seventh entry (index 6) comes from getW7, the last day block.
					Map<String,Object> w7map = new HashMap<String,Object>();
					if(w7Bean != null){
						List<Map<String, Object>> w7morningList = new ArrayList<Map<String, Object>>();
						if (w7Bean.getMorning() != null) {
							List<SyllabusListDateBean> w7morning = w7Bean.getMorning();
							for (int i = 0; i < w7morning.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentKey[0], w7morning.get(i).getKey());
								map.put(weekContentKey[1], w7morning.get(i).getValue());
								w7morningList.add(map);
							}
						}
						List<Map<String, Object>> w7afternoonList = new ArrayList<Map<String, Object>>();
						if (w7Bean.getAfternoon() != null) {
							List<SyllabusListDateBean> w7afternoon = w7Bean.getAfternoon();
							for (int i = 0; i < w7afternoon.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentKey[0], w7afternoon.get(i).getKey());
								map.put(weekContentKey[1], w7afternoon.get(i).getValue());
								w7afternoonList.add(map);
							}
						}
						w7map.put(tiamKey[0], w7morningList);
						w7map.put(tiamKey[1], w7afternoonList);
					}
					
					// These indexed inserts place this week's seven day maps at positions 0 to 6,
					// with index 0 as Monday. syllabusList was cleared earlier in this parse, so
					// days from an earlier parse are replaced.
					syllabusList.add(0, w1map);
					syllabusList.add(1, w2map);
					syllabusList.add(2, w3map);
					syllabusList.add(3, w4map);
					syllabusList.add(4, w5map);
					syllabusList.add(5, w6map);
					syllabusList.add(6, w7map);

					
					// A single-element list holds the scalar fields, so they can be cached the
					// same way as the two list structures.
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("parentsCommunication", parentsCommunication);
					map.put("onthers", onthers);
					map.put("currentTime", currentTime);
					// currentWeek and weekday go in as Integer objects, while currentTime stays a
					// string.
					map.put("currentWeek", currentWeek);
					map.put("weekday", weekday);
					list.add(map);
					// The three cache keys are fixed strings. Code that loads these caches must
					// use the same names, and the scalar list, the objectives and the day grid are
					// each saved under their own key.
					cacheUtil.saveCache(list, "YellowPagesCurriculumOther");
					cacheUtil.saveCache(teaching_objectives_list,
							"YellowPagesCurriculumTeachingObjectives");
					cacheUtil.saveCache(syllabusList,
							"YellowPagesCurriculumPecipte");
					// Success fires only after all three caches are saved, so a listener that
					// reads the cache in its callback sees this parse.
					try {
						OnSuccessResponse("1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if ("0".equals(bean.getStatus())) {
					// Status "0" passes "0" as the third argument, so the listener can tell it
					// apart from other statuses and network errors, which pass "".
					try {
						String msg = bean.getMsg();
						OnFailedResponse(0, msg, "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Any status other than "1" or "0" reports the server message with an empty
					// third argument.
					try {
						String msg = bean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Parsing exceptions end here with the generic message. Fields that were set before
			// the exception keep their new values.
			failedResponse();
		}
	}

	/**
	 * Shared failure report for a null request map and for parse exceptions: error code 0, a fixed
	 * message and an empty third argument.
	 */
	private void failedResponse() {
		try {
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
