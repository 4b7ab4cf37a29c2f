/*
 * Sends a follow request for a nursery from its detail page and reports the result with an empty
 * tag. StartRequest posts the nursery id as pid, together with the access token and fixed type and
 * module values, to the headquarters VOTE_ATTENTION address. The HTTP callback hands the body to
 * releaseJson or forwards the transport error. releaseJson treats status "1" as success and
 * otherwise forwards the server message, while a null map or a parse exception yields the fixed
 * "关注失败" failure.
 */
package cn.com.evrilor.baby_kindergarten.model;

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
 * 幼儿园详情页关注请求model
 */
public class KinderGartenDetailModel extends BaseModel implements DataParseInterface {
    //添加网络请求的框架实例
    private XinerHttp xinerHttp ;
    
    public KinderGartenDetailModel(Context context) {
        super(context);
        
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        if (param == null) {
            
            //如果是异常状态
            failedResponse();
        }else {
            // An absent "nid" entry is sent as the text "null" in pid.
            String nid = String.valueOf(param.get("nid"));
            AjaxParams ajaxParams = new AjaxParams() ;
            ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
            ajaxParams.put("pid", nid);
            // type "2" and module "34" are fixed literals sent on every call; only pid changes
            // between requests.
            ajaxParams.put("type", "2");
            ajaxParams.put("module", "34");
            
            // Built from HEADQUARTERS_INTERFACE like the reply model, not through
            // YellowPagesgetActualUrl.
            String url = Constant.HEADQUARTERS_INTERFACE + Constant.VOTE_ATTENTION;
            xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                }

                @Override
                public void onSuccess(String t) {
                   releaseJson(t);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    try {
                        OnFailedResponse(errorNo, strMsg, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
            });
        }
        
    }

    @Override
    public void releaseJson(String json) {
        
        try {
            Gson gson = new Gson();
            // A null bean from an empty body makes the getStatus call below throw, which the outer
            // catch turns into the fixed failure.
            JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(json, JsonReturnsResultBean.class);
            //检查登录是否是异常还是单纯的不成功
            boolean filterResult = filterStatus(jsonReturnsResultBean.getStatus(), jsonReturnsResultBean.getMsg());
            //如果是异常状态 jsonReturnsResultBean直接返回
            if (!filterResult) {
                //失败、成功和异常通过status确定
                if ("1".equals(jsonReturnsResultBean.getStatus())) {
                    // 关注成功
                    try {
                        OnSuccessResponse("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        String msg = jsonReturnsResultBean.getMsg() ;
                        // The server message goes out unchanged with errorNo 0, even when it is
                        // empty.
                        OnFailedResponse(0, msg, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e) {
            failedResponse();
        }
        
    }
    
    //失败
    private void failedResponse() {
        try {
            String msg = "关注失败";
            OnFailedResponse(0, msg, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
