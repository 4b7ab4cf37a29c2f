/*
 * Posts a new name for the baby identified by bid to the post-data update endpoint and maps the
 * JSON reply onto the inherited success and failure callbacks. StartRequest builds and sends the
 * form, and the HTTP callback hands the body to releaseJson. releaseJson checks filterStatus first
 * and then the status field. No local state or cache is changed.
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

/**
 * 功能：更新邮箱信息
 */
public class UpDataPostDataModel extends BaseModel implements DataParseInterface {

	private XinerHttp xinerHttp;

	public UpDataPostDataModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// A null map reports "修改失败" and sends nothing.
		if (param == null)
			failedResponse();
		else {
			// Missing keys become the text "null" and are posted as such.
			String babyName = String.valueOf(param.get("babyName"));
			String bid = String.valueOf(param.get("bid"));
			AjaxParams params = new AjaxParams();
			params.put("bid", bid);
			params.put("babyname", babyName);
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			String url = Constant.HEADQUARTERS_INTERFACE + Constant.UODATA_POST_DATA;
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
					// Network failures forward the library's error number and message unchanged.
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
		boolean filterResult;
		JsonReturnsResultBean jsonReturnsResultBean;
		try {
			Gson gson = new Gson();
			jsonReturnsResultBean = gson.fromJson(json, JsonReturnsResultBean.class);
			// When filterStatus returns true, the result is an empty message with
			// Constant.DNF_CODE.
			filterResult = filterStatus(jsonReturnsResultBean.getStatus(), jsonReturnsResultBean.getMsg());
			if (filterResult) {
				OnFailedResponse(0, "", Constant.DNF_CODE);
			} else {
				// Only status "1" counts as success. Any other status passes the server's msg
				// through.
				if ("1".equals(jsonReturnsResultBean.getStatus())) {
					try {
						OnSuccessResponse("1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String msg = jsonReturnsResultBean.getMsg();
						OnFailedResponse(0, msg, "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// A malformed or empty body, or a null parsed bean, lands here and reports the fixed
			// failure text.
			failedResponse();
		}
	}

	private void failedResponse() {
		try {
			OnFailedResponse(0, "修改失败", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
