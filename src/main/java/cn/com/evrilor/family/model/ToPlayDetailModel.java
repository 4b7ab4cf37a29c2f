/*
 * Fetches the details of one activity by id and flattens them into a map that is appended to the
 * public detailList. StartRequest posts the access token to the activity view URL and passes the
 * body to releaseJson. releaseJson parses it with Gson and lets filterStatus act first; on status
 * "1" it builds the map under the detailKey names and calls OnSuccessResponse with an empty tag.
 * This class never clears detailList, so each successful load adds one more entry.
 */
package cn.com.evrilor.family.model;

import android.content.Context;

import cn.com.evrilor.family.protocol.ToPlayDetailBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ToPlayDetailModel extends BaseModel implements DataParseInterface {
    private XinerHttp xinerHttp;
    /**
     * Only ever appended to here. After two successful loads it holds two maps, the older one
     * first.
     */
    public List<Map<String, Object>> detailList = new ArrayList<Map<String, Object>>();
    /**
     * releaseJson looks up these keys by position, so reordering or resizing this array changes
     * which value is stored under which key. Index 0 holds a List<String> of actor rids, and the
     * other seven hold Strings.
     */
    public String[] detailKey = {"actor", "title", "remind", "starttime", "endtime", "place", "extend", "repeat"};

    public ToPlayDetailModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> map) {
        // A null map reports the fixed failure message without making any network call.
        if (map == null) {
            failedResponse();
            return;
        }
        // String.valueOf turns a missing key into the text "null", so the request is still sent
        // with "id=null".
        String toPlayId = String.valueOf(map.get("toPlayId"));
        // 创建AjaxParams参数集合
        AjaxParams params = new AjaxParams();

        params.put(Constant.ACCESSTOKEN, Constant.KEY);

        String topalyListUrl = Constant.HEADQUARTERS_INTERFACE
                + "m=activity&a=view" + "&id=" + toPlayId;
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
                    // An empty tag is passed, the same as the other callbacks in this class.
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
            ToPlayDetailBean toPlayDetailBean = gson.fromJson(json, ToPlayDetailBean.class);
            boolean dataIsEST = filterStatus(toPlayDetailBean.getStatus(), toPlayDetailBean.getMsg());
            if (!dataIsEST) {
                if ("1".equals(toPlayDetailBean.getStatus())) {
                    // 数据获取成功
                    ToPlayDetailBean.DataBean dataBean = toPlayDetailBean.getData();
                    // Missing data still counts as success, and nothing is added to detailList.
                    if (dataBean == null) {
                        try {
                            OnSuccessResponse("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    if (dataBean != null) {
                        Map<String, Object> resultMap = new HashMap<>();
                        //成员
                        List<String> actorList = new ArrayList<>();
                        List<ToPlayDetailBean.DataBean.ActorBean> actoList = dataBean.getActor();
                        // Only each actor's rid is kept. A null or empty actor list stores an
                        // empty list under "actor", never null.
                        if (actoList != null && actoList.size() > 0) {
                            for (int i = 0; i < actoList.size(); i++) {
                                String rid = actoList.get(i).getRid();
                                actorList.add(rid);
                            }
                        }
                        //标题
                        String title = dataBean.getTitle();
                        //提醒
                        String remind = dataBean.getRemind();
                        //开始时间
                        String starttime = dataBean.getStarttime();
                        //结束时间
                        String endtime = dataBean.getEndtime();
                        //地点
                        String place = dataBean.getPlace();
                        //扩展
                        String extend = dataBean.getExtend();
                        //重复周期
                        String repeat = dataBean.getRepeat();
                        // The ActorBean list becomes a list of rids. Every other field is copied
                        // as the String the server sent, which may be null.
                        resultMap.put(detailKey[0], actorList);
                        resultMap.put(detailKey[1], title);
                        resultMap.put(detailKey[2], remind);
                        resultMap.put(detailKey[3], starttime);
                        resultMap.put(detailKey[4], endtime);
                        resultMap.put(detailKey[5], place);
                        resultMap.put(detailKey[6], extend);
                        resultMap.put(detailKey[7], repeat);
                        detailList.add(resultMap);
                    }
                    try {
                        // Success is reported after the map has been added, so listeners can read
                        // the new last entry of detailList.
                        OnSuccessResponse("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // A non-"1" status passes the server's message on as it is, even when it
                        // is null.
                        String msg = toPlayDetailBean.getMsg();
                        OnFailedResponse(0, msg, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while parsing or building the map, including a null bean from an empty
            // body, ends in the fixed failure message.
            failedResponse();
        }
    }

    private void failedResponse() {
        try {
            // A fixed message meaning that loading the data failed, with error code 0 and an empty
            // tag.
            OnFailedResponse(0, "数据加载失败", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
