/*
 * Looks up one user by uid on the server and derives a display name for them. StartRequest stores
 * the uid and posts the access token to the unknown-contacts URL, with the uid appended to the
 * query. The reply reaches releaseJson, which picks the name and then notifies through BaseModel
 * with the tag "newUser". The uid and chosen name stay in fields, so callers can read them through
 * getUid and getName once the success callback fires.
 */
package cn.com.evrilor.family_manage.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.UnKnownContactBean;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

public class GetUserNameModel extends BaseModel implements DataParseInterface {
    private Context context;
    private XinerHttp xinerHttp;
    /**
     * Both fields start empty and keep their last values. name changes only on a status "1" reply,
     * so after a failure it still holds the previous result.
     */
    private String uid = "";
    private String name = "";

    public GetUserNameModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // The cast requires the uid entry to be a String; any other type throws ClassCastException
        // before any request is sent.
        uid = (String) param.get("uid");
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        String url = new StringBuilder(String.valueOf(Constant.HEADQUARTERS_INTERFACE)).append(Constant.FAMILY_GET_UNKNOWN_CONTACTS).append("uid=").append(uid)
                .toString();
        xinerHttp.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Network errors are forwarded through failedResponse with the library's code and
                // message.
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
            UnKnownContactBean contactsBean = gson.fromJson(json, UnKnownContactBean.class);
            // Only status "1" counts as success; unlike the other models here, there is no
            // filterStatus step.
            if ("1".equals(contactsBean.getStatus())) {
                UnKnownContactBean.UnKnownContactDataBean contactsDataBean = contactsBean.getData();
                String username = contactsDataBean.getUsername();
                String nickname = contactsDataBean.getNickname();
                String notename = contactsDataBean.getFnotename();
                // Priority is note name, then nickname, then username, each skipped when null or
                // empty. For example, an empty note name and the nickname "Bob" give "Bob", while
                // a non-empty note name beats both.
                if (TextUtils.isEmpty(notename)) {
                    if(TextUtils.isEmpty(nickname)){
                        name = username;
                    }else {
                        name = nickname;
                    }
                } else {
                    name = notename;
                }
                successResponse();
            } else {
                failedResponse(0,"");
            }

        } catch (Exception e) {
            failedResponse(0,"");
            e.printStackTrace();
        }
    }

    /**
     * Wraps the checked-exception call so that both callback paths report failures the same way,
     * always under the tag "newUser".
     */
    private void failedResponse(int errorNo, String msg){
        try {
            OnFailedResponse(errorNo, msg, "newUser");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void successResponse(){
        try {
            OnSuccessResponse("newUser");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }
}
