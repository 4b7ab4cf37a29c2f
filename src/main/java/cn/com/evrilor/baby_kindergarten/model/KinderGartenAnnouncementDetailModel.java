/*
 * Loads one nursery announcement's details and keeps them in the public data field for the caller
 * to read once success is signalled. StartRequest appends the nursery id and the announcement id
 * to the detail address as query text and posts with no form body. releaseJson parses the reply
 * into YellowPagesAnnouncementDetailsBean, stores its data only on status "1" and then signals
 * success with an empty tag; any other status forwards the server message. A null map or any
 * parsing exception reports the fixed "数据加载失败" failure.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;

import cn.com.evrilor.baby_kindergarten.protocol.YellowPagesAnnouncementDetailsBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 幼教公告详情
 */
public class KinderGartenAnnouncementDetailModel extends BaseModel implements DataParseInterface {
    
    //添加网络请求的框架实例
    private XinerHttp xinerHttp ;
    // 解析YellowPagesAnnouncementDetailsDataBean
    public YellowPagesAnnouncementDetailsBean.YellowPagesAnnouncementDetailsDataBean data ;

    public KinderGartenAnnouncementDetailModel(Context context) {
        super(context);
        
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        if (param == null) {
            failedReponse();
        }else {
            String nid = String.valueOf(param.get("nid"));
            String id = String.valueOf(param.get("id"));
            
            // Values are concatenated without encoding, and an absent entry becomes the text
            // "null": nid 12 with no id gives a URL ending in "&nurseryid=12&id=null".
            String url = Utils.YellowPagesgetActualUrl(Constant.ELLOW_PAGES_ANNOUNCEMENT_DETAIL) + "&nurseryid=" + nid + "&id=" + id ;
            
            // Every parameter travels in the URL; no AjaxParams are built for this call.
            xinerHttp.post(url, new AjaxCallBack<String>() {
               

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                }

                @Override
                public void onSuccess(String t) {
                    releaseJson(t);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    try {
                        OnFailedResponse(errorNo, strMsg, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            
        }
        
    }

    @Override
    public void releaseJson(String json) {
        try {
            Gson gson = new Gson();
            YellowPagesAnnouncementDetailsBean detailsBean = gson.fromJson(json, YellowPagesAnnouncementDetailsBean.class);
            //检查登录是否是异常还是单纯的不成功
            boolean filterResult = filterStatus(detailsBean.getStatus(), detailsBean.getMsg());
            //如果是异常状态 detailsBean直接返回
            if (!filterResult) {
                //失败、成功和异常通过status确定
                if ("1".equals(detailsBean.getStatus())) {
                    //数据正常加载
                    data = detailsBean.getData();
                    // data is assigned before OnSuccessResponse, so a listener reading it inside
                    // the callback sees the new value; after any failure it keeps its previous
                    // value.
                    try {
                        OnSuccessResponse("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        String msg = detailsBean.getMsg() ;
                        OnFailedResponse(0, msg, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e) {
            // Also covers a null bean from an empty body, because its getStatus call throws inside
            // this try.
            failedReponse();
        }
        
    }
    
    // 数据加载失败
    private void failedReponse(){
        try {
            String msg = "数据加载失败";
            OnFailedResponse(0, msg, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
