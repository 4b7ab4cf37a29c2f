/*
 * Sends an edit of one baby-archive field to the server. StartRequest copies the key, value and
 * date parts from the param map into fields, builds a small JSON object with getTypeJson and posts
 * it. When the reply has status "1", releaseJson mirrors a birthday or telephone change into the
 * local AddressContactsTable row before it reports success under the tag "addRecord".
 * setLunarCheck must be called before the reply arrives to decide how a birthday is stored
 * locally.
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
public class AddRecordModel extends BaseModel implements DataParseInterface {
    private XinerHttp xinerHttp;
    private Context context;
    private CacheUtil cacheUtil;
    /**
     * The default false means a birthday is stored locally in Gregorian format.
     */
    private boolean isLunarChecked = false;
    /**
     * These fields hold the last request's values and are read again once the asynchronous reply
     * arrives; a second StartRequest before that reply overwrites them.
     */
    private String jsonKey = "",jsonValue="",jsonDay="",jsonMonth="",jsonYear="";
    public AddRecordModel(Context context) {
    	super(context);
    	this.context = context; 
    	xinerHttp = new XinerHttp(context);
    	cacheUtil = new CacheUtil(0,0,context);
	}
    
	@Override
	public void StartRequest(Map<String, Object> param) {
		// The param map must not be null; a missing key yields null. The fields are set before the
		// online check.
		jsonKey = (String) param.get("jsonKey");
		jsonValue = (String) param.get("jsonValue");
		jsonDay = (String) param.get("jsonDay");
		jsonMonth = (String) param.get("jsonMonth");
		jsonYear = (String) param.get("jsonYear");
		// When offline, failure is reported as "NetworkNotConnect" and no request is sent.
		if(!xinerHttp.isOnline(context)){
			failedResponse(0, "NetworkNotConnect");
			return;
		}
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        // getTypeJson reads the fields assigned above, so it must run after them.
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
        	ResultDataBean mBaseDataBean = gson.fromJson(json,ResultDataBean.class);
        	boolean filterResult = filterStatus(mBaseDataBean.getStatus(), mBaseDataBean.getMsg());
        	if(!filterResult){
        		if ("1".equals(mBaseDataBean.getStatus())) {
        			// Only birthday and telephone are mirrored into the local contacts table;
        			// other keys just report success.
        			if("birthday".equals(jsonKey)||"telephone".equals(jsonKey)){
        				// The local update runs before successResponse, so a listener sees the
        				// updated cache.
        				saveToContacts();
        			}
        			successResponse();
        		}else {
        			String msg;
        			if(!TextUtils.isEmpty(mBaseDataBean.getMsg())) {
        				msg = mBaseDataBean.getMsg();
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

	/**
	 * 是否农历
	 * @param isChecked
	 */
	public void setLunarCheck(boolean isChecked) {
		isLunarChecked = isChecked;
	}
	
	private void saveToContacts() {
		try{
			AddressContactsTable mAddressContactsTable = new AddressContactsTable();
			if("birthday".equals(jsonKey)){
				String birthtime;
				// A lunar birthday is stored as a text label: the year, a year marker, then the
				// month and day joined with no separator. For example, year "2015", month "3" and
				// day "8" end in "38".
				if(isLunarChecked){
					birthtime = "农历"+jsonYear+"年"+jsonMonth+jsonDay;
				}else{
					// The Gregorian case joins the parts into "2015-3-8" and passes them to
					// Utils.dateToS with the pattern yyyy-MM-dd.
					birthtime = Utils.dateToS(jsonYear+"-"+jsonMonth+"-"+jsonDay, "yyyy-MM-dd");
				}
				mAddressContactsTable.setBirthtime(birthtime);
			}else if("telephone".equals(jsonKey)){
				mAddressContactsTable.setTelephone(jsonValue);
			}
			// Targets the rows whose uid and uidcode both equal Constant.UID.
			cacheUtil.updataCache(mAddressContactsTable,
					" uid = "+ Utils.quote(Constant.UID)
					+ " and uidcode = "+Utils.quote(Constant.UID));
		}catch(Exception e){
			// A local cache error is only printed and does not change the success already decided.
			e.printStackTrace();
		}
	}
	
	/**
	 * 遍历数据成JSON
	 */
	private String getTypeJson() {
		// With key "telephone" and value "123", the result is "{" + quote("telephone") + ":" +
		// quote("123") + "}". A birthday instead yields year, month and day pairs separated by
		// commas.
		String backStr = "";
		if(!"birthday".equals(jsonKey)){
			backStr = Utils.quote(jsonKey)+":"+Utils.quote(jsonValue);
		}else{
			backStr = Utils.quote("year")+":"+Utils.quote(jsonYear)+","
					+Utils.quote("month")+":"+Utils.quote(jsonMonth)+","
					+Utils.quote("day")+":"+Utils.quote(jsonDay);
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
			OnFailedResponse(errorNo, msg, "addRecord");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求成功
	 */
	private void successResponse() {
		try {
			OnSuccessResponse("addRecord");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
