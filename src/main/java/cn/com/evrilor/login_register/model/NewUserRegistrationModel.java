/*
 * Registers a new account. StartRequest encrypts the name, password and confirmation with the app
 * key and posts them to the register endpoint with policy "1". On success, releaseJson stores the
 * returned accesstoken, expires and uid, along with the submitted name, in the "user_data"
 * preferences, then starts PushService and sets the request headers. The name is kept in nameStr
 * between the two calls because releaseJson stores that value rather than a name from the reply.
 * Callbacks carry an empty tag.
 */
package cn.com.evrilor.login_register.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.login_register.protocol.AccreditLoginBean;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.service.PushService;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyAes;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 对 新用户注册操作的model
 */
public class NewUserRegistrationModel extends BaseModel implements DataParseInterface {

    /**
     * Written by StartRequest and read back by releaseJson when the reply arrives.
     */
    private String nameStr = "";
    private AccreditLoginBean resultBean = new AccreditLoginBean();

    private Context context;
    private XinerHttp xinerHttp;

    public NewUserRegistrationModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        String pass = "";
        String topass = "";
        if (param != null) {
            // A null param leaves nameStr at its previous value, which is empty on first use.
            nameStr = (String) param.get("nameStr");
            pass = (String) param.get("pass");
            topass = (String) param.get("topass");
        }

        try {
            MyAes myAes = new MyAes();
            // The fields are joined with double-quote separators, e.g. name, pass and topass give
            // name"pass"topass"<APPKEY> before encryption.
            String namepass = myAes.encrypt(nameStr + "\"" + pass + "\"" + topass + "\"" + Constant.APPKEY);
            namepass = Utils.replaceNamePass(namepass);

            AjaxParams params = new AjaxParams();
            params.put("encryptStr", namepass);
            // policy is sent as "1" with every registration.
            params.put("policy", "1");
            String url = Constant.HEADQUARTERS_INTERFACE + "m=users&a=register";
            xinerHttp.post(url, params, new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);

                    try {
                        // Transport errors pass errorNo and strMsg through, with an empty tag.
                        OnFailedResponse(errorNo, strMsg, "");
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
        } catch (Exception e) {
            e.fillInStackTrace();
            // An exception from encryption or request setup becomes a failure with code 0 and an
            // empty message.
            try {
                OnFailedResponse(0, "", "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }


    }

    @Override
    public void releaseJson(String json) {
        try {
            Gson gson = new Gson();
            resultBean = gson.fromJson(json, AccreditLoginBean.class);
            if (resultBean == null) {
                OnFailedResponse(0, "", "");
            } else {
                // Success requires a status of exactly "1"; getData() is then dereferenced, so a
                // missing data object throws into the catch below.
                if ("1".equals(resultBean.getStatus())) {
                    String accesstoken = resultBean.getData().getAccesstoken();
                    String expires = resultBean.getData().getExpires();
                    String uid = resultBean.getData().getUid();
                    SharedPreferences userInfoShare = context.getSharedPreferences("user_data", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = userInfoShare.edit();
                    editor.putString("accesstoken", accesstoken);
                    editor.putString("expires", expires);
                    editor.putString("uid", uid);
                    // UID is the only Constant field updated here; KEY, EXPIRES and PHONE keep
                    // their previous values.
                    Constant.UID = uid;
                    editor.putString("username", nameStr);
                    // user_phone is stored as an empty string, not the 未绑定 placeholder that the
                    // token exchange writes.
                    editor.putString("user_phone", "");

                    editor.commit();

                    // PushService starts only after the new session data is committed.
                    PushService.actionStart(context);
                    Utils.setRequestHeaders(mContext,accesstoken,uid);
                    OnSuccessResponse("");

                } else {
                    OnFailedResponse(0, resultBean.getMsg(), "");
                }
            }
        } catch (Exception e) {
            // Parse failures and missing data become a generic failure with an empty tag.
            e.printStackTrace();
            try {
                OnFailedResponse(0, "", "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
