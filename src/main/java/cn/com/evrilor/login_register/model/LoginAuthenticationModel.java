/*
 * Sends a credential string to the authorize endpoint and reports the outcome. StartRequest posts
 * the namepass value unchanged as encryptStr. On success, releaseJson parses the body into the
 * public attestationBean, which callers can read once a callback fires. Every outcome is tagged
 * "1", and no filterStatus check is applied.
 */
package cn.com.evrilor.login_register.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.login_register.protocol.AttestationLoginBean;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

public class LoginAuthenticationModel extends BaseModel implements DataParseInterface {

    /**
     * Public and replaced on each parse, so it holds the latest reply, or null when Gson returned
     * null.
     */
    public AttestationLoginBean attestationBean = new AttestationLoginBean();


    private Context context;
    private XinerHttp xinerHttp;

    public LoginAuthenticationModel(Context context) {
        super(context);

        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {

        String namepass = "";
        if (param != null) {
            // Sent as-is as encryptStr; this model applies no encryption of its own.
            namepass = (String) param.get("namepass");
        }


        AjaxParams params = new AjaxParams();
        params.put("encryptStr", namepass);

        String url = Constant.HEADQUARTERS_INTERFACE + "m=users&a=authorize";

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
                    OnFailedResponse(0, "", "1");
                } catch (JSONException e) {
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
            // An empty body makes Gson return null, which the next check turns into a generic
            // failure.
            attestationBean = gson.fromJson(json, AttestationLoginBean.class);
            if (attestationBean == null) {
                OnFailedResponse(0, "", "1");
            } else {
                // Success requires a status of exactly "1"; otherwise the server's msg is
                // forwarded.
                if ("1".equals(attestationBean.getStatus())) {
                    OnSuccessResponse("1");
                } else {
                    OnFailedResponse(0, attestationBean.getMsg(), "1");
                }
            }


        } catch (Exception e) {
            e.fillInStackTrace();
            // Parse or callback exceptions become a generic failure tagged "1".
            try {
                OnFailedResponse(0, "", "1");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

    }
}
