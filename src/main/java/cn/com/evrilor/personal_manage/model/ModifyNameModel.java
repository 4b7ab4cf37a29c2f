/*
 * Submits a new display name and reports the server's verdict through the base callbacks.
 * StartRequest reads "personalName" from the caller's map and posts it with the access token.
 * Transport errors go straight to OnFailedResponse, and response bodies go to releaseJson.
 * releaseJson parses the reply into a result bean, treats a filtered status as a failure tagged
 * with DNF_CODE, and otherwise succeeds only on status "1".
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

public class ModifyNameModel extends BaseModel implements DataParseInterface {

	private XinerHttp xinerHttp;

	public ModifyNameModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// String.valueOf turns a missing key into the text "null", so that text is posted when the
		// caller leaves out the name.
		String personalName = String.valueOf(param.get("personalName"));
		AjaxParams params = new AjaxParams();
		params.put("name", personalName);
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = "";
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
			JsonReturnsResultBean resultBean = gson.fromJson(json,
					JsonReturnsResultBean.class);
			boolean filterResult = filterStatus(resultBean.getStatus(),
					resultBean.getMsg());
			// A filtered reply is still reported, as a failure with an empty message and DNF_CODE,
			// so listeners can tell it apart from a refusal by the server.
			if (filterResult) {
				OnFailedResponse(0, "", Constant.DNF_CODE);
			} else {
				if ("1".equals(resultBean.getStatus())) {
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						OnFailedResponse(0, resultBean.getMsg(), "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Unparseable or empty bodies end up here and become a failure with an empty message
			// and code.
			e.fillInStackTrace();
			try {
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
	}
}
