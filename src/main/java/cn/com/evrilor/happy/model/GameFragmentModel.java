/*
 * Loads pages of knowledge items with catid fixed at "3" and subid taken from type, and keeps the
 * rows in gameList. In search mode it also adds an age filter. StartRequest may empty gameList at
 * once for a new search, records isClear and posts the query. releaseJson parses the reply, may
 * clear the list again, appends rows, updates nextDataList and fires OnSuccessResponse. Every
 * callback here passes an empty tag.
 */
package cn.com.evrilor.happy.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.happy.protocol.ReadListBean;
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

public class GameFragmentModel extends BaseModel implements DataParseInterface {

    private Context context;
    private XinerHttp xinerHttp;
    //下一页跳转标识
    public String nextDataList = "";
    public List<Map<String, Object>> gameList = new ArrayList<Map<String, Object>>();
    /**
     * Positions matter: index 2 "time" holds the formatted time and index 5 "sectime" the raw one.
     * Index 3 "attachment" holds the full picture URL, or "" when there is none.
     */
    public String[] gameKey = {"id", "title", "time", "attachment", "comments", "sectime"};
    //下拉刷新标识
    private String isClear;

    public GameFragmentModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {

        String op = String.valueOf(param.get("op"));
        String startID = String.valueOf(param.get("startID"));
        String startTime = String.valueOf(param.get("startTime"));
        // These are compared with the strings "1" and "0"; an absent entry becomes "null" and so
        // matches neither.
        String isSearch = String.valueOf(param.get("isSearch"));
        String isSearchMore = String.valueOf(param.get("isSearchMore"));
        String type = String.valueOf(param.get("type"));
        String ageGroup = String.valueOf(param.get("ageGroup"));
        // Stored for releaseJson. A later StartRequest made before the earlier reply arrives
        // overwrites it.
        isClear = String.valueOf(param.get("isClear"));

        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);

        String url = "";
        // isSearch "1" selects the search URL. With isSearchMore "0" as well, gameList is emptied
        // right now at request time, before any reply arrives; any other isSearchMore keeps the
        // current rows.
        if ("1".equals(isSearch)) {

            if ("0".equals(isSearchMore)) {
                if (gameList != null && gameList.size() > 0) {
                    gameList.clear();
                }
            }

            // Differs from the other URL only by the ageid filter.
            url = Constant.HEADQUARTERS_INTERFACE + "m=knowledge&a=showList" +
                    "&subid=" + type + "&catid=" + "3" + "&op=" + op +
                    "&startID=" + startID + "&startTime=" + startTime + "&ageid=" + ageGroup;
        } else {
            url = Constant.HEADQUARTERS_INTERFACE + "m=knowledge&a=showList" +
                    "&subid=" + type + "&catid=" + "3" + "&op=" + op +
                    "&startID=" + startID + "&startTime=" + startTime;
        }

        xinerHttp.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                try {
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
            ReadListBean readListBean = gson.fromJson(json, ReadListBean.class);

            boolean filterResult = filterStatus(readListBean.getStatus(), readListBean.getMsg());
            // When filterStatus returns true, no callback fires. A list emptied at request time by
            // a new search then stays empty.
            if (!filterResult) {

                // 账号没有在其他设备上登录
                if ("1".equals(readListBean.getStatus())) {

                    // Missing data still reports success; nextDataList becomes "0" and any rows
                    // present are kept.
                    if (readListBean.getData() == null) {
                        nextDataList = "0";

                        try {
                            OnSuccessResponse("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {

                        //清空list
                        if (Constant.isClear.equals(isClear)) {

                            if (gameList != null) {
                                gameList.clear();
                            }
                        }

                        //获取下一页标识
                        nextDataList = readListBean.getData().getNextDataList();

                        //封装对象
                        List<ReadListBean.ReadDataBean.ReadDataListBean> readDataListBeans
                                = readListBean.getData().getDatalist();
                        if (readDataListBeans != null && readDataListBeans.size() > 0) {
                            for (int i = 0; i < readDataListBeans.size(); i++) {
                                Map<String, Object> map = new HashMap<>();

                                String id = readDataListBeans.get(i).getId();
                                String title = readDataListBeans.get(i).getTitle();
                                String sectime = readDataListBeans.get(i).getTime();
                                String time = Utils.formatTime(sectime, "MM-dd HH:mm");
                                String attachment = readDataListBeans.get(i).getAttachment();
                                String comments = readDataListBeans.get(i).getComments();

                                String picUrl = "";
                                // A null or empty attachment leaves picUrl as "" and skips the
                                // resource call.
                                if (!TextUtils.isEmpty(attachment)) {
                                    // The context must be an Activity here. Otherwise the cast
                                    // throws, the outer catch reports a failure, and rows already
                                    // appended stay in gameList.
                                    picUrl = Utils.getWholeResourcePath((Activity) context, attachment, 80, 80);
                                }

                                map.put(gameKey[0], id);
                                map.put(gameKey[1], title);
                                map.put(gameKey[2], time);
                                map.put(gameKey[3], picUrl);
                                map.put(gameKey[4], comments);
                                map.put(gameKey[5], sectime);


                                gameList.add(map);
                            }
                        }

                        try {
                            // Fires even when the page added no rows.
                            OnSuccessResponse("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {

                    // 失败
                    try {
                        OnFailedResponse(0, readListBean.getMsg(), "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        } catch (Exception e) {
            //异常
            try {
                // Parse errors, a null bean and exceptions raised while building rows all end here
                // with error number 0 and an empty message.
                OnFailedResponse(0, "", "");
            } catch (JSONException e1) {
                e.printStackTrace();
            }
        }
    }
}
