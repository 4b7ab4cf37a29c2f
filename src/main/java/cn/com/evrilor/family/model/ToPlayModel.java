/*
 * Loads one page of the family activity list, caches each entry locally, and schedules reminders
 * for entries that have not expired. StartRequest puts op, startID and startTime into the URL,
 * stores isClear in a field, and posts. On status "1", releaseJson can first wipe the cached rows
 * and the in-memory list for the key UID+FAMILYID, then save each item as a ToPlayTable and append
 * it to toplayList. It records the last item's id and start time for paging. For items whose
 * expire value is "0", setRemind uses getFirstStrTime to pick the first future reminder time and
 * hands it to RemindBusiness, and a RemindTable row with isremind "1" is saved. nextDataList keeps
 * the server's paging value and is reset to "0" on any failure or missing data.
 */
package cn.com.evrilor.family.model;

import android.content.Context;

import cn.com.selsabex.custom_remind_business.RemindBusiness;
import cn.com.evrilor.data_base.ToPlayTable;
import cn.com.evrilor.family.protocol.RemindTable;
import cn.com.evrilor.family.protocol.ToPlayListBean;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ToPlayModel extends BaseModel implements DataParseInterface {
    private Context context;
    private XinerHttp xinerHttp;
    public List<ToPlayTable> toplayList = new ArrayList<ToPlayTable>();
    /**
     * "1" asks releaseJson to wipe the cache before saving. The field is reset to "0" after the
     * wipe, so only the first successful reply after the request clears anything.
     */
    public String isClear = "0";
    /**
     * Copied from the server response. Set to "0" when data is missing, when the status is not
     * "1", or when parsing fails.
     */
    public String nextDataList = "0";
    /**
     * Updated only when a page has items. Example: if items with ids "7", "8" and "9" arrive in
     * that order, this becomes "9", and toPlayCacheTimeLast becomes that item's start time.
     */
    public String toPlayCacheIdLast = "";
    public String toPlayCacheTimeLast = "";
    public CacheUtil cacheUtil;

    public ToPlayModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
        cacheUtil = new CacheUtil(0, 1, context);
    }

    @Override
    public void StartRequest(Map<String, Object> map) {
        // A null map returns without any callback, so the caller is never told the request did
        // nothing.
        if (map == null) {
            return;
        }
        // A missing key becomes the text "null" through String.valueOf and is sent in the URL like
        // that.
        String op = String.valueOf(map.get("op"));
        String startID = String.valueOf(map.get("startID"));
        String startTime = String.valueOf(map.get("startTime"));
        // Kept in a field because the callback reads it later. A second StartRequest before the
        // first reply overwrites it.
        isClear = String.valueOf(map.get("isClear"));
        // 创建AjaxParams参数集合
        AjaxParams params = new AjaxParams();

        params.put(Constant.ACCESSTOKEN, Constant.KEY);

        String topalyListUrl = Constant.HEADQUARTERS_INTERFACE
                + "m=activity&a=showList" + "&op=" + op
                + "&startID=" + startID + "&startTime=" + startTime;
        xinerHttp.post(topalyListUrl, params, new AjaxCallBack<String>() {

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
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void releaseJson(String json) {
        try {
            Gson gson = new Gson();
            ToPlayListBean toPlayListBean = gson.fromJson(json, ToPlayListBean.class);
            boolean dataIsEST = filterStatus(toPlayListBean.getStatus(), toPlayListBean.getMsg());
            if (!dataIsEST) {
                if ("1".equals(toPlayListBean.getStatus())) {
                    // The wipe happens only after a success status, so a failed refresh leaves the
                    // earlier cache and list in place.
                    if (isClear.equals("1")) {
                        isClear = "0";
                        if (cacheUtil != null) {
                            // The key is UID and FAMILYID joined together. It is the same key used
                            // when saving rows and when reading cached reminders.
                            String where = "code=" + Utils.quote(Constant.UID + Constant.FAMILYID);
                            cacheUtil.dalateCacheForWhere(ToPlayTable.class, where);

                            if (toplayList != null) {
                                toplayList.clear();
                            }
                        }
                    }
                    // 数据获取成功
                    // 获取data的List数据
                    ToPlayListBean.ToPlayDataBean data = toPlayListBean.getData();
                    // Missing data ends paging and still reports success. If isClear was "1", the
                    // cache has already been wiped by this point.
                    if (data == null) {
                        try {
                            nextDataList = "0";
                            OnSuccessResponse("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    nextDataList = toPlayListBean.getData().getNextDataList();
                    List<ToPlayListBean.ToPlayDataBean.ToPlayDataListBean> toPlayDataListBeans = toPlayListBean.getData().getDatalist();
                    if (toPlayDataListBeans != null && toPlayDataListBeans.size() > 0) {
                        for (int i = 0; i < toPlayDataListBeans.size(); i++) {
                            ToPlayTable toPlayTable = new ToPlayTable();
                            RemindTable remindTable = new RemindTable();
                            //编号
                            String tId = toPlayDataListBeans.get(i).getId();
                            String uid = toPlayDataListBeans.get(i).getUid();
                            //标题
                            String title = toPlayDataListBeans.get(i).getTitle();
                            //time
                            String time = toPlayDataListBeans.get(i).getTime();
                            //重复周期
                            String repeat = toPlayDataListBeans.get(i).getRepeat();
                            //提醒
                            String remind = toPlayDataListBeans.get(i).getRemind();
                            //开始时间
                            String startTime = toPlayDataListBeans.get(i).getStarttime();
                            //结束时间
                            String endTime = toPlayDataListBeans.get(i).getEndtime();
                            //过期状态，"0"为未过期
                            String expire = toPlayDataListBeans.get(i).getExpire();
                            // setRemind parses the start and end times, id and remind code as
                            // numbers. A non-numeric value throws to the outer catch, which stops
                            // the remaining items and reports failure, while the rows already
                            // saved stay in the cache.
                            if ("0".equals(expire)) {
                                setRemind(startTime, repeat, remind, tId, title, endTime);
                                remindTable.setTid(tId);
                                remindTable.setIsremind("1");
                                remindTable.setCode(Constant.UID + Constant.FAMILYID);
                                cacheUtil.saveCache(remindTable, 0);
                            }
                            toPlayTable.setTid(tId);
                            toPlayTable.setUid(uid);
                            toPlayTable.setTitle(title);
                            toPlayTable.setTime(time);
                            toPlayTable.setStarttime(startTime);
                            toPlayTable.setEndtime(endTime);
                            toPlayTable.setExpire(expire);
                            toPlayTable.setCode(Constant.UID + Constant.FAMILYID);
                            // Every item is cached and listed whatever its expire value. Only
                            // unexpired items get reminders.
                            cacheUtil.saveCache(toPlayTable, 0);
                            toplayList.add(toPlayTable);
                        }

                        if (toplayList.size() > 0) {
                            toPlayCacheIdLast = toplayList.get(toplayList.size() - 1).getTid();
                            toPlayCacheTimeLast = toplayList.get(toplayList.size() - 1).getStarttime();
                        }
                    }
                    try {
                        OnSuccessResponse("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // A non-"1" status stops paging and passes the server's message on.
                        nextDataList = "0";
                        String msg = toPlayListBean.getMsg();
                        OnFailedResponse(0, msg, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            failedResponse();
        }
    }

    /**
     * Resets the paging value so callers stop asking for more after a failure.
     */
    private void failedResponse() {
        try {
            nextDataList = "0";
            OnFailedResponse(0, "数据加载失败", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setRemind(String startTime, String repeat, String remind, String tId, String title, String endTime) {
        long remindTime = 0;
        // Server times are in seconds. For example, "60" becomes 60000 ms.
        long strTime = Long.parseLong(startTime) * 1000;
        long endTimes = Long.parseLong(endTime) * 1000;
        int code = Integer.parseInt(tId);
        int remindKey = Integer.parseInt(remind);
        int remindTimeKey = 0;
        Date date = new Date(strTime);
        // The day of the month of the start, in the device's default time zone. It only decides
        // how monthly steps are taken.
        int dayDate = date.getDate();
        // The remind code sets the minutes before the start: 1 means 0, 2 means 5, 3 means 10, 4
        // means 30, 5 means 60, 6 means 1440 (one day) and 7 means 4320 (three days). Codes
        // outside 0 to 7 keep an offset of 0, the same as on time.
        switch (remindKey) {
            //不提醒
            case 0:
                remindTime = 0;
                break;
            //准时提醒
            case 1:
                remindTimeKey = 0;
                break;
            //5分钟
            case 2:
                remindTimeKey = 5;
                break;
            //10分钟
            case 3:
                remindTimeKey = 10;
                break;
            //半小时
            case 4:
                remindTimeKey = 30;
                break;
            //1小时
            case 5:
                remindTimeKey = 60;
                break;
            //1天
            case 6:
                remindTimeKey = 1440;
                break;
            //3天
            case 7:
                remindTimeKey = 4320;
                break;
        }
        // Code 0 skips the calculation, so remindTime stays 0 and no alarm is set.
        if (remindKey != 0) {
            remindTime = getFirstStrTime(repeat, remindTime, strTime, endTimes, remindTimeKey, dayDate);
        }
        // getFirstStrTime returns 0 once the occurrences pass the end time, and then nothing is
        // scheduled.
        if (0 != remindTime) {
            RemindBusiness rB = new RemindBusiness(context, title,
                    remindTime, repeat, "", code, endTimes);
            // A null list schedules once. Otherwise remindBusiness is called once for each cached
            // row whose tid differs from this id. For example, cached tids "3" and "5" with a tId
            // of "5" give one call, and an empty list gives none.
            List<RemindTable> remindList = getRemindCache();
            if (remindList == null) {
                rB.remindBusiness();
            } else {
                for (int i = 0; i < remindList.size(); i++) {
                    String tid = remindList.get(i).getTid();
                    if (!tId.equals(tid)) {
                        rB.remindBusiness();
                    }
                }
            }
        }
    }

    /**
     * 功能:通过开始时间和提醒时间得到活动第一次有效时间
     **/
    private long getFirstStrTime(String repeat, long remindTime, long strTime, long endTimes, int remindTimeKey, int dayDate) {
        // 累计的重复间隔（毫秒）
        long repeatTimes = 0;
        // 重复（天、周、月、年）
        while (!RemindBusiness.NO_REPEAT.equals(repeat)) {
            // 隔几天时间戳
            if (RemindBusiness.DAY_REPEAT.equals(repeat)) {
                // Each pass takes the current occurrence minus the offset and then moves to the
                // next occurrence. A 5-minute offset removes 300000 ms.
                remindTime = strTime + repeatTimes
                        - remindTimeKey * 60 * 1000;
                repeatTimes = repeatTimes + getDifferMillis(1);

                // 隔几周时间戳
            } else if (RemindBusiness.WEEK_REPEAT.equals(repeat)) {
                remindTime = strTime + repeatTimes
                        - remindTimeKey * 60 * 1000;
                repeatTimes = repeatTimes + getDifferMillis(7);

                // 隔几月时间戳
            } else if (RemindBusiness.MONTH_REPEAT.equals(repeat)) {
                remindTime = strTime + repeatTimes
                        - remindTimeKey * 60 * 1000;
                // For start days up to 28, Calendar adds one calendar month to the current
                // occurrence, and repeatTimes is kept relative to strTime.
                if (dayDate <= 28) {
                    Calendar next = Calendar.getInstance();
                    next.setTimeInMillis(strTime + repeatTimes);
                    next.add(Calendar.MONTH, 1);
                    repeatTimes = next.getTimeInMillis() - strTime;
                } else {
                    // Start days 29 to 31 step by the number of days that getMonthDay works out
                    // from today's month.
                    repeatTimes = repeatTimes + getDifferMillis(getMonthDay(dayDate));
                }

                // 隔几年时间戳
            } else if (RemindBusiness.YEAR_REPEAT.equals(repeat)) {
                remindTime = strTime + repeatTimes
                        - remindTimeKey * 60 * 1000;
                // Yearly steps use the length of the current year, either 365 or 366 days.
                repeatTimes = repeatTimes + getDifferMillis(getYearDay(dayDate));

            } else {
                // An unrecognised repeat value leaves the loop and uses the fallback below.
                break;
            }
            // The first candidate that is no earlier than now and no later than the end is used.
            // Candidates already in the past let the loop try the next occurrence.
            if (differSetTimeAndNowTime(remindTime, endTimes)) {
                return remindTime;
            }
            // Stops after the occurrences pass the end time and returns 0, which means no
            // reminder.
            if (remindTime > endTimes) {
                return 0;
            }
        }
        // Without a recognised repeat, the result is start minus the offset, not compared with
        // the current time.
        remindTime = strTime
                - remindTimeKey * 60 * 1000;
        return remindTime;
    }

    public long getDifferMillis(int differDays) {
        // The 24L keeps the arithmetic in long. For example, 7 gives 604800000.
        return differDays * 24L * 60 * 60 * 1000;
    }

    /**
     * 获取年份天数
     */
    private int getYearDay(int dayDate) {
        int yearDay = 365;

        // The year length comes from the current year, not from the occurrence's year.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        if (isLeapYear(year)) {
            yearDay = 366; // 闰年
        }
        return yearDay;
    }

    private int getMonthDay(int dayDate) {
        // Returns 0 for start days below 29. For days 29 to 31 the count depends on the current
        // month and its length, not on the occurrence's month.
        int monthDay = 0;
        Calendar cal = Calendar.getInstance();
        // The number of days in the current month.
        int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (31 == dayDate) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // The 1-based number of next month. In December it becomes 13, which the branch below
            // handles as 31 days.
            int month = (calendar.get(Calendar.MONTH) + 1) + 1;
            if (month < 13) {
                if (month == 1 || month == 3 || month == 5
                        || month == 7 || month == 8 || month == 10
                        || month == 12) {
                    monthDay = 31;
                } else if (month == 2) {
                    if (isLeapYear(year)) {
                        monthDay = 31 + 28;
                    } else {
                        monthDay = 31 + 29;
                    }
                } else {
                    monthDay = 31 + 30;//下个月是30天
                }
            } else {
                monthDay = 31;//跨年
            }
        } else if (30 == dayDate || 29 == dayDate) {
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);
            if (month == 1) {
                if (isLeapYear(year)) {
                    monthDay = 28 + 31;
                } else {
                    if (29 == dayDate) {
                        monthDay = 31;
                    } else {
                        monthDay = 28 + 32;
                    }
                }
            } else if (month == 2) {
                monthDay = 29;
            } else {
                if (maxDay == 30) {
                    monthDay = 30;
                } else if (maxDay == 31) {
                    monthDay = 31;
                }
            }
        }
        return monthDay;
    }

    public boolean isLeapYear(int year) {
        // This is the Gregorian rule: years divisible by 4 are leap years, except those divisible
        // by 100, unless they are also divisible by 400.
        if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
            // "该年是闰年!";
            return true;
        } else {
            // "该年不是闰年!";
            return false;
        }
    }

    public long getNowTimeMinuties() {

        // Returns epoch milliseconds, the same unit as the reminder times it is compared with.
        return System.currentTimeMillis();
    }

    public boolean differSetTimeAndNowTime(long setTime, long endTime) {
        // 设置的时间不早于当前时间且不晚于结束时间
        if (setTime >= getNowTimeMinuties() && setTime <= endTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 描述：获取数据库中缓存的提醒数据
     **/
    private List<RemindTable> getRemindCache() {
        List<RemindTable> remindList = new ArrayList<RemindTable>();
        RemindTable remindTable = new RemindTable();
        String where = "code=" + Utils.quote(Constant.UID + Constant.FAMILYID);
        // The cast result replaces the empty list made above and is returned as it is. setRemind
        // deals with it being null.
        remindList = (List<RemindTable>) cacheUtil.getCacheForWhere(RemindTable.class, remindTable, where);
        return remindList;
    }
}
