/*
 * Pages through a class's red-flag records, like the garden-URL list model, but against the
 * default site URL with bid taken from Constant.MID. StartRequest stores the paging values in
 * fields and posts the request, and releaseJson turns each record into a map appended to
 * goodNewsDetailList while updating nextDataList. Each map also keeps the record's uid and raw
 * cuid. The clear flag is never reset here, so every status-"1" parse made while isClear matches
 * Constant.isClear empties the list first.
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

public class GoodNewsFragmentInterfaceModel extends BaseModel implements DataParseInterface
{

    private XinerHttp xinerHttp;
    private ClassRedListBean classRedListBean;
    private Context context;
    /**
     * Records of the latest status-"1" response; replaced on each such parse.
     */
    private List<ClassRedListBean.ClassRedListDataBean.ClassRedListRecordDataListChildBean> datalist;
    /**
     * Updated only on a status-"1" parse and read by the caller after OnSuccessResponse.
     */
    public String nextDataList;
    private String startID = "";
    private String startTime = "";
    private String op = "";
    /**
     * Set only by StartRequest; releaseJson reads it but never changes it.
     */
    private String isClear;

    public GoodNewsFragmentInterfaceModel(Context context)
    {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    /**
     * 班级的红旗记录列表
     */
    public List<Map<String, Object>> goodNewsDetailList = new ArrayList<Map<String, Object>>();
    /**
     * Index order matters; releaseJson fills indices 0, 2 and 4 to 9, leaving sid and semester
     * unset.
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
            "avatarUrl", "cuid"
    };

    @Override
    public void StartRequest(Map<String, Object> params)
    {
        // Empty when params is null; startID, startTime, op and isClear then keep their values
        // from the previous call.
        String sid = "";
        if (params != null)
        {
            sid = (String) params.get("sid");
            startID = (String) params.get("startID");
            startTime = (String) params.get("startTime");
            op = (String) params.get("op");
            isClear = (String) params.get("isClear");
        }
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
        // The bid is fixed to Constant.MID rather than taken from params.
        ajaxParams.put("bid", Constant.MID);
        String url_temp = Utils.getActualUrl(Constant.RED_RECORD);
        // The query starts with "sid=" and no separator, so it is joined directly onto whatever
        // getActualUrl returns; null values appear as the text "null".
        url_temp = url_temp + "sid=" + sid + "&op=" + op + "&startID=" + startID + "&startTime=" + startTime;
        xinerHttp.post(url_temp, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current)
            {
                super.onLoading(count, current);
            }

            ;

            @Override
            public void onSuccess(String t)
            {
                releaseJson(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                try
                {
                    // Network errors are passed on with the HTTP error number and message, and the
                    // third argument is "1", the same as for parse failures.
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
            // Clearing the field first means that if fromJson throws, the catch reports an empty
            // message rather than the previous response's.
            classRedListBean = null;
            classRedListBean = gson.fromJson(json, ClassRedListBean.class);
            if (null == classRedListBean)
            {
                OnFailedResponse(0, "", "1");
            }
            else
            {
                boolean filterResult = filterStatus(classRedListBean.getStatus(), classRedListBean.getMsg());
                if (!filterResult)
                {
                    if ("1".equals(classRedListBean.getStatus()))
                    {
                        datalist = classRedListBean.getData().getDatalist();
                        nextDataList = classRedListBean.getData().getNextDataList();
                        // Unlike the "> 0" check elsewhere, an empty but present page still clears
                        // the list when isClear matches, so a refresh that returns no records
                        // empties the view.
                        if (datalist != null)
                        {
                            if (Constant.isClear.equals(isClear))
                            {
                                goodNewsDetailList.clear();
                            }
                            for (int i = 0; i < datalist.size(); i++)
                            {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put(goodNewsDetailKey[0], datalist.get(i).getID());
                                // The uid is kept alongside the display fields here; the
                                // garden-URL list model omits it.
                                map.put(goodNewsDetailKey[2], datalist.get(i).getUid());
                                map.put(goodNewsDetailKey[4], datalist.get(i).getUname());
                                map.put(goodNewsDetailKey[5], datalist.get(i).getRednum());
                                map.put(goodNewsDetailKey[6], datalist.get(i).getReason());
                                map.put(goodNewsDetailKey[7], datalist.get(i).getTime());
                                String cuid = datalist.get(i).getCuid();
                                String uHeadUrl = Utils
                                        .getAvatarUrl(context, cuid, 120, 120);
                                map.put(goodNewsDetailKey[8], uHeadUrl);
                                // The raw cuid is stored as well as the avatar URL derived from
                                // it.
                                map.put(goodNewsDetailKey[9], datalist.get(i).getCuid());
                                goodNewsDetailList.add(map);
                            }
                        }
                        OnSuccessResponse("1");
                    }
                    else
                    {
                        OnFailedResponse(0, classRedListBean.getMsg(), "1");
                    }
                }
            }
        }
        catch (Exception e)
        {
            try
            {
                // Reached on a missing data object or on any exception thrown inside the parse
                // branches.
                OnFailedResponse(0, classRedListBean == null ? "" : classRedListBean.getMsg(), "1");
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
        }
    }

}
