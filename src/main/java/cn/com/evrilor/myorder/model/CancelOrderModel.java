/*
 * Cancels one order by id and reports the outcome. StartRequest puts the orderId into the cancel
 * endpoint's query and posts only the access key. releaseJson treats status "1" as success and
 * reports "cancelOrder". Every failure path, whether network, server status or parse error, passes
 * "submitStyle" as the third argument to OnFailedResponse.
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

public class CancelOrderModel extends BaseModel implements DataParseInterface {

    private XinerHttp xinerHttp;
    private Context context;

    public CancelOrderModel(Context ctx) {
        super(ctx);
        xinerHttp = new XinerHttp(ctx);
        context = ctx;
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // The id is concatenated into the URL as given; a missing entry becomes the text "null".
        String orderId = (String) param.get("orderId");
        AjaxParams pamrams = new AjaxParams();
        pamrams.put(Constant.ACCESSTOKEN, Constant.KEY);
        String url = Constant.SUPERIORPRODUCT_HOSTADDRESS  + "ctl=receipt&act=cancel" + "&order_id=" + orderId;
        xinerHttp.post(url, pamrams, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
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
            Type type = new TypeToken<ResultDataBean>() {
            }.getType();
            ResultDataBean resultDataBean = gSon.fromJson(json, type);
            boolean filterResult = filterStatus(resultDataBean.getStatus(), resultDataBean.getMsg());
            if (!filterResult) {
                // Only the status is read; any data in the reply is ignored.
                if ("1".equals(resultDataBean.getStatus())) {
                    OnSuccessResponse("cancelOrder");
                } else {
                    OnFailedResponse(0, resultDataBean.getMsg(), "submitStyle");
                }
            }
        } catch (Exception e) {
            // A parse error, including a null bean from an empty body, falls back to the
            // connection_fail string resource.
            try {
                OnFailedResponse(0, context.getString(R.string.connection_fail), "submitStyle");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
