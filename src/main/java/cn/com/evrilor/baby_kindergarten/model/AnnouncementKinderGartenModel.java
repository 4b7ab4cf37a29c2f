/*
 * Fetches one page of a nursery's announcements and keeps them as maps in announcementList, along
 * with a next-page flag in nextDataList. StartRequest reads the nursery id, the paging values (op,
 * startID, startTime) and an isClear flag, then posts the request. The success callback passes the
 * body to releaseJson. releaseJson parses it with Gson, optionally drops the old entries, and
 * appends one map per announcement using the names in Key. It then fires OnSuccessResponse or
 * OnFailedResponse. Every failure path sets nextDataList to "0", so a caller that checks it after
 * a callback never asks for a further page after an error.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;

import cn.com.evrilor.baby_kindergarten.protocol.YellowPagesAnnouncementBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.AttachBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AnnouncementKinderGartenModel extends BaseModel implements DataParseInterface {

    public List<Map<String, Object>> announcementList = new ArrayList<Map<String, Object>>();
    /**
     * Map keys by index: 0 id, 1 uid, 2 title, 3 content, 4 type, 5 time, 6 readstatus, 7 pic, 8
     * voice, 10 type, 11 applynum, 12 category, 13 rendomimg; index 9 is never written by
     * releaseJson.
     */
    public String[] Key = {"id", "uid", "title", "content", "type", "time", "readstatus", "pic", "voice", "video", "type", "applynum", "category", "rendomimg"};
    /**
     * Holds the server's next-page value after each response, and is forced to "0" on empty data
     * or on any failure.
     */
    public String nextDataList = "0";
    /**
     * Set per request from the "isClear" parameter; only the exact text "1" makes the next
     * non-empty response replace the list instead of appending to it.
     */
    private String isClear = "0";
    private XinerHttp xinerHttp;

    private Context context;

    public AnnouncementKinderGartenModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
        this.context = context;
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        if (param == null) {
            failedResponse();
            return;
        }
        String nid = String.valueOf(param.get("nid"));
        String op = String.valueOf(param.get("op"));
        String startID = String.valueOf(param.get("startID"));
        String startTime = String.valueOf(param.get("startTime"));
        // A missing "isClear" entry becomes the text "null", which does not equal "1", so the old
        // entries are kept.
        isClear = String.valueOf(param.get("isClear"));
        StringBuilder url = new StringBuilder().append(Utils.YellowPagesgetActualUrl(Constant.YELLOW_PAGES_ANNOUNCEMENT));
        url.append("nurseryid=");
        // All paging values are appended as given, without encoding; missing ones appear as the
        // text "null".
        url.append(nid).append("&op=").append(op).append("&startID=").append(startID).append("&startTime=").append(startTime);
        xinerHttp.post(url.toString(), new AjaxCallBack<String>() {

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

    @Override
    public void releaseJson(String json) {
        try {
            Gson gson = new Gson();
            YellowPagesAnnouncementBean yellowPagesAnnouncementBean = gson.fromJson(json, YellowPagesAnnouncementBean.class);
            boolean filterResult = this.filterStatus(yellowPagesAnnouncementBean.getStatus(), yellowPagesAnnouncementBean.getMsg());
            if (!filterResult) {
                if ("1".equals(yellowPagesAnnouncementBean.getStatus())) {
                    YellowPagesAnnouncementBean.YellowPagesAnnouncementDataBean data = yellowPagesAnnouncementBean.getData();
                    // A successful status with no data block counts as success with no more pages,
                    // and the list is left untouched.
                    if (data == null) {
                        nextDataList = "0";
                        try {
                            OnSuccessResponse("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    // nextDataList is updated before the list is filled, so it is already current
                    // when OnSuccessResponse runs.
                    nextDataList = yellowPagesAnnouncementBean.getData().getNextDataList();
                    List<YellowPagesAnnouncementBean.YellowPagesAnnouncementListBean> yellowPagesAnnouncementListBeans = yellowPagesAnnouncementBean.getData().getDatalist();

                    if (yellowPagesAnnouncementListBeans != null) {
                        if (yellowPagesAnnouncementListBeans.size() > 0) {
                            // Clearing happens only inside the non-empty branch. For example, a
                            // refresh with isClear "1" that returns zero items keeps the old
                            // announcements on screen.
                            if (isClear.equals("1")) {
                                announcementList.clear();
                            }
                            for (int i = 0; i < yellowPagesAnnouncementListBeans.size(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put(Key[0], yellowPagesAnnouncementListBeans.get(i).getId());
                                map.put(Key[1], yellowPagesAnnouncementListBeans.get(i).getUid());
                                map.put(Key[2], yellowPagesAnnouncementListBeans.get(i).getTitle());
                                map.put(Key[3], yellowPagesAnnouncementListBeans.get(i).getContent());
                                map.put(Key[4], yellowPagesAnnouncementListBeans.get(i).getType());
                                map.put(Key[5], yellowPagesAnnouncementListBeans.get(i).getTime());
                                map.put(Key[6], yellowPagesAnnouncementListBeans.get(i).getReadstatus());
                                List<AttachBean> pic = yellowPagesAnnouncementListBeans.get(i).getPic();
                                List<Map<String, Object>> picList = new ArrayList<Map<String, Object>>();
                                // Picture attachments are resolved with Constant.WIDTH, while
                                // voice attachments below use 0 and 0.
                                picList = Utils.getAttachList(this.context, pic, Constant.WIDTH, 0);
                                map.put(Key[7], picList);
                                List<AttachBean> voice = yellowPagesAnnouncementListBeans.get(i).getVoice();
                                List<Map<String, Object>> voiceList = new ArrayList<Map<String, Object>>();
                                voiceList = Utils.getAttachList(this.context, voice, 0, 0);
                                map.put(Key[8], voiceList);
                                // Key[10] is the same "type" name as Key[4], so this stores the
                                // same value under the same key again.
                                map.put(Key[10], yellowPagesAnnouncementListBeans.get(i).getType());
                                map.put(Key[11], yellowPagesAnnouncementListBeans.get(i).getApplynum());
                                map.put(Key[12], yellowPagesAnnouncementListBeans.get(i).getCategory());
                                // Uses the index within this batch, so it restarts at each page:
                                // items 0, 1, 2, 3 get "0", "1", "0", "1".
                                if (i % 2 == 0) {
                                    map.put(Key[13], "0");
                                } else {
                                    map.put(Key[13], "1");
                                }
                                announcementList.add(map);
                            }
                        }
                    }

                    try {
                        OnSuccessResponse("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // A non-"1" status passes the server's own msg to the failure callback
                        // with code 0.
                        nextDataList = "0";
                        String msg = yellowPagesAnnouncementBean.getMsg();
                        OnFailedResponse(0, msg, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Parse errors and null bodies land here, and they reset paging through
            // failedResponse.
            failedResponse();
        }
    }

    /**
     * Resets nextDataList to "0" before reporting the generic failure, so paging stops after any
     * error.
     */
    private void failedResponse() {
        try {
            nextDataList = "0";
            OnFailedResponse(0, "数据加载失败", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
