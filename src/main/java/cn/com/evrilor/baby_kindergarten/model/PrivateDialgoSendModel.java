/*
 * Sends a private chat message by posting the caller's content, recording seconds, group, cuid and
 * rid, plus fixed token, bid and content-type values, to the private-message endpoint. The reply
 * is parsed into a bean; on status "1" the returned message id and time are stored in fields and
 * success is raised, after which callers read them through getBackData. Other statuses and parse
 * errors raise failure, using a localized send-failed string when the server gives no message.
 * Success and failure callbacks from this class carry the tag "dialogSend", except where
 * filterStatus handles the reply itself.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.FamilyChatReturnBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PrivateDialgoSendModel extends BaseModel implements DataParseInterface {
    /**
     * Kept for the resource lookups of the fallback failure text.
     */
    private Context context ;
    /**
     * This field and dbTime start empty and are only overwritten by a status "1" reply, so they
     * keep the previous send's values after a later failure.
     */
    private String sendMsgID = "" ;
    private String dbTime = "" ;
    private XinerHttp xinerHttp ;

    public PrivateDialgoSendModel(Context context) {
        super(context);
        this.context = context ;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // Each value is cast to String, so a non-String entry throws ClassCastException before any
        // request is made; absent keys give null.
        String preContent = (String) param.get("preContent");
        String mReocrdSecond = (String) param.get("mReocrdSecond");
        String rgroupid = (String) param.get("rgroupid");
        String cuid = (String) param.get("cuid");
        String rid = (String) param.get("rid");

        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        params.put("bid", Constant.MID);
        String url = Utils.getActualUrl(Constant.PRIVATE_MESSAGE_SEND);

        params.put("content", preContent);
        params.put("second", mReocrdSecond);
        params.put("contenttype", Constant.CONTENT_TYPE);
        params.put("rgroupid", rgroupid);
        params.put("cuid", cuid);
        params.put("rid", rid);

        xinerHttp.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Transport errors pass through with the library's error number and message.
                failedResponse(errorNo, strMsg);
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
            FamilyChatReturnBean resultBean = gson.fromJson(json,
                    FamilyChatReturnBean.class);
            boolean filterResult = filterStatus(resultBean.getStatus(),
                    resultBean.getMsg());
            if (!filterResult) {
                if ("1".equals(resultBean.getStatus())) {
                    // A success reply must include a data object; if it is missing, the exception
                    // lands in the catch below and becomes a failure instead of a success.
                    sendMsgID = resultBean.getData().getId();
                    dbTime = resultBean.getData().getTime();
                    successResponse();
                } else {
                    String msg = "";
                    // For example, status "0" with an empty msg reports the send_failedStr
                    // resource instead of a blank message.
                    if(TextUtils.isEmpty(resultBean.getMsg())) {
                        msg = context.getString(R.string.send_failedStr);
                    } else {
                        msg = resultBean.getMsg();
                    }
                    failedResponse(0 , msg);
                }
            }
        } catch (Exception e) {
            // Reached for malformed JSON or a null bean, always with error code 0.
            failedResponse(0, context.getString(R.string.send_failedStr));
            e.printStackTrace();
        }
    }

    /**
     * Catches Exception, not just JSONException, so errors thrown by the failure callback do not
     * propagate back into the HTTP callback.
     */
    private void failedResponse(int errorNo , String msg) {
        try {
            OnFailedResponse(errorNo, msg, "dialogSend");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void successResponse() {
        try {
            OnSuccessResponse("dialogSend") ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new map on each call with keys "sendMsgID" and "dbTime"; both values are empty
     * strings until a send succeeds.
     */
    public Map<String, Object> getBackData() {
        Map<String, Object> map = new HashMap<>();
        map.put("sendMsgID" , sendMsgID) ;
        map.put("dbTime", dbTime);
        return map;
    }
}
