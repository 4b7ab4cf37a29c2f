/*
 * Changes a family mailbox's icon on the server, using a path that an earlier upload returned.
 * StartRequest posts boxnum, icon, id and the access token to the family edit action. The reply
 * goes to releaseJson, which parses a JsonReturnsResultBean and reports through BaseModel with the
 * tag "ModityFamilyHeader". The upload itself is not done here; the caller must pass its returned
 * path under "uploadBackUrl".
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

public class ModityFamilyHeaderModel extends BaseModel implements DataParseInterface {
    private Context context;
    private XinerHttp xinerHttp;

    public ModityFamilyHeaderModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    /**
     * uploadBackUrl:上传服务器返回的路径
     * boxnum:家庭信箱邮政编码
     * familyId:家庭信箱ID
     * **/
    @Override
    public void StartRequest(Map<String, Object> param) {
        // Missing keys become the text "null" through String.valueOf and are posted as is, so all
        // three entries must be present in the map.
        String uploadBackUrl = String.valueOf(param.get("uploadBackUrl"));
        String boxnum = String.valueOf(param.get("boxnum"));
        String familyId = String.valueOf(param.get("familyId"));

        AjaxParams params = new AjaxParams();
        params.put("boxnum", boxnum);
        // The upload path is sent as the icon field. Unlike ModifyFamilyNameModel, which calls the
        // same edit action, this request sends no name field.
        params.put("icon", uploadBackUrl);
        params.put("id", familyId);
        params.put(Constant.ACCESSTOKEN, Constant.KEY);

        String url = new StringBuilder(String.valueOf(Constant.HEADQUARTERS_INTERFACE)).append("m=family&a=edit").toString();

        xinerHttp.post(url, params, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Network failures pass on the library's error number and message unchanged.
                super.onFailure(t, errorNo, strMsg);
                try {
                    OnFailedResponse(errorNo, strMsg, "ModityFamilyHeader");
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
            // If filterStatus returns true, this method makes no callback at all.
            boolean filterResult = filterStatus(resultBean.getStatus(), resultBean.getMsg());
            if (filterResult) {
            } else {
                if (resultBean != null) {
                    // Only status "1" is success; any other status forwards the server's message
                    // with code 0.
                    if("1".equals(resultBean.getStatus())){
                        try {
                            OnSuccessResponse("ModityFamilyHeader");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            OnFailedResponse(0, resultBean.getMsg(), "ModityFamilyHeader");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Parsing errors, including the null bean Gson gives for an empty body, end as a
            // failure with code 0 and an empty message.
            e.fillInStackTrace();
            try {
                OnFailedResponse(0,"","ModityFamilyHeader");
            } catch (JSONException e2) {
                e.printStackTrace();
            }
        }
    }
}
