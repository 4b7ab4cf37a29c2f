/*
 * Sends a praise (type 1) for one item to the vote endpoint and turns the reply into a callback
 * tagged "SubmitPraise". StartRequest builds the form and posts it asynchronously. The success
 * callback hands the raw body to releaseJson, which parses the status and reports success or
 * failure. Transport errors go straight to OnFailedResponse.
 */
package cn.com.evrilor.happy.model;

import android.content.Context;

import cn.com.evrilor.family.protocol.ResultDataBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 点赞
 */
public class SubmitPraiseModel extends BaseModel implements DataParseInterface {

	private Context context;
	private XinerHttp xinerHttp;

	public SubmitPraiseModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// String.valueOf turns a missing readId into the text "null", so the request is still sent
		// with pid=null instead of failing here.
		String readId = String.valueOf(param.get("readId"));
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		// 被赞ID
		params.put("pid", readId);
		// 类型：1 赞
		params.put("type", "1");
		// 被赞ID所属的模块id
		params.put("module", "38");
		String url = Constant.HEADQUARTERS_INTERFACE + Constant.VOTE_ATTENTION;
		// The reply arrives later in this callback, not as a return value, so callers learn the
		// outcome only through OnSuccessResponse or OnFailedResponse.
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				releaseJson(result);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "SubmitPraise");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void releaseJson(String result) {
		try {
			Gson gson = new Gson();
			ResultDataBean resultData = gson
					.fromJson(result, ResultDataBean.class);
			// When filterStatus returns true, this method raises no callback of its own.
			boolean isFilter = filterStatus(resultData.getStatus(),
					resultData.getMsg());
			if (!isFilter) {
				if ("1".equals(resultData.getStatus())) {
					try {
						OnSuccessResponse("SubmitPraise");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						OnFailedResponse(0, resultData.getMsg(), "SubmitPraise");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Null or malformed JSON ends here: Gson throws on bad syntax or yields null for an
			// empty body, the getter then throws, and failure is reported with code 0 and an empty
			// reason.
			try {
				OnFailedResponse(0, "", "SubmitPraise");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
	}
}
