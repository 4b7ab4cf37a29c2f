/*
 * Fetches one help article by id and exposes its data to the listener. StartRequest posts the
 * access token to a view URL that carries the id. releaseJson parses the body into
 * UseHelpDetailBean, stores its data in detailDataBean and then signals success, or signals
 * failure with the server's message.
 */
package cn.com.evrilor.set_up.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.set_up.protocol.UseHelpDetailBean;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 使用帮助详情
 *
 */
public class HelpDetailModel extends BaseModel implements DataParseInterface {

    /**
     * 网络
     */
    private XinerHttp xinerHttp;

    private Context context;
    private UseHelpDetailBean useHelpDetailBean;

    /**
     * Set only on a status "1" response and before OnSuccessResponse, so it can be read from
     * inside that callback; a failed response leaves the previous value in place.
     */
    public UseHelpDetailBean.DetailDataBean detailDataBean;


    /**
     * 构造函数
     *
     * @param context
     */
    public HelpDetailModel(Context context) {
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
        String useId = "";
        if (param != null) {
            // A null map gives "&id="; a map without useId gives "&id=null" through string
            // concatenation.
            useId = (String) param.get("useId");
        }
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        String url = Constant.HEADQUARTERS_INTERFACE + "m=explain&a=view" + "&id=" + useId;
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
            useHelpDetailBean = gson.fromJson(json, UseHelpDetailBean.class);
            // An empty body makes Gson return null, so getStatus throws and the catch below
            // reports a failure with an empty message.
            if ("1".equals(useHelpDetailBean.getStatus())) {
                detailDataBean = useHelpDetailBean.getData();
                OnSuccessResponse("");
            } else {
                OnFailedResponse(0, useHelpDetailBean.getMsg(), "");
            }

        } catch (Exception e) {
            // Parse errors and exceptions from the callbacks all become a failure with no message
            // or code.
            try {
                OnFailedResponse(0, "", "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

    }
}
