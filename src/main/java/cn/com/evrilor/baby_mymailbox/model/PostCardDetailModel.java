/*
 * Fetches one mailbox picture-and-text item from the server and hands the result to the BaseModel
 * callbacks. StartRequest picks the base URL and bid based on whether the caller is the allBaby
 * page, then posts through XinerHttp. The response callback feeds releaseJson, which stores the
 * parsed data in the public data field before OnSuccessResponse fires with tag postCardDetal.
 * Failures go through OnFailedResponse, and a status of -1 is reported there with tag delete.
 */
package cn.com.evrilor.baby_mymailbox.model;

import android.content.Context;

import cn.com.evrilor.baby_mymailbox.protocol.PostCardDetailBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * @descrption: 图文(我的信箱)详情数据解析
 */
public class PostCardDetailModel extends BaseModel implements DataParseInterface {

    /**
     * Assigned only on a status 1 response, just before the success callback, so it is read there;
     * on every other outcome it keeps its previous value.
     */
    public PostCardDetailBean.PostCardDetailDataBean data;
    private XinerHttp xinerHttp;
    private PostCardDetailBean postCardDetailBean;

    public PostCardDetailModel(Context context) {
        super(context);
        //初始化网络请求相关操作
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(final Map<String, Object> param) {

        // These stay empty when param is null. A map missing one of the keys yields null instead,
        // and the URL concatenation below writes that as the text null.
        String ActivityStr = "";
        String bid = "";
        String tosubmitread = "";
        String id = "";
        String gardeurl = "";
        // 获取图文id
        if (param != null) {
            //判断是从个人页面还是其他页面传过来的  allBaby 其他
            ActivityStr = (String) param.get("ActivityStr");
            bid = (String) param.get("bid");
            tosubmitread = (String) param.get("tosubmitread");
            id = (String) param.get("id");
            gardeurl = (String) param.get("gardeurl");
        }
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);

        String url;
        // Only the allBaby caller supplies its own bid and gardeurl. Every other caller uses
        // Constant.BID and the default base URL from Utils.getActualUrl.
        if ("allBaby".equals(ActivityStr)) {
            params.put("bid", bid);
            url = Utils.allBabyGetActualUrl(Constant.BABY_TRENDS_DETAIL, gardeurl)
                    + "id=" + id
                    + "&tosubmitread=" + tosubmitread;
        } else {
            params.put("bid", Constant.BID);
            url = Utils.getActualUrl(Constant.BABY_TRENDS_DETAIL)
                    + "id=" + id
                    + "&tosubmitread=" + tosubmitread;
        }

        xinerHttp.post(url, params, (new AjaxCallBack<String>() {
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            public void onSuccess(String json) {
                //数据解析
                releaseJson(json);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                //网络请求失败
                try {
                    // Transport failures are reported with the postCardDetal tag and the library's
                    // error number and message, and then the superclass handler runs.
                    OnFailedResponse(errorNo, strMsg, "postCardDetal");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onFailure(t, errorNo, strMsg);
            }
        }));
    }

    @Override
    public void releaseJson(String json) {

        try {
            Gson gson = new Gson();
            postCardDetailBean = gson.fromJson(json, PostCardDetailBean.class);
            // Gson returns null for an empty body, and that case is reported as a failure with an
            // empty message and tag.
            if (postCardDetailBean == null) {
                OnFailedResponse(0, "", "");
            } else {
                // When filterStatus returns true, this method raises no callback of its own.
                boolean filterResult = filterStatus(postCardDetailBean.getStatus(), postCardDetailBean.getMsg());
                if (!filterResult) {
                    // Status 1 is success. Status -1 is reported with tag delete, and any other
                    // status with tag postCardDetal.
                    if ("1".equals(postCardDetailBean.getStatus())) {
                        data = postCardDetailBean.getData();
                        //网络请求成功
                        OnSuccessResponse("postCardDetal");
                    } else if ("-1".equals(postCardDetailBean.getStatus())) {
                        OnFailedResponse(0, postCardDetailBean.getMsg(), "delete");
                    } else {
                        OnFailedResponse(0, postCardDetailBean.getMsg(), "postCardDetal");
                    }
                }
            }
        } catch (Exception e) {
            try {
                // Any exception, including malformed JSON, ends as a postCardDetal failure,
                // carrying the bean's msg when a bean is held.
                OnFailedResponse(0, postCardDetailBean != null ? postCardDetailBean.getMsg() : "", "postCardDetal");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
