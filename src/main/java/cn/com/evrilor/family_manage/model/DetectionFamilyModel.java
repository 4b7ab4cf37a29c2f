/*
 * Checks a mailbox number with the getFamBoxnum action of the family module. StartRequest sends
 * the value found under the "familyNum" key as the boxnum form field beside the access token, and
 * releaseJson parses the reply into DetectionFamilyBean. The parsed bean is kept in the public
 * detectionFamilyBean field, and every callback from this class carries the tag "DetectionFamily".
 */
package cn.com.evrilor.family_manage.model;

import android.content.Context;

import cn.com.evrilor.family_manage.protocol.DetectionFamilyBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 
 * @ClassName: DetectionFamilyModel
 * @Description:创建邮箱检查
 */

public class DetectionFamilyModel extends BaseModel implements DataParseInterface {
    
    private Context context;
    private XinerHttp xinerHttp;
    /**
     * Assigned on every reply Gson can parse, including failure statuses, so it may hold a bean
     * whose status is not "1". A null reply sets it to null, and a JSON syntax error leaves the
     * previous value in place.
     */
    public DetectionFamilyBean detectionFamilyBean;
    public DetectionFamilyModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        String familyNum = String.valueOf(param.get("familyNum"));
        String url = new StringBuilder().append(Constant.HEADQUARTERS_INTERFACE).append("m=family&a=getFamBoxnum").toString();
        AjaxParams ajaxParams = new AjaxParams();
        // The map key is familyNum, but the server field it fills is boxnum.
        ajaxParams.put("boxnum", familyNum);
        ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
        xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    OnFailedResponse(errorNo, strMsg, "DetectionFamily");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                releaseJson(t);
            }

        });
    }

    @Override
    public void releaseJson(String t) {
        try {
            //利用Gson解析数据
            Gson gson = new Gson();
            detectionFamilyBean = gson.fromJson(t, DetectionFamilyBean.class);
            boolean resultStatus = filterStatus(detectionFamilyBean.getStatus(), detectionFamilyBean.getMsg());  
            // When filterStatus returns true, no callback is made for this reply.
            if (!resultStatus ) {  
                //根据返回的结果判断请求是否成功，报错说明
                if("1".equals(detectionFamilyBean.getStatus())){
                    // Status "1" is the only success value; the stored bean carries the rest of
                    // the reply, so only the tag is passed on.
                    try {
                        OnSuccessResponse("DetectionFamily");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    //检查失败
                    try {
                        OnFailedResponse(0, detectionFamilyBean.getMsg(), "DetectionFamily");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON, or a null body that makes detectionFamilyBean null and getStatus
            // throw, ends here as failure code 0 with an empty message.
            e.fillInStackTrace();
            // 数据解析失败
            try {
                OnFailedResponse(0, "","DetectionFamily");
            } catch (JSONException e1) {
                e.printStackTrace();
            }
        }
    }
}
