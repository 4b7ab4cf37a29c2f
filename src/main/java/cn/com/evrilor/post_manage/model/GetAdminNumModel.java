/*
 * Fetches the administrator count for a box number and stores it in the string num. StartRequest
 * puts the box number in the URL query and the access token in the POST body. The asynchronous
 * callback passes the body to releaseJson, which parses it with Gson, screens it through
 * filterStatus and treats status "1" as success. Every success and failure callback from this
 * class carries the tag "1".
 */
package cn.com.evrilor.post_manage.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.post_manage.protocol.AdminNumBean;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 邮局管理-获取管理员数
 * 
 */
public class GetAdminNumModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;
	/**
	 * Keeps the value from the last successful reply. Failures leave it unchanged, so a caller may
	 * still see an older count.
	 */
	public String num = "";

	public GetAdminNumModel(Context mContext) {
		super(mContext);
		xinerHttp = new XinerHttp(mContext);
	}

	@Override
	public void StartRequest(Map<String, Object> params) {
		if(params == null) {
			failedResponse();
		}else {
			String boxnum = String.valueOf(params.get("boxnum"));
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
			// The box number is appended without encoding, and a missing key yields
			// "&boxnum=null".
			String detectionUrl = Constant.HEADQUARTERS_INTERFACE + Constant.ADMINNUM + "&boxnum=" + boxnum;
			xinerHttp.post(detectionUrl, ajaxParams, new AjaxCallBack<String>() {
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
		}
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			AdminNumBean adminNumBean = gson.fromJson(json, AdminNumBean.class);
			boolean filterResult = filterStatus(adminNumBean.getStatus(), adminNumBean.getMsg());
			if (!filterResult) {
				if ("1".equals(adminNumBean.getStatus())) {
					// Stored as the raw string from the reply with no numeric parsing, so a
					// non-numeric value passes straight through.
					num = adminNumBean.getData();
					try {
						OnSuccessResponse("1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String msg = adminNumBean.getMsg();
						OnFailedResponse(0, msg, "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			failedResponse();
		}
	}
	
	private void failedResponse() {
		try {
			OnFailedResponse(0, "获取数据失败", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
