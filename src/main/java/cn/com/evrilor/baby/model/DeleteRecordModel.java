/*
 * Clears one baby-archive field on the server by posting its key with empty values. When the reply
 * has status "1", releaseJson reports success under the tag "deleRecord" and then blanks the
 * matching birthday or telephone in the local AddressContactsTable row. The online check runs
 * before the param map is read, and success is reported before the local update.
 */
package cn.com.evrilor.baby.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.AddressContactsTable;
import cn.com.evrilor.family.protocol.ResultDataBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/** 
 * 修改宝宝资料类型
 */
public class DeleteRecordModel extends BaseModel implements DataParseInterface {
    private XinerHttp xinerHttp;
    private Context context;
    /**
     * Kept so that releaseJson can pick the local field once the asynchronous reply arrives.
     */
    private String jsonKey = "";
    public DeleteRecordModel(Context context) {
    	super(context);
    	this.context = context; 
    	xinerHttp = new XinerHttp(context);
	}
    
	@Override
	public void StartRequest(Map<String, Object> param) {		
		// When offline, the method returns before reading param, so param is not touched in that
		// case.
		if(!xinerHttp.isOnline(context)){
			failedResponse(0, "NetworkNotConnect");
			return;
		}
		jsonKey = (String) param.get("jsonKey");
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        // getTypeJson depends on jsonKey being assigned on the line above.
        params.put("data", getTypeJson());
        String url = Constant.HEADQUARTERS_INTERFACE + "m=users&a=editArchives&";
        xinerHttp.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo,String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					failedResponse(errorNo, strMsg);
				}
				@Override
				public void onSuccess(String json) {
					super.onSuccess(json);
					releaseJson(json);
				}
				});
	}

	@Override
	public void releaseJson(String json) {
        try {
        	Gson gson = new Gson();
        	ResultDataBean mChildInfoBean = gson.fromJson(json,ResultDataBean.class);
        	boolean filterResult = filterStatus(mChildInfoBean.getStatus(), mChildInfoBean.getMsg());
        	if(!filterResult){
        		if ("1".equals(mChildInfoBean.getStatus())) {
        			// Success fires before saveToContacts, so a listener that reads the local
        			// contact at once may still see the old value.
        			successResponse();
        			if("birthday".equals(jsonKey)||"telephone".equals(jsonKey)){
        				saveToContacts();
        			}
        		}else {
        			String msg;
        			if(!TextUtils.isEmpty(mChildInfoBean.getMsg())) {
        				msg = mChildInfoBean.getMsg();
        			} else {
        				msg = context.getString(R.string.upload_data_failed);
        			}
        			failedResponse(0, msg);
        		}
        	}
        }catch(Exception e){
        	failedResponse(0, context.getString(R.string.upload_data_failed));
        	e.printStackTrace();
        }
	}
	
	private void saveToContacts() {
		try{
			// A new CacheUtil is created on each call, unlike the field kept in AddRecordModel.
			CacheUtil cacheUtil = new CacheUtil(0,0,context);
			AddressContactsTable mAddressContactsTable = new AddressContactsTable();
			if("birthday".equals(jsonKey)){
				// An empty string replaces the stored value rather than removing the row.
				mAddressContactsTable.setBirthtime("");
			}else if("telephone".equals(jsonKey)){
				mAddressContactsTable.setTelephone("");
			}
			// Uses the same uid/uidcode filter on Constant.UID as AddRecordModel.
			cacheUtil.updataCache(mAddressContactsTable,
					" uid = "+ Utils.quote(Constant.UID)
					+ " and uidcode = "+Utils.quote(Constant.UID));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 遍历数据成JSON
	 */
	private String getTypeJson() {
		String backStr = "";
		if(!"birthday".equals(jsonKey)){
			// With key "telephone", the result is "{" + quote("telephone") + ":" + quote("") +
			// "}". A birthday clears year, month and day together.
			backStr = Utils.quote(jsonKey)+":"+Utils.quote("");
		}else{
			backStr = Utils.quote("year")+":"+Utils.quote("")+","
					+Utils.quote("month")+":"+Utils.quote("")+","
					+Utils.quote("day")+":"+Utils.quote("");
		}
		backStr = "{"+backStr+"}";
		return backStr;
	}
	
	/**
	 * 请求失败
	 * @param errorNo
	 * @param msg
	 */
	private void failedResponse(int errorNo, String msg) {
		try {
			// Exceptions from the listener are caught and only printed.
			OnFailedResponse(errorNo, msg, "deleRecord");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求成功
	 */
	private void successResponse() {
		try {
			// Checked JSONException from the success callback is only printed.
			OnSuccessResponse("deleRecord");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
