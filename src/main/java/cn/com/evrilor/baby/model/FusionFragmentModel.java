/*
 * Loads a paged feed of posts for the current BID and UID pair, first from the local cache table
 * and otherwise from a POST request. Each server item becomes a FusionListTable row that is saved
 * to the cache and added to the public list. loadData calls getCache, which refills list from the
 * cached rows sorted by fid in descending order and sets the paging cursor (startID, startTime)
 * from the last row. If rows exist, loadData reports success without a network call. StartRequest
 * reads op, startID, startTime and isClear from the param map, puts them in the URL and passes the
 * response to releaseJson, which adds rows, moves the cursor to the last row, sets nextDataList
 * and reports the result. list, startID, startTime and nextDataList are public and are kept
 * between calls, so each request continues from the state the previous one left.
 */
package cn.com.evrilor.baby.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.evrilor.baby.fragment.FusionFragment;
import cn.com.evrilor.baby.protocol.FusionBean;
import cn.com.evrilor.data_base.FusionListTable;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FusionFragmentModel extends BaseModel implements DataParseInterface{

    private Context context;
    private XinerHttp xinerHttp;
    private CacheUtil cacheUtil;
    /**
     * Rows handed to the UI; getCache replaces this reference, and releaseJson prepends or appends
     * to it depending on isClear.
     */
    public List<FusionListTable> list = new ArrayList<>();
    /**
     * Items of the most recent status-1 response, read only inside releaseJson.
     */
    private List<FusionBean.FusionDateListBean> datalist;
    // 滚动分页开始位置
    public String startID = "";
    /**
     * Paired with startID as the paging cursor; both are copied from the last row of list after a
     * cache load or a successful page.
     */
    public String startTime = "";
    /**
     * Taken unchanged from the param map and appended to the URL as the op query value.
     */
    private String op = "";
    // 是否有数据缓存
    private boolean isHaveCache;
    /**
     * Set by loadData; getCache uses it only to choose the showLoadView argument when nothing is
     * cached.
     */
    private String codeStr = "";
    /**
     * Holds "1" or "0" to tell the caller whether another page exists. It is "1" after a cache
     * load or a clear request, the server's value after a normal non-empty page, and "0" after an
     * empty page.
     */
    public String nextDataList;
    /**
     * Starts as a non-null instance so the catch block in releaseJson can read getMsg even when
     * parsing throws before any response has been stored.
     */
    private FusionBean resultBean = new FusionBean();
    /**
     * When it equals Constant.isClear, new items go to the front of list, are cached with
     * EXPIRATION_TIME and nextDataList is forced to "1".
     */
    private String isClear;
    public FusionFragmentModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
        cacheUtil = new CacheUtil(0, 1, context);
    }

    /**
     * Shows cached rows if any exist, otherwise fetches from the server; when the cache has rows,
     * param is not used and no request is made.
     */
    public void loadData(Map<String, Object> param, String codeStr) {
        this.codeStr = codeStr;
        // 获取数据库里的缓存数据，以此为依据获取分页数据
        getCache();
        if (isHaveCache) {
            // 有缓存数据，就把本地数据返回到ui显示
            try {
                OnSuccessResponse("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 没有缓存数据，直接开始请求
            StartRequest(param);
        }
    }
    @Override
    public void StartRequest(final Map<String, Object> param) {
        // With a null param, the op, cursor and isClear values from the earlier call or from
        // getCache are reused.
        if (param != null) {
            op = (String) param.get("op");
            startID = (String) param.get("startID");
            startTime = (String) param.get("startTime");
            isClear = (String) param.get("isClear");
        }
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        // The access token travels in the POST body while paging values go in the query string,
        // giving "...&id=<BID>&startID=<startID>&startTime=<startTime>&op=<op>&wd=" with an empty
        // wd.
        String url = Constant.HEADQUARTERS_INTERFACE + Constant.FUSION
                + "&id=" + Constant.BID + "&startID=" + startID
                + "&startTime=" + startTime + "&op=" + op + "&wd=";
        xinerHttp.post(url, params, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    // Network failures pass the HTTP error number and message straight to the
                    // failure callback.
                    OnFailedResponse(errorNo, strMsg, "");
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
    public void releaseJson(String json) {
        try {
            Gson gson = new Gson();
            resultBean = gson.fromJson(json, FusionBean.class);
            // Gson returns null for an empty body; this reports failure with code 0 and an empty
            // message.
            if (resultBean == null) {
                OnFailedResponse(0, "", "");
            } else {
                boolean filterRe = filterStatus(resultBean.getStatus(), resultBean.getMsg());
                // When filterStatus returns true, releaseJson ends without calling either
                // callback.
                if (!filterRe) {
                    if ("1".equals(resultBean.getStatus())) {
                        // A response without a data object throws here and ends in the catch
                        // block, which reports failure.
                        datalist = resultBean.getData().getDatalist();
                        // 取消提醒
                        resetPrompt();
                        if (datalist != null && datalist.size() > 0) {
                            // 把数据存入数据库
                            if(Constant.isClear.equals(isClear)){
                                // Walks the page backwards and inserts each row at index 0, so the
                                // page keeps server order at the front of list: with datalist
                                // [A,B,C] and list [X], the steps give [C,X], [B,C,X], then
                                // [A,B,C,X].
                                for (int i = datalist.size() - 1; i >= 0; i--) {
                                    FusionListTable table = new FusionListTable();
                                    // The cache key BID+UID is the same value getCache filters on,
                                    // so rows saved here are the ones read back later.
                                    table.setCode(Constant.BID + Constant.UID);
                                    //id
                                    table.setFid(datalist.get(i).getId());
                                    //父类id
                                    table.setPid(datalist.get(i).getPid());
                                    table.setBid(datalist.get(i).getBid());
                                    table.setUid(datalist.get(i).getUid());
                                    String module = datalist.get(i).getModule();
                                    table.setModule(datalist.get(i).getModule());
                                    //描述
                                    table.setContent(datalist.get(i).getContent());
                                    //发布时间
                                    table.setTime(datalist.get(i).getTime());
                                    //标题
                                    table.setExplain(datalist.get(i).getExplain());
                                    //与孩子的关系：祖父/父亲
                                    table.setRelation(datalist.get(i).getRelation());

                                    String uname;
                                    String re = datalist.get(i).getRelation();
                                    if (TextUtils.isEmpty(re)) {
                                        re = "";
                                    }
                                    // Module "30" names the sender as bname followed by the
                                    // relation, or bname alone when the relation is empty. Every
                                    // other module uses uname followed by "老师". For example, bname
                                    // "X" with relation "爸爸" gives "X爸爸".
                                    if ("30"
                                            .equals(module)) {
                                        uname = datalist.get(i).getBname() + re;
                                    } else {
                                        uname = datalist.get(i).getUname() + "老师";
                                    }
                                    //发送人名称
                                    table.setUname(uname);

                                    //视频或者图片的时候有图片图片地址，拼接好的
                                    String pic = "";
                                    // An attachment is expanded to a full resource path at WIDTH
                                    // by WIDTH. Without one, module "5" falls back to the avatar
                                    // URL for bid, and all other modules leave pic as an empty
                                    // string.
                                    if (TextUtils.isEmpty(datalist.get(i)
                                            .getAttachment())) {
                                        if ("5".equals(datalist.get(i)
                                                .getModule())) {
                                            pic = Utils.getAvatarUrl(context,
                                                    datalist.get(i).getBid(),
                                                    Constant.WIDTH, Constant.WIDTH);
                                        }
                                    } else {
                                        pic = Utils.getWholeResourcePath(context,
                                                datalist.get(i).getAttachment(),
                                                Constant.WIDTH, Constant.WIDTH);
                                    }
                                    // The aspect ratio is computed from pic even when pic is
                                    // empty.
                                    Double d = Utils.CaptureImageAspectRatio(pic);
                                    table.setAspectRatio(d);
                                    //视频或者图片的时候有图片图片地址，拼接好的
                                    table.setPic(pic);

                                    table.setSource(datalist.get(i).getSource());
                                    //发送人头像地址，拼接好的
                                    String headimg = Utils.getAvatarUrl(context, datalist.get(i).getUid(),
                                            120, 120);
                                    table.setHeadimg(headimg);
                                    //格式化时间
                                    String times = Utils.formatTime(datalist.get(i)
                                            .getTime(), "MM月dd日");
                                    table.setMyTime(times);
                                    // Rows from a clear request are cached with EXPIRATION_TIME,
                                    // while appended pages use the one-day expiration.
                                    cacheUtil.saveCache(table,
                                            Constant.EXPIRATION_TIME);
                                    list.add(0, table);

                                }
                            }else {
                                // A normal page is appended in server order, after the rows
                                // already in list.
                                for (int i = 0; i < datalist.size(); i++) {
                                    FusionListTable table = new FusionListTable();
                                    table.setCode(Constant.BID + Constant.UID);
                                    table.setFid(datalist.get(i).getId());
                                    //父类id
                                    table.setPid(datalist.get(i).getPid());
                                    table.setBid(datalist.get(i).getBid());
                                    table.setUid(datalist.get(i).getUid());
                                    String module = datalist.get(i).getModule();
                                    table.setModule(datalist.get(i).getModule());
                                    table.setContent(datalist.get(i).getContent());
                                    table.setTime(datalist.get(i).getTime());
                                    table.setExplain(datalist.get(i).getExplain());
                                    table.setRelation(datalist.get(i).getRelation());
                                    String uname;
                                    String re = datalist.get(i).getRelation();
                                    if (TextUtils.isEmpty(re)) {
                                        re = "";
                                    }
                                    if ("30"
                                            .equals(module)) {
                                        uname = datalist.get(i).getBname() + re;
                                    } else {
                                        uname = datalist.get(i).getUname() + "老师";
                                    }
                                    table.setUname(uname);
                                    String pic = "";
                                    if (TextUtils.isEmpty(datalist.get(i)
                                            .getAttachment())) {
                                        if ("5".equals(datalist.get(i)
                                                .getModule())) {
                                            pic = Utils.getAvatarUrl(context,
                                                    datalist.get(i).getBid(),
                                                    Constant.WIDTH, Constant.WIDTH);
                                        }
                                    } else {
                                        pic = Utils.getWholeResourcePath(context,
                                                datalist.get(i).getAttachment(),
                                                Constant.WIDTH, Constant.WIDTH);
                                    }
                                    Double d = Utils.CaptureImageAspectRatio(pic);
                                    table.setAspectRatio(d);
                                    //视频或者图片的时候有图片图片地址，拼接好的
                                    table.setPic(pic);
                                    table.setSource(datalist.get(i).getSource());
                                    //发送人头像地址，拼接好的
                                    String headimg = Utils.getAvatarUrl(context, datalist.get(i).getUid(),
                                            120, 120);
                                    table.setHeadimg(headimg);
                                    //格式化时间
                                    String times = Utils.formatTime(datalist.get(i)
                                            .getTime(), "MM月dd日");
                                    table.setMyTime(times);
                                    cacheUtil.saveCache(table,
                                            Constant.EXPIRATION_TIME_ONE_DAY);
                                    list.add(table);

                                }
                            }

                            // 取最后一条数据里的开始滚动id
                            startID = list.get(list.size() - 1).getFid();
                            // list has at least one row here because datalist was non-empty. In
                            // the clear branch the tail stays the previous last row, so the cursor
                            // moves only if list was empty before.
                            startTime = list.get(list.size() - 1).getTime();
                            // 更新是否还有下一页数据
                            nextDataList = resultBean.getData().getNextDataList();
                        } else {
                            // An empty page means there is nothing further to load.
                            nextDataList = "0";
                        }
                        // A clear request always reports that another page exists, overriding both
                        // values set above.
                        if(Constant.isClear.equals(isClear)){
                            nextDataList = "1";
                        }

                        OnSuccessResponse("");
                    } else {
                        // 请求失败
                        OnFailedResponse(0, resultBean.getMsg(), "");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a missing data object or a Gson parse error, reports
            // failure with the message of resultBean. If that call throws JSONException, the same
            // call is tried once more.
            e.fillInStackTrace();
            try {
                // 请求失败
                OnFailedResponse(0, resultBean.getMsg(), "");
            } catch (JSONException e1) {
                try {
                    // 请求失败
                    OnFailedResponse(0, resultBean.getMsg(),  "");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                e1.printStackTrace();

            }
        }
    }

    /**
     * Rebuilds list from the cache for the current BID and UID, sets the cursor and cache flag,
     * and updates the load view.
     */
    private void getCache() {
        if (list != null) {
            // Clears the old list object in place before the reference is replaced, so any holder
            // of the old reference also sees it empty.
            list.clear();
        }
        FusionListTable fusionListTable = new FusionListTable();
        String where = "code="
                + Utils.quote(Constant.BID + Constant.UID);
        // 倒序排序
        String query = " fid desc";
        // The cache query already orders by fid, but listSort then compares fid values as
        // integers, so "10" sorts ahead of "9", which a text comparison would not do.
        list = (List<FusionListTable>) cacheUtil.getForWhereOrder(FusionListTable.class,
                fusionListTable, where, query);
        if (list != null && list.size() > 1) {
            list = listSort(list, Constant.LIST_SORT_DESC);
        }
        if (list != null && list.size() > 0) {
            //有数据，内容布局显示
            FusionFragment.showLoadView(true);
            isHaveCache = true;
            // The last row has the smallest fid after the descending sort, so the next request
            // continues below it.
            startID = list.get(list.size() - 1).getFid();
            startTime = list.get(list.size() - 1).getTime();
            // 加载第一页时缓存数据只有一页数据，先设为1，后面获取分页数据时会更改值
            nextDataList = "1";
        } else {
            // Nothing is cached. The prompt is cleared, and the load view is shown with true only
            // when codeStr is empty.
            resetPrompt();
            if (TextUtils.isEmpty(codeStr)) {
                FusionFragment.showLoadView(true);
            } else {
                FusionFragment.showLoadView(false);
            }
            isHaveCache = false;
            // A fresh list also covers a null result from the cache query.
            list = new ArrayList<FusionListTable>();
        }
    }


    /**
     * Sorts the given list in place by fid and returns the same list. Constant.LIST_SORT_ASCE
     * sorts ascending; LIST_SORT_DESC and any unrecognized value sort descending. An empty fid
     * counts as 0, and a fid that Integer.parseInt rejects (non-numeric or beyond int range) makes
     * the pair compare as equal, returning 0.
     */
    public static List<FusionListTable> listSort(List<FusionListTable> list, String order) {

        Collections.sort(list, new Comparator<FusionListTable>() {

            @Override
            public int compare(FusionListTable lhs, FusionListTable rhs) {

                int result = 0;
                try {
                    String listTime1, listTime2;
                    listTime1 = lhs.getFid();
                    listTime2 = rhs.getFid();
                    if (TextUtils.isEmpty(listTime1)) {
                        listTime1 = "0";
                    }
                    if (TextUtils.isEmpty(listTime2)) {
                        listTime2 = "0";
                    }
                    int topTime1 = Integer.parseInt(listTime1);
                    int topTime2 = Integer.parseInt(listTime2);
                    if (Constant.LIST_SORT_DESC.equals(order)) {
                        if (topTime1 > topTime2) {
                            result = -1;
                        } else if (topTime1 == topTime2) {
                            result = 0;
                        } else {
                            result = 1;
                        }
                    } else if (Constant.LIST_SORT_ASCE.equals(order)) {
                        if (topTime1 < topTime2) {
                            result = -1;
                        } else if (topTime1 == topTime2) {
                            result = 0;
                        } else {
                            result = 1;
                        }
                    } else {
                        if (topTime1 > topTime2) {
                            result = -1;
                        } else if (topTime1 == topTime2) {
                            result = 0;
                        } else {
                            result = 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
        return list;
    }
    /**
     * 重置底部消息提醒
     */
    void resetPrompt(){
        // Clears the stored count via NewMsgUtil with the arguments 24, BID and "1". It then
        // broadcasts the "cn.com.whtxiner.mainbottom" action so receivers can refresh; it runs on
        // each status-1 response and when the cache is empty.
        NewMsgUtil newMsgUtil = new NewMsgUtil(context);
        newMsgUtil.ClearMessage(24, Constant.BID, "1");
        Intent i = new Intent();
        i.setAction("cn.com.whtxiner.mainbottom");
        context.sendBroadcast(i);
    }
}
