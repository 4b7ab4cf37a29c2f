/*
 * Fetches the questions in one help category and keeps them as id/title maps for
 * UsingHelpItemActivity. StartRequest puts the category id into the showList URL as catid.
 * releaseJson turns each returned DataBean into a map keyed by "id" and "title", appends it to the
 * public questionList and then signals success. Transport failures, a status other than "1" and
 * parse exceptions are all reported through OnFailedResponse.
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

public class UsingHelpItemModel extends BaseModel implements DataParseInterface {

    /**
     * 联网获取的问题数据
     */
    public List<Map<String, Object>> questionList = new ArrayList<Map<String, Object>>();
    /**
     * 网络
     */
    private XinerHttp xinerHttp;

    /**
     * 接收json的bean
     */
    private UsingHelpBean usingHelpBean;

    /**
     * 获取的问题数据的key
     */
    private String[] key = {"id", "title"};
    /**
     * context
     */
    private Context context;

    /**
     * 构造函数
     *
     * @param context
     */
    public UsingHelpItemModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // 请求参数处理
        String useId = "";
        if (param != null) {
            useId = (String) param.get("useId");
        }
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        // For example, useId "7" gives HEADQUARTERS_INTERFACE followed by
        // "m=explain&a=showList&catid=7"; a null map gives an empty catid.
        String url = Constant.HEADQUARTERS_INTERFACE + "m=explain&a=showList" + "&catid=" + useId;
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
            if ("1".equals(usingHelpBean.getStatus())) {
                if (usingHelpBean.getData() != null) {
                    List<UsingHelpBean.DataBean> dataListBeans = usingHelpBean.getData();
                    if (dataListBeans != null && dataListBeans.size() > 0) {
                        // Rows are appended without clearing questionList first, so it holds the
                        // rows from every successful response this model has received.
                        for (int i = 0; i < dataListBeans.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            String id = dataListBeans.get(i).getId();
                            String title = dataListBeans.get(i).getTitle();
                            map.put(key[0], id);
                            map.put(key[1], title);
                            questionList.add(map);
                        }

                    }

                }
                // Success is signalled even when data is null or empty; the listener handles that
                // case, and the activity shows its no-data state.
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
