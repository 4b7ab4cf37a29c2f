/*
 * Adds a member to a family box by posting boxnum, uid and the access token to the mbAddMember
 * endpoint. The reply is parsed into JsonReturnsResultBean and reported with the tag "addFam":
 * status "1" gives success, and any other status gives a failure with the server message. An
 * invalid token is reported as a failure tagged with Constant.DNF_CODE instead.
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

public class AddFamilyMemberModel extends BaseModel implements
        DataParseInterface {

    /**
     * These keep the values of the last request made through this model.
     */
    private String familyBoxNum = "";// 家族box
    private String memberUid = "";// 成员Uid
    private XinerHttp xinerHttp;
    private Context context;

    public AddFamilyMemberModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
        this.context = context;
    }

    @Override
    public void StartRequest(Map<String, Object> map) {
        // There is no null check, and the casts expect String values: a null map throws, and a
        // value of another type throws ClassCastException.
        familyBoxNum = (String) map.get("boxnum");
        memberUid = (String) map.get("uid");
        AjaxParams params = new AjaxParams();
        params.put("boxnum", familyBoxNum);
        params.put("uid", memberUid);
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        String url = Constant.HEADQUARTERS_INTERFACE + "m=mailbox&a=mbAddMember";
        xinerHttp.post(url, params, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                failedResponse(errorNo, strMsg);
            }

            @Override
            public void onSuccess(String json) {
                releaseJson(json);
            }
        });

    }

    @Override
    public void releaseJson(String jsonData) {
        try {
            Gson gson = new Gson();
            JsonReturnsResultBean resultBean = gson.fromJson(jsonData, JsonReturnsResultBean.class);
            boolean isInvalidToken = filterStatus(resultBean.getStatus(), resultBean.getMsg());
            if (isInvalidToken) {
                // Unlike the other models, an invalid token is reported here as a failure with an
                // empty message and the DNF_CODE tag.
                OnFailedResponse(0, "", Constant.DNF_CODE);
            } else if ("1".equals(resultBean.getStatus())) {
                successResponse();
            } else {
                failedResponse(0, resultBean.getMsg());
            }
        } catch (Exception e) {
            // Any parse error, including a null bean from empty input, becomes an add-failed
            // report with code 0.
            failedResponse(0, "添加失败");
            e.fillInStackTrace();
        }
    }

    /**
     * Shared by transport failures and server-side rejections, so listeners always receive the
     * "addFam" tag.
     */
    private void failedResponse(int errorCode, String msgStr) {
        try {
            OnFailedResponse(errorCode, msgStr, "addFam");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void successResponse() {
        try {
            OnSuccessResponse("addFam");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
