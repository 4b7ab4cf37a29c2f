/*
 * Fetches one parent-companion detail record by id and stores its data in parentSynergyDataBean.
 * StartRequest adds the id and the caller's readstatus to the URL and posts with the global token
 * and bid; the asynchronous success callback passes the body to releaseJson, which parses it with
 * Gson and reports through BaseModel's callbacks. All outcomes use an empty tag, and any parsing
 * exception ends in failedResponse.
 */
package cn.com.evrilor.baby_classpackage.model;

import android.content.Context;

import cn.com.evrilor.baby_classpackage.protocol.ParentSynergyDetailBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * @描述：亲子陪伴详情model
 */
public class ParentsAccompanyDetailModel extends BaseModel implements DataParseInterface {
	
	private XinerHttp xinerHttp;
	/**
	 * Assigned only on status "1", just before the success callback; other outcomes leave the
	 * previous value.
	 */
	public ParentSynergyDetailBean.ParentSynergyDetailDataBean parentSynergyDataBean;

	public ParentsAccompanyDetailModel(Context context) {
		super(context);
		this.xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		if (param != null) {
			String readstatus = String.valueOf(param.get("readstatus"));
			String id = String.valueOf(param.get("id"));
			
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			params.put("bid", Constant.BID);
			// Example: id "12" and readstatus "1" append "id=12&tosubmitread=1". A missing entry
			// is sent as the text "null" because of String.valueOf.
			String url = Utils.getActualUrl(Constant.PARENT_SYNERGY_DETAIL) + "id=" + id + "&tosubmitread=" + readstatus;
			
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
						OnFailedResponse(errorNo, strMsg, "");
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
			ParentSynergyDetailBean parentSynergyBean;
			boolean filterResult;
			
			Gson gson;
			gson = new Gson();
			parentSynergyBean = gson.fromJson(json, ParentSynergyDetailBean.class);
			//判断status，获取data（详情数据）
			filterResult = filterStatus(parentSynergyBean.getStatus(), parentSynergyBean.getMsg());
			// When filterStatus returns true, nothing more is reported from here.
			if (!filterResult) {
				if ("1".equals(parentSynergyBean.getStatus())) {
					
					parentSynergyDataBean = parentSynergyBean.getData();
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String msg;
						msg = parentSynergyBean.getMsg();
						// Any status other than "1" passes the server's own message to the failure
						// callback.
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Covers Gson errors and a null bean from empty input.
			failedResponse();
		}
	}
	
	/**
	 * @Title failedResponse
	 * 数据加载失败，模块未知异常处理
	 */
	private void failedResponse() {
		try {
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
}
