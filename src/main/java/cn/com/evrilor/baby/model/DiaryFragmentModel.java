/*
 * Loads the growth diary list (cateid "1") for the code Constant.BID+Constant.UID, either from a
 * local cache table or from the server, and exposes the rows through getList. StartRequest stores
 * the paging and search parameters and, when needCache is set, reloads the cache first.
 * initDiaryData then either serves the cached rows or calls getGrowDiaryData, whose reply
 * releaseJson converts into DiaryListTable rows. isSearch and isClear, set before a request,
 * choose whether rows go to searchList or growDiaryList and whether a page is put at the head or
 * appended. Results are reported through BaseModel callbacks tagged "growDiary", and nextDataList
 * and seaNextDataList tell the caller whether another page exists.
 */
package cn.com.evrilor.baby.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Description:  成长日记
 */
public class DiaryFragmentModel extends BaseModel implements DataParseInterface{
    /**
     * These are the rows for the normal list. getCache replaces them with the cache contents each
     * time StartRequest runs with needCache true. Server pages in non-search mode are then
     * appended or put at the head.
     */
    private List<DiaryListTable> growDiaryList = new ArrayList<>();
    /**
     * Holds the rows of the latest search reply. It is cleared at the start of every successful
     * search reply, so pages never accumulate here.
     */
    private List<DiaryListTable> searchList = new ArrayList<>();
    /**
     * This is what getList returns. It is refilled from searchList or growDiaryList after each
     * reply that carries items, and from growDiaryList when the cache is served.
     */
    private List<DiaryListTable> tempList = new ArrayList<>();
    /**
     * Stays true until the first successful reply. That reply forces both next-page flags to "1"
     * instead of taking the server value.
     */
    private boolean isFirst = true;       //第一次进入此页面，并且初始化数据
    /**
     * Set by getCache. initDiaryData serves cached rows only when this flag and needCache are both
     * true.
     */
    private boolean isHaveCache = false;       //是否有缓存
    private String startID = ""; // 开始ID
    private String startTime = ""; // 开始时间
    private String nextDataList;//成长日记列表获取下一页（ 0 为无下一页，1 为有下一页）
    private String seaNextDataList; //搜索日记获取下一页（ 0 为无下一页，1 为有下一页）
    /**
     * op, startID, startTime and searchStr are copied from the request map in StartRequest and
     * sent as query parameters.
     */
    private String op= "";
    private String searchStr = "";//输入框内容
    private boolean isSearch = false;//是否搜索
    private boolean isClear = false;
    /**
     * Filter text for the cache table. getCache rebuilds the same condition, and clearCache
     * deletes by it.
     */
    private String where = " code = "+ Utils.quote(Constant.BID+Constant.UID) +" and cateid="+Utils.quote("1");
    private XinerHttp xinerHttp;
    private CacheUtil cacheUtil;
    private Context context;
    /**
     * When false, StartRequest skips reading the cache, so isHaveCache keeps its last value and
     * initDiaryData fetches from the server. Rows from server replies are still saved to the
     * cache.
     */
    private boolean needCache = true;
    public DiaryFragmentModel(Context context)
    {
        super(context);
        xinerHttp = new XinerHttp(context);
        cacheUtil = new CacheUtil(0,1,context);
        this.context = context;
    }
    /**
     * The map should hold non-null "op", "startTime", "startID" and "searchStr" values. searchStr
     * must not be null because it is passed to URLEncoder.encode, which throws on null.
     */
    public void StartRequest(Map<String, Object> param) {
        op = (String) param.get("op");
        startTime = (String) param.get("startTime");
        startID = (String) param.get("startID");
        searchStr = (String) param.get("searchStr");
        // The cache is loaded first so that initDiaryData can see isHaveCache and use
        // growDiaryList.
        if(needCache){
            getCache();
        }
        initDiaryData();
    }
    /**
     * 从数据库中获取缓存
     */
    private void getCache(){
        // Guards against a null cache helper before reading from it.
        if(cacheUtil == null){
            cacheUtil = new CacheUtil(0,1,context);
        }
        where = "code="+ Utils.quote(Constant.BID+Constant.UID) + " and cateid=" +Utils.quote("1");
        // The query already orders by lid descending.
        String orderBy = " lid desc";
        DiaryListTable diaryTab = new DiaryListTable();
        try {
            growDiaryList =  (List<DiaryListTable>) cacheUtil.getForWhereOrder(DiaryListTable.class,diaryTab,where,orderBy);
            // With two or more rows, the list is sorted again in memory by lid parsed as an
            // integer. For example, lids "9", "10" and "" end up as 10, 9, then the empty one read
            // as 0.
            if(growDiaryList != null && growDiaryList.size()>1){
                growDiaryList = listSort(growDiaryList, Constant.LIST_SORT_DESC);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The page flag is guessed from the cache size: 7 cached rows give "0" (no next page), and
        // 10 or more give "1". A null or empty result is replaced by a fresh list so later add
        // calls have a target.
        if(growDiaryList != null &&growDiaryList.size()>0){
            if(growDiaryList.size()<10){
                nextDataList = "0";
            }else{
                nextDataList = "1";
            }
            isHaveCache = true;
        }else{
            nextDataList = "0";
            isHaveCache = false;
            growDiaryList = new ArrayList<>();
        }
    }

    /**
     * 日记排序
     *
     * @param list
     * @return
     */
    public static List<DiaryListTable> listSort(List<DiaryListTable> list, final String order)
    {
        // Sorts in place and returns the same list. Lids are parsed as int, with an empty lid
        // taken as 0. LIST_SORT_ASCE sorts ascending, while LIST_SORT_DESC or any other value
        // sorts descending. For example, lids "3" and "12" sorted descending give 12, then 3.
        Collections.sort(list, new Comparator<DiaryListTable>()
        {
            @Override
            public int compare(DiaryListTable o1, DiaryListTable o2)
            {
                int result;
                try
                {
                    String listTime1 = o1.getLid();
                    String listTime2 = o2.getLid();
                    if (TextUtils.isEmpty(listTime1))
                    {
                        listTime1 = "0";
                    }
                    if (TextUtils.isEmpty(listTime2))
                    {
                        listTime2 = "0";
                    }
                    int topTime1 = Integer.parseInt(listTime1);
                    int topTime2 = Integer.parseInt(listTime2);
                    if(Constant.LIST_SORT_DESC.equals(order))
                    {
                        if (topTime1 < topTime2)
                        {
                            result = 1;
                        } else if (topTime1 == topTime2)
                        {
                            result = 0;
                        } else
                        {
                            result = -1;
                        }
                    }else if(Constant.LIST_SORT_ASCE.equals(order))
                    {
                        if(topTime1 > topTime2)
                        {
                            result = 1;
                        }else if(topTime1 == topTime2){
                            result = 0;
                        }else
                        {
                            result = -1;
                        }
                    }else
                    {
                        if (topTime1 < topTime2)
                        {
                            result = 1;
                        } else if (topTime1 == topTime2)
                        {
                            result = 0;
                        } else
                        {
                            result = -1;
                        }
                    }

                } catch (Exception e)
                {
                    // A lid that is not a number, or is out of int range, makes the pair compare
                    // as equal.
                    result = 0;
                    e.printStackTrace();
                }
                return result;
            }
        });
        return list;
    }
    /**
     * 初始化日记数据
     */
    private void initDiaryData(){
        // The counter read from NewMsgUtil with 14, Constant.BID and "1" decides the source. If it
        // is empty or "0" and a cache was loaded, the cached rows are returned without a request;
        // any other value goes to the server.
        NewMsgUtil newMsgUtil = new NewMsgUtil(context);
        String babydiary = newMsgUtil.getNewMsg(14, Constant.BID, "1");
        if(TextUtils.isEmpty(babydiary) || "0".equals(babydiary)){
            if (isHaveCache && needCache)
            {
                // tempList is cleared before copying, so the cached rows replace whatever getList
                // returned before.
                tempList.clear();
                tempList.addAll(growDiaryList);
                successResponse();
            } else{
                getGrowDiaryData();
            }
        }else{
            getGrowDiaryData();
        }
        // The counter is cleared after the decision on either path. Unless it is raised again, the
        // next call serves the cache when one exists and needCache is true.
        newMsgUtil.ClearMessage(14, Constant.BID, "1");
    }
    /**成长日记数据
     */
    private void getGrowDiaryData(){
        // An offline device fails at once with the "NetworkNotConnect" marker and no request is
        // sent.
        if (!xinerHttp.isOnline(context))
        {
            failedResponse(0, "NetworkNotConnect");
        } else
        {
            AjaxParams params = new AjaxParams();
            params.put(Constant.ACCESSTOKEN, Constant.KEY);
            // Only the search text is URL-encoded. op, startID and startTime go into the query as
            // given, and the access token travels in the POST body.
            String url = Constant.HEADQUARTERS_INTERFACE + Constant.GROW_DIARY_LIST + "cateid=1" + "&op=" + op + "&startID=" + startID + "&startTime=" + startTime + "&wd=" + URLEncoder.encode(searchStr);
            xinerHttp.post(url, params, new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // The library's error number and message are passed on unchanged.
                    failedResponse(errorNo, strMsg);
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    DiaryFragmentModel.this.releaseJson(t);
                }
            });
        }
    }

