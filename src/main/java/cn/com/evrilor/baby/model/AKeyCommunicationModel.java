/*
 * Fetches the user's contact list from the server and merges it with locally cached linkman
 * entries into one list of string maps for display. StartRequest posts the request; the HTTP
 * callback passes the reply to releaseJson, which parses it with Gson and, on status "1", calls
 * initDataList, which builds the rows and reports success. Failures go out through BaseModel's
 * OnFailedResponse. Callers read the results with getList and getListBean once the success
 * callback fires, because both fields are filled only by a completed response.
 */
package cn.com.evrilor.baby.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.protocol.LinkmanListDataBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.AKeyBean;
import cn.com.evrilor.announcement.protocol.TeacherListDetailBean;
import cn.com.evrilor.utils.CacheUtil;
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

public class AKeyCommunicationModel extends BaseModel implements DataParseInterface {
private XinerHttp xinerHttp;
private Context context;
/**
 * Display rows: every map has "photo_name" and "from", plus "photo_img" and, for cached contacts,
 * "phone" and "person_id". initDataList replaces this list, so a reference taken earlier from
 * getList keeps the old rows.
 */
private List<Map<String, String>> listData = new ArrayList<Map<String,String>>();
private List<TeacherListDetailBean> teacherLists;
private CacheUtil cacheUtil;

public AKeyCommunicationModel(Context context) {
	super(context);
	this.context = context;
    xinerHttp = new XinerHttp(context);
    cacheUtil = new CacheUtil(0, 0, context);
}

@Override
public void StartRequest(Map<String, Object> param) {
    AjaxParams params = new AjaxParams();
    params.put(Constant.ACCESSTOKEN, Constant.KEY);
    params.put("bid", Constant.MID);
    String url = Utils.getActualUrl("mod=member&act=getlistMyContact");
    xinerHttp.post(url, params, new AjaxCallBack<String>() {
        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            failedResponse(errorNo, strMsg);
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
        AKeyBean mAKeyBean = gson.fromJson(json,AKeyBean.class);
        // filterStatus is checked before any branching; when it returns true, nothing more is
        // reported from here.
        boolean filterResult = filterStatus(mAKeyBean.getStatus(), mAKeyBean.getMsg());
        if(!filterResult) {
            if (mAKeyBean != null) {
                // Status "1" builds the list. Status "0" reports failure under the tag "0" instead
                // of "aKeyCommunication", so listeners can tell that case apart. Any other status
                // uses the server message, or a fallback string when it is empty.
                if ("1".equals(mAKeyBean.getStatus())) {
                		teacherLists = mAKeyBean.getData();
                		initDataList();
                } else if("0".equals(mAKeyBean.getStatus())) {
                    try {
                        String msg = mAKeyBean.getMsg();
                        OnFailedResponse(0, msg,"0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                	String msg;
                	if(TextUtils.isEmpty(mAKeyBean.getMsg()))
                	{
                		msg = context.getString(R.string.data_load_failed_warning);
                	} else {
                		msg = mAKeyBean.getMsg();
                	}
                    failedResponse(0, msg);
                }
            }
        }
    }catch(Exception e){
        failedResponse(0, context.getString(R.string.data_load_failed_warning));
        e.printStackTrace();
    }
}

private void initDataList() {
	context.getSharedPreferences("user_data", Context.MODE_PRIVATE);

    // A fresh list keeps rows from accumulating when the request is repeated.
    listData = new ArrayList<Map<String,String>>();
    
    LinkmanListDataBean linkData = new LinkmanListDataBean();
    List<LinkmanListDataBean> linkmanList =(List<LinkmanListDataBean>) cacheUtil.getCache(LinkmanListDataBean.class, linkData);
  

	if(teacherLists != null)
	{
		for(int i=0;i<teacherLists.size();i++){
			Map<String, String> map = new HashMap<String, String>();
			String uid = teacherLists.get(i).getCuid();
			// The avatar URL is built from the teacher's cuid at 120 by 120.
			String headUrl = Utils.getAvatarUrl(context,uid,120,120);
			map.put("photo_img", headUrl);
			map.put("photo_name", teacherLists.get(i).getUname());
			// A "from" value of "0" marks a row that came from the server.
			map.put("from", "0");
			listData.add(map);
		}
	}

        Map<String, String> dataMap;
        List<Map<String, String>> localDataList = new ArrayList<Map<String,String>>();
    
        // Success is reported only when the cached linkman list is non-null. With nothing cached,
        // the general database's getCache gives an empty list, not null.
        if(linkmanList != null){
        		for(int i=0;i<linkmanList.size();i++){
        			String name = linkmanList.get(i).getName();
        			String phone = linkmanList.get(i).getPhone();
        			String person_id = linkmanList.get(i).getPerson_id();
        			String img_url = linkmanList.get(i).getImg_url();
        			dataMap = new HashMap<String, String>();
        			dataMap.put("photo_name", name);
        			dataMap.put("phone", phone);
        			dataMap.put("person_id", person_id);
        			dataMap.put("photo_img", img_url);
        			// A "from" value of "1" marks a locally cached contact; these rows also carry
        			// phone and person_id.
        			dataMap.put("from", "1");
                localDataList.add(dataMap);
        		}
        		// The rows end up ordered as server teachers, then cached contacts, then one last
        		// row with "from" "2" and a fixed label only. For example, 2 teachers and 3 cached
        		// contacts give 6 rows, with the extra row at index 5.
        		listData.addAll(localDataList);
        		Map<String, String> map_contact = new HashMap<String, String>();
        		map_contact.put("photo_name", "添加联系人");
        		map_contact.put("from", "2");
        		listData.add(map_contact);
        		// Success is reported only after listData is complete, so getList is safe to read
        		// inside the callback.
        		successResponse();
        		return;
        }
}

/**
 * 请求失败
 * @param errorNo
 * @param msg
 */
private void failedResponse(int errorNo, String msg) {
    // Exceptions thrown by the listener callback are caught and only printed.
    try {
        OnFailedResponse(errorNo, msg, "aKeyCommunication");
    } catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * 请求成功
 */
private void successResponse() {
    try {
        OnSuccessResponse("aKeyCommunication");
    } catch (JSONException e) {
        e.printStackTrace();
    }
}

public List<Map<String, String>> getList(){
	// Returns the field itself, not a copy.
	return listData;
}

public List<TeacherListDetailBean> getListBean(){
	// Stays null until a status "1" response has been parsed.
	return teacherLists;
}
}
