/*
 * Loads one page of comments with their replies for an item and flattens them into maps for
 * display. StartRequest reads pid, module, op, startID and startTime from the map and posts to the
 * comment list endpoint. releaseJson parses the response with Gson into NoticeDetailQuestionBean
 * and turns each comment into a map keyed by questionKey entries. Its replies go in as a list of
 * maps keyed by answerKey under "extenddata". Each map is appended to the public questionList,
 * which nothing in this class clears, so repeated calls accumulate. nextDataList keeps the
 * server's value from the latest successful page.
 */
package cn.com.evrilor.announcement.model;

import android.content.Context;

import cn.com.evrilor.announcement.protocol.NoticeDetailQuestionBean;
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

/**
 * 留言详情Model
 */
public class AnnouncementQuestionsModel extends BaseModel implements DataParseInterface {

    private Context context;
    private XinerHttp xinerHttp;

    /**
     * Only appended to here. Clearing it between loads is up to whoever holds this model.
     */
    public List<Map<String, Object>> questionList = new ArrayList<Map<String, Object>>();
    /**
     * releaseJson uses these arrays by index, so reordering them changes which key each value
     * lands under. For example, index 9 "mtime" gets the raw time and index 6 "time" gets the
     * formatted time.
     */
    public String[] questionKey = new String[]{"id", "content", "contenttype", "second", "uname", "sname", "time", "extenddata", "avatar", "mtime"};
    public String[] answerKey = new String[]{"id", "content", "contenttype", "second", "uname", "time", "cuid"};
    public String nextDataList = "";
    public String startTime = "";

