/*
 * Asks the payment endpoint to build a payment for a request token and keeps the returned data
 * bean for the caller. StartRequest posts the access key and the caller's accessToken as
 * request_token. releaseJson parses the reply and stores its data.
 * OnSuccessResponse("buildPayment") fires only when status is "1" and data is present.
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.R;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.BuildOrderPaymentBean;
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

public class BuildPaymentModel extends BaseModel implements DataParseInterface {
    private XinerHttp xinerHttp;
    /**
     * Null until a reply with status "1" arrives; that reply overwrites it even when its data is
     * null.
     */
    private BuildOrderPaymentBean.BuildOrderPaymentDataBean dataBean;
    private Context context;

    public BuildOrderPaymentBean.BuildOrderPaymentDataBean getDataBean() {
        return dataBean;
    }

    public void setDataBean(BuildOrderPaymentBean.BuildOrderPaymentDataBean dataBean) {
        this.dataBean = dataBean;
    }

    public BuildPaymentModel(Context ctx) {
        super(ctx);
        xinerHttp = new XinerHttp(ctx);
        context = ctx;
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // A missing entry yields null, which is passed to AjaxParams as the request_token value.
        String accessToken = (String) param.get("accessToken");
        AjaxParams pamrams = new AjaxParams();
        pamrams.put(Constant.ACCESSTOKEN, Constant.KEY);
        pamrams.put("request_token", accessToken);
        String url = Constant.SUPERIORPRODUCT_PAYMENT_HOST + "alipay/payment.php?act=build";
        xinerHttp.post(url, pamrams, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    OnFailedResponse(errorNo, strMsg, "");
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
            Type type = new TypeToken<BuildOrderPaymentBean>() {
            }.getType();
            BuildOrderPaymentBean buildOrderPaymentBean = gSon.fromJson(json, type);
            boolean filterResult = filterStatus(buildOrderPaymentBean.getStatus(), buildOrderPaymentBean.getMsg());
            if (!filterResult) {
                if ("1".equals(buildOrderPaymentBean.getStatus())) {
                    dataBean = buildOrderPaymentBean.getData();
                    // Status "1" with null data fires no callback, so the caller hears nothing for
                    // that reply.
                    if (dataBean != null) {
                        OnSuccessResponse("buildPayment");
                    }
                } else {
                    // A non-"1" status forwards the server's own message as the failure text.
                    OnFailedResponse(0, buildOrderPaymentBean.getMsg(), "");
                }
            }
        } catch (Exception e) {
            try {
                OnFailedResponse(0, context.getString(R.string.connection_fail), "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
