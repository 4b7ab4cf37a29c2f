/*
 * Fetches one page of activity entries for a person and turns them into PersonDynamicDB rows that
 * are cached and appended to the public personDynamicList. StartRequest reads the request fields,
 * builds the URL and posts. The reply goes to releaseJson, which may wipe the earlier rows,
 * converts each entry, and reports through OnSuccessResponse or OnFailedResponse with an empty
 * tag. rid and uid are kept as fields so releaseJson can build the cache key for deletes, and
 * nextDataList carries the server's paging marker between calls.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.family.protocol.FamilyDynamicBean;
import cn.com.evrilor.family.protocol.PersonDynamicDB;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PersonDynamicModel extends BaseModel implements DataParseInterface {

    private XinerHttp xinerHttp ;
    /**
     * Accumulates across pages; cleared only when a reply with data arrives while isClear is "1".
     */
    public List<PersonDynamicDB> personDynamicList = new ArrayList<PersonDynamicDB>();
    public CacheUtil cacheUtil;
    /**
     * String flag: "1" makes the next reply with data drop the earlier rows, and releaseJson then
     * sets it back to "0".
     */
    public String isClear="0";
    public String nextDataList = "0";
    private String rid;
    private String uid;
    private ContastUtil contastUtil;

    public PersonDynamicModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
        cacheUtil = new CacheUtil(0,1,context);
        contastUtil = new ContastUtil(context);
    }

    /**
     * Values go through String.valueOf, so a missing key becomes the text "null" instead of
     * throwing. A missing isClear therefore never triggers clearing.
     */
    @Override
    public void StartRequest(Map<String, Object> map) {
        if(map == null){
            failedResponse();
        }else{
            String source = String.valueOf(map.get("source"));
            rid = String.valueOf(map.get("rid"));
            uid = String.valueOf(map.get("uid"));
            String op = String.valueOf(map.get("op"));
            String startID = String.valueOf(map.get("startID"));
            String startTime = String.valueOf(map.get("startTime"));
            isClear = String.valueOf(map.get("isClear"));
            AjaxParams params = new AjaxParams();
            params.put(Constant.ACCESSTOKEN, Constant.KEY);
            String url = "";
            // The URL is filled in only for the "detailInform" source.
            if(source.equals("detailInform")){
                url = Constant.HEADQUARTERS_INTERFACE + "m=trends&a=commTrendsList"
                        +"&rid="+rid+"&uid="+uid+"&op="+op+"&startID="+startID+"&startTime="+startTime;
            }
            xinerHttp.post(url,params,new AjaxCallBack<String>() {
                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                }

                @Override
                public void onSuccess(String t) {
                    // Parsing, caching and the result callback all happen in releaseJson.
                    releaseJson(t);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    try {
                        // Network failures pass on the library's error number and message
                        // unchanged.
                        OnFailedResponse(errorNo,strMsg,"");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Any exception, including a cache save that throws, ends in failedResponse and keeps the rows
     * already added. A status of "1" with no data block counts as success, with paging set to "0".
     */
    @Override
    public void releaseJson(String jsonString) {
        try {
            Gson gson = new Gson();
            FamilyDynamicBean familyDynamicBean = gson.fromJson(jsonString, FamilyDynamicBean.class);
            boolean filterResult = this.filterStatus(familyDynamicBean.getStatus(), familyDynamicBean.getMsg());
            if (!filterResult) {
                if ("1".equals(familyDynamicBean.getStatus())) {
                    FamilyDynamicBean.FamilyDynamicDataBean data = familyDynamicBean.getData();

                    if(data==null){
                        try {
                            nextDataList = "0";
                            OnSuccessResponse("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // Clearing runs only when data is present, so a failed reply leaves the
                        // old rows in place. The delete key is rid followed by the requested uid:
                        // rid "5" and uid "9" give code "59".
                        if(isClear.equals("1")){
                            isClear = "0";
                            if(cacheUtil!=null){
                                String where = "code="+ Utils.quote(rid+uid);
                                cacheUtil.dalateCacheForWhere(PersonDynamicDB.class, where);
                            }
                            if (personDynamicList != null) {
                                personDynamicList.clear();

                            }
                        }
                        // Taken straight from the server, with no short-page check.
                        nextDataList = familyDynamicBean.getData().getNextDataList();
                        List<FamilyDynamicBean.FamilyDynamicDataBean.FamilyDynamicListBean> familyDynamicListBeans = familyDynamicBean.getData().getDatalist();
                        if(familyDynamicListBeans!=null && familyDynamicListBeans.size()>0) {
                            for (int i=0; i<familyDynamicListBeans.size(); i++) {
                                String id = familyDynamicListBeans.get(i).getId();
                                // This local uid shadows the field, so the contact lookup and
                                // setCode below use the entry's uid rather than the requested one.
                                String uid = familyDynamicListBeans.get(i).getUid();
                                String content = familyDynamicListBeans.get(i).getContent();
                                // Prefers the locally stored contact name and falls back to the
                                // server's uname when that lookup comes back empty.
                                String uname = contastUtil.getContastInfo(uid, 1);
                                if(TextUtils.isEmpty(uname)){
                                    uname = familyDynamicListBeans.get(i).getUname();
                                }
                                String time = familyDynamicListBeans.get(i).getTime();
                                String praise = familyDynamicListBeans.get(i).getPraise();
                                String comments = familyDynamicListBeans.get(i).getComments();
                                String attachment = familyDynamicListBeans.get(i).getAttachment();
                                String second = familyDynamicListBeans.get(i).getSecond();
                                String voice = familyDynamicListBeans.get(i).getVoice();
                                String ispraise = familyDynamicListBeans.get(i).getIspraise();
                                // A missing praise state is stored as "0".
                                if(TextUtils.isEmpty(ispraise)){
                                    ispraise = "0";
                                }
                                PersonDynamicDB personDynamicDB = new PersonDynamicDB();
                                personDynamicDB.setLid(id);
                                personDynamicDB.setUid(uid);
                                personDynamicDB.setContent(content);
                                personDynamicDB.setUname(uname);
                                personDynamicDB.setTime(time);
                                personDynamicDB.setPraise(praise);
                                personDynamicDB.setComments(comments);
                                personDynamicDB.setAttachment(attachment);
                                personDynamicDB.setSecond(second);
                                personDynamicDB.setVoice(voice);
                                personDynamicDB.setIspraise(ispraise);
                                personDynamicDB.setCode(rid + uid);
                                // The save runs before the add, so a save that throws leaves this
                                // entry out of the list.
                                cacheUtil.saveCache(personDynamicDB, Constant.EXPIRATION_TIME);
                                personDynamicList.add(personDynamicDB);
                            }
                        }
                        try {
                            OnSuccessResponse("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    // A non-success status ends paging and forwards the server's message.
                    try {
                        nextDataList = "0";
                        String msg = familyDynamicBean.getMsg();
                        OnFailedResponse(0,msg,"");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            failedResponse();
        }

    }

    /**
     * Shared failure path: ends paging and reports a fixed load-failure message.
     */
    private void failedResponse(){
        try {
            nextDataList = "0";
            OnFailedResponse(0,"数据加载失败","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
