/*
 * Fetches one diary entry by posting the access token to a URL the caller supplies under the
 * "httpUrl" key. The JSON reply is parsed with Gson into a DiaryDetailBean, and the outcome is
 * reported through the BaseModel callbacks, tagged "diaryDetail". Status "-1" is the exception and
 * is tagged "delete". On success the data part is kept in a field that getDataBean returns, so
 * callers should read it only after the success callback. An offline device gets a failure at once
 * and no request is made.
 */
package cn.com.evrilor.baby.model;

import android.content.Context;

import cn.com.evrilor.R;
import cn.com.evrilor.baby.protocol.DiaryDetailBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * Description: 日记详情
 */
public class DiaryDetailModel extends BaseModel implements DataParseInterface{
    /**
     * Set only by a reply with status "1" and non-null data. It stays null until then and is not
     * reset by later failures, so a later failed load leaves the previous entry readable.
     */
    private DiaryDetailBean.DiaryDetailDataBean detailDataBean;//日记详情类
    private XinerHttp xinerHttp;
    private Context context;

    public DiaryDetailModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
        this.context = context;
    }

    public void StartRequest(Map<String, Object> param)
    {
        // The offline check fails with the same "NetworkNotConnect" text that onFailure passes
        // through unchanged, so listeners see one marker for both cases.
        if (!xinerHttp.isOnline(context))
        {
            failedResponse(0, "NetworkNotConnect");
        } else
        {
            // The whole URL comes from the caller. A missing key gives null here.
            String httpUrl = (String) param.get("httpUrl");
            AjaxParams params = new AjaxParams();
            params.put(Constant.ACCESSTOKEN, Constant.KEY);
            xinerHttp.post(httpUrl, params, new AjaxCallBack<String>()
            {
                public void onLoading(long count, long current)
                {
                    super.onLoading(count, current);
                }
                public void onFailure(Throwable t, int errorNo, String strMsg)
                {
                    super.onFailure(t, errorNo, strMsg);
                    String msg;
                    // Only the network marker keeps its own text. Every other library message is
                    // replaced by the localized load-failed string.
                    if ("NetworkNotConnect".equals(strMsg))
                    {
                        msg = strMsg;
                    } else
                    {
                        msg = DiaryDetailModel.this.context.getString(R.string.data_load_failed_warning);
                    }
                    failedResponse(0, msg);
                }
                public void onSuccess(String t)
                {
                    super.onSuccess(t);
                    DiaryDetailModel.this.releaseJson(t);
                }
            });
        }
    }

    public void releaseJson(String json)
    {
        try
        {
            Gson gson = new Gson();
            DiaryDetailBean detailBean = gson.fromJson(json, DiaryDetailBean.class);
            // When BaseModel.filterStatus returns true, this method reports nothing at all.
            boolean filterResult = filterStatus(detailBean.getStatus(), detailBean.getMsg());
            if(!filterResult)
            {
                // Status "1" always reports success, even when data is null. In that case the
                // previously stored detailDataBean is left in place.
                if("1".equals(detailBean.getStatus())){
                    if (detailBean.getData() != null)
                    {
                        detailDataBean = detailBean.getData();
                    }
                    successResponse();
                }else if("-1".equals(detailBean.getStatus()))
                {
                    // Status "-1" goes out with the server message and the tag "delete" instead of
                    // "diaryDetail", so the listener can tell a removed entry from a load error.
                    OnFailedResponse(0, detailBean.getMsg(), "delete");
                }else
                {
                    failedResponse(0, "");
                }
            }
        } catch (Exception e)
        {
            // Malformed JSON, or a null bean from Gson that makes getStatus throw, ends here as a
            // failure with an empty message.
            failedResponse(0, "");
            e.printStackTrace();
        }
    }

    /**
     * Every failure in this model goes through here. Exceptions thrown by the listener are only
     * logged.
     */
    private void failedResponse(int errorNo, String msg)
    {
        try
        {
            OnFailedResponse(errorNo, msg, "diaryDetail");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Only a JSONException from the success callback is caught and logged here.
     */
    private void successResponse()
    {
        try
        {
            OnSuccessResponse("diaryDetail");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    public DiaryDetailBean.DiaryDetailDataBean getDataBean()
    {
        return detailDataBean;
    }
}
