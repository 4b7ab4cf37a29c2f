/*
 * Deletes one diary entry on the server by id and reports the outcome under the tag "deleDiary".
 * StartRequest reads the id and several filter values from the parameter map. It posts the access
 * token to the delete endpoint with the id appended to the query, then hands the reply to
 * releaseJson. Status "1" is success; any other status, and any parse error, goes to the failure
 * callback with the server's message or the localized delete-failure text.
 */
package cn.com.evrilor.baby.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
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
 * 我的日记详情删除model 
 *
 */
public class MyDiaryDeleteModel extends BaseModel implements DataParseInterface{

	private Context context;//上下文
	private XinerHttp xinerHttp;
	/**
	 * Holds the id of the most recent delete request; it stays empty until StartRequest runs.
	 */
	private String deleteId = "";
	private String where = "";
	private CacheUtil mCacheUtil;
	
	public MyDiaryDeleteModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(this.context);
		mCacheUtil = new CacheUtil(0,1,this.context);
	}

	@Override
	public void StartRequest(Map<String, Object> parameter) {
		// Values are cast to String, so the caller must store Strings; any other type throws
		// ClassCastException before a request is sent.
		deleteId = (String) parameter.get("deleteId");
		String cateid = (String) parameter.get("cateid");
		String type = (String) parameter.get("type");
		String uid = (String) parameter.get("uid");
		
		where = " code = " + Utils.quote(Constant.UID) + " and cateid=" + Utils.quote(cateid)
				+ " and type="+ Utils.quote(type) + " and uid = " + Utils.quote(uid);
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN , Constant.KEY);
		// The id travels in the URL query, not in params; a null deleteId puts the text "null"
		// into the URL.
		String url = Constant.HEADQUARTERS_INTERFACE + Constant.DIARY_MANAGE_DELETE + "&id="+ deleteId;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				failedResponse(errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				releaseJson(t);
			}

		});
	}

	@Override
	public void releaseJson(String jsonData) {
		try {
			Gson gson = new Gson();
			JsonReturnsResultBean jsonObject = gson.fromJson(jsonData, JsonReturnsResultBean.class);
			// If filterStatus returns true, handling ends here with no callback from this method.
			boolean filterResult = filterStatus(jsonObject.getStatus(),jsonObject.getMsg());
			if(! filterResult){
				if ("1".equals(jsonObject.getStatus())) {
					
					successResponse();
				}else{
					String msg = "";
					if(TextUtils.isEmpty(jsonObject.getMsg())){
						// A missing or empty server message falls back to the localized
						// delete-failure string.
						msg = context.getString(R.string.delete_failedStr);
					}else{
						msg = jsonObject.getMsg();
					}
					failedResponse(0, msg);
				}
			}
		}catch(Exception e){
			// Also catches a null parse result or null status, and reports error number 0 with the
			// same fallback text.
			e.printStackTrace();
			failedResponse(0 ,context.getString(R.string.delete_failedStr));
		}
	}
	
	/**
	 * Swallows any exception from the listener callback so it cannot escape the HTTP callback.
	 */
	private void failedResponse (int errorNo, String msg){
		try {
			OnFailedResponse(errorNo, msg, "deleDiary");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void successResponse (){
		try {
			OnSuccessResponse("deleDiary");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
