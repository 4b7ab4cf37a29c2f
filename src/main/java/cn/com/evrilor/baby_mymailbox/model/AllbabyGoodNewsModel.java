/*
 * Fetches one baby's red-flag summary from a server URL built from the garden address in the
 * request parameters, and appends it as a single map to goodNewsList. StartRequest posts the
 * access token and bid, passes a successful body to releaseJson and reports network errors through
 * OnFailedResponse with "1" as the third argument. releaseJson builds one map from the response's
 * mybabyred object plus the class name. Nothing in this class clears goodNewsList, so each
 * successful response adds another entry.
 */
package cn.com.evrilor.baby_mymailbox.model;

import android.content.Context;

import cn.com.evrilor.baby_mymailbox.protocol.GoodNewsBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AllbabyGoodNewsModel extends BaseModel implements DataParseInterface
{
    private GoodNewsBean goodNewsBean;
    private XinerHttp xinerHttp;
    private Context context;

    public AllbabyGoodNewsModel(Context context)
    {
        super(context);
        xinerHttp = new XinerHttp(context);
        this.context = context;
    }

    /**
     * Public so the caller can read it after OnSuccessResponse; it grows by one map for each
     * status-"1" response.
     */
    public List<Map<String, Object>> goodNewsList = new ArrayList<Map<String, Object>>();
    /**
     * Index order matters: 0 sid, 1 sname, 2 rednum, 3 allrednum, 4 classname, 5 avatarUrl, 6 bid;
     * releaseJson fills all seven.
     */
    private String[] goodNewsKey = {
            "sid",
            "sname",
            "rednum",
            "allrednum",
            "classname",
            "avatarUrl", "bid"
    };

    @Override
    public void StartRequest(Map<String, Object> params)
    {
        // Empty when params is null; a non-null map lacking a key yields null instead.
        String bid = "";
        String gardeurl = "";
        if (params != null)
        {
            bid = (String) params.get("bid");
            gardeurl = (String) params.get("gardeurl");
        }
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
        ajaxParams.put("bid", bid);
        // The endpoint is resolved against the garden URL, and bid is sent in the POST body, not
        // the query string.
        String url = Utils.allBabyGetActualUrl(Constant.RED_LIST_LIST, gardeurl);
        xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current)
            {
                super.onLoading(count, current);
            }

            ;

            @Override
            public void onSuccess(String json)
            {
                releaseJson(json);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                try
                {
                    OnFailedResponse(errorNo, strMsg, "1");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    @Override
    public void releaseJson(String json)
    {
        try
        {
            Gson gson = new Gson();
            // An empty body gives null and is reported as a failure below; malformed JSON throws
            // and is reported by the catch.
            goodNewsBean = gson.fromJson(json, GoodNewsBean.class);
            if (null == goodNewsBean)
            {
                OnFailedResponse(0, "", "1");
            }
            else
            {
                // A true result from filterStatus ends handling with no callback at all.
                boolean filterResult = this.filterStatus(goodNewsBean.getStatus(), goodNewsBean.getMsg());
                if (!filterResult)
                {
                    if ("1".equals(goodNewsBean.getStatus()))
                    {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // A missing data or mybabyred object throws a NullPointerException, which
                        // the catch turns into a failure with the server message.
                        map.put(goodNewsKey[0], goodNewsBean.getData().getMybabyred().getSid());
                        map.put(goodNewsKey[1], goodNewsBean.getData().getMybabyred().getSname());
                        map.put(goodNewsKey[2], goodNewsBean.getData().getMybabyred().getRednum());
                        map.put(goodNewsKey[3], goodNewsBean.getData().getMybabyred().getAllrednum());
                        map.put(goodNewsKey[4], goodNewsBean.getData().getClassname());
                        map.put(goodNewsKey[6], goodNewsBean.getData().getMybabyred().getBid());
                        // This avatar is keyed by the baby's bid, at 120 by 120.
                        String bid = goodNewsBean.getData().getMybabyred().getBid();
                        String headUrl = Utils
                                .getAvatarUrl(context, bid, 120, 120);
                        map.put(goodNewsKey[5], headUrl);
                        goodNewsList.add(map);
                        OnSuccessResponse("1");
                    }
                    else
                    {
                        // Any status other than "1" that filterStatus lets through is reported
                        // with the server's own message.
                        OnFailedResponse(0, goodNewsBean.getMsg(), "1");
                    }
                }
            }
        }
        catch (Exception e)
        {
            try
            {
                OnFailedResponse(0, goodNewsBean == null ? "" : goodNewsBean.getMsg(), "1");
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
        }
    }

}