    public AnnouncementQuestionsModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> map) {
        //没有参数时直接返回失败
        if (map == null) {
            // Without parameters no request is made and the failure callback gets the fixed
            // message "获取数据失败".
            failedResponse();
        } else {
            // String.valueOf turns a missing key into the text "null", which is then sent in the
            // URL as is.
            String id = String.valueOf(map.get("pid"));
            String module = String.valueOf(map.get("module"));
            String op = String.valueOf(map.get("op"));
            String startID = String.valueOf(map.get("startID"));
            String startTime = String.valueOf(map.get("startTime"));


            AjaxParams params = new AjaxParams();
            params.put(Constant.ACCESSTOKEN, Constant.KEY);
            params.put("bid", Constant.BID);
            // All five values are appended to the query without URL encoding, while token and bid
            // go as POST fields.
            String url = Utils.getActualUrl(Constant.PUBLIC_SHOWLIST_COMMENT) + "pid=" + id + "&module=" + module + "&op=" + op + "&startID=" + startID + "&startTime=" + startTime;

            xinerHttp.post(url, params, new AjaxCallBack<String>() {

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
                        // Passes the HTTP error code and message through unchanged.
                        OnFailedResponse(errorNo, strMsg,"");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }


    }

    @Override
    public void releaseJson(String t) {
        try {
            Gson gson = new Gson();
            // An empty body yields null here, so the status call below throws and the catch
            // reports the generic failure.
            NoticeDetailQuestionBean noticeDetailQuestionBean = gson.fromJson(t, NoticeDetailQuestionBean.class);


            // Work continues only when filterStatus returns false. Otherwise no callback is fired
            // here.
            boolean filterResult = filterStatus(noticeDetailQuestionBean.getStatus(), noticeDetailQuestionBean.getMsg());

            if (!filterResult) {

                // Status "1" builds the list. Any other status reports failure with the server's
                // own message and code 0.
                if ("1".equals(noticeDetailQuestionBean.getStatus())) {


                    NoticeDetailQuestionBean.NoticeDetailQuestionDataBean questionDataBean = noticeDetailQuestionBean.getData();

                    // A response with no data object still reports success, leaving questionList
                    // as it was.
                    if (questionDataBean != null) {
                        List<NoticeDetailQuestionBean.NoticeDetailQuestionDataListBean> dataListQuestionBean = questionDataBean.getDatalist();

                        nextDataList = questionDataBean.getNextDataList();

                        // A null datalist throws here and ends in the generic failure from the
                        // catch.
                        for (int i = 0; i < dataListQuestionBean.size(); i++) {

                            Map<String, Object> map = new HashMap<String, Object>();
                            // Text content is stored as given and voice content as a full resource
                            // path from getWholeResourcePath. Any other type leaves "content" out
                            // of the map.
                            String questionContentType = dataListQuestionBean.get(i).getContenttype();
                            if (Constant.TEXT_TYPE.equals(questionContentType)) {
                                map.put(questionKey[1], dataListQuestionBean.get(i).getContent());
                            } else if (Constant.VOICE_TYPE.equals(questionContentType)) {
                                String content = Utils.getWholeResourcePath(context, dataListQuestionBean.get(i).getContent(), 0, 0);
                                map.put(questionKey[1], content);
                            }

                            map.put(questionKey[0], dataListQuestionBean.get(i).getId());
                            map.put(questionKey[2], dataListQuestionBean.get(i).getContenttype());
                            map.put(questionKey[3], dataListQuestionBean.get(i).getSecond());
                            map.put(questionKey[4], dataListQuestionBean.get(i).getUname());
                            map.put(questionKey[5], dataListQuestionBean.get(i).getSname());
                            // The raw time is kept under "mtime" alongside the formatted one under
                            // "time".
                            map.put(questionKey[9], dataListQuestionBean.get(i).getTime());
                            map.put(questionKey[6], Utils.formatTime(dataListQuestionBean.get(i).getTime()));
                            //回复列表
                            List<NoticeDetailQuestionBean.NoticeDetailQuestionExtendDataListBean> questionReplyBean = dataListQuestionBean.get(i).getExtenddata();
                            List<Map<String, Object>> answerlist = new ArrayList<Map<String, Object>>();
                            // A null or empty reply list still yields an empty list, so
                            // "extenddata" is always present as a List.
                            if (questionReplyBean != null && questionReplyBean.size() > 0) {

                                for (int j = 0; j < questionReplyBean.size(); j++) {
                                    String contentType = questionReplyBean.get(j).getContenttype();
                                    Map<String, Object> replymap = new HashMap<String, Object>();

                                    replymap.put(answerKey[0], questionReplyBean.get(j).getId());

                                    if (Constant.TEXT_TYPE.equals(contentType)) {
                                        replymap.put(answerKey[1], questionReplyBean.get(j).getContent());
                                    } else if (Constant.VOICE_TYPE.equals(contentType)) {
                                        String content = Utils.getWholeResourcePath(context, questionReplyBean.get(j).getContent(), 0, 0);
                                        replymap.put(answerKey[1], content);
                                    }

                                    replymap.put(answerKey[2], questionReplyBean.get(j).getContenttype());
                                    replymap.put(answerKey[3], questionReplyBean.get(j).getSecond());
                                    replymap.put(answerKey[4], questionReplyBean.get(j).getUname());
                                    // Replies keep only the formatted time; no raw time is stored
                                    // for them.
                                    replymap.put(answerKey[5], Utils.formatTime(questionReplyBean.get(j).getTime()));
                                    replymap.put(answerKey[6], questionReplyBean.get(j).getCuid());
                                    answerlist.add(replymap);
                                }

                            }

                            map.put(questionKey[7], answerlist);
                            // The avatar URL is built from the comment author's cuid at 120x120.
                            String avatarUrl = Utils.getAvatarUrl(context, dataListQuestionBean.get(i).getCuid(), 120, 120);
                            map.put(questionKey[8], avatarUrl);
                            questionList.add(map);

                        }

                        try {
                            // Success is signalled once, after every comment on this page has been
                            // appended.
                            OnSuccessResponse("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {

                        try {
                            OnSuccessResponse("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    try {
                        String msg = noticeDetailQuestionBean.getMsg();
                        OnFailedResponse(0, msg,"");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception ex) {
            // Any exception while parsing or mapping reports the generic failure message, not the
            // server message.
            failedResponse();
        }
    }

    /**
     * Sends the fixed failure message with code 0 and prints any JSONException the callback
     * throws.
     */
    private void failedResponse() {
        try {
            OnFailedResponse(0, "获取数据失败","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
