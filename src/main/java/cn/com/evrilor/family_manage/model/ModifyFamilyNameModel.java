/*
 * Renames a family mailbox on the server. StartRequest posts the new name, boxnum, id and access
 * token as form fields to the family edit action, and the HTTP callback passes the reply to
 * releaseJson. releaseJson parses the reply as a JsonReturnsResultBean and reports success or
 * failure through BaseModel. Most callbacks carry an empty tag; only the case flagged by
 * filterStatus uses Constant.DNF_CODE.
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

public class ModifyFamilyNameModel extends BaseModel implements DataParseInterface {
    private Context context;
    private XinerHttp xinerHttp;

    public ModifyFamilyNameModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    /**
     * familyName;//家庭名称
     * boxnum;//家庭信箱邮政编码
     * familyId//家庭信箱ID
     */
    @Override
    public void StartRequest(Map<String, Object> param) {
        // String.valueOf maps an absent key to the text "null", which is then sent as the field
        // value, so the caller must fill all three keys.
        String familyName = String.valueOf(param.get("familyName"));
        String boxnum = String.valueOf(param.get("boxnum"));
        String familyId = String.valueOf(param.get("familyId"));

        AjaxParams params = new AjaxParams();
        params.put("name", familyName);
        params.put("boxnum", boxnum);
        params.put("id", familyId);
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        // All data goes in the POST body, and the URL carries only the module and action.
        // ModityFamilyHeaderModel uses the same action, sending an icon field instead of a name.
        String url = new StringBuilder(String.valueOf(Constant.HEADQUARTERS_INTERFACE)).append("m=family&a=edit").toString();
        xinerHttp.post(url, params, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Transport errors keep the library's error number and message.
                super.onFailure(t, errorNo, strMsg);
                try {
                    OnFailedResponse(errorNo, strMsg, "");
                } catch (Exception e) {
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
            JsonReturnsResultBean resultBean = gson.fromJson(json, JsonReturnsResultBean.class);
            boolean filterResult = filterStatus(resultBean.getStatus(), resultBean.getMsg());
            // When BaseModel's filterStatus flags the reply, the failure is reported with code 0
            // and the DNF_CODE tag instead of the empty tag used on the other paths.
            if (filterResult) {
              OnFailedResponse(0,"",Constant.DNF_CODE);
            } else {
                if (resultBean != null) {
                    // Status "1" is success; any other status sends the server's message to the
                    // listener with code 0.
                    if("1".equals(resultBean.getStatus())){
                        try {
                            OnSuccessResponse("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            OnFailedResponse(0, resultBean.getMsg(), "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, for example from an unparsable body, becomes a failure with code 0,
            // an empty message and an empty tag.
            e.fillInStackTrace();
            try {
                OnFailedResponse(0,"","");
            } catch (JSONException e2) {
                e.printStackTrace();
            }
        }
    }
}