    /**
     * Converts one server page into DiaryListTable rows, updates the next-page flags and the
     * target list, then reports the outcome. If filterStatus returns true, nothing is reported.
     */
    @Override
    public void releaseJson(String json) {
        try
        {
            Gson gson = new Gson();
            GrowDiaryBean diaryBean = gson.fromJson(json, GrowDiaryBean.class);
            boolean filterResult = filterStatus(diaryBean.getStatus(), diaryBean.getMsg());
            if (!filterResult)
            {
                if ("1".equals(diaryBean.getStatus())) {
                    // A null data object throws here and the catch reports it as a load failure.
                    List<GrowDiaryBean.GrowDiaryDataBean.GrowDiaryDataListBean> diaryDataListBeans = diaryBean.getData().getDatalist();
                    // After the first reply, the server flag goes to the flag of the current mode
                    // only. The first reply sets both flags to "1".
                    if(!isFirst){
                        if(!isSearch){
                            nextDataList = diaryBean.getData().getNextDataList();
                        }else {
                            seaNextDataList = diaryBean.getData().getNextDataList();
                        }
                    }else{
                        //第一次进入此页面默认有下一页
                        nextDataList = "1";
                        seaNextDataList = "1";
                    }
                    isFirst = false;
                    // A search reply clears both searchList and tempList before adding, so its
                    // results replace earlier ones rather than extending them.
                    if(isSearch){
                        //搜索
                        if(isSearch){
                            searchList.clear();
                        }
                        if(tempList != null){
                            tempList.clear();
                        }
                    }
                    if(diaryDataListBeans != null && diaryDataListBeans.size() > 0){
                        if(isClear){
                        }
                        if(tempList != null){
                            tempList.clear();
                        }
                        // Fewer than 10 items marks the current mode's flag "0". For example, 4
                        // items in search mode set seaNextDataList to "0". With 10 or more items,
                        // the server flag is copied into both flags.
                        if(diaryDataListBeans.size()<10){
                            if(!isSearch){
                                nextDataList = "0";
                            }else{
                                seaNextDataList = "0";
                            }
                        }else{
                            //获取下一页
                            nextDataList = diaryBean.getData().getNextDataList();
                            seaNextDataList = nextDataList;
                        }
                        // Iterating from last to first and inserting each row at index 0 puts the
                        // page at the head of growDiaryList in server order. Items A, B, C go in
                        // as C, then B before it, then A, giving A, B, C followed by the old rows.
                        if(isClear){
                            for (int i = diaryDataListBeans.size()-1; i >= 0; i--) {
                                DiaryListTable listTab = new DiaryListTable();
                                String id = diaryDataListBeans.get(i).getId();
                                String content = diaryDataListBeans.get(i).getContent();
                                String myTime = diaryDataListBeans.get(i).getMytime();
                                String time = diaryDataListBeans.get(i).getTime();
                                String voice = diaryDataListBeans.get(i).getVoice();
                                String uid = diaryDataListBeans.get(i).getUid();
                                String preUrl = diaryDataListBeans.get(i).getAttachment();
                                String picUrl = "";
                                // Only a non-empty attachment gets a full picture path; otherwise
                                // pic stays an empty string.
                                if(!TextUtils.isEmpty(preUrl)){
                                    picUrl = Utils.getWholeResourcePath(context,preUrl, 80, 80);
                                }
                                String formattime = Utils.formatTime(time,"yyyy年MM月");
                                // randomimg alternates "0" and "1" by the item's index within this
                                // reply, so the pattern restarts with every page.
                                if(i%2 == 0){
                                    listTab.setRandomimg("0");
                                }else{
                                    listTab.setRandomimg("1");
                                }
                                listTab.setCateid("1");
                                listTab.setCode(Constant.BID+Constant.UID);
                                listTab.setLid(id);
                                // Empty text is replaced by placeholder tags: "[图片]" for a
                                // picture, "[语音]" for a voice clip, both joined when both exist,
                                // and an empty string when neither exists.
                                if(TextUtils.isEmpty(content)){
                                    String contentStr = "";
                                    if(!TextUtils.isEmpty(preUrl)){
                                        contentStr = contentStr + "[图片]";
                                    }
                                    if(!TextUtils.isEmpty(voice)){
                                        contentStr = contentStr + "[语音]";
                                    }
                                    listTab.setContent(contentStr);
                                }else{
                                    listTab.setContent(content);
                                }
                                listTab.setMytime(myTime);
                                listTab.setTime(time);
                                listTab.setPic(picUrl);
                                listTab.setVoice(voice);
                                listTab.setUid(uid);
                                listTab.setFormattime(formattime);
                                // Only non-search rows are written to the cache. A save error is
                                // logged and the row is still added to the list.
                                try {
                                    if(!isSearch){
                                        cacheUtil.saveCache(listTab, Constant.EXPIRATION_TIME);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if(isSearch){
                                    searchList.add(listTab);
                                }else{
                                    growDiaryList.add(0,listTab);
                                }
                            }
                        }else{
                            // Without isClear, rows are appended after the existing ones in server
                            // order. The field mapping matches the branch above.
                            for (int i = 0; i < diaryDataListBeans.size(); i++) {
                                //从服务器全量获取数据
                                DiaryListTable listTab = new DiaryListTable();
                                String id = diaryDataListBeans.get(i).getId();
                                String content = diaryDataListBeans.get(i).getContent();
                                String myTime = diaryDataListBeans.get(i).getMytime();
                                String time = diaryDataListBeans.get(i).getTime();
                                String voice = diaryDataListBeans.get(i).getVoice();
                                String uid = diaryDataListBeans.get(i).getUid();
                                String preUrl = diaryDataListBeans.get(i).getAttachment();
                                String picUrl = "";
                                if(!TextUtils.isEmpty(preUrl)){
                                    picUrl = Utils.getWholeResourcePath(context,preUrl, 80, 80);
                                }
                                String formattime = Utils.formatTime(time,"yyyy年MM月");
                                if(i%2 == 0){
                                    listTab.setRandomimg("0");
                                }else{
                                    listTab.setRandomimg("1");
                                }
                                listTab.setCateid("1");
                                listTab.setCode(Constant.BID+Constant.UID);
                                listTab.setLid(id);
                                if(TextUtils.isEmpty(content)){
                                    String contentStr = "";
                                    if(!TextUtils.isEmpty(preUrl)){
                                        contentStr = contentStr + "[图片]";
                                    }
                                    if(!TextUtils.isEmpty(voice)){
                                        contentStr = contentStr + "[语音]";
                                    }
                                    listTab.setContent(contentStr);
                                }else{
                                    listTab.setContent(content);
                                }
                                listTab.setMytime(myTime);
                                listTab.setPic(picUrl);
                                listTab.setVoice(voice);
                                listTab.setUid(uid);
                                listTab.setTime(time);
                                listTab.setFormattime(formattime);
                                try {
                                    if(!isSearch){
                                        cacheUtil.saveCache(listTab, Constant.EXPIRATION_TIME);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if(isSearch){
                                    searchList.add(listTab);
                                }else{
                                    growDiaryList.add(listTab);
                                }
                            }
                        }
                        // tempList is rebuilt from the current mode's list. In normal mode this
                        // includes cached rows and every earlier page.
                        if(isSearch){
                            tempList.addAll(searchList);
                        }else{
                            tempList.addAll(growDiaryList);
                        }
                        // With isClear, both flags are overwritten: "1" when tempList has any rows
                        // and "0" otherwise, whatever the server or the page size said.
                        if(isClear){
                            if(tempList != null && tempList.size() > 0){
                                nextDataList = "1";
                            }else{
                                nextDataList = "0";
                            }
                            seaNextDataList = nextDataList;
                        }
                    }else{
                        // A reply with no items keeps tempList as it was in normal mode. The flags
                        // then become "1" if earlier rows remain and "0" if none do.
                        if(tempList != null && tempList.size() > 0){
                            nextDataList = "1";
                        }else{
                            nextDataList = "0";
                        }
                        seaNextDataList = nextDataList;
                    }
                    successResponse();
                } else
                {
                    // A status other than "1" sets the normal-mode flag to "0". The server message
                    // is used when present, and the localized load-failed text otherwise.
                    nextDataList = "0";
                    String msg;
                    if (TextUtils.isEmpty(diaryBean.getMsg()))
                    {
                        msg = context.getString(R.string.data_load_failed_warning);
                    } else
                    {
                        msg = diaryBean.getMsg();
                    }
                    failedResponse(0, msg);
                }
            }
        } catch (Exception e) {
            // Any exception while parsing or building rows is reported as the localized
            // load-failed text.
            failedResponse(0, context.getString(R.string.data_load_failed_warning));
            e.printStackTrace();
        }
    }

    //清空缓存
    private void clearCache(){
        // Deletes the cache rows matching where, then empties growDiaryList in memory. tempList is
        // left untouched.
        if(cacheUtil != null){
            try {
                cacheUtil.dalateCacheForWhere(DiaryListTable.class,where);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(growDiaryList != null){
            growDiaryList.clear();
        }
    }

    /**
     * 日记按时间排序
     * @param list
     * @return
     */
    private List<DiaryListTable> listSort(List<DiaryListTable> list){
        // Sorts in place by mytime parsed as an int, descending, so a larger value comes first.
        // For example, "1500" and "1600" sort as 1600, then 1500. An empty mytime counts as 0, and
        // a non-numeric or out-of-range value makes the pair compare as equal.
        Collections.sort(list, new Comparator<DiaryListTable>() {
            @Override
            public int compare(DiaryListTable lhs, DiaryListTable rhs) {
                int result;
                try
                {
                    String listTime1 = lhs.getMytime();
                    String listTime2 = rhs.getMytime();
                    if (TextUtils.isEmpty(listTime1))
                    {
                        listTime1 = "0";
                    }
                    if (TextUtils.isEmpty(listTime2))
                    {
                        listTime2 = "0";
                    }
                    int topTime1 = Integer.parseInt(listTime1);
                    int topTime2 = Integer.parseInt(listTime2);
                    if(topTime1<topTime2){
                        result = 1;
                    }else if(topTime1 == topTime2){
                        result = 0;
                    }else{
                        result = -1;
                    }
                } catch (Exception e) {
                    result = 0;
                    e.printStackTrace();
                }
                return result;
            }
        });
        return list;
    }

    /**
     * 返回数据
     * @return
     */
    public List<DiaryListTable> getList(){
        // Returns the live list, so later replies change the rows the caller holds.
        return tempList;
    }

    public List<DiaryListTable> getDiaryList(){
        // Returns the live list. getCache may assign a new list object to the field on the next
        // StartRequest.
        return growDiaryList;
    }

    /**
     * @param isClear
     */
    public void setIsClear(boolean isClear){
        // Read by the next reply. It makes the page go to the head of the list and resets both
        // next-page flags from tempList.
        this.isClear = isClear;
    }

    /**
     * 是否有下一页
     * @return
     */
    public String getNextList(){
        // "0" or "1" once getCache or a reply has set it. It is null before that.
        return this.nextDataList;
    }

    /**
     * 搜索是否有下一页
     * @return
     */
    public String getSearchNextList(){
        // Null until the first successful reply or an isClear or empty reply sets it.
        return this.seaNextDataList;
    }

    public void setNeedCache(boolean needCache){
        // Takes effect on the next StartRequest.
        this.needCache = needCache;
    }

    /**
     * Every failure in this model is tagged "growDiary". Exceptions thrown by the listener are
     * only logged.
     */
    private void failedResponse(int errorNo, String msg)
    {
        try {
            OnFailedResponse(errorNo, msg, "growDiary");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private void successResponse() {
        // Every success is tagged "growDiary". Only a JSONException from the listener is caught.
        try {
            OnSuccessResponse("growDiary");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void setIsSearch(boolean isSearch) {
        // Set before StartRequest. Search replies fill searchList, update seaNextDataList and skip
        // the cache.
        this.isSearch = isSearch;
    }
}
