/*
 * Adds a favorite on the server. StartRequest puts the item id, title, attachment and a module
 * code derived from cateid into the POST body and posts it to the favorite-add URL. The reply goes
 * to releaseJson, which reports through the inherited callbacks with the tag "Enshrine".
 */
package cn.com.evrilor.happy.model;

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

public class EnshrineModel extends BaseModel implements DataParseInterface {

    private Context context;
    private XinerHttp xinerHttp;

    public EnshrineModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {

        String readId = String.valueOf(param.get("readId"));
        String titles = String.valueOf(param.get("titles"));
        String attachment = String.valueOf(param.get("attachment"));
        String cateid = String.valueOf(param.get("cateid"));

        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        // The fields travel in the POST body, not in the query string; absent map entries are sent
        // as the text "null".
        params.put("pid", readId);
        params.put("title", titles);
        params.put("attachment", attachment);

        // cateid picks the module code, for example cateid "3" sends module "37". Any other
        // cateid, including a missing one, sends an empty module.
        String module = "";
        if ("3".equals(cateid)) {
            module = "37";
        } else if ("4".equals(cateid)) {
            module = "36";
        } else if ("2".equals(cateid)) {
            module = "38";
        }

        params.put("module", module);

        String url = Constant.HEADQUARTERS_INTERFACE + "m=favorite&a=add";

        xinerHttp.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                try {
                    // Network failures pass on the library's error number and message.
                    OnFailedResponse(errorNo, strMsg, "Enshrine");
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
            JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(json,
                    JsonReturnsResultBean.class);

            boolean filterResult = filterStatus(jsonReturnsResultBean.getStatus(), jsonReturnsResultBean.getMsg());
            // When filterStatus returns true, no callback fires from this method.
            if (!filterResult) {

                // 账号没有在其他设备登录
                if ("1".equals(jsonReturnsResultBean.getStatus())) {
                    try {
                        OnSuccessResponse("Enshrine");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    try {
                        OnFailedResponse(0, jsonReturnsResultBean.getMsg(), "Enshrine");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        } catch (Exception e) {
            // Parse failures or a null bean end here and are reported with error number 0 and an
            // empty message.
            try {
                OnFailedResponse(0, "", "Enshrine");
            } catch (JSONException e1) {
                e.printStackTrace();
            }
        }
    }
}
