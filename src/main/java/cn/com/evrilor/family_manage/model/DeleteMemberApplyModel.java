/*
 * Asks the headquarters interface to remove a member from a mailbox. StartRequest reads delUid and
 * boxnum from the parameter map, posts to the mbDelMember action with both in the query string and
 * the access token in the body, and hands the reply text to releaseJson. releaseJson parses the
 * reply with Gson into JsonReturnsResultBean and consults filterStatus. It then turns status "1"
 * into OnSuccessResponse, and any other status, a transport failure or a parse error into
 * OnFailedResponse, each with an empty third argument.
 */
package cn.com.evrilor.family_manage.model;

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
 * @ClassName: DeleteMemberApplyModel
 * @Description:申请删除成员
 */

public class DeleteMemberApplyModel extends BaseModel implements DataParseInterface {

    private Context context;
    private XinerHttp xinerHttp;

    public DeleteMemberApplyModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // String.valueOf turns a missing key into the text "null", which is then put into the URL
        // as is; no check is made here.
        final String delUid = String.valueOf(param.get("delUid"));
        final String boxnum = String.valueOf(param.get("boxnum"));
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
        String url = new StringBuilder().append(Constant.HEADQUARTERS_INTERFACE).append("m=mailbox&a=mbDelMember").append("&boxnum=").append(boxnum).append("&uid=").append(delUid).toString();
        xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    // Transport errors pass the library's error number and message straight
                    // through, and the catch keeps an exception from OnFailedResponse inside this
                    // callback.
                    OnFailedResponse(errorNo, strMsg, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String t) {
                releaseJson(t);
            }
        });
    }

    @Override
    public void releaseJson(String t) {
        try {
            // 利用Gson解析数据
            Gson gson = new Gson();
            JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(t, JsonReturnsResultBean.class);
            // When filterStatus returns true, nothing more happens here, so neither success nor
            // failure is reported from this class for that reply.
            boolean resultStatus = filterStatus(jsonReturnsResultBean.getStatus(), jsonReturnsResultBean.getMsg());
            if (!resultStatus) {
                if (jsonReturnsResultBean != null) {
                    if ("1".equals(jsonReturnsResultBean.getStatus())) {
                        // 删除成功
                        try {
                            OnSuccessResponse("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 删除失败
                        try {
                            OnFailedResponse(0, jsonReturnsResultBean.getMsg(), "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A null reply (Gson returns null, so getStatus throws) or malformed JSON lands here
            // and is reported as failure code 0 with an empty message.
            e.fillInStackTrace();
            // 删除失败
            try {
                OnFailedResponse(0, "", "");
            } catch (JSONException e1) {
                e.printStackTrace();
            }
        }
    }
}
