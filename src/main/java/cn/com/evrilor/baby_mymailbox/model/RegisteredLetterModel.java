/*
 * Loads the registered-mail list, showing rows cached in a local table and asking the server when
 * new messages arrived or nothing is cached. loadData always reads the cache first through
 * getCache, which also sets the paging position and nextDataList, and then either reports success
 * at once or calls StartRequest. releaseJson turns each returned item into a RegisteredMailTable
 * row with a date label built with getWeek. It saves each row to the cache and appends it to the
 * public registeredList. startID, startTime and nextDataList are shared with the caller for
 * load-more paging.
 */
package cn.com.evrilor.baby_mymailbox.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.baby_mymailbox.fragment.RegisteredLetterFragment;
import cn.com.evrilor.baby_mymailbox.protocol.RegisteredLetterBean;
import cn.com.evrilor.data_base.RegisteredMailTable;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * @descrption: 挂号信数据解析
 */
public class RegisteredLetterModel extends BaseModel implements DataParseInterface {

    /**
     * Replaced by getCache and appended to by releaseJson; the caller reads it after
     * OnSuccessResponse.
     */
    public List<RegisteredMailTable> registeredList = new ArrayList<RegisteredMailTable>();
    private XinerHttp xinerHttp;
    private CacheUtil cacheUtil;
    /**
     * Starts null and is set only from param. releaseJson compares it with Constant.isClear
     * without resetting it, so it applies to every response until the next StartRequest with a
     * param.
     */
    private String isClear;
    private boolean isHaveCache;
    private RegisteredLetterBean registeredLetterBean;
    private List<RegisteredLetterBean.RegisteredLetterDataBean.RegisteredLetterDataListBean> datalist;
    private String op = "";// 标识请求类型
    public String startID = ""; // 起始ID
    public String startTime = "";// 起始数据时间
    private Context context;
    // 是否显示加载更多
    public String nextDataList = "0";

    public RegisteredLetterModel(Context context) {
        super(context);
        this.context = context;
        //初始化网络请求相关操作
        xinerHttp = new XinerHttp(context);
        // 初始化cacheUtil对象
        cacheUtil = new CacheUtil(0, 1, context);
    }

