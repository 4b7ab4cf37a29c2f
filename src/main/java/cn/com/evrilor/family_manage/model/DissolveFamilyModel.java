/*
 * Posts a dissolve request to the family module's dismiss action, with the mailbox number and
 * family id as form fields alongside the access token. releaseJson parses the reply into
 * JsonReturnsResultBean and reports one outcome. A filtered status fails with Constant.DNF_CODE,
 * and status "1" succeeds with the tag "DissolveFamily". Any other status, a transport error or a
 * parse error fails with that same tag.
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

/**
 * @ClassName: DissolveFamilyModel
 * @Description:解散邮箱
 */

public class DissolveFamilyModel extends  BaseModel implements DataParseInterface {
    
    private Context context;
    private XinerHttp xinerHttp;
    public DissolveFamilyModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // String.valueOf yields the text "null" for an absent key, and that text is posted as the
        // field value.
        String boxnum = String.valueOf(param.get("boxnum"));
        String familyId = String.valueOf(param.get("familyId"));
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
        ajaxParams.put("boxnum", boxnum);
        ajaxParams.put("id", familyId);
        String url = new StringBuilder().append(Constant.HEADQUARTERS_INTERFACE).append("m=family&a=dismiss").toString();
        xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    // Transport errors keep the library's error number and message and are tagged
                    // "DissolveFamily".
                    OnFailedResponse(errorNo, strMsg, "DissolveFamily");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String t) {
                releaseJson(t);
            }

        });
    }

    @Override
    public void releaseJson(String t) {
        try {
            //利用Gson解析数据
            Gson gson = new Gson();
            JsonReturnsResultBean dissolveFamilyBean = gson.fromJson(t, JsonReturnsResultBean.class);
            boolean resultStatus = filterStatus(dissolveFamilyBean.getStatus(), dissolveFamilyBean.getMsg());  
            // A true filterStatus result becomes failure code 0 with an empty message and
            // Constant.DNF_CODE. A JSONException from that call falls to the outer catch, and a
            // second failure tagged "DissolveFamily" follows.
            if (resultStatus ) {  
                //状态已被过滤，返回失败
                OnFailedResponse(0, "",Constant.DNF_CODE);
            } else {  
                // No null check is needed at this point, because a null bean would already have
                // thrown at filterStatus and been caught below.
                if("1".equals(dissolveFamilyBean.getStatus())){
                    //解散邮箱成功
                    try {
                        OnSuccessResponse("DissolveFamily");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    //解散邮箱失败
                    try {
                        OnFailedResponse(0, dissolveFamilyBean.getMsg(), "DissolveFamily");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            //解散邮箱失败
            try {
                // Covers malformed JSON and a null body, for which Gson returns null so getStatus
                // throws.
                OnFailedResponse(0, "","DissolveFamily");
            } catch (JSONException e1) {
                e.printStackTrace();
            }
        }
    }

}
