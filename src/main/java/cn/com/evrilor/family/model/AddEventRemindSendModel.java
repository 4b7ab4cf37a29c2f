/*
 * Sends an event to the server for creation or for change, and reports the outcome with the tag
 * "1". StartRequest reads every field from the caller's map, including the endpoint URL, and adds
 * the id only in modify mode. The reply is parsed into JsonReturnsResultBean: status "1" gives
 * OnSuccessResponse("1"), and anything else gives OnFailedResponse carrying the server message.
 */
package cn.com.evrilor.family.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 编辑事件提醒,对应接口:添加/修改活动
 */
public class AddEventRemindSendModel extends BaseModel implements DataParseInterface {
    private XinerHttp xinerHttp;

    public AddEventRemindSendModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
    }

    /**
     * 请求网络接口，传入参数
     */
    @Override
    public void StartRequest(Map<String, Object> map) {

        // A null map reports the fixed add-failed message, and no request is sent.
        if (map == null) {
            failedResponse();
        } else {
            // Each value goes through String.valueOf, so a missing key is sent as the text "null".
            // The same applies to url, which then becomes the post target.
            String source = String.valueOf(map.get("source"));
            String playId = String.valueOf(map.get("playId"));
            String titles = String.valueOf(map.get("titles"));
            String place = String.valueOf(map.get("place"));
            String endtimes = String.valueOf(map.get("endtimes"));
            String startTimes = String.valueOf(map.get("startTimes"));
            String remark = String.valueOf(map.get("remark"));
            String remindTime = String.valueOf(map.get("remindTime"));
            String frequency = String.valueOf(map.get("frequency"));
            String uid = String.valueOf(map.get("uid"));
            // The endpoint comes from the caller, not from Constant, so the caller decides which
            // interface receives the post.
            String url = String.valueOf(map.get("url"));
            AjaxParams params = new AjaxParams();
            params.put(Constant.ACCESSTOKEN, Constant.KEY);
            // Only the "PlayModify" source sends the event id; any other source, including a
            // missing one, posts without an id.
            if ("PlayModify".equals(source)) {
                params.put("id", playId);
            }
            params.put("title", titles);
            params.put("place", place);
            params.put("endtime", endtimes);
            params.put("starttime", startTimes);
            params.put("extend", remark);
            params.put("remind", remindTime);
            params.put("repeat", frequency);
            // The actor parameter takes whatever single string the caller stored under "uid".
            params.put("actor", uid);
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
                        // Success, server failure and transport failure all carry the tag "1", so
                        // listeners can tell this model's results apart from other models'.
                        OnFailedResponse(errorNo, strMsg, "1");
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
            JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(json,
                    JsonReturnsResultBean.class);
            String status = jsonReturnsResultBean.getStatus();
            String msgstr = jsonReturnsResultBean.getMsg();
            //过滤掉失效token
            boolean isInvalidToken = filterStatus(status, msgstr);

            // When filterStatus flags the token as invalid, nothing more is reported from here.
            if (isInvalidToken == false) {
                if ("1".equals(status)) {
                    try {
                        OnSuccessResponse("1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        OnFailedResponse(0, msgstr, "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Malformed or empty JSON throws on parsing or on the null bean and ends here with the
            // add-failed message.
            failedResponse();
        }
    }

    private void failedResponse() {
        try {
            OnFailedResponse(0, "添加失败", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
