/*
 * Casts a vote for one kindergarten. StartRequest posts its id as "pid" with fixed "type" and
 * "module" values and the access token, and releaseJson reports success under the tag "vote" only
 * when the reply's status is "1". Any other status, a reply that cannot be parsed, or a network
 * failure is reported as a failure, with the server's message when it gives one.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.text.TextUtils;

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
 * 投票
 */
public class VoteModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;
	private Context context;
	public VoteModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {

		// Must be a String under "nurseryId"; if the key is missing, a null pid is sent.
		String nurseryId = (String) param.get("nurseryId");

		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("pid", nurseryId);
		params.put("type", "3");
		params.put("module", "34");
		String url = Constant.HEADQUARTERS_INTERFACE + Constant.VOTE_ATTENTION;

		XinerHttp xinerHttp = new XinerHttp(context);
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
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();

			JsonReturnsResultBean resultBean = gson.fromJson(json, JsonReturnsResultBean.class);

			// No filterStatus check runs first, unlike the other models here, so every status
			// other than "1" takes the failure path.
			if ("1".equals(resultBean.getStatus())) {
				successResponse();
			} else {
				String msg;
				// Falls back to the fixed vote-failed text when the server gives no message.
				if (TextUtils.isEmpty(resultBean.getMsg())) {
					msg = "投票失败";
				} else {
					msg = resultBean.getMsg();
				}
				failedResponse(0, msg);
			}

		} catch (Exception e) {
			// Parse errors and null replies are reported with error number 0 and the same fixed
			// vote-failed text.
			failedResponse(0, "投票失败");
			e.printStackTrace();
		}
	}

	/**
	 * Catches anything the failure callback throws, so it does not reach the HTTP callback.
	 */
	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo, msg, "vote");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successResponse() {
		try {
			OnSuccessResponse("vote");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
