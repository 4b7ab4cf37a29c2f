/*
 * Places an order by posting the chosen address id and a message to the flow adddone endpoint. The
 * success callback passes the body to releaseJson, which parses a SubmitOrderSuccessBean and
 * checks it with filterStatus. On status "1" with non-null data, it stores that data in dataBean
 * and calls OnSuccessResponse with "submitOrder". Every failure path tags OnFailedResponse with
 * "submitOrder" too. A rejected status sends the server message; missing data or a parse exception
 * sends the connection_fail string.
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.R;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.SubmitOrderSuccessBean;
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
 * 提交订单
 * 
 */
public class SubmitOrderModel extends BaseModel implements DataParseInterface {
    private XinerHttp xinerHttp;// 网络接口类
    private Context context;
    /**
     * Holds the data of the latest status-"1" reply. It is assigned before the null check, so a
     * status-"1" reply without data leaves it null.
     */
    private SubmitOrderSuccessBean.SubmitOrderSuccessDataBean dataBean;

    public SubmitOrderSuccessBean.SubmitOrderSuccessDataBean getDataBean() {
        return dataBean;
    }

    public void setDataBean(SubmitOrderSuccessBean.SubmitOrderSuccessDataBean dataBean) {
        this.dataBean = dataBean;
    }

    public SubmitOrderModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
        this.context = context;
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // Both entries are read with String casts, so any other type stored in param throws
        // ClassCastException here.
        String addressId = (String) param.get("addressId");// 地址储存的id
        String message = (String) param.get("message");// 备注，留言
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);// 密钥key
        params.put("address_id", addressId);
        params.put("message", message);
        String url = new StringBuilder(
                Constant.SUPERIORPRODUCT_HOSTADDRESS).append(
                "ctl=flow&act=adddone").toString();// 地址
        xinerHttp.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    OnFailedResponse(errorNo, strMsg, "submitOrder");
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
            Type typeOfT = new TypeToken<SubmitOrderSuccessBean>() {
            }.getType();
            SubmitOrderSuccessBean submitOrderSuccessBean = gSon
                    .fromJson(json, typeOfT);
            boolean filterResult = filterStatus(
                    submitOrderSuccessBean.getStatus(),
                    submitOrderSuccessBean.getMsg());// 根据status过滤掉一些特定的状态
            if (filterResult) {
                return;
            }
            if ("1".equals(submitOrderSuccessBean.getStatus())) {
                // Status "1" alone is not enough: with null data the reply is reported like a
                // connection failure, using connection_fail.
                dataBean = submitOrderSuccessBean.getData();
                if (dataBean != null) {
                    OnSuccessResponse("submitOrder");
                    return;
                }
                OnFailedResponse(0, context.getString(R.string.connection_fail),
                        "submitOrder");
                return;
            } else {
                // Server-side rejections forward the reply's msg with code 0.
                OnFailedResponse(0, submitOrderSuccessBean.getMsg(),
                        "submitOrder");
                return;
            }
        } catch (Exception e) {
            // Any exception, including one from a null parse result, reports connection_fail.
            try {
                OnFailedResponse(0, context.getString(R.string.connection_fail),
                        "submitOrder");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return;
        }
    }
}
