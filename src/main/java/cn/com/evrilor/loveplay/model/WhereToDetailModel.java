/*
 * Fetches the detail content for one advertised item and turns it into display blocks for
 * registered listeners. StartRequest posts an access token to a URL built from the adId, and on a
 * reply hands the text to releaseJson. releaseJson parses it with Gson and lets filterStatus
 * intercept some statuses. Only status "1" with a data section fills the shared list and signals
 * success with code "whereToDetail". Every other outcome, except statuses that filterStatus
 * handles, signals failure.
 */
package cn.com.evrilor.loveplay.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.GraphicTextMixedBean;
import cn.com.evrilor.loveplay.protocol.WhereToDetailsBean;
import cn.com.evrilor.loveplay.protocol.WhereToDetailsListBean;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 优选产品详情
 */
public class WhereToDetailModel extends BaseModel implements DataParseInterface {
    /**
     * Created once with the model's Context and reused for every request.
     */
    private XinerHttp xinerHttp;

    /**
     * Content blocks in reply order; they pile up across requests unless a request sets isClean.
     * Read it through getList after the "whereToDetail" success callback.
     */
    private List<GraphicTextMixedBean> list = new ArrayList<>();
    /**
     * Assigned before its null check, so a status "1" reply without data leaves this null.
     */
    private WhereToDetailsBean.WhereToDetailsDataBean dataBean;

    public WhereToDetailModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
    }

    public List<GraphicTextMixedBean> getList() {
        return list;
    }

    public void setList(List<GraphicTextMixedBean> list) {
        this.list = list;
    }

    public WhereToDetailsBean.WhereToDetailsDataBean getDataBean() {
        return dataBean;
    }

    public void setDataBean(WhereToDetailsBean.WhereToDetailsDataBean dataBean) {
        this.dataBean = dataBean;
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // param must carry a String "adId" and a non-null Boolean "isClean", since the latter is
        // unboxed.
        String adId = (String) param.get("adId");
        final boolean isClean = (Boolean) param.get("isClean");
        AjaxParams params;
        params = new AjaxParams();
        // The token goes in the POST body, while adId travels in the query string.
        params.put(Constant.ACCESSTOKEN, Constant.KEY);

        // For example, adId "12" gives the host followed by "ctl=article&act=view&ad_link=12".
        String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=article&act=view" + "&ad_link=" + adId;
        xinerHttp.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    // HTTP failures reach listeners with an empty code, and a JSONException thrown
                    // by a listener is only printed.
                    OnFailedResponse(errorNo, strMsg, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String json) {
                // Clearing only on success keeps old blocks in place when a request fails.
                if (isClean) {
                    if (list != null) {
                        list.clear();
                    }
                }
                releaseJson(json);
            }
        });
    }

    @Override
    public void releaseJson(String json) {
        try {
            Gson gSon = new Gson();
            Type type = new TypeToken<WhereToDetailsBean>() {
            }.getType();
            WhereToDetailsBean whereToDetailsBean = gSon.fromJson(json, type);
            // A true result ends the method here with no success or failure callback.
            boolean filterResult = filterStatus(whereToDetailsBean.getStatus(), whereToDetailsBean.getMsg());
            if (!filterResult) {
                // Putting the literal first means a missing status falls to the failure branch
                // instead of throwing.
                if ("1".equals(whereToDetailsBean.getStatus())) {
                    dataBean = whereToDetailsBean.getData();
                    if (dataBean == null) {
                        OnFailedResponse(0, "", "");
                        return;
                    }

                    List<WhereToDetailsListBean> listBean = dataBean.getContent();
                    // Null or empty content still counts as success, with nothing added.
                    if (listBean != null && listBean.size() != 0) {
                        for (int i = 0; i < listBean.size(); i++) {
                            // Each entry's contype becomes contentType and details becomes
                            // content, keeping order.
                            String contentType = listBean.get(i).getContype();
                            String content = listBean.get(i).getDetails();

                            GraphicTextMixedBean graphicTextMixedBean = new GraphicTextMixedBean();
                            graphicTextMixedBean.setContentType(contentType);
                            graphicTextMixedBean.setContent(content);
                            list.add(graphicTextMixedBean);
                        }
                    }
                    OnSuccessResponse("whereToDetail");
                } else {
                    OnFailedResponse(0, "", "");
                }
            }
        } catch (Exception e) {
            // Malformed JSON, a null parse result or an exception thrown by a success listener all
            // end as a failure callback.
            try {
                OnFailedResponse(0, "", "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
