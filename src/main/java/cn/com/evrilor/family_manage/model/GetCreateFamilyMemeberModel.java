/*
 * Loads the member list of one mailbox from the mbMemberList action, with type=2, the mailbox
 * number and the family id in the query string. It sorts the members into three public lists.
 * releaseJson parses the reply into FamilyMemeberListBeen, resolves each display name through
 * ContastUtil with the server's username as fallback, and files each member by its status and
 * operator id. memberList also gets two trailing placeholder maps after the real members. Every
 * callback carries the tag "GetCreateFamilyMemeber", and the lists are filled before
 * OnSuccessResponse is called.
 */
package cn.com.evrilor.family_manage.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.family_manage.protocol.FamilyMemeberListBeen;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;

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
 * @ClassName: GetCreateFamilyMemeberModel
 * @Description:获取邮箱成员信息
 */

public class GetCreateFamilyMemeberModel extends BaseModel implements DataParseInterface {
    
    private Context context;
    private XinerHttp xinerHttp;
    //成员列表
    public List<Map<String, Object>> managedMemberList = new ArrayList<Map<String, Object>>();
    /**
     * Map keys used by index. Member entries are written under indices 1, 2, 5, 6 and 7, and index
     * 3 marks the two placeholder maps with "1" or "-1".
     */
    public String[] memberKey = new String[] { "id", "uid", "uname","isCandel","addDel","status","relation","operatorid" };
    /**
     * Members whose status is "1", with any member matching Constant.UID moved to the front,
     * followed by the two placeholder maps.
     */
    public List<Map<String, Object>> memberList = new ArrayList<Map<String, Object>>();
    /**
     * Members whose status is anything other than "1", including null, kept in server order.
     */
    public List<Map<String, Object>> newMemberList = new ArrayList<Map<String, Object>>();
    /**
     * Built from the same Context in the constructor and used only to look up a local name per
     * uid.
     */
    private ContastUtil contastUtil;
    public GetCreateFamilyMemeberModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
        contastUtil = new ContastUtil(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // Absent keys become the text "null" through String.valueOf and go into the URL unchanged.
        String familyId = String.valueOf(param.get("familyId"));
        String boxnum = String.valueOf(param.get("boxnum"));
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
        final String url = new StringBuilder().append(Constant.HEADQUARTERS_INTERFACE).append("m=mailbox&a=mbMemberList&type=2").append("&boxnum=").append(boxnum).append("&id=").append(familyId).toString();
        xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    // Transport errors keep the library's error number and message and are tagged
                    // "GetCreateFamilyMemeber".
                    OnFailedResponse(errorNo, strMsg,"GetCreateFamilyMemeber");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String t) {
                releaseJson(t);
            }

        });
    }

    @Override
    public void releaseJson(String t) {
        try {
            //利用Gson解析数据
            Gson gson = new Gson();
            FamilyMemeberListBeen memeberListBean = gson.fromJson(t, FamilyMemeberListBeen.class);
            boolean resultStatus = filterStatus(memeberListBean.getStatus(), memeberListBean.getMsg());  
            if (!resultStatus ) {  
                //根据返回的结果判断请求是否成功，报错说明
                if("1".equals(memeberListBean.getStatus())){
                    List<FamilyMemeberListBeen.memeberListDataBean> listDataBean = memeberListBean.getData();
                    // A null data list reports success without touching the three lists.
                    if (listDataBean == null) {
                        try {
                            OnSuccessResponse("GetCreateFamilyMemeber");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The lists are cleared only when there is at least one member, so an
                        // empty data list also leaves earlier contents in place.
                        if (listDataBean != null && listDataBean.size() > 0) {
                            managedMemberList.clear();
                            newMemberList.clear();
                            memberList.clear();
                            for (int i = 0; i < listDataBean.size(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();                                            
                                String uid = listDataBean.get(i).getUid();  
                                String status = listDataBean.get(i).getStatus();  
                                String operatorid = listDataBean.get(i).getOperatorid();
                                // The local lookup result is replaced by the server's username
                                // whenever TextUtils.isEmpty finds it null or empty.
                                String name = contastUtil.getContastInfo(uid, 1);
                                // 如果名字是空，则使用接口返回的名字
                                if (TextUtils.isEmpty(name)) {
                                    name = listDataBean.get(i).getUsername();
                                }
                                map.put(memberKey[1], uid);
                                map.put(memberKey[2], name);
                                map.put(memberKey[5], status);
                                map.put(memberKey[6], listDataBean.get(i).getRelation());
                                map.put(memberKey[7], operatorid);
                                // Example: A (uid 5, status 1, operatorid 7), B (uid 7 =
                                // Constant.UID, status 1, operatorid 7) and C (uid 9, status 0,
                                // operatorid 9) give memberList [B, A, placeholder "1",
                                // placeholder "-1"], newMemberList [C] and managedMemberList [A].
                                if ("1".equals(status)) {
                                    if (Constant.UID.equals(uid)) {
                                        // Inserting at index 0 puts this member ahead of those
                                        // already added; a later match would push it down one
                                        // place.
                                        memberList.add(0, map);
                                    } else {
                                        memberList.add(map);
                                    }
                                } else {
                                    newMemberList.add(map);
                                }                                               
                                // The same map object is shared with memberList or newMemberList,
                                // so a change made through one list shows in the other. A null uid
                                // makes this call throw and sends the reply to the outer catch.
                                if(!uid.equals(operatorid)){
                                    managedMemberList.add(map);
                                }
                            }
                            // Two placeholder maps carry only isCandel and an empty uname, "1"
                            // first and then "-1", and they are always the last two entries of
                            // memberList when there are members.
                            Map<String, Object> addDelMap = new HashMap<String, Object>();
                            Map<String, Object> delMap = new HashMap<String, Object>();
                            addDelMap.put(memberKey[3],"1");
                            addDelMap.put(memberKey[2],"");
                            memberList.add(addDelMap);
                            delMap.put(memberKey[3],"-1");
                            delMap.put(memberKey[2],"");
                            memberList.add(delMap);
                        }
                        try {
                            OnSuccessResponse("GetCreateFamilyMemeber");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    //获取数据失败
                    try {
                        OnFailedResponse(0, memeberListBean.getMsg(),"GetCreateFamilyMemeber");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON, a null body or an exception inside the loop ends here with code 0
            // and an empty message. The lists may then hold a partial result, since they were
            // cleared before the loop.
            try {
                OnFailedResponse(0, "","GetCreateFamilyMemeber");
            } catch (JSONException e1) {
                e.printStackTrace();
            }
        }
    }

}
