/*
 * Builds a list of icon and name entries for a given pid. The server supplies relation ids, and
 * each id is matched against family records that the constructor reads from the local cache.
 * StartRequest posts the access token to the trends mgGetFamily endpoint. releaseJson parses the
 * reply and adds one map per returned rid to the public familyDynamicList. Success and failure are
 * reported through BaseModel callbacks with an empty tag, so the listener must tell requests apart
 * by other means.
 */
package cn.com.evrilor.baby.model;

import android.content.Context;

import cn.com.evrilor.baby.protocol.DynamicFamilyListBean;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;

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
 * @Description 动态亲友
 */
public class FamilyListModel extends BaseModel implements DataParseInterface {
    /**
     * Filled by releaseJson and never cleared here, so repeated successful requests keep adding
     * entries.
     */
    public List<Map<String, Object>> familyDynamicList = new ArrayList<Map<String, Object>>();
    /**
     * Map keys used for every entry: Key[0] holds the icon and Key[1] holds the name.
     */
    public String[] Key = new String[] {"headImg", "name"};
    private CacheUtil cacheUtil;
    /**
     * Family records read once in the constructor. Entries are matched on their fid, and the
     * records are not refreshed by later requests.
     */
    private List<FamilyListDataBaseBean> list = new ArrayList<FamilyListDataBaseBean>();
    private XinerHttp xinerHttp;


    public FamilyListModel(Context context) {
        super(context);
        cacheUtil = new CacheUtil(0, 0, context);
        xinerHttp = new XinerHttp(context);
        FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
        // If the cache returns null, the list.size() call in releaseJson throws, and the catch
        // there reports a failure.
        list = (List<FamilyListDataBaseBean>) cacheUtil.getCache(FamilyListDataBaseBean.class, familyListDataBaseBean);

    }

    public void StartRequest(Map<String, Object> param) {
        // A null map fails at once and sends no request.
        if(param == null){
            failedResponse();
        }else {
            // String.valueOf turns a missing "pid" into the text "null", which is then sent in the
            // URL.
            String pid = String.valueOf(param.get("pid"));
            AjaxParams params = new AjaxParams();
            params.put(Constant.ACCESSTOKEN, Constant.KEY);
            String url = Constant.HEADQUARTERS_INTERFACE +"m=trends&a=mgGetFamily" +
                   "&pid="+pid;
            xinerHttp.post(url, params, new AjaxCallBack<String>() {
                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                }

                @Override
                public void onSuccess(String t) {
                    FamilyListModel.this.releaseJson(t);
                }
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    try {
                        // The library's error number and message are passed through with an empty
                        // tag.
                        OnFailedResponse(errorNo, strMsg, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void releaseJson(String json) {
            try {
                Gson gson = new Gson();
                DynamicFamilyListBean dynamicFamilyListBean = gson.fromJson(json, DynamicFamilyListBean.class);
                boolean filterResult = filterStatus(dynamicFamilyListBean.getStatus(), dynamicFamilyListBean.getMsg());
                if (!filterResult) {
                    String status = dynamicFamilyListBean.getStatus();
                    if ("1".equals(status)) {
                        List<DynamicFamilyListBean.DynamicFamilyListDataBean> data = dynamicFamilyListBean.getData();
                        // A reply with null data still counts as success, and nothing is added to
                        // the list.
                        if (data == null) {
                            try {
                                OnSuccessResponse("");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (data != null && data.size() > 0) {
                                for (int i = 0; i < data.size(); i++) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    String rid = data.get(i).getRid(); //关系
                                    String icon = "";
                                    String name = "";
                                    // Every cached record is scanned, so when several share the
                                    // rid the last match wins. With no match the entry is still
                                    // added with empty icon and name; for example, rid "5" with no
                                    // fid "5" adds {"headImg": "", "name": ""}. A null fid throws
                                    // and ends in the catch as a failure.
                                    for (int j = 0; j < list.size(); j++) {
                                        String fid = list.get(j).getFid();
                                        if (fid.equals(rid)) {
                                            icon = list.get(j).getIcon();//  头像url
                                            name = list.get(j).getName();
                                        }
                                    }
                                    map.put(Key[0], icon);
                                    map.put(Key[1], name);
                                    familyDynamicList.add(map);
                                }
                            }
                            try {
                                OnSuccessResponse("");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else
                    {
                        try {
                            // Any status other than "1" is reported with the server message.
                            String msg = dynamicFamilyListBean.getMsg();
                            OnFailedResponse(0, msg, "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Malformed JSON and any other exception are reported through the fixed
                // load-failed message.
                failedResponse();
            }
    }
    /**
     * Fails with error number 0, a fixed load-failed message and an empty tag. A JSONException
     * from the listener is only logged.
     */
    private void failedResponse(){
        try {
            OnFailedResponse(0, "数据加载失败", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
