/*
 * Asks the server to delete one order and reports the result through BaseModel's response
 * callbacks. StartRequest posts the access key to a URL carrying the order id. A transport failure
 * goes straight to OnFailedResponse with its error number. A received body goes to releaseJson,
 * which turns the parsed status into a success tagged "affirmDeleteOrder" or a failure with the
 * server's message.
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

public class AffirmDeleteOrderModel extends BaseModel implements DataParseInterface {
    private XinerHttp xinerHttp;
    private Context context;

    public AffirmDeleteOrderModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
        this.context = context;
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // The caller must put the order id under "orderId". It travels in the query string, not in
        // the posted params.
        String orderId = (String) param.get("orderId");
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);

        String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=receipt&act=del"
                + "&order_id=" + orderId;

        xinerHttp.post(url, params, new AjaxCallBack<String>() {

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    OnFailedResponse(errorNo, strMsg, "submitStyle");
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
            Type builderType = new TypeToken<ResultDataBean>() {
            }.getType();
            ResultDataBean resultDataBean = gSon.fromJson(json, builderType);
            // When filterStatus returns true, the status is treated as handled there and nothing
            // is reported from this method.
            boolean filterResult = filterStatus(resultDataBean.getStatus(), resultDataBean.getMsg());
            if (!filterResult) {
                // Only the status "1" counts as success; any other status fails with the server's
                // msg.
                if ("1".equals(resultDataBean.getStatus())) {
                    OnSuccessResponse("affirmDeleteOrder");
                } else {
                    OnFailedResponse(0, resultDataBean.getMsg(), "submitStyle");
                }
            }
        } catch (Exception e) {
            try {
                OnFailedResponse(0, context.getString(R.string.connection_fail), "submitStyle");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

    }
}
