/*
 * Sends one social evaluation for a nursery as form parameters and reports whether the server
 * accepted it; it keeps no list or paging state. StartRequest builds the parameters and posts
 * them, and the HTTP callback passes the response body to releaseJson, which checks the status.
 * Every success and failure it reports passes "1" as its last argument.
 */
package cn.com.evrilor.baby_kindergarten.model;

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
 * 家园互动:发送社会评价
 *
 */
public class EvaluateKinderGartenSendModel extends BaseModel implements
		DataParseInterface {

	private XinerHttp xinerHttp;

	public EvaluateKinderGartenSendModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		if (param == null) {
			failedResponse();
			return;
		}
		// Missing keys become the text "null" through String.valueOf and are sent as they are.
		String user_name = String.valueOf(param.get("user_name"));
		String nid = String.valueOf(param.get("nid"));
		String contentText = String.valueOf(param.get("contentText"));

		AjaxParams params = new AjaxParams();
		// The access token and the user id come from Constant rather than from the caller's map.
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("uid", Constant.UID);
		params.put("uname", user_name);
		params.put("nurseryid", nid);
		params.put("content", contentText);
		// The content type is fixed at 1 for every submission.
		params.put("contenttype", 1 + "");

		String url = Utils
				.YellowPagesgetActualUrl(Constant.ELLOW_PAGES_SEND_SOCIAL_EVALUATION);

		// Unlike the list requests, the data goes in the request body as form parameters.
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
					OnFailedResponse(errorNo, strMsg, "1");// 请求失败
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 解析Json
	 */
	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(json,
					JsonReturnsResultBean.class);
			// If filterStatus handles the status, it returns true and nothing more is reported
			// here.
			boolean filterResult = filterStatus(
					jsonReturnsResultBean.getStatus(),
					jsonReturnsResultBean.getMsg());
			if (filterResult) {
				return;
			}
			// Only a status of exactly "1" counts as accepted; any other value passes on the
			// server's message as the failure.
			if ("1".equals(jsonReturnsResultBean.getStatus())) {// 成功
				try {
					OnSuccessResponse("1");// 成功
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {// 失败
				try {

					String msg = jsonReturnsResultBean.getMsg();
					OnFailedResponse(0, msg, "1");// 请求失败
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			failedResponse();
		}
	}

	/**
	 * 请求数据失败
	 * 
	 */
	private void failedResponse() {
		try {
			// Used for a null parameter map and for any exception while parsing, such as a body
			// that is not JSON.
			OnFailedResponse(0, "\u53d1\u9001\u5931\u8d25", "1");// 发送失败
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
