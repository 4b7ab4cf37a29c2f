/*
 * Posts a prepared encryptStr value to the password-update endpoint and turns the reply into
 * success or failure callbacks. StartRequest only forwards the value and does no encryption
 * itself. The HTTP callback passes the body to releaseJson, which checks filterStatus and then the
 * status field.
 */
package cn.com.evrilor.post_manage.model;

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
 * 功能：修改邮箱 password
 */
public class UpdatePostPassModel extends BaseModel implements DataParseInterface {

    private XinerHttp xinerHttp;

    public UpdatePostPassModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // A null map reports "修改失败" without a request.
        if (param == null) failedResponse();
        else {
            // The value is posted exactly as given. A missing key is sent as the text "null".
            String encryptStr = String.valueOf(param.get("encryptStr"));
            AjaxParams params = new AjaxParams();
            params.put("encryptStr", encryptStr);
            params.put(Constant.ACCESSTOKEN, Constant.KEY);

            String url = Constant.HEADQUARTERS_INTERFACE + Constant.UPDATA_PASSWORD;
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
                    // Network failures forward the library's error number and message, with "1" as
                    // the third argument.
                    super.onFailure(t, errorNo, strMsg);
                    try {
                        OnFailedResponse(errorNo, strMsg, "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void releaseJson(String json) {

        boolean filterResult;
        JsonReturnsResultBean jsonReturnsResultBean;
        try {
            Gson gson = new Gson();
            jsonReturnsResultBean = gson.fromJson(json, JsonReturnsResultBean.class);
            filterResult = filterStatus(jsonReturnsResultBean.getStatus(), jsonReturnsResultBean.getMsg());
            if (!filterResult) {
                // Only status "1" is success. Any other status passes the server's msg with error
                // number 0.
                if ("1".equals(jsonReturnsResultBean.getStatus())) {
                    try {
                        OnSuccessResponse("1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String msg = jsonReturnsResultBean.getMsg();
                        OnFailedResponse(0, msg, "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            // A malformed or empty body, or a null parsed bean, ends in the fixed failure message.
            failedResponse();
        }
    }

    /**
     * Reports the fixed "修改失败" text with error number 0 and "1" as the third argument.
     */
    private void failedResponse() {
        try {
            OnFailedResponse(0, "修改失败", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
