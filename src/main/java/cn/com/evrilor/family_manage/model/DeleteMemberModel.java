/*
 * Requests removal of a member from a mailbox through the mbDelMember action. The member comes
 * from the "id" key and the mailbox from "boxnum", and both go into the query string while the
 * access token goes in the POST body. The reply flows from onSuccess into releaseJson, which
 * parses it with Gson and reports through OnSuccessResponse or OnFailedResponse. A true result
 * from filterStatus is itself reported as a failure carrying Constant.DNF_CODE rather than
 * dropped.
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
 * 
 * @ClassName: DeleteMemberModel
 * @Description:删除成员
 */

public class DeleteMemberModel extends BaseModel implements DataParseInterface{
    private Context context;
    private XinerHttp xinerHttp;
    public DeleteMemberModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }
    @Override
    public void StartRequest(Map<String, Object> param) {
        // Missing keys become the text "null" through String.valueOf and go into the URL
        // unchecked.
        final String id = String.valueOf(param.get("id"));
        final String boxnum = String.valueOf(param.get("boxnum"));
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
        String url = new StringBuilder().append(Constant.HEADQUARTERS_INTERFACE).append(
                "m=mailbox&a=mbDelMember").append("&boxnum=").append(boxnum).append("&uid=").append(id).toString();
        xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {    
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    // Transport errors are forwarded with the library's error number and message
                    // and an empty third argument.
                    OnFailedResponse(errorNo, strMsg,"");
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
            JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(t, JsonReturnsResultBean.class);
            boolean resultStatus = filterStatus(jsonReturnsResultBean.getStatus(), jsonReturnsResultBean.getMsg());  
            // Filtered replies fail with code 0, an empty message and Constant.DNF_CODE; if that
            // call throws JSONException, the outer catch reports a second failure with an empty
            // third argument.
            if (resultStatus ) {  
                //返回 删除失败
                OnFailedResponse(0, "",Constant.DNF_CODE);
            } else {
                //根据返回的结果判断请求是否成功，报错说明
                if(jsonReturnsResultBean!=null){
                    // Only the exact string "1" counts as success; any other status, including
                    // null, forwards the server's msg as the failure text.
                    if("1".equals(jsonReturnsResultBean.getStatus())){
                        //删除成功
                        try {
                            OnSuccessResponse("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        //删除失败
                        try {
                            OnFailedResponse(0, jsonReturnsResultBean.getMsg(), "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Reached on malformed JSON or on a null body, since Gson then returns null and
            // getStatus throws.
            e.fillInStackTrace();
            //删除失败
            try {
                OnFailedResponse(0, "","");
            } catch (JSONException e1) {
                e.printStackTrace();
            }
        }
    }
}
