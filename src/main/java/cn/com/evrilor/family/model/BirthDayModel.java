/*
 * Fetches family members' birthdays from the server and turns each into a row map keyed by
 * birthArray. Rows are sorted by the days left until each member's next birthday, and the outcome
 * is reported through BaseModel's success and failure callbacks. StartRequest posts the request,
 * and the HTTP callback hands the reply body to releaseJson. releaseJson parses it with Gson,
 * builds birthListItem using getTimes, getDays and getNextBrithDay, and finally calls
 * OnSuccessResponse. Callers read the public birthListItem after that callback.
 */
package cn.com.evrilor.family.model;

import android.content.Context;

import cn.com.evrilor.family.protocol.BirthDayBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BirthDayModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;
	/**
	 * Resolves a member uid to the display name stored in each row.
	 */
	private ContastUtil contastUtil;
	/**
	 * Rows built by releaseJson. Each successful parse appends to this list and then replaces it
	 * with the sorted result, so it is only complete after OnSuccessResponse.
	 */
	public List<Map<String, Object>> birthListItem = new ArrayList<Map<String, Object>>();// 列表集合
	/**
	 * Map keys for each row. releaseJson addresses them by index, so this order must match the
	 * indices 0 to 6 used there, with index 6 holding the days count used for sorting.
	 */
	public String[] birthArray = {"uid", "uname", "year", "month", "day", "time", "days"};


	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 */
	public BirthDayModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		contastUtil = new ContastUtil(context);
	}

	/**
	 * The param map is not read, and the request carries only the access token. A transport
	 * failure is reported with the HTTP error number and message and an empty third argument.
	 */
	@Override
	public void StartRequest(Map<String, Object> param) {
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.HEADQUARTERS_INTERFACE + "m=family&a=getMemberBirth";
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(String t) {
				releaseJson(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			BirthDayBean birthDayBean = gson.fromJson(json, BirthDayBean.class);
			// filterStatus from BaseModel decides whether the status is already handled. Only when
			// it returns false does this method report a result itself.
			boolean filterResult = filterStatus(birthDayBean.getStatus(), birthDayBean.getMsg());
			if (!filterResult) {
				// 成功
				if ("1".equals(birthDayBean.getStatus())) {
					//如果data为空
					BirthDayBean.DataBean dataBean = birthDayBean.getData();
					// An empty data block still counts as success, and birthListItem is left
					// unchanged.
					if(dataBean == null){
						try {
							OnSuccessResponse("");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						return;
					}
					// time is the server's current time in seconds and is shared by every row.
					// Below it is multiplied by 1000 for milliseconds and also formatted as a
					// yyyy-MM-dd day string.
					String time = birthDayBean.getData().getTime();
					List<BirthDayBean.DataBean.BirthDayDataBean> birthListBeans = birthDayBean.getData().getData();
					if(birthListBeans != null && birthListBeans.size() >0 ) {
						for(int i = 0; i < birthListBeans.size(); i ++){
							Map<String, Object> map = new HashMap<String, Object>();
							String uid = birthListBeans.get(i).getUid();
							String year = birthListBeans.get(i).getYear();
							String month = birthListBeans.get(i).getMonth();
							String day = birthListBeans.get(i).getDay();
							String  name = contastUtil.getContastInfo(uid, 1);
							String brithDay = year+"-"+month+"-"+day;
							// The member whose uid equals Constant.UID gets no row, and neither
							// does any entry whose year is "0".
							if (!Constant.UID.equals(uid) && !"0".equals(year)) {
								long nowTime = Long.parseLong(time)*1000;
								String nowTimes = Utils.formatTime(time,"yyyy-MM-dd");
								long brithTime = getTimes(brithDay);
								String days =getDays(brithTime,nowTime,nowTimes);
								map.put(birthArray[0], uid);
								map.put(birthArray[1], name);
								map.put(birthArray[2], year);
								map.put(birthArray[3], month);
								map.put(birthArray[4], day);
								map.put(birthArray[5], time);
								map.put(birthArray[6], days);
								birthListItem.add(map);
							}
						}
						// Rows are ordered by their days value in the direction
						// Constant.LIST_SORT_ASCE selects.
						birthListItem = Utils.listSort(birthListItem, birthArray[6], Constant.LIST_SORT_ASCE);
					}
					
					try {
						OnSuccessResponse("");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					// 其他
					try {
						String msg = birthDayBean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Any runtime error while parsing is reported as one generic failure. Examples are a
			// body Gson cannot map, or a non-numeric time that makes Long.parseLong throw.
			try {
				OnFailedResponse(0, "数据加载失败", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Returns, as a string, the whole days from the current day to the member's next birthday.
	 * Months are compared first. In the same month, a birth day on or after today gives the plain
	 * day difference; birth day 20 and today 15 gives 5. A later month places the birthday in the
	 * current year. An earlier month, or an earlier day in the same month, places it in the next
	 * year. In both those cases getNextBrithDay counts the days.
	 */
	private String getDays(long birthday, long nowday, String nowdays){
		Calendar birth = new GregorianCalendar();
		birth.setTimeInMillis(birthday);
		Calendar now = new GregorianCalendar();
		now.setTimeInMillis(nowday);
		String year;
		String month;
		String data;
		String brithDay;
		String days;
		// Calendar.MONTH is zero-based, which is why the month text built below adds 1.
		int day = birth.get(Calendar.DAY_OF_MONTH) - now.get(Calendar.DAY_OF_MONTH);
		int mon = birth.get(Calendar.MONTH) - now.get(Calendar.MONTH);
		if(mon == 0){
			if(day>=0){
				days = String.valueOf(day);
			}else{
				year = String.valueOf(now.get(Calendar.YEAR) + 1);
				month = String.valueOf(birth.get(Calendar.MONTH) + 1);
				data = String.valueOf(birth.get(Calendar.DAY_OF_MONTH));
				brithDay = year+"-"+month+"-"+data;
				days = String.valueOf(getNextBrithDay(brithDay, nowdays));
			}
		}else if(mon > 0){
			year = String.valueOf(now.get(Calendar.YEAR));
			month = String.valueOf(birth.get(Calendar.MONTH) + 1);
			data = String.valueOf(birth.get(Calendar.DAY_OF_MONTH));
			brithDay = year+"-"+month+"-"+data;
			days = String.valueOf(getNextBrithDay(brithDay, nowdays));
		}else{
			year = String.valueOf(now.get(Calendar.YEAR) + 1);
			month = String.valueOf(birth.get(Calendar.MONTH) + 1);
			data = String.valueOf(birth.get(Calendar.DAY_OF_MONTH));
			brithDay = year+"-"+month+"-"+data;
			days = String.valueOf(getNextBrithDay(brithDay, nowdays));
		}
		return days;
	}
	
	/**
	 * Parses a yyyy-MM-dd string to epoch milliseconds in the default time zone. On a parse error
	 * it logs and returns 0.
	 */
	private long getTimes(String brith){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long times = 0L;
		try {
			times = sdf.parse(brith).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return times;
	}
	
	
	/**
	 * Both strings are parsed at midnight, so dividing their difference by 86,400,000 ms gives the
	 * day count, and integer division drops any remainder. If either parse fails, that value stays
	 * 0.
	 */
	private long getNextBrithDay(String brith, String now){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long brithTime = 0L;
		long nowTime = 0L;
		try {
			brithTime = sdf.parse(brith).getTime();
			nowTime = sdf.parse(now).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long days = (brithTime-nowTime)/(24*60*60*1000);
		return  days;
		
	}
	
}
