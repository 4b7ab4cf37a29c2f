/*
 * Removes one dynamic post on the server and reports the result with tag "1". StartRequest takes
 * the post id and list position from the parameter map and posts the access token to the trends
 * remove endpoint, with the id in the query string. releaseJson then reads the reply. Status "1"
 * fires the success callback and any other status passes the server message on. A parse error or a
 * null parameter map reports the fixed text 删除失败.
 */
package cn.com.evrilor.baby.model;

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
 *
 * 动态删除Model
 *
 */
public class MyDynamicDetelModel extends BaseModel implements DataParseInterface {
    /**
     * Public, so the listener can read which list position the delete was for once a callback
     * fires; it is overwritten on each request.
     */
    public String position = "";
    private XinerHttp xinerHttp;

    public MyDynamicDetelModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> parameter) {
        // A null map fails at once through the same path as a parse error, and no network call is
        // made.
        if (parameter == null) {
            failedResponse();
            return;
        }
        // String.valueOf turns a missing key into the text "null", so the URL is still built and
        // sent.
        String id = String.valueOf(parameter.get("dynamicId"));
        position = String.valueOf(parameter.get("position"));
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        String url = Constant.HEADQUARTERS_INTERFACE
                + "m=trends&a=mgRemove" + "&id=" + id;
        xinerHttp.post(url, params, new AjaxCallBack<String>() {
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
                    // Network failures pass the HTTP library's error number and message through
                    // unchanged.
                    OnFailedResponse(errorNo, strMsg, "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void releaseJson(String jsonData) {
        try {
            Gson gson = new Gson();
            JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(jsonData, JsonReturnsResultBean.class);
            // When filterStatus returns true, this method fires neither callback.
            boolean filterResult = filterStatus(jsonReturnsResultBean.getStatus(), jsonReturnsResultBean.getMsg());
            if (!filterResult) {
                if ("1".equals(jsonReturnsResultBean.getStatus())) {
                    try {
                        OnSuccessResponse("1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // No fallback text is used here, so a missing server message is passed to
                        // the listener as it is.
                        String msg = jsonReturnsResultBean.getMsg();
                        OnFailedResponse(0, msg, "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Catches a null parse result, a null status or any other parse error.
            failedResponse();
        }
    }

    private void failedResponse() {
        try {
            OnFailedResponse(0, "删除失败", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
