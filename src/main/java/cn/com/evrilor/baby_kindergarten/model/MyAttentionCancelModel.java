/*
 * Sends a request to cancel following one item and reports the result to BaseModel's listeners
 * under the tag "attenCancel". StartRequest builds the URL from the caller's "nid" and posts it
 * asynchronously with the access token. The callback sends a transport failure straight to
 * failedResponse, and sends the response body to releaseJson. releaseJson parses the status and
 * calls successResponse or failedResponse. Between calls only the context is kept, and it is used
 * to load the fallback failure text.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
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
 * 我的关注取消关注的逻辑层
 */
public class MyAttentionCancelModel extends BaseModel implements
		DataParseInterface {

	private Context context;
	private XinerHttp xinerHttp;

	public MyAttentionCancelModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);

	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// A non-String value here throws ClassCastException before any request goes out. A missing
		// key is appended to the URL as the text "null".
		String nid = (String) param.get("nid");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);

		StringBuilder builder = new StringBuilder();
		builder.append(Constant.HEADQUARTERS_INTERFACE);
		builder.append(Constant.CENCEL_ATTENTION);
		builder.append("&pid=");
		builder.append(nid);
		// The type and module values are fixed, so every call targets the same category:
		// pid=<nid>&type=2&module=34.
		builder.append("&type=2");
		builder.append("&module=");
		builder.append("34");
		String url = builder.toString();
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
			JsonReturnsResultBean resultBean = gson.fromJson(json,
					JsonReturnsResultBean.class);
			// If Gson returns null, for example for an empty body, no listener is notified at all.
			if (resultBean != null) {
				boolean filterResult = filterStatus(resultBean.getStatus(),
						resultBean.getMsg());
				// When filterStatus returns true, this method reports nothing further.
				if (!filterResult) {
					String flag = resultBean.getStatus();
					// Only the status "1" counts as success. Any other status reports the server's
					// message, or the string resource when that message is empty, always with
					// errorNo 0.
					if ("1".equals(flag)) {
						successResponse();
					} else {
						String reMsg = "";
						if (TextUtils.isEmpty(resultBean.getMsg())) {
							reMsg = context
									.getString(R.string.cancel_attention_failedStr);
						} else {
							reMsg = resultBean.getMsg();
						}
						failedResponse(0, reMsg);
					}
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
			// Any parse or runtime error ends in the same generic cancel-failure message, so
			// callers cannot tell it apart from a rejected status.
			failedResponse(0,context.getString(R.string.cancel_attention_failedStr));
		}

	}

	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo, msg, "attenCancel");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successResponse() {
		try {
			OnSuccessResponse("attenCancel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