    /**
     * 获取数据先加载缓存 有新消息再加载数据
     */
    public void loadData(Map<String, Object> param) {
        // The cache is read before the new-message check, so the list and paging fields are reset
        // from the table even when a request follows.
        getCache();
        // 获取新消息
        NewMsgUtil newMsgUtil = new NewMsgUtil(context);
        // An empty or 0 count for these arguments lets the cached rows stand without a request.
        String registNum = newMsgUtil.getNewMsg(5, Constant.BID, "1");

        if (TextUtils.isEmpty(registNum) || "0".equals(registNum)) {
            if (isHaveCache) {
                try {
                    OnSuccessResponse("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                StartRequest(param);
            }
        } else {
            StartRequest(param);
        }

        // 清空新消息
        newMsgUtil.ClearMessage(5, Constant.BID, "1");
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        if (param != null) {
            // With a non-null param, each field is overwritten. A missing key leaves its field
            // null, which then appears in the URL as the text null.
            startID = (String) param.get("startID");
            startTime = (String) param.get("startTime");
            op = (String) param.get("op");
            isClear = (String) param.get("isClear");

        }
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        params.put("bid", Constant.MID);
        // toshowindextype=2 is sent with every request, while op, startID and startTime are
        // appended unencoded.
        String url = Utils.getActualUrl(Constant.REGISTERED_MAIL)
                + "toshowindextype=2" + "&op=" + op + "&startID=" + startID
                + "&startTime=" + startTime;

        xinerHttp.post(url, params, (new AjaxCallBack<String>() {
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            public void onSuccess(String json) {
                //数据解析
                releaseJson(json);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                //网络请求失败
                try {
                    // Network failures are reported with an empty tag, and then the superclass
                    // handler runs.
                    OnFailedResponse(errorNo, strMsg, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onFailure(t, errorNo, strMsg);
            }
        }));
    }

    private void getCache() {

        // The old list is emptied first and then replaced by whatever the cache query returns.
        if (registeredList != null) {
            registeredList.clear();

        }
        String where = "code=" + Utils.quote(Constant.BID + Constant.UID);
        RegisteredMailTable registeredMailTable = new RegisteredMailTable();
        registeredList = (List<RegisteredMailTable>) cacheUtil.getCacheForWhere(RegisteredMailTable.class, registeredMailTable, where);
        if (registeredList != null && registeredList.size() > 0) {
            // 为了加载更多
            startID = registeredList.get(registeredList.size() - 1).getRid();
            startTime = registeredList.get(registeredList.size() - 1).getTime();
            nextDataList = "1";
            isHaveCache = true;
            RegisteredLetterFragment.showLoadView(true);
        } else {
            // A null or empty result becomes an empty list so releaseJson can append to it.
            registeredList = new ArrayList<>();
            isHaveCache = false;
            RegisteredLetterFragment.showLoadView(false);
        }
    }

    @Override
    public void releaseJson(String json) {
        try {
            Gson gson = new Gson();
            registeredLetterBean = gson.fromJson(json, RegisteredLetterBean.class);
            if (registeredLetterBean == null) {
                OnFailedResponse(0, "", "");
            } else {
                // When filterStatus returns true, no callback is raised here.
                boolean filterResult = filterStatus(registeredLetterBean.getStatus(), registeredLetterBean.getMsg());
                if (!filterResult) {
                    if ("1".equals(registeredLetterBean.getStatus())) {
                        // A status 1 response without data throws here and ends in the catch below
                        // as a failure with an empty message and tag.
                        datalist = registeredLetterBean.getData().getDatalist();
                        //是否显示下一页的按钮
                        nextDataList = registeredLetterBean.getData()
                                .getNextDataList();
                        String serverStr = registeredLetterBean.getData()
                                .getServertime();
                        // The server's date in yyyy-MM-dd form is compared with each item's date
                        // to mark items from the server's current day.
                        String serverTime = Utils.formatTime(serverStr, "yyyy-MM-dd");
                        //进行数据库操作
                        if (datalist != null && datalist.size() > 0) {
                            // Clearing runs only when the page has items. The cached rows for this
                            // code are deleted before the loop saves the new ones, and unlike the
                            // picture-and-text list, every page is cached, with no search case.
                            if (Constant.isClear.equals(isClear)) {
                                if (registeredList != null) {
                                    registeredList.clear();

                                }
                                if (cacheUtil != null) {
                                    String where = "code="
                                            + Utils.quote(Constant.BID
                                            + Constant.UID);
                                    cacheUtil.dalateCacheForWhere(
                                            RegisteredMailTable.class, where);
                                }
                            }
                            for (int i = 0; i < datalist.size(); i++) {
                                RegisteredMailTable registeredMailTable = new RegisteredMailTable();
                                String time = datalist.get(i).getTime();
                                // getWeek turns the week number into a label. A number outside 1
                                // to 7 gives an empty label, which leaves a trailing space in the
                                // title.
                                int weekNum = Utils.getWeekNumber(context, time);
                                String week = getWeek(weekNum);
                                String addTime = Utils.formatTime(time,
                                        "yyyy-MM-dd");
                                String cuid = datalist.get(i).getCuid();
                                String imgUrl = Utils.getAvatarUrl(context, cuid,
                                        120, 120);
                                String titleTime;
                                // 判断是否为今日数据
                                if (serverTime.equals(addTime)) {
                                    titleTime = "今天("
                                            + Utils.formatTime(time, "MM-dd")
                                            + " " + week + ")";
                                } else {
                                    titleTime = Utils.formatTime(time, "MM-dd")
                                            + " " + week;
                                }
                                registeredMailTable.setTime(time);
                                registeredMailTable
                                        .setCode(Constant.BID + Constant.UID);
                                registeredMailTable.setPic(imgUrl);
                                registeredMailTable.setTitletime(titleTime);
                                registeredMailTable.setRid(datalist.get(i)
                                        .getId());
                                registeredMailTable.setModule(datalist.get(i)
                                        .getModule());
                                registeredMailTable.setShowindextype(datalist
                                        .get(i).getShowindextype());
                                registeredMailTable.setPid(datalist.get(i)
                                        .getPid());
                                registeredMailTable.setSid(datalist.get(i)
                                        .getSid());
                                registeredMailTable.setUid(datalist.get(i)
                                        .getUid());
                                registeredMailTable.setGroupid(datalist.get(i)
                                        .getGroupid());
                                registeredMailTable.setUname(datalist.get(i)
                                        .getUname());
                                registeredMailTable.setSname(datalist.get(i)
                                        .getSname());
                                registeredMailTable.setClassid(datalist.get(i)
                                        .getClassid());
                                registeredMailTable.setContent(datalist.get(i)
                                        .getContent());
                                registeredMailTable.setReadstatus(datalist.get(
                                        i).getReadstatus());
                                // Every item is saved to the cache under the BID plus UID code and
                                // then appended to the list.
                                cacheUtil.saveCache(registeredMailTable,
                                        Constant.EXPIRATION_TIME);
                                registeredList.add(registeredMailTable);
                            }
                        }
                        //网络请求成功
                        OnSuccessResponse("");
                    } else if ("0".equals(registeredLetterBean.getStatus())) {
                        try {
                            // Status 0 ends paging. nextDataList becomes 0 and the failure carries
                            // tag 0, while other statuses use an empty tag.
                            nextDataList = "0";
                            String msg = registeredLetterBean.getMsg();
                            OnFailedResponse(0, msg, "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        OnFailedResponse(0, registeredLetterBean.getMsg(), "");
                    }
                }
            }

        } catch (Exception e) {
            try {
                // Any exception is reported with an empty message and tag, whatever the parsed
                // bean held.
                OnFailedResponse(0, "", "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 判断周几
     */
    private String getWeek(int weekNumber) {
        // Maps 1 to 周一 through 7 to 周日, so 3 gives 周三. Any other value, such as 0, returns an
        // empty string.
        String week = "";
        switch (weekNumber) {
            case 1:
                week = "周一";
                break;
            case 2:
                week = "周二";
                break;
            case 3:
                week = "周三";
                break;
            case 4:
                week = "周四";
                break;
            case 5:
                week = "周五";
                break;
            case 6:
                week = "周六";
                break;
            case 7:
                week = "周日";
                break;
        }

        return week;
    }
}
