/*
 * Loads the paged mailbox picture-and-text list, using rows cached in a local table when there are
 * no new messages. loadData checks the new-message count and then either replays the cache through
 * getCache and OnSuccessResponse or calls StartRequest, whose response goes to releaseJson.
 * releaseJson turns each returned item into a PostCardTable row and appends it to the public list;
 * it also saves the row to the cache unless the request was a search. The startID and startTime
 * fields carry the paging position between calls, and nextDataList tells the caller whether more
 * pages exist.
 */
package cn.com.evrilor.baby_mymailbox.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.baby_mymailbox.fragment.PostCardFragment;
import cn.com.evrilor.baby_mymailbox.protocol.PostCardBean;
import cn.com.evrilor.data_base.PostCardTable;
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
 * @descrption: 图文列表数据解析
 */
public class PostCardModel extends BaseModel implements DataParseInterface {


    /**
     * Shared with the caller. getCache replaces it with the cached rows and releaseJson appends to
     * it, so one list holds every page loaded so far.
     */
    public List<PostCardTable> list = new ArrayList<PostCardTable>();
    private PostCardBean.PostCardDataBean postCardDataBean;
    private List<PostCardBean.PostCardDataBean.PostCardDataListBean> postCardDataListBeans;
    private XinerHttp xinerHttp;
    private CacheUtil cacheUtil;
    private String op = "";// 标识请求类型
    /**
     * Set from the last cached row by getCache and overwritten by each request's param, so the
     * next request continues after the last row held.
     */
    public String startID = ""; // 标识起始id
    public String startTime = ""; // 标识起始分页时间
    private String isSearch = "";// 是否是搜索 true：搜索 false：非搜索
    /**
     * Compared with Constant.isClear. Once a clearing response has been handled it is set to
     * Constant.unClear, so later pages append instead of clearing again.
     */
    private String isClear = "0";// 是否要清空数据库
    private boolean isHaveCache;

    private Context context;
    private PostCardBean postCardBean;
    /**
     * Forced to 1 when the cache is shown, then taken from the server after a response, or set to
     * 0 on a status 0 reply.
     */
    public String nextDataList = "0"; // 是否显示加载更多

    public PostCardModel(Context context) {
        super(context);
        this.context = context;
        // 初始化cacheUtil对象
        cacheUtil = new CacheUtil(0, 1, context);
        //初始化网络请求相关操作
        xinerHttp = new XinerHttp(context);

    }

