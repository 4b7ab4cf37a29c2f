/*
 * Fetches the detail record of one work-show entry for a nursery and exposes it through the public
 * detailDataBean field. StartRequest appends id and nurseryid to the detail address and posts with
 * no form body. releaseJson parses the reply into WorkShowDetailBean, stores its data on status
 * "1" before signalling success, and otherwise forwards the server message, all with an empty tag.
 * A null map or any parse exception reports the fixed "数据加载失败" failure.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;

import cn.com.evrilor.baby_kindergarten.protocol.WorkShowDetailBean;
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
 * 幼教作品展示详情
 */
public class KinderGartenWorkShowDetailModel extends BaseModel implements DataParseInterface {
    
    //添加网络请求的框架实例
    private XinerHttp xinerHttp ;
    /**
     * Written only by releaseJson on status "1"; it stays null until the first successful load and
     * keeps its old value after later failures.
     */
    public WorkShowDetailBean.WorkShowDetailDataBean detailDataBean ;
    
    public KinderGartenWorkShowDetailModel(Context context) {
        super(context);
        
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        if (param == null) {
            failedResponse();
        }else {
            String nid = String.valueOf(param.get("nid"));
            String id = String.valueOf(param.get("id"));
            
            // The id comes first here, the reverse of the announcement model: id 5 and nid 12 give
            // a URL ending in "&id=5&nurseryid=12", and absent keys appear as "null".
            String url = Utils.YellowPagesgetActualUrl(Constant.ELLOW_PAGES_WORKSHOW_DETAIL) + "&id=" + id +
                        "&nurseryid=" + nid ;
            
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
            WorkShowDetailBean detailBean = gson.fromJson(json, WorkShowDetailBean.class);
            //检查登录是否是异常还是单纯的不成功
            boolean filterResult = filterStatus(detailBean.getStatus(), detailBean.getMsg());
            // 如果是异常状态 detailBean直接返回
            if (!filterResult) {
                // 失败 成功和异常通过status确定
                if ("1".equals(detailBean.getStatus())) {
                    //数据正常加载
                    detailDataBean = detailBean.getData();
                    // Success is signalled after detailDataBean is set, so the callback can read
                    // the new record.
                    try {
                        OnSuccessResponse("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        String msg = detailBean.getMsg();
                        OnFailedResponse(0, msg, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e) {
            // Covers a null bean from an empty body too, since getStatus on it throws inside this
            // try.
            failedResponse();
        }
        
    }
    
    // 数据加载失败
    private void failedResponse() {
        try {
            String msg = "数据加载失败" ;
            OnFailedResponse(0, msg, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
