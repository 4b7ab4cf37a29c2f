/*
 * Exchanges a login token for an access token and session data. StartRequest posts the device soft
 * token and the caller's tokenStr to the accessToken endpoint. releaseJson parses the reply into
 * an AccreditLoginBean. On status "1" it writes accesstoken, expires, username, phone and uid to
 * the "user_data" preferences, sets the request headers, and copies values into static Constant
 * fields before calling OnSuccessResponse. Every callback here is tagged "2".
 */
package cn.com.evrilor.login_register.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.login_register.protocol.AccreditLoginBean;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

public class LoginAuthorizationModel extends BaseModel implements DataParseInterface {

    /**
     * Opened only on a successful reply and stays null until then.
     */
    private SharedPreferences userInfoShare;
    private Context context;
    private XinerHttp xinerHttp;
    private AccreditLoginBean accreditLoginBean = new AccreditLoginBean();

    public LoginAuthorizationModel(Context mContext) {
        super(mContext);
        this.context = mContext;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {

        String tokenStr = "";

        if (param != null) {
            // A null param leaves tokenStr empty; a map without the key gives null.
            tokenStr = (String) param.get("tokenStr");
        }

        // stoken comes from the device through Utils, not from the caller's map.
        String stoken = Utils.getSoftTokenStr(context);
        AjaxParams params = new AjaxParams();
        params.put("stoken", stoken);
        params.put("token", tokenStr);
        String url = Constant.HEADQUARTERS_INTERFACE + "m=users&a=accessToken";
        xinerHttp.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    // Network failures drop errorNo and strMsg and report code 0 with an empty
                    // message.
                    OnFailedResponse(0, "", "2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                releaseJson(json);
            }
        });
    }

    @Override
    public void releaseJson(String json) {

        try {
            Gson gson = new Gson();
            accreditLoginBean = gson.fromJson(json, AccreditLoginBean.class);
            if (accreditLoginBean != null) {

                if ("1".equals(accreditLoginBean.getStatus())) {

                    // getData() is dereferenced without a check; if it were null, the resulting
                    // NullPointerException is caught below and reported as a generic failure.
                    String accesstoken = accreditLoginBean.getData()
                            .getAccesstoken();
                    String expires = accreditLoginBean.getData().getExpires();
                    String uid = accreditLoginBean.getData().getUid();
                    String name = accreditLoginBean.getData().getUsername();
                    String phone_num = accreditLoginBean.getData().getTelephone();
                    // A null or empty phone is stored as the placeholder text 未绑定, meaning "not
                    // bound", rather than as a blank.
                    if (TextUtils.isEmpty(phone_num)) {
                        phone_num = "未绑定";
                    }
                    userInfoShare = context.getSharedPreferences("user_data"
                            , Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = userInfoShare.edit();
                    editor.putString("accesstoken", accesstoken);
                    editor.putString("expires", expires);
                    editor.putString("username", name);
                    editor.putString("user_phone", phone_num);
                    editor.putString("uid", uid);
                    // commit() writes synchronously, so the values are saved before the headers
                    // and statics are set and success is reported.
                    editor.commit();
                    // Headers are set from the new accesstoken and uid just received.
                    Utils.setRequestHeaders(mContext, accesstoken, uid);
                    // These static fields mirror the saved preferences in memory and are
                    // overwritten on each successful call.
                    Constant.KEY = accesstoken;
                    Constant.EXPIRES = expires;
                    Constant.UID = uid;
                    Constant.PHONE = phone_num;


                    // Success is reported only after the preferences, headers and statics have all
                    // been updated.
                    OnSuccessResponse("2");
                } else {

                    OnFailedResponse(0, accreditLoginBean.getMsg(), "2");
                }
            } else {
                OnFailedResponse(0, "", "2");
            }
        } catch (Exception e) {
            // Any exception during parsing or storing becomes a generic failure tagged "2"; if it
            // occurs after commit, the preferences have already changed.
            e.fillInStackTrace();
            try {
                OnFailedResponse(0, "", "2");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
