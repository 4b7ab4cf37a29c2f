/*
 * Loads the in-garden announcement list for the current BID and UID, either from the local cache
 * or from the server, and exposes it through the public list and the paging fields startID,
 * startTime and nextDataList. LoadData first reads the cache, then asks NewMsgUtil for the pending
 * message count. A count other than empty or "0" forces a network request flagged for clearing;
 * otherwise cached rows are reported at once, or a request is sent when the cache is empty.
 * StartRequest copies the request flags from the map into fields, and releaseJson later reads
 * those same fields when it turns each reply item into a cache row, so the two calls share that
 * state.
 */
package cn.com.evrilor.announcement.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.evrilor.announcement.fragment.GardenAnnouncementFragment;
import cn.com.evrilor.announcement.protocol.NoticeBean;
import cn.com.evrilor.data_base.GardenAnnouncementListDB;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.AttachBean;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 园内提示的Model类
 */
public class GardenAnnouncementFragmentModel extends BaseModel implements
        DataParseInterface {

    // 网络请求工具
    private XinerHttp xinerHttp;
    /**
     * Kept for building picture strings and for sending the reset broadcast in releaseJson.
     */
    private Context context;
    // 适配器中对应的字段的数据类型
    public List<GardenAnnouncementListDB> list = new ArrayList<GardenAnnouncementListDB>();
    // 是否有缓存数据，"true"为有缓存，"false"为没有缓存
    private String isHaveCache = "false";

    /**
     * Items of the most recently parsed reply; they are converted into rows one by one.
     */
    private List<NoticeBean.NoticeDataListBean> aListBean;

    /**
     * Paging flag read through getNextDataList. It is "1" after a cache hit, the server's
     * nextDataList after a reply, and null before either.
     */
    private String nextDataList;

    private NoticeBean announcementBean;

    // 判断是搜索进来还是菜单进来
    private String isSearch = "";

    /**
     * Passed unchanged into the request URL as the op parameter.
     */
    private String op = "";

    // 列表项ID
    public String startID = "";

    // 当前请求时间
    public String startTime = "";

    // 搜索框输入文字
    private String search_editText = "";

    // 是否删除数据库标志位
    private String isClear;

    private CacheUtil cacheUtil;

    private NewMsgUtil newMsgUtil;

    /**
     * Starts with an empty NoticeBean, so announcementBean is never null before the first reply is
     * parsed.
     */
    public GardenAnnouncementFragmentModel(Context context) {
        super(context);
        this.context = context;
        announcementBean = new NoticeBean();
        xinerHttp = new XinerHttp(context);
        cacheUtil = new CacheUtil(0, 1, context);
        newMsgUtil = new NewMsgUtil(context);
    }

    /**
     * 取得数据的方法
     *
     * @param map 请求参数
     */
    public void LoadData(Map<String, Object> map) {
        // 初始化缓存数据
        getCache();
        // 取得该类的消息数目
        String gartenAnnnounce = newMsgUtil.getNewMsg(
                3, Constant.BID, "1");
        // 判断是否有新消息或者是否没有缓存
        if (!TextUtils.isEmpty(gartenAnnnounce) && !gartenAnnnounce.equals("0")) {
            // 有则调用清除功能
            map.put("isClear", Constant.isClear);
            // 执行网络请求
            StartRequest(map);
        } else {
            // 没有则填入缓存
            if ("true".equals(isHaveCache)) {
                // Cached rows are already in list from getCache, so success is reported without
                // any request; the load view is shown with true first.
                try {
                    GardenAnnouncementFragment.showLoadView(true);
                    OnSuccessResponse("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Reached only when there is no new message and no cached row, for example a count
                // of "0" and an empty cache. The load view gets false and the server is asked.
                GardenAnnouncementFragment.showLoadView(false);
                // 执行网络请求
                StartRequest(map);
            }

        }
    }

    /**
     * Replaces list with the rows cached under this user's code and sets the paging cursor from
     * them. A later request then continues after the last cached row.
     */
    private void getCache() {
        // 判断是否存在缓存数据的集合
        if (list != null) {
            list.clear();
        }

        GardenAnnouncementListDB gardenAnnouncementListDB = new GardenAnnouncementListDB();

        // The code key is BID followed directly by UID as text; for example BID 12 and UID 34 give
        // "1234". releaseJson stores rows under the same key.
        String where = "code="
                + Utils.quote(new StringBuilder(String.valueOf(Constant.BID))
                        .append(Constant.UID).toString());

        // The query result may be null or empty; both cases fall into the else branch below.
        list = (List<GardenAnnouncementListDB>) cacheUtil.getCacheForWhere(
                GardenAnnouncementListDB.class, gardenAnnouncementListDB, where);

        // 判断是否有缓存数据
        // 有，则把缓存数据填入当前适配器
        if (list != null && list.size() > 0) {
            // The last row holds the cursor, because rows are appended in reply order.
            startID = list.get(list.size() - 1).getLid();
            startTime = list.get(list.size() - 1).getTime();
            isHaveCache = "true";
            // Marks that further pages may exist when serving from the cache, since no server
            // value is known yet.
            setNextDataList("1");
        } else {
            // 没有，则初始化适配器，用来接收解析到的数据
            isHaveCache = "false";
            // A fresh list lets releaseJson call list.add without a null check.
            list = new ArrayList<GardenAnnouncementListDB>();
        }
    }

    @Override
    public void StartRequest(Map<String, Object> map) {
        // Local value used only for this URL; the field with the same name is left unchanged.
        String search_editText = "";
        // 判断不同来源进入的标志位
        if (map != null) {
            // With a non-null map, every key overwrites its field, and a missing key sets the
            // field to null. For example, an absent "isSearch" selects the plain URL, and
            // releaseJson then neither clears nor saves the cache, because both steps need
            // "false".
            isSearch = (String) map.get("isSearch");
            // LoadData puts Constant.isClear here; releaseJson acts only when the value is "1".
            isClear = (String) map.get("isClear");
            search_editText = (String) map.get("search_editText");
            op = (String) map.get("op");
            startID = (String) map.get("startID");
            startTime = (String) map.get("startTime");
            isHaveCache = (String) map.get("isHaveCache");
        }

        // 封装请求的URL地址(请求园内提示的地址）
        String url = "";
        if ("true".equals(isSearch)) {
            // The search word is URL-encoded and added as wd ahead of the paging parameters.
            // Parameters are appended directly after the string returned by getActualUrl, with no
            // separator added here.
            url = Utils.getActualUrl("mod=announce&act=getlist")
                    + "wd="
                    + URLEncoder.encode(search_editText) + "&op=" + op
                    + "&startID=" + startID + "&startTime=" + startTime;
        } else {
            url = Utils.getActualUrl("mod=announce&act=getlist") + "op=" + op
                    + "&startID=" + startID + "&startTime=" + startTime;
        }

        // 封装请求参数
        AjaxParams params = new AjaxParams();
        // The token and bid go in the POST body, while op and the paging cursor travel in the
        // query string.
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        params.put("bid", Constant.BID);

        // 进行于服务器的交互操作
        xinerHttp.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    // Transport failures pass the library's error number and message through
                    // unchanged.
                    OnFailedResponse(errorNo, strMsg, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // 调用解析数据的方法
                releaseJson(result);
            }

        });

    }

    @Override
    public void releaseJson(String result) {
        try {
            Gson gson = new Gson();
            // Gson returns null for empty input. That case is reported as success, with list
            // unchanged.
            announcementBean = gson.fromJson(result, NoticeBean.class);
            // 不能正常解析时按成功回调
            if (announcementBean == null) {
                try {
                    OnSuccessResponse("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 判断请求是否正常
                boolean errorStatus = filterStatus(announcementBean.getStatus(),
                        announcementBean.getMsg());

                // 如果没有错误状态
                if (!errorStatus) {
                    // 正常情况
                    // 判断返回的状态
                    if ("1".equals(announcementBean
                            .getStatus())) {

                        // If getData() is null, the exception is caught below and reported as a
                        // failure.
                        aListBean = announcementBean.getData().getDatalist();

                        // 判断该解析到的集合是否为null
                        if (aListBean != null && aListBean.size() > 0) {
                            // 判断是否需要删除数据库里面的数据
                            if ("1".equals(isClear)) {
                                // 将变量归位
                                isClear = Constant.unClear;

                                // Only a non-search load wipes the cache, clears the new-message
                                // count and broadcasts. Search results therefore never replace the
                                // stored list.
                                if (cacheUtil != null && "false".equals(isSearch)) {

                                    String where = "code="
                                            + Utils.quote(new StringBuilder(
                                            String.valueOf(Constant.BID))
                                            .append(Constant.UID)
                                            .toString());

                                    cacheUtil
                                            .dalateCacheForWhere(
                                                    GardenAnnouncementListDB.class,
                                                    where);

                                    // 清除更新提示数目
                                    newMsgUtil.ClearMessage(
                                            3,
                                            Constant.BID, "1");

                                    // Sends a broadcast with the reset_announcement_prompt action,
                                    // so receivers can reset the announcement prompt.
                                    Intent intent = new Intent();
                                    intent.setAction("cn.com.whtxiner.reset_announcement_prompt");
                                    context.sendBroadcast(intent);

                                }

                                // Emptying list makes the new page replace the shown rows instead
                                // of being appended to them.
                                if (list != null) {
                                    list.clear();
                                }

                            }

                            // 判断所获取集合的大小来保存数据
                            for (int i = 0; i < aListBean.size(); i++) {
                                GardenAnnouncementListDB gardenAnnouncementListDB = new GardenAnnouncementListDB();

                                gardenAnnouncementListDB
                                        .setLid(aListBean.get(i).getId());

                                // Same BID-plus-UID code that getCache queries, so saved rows are
                                // found on the next load.
                                gardenAnnouncementListDB.setCode(new StringBuilder(
                                                String.valueOf(Constant.BID))
                                                .append(Constant.UID).toString()
                                );

                                gardenAnnouncementListDB.setContent(aListBean
                                        .get(i).getContent());
                                gardenAnnouncementListDB.setTitle(aListBean
                                        .get(i).getTitle());
                                gardenAnnouncementListDB.setTime(aListBean.get(i)
                                        .getTime());
                                gardenAnnouncementListDB
                                        .setReadstatus(aListBean.get(i)
                                                .getReadstatus());
                                gardenAnnouncementListDB
                                        .setReadstatus(aListBean.get(i)
                                                .getReadstatus());

                                // 设置图片边框的随机数
                                if (i % 2 == 0) {
                                    // Alternates by position: items 0, 2 and 4 get "0", and items
                                    // 1 and 3 get "1".
                                    gardenAnnouncementListDB.setRandomImg("0");
                                } else {
                                    gardenAnnouncementListDB.setRandomImg("1");
                                }

                                // 判断解析出来图片集合是否为null
                                String picStr = "";
                                List<AttachBean> pic = aListBean.get(i).getPic();

                                if (pic != null && pic.size() > 0) {
                                    // Items without pictures keep an empty string; otherwise the
                                    // attachments are turned into one string with the arguments 90
                                    // and 75.
                                    picStr = Utils.getAttachString(context, pic,
                                            90, 75);
                                }

                                gardenAnnouncementListDB.setPic(picStr);

                                // 发布者ID
                                gardenAnnouncementListDB.setUid(aListBean.get(i)
                                        .getUid());

                                // Without a clear, rows are appended after those already shown,
                                // which is how a further page extends the list.
                                list.add(gardenAnnouncementListDB);

                                // 非搜索时保存缓存
                                if ("false".equals(isSearch)) {
                                    // Saved with Constant.EXPIRATION_TIME only when isSearch is
                                    // exactly "false".
                                    cacheUtil
                                            .saveCache(
                                                    gardenAnnouncementListDB,
                                                    Constant.EXPIRATION_TIME);
                                }
                            }
                        }

                        // The cursor moves to the last row in list, which may be an earlier row
                        // when the reply had no items.
                        if (list != null && list.size() > 0) {
                            startID = list.get(list.size() - 1).getLid();
                            startTime = list.get(list.size() - 1).getTime();
                        }

                        announcementBean.getData().getNextDataList();

                        // Stores the server's paging flag for getNextDataList.
                        setNextDataList(announcementBean.getData()
                                .getNextDataList());

                        try {
                            OnSuccessResponse("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // A reply that passes filterStatus but whose status is not "1" is reported
                        // with the server's message.
                        OnFailedResponse(0, announcementBean.getMsg(), "");
                    }
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();

            // Any exception during parsing or row building is reported as a failure carrying the
            // bean's message. The outer catch absorbs anything thrown while reporting.
            try {
                try {
                    OnFailedResponse(0, announcementBean.getMsg(), "");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * @return the nextDataList
     */
    public String getNextDataList() {
        return nextDataList;
    }

    /**
     * @param nextDataList the nextDataList to set
     */
    public void setNextDataList(String nextDataList) {
        this.nextDataList = nextDataList;
    }

}
