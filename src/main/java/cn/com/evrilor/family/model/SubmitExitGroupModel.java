/*
 * Asks the server to take the current user out of a group, and only after the server confirms
 * deletes the local cached chat records and group row for that group. StartRequest keeps the group
 * id in a field, posts the access token to a URL that carries the id, and passes the response body
 * to releaseJson. deleGroupData later reads that same field, so it always holds the id from the
 * latest StartRequest. Both network failures and parse failures report through failedResponse, and
 * both failure and success use the tag "exitGroup".
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.FamilyGroupTable;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.ReturnIdBean;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

public class SubmitExitGroupModel extends BaseModel implements DataParseInterface {
    private Context context;
    private XinerHttp xinerHttp;
    /**
     * Set on each StartRequest and read again in the asynchronous callback, so a second request
     * sent before the first reply arrives replaces the id the first reply will delete.
     */
    private String gid = "";
    private CacheUtil cacheUtil;

    public SubmitExitGroupModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
        cacheUtil = new CacheUtil(0, 0, context);
    }

    @Override
    public void StartRequest(Map<String, Object> map) {
        // The cast throws ClassCastException before any request is sent if the value is not a
        // String. A missing key gives null, which the concatenation below turns into "gid=null".
        gid = (String) map.get("gid");
        // 创建需要post的参数集合
        AjaxParams params = new AjaxParams();

        params.put(Constant.ACCESSTOKEN, Constant.KEY);

        String family_exit_group_url = Constant.HEADQUARTERS_INTERFACE
                + Constant.FAMILY_EXIT_GROUP + "gid=" + gid;

        xinerHttp.post(family_exit_group_url, params, new AjaxCallBack<String>() {

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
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
            ReturnIdBean resultBean = gson
                    .fromJson(json, ReturnIdBean.class);
            // When filterStatus returns true, this method reports nothing further for this
            // response.
            boolean dataIsEST = filterStatus(resultBean.getStatus(), resultBean.getMsg());
            if (!dataIsEST) {
                String status = resultBean.getStatus();
                // Only status "1" counts as success. Local deletion runs before successResponse,
                // so listeners see the caches already cleared.
                if ("1".equals(status)) {
                    deleGroupData();
                    successResponse();
                } else {
                    // Uses the server's message when it is non-empty. A null or empty message
                    // falls back to the localized resource string.
                    String failMsg;
                    if (!TextUtils.isEmpty(resultBean.getMsg())) {
                        failMsg = resultBean.getMsg();
                    } else {
                        failMsg = context.getString(R.string.exit_group_failureStr);
                    }
                    failedResponse(0, failMsg);
                }
            }
        } catch (Exception e) {
            // Catches any exception, including a null bean that makes getStatus throw, and reports
            // it as the generic exit failure.
            failedResponse(0, context.getString(R.string.exit_group_failureStr));
            e.printStackTrace();
        }
    }

    private void deleGroupData() {
        // Both deletions share this clause, which limits them to this group id and the current
        // user's UID, with each value passed through Utils.quote.
        String where = " gid = " + Utils.quote(gid) + " and uidcode=" + Utils.quote(Constant.UID);
        // Each table is deleted in its own try block, so a failure on the chat records does not
        // stop the group row from being removed. These errors are only printed, and success is
        // still reported.
        try {
            //删除聊天记录
            cacheUtil.dalateCacheForWhere(FamilyChatListTable.class, where);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //删除群组
            cacheUtil.dalateCacheForWhere(FamilyGroupTable.class, where);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the base callback so an exception it throws is printed and not passed back into the
     * HTTP callback.
     */
    private void failedResponse(int errorNo, String strMsg) {
        try {
            OnFailedResponse(errorNo, strMsg, "exitGroup");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void successResponse() {
        try {
            OnSuccessResponse("exitGroup");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
