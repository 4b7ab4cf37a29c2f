/*
 * Submits the second step of password recovery. StartRequest encrypts the name, verification code
 * and both password entries into one encryptStr and posts it to the phone-password verification
 * endpoint. releaseJson parses the reply with Gson and reports success only on status "1";
 * otherwise it forwards the server's msg. All callbacks carry an empty tag, and no filterStatus
 * check is applied.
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
 * 对 找回密码下一步操作的model
 */
public class RetrievePasswordNextPageModel extends BaseModel implements DataParseInterface {
    /**
     * Holds the most recent parsed reply, or null after an empty body.
     */
    private JsonReturnsResultBean resultBean = new JsonReturnsResultBean();
    private Context context;
    private XinerHttp xinerHttp;

    public RetrievePasswordNextPageModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // Reading the map sits inside the try too, so a non-String value causes a
        // ClassCastException that is reported through OnFailedResponse rather than thrown to the
        // caller.
        try {
            String name = "";
            String code = "";
            String password = "";
            String password2 = "";
            // A null param sends four empty fields; a missing key gives null, which concatenates
            // as "null".
            if (param != null) {
                name = (String) param.get("name");
                code = (String) param.get("code");
                password = (String) param.get("password");
                password2 = (String) param.get("password2");
            }

            MyAes myAes = new MyAes();
            // No app key is appended here: the plain text is name"code"password"password2, e.g.
            // a"1234"x"x.
            String encryptStr = myAes.encrypt(name + "\"" + code + "\"" + password + "\""
                    + password2);
            encryptStr = Utils.replaceNamePass(encryptStr);
            AjaxParams params = new AjaxParams();
            params.put("encryptStr", encryptStr);
            String url = Constant.HEADQUARTERS_INTERFACE + Constant.VERIFY_PHONE_PASSWORD;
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
            e.printStackTrace();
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
            // An empty body makes Gson return null, which the next check handles.
            resultBean = gson.fromJson(json, JsonReturnsResultBean.class);
            if (resultBean == null) {
                OnFailedResponse(0, "", "");
            } else {
                // Only status "1" counts as success; any other value forwards msg, which may
                // itself be null.
                if ("1".equals(resultBean.getStatus())) {
                    OnSuccessResponse("");
                } else {
                    OnFailedResponse(0, resultBean.getMsg(), "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON becomes a generic failure with code 0 and an empty message.
            try {
                OnFailedResponse(0, "", "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
