/*
 * Changes how a user is related to a baby's box. It posts bid, the uid (sent under the name
 * "rid"), boxnum and the relation text to the reset-relation endpoint, then reports the parsed
 * result through the inherited callbacks. It passes an empty string as the third argument in every
 * success and failure call except the filterStatus case, which uses Constant.DNF_CODE. The other
 * post models pass "1" in that position.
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
 * 功能：修改亲属关系信息
 */
public class UpDataRelationModel extends BaseModel implements DataParseInterface {

    private XinerHttp xinerHttp;

    public UpDataRelationModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        if (param == null) {
            failedResponse();
        } else {
            // A missing key becomes the text "null" and is posted as such.
            String bid = String.valueOf(param.get("bid"));
            String uid = String.valueOf(param.get("uid"));
            String boxnum = String.valueOf(param.get("boxnum"));
            String relationStr = String.valueOf(param.get("relationStr"));
            AjaxParams params = new AjaxParams();
            params.put(Constant.ACCESSTOKEN, Constant.KEY);
            params.put("bid", bid);
            // The value read from the "uid" key is sent as the form field "rid".
            params.put("rid", uid);
            params.put("boxnum", boxnum);
            params.put("relation", relationStr);
            String url = Constant.HEADQUARTERS_INTERFACE + Constant.RESET_RELATION;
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
                        // Network failures forward the library's error number and message, with an
                        // empty third argument.
                        OnFailedResponse(errorNo, strMsg, "");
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
            // When filterStatus returns true, the result is an empty message with
            // Constant.DNF_CODE.
            if (filterResult) {
                OnFailedResponse(0, "", Constant.DNF_CODE);
            } else {
                // Status "1" reports success with an empty argument. Any other status passes the
                // server's msg.
                if ("1".equals(jsonReturnsResultBean.getStatus())) {
                    try {
                        OnSuccessResponse("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String msg = jsonReturnsResultBean.getMsg();
                        OnFailedResponse(0, msg, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // A malformed or empty body, or a null bean, reports "修改失败".
            failedResponse();
        }
    }

    private void failedResponse() {
        try {
            OnFailedResponse(0, "修改失败", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
