/*
 * Fetches the details of one event by its id and turns the response into a flat map for the edit
 * and detail screens. StartRequest posts the access token to the view endpoint, and the reply goes
 * to releaseJson. releaseJson parses it with Gson into ToPlayDetailBean, appends one map keyed by
 * detailKey to the public detailList and reports OnSuccessResponse(""). Every failure goes through
 * OnFailedResponse with an empty tag, so callers should read detailList only after the success
 * callback.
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

/**
 * 编辑事件提醒与查看详情通用数据模型
 */
public class AddEventRemindModel extends BaseModel implements
        DataParseInterface {

    private XinerHttp xinerHttp;
    /**
     * Gains one map for each successful parse that has data, and nothing here clears it, so
     * repeated requests append further entries.
     */
    public List<Map<String, Object>> detailList = new ArrayList<Map<String, Object>>();
    /**
     * The index order matters: releaseJson writes by index, with index 0 holding the list of actor
     * rids and indexes 1 to 7 holding string fields. Reordering the array changes the keys that
     * readers see.
     */
    public String[] detailKey = {"actor", "title", "remind", "starttime",
            "endtime", "place", "extend", "repeat"};

    public AddEventRemindModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
    }

    /**
     * 请求网络接口，传入参数
     */
    @Override
    public void StartRequest(Map<String, Object> map) {

        // A null map reports the load failure right away, and no request is sent.
        if (map == null) {
            failedResponse();
        } else {
            // String.valueOf turns a missing "playId" into the text "null", which is then sent as
            // the id.
            String playId = String.valueOf(map.get("playId"));

            AjaxParams params = new AjaxParams();
            // The token goes in the posted form parameters, while the event id goes in the query
            // string of the URL.
            params.put(Constant.ACCESSTOKEN, Constant.KEY);
            String url = Constant.HEADQUARTERS_INTERFACE
                    + "m=activity&a=view" + "&id=" + playId;

            xinerHttp.post(url, params, new AjaxCallBack<String>() {

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                }

                @Override
                public void onSuccess(String json) {
                    releaseJson(json);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    try {
                        // A transport failure passes the error number and message through, with
                        // the same empty tag the success path uses.
                        OnFailedResponse(errorNo, strMsg, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });

        }
    }

    /**
     * 数据解析
     */
    @Override
    public void releaseJson(String json) {
        try {
            Gson gson = new Gson();
            // Empty input makes the bean null, and the following getStatus call then throws; the
            // outer catch turns that into failedResponse.
            ToPlayDetailBean toPlayDetailBean = gson.fromJson(json,
                    ToPlayDetailBean.class);
            String status = toPlayDetailBean.getStatus();
            String msgstr = toPlayDetailBean.getMsg();
            //过滤掉失效token
            boolean isInvalidToken = filterStatus(status, msgstr);

            if (isInvalidToken == false) {
                if ("1".equals(status)) {
                    List<String> actorIds = new ArrayList<String>();
                    ToPlayDetailBean.DataBean beanData = toPlayDetailBean.getData();
                    // A success status with no data still reports success but adds nothing to
                    // detailList.
                    if (beanData == null) {
                        try {
                            OnSuccessResponse("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Map<String, Object> detailListMap = new HashMap<String, Object>();
                        List<ToPlayDetailBean.DataBean.ActorBean> actor = beanData.getActor();
                        // Rids keep the server's order, and a null or empty actor list leaves an
                        // empty list in the map.
                        if (actor != null && actor.size() > 0) {
                            for (int i = 0; i < actor.size(); i++) {
                                String rid = actor.get(i).getRid();
                                actorIds.add(rid);
                            }
                        }

                        String title = beanData.getTitle();
                        String remind = beanData.getRemind();
                        String starttime = beanData.getStarttime();
                        String endtime = beanData.getEndtime();
                        String place = beanData.getPlace();
                        String extend = beanData.getExtend();
                        String repeat = beanData.getRepeat();

                        detailListMap.put(detailKey[0], actorIds);
                        detailListMap.put(detailKey[1], title);
                        detailListMap.put(detailKey[2], remind);
                        detailListMap.put(detailKey[3], starttime);
                        detailListMap.put(detailKey[4], endtime);
                        detailListMap.put(detailKey[5], place);
                        detailListMap.put(detailKey[6], extend);
                        detailListMap.put(detailKey[7], repeat);
                        // For example, actors with rids "5" and "7" and a title "A" add the map
                        // {actor:["5","7"], title:"A", remind:..., ...}.
                        detailList.add(detailListMap);
                        try {
                            OnSuccessResponse("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    try {
                        OnFailedResponse(0, msgstr, "");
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
     * Used for a null request map and for any parse exception, always with the fixed load-failed
     * message and code 0.
     */
    private void failedResponse() {
        try {
            OnFailedResponse(0, "数据加载失败", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
