/*
 * Sends a phone check to one of two endpoints, chosen by code. With code "1", only the encrypted
 * name and verification_registeredStr go to the VERIFY_PHONE endpoint; any other code also sends
 * accesstoken, to the BINDING_PHONE endpoint. releaseJson parses the reply into resultBean and
 * lets filterStatus from BaseModel handle the status first; otherwise it reports success on status
 * "1". Callbacks carry an empty tag.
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
 * 验证手机是否注册 Model
 */
public class VerifyMobilePhoneModel extends BaseModel implements DataParseInterface {
    /**
     * Replaced by each parsed reply, so it holds only the latest response.
     */
    private JsonReturnsResultBean resultBean = new JsonReturnsResultBean();
    private Context context;
    private XinerHttp xinerHttp;

    public VerifyMobilePhoneModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        try {
            String code = "";
            String name = "";
            String verification_registeredStr = "";
            String accesstoken = "";
            // A null param sends empty fields and takes the binding branch, since an empty code is
            // not "1".
            if (param != null) {
                name = (String) param.get("name");
                verification_registeredStr = (String) param.get("verification_registeredStr");
                accesstoken = (String) param.get("accesstoken");
                code = (String) param.get("code");
            }

            MyAes myAes = new MyAes();
            // Only two fields are joined, by a single double quote, with no app key or soft token,
            // e.g. name and 1234 give name"1234 before encryption.
            String encryptStr = myAes.encrypt(name + "\"" + verification_registeredStr);
            encryptStr = Utils.replaceNamePass(encryptStr);
            AjaxParams params = new AjaxParams();
            params.put("encryptStr", encryptStr);

            String url = "";

            // The branch rule matches the verification-code request: "1" sends no token, and any
            // other value, null included, adds accesstoken.
            if ("1".equals(code)) {
                url = Constant.HEADQUARTERS_INTERFACE + Constant.VERIFY_PHONE;
            } else {
                // 其他情况需带上 accesstoken
                params.put(Constant.ACCESSTOKEN, accesstoken);
                url = Constant.HEADQUARTERS_INTERFACE + Constant.BINDING_PHONE;
            }

            xinerHttp.post(url, params, new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    try {
                        // Transport errors pass errorNo and strMsg through unchanged.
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
            // An exception while reading the map, encrypting or posting becomes a failure with
            // code 0 and an empty message.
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
            resultBean = gson.fromJson(json, JsonReturnsResultBean.class);
            if (resultBean == null) {
                OnFailedResponse(0, "", "");
            } else {
                // When filterStatus returns true, it has dealt with the status and neither
                // callback fires here.
                boolean filterResult = filterStatus(resultBean.getStatus(), resultBean.getMsg());
                if (!filterResult) {
                    if ("1".equals(resultBean.getStatus())) {
                        OnSuccessResponse("");
                    } else {
                        OnFailedResponse(0, resultBean.getMsg(), "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Malformed JSON makes Gson throw and ends here as a generic failure with an empty
                // tag.
                OnFailedResponse(0, "", "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
