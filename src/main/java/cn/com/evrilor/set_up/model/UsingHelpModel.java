/*
 * Fetches the list of help categories and keeps them as id/name maps. StartRequest ignores its
 * param and posts only the access token to the getCateList URL. releaseJson parses the body into
 * UsingHelpBean, appends one map per DataBean to the public helpList and signals success.
 * Otherwise it reports the server's message, the transport error or the parse failure through
 * OnFailedResponse.
 */
package cn.com.evrilor.set_up.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.set_up.protocol.UsingHelpBean;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 使用帮助数据
 *
 */
public class UsingHelpModel extends BaseModel implements DataParseInterface {

    /**
     * 使用帮助分类数据
     */
    public List<Map<String, Object>> helpList = new ArrayList<Map<String, Object>>();
    /**
     * 网络
     */
    private XinerHttp xinerHttp;
    /**
     * 接受json的bean
     */
    private UsingHelpBean usingHelpBean;
    /**
     * 使用帮助分类数据的key值
     */
    private String[] readKey = {"id", "name"};
    /**
     * context
     */
    private Context context;

    public UsingHelpModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    /**
     * param may be null because it is never read.
     */
    @Override
    public void StartRequest(Map<String, Object> param) {
        // 请求参数处理

        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        String url = Constant.HEADQUARTERS_INTERFACE + "m=explain&a=getCateList";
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

    @Override
    public void releaseJson(String json) {
        try {
            Gson gson = new Gson();
            usingHelpBean = gson.fromJson(json, UsingHelpBean.class);
            // Only status "1" is success; a null bean from an empty body throws on getStatus and
            // is reported by the catch below as a failure with an empty message.
            if ("1".equals(usingHelpBean.getStatus())) {
                if (usingHelpBean.getData() != null) {
                    List<UsingHelpBean.DataBean> dataListBeans = usingHelpBean.getData();
                    if (dataListBeans != null && dataListBeans.size() > 0) {
                        for (int i = 0; i < dataListBeans.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            String id = dataListBeans.get(i).getId();
                            String name = dataListBeans.get(i).getName();
                            map.put(readKey[0], id);
                            map.put(readKey[1], name);
                            helpList.add(map);
                        }

                    }

                }
                // Fires even when no categories came back, so the listener must handle an empty
                // helpList.
                OnSuccessResponse("");
            } else {
                OnFailedResponse(0, usingHelpBean.getMsg(), "");
            }

        } catch (Exception e) {
            try {
                OnFailedResponse(0, "", "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

    }
}
