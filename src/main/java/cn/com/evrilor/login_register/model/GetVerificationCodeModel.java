/*
 * Requests a verification code from the server. StartRequest reads name, accesstoken and code from
 * the map, encrypts the name together with the device soft token and the app key, picks one of two
 * endpoints by code, and posts asynchronously. The network callback hands the body to releaseJson,
 * which parses it with Gson into resultBean and reports through the BaseModel callbacks, always
 * tagged "1". filterStatus from BaseModel gets the first look at the status, and when it returns
 * true neither callback fires here.
 */
package cn.com.evrilor.login_register.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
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
 * 对 获取验证码操作的model
 */
public class GetVerificationCodeModel extends BaseModel implements DataParseInterface {
    /**
     * Holds the last parsed reply and is replaced on each releaseJson call, so it reflects only
     * the most recent response.
     */
    private JsonReturnsResultBean resultBean = new JsonReturnsResultBean();
    private Context context;
    private XinerHttp xinerHttp;

    public GetVerificationCodeModel(Context context) {
        super(context);
        this.context = context;
        // One XinerHttp client per model instance, reused for every request this model sends.
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // These stay empty only when param is null; a non-null map without a key yields null,
        // which string concatenation turns into the text "null".
        String name = "";
        String accesstoken = "";
        String code = "";

        if (param != null) {
            name = (String) param.get("name");
            accesstoken = (String) param.get("accesstoken");
            code = (String) param.get("code");
        }
        try {

            MyAes myAes = new MyAes();
            String softToken = Utils.getSoftTokenStr(context);
            // The fields are joined with a double-quote character as separator, e.g. name abc
            // gives abc"<softToken>"<APPKEY> before encryption.
            String encryptStr = myAes.encrypt(name + "\"" + softToken + "\"" + Constant.APPKEY);
            encryptStr = Utils.replaceNamePass(encryptStr);
            AjaxParams params = new AjaxParams();
            params.put("encryptStr", encryptStr);
            String url = "";

            // Only code "1" goes to the password-code endpoint without a token; any other value,
            // including null or empty, goes to the phone-binding endpoint and also sends
            // accesstoken.
            if ("1".equals(code)) {
                url = Constant.HEADQUARTERS_INTERFACE + Constant.GET_VERIFICATION_CODE_PASSWORD;
            } else {
                // 其他情况需带上 accesstoken
                params.put(Constant.ACCESSTOKEN, accesstoken);
                url = Constant.HEADQUARTERS_INTERFACE + Constant.BINDING_PHONE_GETCODE;
            }

            xinerHttp.post(url, params, new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    try {
                        // Transport errors pass errorNo and strMsg through unchanged.
                        OnFailedResponse(errorNo, strMsg, "1");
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
        } catch (Exception e1) {
            // Any exception while building or sending the request, such as a non-String map value
            // or an encryption error, is reported as a failure with code 0 and an empty message
            // instead of reaching the caller.
            try {
                OnFailedResponse(0, "", "1");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void releaseJson(String json) {
        try {
            Gson gson = new Gson();
            resultBean = gson.fromJson(json, JsonReturnsResultBean.class);
            if (resultBean == null) {
                OnFailedResponse(0, "", "1");
            } else {
                // When filterStatus returns true, the status has been handled there and this
                // method reports nothing.
                boolean filterResult = filterStatus(resultBean.getStatus(), resultBean.getMsg());
                if (!filterResult) {
                    // Only the exact status string "1" counts as success; any other status
                    // forwards the server's msg.
                    if ("1".equals(resultBean.getStatus())) {
                        OnSuccessResponse("1");
                    } else {
                        OnFailedResponse(0, resultBean.getMsg(), "1");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON makes Gson throw, which lands here and becomes a generic failure
            // tagged "1".
            try {
                OnFailedResponse(0, "", "1");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
