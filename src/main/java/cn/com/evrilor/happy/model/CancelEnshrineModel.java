/*
 * Removes a favorite on the server. StartRequest puts readId and module into the URL query, posts
 * with only the access token in the body, and hands the reply to releaseJson. releaseJson parses a
 * status bean and reports through the inherited OnSuccessResponse or OnFailedResponse with the tag
 * "CancelEnshrine". The one exception is a reply flagged by filterStatus, which is reported with
 * Constant.DNF_CODE as the tag.
 */
package cn.com.evrilor.happy.model;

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

public class CancelEnshrineModel extends BaseModel implements DataParseInterface {

    private Context context;
    private XinerHttp xinerHttp;

    public CancelEnshrineModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {

        // An absent entry is not rejected: String.valueOf turns it into the text "null", which
        // then goes into the query string.
        String readId = String.valueOf(param.get("readId"));
        String module = String.valueOf(param.get("module"));

        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);

        String url = Constant.HEADQUARTERS_INTERFACE + "m=favorite&a=remove" +
                "&pid=" + readId + "&module=" + module;

        xinerHttp.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                try {
                    OnFailedResponse(errorNo, strMsg, "CancelEnshrine");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String json) {
                releaseJson(json);
            }
        });
    }

    @Override
    public void releaseJson(String json) {

        try {
            Gson gson = new Gson();
            JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(json,
                    JsonReturnsResultBean.class);

            // A true result from filterStatus takes precedence over the status field, so a flagged
            // reply is never reported as success, even with status "1".
            boolean filterResult = filterStatus(jsonReturnsResultBean.getStatus(), jsonReturnsResultBean.getMsg());
            if (filterResult) {

                // 账号在其他设备上登录
                OnFailedResponse(0, "", Constant.DNF_CODE);

            } else {

                // Only the exact string "1" counts as success; any other status, including null,
                // is reported with the server's message and error number 0.
                if ("1".equals(jsonReturnsResultBean.getStatus())) {

                    try {
                        OnSuccessResponse("CancelEnshrine");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    try {
                        OnFailedResponse(0, jsonReturnsResultBean.getMsg(), "CancelEnshrine");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        } catch (Exception e) {

            // Reached when the JSON cannot be parsed or the parsed bean is null; the failure is
            // reported with error number 0 and an empty message.
            try {
                OnFailedResponse(0, "", "CancelEnshrine");
            } catch (JSONException e1) {
                e.printStackTrace();
            }

        }
    }
}
