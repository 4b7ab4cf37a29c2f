/*
 * Fetches the details of one announcement and keeps its data part for the caller to read.
 * StartRequest builds a getinfo URL from the id, source and status in the map, posts the access
 * token and bid, and passes the response text to releaseJson. releaseJson parses it with Gson into
 * announcementBean and stores its data through setAnnouncementDataBean before signalling success,
 * so getAnnouncementDataBean is meaningful once that signal arrives.
 */
package cn.com.evrilor.announcement.model;

import android.content.Context;

import cn.com.evrilor.announcement.protocol.AnnouncementBean;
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
 * 获取通知公告详情数据Model
 */
public class AnnouncementDetailsModel extends BaseModel implements DataParseInterface {
    /**
     * Holds the last parsed response. The data bean is replaced only on a status "1" response, so
     * after a failure it keeps whatever an earlier call stored.
     */
    private AnnouncementBean announcementBean;
    private AnnouncementBean.AnnouncementDataBean announcementDataBean;

    private XinerHttp xinerHttp;

    public AnnouncementDetailsModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> map) {
        // With a null map all three stay empty strings. Present values are cast to String, so a
        // non-String value throws ClassCastException.
        String id = "", source = "", status = "";
        if (map != null) {
            id = (String) map.get("id");
            source = (String) map.get("source");
            status = (String) map.get("status");
        }

        // Only the sources "garden" and "class" pick an endpoint. Any other source, including a
        // null map, leaves url empty and the post is still made.
        String url = "";
        if ("garden".equals(source)) {
            // Example: id "12", status "1", source "garden" gives
            // getActualUrl("mod=announce&act=getinfo") followed directly by
            // "id=12&tosubmitread=1", with no separator added here.
            url = Utils.getActualUrl("mod=announce&act=getinfo") + "id=" + id + "&tosubmitread=" + status;
        } else if ("class".equals(source)) {
            url = Utils.getActualUrl("mod=classannounce&act=getinfo") + "id=" + id + "&tosubmitread=" + status;
        }

        // The token and bid go as POST fields, while id and status travel in the query string.
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        params.put("bid", Constant.BID);
        xinerHttp.post(url, params, new AjaxCallBack<String>() {

            // Network errors pass their code and message on to the failure callback. Exceptions
            // thrown by that callback are printed, not rethrown.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    OnFailedResponse(errorNo, strMsg,"");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                releaseJson(t);
            }

        });

    }

    /**
     * A null result from Gson, as for an empty body, is reported as success with no new data
     * stored.
     */
    @Override
    public void releaseJson(String t) {
        try {
            Gson gson = new Gson();
            announcementBean = gson.fromJson(t, AnnouncementBean.class);
            if (announcementBean == null) {
                try {
                    OnSuccessResponse("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // Processing goes on only when filterStatus returns false. When it returns true, this
            // method fires neither callback.
            boolean filterResult = filterStatus(announcementBean.getStatus(), announcementBean.getMsg());

            if (!filterResult) {

                // Status "1" stores the data and reports success. Any other status reports failure
                // with code 0 and an empty message.
                if ("1".equals(announcementBean.getStatus())) {

                    setAnnouncementDataBean(announcementBean.getData());

                    try {
                        OnSuccessResponse("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        OnFailedResponse(0, "","");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e1) {
            // Malformed JSON or any other exception while parsing ends in the failure callback
            // with code 0.
            e1.printStackTrace();
            try {
                OnFailedResponse(0, "","");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null until a status "1" response has been handled.
     */
    public AnnouncementBean.AnnouncementDataBean getAnnouncementDataBean() {
        return announcementDataBean;
    }

    public void setAnnouncementDataBean(AnnouncementBean.AnnouncementDataBean announcementDataBean) {
        this.announcementDataBean = announcementDataBean;
    }
}
