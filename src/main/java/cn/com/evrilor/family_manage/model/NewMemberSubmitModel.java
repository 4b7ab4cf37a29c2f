/*
 * Asks the server to add a user to a family mailbox. StartRequest posts the mailbox's boxnum, the
 * user id taken from the "rid" entry and the access token to the mbAddMember action. The reply
 * goes to releaseJson, which parses a JsonReturnsResultBean and reports success or failure through
 * BaseModel, always with the tag "NewMemberSubmit".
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

public class NewMemberSubmitModel extends BaseModel implements DataParseInterface {
    private Context context;
    private XinerHttp xinerHttp;

    public NewMemberSubmitModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    /***
     * familyBoxNum ;//家庭信箱邮政编码
     * rid;//被邀请人id
     */
    @Override
    public void StartRequest(Map<String, Object> param) {
        // The map keys differ from the posted field names: familyBoxNum is sent as boxnum and rid
        // as uid. String.valueOf sends an absent key as the text "null".
        String familyBoxNum = String.valueOf(param.get("familyBoxNum"));
        String rid = String.valueOf(param.get("rid"));

        AjaxParams params = new AjaxParams();
        params.put("boxnum", familyBoxNum);
        params.put("uid", rid);
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        // Both values go in the POST body; the URL carries only the module and action.
        String url = new StringBuilder(String.valueOf(Constant.HEADQUARTERS_INTERFACE)).append("m=mailbox&a=mbAddMember").toString();
        xinerHttp.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Transport failures forward the library's error number and message to the
                // listener.
                super.onFailure(t, errorNo, strMsg);
                try {
                    OnFailedResponse(errorNo, strMsg, "NewMemberSubmit");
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
            JsonReturnsResultBean resultBean = gson.fromJson(json, JsonReturnsResultBean.class);
            boolean filterResult = filterStatus(resultBean.getStatus(), resultBean.getMsg());
            // A true result from BaseModel's filterStatus leads to no callback from this method.
            if (filterResult) {
            } else {
                if (resultBean != null) {
                    // Status "1" reports success; any other status sends the server's message with
                    // code 0.
                    if("1".equals(resultBean.getStatus())){
                        try {
                            OnSuccessResponse("NewMemberSubmit");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            OnFailedResponse(0, resultBean.getMsg(), "NewMemberSubmit");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while parsing, such as from a malformed or empty body, produces a
            // failure with code 0 and an empty message.
            e.fillInStackTrace();
            try {
                OnFailedResponse(0,"","NewMemberSubmit");
            } catch (JSONException e2) {
                e.printStackTrace();
            }
        }
    }
}
