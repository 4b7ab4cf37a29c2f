/*
 * Sends an mbCancel request for the user held in Constant.UID, with the mailbox number and family
 * id from the parameter map as form fields and the access token beside them. The reply goes from
 * onSuccess to releaseJson, which parses it into JsonReturnsResultBean. A filtered status fails
 * with Constant.DNF_CODE, and status "1" succeeds with the tag "ExitFamily". Other statuses,
 * transport errors and parse errors fail with that same tag.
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
 * @ClassName: ExitFamilyModel
 * @Description:退出邮箱
 */

public class ExitFamilyModel extends BaseModel implements DataParseInterface {
    
    private Context context;
    private XinerHttp xinerHttp;
    public ExitFamilyModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // Absent keys become the text "null" through String.valueOf and are posted as such.
        String familyId = String.valueOf(param.get("familyId"));
        String boxnum = String.valueOf(param.get("boxnum"));
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
        ajaxParams.put("boxnum", boxnum);
        // The uid comes from Constant.UID, not from the parameter map, so the map has no say over
        // which user is sent.
        ajaxParams.put("uid", Constant.UID);
        ajaxParams.put("id", familyId);
        String url = new StringBuilder().append(Constant.HEADQUARTERS_INTERFACE).append("m=mailbox&a=mbCancel").toString();
        xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    // Transport errors keep the library's error number and message and are tagged
                    // "ExitFamily".
                    OnFailedResponse(errorNo, strMsg, "ExitFamily");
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
            JsonReturnsResultBean exitFamilyBean = gson.fromJson(t, JsonReturnsResultBean.class);
            boolean resultStatus = filterStatus(exitFamilyBean.getStatus(), exitFamilyBean.getMsg());  
            // A true filterStatus result becomes failure code 0 with an empty message and
            // Constant.DNF_CODE; a JSONException from that call leads to a second failure from the
            // outer catch.
            if (resultStatus ) {  
                //状态已被过滤，返回失败
                OnFailedResponse(0, "",Constant.DNF_CODE);
            } else {  
                // Always true here, because exitFamilyBean was already dereferenced for
                // filterStatus; a null reply never reaches this branch.
                if(exitFamilyBean!=null){
                    if("1".equals(exitFamilyBean.getStatus())){
                        //退出邮箱成功
                        try {
                            OnSuccessResponse("ExitFamily");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        //退出邮箱失败
                        try {
                            OnFailedResponse(0, exitFamilyBean.getMsg(), "ExitFamily");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON, or a null body that makes getStatus throw, ends here as failure code
            // 0 with an empty message.
            e.fillInStackTrace();
            //退出邮箱失败
            try {
                OnFailedResponse(0, "","ExitFamily");
            } catch (JSONException e1) {
                e.printStackTrace();
            }
        }
    }

}
