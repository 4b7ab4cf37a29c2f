/*
 * Fetches one page of a class's red-flag records from a server URL built from the garden address
 * in the request parameters, and turns each record into a map appended to goodNewsDetailList.
 * StartRequest stores the paging values (op, startID, startTime, isClear) in fields, posts the
 * request and hands a successful body to releaseJson. Network errors go straight to
 * OnFailedResponse. releaseJson parses with Gson and, when filterStatus returns false and the
 * status is "1", fills the list and nextDataList before calling OnSuccessResponse, so callers read
 * those two fields after that callback.
 */
package cn.com.evrilor.baby_mymailbox.model;

import android.content.Context;

import cn.com.evrilor.baby_mymailbox.protocol.ClassRedListBean;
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

public class AllbabyGoodNewsListModel extends BaseModel implements DataParseInterface
{

    private XinerHttp xinerHttp;
    private ClassRedListBean classRedListBean;
    private Context context;
    /**
     * Raw records from the latest status-"1" response, replaced on each such parse.
     */
    private List<ClassRedListBean.ClassRedListDataBean.ClassRedListRecordDataListChildBean> datalist;
    /**
     * Copied from the response on each status-"1" parse; any other outcome leaves the previous
     * value in place.
     */
    public String nextDataList;
    private String startID = "";
    private String startTime = "";
    private String op = "";
    /**
     * Compared with Constant.isClear; after one clearing parse it is set to Constant.unClear, so
     * later parses append until StartRequest reads a new value from params.
     */
    private String isClear;

    public AllbabyGoodNewsListModel(Context context)
    {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    /**
     * 所有关于宝贝班级的红旗记录列表
     */
    public List<Map<String, Object>> goodNewsDetailList = new ArrayList<Map<String, Object>>();
    /**
     * Map keys looked up by index; this class fills only indices 0 and 4 to 8, so the sid, uid and
     * semester keys never appear in the maps.
     */
    private String[] goodNewsDetailKey = {
            "ID",
            "sid",
            "uid",
            "semester",
            "uname",
            "rednum",
            "reason",
            "time",
            "avatarUrl"
    };

    @Override
    public void StartRequest(Map<String, Object> params)
    {
        // These stay empty when params is null, while op, startID, startTime and isClear keep
        // their values from the previous call; a key missing from a non-null map casts to null and
        // is concatenated as the text "null".
        String sid = "";
        String bid = "";
        String gardeurl = "";
        if (params != null)
        {
            bid = (String) params.get("bid");
            sid = (String) params.get("sid");
            gardeurl = (String) params.get("gardeurl");
            op = (String) params.get("op");
            startID = (String) params.get("startID");
            startTime = (String) params.get("startTime");
            isClear = (String) params.get("isClear");
        }
        AjaxParams ajaxParams = new AjaxParams();
        // Only the access token and bid go in the POST body; the remaining values travel in the
        // query string.
        ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
        ajaxParams.put("bid", bid);
        String url_temp = Utils.allBabyGetActualUrl(Constant.RED_RECORD, gardeurl);
        url_temp = url_temp + "&sid=" + sid + "&op=" + op + "&startID=" + startID + "&startTime=" + startTime;
        xinerHttp.post(url_temp, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current)
            {
                super.onLoading(count, current);
            }

            ;

            @Override
            public void onSuccess(String josn)
            {
                releaseJson(josn);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                try
                {
                    OnFailedResponse(errorNo, strMsg, "");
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
            // Gson returns null for an empty body, handled just below, and throws on malformed
            // JSON, which lands in the catch at the end.
            classRedListBean = gson.fromJson(json, ClassRedListBean.class);
            if (null == classRedListBean)
            {
                OnFailedResponse(0, "", "1");
            }
            else
            {
                // When filterStatus returns true, this method fires neither a success nor a
                // failure callback.
                boolean filterResult = filterStatus(classRedListBean.getStatus(), classRedListBean.getMsg());
                if (!filterResult)
                {
                    if ("1".equals(classRedListBean.getStatus()))
                    {
                        // A missing data object throws a NullPointerException here, which the
                        // catch reports as a failure carrying the server message.
                        datalist = classRedListBean.getData().getDatalist();
                        nextDataList = classRedListBean.getData().getNextDataList();
                        // An empty or missing page neither clears the list nor adds rows, yet
                        // still reports success, so the rows already shown are kept.
                        if (datalist != null && datalist.size() > 0)
                        {
                            if (Constant.isClear.equals(isClear))
                            {
                                isClear = Constant.unClear;
                                goodNewsDetailList.clear();
                            }
                            for (int i = 0; i < datalist.size(); i++)
                            {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put(goodNewsDetailKey[0], datalist.get(i).getID());
                                map.put(goodNewsDetailKey[4], datalist.get(i).getUname());
                                map.put(goodNewsDetailKey[5], datalist.get(i).getRednum());
                                map.put(goodNewsDetailKey[6], datalist.get(i).getReason());
                                map.put(goodNewsDetailKey[7], datalist.get(i).getTime());
                                String cuid = datalist.get(i).getCuid();
                                // The avatar URL is built from the record's cuid at 120 by 120.
                                String uHeadUrl = Utils
                                        .getAvatarUrl(context, cuid, 120, 120);
                                map.put(goodNewsDetailKey[8], uHeadUrl);
                                goodNewsDetailList.add(map);
                            }
                        }
                        OnSuccessResponse("");
                    }
                    else
                    {
                        OnFailedResponse(0, classRedListBean.getMsg(), "");
                    }
                }
            }
        }
        catch (Exception e)
        {
            try
            {
                // If parsing itself threw, the field was never reassigned, so the message comes
                // from whatever bean it still holds, or is empty when null.
                OnFailedResponse(0, classRedListBean == null ? "" : classRedListBean.getMsg(), "");
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
        }
    }

}
