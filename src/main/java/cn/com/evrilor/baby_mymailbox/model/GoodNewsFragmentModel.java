/*
 * Loads the red-flag page for the user's own baby: a summary held in public fields, that baby's
 * records in goodNewsDetailList and one entry per class baby in goodNewsList. loadData is the
 * entry point. getCache empties both lists, reads cached JSON under cacheKey and falls back to the
 * network when there is no cache or the new-message count is non-zero. Cached JSON is parsed on a
 * new thread; otherwise StartRequest posts to the server and onSuccess may save the body before
 * parsing. releaseJson fills the fields and lists, sets nextDataList and bottomSid, then reports
 * through OnSuccessResponse or OnFailedResponse.
 */
package cn.com.evrilor.baby_mymailbox.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.baby_mymailbox.protocol.ClassRedListBean;
import cn.com.evrilor.baby_mymailbox.protocol.GoodNewsBean;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GoodNewsFragmentModel extends BaseModel implements DataParseInterface
{
    private XinerHttp xinerHttp;
    private Context context;

    public GoodNewsFragmentModel(Context context)
    {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
        // The cacheUtil field has no initializer, so it must be set here before loadData or
        // onSuccess use it.
        cacheUtil = new CacheUtil(1, -1, context);
    }

    /**
     * One map per entry of the response's babylist; only getCache and loadData clear it.
     */
    public List<Map<String, Object>> goodNewsList = new ArrayList<Map<String, Object>>();
    /**
     * Index order matters: 0 sid, 1 sname, 2 rednum, 3 allrednum, 4 classname, 5 avatarUrl, 6 bid;
     * all seven are filled per baby.
     */
    private String[] goodNewsKey = {
            "sid",
            "sname",
            "rednum",
            "allrednum",
            "classname",
            "avatarUrl", "bid"
    };

    /**
     * Records for the user's own baby, built from the response's MyRedList.
     */
    public List<Map<String, Object>> goodNewsDetailList = new ArrayList<Map<String, Object>>();
    /**
     * releaseJson fills indices 0, 2 and 4 to 9, leaving sid and semester unset.
     */
    private String[] goodNewsDetailKey = {
            "ID",
            "sid",
            "uid",
            "semester",
            "uname",
            "rednum",
            "reason",
            "time",
            "avatarUrl", "cuid"
    };
    /**
     * Last parsed response; public, so callers can read fields not copied out below.
     */
    public GoodNewsBean goodNewsBean;
    /**
     * Set on each status-"1" parse; headUrl is the avatar for bid at 200 by 200. nextDataList is
     * also set to "0" on a status-"0" parse.
     */
    public String allrednum, rednum, sname, classname, headUrl, nextDataList, bid;
    private List<ClassRedListBean.ClassRedListDataBean.ClassRedListRecordDataListChildBean> datalist;
    private List<GoodNewsBean.GoodNewsDataListBean> babylist;
    /**
     * sid and myBabySid receive the same value on every status-"1" parse.
     */
    public String sid = "";
    /**
     * 我宝贝的sid
     */
    public String myBabySid = "";

    /**
     * Takes sid when isFirstSid is "true" or when isHaveCache is true at parse time; otherwise it
     * keeps its old value.
     */
    public String bottomSid = "";

    @Override
    public void StartRequest(Map<String, Object> params)
    {
        if (params != null)
        {
            // With null params the previous flag is kept, so a pending "true" still applies to the
            // next parse.
            isFirstSid = (String) params.get("isFirstSid");
        }
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
        ajaxParams.put("bid", Constant.MID);
        String url = Utils.getActualUrl(Constant.RED_LIST_LIST);
        xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current)
            {
                super.onLoading(count, current);
            }

            ;

            @Override
            public void onSuccess(String t)
            {
                // Only the first successful network response is cached. Setting isHaveCache here
                // makes later responses skip the write. The new-message count is cleared after
                // saving, so the next getCache can use this cache.
                if (!isHaveCache && null != t && isSuccessJson(t))
                {
                    isHaveCache = true;
                    // The old entry under the same key is removed before the new body is stored
                    // for one day.
                    cacheUtil.dalateCacheForlist(cacheKey);
                    cacheUtil.saveCacheForString(t, cacheKey, Constant.EXPIRATION_TIME_ONE_DAY);
                    NewMsgUtil newMsgUtil = new NewMsgUtil(context);
                    newMsgUtil.ClearMessage(16, Constant.BID, "1");
                }
                // Every response is parsed, whether or not it was cached; bodies without status
                // "1" end as failures.
                releaseJson(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                super.onFailure(t, errorNo, strMsg);
                try
                {
                    OnFailedResponse(errorNo, strMsg, "");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses the body separately so that only a body with status "1" is cached; any parse error
     * counts as not successful.
     */
    private boolean isSuccessJson(String json)
    {
        try
        {
            GoodNewsBean bean = new Gson().fromJson(json, GoodNewsBean.class);
            return null != bean && "1".equals(bean.getStatus());
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private CacheUtil cacheUtil;
    /**
     * Built once at construction, so a later change to Constant.BID does not change the key this
     * instance uses.
     */
    private String cacheKey = "goodNews" + Constant.BID;
    /**
     * Body read by getCache; loadData hands it to releaseJson on the cache path.
     */
    private String jsonStr;
    /**
     * Written by getCache on each load and set to true in onSuccess after a cache write;
     * releaseJson reads it to decide bottomSid.
     */
    private boolean isHaveCache;
    /**
     * 为"true"时，下一次解析得到的sid记为bottomSid
     */
    public String isFirstSid;

    /**
     * Always runs getCache first, which decides the path and empties both lists before either path
     * refills them.
     */
    public void loadData(final Map<String, Object> params)
    {
        getCache();
        if (isHaveCache) //有缓存显示缓存
        {
            // On this path the result callbacks run on a new background thread, not the thread
            // that called loadData.
            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    releaseJson(jsonStr);
                }
            }).start();
        }
        else
        //没有缓存访问接口
        {
            goodNewsDetailList.clear();
            goodNewsList.clear();
            StartRequest(params);
        }
    }

    /**
     * Example: a cached body with a count of "3" sets isHaveCache to false, so loadData goes to
     * the network; a count that is "0" or empty keeps the cache.
     */
    private void getCache()
    {
        if (null != goodNewsDetailList)
        {
            goodNewsDetailList.clear();
        }
        if (null != goodNewsList)
        {
            goodNewsList.clear();
        }
        jsonStr = cacheUtil.getCacheForString(cacheKey);
        //判断缓存是否存在
        if (!TextUtils.isEmpty(jsonStr))//存在
        {
            isHaveCache = true;
        }
        else
        {
            isHaveCache = false;
        }
        NewMsgUtil newMsgUtil = new NewMsgUtil(context);
        // Read with the same arguments that onSuccess uses to clear the count, which lets a fresh
        // save be reused by the next load.
        String redFlower = newMsgUtil.getNewMsg(16, Constant.BID, "1");
        if (!TextUtils.isEmpty(redFlower) && !"0".equals(redFlower))
        {
            //有新的红花消息时从网络获取
            isHaveCache = false;
        }
    }

    @Override
    public void releaseJson(String json)
    {
        try
        {
            Gson gson = new Gson();
            goodNewsBean = gson.fromJson(json, GoodNewsBean.class);
            if (null == goodNewsBean)
            {
                OnFailedResponse(0, "", "");
            }
            else
            {
                boolean filterResult = filterStatus(goodNewsBean.getStatus(), goodNewsBean.getMsg());
                if (!filterResult)
                {
                    if ("1".equals(goodNewsBean.getStatus()))
                    {
                        // A missing data or mybabyred object throws here, and the catch reports a
                        // failure.
                        sid = goodNewsBean.getData().getMybabyred().getSid();
                        myBabySid = goodNewsBean.getData().getMybabyred().getSid();
                        if ("true".equals(isFirstSid))
                        {
                            bottomSid = sid;
                            isFirstSid = "false";
                        }
                        // On the network path, onSuccess sets isHaveCache to true before calling
                        // releaseJson when it saves a body, so bottomSid is updated then as well.
                        if (isHaveCache)
                        {
                            bottomSid = sid;
                        }
                        sname = goodNewsBean.getData().getMybabyred().getSname();
                        rednum = goodNewsBean.getData().getMybabyred().getRednum();
                        allrednum = goodNewsBean.getData().getMybabyred().getAllrednum();
                        classname = goodNewsBean.getData().getClassname();
                        bid = goodNewsBean.getData().getMybabyred().getBid();
                        headUrl = Utils.getAvatarUrl(context, bid, 200, 200);
                        babylist = goodNewsBean.getData().getBabylist();
                        // Rows are appended to whatever the lists already hold; only getCache and
                        // loadData empty them.
                        datalist = goodNewsBean.getData().getMyRedList();
                        if (datalist != null && datalist.size() > 0)
                        {
                            for (int i = 0; i < datalist.size(); i++)
                            {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put(goodNewsDetailKey[0], datalist.get(i).getID());
                                map.put(goodNewsDetailKey[2], datalist.get(i).getUid());
                                map.put(goodNewsDetailKey[4], datalist.get(i).getUname());
                                map.put(goodNewsDetailKey[5], datalist.get(i).getRednum());
                                map.put(goodNewsDetailKey[6], datalist.get(i).getReason());
                                map.put(goodNewsDetailKey[7], datalist.get(i).getTime());
                                String cuid = datalist.get(i).getCuid();
                                String uHeadUrl = Utils
                                        .getAvatarUrl(context, cuid, 120, 120);
                                map.put(goodNewsDetailKey[8], uHeadUrl);
                                map.put(goodNewsDetailKey[9], datalist.get(i).getCuid());
                                goodNewsDetailList.add(map);
                            }
                        }
                        if (babylist != null && babylist.size() > 0)
                        {
                            for (int j = 0; j < babylist.size(); j++)
                            {
                                Map<String, Object> listmap = new HashMap<String, Object>();
                                listmap.put(goodNewsKey[0], babylist.get(j).getSid());
                                listmap.put(goodNewsKey[6], babylist.get(j).getBid());
                                listmap.put(goodNewsKey[1], babylist.get(j).getSname());
                                listmap.put(goodNewsKey[2], babylist.get(j).getRednum());
                                listmap.put(goodNewsKey[3], babylist.get(j).getAllrednum());
                                listmap.put(goodNewsKey[4], goodNewsBean.getData().getClassname());
                                String listBid = babylist.get(j).getBid();
                                String listHeadUrl = Utils
                                        .getAvatarUrl(context, listBid, 200, 200);
                                listmap.put(goodNewsKey[5], listHeadUrl);
                                goodNewsList.add(listmap);
                            }
                            // Trace: with a non-empty babylist and 12 records, nextDataList
                            // becomes "1"; with 5 records it keeps its previous value; with an
                            // empty babylist it becomes "0" whatever the record count.
                            if (goodNewsDetailList != null && goodNewsDetailList.size() >= 10)
                            {
                                nextDataList = "1";
                            }
                        }
                        else
                        {
                            nextDataList = "0";
                        }
                        OnSuccessResponse("");
                    }
                    else if ("0".equals(goodNewsBean.getStatus()))
                    {
                        // The inner catch handles a JSONException from OnFailedResponse here, so
                        // the outer catch does not report a second failure.
                        try
                        {
                            nextDataList = "0";
                            String msg = goodNewsBean.getMsg();
                            OnFailedResponse(0, msg, "0");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        OnFailedResponse(0, goodNewsBean.getMsg(), "");
                    }
                }
            }
        }
        catch (Exception e)
        {
            try
            {
                // The outer catch takes any exception, including a NullPointerException from a
                // missing data object; a failure inside this report is only printed.
                OnFailedResponse(0, null != goodNewsBean ? goodNewsBean.getMsg() : "", "");
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }

}
