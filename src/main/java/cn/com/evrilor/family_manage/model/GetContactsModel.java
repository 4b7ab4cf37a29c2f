/*
 * Fetches the address book list from the getAddrList action, sending only the access token, and
 * turns each returned contact into a map in the public commList field. releaseJson parses the
 * reply into AddressBookContactsBean and does nothing more when filterStatus returns true. On
 * status "1" it builds one map per entry holding the uid, an avatar URL from Utils.getAvatarUrl
 * and the trimmed username, then calls OnSuccessResponse. Every callback carries the tag
 * "GetContacts", and commList holds the rows by the time the success callback runs.
 */
package cn.com.evrilor.family_manage.model;

import android.content.Context;

import cn.com.evrilor.family.protocol.AddressBookContactsBean;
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
 * 
 * @ClassName: GetContactsModel
 * @Description:获取通讯录联系人
 */

public class GetContactsModel extends BaseModel implements DataParseInterface {

    /**
     * Field initializers below run after super(context) returns and before this body, so commList
     * and commItem exist before any request is made.
     */
    public GetContactsModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
        }
    
    private Context context;
    private XinerHttp xinerHttp;
    //通讯录联系人列表
    public List<Map<String, Object>> commList = new ArrayList<Map<String, Object>>();
    /**
     * Keys for each contact map, used by index: 0 holds the uid, 1 the avatar URL and 2 the
     * display name. Readers of commList must use the same strings.
     */
    public String[] commItem = new String[] { "uid", "headUrl","username" };

    @Override
    public void StartRequest(Map<String, Object> param) {
        // The map passed in is not read; the request carries only the access token.
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
        String url = new StringBuilder().append(Constant.HEADQUARTERS_INTERFACE).append("m=mailbox&a=getAddrList").toString();
        xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    // Transport errors keep the library's error number and message and are tagged
                    // "GetContacts".
                    OnFailedResponse(errorNo, strMsg, "GetContacts");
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
            AddressBookContactsBean communBean = gson.fromJson(t, AddressBookContactsBean.class);
            boolean resultStatus = filterStatus(communBean.getStatus(), communBean.getMsg());  
            if (!resultStatus ) {  
                //根据返回的结果判断请求是否成功，报错说明
                if("1".equals(communBean.getStatus())){
                    //获取通信录联系人成功
                    List<AddressBookContactsBean.AddressBookContactsDataBean> akeyDataBeans = communBean.getData();
                    // A null data list still counts as success, with commList left as it was.
                    if (akeyDataBeans == null) {
                        try {
                            OnSuccessResponse("GetContacts");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty list also falls through to success without adding rows.
                        if (akeyDataBeans != null && akeyDataBeans.size() > 0) {
                            for (int i = 0; i < akeyDataBeans.size(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                String uid = akeyDataBeans.get(i).getUid();
                                map.put(commItem[0], uid);
                                // The avatar URL is built from the uid with both size arguments
                                // set to 120.
                                String headUrl = Utils.getAvatarUrl(context,uid, 120, 120);
                                map.put(commItem[1], headUrl);
                                // String.valueOf turns a null username into the text "null" before
                                // trim, so the name entry is never a null reference.
                                String name = String.valueOf(akeyDataBeans.get(i).getUsername()).trim();
                                map.put(commItem[2], name);
                                // Rows are appended in the order of the server's data list.
                                commList.add(map);
                            }
                        }
                        try {
                            OnSuccessResponse("GetContacts");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                   }
                }else{
                    try {
                        //获取通信录联系人失败
                        OnFailedResponse(0, communBean.getMsg(), "GetContacts");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON, a null body (Gson returns null, so getStatus throws) or an exception
            // while building rows, such as a null entry, ends here with code 0 and an empty
            // message.
            try {
                //数据解析失败
                OnFailedResponse(0, "","GetContacts");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

}