    /**
     * 获取数据先加载缓存 有新消息再加载数据
     */
    public void loadData(Map<String, Object> param) {
        // 获取新消息
        NewMsgUtil newMsgUtil = new NewMsgUtil(context);
        // The count returned for these arguments decides the path: an empty or 0 count lets the
        // cache be shown without a request.
        String postCard = newMsgUtil.getNewMsg(20, Constant.BID, "1");
        if (TextUtils.isEmpty(postCard) || "0".equals(postCard)) {
            getCache();
            if (isHaveCache) {
                try {
                    // With cached rows shown, nextDataList is forced to 1 so the caller can load
                    // more, starting from the startID and startTime that getCache just set.
                    nextDataList = "1";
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
        newMsgUtil.ClearMessage(20, Constant.BID, "1");
    }

    /**
     * 得到缓存
     */
    private void getCache() {
        PostCardTable postCardTable = new PostCardTable();
        // Rows are keyed by Constant.BID plus Constant.UID, the same code releaseJson writes, so
        // each combination reads back only its own rows.
        String where = "code=" + Utils.quote(Constant.BID + Constant.UID);
        list = (List<PostCardTable>) cacheUtil.getCacheForWhere(
                PostCardTable.class, postCardTable, where);
        if (list != null && list.size() > 0) {
            // 为了加载更多
            startID = list.get(list.size() - 1).getPid();
            startTime = list.get(list.size() - 1).getTime();
            PostCardFragment.showLoadView(true);
            isHaveCache = true;
        } else {
            // A null or empty cache result is replaced by an empty list so releaseJson can append
            // to it.
            list = new ArrayList<>();
            PostCardFragment.showLoadView(false);
            isHaveCache = false;
        }

    }

    @Override
    public void StartRequest(final Map<String, Object> param) {
        String search_editText = "";
        if (param != null) {
            // Values from param overwrite the fields, including the startID and startTime set by
            // getCache, and a missing key sets its field to null. With a null param the earlier
            // values stay.
            op = (String) param.get("op");
            startTime = (String) param.get("startTime");
            startID = (String) param.get("startID");
            isClear = (String) param.get("isClear");
            search_editText = (String) param.get("search_editText");
            isSearch = (String) param.get("isSearch");
        }
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        params.put("bid", Constant.MID);
        String url;
        // 判断传递参数 是否搜索
        if ("true".equals(isSearch)) {
            // 搜索
            url = Utils.getActualUrl(Constant.BABY_DYNAMIC)
                    + "wd=" + URLEncoder.encode(search_editText)
                    + "&op=" + op
                    + "&startID=" + startID
                    + "&startTime=" + startTime;
        } else {
            // 正常
            url = Utils.getActualUrl(Constant.BABY_DYNAMIC)
                    + "op=" + op
                    + "&startID=" + startID
                    + "&startTime=" + startTime;
        }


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

    @Override
    public void releaseJson(String json) {

        try {
            Gson gson = new Gson();
            postCardBean = gson.fromJson(json, PostCardBean.class);
            if (postCardBean == null) {
                OnFailedResponse(0, "", "");
            } else {
                // When filterStatus returns true, no callback is raised here.
                boolean filterResult = filterStatus(postCardBean.getStatus(), postCardBean.getMsg());
                if (!filterResult) {
                    if ("1".equals(postCardBean.getStatus())) {
                        postCardDataBean = postCardBean.getData();
                        if (postCardDataBean != null) {
                            // 是否有下一页
                            nextDataList = postCardDataBean.getNextDataList();
                            // 获取data的datalist数据
                            postCardDataListBeans = postCardDataBean.getDatalist();

                            //进行数据库操作
                            if (postCardDataListBeans != null && postCardDataListBeans.size() > 0) {
                                // 判断是否要清空数据库
                                if (Constant.isClear.equals(isClear)) {
                                    isClear = Constant.unClear;
                                    if (list != null) {
                                        list.clear();

                                    }
                                    // 如果为搜索结果不缓存数据库
                                    if (cacheUtil != null && "false".equals(isSearch)) {
                                        String where = "code="
                                                + Utils.quote(Constant.BID
                                                + Constant.UID);
                                        cacheUtil.dalateCacheForWhere(
                                                PostCardTable.class, where);
                                    }
                                }
                                for (int i = 0; i < postCardDataListBeans.size(); i++) {
                                    PostCardTable postCardTable = new PostCardTable();
                                    postCardTable.setCode(Constant.BID + Constant.UID);
                                    postCardTable.setPid(postCardDataListBeans.get(i).getId());
                                    String content = postCardDataListBeans.get(i).getContent();
                                    postCardTable.setUname(postCardDataListBeans.get(i).getUname());
                                    postCardTable.setTime(postCardDataListBeans.get(i).getTime());
                                    postCardTable.setReadstatus(postCardDataListBeans.get(i).getReadstatus());
                                    List<AttachBean> pic = postCardDataListBeans.get(i).getPic();
                                    String picStr = "";
                                    if (pic != null && pic.size() > 0) {
                                        picStr = Utils.getAttachString(context, pic, 90, 75);
                                    }
                                    // Rendomimg alternates by index within this page: items 0, 1
                                    // and 2 get 0, 1 and 0. The index restarts at 0 with each
                                    // page.
                                    if (i % 2 == 0) {
                                        postCardTable.setRendomimg("0");
                                    } else {
                                        postCardTable.setRendomimg("1");
                                    }
                                    postCardTable.setPic(picStr);
                                    List<AttachBean> voice = postCardDataListBeans.get(i).getVoice();
                                    String voiceStr = "";
                                    if (voice != null && voice.size() > 0) {
                                        voiceStr = Utils.getAttachString(context, voice, 90, 75);
                                    }
                                    postCardTable.setVoice(voiceStr);
                                    postCardTable.setCuid(postCardDataListBeans.get(i).getCuid());
                                    postCardTable.setUid(postCardDataListBeans
                                            .get(i).getUid());

                                    // Empty content is replaced by markers for the attachments:
                                    // pictures and voice give [图片][语音], voice alone gives [语音],
                                    // and neither gives an empty string.
                                    if (TextUtils.isEmpty(content)) {
                                        String contentStr = "";
                                        if (pic != null && pic.size() != 0) {
                                            contentStr += "[图片]";
                                        }
                                        if (voice != null && voice.size() != 0) {
                                            contentStr += "[语音]";
                                        }
                                        postCardTable.setContent(contentStr);

                                    } else {
                                        postCardTable.setContent(content);
                                    }
                                    // 如是是搜索结果不进行缓存数据库
                                    if ("false".equals(isSearch)) {
                                        cacheUtil.saveCache(postCardTable,
                                                Constant.EXPIRATION_TIME);
                                    }
                                    // Each row is appended to the list whether or not it was saved
                                    // to the cache.
                                    list.add(postCardTable);
                                }
                            }
                        }
                        //网络请求成功
                        OnSuccessResponse("");
                    } else if ("0".equals(postCardBean.getStatus())) {
                        try {
                            // Status 0 ends paging. nextDataList becomes 0 and the failure carries
                            // tag 0, unlike the empty tag used for other failures.
                            nextDataList = "0";
                            String msg = postCardBean.getMsg();
                            OnFailedResponse(0, msg, "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        OnFailedResponse(0, postCardBean.getMsg(), "");
                    }
                }
            }
        } catch (Exception e) {
            try {
                // Any exception, including malformed JSON or a failed cache call, is reported with
                // an empty tag and, when one is held, the bean's msg.
                OnFailedResponse(0, postCardBean != null ? postCardBean.getMsg() : "", "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
