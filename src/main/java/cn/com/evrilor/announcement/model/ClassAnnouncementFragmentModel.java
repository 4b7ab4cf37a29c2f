/*
 * Supplies the class announcement list, reading a local ClassDiaryTable cache first and fetching
 * from the server when needed. LoadData loads the cached rows for the current BID plus UID code
 * into list, then asks NewMsgUtil for a new-announcement marker. With no marker and a cache it
 * reports success at once; otherwise it calls StartRequest. StartRequest builds the getlist URL,
 * adding the encoded search term when isSearch is "true". releaseJson turns the returned items
 * into rows appended to list, caches them for non-search loads, and on a clearing load first
 * deletes the old cache and resets the marker. startID and startTime follow the last row of list.
 */
package cn.com.evrilor.announcement.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.evrilor.announcement.fragment.ClassAnnouncementFragment;
import cn.com.evrilor.announcement.protocol.NoticeBean;
import cn.com.evrilor.data_base.ClassDiaryTable;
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
 * 此类是请求获取班级中的数据,同时进行本地数据缓存
 */
public class ClassAnnouncementFragmentModel extends BaseModel implements DataParseInterface {

    // 存放当前对象所有的集合对象
    public List<ClassDiaryTable> list = new ArrayList<ClassDiaryTable>();

    private NoticeBean announcementBean = new NoticeBean();
    private List<NoticeBean.NoticeDataListBean> aListBean;

    private CacheUtil cacheUtil;//缓存工具
    private NewMsgUtil newMsgUtil;//最新通知工具

    /**
     * These flags are strings compared with equals, so a null value fails every test, such as
     * "true".equals(isSearch).
     */
    private String isHaveCache = "false";// 设置是否有本地缓存数据的标识
    private String isSearch = "";// 判断是否是操作是查询操作
    private String op = "";// 获取数据方式
    private String isClear;// 是否刷新
    private String nextDataList;
    private String search_editText = "";// 查询数据过滤条件

    private Context context;
    private XinerHttp xinerHttp;

    /**
     * Set from the last cached row by getCache, overwritten from the map by StartRequest, and
     * moved to the last row after each non-empty response.
     */
    public String startID = "";// 最新数据的起始ID
    public String startTime = "";// 最新数据的起始时间

    public ClassAnnouncementFragmentModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
        //初始化缓存工具
        cacheUtil = new CacheUtil(0,1, context);
        //初始化通知提示工具
        newMsgUtil = new NewMsgUtil(context);
    }

    /**
     * 加载数据
     */
    public void LoadData(Map<String, Object> map) {
        //获取缓存
        getCache();
        //获取是不是有新的更新
        String classAnnnounce = newMsgUtil.getNewMsg(4, Constant.BID, "1");
        // An empty or "0" marker means no pending update. Any other value forces a clearing
        // reload, which requires a non-null map because it is written into.
        if (TextUtils.isEmpty(classAnnnounce) || classAnnnounce.equals("0")) {
            if ("true".equals(isHaveCache)) {
                try {
                    // The loading view is switched through a static fragment method: true when
                    // cached rows can be shown at once.
                    ClassAnnouncementFragment.showLoadView(true);
                    OnSuccessResponse("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                //数据为空
                ClassAnnouncementFragment.showLoadView(false);
                // No cache, so the list is fetched with the caller's map as given.
                StartRequest(map);
            }
        } else {
            map.put("isClear", Constant.isClear);
            StartRequest(map);
        }
    }

    /**
     * Replaces list with the cache query result. A null or empty result becomes a fresh empty
     * list, and isHaveCache becomes "false".
     */
    private void getCache() {
        if (list != null) {
            list.clear();
        }
        ClassDiaryTable articleTable = new ClassDiaryTable();
        // The code column is BID concatenated with UID, the same value releaseJson writes into
        // each row, so this query and the delete match the saved rows.
        String where = "code=" + Utils.quote((Constant.BID + Constant.UID));
        list = (List<ClassDiaryTable>) cacheUtil.getCacheForWhere(ClassDiaryTable.class, articleTable, where);
        if (list != null && list.size() > 0) {
            // Paging resumes after the last row in list; when a cache exists nextDataList is set
            // to "1".
            startID = list.get(list.size() - 1).getCid();
            startTime = list.get(list.size() - 1).getTime();
            isHaveCache = "true";
            setNextDataList("1");
        } else {
            isHaveCache = "false";
            list = new ArrayList<ClassDiaryTable>();
        }
    }

    /**
     * 网络请求获取数据
     */
    @Override
    public void StartRequest(Map<String, Object> map) {
        String url;
        String search_editText = "";
        // Each read overwrites its field, so a key missing from the map sets that field to null.
        // For example, without "isHaveCache" it becomes null.
        if (map != null) {
            isSearch = (String) map.get("isSearch");
            isClear = (String) map.get("isClear");
            search_editText = (String) map.get("search_editText");
            op = (String) map.get("op");
            startID = (String) map.get("startID");
            startTime = (String) map.get("startTime");
            isHaveCache = (String) map.get("isHaveCache");
        }

        // The one-argument URLEncoder.encode uses the platform default charset; a null
        // search_editText would throw here.
        if ("true".equals(isSearch)) {
            url = Utils.getActualUrl("mod=classannounce&act=getlist")
                    + "wd=" + URLEncoder.encode(search_editText) + "&op="
                    + op + "&startID=" + startID + "&startTime=" + startTime;
        } else {
            url = Utils.getActualUrl("mod=classannounce&act=getlist")
                    + "op=" + op + "&startID=" + startID + "&startTime="
                    + startTime;
        }


        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        params.put("bid", Constant.BID);
        xinerHttp.post(url,params,new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    OnFailedResponse(errorNo, strMsg,"");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                releaseJson(t);
            }

        });

    }

    @Override
    public void releaseJson(String t) {
        try {
            Gson gson = new Gson();
            announcementBean = gson.fromJson(t, NoticeBean.class);
            // A null parse result, as for an empty body, reports success with list unchanged.
            if (announcementBean == null) {
                try {
                    OnSuccessResponse("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            boolean filterResult = filterStatus(announcementBean.getStatus(), announcementBean.getMsg());
            if (!filterResult) {

                if ("1".equals(announcementBean.getStatus())) {
                    // A missing data object throws here and ends in the failure branch below.
                    aListBean = announcementBean.getData().getDatalist();
                    if (aListBean != null && aListBean.size() > 0) {

                        // A clearing load resets isClear to unClear before clearing, so later
                        // pages of the same session append instead of clearing again.
                        if ("1".equals(isClear)) {
                            isClear = Constant.unClear;
                            // Cache deletion, marker reset and the prompt-reset broadcast happen
                            // only when isSearch is exactly "false".
                            if (cacheUtil != null && "false".equals(isSearch)) {
                                String where = "code=" + Utils.quote((Constant.BID + Constant.UID));
                                cacheUtil.dalateCacheForWhere(ClassDiaryTable.class, where);
                                //清除提示需要更新的状态
                                newMsgUtil.ClearMessage(4, Constant.BID, "1");
                                //更新通知提示信息
                                Intent intent = new Intent();
                                intent.setAction("cn.com.whtxiner.reset_announcement_prompt");
                                context.sendBroadcast(intent);
                            }
                            // list is cleared for search loads too, so search results replace what
                            // was shown.
                            if (list != null) {
                                list.clear();
                            }
                        }
                        for (int i = 0; i < aListBean.size(); i++) {
                            ClassDiaryTable table = new ClassDiaryTable();
                            table.setCid(aListBean.get(i).getId());
                            table.setCode(Constant.BID + Constant.UID);
                            table.setContent(aListBean.get(i).getContent());
                            table.setTitle(aListBean.get(i).getTitle());
                            table.setTime(aListBean.get(i).getTime());
                            table.setReadstatus(aListBean.get(i).getReadstatus());
                            table.setReadstatus(aListBean.get(i).getReadstatus());
                            // Alternates by position within this response: index 0 gives "0", 1
                            // gives "1", 2 gives "0", and each page restarts at "0".
                            if (i % 2 == 0) {
                                table.setRandomimg("0");
                            } else {
                                table.setRandomimg("1");
                            }
                            String picStr = "";
                            List<AttachBean> pic = aListBean.get(i).getPic();
                            // Attachments become one string from getAttachString at 90x75. No
                            // pictures leaves an empty string.
                            if (pic != null && pic.size() > 0) {
                                picStr = Utils.getAttachString(context, pic, 90, 75);
                            }
                            table.setPic(picStr);
                            //发布者ID
                            table.setUid(aListBean.get(i).getUid());

                            list.add(table);
                            // Only non-search rows are cached, each with Constant.EXPIRATION_TIME.
                            if ("false".equals(isSearch)) {
                                cacheUtil.saveCache(table, Constant.EXPIRATION_TIME);
                            }
                        }

                        // list cannot be empty here because at least one row was just added.
                        startID = list.get(list.size() - 1).getCid();
                        startTime = list.get(list.size() - 1).getTime();
                        // nextDataList is updated only when items arrived; an empty page keeps the
                        // previous value.
                        setNextDataList(announcementBean.getData().getNextDataList());
                    }

                    // Status "1" reports success even when the page had no items.
                    try {
                        OnSuccessResponse("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("0".equals(announcementBean.getStatus())) {
                    // Status "0" reports failure with the server message and "0" as the third
                    // argument. Other statuses fire no callback.
                    OnFailedResponse(0, announcementBean.getMsg(), "0");
                }
            }
        } catch (Exception e1) {
            e1.fillInStackTrace();
            try {
                try {
                    // If parsing threw, announcementBean still holds the previous or initial bean,
                    // so its message may be stale or null.
                    OnFailedResponse(0, announcementBean.getMsg(),"");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds "1" after a cache load, or else the value from the last non-empty server page.
     */
    public String getNextDataList() {
        return nextDataList;
    }

    public void setNextDataList(String nextDataList) {
        this.nextDataList = nextDataList;
    }
}
