/*
 * Fetches the member list of one family mailbox from the server and turns it into simple maps.
 * StartRequest posts only the access token, with boxnum and familyId carried in the URL's query
 * string. The HTTP callback hands the reply body to releaseJson, which parses it with Gson, fills
 * the public memberList and then reports through BaseModel's OnSuccessResponse or
 * OnFailedResponse, each tagged "GetFamilyMemeber". Callers should read memberList in the success
 * callback, because the list is filled before that call is made.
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

public class GetFamilyMemeberModel extends BaseModel implements DataParseInterface {
    private Context context;
    private XinerHttp xinerHttp;
    /**
     * Used by releaseJson to look up a locally known name for each member uid before it falls back
     * to the username in the server reply.
     */
    private ContastUtil contastUtil;

    public GetFamilyMemeberModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
        contastUtil = new ContastUtil(context);
    }

    /**
     * uid：用户id
     * familyId：家庭信箱id
     * boxnum：家庭邮政编码
     */
    public List<Map<String, Object>> memberList = new ArrayList<Map<String, Object>>();
    /**
     * Key names for each member map. releaseJson uses entries 1 to 3 (uid, uname, status) as map
     * keys, so reordering this array changes the keys callers must look up.
     */
    public String[] memberKey = {"id", "uid", "uname", "status"};

    @Override
    public void StartRequest(Map<String, Object> param) {
        // String.valueOf turns a missing entry into the text "null", which then goes into the URL
        // as is, so the caller must supply both familyId and boxnum.
        String familyId = String.valueOf(param.get("familyId"));
        String boxnum = String.valueOf(param.get("boxnum"));
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        // Both identifiers travel in the query string while the POST body carries only the access
        // token; for example, boxnum 100 and familyId 7 add "&boxnum=100&id=7" after the fixed
        // mbMemberList part.
        String url = new StringBuilder(String.valueOf(Constant.HEADQUARTERS_INTERFACE)).append("m=mailbox&a=mbMemberList&type=2").append("&boxnum=")
                .append(boxnum).append("&id=").append(familyId).toString();
        xinerHttp.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    OnFailedResponse(errorNo, strMsg, "GetFamilyMemeber");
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
            FamilyMemeberListBeen memeberListBean = gson.fromJson(json, FamilyMemeberListBeen.class);
            // filterStatus from BaseModel sees the status and message first; when it returns true,
            // this method makes no listener callback at all.
            boolean filterResult = filterStatus(memeberListBean.getStatus(), memeberListBean.getMsg());
            if (filterResult) {

            } else {
                // Status "1" is the only success value; any other status is reported as a failure
                // carrying the server's message with error number 0.
                if ("1".equals(memeberListBean.getStatus())) {
                    List<FamilyMemeberListBeen.memeberListDataBean> listDataBean = memeberListBean.getData();
                    // A success reply with no data array still reports success and leaves
                    // memberList unchanged.
                    if (listDataBean == null) {
                        try {
                            OnSuccessResponse("GetFamilyMemeber");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        for (int i = 0; i < listDataBean.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            // members with status "-1" are skipped
                            if ("-1".equals(listDataBean.get(i).getStatus())) {

                            } else {
                                // Each kept member yields one map of uid, display name and status;
                                // the "id" key is never filled.
                                map.put(memberKey[1], listDataBean.get(i).getUid());
                                // The name from ContastUtil, queried with 1, wins.
                                // TextUtils.isEmpty treats both null and "" as missing, so in that
                                // case the reply's username is used; for example, an empty lookup
                                // result for a uid puts that member's server username in the map.
                                String name = contastUtil.getContastInfo(listDataBean.get(i).getUid(), 1);
                                if (TextUtils.isEmpty(name)){
                                name = listDataBean.get(i).getUsername();
                                }
                                map.put(memberKey[2], name);
                                map.put(memberKey[3], listDataBean.get(i).getStatus());
                                // memberList is only ever added to in this class, so entries from
                                // earlier requests on the same instance remain in it.
                                memberList.add(map);
                            }

                        }
                        try {
                            // Success is reported only after the loop, so listeners see the
                            // complete list.
                            OnSuccessResponse("GetFamilyMemeber");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    try {
                        OnFailedResponse(0, memeberListBean.getMsg(), "GetFamilyMemeber");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            // Any exception while parsing ends here as a generic failure with code 0 and an empty
            // message; this includes the null bean Gson returns for an empty body.
            try {
                OnFailedResponse(0, "", "GetFamilyMemeber");
            } catch (JSONException e1) {
                e.printStackTrace();
            }
        }
    }
}
