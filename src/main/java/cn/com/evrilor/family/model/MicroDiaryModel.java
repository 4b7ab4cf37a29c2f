/*
 * Loads one category of grow-diary entries for the current family and user, combining a local
 * cache with a paged server request. StartRequest records the paging parameters and builds the
 * cache filter. It may fill microDiaryList from the cache, then initDiaryData decides whether to
 * answer from that cache or fetch from the server. Server replies go through releaseJson, which
 * turns each item into a DiaryListTable row, saves it to the cache, appends it to the shared list
 * and keeps that list newest first. Results go out through the inherited OnSuccessResponse and
 * OnFailedResponse with the tag "microDiary", and callers then read getList and getNextList.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.data_base.DiaryListTable;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.GrowDiaryBean;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.NewMsgUtil;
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

public class MicroDiaryModel extends BaseModel implements DataParseInterface {

    /**
     * Shared result list: getCache replaces it, clearCahce empties it, releaseJson appends to it,
     * and getList hands it out directly.
     */
    private List<DiaryListTable> microDiaryList = new ArrayList<>();
    private Context context;
    private XinerHttp xinerHttp;
    private CacheUtil cacheUtil;
    /**
     * Cache filter on the code (family id plus user id) and cateid columns; rebuilt on every
     * StartRequest and reused for both cache reads and cache deletes.
     */
    private String where = "";
    /**
     * Id of the last item added; releaseJson skips an item whose id equals it. It survives between
     * responses, so a page that starts with the previous page's last id drops that item, until
     * clearCahce resets it to "0".
     */
    private String preId = "";
    /**
     * Set by getCache; lets initDiaryData answer from the cache without a network call.
     */
    private boolean isHaveCache = false;
    private boolean needCache = true;
    private String op = "";
    private String startTime = "";
    private String startID = "";
    private String cateid = "";
    /**
     * When true, releaseJson wipes the cached rows and the list before adding the new page; set by
     * initDiaryData when unread messages exist, or through setIsClear.
     */
    private boolean isClear = false;
    /**
     * Paging marker read through getNextList; forced to "0" when a page or the cache has fewer
     * than 10 entries, or when the server status is not "1".
     */
    private String nextDataList;

    public MicroDiaryModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
        cacheUtil = new CacheUtil(0,1,context);
    }

    /**
     * Every map value is cast to String, so a non-string entry throws ClassCastException; a
     * missing key leaves the field null, which string concatenation turns into the text "null" in
     * the request URL. The cache is read before initDiaryData because that method's choice depends
     * on isHaveCache.
     */
    @Override
    public void StartRequest(Map<String, Object> map) {
        op = (String) map.get("op");
        startTime = (String) map.get("startTime");
        startID = (String) map.get("startID");
        cateid = (String)map.get("cateid");
        where = " code = " + Utils.quote(Constant.FAMILYID + Constant.UID) + " and cateid=" + Utils.quote(cateid);
        if(needCache){
            getCache();
        }
        //判断是否有未读消息
        initDiaryData();
    }

    /**
     * Has three outcomes. An unread count that is non-empty and not "0" forces a cleared reload
     * from the server. Otherwise a loaded cache with needCache answers at once. Otherwise the
     * server is asked. For example, a count of "3" fetches and wipes the old rows even when the
     * cache is full.
     */
    private void initDiaryData() {
        NewMsgUtil newMsgUtil = new NewMsgUtil(context);
        String microNum = newMsgUtil.getNewMsg(12, Constant.FAMILYID, "2");
        if (!TextUtils.isEmpty(microNum) && !"0".equals(microNum)) {
            isClear = true;
            getMicroDiaryData();
        } else if (isHaveCache && needCache) {
            successResponse();
        } else {
            getMicroDiaryData();
        }
        // The unread count is cleared in every branch, after the request has been started or the
        // cached result delivered.
        newMsgUtil.ClearMessage(12,Constant.FAMILYID,"2");
    }

    /**
     * When offline, reports failure code 0 with "NetworkNotConnect" and sends nothing.
     */
    private void getMicroDiaryData() {
        //无网络情况下
        if (!xinerHttp.isOnline(context)) {
            failedResponse(0,"NetworkNotConnect");
        } else {
            AjaxParams params = new AjaxParams();
            // The access token travels in the POST body, while cateid, op, startID and startTime
            // are appended to the URL as query parameters.
            params.put(Constant.ACCESSTOKEN, Constant.KEY);
            String url = Constant.HEADQUARTERS_INTERFACE + Constant.GROW_DIARY_LIST + "cateid=" + cateid + "&op=" + op + "&startID=" + startID + "&startTime=" + startTime;

            xinerHttp.post(url, params, new AjaxCallBack<String>() {
                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    failedResponse(errorNo,strMsg);
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // Both the success callback and a parse failure are reported from releaseJson.
                    releaseJson(t);
                }
            });
        }
    }

    /**
     * Any exception, including a null data block or a null item id, ends in failedResponse(0, "")
     * and leaves whatever was already appended in the list. When filterStatus returns true,
     * processing stops with no callback from this method.
     */
    @Override
    public void releaseJson(String jsonString) {
        try {
            Gson gson = new Gson();
            GrowDiaryBean diaryBean = gson.fromJson(jsonString, GrowDiaryBean.class);

            boolean filterResult = this.filterStatus(diaryBean.getStatus(), diaryBean.getMsg());
            if (!filterResult) {
                if ("1".equals(diaryBean.getStatus())) {
                    // Clearing happens only on a status of "1", so a failed reply keeps the old
                    // cache and list.
                    if (isClear) {
                        clearCahce();
                    }
                    List<GrowDiaryBean.GrowDiaryDataBean.GrowDiaryDataListBean> diaryDataListBeans = diaryBean.getData().getDatalist();
                    if (diaryDataListBeans != null && diaryDataListBeans.size() > 0) {
                        // A short page marks the end: 7 items set "0" whatever the server sent,
                        // while 10 or more take the server's nextDataList.
                        if (diaryDataListBeans.size() < 10) {
                            nextDataList = "0";
                        } else {
                            nextDataList = diaryBean.getData().getNextDataList();
                        }
                        for (int i = 0; i < diaryDataListBeans.size(); i++) {
                            String id = diaryDataListBeans.get(i).getId();
                            // Compares only with the previous item, so duplicates that are not
                            // adjacent are still added.
                            if (!id.equals(preId)) {
                                preId = id;

                                String content = diaryDataListBeans.get(i).getContent();
                                String myTime = diaryDataListBeans.get(i).getTime();
                                String voice = diaryDataListBeans.get(i).getVoice();
                                String uid = diaryDataListBeans.get(i).getUid();

                                String preUrl = diaryDataListBeans.get(i).getAttachment();
                                String picUrl;
                                List<GrowDiaryBean.GrowDiaryDataBean.IdList> idList = diaryDataListBeans.get(i).getRids();
                                // Builds an 80 by 80 thumbnail path from the attachment; an item
                                // without an attachment gets an empty pic.
                                if (!TextUtils.isEmpty(preUrl)) {
                                    // 合成缩略图
                                    picUrl = Utils.getWholeResourcePath(context, preUrl, 80, 80);
                                } else {
                                    picUrl = "";
                                }
                                Map<String, Object> idMap = new HashMap<>();
                                String idArr = "";
                                if (idList != null && idList.size() > 0) {
                                    for (int j = 0; j < idList.size(); j++) {
                                        String rid = idList.get(j).getRid();
                                        if (!idMap.containsKey(rid)) {
                                            idMap.put(rid, rid);
                                            if (TextUtils.isEmpty(idArr)) {
                                                idArr = rid;
                                            } else {
                                                idArr += "," + rid;
                                            }
                                        }
                                    }
                                }
                                DiaryListTable diaryListTab = new DiaryListTable();
                                diaryListTab.setCateid(cateid);
                                diaryListTab.setCode(Constant.FAMILYID + Constant.UID);
                                diaryListTab.setLid(id);
                                // An item with no text shows tags for its media instead: an
                                // attachment plus a voice gives "[图片][语音]", and neither gives an
                                // empty string.
                                if (TextUtils.isEmpty(content)) {
                                    String contentStr = "";
                                    if (!TextUtils.isEmpty(preUrl)) {
                                        contentStr += "[图片]";
                                    }
                                    if (!TextUtils.isEmpty(voice)) {
                                        contentStr += "[语音]";
                                    }
                                    diaryListTab.setContent(contentStr);
                                } else {
                                    diaryListTab.setContent(content);
                                }
                                diaryListTab.setMytime(myTime);
                                diaryListTab.setPic(picUrl);
                                diaryListTab.setVoice(voice);
                                diaryListTab.setUid(uid);
                                // Month label derived from the item time with a year-month
                                // pattern.
                                String formattime = Utils.formatTime(myTime, "yyyy年MM月");
                                diaryListTab.setFormattime(formattime);
                                // A failed cache save is only printed; the row still goes into the
                                // in-memory list.
                                try {
                                    cacheUtil.saveCache(diaryListTab, Constant.EXPIRATION_TIME);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                microDiaryList.add(diaryListTab);
                            }
                            // Sorting after each item keeps the list, which may already hold
                            // cached or earlier rows, ordered newest first.
                            if (microDiaryList.size() > 1) {
                                microDiaryList = listSort(microDiaryList);
                            }
                        }
                    } else {//删除缓存
                        // An empty page deletes the cached rows for this filter but leaves the
                        // in-memory list untouched, and success is still reported.
                        try {
                            if(cacheUtil!=null){
                                cacheUtil.dalateCacheForWhere(DiaryListTable.class, where);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    successResponse();
                } else {
                    // A non-success status ends paging and reports failure with an empty message.
                    nextDataList = "0";
                    failedResponse(0,"");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            failedResponse(0,"");
        }
    }

    /**
     * Reads the cached rows for the current filter, newest first by mytime. If the read throws,
     * the list keeps its previous contents and is judged as below. A null or empty result becomes
     * a fresh empty list with isHaveCache false. Paging mirrors releaseJson: 10 or more cached
     * rows give "1", fewer give "0".
     */
    private void getCache() {
        DiaryListTable listTab = new DiaryListTable();
        try {
            microDiaryList = cacheUtil.getForWhereOrder(DiaryListTable.class, listTab, where, "mytime desc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (microDiaryList != null && microDiaryList.size() > 0) {
            isHaveCache = true;
            nextDataList = "1";
            if (microDiaryList.size() < 10) {
                nextDataList = "0";
            } else {
                nextDataList = "1";
            }
        } else {
            isHaveCache = false;
            microDiaryList = new ArrayList<>();
        }
    }

    /**
     * Removes both the cached rows and the in-memory entries for the current filter. It resets
     * preId so the first new item is compared against "0" rather than the old last id.
     */
    private void clearCahce() {
        if(cacheUtil!=null){
            cacheUtil.dalateCacheForWhere(DiaryListTable.class, where);
        }
        if (microDiaryList != null) {
            microDiaryList.clear();
            preId = "0";
        }
    }

    /**
     * Sorts in place, newest first, by mytime read as an int; empty times count as 0. For example,
     * o1 "1500" against o2 "1600" returns 1, so "1600" comes first. A time that does not parse as
     * an int, including one beyond int range, makes the comparison return 0, so the pair counts as
     * equal. The same list object is returned.
     */
    private List<DiaryListTable> listSort(List<DiaryListTable> list) {
        Collections.sort(list, new Comparator<DiaryListTable>() {
            @Override
            public int compare(DiaryListTable o1, DiaryListTable o2) {
                try {
                    String listTime1 = o1.getMytime();
                    String listTime2 = o2.getMytime();
                    if (TextUtils.isEmpty(listTime1)) {
                        listTime1 = "0";
                    }
                    if (TextUtils.isEmpty(listTime2)) {
                        listTime2 = "0";
                    }
                    int topTime1 = Integer.parseInt(listTime1);
                    int topTime2 = Integer.parseInt(listTime2);
                    if (topTime1 < topTime2) {
                        return 1;
                    } else if (topTime1 == topTime2) {
                        return 0;
                    } else{
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
        return list;
    }

    /**
     * Wraps the callback so any exception it throws is only printed; failures carry the tag
     * "microDiary".
     */
    private void failedResponse(int errorNo, String msg) {
        try {
            this.OnFailedResponse(errorNo, msg, "microDiary");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void successResponse() {
        try {
            this.OnSuccessResponse("microDiary");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy, so later responses change what the caller holds.
     */
    public List<DiaryListTable> getList() {
        return microDiaryList;
    }
    public void setIsClear(boolean isClear){
        this.isClear = isClear;
    }
    public String getNextList() {
        return nextDataList;
    }

    /**
     * False skips both the cache read and the cache shortcut, so every StartRequest goes to the
     * server.
     */
    public void setNeedCache(boolean needCache) {
        this.needCache = needCache;
    }
}
