/*
 * Submits an order evaluation by posting the status, json and orderId entries of the param map,
 * with the access key, to the comes insert endpoint. The success callback hands the body to
 * releaseJson, which parses a ResultDataBean, checks it with filterStatus and calls
 * OnSuccessResponse on status "1". Every failure path passes "submitEvaluate" as the third
 * OnFailedResponse argument, the same tag the success call uses.
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.R;
import cn.com.evrilor.family.protocol.ResultDataBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;

/**
 * 提交评价
 * 
 */
public class SubmitEvaluateModel extends BaseModel implements DataParseInterface {
    private XinerHttp xinerHttp;// 网络接口类
    /**
     * Used only to read the connection_fail string resource when parsing throws.
     */
    private Context context;

    public SubmitEvaluateModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
        this.context = context;
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        String status = (String) param.get("status");//状态
        String json = (String) param.get("json");//json数据
        String orderId = (String) param.get("orderId");//订单id
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);// 密钥key
        params.put("status", status);
        // The json entry is posted unchanged as a single string field.
        params.put("json", json);
        params.put("order_id", orderId);
        String url = new StringBuilder(
                Constant.SUPERIORPRODUCT_HOSTADDRESS).append(
                "ctl=comes&act=insert").toString();// 地址
        xinerHttp.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    // Transport errors forward the library's error code and message under the same
                    // "submitEvaluate" tag.
                    OnFailedResponse(errorNo, strMsg, "submitEvaluate");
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
            Gson gSon = new Gson();
            Type typeOfT = new TypeToken<ResultDataBean>() {
            }.getType();
            ResultDataBean resultDataBean = gSon.fromJson(
                    json, typeOfT);
            boolean filterResult = filterStatus(resultDataBean.getStatus(),
                    resultDataBean.getMsg());// 根据status过滤掉一些特定的状态
            if (filterResult) {
                return;
            }
            // Other statuses that pass filterStatus forward the server's msg with code 0.
            if ("1".equals(resultDataBean.getStatus())) {
                OnSuccessResponse("submitEvaluate");
                return;
            } else {
                OnFailedResponse(0, resultDataBean.getMsg(), "submitEvaluate");
                return;
            }
        } catch (Exception e) {
            // An exception, including one from a null parse result, reports the localized
            // connection_fail string.
            try {
                OnFailedResponse(0, context.getString(R.string.connection_fail),
                        "submitEvaluate");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return;
        }
    }
}
