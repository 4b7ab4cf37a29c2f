/*
 * Loads one page of comments for an item and keeps the rows gathered so far in commentList for the
 * screen to read. StartRequest records the isClear flag and sends the paging query. releaseJson
 * resets or extends commentList, updates nextDataList and then fires
 * OnSuccessResponse("CommentList"). The public fields change inside that callback path, so they
 * reflect a reply only once the success callback has fired.
 */
package cn.com.evrilor.happy.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.PublicCommentBean;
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

public class CommentModel extends BaseModel implements DataParseInterface {

    private Context context;
    private XinerHttp xinerHttp;
    //下一页跳转标识
    public String nextDataList = "";
    public List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
    /**
     * releaseJson writes by position: index 4 holds the time formatted as "MM-dd HH:mm", and index
     * 6 holds the raw time string from the server.
     */
    public String[] commentKey = {"id", "uid", "content", "uname", "time", "headUrl", "secTime"};
    //下拉刷新标识
    private String isClear;

    public CommentModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {

        String pid = String.valueOf(param.get("pid"));
        String module = String.valueOf(param.get("module"));
        String op = String.valueOf(param.get("op"));
        String startID = String.valueOf(param.get("startID"));
        String startTime = String.valueOf(param.get("startTime"));
        // Kept in a field because releaseJson reads it later. A second StartRequest before the
        // first reply arrives overwrites it, and the newer value then decides whether that reply
        // clears the list.
        isClear = String.valueOf(param.get("isClear"));

        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);

        // op, startID and startTime form the paging cursor and are appended after
        // Constant.PUBLIC_COMMENT as they are; absent entries appear as "null".
        String url = Constant.HEADQUARTERS_INTERFACE + Constant.PUBLIC_COMMENT + "&pid=" + pid +
                "&module=" + module + "&op=" + op + "&startID=" + startID + "&startTime=" + startTime;
        xinerHttp.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                try {
                    // Network failures pass an empty tag, unlike the "CommentList" tag used in
                    // releaseJson.
                    OnFailedResponse(errorNo, strMsg, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String json) {
                releaseJson(json);
            }
        });
    }

    @Override
    public void releaseJson(String json) {

        try {
            Gson gson = new Gson();
            PublicCommentBean publicCommentBean = gson.fromJson(json, PublicCommentBean.class);

            boolean filterResult = filterStatus(publicCommentBean.getStatus(), publicCommentBean.getMsg());
            // When filterStatus returns true, nothing more happens here: no callback fires and
            // commentList keeps its rows.
            if (!filterResult) {

                // 账号没有在其他设备上登录
                if ("1".equals(publicCommentBean.getStatus())) {

                    // A success with no data object still notifies the caller; nextDataList
                    // becomes "0" while commentList keeps its previous rows.
                    if (publicCommentBean.getData() == null) {
                        nextDataList = "0";
                        try {
                            OnSuccessResponse("CommentList");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {

                        //清空数组
                        if (Constant.isClear.equals(isClear)) {
                            commentList.clear();
                        }

                        //获取下一页标识
                        nextDataList = publicCommentBean.getData().getNextDataList();

                        //封装数据数组
                        List<PublicCommentBean.PublicCommentDataListBean> commentDataListBean
                                = publicCommentBean.getData().getDatalist();
                        if (commentDataListBean != null && commentDataListBean.size() > 0) {

                            for (int i = 0; i < commentDataListBean.size(); i++) {
                                Map<String, Object> map = new HashMap<>();

                                String secTime = commentDataListBean.get(i).getTime();
                                String uid = commentDataListBean.get(i).getUid();
                                String id = commentDataListBean.get(i).getId();
                                String content = commentDataListBean.get(i).getContent();
                                String uname = commentDataListBean.get(i).getUname();
                                //拼接头像链接
                                String avatarUrl = Utils.getAvatarUrl(context, uid, 120, 120);
                                //格式化时间
                                String formatTime = Utils.formatTime(secTime, "MM-dd HH:mm");

                                map.put(commentKey[0], id);
                                map.put(commentKey[2], content);
                                map.put(commentKey[3], uname);
                                map.put(commentKey[4], formatTime);
                                map.put(commentKey[5], avatarUrl);
                                map.put(commentKey[6], secTime);

                                commentList.add(map);
                            }
                        }


                        try {
                            // Fires even when datalist was null or empty, so a success can add
                            // zero rows.
                            OnSuccessResponse("CommentList");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {

                    try {
                        OnFailedResponse(0, publicCommentBean.getMsg(), "CommentList");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        } catch (Exception e) {
            // Parse errors, a null bean and exceptions thrown while building rows all end here;
            // rows appended before the exception stay in commentList.
            e.printStackTrace();

            try {
                OnFailedResponse(0, "", "CommentList");
            } catch (JSONException e1) {
                e.printStackTrace();
            }

        }
    }
}
