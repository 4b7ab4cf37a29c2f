/*
 * Fetches a person's detail record by uid and flattens it into dataMap for the caller.
 * StartRequest posts the request, and releaseJson joins the baby and family lists into
 * comma-separated strings. It then adds the user name and nickname and signals success, after
 * which callers read getDataMap.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.family.protocol.PersonDetailBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PersonalDetailInformModel extends BaseModel implements DataParseInterface {

    private XinerHttp xinerHttp;
    /**
     * On each successful reply, filled with the keys baby, family, uname, nickName, fidStr and
     * bidStr.
     */
    private Map<String, Object> dataMap = new HashMap<>();
    /**
     * bidStr and fidStr are fields, not locals, so they keep their content between replies and new
     * ids are appended after it.
     */
    private String bidStr = "";
    private String fidStr = "";

    public PersonalDetailInformModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
    }

    /**
     * uid is cast to String and appended to the URL, so a missing key puts "null" there; the token
     * goes in the POST body.
     */
    @Override
    public void StartRequest(Map<String, Object> map) {
        String uid = (String) map.get("uid");

        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        String url = Constant.HEADQUARTERS_INTERFACE + Constant.FAMILY_GET_PERSON_DETAIL
                + "uid=" + uid ;
        xinerHttp.post(url,params,new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                failedResponse(errorNo,strMsg);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                releaseJson(t);
            }
        });
    }

    /**
     * When the status is "1" but data is null, neither success nor failure is reported.
     */
    @Override
    public void releaseJson(String jsonString) {
        try {
            Gson gson = new Gson();
            PersonDetailBean detailBean = gson.fromJson(jsonString,PersonDetailBean.class);
            boolean filterResult = this.filterStatus(detailBean.getStatus(), detailBean.getMsg());
            if(!filterResult){
                if ("1".equals(detailBean.getStatus())) {
                    if(detailBean.getData()!=null) {
                        List<PersonDetailBean.DetailDataBabyBean> babyList = detailBean.getData()
                                .getBaby();
                        List<PersonDetailBean.DetailDataFamilyBean> faimlyList = detailBean.getData()
                                .getFamily();
                        PersonDetailBean.DetailDataSelfBean selfData = detailBean.getData().getSelf();
                        String baby = "";
                        String family = "";
                        String uname = "";
                        String nickName = "";
                        // Each baby adds its name directly followed by its relation, joined by
                        // commas: ("Lily","mom") and ("Tom","dad") give "Lilymom,Tomdad". Because
                        // the check looks at the accumulated string, an empty first entry produces
                        // no leading comma.
                        if(babyList!=null && babyList.size()>0){
                            for(int i=0;i<babyList.size();i++){
                                String bname = babyList.get(i).getBname();
                                String bid = babyList.get(i).getBid();
                                String relation = babyList.get(i).getRelation();
                                if(!TextUtils.isEmpty(baby)){
                                    baby = baby + "," +bname + relation;
                                }else {
                                    baby = bname + relation;
                                }
                                if(!TextUtils.isEmpty(bidStr)){
                                    bidStr = bidStr + "," + bid;
                                }else{
                                    bidStr = bid;
                                }
                            }
                        }
                        // Family names and their ids are joined the same way, into family and
                        // fidStr.
                        if(faimlyList!=null && faimlyList.size()>0){
                            for(int i=0;i<faimlyList.size();i++){
                                String familyname = faimlyList.get(i).getName();
                                String fid = faimlyList.get(i).getId();
                                if(!TextUtils.isEmpty(family)){
                                    family = family + "," + familyname;
                                }else {
                                    family = familyname;
                                }
                                if(!TextUtils.isEmpty(fidStr)){
                                    fidStr = fidStr + "," + fid;
                                }else {
                                    fidStr = fid;
                                }
                            }
                        }
                        // Without a self block, uname and nickName stay empty strings.
                        if(selfData!=null){
                            uname = selfData.getUsername();
                            nickName = selfData.getNickname();
                        }
                        dataMap.put("baby",baby);
                        dataMap.put("family",family);
                        dataMap.put("uname",uname);
                        dataMap.put("nickName",nickName);
                        dataMap.put("fidStr",fidStr);
                        dataMap.put("bidStr",bidStr);
                        successResponse();
                    }
                }else{
                    // On a non-success status, the status code itself is passed as the message.
                    failedResponse(0,detailBean.getStatus());
                }
            }
        }catch (Exception e){
            // A parse error or any other exception reports failure with code 0 and an empty
            // message.
            e.printStackTrace();
            failedResponse(0,"");
        }
    }

    /**
     * Exceptions thrown by the callback are printed rather than propagated.
     */
    private void failedResponse(int errorNo,String msg){
        try {
            this.OnFailedResponse(errorNo,msg,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void successResponse() {
        try {
            this.OnSuccessResponse("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live map, so the next reply overwrites values the caller holds.
     */
    public Map<String,Object> getDataMap(){
        return dataMap;
    }
}
