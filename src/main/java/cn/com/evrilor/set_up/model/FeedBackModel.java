/*
 * Sends one feedback text to the headquarters interface and reports the result through the
 * ServerResponse callbacks inherited from BaseModel. StartRequest posts the text both as a form
 * parameter and URL-encoded in the query. The HTTP callback passes transport failures straight on
 * and hands the response body to releaseJson. releaseJson parses the body into
 * JsonReturnsResultBean and decides between success and one of several kinds of failure report.
 */
package cn.com.evrilor.set_up.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

/**
 * 意见反馈
 *
 */
public class FeedBackModel extends BaseModel implements DataParseInterface {

    /**
     * 网络
     */
    private XinerHttp xinerHttp;

    /**
     * 接受json的bean
     */
    private JsonReturnsResultBean resultBean = new JsonReturnsResultBean();

    /**
     * context
     */
    private Context context;

    /**
     * 构造函数
     *
     * @param context
     */
    public FeedBackModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    /*
        * (non-Javadoc)
        * @see
        * cn.com.evrilor.in.DataParseInterface#StartRequest(java.util
        * .Map)
        */
    @Override
    public void StartRequest(Map<String, Object> param) {
        // 请求参数处理
        String contentStr = "";
        // A null map leaves the content as the empty string.
        if (param != null) {
            contentStr = (String) param.get("content");
        }
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        params.put("bid", Constant.BID);
        params.put("content", contentStr);
        // URLEncoder.encode without a charset uses the platform default encoding; for example "a
        // b&c" becomes "a+b%26c", so the text cannot break the query.
        String url = Constant.HEADQUARTERS_INTERFACE + Constant.FEED_BACK + "&content=" + URLEncoder.encode(contentStr);
        // 请求接口，成功调用方法releaseJson，失败错误调用外部接口OnFailedResponse
        xinerHttp.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                try {
                    OnFailedResponse(errorNo, strMsg, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                releaseJson(json);
            }
        });
    }

    /*
        * (non-Javadoc)
        * @see cn.com.evrilor.in.DataParseInterface#releaseJson
        * (java.lang.String)
        */
    @Override
    public void releaseJson(String json) {
        try {
            Gson gson = new Gson();
            // Gson returns null for an empty body, which is reported as a failure with no message.
            resultBean = gson.fromJson(json, JsonReturnsResultBean.class);
            if (resultBean == null) {
                OnFailedResponse(0, "", "");
            } else {
                // 筛选公共错误
                boolean filterResult = filterStatus(resultBean.getStatus(), resultBean.getMsg());
                // filterStatus handles the status codes shared across interfaces; when it takes
                // the response, the listener gets DNF_CODE as the code instead of a message.
                if (filterResult) { // 如果已筛选在这里结束，如果不是公共错误的数据继续执行
                    OnFailedResponse(0, "", Constant.DNF_CODE);
                } else {
                    // Only status "1" counts as success; any other status forwards the server's
                    // msg.
                    if ("1".equals(resultBean.getStatus())) {
                        // 成功handle
                        OnSuccessResponse("");
                    } else {
                        // 失败handle
                        OnFailedResponse(0, resultBean.getMsg(), "");
                    }
                }

            }
        } catch (Exception e) {
            // Malformed JSON, or an exception thrown from inside a callback above, ends up here as
            // a failure with no message or code.
            try {
                OnFailedResponse(0, "", "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
