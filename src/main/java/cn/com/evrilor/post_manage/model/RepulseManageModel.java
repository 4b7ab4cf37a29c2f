/*
 * Posts boxnum, type and uid with the access token to the check-whether-pass endpoint, and the
 * callback hands the reply body to releaseJson. releaseJson reads only status and msg. It reports
 * success for status "1" and failure for any other status, with an empty code in both cases. A
 * true filterStatus result is reported as a failure carrying Constant.DNF_CODE.
 */
package cn.com.evrilor.post_manage.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

public class RepulseManageModel extends BaseModel implements DataParseInterface{
	private XinerHttp xinerHttp;
	
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public RepulseManageModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	
	@Override
	public void StartRequest(Map<String, Object> params) {
		// A null map fails at once with the fallback message, and no request is made.
		if(params == null){
			failedResponse();
		}else{

			String boxnum = String.valueOf(params.get("boxnum"));
			// type and uid are forwarded unchanged. A missing key is sent as the text "null".
			String type = String.valueOf(params.get("type"));
			String uid = String.valueOf(params.get("uid"));
			
			AjaxParams paramss = new AjaxParams();
			paramss.put(Constant.ACCESSTOKEN, Constant.KEY);
			paramss.put("boxnum", boxnum);
			paramss.put("type", type);
			paramss.put("uid", uid);
			
			String url = Constant.HEADQUARTERS_INTERFACE + Constant.CHECK_WHETHER_PASS;
			
			xinerHttp.post(url, paramss, new AjaxCallBack<String>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(String t) {
					releaseJson(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					try {
						OnFailedResponse(errorNo, strMsg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}


	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(json, JsonReturnsResultBean.class);
			
			boolean filterResult = filterStatus(jsonReturnsResultBean.getStatus(), jsonReturnsResultBean.getMsg());
			if (filterResult) {
				// This is the only outcome in this model that carries DNF_CODE. Every other
				// success or failure here uses the empty code.
				OnFailedResponse(0, "", Constant.DNF_CODE);
			} else {
				if ("1".equals(jsonReturnsResultBean.getStatus())) {
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String msg = jsonReturnsResultBean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Parse errors, including a null bean from an empty body, end in the fallback message
			// with the empty code.
			failedResponse();
		}
	}

	private void failedResponse() {
		try {
			OnFailedResponse(0, "审核失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
