/*
 * Sends a like for one parent-companion record and reports only whether the server accepted it.
 * StartRequest puts the record id into the body as pid, together with a fixed module value, and
 * posts it; the asynchronous success callback hands the body to releaseJson, which reads only the
 * status and message. Every outcome, including network and parse failures, is reported with tag
 * "1", so a screen that runs several models can tell this result apart.
 */
package cn.com.evrilor.baby_classpackage.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * @描述：亲子陪伴详情 -- 喜欢操作model
 */
public class ParentsAccompanyDetaillikeModel extends BaseModel implements DataParseInterface {
	
	private XinerHttp xinerHttp;

	public ParentsAccompanyDetaillikeModel(Context context) {
		super(context);
		this.xinerHttp = new XinerHttp(context);
	}
	
	@Override
	public void StartRequest(Map<String, Object> param) {
		if (param != null) {
			String id = String.valueOf(param.get("id"));
			
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			params.put("bid", Constant.BID);
			// The record id goes in the POST body as pid, not in the URL as in the detail request.
			params.put("pid", id);
			// Fixed module value sent with every like request.
			params.put("module", "9");
			String url = Utils.getActualUrl(Constant.PARENTS_ACCOMPANY_LIKE);
			
			xinerHttp.post(url, params, new AjaxCallBack<String>() {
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
						OnFailedResponse(errorNo, strMsg, "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
		}else {
			failedResponse();
		}
	}

	@Override
	public void releaseJson(String json) {
		try {
			// Only status and msg are read; no data is kept after a like.
			JsonReturnsResultBean jsonReturnsResultBean;
			boolean filterResult;
			
			Gson gson;
			gson = new Gson();
			jsonReturnsResultBean = gson.fromJson(json, JsonReturnsResultBean.class);
			//判断status
			filterResult = filterStatus(jsonReturnsResultBean.getStatus(), jsonReturnsResultBean.getMsg());
			if (!filterResult) {
				if ("1".equals(jsonReturnsResultBean.getStatus())) {
					
					try {
						// Success carries no data, only tag "1".
						OnSuccessResponse("1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String msg;
						msg = jsonReturnsResultBean.getMsg();
						OnFailedResponse(0, msg, "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Parse errors or a null bean from empty input become the generic operation-failed
			// message, still with tag "1".
			failedResponse();
		}
	}
	
	/**
	 * @Title failedResponse
	 * 操作失败，模块未知异常处理
	 */
	private void failedResponse() {
		try {
			OnFailedResponse(0, "操作失败", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

}
