/*
 * Sends a logout POST for the current user and turns the reply into a success or failure callback.
 * StartRequest ignores its map and posts the stored user id and access token. Transport errors go
 * straight to OnFailedResponse, and any response body goes to releaseJson. releaseJson parses the
 * body with Gson, lets filterStatus screen it first, and then reports success only for status "1".
 */
package cn.com.evrilor.personal_manage.model;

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

public class LogoutModel extends BaseModel implements DataParseInterface {

	private XinerHttp xinerHttp;

	public LogoutModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		AjaxParams params = new AjaxParams();
		params.put("uid", Constant.UID);
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		// The URL is the headquarters base address plus the logout path.
		String url = Constant.HEADQUARTERS_INTERFACE + Constant.LOGOUT;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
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
			JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(json,
					JsonReturnsResultBean.class);
			// When filterStatus returns true, this method fires no callback of its own; only a
			// false result reaches the status check below.
			boolean filterResult = filterStatus(
					jsonReturnsResultBean.getStatus(),
					jsonReturnsResultBean.getMsg());
			if (!filterResult) {
				if ("1".equals(jsonReturnsResultBean.getStatus())) {
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						OnFailedResponse(0, jsonReturnsResultBean.getMsg(), "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// A body Gson cannot parse, or an empty body that gives a null bean and then fails on
			// getStatus, lands here and is reported as a failure with an empty message and code.
			e.fillInStackTrace();
			try {
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
	}
}
