/*
 * Loads pages of articles for the given uid and keeps the rows gathered so far in articleList.
 * StartRequest records isClear and sends the paging query. releaseJson parses the reply, resets or
 * extends articleList, updates nextDataList and fires OnSuccessResponse. Every callback in this
 * class passes an empty tag, success and failure alike.
 */
package cn.com.evrilor.happy.model;

import android.content.Context;

import cn.com.evrilor.happy.protocol.ExpertArticleBean;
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

public class ExpertArticleModel extends BaseModel implements DataParseInterface {

    private Context context;
    private XinerHttp xinerHttp;
    //下一页跳转标识
    public String nextDataList = "";
    public List<Map<String, Object>> articleList = new ArrayList<Map<String, Object>>();
    /**
     * releaseJson writes by index: "time" (index 3) receives the raw server time and "sectime"
     * (index 4) receives the "MM-dd HH:mm" formatted one.
     */
    public String[] articleKey = {"id", "picUrl", "title", "time", "sectime", "content", "name"};
    //下拉刷新标识
    private String isClear;

    public ExpertArticleModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {

        String op = String.valueOf(param.get("op"));
        String startID = String.valueOf(param.get("startID"));
        String startTime = String.valueOf(param.get("startTime"));
        String uid = String.valueOf(param.get("uid"));
        // Stored for releaseJson. A later StartRequest made before the earlier reply arrives
        // overwrites it.
        isClear = String.valueOf(param.get("isClear"));

        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);

        // uid selects whose articles are fetched. op, startID and startTime form the paging cursor
        // and are appended as they are, so absent entries appear as "null".
        String url = Constant.HEADQUARTERS_INTERFACE + "m=knowledge&a=getExpertWriting" +
                "&op=" + op + "&startID=" + startID + "&startTime=" + startTime + "&uid=" + uid;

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
            ExpertArticleBean expertArticleBean = gson.fromJson(json, ExpertArticleBean.class);

            boolean filterResult = filterStatus(expertArticleBean.getStatus(), expertArticleBean.getMsg());
            // A true filterStatus result ends processing with no callback and no change to
            // articleList.
            if (!filterResult) {

                // 账号没有在其他设备上登录
                if ("1".equals(expertArticleBean.getStatus())) {

                    // Missing data still reports success; nextDataList becomes "0" and the
                    // existing rows stay.
                    if (expertArticleBean.getData() == null) {
                        nextDataList = "0";
                        try {
                            OnSuccessResponse("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {

                        //清空数组
                        if (Constant.isClear.equals(isClear)) {
                            // Clearing waits for a successful reply with data, so a refresh that
                            // fails keeps the old rows.
                            articleList.clear();
                        }

                        //获取下一页标识
                        nextDataList = expertArticleBean.getData().getNextDataList();

                        //封装组装数组
                        List<ExpertArticleBean.ArticleBean.DataListBean> dataListBeans =
                                expertArticleBean.getData().getDatalist();
                        if (dataListBeans != null && dataListBeans.size() > 0) {
                            for (int i = 0; i < dataListBeans.size(); i++) {
                                Map<String, Object> map = new HashMap<>();

                                String id = dataListBeans.get(i).getId();
                                String uname = dataListBeans.get(i).getUname();
                                String title = dataListBeans.get(i).getTitle();
                                String time = dataListBeans.get(i).getTime();
                                String intro = dataListBeans.get(i).getIntro();

                                //格式化时间
                                String formTime = Utils.formatTime(time, "MM-dd HH:mm");
                                //拼接图片链接
                                String pic = dataListBeans.get(i).getAttachment();

                                // The attachment path goes to getWholeResourcePath with sizes 0
                                // and 0 without an emptiness check, so what an empty attachment
                                // yields depends on that helper.
                                String picUrl = Utils.getWholeResourcePath(context, pic, 0, 0);

                                map.put(articleKey[0], id);
                                map.put(articleKey[1], picUrl);
                                map.put(articleKey[2], title);
                                map.put(articleKey[3], time);
                                map.put(articleKey[4], formTime);
                                map.put(articleKey[5], intro);
                                map.put(articleKey[6], uname);

                                articleList.add(map);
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

                    try {
                        OnFailedResponse(0, expertArticleBean.getMsg(), "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        } catch (Exception e) {

            // Parse errors and a null bean land here; rows appended before an exception remain in
            // articleList.
            try {
                OnFailedResponse(0, "", "");
            } catch (JSONException e1) {
                e.printStackTrace();
            }
        }
    }
}
